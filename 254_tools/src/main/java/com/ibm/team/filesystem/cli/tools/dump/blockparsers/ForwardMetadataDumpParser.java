/*
 * Turns each block of the Forward Info section into a forward block that keeps the raw text and
 * the value of its "path" key, and passes it to the visitor.
 */
package com.ibm.team.filesystem.cli.tools.dump.blockparsers;

import com.ibm.team.filesystem.cli.tools.dump.MetadataDumpVisitor;
import com.ibm.team.filesystem.cli.tools.dump.blocks.ForwardMetadataBlock;

import java.util.Map;

public class ForwardMetadataDumpParser extends BlockParser {

    @Override
    public String getSectionHeading() {
        return "================= Forward Info =====================";
    }

    @Override
    protected void visit(MetadataDumpVisitor visitor, StringBuffer buf, Map<String, String> values) {
        visitor.consumeForwardMetadataBlock(new ForwardMetadataBlock(buf.toString(), values.get("path")));
    }

}
