/*
 * Proxy for a Go object with no fields exposed to Java, so it serves only as a handle passed
 * around by reference number.
 */
package cyvadex;

import go.Seq;

import java.util.Arrays;

public final class Task implements Seq.Proxy {
    static {
        Cyvadex.touch();
    }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

	

    Task(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public Task() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    /**
     * With no fields to compare, any two Task instances are equal.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Task)) {
            return false;
        }
        return true;
    }

    /**
     * Arrays.hashCode of an empty array is 1, so every Task hashes to 1, which is consistent with
     * equals.
     */
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
        });
    }

    /**
     * Always yields the string Task{}.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Task").append("{");
        return b.append("}").toString();
    }
}
