/*
 * Packs change-state flags into one int, with a getter and a setter for each flag. The flags fall
 * in three bit ranges: base flags in bits 0 to 6, SELF variants in bits 8 to 13 and SHALLOW
 * variants in bits 16 to 21. Equality depends only on the bit pattern, so when these are
 * ChangesTree values, two entries with the same flags count as unchanged in ChangesTree.diff.
 */
package com.ibm.team.internal.filesystem.ui.decorators;

/**
 * Type safe wrapper around ChangesTree flags. 
 */
public final class ChangesTreeEntry {
    private static final int CONFLICTING = 1 << 0;
    private static final int DIRTY = 1 << 1;
    private static final int FILE = 1 << 2;
    private static final int INCOMING = 1 << 3;
    private static final int OUTGOING = 1 << 4;
    private static final int TEAM_CONFLICTING = 1 << 5;
    private static final int ADDITION = 1 << 6;
    
    /**
     * Each SELF flag sits 8 bits above its base flag, e.g. DIRTY is bit 1 and SELF_DIRTY bit 9;
     * FILE and ADDITION have no SELF counterpart.
     */
    private static final int SELF_CONFLICTING = 1 << 8;
    private static final int SELF_DIRTY = 1 << 9;
    private static final int SELF_INCOMING = 1 << 11;
    private static final int SELF_OUTGOING = 1 << 12;
    private static final int SELF_TEAM_CONFLICTING = 1 << 13;
    
    /**
     * Each SHALLOW flag sits 16 bits above its base flag, again with no counterpart for FILE or
     * ADDITION.
     */
    private static final int SHALLOW_CONFLICTING = 1 << 16;
    private static final int SHALLOW_DIRTY = 1 << 17;
    private static final int SHALLOW_INCOMING = 1 << 19;
    private static final int SHALLOW_OUTGOING = 1 << 20;
    private static final int SHALLOW_TEAM_CONFLICTING = 1 << 21;
    
    /**
     * One shared instance with no bits set; calling a setter on it changes it for every holder,
     * while copy() gives an independent instance.
     */
    public static ChangesTreeEntry EMPTY = new ChangesTreeEntry();
    
    /**
     * Bitwise OR of the constants above; zero means that no flag is set.
     */
    private int flags;

    public ChangesTreeEntry() {
    }
    
    /**
     * Returns a separate instance with the same bits, so later setters on either one leave the
     * other unchanged.
     */
    public ChangesTreeEntry copy() {
        ChangesTreeEntry entry = new ChangesTreeEntry();
        entry.flags = flags;
        return entry;
    }
    
    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Compares flags only, so any two instances with identical bits are equal; null and other
        // types are never equal.
        if (o instanceof ChangesTreeEntry) {
            ChangesTreeEntry other = (ChangesTreeEntry) o;
            if (this.flags == other.flags) {
                return true;
            }
        } 

        return false;
    }

    /**
     * True when any bit of the mask is set; each constant here has exactly one bit.
     */
    private boolean isBitSet(int bit) {
        if ((this.flags & bit) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the bit, then sets it again only when flag is true, leaving other bits unchanged.
     * Example: flags 6 (DIRTY and FILE) with setBit(DIRTY, false) gives 6 & ~2 = 4, leaving only
     * FILE.
     */
    private void setBit(int bit, boolean flag) {
        this.flags = (this.flags & ~bit) | (flag ? bit : 0);
    }

    /**
     * Each getter below tests the single bit of its constant, and each setter sets or clears only
     * that bit.
     */
    public boolean isAddition() {
        return isBitSet(ADDITION);
    }

    public boolean isConflicting() {
        return isBitSet(CONFLICTING);
    }

    public boolean isDirty() {
        return isBitSet(DIRTY);
    }

    public boolean isFile() {
        return isBitSet(FILE);
    }

    public boolean isIncoming() {
        return isBitSet(INCOMING);
    }

    public boolean isOutgoing() {
        return isBitSet(OUTGOING);
    }

    public boolean isSelfConflicting() {
        return isBitSet(SELF_CONFLICTING);
    }

    public boolean isSelfDirty() {
        return isBitSet(SELF_DIRTY);
    }

    public boolean isSelfIncoming() {
        return isBitSet(SELF_INCOMING);
    }

    public boolean isSelfOutgoing() {
        return isBitSet(SELF_OUTGOING);
    }

    public boolean isSelfTeamConflicting() {
        return isBitSet(SELF_TEAM_CONFLICTING);
    }

    public boolean isShallowConflicting() {
        return isBitSet(SHALLOW_CONFLICTING);
    }

    public boolean isShallowDirty() {
        return isBitSet(SHALLOW_DIRTY);
    }

    public boolean isShallowIncoming() {
        return isBitSet(SHALLOW_INCOMING);
    }

    public boolean isShallowOutgoing() {
        return isBitSet(SHALLOW_OUTGOING);
    }

    public boolean isShallowTeamConflicting() {
        return isBitSet(SHALLOW_TEAM_CONFLICTING);
    }

    public boolean isTeamConflicting() {
        return isBitSet(TEAM_CONFLICTING);
    }

    public void setAddition(boolean flag) {
        setBit(ADDITION, flag);
    }
    
    public void setConflicting(boolean flag) {
        setBit(CONFLICTING, flag);
    }

    public void setDirty(boolean flag) {
        setBit(DIRTY, flag);
    }

    public void setFile(boolean flag) {
        setBit(FILE, flag);
    }

    public void setIncoming(boolean flag) {
        setBit(INCOMING, flag);
    }

    public void setOutgoing(boolean flag) {
        setBit(OUTGOING, flag);
    }

    public void setSelfConflicting(boolean flag) {
        setBit(SELF_CONFLICTING, flag);
    }

    public void setSelfDirty(boolean flag) {
        setBit(SELF_DIRTY, flag);
    }

    public void setSelfIncoming(boolean flag) {
        setBit(SELF_INCOMING, flag);
    }

    public void setSelfOutgoing(boolean flag) {
        setBit(SELF_OUTGOING, flag);
    }

    public void setSelfTeamConflicting(boolean flag) {
        setBit(SELF_TEAM_CONFLICTING, flag);
    }

    public void setShallowConflicting(boolean flag) {
        setBit(SHALLOW_CONFLICTING, flag);
    }

    public void setShallowDirty(boolean flag) {
        setBit(SHALLOW_DIRTY, flag);
    }

    public void setShallowIncoming(boolean flag) {
        setBit(SHALLOW_INCOMING, flag);
    }

    public void setShallowOutgoing(boolean flag) {
        setBit(SHALLOW_OUTGOING, flag);
    }
    public void setShallowTeamConflicting(boolean flag) {
        setBit(SHALLOW_TEAM_CONFLICTING, flag);
    }
    
    public void setTeamConflicting(boolean flag) {
        setBit(TEAM_CONFLICTING, flag);
    }
}
