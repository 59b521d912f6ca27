/*
 * Builds a component block from each block of the .component section, reading the connection ID,
 * connection type, its namespace and the component ID from the block's key map, then passes it to
 * the visitor.
 */
package com.ibm.team.filesystem.cli.tools.dump.blockparsers;

import com.ibm.team.filesystem.cli.tools.dump.MetadataDumpVisitor;
import com.ibm.team.filesystem.cli.tools.dump.blocks.ComponentMetadataBlock;
import com.ibm.team.repository.common.UUID;

import java.util.Map;

public class ComponentMetadataDumpParser extends BlockParser {

    @Override
    public String getSectionHeading() {
        return "================= .component =======================";
    }

    @Override
    protected void visit(MetadataDumpVisitor visitor, StringBuffer buf, Map<String, String> values) {
        // Keys are looked up exactly as written, so the dump must use this case and spacing.
        ComponentMetadataBlock cmb = new ComponentMetadataBlock(buf.toString(), UUID.valueOf(values.get("connection ID")), 
                                                 values.get("connection type"), values.get("connection type ns"), UUID.valueOf(values.get("component ID")));
        visitor.consumeComponentMetadataBlock(cmb);
    }

}
