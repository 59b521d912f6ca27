/*
 * Builds a dojo popup Menu from the items of an IPopupMenuManager, picking a widget kind for each
 * item from its style bits and keeping widgets in step with later property changes of items that
 * report them. create() registers key-down and key-up listeners for a modifier key, which toggle
 * alt mode on every collected IAltActionItem, and then builds the menu. Sub menus are built
 * recursively through internalCreateMenu, and DeferredMenuListener refills a deferred sub menu
 * once its manager reports new items. Destroying any returned Menu deregisters both key listeners
 * and empties fItems.
 */
package com.ibm.team.rtc.foundation.web.ui.toolbar;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.CheckedMenuItem;
import com.ibm.jdojo.dijit.CheckedMenuItem.CheckedMenuItemAttrs;
import com.ibm.jdojo.dijit.CheckedMenuItem.IChangeCallback;
import com.ibm.jdojo.dijit.MenuItem;
import com.ibm.jdojo.dijit.MenuSeparator;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IDeferredPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.actions.IMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager.Properties;
import com.ibm.team.rtc.foundation.api.ui.actions.IPropertyChangeEventProvider;
import com.ibm.team.rtc.foundation.api.ui.actions.IPropertyListener;
import com.ibm.team.rtc.foundation.api.ui.actions.Property;
import com.ibm.team.rtc.foundation.web.ui.Platform;
import com.ibm.team.rtc.foundation.web.ui.actions.IAltActionItem;
import com.ibm.team.rtc.foundation.web.ui.service.IKeyBindingService;
import com.ibm.team.rtc.foundation.web.ui.service.IKeyBindingService.IKeyListener;
import com.ibm.team.rtc.foundation.web.ui.service.IKeyBindingService.IKeyListenerHandle;
import com.ibm.team.rtc.foundation.web.ui.widgets.IconUrlMenuItem;
import com.ibm.team.rtc.foundation.web.ui.widgets.IconUrlMenuItem.IconUrlMenuItemAttrs;
import com.ibm.team.rtc.foundation.web.ui.widgets.JDeferredPopupMenuItem;
import com.ibm.team.rtc.foundation.web.ui.widgets.JDeferredPopupMenuItem.JDeferredPopupMenuItemAttrs;
import com.ibm.team.rtc.foundation.web.ui.widgets.JPopupMenuItem;
import com.ibm.team.rtc.foundation.web.ui.widgets.JPopupMenuItem.JPopupMenuItemAttrs;
import com.ibm.team.rtc.foundation.web.ui.widgets.SectionMenuItem;
import com.ibm.team.rtc.foundation.web.ui.widgets.SectionMenuItem.SectionMenuItemAttrs;
import com.ibm.team.rtc.foundation.web.ui.widgets.ToolbarMenuItem;
import com.ibm.team.rtc.foundation.web.ui.widgets.ToolbarMenuItem.ToolbarMenuItemAttrs;

public class PopupMenu extends DojoObject implements IPropertyListener<IAbstractItem, Property> {

	private IPopupMenuManager fManager;
	
	/**
	 * Item id to widget, filled in createMenuItem only for items that provide property change
	 * events, and read by onPropertyChange to find the widget to update.
	 */
	private JSMap<_Widget> fItemIdToWidget = new JSMap<_Widget>();
	
	/**
	 * Items of the top menu and of each sub menu built through internalCreateMenu; items created
	 * by a DeferredMenuListener refill are not pushed here, so the key listeners do not reach
	 * them.
	 */
	private IMenuItem[] fItems;
	
	private IKeyListenerHandle fOnAltKeyDownHandle;
	private IKeyListenerHandle fOnAltKeyUpHandle;

	public PopupMenu(IPopupMenuManager manager) {
		fManager = manager;
		fItems = JSArrays.<IMenuItem>create();
	}
	
	/**
	 * The key listener handles stored here are released only when a returned Menu is destroyed.
	 */
	public Menu create() {
		IKeyBindingService keyBindingService = Platform.getInstance().getService(IKeyBindingService.class);
		// key code 18 (Alt) on Mac, 17 (Ctrl) elsewhere
		int modifierKey = dojo.isMac() ? 18 : 17;
		fOnAltKeyDownHandle = keyBindingService.registerKey(modifierKey, KeyboardEventType.KEY_DOWN, new IKeyListener() {
			public void handle(KeyboardEvent event) {
				// Reads fItems when the key event fires, so items collected after registration are
				// included.
				for (IMenuItem item : fItems) {
					if (item instanceof IAltActionItem) {
						((IAltActionItem)item).setAltMode(true);
					}
				}
			}
		});
		
		fOnAltKeyUpHandle = keyBindingService.registerKey(modifierKey, KeyboardEventType.KEY_UP, new IKeyListener() {
			public void handle(KeyboardEvent event) {
				for (IMenuItem item : fItems) {
					if (item instanceof IAltActionItem) {
						((IAltActionItem)item).setAltMode(false);
					}
				}
			}
		});
		
		return internalCreateMenu(fManager);
	}
	
	/**
	 * Reached through Menu.destroy and assumes create() has set both handles; the emptied array
	 * stops later key events from reaching old items.
	 */
	private void destroy() {
		fOnAltKeyDownHandle.deregister();
		fOnAltKeyUpHandle.deregister();
		fItems = new IMenuItem[0];
	}

	/**
	 * Sources with no registered widget are ignored; newValue must be a String for Name and a
	 * non-null Boolean for Enabled and Checked, since it is cast and unboxed.
	 */
	public void onPropertyChange(IAbstractItem source, Property property, Object newValue) {
		_Widget widget = fItemIdToWidget.get(source.getId());
		if (widget != null) {
			switch (property) {
			case Name: updateName(widget, (String) newValue); break;
			case Enabled: updateEnabled(widget, ((boolean)(Boolean) newValue)); break;
			case Checked: updateChecked(widget, ((boolean)(Boolean) newValue)); break;
			}
		}
	}
	
	/**
	 * The update methods change only MenuItem widgets and leave any other widget kind as it is.
	 */
	private void updateName(_Widget widget, String newValue) {
		if (widget instanceof MenuItem) {
			widget.set(/*NON NLS*/"label", newValue);
		}
	}
	
	private void updateEnabled(_Widget widget, boolean enabled) {
		if (widget instanceof MenuItem) {
			widget.set(/*NON NLS*/"disabled", !enabled);
		}
	}
	
	private void updateChecked(_Widget widget, boolean checked) {
		if (widget instanceof MenuItem) {
			widget.set(/*NON NLS*/"checked", checked);
		}
	}

	/**
	 * Setting fOuter on every menu, sub menus included, means destroying any one of them calls
	 * destroy on this PopupMenu. Items whose style matches no case get a null widget and are
	 * skipped. A sub menu's items are pushed into fItems during the recursive createMenuItem call,
	 * so they land before the items of their parent.
	 */
	private Menu internalCreateMenu(IPopupMenuManager manager) {
		Menu result= new Menu();
		result.fOuter = this;		
		IMenuItem[] items = manager.getItems();
		for(IMenuItem item : items) {
			_Widget menuItem= createMenuItem(item);
			if (menuItem != null) {
				result.addChild(menuItem);
				result.own(menuItem);
			}
		}
		JSArrays.pushArray(fItems, items);		
		return result;
	}
	
	private _Widget createMenuItem(IMenuItem item) {
		_Widget result = null;
		// style bit masks, checked in order of precedence
		if (hasStyle(item, 9)) {
			result = createSubMenuAsToolbar(item);
		} else if (hasStyle(item, 1)) {
			result = createActionMenuItem(item);
		} else if (hasStyle(item, 2)) {
			result = createActionMenuItem(item);
		} else if (hasStyle(item, 4)) {
			result = createCheckBoxActionMenuItem(item);
		} else if (hasStyle(item, 8)) {
			result = createSubMenu(item);
		} else if (hasStyle(item, 48)) {
			result = createGroupMenuItem(item);
		} else if (hasStyle(item, 32)) {
			result = createActionMenuItem(item);
		} else if (hasStyle(item, 16)) {
			result = new MenuSeparator();
		} 
		
		// Registering here is what lets onPropertyChange later reach this widget; items that
		// provide no events keep their initial state.
		if (result != null && item instanceof IPropertyChangeEventProvider) {
			((IPropertyChangeEventProvider)item).addPropertyListener(this);
			fItemIdToWidget.put(item.getId(), result);
		}
		
		return result;
	}

	/**
	 * The click runs the default action only when one exists and canHandle() is true at click
	 * time.
	 */
	private static _Widget createSubMenuAsToolbar(final IMenuItem item) {
		assert(item instanceof IPopupMenuItem);
		final IPopupMenuItem popupMenuItem= (IPopupMenuItem) item;
		ToolbarMenuItemAttrs params = new ToolbarMenuItemAttrs(item.getName(), item.getIconUrl(), popupMenuItem.getPopupMenu()); 
		ToolbarMenuItem result = new ToolbarMenuItem(params);
		result.onClick = new IEventHandler<MouseEvent> () {
			public void handle(MouseEvent event) {
				IAbstractItem defaultAction= popupMenuItem.getDefaultAction();
				if (defaultAction != null && defaultAction.canHandle()) {
					defaultAction.handle();
				}
			}};
		return result;
	}	
	
	private static _Widget createGroupMenuItem(IMenuItem item) {
		SectionMenuItemAttrs params = new SectionMenuItemAttrs(item.getName()); 
		SectionMenuItem sectionMenu = new SectionMenuItem(params); 
		return sectionMenu;
	}
	
	private static _Widget createActionMenuItem(final IMenuItem item) {
		// The name is HTML-escaped for the label, and the disabled state is a snapshot of
		// canHandle(); later changes arrive only through an Enabled property event.
		IconUrlMenuItemAttrs params = new IconUrlMenuItemAttrs(Html.escape(item.getName()), item.getIconUrl());
		IconUrlMenuItem result = new IconUrlMenuItem(params);
		result.set(/*NON NLS*/"disabled", !item.canHandle());
		result.onClick= new IEventHandler<MouseEvent> () {
			public void handle(MouseEvent event) {
				// Suppresses the browser's default handling of the click before running the item.
				event.preventDefault();
				item.handle();
			}};
		return result;
	}

	private static _Widget createCheckBoxActionMenuItem(final IMenuItem item) {
		// The callback ignores the new checked value and only calls item.handle(), so the item
		// decides its own state.
		CheckedMenuItemAttrs params = new CheckedMenuItemAttrs(Html.escape(item.getName())).checked(item.isChecked()).
				onChange(new IChangeCallback() {
					public 	void invoke(boolean checked) {
						item.handle();
					}}); 
		CheckedMenuItem result = new CheckedMenuItem(params); 
		return result;
	}
	
	/**
	 * Falls back to a plain action item when the item is not an IPopupMenuItem or a non-deferred
	 * manager is null or empty; a deferred manager always gets a sub menu, even an empty one, to
	 * be filled later.
	 */
	private _Widget createSubMenu(IMenuItem item) {
		if (! (item instanceof IPopupMenuItem)) {
			return createActionMenuItem(item);
		}
		IPopupMenuManager manager= ((IPopupMenuItem)item).getPopupMenu();
		boolean isDeferred= manager instanceof IDeferredPopupMenuManager;
		if (! isDeferred && (manager == null || manager.isEmpty())) {
			return createActionMenuItem(item);
		}
		Menu subMenu= internalCreateMenu(manager);

		String name = Html.escape(item.getName());
		String iconUrl= item.getIconUrl();
		if (isDeferred) {
			// The listener holds the empty sub menu and removes itself after the first ITEMS
			// event.
			manager.addPropertyListener(new DeferredMenuListener(this, subMenu));
			return new JDeferredPopupMenuItem(new JDeferredPopupMenuItemAttrs(name, iconUrl, ((IDeferredPopupMenuManager)manager)).popup(subMenu));
		}
		return new JPopupMenuItem(new JPopupMenuItemAttrs(name, iconUrl).popup(subMenu));
	}
	
	protected static <T extends IAbstractItem> boolean hasStyle(T item, int style) {
		// True only when every bit of style is set: a style of 48 passes for 48, but 16 gives 16 &
		// 48 = 16, not 48, and fails.
		if ((item.getStyle() & style) == style) {
			return true;
		}
		return false;
	}

	/**
	 * Property listener attached to the manager of a deferred sub menu.
	 * When the manager's items change, the menu is refilled with them
	 * and the listener removes itself.
	 */
	private static class DeferredMenuListener extends DojoObject implements IPropertyListener<IPopupMenuManager, Properties> {
		
		private PopupMenu fOuter;
		private Menu fMenu;
		
		public DeferredMenuListener(PopupMenu outer, Menu menu) {
			fOuter= outer;
			fMenu= menu;
		}
		
		public void onPropertyChange(IPopupMenuManager source, Properties property, Object newValue) {
			if (Properties.ITEMS != property) {
				return;
			}
			// Old children are removed and destroyed before the new items are added, so a refill
			// replaces rather than appends.
			_Widget[] children= fMenu.getChildren();
			for (_Widget widget : children) {
				fMenu.removeChild(widget);
				widget.destroy(true);
			}
			IMenuItem[] items = source.getItems();
			for(IMenuItem item : items) {
				_Widget menuItem= fOuter.createMenuItem(item);
				if (menuItem != null) {
					fMenu.addChild(menuItem);
					fMenu.own(menuItem);
				}
			}
			// Focus moves only when the refill produced at least one widget.
			if (fMenu.hasChildren()) {
				fMenu.focus();
			}
			source.removePropertyListener(this);
		}
		
	}
	
	public static class Menu extends com.ibm.jdojo.jazz.ui.Menu {
		
		protected PopupMenu fOuter;
		
		/**
		 * The private constructor leaves PopupMenu as the only creator, which is what sets fOuter.
		 */
		private Menu() {
		}
		
		@Override
		public void destroy(boolean preserveDom) {
			if (fOuter != null) {
				fOuter.destroy();
			}
			super.destroy(preserveDom);
		}
	}
}
