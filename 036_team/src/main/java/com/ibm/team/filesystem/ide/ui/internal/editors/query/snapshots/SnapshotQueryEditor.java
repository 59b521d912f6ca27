/*
 * Hosts a form editor for a snapshot query, with a search-criteria page, a details page and a
 * header built around one SnapshotQueryWorkingCopy. setInput rejects anything but a
 * SnapshotQueryEditorInput. createWorkingCopy makes the shared working copy, which addPages and
 * createHeaderContents then pass to the parts they build. The same instance is returned through
 * getWorkingCopy, getAdapter and the saveable reported to the workbench. dispose disposes the
 * working copy and clears the page and saveable references.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.snapshots;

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

public class SnapshotQueryEditor extends ScmQueryEditor implements ISaveablesSource {
    public static final String ID = "com.ibm.team.filesystem.ide.ui.SnapshotQueryEditor"; //$NON-NLS-1$

    private SnapshotQueryWorkingCopy fWorkingCopy;

    private SnapshotQueryDetailsPage fDetailsPage;

    /**
     * Failure to open is logged through StatusUtil and swallowed, so this method never throws and
     * returns nothing to check.
     */
    public static void open(IWorkbenchPage page, SnapshotQueryEditorInput input) {
        try {
            page.openEditor(input, ID);
        } catch (PartInitException e) {
            StatusUtil.log(SnapshotQueryEditor.class, e);
        }
    }

    @Override
    public void setInput(IEditorInput input) {
        // Fails with IllegalArgumentException from Assert.isLegal when the input is of another
        // type, before super.setInput runs.
        Assert.isLegal(input instanceof SnapshotQueryEditorInput);
        super.setInput(input);
    }

    @Override
    public String getQueryType() {
        return Messages.SnapshotQueryEditor_QUERY_TYPE;
    }

    @Override
    public String getHelpContextId() {
        return "com.ibm.team.filesystem.ide.ui.editor_snapshotquery"; //$NON-NLS-1$
    }

    @Override
    public void createWorkingCopy() {
        // Creates the working copy only once. Later calls leave the existing instance, which the
        // pages and header already hold.
        if (fWorkingCopy == null) {
            fWorkingCopy = new SnapshotQueryWorkingCopy(getEditorInput(), getRunner(), getSite().getShell());
        }
    }

    @Override
    public ScmQueryWorkingCopy getWorkingCopy() {
        return fWorkingCopy;
    }

    @Override
    public ImageDescriptor getQueryEditorImage() {
        return ImagePool.QUERY_SNAPSHOT;
    }

    @Override
    protected void addPages() {
        // The pages capture the current fWorkingCopy, which stays null unless createWorkingCopy
        // ran earlier. The criteria page is added before the details page, so it is the first tab.
        try {
            fOverviewPage = new SnapshotQuerySearchCriteriaPage(this, fWorkingCopy, getRunner());
            fDetailsPage = new SnapshotQueryDetailsPage(this, fWorkingCopy, getRunner());
            addPage(fOverviewPage);
            addPage(fDetailsPage);
        } catch (PartInitException e) {
            StatusUtil.log(this, e);
        }
    }

    @Override
    protected void createHeaderContents(IManagedForm headerForm) {
        UIContext context = UIContext.createPartContext(this);
        SnapshotQueryEditorHeader header = new SnapshotQueryEditorHeader(this, headerForm, fWorkingCopy, context);
        setHeader(header);
        headerForm.addPart(header);
    }

    @Override
    public Object getAdapter(Class adapter) {
        // The working copy is returned only for the exact SnapshotQueryWorkingCopy class; every
        // other request is delegated to the superclass.
        if (adapter == SnapshotQueryWorkingCopy.class) {
            return fWorkingCopy;
        }

        return super.getAdapter(adapter);
    }

    @Override
    public void dispose() {
        super.dispose();

        fSaveable = null;
        fOverviewPage = null;

        // Disposing only a non-null copy and then nulling the field makes repeated dispose calls
        // harmless.
        if (fWorkingCopy != null) {
            fWorkingCopy.dispose();
            fWorkingCopy = null;
        }
    }

    private SnapshotQuerySearchCriteriaPage fOverviewPage;

    private Saveable fSaveable;

    public Saveable[] getSaveables() {
        // Lazily creates and caches one saveable. Before a working copy exists, or after dispose,
        // the method returns a zero-length array and does not cache anything.
        if (fSaveable == null) {
            if (fWorkingCopy == null) {
                return new Saveable[0];
            }
            fSaveable = new SnapshotQuerySaveable(fWorkingCopy);
        }
        return new Saveable[] { fSaveable };
    }

    private class SnapshotQuerySaveable extends ScmQuerySaveable {
        private SnapshotQuerySaveable(SnapshotQueryWorkingCopy workingCopy) {
            super(workingCopy);
        }

        /**
         * Equality is by identity of the wrapped working copy, and hashCode comes from that same
         * object, which keeps equals and hashCode consistent.
         */
        @Override
        public boolean equals(Object object) {
            if (!(object instanceof SnapshotQuerySaveable))
                return false;
            SnapshotQuerySaveable other = (SnapshotQuerySaveable) object;
            if (getSaveableWorkingCopy() == other.getSaveableWorkingCopy())
                return true;

            return false;
        }

        @Override
        public int hashCode() {
            return getSaveableWorkingCopy().hashCode();
        }
    }
}
