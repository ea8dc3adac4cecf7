// Command cloud is a stand-in for the cloud server that cyvadex uploads to and downloads from.
// `cloud -root DIR -addr 127.0.0.1:0` prints its base address on its first line and serves DIR:
// PUT /p writes the body into DIR/p at the offset of its Content-Range (offset 0 starts the file
// anew); GET and HEAD /p serve a file with Range support, or list a folder as a JSON array of
// {Type, Path, Size, ThumbnailUrl}. A missing path is 404, one with ".." is refused. It checks no
// headers.
package main

import (
	"encoding/json"
	"flag"
	"fmt"
	"io"
	"log"
	"net"
	"net/http"
	"os"
	"path"
	"path/filepath"
	"strings"

	"cyvadex/internal/filetype"
)

type entry struct {
	Type         int64
	Path         string
	Size         int64
	ThumbnailUrl string
}

func main() {
	root := flag.String("root", ".", "folder to serve")
	addr := flag.String("addr", "127.0.0.1:0", "address to listen on")
	flag.Parse()
	ln, err := net.Listen("tcp", *addr)
	if err != nil {
		log.Fatal(err)
	}
	fmt.Println("http://" + ln.Addr().String())
	log.Fatal(http.Serve(ln, http.HandlerFunc(func(w http.ResponseWriter, r *http.Request) {
		if err := serve(*root, w, r); err != nil {
			http.Error(w, err.Error(), http.StatusInternalServerError)
		}
	})))
}

func serve(root string, w http.ResponseWriter, r *http.Request) error {
	if strings.Contains("/"+r.URL.Path+"/", "/../") {
		http.Error(w, "path leaves the root", http.StatusForbidden)
		return nil
	}
	p := path.Clean("/" + r.URL.Path)
	local := filepath.Join(root, filepath.FromSlash(p))
	if r.Method == http.MethodPut {
		var offset int64
		fmt.Sscanf(r.Header.Get("Content-Range"), "bytes %d-", &offset)
		if err := os.MkdirAll(filepath.Dir(local), 0o755); err != nil {
			return err
		}
		flags := os.O_CREATE | os.O_WRONLY
		if offset == 0 {
			flags |= os.O_TRUNC
		}
		f, err := os.OpenFile(local, flags, 0o644)
		if err != nil {
			return err
		}
		defer f.Close()
		if _, err = f.Seek(offset, io.SeekStart); err == nil {
			_, err = io.Copy(f, r.Body)
		}
		return err
	}
	if r.Method != http.MethodGet && r.Method != http.MethodHead {
		http.Error(w, "method not allowed", http.StatusMethodNotAllowed)
		return nil
	}
	f, err := os.Open(local)
	if os.IsNotExist(err) {
		http.NotFound(w, r)
		return nil
	} else if err != nil {
		return err
	}
	defer f.Close()
	st, err := f.Stat()
	if err != nil {
		return err
	}
	if !st.IsDir() {
		http.ServeContent(w, r, st.Name(), st.ModTime(), f)
		return nil
	}
	list := []entry{}
	files, err := os.ReadDir(local)
	for _, e := range files {
		info, err := e.Info()
		if err != nil {
			return err
		}
		t := filetype.Of(e.Name())
		if e.IsDir() {
			t = 0
		}
		list = append(list, entry{t, path.Join(p, e.Name()), info.Size(), ""})
	}
	if err == nil {
		w.Header().Set("Content-Type", "application/json")
		err = json.NewEncoder(w).Encode(list)
	}
	return err
}
