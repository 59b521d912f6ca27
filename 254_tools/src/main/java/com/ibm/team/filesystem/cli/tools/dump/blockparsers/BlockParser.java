/*
 * Splits one section of a metadata dump into blocks of "key: value" lines, each closed by a dashed
 * separator line. Each finished block's raw text and key map go to the subclass visit hook, which
 * builds a typed block for the visitor.
 */
package com.ibm.team.filesystem.cli.tools.dump.blockparsers;

import com.ibm.team.filesystem.cli.tools.dump.MetadataDumpVisitor;
import com.ibm.team.filesystem.cli.tools.dump.SectioningLineNumberReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class BlockParser {

    public abstract String getSectionHeading();

    protected abstract void visit(MetadataDumpVisitor visitor, StringBuffer buf, Map<String, String> values);

    public void parse(SectioningLineNumberReader reader, MetadataDumpVisitor visitor) throws IOException {
        String line;
        Map<String,String> values = new HashMap<String, String>();
        StringBuffer buf = new StringBuffer();
        while ((line = reader.readLine()) != null) {
            if ("----------------------------------------------------".equals(line)) {
                visit(visitor, buf, values);
                buf = new StringBuffer();
                values = new HashMap<String, String>();
            } else {
                // Limit 2 keeps later colons in the value, so "at: 12:30" gives key "at" and value
                // "12:30". A line with no colon leaves one element, so pair[1] throws, and a
                // repeated key overwrites the earlier value.
                String [] pair = line.split(":", 2);
                values.put(pair[0].trim(), pair[1].trim());
                buf.append(line);
                buf.append("\n");
            }
        }
    }
}
