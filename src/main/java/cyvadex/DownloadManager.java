package cyvadex;

import go.Seq;

/**
 * Download queue bound to a host, a database path and a header string.
 */
public final class DownloadManager implements Seq.Proxy {
    static {
        Cyvadex.touch();
    }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    DownloadManager(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
}
