/*
 * Holds one Inverse Info block: the raw body text, the item, component and connection UUIDs,
 * optional maps of original and changed properties, and a list of remote children. The identifiers
 * are final, but the maps and child list can be replaced through the rewrite methods. dumpContent
 * writes them out after the body under the same marker lines the parser recognises.
 */
package com.ibm.team.filesystem.cli.tools.dump.blocks;

import com.ibm.team.filesystem.cli.tools.dump.MetadataDumpParser;
import com.ibm.team.repository.common.UUID;

import java.io.PrintWriter;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class InverseMetadataBlock extends MetadataDumpParser.MetadataBlock implements
        IScopedByComponentMetadataBlock {
    public static Comparator<InverseMetadataBlock> COMPARATOR = new Comparator<InverseMetadataBlock>() {
        @Override
        public int compare(InverseMetadataBlock b1,
                InverseMetadataBlock b2) {
            // Ties on connection and component fall through to item ID, so blocks with all three
            // IDs equal compare as 0.
            int r = IScopedByComponentMetadataBlock.COMPARATOR.compare(b1, b2);
            if (r == 0) {
                r = b1.getItemId().compareTo(b2.getItemId());
            }
            return r;
        }
    };
    
    /**
     * One remote child line: the raw line kept for dumping, plus the type and UUID the parser
     * split from it.
     */
    public static class RemoteChild {
        // including the type
        final String self;
        private final UUID id;
        private final String type;
        public RemoteChild(String line, UUID id, String type) {
            this.self = line;
            this.id = id;
            this.type = type;
        }
        
        public void dump(PrintWriter w) {
            w.println(self);
        }

        public UUID getId() {
            return id;
        }

        public String getType() {
            return type;
        }
        
    }
    

    /**
     * Null when the block had no remote-children section; getChildren returns it as is.
     */
    private List<RemoteChild> logicalChildren;
    private final UUID itemId;
    private final UUID componentId;
    private final UUID connectionId;
    /**
     * Either property map is null when its section was absent; writeProps skips null or empty
     * maps.
     */
    private Map<String, String> originalProps;
    private Map<String, String> changedProps;
    
    
    public InverseMetadataBlock(String self, Map<String, String> originalProps, Map<String, String> changedProps,
                                     List<RemoteChild> children, UUID itemId, UUID componentId, UUID connectionId) {
        super(self);
        this.originalProps = originalProps;
        this.changedProps = changedProps;
        this.itemId = itemId;
        this.componentId = componentId;
        this.connectionId = connectionId;
        this.originalProps = originalProps;
        this.changedProps = changedProps;
        this.logicalChildren = children;
    }
    
    public List<RemoteChild> getChildren() {
        return logicalChildren;
    }
    
    /**
     * Replaces the list reference, so the next dumpContent writes the new children; null or an
     * empty list drops the section from the output.
     */
    public void rewriteChildren(List<RemoteChild> newValue) {
        logicalChildren = newValue;
    }
    
    public UUID getItemId() {
        return itemId;
    }

    @Override
    protected void dumpContent(PrintWriter w) {
        super.dumpContent(w);
        writeProps(w, "----- original properties -----", originalProps);
        writeProps(w, "----- changed properties ------", changedProps);
        // The child heading is printed only when at least one child exists, and each child is
        // written as its original line.
        if (logicalChildren != null && logicalChildren.size() > 0) {
            w.println("----- remote children ---------");
            for (RemoteChild rc : logicalChildren) {
                w.println(rc.self);
                
            }
        }
    }

    private void writeProps(PrintWriter w, String heading, Map<String, String> props) {
        if (props != null && props.size() > 0) {
            w.println(heading);
            for (Map.Entry<String, String> entry : props.entrySet()) {
                // Each entry is written as three spaces, key, " : ", value. The order follows the
                // map's own iteration, so a HashMap gives no fixed order.
                w.println("   " + entry.getKey() + " : " + entry.getValue());
            }
        }
    }

    public Map<String, String> getOriginalProps() {
        return originalProps;
    }

    public void rewriteOriginalProps(Map<String, String> rewritten) {
        this.originalProps = rewritten;
    }
    
    
    public Map<String, String> getChangedProps() {
        return changedProps;
    }

    public void rewriteChangedProps(Map<String, String> rewritten) {
        this.changedProps = rewritten;
    }
    
    @Override
    protected void dumpHeading(PrintWriter w) {
        w.println("================= Inverse Info =====================");
    }
    @Override
    public UUID getConnectionId() {
        return connectionId;
    }
    @Override
    public UUID getComponentId() {
        return componentId;
    }



}
