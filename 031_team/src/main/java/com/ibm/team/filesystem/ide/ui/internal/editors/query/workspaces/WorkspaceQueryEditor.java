/*
 * Editor for workspace queries, built around one shared model. setInput accepts only a
 * WorkspaceQueryEditorInput. createWorkingCopy builds a WorkspaceQueryWorkingCopy from that input,
 * the runner and the site shell, once per editor. The search-criteria page, the details page, the
 * header, getAdapter and the saveable all share that working copy. addPages and
 * createHeaderContents read fWorkingCopy directly, so they pass null unless createWorkingCopy has
 * already run. dispose lets the superclass tear down first, then disposes and drops the working
 * copy.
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

/**
 * An Editor that opens, shows and allows editing of a Workspace Query.
 * 
 */
public class WorkspaceQueryEditor extends ScmQueryEditor implements ISaveablesSource {

	// Editor identification
	public static final String ID = "com.ibm.team.filesystem.ide.ui.WorkspaceQueryEditor"; //$NON-NLS-1$

	/**
	 * Created lazily by getSaveables and reused, so the workbench gets the same Saveable instance
	 * on each call until dispose clears it.
	 */
	private Saveable fSaveable;
	private WorkspaceQueryWorkingCopy fWorkingCopy;
	private WorkspaceQuerySearchCriteriaPage fOverviewPage;
	private WorkspaceQueryDetailsPage fDetailsPage;

	/**
	 * Opens the Workspace Query Editor on the specified page.
	 * 
	 * @param page The page in which to open the editor.
	 * @param input the input to open on
	 */
	public static void open(IWorkbenchPage page, WorkspaceQueryEditorInput input) {
		// A PartInitException is logged rather than rethrown, so callers get no sign that opening
		// failed.
		try {
			page.openEditor(input, ID);
		} catch (PartInitException e) {
			StatusUtil.log(WorkspaceQueryEditor.class, e);
		}
	}

	@Override
	public void setInput(IEditorInput input) {
		// Any other input type, including null, throws IllegalArgumentException before the
		// superclass stores it.
		Assert.isLegal(input instanceof WorkspaceQueryEditorInput);
		super.setInput(input);
	}

	@Override
    public String getQueryType() {
		return Messages.WorkspaceQueryEditor_QUERY_TYPE;
	}

	@Override
    public String getHelpContextId() {
		return "com.ibm.team.filesystem.ide.ui.editor_workspacequery"; //$NON-NLS-1$
	}

	@Override
    public void createWorkingCopy() {
		// Later calls keep the first instance, so the pages and header created from it stay bound
		// to one model.
		if (fWorkingCopy == null) {
			fWorkingCopy = new WorkspaceQueryWorkingCopy(getEditorInput(), getRunner(), getSite().getShell());
		}
	}

	@Override
    public ScmQueryWorkingCopy getWorkingCopy() {
		return fWorkingCopy;
	}

	@Override
    public ImageDescriptor getQueryEditorImage() {
		return ImagePool.QUERY_STREAM;
	}

	@Override
	protected void addPages() {
		try {
			// A PartInitException from either addPage is logged and stops any remaining pages from
			// being added; the call order makes search criteria the first page and details the
			// second.
			fOverviewPage = new WorkspaceQuerySearchCriteriaPage(this, fWorkingCopy, getRunner());
			fDetailsPage = new WorkspaceQueryDetailsPage(this, fWorkingCopy, getRunner());
			addPage(fOverviewPage);
			addPage(fDetailsPage);
		} catch (PartInitException e) {
			StatusUtil.log(this, e);
		}
	}

	@Override
    protected void createHeaderContents(IManagedForm headerForm) {
		final UIContext uiContext = UIContext.createPartContext(this);
		final WorkspaceQueryEditorHeader header = new WorkspaceQueryEditorHeader(this, headerForm, fWorkingCopy, uiContext);
		setHeader(header);
		headerForm.addPart(header);
	}

	@Override
    public Object getAdapter(final Class adapter) {
		// Returns null before createWorkingCopy has run or after dispose.
		if (adapter == WorkspaceQueryWorkingCopy.class)
			return fWorkingCopy;

		return super.getAdapter(adapter);
	}

	@Override
	public void dispose() {
		fSaveable = null;
		fOverviewPage = null;
		super.dispose();
		// Disposed after super.dispose, so base-class teardown can still reach the working copy;
		// afterwards getSaveables returns an empty array.
		if (fWorkingCopy != null) {
			fWorkingCopy.dispose();
			fWorkingCopy = null;
		}
	}

	/**
	 * Two saveables are equal when they wrap the same working-copy instance, and hashCode uses
	 * that same object, so equals and hashCode agree.
	 */
	private class WorkspaceQuerySaveable extends ScmQuerySaveable {
		private WorkspaceQuerySaveable(WorkspaceQueryWorkingCopy workingCopy) {
			super(workingCopy);
		}

		@Override
        public boolean equals(Object object) {
			if (!(object instanceof WorkspaceQuerySaveable))
				return false;

			WorkspaceQuerySaveable other = (WorkspaceQuerySaveable) object;
			if (this.getSaveableWorkingCopy() == other.getSaveableWorkingCopy()) {
				return true;
			}

			return false;
		}

		@Override
        public int hashCode() {
			return this.getSaveableWorkingCopy().hashCode();
		}
	}

	@Override
	public Saveable[] getSaveables() {
		// With no working copy yet, returns an empty array without caching; once one exists, the
		// first call creates the saveable and later calls wrap that same instance in a new
		// one-element array.
		if (fSaveable == null) {
			if (fWorkingCopy == null)
				return new Saveable[0];

			fSaveable = new WorkspaceQuerySaveable(fWorkingCopy);

		}
		return new Saveable[] { fSaveable };
	}
}
