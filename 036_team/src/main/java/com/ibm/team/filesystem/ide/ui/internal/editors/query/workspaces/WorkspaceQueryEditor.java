/*
 * Multi-page editor for a single workspace query: the static open helper opens it by ID, setInput
 * admits only WorkspaceQueryEditorInput, and createWorkingCopy builds the one working copy that
 * the search criteria page, the details page and the header all edit. addPages and
 * createHeaderContents pass fWorkingCopy as it stands, so they get null unless createWorkingCopy
 * has already run. getSaveables wraps that same working copy in one cached Saveable. dispose
 * releases the working copy and clears the cached Saveable.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.workspaces;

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

public class WorkspaceQueryEditor extends ScmQueryEditor implements ISaveablesSource {
    
    public static final String ID = "com.ibm.team.filesystem.ide.ui.WorkspaceQueryEditor"; //$NON-NLS-1$    
    
    /**
     * Opens the query definition editor to support editing a single query.
     * 
     * @param page active workbench page to open the query in.
     */
    public static void open(IWorkbenchPage page, WorkspaceQueryEditorInput input) {
        try {
            // If an editor with an equal input is already open, the workbench activates it instead
            // of opening another. A PartInitException is only logged, so the caller gets no sign
            // that opening failed.
            page.openEditor(input, ID);
        } catch (PartInitException e) {
            StatusUtil.log(WorkspaceQueryEditor.class, e);
        }
    }
    
    private Saveable fSaveable;
    private WorkspaceQueryWorkingCopy fWorkingCopy;
    private WorkspaceQuerySearchCriteriaPage fOverviewPage;
    private WorkspaceQueryDetailsPage fDetailsPage;
    
    @Override
    public void setInput(IEditorInput input) {
        // Assert.isLegal throws IllegalArgumentException before super stores the input, so
        // getEditorInput always returns the WorkspaceQueryEditorInput type that the working copy
        // is built from.
        Assert.isLegal(input instanceof WorkspaceQueryEditorInput);
        super.setInput(input);
    }
    
    public String getQueryType() {
        return Messages.WorkspaceQueryEditor_QUERY_TYPE;
    }
    
    public String getHelpContextId() {
        return "com.ibm.team.filesystem.ide.ui.editor_workspacequery";  //$NON-NLS-1$
    }
    
    @Override
    public void createWorkingCopy() {
        // The null guard makes repeated calls reuse the first working copy. Once dispose has
        // cleared the field, a later call would build a new one.
        if (fWorkingCopy == null)
            fWorkingCopy = new WorkspaceQueryWorkingCopy(getEditorInput(), getRunner(), getSite().getShell());
    }

    @Override
    public ScmQueryWorkingCopy getWorkingCopy() {
        return fWorkingCopy;
    }

    public ImageDescriptor getQueryEditorImage() {
        return ImagePool.QUERY_STREAM;
    }

    protected void addPages() {
        try {
            // Both pages are built before either is added. If addPage throws, any remaining page
            // is not added and the error is only logged.
            fOverviewPage = new WorkspaceQuerySearchCriteriaPage(this, fWorkingCopy, getRunner());            
            fDetailsPage = new WorkspaceQueryDetailsPage(this, fWorkingCopy, getRunner());
            addPage(fOverviewPage);       
            addPage(fDetailsPage);
        } catch (PartInitException e) {
            StatusUtil.log(this, e);
        }
        
        
    }
    
    protected void createHeaderContents(IManagedForm headerForm) {
        UIContext context = UIContext.createPartContext(this);
        WorkspaceQueryEditorHeader header = new WorkspaceQueryEditorHeader(this, headerForm, fWorkingCopy, context);
        setHeader(header);
        headerForm.addPart(header);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Object getAdapter(Class adapter) {
        // Only the concrete working copy class is answered here. Every other adapter request goes
        // to the superclass.
        if (adapter == WorkspaceQueryWorkingCopy.class) 
            return fWorkingCopy;
        return super.getAdapter(adapter);
    }
    
    public void dispose() {
        super.dispose();
        fSaveable = null;
        fOverviewPage = null;
        if (fWorkingCopy != null) {
            fWorkingCopy.dispose();
            fWorkingCopy = null;
        }
    }
    
    private class WorkspaceQuerySaveable extends ScmQuerySaveable {
        private WorkspaceQuerySaveable(WorkspaceQueryWorkingCopy workingCopy) {
            super(workingCopy);
        }
        
        /**
         * Two saveables are equal only when they wrap the identical working copy instance
         * (reference comparison), and hashCode uses that same object, so the workbench treats them
         * as one saveable.
         */
        public boolean equals(Object object) {
            if (!(object instanceof WorkspaceQuerySaveable))
                return false;
            WorkspaceQuerySaveable other= (WorkspaceQuerySaveable) object;
            if (getSaveableWorkingCopy() == other.getSaveableWorkingCopy())
                return true;
            return false;
        }

        public int hashCode() {
            return getSaveableWorkingCopy().hashCode();
        }
    }

    /**
     * The saveable is created lazily and cached. While no working copy exists, an empty array is
     * returned and nothing is cached, so a later call can still create it. After dispose both
     * fields are null, so the result is empty.
     */
    public Saveable[] getSaveables() {
        if (fSaveable == null) {
            if (fWorkingCopy == null)
                return new Saveable[0];
            fSaveable = new WorkspaceQuerySaveable(fWorkingCopy);
        }
        return new Saveable[] {fSaveable};
    }

}
