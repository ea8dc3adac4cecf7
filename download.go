package cyvadex

import (
	"bufio"
	"cmp"
	"encoding/json"
	"errors"
	"fmt"
	"io"
	"net/http"
	"os"
	"path/filepath"
	"strings"
	"sync"
	"time"

	"cyvadex/internal/filetype"

	"gorm.io/gorm"
)

// downloadTask is a download task, one row of its table: a file, or a folder (IsDir 1) whose
// files have Pid = its ID.
type downloadTask struct {
	ID, UserId, AreaId, Pid, IsDir             int64
	Url, Path, Name                            string
	Size, Downloaded, Speeds, Status, FileType int64
	HeaderStr                                  string
	CreateTime, UpdateTime                     int64
}

func newDownloadTask(url, local string, areaId, spaceId, size int64, headerStr string) *downloadTask {
	t := now()
	return &downloadTask{UserId: areaId, AreaId: spaceId, Url: url, Path: local, Name: filepath.Base(local),
		Size: size, FileType: filetype.Of(local), HeaderStr: headerStr, CreateTime: t, UpdateTime: t}
}

// DownloadManager runs the download tasks of a database.
type DownloadManager struct {
	host, dbPath, headerStr string
	mu                      sync.Mutex
	running                 map[int64]bool
}

// FileDownloader is a file download task.
type FileDownloader struct {
	id     int64
	dbPath string
}

// DirDownloader is a folder download task.
type DirDownloader struct {
	id     int64
	dbPath string
}

// NewDownloadManager makes a manager over dbPath; host, when set, replaces the scheme://host:port
// of the Urls it downloads.
func NewDownloadManager(host, dbPath, headerStr string) *DownloadManager {
	return &DownloadManager{host: host, dbPath: dbPath, headerStr: headerStr, running: map[int64]bool{}}
}

// NewFileDownloader makes a Waiting task in dbName for the server file fileName, saved in the
// local folder path.
func NewFileDownloader(host, dbName, headerStr, path, fileName string, areaId, spaceId, taskId int64) (*FileDownloader, error) {
	u := host + "/" + fileName
	resp, err := send(http.MethodHead, u, headerStr, nil, nil)
	if err != nil {
		return nil, err
	}
	resp.Body.Close()
	local, err := freeName(path+"/"+GetLastStrByPath(fileName), false)
	if err != nil {
		return nil, err
	}
	t := newDownloadTask(u, local, areaId, spaceId, resp.ContentLength, headerStr)
	t.ID = taskId
	if err := db(dbName).Create(t).Error; err != nil {
		return nil, err
	}
	return &FileDownloader{t.ID, dbName}, nil
}

// NewDirDownloader makes a folder task in dbName for the server folder tmpName, saved as the local
// folder path/dirName, and a Waiting task for each file below it.
func NewDirDownloader(host, dbName, headerStr, path, dirName, tmpName string, areaId, spaceId int64) (*DirDownloader, error) {
	var files []*downloadTask
	var walk func(dir, local string) error
	walk = func(dir, local string) error {
		r := dirFiles(host, dir, headerStr)
		if r.Reason != "" {
			return errors.New(r.Reason)
		}
		for _, e := range r.List {
			name := local + "/" + GetLastStrByPath(e.Path)
			if e.Type != 0 {
				files = append(files, newDownloadTask(host+e.Path, name, areaId, spaceId, e.Size, headerStr))
			} else if err := walk(e.Path, name); err != nil {
				return err
			}
		}
		return nil
	}
	local, err := freeName(path+"/"+dirName, true)
	if err == nil {
		if err = walk(tmpName, local); err != nil {
			os.Remove(local)
		}
	}
	if err != nil {
		return nil, err
	}
	dir := newDownloadTask(host+tmpName, local, areaId, spaceId, 0, headerStr)
	dir.IsDir, dir.FileType = 1, 0
	for _, f := range files {
		dir.Size += f.Size
	}
	err = db(dbName).Transaction(func(tx *gorm.DB) error {
		if err := tx.Create(dir).Error; err != nil || len(files) == 0 {
			return err
		}
		for _, f := range files {
			f.Pid = dir.ID
		}
		return tx.Create(files).Error
	})
	if err != nil {
		return nil, err
	}
	return &DirDownloader{dir.ID, dbName}, nil
}

// freeName creates the file (or folder) p, or p(1), p(2)... when p is taken, and returns its path.
func freeName(p string, dir bool) (string, error) {
	ext := filepath.Ext(p)
	if dir {
		ext = ""
	}
	stem := strings.TrimSuffix(p, ext)
	for i := 1; ; i++ {
		err := os.MkdirAll(filepath.Dir(p), 0o755)
		if err == nil && dir {
			err = os.Mkdir(p, 0o755)
		} else if err == nil {
			var f *os.File
			if f, err = os.OpenFile(p, os.O_CREATE|os.O_EXCL|os.O_WRONLY, 0o644); err == nil {
				f.Close()
			}
		}
		if !os.IsExist(err) {
			return p, err
		}
		p = fmt.Sprintf("%s(%d)%s", stem, i, ext)
	}
}

// CreateDownloadTask applies paramsJSON to task taskId and downloads it in the background;
// headerStr "" is the task's own.
func CreateDownloadTask(taskId int64, downloadManager *DownloadManager, paramsJSON, headerStr string) {
	m := downloadManager
	t := &downloadTask{}
	if db(m.dbPath).Take(t, taskId).Error != nil || paramsJSON != "" && json.Unmarshal([]byte(paramsJSON), t) != nil {
		return
	}
	m.mu.Lock()
	defer m.mu.Unlock()
	t.Status, t.UpdateTime = OnGoing, now()
	db(m.dbPath).Save(t)
	if !m.running[t.ID] {
		m.running[t.ID] = true
		go m.run(t, cmp.Or(headerStr, t.HeaderStr, m.headerStr))
	}
}

var errStopped = errors.New("stopped")

// run downloads task t: a file, or the unfinished files of a folder one after another.
func (m *DownloadManager) run(t *downloadTask, headerStr string) {
	d := db(m.dbPath)
	files := []*downloadTask{t}
	if t.IsDir == 1 {
		files = nil
		d.Where("pid = ? AND status <> ?", t.ID, Finish).Order("id").Find(&files)
	}
	result := Finish
	for _, f := range files {
		err := m.fetch(f, t.ID, headerStr)
		if err == errStopped {
			return
		}
		if err != nil {
			result = Fail
		}
		d.Model(f).Updates(map[string]interface{}{"status": result, "speeds": 0, "update_time": now()})
		if err != nil {
			break
		}
	}
	if result == Finish {
		t.Downloaded = t.Size
	}
	m.mu.Lock()
	defer m.mu.Unlock()
	d.Model(t).Updates(map[string]interface{}{"status": result, "speeds": 0, "update_time": now(), "downloaded": t.Downloaded})
	delete(m.running, t.ID)
}

// fetch appends file f from Downloaded on, a range request a chunk, while task root stays OnGoing.
func (m *DownloadManager) fetch(f *downloadTask, root int64, headerStr string) error {
	d := db(m.dbPath)
	if f.ID != root {
		d.Model(f).Update("status", OnGoing)
	}
	err := os.MkdirAll(filepath.Dir(f.Path), 0o755)
	var file *os.File
	if err == nil {
		file, err = os.OpenFile(f.Path, os.O_CREATE|os.O_WRONLY, 0o644)
	}
	if err != nil {
		return err
	}
	defer file.Close()
	u := f.Url
	if m.host != "" {
		u = withHost(u, m.host)
	}
	for f.Downloaded < f.Size {
		if m.stopped(root, f) {
			return errStopped
		}
		n := min(ChunkDownloadSize, f.Size-f.Downloaded)
		start := time.Now()
		resp, err := send(http.MethodGet, u, headerStr, nil,
			map[string]string{"Range": fmt.Sprintf("bytes=%d-%d", f.Downloaded, f.Downloaded+n-1)})
		if err == nil {
			w := bufio.NewWriterSize(file, int(CacheSize))
			if _, err = file.Seek(f.Downloaded, io.SeekStart); err == nil {
				_, err = io.CopyN(w, resp.Body, n)
			}
			if err == nil {
				err = w.Flush()
			}
			resp.Body.Close()
		}
		if err != nil {
			return err
		}
		f.Speeds = n * int64(time.Second) / max(int64(time.Since(start)), 1)
		f.Downloaded, f.UpdateTime = f.Downloaded+n, now()
		d.Model(f).Select("downloaded", "speeds", "update_time").Updates(f)
	}
	return nil
}

// stopped tells whether task id is no longer OnGoing; then the task is let go and its file f
// left Stop.
func (m *DownloadManager) stopped(id int64, f *downloadTask) bool {
	m.mu.Lock()
	defer m.mu.Unlock()
	if status[downloadTask](m.dbPath, id) == OnGoing {
		return false
	}
	delete(m.running, id)
	db(m.dbPath).Model(f).Updates(map[string]interface{}{"status": Stop, "speeds": 0})
	return true
}

// QuitTask stops task taskId; CreateDownloadTask resumes it.
func QuitTask(downloadManager *DownloadManager, taskId int64, headerStr string) {
	db(downloadManager.dbPath).Model(&downloadTask{}).Where("id = ? AND status IN ?", taskId, []int64{Waiting, OnGoing}).
		Updates(map[string]interface{}{"status": Stop, "speeds": 0, "update_time": now()})
}

// GetFileDownloaderById is the file task taskId of dbPath, or nil.
func GetFileDownloaderById(taskId int64, dbPath, headerStr string) *FileDownloader {
	if count[downloadTask](dbPath, "id = ? AND is_dir = 0", taskId) == 0 {
		return nil
	}
	return &FileDownloader{taskId, dbPath}
}

// GetDirDownloaderById is the folder task taskId of dbPath, or nil.
func GetDirDownloaderById(taskId int64, dbPath, headerStr string) *DirDownloader {
	if count[downloadTask](dbPath, "id = ? AND is_dir = 1", taskId) == 0 {
		return nil
	}
	return &DirDownloader{taskId, dbPath}
}

// GetDownloadList lists the user's tasks that are in no folder; fileType 0 is all, else the file
// tasks of that type.
func GetDownloadList(dbPath, headerStr string, userId, spaceId, fileType int64) string {
	return list[downloadTask](dbPath, userSpace+"pid = 0 AND (? = 0 OR (is_dir = 0 AND file_type = ?))",
		userId, spaceId, fileType, fileType)
}

// DelAllDownloadFinishRecode deletes the user's finished tasks and their files' rows in the
// database of SetDbPath.
func DelAllDownloadFinishRecode(areaId, spaceId int64, headerStr string) {
	var ids []int64
	d := db(defaultDbPath)
	d.Model(&downloadTask{}).Where(userSpace+"pid = 0 AND status = ?", areaId, spaceId, Finish).Pluck("id", &ids)
	if len(ids) > 0 {
		d.Where("id IN ? OR pid IN ?", ids, ids).Delete(&downloadTask{})
	}
}

// GetDownloadUploadAllGoingTaskNum counts the user's Waiting or OnGoing upload and download tasks
// in the database of SetDbPath.
func GetDownloadUploadAllGoingTaskNum(spaceId, areaId int64, headerStr string) string {
	going := []int64{Waiting, OnGoing}
	return itoa(count[FileUploadInfo](defaultDbPath, userSpace+"status IN ?", areaId, spaceId, going) +
		count[downloadTask](defaultDbPath, userSpace+"pid = 0 AND status IN ?", areaId, spaceId, going))
}

// GetNewDirName is the local folder name of the newest folder task in dbName, "" if none.
func GetNewDirName(dbName, headerStr string) string { return newest(dbName, "is_dir = 1") }

// GetFileName is the local file name of the newest file task (in no folder) in dbName, "" if none.
func GetFileName(dbName, headerStr string) string { return newest(dbName, "is_dir = 0 AND pid = 0") }

func newest(dbName, query string) string {
	var name string
	db(dbName).Model(&downloadTask{}).Where(query).Order("id DESC").Limit(1).Select("name").Scan(&name)
	return name
}
