/*
 * Wraps a JFace IAction so it can be used where an IActionExt is expected. Reads go straight to
 * the wrapped action; IAction styles are mapped to SWT styles and a null tooltip is returned as
 * empty. A JFace property listener sits on the wrapped action only while at least one
 * IChangeListener is registered. It turns CHECKED, IMAGE, TEXT, TOOL_TIP_TEXT and ENABLED events
 * into selection, appearance and enablement notifications. Visibility has no IAction counterpart,
 * so it is held here and changes only through setVisible.
 */
package com.ibm.team.repository.rcp.ui.internal.menus;

import com.ibm.team.repository.rcp.common.ChangeListenerList;
import com.ibm.team.repository.rcp.common.IChangeListener;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;

final class ActionToActionExtAdapter implements IActionExt {

	private IAction toWrap;
	private boolean isVisible = true;
	private ChangeListenerList listeners = new ChangeListenerList();
	
	private IPropertyChangeListener changeListener = new IPropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent event) {
			String property = event.getProperty();
			
			// Any other property is ignored; e.g. a TEXT change reaches listeners as
			// PROP_APPEARANCE.
			if (property.equals(IAction.CHECKED)) {
				fire(PROP_SELECTED);
			} else if (property.equals(IAction.IMAGE) || property.equals(IAction.TEXT) || property.equals(IAction.TOOL_TIP_TEXT)) {
				fire(PROP_APPEARANCE);
			} else if (property.equals(IAction.ENABLED)) {
				fire(PROP_ENABLEMENT);
			}
		}

		public void fire(Object property) {
			listeners.notifyListeners(ActionToActionExtAdapter.this, property);
		}
		
	};
	
	public ActionToActionExtAdapter(IAction toConvert) {
		toWrap = toConvert;
		
		// Drop-down, unspecified and menu-creator actions are rejected because this adapter offers
		// no submenu; getSubmenu() returns null.
		if (toConvert.getStyle() == IAction.AS_DROP_DOWN_MENU ||
				toConvert.getStyle() == IAction.AS_UNSPECIFIED || 
				(toConvert.getMenuCreator() != null)) {
			throw new IllegalArgumentException("IActions with IMenuCreators cannot be converted into IActionExt"); //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.internal.menus.IActionExt#getId()
	 */
	public String getId() {
		return toWrap.getId();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.internal.menus.IActionExt#getHoverImage()
	 */
	public ImageDescriptor getHoverImage() {
		return toWrap.getHoverImageDescriptor();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.internal.menus.IActionExt#getImage()
	 */
	public ImageDescriptor getImage() {
		return toWrap.getImageDescriptor();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.internal.menus.IActionExt#getDisabledImage()
	 */
	public ImageDescriptor getDisabledImage() {
		return toWrap.getDisabledImageDescriptor();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.internal.menus.IActionExt#getSelection()
	 */
	public boolean getSelection() {
		// Only check-box actions report a selection; a checked radio action still yields false
		// here.
		if (toWrap.getStyle() == IAction.AS_CHECK_BOX) {
			return toWrap.isChecked();
		}
		return false;
	}

	public void addChangeListener(IChangeListener listener) {
		// The first registration hooks the wrapped action, so an adapter with no listeners leaves
		// no listener on it.
		if (listeners.isEmpty()) {
			toWrap.addPropertyChangeListener(changeListener);
		}
		
		listeners.add(listener);
	}

	public void removeChangeListener(IChangeListener listener) {
		// The guard stops an unregistered remove on an empty list from detaching the property
		// listener a second time.
		if (listeners.isEmpty()) {
			return ;
		}
		
		listeners.remove(listener);
		
		if (listeners.isEmpty()) {
			toWrap.removePropertyChangeListener(changeListener);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.internal.menus.IActionExt#run()
	 */
	public void run() {
		toWrap.run();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.internal.menus.IActionExt#getStyle()
	 */
	public int getStyle() {
		// Example: AS_RADIO_BUTTON becomes SWT.RADIO. Drop-down and unspecified styles were
		// rejected in the constructor, so SWT.NONE comes only from other style values.
		switch (toWrap.getStyle()) {
			case IAction.AS_PUSH_BUTTON:
				return SWT.PUSH;
			case IAction.AS_CHECK_BOX:
				return SWT.CHECK;
			case IAction.AS_RADIO_BUTTON:
				return SWT.RADIO;
		}
	
		return SWT.NONE;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.internal.menus.IActionExt#getSubmenu()
	 */
	public IMenuExt getSubmenu() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.internal.menus.IActionExt#getText()
	 */
	public String getText() {
		return toWrap.getText();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.internal.menus.IActionExt#getTooltipText()
	 */
	public String getTooltipText() {
		String result = toWrap.getToolTipText();
		// IActionExt callers get an empty string instead of null when the action has no tooltip.
		if (result == null) {
			return ""; //$NON-NLS-1$
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.internal.menus.IActionExt#isEnabled()
	 */
	public boolean isEnabled() {
		return toWrap.isEnabled();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.internal.menus.IActionExt#isVisible()
	 */
	public boolean isVisible() {
		// there's no listener for isVisible - just return what the user wants for now.
		return isVisible;
	}

	/**
	 * Fires PROP_VISIBILITY with this adapter as source, and only when the value actually changes.
	 */
	public void setVisible(boolean visible) {
		// Since we can't listen for actual changes, we'll do visibility on our own.
		if (visible != isVisible) {
			isVisible = visible;
			listeners.notifyListeners(this, IActionExt.PROP_VISIBILITY);
		}
	}
}
