package com.ibm.team.enterprise.internal.build.ui.parserOutputs;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;

import org.junit.Test;

import com.ibm.team.build.internal.common.helper.TimeFormatHelper;

public class ParserOutputNodeTest {

    @Test
    public void rowShowsPathTypeAndDate() {
        // A row of the parser outputs table: path, type and the date the output was produced.
        long produced = 1300000000000L;
        ParserOutputNode node = new ParserOutputNode(new ParserOutputData("//'HLQ.LOAD(PROG)'", "LOAD", new Timestamp(produced))); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("//'HLQ.LOAD(PROG)'", node.getColumnText(0)); //$NON-NLS-1$
        assertEquals("LOAD", node.getColumnText(1)); //$NON-NLS-1$
        assertEquals(TimeFormatHelper.getDateString(produced), node.getColumnText(2));
        // The message column belongs to source rows; an output row leaves it empty.
        assertEquals("", node.getColumnText(3)); //$NON-NLS-1$
    }

    @Test
    public void unknownDateLeavesCellEmpty() {
        ParserOutputNode node = new ParserOutputNode(new ParserOutputData("a/b.obj", "OBJ", null)); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("", node.getColumnText(2)); //$NON-NLS-1$
    }
}
