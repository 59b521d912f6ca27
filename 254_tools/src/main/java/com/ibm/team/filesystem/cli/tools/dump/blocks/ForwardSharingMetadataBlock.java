/*
 * Holds one Sharing info block: the raw text, the shared path, the component and connection names,
 * and six UUIDs. The UUIDs identify the component, connection, connection state, repository,
 * versionable and versionable state. All of its own fields are final and set only by the
 * constructor, so they never change after parsing, and its comparator orders blocks by path.
 */
package com.ibm.team.filesystem.cli.tools.dump.blocks;

import com.ibm.team.filesystem.cli.tools.dump.MetadataDumpParser;
import com.ibm.team.repository.common.UUID;

import java.io.PrintWriter;
import java.util.Comparator;

public class ForwardSharingMetadataBlock extends MetadataDumpParser.MetadataBlock {
    public static final Comparator<ForwardSharingMetadataBlock> COMPARATOR = new Comparator<ForwardSharingMetadataBlock>() {
        @Override
        public int compare(ForwardSharingMetadataBlock object1, ForwardSharingMetadataBlock object2) {
            // Ordering uses the path alone, so two blocks with equal paths compare as 0 whatever
            // their IDs.
            return object1.getPath().compareTo(object2.getPath());
        }
    };
    private final String path;
    private final String componentName;
    private final String connectionName;
    private final UUID componentID;
    private final UUID connectionID;
    private final UUID connectionStateID;
    private final UUID repositoryID;
    private final UUID versionableID;
    private final UUID versionableStateID;
    
    
    /**
     * Arguments are stored as given, in the order the parser passes them; swapping two UUID
     * parameters would mislabel them with no error.
     */
    public ForwardSharingMetadataBlock(String self, String path, String componentName, String connectionName, 
                                       UUID componentID, UUID connectionID, UUID connectionStateID, UUID repositoryID,
                                       UUID versionableID, UUID versionableStateID) {
        super(self);
        this.path = path;
        this.componentName = componentName;
        this.connectionName = connectionName;
        this.componentID = componentID;
        this.connectionID = connectionID;
        this.connectionStateID = connectionStateID;
        this.repositoryID = repositoryID;
        this.versionableID = versionableID;
        this.versionableStateID = versionableStateID;
    }
    /**
     * Exposes the inherited self field of MetadataBlock.
     */
    public String getSelf() {
        return self;
    }
    public String getPath() {
        return path;
    }
    
    public String getComponentName() {
        return componentName;
    }
    public String getConnectionName() {
        return connectionName;
    }

    
    

    public UUID getComponentID() {
        return componentID;
    }



    public UUID getConnectionID() {
        return connectionID;
    }



    public UUID getConnectionStateID() {
        return connectionStateID;
    }



    public UUID getRepositoryID() {
        return repositoryID;
    }



    public UUID getVersionableID() {
        return versionableID;
    }



    public UUID getVersionableStateID() {
        return versionableStateID;
    }



    @Override
    protected void dumpHeading(PrintWriter w) {
        // Matches ForwardSharingMetadataDumpParser.getSectionHeading, so the two strings must
        // change together.
        w.println("================= Sharing info =====================");
    }
}
