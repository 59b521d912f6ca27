package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractIdAction;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;

/**
 * Action that tells the hierarchy widget to load all items before trying to expand
 * them.
 * 
 *
 */
public class ExpandAllAction extends AbstractIdAction   {

	/**
	 * Expanding is done by listeners on this loader, for example the one from
	 * newItemLoadedListener, not by this action itself.
	 */
	protected final AllItemsLoader fItemLoader;

	/**
	 * Creates the action which forces the load of all remaining items.
	 * 
	 * @param viewModel	The {@link ViewModel} this action is working with.
	 * @param itemLoader The loader used to load all remaining items.
	 */
	public ExpandAllAction(ViewModel viewModel, AllItemsLoader itemLoader) {
		super("expand.all",1); //$NON-NLS-1$
		setIcon(EditorActionsImagePool.EXPAND_ALL);
		setName("Expand All");
		// Always enabled, whatever the load state.
		setCanHandle(true);
		this.fItemLoader = itemLoader;
	}

	/**
	 * Creates a listener that sets the expansion state of the item to <code>expanded</code>.
	 * 
	 * @param viewModel The {@link ViewModel} this action is working with.
	 * 
	 * @return The listener responsible to set the expansion state of all loaded items to expanded
	 */
	public static AllItemsLoader.IItemLoadedListener newItemLoadedListener(final ViewModel viewModel) {
		// The caller must register this with the loader. Each entry is expanded as it arrives, not
		// after the whole load finishes.
		return new AllItemsLoader.IItemLoadedListener() {
			
			@Override
			public void itemLoaded(IViewEntry<?> entry) {
				viewModel.setEntryExpandState(entry, true);
			}
		};
	}
	
	@Override
	public void handle() {
		// Only starts loading. Without a listener from newItemLoadedListener on the loader,
		// nothing expands.
		fItemLoader.loadAllItems();
	}
	
	/**
	 * Adds a listener that is notified once all remaining items (in the underlying plan) are loaded.
	 * 
	 * @param listener The listener in question.
	 */
	public void addListener(AllItemsLoader.IAllItemsLoadedListener listener) {
		// Listeners go on the loader itself, so anyone else holding the same loader notifies them
		// too.
		this.fItemLoader.addListener(listener);
	}
	
	/**
	 * Removes the listener from the item loader's listeners list.
	 * @param listener The listener to remove.
	 */
	public void removeListener(AllItemsLoader.IAllItemsLoadedListener listener) {
		this.fItemLoader.removeListener(listener);
	}
}
