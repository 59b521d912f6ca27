/*
 * Keeps an ordered list of toolbar items and mirrors it as dojo widgets inside a Toolbar. Items
 * can be added or removed at any time, but widgets exist only once create() has built the Toolbar,
 * which then makes a widget for each listed item through the nested factory. Widgets are kept by
 * item id so that later removals, resets and property changes can find them. The manager listens
 * to items that publish property changes and pushes checked, enabled, icon and name updates onto
 * the matching widget. destroy() drops the listeners, the items and the id map, and destroys the
 * Toolbar.
 */
package com.ibm.team.rtc.foundation.web.ui.toolbar;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.Toolbar;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.actions.IPropertyChangeEventProvider;
import com.ibm.team.rtc.foundation.api.ui.actions.IPropertyListener;
import com.ibm.team.rtc.foundation.api.ui.actions.IToolBarItem;
import com.ibm.team.rtc.foundation.api.ui.actions.Property;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.ui.util.Destroyables;
import com.ibm.team.rtc.foundation.web.ui.widgets.AbstractFormWidget;
import com.ibm.team.rtc.foundation.web.ui.widgets.ActionLink;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckBox;
import com.ibm.team.rtc.foundation.web.ui.widgets.DropDownButton;
import com.ibm.team.rtc.foundation.web.ui.widgets.FlatButton;
import com.ibm.team.rtc.foundation.web.ui.widgets.PushButton;
import com.ibm.team.rtc.foundation.web.ui.widgets.Separator;

public class ToolbarManager extends Destroyable implements IPropertyListener<IToolBarItem, Property> {
	
	private static final String SEPARATOR_CLASS = "com-ibm-team-rtc-foundation-web-ui-toolbar-Separator"; //$NON-NLS-1$
	
	/**
	 * Items in the order set by addItemAt; create() walks this list to build the widgets.
	 */
	private JSArray<IToolBarItem> fItems = new JSArray<IToolBarItem>();
	
	/**
	 * Maps an item id to its widget. Only createWidget fills it, so it stays empty until create()
	 * runs and has no entry for an item whose style yields no widget.
	 */
	private JSMap<_Widget> fItemIdsToWidgets = new JSMap<_Widget>();
	
	/**
	 * Null until create() runs; whether it is set decides if addItemAt builds a widget at once.
	 */
	private Toolbar fToolbar;
	
	public void addItem(IToolBarItem item){
		// Appending passes the current length, which clamp leaves unchanged.
		addItemAt(item, fItems.length);
	}
	
	public void addItemAt(IToolBarItem item, int idx){
		// Out-of-range indexes are pinned to the ends: with 4 items, -3 becomes 0 and 10 becomes
		// 4.
		idx = this.clamp(idx, 0, this.fItems.length);
		if (item != null){
			fItems.splice(idx, 0, item);
			// Registering this manager sends the item's later property changes to
			// onPropertyChange.
			if (item instanceof IPropertyChangeEventProvider)
				((IPropertyChangeEventProvider<IToolBarItem, Property>)item).addPropertyListener(this);
			// Before create() the item is only stored, and create() builds its widget later from
			// the list.
			if (this.fToolbar != null){
				this.createWidget(item, idx);
			}
		}
	}
	
	public void create(HTMLElement node) {
		// Only the first call builds the toolbar; later calls do nothing, even when given another
		// node.
		if (fToolbar == null){
			fToolbar = new Toolbar();
			dojo.place(fToolbar.domNode, node);
			for (int i=0;i<fItems.length;i++){
				IToolBarItem item = fItems.get(i);
				this.createWidget(item, i);
			}
		}
	}
	
	@Override
	public void destroy(){
		super.destroy();
		// Listeners are removed so the items stop calling back into this destroyed manager.
		for (IToolBarItem item : fItems.toArray()){
			this.removeChangeListenerFromItem(item);
		}
		this.fItems = new JSArray<IToolBarItem>();
		this.fItemIdsToWidgets.clear();
		if (this.fToolbar != null)
			this.fToolbar.destroy(false);
		
	}
	
	public IToolBarItem getItem(String id) {
		for (int i=0;i<fItems.length;i++){
			IToolBarItem item = fItems.get(i);
			if (item.getId() == id)
				return item;
		}
		// Null when no listed item has the id.
		return null;
	}

	public IToolBarItem[] getItems(){
		return fItems.toArray();
	}
	
	public Toolbar getToolbar(){
		return fToolbar;
	}
			
	public void removeItem(IToolBarItem item){
		String id = item.getId();
		
		int index = this.fItems.indexOf(item);
		// An item that is not in the list is ignored, so removing it a second time does nothing.
		if (index == -1) return;
		
		this.fItems.splice(index, 1);
		this.removeChangeListenerFromItem(item);
		// No widget is found when create() has not run or the factory made none; then only the
		// list and the listener are updated.
		_Widget widget = this.fItemIdsToWidgets.get(id);
		if (widget != null){
			this.fItemIdsToWidgets.remove(id);
			fToolbar.removeChild(widget);
		}
	}
	
	public void resetItem(IToolBarItem item){
		String id = item.getId();
		_Widget widget = this.fItemIdsToWidgets.get(id);
		// Items that have no widget are left untouched.
		if (widget != null){
			// The position is read before removal so that the rebuilt widget goes back into the
			// same slot.
			int idx = fToolbar.getIndexOfChild(widget);
			fToolbar.removeChild(widget);
			widget.destroy(false);
			this.createWidget(item, idx);
		}
	}

	@Override
	public void onPropertyChange(IToolBarItem source, Property property, Object newValue) {
		// The widget is null before create(); each branch tests the widget's type, so a null
		// widget matches none of them and the change is dropped.
		_Widget widget = this.fItemIdsToWidgets.get(source.getId());
		switch(property) {
			case Checked:
				this.updateChecked(widget, (Boolean)newValue);
				break;
			case Enabled:
				if (widget instanceof AbstractFormWidget)
					((AbstractFormWidget)widget).setEnabled((Boolean)newValue);
				break;
			case IconUrl:
				this.updateIconUrl(widget, (String)newValue);
				break;
			case Name:
				this.updateName(widget, (String)newValue);
				break;
			// The remaining properties have no widget counterpart here.
			default:
				break;
		}
	}
	
	private void createWidget(final IToolBarItem item, int idx){
		_Widget widget = ToolbarWidgetFactory.createWidgetFromItem(item);
		
		if (widget != null) {
			// own(...) ties the widget's disposal to this manager through Destroyables.fromWidget.
			this.own(Destroyables.fromWidget(widget));
			fItemIdsToWidgets.put(item.getId(), widget);
			// The item's list index is used as the child index, so the widget lands at that
			// position.
			fToolbar.addChild(widget, idx);
		}
	}

	private int clamp(int value, int min, int max) {
		value = value < min ? min : value;
		value = value > max ? max : value;
		return value;
	}
	
	private void removeChangeListenerFromItem(IToolBarItem item) {
		if (item instanceof IPropertyChangeEventProvider)
			((IPropertyChangeEventProvider<IToolBarItem, Property>)item).removePropertyListener(ToolbarManager.this);
	}
	
	/**
	 * Only the widget kinds that have a checked state are updated; any other widget is ignored.
	 */
	private void updateChecked(Object widget, boolean checked) {
		if (widget instanceof CheckBox) 
			((CheckBox)widget).setChecked(checked);
		else if (widget instanceof DropDownButton)
			((DropDownButton)widget).setChecked(checked);
		else if (widget instanceof FlatButton)
			((FlatButton)widget).setChecked(checked);
	}

	private void updateIconUrl(Object widget, String newValue) {
		if (widget instanceof DropDownButton)
			((DropDownButton)widget).setIconUrl(newValue);
	}

	private void updateName(Object widget, String newValue) {
		if (widget instanceof ActionLink)
			((ActionLink)widget).update(Property.Name, newValue);
		else if (widget instanceof DropDownButton)
			((DropDownButton)widget).setLabel(newValue);
		else if (widget instanceof FlatButton)
			((FlatButton)widget).setLabel(newValue);
	}
	
	private static class ToolbarWidgetFactory extends DojoObject {
		public static _Widget createWidgetFromItem(final IToolBarItem item) {
			// The first matching flag wins, checked in the order 8, 1, 2, 16, 32, 4, so an item
			// with style 40 (8 and 32 set) becomes a drop-down button, not an action link.
			if (ToolbarWidgetFactory.hasStyle(item, 8)) {
				return createDropDownButton(item);
			} else if (ToolbarWidgetFactory.hasStyle(item, 1)) {
				return createFlatButton(item);
			} else if (ToolbarWidgetFactory.hasStyle(item, 2)) {
				return createPushButton(item);
			} else if (ToolbarWidgetFactory.hasStyle(item, 16)){
				return createSeparator();
			} else if (ToolbarWidgetFactory.hasStyle(item, 32)){
				return createActionLink(item);
			} else if (ToolbarWidgetFactory.hasStyle(item, 4)){
				return createCheckBox(item);
			}
			// An item with none of these flags gets no widget.
			return null;
		}

		private static FlatButton createFlatButton(final IToolBarItem item) {
			final FlatButton.FlatButtonParameters params = new FlatButton.FlatButtonParameters(item.getName(), item.getIconUrl(), new AbstractFormWidget.IClickHandler() {
		
				@Override
				public boolean handleClick(MouseEvent event) {
					// The item runs on every click with no canHandle() check, unlike in
					// createActionLink.
					item.handle();
					return false;
				}
			});
			return new FlatButton(params);
		}

		private static PushButton createPushButton(final IToolBarItem item) {
			final PushButton.PushButtonParameters params = new PushButton.PushButtonParameters();
			params.label = item.getName();
			params.onClickHandler = new AbstractFormWidget.IClickHandler() {
		
				@Override
				public boolean handleClick(MouseEvent event) {
					item.handle();
					return false;
				}
			};
			return new PushButton(params);
		}

		private static CheckBox createCheckBox(final IToolBarItem item) {
			final CheckBox.CheckBoxParameters params = new CheckBox.CheckBoxParameters();
			params.label = item.getName();
			params.checked = item.isChecked();
			params.onClickHandler = new AbstractFormWidget.IClickHandler() {
				@Override
				public boolean handleClick(MouseEvent event) {
					item.handle();
					return false;
				}				
			};
			return new CheckBox(params);
		}

		private static DropDownButton createDropDownButton(final IToolBarItem item) {
			final DropDownButton.DropDownButtonParams params = new DropDownButton.DropDownButtonParams(item.getName(), item.getIconUrl());
			// A popup menu item runs its default action on the main click; any other item is used
			// as the action itself.
			params.fOnActionClick = (item instanceof IPopupMenuItem) ? ((IPopupMenuItem) item).getDefaultAction() : (IAbstractItem) item;
			if(item instanceof IPopupMenuItem) {
				params.fPopupMenuCreator = new DropDownButton.IPopupMenuCreator() {
					@Override
					public IPopupMenuManager getPopupMenu() {
						return ((IPopupMenuItem)item).getPopupMenu();
					}
				};
			}
			// Style 40 (8 and 32) shows the item name as the label, while plain style 8 leaves the
			// label null.
			params.fLabel = ToolbarWidgetFactory.hasStyle(item, 32) ? item.getName() : null;
			return new DropDownButton(params);
		}

		private static ActionLink createActionLink(final IToolBarItem item) {
			final ActionLink.ActionLinkParameters params = new ActionLink.ActionLinkParameters();
			params.label = item.getName();
			params.onClick = new IEventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					// The event is stopped first, and the item runs only when canHandle() allows
					// it.
					dojo.stopEvent(event);
					if (item.canHandle())
						item.handle();
				}
			};
			return new ActionLink(params);
		}

		private static Separator createSeparator() {
			Separator separator = new Separator();
			// On a new node toggleClass adds the class, marking the separator as a toolbar
			// separator.
			dojo.toggleClass(separator.domNode, ToolbarManager.SEPARATOR_CLASS);
			return separator;
		}

		private static boolean hasStyle(IToolBarItem item, int style) {
			// Every bit of style must be set: a getStyle() of 40 matches 8 and 32 but not 9.
			if ((item.getStyle() & style) == style)
				return true;
			return false;
		}
	}
}
