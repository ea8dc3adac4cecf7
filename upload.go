package cyvadex

import (
	"bufio"
	"crypto/sha256"
	"encoding/hex"
	"encoding/json"
	"fmt"
	"io"
	"net/http"
	"os"
	"sync"
	"time"

	"cyvadex/internal/filetype"
)

// FileUploadInfo is an upload task, one row of its table. PreviewUrl keeps the local file's path.
type FileUploadInfo struct {
	AreaId         int64
	UserId         int64
	ID             int64
	Url            string
	ThumbnailUrl   string
	PreviewUrl     string
	IsBackup       int64
	Size           int64
	Name           string
	Uploaded       int64
	Speeds         int64
	Status         int64
	Hash           string
	CreateTime     int64
	UpdateTime     int64
	CreateFileTime int64
	TmpName        string
	Pwd            string
	ThreadInfo     string
	Identification string
	FileType       int64
}

// TableName is the table of upload tasks.
func (f *FileUploadInfo) TableName() string { return "file_upload_info" }

// FileUploader is an upload task of a database.
type FileUploader struct {
	FileUploadInfo *FileUploadInfo
	UploadId       int64
	FilePath       string
	Path           string
	dbPath         string
}

// NewFileUploader makes a Waiting task in dbPath for the local file path.
func NewFileUploader(host, dbPath, headerStr, uploadSign, uploadPath, path string, areaId, spaceId, uploadId int64, threadInfo string, size int64) (*FileUploader, error) {
	info, err := newInfo(host, uploadSign, uploadPath, path, areaId, spaceId, uploadId, threadInfo, size)
	if err == nil {
		err = db(dbPath).Create(info).Error
	}
	if err != nil {
		return nil, err
	}
	return &FileUploader{info, info.ID, path, uploadPath, dbPath}, nil
}

func newInfo(host, uploadSign, uploadPath, path string, areaId, spaceId, uploadId int64, threadInfo string, size int64) (*FileUploadInfo, error) {
	f, err := os.Open(path)
	if err != nil {
		return nil, err
	}
	defer f.Close()
	st, err := f.Stat()
	h := sha256.New()
	if err == nil {
		_, err = io.Copy(h, bufio.NewReaderSize(f, int(CacheSize)))
	}
	if err != nil {
		return nil, err
	}
	if size == 0 {
		size = st.Size()
	}
	name := GetLastStrByPath(path)
	t := now()
	return &FileUploadInfo{AreaId: spaceId, UserId: areaId, ID: uploadId, Url: host + uploadPath + "/" + name,
		PreviewUrl: path, Size: size, Name: name, Hash: hex.EncodeToString(h.Sum(nil)), CreateTime: t, UpdateTime: t,
		CreateFileTime: st.ModTime().Unix(), TmpName: uploadPath + "/" + name, ThreadInfo: threadInfo,
		Identification: uploadSign, FileType: filetype.Of(name)}, nil
}

// GetUploaderById is the task uploadId of dbPath, or nil.
func GetUploaderById(uploadId int64, dbPath, headerStr string) *FileUploader {
	info := &FileUploadInfo{}
	if db(dbPath).Where("id = ?", uploadId).Take(info).Error != nil {
		return nil
	}
	return uploader(dbPath, info)
}

func uploader(dbPath string, info *FileUploadInfo) *FileUploader {
	return &FileUploader{info, info.ID, info.PreviewUrl, DeletePathLastStr(info.TmpName), dbPath}
}

// TableName is the table of upload tasks.
func (f *FileUploader) TableName() string { return f.FileUploadInfo.TableName() }

func (f *FileUploader) set(status int64) {
	f.FileUploadInfo.Status, f.FileUploadInfo.Speeds, f.FileUploadInfo.UpdateTime = status, 0, now()
	values := map[string]interface{}{"status": status, "speeds": 0, "update_time": f.FileUploadInfo.UpdateTime}
	if status == Finish {
		f.FileUploadInfo.Uploaded = f.FileUploadInfo.Size
		values["uploaded"] = f.FileUploadInfo.Size
	}
	db(f.dbPath).Model(&FileUploadInfo{}).Where("id = ?", f.UploadId).Updates(values)
}

// OnPause stops the task.
func (f *FileUploader) OnPause() { f.set(Stop) }

// OnFail marks the task failed.
func (f *FileUploader) OnFail() { f.set(Fail) }

// OnFinish marks the task uploaded.
func (f *FileUploader) OnFinish() { f.set(Finish) }

// OnQuit puts the task back to Waiting.
func (f *FileUploader) OnQuit() { f.set(Waiting) }

// OnDelete deletes the task.
func (f *FileUploader) OnDelete() { db(f.dbPath).Delete(&FileUploadInfo{}, f.UploadId) }

// upload sends the file from Uploaded on, a chunk a request, while the task stays OnGoing.
func (f *FileUploader) upload(headerStr string) error {
	info := f.FileUploadInfo
	file, err := os.Open(f.FilePath)
	if err != nil {
		return err
	}
	defer file.Close()
	for {
		if info.Status = status[FileUploadInfo](f.dbPath, f.UploadId); info.Status != OnGoing {
			return nil
		}
		if info.Uploaded >= info.Size {
			f.OnFinish()
			return nil
		}
		end := min(info.Uploaded+ChunkSize, info.Size)
		body := bufio.NewReaderSize(io.NewSectionReader(file, info.Uploaded, end-info.Uploaded), int(CacheSize))
		start := time.Now()
		resp, err := send(http.MethodPut, info.Url, headerStr, body,
			map[string]string{"Content-Range": fmt.Sprintf("bytes %d-%d/%d", info.Uploaded, end-1, info.Size)})
		if err != nil {
			return err
		}
		resp.Body.Close()
		info.Speeds = (end - info.Uploaded) * int64(time.Second) / max(int64(time.Since(start)), 1)
		info.Uploaded, info.UpdateTime = end, now()
		db(f.dbPath).Model(info).Select("uploaded", "speeds", "update_time").Updates(info)
	}
}

// UploadManager runs the upload tasks of a database, at most taskLimit at a time.
type UploadManager struct {
	Host      string
	DbPath    string
	HeaderStr string
	taskLimit int64
	folder    string
	mu        sync.Mutex
	headers   map[int64]string
	running   map[int64]bool
	quit      chan struct{}
}

// NewUploadManager makes a manager over dbPath.
func NewUploadManager(host, dbPath, headerStr string, taskLimit int64) *UploadManager {
	return &UploadManager{Host: host, DbPath: dbPath, HeaderStr: headerStr, taskLimit: taskLimit,
		headers: map[int64]string{}, running: map[int64]bool{}}
}

// Run sets UploadBackupCallback and starts the scheduler; backup tasks go to the server folder filePath.
func (m *UploadManager) Run(filePath string, uploadCallback UploadCallback) {
	UploadBackupCallback = uploadCallback
	m.mu.Lock()
	defer m.mu.Unlock()
	m.folder = filePath
	if m.quit == nil {
		m.quit = make(chan struct{})
		go m.schedule(m.quit)
	}
}

func (m *UploadManager) schedule(quit chan struct{}) {
	for {
		select {
		case <-quit:
			return
		case <-time.After(100 * time.Millisecond):
		}
		var rows []*FileUploadInfo
		db(m.DbPath).Where("status = ?", Waiting).Order("id").Find(&rows)
		m.mu.Lock()
		for _, info := range rows {
			if int64(len(m.running)) >= m.taskLimit || m.quit != quit {
				break
			}
			if !m.running[info.ID] {
				m.running[info.ID] = true
				info.Status = OnGoing
				db(m.DbPath).Model(info).Update("status", OnGoing)
				go m.upload(uploader(m.DbPath, info), m.header(info.ID))
			}
		}
		m.mu.Unlock()
	}
}

func (m *UploadManager) header(id int64) string {
	if h, ok := m.headers[id]; ok {
		return h
	}
	return m.HeaderStr
}

func (m *UploadManager) upload(f *FileUploader, headerStr string) {
	err := f.upload(headerStr)
	if err != nil {
		f.OnFail()
		reportFail(f.FileUploadInfo.Identification)
	} else if f.FileUploadInfo.Status == Finish && f.FileUploadInfo.IsBackup == IsBackup {
		if cb := UploadBackupCallback; cb != nil {
			b, _ := json.Marshal(f.FileUploadInfo)
			cb.SendFinishBackupTaskFileInfo(string(b))
		}
	}
	m.mu.Lock()
	delete(m.running, f.UploadId)
	m.mu.Unlock()
}

// reportFail tells UploadBackupCallback, when set, that the task of identification failed.
func reportFail(identification string) {
	if cb := UploadBackupCallback; cb != nil {
		cb.SendFailResult(identification)
	}
}

// add makes a task for the local file path in dbName with paramsJSON applied; headerStr "" is the manager's.
func (m *UploadManager) add(host, dbName, headerStr, paramsJSON, folder, path string, areaId, spaceId, uploadId int64, threadInfo string, backup int64) {
	params := &FileUploadInfo{}
	if paramsJSON != "" && json.Unmarshal([]byte(paramsJSON), params) != nil {
		return
	}
	info, err := newInfo(host, "", folder, path, areaId, spaceId, uploadId, threadInfo, 0)
	if err != nil {
		reportFail(params.Identification)
		return
	}
	info.IsBackup = backup
	if paramsJSON != "" {
		json.Unmarshal([]byte(paramsJSON), info)
	}
	m.mu.Lock()
	defer m.mu.Unlock()
	if db(dbName).Create(info).Error == nil && headerStr != "" {
		m.headers[info.ID] = headerStr
	}
}

// AndroidCreateFileUploader makes a task that the scheduler uploads with headerStr.
func (m *UploadManager) AndroidCreateFileUploader(host, dbName, headerStr, paramsJSON, path string, uploadId, areaId, spaceId int64, threadInfo string) {
	m.add(host, dbName, headerStr, paramsJSON, "", path, areaId, spaceId, uploadId, threadInfo, 0)
}

// IosCreateFileUploader is AndroidCreateFileUploader.
func (m *UploadManager) IosCreateFileUploader(host, dbName, headerStr, paramsJSON, path string, uploadId, areaId, spaceId int64, threadInfo string) {
	m.AndroidCreateFileUploader(host, dbName, headerStr, paramsJSON, path, uploadId, areaId, spaceId, threadInfo)
}

// AndroidAddUploadFile makes a backup task for the local file path, sent to Run's folder.
func (m *UploadManager) AndroidAddUploadFile(path, paramsJSON, dbName string, spaceId, areaId, uploadId int64) {
	m.IosAddUploadFile(path, paramsJSON, dbName, "", areaId, spaceId, uploadId)
}

// IosAddUploadFile is AndroidAddUploadFile with the task's headerStr.
func (m *UploadManager) IosAddUploadFile(path, paramsJSON, dbName, headerStr string, areaId, spaceId, uploadId int64) {
	m.add(m.Host, dbName, headerStr, paramsJSON, m.folder, path, areaId, spaceId, uploadId, "", IsBackup)
}

// each calls fn on every task of the manager's database that matches query.
func (m *UploadManager) each(fn func(*FileUploader), query string, args ...interface{}) {
	var rows []*FileUploadInfo
	db(m.DbPath).Where(query, args...).Order("id").Find(&rows)
	for _, info := range rows {
		fn(uploader(m.DbPath, info))
	}
}

// Start puts a stopped or failed task back to Waiting.
func (m *UploadManager) Start(uploadId int64) {
	m.each((*FileUploader).OnQuit, "id = ? AND status IN ?", uploadId, []int64{Stop, Fail})
}

// Stop stops a Waiting or OnGoing task.
func (m *UploadManager) Stop(uploadId int64) {
	m.each((*FileUploader).OnPause, "id = ? AND status IN ?", uploadId, []int64{Waiting, OnGoing})
}

// Delete deletes a task.
func (m *UploadManager) Delete(uploadId int64) {
	m.each((*FileUploader).OnDelete, "id = ?", uploadId)
}

// StartAll puts the user's stopped or failed backup tasks of fileType back to Waiting.
func (m *UploadManager) StartAll(userId, spaceId, fileType int64) {
	m.each((*FileUploader).OnQuit, userSpace+"is_backup = ? AND file_type = ? AND status IN ?",
		userId, spaceId, IsBackup, fileType, []int64{Stop, Fail})
}

// StopAll stops the user's Waiting or OnGoing backup tasks of fileType.
func (m *UploadManager) StopAll(userId, spaceId, fileType int64) {
	m.each((*FileUploader).OnPause, userSpace+"is_backup = ? AND file_type = ? AND status IN ?",
		userId, spaceId, IsBackup, fileType, []int64{Waiting, OnGoing})
}

// AllFailReTry puts the user's failed tasks in the space back to Waiting.
func (m *UploadManager) AllFailReTry(spaceId, areaId int64) {
	m.each((*FileUploader).OnQuit, userSpace+"status = ?", areaId, spaceId, Fail)
}

// AndroidCloseFileBackup deletes the user's unfinished backup tasks of fileType.
func (m *UploadManager) AndroidCloseFileBackup(areaId, spaceId, fileType int64) {
	m.each((*FileUploader).OnDelete, userSpace+"is_backup = ? AND file_type = ? AND status <> ?",
		areaId, spaceId, IsBackup, fileType, Finish)
}

// IosCloseFileBackup is AndroidCloseFileBackup.
func (m *UploadManager) IosCloseFileBackup(areaId, spaceId, fileType int64) {
	m.AndroidCloseFileBackup(areaId, spaceId, fileType)
}

// ChangeHost sets Host and moves every unfinished task's Url to domain.
func (m *UploadManager) ChangeHost(domain string) {
	m.Host = domain
	m.each(func(f *FileUploader) {
		db(m.DbPath).Model(f.FileUploadInfo).Update("url", withHost(f.FileUploadInfo.Url, domain))
	}, "status <> ?", Finish)
}

// NetworkNil fails every OnGoing task.
func (m *UploadManager) NetworkNil() { m.each((*FileUploader).OnFail, "status = ?", OnGoing) }

// QuitAPP stops the scheduler and puts OnGoing tasks back to Waiting.
func (m *UploadManager) QuitAPP() {
	m.mu.Lock()
	if m.quit != nil {
		close(m.quit)
		m.quit = nil
	}
	m.mu.Unlock()
	m.each((*FileUploader).OnQuit, "status = ?", OnGoing)
}

// GetUploadAllBackupsTaskNum counts the user's unfinished backup tasks.
func (m *UploadManager) GetUploadAllBackupsTaskNum(areaId, spaceId int64) string {
	return itoa(count[FileUploadInfo](m.DbPath, userSpace+"is_backup = ? AND status <> ?", areaId, spaceId, IsBackup, Finish))
}

// GetUploadBackupList lists the user's backup tasks, only those of identification when it is not "".
func (m *UploadManager) GetUploadBackupList(identification string, areaId, spaceId int64) string {
	return list[FileUploadInfo](m.DbPath, userSpace+"is_backup = ? AND (? = '' OR identification = ?)",
		areaId, spaceId, IsBackup, identification, identification)
}

// GetUploadBackupOnGoingTaskNum counts the user's OnGoing backup tasks.
func (m *UploadManager) GetUploadBackupOnGoingTaskNum(areaId, spaceId int64) int64 {
	return count[FileUploadInfo](m.DbPath, userSpace+"is_backup = ? AND status = ?", areaId, spaceId, IsBackup, OnGoing)
}

// GetUploadList lists the user's tasks that are not backups.
func GetUploadList(dbPath string, userId, spaceId int64) string {
	return list[FileUploadInfo](dbPath, userSpace+"is_backup <> ?", userId, spaceId, IsBackup)
}

// GetUploadBackupList lists the user's unfinished backup tasks.
func GetUploadBackupList(dbPath string, userId, spaceId int64) string {
	return list[FileUploadInfo](dbPath, userSpace+"is_backup = ? AND status <> ?", userId, spaceId, IsBackup, Finish)
}

// GetUploadBackupOnSuccessList lists the user's finished backup tasks.
func GetUploadBackupOnSuccessList(dbPath string, userId, spaceId int64) string {
	return list[FileUploadInfo](dbPath, userSpace+"is_backup = ? AND status = ?", userId, spaceId, IsBackup, Finish)
}

// GetOnGoingTaskNum counts the user's Waiting or OnGoing tasks.
func GetOnGoingTaskNum(dbPath string, userId, spaceId int64) string {
	return itoa(count[FileUploadInfo](dbPath, userSpace+"status IN ?", userId, spaceId, []int64{Waiting, OnGoing}))
}

// DelAllUploadFinishRecode deletes the user's finished tasks of fileType, or of every type for 0.
func DelAllUploadFinishRecode(userId, spaceId int64, dbPath string, fileType int64) {
	db(dbPath).Where(userSpace+"status = ? AND (? = 0 OR file_type = ?)", userId, spaceId, Finish, fileType, fileType).
		Delete(&FileUploadInfo{})
}

// GetIdentifications is the JSON array of the Identification of the backup tasks in dbName.
func GetIdentifications(dbName, headerStr string) string {
	ids := []string{}
	db(dbName).Model(&FileUploadInfo{}).Where("is_backup = ? AND identification <> ''", IsBackup).Order("id").
		Pluck("identification", &ids)
	b, _ := json.Marshal(ids)
	return string(b)
}
