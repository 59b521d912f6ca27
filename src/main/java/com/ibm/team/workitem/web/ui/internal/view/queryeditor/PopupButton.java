package com.ibm.team.workitem.web.ui.internal.view.queryeditor;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.annotations.Stub;

/**
 * Popup button provides a mechanism for providing a list of operations that
 * may be performed on the button's clients.  This widget uses a drop-down
 * button to retrieve the menu.
 *
 */

@Stub
public class PopupButton extends _Widget {

	/**
	 * The callback runs when the user picks a menu entry.
	 */
	public static class PopupButtonParameters extends _Widget._WidgetParameters {
		/**
		 * Names the field of each value that is shown as its label; SectionContainer passes "name"
		 * by default.
		 */
		public String labelProperty;
		public String menuLabel;
		public IEventHandler<?> callback;
	}

	public Object labelSpan;
	public Object templatePath;

	public PopupButton(PopupButtonParameters args) {		
	}

	
	@Override
	public native void postCreate();


	public native void destroy();

	/**
	 * SectionContainer passes an array of menu item strings here.
	 */
	public native void setValues(Object values);

	public native Object getSelection();

	public native void setSelection(Object dto);

	protected Object _menuWidget;
	protected Object _currentSelection;
	protected Object _defaultValue;

	protected native Object _createMenuItem(Object val);

	protected native void _updateSelection(Object selection);
	
	public native void onShowMenu(Object e);

	public native void onSelect(Object select);
}
