/*
 * A drop-down back action over an UndoStack. Its drop-down menu holds one push action per back
 * entry, labelled by the label provider. The menu is rebuilt and the enabled state is reset
 * whenever the stack reports PROP_CHANGED or the labels change. Both the button and the menu items
 * report navigation by notifying this button's listeners with the chosen entry as source.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * Button widget used for navigating objects in a part/page.
 * 
 */
public class BackButton extends AbstractActionExt {

	private IViewerLabelProvider labelProvider;
	/**
	 * Ignores every stack property except UndoStack.PROP_CHANGED.
	 */
	private IChangeListener changeListener = new IChangeListener() {
		public void changed(Object source, Object property) {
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

	private UndoStack undoStack;
	/**
	 * Rebuilt from scratch by each refresh.
	 */
	private MenuExt menu = new MenuExt();
	private ChangeListenerList listeners = new ChangeListenerList();

	/**
	 * Registers on both the stack and the label provider; dispose() must be called to remove those
	 * listeners.
	 */
	public BackButton(UndoStack undoStack, IViewerLabelProvider labelProvider) {
		super(ImagePool.BACK, Messages.BackButton_0);
		this.undoStack = undoStack;
		this.labelProvider = labelProvider;

		undoStack.addListener(changeListener);
		labelProvider.addListener(labelChangeListener);

		refresh();
	}

	public void addListener(IChangeListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public int getStyle() {
		return SWT.DROP_DOWN;
	}

	/**
	 * Enabled exactly when the stack has back entries; the menu lists them in the reverse of the
	 * order getBackEntries returns.
	 */
	private void refresh() {
		setEnabled(undoStack.hasBackEntries());

		menu.clear();
		List backEntries = new ArrayList();
		backEntries.addAll(undoStack.getBackEntries());
		Collections.reverse(backEntries);
		for (Iterator iter = backEntries.iterator(); iter.hasNext();) {
			final Object next = iter.next();
			// Starts from an empty text and no image; updateLabel fills in both for the entry.
			ViewerLabel label = new ViewerLabel("", null);
			labelProvider.updateLabel(label, next);
			// With no image the action gets a null descriptor; otherwise the image is wrapped for
			// the current display. Each item's Runnable captures its own entry.
			PushAction nextAction = new PushAction(label.getImage() == null ? null
					: ImageDescriptor.createFromImage(label.getImage(), Display.getCurrent()), label.getText(),
					new Runnable() {
						@Override
						public void run() {
							listeners.notifyListeners(next, null);
						}
					});
			menu.add(nextAction);
		}
	}

	@Override
	public void run() {
		// Notifies listeners with the entry that getEntryAt returns for -1, with a null property.
		listeners.notifyListeners(undoStack.getEntryAt(-1), null);
	}

	@Override
	public IMenuExt getSubmenu() {
		return menu;
	}

	public void dispose() {
		undoStack.removeListener(changeListener);
		labelProvider.removeListener(labelChangeListener);
	}

}
