// Package cyvadex is the Go half of the cyvadex gomobile binding: upload and download tasks kept
// in SQLite, moved in chunks over HTTP, reported through callbacks.
package cyvadex

import (
	"encoding/json"
	"fmt"
	"io"
	"net/http"
	"net/url"
	"strconv"
	"strings"
	"sync"
	"time"

	"gorm.io/driver/sqlite"
	"gorm.io/gorm"
	"gorm.io/gorm/logger"
)

// Status codes.
const (
	Waiting    int64 = 0
	OnGoing    int64 = 1
	Stop       int64 = 2
	Finish     int64 = 3
	Fail       int64 = 4
	Generating int64 = 5
)

// IsBackup marks a backup task.
const IsBackup int64 = 1

// FileType codes.
const (
	PhotoFileType int64 = 1
	VideoFileType int64 = 2
	DocFileType   int64 = 3
	AudioFileTYpe int64 = 4
)

// Package settings.
var (
	Host                 string
	CacheSize            int64 = 32768
	PhotoPathNum         int64
	VideoPathNum         int64
	AudioPathNum         int64
	DocPathNum           int64
	ChunkSize            int64 = 1048576
	ChunkDownloadSize    int64 = 1048576
	UploadBackupCallback UploadCallback
)

var defaultDbPath string

// SetDbPath sets the database used by calls that take none.
func SetDbPath(v string) { defaultDbPath = v }

// UploadCallback is where uploads report; UploadManager.Run sets it.
type UploadCallback interface {
	SendFinishBackupTaskFileInfo(uploadJSON string)
	SendFailResult(identification string)
}

// UploadCallBack reports the progress of an upload.
type UploadCallBack interface {
	OnStart(uploadJSON string)
	OnFinish(uploadJSON string)
	SendUploadResult(uploadJSON string)
}

// Callback hands back a JSON result.
type Callback interface {
	SendResult(jsonStr string)
}

// DownloadCallBack reports the progress of a download.
type DownloadCallBack interface {
	OnStart(paramsJSON string)
	OnFinish(paramsJSON string)
	SendDownloadResult(path string)
}

// Worker changes the status of a task.
type Worker interface {
	OnDelete()
	OnFail()
	OnFinish()
	OnPause()
	OnQuit()
}

// Task is an empty task handle.
type Task struct{}

// ResourceList is one entry of a server folder.
type ResourceList struct {
	Type         int64
	Path         string
	Size         int64
	ThumbnailUrl string
}

// ResourcesResp is the answer of GetDirFiles.
type ResourcesResp struct {
	Status int64
	Reason string
	List   []*ResourceList
}

// DeletePathLastStr returns path without its last element ("/a/b/c/" -> "/a/b").
func DeletePathLastStr(path string) string {
	path = strings.TrimSuffix(path, "/")
	return path[:max(strings.LastIndex(path, "/"), 0)]
}

// GetLastStrByPath returns the last element of path.
func GetLastStrByPath(path string) string {
	path = strings.TrimSuffix(path, "/")
	return path[strings.LastIndex(path, "/")+1:]
}

// GetDirFiles lists the server folder dbPath of Host.
func GetDirFiles(dbPath, headerStr string) *ResourcesResp {
	return dirFiles(Host, dbPath, headerStr)
}

func dirFiles(host, path, headerStr string) *ResourcesResp {
	r := &ResourcesResp{}
	resp, err := send(http.MethodGet, host+path, headerStr, nil, nil)
	if resp != nil {
		r.Status = int64(resp.StatusCode)
	}
	if err == nil {
		err = json.NewDecoder(resp.Body).Decode(&r.List)
		resp.Body.Close()
	}
	if err != nil {
		r.Reason = err.Error()
	}
	return r
}

// send makes one request with the headers of headerStr (a JSON object) and extra; a status >= 300
// is an error, returned with the response.
func send(method, rawURL, headerStr string, body io.Reader, extra map[string]string) (*http.Response, error) {
	req, err := http.NewRequest(method, rawURL, body)
	if err != nil {
		return nil, err
	}
	headers := map[string]string{}
	json.Unmarshal([]byte(headerStr), &headers)
	for k, v := range extra {
		headers[k] = v
	}
	for k, v := range headers {
		req.Header.Set(k, v)
	}
	resp, err := http.DefaultClient.Do(req)
	if err == nil && resp.StatusCode >= 300 {
		resp.Body.Close()
		err = fmt.Errorf("%s %s: %s", method, rawURL, resp.Status)
	}
	return resp, err
}

// withHost gives rawURL the scheme://host:port of domain.
func withHost(rawURL, domain string) string {
	u, err := url.Parse(rawURL)
	d, err2 := url.Parse(domain)
	if err != nil || err2 != nil {
		return rawURL
	}
	u.Scheme, u.Host = d.Scheme, d.Host
	return u.String()
}

var (
	dbMu sync.Mutex
	dbs  = map[string]*gorm.DB{}
)

// db is the open handle of the database at path p, created with its tables when first opened.
func db(p string) *gorm.DB {
	dbMu.Lock()
	defer dbMu.Unlock()
	if d := dbs[p]; d != nil {
		return d
	}
	d, err := gorm.Open(sqlite.Open(p), &gorm.Config{Logger: logger.Default.LogMode(logger.Silent)})
	if err == nil {
		err = d.AutoMigrate(&FileUploadInfo{}, &downloadTask{})
	}
	if err == nil {
		sqlDB, _ := d.DB()
		sqlDB.SetMaxOpenConns(1)
		dbs[p] = d
	}
	return d
}

// list is the JSON array of the rows of T in database p that match query, in ID order.
func list[T any](p, query string, args ...interface{}) string {
	rows := []T{}
	db(p).Where(query, args...).Order("id").Find(&rows)
	b, _ := json.Marshal(rows)
	return string(b)
}

// count is the number of rows of T in database p that match query.
func count[T any](p, query string, args ...interface{}) int64 {
	var n int64
	db(p).Model(new(T)).Where(query, args...).Count(&n)
	return n
}

// status is the Status of row id of T in database p, -1 when there is none.
func status[T any](p string, id int64) int64 {
	s := int64(-1)
	db(p).Model(new(T)).Where("id = ?", id).Select("status").Scan(&s)
	return s
}

func itoa(n int64) string { return strconv.FormatInt(n, 10) }

func now() int64 { return time.Now().Unix() }

// userSpace selects the rows of a user (userId or areaId) in a space (spaceId).
const userSpace = "user_id = ? AND area_id = ? AND "
