/*
 * Holds one Forward Info block: its raw text and the path taken from it, with a comparator that
 * orders blocks by path.
 */
package com.ibm.team.filesystem.cli.tools.dump.blocks;

import com.ibm.team.filesystem.cli.tools.dump.MetadataDumpParser;

import java.io.PrintWriter;
import java.util.Comparator;

public class ForwardMetadataBlock extends MetadataDumpParser.MetadataBlock {
    public static final Comparator<ForwardMetadataBlock> COMPARATOR = new Comparator<ForwardMetadataBlock>() {
        @Override
        public int compare(ForwardMetadataBlock object1, ForwardMetadataBlock object2) {
            // Plain String.compareTo makes the order case-sensitive and lexicographic by UTF-16
            // code unit; a null path throws NullPointerException.
            return object1.getPath().compareTo(object2.getPath());
        }
        
    };
    protected String path;
    public ForwardMetadataBlock(String self, String path) {
        super(self);
        this.path = path;
    }

    

    @Override
    protected void dumpHeading(PrintWriter w) {
        w.println("================= Forward Info =====================");
    }



    public String getPath() {
        return path;
    }
}
