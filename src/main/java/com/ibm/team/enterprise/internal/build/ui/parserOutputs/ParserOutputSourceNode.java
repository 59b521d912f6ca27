/*
 * A tree node holding a ParserOutputSourceData for the parser output details tree. It fills only
 * column 3, where a localized message has the source's full path bound into it. All other columns
 * are left empty.
 */
package com.ibm.team.enterprise.internal.build.ui.parserOutputs;

import com.ibm.team.enterprise.internal.build.ui.nls.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * Tree node element for displaying parser output source info 
 * in the parser output details tree
 */
public class ParserOutputSourceNode extends TreeNode implements ITreeColumnLabelProvider {
	
	public ParserOutputSourceNode(ParserOutputSourceData data) { super(data); }
	
	public ParserOutputSourceNode(ParserOutputSourceData data, TreeNode parent) {
        super(data, parent);
    }
    
    @Override
    public ParserOutputSourceData getData() { 
    	// The cast holds because both constructors only accept a ParserOutputSourceData.
    	return (ParserOutputSourceData)super.getData();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.internal.build.ui.parserOutputs.ITreeColumnLabelProvider#getColumnText(int)
     */
	@Override
    public String getColumnText(int columnIndex) {
    	String result;
    	switch(columnIndex) {
    	case 3:
    		// NLS.bind puts the full path into the message's first placeholder.
    		result = NLS.bind(Messages.BuildMapEditor_INPUTS_PARSER_OUTPUT_PRODUCE_THE_FILE, 
    				getData().getFullPath());
    		break;
    	// Columns 0 to 2 stay blank, so these rows show text only in column 3.
    	default:
    		result = ""; //$NON-NLS-1$
    	}
    	return result;
    }
}
