/*
 * Describes one upload record whose fields live on the Go side. Each getter and setter crosses
 * into native code, and the Java object holds only the Go reference number. An instance is either
 * made new through __New or wraps an existing Go object by number, and both paths register it with
 * Seq. equals, hashCode and toString read all twenty-one fields through those getters, so they
 * reflect the Go values at call time and cost one native call per field.
 */
package cyvadex;

import go.Seq;

import java.util.Arrays;

// FileUploadInfo 上传信息
public final class FileUploadInfo implements Seq.Proxy {
	static {
        // Touching Cyvadex runs its static initialiser, which sets up Seq and the native side before
        // any native accessor here can run.
        Cyvadex.touch();
    }
	/**
	 * Go reference number for the backing struct; because it is final, a proxy never switches to
	 * another Go object.
	 */
	private final int refnum;
	   /**
	    * Adds one Go-side reference for refnum on behalf of this proxy and hands back the same
	    * number for passing across the boundary.
	    */
	   @Override public final int incRefnum() {
       Seq.incGoRef(refnum, this);
       return refnum;
    }

	// AreaId = 空间ID
	public final native long getAreaId();
	/**
	 * Setters write into the Go struct rather than a Java field, so the getters read back whatever
	 * the Go side now holds.
	 */
	public final native void setAreaId(long v);
	
	// UserId = 当前用户ID
	public final native long getUserId();
	public final native void setUserId(long v);
	
	// ID =  上传ID
	public final native long getID();
	public final native void setID(long v);
	
	// Url = 请求的地址
	public final native String getUrl();
	public final native void setUrl(String v);
	
	// ThumbnailUrl = 缩略图地址 
	public final native String getThumbnailUrl();
	public final native void setThumbnailUrl(String v);
	
	// PreviewUrl = 文件的预览地址
	public final native String getPreviewUrl();
	public final native void setPreviewUrl(String v);
	
	// IsBackup 是否为备份项 1(备份项),0(往里选项)
	public final native long getIsBackup();
	/**
	 * A value of 1 here equals Cyvadex.IsBackup.
	 */
	public final native void setIsBackup(long v);
	
	// Size =  文件大小
	public final native long getSize();
	public final native void setSize(long v);
	
	// Name =  文件名
	public final native String getName();
	public final native void setName(String v);
	
	// Uploaded = 已上传文件大小
	public final native long getUploaded();
	public final native void setUploaded(long v);
	
	// Speeds = 上传速度
	public final native long getSpeeds();
	public final native void setSpeeds(long v);
	
	// Status = 当前的上传状态
	public final native long getStatus();
	/**
	 * Java makes no check on the value, so any long can be stored here, not only the Cyvadex
	 * status codes.
	 */
	public final native void setStatus(long v);
	
	// Hash = HashCode
	public final native String getHash();
	public final native void setHash(String v);
	
	// CreateTime = 任务创建时间
	public final native long getCreateTime();
	public final native void setCreateTime(long v);
	
	// UpdateTime = 任务更新时间
	public final native long getUpdateTime();
	public final native void setUpdateTime(long v);
	
	// CreateFileTime = 照片视频创建时间
	public final native long getCreateFileTime();
	public final native void setCreateFileTime(long v);
	
	// TmpName 是它存放于服务器的名称
	public final native String getTmpName();
	public final native void setTmpName(String v);
		
	// Pwd = 上传记录密码
	public final native String getPwd();
	public final native void setPwd(String v);
	
	// ThreadInfo = 文件指纹（上传需要使用）
	public final native String getThreadInfo();
	public final native void setThreadInfo(String v);
		
		
	// Identification 针对于手机端使用
	public final native String getIdentification();
	public final native void setIdentification(String v);
		
	// FileType 文件类型
	// 图片类型 为1
	// 视频类型 为2
	// 文档类型 为3
	// 音频类型 为4
	public final native long getFileType();
	/**
	 * Codes match Cyvadex.PhotoFileType (1), VideoFileType (2), DocFileType (3) and AudioFileTYpe
	 * (4).
	 */
	public final native void setFileType(long v);
		

    /**
     * Package-private: wraps a Go object that already exists, identified by refnum, without
     * creating a new one.
     */
    FileUploadInfo(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Asks the native side for a new upload record and returns its reference number.
     */
    private static native int __New();

    /**
     * Creates a fresh Go-side record and registers this proxy for it with Seq.
     */
    public FileUploadInfo() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    // FileUploadInfo 表名
    public native String tableName();

    /**
     * Uses value equality, not identity: two proxies over different Go objects are equal when all
     * twenty-one fields match. Fields are checked in declaration order, and the check stops at the
     * first difference.
     */
    @Override public boolean equals(Object o) {
        // Null or any other type gives false before any native call is made.
        if (o == null || !(o instanceof FileUploadInfo)) {
            return false;
        }
		FileUploadInfo proxy = (FileUploadInfo)o;
        long areaId = this.getAreaId();
        long areaId_ = proxy.getAreaId();
        if (areaId != areaId_) {
            return false;
        }
        long userId = this.getUserId();
        long userId_ = proxy.getUserId();
        if (userId != userId_) {
            return false;
        }
        long iD = this.getID();
        long iD_ = proxy.getID();
        if (iD != iD_) {
            return false;
        }
        String url = this.getUrl();
        String url_ = proxy.getUrl();
        // Null-safe string check: two nulls count as equal, a single null does not, and otherwise
        // String.equals decides. The same pattern repeats for every string field.
        if (url == null) {
            if (url_ != null) {
                return false;
            }
        } else if(!url.equals(url_)) {
            return false;
        }
        String thumbnailUrl = this.getThumbnailUrl();
        String thumbnailUrl_ = proxy.getThumbnailUrl();
        if (thumbnailUrl == null) {
            if (thumbnailUrl_ != null) {
                return false;
            }
        } else if(!thumbnailUrl.equals(thumbnailUrl_)) {
            return false;
        }
        String previewUrl = this.getPreviewUrl();
        String previewUrl_ = proxy.getPreviewUrl();
        if (previewUrl == null) {
            if (previewUrl_ != null) {
                return false;
            }
        } else if(!previewUrl.equals(previewUrl_)) {
            return false;
        }
        // Long fields compare with !=, so, for example, IsBackup 1 against 0 ends the check with
        // false even when every earlier field matched.
        long isBackup = this.getIsBackup();
        long isBackup_ = proxy.getIsBackup();
        if (isBackup != isBackup_) {
            return false;
        }
        long size = this.getSize();
        long size_ = proxy.getSize();
        if (size != size_) {
            return false;
        }
        String name = this.getName();
        String name_ = proxy.getName();
        if (name == null) {
            if (name_ != null) {
                return false;
            }
        } else if(!name.equals(name_)) {
            return false;
        }
        long uploaded = this.getUploaded();
        long uploaded_ = proxy.getUploaded();
        if (uploaded != uploaded_) {
            return false;
        }
        long speeds = this.getSpeeds();
        long speeds_ = proxy.getSpeeds();
        if (speeds != speeds_) {
            return false;
        }
        long status = this.getStatus();
        long status_ = proxy.getStatus();
        if (status != status_) {
            return false;
        }
        String hash = this.getHash();
        String hash_ = proxy.getHash();
        if (hash == null) {
            if (hash_ != null) {
                return false;
            }
        } else if(!hash.equals(hash_)) {
            return false;
        }
        long createTime = this.getCreateTime();
        long createTime_ = proxy.getCreateTime();
        if (createTime != createTime_) {
            return false;
        }
        long updateTime = this.getUpdateTime();
        long updateTime_ = proxy.getUpdateTime();
        if (updateTime != updateTime_) {
            return false;
        }
        long createFileTime = this.getCreateFileTime();
        long createFileTime_ = proxy.getCreateFileTime();
        if (createFileTime != createFileTime_) {
            return false;
        }
        String tmpName = this.getTmpName();
        String tmpName_ = proxy.getTmpName();
        if (tmpName == null) {
            if (tmpName_ != null) {
                return false;
            }
        } else if(!tmpName.equals(tmpName_)) {
            return false;
        }
        String pwd = this.getPwd();
        String pwd_ = proxy.getPwd();
        if (pwd == null) {
            if (pwd_ != null) {
                return false;
            }
        } else if(!pwd.equals(pwd_)) {
            return false;
        }
        String threadInfo = this.getThreadInfo();
        String threadInfo_ = proxy.getThreadInfo();
        if (threadInfo == null) {
            if (threadInfo_ != null) {
                return false;
            }
        } else if(!threadInfo.equals(threadInfo_)) {
            return false;
        }
        String identification = this.getIdentification();
        String identification_ = proxy.getIdentification();
        if (identification == null) {
            if (identification_ != null) {
                return false;
            }
        } else if(!identification.equals(identification_)) {
            return false;
        }
        long fileType = this.getFileType();
        long fileType_ = proxy.getFileType();
        if (fileType != fileType_) {
            return false;
        }
        return true;
    }

    /**
     * Boxes the same twenty-one fields into an array, so objects that are equal under equals get
     * equal hashes; Arrays.hashCode counts a null string as 0. Because the setters change these
     * fields, an instance used as a hash key must not be modified while it is stored.
     */
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
                getAreaId(),
                getUserId(),
                getID(),
                getUrl(),
                getThumbnailUrl(),
                getPreviewUrl(),
                getIsBackup(),
                getSize(),
                getName(),
                getUploaded(),
                getSpeeds(),
                getStatus(),
                getHash(),
                getCreateTime(),
                getUpdateTime(),
                getCreateFileTime(),
                getTmpName(),
                getPwd(),
                getThreadInfo(),
                getIdentification(),
                getFileType(),
        });
    }

    /**
     * Lists every field as Name:value in declaration order, with a comma after each one including
     * the last. Output looks like FileUploadInfo{AreaId:7,UserId:9,...,FileType:2,}, and null
     * strings print as null.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("FileUploadInfo").append("{");
        b.append("AreaId:").append(getAreaId()).append(",");
        b.append("UserId:").append(getUserId()).append(",");
        b.append("ID:").append(getID()).append(",");
        b.append("Url:").append(getUrl()).append(",");
        b.append("ThumbnailUrl:").append(getThumbnailUrl()).append(",");
        b.append("PreviewUrl:").append(getPreviewUrl()).append(",");
        b.append("IsBackup:").append(getIsBackup()).append(",");
        b.append("Size:").append(getSize()).append(",");
        b.append("Name:").append(getName()).append(",");
        b.append("Uploaded:").append(getUploaded()).append(",");
        b.append("Speeds:").append(getSpeeds()).append(",");
        b.append("Status:").append(getStatus()).append(",");
        b.append("Hash:").append(getHash()).append(",");
        b.append("CreateTime:").append(getCreateTime()).append(",");
        b.append("UpdateTime:").append(getUpdateTime()).append(",");
        b.append("CreateFileTime:").append(getCreateFileTime()).append(",");
        b.append("TmpName:").append(getTmpName()).append(",");
        b.append("Pwd:").append(getPwd()).append(",");
        b.append("ThreadInfo:").append(getThreadInfo()).append(",");
        b.append("Identification:").append(getIdentification()).append(",");
        b.append("FileType:").append(getFileType()).append(",");
        return b.append("}").toString();
    }
}
