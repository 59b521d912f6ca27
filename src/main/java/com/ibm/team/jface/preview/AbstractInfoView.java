/*
 * An Eclipse view part that follows the selection in other workbench parts and shows a domain
 * object derived from it. createPartControl builds the control through the subclass hook, then
 * sets colors, the context menu, actions and the toolbar, and registers a part listener. That
 * listener adds the post-selection listener when this view becomes visible and removes it when the
 * view is hidden. A selection change in another part goes to computeAndSetInput, which runs
 * computeInput on a background thread and passes the result to the UI thread with asyncExec; there
 * setInput stores it, calls the subclass's handleInputChanged and refreshes the title. The counter
 * fComputeCount is bumped on each request and on dispose, so stale computations drop their result.
 */
package com.ibm.team.jface.preview;

import com.ibm.team.jface.GenericAggregationBin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

/**
 * Base class for info view.
 * Listens to selections and displays information of selected object based on matching domain adapter.
 * Can be overridden to customize look.
 * 
 */
public abstract class AbstractInfoView extends ViewPart 
{	
	/**
	 * Group ids for the context menu. contextMenuAboutToShow adds separators with these ids before
	 * it appends actions, so appendToGroup can find the groups.
	 */
	private static final String GROUP_OPEN= "group.open"; //$NON-NLS-1$
	private static final String GROUP_EDIT= "group.edit"; //$NON-NLS-1$

	/**
	 * Inner class to listen for part events
	 */
	private class PartListener implements IPartListener2 {
	
		/**
		 * IPartListener2 interface
		 */
		public void partActivated(IWorkbenchPartReference partRef) {
		}
	
		public void partBroughtToTop(IWorkbenchPartReference partRef) {
		}
	
		public void partClosed(IWorkbenchPartReference partRef) {
		}
	
		public void partDeactivated(IWorkbenchPartReference partRef) {
		}
	
		public void partOpened(IWorkbenchPartReference partRef) {
		}
	
		/**
		 * Reacts only to this view's own id. Hiding the view removes the post-selection listener,
		 * so selections elsewhere start no background computations while it is not shown.
		 */
		public void partHidden(IWorkbenchPartReference partRef) {
			if (partRef.getId().equals(getSite().getId()))
				stopListeningForSelectionChanges();
		}
	
		public void partVisible(IWorkbenchPartReference partRef) {
			// On becoming visible the view catches up with the active part's current selection,
			// because it heard no changes while hidden. It skips itself so that it never derives
			// input from its own selection provider.
			if (partRef.getId().equals(getSite().getId())) {
				IWorkbenchPart activePart= partRef.getPage().getActivePart();
				if (activePart != null && !activePart.equals(AbstractInfoView.this)) 
					computeAndSetInput(activePart);
				startListeningForSelectionChanges();
			}
		}
		
		/**
		 * For any other part whose input changed, the input is recomputed from that part's
		 * selection. getPart(false) asks for the part without restoring it.
		 */
		public void partInputChanged(IWorkbenchPartReference partRef) {
			if(!partRef.getId().equals(getSite().getId())){
				IWorkbenchPart activePart= partRef.getPart(false);
				computeAndSetInput(activePart);
			}
		}
	}
	
	/**
	 * Inner class to recompute the content when the selection changes
	 */
	private class SelectionListener implements ISelectionListener {
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			// Selections made inside this view are ignored; otherwise selecting text in the view
			// would replace the view's own input.
			if (!part.equals(AbstractInfoView.this))
				computeAndSetInput(part);
		}
	}
	
	private final PartListener fPartListener= new PartListener();
	private final SelectionListener fSelectionListener= new SelectionListener();
	/**
	 * Generation counter, volatile because both the background thread and the UI thread read it.
	 * Each computeAndSetInput increments it and captures the value, and dispose increments it too.
	 * Example: request A captures 5 and request B then captures 6; when A's thread checks, 5 != 6,
	 * so it returns without setting input.
	 */
	private volatile int fComputeCount;
	/**
	 * May start as null, as with BrowserInfoView. computeInput replaces it with the adapter found
	 * for a selection, so later menus, titles and content use the last matched adapter.
	 */
	private IDomainAdapter fDomainAdapter;
	private Object fInput;


	/**
	 * constructor.
	 * @param adapter Domain adapter for input objects of the view (data specific)
	 */
	protected AbstractInfoView(IDomainAdapter adapter) {
		fDomainAdapter = adapter;
	}
	
	protected Object getInput() {
		return fInput;
	}
	
	protected IDomainAdapter getDomainAdapter() {
		return fDomainAdapter;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public final void createPartControl(Composite parent) {
		// The subclass must create its control first. That lets getControl() return a widget for
		// the colors, and lets createContextMenu read the selection provider the subclass sets on
		// the site.
		doCreatePartControl(parent);
		initializeColors();
		createContextMenu();
		createActions();
		fillActionBars(getViewSite().getActionBars());
		// This listener is what starts selection listening, through partVisible. It is removed
		// again in dispose.
		getSite().getWorkbenchWindow().getPartService().addPartListener(fPartListener);
	}
	
	protected abstract void doCreatePartControl(Composite parent);
	
 
	/**
	 * Applies the system tooltip colors. Nothing happens when no display is available.
	 */
	protected void initializeColors() {
		Display display= getDisplay();
		if (display != null) {
			setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
			setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		}
	}
	
	protected abstract Control getControl();
	
	protected void setForeground(Color color) {
		Control control= getControl();
		if (control != null && !control.isDisposed())
			control.setForeground(color);
	}
	
	protected void setBackground(Color color) {
		Control control= getControl();
		if (control != null && !control.isDisposed())
			control.setBackground(color);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setFocus(){
		Control control = getControl();
		if(control != null && !control.isDisposed())
			control.setFocus();
	}
	
	/**
	 * Returns the current display.
	 *
	 * @return the current display
	 */
	protected Display getDisplay() {
		
		// Returns null when the shell or its display is gone. Callers, including the background
		// thread in computeAndSetInput, check for null and stop.
		Shell shell= getSite().getShell();
		if (shell == null || shell.isDisposed())
			return null;
		
		Display display= shell.getDisplay();
		if (display == null || display.isDisposed())
			return null;
		
		return display;
	}
	
	
	protected void createContextMenu() {
		MenuManager manager= new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied before each showing, so the listener rebuilds it from scratch every
		// time through contextMenuAboutToShow.
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				contextMenuAboutToShow(manager);
			}
		});
		// Registering with the site lets workbench contributions join this menu, keyed to the
		// view's selection provider.
		getSite().registerContextMenu(manager, getViewSite().getSelectionProvider());
	}

	/**
	 * Adds the context menu entries.<br>
	 * Subclasses can override and add appropriate items
	 * to menu.
	 * @param menu the context menu
	 */
	protected void contextMenuAboutToShow(IMenuManager menu) {
		//Order the groups correctly for the context menu
		menu.add(new Separator(GROUP_OPEN));
		menu.add(new Separator(GROUP_EDIT));
		// The separators fix the order of groups: open, then edit, then the standard additions
		// group.
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));

		IAction action = getCopyToClipboardAction();
		if (action != null)
			menu.appendToGroup(GROUP_EDIT, action);
		
		action = getSelectAllAction();
		if (action != null)
			menu.appendToGroup(GROUP_EDIT, action);
		
		// The goto action is added only when an adapter is known. With a null constructor adapter,
		// this waits until computeInput has found one.
		if(fDomainAdapter != null){
			action = fDomainAdapter.getGotoInputAction();
			if (action != null)
				menu.appendToGroup(GROUP_OPEN, action);
		}		
	}
	
	/**
	* Fill the view's tool bar with actions.
	*/
	protected void fillActionBars(IActionBars actionBars) {
		IToolBarManager toolBar= actionBars.getToolBarManager();
		IAction action= null;
		
		// fillActionBars runs once, during createPartControl, so the toolbar gets only the goto
		// action of the adapter held at that moment.
		if(fDomainAdapter != null){
			action = fDomainAdapter.getGotoInputAction();
			if (action != null)
				toolBar.add(action);
		}
		
		// Registered as global handlers, so the workbench Copy and Select All commands run these
		// actions while this view is active.
		action= getCopyToClipboardAction();
		if (action != null)
			actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), action);
		
		action= getSelectAllAction();
		if (action != null)
			actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), action);
	}
	
	protected void startListeningForSelectionChanges() {
		getSite().getWorkbenchWindow().getSelectionService().addPostSelectionListener(fSelectionListener);
	}
	
	protected void stopListeningForSelectionChanges() {
		getSite().getWorkbenchWindow().getSelectionService().removePostSelectionListener(fSelectionListener);
	}
	
	/**
	 * When true, the default, a computed input equal to the current one is not passed to setInput.
	 * Subclasses can return false to refresh on every selection.
	 */
	protected boolean isIgnoringEqualInput() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public final void dispose(){
		// Incrementing the counter invalidates any computation in flight, because both the thread
		// and the queued UI runnable compare their captured count with it.
		fComputeCount++;
		getSite().getWorkbenchWindow().getPartService().removePartListener(fPartListener);	
		doDispose();
	}
	
	protected abstract void doDispose();
	
	protected abstract void handleInputChanged(Object oldInput, Object newInput);
	
	private void computeAndSetInput(IWorkbenchPart part) {
		// The counter is bumped even if this call returns early, so any older pending computation
		// is dropped anyway.
		final int currentCount= ++fComputeCount;
		ISelectionProvider provider= part.getSite().getSelectionProvider();
		if (provider == null)
			return;
		final ISelection selection= provider.getSelection();
		// A null or empty selection starts no thread, and the current input stays.
		if (selection != null && !selection.isEmpty()) {
			Thread t= new Thread("Info view input computer") { //$NON-NLS-1$
				public void run() {
					// Skips the work when a newer request arrived before this thread got to run.
					if (currentCount != fComputeCount)
						return;

					final Object oldInput= getInput();
					final Object newInput= computeInput(selection);
					// The result is posted only if it is non-null and the equality check is off,
					// there is no old input, or the inputs differ. Example: old "A" and new "A"
					// with the default true means nothing is posted.
					if (newInput != null && (!isIgnoringEqualInput() || oldInput == null || !oldInput.equals(newInput))) {
						Display display= getDisplay();
						if(display == null)
							return;

						display.asyncExec(new Runnable() {
							public void run() {
								// The count is checked again on the UI thread because it may have
								// changed while the runnable was queued.
								if (fComputeCount != currentCount || getViewSite().getShell().isDisposed())
									return;

								setInput(newInput);
							}
						});
					}
				}
			};
			// As a daemon thread it does not keep the JVM alive, and it runs at minimum priority.
			t.setDaemon(true);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
	}

	/**
	 * computes input object based on selection
	 * @param selection
	 * @return Object
	 */
	protected Object computeInput(ISelection selection) {
	
		// The selected elements are walked in order, with aggregation bins unwrapped to their most
		// recent entry. The adapter of the first element that has one is stored in fDomainAdapter.
		// That adapter then converts the whole selection, not just that element.
		if(selection instanceof IStructuredSelection){
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			Object[] objs = structuredSelection.toArray();
			for(int i=0; i < objs.length; i++){
				
				Object obj = objs[i];
				if(obj instanceof GenericAggregationBin){
					obj = ((GenericAggregationBin)obj).getMostRecent();
				}
				
			
				IDomainAdapter domainAdapter = DomainAdapterUtils.getDomainAdapter(obj);			
				if(domainAdapter != null){
					fDomainAdapter = domainAdapter;
					break;				
				}
			}
		}
		
		// If no element matched, the previously stored adapter is used. If none was ever found,
		// the result is null.
		if(fDomainAdapter != null){
			return fDomainAdapter.convertToDomainObject(selection);
		}
		
		return null;
	}

	/**
	 * sets input object of the view and updates view's title description
	 * afterwards.
	 * @param input
	 */
	protected final void setInput(Object input){
		//1. update object
		Object oldInput = fInput;
		fInput = input;
		handleInputChanged(oldInput, fInput);
		
		//2. update title description
		if(fDomainAdapter != null){
			IAction action = fDomainAdapter.getGotoInputAction();
			if(action != null){
				// The goto action is enabled only while there is a non-null input.
				action.setEnabled(input != null);
			}
			
			// A null title leaves the previous content description in place, but the tooltip is
			// set to whatever generateTitle returns, null included.
			String desc = fDomainAdapter.generateTitle(getInput());
			if(desc != null)
				setContentDescription(desc);
			
			setTitleToolTip(fDomainAdapter.generateTitle(getInput()));
		}	
	}

	/**
	 * creates all the actions used by the supplied view
	 */
	protected void createActions() {
		//no op
	}

	/**
	 * Returning null here and in getCopyToClipboardAction leaves the entry out of both the context
	 * menu and the global handlers.
	 */
	protected IAction getSelectAllAction() {
		return null;
	}

	protected IAction getCopyToClipboardAction() {
		return null;
	}
}
