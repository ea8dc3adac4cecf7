/*
 * Describes one resource entry, with a type, a local path, a size and a thumbnail location, all
 * stored on the Go side and reached through native getters and setters. Instances are either
 * created new through __New or wrap an existing Go object by reference number. equals, hashCode
 * and toString compare or print the four fields.
 */
package cyvadex;

import go.Seq;

import java.util.Arrays;

public final class ResourceList implements Seq.Proxy {
    static {
        // Forces Cyvadex's static setup before any native accessor here runs.
        Cyvadex.touch();
    }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

	// Type = 文件类型 0(文件夹),1(照片),2(视频)
	public final native long getType();
	public final native void setType(long v);
	
	// Path = 存放在本地的路径
	public final native String getPath();
	public final native void setPath(String v);
	
	// Size = 文件大小
	public final native long getSize();
	public final native void setSize(long v);
	
	// ThumbnailUrl =  缩略图的位置
	public final native String getThumbnailUrl();
	public final native void setThumbnailUrl(String v);
	

    /**
     * Wraps an existing Go object by reference number rather than allocating a new one.
     */
    ResourceList(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public ResourceList() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Two entries are equal when type, path, size and thumbnail location all match; a null string
     * matches only another null.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ResourceList)) {
            return false;
        }
		ResourceList proxy = (ResourceList)o;
        long type = this.getType();
        long type_ = proxy.getType();
        if (type != type_) {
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
        long size = this.getSize();
        long size_ = proxy.getSize();
        if (size != size_) {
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
        return true;
    }

    /**
     * Uses the same four fields as equals, so equal entries hash alike.
     */
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
                getType(),
                getPath(),
                getSize(),
                getThumbnailUrl(),
        });
    }

    /**
     * For example, a folder at /a with size 0 and no thumbnail prints as
     * ResourceList{Type:0,Path:/a,Size:0,ThumbnailUrl:null,}.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ResourceList").append("{");
        b.append("Type:").append(getType()).append(",");
        b.append("Path:").append(getPath()).append(",");
        b.append("Size:").append(getSize()).append(",");
        b.append("ThumbnailUrl:").append(getThumbnailUrl()).append(",");
        return b.append("}").toString();
    }
}
