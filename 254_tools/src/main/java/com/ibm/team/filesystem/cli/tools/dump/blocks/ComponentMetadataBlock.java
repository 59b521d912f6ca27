/*
 * Holds one .component block: its raw dump text plus the connection ID, connection type, type
 * namespace and component ID. Through IScopedByComponentMetadataBlock it can be ordered by
 * connection and then component.
 */
package com.ibm.team.filesystem.cli.tools.dump.blocks;

import com.ibm.team.filesystem.cli.tools.dump.MetadataDumpParser;
import com.ibm.team.repository.common.UUID;

import java.io.PrintWriter;

public final class ComponentMetadataBlock extends MetadataDumpParser.MetadataBlock implements IScopedByComponentMetadataBlock {
    private final UUID connId;
    private final String connType;
    private final String connNs;
    private final UUID compId;

    public ComponentMetadataBlock(String ownData, UUID connId, String connType, String connNs, UUID compId) {
        super(ownData);
        this.connId = connId;
        this.connType = connType;
        this.connNs = connNs;
        this.compId = compId;
    }

    @Override
    public UUID getConnectionId() {
        return connId;
    }

    public String getConnType() {
        return connType;
    }

    public String getConnNs() {
        return connNs;
    }

    @Override
    public UUID getComponentId() {
        return compId;
    }


    @Override
    protected void dumpHeading(PrintWriter w) {
        w.println("================= .component =======================");
    }
}
