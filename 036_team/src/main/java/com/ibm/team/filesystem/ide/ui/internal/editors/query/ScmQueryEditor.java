/*
 * Abstract base for the form editors that create and edit stored SCM queries of six kinds:
 * baseline, change set, component, lock, snapshot and workspace. The static methods pick the
 * concrete editor and input class from the runtime type of a query wrapper or input, and open the
 * editor on the display thread. Each instance gets its working copy from createWorkingCopy while
 * its page container is built. A change listener then keeps the dirty flag, the save error and the
 * title in step with that working copy. Saving goes through the nested Saveable, which commits and
 * validates before returning a job that does the save, and a shared-item listener closes the
 * editor when the query item is deleted.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditorHeader;
import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemWorkingCopy;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.baselines.BaselineQueryEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.baselines.BaselineQueryEditorInput;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.changesets.ChangeSetQueryEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.changesets.ChangeSetQueryEditorInput;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.components.ComponentQueryEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.components.ComponentQueryEditorInput;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.locks.LockQueryEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.locks.LockQueryEditorInput;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.snapshots.SnapshotQueryEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.snapshots.SnapshotQueryEditorInput;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.workspaces.WorkspaceQueryEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.workspaces.WorkspaceQueryEditorInput;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.domain.MyWorkspacesDomain;
import com.ibm.team.filesystem.ui.domain.StreamsDomain;
import com.ibm.team.filesystem.ui.editor.FileSystemEditorToolkit;
import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.filesystem.ui.queries.RepositoryNode;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.filesystem.ui.wrapper.LockQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.ProcessAreaWrapper;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceQueryWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.internal.utils.WorkbenchUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.ui.editor.TeamFormEditor;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISaveablesSource;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.actions.TextActionHandler;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.progress.IJobRunnable;

@SuppressWarnings("restriction")
public abstract class ScmQueryEditor extends TeamFormEditor implements ISaveablesSource{

	/**
	 * Opens an editor for an existing query, choosing the editor class from the concrete wrapper
	 * type. The work is posted with asyncExec, so the caller can be on any thread. An unrecognised
	 * wrapper throws IllegalArgumentException inside the runnable on the display thread, so the
	 * exception never reaches this caller.
	 */
	public static void openEditor(final IWorkbenchPage page, QueryItemWrapper wrapper) {
		// Copied into a final local so the anonymous Runnable can capture it.
		final QueryItemWrapper saveWrapper = wrapper;
		page.getWorkbenchWindow().getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {	
				if(saveWrapper instanceof BaselineQueryWrapper) {
					BaselineQueryEditor.open(page, BaselineQueryEditorInput.newForEdit((BaselineQueryWrapper)saveWrapper));
					
				}else if(saveWrapper instanceof ChangeSetQueryWrapper) {
					ChangeSetQueryEditor.open(page, ChangeSetQueryEditorInput.newForEdit((ChangeSetQueryWrapper)saveWrapper));
					
				}else if(saveWrapper instanceof ComponentQueryWrapper) {
					ComponentQueryEditor.open(page, ComponentQueryEditorInput.newForEdit((ComponentQueryWrapper)saveWrapper));
					
				}else if(saveWrapper instanceof LockQueryWrapper) {
					LockQueryEditor.open(page, LockQueryEditorInput.newForEdit((LockQueryWrapper)saveWrapper));
					
				}else if(saveWrapper instanceof SnapshotQueryWrapper) {
					SnapshotQueryEditor.open(page, SnapshotQueryEditorInput.newForEdit((SnapshotQueryWrapper)saveWrapper));
					
				}else if(saveWrapper instanceof WorkspaceQueryWrapper) {
					WorkspaceQueryEditor.open(page, WorkspaceQueryEditorInput.newForEdit((WorkspaceQueryWrapper)saveWrapper));
					
				}else{
					// should never get here;
					throw new  IllegalArgumentException("Unknown query type.");
				}
			}
		});
	}
	
	/**
	 * Same dispatch as the wrapper overload, but for an input that is already built, such as the
	 * one from openEditorForDuplication. Any other ScmQueryEditorInput subclass throws on the
	 * display thread.
	 */
	public static void openEditor(final IWorkbenchPage page, final ScmQueryEditorInput input) {
		page.getWorkbenchWindow().getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {	
				if(input instanceof BaselineQueryEditorInput) {
					BaselineQueryEditor.open(page, (BaselineQueryEditorInput)input);
					
				}else if(input instanceof ChangeSetQueryEditorInput) {
					ChangeSetQueryEditor.open(page, (ChangeSetQueryEditorInput)input);
					
				}else if(input instanceof ComponentQueryEditorInput) {
					ComponentQueryEditor.open(page, (ComponentQueryEditorInput)input);
					
				}else if(input instanceof LockQueryEditorInput) {
					LockQueryEditor.open(page, (LockQueryEditorInput)input);
					
				}else if(input instanceof SnapshotQueryEditorInput) {
					SnapshotQueryEditor.open(page, (SnapshotQueryEditorInput)input);
					
				}else if(input instanceof WorkspaceQueryEditorInput) {
					WorkspaceQueryEditor.open(page, (WorkspaceQueryEditorInput)input);
					
				}else{
					// should never get here;
					throw new  IllegalArgumentException("Unknown query type.");
				}
			}
		});
	}
	
	/**
	 * Enqueued as a repository operation, so the owner fetches below run in a job rather than on
	 * the display thread. It builds a new input of the same query kind, copies the source's owner
	 * and read scope, picks a target folder from parentNode, and then opens the editor through
	 * openEditor(page, input).
	 */
	public static void openEditorForDuplication(final IWorkbenchPage page, final QueryItemWrapper queryItemWrapper, final Object parentNode, IOperationRunner runner) {
		runner.enqueue(Messages.ScmQueryEditorInput_DuplicateJobName, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor,
					IStatusCollector problems) throws TeamRepositoryException,
					OperationFailedException {
				ITeamRepository repo = queryItemWrapper.getRepository();
				IReadScope readScope = queryItemWrapper.getQueryItem().getReadScope();

				// Stays null when the owner handle is neither a process area nor a contributor, or
				// when the fetch fails. A failure is only logged, so duplication still goes ahead
				// without an owner.
				AbstractWrapper owner = null;
				try {
					IAuditableHandle ownerHandle = queryItemWrapper.getQueryItem().getOwner();
					if(ownerHandle instanceof IProcessAreaHandle) {
						IProcessArea processArea = (IProcessArea)repo.itemManager().fetchCompleteItem((IProcessAreaHandle)ownerHandle, 0, monitor);
						owner = new ProcessAreaWrapper(processArea, repo);
					}else if(ownerHandle instanceof IContributorHandle) {
						IContributor user = (IContributor)repo.itemManager().fetchCompleteItem((IContributorHandle)ownerHandle, 0, monitor);
						owner = new ContributorWrapper(repo, user);
					}
					
				} catch(TeamRepositoryException e) {
					StatusUtil.log(this, e);
				}
				ScmQueryEditorInput input = ScmQueryEditor.getEditorInput(queryItemWrapper);
				
				// Each branch uses the type's new-query factory rather than newForEdit, so the
				// source item itself is not opened for editing.
				if(queryItemWrapper instanceof BaselineQueryWrapper) {
					input = BaselineQueryEditorInput.newBaselineQuery();
					
				}else if(queryItemWrapper instanceof ChangeSetQueryWrapper) {
					input = ChangeSetQueryEditorInput.newChangeSetQuery();
					
				}else if(queryItemWrapper instanceof ComponentQueryWrapper) {
					input = ComponentQueryEditorInput.newComponentQuery();
					
				}else if(queryItemWrapper instanceof LockQueryWrapper) {
					input = LockQueryEditorInput.newLockQuery();
					
				}else if(queryItemWrapper instanceof SnapshotQueryWrapper) {
					input = SnapshotQueryEditorInput.newSnapshotQuery();
					
				}else if(queryItemWrapper instanceof WorkspaceQueryWrapper) {
					input = WorkspaceQueryEditorInput.newWorkspaceQuery();
					
				}else{
					// should never get here;
					throw new  IllegalArgumentException("Unknown query type.");
				}

				// The owner may be null here, as described above.
				input.setOwner(owner);
				input.setReadScope(readScope);
				input.setQueryItemWrapper(queryItemWrapper);
				// Folder placement: a repository node or the My Workspaces domain means the root
				// folder, owned by the logged-in contributor. The Streams domain means the root
				// folder, with the project area as owner only when the category element is one. A
				// FolderNode sets that node's item as the parent folder, and any other parentNode
				// leaves the folder settings untouched.
				if(parentNode instanceof RepositoryNode) {
					input.setAddToRootFolder(true);
					input.setFolderOwner(repo.loggedInContributor());
					
				}else if(parentNode instanceof DomainSubtreeRoot) {
					DomainSubtreeRoot rootNode = (DomainSubtreeRoot)parentNode;
					if(rootNode.getDomain() instanceof MyWorkspacesDomain) {
						input.setAddToRootFolder(true);
						input.setFolderOwner(repo.loggedInContributor());
						
					}else if(rootNode.getDomain() instanceof StreamsDomain) {
						input.setAddToRootFolder(true);
						if(rootNode.getCategoryElement() instanceof IProjectArea) {
							IProjectArea projectArea = (IProjectArea)rootNode.getCategoryElement();
							input.setFolderOwner(projectArea);
						}
					}
					
				}else if(parentNode instanceof FolderNode) {
					FolderNode folderNode = (FolderNode)parentNode;
					input.setParentFolder(folderNode.getItem());
				}
				openEditor(page, input);
			}
		});
	}

	/**
	 * Maps a wrapper to an edit input for its type. A null or unrecognised wrapper fails every
	 * instanceof test and returns null, unlike openEditor, which throws. The save job uses this to
	 * reset the editor input after a successful save.
	 */
	public static ScmQueryEditorInput getEditorInput(QueryItemWrapper wrapper) {
		ScmQueryEditorInput input = null;
		if(wrapper instanceof BaselineQueryWrapper) {
			return BaselineQueryEditorInput.newForEdit((BaselineQueryWrapper)wrapper);
		
		}else if(wrapper instanceof ChangeSetQueryWrapper) {
			return ChangeSetQueryEditorInput.newForEdit((ChangeSetQueryWrapper)wrapper);
			
		}else if(wrapper instanceof ComponentQueryWrapper) {
			return ComponentQueryEditorInput.newForEdit((ComponentQueryWrapper)wrapper);
			
		}else if(wrapper instanceof LockQueryWrapper) {
			return LockQueryEditorInput.newForEdit((LockQueryWrapper)wrapper);
			
		}else if(wrapper instanceof SnapshotQueryWrapper) {
			return SnapshotQueryEditorInput.newForEdit((SnapshotQueryWrapper)wrapper);
			
		}else if(wrapper instanceof WorkspaceQueryWrapper) {
			return WorkspaceQueryEditorInput.newForEdit((WorkspaceQueryWrapper)wrapper);
		}
		return input;
	}
	
	/**
	 * Used to fill in the save, delete and error messages.
	 */
	public abstract String getQueryType();
	
	/**
	 * May return null before createWorkingCopy has run; updateTitle, isDirty and isDisposed check
	 * for that.
	 */
	public abstract ScmQueryWorkingCopy getWorkingCopy();
	
	/**
	 * @return The image descriptor to be used for this editor.
	 */
	public abstract ImageDescriptor getQueryEditorImage();
	
	/**
	 * Create a working copy for this editor.
	 */
	public abstract void createWorkingCopy();

	/**
	 * At most one is registered per editor. Null means none, and registerQueryItemDeletedListener
	 * returns early while it is set.
	 */
	private ISharedItemChangeListener fQueryItemDeletedListener;
	/**
	 * Listens to the working copy. It turns its dirty property into the editor's PROP_DIRTY event,
	 * and on every change it clears a save error that no longer applies and refreshes the title.
	 * It is set to null in dispose.
	 */
	private IChangeListener fChangeListener = new IChangeListener() {
		public void changed(Object source, Object property) {
			// Compared by identity against the constant property object.
			if(property == ScmQueryWorkingCopy.PROP_DIRTY) {
				firePropertyChange(IEditorPart.PROP_DIRTY);
			}
			removeSaveErrorIfValid();
			updateTitle();
		}
	};
	/**
	 * Created in createPages; it routes the edit actions to the header's text controls.
	 */
	private TextActionHandler fTextActionHandler;
	/**
	 * Supplied by subclasses through setHeader. It must be set before createPages runs, which
	 * dereferences it.
	 */
	private ScmQueryEditorHeader fHeader;
	/**
	 * Created in createPageContainer and disposed in dispose.
	 */
	private PartSiteJobRunner fRunner;
	/**
	 * Bound to the page-container parent, so images made through it are released with that
	 * composite.
	 */
	private ResourceManager fResourceManager;

	/**
	 * Adapts a query working copy to the workbench Saveable protocol. Subclasses must supply
	 * equals and hashCode, which the workbench uses to decide whether two saveables stand for the
	 * same model.
	 */
	public abstract class ScmQuerySaveable extends Saveable {
		private final ScmQueryWorkingCopy fSaveableWorkingCopy;

		protected ScmQuerySaveable(ScmQueryWorkingCopy workingCopy) {
			// A null working copy fails here at construction instead of later, in the getters.
			Assert.isNotNull(workingCopy);
			this.fSaveableWorkingCopy = workingCopy;
		}

		/**
		 * Returns the {@link ScmQueryWorkingCopy} that backs this saveable.
		 */
		public ScmQueryWorkingCopy getSaveableWorkingCopy() {
			return fSaveableWorkingCopy;
		}

		@Override
		public String getName() {
			// In creation mode the name comes from the not-yet-saved new name, otherwise from the
			// stored query name. Null becomes the empty string.
			String name = null;
			ScmQueryWorkingCopy wc = getSaveableWorkingCopy();
				if (wc.getMode().isCreation())
					name = wc.getNewQueryName();
				else
					name = wc.getQueryName();
				
			if (name == null)
				name = ""; //$NON-NLS-1$
			return name;
		}

		/**
		 * Same creation-mode rule as getName, but an existing query uses the working copy's
		 * tooltip text.
		 */
		public String getToolTipText() {
			String toolTip = null;
			ScmQueryWorkingCopy wc = getSaveableWorkingCopy();
				if (wc.getMode().isCreation())
					toolTip = wc.getNewQueryName();
				else
					toolTip = wc.getToolTipText();
			if (toolTip == null)
				toolTip = ""; //$NON-NLS-1$
			return toolTip;
		}

		public ImageDescriptor getImageDescriptor() {
			return getQueryEditorImage();
		}

		public boolean isDirty() {
			return getSaveableWorkingCopy().isDirty();
		}

		/**
		 * Only the job-returning doSave below is supported.
		 */
		public void doSave(IProgressMonitor monitor) throws CoreException {
			throw new UnsupportedOperationException();
		}
		
		/**
		 * Two-phase save. On the calling thread it commits the form pages into the working copy
		 * and validates it. If validation fails, it shows the error in the header, cancels the
		 * monitor and returns null, so no job runs. If validation passes, it clears the header
		 * error and returns the job that does the actual save.
		 */
		public IJobRunnable doSave(IProgressMonitor monitor, IShellProvider shellProvider) throws CoreException {
			// Must come before validateForSave so that edits still pending in form fields are part
			// of what gets validated.
			commit(monitor);
			IStatus status = getSaveableWorkingCopy().validateForSave();
			if (!status.isOK()) {
				getHeader().setSaveError(NLS.bind(Messages.ScmQueryEditor_SAVE_ERROR_MSG, status.getMessage()));
				monitor.setCanceled(true);
				return null;
			} else { 
				getHeader().setSaveError(null);
			}
			// Captured now because the returned job runs later and maybe on another thread.
			final Display display = shellProvider.getShell().getDisplay();
			final String queryName = getSaveableWorkingCopy().getQueryName();
			return new IJobRunnable() {
				public IStatus run(IProgressMonitor monitor) {
					try {
						// A null current display means the job is on a non-UI thread, so it saves
						// directly. On the display thread it brackets the save with
						// saveStarting/saveDone and hands it to runBackgroundSave.
						if (Display.getCurrent() == null) {
							getSaveableWorkingCopy().save(monitor);
						} else {
							getSaveableWorkingCopy().saveStarting();
							WorkbenchUtil.runBackgroundSave(monitor, new Operation() {
								public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
									try {
										getSaveableWorkingCopy().save(monitor);	
									} catch(CoreException e) {
										// Operation.run may throw only OperationFailedException,
										// so the CoreException is wrapped in a status.
										throw new OperationFailedException(StatusUtil.newStatus(this, e));
									}

								}
							}, NLS.bind(Messages.ScmQueryEditor_SAVING_QUERY_MSG, getQueryType(), queryName));
							getSaveableWorkingCopy().saveDone();
						}
						// Posted back to the display thread; it is skipped if the editor is gone
						// by then. Otherwise it marks the save as succeeded and rebuilds the
						// editor input from the working copy's current wrapper.
						display.asyncExec(new Runnable() {
							public void run() {
								if (isDisposed())
									return;
								getSaveableWorkingCopy().saveSucceeded();
								setInput(ScmQueryEditor.getEditorInput(getSaveableWorkingCopy().getQueryItemWrapper()));
							}
						});
						// Registers the deletion listener once the saved wrapper is available. It
						// does nothing if a listener already exists or the wrapper is null.
						registerQueryItemDeletedListener(getSaveableWorkingCopy().getQueryItemWrapper());
						
						return Status.OK_STATUS;
					} catch (CoreException e) {
						// Handled by the root cause. A process-advice cancellation is quietly OK.
						// A permission denial is reported in the header and returns OK. A missing
						// item becomes an error saying the query was deleted. Anything else
						// returns the original status.
						final Throwable rootException = e.getStatus().getException();
						if (rootException instanceof TeamOperationCanceledException) {
							return Status.OK_STATUS;
						} else if (rootException instanceof PermissionDeniedException) {
							boolean showSaveError = true;
							Object data = ((PermissionDeniedException)rootException).getData();
							// A denial that carries this data marker, while the working copy has a
							// wrapper, counts as a successful save and shows no error. Any other
							// denial shows its message in the header and sets a flag so that
							// removeSaveErrorIfValid will not clear it.
							if (data != null && data.equals("com.ibm.team.internal.filesystem.ui.operations.permission.denied") && getWorkingCopy().getQueryItemWrapper() != null) { //$NON-NLS-1$
								showSaveError = false;
								getWorkingCopy().saveSucceeded();
							}
							if (showSaveError) {
								display.asyncExec(new Runnable() {
									public void run() {
										if (!isDisposed()) {
											fHeader.setSaveError(NLS.bind(Messages.TeamPlacePart2_ErrorDuringSave, rootException.getMessage()));
											getWorkingCopy().setShowingSavePermissionError(true);
										}
									}
								});
							}
							return Status.OK_STATUS;
						} else if(rootException instanceof ItemNotFoundException) {
							final String message = NLS.bind(Messages.ScmQueryEditor_QUERY_DELETED_MSG, getQueryType(), queryName);
							return StatusUtil.newStatus(this, message, new CoreException(StatusUtil.newStatus(this, message, rootException)));
						} else {
							return e.getStatus();
						}
					} catch (OperationCanceledException e) {
						// A cancelled monitor becomes a cancel status, not an error.
						return Status.CANCEL_STATUS;
					}
				}
			};
		}

		/**
		 * Marks the working copy as saving before the workbench disables the parts; enableUI ends
		 * that bracket.
		 */
		public void disableUI(IWorkbenchPart[] parts, boolean closing) {
			getSaveableWorkingCopy().saveStarting();
			super.disableUI(parts, closing);
		}

		public void enableUI(IWorkbenchPart[] parts) {
			getSaveableWorkingCopy().saveDone();
			super.enableUI(parts);
		}

		@Override
		public abstract boolean equals(Object obj);
		@Override
		public abstract int hashCode();
	}
	
	/**
	 * Builds the toolkit on the plugin's shared form colours for the given display.
	 */
	@Override
	protected FormToolkit createToolkit(Display display) {
	    return new FileSystemEditorToolkit(
	            UiPlugin.getDefault().getSharedFormColors(display));
	}
	
	/**
	 * The text action handler is attached only after super.createPages, so the header's text
	 * controls already exist.
	 */
	protected void createPages() {
		super.createPages();
		
		// sets up a listener on the editor page for handling undo/redo/cut/paste
		fTextActionHandler = new TextActionHandler(getEditorSite().getActionBars());
		fHeader.addTextControls(fTextActionHandler);
	}
	
	/**
	 * Order matters. The resource manager and runner must exist before updateTitle uses the
	 * resource manager. The working copy must exist before the listeners are attached to it and to
	 * its wrapper. Only then does super build the container.
	 */
	protected Composite createPageContainer(final Composite parent) {
		final Display display = parent.getDisplay();
		fResourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);
		// Reports failed operations in an error dialog on the display thread, and does nothing if
		// the parent composite is already disposed.
		fRunner = new PartSiteJobRunner(getSite(), false) {
			@Override
			protected boolean reportProblem(String opName, Operation op, IStatus reason) {
				final IStatus finalReason = reason;
				display.asyncExec(new Runnable() {
					public void run() {
						if (!parent.isDisposed()) {
							IStatus adjustedReason = finalReason;
							// A missing item or a missing licence gets a clearer message that
							// names the query type and name, with the original exception kept as
							// the cause. Any other failure is shown unchanged.
							if(finalReason.getException() instanceof ItemNotFoundException) {
								String message = NLS.bind(Messages.ScmQueryEditor_QUERY_DELETED_MSG, getQueryType(), getWorkingCopy().getQueryName());
								adjustedReason = StatusUtil.newStatus(this, message, new CoreException(StatusUtil.newStatus(this, message, finalReason.getException())));
							}
							if(finalReason.getException() instanceof LicenseNotGrantedException) {
								String message = NLS.bind(Messages.ScmQueryEditor_NO_LICENSE_FOR_EDIT_MSG, getQueryType(), getWorkingCopy().getQueryName());
								adjustedReason = StatusUtil.newStatus(this, message, new CoreException(StatusUtil.newStatus(this, message, finalReason.getException())));
							}
							
							ErrorDialog.openError(ScmQueryEditor.this.getSite().getShell(), NLS.bind(Messages.ScmQueryEditor_ERROR_RUNNING_JOB_MSG, opName), null, adjustedReason);
						}
					}
				});
				return false;
			}
		};
		// createWorkingCopy must make getWorkingCopy non-null, since the next line dereferences
		// it.
		createWorkingCopy();
		getWorkingCopy().addListener(fChangeListener);
		registerQueryItemDeletedListener(getWorkingCopy().getQueryItemWrapper());
		updateTitle();
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpContextId());
		return super.createPageContainer(parent);
	}
	
	public abstract String getHelpContextId();
	
	/**
	 * Uses the same creation-mode naming rule as the saveable. With no working copy the title is
	 * empty. createImageWithDefault falls back to a default image when the descriptor cannot be
	 * created.
	 */
	private void updateTitle() {
		String name = "";
		if (getWorkingCopy() != null) {
			if (getWorkingCopy().getMode().isCreation())
				name = getWorkingCopy().getNewQueryName();
			else
				name = getWorkingCopy().getQueryName();
		}
		setPartName(name);
		setTitleImage(getResourceManager().createImageWithDefault(getQueryEditorImage()));
	}
	
	/**
	 * The editor is dirty when the working copy is dirty or when the superclass reports a dirty
	 * state.
	 */
	public boolean isDirty() {
		if ((getWorkingCopy() != null && getWorkingCopy().isDirty()) || super.isDirty())
			return true;

		return false;
	}
	
	/**
	 * register a listener for detecting deletion of this query item. Get rid of this editor if the item is deleted
	 * @param wrapper
	 */
	protected void registerQueryItemDeletedListener(QueryItemWrapper wrapper) {
		if(wrapper == null || fQueryItemDeletedListener != null)
			return;
		
		ITeamRepository repo = wrapper.getRepository();
		IQueryItem query = wrapper.getQueryItem();
		final IEditorPart editor = this;
		fQueryItemDeletedListener = new ISharedItemChangeListener() {
			public void itemsChanged(List events) {
				for (Object changeEvent : events) {
					if (changeEvent instanceof ISharedItemChangeEvent) {
						ISharedItemChangeEvent event = (ISharedItemChangeEvent) changeEvent;
						if(event.getAfterState() == null && getSite().getWorkbenchWindow().getActivePage() != null) {
							getSite().getShell().getDisplay().asyncExec(new Runnable() {
								public void run() {
									getSite().getWorkbenchWindow().getActivePage().closeEditor(editor, false);
								}
							});
						}
					}
				}
			}
		};
		// Registered for this one query item; dispose removes it.
		repo.itemManager().addItemChangeListener(query, fQueryItemDeletedListener);
	}
	
	public PartSiteJobRunner getRunner() {
		return fRunner;
	}
	
	public ResourceManager getResourceManager() {
		return fResourceManager;
	}
	
	public ScmQueryEditorHeader getHeader() {
		return fHeader;
	}

	protected void setHeader(ScmQueryEditorHeader header) {
		fHeader = header;
	}
	
	/**
	 * The active saveables are the same as all of this editor's saveables.
	 */
	public Saveable[] getActiveSaveables() {
		return getSaveables();
	}
	
	/**
	 * Clears the header error only when the working copy now validates OK. A permission error from
	 * the save job stays shown while its flag is set. With no working copy or header it does
	 * nothing.
	 */
	public void removeSaveErrorIfValid() {
		ScmItemWorkingCopy workingCopy = getWorkingCopy();
		ScmItemEditorHeader header = getHeader();
		if (workingCopy == null || header == null) return;
		if (workingCopy.isShowingSavePermissionError()) {
			// The status should be ignored.  The save returned a permission error
			return;
		}
		IStatus status = workingCopy.validateForSave();
		if (status != null && status.isOK()) {
			header.setSaveError(null);
		}
	}

	/**
	 * Saving is done only through ScmQuerySaveable; save-as and the editor's own doSave are
	 * disabled.
	 */
	public void doSaveAs() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		throw new UnsupportedOperationException();
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Commits any pending edits in the form pages.
	 */
	private void commit(IProgressMonitor monitor) {
		// Reached only from ScmQuerySaveable.doSave, because this class's doSave override throws.
		super.doSave(monitor);
	}
	
	/**
	 * Removes the deletion listener through the working copy's current wrapper, detaches the
	 * change listener, disposes the runner and clears the header before the superclass disposes.
	 */
	public void dispose() {
		ScmQueryWorkingCopy workingCopy = getWorkingCopy();
		if (workingCopy != null) {
			QueryItemWrapper wrapper = workingCopy.getQueryItemWrapper();
			if(fQueryItemDeletedListener != null && wrapper != null) {
				wrapper.getRepository().itemManager().removeItemChangeListener(wrapper.getQueryItem(), fQueryItemDeletedListener);
				fQueryItemDeletedListener = null;
			}
			workingCopy.removeListener(fChangeListener);
		}
		fChangeListener = null;
		fRunner.dispose();
		fRunner = null;
		setHeader(null);
		super.dispose();
	}
	
	/**
	 * The editor counts as disposed exactly when it has no working copy. The async callbacks in
	 * the save job check this before touching the UI.
	 */
	public boolean isDisposed() {
		if (getWorkingCopy() == null) {
			return true;
		}
		return false;
	}
}
