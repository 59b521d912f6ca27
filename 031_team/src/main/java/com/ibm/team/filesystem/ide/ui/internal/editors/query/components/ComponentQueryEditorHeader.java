/*
 * Builds the component query editor's form header by giving the shared SCM header a name part
 * bound to the same working copy. Running the query opens the component search view with the
 * working copy's current criteria and the component query image.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.components;

import com.ibm.team.filesystem.ide.ui.internal.actions.search.AbstractSearchAction;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditorHeader;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryNamePart;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchView;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Component query editor form header.
 *
 */
public class ComponentQueryEditorHeader extends ScmQueryEditorHeader {


    public ComponentQueryEditorHeader(IEditorPart editor,
            IManagedForm header, ComponentQueryWorkingCopy workingCopy,
            UIContext uiContext) {
        super(editor, header, workingCopy, new ScmQueryNamePart(header, workingCopy), uiContext);
    }

  
    @Override
    protected void doRunQuery() {
        // For a working copy of any other type, the run does nothing.
        if (getScmQueryWorkingCopy() instanceof ComponentQueryWorkingCopy) {
        
	        ComponentQueryWorkingCopy workingCopy = (ComponentQueryWorkingCopy) getScmQueryWorkingCopy();
	        UIContext uiContext = getUIContext();
	        ComponentSearchCriteria searchCriteria = workingCopy.getComponentSearchCriteria();
	        
	        // With no UI context or no current criteria, the run silently does nothing. The
	        // working copy returns null criteria until current criteria have been set.
	        if(uiContext != null && searchCriteria != null) {
		        AbstractSearchAction.openSearch(uiContext, 
		        		ImagePool.QUERY_COMPONENT,searchCriteria ,
		        		ComponentSearchView.class);
	        }
        }
    }
    
	

    



    @Override
	public String getTitleText() {
        return Messages.ComponentQueryEditorHeader_HEADER_TITLE;
    }

    @Override
	public ImageDescriptor getTitleImageDescriptor() {
        return ImagePool.QUERY_COMPONENT;
    }
}
