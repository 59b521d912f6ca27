/*
 * Hosts the form editor for baseline queries. A static open call hands a BaselineQueryEditorInput
 * to the workbench page, and setInput rejects any other input type. createWorkingCopy builds one
 * working copy per editor, and the search-criteria page, the details page, the header and the
 * saveable are all handed that same object. They receive fWorkingCopy as it stands when addPages,
 * createHeaderContents or getSaveables runs, so createWorkingCopy has to run first. Save and
 * revert go through one lazily built saveable keyed on the working copy, and dispose releases the
 * working copy only after the superclass has disposed.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.baselines;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryWorkingCopy;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ISaveablesSource;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.forms.IManagedForm;

public class BaselineQueryEditor extends ScmQueryEditor implements ISaveablesSource
{

    public static final String ID = "com.ibm.team.filesystem.ide.ui.BaselineQueryEditor"; //$NON-NLS-1$

    private Saveable fSaveable;
    private BaselineQueryWorkingCopy fWorkingCopy;
    private BaselineQuerySearchCriteriaPage fOverviewPage;
    private BaselineQueryDetailsPage fDetailsPage;
    
    /**
     * Opens a baseline query
     * 
     * @param page
     * @param input represents either an existing query item wrapper or a new query item wrapper.
     */
    public static void open(final IWorkbenchPage page,  BaselineQueryEditorInput input) {
    	// A PartInitException is logged rather than rethrown, so the caller gets no signal that
    	// the editor failed to open.
    	try {
			page.openEditor(input, ID);
		} catch (PartInitException e) {
            StatusUtil.log(BaselineQueryEditor.class, e);
		} 
    }
 
    public void setInput(IEditorInput input) {
    	// Assert.isLegal throws IllegalArgumentException for any other input, null included,
    	// because null fails instanceof; this happens before the superclass stores it.
    	Assert.isLegal(input instanceof BaselineQueryEditorInput);
    	super.setInput(input);
    }

    @Override
    public String getQueryType() {
    	return Messages.BaselineQueryEditor_QUERY_TYPE;
    }

    @Override
    public String getHelpContextId() {
        return "com.ibm.team.filesystem.ide.ui.editor_baselinequery"; //$NON-NLS-1$
    }

    public void createWorkingCopy() {
    	// Repeated calls keep the first working copy, since pages, header and saveable hold
    	// references to it and would diverge from a replacement.
    	if (fWorkingCopy == null) {
    		fWorkingCopy = new BaselineQueryWorkingCopy(getEditorInput(), getRunner(), getSite().getShell());
    	}
    }
    
    public ScmQueryWorkingCopy getWorkingCopy() {
        return fWorkingCopy;
    }

    public ImageDescriptor getQueryEditorImage() {
        return ImagePool.QUERY_BASELINE;
    }

	/* (non-Javadoc)
     * @see org.eclipse.ui.forms.editor.FormEditor#addPages()
     */
    @Override
    protected void addPages() {   
    	try {
    		fOverviewPage = new BaselineQuerySearchCriteriaPage(this, fWorkingCopy, getRunner());
    		fDetailsPage = new BaselineQueryDetailsPage(this, fWorkingCopy, getRunner());
    		// The add order fixes the tab order: search criteria first, details second.
    		addPage(fOverviewPage);
    		addPage(fDetailsPage);
    	} catch (PartInitException e) {
            // A failure is only logged, so if the first page fails the second is never added and
            // the editor continues with fewer pages.
            StatusUtil.log(this, e);
        }
	}

    @Override
    protected void createHeaderContents(IManagedForm headerForm) {
        UIContext context = UIContext.createPartContext(this);
        BaselineQueryEditorHeader header = new BaselineQueryEditorHeader(this, headerForm, fWorkingCopy, context);
        setHeader(header);
        headerForm.addPart(header);
    }
    
    /**
     * Asking for BaselineQueryWorkingCopy returns the editor's working copy, which may be null
     * before createWorkingCopy runs; every other adapter type goes to the superclass.
     */
    public Object getAdapter(Class adapter) {
        if (adapter == BaselineQueryWorkingCopy.class) {
            return fWorkingCopy;
        }
        return super.getAdapter(adapter);
    }
    
    public void dispose() {
        fSaveable = null;  
        fOverviewPage = null;
        // The superclass disposes before the working copy, so anything it disposes still sees a
        // live working copy; clearing the field afterwards means a second dispose call skips it.
        super.dispose();
        if (fWorkingCopy != null) {
        	fWorkingCopy.dispose();
        	fWorkingCopy = null;
        }      
    }
    
    /**
     * Returns an array of 'saveables'. In this case, return our save/revert wrapper.
     * @see org.eclipse.ui.ISaveablesSource#getSaveables()
     */
    public Saveable[] getSaveables() {
        // Built on the first call and reused so the workbench keeps seeing the same Saveable;
        // without a working copy an empty array is returned and nothing is cached, so a later call
        // can still build it.
        if (fSaveable == null) {
            if (fWorkingCopy == null) {
                return new Saveable[0];
            }
            fSaveable = new BaselineQuerySaveable(fWorkingCopy);
        }
        return new Saveable[] { fSaveable };
    }
    
    /**
     * Two of these saveables are equal only when they wrap the identical working copy object
     * (reference comparison), and hashCode uses that same object, so equals and hashCode agree.
     */
    private class BaselineQuerySaveable extends ScmQuerySaveable {

        private BaselineQuerySaveable(BaselineQueryWorkingCopy saveableWorkingCopy) {
            super(saveableWorkingCopy);
        }
        
        public boolean equals(Object object) {
        	if (!(object instanceof BaselineQuerySaveable)) {
        		return false;
        	}
            BaselineQuerySaveable other = (BaselineQuerySaveable)object;
            if (getSaveableWorkingCopy() == other.getSaveableWorkingCopy()) {
                return true;
            }
            return false;
        }
        
        public int hashCode() {
        	return getSaveableWorkingCopy().hashCode();
        }
   
    }
}
