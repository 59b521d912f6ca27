/*
 * Provides a single-page form editor that shows or creates a repository component, with a
 * ComponentWorkingCopy holding the state. createPageContainer builds the resource manager, a job
 * runner that reports failures in dialogs, and the working copy; the header and overview page
 * later read these fields. The editor's own doSave throws, so saving goes through the
 * ComponentSaveable from getSaveables. Its doSave commits the form, validates, and returns a job
 * that saves the working copy and then rebinds the editor input for editing on the UI thread. A
 * listener on the remote component closes the editor when a change event has no after state; it is
 * registered after setup and after each save, and removed in dispose.
 */
package com.ibm.team.filesystem.ui.editors.component;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.editor.FileSystemEditorToolkit;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.internal.utils.WorkbenchUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.common.IComponent;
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
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISaveablesSource;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.actions.TextActionHandler;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.progress.IJobRunnable;

public class ComponentEditor extends TeamFormEditor implements ISaveablesSource {

	/**
	 * Editor id that open passes to the workbench page, so the page picks this editor for a
	 * ComponentEditorInput.
	 */
	public static final String ID = "com.ibm.team.filesystem.ide.ui.ComponentEditor"; //$NON-NLS-1$

	private PartSiteJobRunner fRunner;
	private Saveable fSaveable;
	private ComponentWorkingCopy fWorkingCopy;
	private ResourceManager fResources;
	private ComponentEditorOverviewPage fOverviewPage;
	private ComponentEditorHeader fHeader;
	private TextActionHandler textActionHandler;
	private ISharedItemChangeListener fComponentDeletedListener;

	/**
	 * Fires on every working copy change: forwards only the dirty property to the workbench, but
	 * always retries clearing the header save error and refreshes the title, since the name can
	 * change with any edit.
	 */
	private IChangeListener fChangeListener = new IChangeListener() {
		public void changed(Object source, Object property) {
			if (property == ComponentWorkingCopy.PROP_DIRTY) {
				firePropertyChange(PROP_DIRTY);
			}
			removeSaveErrorIfValid();
			updateTitle();
		}
	};

	/**
	 * Open failures are logged, not thrown, so callers get no signal that the editor did not open.
	 */
	public static void open(IWorkbenchPage page, ComponentEditorInput input) {
		try {
			page.openEditor(input, ID);
		} catch (PartInitException e) {
			StatusUtil.log(ComponentEditor.class, e);
		}
	}

	@Override
	protected FormToolkit createToolkit(Display display) {
		return new FileSystemEditorToolkit(UiPlugin.getDefault().getSharedFormColors(display));
	}

	@Override
	protected void addPages() {
		try {
			fOverviewPage = new ComponentEditorOverviewPage(this, fWorkingCopy, fRunner);
			addPage(fOverviewPage);
		} catch (PartInitException e) {
			StatusUtil.log(this, e);
		}
	}

	@Override
	protected void createPages() {
		// Hide the tab row, the editor only has a single page.
		if (getContainer() instanceof CTabFolder) {
			final CTabFolder tabFolder = (CTabFolder)getContainer();
			tabFolder.setTabHeight(0);
		}
		super.createPages();
		textActionHandler = new TextActionHandler(getEditorSite().getActionBars());
		fHeader.addTextControls(textActionHandler);
	}

	@Override
	protected Composite createPageContainer(Composite parent) {
		final Display display = parent.getDisplay();
		// Resources are tied to the parent composite, so images such as the title image are
		// released when it is disposed.
		fResources = new LocalResourceManager(JFaceResources.getResources(), parent);
		// Problems are shown asynchronously on the UI thread, so reportProblem returns before any
		// dialog opens.
		fRunner = new PartSiteJobRunner(getSite(), false) {
			@Override
			protected boolean reportProblem(final String opName, Operation op, final IStatus reason) {
				display.asyncExec(new Runnable() {
					public void run() {
						// Check that we still exist.  If not, our page has already been closed.
						if (!parent.isDisposed()) {
							// If the root cause is a deleted remote component, create a simpler error message dialog.
							IStatus adjustedReason = reason;
							if (reason.getException() instanceof ItemNotFoundException) {
								String message = NLS.bind(Messages.ComponentEditor_ComponentDeletedMsg, fWorkingCopy.getComponentName());
								adjustedReason = StatusUtil.newStatus(this, message,
										new CoreException(StatusUtil.newStatus(this, message, reason.getException())));
							}
							// If the root cause is a license has not been granted to the user, create a simpler error message dialog.
							if (reason.getException() instanceof LicenseNotGrantedException) {
								String message = NLS.bind(Messages.ComponentEditor_LicenseNotGranted, fWorkingCopy.getComponentName());
								adjustedReason = StatusUtil.newStatus(this, message,
										new CoreException(StatusUtil.newStatus(this, message, reason.getException())));
							}
							// The dialog title names the failed operation, and the body shows the
							// simplified status when one of the two cases above matched.
							ErrorDialog.openError(getSite().getShell(), NLS.bind(Messages.ComponentEditor_ErrorDuringMsg, opName), null, adjustedReason);
						}
					}
				});
				return false;
			}
		};

		// The working copy is created only here and needs the runner and shell, so it must come
		// after the runner is built. The change listener keeps the dirty state and title in step
		// with it.
		fWorkingCopy = new ComponentWorkingCopy(getEditorInput(), fRunner, getSite().getShell());
		fWorkingCopy.addListener(fChangeListener);

		// No listener is registered if the working copy has no wrapper yet; the save job calls
		// this again once a save succeeds.
		registerComponentDeletedListener(fWorkingCopy.getComponentWrapper());
		
		updateTitle();

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.filesystem.ide.ui.editor_component"); //$NON-NLS-1$
		return super.createPageContainer(parent);
	}

	/**
	 * Focus goes to the overview page once it exists, otherwise to the default behaviour.
	 */
	@Override
	public void setFocus() {
		if (fOverviewPage != null) {
			fOverviewPage.setFocus();
		} else {
			super.setFocus();
		}
	}
	
	/**
	 * Registers at most once: the null check on fComponentDeletedListener makes the repeated call
	 * after each save a no-op.
	 */
	private void registerComponentDeletedListener(ComponentWrapper wrapper) {
		if (wrapper != null && fComponentDeletedListener == null) {
			ITeamRepository repo = wrapper.getRepository();
			IComponent component = wrapper.getComponent();
			final IEditorPart editor = this;
			
			fComponentDeletedListener = new ISharedItemChangeListener() {
				public void itemsChanged(List events) {
					for (Object changeEvent : events) {
					
						if (changeEvent instanceof ISharedItemChangeEvent) {
							ISharedItemChangeEvent event = (ISharedItemChangeEvent) changeEvent;
							// A missing after state closes this editor without saving. It is
							// posted to the UI thread, and only if the window has an active page
							// when the event arrives; each such event posts its own close.
							if (event.getAfterState() == null) {
									if (getSite().getWorkbenchWindow().getActivePage() != null) {
										getSite().getShell().getDisplay().asyncExec(new Runnable() {
											public void run() {
												getSite().getWorkbenchWindow().getActivePage().closeEditor(editor, false);
											}
										});
									}
							}
						}
					}
				}
			};

			repo.itemManager().addItemChangeListener(component, fComponentDeletedListener);
		}
	
	}
	
	/**
	 * In creation mode the title uses the name typed for the new component; without a working copy
	 * it is empty. fResources must already exist, so this only runs after createPageContainer set
	 * it.
	 */
	private void updateTitle() {
		String name = ""; //$NON-NLS-1$
		if (fWorkingCopy != null) {
			if (fWorkingCopy.getMode().isCreation()) {
				name = fWorkingCopy.getNewComponentName();
			} else {
				name = fWorkingCopy.getComponentName();
			}
		}
		setPartName(name);
		setTitleImage(fResources.createImageWithDefault(ImagePool.COMPONENT));
	}
	
	/**
	 * Clears the header save error only once validation passes, and never while the error comes
	 * from a permission-denied save; that flag is set by the save job and reset when validation
	 * fails.
	 */
	public void removeSaveErrorIfValid() {
		if (fWorkingCopy == null) {
			return;
		}
		if (fHeader == null) {
			// Transcient state, was not created yet
			return;
		}
		if (fWorkingCopy.isShowingSavePermissionError()) {
			// Should not remove error is saving failed due permissions
			return;
		}
		IStatus status = fWorkingCopy.validateForSave();
		if (status != null && status.isOK()) {
			fHeader.setSaveError(null);
		}
	}

	@Override
	protected void createHeaderContents(IManagedForm headerForm) {
		fHeader = new ComponentEditorHeader(this, headerForm, fWorkingCopy);
		headerForm.addPart(fHeader);
	}

	/**
	 * Lets other parts reach the working copy by adapting the editor to ComponentWorkingCopy.
	 */
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		if (adapter == ComponentWorkingCopy.class) {
			return fWorkingCopy;
		}
		return super.getAdapter(adapter);
	}

	@Override
	public boolean isDirty() {
		// Dirty if either the working copy or the form pages report unsaved changes.
		if ((fWorkingCopy != null && fWorkingCopy.isDirty()) || super.isDirty()) {
			return true;
		}
		return false;
	}

	@Override
	public void dispose() {
		if (fWorkingCopy != null) {
			ComponentWrapper wrapper = fWorkingCopy.getComponentWrapper();
			
			if (fComponentDeletedListener != null && wrapper != null) {
				wrapper.getRepository().itemManager().removeItemChangeListener(wrapper.getComponent(), fComponentDeletedListener);
				fComponentDeletedListener = null;
			}
				
			fWorkingCopy.removeListener(fChangeListener);
			fWorkingCopy.dispose();
			fWorkingCopy = null;
		}
		fChangeListener = null;

		fRunner.dispose();
		fRunner = null;

		fSaveable = null;

		fOverviewPage = null;
		fHeader = null;

		super.dispose();
	}

	/**
	 * Disposal is tracked only through fWorkingCopy, which is cleared only in dispose.
	 */
	public boolean isDisposed() {
		if (fWorkingCopy == null) {
			return true;
		}
		return false;
	}

	@Override
	public void setInput(IEditorInput input) {
		// Any other input type makes Assert.isLegal throw IllegalArgumentException.
		Assert.isLegal(input instanceof ComponentEditorInput);
		super.setInput(input);
	}

	/**
	 * Saving goes through ComponentSaveable, so both editor-level save entry points throw.
	 */
	public void doSaveAs() {
		throw new UnsupportedOperationException();
	}

	public void doSave(IProgressMonitor monitor) {
		throw new UnsupportedOperationException();
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Runs the superclass save, not this class's throwing override; the saveable calls it before
	 * validating.
	 */
	private void commit(IProgressMonitor monitor) {
		super.doSave(monitor);
	}

	/**
	 * The saveable is created lazily once and reused; an empty array is returned while there is no
	 * working copy, including after dispose.
	 */
	public Saveable[] getSaveables() {
		if (fSaveable == null) {
			if (fWorkingCopy == null) {
				return new Saveable[0];
			}
			fSaveable = new ComponentSaveable(fWorkingCopy);
		}
		return new Saveable[] { fSaveable };
	}

	public Saveable[] getActiveSaveables() {
		return getSaveables();
	}

	/**
	 * Two instances are equal only when they wrap the same working copy object, so the workbench
	 * treats them as one saveable.
	 */
	private class ComponentSaveable extends Saveable {
		/**
		 * Shadows the editor's field and stays set after the editor is disposed, so later calls
		 * still reach the working copy.
		 */
		private final ComponentWorkingCopy fWorkingCopy;

		private ComponentSaveable(ComponentWorkingCopy workingCopy) {
			Assert.isNotNull(workingCopy);
			fWorkingCopy = workingCopy;
		}

		public ComponentWorkingCopy getWorkingCopy() {
			return fWorkingCopy;
		}

		@Override
		public String getName() {
			String name = null;
			ComponentWorkingCopy wc = getWorkingCopy();
			if (wc.getMode().isCreation()) {
				name = wc.getNewComponentName();
			} else {
				name = wc.getComponentName();
			}
			if (name == null) {
				name = ""; //$NON-NLS-1$
			}
			return name;
		}

		@Override
		public String getToolTipText() {
			String toolTip = null;
			ComponentWorkingCopy wc = getWorkingCopy();
			if (wc.getMode().isCreation()) {
				toolTip = wc.getNewComponentName();
			} else {
				toolTip = wc.getToolTipText();
			}
			if (toolTip == null) {
				toolTip = ""; //$NON-NLS-1$
			}
			return toolTip;
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return ImagePool.COMPONENT;
		}

		@Override
		public boolean isDirty() {
			return getWorkingCopy().isDirty();
		}

		public void doSave(IProgressMonitor monitor) throws CoreException {
			throw new UnsupportedOperationException();
		}

		/**
		 * Runs in two phases. This part commits and validates; on failure it shows the error in
		 * the header, clears the permission flag so the error can later be cleared, cancels the
		 * monitor and returns null. On success it returns a job that does the actual save.
		 */
		public IJobRunnable doSave(IProgressMonitor monitor, IShellProvider shellProvider) throws CoreException {
			commit(monitor);
			IStatus status = fWorkingCopy.validateForSave();
			if (!status.isOK()) {
				fHeader.setSaveError(NLS.bind(Messages.ComponentEditor_ErrorDuringSave, status.getMessage()));
				fWorkingCopy.setShowingSavePermissionError(false);
				monitor.setCanceled(true);
				return null;
			}
			fHeader.setSaveError(null);
			final Display display = shellProvider.getShell().getDisplay();
			final String componentName = fWorkingCopy.getComponentName();
			return new IJobRunnable() {
				public IStatus run(IProgressMonitor monitor) {
					try {
						// Without a current display the job is off the UI thread and saves
						// directly. On the UI thread it wraps a background save in saveStarting
						// and saveDone.
						if (Display.getCurrent() == null) {
							fWorkingCopy.save(monitor);
						} else {
							fWorkingCopy.saveStarting();
							WorkbenchUtil.runBackgroundSave(monitor, new Operation() {
								public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
									try {
										fWorkingCopy.save(monitor);
									} catch (CoreException e) {
										throw new OperationFailedException(StatusUtil.newStatus(this, e));
									}
								}
							}, NLS.bind(Messages.ComponentEditor_SavingComponentOpName, componentName)); 
							fWorkingCopy.saveDone();
						}
						// After success, on the UI thread, the working copy is marked saved and
						// the input is replaced by an edit input for its wrapper, so an editor
						// opened for creation moves to edit mode.
						display.asyncExec(new Runnable() {
							public void run() {
								if (isDisposed()) {
									return;
								}
								fWorkingCopy.saveSucceeded();
								setInput(ComponentEditorInput.newForEdit(fWorkingCopy.getComponentWrapper()));
							}
						});
						registerComponentDeletedListener(fWorkingCopy.getComponentWrapper());
						return Status.OK_STATUS;
					} catch (CoreException e) {
						// Team advice cancellation counts as OK. Permission denial is shown in the
						// header and flagged so removeSaveErrorIfValid keeps it. A deleted
						// component gets a simpler message, and any other error status is returned
						// as is.
						final Throwable rootException = e.getStatus().getException();
						if (rootException instanceof TeamOperationCanceledException) {
							return Status.OK_STATUS;
						}
						if (rootException instanceof PermissionDeniedException) {
							display.asyncExec(new Runnable() {
								public void run() {
									if (!isDisposed()) {
										fHeader.setSaveError(NLS.bind(Messages.ComponentEditor_ErrorDuringSave, rootException.getMessage()));
										fWorkingCopy.setShowingSavePermissionError(true);
									}
								}
							});
							return Status.OK_STATUS;
						}
						if (rootException instanceof ItemNotFoundException) {
							String message = NLS.bind(Messages.ComponentEditor_ComponentDeletedMsg, componentName);
							return StatusUtil.newStatus(this, message,
									new CoreException(StatusUtil.newStatus(this, message, rootException)));
						}
						return e.getStatus();
					} catch (OperationCanceledException e) {
						return Status.CANCEL_STATUS;
					}
				}
			};
		}

		@Override
		public void disableUI(IWorkbenchPart[] parts, boolean closing) {
			fWorkingCopy.saveStarting();
			super.disableUI(parts, closing);
		}

		@Override
		public void enableUI(IWorkbenchPart[] parts) {
			fWorkingCopy.saveDone();
			super.enableUI(parts);
		}

		@Override
		public boolean equals(Object object) {
			if(!(object instanceof ComponentSaveable)) {
				return false;
			}
			ComponentSaveable other = (ComponentSaveable)object;
			if(getWorkingCopy() == other.getWorkingCopy()) {
				return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return getWorkingCopy().hashCode();
		}
		
	}

}
