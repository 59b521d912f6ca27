/*
 * Hosts a snapshot query in a multi-page form editor. The static open method launches it for a
 * snapshot input. One working copy is made per editor and handed to the search criteria page, the
 * details page and the header, and it also backs the editor's single saveable. addPages and
 * createHeaderContents pass fWorkingCopy on as it stands, so they get null unless
 * createWorkingCopy has run first. Disposal drops the saveable and page references, lets the base
 * editor dispose, and only then disposes the working copy.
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

	/**
	 * Created lazily by getSaveables once a working copy exists, and cleared in dispose.
	 */
	private Saveable fSaveable;
	
	private SnapshotQueryWorkingCopy fWorkingCopy;
	
	private SnapshotQuerySearchCriteriaPage fOverviewPage;
	private SnapshotQueryDetailsPage fDetailsPage;


	public SnapshotQueryEditor() {
		super();
	}
	
	public static void open(IWorkbenchPage page, SnapshotQueryEditorInput input){
		try {
			// A PartInitException is logged rather than thrown, so callers get no sign that the
			// editor failed to open.
			page.openEditor(input, ID);
		} catch (PartInitException e) {
			StatusUtil.log(SnapshotQueryEditor.class, e);
		}
	}

	@Override
	public void setInput(IEditorInput input) {
		// Rejects any other input type with an IllegalArgumentException before the base class
		// stores it; the working copy built later from getEditorInput depends on this type.
		Assert.isLegal(input instanceof SnapshotQueryEditorInput);
		
		super.setInput(input);
	}

	@Override
	public String getQueryType() {
		return Messages.SnapshotQueryEditor_QUERY_TYPE;
	}

	@Override
	public String getHelpContextId() {
		return "com.ibm.team.filesystem.ide.ui.editor_snapshotquery";
	}

	@Override
	public void createWorkingCopy() {
		// Guarded so that repeated calls keep the first working copy, which the pages and header
		// already hold.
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
		try {
			// Both pages share the same working copy instance. If addPage throws a
			// PartInitException it is logged, and any page not yet added is skipped.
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
		// Lets other components fetch the snapshot working copy by asking for its class; every
		// other adapter request goes to the base editor.
		if (adapter == SnapshotQueryWorkingCopy.class) {
			return fWorkingCopy;
		}
		return super.getAdapter(adapter);
	}

	@Override
	public void dispose() {
		fSaveable = null;
		fOverviewPage = null;
		// The working copy is disposed only after super.dispose(), so it is still alive while the
		// base disposal runs.
		super.dispose();
		if (fWorkingCopy != null) {
			fWorkingCopy.dispose();
			fWorkingCopy = null;
		}
	}

	public Saveable[] getSaveables() {
		// Returns an empty array while no working copy exists. Otherwise the same saveable is
		// returned on every call, in a new one-element array.
		if (fSaveable == null) {
			if (fWorkingCopy != null){
				fSaveable = new SnapshotQuerySaveable((SnapshotQueryWorkingCopy) fWorkingCopy);
			} else {
				return new Saveable[0];
			}
		}
		return new Saveable[] { fSaveable };
	}

	/**
	 * Two saveables are equal only when they wrap the identical working copy object. hashCode uses
	 * that same working copy, which keeps it consistent with equals.
	 */
	private class SnapshotQuerySaveable extends ScmQuerySaveable {

		private SnapshotQuerySaveable(SnapshotQueryWorkingCopy workingCopy) {
			super(workingCopy);
		}

		@Override
		public boolean equals(Object object) {
			if(!(object instanceof SnapshotQuerySaveable)) {
				return false;
			}
			SnapshotQuerySaveable other = (SnapshotQuerySaveable) object;
			if (getSaveableWorkingCopy() == other.getSaveableWorkingCopy()) {
				return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return getSaveableWorkingCopy().hashCode();
		}
	}

}
