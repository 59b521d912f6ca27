/*
 * Gives component-scoped blocks one shared ordering: by connection ID and, when those are equal,
 * by component ID.
 */
package com.ibm.team.filesystem.cli.tools.dump.blocks;

import com.ibm.team.repository.common.UUID;

import java.util.Comparator;

public interface IScopedByComponentMetadataBlock {
    public static final Comparator<IScopedByComponentMetadataBlock> COMPARATOR = new Comparator<IScopedByComponentMetadataBlock>() {

        @Override
        public int compare(IScopedByComponentMetadataBlock object1,
                IScopedByComponentMetadataBlock object2) {
            // The inverse block comparators call this first and only then compare their own item
            // IDs, so changing it reorders them too.
            int r = object1.getConnectionId().compareTo(object2.getConnectionId());
            if (r == 0) {
                r = object1.getComponentId().compareTo(object2.getComponentId());
            }
            return r;
        }
        
    };
    public abstract UUID getConnectionId();

    public abstract UUID getComponentId();

}
