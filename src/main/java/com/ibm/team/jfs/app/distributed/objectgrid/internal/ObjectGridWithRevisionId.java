package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import com.ibm.websphere.objectgrid.ObjectGrid;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A local grid as it was when it last came online. Each wrapping gets a new revision, so a grid
 * that went offline and came back under the same name is not equal to the one seen before.
 */
public class ObjectGridWithRevisionId {

    private static final AtomicLong revisions = new AtomicLong();

    private final ObjectGrid grid;

    private final long revisionId;

    public ObjectGridWithRevisionId(ObjectGrid grid) {
        this.grid = grid;
        this.revisionId = revisions.incrementAndGet();
    }

    public ObjectGrid getGrid() {
        return grid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ObjectGridWithRevisionId)) return false;
        ObjectGridWithRevisionId other = (ObjectGridWithRevisionId) o;
        return revisionId == other.revisionId;
    }

    @Override
    public int hashCode() {
        return (int) (revisionId ^ (revisionId >>> 32));
    }
}
