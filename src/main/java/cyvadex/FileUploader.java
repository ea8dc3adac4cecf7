/*
 * Proxy for a Go-side upload task that is also a Worker, so the five lifecycle calls go straight
 * to native code. The public constructor builds a new task from connection, path and identity
 * arguments, while the package-private one wraps an existing task by reference number. Its state
 * is four Go-side fields, one of them a nested FileUploadInfo proxy, and equals, hashCode and
 * toString read them all through native getters.
 */
package cyvadex;

import go.Seq;

import java.util.Arrays;

public final class FileUploader implements Seq.Proxy, Worker {
    static {
        // Forces Cyvadex's static initialiser so Seq and the native side are ready before the first
        // native call.
        Cyvadex.touch();
    }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

	// FileUploadInfo 对象
	public final native FileUploadInfo getFileUploadInfo();
	public final native void setFileUploadInfo(FileUploadInfo v);
	
	// UploadId 当前需要执行的上传任务ID
	public final native long getUploadId();
	public final native void setUploadId(long v);
	
	// FilePath 为下一个上传的文件路径
	public final native String getFilePath();
	public final native void setFilePath(String v);
		
	// Path 文件当前上传的路径 
	public final native String getPath();
	public final native void setPath(String v);
		
    /**
     * Parameter order here follows Cyvadex.newFileUploader, and the public constructor reorders
     * its own arguments into this order.
     */
    private static native int __NewFileUploader(String host, String dbPath, String headerStr, String uploadSign, String uploadPath, String path, long areaId, long spaceId, long uploadId, String threadInfo, long size);

    /**
     * Argument order differs from Cyvadex.newFileUploader. Here tempPath (the uploadPath) and path
     * come before uploadSign, and uploadId comes before areaId and spaceId; they are handed on in
     * the Go function's order.
     */
    public FileUploader(String host, String databasePath, String headerStr, String tempPath, String path, String uploadSign, long uploadId, long areaId, long spaceId, String threadInfo, long size) {
        this.refnum = __NewFileUploader(host, databasePath, headerStr, uploadSign, tempPath, path, areaId, spaceId, uploadId, threadInfo, size);
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Wraps an existing Go-side uploader, such as one returned by Cyvadex.getUploaderById.
     */
    FileUploader(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    // FileUploader 数据库表名
    public native String tableName();

    /**
     * The five Worker methods are native; the Java class adds no behaviour of its own around them.
     */
    public native void onDelete();

    public native void onFail();

    public native void onFinish();

    public native void onPause();

    public native void onQuit();

    /**
     * The nested FileUploadInfo is compared with its own equals, so all twenty-one inner fields
     * count too, ahead of uploadId, filePath and path.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof FileUploader)) {
            return false;
        }
		FileUploader proxy = (FileUploader)o;
        FileUploadInfo fileUploadInfo = this.getFileUploadInfo();
        FileUploadInfo fileUploadInfo_ = proxy.getFileUploadInfo();
        if (fileUploadInfo == null) {
            if (fileUploadInfo_ != null) {
                return false;
            }
        } else if(!fileUploadInfo.equals(fileUploadInfo_)) {
            return false;
        }
        long uploadId = this.getUploadId();
        long uploadId_ = proxy.getUploadId();
        if (uploadId != uploadId_) {
            return false;
        }
        String filePath = this.getFilePath();
        String filePath_ = proxy.getFilePath();
        if (filePath == null) {
            if (filePath_ != null) {
                return false;
            }
        } else if(!filePath.equals(filePath_)) {
            return false;
        }
        String path = this.getPath();
        String path_ = proxy.getPath();
        if (path == null) {
            if (path_ != null) {
                return false;
            }
        } else if(!path.equals(path_)) {
            return false;
        }
        return true;
    }

    /**
     * Includes the nested FileUploadInfo's hashCode, which keeps this hash in step with equals.
     */
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
                getFileUploadInfo(),
                getUploadId(),
                getFilePath(),
                getPath(),
        });
    }

    /**
     * Embeds the nested record's own toString, so output reads
     * FileUploader{FileUploadInfo:FileUploadInfo{...,},UploadId:...,FilePath:...,Path:...,}, or
     * shows FileUploadInfo:null when there is none.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("FileUploader").append("{");
        b.append("FileUploadInfo:").append(getFileUploadInfo()).append(",");
        b.append("UploadId:").append(getUploadId()).append(",");
        b.append("FilePath:").append(getFilePath()).append(",");
        b.append("Path:").append(getPath()).append(",");
        return b.append("}").toString();
    }
}
