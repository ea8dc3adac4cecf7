/*
 * Proxy for a Go-side upload scheduler built from a host, a database path, request headers and a
 * concurrency limit. Its native methods act on tasks either by upload id or by user, space and
 * file type. They also create or add upload files, with separate Android and iOS variants, and
 * return counts and lists; run additionally takes an UploadCallback. Only host, dbPath and
 * headerStr can be read from Java, and they alone drive equals, hashCode and toString.
 */
package cyvadex;

import go.Seq;

import java.util.Arrays;

public final class UploadManager implements Seq.Proxy {
    static {
        // Runs Cyvadex's static block first so that Seq and the native side are initialised before
        // any native call.
        Cyvadex.touch();
    }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

	// Host = 域名
	public final native String getHost();
	/**
	 * Host, dbPath and headerStr are Go-side fields, so setting them from Java writes into the Go
	 * object.
	 */
	public final native void setHost(String v);
	
	// DbPath =  数据库文件存储位置
	public final native String getDbPath();
	public final native void setDbPath(String v);
	
	// HeaderStr = 请求的数据头
	public final native String getHeaderStr();
	public final native void setHeaderStr(String v);
	
    /**
     * Returns the reference number of a new Go-side manager built from the four arguments.
     */
    private static native int __NewUploadManager(String host, String dbPath, String headerStr, long taskLimit);

    /**
     * taskLimit caps concurrent uploads, per Cyvadex.newUploadManager. It has no getter here, so it
     * plays no part in equals, hashCode or toString.
     */
    public UploadManager(String host, String dbPath, String headerStr, long taskLimit) {
        this.refnum = __NewUploadManager(host, dbPath, headerStr, taskLimit);
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Wraps a manager that already exists on the Go side, identified by its reference number,
     * instead of creating one.
     */
    UploadManager(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    // Delete 删除指定Id的任务
    public native void delete(long uploadId);

    // StartAll 一键开启某类型备份任务
    public native void startAll(long userId, long spaceId, long fileType);

    // StopAll 一键停止某类型备份任务
    public native void stopAll(long userId, long spaceId, long fileType);

    // Start 开启指定的任务
    public native void start(long uploadId);

    // Stop 暂停指定的任务
    public native void stop(long uploadId);

    /** 监听任务 filePath: 上传目录 */
    public native void run(String filePath, UploadCallback uploadCallback);

    // AndroidCreateFileUploader 创建上传任务
    public native void androidCreateFileUploader(String host, String dbName, String headerStr, String paramsJSON, String path, long uploadId, long areaId, long spaceId, String threadInfo);

    /**
     * Takes the same parameters, in the same order, as androidCreateFileUploader. By contrast,
     * iosAddUploadFile differs from androidAddUploadFile by adding headerStr and putting areaId
     * before spaceId. The order of areaId and spaceId varies across these methods, so follow each
     * signature rather than assuming a pattern.
     */
    public native void iosCreateFileUploader(String host, String dbName, String headerStr, String paramsJSON, String path, long uploadId, long areaId, long spaceId, String threadInfo);

    /** 全部失败的任务重试 */
    public native void allFailReTry(long spaceId, long areaId);

    /** 安卓 多端上传需要 */
    public native void androidAddUploadFile(String path, String paramsJSON, String dbName, long spaceId, long areaId, long uploadId);

    /** iOS 多端上传需要 */
    public native void iosAddUploadFile(String path, String paramsJSON, String dbName, String headerStr, long areaId, long spaceId, long uploadId);

    /** 关闭备份 */
    public native void androidCloseFileBackup(long areaId, long spaceId, long fileType);

    /** 关闭备份 */
    public native void iosCloseFileBackup(long areaId, long spaceId, long fileType);

    /** 上传域名更改 */
    public native void changeHost(String domain);

    /** 上传路径无网络 */
    public native void networkNil();

    /** 退出的时候需要使用 */
    public native void quitAPP();

    /** 获取还未进行的备份未完成总数 */
    public native String getUploadAllBackupsTaskNum(long areaId, long spaceId);

    /** 获取备份任务的数据 */
    public native String getUploadBackupList(String identification, long areaId, long spaceId);

    /** 获取备份任务正在上传的数量 */
    public native long getUploadBackupOnGoingTaskNum(long areaId, long spaceId);

    /**
     * Compares only host, dbPath and headerStr, so managers that differ in taskLimit or in their
     * tasks still count as equal.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof UploadManager)) {
            return false;
        }
		UploadManager proxy = (UploadManager)o;
        String host = this.getHost();
        String host_ = proxy.getHost();
        if (host == null) {
            if (host_ != null) {
                return false;
            }
        } else if(!host.equals(host_)) {
            return false;
        }
        String dbPath = this.getDbPath();
        String dbPath_ = proxy.getDbPath();
        if (dbPath == null) {
            if (dbPath_ != null) {
                return false;
            }
        } else if(!dbPath.equals(dbPath_)) {
            return false;
        }
        String headerStr = this.getHeaderStr();
        String headerStr_ = proxy.getHeaderStr();
        if (headerStr == null) {
            if (headerStr_ != null) {
                return false;
            }
        } else if(!headerStr.equals(headerStr_)) {
            return false;
        }
        return true;
    }

    /**
     * Hashes the same three strings that equals compares; a null string contributes 0.
     */
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
                getHost(),
                getDbPath(),
                getHeaderStr(),
        });
    }

    /**
     * Prints the three strings with a trailing comma, for example
     * UploadManager{Host:h,DbPath:d,HeaderStr:x,}.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("UploadManager").append("{");
        b.append("Host:").append(getHost()).append(",");
        b.append("DbPath:").append(getDbPath()).append(",");
        b.append("HeaderStr:").append(getHeaderStr()).append(",");
        return b.append("}").toString();
    }
}
