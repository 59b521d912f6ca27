package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.ui.editors.ScmItemEditor;
import com.ibm.team.filesystem.ui.editors.ScmItemEditorHeader;
import com.ibm.team.filesystem.ui.editors.ScmItemWorkingCopy;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.WorkbenchUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IShowEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.actions.TextActionHandler;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.progress.IJobRunnable;

/**
 * An editor that displays configuration information about a workspace, stream,
 * or snapshot.
 * 
 * @see TeamPlaceOverviewPage
 */
public class TeamPlacePart2 extends ScmItemEditor implements IShowEditorInput {
	/**
	 * The Id for the Team Place part associated with this part.
	 */
	public final static String ID = "com.ibm.team.filesystem.ide.ui.TeamPlacePart"; //$NON-NLS-1$

	/**
	 * Opens this editor under ID. A PartInitException is logged and not rethrown, so callers get
	 * no failure signal.
	 */
	public static void open(IWorkbenchPage page, TeamPlaceEditorInput input) {
		try {
			page.openEditor(input, ID);
		} catch (PartInitException e) {
			StatusUtil.log(TeamPlacePart2.class, e);
		}
	}

	public static void open(IWorkbenchPage page, SnapshotEditorInput input) {
		try {
			page.openEditor(input, ID);
		} catch (PartInitException e) {
			StatusUtil.log(TeamPlacePart2.class, e);
		}
	}

	private TeamPlaceWorkingCopy fWorkingCopy;
	private TeamPlaceHeader fHeader;
	private TeamPlaceOverviewPage fOverviewPage;
	private Saveable fSaveable;

	/**
	 * Constructs the working copy for this editor. This will not initialize the
	 * working copy. That is done in the setInput() method.
	 */
	@Override
	protected void createWorkingCopy() {
		// Guarded so repeated calls create only one working copy and register its listeners once.
		if (fWorkingCopy == null) {
			fWorkingCopy = new TeamPlaceWorkingCopy(getEditorInput(), getPartSiteJobRunner(), getSite().getShell());
			fWorkingCopy.addListener(getWorkingCopyChangeListener());

			// Watches the original snapshot for a snapshot, otherwise the workspace when a wrapper
			// exists. With neither, no deleted listener is added. dispose() makes the same choice
			// so it removes from the same item.
			IItem item = null;
			if (fWorkingCopy.isSnapshot()) {
				item = fWorkingCopy.getOriginalSnapshot();
				
			} else if (fWorkingCopy.getWorkspaceWrapper() != null) {
				item = fWorkingCopy.getWorkspaceWrapper().getWorkspace();
			}
			if (item != null) {
				registerWorkspaceDeletedListener(item, fWorkingCopy.getRepository());
			}
		}
	}

	private void registerWorkspaceDeletedListener(IItem item, ITeamRepository repo) {
		repo.itemManager().addItemChangeListener(item, getScmItemDeletedListener());
	}

	/**
	 * Returns the working copy for this editor.
	 */
	@Override
	public ScmItemWorkingCopy getWorkingCopy() {
		return fWorkingCopy;
	}

	/**
	 * Returns the working copy or defers to the superclass for any other
	 * adapter type.
	 * 
	 * @param adapter
	 *            the type to adapt to.
	 * @return the object that is an instance of the adapted object or
	 *         <code>null</code>.
	 */
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		if (adapter == TeamPlaceWorkingCopy.class) {
			return fWorkingCopy;
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Creates the editor header which displays the image, title, navigation
	 * links, etc.
	 */
	@Override
	protected void createHeaderContents(IManagedForm headerForm) {
		// Created once. Later calls keep the header already added to the form.
		if (fHeader == null) {
			fHeader = new TeamPlaceHeader(this, headerForm, fWorkingCopy);
			headerForm.addPart(fHeader);
		}
	}

	/**
	 * Returns the header created in <code>createHeaderContent</code>
	 */
	@Override
	public ScmItemEditorHeader getEditorHeader() {
		return fHeader;
	}

	/**
	 * Adds the Overview page which displays all of the information about the
	 * work area.
	 */
	@Override
	protected void addPages() {
		// A PartInitException is logged and swallowed, so the editor may end up without the
		// overview page.
		try {
			fOverviewPage = new TeamPlaceOverviewPage(this, fWorkingCopy, getPartSiteJobRunner());
			addPage(fOverviewPage);

			// tell the page about the text actions
			TextActionHandler textActionHandler = getTextActionHandler();
			if (textActionHandler != null) {
				fOverviewPage.addTextControls(textActionHandler);
			}
		} catch (PartInitException e) {
			StatusUtil.log(this, e);
		}
	}

	/**
	 * Returns the help ID for the Team Place Editor
	 */
	@Override
	public String getHelpID() {
		// Any mode not listed here yields null.
		String helpID = null;

		TeamPlaceWorkingCopy.MODE mode = fWorkingCopy.getMode();
		if (mode == TeamPlaceWorkingCopy.MODE.EDIT_STREAM || mode == TeamPlaceWorkingCopy.MODE.NEW_STREAM) {
			helpID = "com.ibm.team.filesystem.ide.ui.editor_stream"; //$NON-NLS-1$
		} else if (mode == TeamPlaceWorkingCopy.MODE.EDIT_WORKSPACE || mode == TeamPlaceWorkingCopy.MODE.NEW_WORKSPACE) {
			helpID = "com.ibm.team.filesystem.ide.ui.editor_repositoryworkspace"; //$NON-NLS-1$
		} else if (mode == TeamPlaceWorkingCopy.MODE.EDIT_SNAPSHOT) {
			helpID = "com.ibm.team.filesystem.ide.ui.editor_snapshot"; //$NON-NLS-1$
		}

		return helpID;
	}

	/**
	 * Gives focus to the first page in the editor.
	 */
	@Override
	public void setFocus() {
		// Falls back to super when no overview page exists, e.g. before addPages or after a failed
		// add.
		if (fOverviewPage != null) {
			fOverviewPage.setFocus();
		} else {
			super.setFocus();
		}
	}

	/**
	 * Sets the title of the Editor. Also sets the image for the title bar.
	 */
	@Override
	public void updateTitle() {
		// With no working copy, as after dispose, the title becomes empty and the image is left
		// unchanged.
		String name = ""; //$NON-NLS-1$

		if (fWorkingCopy != null) {
			name = fWorkingCopy.getNameableName();

			ResourceManager resourceManager = getResourceManager();
			if (resourceManager != null) {
				setTitleImage(getResourceManager().createImageWithDefault(fWorkingCopy.getNameableImage()));
			}
		}

		setPartName(name);
	}

	/**
	 * Returns an appropriate message to display when this Place can not be
	 * found.
	 */
	@Override
	public String getItemNotFoundExceptionMessage() {
		// Returns null once the working copy is gone.
		if (fWorkingCopy != null) {
			return NLS.bind(Messages.TeamPlacePart2_1, fWorkingCopy.getPlaceName());
		}
		return null;
	}

	/**
	 * Returns an appropriate message to display when an operation on this Place
	 * is not permitted because the user does not have the correct permission.
	 */
	@Override
	public String getLicenseNotGrantedExceptionMessage() {
		if (fWorkingCopy != null) {
			// Stream is tested before snapshot. Anything that is neither gets the remaining
			// message.
			if (fWorkingCopy.isStream()) {
				return NLS.bind(Messages.TeamPlacePart2_3, fWorkingCopy.getPlaceName());
			} else if (fWorkingCopy.isSnapshot()) {
				return NLS.bind(Messages.TeamPlacePart2_5, fWorkingCopy.getPlaceName());
			} else {
				return NLS.bind(Messages.TeamPlacePart2_4, fWorkingCopy.getPlaceName());
			}
		}
		return null;
	}

	/**
	 * Disposes this editor
	 */
	@Override
	public void dispose() {
		// Undo the listener registrations before disposing the working copy. Nulling the field
		// afterwards makes the null-guarded methods return early.
		if (fWorkingCopy != null) {
			IItem item = null;
			if (fWorkingCopy.isSnapshot()) {
				item = fWorkingCopy.getOriginalSnapshot();
			} else if (fWorkingCopy.getWorkspaceWrapper() != null) {
				item = fWorkingCopy.getWorkspaceWrapper().getWorkspace();
			}
			if (item != null) {
				fWorkingCopy.getRepository().itemManager().removeItemChangeListener(item, getScmItemDeletedListener());
			}
			fWorkingCopy.removeListener(getWorkingCopyChangeListener());
			fWorkingCopy.dispose();
			fWorkingCopy = null;
		}
		fSaveable = null;
		fOverviewPage = null;
		fHeader = null;

		super.dispose();
	}

	/**
	 * Any other input type makes Assert.isLegal throw before super stores the input.
	 */
	@Override
	/**
	 * Checks that the input is a TeamPlaceEditorInput or SnapshotEditorInput
	 * and then hands off to super.
	 */
	protected void setInput(IEditorInput input) {
		
		Assert.isLegal(input instanceof TeamPlaceEditorInput || input instanceof SnapshotEditorInput);
		super.setInput(input);
	}

	@Override
	public synchronized Saveable[] getSaveables() {
		if (fSaveable == null) {
			if (fWorkingCopy == null) {
				return new Saveable[0];
			}
			fSaveable = new TeamPlaceSaveable(fWorkingCopy);
		}
		return new Saveable[] { fSaveable };
	}

	/**
	 * Saveable represents an ISaveablePart which can be saved and reverted.
	 */
	private class TeamPlaceSaveable extends Saveable {
		private final TeamPlaceWorkingCopy workingCopy;

		private TeamPlaceSaveable(TeamPlaceWorkingCopy workingCopy) {
			Assert.isNotNull(workingCopy);
			this.workingCopy = workingCopy;
		}

		TeamPlaceWorkingCopy getWorkingCopy() {
			return workingCopy;
		}

		/**
		 * Only the shell-provider variant is supported. This one always throws.
		 */
		public void doSave(IProgressMonitor monitor) throws CoreException {
			throw new UnsupportedOperationException();
		}

		public IJobRunnable doSave(IProgressMonitor monitor, final IShellProvider shellProvider) throws CoreException {
			// Commit runs before validateForSave, so validation checks the committed state.
			commit(monitor);
			IStatus status = workingCopy.validateForSave();
			// On a failed validation the header shows the error, the monitor is canceled and null
			// is returned, so no save job runs.
			if (!status.isOK()) {
				fHeader.setSaveError(NLS.bind(Messages.TeamPlacePart2_ErrorDuringSave, status.getMessage()));
				workingCopy.setShowingSavePermissionError(false);
				monitor.setCanceled(true);
				return null;
			} else {
				fHeader.setSaveError(null);
			}
			// These values are captured now, before the save, so the job and the later UI callback
			// act on the pre-save state.
			final Display display = shellProvider.getShell().getDisplay();
			// True for a workspace or stream that has an original place or snapshot. It, or a new
			// stream, makes the editor reopen its input for edit after a successful save.
			final boolean fromWorkspaceOrSnapshot = (workingCopy.isWorkspace() || workingCopy.isStream())
					&& (workingCopy.getOriginalPlace() != null || workingCopy.getOriginalSnapshot() != null);

			final String name = workingCopy.getNameableName();
			final boolean bnewStream = workingCopy.isStream() && workingCopy.isCreation();
			return new IJobRunnable() {

				public IStatus run(IProgressMonitor monitor) {
					try {
						// Off the UI thread the save runs directly. On the UI thread it goes
						// through runBackgroundSave, bracketed by saveStarting and saveDone.
						if (Display.getCurrent() == null) {
							workingCopy.save(monitor);
						} else {
							workingCopy.saveStarting();
							WorkbenchUtil.runBackgroundSave(monitor, new Operation() {
								@Override
								public void run(IProgressMonitor monitor, IStatusCollector problems)
										throws OperationFailedException {
									try {
										workingCopy.save(monitor);
									} catch (CoreException e) {
										throw new OperationFailedException(StatusUtil.newStatus(this, e));
									}
								}
							}, NLS.bind(Messages.TeamPlacePart2_0, name));
							workingCopy.saveDone();
						}

						// UI updates are posted to the display thread. The editor may be closed by
						// the time they run, hence the isDisposed check.
						display.asyncExec(new Runnable() {

							public void run() {
								if (isDisposed()) {
									return;
								}
								workingCopy.saveSucceeded();

								if (fromWorkspaceOrSnapshot || bnewStream) {
									setInput(TeamPlaceEditorInput.newForEdit(workingCopy.getWorkspaceWrapper()));
								}
							}
						});

						// Repeats the item choice from createWorkingCopy, applied to the working
						// copy as it stands after the save.
						IItem item = null;
						if (workingCopy.isSnapshot()) {
							item = workingCopy.getOriginalSnapshot();
							
						} else if (workingCopy.getWorkspaceWrapper() != null) {
							item = workingCopy.getWorkspaceWrapper().getWorkspace();
						}
						if (item != null) {
							registerWorkspaceDeletedListener(item, workingCopy.getRepository());
						}
						workingCopy.setShowingSavePermissionError(false);
						return Status.OK_STATUS;
					} catch (CoreException e) {
						// Outcome by cause. A team cancel returns OK silently. Permission denied
						// returns OK and shows the error in the header. Item not found returns the
						// place-not-found message. Anything else returns the original status.
						Throwable rootException = e.getStatus().getException();
						if ((Object) rootException instanceof TeamOperationCanceledException) {
							// ignore, the user canceled the operation
							return Status.OK_STATUS;
						} else if (rootException instanceof PermissionDeniedException) {
							display.asyncExec(new Runnable() {
								public void run() {
									if (isDisposed()) {
										return;
									}
									// A creation that already has a workspace connection is still
									// marked succeeded before the permission error is shown.
									if (workingCopy.isCreation() && workingCopy.getWorkspaceConnection() != null) {
										workingCopy.saveSucceeded();
									}
									fHeader.setSaveError(NLS.bind(Messages.TeamPlacePart2_ErrorDuringSave,
											rootException.getMessage()));
									workingCopy.setShowingSavePermissionError(true);
								}
							});
							return Status.OK_STATUS;
						} else if (rootException instanceof ItemNotFoundException) {
							String message = NLS.bind(Messages.TeamPlacePart2_1, workingCopy.getPlaceName());
							return StatusUtil.newStatus(this, message, new CoreException(StatusUtil.newStatus(this,
									message, rootException)));
						} else {
							return e.getStatus();
						}
					} catch (OperationCanceledException e) {
						// If the user canceled the save operation return a
						// cancel status to the job.
						return Status.CANCEL_STATUS;
					}
				}
			};
		}

		@Override
		public void disableUI(IWorkbenchPart[] parts, boolean closing) {
			// Marks the save as started before the UI is disabled. enableUI ends it with saveDone.
			workingCopy.saveStarting();
			super.disableUI(parts, closing);
		}

		@Override
		public void enableUI(IWorkbenchPart[] parts) {
			workingCopy.saveDone();
			super.enableUI(parts);
		}

		/**
		 * @see Saveable#equals()
		 */
		@Override
		public boolean equals(Object object) {
			if (!(object instanceof TeamPlaceSaveable))
				return false;

			TeamPlaceSaveable other = (TeamPlaceSaveable) object;
			if (getWorkingCopy() == other.getWorkingCopy())
				return true;
			return false;
		}

		/**
		 * @see Saveable#getImageDescriptor()
		 */
		public ImageDescriptor getImageDescriptor() {
			return getWorkingCopy().getNameableImage();
		}

		/**
		 * @see Saveable#getName()
		 */
		public String getName() {
			return getWorkingCopy().getNameableName();
		}

		/**
		 * @see Saveable#getToolTipText()
		 */
		public String getToolTipText() {
			return getWorkingCopy().getToolTipText();
		}

		/**
		 * @see Saveable#hashCode()
		 */
		@Override
		public int hashCode() {
			return getWorkingCopy().hashCode();
		}

		/**
		 * @see Saveable#isDirty()
		 */
		public boolean isDirty() {
			return getWorkingCopy().isDirty();
		}

	}

	public void showEditorInput(IEditorInput editorInput) {
		// Requires the overview page. It is null before addPages, after a failed add, or after
		// dispose.
		fOverviewPage.showEditorInput(editorInput);
	}
}
