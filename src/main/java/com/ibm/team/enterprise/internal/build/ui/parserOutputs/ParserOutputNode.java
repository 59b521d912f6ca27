/*
 * Wraps a ParserOutputData record as a tree node and supplies the text for its three table
 * columns: full path, type and formatted timestamp.
 */
package com.ibm.team.enterprise.internal.build.ui.parserOutputs;

import com.ibm.team.build.internal.common.helper.TimeFormatHelper;

import java.sql.Timestamp;

/**
 * A tree node element for displaying parser output info as table tree
 */
public class ParserOutputNode extends TreeNode implements ITreeColumnLabelProvider {
	
	public ParserOutputNode(ParserOutputData data) { super(data); }
	
	public ParserOutputNode(ParserOutputData data, TreeNode parent) {
        super(data, parent);
    }
    
    @Override
    public final ParserOutputData getData() { 
    	return (ParserOutputData)data;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.internal.build.ui.parserOutputs.ITreeColumnLabelProvider#getColumnText(int)
     */
	@Override
    public String getColumnText(int columnIndex) {
    	String result;
    	// Column 0 shows the path, 1 the type and 2 the timestamp; any other index, negative ones
    	// included, gives an empty cell.
    	switch(columnIndex) {
    	case 0:
    		result = getData().getFullPath();
    		break;
    	case 1:
    		result = getData().getType();
    		break;
    	case 2:
    		final Timestamp timeStampObj = getData().getTimestamp();
			// A missing timestamp leaves the cell blank; otherwise its epoch milliseconds go to
			// TimeFormatHelper for display.
			result = timeStampObj == null ? "" : TimeFormatHelper.getDateString(timeStampObj.getTime()); //$NON-NLS-1$
    		break;
    	default:
    		result = "";
    	}
    	return result;
    }

}
