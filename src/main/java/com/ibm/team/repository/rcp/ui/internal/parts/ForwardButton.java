/*
 * Provides a drop-down toolbar action whose submenu lists the undo stack's forward entries. It
 * listens to both the undo stack and the label provider, and either kind of change calls refresh,
 * which rebuilds the enabled state and the submenu. Neither the button nor a menu item moves the
 * stack itself; each one only notifies the registered change listeners, passing the chosen entry
 * as the source. dispose removes the two listeners that the constructor added.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.common.ChangeListenerList;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.ImagePool;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.menus.AbstractActionExt;
import com.ibm.team.repository.rcp.ui.internal.menus.IMenuExt;
import com.ibm.team.repository.rcp.ui.internal.menus.MenuExt;
import com.ibm.team.repository.rcp.ui.internal.menus.PushAction;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.widgets.Display;

/**
 * Action for going forward in undo stack
 */
public class ForwardButton extends AbstractActionExt {

	private UndoStack undoStack;
	private IViewerLabelProvider labelProvider;
	
	private IChangeListener changeListener = new IChangeListener() {
		public void changed(Object source, Object property) {
			// Only the stack's PROP_CHANGED property triggers a rebuild, compared by identity, so
			// any other property is ignored.
			if (property == UndoStack.PROP_CHANGED) {
				refresh();
			}
		}
	};
	
	private ILabelProviderListener labelChangeListener = new ILabelProviderListener() {
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			refresh();
		}
	};
	
	private MenuExt menu = new MenuExt();
	private ChangeListenerList listeners = new ChangeListenerList();
	
	/**
	 * Construct
	 * @param undoStack
	 */
	public ForwardButton(UndoStack undoStack, IViewerLabelProvider labelProvider) {
		super(ImagePool.FORWARD, Messages.ForwardButton_0);
		this.undoStack = undoStack;
		this.labelProvider = labelProvider;
		undoStack.addListener(changeListener);
		labelProvider.addListener(labelChangeListener);
		// Syncs the enabled state and menu with the stack before any change event arrives.
		refresh();
	}
	
	/**
	 * Add a change listener
	 * @param listener
	 */
	public void addListener(IChangeListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Remove a change listener
	 * @param listener
	 */
	public void removeListener(IChangeListener listener) {
		listeners.remove(listener);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.internal.menus.AbstractActionExt#getStyle()
	 */
	public int getStyle() {
		return IAction.AS_DROP_DOWN_MENU;
	}

	/**
	 * Re-synch with undo
	 */
	private void refresh() {
		setEnabled(undoStack.hasForwardEntries());
		// Clearing first keeps repeated refreshes from piling up items from earlier rebuilds.
		menu.clear();
		
		List backEntries = undoStack.getForwardEntries();
		for (Iterator iter = backEntries.iterator(); iter.hasNext();) {
			final Object next = iter.next();
			// Each entry gets a fresh label filled by the provider; a null image yields a null
			// descriptor instead of calling createFromImage.
			ViewerLabel label = new ViewerLabel("", null);
			labelProvider.updateLabel(label, next);
			PushAction nextAction = new PushAction(label.getImage() == null ? null : ImageDescriptor.createFromImage(label.getImage(), Display.getCurrent()),
							    				   label.getText(),
							    				   new Runnable() {
								    					public void run() {
								    						// next is final so each runnable captures its own
								    						// entry as the notification source.
								    						listeners.notifyListeners(next, null);
								    					}});
			menu.add(nextAction);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// Notifies listeners with the entry at index 1 of the undo stack.
		listeners.notifyListeners(undoStack.getEntryAt(1), null);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.internal.menus.AbstractActionExt#getSubmenu()
	 */
	public IMenuExt getSubmenu() {
		return menu;
	}
	
	/**
	 * Clean-up
	 */
	public void dispose() {
		undoStack.removeListener(changeListener);
		labelProvider.removeListener(labelChangeListener);
	}
}
