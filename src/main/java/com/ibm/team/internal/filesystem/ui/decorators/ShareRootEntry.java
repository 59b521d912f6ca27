/*
 * Records one share, the number of shares beneath it and whether it lies below a share root.
 */
package com.ibm.team.internal.filesystem.ui.decorators;

import com.ibm.team.filesystem.client.IShare;

public class ShareRootEntry {

    /*
     * The share for this entry
     */
    private IShare share;

    /*
     * The number of shares descending from this share.
     */
    int descendentShareCount= 0;

    /*
     * Whether this entry lies below a share root.
     */
    boolean belowShareRoot= false;

    public IShare getShare() {
        return share;
    }

    public void setShare(IShare share) {
        this.share= share;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only the descendant count and the share, and ignores belowShareRoot.
        // For example, two entries with null shares and a count of 2 are equal.
        if (o instanceof ShareRootEntry) {
            ShareRootEntry other= (ShareRootEntry) o;
            if (descendentShareCount != other.getDescendentShareCount()) {
                return false;
            }
            if ((share == null && other.getShare() == null) || (share != null && share.equals(other.getShare()))) {
                return true;
            }
        }
        return false;
    }

    public int getDescendentShareCount() {
        return descendentShareCount;
    }

    /**
     * Counts up by one on each call, starting from zero.
     */
    public void incrementDescendentShareCount() {
        descendentShareCount++;
    }

    public boolean getBelowShareRoot() {
        return belowShareRoot;
    }

    public void setBelowShareRoot(boolean b) {
        belowShareRoot= b;
    }
}
