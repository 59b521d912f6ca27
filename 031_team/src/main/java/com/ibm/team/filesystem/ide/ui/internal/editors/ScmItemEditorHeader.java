package com.ibm.team.filesystem.ide.ui.internal.editors;

import com.ibm.team.filesystem.ui.actions.TanActions;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.rcp.common.IChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.TextActionHandler;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Abstract class for SCM items editor header. Subclasses must implement
 * getTitleText(), getTitleImageDescriptor(), and can implement addButtons() to
 * add extra buttons to the header.
 */
public abstract class ScmItemEditorHeader extends AbstractFormPart {

	/**
	 * Identification of classes of error that may occur in the editor.
	 */
	private enum ERROR_CLASS {
		/**
		 * Used as the message key for save errors, so there is at most one save error in the
		 * header at a time.
		 */
		SAVE;
	}

	private IEditorPart fEditor;
	private IManagedForm fHeader;

	private ScmItemWorkingCopy fWorkingCopy;
	private ScmItemNamePart fNamePart;

	private LocalResourceManager fLocalResourceManager;

	private boolean fIsMenuCreated = false;

	private boolean fShowTanRegisteredOpenContextMenuAction = false;

	private boolean fShowTanRegisteredDeleteContextMenuAction = true;

	private boolean fIsDragSupportAdded = false;

	private IChangeListener fBusyListener;
	private IChangeListener fDirtyListener;

	private Button fSaveButton;
	private Action fRefreshAction;

	/**
	 * Create a new editor header.
	 * 
	 * @param editor
	 *            associated editor
	 * @param header
	 *            the editor's managed form
	 * @param workingCopy
	 *            the editor's stateful working copy
	 * @param namePart
	 *            the editor's name header, or <code>null</code> if the editor
	 *            does not have a name part
	 */
	public ScmItemEditorHeader(IEditorPart editor, IManagedForm header, ScmItemWorkingCopy workingCopy, ScmItemNamePart namePart) {
		super();
		fEditor = editor;
		fHeader = header;
		fWorkingCopy = workingCopy;
		fNamePart = namePart;
		// Images made through this manager are released when the form head control is disposed.
		fLocalResourceManager = new LocalResourceManager(JFaceResources.getResources(), header.getForm().getForm().getHead());
	}

	/**
	 * Creates the header, its context menu, and its drag support, depending
	 * whether they are needed.
	 */
	public void createEditorHeader() {
		FormToolkit toolkit = fHeader.getToolkit();
		toolkit.decorateFormHeading(fHeader.getForm().getForm());

		// Subclasses may override getBusyListener to return null, in which case busy changes are
		// not tracked.
		fBusyListener = getBusyListener();
		if (fBusyListener != null)
			fWorkingCopy.addListener(fBusyListener);
		
		// Create the title
		updateTitle();
		
		// Add the name header, if we have one
		AbstractFormPart namePart = getNamePart();
		if (namePart != null)
			fHeader.addPart(getNamePart());

		// Create the refresh and save toolbar buttons
		createToolbar();

		addDragSupportIfNeeded();
		createMenuIfNeeded();
		
		// Applies the working copy's current busy state and sets the first enablement. It must run
		// after createToolbar, because updateEnablement uses fSaveButton and fRefreshAction.
		onBusyStateChanged();
	}

	/**
	 * Gets the currently associated editor.
	 * 
	 * @return the fEditor
	 */
	public IEditorPart getEditor() {
		return fEditor;
	}

	/**
	 * Gets the currently associated managed form header.
	 * 
	 * @return the fHeader
	 */
	public IManagedForm getHeader() {
		return fHeader;
	}

	/**
	 * Gets the title text (can be context sensitive)
	 * 
	 * @return the text
	 */
	public abstract String getTitleText();

	/**
	 * Gets the title image (can be context sensitive)
	 * 
	 * @return the image
	 */
	public abstract ImageDescriptor getTitleImageDescriptor();

	/**
	 * Gets the model
	 * 
	 * @return the working copy
	 */
	public ScmItemWorkingCopy getWorkingCopy() {
		return fWorkingCopy;
	}

	/**
	 * @return the fNamePart
	 */
	public ScmItemNamePart getNamePart() {
		return fNamePart;
	}

	/**
	 * Returns true if a context menu needs to be created, false otherwise. Any
	 * subclass who returns <code>true</code> must provide an implementation
	 * for {@link #getMenuSelectionProvider()} that is used to fill the
	 * context menu.
	 * 
	 * @return <code>true</code> if a context menu is needed and
	 *         "isMenuCreated()" should return true after the call to
	 *         createEditorHeader(), <code>false</code> otherwise
	 */
	public abstract boolean isMenuNeeded();

	public boolean isMenuCreated() {
		return fIsMenuCreated;
	}

	/**
	 * Update the title and image.
	 */
	protected void updateTitle() {
		// Set the title
		String title = getTitleText();
		// A null title or image leaves the current one in place.
		if (title != null)
			fHeader.getForm().setText(title);

		// Set the image
		ImageDescriptor image = getTitleImageDescriptor();
		if (image != null)
			fHeader.getForm().setImage(JazzResources.getImageWithDefault(fLocalResourceManager, image));
	}

	/**
	 * Creates the context menu if required by isMenuNeeded().
	 */
	private void createMenuIfNeeded() {
		if (isMenuNeeded()) {
			createContextMenu(fHeader.getForm().getForm());
			// Lays out the form again after the head has changed.
			fHeader.getForm().reflow(true);
			fIsMenuCreated = true;
		}
	}
	
	/**
	 * Returns <code>true</code> if the TAN-registered "Open" action should appear 
	 * in the editor context menu. By default it is <b>not</b> shown.
	 * 
	 * @return <code>true</code> if the action should appear, <code>false</code> otherwise
	 */
	public boolean isShowTanRegisteredOpenContextMenuAction() {
		return fShowTanRegisteredOpenContextMenuAction;
	}
	
	/**
	 * Set to <code>true</code> if the TAN-registered "Open" action should appear 
	 * in the editor context menu. By default it is <b>not</b> shown.
	 * 
	 * @param flag <code>true</code> if the action should appear, <code>false</code> otherwise
	 */
	public void setShowTanRegisteredOpenContextMenuAction(boolean flag) {
		fShowTanRegisteredOpenContextMenuAction = flag;
	}
	
	/**
	 * Returns <code>true</code> if the TAN-registered "Delete" action should appear 
	 * in the editor context menu. By default it is shown.
	 * 
	 * @return <code>true</code> if the action should appear, <code>false</code> otherwise
	 */
	public boolean isShowTanRegisteredDeleteContextMenuAction() {
		return fShowTanRegisteredDeleteContextMenuAction;
	}
	
	/**
	 * Set to <code>true</code> if the TAN-registered "Delete" action should appear 
	 * in the editor context menu. By default it is shown.
	 * 
	 * @param flag <code>true</code> if the action should appear, <code>false</code> otherwise
	 */
	public void setShowTanRegisteredDeleteContextMenuAction(boolean flag) {
		fShowTanRegisteredDeleteContextMenuAction = flag;
	}

	/**
	 * Returns the menu selection provider used to generate the context menu
	 * depending on the selection in the origin elements viewer.
	 * 
	 * @return the menu selection provider
	 */
	public abstract ISelectionProvider getMenuSelectionProvider();

	/**
	 * Creates a context menu for the editor header
	 */
	private void createContextMenu(Form form) {
		final IMenuManager menuMgr = form.getMenuManager();
		menuMgr.add(new Separator("additions")); //$NON-NLS-1$
		// Items are removed before each showing, so the listener below has to add every group and
		// action again each time.
		menuMgr.setRemoveAllWhenShown(true);
		
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ContextMenuHelper.buildStandardContextMenuGroups(manager);
				ContextMenuHelper.addNewSubmenu(manager, false);
				ISelectionProvider menuSelectionProvider = getMenuSelectionProvider();
				if (menuSelectionProvider != null) {
					List<String> actions = new ArrayList<String>();
					if (isShowTanRegisteredOpenContextMenuAction()) {
						actions.add("jazz.open"); //$NON-NLS-1$
					}
					if (isShowTanRegisteredDeleteContextMenuAction()) {
						actions.add(IMenuOperationTarget.DELETE);
					}
					// When both TAN flags are off, no TAN actions are added at all.
					if (actions.size() > 0) {
						TanActions.addTanActions(null, menuMgr, fEditor.getSite(), menuSelectionProvider, actions.toArray(new String[actions.size()]));
					}
				}
			}
		});
		// Registration needs a concrete MenuManager. It lets contributions target the editor site
		// id against this selection provider.
		if (menuMgr instanceof MenuManager) {
			ISelectionProvider selectionProvider = getMenuSelectionProvider();
			// With no selection provider, the menu is neither registered nor given TAN actions.
			if (selectionProvider != null)
				fEditor.getSite().registerContextMenu(fEditor.getSite().getId(), (MenuManager) menuMgr, selectionProvider);
		}
	}

	/**
	 * Returns true if dragging drop is needed to be enabled on the editor
	 * header, false otherwise.
	 * 
	 * @return <code>true</code> if drag support is needed,
	 *         <code>false</code> otherwise
	 */
	public abstract boolean isDragSupportNeeded();

	private void addDragSupportIfNeeded() {
		if (isDragSupportNeeded()) {
			addDragSupport();
			fIsDragSupportAdded = true;
		}
	}

	public boolean isDragSupportAdded() {
		return fIsDragSupportAdded;
	}

	/**
	 * Return the object used for the drag
	 * 
	 * @return the drag object
	 */
	public abstract Object getDragObject();

	/**
	 * Add the drag support to the editor form header
	 */
	private void addDragSupport() {
		DragSourceAdapter dragSourcelistener = new DragSourceAdapter() {

			public void dragStart(DragSourceEvent event) {
				// Return the drag object if we have one
				Object element = getDragObject();
				if (element == null) {
					// With no drag object, the drag is cancelled.
					event.doit = false;
				} else {
					// LocalSelectionTransfer holds the selection in-process; dragSetData hands out
					// this same selection.
					LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(element));
				}
			}

			public void dragSetData(DragSourceEvent event) {
				if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
					event.data = LocalSelectionTransfer.getTransfer().getSelection();
				}
			}

			public void dragFinished(DragSourceEvent event) {
				// Clears the shared transfer so it does not keep the element after the drag ends.
				LocalSelectionTransfer.getTransfer().setSelection(null);
			}
		};
		// Only copy and link are offered; the header never allows a move.
		fHeader.getForm().getForm().addTitleDragSupport(DND.DROP_COPY | DND.DROP_LINK | DND.DROP_DEFAULT, new Transfer[] { LocalSelectionTransfer.getTransfer() }, dragSourcelistener);
	}

	/**
	 * Create the toolbar (refresh, save) actions
	 */
	private void createToolbar() {

		IToolBarManager toolbarManager = fHeader.getForm().getToolBarManager();

		// Refresh action
		fRefreshAction = new Action(Messages.ScmEditorHeader_RefreshActionText, Action.AS_PUSH_BUTTON) {
			public void runWithEvent(Event event) {
				if (fWorkingCopy.isDirty()) {
					String title = Messages.ScmEditorHeader_DiscardTitle;
					String message = Messages.ScmEditorHeader_DiscardMsg;
					// Refreshing throws away unsaved edits, so the user must confirm first.
					// Cancelling leaves the working copy untouched.
					if (!DialogUtil.openConfirm(fEditor.getSite().getShell(), title, message, 4, false))
						return;
				}
				fWorkingCopy.refresh();
			}
		};
		fRefreshAction.setImageDescriptor(ImagePool.REFRESH_ICON);
		fRefreshAction.setToolTipText(Messages.ScmEditorHeader_RefreshToolTip);
		toolbarManager.add(fRefreshAction);
		// The workbench Refresh command runs this same action while the editor is active.
		fEditor.getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.REFRESH.getId(), fRefreshAction);
		
		// Save action
		ControlContribution saveAction = new ControlContribution("save") { //$NON-NLS-1$
			protected Control createControl(Composite parent) {
				// The toolbar creates this control lazily, so fSaveButton stays null until the
				// toolbar update below has run.
				fSaveButton = fHeader.getToolkit().createButton(parent, Messages.ScmEditorHeader_SaveButtonText, SWT.PUSH);
				fSaveButton.setBackground(null);
				fSaveButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// false saves without asking for confirmation.
						fEditor.getSite().getPage().saveEditor(fEditor, false);
					}
				});
				// Only the dirty state is applied here; busy is taken into account later by
				// updateEnablement.
				fSaveButton.setEnabled(fWorkingCopy.isDirty());
				return fSaveButton;
			}
		};
		toolbarManager.add(saveAction);
		
		fDirtyListener = getDirtyListener();
		if (fDirtyListener != null)
			fWorkingCopy.addListener(fDirtyListener);

		addButtons(toolbarManager);

		// This update creates the save button control.
		toolbarManager.update(false);
	}
	
	/**
	 * Return a listener to changes of the busy state of the working copy
	 * @return a busy listener or <code>null</code>
	 */
	public IChangeListener getBusyListener() {
		return new IChangeListener() {
			public void changed(Object source, Object property) {
				// The property is compared by reference, so the event must pass the interned
				// literal "busy".
				if (property == "busy") { //$NON-NLS-1$
					onBusyStateChanged();
				}
			}		
		};
	}
	
	/**
	 * Return a listener to changes of the dirty state of the working copy
	 * @return a dirty listener or <code>null</code>
	 */
	public abstract IChangeListener getDirtyListener();
	
	/**
	 * Add extra items to the global toolbar
	 */
	public void addButtons(final IToolBarManager toolbarManager) {
		// Subclasses may overwrite
	}
	
	
	
	public void updateEnablement() {
		boolean dirty = fWorkingCopy.isDirty();
		boolean busy = fWorkingCopy.isBusy();
		// Saving is allowed only with unsaved changes and no operation running.
		fSaveButton.setEnabled(dirty && !busy);
		// Refresh is unavailable for an item being created and while busy.
		fRefreshAction.setEnabled(!fWorkingCopy.isCreation() && !busy);
	}
	
	public void onDirtyStateChanged(){
		// A state change can arrive after the form has been disposed.
		if (!fHeader.getForm().isDisposed()) updateEnablement();
	}
	
	
	public void onBusyStateChanged() {
		if (fHeader.getForm().isDisposed()) return;
		boolean busy = fWorkingCopy.isBusy();	
		fHeader.getForm().setBusy(busy);
		// Drag support and the context menu are set up only once the working copy is not busy.
		if (!busy) {
			addDragSupportIfNeeded();
			createMenuIfNeeded();
		}
		updateEnablement();
	}	

	public void setSaveError(String messageText){
		// A null message clears the save error.
		if (messageText == null) {
			fHeader.getMessageManager().removeMessage(ERROR_CLASS.SAVE);
		} else {
			// Adding under the same key replaces any earlier save error.
			fHeader.getMessageManager().addMessage(ERROR_CLASS.SAVE, messageText, null, IMessageProvider.ERROR);
		}				
	}
	
	/**
	 * Dispose
	 */
	public void dispose() {
		// Removes the listeners added in createEditorHeader and createToolbar.
		if (fBusyListener != null) {
			fWorkingCopy.removeListener(fBusyListener);
		}
		if (fDirtyListener != null) {
			fWorkingCopy.removeListener(fDirtyListener);
		}
	}

	public void setFocus() {
		AbstractFormPart namePart = getNamePart();
		if (namePart != null) {
			namePart.setFocus();
		}
	}

	/**
	 * Add controls to the given TextActionHandler
	 * 
	 * @param textActionHandler
	 */
	public void addTextControls(TextActionHandler textActionHandler) {
		// Requires a name part; the header may have been built without one.
		fNamePart.addTextControls(textActionHandler);
	}
	
	/**
	 * Removes unwanted menus from the given MenuManager
	 * 
	 * @param manager
	 * @param menuIds
	 */
	protected void removeUnwantedMenus(IMenuManager manager, String[] menuIds) {
		// Ids are removed from the top level and from one level of submenus only; deeper submenus
		// are left as they are.
		for (String actionId : menuIds) {
			manager.remove(actionId);
		}
		for (Object item : manager.getItems()) {
			if (item instanceof IMenuManager) {
				IMenuManager subMenu = (IMenuManager) item;
				for (String actionId : menuIds) {
					subMenu.remove(actionId);
				}
			}
		}
	}	

}
