/*
 * Tells the baseline query editor whether it is creating a new query or editing a stored one. The
 * two factory methods choose between the private constructors: newBaselineQuery passes no wrapper,
 * while newForEdit keeps the given query wrapper. Name and tooltip both show the stored query's
 * name when a wrapper is present and a fixed new-query title otherwise.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.baselines;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditorInput;
import com.ibm.team.filesystem.ui.wrapper.BaselineQueryWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.jface.resource.ImageDescriptor;

public class BaselineQueryEditorInput extends ScmQueryEditorInput {
    
	public static BaselineQueryEditorInput newBaselineQuery() {
		return new BaselineQueryEditorInput();
    }
			
	public static BaselineQueryEditorInput newForEdit(BaselineQueryWrapper baselineQueryWrapper) {
		return new BaselineQueryEditorInput(baselineQueryWrapper);
	}
	
	/**
	 * Editor input representing a new baseline query.
	 */
	private BaselineQueryEditorInput() {
    	super();
    }
    
	/**
	 * Editor input representing an existing baseline query.
	 * @param baselineQueryWrapper
	 */
	private BaselineQueryEditorInput(BaselineQueryWrapper baselineQueryWrapper) {
    	super(baselineQueryWrapper);
    }

	/* (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getName()
     */
    public String getName() {
        // A non-null wrapper must return a non-null query item, because its name is read without a
        // further check.
        if (getQueryItemWrapper() != null ) {
            return getQueryItemWrapper().getQueryItem().getName();
        } else {
            return Messages.BaselineQueryEditorInput_NEW_QUERY_TITLE; 
        }        
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getToolTipText()
     */
    public String getToolTipText() {
        // Same rule as getName, so tab title and tooltip always show the same text.
        if (getQueryItemWrapper() != null ) {
            return getQueryItemWrapper().getQueryItem().getName();
        } else {
            return Messages.BaselineQueryEditorInput_NEW_QUERY_TITLE; 
        }        
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() {
        // The editor and its header use this same baseline query icon.
        return ImagePool.QUERY_BASELINE;
    }

}
