/*
 * Turns each block of the Inverse Sharing Info section into an inverse sharing block and passes it
 * to the visitor. The block carries the connection, component and item UUIDs plus the connection
 * type and namespace.
 */
package com.ibm.team.filesystem.cli.tools.dump.blockparsers;

import com.ibm.team.filesystem.cli.tools.dump.MetadataDumpVisitor;
import com.ibm.team.filesystem.cli.tools.dump.blocks.InverseSharingMetadataBlock;
import com.ibm.team.repository.common.UUID;

import java.util.Map;

public class InverseSharingMetadataDumpParser extends BlockParser {

    @Override
    public String getSectionHeading() {
        return "================= Inverse Sharing Info =============";
    }

    @Override
    protected void visit(MetadataDumpVisitor visitor, StringBuffer buf, Map<String, String> values) {
        visitor.consumeInverseSharingMetadataBlock(new InverseSharingMetadataBlock(buf.toString(), 
                                                             UUID.valueOf(values.get("connection ID")), UUID.valueOf(values.get("component ID")),
                                                             values.get("connection type"),  values.get("connection Type NS"), UUID.valueOf(values.get("item ID"))));
        
    }

}
