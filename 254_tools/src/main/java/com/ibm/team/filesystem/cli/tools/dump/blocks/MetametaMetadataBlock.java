/*
 * Holds one Metameta date block: its raw text and parsed date, which may be null, with a
 * comparator that orders blocks by date.
 */
package com.ibm.team.filesystem.cli.tools.dump.blocks;

import com.ibm.team.filesystem.cli.tools.dump.MetadataDumpParser;

import java.io.PrintWriter;
import java.util.Comparator;
import java.util.Date;

public class MetametaMetadataBlock extends MetadataDumpParser.MetadataBlock {
    public static Comparator<MetametaMetadataBlock> COMPARATOR = new Comparator<MetametaMetadataBlock>() {
        @Override
        public int compare(MetametaMetadataBlock object1,
                MetametaMetadataBlock object2) {
            // Null dates sort after all real dates. With one null and one set date, the null side
            // gives 1 and the set side -1, and two nulls are equal.
            if (object1.getDate() == null) {
                if (object2.getDate() == null) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                if (object2.getDate() == null) {
                    return -1;
                } else {
                    return object1.getDate().compareTo(object2.getDate());
                }
            }
        }
    };
    
    private final Date date;
    public MetametaMetadataBlock(String self, Date date) {
        super(self);
        this.date = date;
    }
    public Date getDate() {
        return date;
    }
    @Override
    protected void dumpHeading(PrintWriter w) {
        w.println("================= Metameta date ====================");
    }

}
