package com.ibm.team.filesystem.ide.ui.internal.editors.query.changesets;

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

/**
 * The changeset query editor.
 * 
 */
public class ChangeSetQueryEditor extends ScmQueryEditor implements ISaveablesSource {

	/**
	 * The ID of the ChangeSetQueryEditor.
	 */
	public static final String ID = "com.ibm.team.filesystem.ide.ui.ChangeSetQueryEditor"; //$NON-NLS-1$

	/**
	 * Helper method to open a changeset query editor based on the editor input passed in.
	 * 
	 * @param page
	 * @param input
	 */
	static public void open(IWorkbenchPage page, ChangeSetQueryEditorInput input) {
		try {
			// A failure to open is only logged, so the caller gets no sign that no editor
			// appeared.
			page.openEditor(input, ID);
		} catch (PartInitException e) {
			StatusUtil.log(ChangeSetQueryEditor.class, e);
		}
	}

	// save support
	private Saveable fSaveable;

	// working copy support
	private ChangeSetQueryWorkingCopy fWorkingCopy;

	// pages in the editor
	private ChangeSetQuerySearchCriteriaPage fOverviewPage;
	private ChangeSetQueryDetailsPage fDetailsPage;

	@Override
	public void setInput(IEditorInput input) {
		// Any other input type, including null, throws IllegalArgumentException before the base
		// editor stores it.
		Assert.isLegal(input instanceof ChangeSetQueryEditorInput);
		super.setInput(input);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getQueryType() {
		return Messages.ChangeSetQueryEditor_QUERY_TYPE;
	}

	@Override
	public String getHelpContextId() {
		return "com.ibm.team.filesystem.ide.ui.editor_changesetquery"; //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createWorkingCopy() {
		if (fWorkingCopy == null) {
			// Only the first call builds a working copy; later calls keep the existing one so all
			// pages share a single instance.
			fWorkingCopy = new ChangeSetQueryWorkingCopy(getEditorInput(), this.getRunner(), getSite().getShell());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ScmQueryWorkingCopy getWorkingCopy() {
		return fWorkingCopy;
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ImageDescriptor getQueryEditorImage() {
		return ImagePool.QUERY_CHANGE_SET;
	}


    /**
     * The pages get whatever working copy exists when this runs, so it should be created first.
     */
    @Override
    protected void addPages() {
		try {
	        // create the pages
	        fOverviewPage = new ChangeSetQuerySearchCriteriaPage(this, fWorkingCopy, getRunner());
	        fDetailsPage = new ChangeSetQueryDetailsPage(this, fWorkingCopy, getRunner());
	        	        
	        // add the pages to the editor
	        addPage(fOverviewPage);
	        // Pages appear in the order added, so the search criteria tab comes before the details
	        // tab. If adding the first page throws, the details page is never added.
	        addPage(fDetailsPage);

		} catch (PartInitException e) {
			StatusUtil.log(this, e);
		}
    }
    
	/**
	 * {@inheritDoc }
	 * <p>
	 * Creates the change set search results header.
	 */
	@Override
	protected void createHeaderContents(IManagedForm headerForm) {
		// The header keeps this part context and later opens the search view with it.
		UIContext uiContext = UIContext.createPartContext(this);
		ChangeSetQueryEditorHeader header = new ChangeSetQueryEditorHeader(
				this, headerForm, fWorkingCopy, uiContext);
		setHeader(header);
		// The header is stored on the editor and also added to the form, so the form manages its
		// lifecycle.
		headerForm.addPart(header);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == ChangeSetQueryWorkingCopy.class) {
			// Returns null before the working copy is created or after dispose.
			return fWorkingCopy;
		}
		return super.getAdapter(adapter);
	}

	/**
	 * @see org.eclipse.ui.forms.editor.FormEditor#dispose()
	 */
	@Override
	public void dispose() {
		
		// force the old saveable to be recreated next time
    	fSaveable = null;
	    fOverviewPage = null;
	    
		// The working copy is released only after the base editor has disposed the pages and
		// header, which still hold references to it.
		super.dispose();

		// dispose of the working copy
		if (fWorkingCopy != null) {
			fWorkingCopy.dispose();
			fWorkingCopy = null;
		}
	}

    /**
     * @see org.eclipse.ui.ISaveablesSource#getSaveables()
     */
    public Saveable[] getSaveables() {
        
    	if (fSaveable == null) {
			// With no working copy there is nothing to save, and nothing is cached, so a later
			// call can still create the saveable.
			if (fWorkingCopy == null)
				return new Saveable[0];
			// The saveable is cached so every call hands back the same instance until dispose
			// clears it.
			fSaveable = new ChangeSetQuerySaveable(fWorkingCopy);
        }
    	
    	return new Saveable[] {fSaveable};
    }
    
    
    /**
     * Inner class to represent the change set query model saveable object.
	 */
    private class ChangeSetQuerySaveable extends ScmQuerySaveable {
    	
    	private ChangeSetQuerySaveable(ChangeSetQueryWorkingCopy workingCopy) {
    		super(workingCopy);
    	}
    	
        /**
         * Two saveables count as equal when they wrap the same working copy instance, whichever
         * object was built.
         */
        public boolean equals(Object object) {
        	if (!(object instanceof ChangeSetQuerySaveable))
        		return false;
        	
        	ChangeSetQuerySaveable other = (ChangeSetQuerySaveable)object;
        	if (getSaveableWorkingCopy() == other.getSaveableWorkingCopy())
        		return true;
        	return false;
        }

        /**
         * Matches equals by hashing the shared working copy. It is only built from a non-null
         * working copy.
         */
        public int hashCode() {
        	return getSaveableWorkingCopy().hashCode();
        }
	    
    } // inner class ChangeSetQuerySaveable
   
}
