package app.master.boostmaster.model;

/**
 * A trash group's scan state: whether its scan has finished, and the size it found.
 */
public class SelectionState {
    private boolean scanned;
    private long size;

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    /** True once the group's scan has finished. */
    public boolean isScanned() {
        return scanned;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
