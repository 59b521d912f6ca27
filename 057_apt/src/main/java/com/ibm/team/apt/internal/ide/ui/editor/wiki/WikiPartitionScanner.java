package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;

/**
 * WikiPartitionScanner defines partition types for the wiki markup language.
 */
public class WikiPartitionScanner extends RuleBasedPartitionScanner {

    public enum Partitions {
        HEADING("__wiki_heading"), //$NON-NLS-1$
        BULLET_LIST("__wiki_bullet"), //$NON-NLS-1$
        NUMBERED_LIST("__wiki_numbered"), //$NON-NLS-1$
        TABLE("__wiki_table"), //$NON-NLS-1$
        CODE("__wiki_code"), //$NON-NLS-1$
        PARAGRAPH("__wiki_paragraph"), //$NON-NLS-1$
        /**
         * BLANK is only used inside the rule. Its id is empty and it is left out of TYPES.
         */
        BLANK(""); //$NON-NLS-1$

        public final String id;
        public static String WIKI_PARTITING = "___wiki_partiting"; //$NON-NLS-1$
        /**
         * The content types a partitioner may report; BLANK is deliberately absent.
         */
        public static String[] TYPES = new String[] { HEADING.id, BULLET_LIST.id, NUMBERED_LIST.id, TABLE.id, CODE.id,
                PARAGRAPH.id };

        private Partitions(String id) {
            this.id = id;
        }
    }

    public WikiPartitionScanner()
    {
        super();
        WikiPartitionRule wikiRule = new WikiPartitionRule();
        // A single predicate rule does all of the partitioning.
        IPredicateRule[] rules =  new IPredicateRule[] {wikiRule};
        setPredicateRules(rules);
    }
    
    /**
     * Resets the cached column so that the character scanner column is recomputed
     */
    @Override
    public int read() {
        // The cached column is cleared on every read and unread. The rule checks the column before
        // each symbol and pushes text back, so a stale value would misplace the column-0 checks.
        fColumn = UNDEFINED;
        return super.read();
    }

    /**
     * Resets the cached column so that the character scanner column is recomputed
     */
    @Override
    public void unread() {
        super.unread();
        fColumn = UNDEFINED;
    }

}
