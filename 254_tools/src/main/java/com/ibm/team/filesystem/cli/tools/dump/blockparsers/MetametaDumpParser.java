/*
 * Reads the Metameta date section, parsing each block's ".metameta date" value with
 * MetaDatasCollector.DATE_RFC2822 and passing a metameta block to the visitor.
 */
package com.ibm.team.filesystem.cli.tools.dump.blockparsers;

import com.ibm.team.filesystem.cli.tools.dump.MetadataDumpVisitor;
import com.ibm.team.filesystem.cli.tools.dump.blocks.MetametaMetadataBlock;
import com.ibm.team.filesystem.client.internal.copyfileareas.metadata.validator.MetaDatasCollector;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

public class MetametaDumpParser extends BlockParser {

    @Override
    public String getSectionHeading() {
        return "================= Metameta date ====================";
    }

    @Override
    protected void visit(MetadataDumpVisitor visitor, StringBuffer buf, Map<String, String> values) {
        // The date stays null when the key is absent or its value fails to parse. The block is
        // still delivered, and its comparator sorts null dates last.
        Date date = null;
        String dateString = values.get(".metameta date");
        if (dateString != null) {
            try {
                date = MetaDatasCollector.DATE_RFC2822.parse(dateString);
            } catch (ParseException e) {
                // IGNORE
            }
        }
        visitor.consumeMetametaMetadataBlock(new MetametaMetadataBlock(buf.toString(), date));
    }

}
