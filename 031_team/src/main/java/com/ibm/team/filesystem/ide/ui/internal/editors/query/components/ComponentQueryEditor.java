/*
 * Hosts a component query in a form editor with a search criteria page, a details page and a
 * header that runs the query. createWorkingCopy builds one working copy lazily from the editor
 * input, runner and shell. The pages, the header, the adapter lookup and the saveable all share
 * that working copy. The pages and the header capture whatever the field holds when they are
 * created, so it has to be set before addPages and createHeaderContents run.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.components;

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
 * Editor to manage a component query.
 *
 */
public class ComponentQueryEditor extends ScmQueryEditor implements ISaveablesSource {
    /**
     * The editor ID.
     **/
    public final static String ID = "com.ibm.team.filesystem.ide.ui.ComponentQueryEditor"; //$NON-NLS-1$

    /**
     * The saveable for this editor.
     */
    private Saveable fSaveable;
    /**
     * The model working copy backing the editor.
     */
    private ComponentQueryWorkingCopy fWorkingCopy;
    /**
     * Set by addPages and cleared by dispose; these are the two pages in the order they are added.
     */
    private ComponentQuerySearchCriteriaPage fOverviewPage;
    private ComponentQueryDetailsPage fDetailsPage;

    /**
     * Open a component query editor for the given input.
     *
     * @param page
     * @param input
     */
    public static void open(IWorkbenchPage page, ComponentQueryEditorInput input) {
        // A failed open is only logged, and the caller gets no sign that the editor did not open.
        try {
            page.openEditor(input, ID);
        } catch (PartInitException e) {
            StatusUtil.log(ComponentQueryEditor.class, e);
        }
    }

    @Override
    public void setInput(IEditorInput input) {
        // Any other input type fails here with an assertion error, before the base editor stores
        // it.
        Assert.isLegal(input instanceof ComponentQueryEditorInput);
        super.setInput(input);
    }

    @Override
    public String getQueryType() {
    	return Messages.ComponentQueryEditor_QUERY_TYPE;
    }

  
	@Override
    public String getHelpContextId() {
        return "com.ibm.team.filesystem.ide.ui.editor_componentquery"; //$NON-NLS-1$
    }

    @Override
    public void createWorkingCopy() {
        // Repeated calls keep the first instance, so the pages and the header never end up with
        // different working copies.
        if (fWorkingCopy == null) {
            fWorkingCopy = new ComponentQueryWorkingCopy(getEditorInput(), getRunner(), getSite().getShell());
        }
    }

    @Override
    public ScmQueryWorkingCopy getWorkingCopy() {
        return fWorkingCopy;
    }

    @Override
    public ImageDescriptor getQueryEditorImage() {
        return ImagePool.QUERY_COMPONENT;
    }

    /**
     * Only we can create the pages since they have a dependency on the working
     * copy.
     */
    @Override
    protected void addPages() {
        // Both pages are built before either is added; if adding the first page fails, the second
        // is never added and the error is only logged.
        try {
            fOverviewPage = new ComponentQuerySearchCriteriaPage(this, fWorkingCopy, getRunner());
            fDetailsPage = new ComponentQueryDetailsPage(this, fWorkingCopy, getRunner());
            addPage(fOverviewPage);
            addPage(fDetailsPage);
        } catch (PartInitException e) {
            StatusUtil.log(this, e);
        }
    }

    /**
     * The header gets the same working copy as the pages, so running the query uses the criteria
     * edited on the criteria page.
     */
    protected void createHeaderContents(IManagedForm headerForm) {
        UIContext context = UIContext.createPartContext(this);
        ComponentQueryEditorHeader header = new ComponentQueryEditorHeader(this, headerForm, fWorkingCopy, context);
        setHeader(header);
        headerForm.addPart(header);
    }

    @Override
    public Object getAdapter(Class adapter) {
        // Matches the exact class only, so a request for the base working copy type falls through
        // to the superclass.
        if (adapter == ComponentQueryWorkingCopy.class) {
            return fWorkingCopy;
        }
        return super.getAdapter(adapter);
    }

    @Override
	public void dispose() {
        // The working copy is disposed only after super.dispose(), so it stays usable while the
        // base editor tears down its parts.
        fSaveable = null;
        fOverviewPage = null;
        super.dispose();

        // Clearing the field makes a later getSaveables call return an empty array instead of a
        // saveable for a disposed model.
        if (fWorkingCopy != null) {
            fWorkingCopy.dispose();
            fWorkingCopy = null;
        }
    }

    public Saveable[] getSaveables() {
        // The saveable is created once and reused, so the workbench sees the same saveable on
        // every call; with no working copy the answer is an empty array.
        if (fSaveable == null) {
            if (fWorkingCopy == null) {
                return new Saveable[0];
            }

            fSaveable = new ComponentQuerySaveable(fWorkingCopy);
        }

        return new Saveable[] { fSaveable };
    }

    private class ComponentQuerySaveable extends ScmQuerySaveable {

        private ComponentQuerySaveable(ComponentQueryWorkingCopy workingCopy) {
            super(workingCopy);
        }

	    public boolean equals(Object object) {
	        if (!(object instanceof ComponentQuerySaveable)) {
	            return false;
	        }

	        ComponentQuerySaveable other = (ComponentQuerySaveable)object;

	        // Two saveables are equal only when they wrap the very same working copy instance,
	        // compared by reference.
	        if (getSaveableWorkingCopy() == other.getSaveableWorkingCopy()) {
	            return true;
	        }

	        return false;
	    }

	    public int hashCode() {
	        // Uses the wrapped working copy's hash, so saveables that are equal under equals also
	        // hash alike.
	        return getSaveableWorkingCopy().hashCode();
	    }
	}
}
