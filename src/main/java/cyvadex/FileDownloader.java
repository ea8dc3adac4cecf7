/*
 * Java handle for a single-file download task built by Cyvadex.newFileDownloader. It holds only a
 * reference number, which it registers with Seq when constructed.
 */
package cyvadex;

import go.Seq;

/**
 * Download task of one file, from Cyvadex.newFileDownloader.
 */
public final class FileDownloader implements Seq.Proxy {
    static {
        Cyvadex.touch();
    }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    FileDownloader(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
}
