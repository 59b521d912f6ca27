/*
 * Holds one Inverse Sharing Info block: raw text, connection, component and item UUIDs, and the
 * connection type with its namespace. Its comparator uses the shared connection-then-component
 * order first and breaks ties by item ID, so blocks of the same component sort by item.
 */
package com.ibm.team.filesystem.cli.tools.dump.blocks;

import com.ibm.team.filesystem.cli.tools.dump.MetadataDumpParser;
import com.ibm.team.repository.common.UUID;

import java.io.PrintWriter;
import java.util.Comparator;

public class InverseSharingMetadataBlock extends MetadataDumpParser.MetadataBlock implements
        IScopedByComponentMetadataBlock {

    public static final Comparator<InverseSharingMetadataBlock> COMPARATOR = new Comparator<InverseSharingMetadataBlock>() {
        @Override
        public int compare(InverseSharingMetadataBlock object1,
                InverseSharingMetadataBlock object2) {
            int r = IScopedByComponentMetadataBlock.COMPARATOR.compare(object1, object2);
            if (r == 0) {
                // Reached only when both connection and component IDs match.
                r = object1.getItemId().compareTo(object2.getItemId());
            }
            return r;
        }
    };
    private final UUID connectionId;
    private final UUID componentId;
    private final String connectionType;
    private final String connectionTypeNS;
    private final UUID itemId;
    
    
    /**
     * Values are stored as passed; Map.get gives null for keys missing from the dump, and the
     * getters return that null unchanged.
     */
    public InverseSharingMetadataBlock(String self, UUID connectionId, UUID componentId,
                                       String connectionType, String connectionTypeNS, UUID itemId) {
        super(self);
        this.connectionId = connectionId;
        this.componentId = componentId;
        this.connectionType = connectionType;
        this.connectionTypeNS = connectionTypeNS;
        this.itemId = itemId;
    }


    @Override
    public UUID getConnectionId() {
        return connectionId;
    }


    @Override
    public UUID getComponentId() {
        return componentId;
    }

    
    public String getConnectionType() {
        return connectionType;
    }
    
    public String getConnectionTypeNS() {
        return connectionTypeNS;
    }
    
    public UUID getItemId() {
        return itemId;
    }

    @Override
    protected void dumpHeading(PrintWriter w) {
        // Matches InverseSharingMetadataDumpParser.getSectionHeading, so the two strings must
        // change together.
        w.println("================= Inverse Sharing Info =============");
    }
}
