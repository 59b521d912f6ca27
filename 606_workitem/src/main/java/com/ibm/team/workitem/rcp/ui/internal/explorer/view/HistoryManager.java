/*
 * Keeps a navigation history of query results for a view. It tracks a newest-first list of items,
 * a back stack, a forward stack and the current item, which the nested actions and setInput all
 * change. installActions must run before refresh, setInput or any navigation, because refresh uses
 * the three actions it creates. A toolbar drop-down offers the first ten items, a dialog for the
 * rest, and a clear action. Picking an item or moving back or forward updates the stacks,
 * refreshes enablement and tooltips, then calls the handleSelected hook.
 */
package com.ibm.team.workitem.rcp.ui.internal.explorer.view;

import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.dialogs.ListDialog;

public class HistoryManager {

	/**
	 * Number of history items shown in the drop down menu
	 */
	public static final int RESULTS_IN_HISTORY_DROP_DOWN = 10;
	/**
	 * Number of items pruneCache leaves alone; items past this count in last-access order are
	 * cleaned up.
	 */
	public static final int MAX_NUMBER_OF_CACHED_QUERIES = 5;
	/**
	 * Every visited item, newest at index 0; setInput moves a revisited item back to the front.
	 */
	private LinkedList<IHistoryItem> fHistory = new LinkedList<IHistoryItem>();
	/**
	 * Targets for Back; the top (last element) is taken next and named in the Back tooltip.
	 */
	private Stack<IHistoryItem> fBackwardStack = new Stack<IHistoryItem>();
	/**
	 * Targets for Forward; element 0 is taken next and named in the Forward tooltip.
	 */
	private Stack<IHistoryItem> fForwardStack = new Stack<IHistoryItem>();
	private IHistoryItem fCurrentItem;
	private IShellProvider fShellProvider;
	private HistoryDropDownAction fHistoryDropDownAction;
	private Action fHistoryBackAction;
	private Action fHistoryForwardAction;
	
	class HistoryDropDownAction extends Action implements IMenuCreator {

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
			return null;
		}

		public Menu getMenu(Control parent) {
			// A fresh menu is built on every request and the previous one disposed, so labels and
			// checks reflect the current history.
			if (fMenu != null) {
				fMenu.dispose();
			}
			fMenu = new Menu(parent);
			Iterator<IHistoryItem> iterator = fHistory.iterator();
			boolean checkedOne = false;
			// Lists at most RESULTS_IN_HISTORY_DROP_DOWN items and checks the one equal to the
			// current item.
			for (int i=0; iterator.hasNext() && i<RESULTS_IN_HISTORY_DROP_DOWN; i++) {
				IHistoryItem input = iterator.next();
				ShowHistoryItemAction action = new ShowHistoryItemAction(input);
				action.setText(Utils.escapeText(input.getLabel()));
				boolean selected = getCurrentItem()!=null && getCurrentItem().equals(input);
				action.setChecked(selected);
				if (selected) {
					checkedOne = true;
				}
				addActionToMenu(fMenu, action);
			}
			new MenuItem(fMenu, SWT.SEPARATOR);
			// Only when more than ten items exist does the menu offer the dialog for the rest.
			// That entry is checked when there is a current item and it is not among the first
			// ten.
			if (iterator.hasNext()) {
				Action others = new ShowHistoryAction();
				others.setChecked(!checkedOne && getCurrentItem()!=null);
				addActionToMenu(fMenu, others);
			}
			Action clearHistoryAction = new Action() {
				@Override
				public void run() {
					// Empties the list and both stacks and disables the drop-down.
					fHistory.clear();
					fBackwardStack.clear();
					fForwardStack.clear();
					HistoryDropDownAction.this.setEnabled(false);
				}};		
			clearHistoryAction
					.setText(Messages.HistoryManager_CLEAR_HISTORY_ACTION);
			addActionToMenu(fMenu, clearHistoryAction);
			return fMenu;
		}

		protected void addActionToMenu(Menu parent, Action action) {
			ActionContributionItem item= new ActionContributionItem(action);
			// Index -1 appends the item at the end of the menu.
			item.fill(parent, -1);
		}

		@Override
		public void run() {
			// Clicking the drop-down button itself opens the dialog with every item, not only
			// those beyond ten.
			new ShowHistoryAction().run(true);
		}
		
		void clear() {
			dispose();
		}
	}

	class ShowHistoryItemAction extends Action {
		private IHistoryItem fInput;

		public ShowHistoryItemAction(IHistoryItem input) {
			fInput = input;
		}

		@Override
		public void run() {
			// Jumping to any item discards the forward path and takes the target out of the back
			// stack. The previous current item goes on top of the back stack, with any older copy
			// removed first.
			fForwardStack.clear();
			fBackwardStack.remove(fInput);
			IHistoryItem input = getCurrentItem();
			if (input != null && input != fInput) {
				fBackwardStack.remove(input);
				fBackwardStack.add(input);
			}
			fCurrentItem = fInput;
			HistoryManager.this.refresh();
			handleSelected(fInput);
		}
	}

	class ShowHistoryAction extends Action {
		public ShowHistoryAction() {
			super(Messages.HistoryManager_SHOW_OTHER_ACTION);
		}
		
		@Override
		public void run() {
			run(false);
		}

		public void run(boolean showAll) {
			ShowHistoryItemAction selectedAction = null;
			final ArrayList<ShowHistoryItemAction> actions = new ArrayList<ShowHistoryItemAction>(fHistory.size());
			// Starts at index 0 when showAll is set, otherwise at index 10, the first item the
			// drop-down leaves out; with 13 items the dialog then lists indices 10 to 12.
			for (int i = showAll ? 0 : RESULTS_IN_HISTORY_DROP_DOWN; i < fHistory.size(); i++) {
				IHistoryItem input = fHistory.get(i);
				ShowHistoryItemAction action = new ShowHistoryItemAction(input);
				actions.add(action);
				if (input.equals(getCurrentItem())) {
					selectedAction = action;
				}
			}
			final String title = Messages.HistoryManager_QUERY_HISTORY_DIALOG_TITLE;
			final String message = Messages.HistoryManager_QUERY_HISTORY_DIALOG_MESSAGE;
			IStructuredContentProvider contentProvider = new IStructuredContentProvider() {
				public Object[] getElements(Object inputElement) {
					return actions.toArray();
				}

				public void dispose() {
					// Nothing to dispose
				}

				public void inputChanged(Viewer viewer, Object oldInput,
						Object newInput) {
					// Nothing to change on input
				}
			};
			ListDialog dlg = new ListDialog(fShellProvider.getShell());
			dlg.setMessage(message);
			dlg.setTitle(title);
			dlg.setInput(actions);
			dlg.setContentProvider(contentProvider);
			dlg.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					return ((ShowHistoryItemAction) element).fInput.getLabel();
				}
			});
			// Preselects the current item when it is among the listed ones.
			if (selectedAction != null) {
				dlg.setInitialSelections(new Object[] { selectedAction });
			}
			if (dlg.open() == Window.OK) {
				Object[] result = dlg.getResult();
				// Acts only on a single selection, by running the matching item action.
				if (result != null && result.length == 1) {
					((ShowHistoryItemAction) result[0]).run();
				}
			}
		}
	}

	public HistoryManager(IShellProvider shellProvider) {
		fShellProvider = shellProvider;
	}
	
	protected void init(IMemento memento) {
	
	}

	protected void refresh() {
		// Enables each action only when it has something to act on, and names its target in the
		// tooltip or clears the tooltip.
		fHistoryDropDownAction.setEnabled(fHistory.size()>0);
		fHistoryForwardAction.setEnabled(fForwardStack.size()>0);
		fHistoryBackAction.setEnabled(fBackwardStack.size()>0);
		if (fForwardStack.size()>0) {
			fHistoryForwardAction.setToolTipText(new StringBuilder(String.valueOf(Messages.HistoryManager_FORWARD_TOOLTIP)).append(fForwardStack.get(0).getLabel()).toString());
		} else {
			fHistoryForwardAction.setToolTipText(null);
		}
		if (fBackwardStack.size()>0) {
			fHistoryBackAction.setToolTipText(new StringBuilder(String.valueOf(Messages.HistoryManager_BACK_TOOLTIP)).append(fBackwardStack.get(fBackwardStack.size()-1).getLabel()).toString());
		} else {
			fHistoryBackAction.setToolTipText(null);
		}
	}

	public void installActions(IToolBarManager toolBarManager) {
		// Creates the three actions, each disabled until refresh finds history; only the drop-down
		// is added to the given toolbar.
		fHistoryDropDownAction = new HistoryDropDownAction();
		fHistoryDropDownAction.setEnabled(false);
		fHistoryDropDownAction.setText(Messages.HistoryManager_HISTORY_DROPDOWN_NAME);
		fHistoryDropDownAction.setToolTipText(Messages.HistoryManager_HISTORY_DROPDOWN_TOOLTIP);
		
		fHistoryBackAction = new Action( null) {
			@Override
			public void run() {
				moveBackward();
			}
		};
		fHistoryBackAction.setImageDescriptor(ImagePool.HISTORY_BACK_ENABLED_ICON);
		fHistoryBackAction.setDisabledImageDescriptor(ImagePool.HISTORY_BACK_DISABLED_ICON);
		fHistoryBackAction.setEnabled(false);
		
		fHistoryForwardAction = new Action(null) {
			@Override
			public void run() {
				moveForward();
			}
		};
		fHistoryForwardAction.setImageDescriptor(ImagePool.HISTORY_FORWARD_ENABLED_ICON);
		fHistoryForwardAction.setDisabledImageDescriptor(ImagePool.HISTORY_FORWARD_DISABLED_ICON);
		fHistoryForwardAction.setEnabled(false);
		
		toolBarManager.add(fHistoryDropDownAction);
	}

	/**
	 * Does nothing here. It is called with the new current item after an item is picked or Back or
	 * Forward moves, but setInput does not call it.
	 */
	protected void handleSelected(Object object) {
		
	}

	protected void saveState(IMemento memento) {
		
	}

	/**
	 * Sorts a copy of the history by last access, highest first, and cleans up every item beyond
	 * the first five. Collections.sort is stable, so equal access values keep history order: with
	 * eight HistoryItem entries, all 0, indices 5 to 7 are cleaned up, which are the three oldest.
	 */
	protected void pruneCache() {
		// cleanup the cache
		ArrayList<IHistoryItem> historyItems = new ArrayList<IHistoryItem>(fHistory.size());
		for (Iterator iter = fHistory.iterator(); iter.hasNext();) {
			Object item = iter.next();
			if (item instanceof IHistoryItem) {
				historyItems.add((IHistoryItem) item);
			}
		}
		Collections.sort(historyItems, new Comparator<IHistoryItem>() {
			public int compare(IHistoryItem s1, IHistoryItem s2) {
				return (s1.getLastCacheAccess() < s2.getLastCacheAccess()) ? 1
						: (s1.getLastCacheAccess() == s2.getLastCacheAccess()) ? 0
								: -1;
			}
		});
		for (int i=MAX_NUMBER_OF_CACHED_QUERIES; i<historyItems.size(); i++) {
			 historyItems.get(i).cleanUp();
		} 
	}

	protected void setInput(IHistoryItem oldInput, IHistoryItem newInput) {
		
		// A new input drops forward history, and the old input goes to the top of the back stack.
		// The new input moves to the front of the history and becomes current; a null new input
		// leaves the current item unchanged.
		fForwardStack.clear();
		if (oldInput != null) {
			fBackwardStack.remove(oldInput);
			fBackwardStack.add(oldInput);
		} 
		if (newInput != null) {
			fHistory.remove(newInput);
			fBackwardStack.remove(newInput);
			fHistory.add(0, newInput);
			fCurrentItem = newInput;
		}
		refresh();
	}

	protected IHistoryItem getCurrentItem() {
		return fCurrentItem;
	}

	
	private void moveForward() {
		if (fForwardStack.isEmpty()) {
			return;
		}
		if (getCurrentItem() != null) {
			// The item being left goes onto the back stack, so Back returns to it.
			fBackwardStack.add(getCurrentItem());
		}
		fCurrentItem = fForwardStack.remove(0);
		refresh();
		handleSelected(fCurrentItem);
	}


	private void moveBackward() {
		if (fBackwardStack.isEmpty()) {
			return;
		}
		if (getCurrentItem() != null) {
			// The item being left is appended to the end of the forward stack.
			fForwardStack.add(getCurrentItem());
		}
		// pop takes the newest back entry, the same one the Back tooltip named.
		fCurrentItem = fBackwardStack.pop();
		refresh();
		handleSelected(fCurrentItem);
	}
}
