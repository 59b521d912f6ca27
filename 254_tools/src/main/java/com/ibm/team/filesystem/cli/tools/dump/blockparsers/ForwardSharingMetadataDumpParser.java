/*
 * Turns each block of the Sharing info section into a sharing block and passes it to the visitor.
 * The block carries the path, the component and connection names, and six UUIDs parsed from the
 * block's key map.
 */
package com.ibm.team.filesystem.cli.tools.dump.blockparsers;

import com.ibm.team.filesystem.cli.tools.dump.MetadataDumpVisitor;
import com.ibm.team.filesystem.cli.tools.dump.blocks.ForwardSharingMetadataBlock;
import com.ibm.team.repository.common.UUID;

import java.util.Map;

public class ForwardSharingMetadataDumpParser extends BlockParser {

    @Override
    public String getSectionHeading() {
        return "================= Sharing info =====================";
    }

    @Override
    protected void visit(MetadataDumpVisitor visitor, StringBuffer buf, Map<String, String> values) {
        // Key names must match the dump exactly because map lookup is case-sensitive; the raw
        // block text is passed along for later dumping.
        visitor.consumeForwardSharingMetadataBlock(new ForwardSharingMetadataBlock(buf.toString(), values.get("path"), values.get("component name"), values.get("connection name"),
                                                      UUID.valueOf(values.get("component item ID")), UUID.valueOf(values.get("connection item ID")), UUID.valueOf(values.get("connection state ID")),
                                                      UUID.valueOf(values.get("repository ID")), UUID.valueOf(values.get("versionable item ID")), UUID.valueOf(values.get("versionable state ID"))));
    }

}
