/*
 * Java handle for a folder download task built by Cyvadex.newDirDownloader, known only by a
 * reference number that it registers with Seq on construction.
 */
package cyvadex;

import go.Seq;

/**
 * Download task of a folder, from Cyvadex.newDirDownloader.
 */
public final class DirDownloader implements Seq.Proxy {
    static {
        Cyvadex.touch();
    }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    DirDownloader(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
}
