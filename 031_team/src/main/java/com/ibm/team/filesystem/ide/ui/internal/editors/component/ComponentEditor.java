/*
 * Shows a component for creation or editing, with one ComponentWorkingCopy holding the edited
 * state. createWorkingCopy builds that copy, createHeaderContents and addPages hand it to the
 * header and the overview page, and getSaveables wraps it in a ComponentSaveable. A save happens
 * in two steps. First the copy is checked on the calling thread, then a job runnable does the save
 * and switches the editor to edit input on the display thread. dispose unhooks the listeners on
 * the working copy and on the repository before it disposes the copy, then clears every field.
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
 * Editor for creating components or modifying existing components.
 * 
 */
public class ComponentEditor extends ScmItemEditor {
	
	public static final String ID = "com.ibm.team.filesystem.ide.ui.ComponentEditor"; //$NON-NLS-1$
	
	/**
	 * Open a component editor in a page for a specific component.
	 * 
	 * @param page
	 * @param input
	 */
	public static void open(IWorkbenchPage page, ComponentEditorInput input) {
		// A failure to open is only logged, so the caller gets no sign that no editor appeared.
		try  {
			page.openEditor(input, ComponentEditor.ID);
		} catch (PartInitException e) {
			StatusUtil.log(ComponentEditor.class, e);
		}
	}
	
	private ComponentWorkingCopy fWorkingCopy;
	private ComponentEditorHeader fHeader;
	private ComponentEditorOverviewPage fOverviewPage;
	private Saveable fSaveable;

	@Override
	protected void createWorkingCopy() {
		// The guard makes later calls keep the first copy. The header and overview page store
		// whatever fWorkingCopy holds when they are built.
		if (fWorkingCopy == null) {
			fWorkingCopy = new ComponentWorkingCopy(getEditorInput(), getPartSiteJobRunner(), getSite().getShell());
			// This editor will listen to changes on the working copy and set the dirty state
			fWorkingCopy.addListener(getWorkingCopyChangeListener());
			// Register a change listener on the component being edited so we can inform the 
			// user if the underlying component getting edited gets deleted from under us
			if (fWorkingCopy.getComponentWrapper() != null)
			{
				// Without a component wrapper no deletion listener is added here. The save job
				// adds one once a save has completed.
				registerComponentDeletedListener(fWorkingCopy.getComponentWrapper());
			}
		}
	}

	/**
	 * Used to register a listener on the component being edited so we can inform the user if 
	 * the underlying component getting edited gets deleted
	 * @param wrapper : The component being monitored
	 */
	private void registerComponentDeletedListener(ComponentWrapper wrapper) {
		final ITeamRepository repo = wrapper.getRepository();
		final IComponent component = wrapper.getComponent();
		// The listener passed here is the same one dispose later removes, so both calls must use
		// this repository's item manager and this component.
		repo.itemManager().addItemChangeListener(component, getScmItemDeletedListener());
	}
	
	public ScmItemWorkingCopy getWorkingCopy() { 
		return fWorkingCopy; 
	}
	
    @SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		// The check is an identity comparison on the class, so only a request for exactly
		// ComponentWorkingCopy returns the working copy; every other type goes to the superclass.
		if (adapter == ComponentWorkingCopy.class)
			return fWorkingCopy;
		return super.getAdapter(adapter);
	}
	
    protected void createHeaderContents(IManagedForm headerForm) {
		// The header is built once. A later call with another form adds nothing to that form.
		if (fHeader == null) {
			fHeader = new ComponentEditorHeader(this, headerForm, fWorkingCopy);
			headerForm.addPart(fHeader);
		}
	}
    
	public ScmItemEditorHeader getEditorHeader() { 
		return fHeader; 
	}
    
	protected void addPages() {
		try {
			// If the page constructor throws, fOverviewPage stays null and setFocus falls back to
			// the superclass.
			fOverviewPage = new ComponentEditorOverviewPage(this, fWorkingCopy, getPartSiteJobRunner());
			addPage(fOverviewPage);
		} catch (PartInitException e) {
			StatusUtil.log(this, e);
		}
	}

	public String getHelpID() {
		return "com.ibm.team.filesystem.ide.ui.editor_component"; //$NON-NLS-1$
	}

	public void setFocus() {
		if (fOverviewPage != null)
			fOverviewPage.setFocus();
		else
			super.setFocus();
	}
	
	public void updateTitle() {
		// With no working copy the part name is empty. In creation mode it is the name being typed
		// for the new component, otherwise the existing component's name.
		String name ="";
		if(fWorkingCopy!=null){
			if(fWorkingCopy.getMode().isCreation()){
				name = fWorkingCopy.getNewComponentName();
			}else{
				name = fWorkingCopy.getComponentName();
			}
		}
		setPartName(name);
		
		ResourceManager resourceManager = getResourceManager();
		// The title image is set only when a resource manager is available; otherwise the previous
		// image stays.
		if (resourceManager != null) {
			setTitleImage(resourceManager.createImageWithDefault(ImagePool.COMPONENT));
		} 	
	}
	
	public String getItemNotFoundExceptionMessage(){
		// Once dispose has cleared the working copy, both message getters return null.
		if (fWorkingCopy!=null){
			return NLS.bind(Messages.ComponentEditor_ComponentDeletedMsg, fWorkingCopy.getComponentName());
		}
		return null;
	}
	
	public String getLicenseNotGrantedExceptionMessage(){
		if (fWorkingCopy!=null){
			return NLS.bind(Messages.ComponentEditor_LicenseNotGranted, fWorkingCopy.getComponentName());
		}
		return null;
	}	
			
	public void dispose() {
		if (fWorkingCopy != null) {
			ComponentWrapper wrapper = fWorkingCopy.getComponentWrapper();
			if (wrapper != null) {
				// The deletion listener is removed through the wrapper's own repository before the
				// copy is disposed, because disposing may leave the wrapper unreachable.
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
		// Any other input type fails here with IllegalArgumentException. The input built after a
		// save passes, because ComponentEditorInput.newForEdit returns a ComponentEditorInput.
		Assert.isLegal(input instanceof ComponentEditorInput);
		super.setInput(input);
	}
	
	public Saveable[] getSaveables() {
		// The saveable is created once and cached. While no working copy exists an empty array is
		// returned and nothing is cached, so a later call can still create one.
		if (fSaveable == null) {
			if (fWorkingCopy == null)
				return new Saveable[0];
			fSaveable = new ComponentSaveable(fWorkingCopy);
		}
		return new Saveable[] { fSaveable };
	}

	
	/**
	 * Saveable tied to one working copy. Its name, tooltip and dirty state come from that copy,
	 * and it does the two-step save.
	 */
	private class ComponentSaveable extends Saveable
	{
		/**
		 * This field shadows the editor's field and is final, so the saveable keeps its copy even
		 * after the editor's field is set to null.
		 */
		private final ComponentWorkingCopy fWorkingCopy;
		
		private ComponentSaveable(ComponentWorkingCopy workingCopy) {
			Assert.isNotNull(workingCopy);
			fWorkingCopy = workingCopy;
		}
		
		public ComponentWorkingCopy getWorkingCopy() {
			return fWorkingCopy;
		}
		
		public String getName() {
			// The name follows the same creation-or-edit choice as updateTitle, but null becomes
			// an empty string.
			String name = null;
			ComponentWorkingCopy wc = getWorkingCopy();
			if (wc.getMode().isCreation()) {
				name = wc.getNewComponentName();
			} else {
				name = wc.getComponentName();
			}
			if (name == null)
				name = ""; //$NON-NLS-1$
			return name;
		}

		public String getToolTipText()
		{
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
			// Only the two-argument doSave is supported; this form always throws.
			throw new UnsupportedOperationException();
		}
		
		/**
		 * Committing pending form edits before validating means the check sees what is on screen.
		 * If validation fails, the error shows in the header and the permission flag is cleared.
		 * The monitor is cancelled, and null is returned so no save job runs.
		 */
		public IJobRunnable doSave(IProgressMonitor monitor, IShellProvider shellProvider) throws CoreException
		{
			// Check if the editor contents are out of sync.  If so, sync up.
			commit(monitor);
			
			IStatus status = fWorkingCopy.validateForSave();
			if( !status.isOK() )
			{
				fHeader.setSaveError(NLS.bind(Messages.ComponentEditor_ErrorDuringSave, status.getMessage()));
				fWorkingCopy.setShowingSavePermissionError(false);
				monitor.setCanceled(true);
				return null;
			}
			fHeader.setSaveError(null);
			
			// The save itself runs in the returned job runnable.
			final Display display = shellProvider.getShell().getDisplay();
			// The name is read before the save so messages can still use it if the save fails.
			final String componentName = fWorkingCopy.getComponentName();
			return new IJobRunnable()
			{
				public IStatus run(IProgressMonitor monitor)
				{
					try
					{
						// Display.getCurrent() is null off the UI thread, so the save runs
						// directly. On the UI thread it goes through runBackgroundSave instead,
						// with the copy marked busy while it runs.
						if (Display.getCurrent() == null)
						{
							// may block
							fWorkingCopy.save(monitor);
						}
						else
						{
							fWorkingCopy.saveStarting();
							WorkbenchUtil.runBackgroundSave(monitor, new Operation()
							{
								public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException
								{
									try
									{
										fWorkingCopy.save(monitor);
									}
									catch (CoreException e)
									{
										// CoreException is wrapped because Operation.run may only
										// throw OperationFailedException.
										throw new OperationFailedException(StatusUtil.newStatus(this, e));
									}
								}
							}, NLS.bind(Messages.ComponentEditor_SavingComponentOpName, componentName));
							fWorkingCopy.saveDone();
						}
						
						// Updating the UI is posted to the display thread, and the editor may be
						// disposed by then. Switching to edit input for the saved wrapper turns a
						// creation editor into an editor of the new component.
						display.asyncExec(new Runnable()
						{
							public void run()
							{
								if (isDisposed())
									return;
								fWorkingCopy.saveSucceeded();
								setInput(ComponentEditorInput.newForEdit(fWorkingCopy.getComponentWrapper()));
							}
						});
						
						if (fWorkingCopy.getComponentWrapper() != null) {
							registerComponentDeletedListener(fWorkingCopy.getComponentWrapper());
						}
						
						return Status.OK_STATUS;
					}
					catch (CoreException e)
					{
						// The cause inside the status decides the result. A
						// TeamOperationCanceledException returns OK with no message. A permission
						// denial shows its message in the header, sets the permission flag and
						// returns OK. A missing item gives an error status with the
						// deleted-component message. Anything else returns the original status.
						final Throwable rootException = e.getStatus().getException();
						if (rootException instanceof TeamOperationCanceledException)
						{
							return Status.OK_STATUS;
						}
						else if (rootException instanceof PermissionDeniedException)
						{
							display.asyncExec(new Runnable()
							{
								public void run()
								{
									if (!isDisposed())
									{
										fHeader.setSaveError(NLS.bind(Messages.ComponentEditor_ErrorDuringSave, rootException.getMessage()));
										fWorkingCopy.setShowingSavePermissionError(true);
									}
								}
							});
							return Status.OK_STATUS;
						}
						else if (rootException instanceof ItemNotFoundException)
						{
							// The component being saved no longer exists
							String message = NLS.bind(Messages.ComponentEditor_ComponentDeletedMsg, componentName);
							return StatusUtil.newStatus(this, message, new CoreException(StatusUtil.newStatus(this, message, rootException)));
						}
						else
						{
							return e.getStatus();
						}
					}
					catch (OperationCanceledException e)
					{
						// A cancelled monitor reports CANCEL_STATUS instead of an error.
						return Status.CANCEL_STATUS;
					}
				}
			};
		}
		
	    public void disableUI(IWorkbenchPart[] dirtyParts, boolean cancel) {
	    	// The working copy is marked busy while the workbench has the UI disabled for a save.
	    	// enableUI reverses it, so the two calls must come in pairs.
	    	fWorkingCopy.saveStarting();
	    	super.disableUI(dirtyParts, cancel);
	    }
	    
	    public void enableUI(IWorkbenchPart[] dirtyParts) {
	    	fWorkingCopy.saveDone();
	    	super.enableUI(dirtyParts);
	    }
	    
		/**
		 * Two saveables are equal only when they hold the same working copy instance, and hashCode
		 * uses that same copy.
		 */
		public boolean equals(Object object) {
			if (!(object instanceof ComponentSaveable))
				return false;
			ComponentSaveable other = (ComponentSaveable) object;
			if (getWorkingCopy() == other.getWorkingCopy())
				return true;
			return false;
		}

		public int hashCode() {
			return getWorkingCopy().hashCode();
		}
	}
}
