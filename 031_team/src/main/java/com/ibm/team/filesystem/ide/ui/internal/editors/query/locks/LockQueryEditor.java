/*
 * Hosts a lock query in a form editor, where one LockQueryWorkingCopy is shared by the search
 * criteria page, the details page, the header and the saveable. setInput accepts only
 * LockQueryEditorInput, and createWorkingCopy builds the working copy from that input. addPages
 * and createHeaderContents read fWorkingCopy, so they rely on the working copy already existing.
 * getSaveables lazily wraps the working copy in a saveable whose identity is that working copy.
 * dispose clears the fields and disposes the working copy only after the base editor has torn
 * down.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.locks;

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

public class LockQueryEditor extends ScmQueryEditor implements ISaveablesSource {

    public static final String ID = "com.ibm.team.filesystem.ide.ui.LockQueryEditor"; //$NON-NLS-1$

    private Saveable fSaveable;
    private LockQueryWorkingCopy fWorkingCopy;
    private LockQuerySearchCriteriaPage fOverviewPage;
    private LockQueryDetailsPage fDetailsPage;

    /**
     * Opens the editor for the given input, or activates it if it is already open; a
     * PartInitException is logged rather than thrown, so the caller gets no sign that opening
     * failed.
     */
    public static void open(IWorkbenchPage page, LockQueryEditorInput lockQuery) {
        try {
            page.openEditor(lockQuery, ID);
        } catch (PartInitException e) {
            StatusUtil.log(LockQueryEditor.class, e);
        }
    }

    @Override
    public void setInput(IEditorInput input) {
        // Any other input type fails here with an exception before the base editor stores it, so
        // later use of the input as a lock query input holds.
        Assert.isLegal(input instanceof LockQueryEditorInput);
        super.setInput(input);
    }

    @Override
    public String getQueryType() {
        return Messages.LockQueryEditor_QUERY_TYPE;
    }

    @Override
    public String getHelpContextId() {
        return "com.ibm.team.filesystem.ide.ui.editor_lockquery"; //$NON-NLS-1$
    }

    @Override
    public void createWorkingCopy() {
        // The guard makes repeated calls keep the first working copy instead of replacing one that
        // pages or the header may already hold.
        if (fWorkingCopy == null)
            fWorkingCopy = new LockQueryWorkingCopy(getEditorInput(), getRunner(), getSite().getShell());
    }

    @Override
    public ScmQueryWorkingCopy getWorkingCopy() {
        return fWorkingCopy;
    }

    @Override
    public ImageDescriptor getQueryEditorImage() {
        return ImagePool.QUERY_LOCK;
    }

    @Override
    protected void addPages() {
        try {
            fOverviewPage = new LockQuerySearchCriteriaPage(this, fWorkingCopy, getRunner());
            fDetailsPage = new LockQueryDetailsPage(this, fWorkingCopy, getRunner());
            addPage(fOverviewPage);
            addPage(fDetailsPage);

        } catch (PartInitException e) {
            // A failure while constructing or adding a page is only logged, and any page added
            // before the failure stays in the editor.
            StatusUtil.log(this, e);
        }
    }

    @Override
    protected void createHeaderContents(IManagedForm headerForm) {
        UIContext uiContext = UIContext.createPartContext(this);
        LockQueryEditorHeader header = new LockQueryEditorHeader(this, headerForm, fWorkingCopy, uiContext);
        setHeader(header);
        headerForm.addPart(header);
    }

    @Override
    public Object getAdapter(Class adapter) {
        if (adapter == LockQueryWorkingCopy.class)
            return fWorkingCopy;
        return super.getAdapter(adapter);
    }

    @Override
    public void dispose() {
        // The working copy is disposed only after super.dispose() returns, so the base editor's
        // teardown can still reach it.
        fSaveable = null;
        fOverviewPage = null;
        super.dispose();
        if (fWorkingCopy != null) {
            fWorkingCopy.dispose();
            fWorkingCopy = null;
        }

    }

    @Override
    public Saveable[] getSaveables() {
        // Created on first request and reused afterward; while no working copy exists an empty
        // array is returned and nothing is cached, so a later call can still create the saveable.
        if (fSaveable == null) {
            if (fWorkingCopy != null) {
                fSaveable = new LockQuerySaveable(fWorkingCopy);
            } else {
                return new Saveable[0];
            }
        }
        return new Saveable[] { fSaveable };
    }

    private class LockQuerySaveable extends ScmQuerySaveable {

        private LockQuerySaveable(LockQueryWorkingCopy workingCopy) {
            super(workingCopy);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof LockQuerySaveable))
                return false;
            LockQuerySaveable jobSaveable = (LockQuerySaveable) obj;
            if (getSaveableWorkingCopy() == jobSaveable.getSaveableWorkingCopy())
                return true;
            return false;
        }

        @Override
        public int hashCode() {
            return getSaveableWorkingCopy().hashCode();
        }
    }

}
