/*
 * Implements a form editor that creates or edits a single component through one shared
 * ComponentWorkingCopy. The working copy is built once and handed to the header and the overview
 * page. While it has a component, a listener on the repository item manager watches for deletion
 * of that component. Saving goes through ComponentSaveable: it validates on the calling thread,
 * then returns a job that saves and switches the editor to edit mode on the UI thread. dispose
 * removes both listeners before disposing the working copy.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.component;

import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditorHeader;
import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemWorkingCopy;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.WorkbenchUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.common.IComponent;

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
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.progress.IJobRunnable;

/**
 * Editor for creating/modifying components.
 */
public class ComponentEditor extends ScmItemEditor {

	/**
	 * Identifier for this editor
	 */
	public static final String ID = "com.ibm.team.filesystem.ide.ui.ComponentEditor"; //$NON-NLS-1$

	/**
	 * The current working copy
	 */
	private ComponentWorkingCopy fWorkingCopy;

	/**
	 * The editor header
	 */
	private ComponentEditorHeader fHeader;
	/**
	 * This field is null until addPages runs and again after dispose; setFocus falls back to the
	 * superclass while it is null.
	 */
	private ComponentEditorOverviewPage fOverviewPage;
	/**
	 * Created lazily by getSaveables and cleared in dispose.
	 */
	private Saveable fSaveable;
	
	/**
	 * Opens an editor
	 */
	public static void open(IWorkbenchPage page, ComponentEditorInput input) {
		try {
			page.openEditor(input, ComponentEditor.ID);
		} catch (PartInitException e) {
			StatusUtil.log(ComponentEditor.class, e);
		}
	}

	protected void createWorkingCopy() {
		// The null guard keeps a single working copy and stops listeners being added twice if this
		// is called again.
		if (fWorkingCopy == null) {
			fWorkingCopy = new ComponentWorkingCopy(getEditorInput(), getPartSiteJobRunner(), getSite().getShell());
			fWorkingCopy.addListener(getWorkingCopyChangeListener());
			// The deletion listener needs a component. When there is no wrapper yet, the save job
			// registers the listener once a wrapper exists.
			if(fWorkingCopy.getComponentWrapper() != null) {
				registerComponentDeletedListener(fWorkingCopy.getComponentWrapper());
			}
		}
	}
	
	private void registerComponentDeletedListener(ComponentWrapper wrapper) {
		ITeamRepository repo = wrapper.getRepository();
		IComponent component = wrapper.getComponent();
		// dispose removes this listener using the same repository, component and listener, so the
		// three must stay in step.
		repo.itemManager().addItemChangeListener(component, getScmItemDeletedListener());
	}

	@Override
	public ScmItemWorkingCopy getWorkingCopy() {
		return fWorkingCopy;
	}
	
	public Object getAdapter(Class adapter) {
		if (adapter == ComponentWorkingCopy.class) {
			return fWorkingCopy;
		}
		
		return super.getAdapter(adapter);
	}
	
	protected void createHeaderContents(IManagedForm headerForm) {
		if (fHeader == null) {
			// This passes the current fWorkingCopy, so createWorkingCopy must have run first or
			// the header gets null.
			fHeader = new ComponentEditorHeader(this, headerForm, fWorkingCopy);
			headerForm.addPart(fHeader);
		}
	}
	
	public ScmItemEditorHeader getEditorHeader() {
		return fHeader;
	}
	
	protected void addPages() {
		try {
			fOverviewPage = new ComponentEditorOverviewPage(this, fWorkingCopy, getPartSiteJobRunner());
			addPage(fOverviewPage);
		} catch (PartInitException e) {
			StatusUtil.log(this, e);
		}
	}
	
	public String getHelpID() {
		return "com.ibm.team.filesystem.ide.ui.editor_component"; //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		if (fOverviewPage != null){
			fOverviewPage.setFocus();
		} else {
			super.setFocus();
		}
	}
	
	public void updateTitle() {
		String name= ""; //$NON-NLS-1$
		if (fWorkingCopy != null) {
			// In creation mode there is no stored component name yet, so the name typed for the
			// new component is shown; without a working copy the title is empty.
			if (fWorkingCopy.getMode().isCreation()) {
				name = fWorkingCopy.getNewComponentName();
			} else {
				name = fWorkingCopy.getComponentName();
			}
		}
		setPartName(name);
		ResourceManager resourceManager = getResourceManager();
		// The title image is set only when a resource manager is available.
		if (resourceManager != null) {
			setTitleImage(resourceManager.createImageWithDefault(ImagePool.COMPONENT));
		}
	}
	
	public String getItemNotFoundExceptionMessage() {
		if (fWorkingCopy != null) {
			return NLS.bind(Messages.ComponentEditor_ComponentDeletedMsg, fWorkingCopy.getComponentName());
		} else {
			return null;
		}
	}
	
	public String getLicenseNotGrantedExceptionMessage() {
		if (fWorkingCopy != null) {
			return NLS.bind(Messages.ComponentEditor_LicenseNotGranted, fWorkingCopy.getComponentName());
		} else {
			return null;
		}
	}

	public void dispose() {
		// The wrapper is read from the working copy before it is disposed, so the matching item
		// listener can still be removed.
		if (fWorkingCopy != null) {
			ComponentWrapper wrapper = fWorkingCopy.getComponentWrapper();
			if (wrapper != null) {
				wrapper.getRepository().itemManager().removeItemChangeListener(wrapper.getComponent(), getScmItemDeletedListener());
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
	
	protected void setInput(IEditorInput input) {
		// Assert.isLegal throws IllegalArgumentException for any other input type.
		Assert.isLegal(input instanceof ComponentEditorInput);
		super.setInput(input);
	}
	
	public Saveable[] getSaveables() {
		if (fSaveable == null) {
			// No saveable exists before the working copy does. After that the same instance is
			// returned each time, so the workbench sees one stable saveable.
			if (fWorkingCopy == null) return new Saveable[0];
			fSaveable = new ComponentSaveable(fWorkingCopy);
		}
		
		return new Saveable[] { fSaveable };
	}
	
	private class ComponentSaveable extends Saveable {
		
		private final ComponentWorkingCopy fWorkingCopy;
		
		private ComponentSaveable(ComponentWorkingCopy workingCopy) {
			super();
			Assert.isNotNull(workingCopy);
			this.fWorkingCopy = workingCopy;
		}
		
		public ComponentWorkingCopy getWorkingCopy() {
			return fWorkingCopy;
		}

		public String getName() {
			String name = null;
			ComponentWorkingCopy wc = getWorkingCopy();
			if (wc.getMode().isCreation()) {
				name = wc.getNewComponentName();
			} else {
				name = wc.getComponentName();
			}
			// A missing name becomes an empty string, so callers never get null.
			if (name == null) {
				name = ""; //$NON-NLS-1$
			}
			return name;
		}
		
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
		
		public ImageDescriptor getImageDescriptor() {
			return ImagePool.COMPONENT;
		}
		
		public boolean isDirty() {
			return getWorkingCopy().isDirty();
		}
		
		public void doSave(IProgressMonitor monitor) throws CoreException {
			// Only the form that takes a shell provider is supported; this form always throws.
			throw new UnsupportedOperationException();
		}
		
		public IJobRunnable doSave(final IProgressMonitor monitor, IShellProvider shellProvider) throws CoreException {
			// Pending edits are committed before validation so that the check sees them. If
			// validation fails, the error shows in the header, the permission-error flag is
			// cleared, the monitor is cancelled and null is returned, so no save job runs.
			commit(monitor); 
			IStatus status = fWorkingCopy.validateForSave();
			if (!status.isOK()) {
				fHeader.setSaveError(NLS.bind(Messages.ComponentEditor_ErrorDuringSave, status.getMessage()));
				fWorkingCopy.setShowingSavePermissionError(false);
				monitor.setCanceled(true);
				return null;
			}
			fHeader.setSaveError(null);
			// The display and component name are captured now because the returned runnable may
			// run off the UI thread.
			final Display display = shellProvider.getShell().getDisplay();
			final String componentName = fWorkingCopy.getComponentName();
			return new IJobRunnable() {
				public IStatus run(IProgressMonitor monitor) {
					try {
						// A null current display means this is not the UI thread, so the save runs
						// directly. On the UI thread it runs through runBackgroundSave, bracketed
						// by saveStarting and saveDone.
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
						
						// The UI update is posted asynchronously. Replacing the input with an edit
						// input turns a creation editor into an edit editor for the saved
						// component.
						display.asyncExec(new Runnable() {
							public void run() {
								// editor can be removed by the time this code runs
								if (isDisposed()) return;
								
								fWorkingCopy.saveSucceeded();
								setInput(ComponentEditorInput.newForEdit(fWorkingCopy.getComponentWrapper()));
							}
						});
						
						// After a first save of a new component a wrapper exists, so the deletion
						// listener can now be attached.
						if (fWorkingCopy.getComponentWrapper() != null) {
							registerComponentDeletedListener(fWorkingCopy.getComponentWrapper());
						}
						
						return Status.OK_STATUS;
					} catch (final CoreException e) {
						// Outcomes depend on the root cause. A cancel by team advice counts as OK.
						// Permission denied is shown in the header and returns OK. A missing item
						// becomes a deleted-component status, and any other cause returns the
						// original status.
						final Throwable rootException = e.getStatus().getException();
						if (rootException instanceof TeamOperationCanceledException) {
							return Status.OK_STATUS;
						} else if (rootException instanceof PermissionDeniedException) {
							display.asyncExec(new Runnable() {
								public void run() {
									if (!isDisposed()) {
										fHeader.setSaveError(NLS.bind(Messages.ComponentEditor_ErrorDuringSave, rootException.getMessage()));
										fWorkingCopy.setShowingSavePermissionError(true);
									}
								}
							});
							return Status.OK_STATUS;
						} else if (rootException instanceof ItemNotFoundException) {
							String message = NLS.bind(Messages.ComponentEditor_ComponentDeletedMsg, componentName);
							return StatusUtil.newStatus(this, message, new CoreException(StatusUtil.newStatus(this, message, rootException)));
						} else {
							return e.getStatus();
						}
					} catch (OperationCanceledException e) {
						// Cancelling the progress monitor returns CANCEL_STATUS instead of an
						// error.
						return Status.CANCEL_STATUS;
					}
				}
			};
		}
		
		public void disableUI(IWorkbenchPart[] parts, boolean closing) {
			// saveStarting and saveDone bracket the period in which the workbench disables the
			// editor for a save.
			fWorkingCopy.saveStarting();
			super.disableUI(parts, closing);
		}
		
		public void enableUI(IWorkbenchPart[] parts) {
			fWorkingCopy.saveDone();
			super.enableUI(parts);
		}
		
		public boolean equals(Object object) {
			if (!(object instanceof ComponentSaveable)) {
				return false;
			}
			ComponentSaveable other = (ComponentSaveable) object;
			// Equality is by working-copy identity, which matches hashCode; two saveables over one
			// working copy count as the same.
			if (getWorkingCopy() == other.getWorkingCopy()) {
				return true;
			}
			return false;
		}
		
		public int hashCode() {
			return getWorkingCopy().hashCode();
		}
		
	}
	
}
