/*
 * Toolbar action with a drop-down menu that switches the local workspace changes view between full
 * mode and three zoom bookmarks. Each radio sub-action updates the view, gives it focus and
 * refreshes this action's icon. Bookmark events from the view come back through changed, which
 * leaves at most one radio item checked. Clicking the button itself toggles between full mode and
 * the last zoom chosen. The constructor registers a bookmark listener that only dispose removes.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView;
import com.ibm.team.filesystem.ui.changes.views.ZoomBookmark;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;

public class SyncZoomAction extends Action implements IMenuCreator, LocalWorkspaceChangesView.IBookmarkListener {

	private MenuManager menuManager;
	public Action fullModeAction;
	public Action outgoingWorkItemsZoomAction;
	public Action incomingWorkItemsZoomAction;
	public Action suspendedChangeSetsZoomAction;
	private LocalWorkspaceChangesView viewPart;
	/**
	 * Last zoom radio action that ran, or null until one has run. Full mode never sets it, so run
	 * can return to the previous zoom after full mode.
	 */
	private Action lastSelectedZoomAction;

	public SyncZoomAction(IOperationRunner operationRunner, LocalWorkspaceChangesView viewPart) {
		super(Messages.SyncZoomAction_0);
		this.viewPart = viewPart;
		createFullModeAction();
		createOutgoingWorkItemsZoomAction();
		createIncomingWorkItemsZoomAction();
		createSuspendedChangeSetsZoomAction();
		setToolTipText(Messages.ChangesViewPage_1);
		// Syncs the radio states and icon with the view's current bookmark before the listener is
		// registered.
		changed(viewPart.getBookmark());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(this,
				"com.ibm.team.filesystem.ide.ui.action_refreshpendingchanges"); //$NON-NLS-1$
		setMenuCreator(this);
		viewPart.addBookmarkListener(this);
	}

	private void createFullModeAction() {
		// Full mode turns flat mode off instead of setting a bookmark. It leaves
		// lastSelectedZoomAction untouched, so the toggle can go back to the earlier zoom.
		this.fullModeAction = new Action(Messages.SyncZoomAction_3, IAction.AS_RADIO_BUTTON) {
			public void run() {
				viewPart.setFlatMode(false);
				viewPart.setFocus();
				updateImage();
			}
		};
		fullModeAction.setImageDescriptor(getImage(ZoomBookmark.FULL));
	}

	private void createOutgoingWorkItemsZoomAction() {
		this.outgoingWorkItemsZoomAction = new Action(Messages.SyncZoomAction_1, IAction.AS_RADIO_BUTTON) {
			public void run() {
				viewPart.getZoomChangesViewPage().setBookmark(ZoomBookmark.OUTGOING_WORKITEM, true);
				viewPart.setFocus();
				updateImage();
				// Remembered so that a later button click from full mode returns to this zoom.
				lastSelectedZoomAction = this;
			}
		};	
		outgoingWorkItemsZoomAction.setImageDescriptor(getImage(ZoomBookmark.OUTGOING_WORKITEM));
	}

	private void createIncomingWorkItemsZoomAction() {
		this.incomingWorkItemsZoomAction = new Action(Messages.SyncZoomAction_5, IAction.AS_RADIO_BUTTON) {
			public void run() {
				viewPart.getZoomChangesViewPage().setBookmark(ZoomBookmark.INCOMING_WORKITEM, true);
				viewPart.setFocus();
				updateImage();
				lastSelectedZoomAction = this;
			}
		};	
		incomingWorkItemsZoomAction.setImageDescriptor(getImage(ZoomBookmark.INCOMING_WORKITEM));
	}

	private void createSuspendedChangeSetsZoomAction() {
		this.suspendedChangeSetsZoomAction = new Action(Messages.SyncZoomAction_2, IAction.AS_RADIO_BUTTON) {
			public void run() {
				viewPart.getZoomChangesViewPage().setBookmark(ZoomBookmark.SUSPENDED_CHANGESETS, true);
				viewPart.setFocus();
				updateImage();
				lastSelectedZoomAction = this;
			}
		};
		suspendedChangeSetsZoomAction.setImageDescriptor(getImage(ZoomBookmark.SUSPENDED_CHANGESETS));
	}

	public void dispose() {
		if (menuManager != null) {
			menuManager.dispose();
			menuManager= null;
		}
		viewPart.removeBookmarkListener(this);
	}

	/**
	 * The menu is built on the first request and then reused. reset and dispose discard it, so the
	 * next call rebuilds it from the four radio actions.
	 */
	public Menu getMenu(Control parent) {
		Menu fMenu = null;
		if (this.menuManager == null) {
			this.menuManager = new MenuManager();
			fMenu = menuManager.createContextMenu(parent);
			menuManager.add(fullModeAction);			
			menuManager.add(outgoingWorkItemsZoomAction);
			menuManager.add(incomingWorkItemsZoomAction);
			menuManager.add(suspendedChangeSetsZoomAction);
			menuManager.update(true);
		} else {
			fMenu = menuManager.getMenu();
		}
		return fMenu;
	}

	/**
	 * No cascading form is offered when this action is placed inside another menu; only the
	 * drop-down form exists.
	 */
	public Menu getMenu(Menu parent) {
		return null;
	}
	
	private void updateImage() {
		// Checked items are tested in menu order, so if several were checked the last one's icon
		// wins. With none checked, the icon stays as it was.
		if(fullModeAction.isChecked()) {
				setImageDescriptor(getImage(ZoomBookmark.FULL));			
		}
		if(outgoingWorkItemsZoomAction.isChecked()) {
			setImageDescriptor(getImage(ZoomBookmark.OUTGOING_WORKITEM));			
		}
		if(incomingWorkItemsZoomAction.isChecked()) {
			setImageDescriptor(getImage(ZoomBookmark.INCOMING_WORKITEM));
		}
		if(suspendedChangeSetsZoomAction.isChecked()) {
			setImageDescriptor(getImage(ZoomBookmark.SUSPENDED_CHANGESETS));			
		}
	}
	
	/**
	 * Example: with bookmark FULL and an incoming zoom chosen earlier, the incoming action runs.
	 * With bookmark FULL and no zoom chosen yet, the outgoing action runs. Any other bookmark,
	 * such as SUSPENDED_CHANGESETS, runs full mode.
	 */
	public void run() {
		ZoomBookmark bookmark = this.viewPart.getBookmark();
		Action nextAction;
		if(bookmark == ZoomBookmark.FULL) {
			if (this.lastSelectedZoomAction != null) {
				nextAction = this.lastSelectedZoomAction;
			} else {
				nextAction = this.outgoingWorkItemsZoomAction;
			}
		} else {
			nextAction = this.fullModeAction;
		}
		nextAction.run();
	}

	/**
	 * Drops only the cached menu. Unlike dispose, it keeps the bookmark listener registered.
	 */
	void reset() {
		if (menuManager != null) {
			menuManager.dispose();
			menuManager= null;
		}
	}

	/**
	 * PENDING_WORKITEM has an icon here but no radio item. Any bookmark not listed yields null.
	 */
	private ImageDescriptor getImage(ZoomBookmark bookmark) {
		if (bookmark == ZoomBookmark.PENDING_WORKITEM)
			return ImagePool.TEAM_PLACE_CHANGES;
		if(bookmark == ZoomBookmark.OUTGOING_WORKITEM)
			return ImagePool.OUTGOING_FOLDER_ICON;
		if(bookmark == ZoomBookmark.INCOMING_WORKITEM)
			return ImagePool.INCOMING_FOLDER_ICON;
		if(bookmark == ZoomBookmark.SUSPENDED_CHANGESETS)
			return ImagePool.SUSPEND_FOLDER_ICON;
		if(bookmark == ZoomBookmark.FULL)
			return ImagePool.CHANGE;
		return null;
	}

	public void changed(LocalWorkspaceChangesView.BookmarkEvent event) {
		changed(event.newBookmark);
	}
	
	/**
	 * All four items are unchecked first, so at most one ends up checked. A bookmark with no item,
	 * such as PENDING_WORKITEM, leaves all of them unchecked, and updateImage then leaves the icon
	 * unchanged.
	 */
	private void changed(ZoomBookmark newBookmark) {
		this.fullModeAction.setChecked(false);
		this.outgoingWorkItemsZoomAction.setChecked(false);
		this.incomingWorkItemsZoomAction.setChecked(false);
		this.suspendedChangeSetsZoomAction.setChecked(false);
		switch (newBookmark) {
		case OUTGOING_WORKITEM:
			this.outgoingWorkItemsZoomAction.setChecked(true);
			break;		
		case INCOMING_WORKITEM:
			this.incomingWorkItemsZoomAction.setChecked(true);
			break;
		case SUSPENDED_CHANGESETS:
			this.suspendedChangeSetsZoomAction.setChecked(true);
			break;
		case FULL:
			this.fullModeAction.setChecked(true);
			break;
		default:
			break;
		}
		updateImage();
	}
}
