/*
 * Holds a request outcome, made up of a status code and a failure reason, both stored on the Go
 * side and reached through native accessors.
 */
package cyvadex;

import go.Seq;

import java.util.Arrays;

// ResourcesResp 返回资源信息.
public final class ResourcesResp implements Seq.Proxy {
    static {
        // Forces Cyvadex's static setup so the native side is ready before the first accessor
        // call.
        Cyvadex.touch();
    }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

	// Status = 请求状态
	public final native long getStatus();
	public final native void setStatus(long v);
	
	// Reason = 失败的原因
	public final native String getReason();
	public final native void setReason(String v);
	

    /**
     * Wraps an existing Go-side response, such as the one Cyvadex.getDirFiles returns.
     */
    ResourcesResp(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    /**
     * Allocates a new Go-side response and registers this proxy for it with Seq.
     */
    public ResourcesResp() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Two responses are equal when status and reason both match; a null reason is equal only to
     * another null reason.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ResourcesResp)) {
            return false;
        }
		ResourcesResp proxy = (ResourcesResp)o;
        long status = this.getStatus();
        long status_ = proxy.getStatus();
        if (status != status_) {
            return false;
        }
        String reason = this.getReason();
        String reason_ = proxy.getReason();
        if (reason == null) {
            if (reason_ != null) {
                return false;
            }
        } else if(!reason.equals(reason_)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
                getStatus(),
                getReason(),
        });
    }

    /**
     * Prints both fields with a trailing comma, for example ResourcesResp{Status:0,Reason:null,}.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ResourcesResp").append("{");
        b.append("Status:").append(getStatus()).append(",");
        b.append("Reason:").append(getReason()).append(",");
        return b.append("}").toString();
    }
}
