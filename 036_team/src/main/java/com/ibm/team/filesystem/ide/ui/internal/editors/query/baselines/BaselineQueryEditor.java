/*
 * Hosts a multi-page form editor for a baseline query, made of a search-criteria page, a details
 * page and a header, all sharing one BaselineQueryWorkingCopy. The editor accepts only a
 * BaselineQueryEditorInput, and createWorkingCopy builds the working copy from that input. The
 * pages, the header, adapter lookup and the saveable all hand out that same instance. getSaveables
 * wraps it in a cached saveable so the workbench can track saving, and dispose releases the
 * working copy and clears the cached references.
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

public class BaselineQueryEditor extends ScmQueryEditor implements ISaveablesSource {
    public static final String ID = "com.ibm.team.filesystem.ide.ui.BaselineQueryEditor"; //$NON-NLS-1$

    private BaselineQueryWorkingCopy fWorkingCopy;

    private BaselineQueryDetailsPage fDetailsPage;

    /**
     * Opens the input in this editor on the given page. A PartInitException is only logged, so the
     * caller gets no sign that opening failed.
     */
    public static void open(IWorkbenchPage page, BaselineQueryEditorInput input) {
        try {
            page.openEditor(input, ID);
        } catch (PartInitException e) {
            StatusUtil.log(BaselineQueryEditor.class, e);
        }
    }

    @Override
    public void setInput(IEditorInput input) {
        // Assert.isLegal throws IllegalArgumentException for any other input type, so the
        // superclass never receives it.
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

    @Override
    public void createWorkingCopy() {
        // The null check keeps the first working copy on repeated calls, so pages and saveables
        // already built stay tied to it.
        if (fWorkingCopy == null) {
            fWorkingCopy = new BaselineQueryWorkingCopy(getEditorInput(), getRunner(), getSite().getShell());
        }
    }

    @Override
    public ScmQueryWorkingCopy getWorkingCopy() {
        return fWorkingCopy;
    }

    @Override
    public ImageDescriptor getQueryEditorImage() {
        return ImagePool.QUERY_BASELINE;
    }

    @Override
    protected void addPages() {
        // Both pages take fWorkingCopy as it stands now, so createWorkingCopy must already have
        // run or they receive null. The order of addPage sets the tab order, with criteria first
        // and details second.
        try {
            fOverviewPage = new BaselineQuerySearchCriteriaPage(this, fWorkingCopy, getRunner());
            fDetailsPage = new BaselineQueryDetailsPage(this, fWorkingCopy, getRunner());
            addPage(fOverviewPage);
            addPage(fDetailsPage);
        } catch (PartInitException e) {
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

    @Override
    public Object getAdapter(Class adapter) {
        // Only a request for exactly BaselineQueryWorkingCopy is answered here. Any other class,
        // including ScmQueryWorkingCopy, falls through to the superclass.
        if (adapter == BaselineQueryWorkingCopy.class) {
            return fWorkingCopy;
        }

        return super.getAdapter(adapter);
    }

    @Override
    public void dispose() {
        super.dispose();

        fSaveable = null;
        fOverviewPage = null;

        // Because the field is checked and then cleared, a second dispose does not dispose the
        // working copy again.
        if (fWorkingCopy != null) {
            fWorkingCopy.dispose();
            fWorkingCopy = null;
        }
    }

    private BaselineQuerySearchCriteriaPage fOverviewPage;

    private Saveable fSaveable;

    public Saveable[] getSaveables() {
        // The saveable is built once and cached. With no working copy yet, this returns an empty
        // array and caches nothing, so a later call can still build the saveable. After dispose
        // both fields are null, so this returns an empty array again.
        if (fSaveable == null) {
            if (fWorkingCopy == null) {
                return new Saveable[0];
            }
            fSaveable = new BaselineQuerySaveable(fWorkingCopy);
        }
        return new Saveable[] { fSaveable };
    }

    private class BaselineQuerySaveable extends ScmQuerySaveable {
        private BaselineQuerySaveable(BaselineQueryWorkingCopy workingCopy) {
            super(workingCopy);
        }

        /**
         * Two saveables are equal only when they wrap the very same working copy object. hashCode
         * uses that object's hash, so equal saveables always hash alike.
         */
        @Override
        public boolean equals(Object object) {
            if (!(object instanceof BaselineQuerySaveable))
                return false;
            BaselineQuerySaveable other = (BaselineQuerySaveable) object;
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
