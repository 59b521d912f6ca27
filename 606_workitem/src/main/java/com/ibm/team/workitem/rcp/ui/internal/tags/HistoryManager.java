/*
 * Keeps a most-recent-first list of up to HISTORY_SIZE query descriptors for a tag view, plus the
 * one currently shown. setInput pushes a descriptor to the front and refreshes the view. The
 * toolbar drop-down lists the history, and choosing an entry makes it current and refreshes again.
 * installActions must run before setInput, because refresh uses the drop-down action.
 */
package com.ibm.team.workitem.rcp.ui.internal.tags;

import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import java.util.LinkedList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class HistoryManager {
	
	public static final int HISTORY_SIZE = 20;
	
	/**
	 * Its menu is rebuilt from fHistory each time it opens, with the current descriptor checked
	 * and a clear entry at the end.
	 */
	private class HistoryDropDownAction extends Action implements IMenuCreator {
		
		private Menu fMenu;
		
		public HistoryDropDownAction() {
			setImageDescriptor(ImagePool.HISTORY_ENABLED_ICON);
			setDisabledImageDescriptor(ImagePool.HISTORY_DISABLED_ICON);
			setMenuCreator(this);
		}
		
		@Override
		public void dispose() {
			if (fMenu != null) {
				fMenu.dispose();
				fMenu = null;
			}
		}
		
		public Menu getMenu(Menu parent) {
			// No cascading submenu is supplied, so the history is offered only as a drop-down from
			// a control.
			return null;
		}
		
		public Menu getMenu(Control parent) {
			if (fMenu != null) {
				// Disposes the previous menu before building a new one so each opening does not
				// leave a menu behind.
				fMenu.dispose();
			}
			fMenu= new Menu(parent);
			
			for (IQueryDescriptor descriptor : fHistory) {
				ShowQueryAction action= new ShowQueryAction(descriptor);
				action.setText(descriptor.getName());
				action.setChecked(fCurrent != null && fCurrent.equals(descriptor));
				addActionToMenu(fMenu, action);
			}
			
			new MenuItem(fMenu, SWT.SEPARATOR);
			Action clearHistoryAction = new Action() {
				@Override
				public void run() {
					// Empties the history and disables the drop-down; fCurrent and the view's
					// input are left as they are.
					fHistory.clear();
					HistoryDropDownAction.this.setEnabled(false);
				}
			};
			clearHistoryAction.setText(Messages.HistoryManager_CLEAR_HISTORY);
			addActionToMenu(fMenu, clearHistoryAction);
			return fMenu;
		}
		
		protected void addActionToMenu(Menu parent, Action action) {
			ActionContributionItem item = new ActionContributionItem(action);
			item.fill(parent, -1);
		}
	}


	/**
	 * Inner class, so run sets the enclosing manager's current descriptor and refreshes its view.
	 */
	class ShowQueryAction extends Action {
		
		private final IQueryDescriptor fDescriptor;
	
		public ShowQueryAction(IQueryDescriptor descriptor) {
			fDescriptor= descriptor;
		}
	
		public void run() {
			fCurrent = fDescriptor;
			refresh();
		}
	}
	
	private final LinkedList<IQueryDescriptor> fHistory = new LinkedList<IQueryDescriptor>();
	private IQueryDescriptor fCurrent;
	private HistoryDropDownAction fHistoryDropDownAction;
	private final WorkItemTagView fView;
	
	public HistoryManager(WorkItemTagView view) {
		super();
		fView = view;
	}

	/**
	 * The drop-down is enabled only when the history has entries, and the view is then given the
	 * current descriptor.
	 */
	protected void refresh() {
		fHistoryDropDownAction.setEnabled(fHistory.size() > 0);
		fView.setInput(fCurrent);
	}
	
	public void installActions(IToolBarManager toolBarManager) {
		fHistoryDropDownAction = new HistoryDropDownAction();
		fHistoryDropDownAction.setEnabled(false);
		fHistoryDropDownAction.setText(Messages.HistoryManager_QUERY_HISTORY);
		fHistoryDropDownAction.setToolTipText(Messages.HistoryManager_QUERY_HISTORY_TOOLTIP);
		toolBarManager.add(fHistoryDropDownAction);
	}

	/**
	 * A null descriptor changes nothing but still refreshes. An existing descriptor is moved to
	 * the front, since remove matches by equals. A 21st distinct one pushes out the oldest,
	 * keeping the size at 20.
	 */
	public void setInput(IQueryDescriptor descriptor) {
		if (descriptor != null) {
			fHistory.remove(descriptor);
			fHistory.add(0, descriptor);
			if (fHistory.size() > HISTORY_SIZE) {
				fHistory.removeLast();
			}
			fCurrent = descriptor;
		}
		refresh();
	}

}
