/*
 * A split button: clicking or pressing a key on the main element fires itemChosen, while the arrow
 * opens a ScrollableMenu popup. The model's values is a bindable list of sections, each a list of
 * MenuItems. Inserted sections are added to the menu, and the value binding shows the current
 * item's icon and label in the main element. Picking a menu item fires menuItemChosen with its
 * section and item index. The menu is closed on blur, on cancel and on execute.
 */
package com.ibm.team.rtc.foundation.web.ui.views;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.MenuItem;
import com.ibm.jdojo.dijit.MenuSeparator;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.popup;
import com.ibm.jdojo.dom.DocumentFragment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.ScrollableMenu;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.ListBindings;

public class ActionDropdownView extends View {
	public static class ActionDropdownViewParams extends View.ViewParams {
		public ActionDropdownViewParams() {
			super((ViewModel) JSConstants.VOID);
		}
	}

	/**
	 * The template path is resolved once, on the prototype, relative to the UI module.
	 */
	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.rtc.foundation.web.ui", "views/templates/ActionDropdownView.html");

	public ActionDropdownView(ActionDropdownViewParams args, HTMLElement domNode) {
		super(args, domNode);
	}

	/**
	 * Filled by _menuItemClicked: the section's index in values and the item's index within that
	 * section.
	 */
	public static class ValueChosenEvent {
		public int sectionIndex;
		public int itemIndex;

		public native ValueChosenEvent sectionIndex(int sectionIndex);
		public native ValueChosenEvent itemIndex(int rowIndex);
	}

	private HTMLElement _dropdownElement;
	private HTMLElement _dropdownArrow;
	/**
	 * One menu per view, reused each time the popup opens.
	 */
	private ScrollableMenu _menu= new ScrollableMenu(new ScrollableMenu.ScrollableMenuAttrs());

	/**
	 * Fires with indices when a popup menu item is picked; itemChosen fires with no payload for
	 * the main element.
	 */
	public EventSource<ValueChosenEvent> menuItemChosen= new EventSource<ValueChosenEvent>();
	public EventSource<Void> itemChosen= new EventSource<Void>();

	public static class ActionDropdownViewModel extends ViewModel {

		public final IBindableList<IList<MenuItem>> values;
		public final IBindable<MenuItem> value;

		public ActionDropdownViewModel(final IBindableList<IList<MenuItem>> values, final IBindable<MenuItem> value, final IBindable<IStatus> status) {
			super(status);			
			this.values= values;
			this.value= value;
		}

	}

	@Override
	protected ActionDropdownViewModel _model() {
		return (ActionDropdownViewModel) super._model();
	}

	@Override
	public void postCreate() {
		super.postCreate();
		
		dojo.addClass(_menu.domNode, "WorkItemScrollableMenu");
		

		// The label goes on the arrow, which is the part that opens the menu.
		if (Undefined.isDefined(_ariaLabel)) {
			dojo.attr(_dropdownArrow, "aria-label", _ariaLabel);
		}
		own(ListBindings.bindWithHandler(_model().values, new Bindings.IHandler<IBindableList.ChangeEvent<IList<MenuItem>>>() {
			@Override
			public void handle(IBindableList.ChangeEvent<IList<MenuItem>> callbackArg) {
				switch (callbackArg.type) {
				case INSERT:
					// Items are always appended at the end of the menu. For example, inserting
					// index 0 with count 3 into a list of 3 sections adds separators after
					// sections 0 and 1 but not after section 2, the last one.
					for (int i= callbackArg.index; i < callbackArg.index + callbackArg.count; i++) {
						for (MenuItem menuItem : _model().values.at(i)) {
							_menu.addChild(menuItem);
						}
						if(i != _model().values.size() - 1) {
							_menu.addChild(new MenuSeparator());
						}
					}
					break;
				// Removed or modified sections leave the menu content as it is.
				case REMOVE:
				case MODIFY:
				}
			}

		}));

		own(Bindings.bindWithHandler(_model().value, new Bindings.IHandler<MenuItem>() {

			@Override
			public void handle(MenuItem t) {
				// Reads the current value from the model rather than the argument, so the value
				// must be non-null for its iconClass and label to be read.
				MenuItem value= _model().value.getValue();
				DocumentFragment fragment= dojo.doc.createDocumentFragment();
				fragment.appendChild((Node) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(value.iconClass)));
				fragment.appendChild(dojo.doc.createTextNode(value.label));
				// Position.only replaces whatever the main element showed before.
				dojo.place(fragment, _dropdownElement, dojo.Position.only);
			}

		}));
		
		// Captured as the popup's parent, since inside the handler classes this refers to the
		// handler.
		final _Widget that= this;

		connect(_dropdownElement, MouseEventType.MOUSE_DOWN, new IEventHandler<MouseEvent>(){

			@Override
			public void handle(MouseEvent me) {
				_itemChoosen(me);
			}

		});
		
		connect(_dropdownElement, KeyboardEventType.KEY_DOWN, new IEventHandler<KeyboardEvent>(){

			@Override
			public void handle(KeyboardEvent ke) {
				// Enter or space
				if(ke.keyCode == 13 || ke.keyCode == 32){
					_itemChoosen(ke);
				}
			}

		});


		connect(_dropdownArrow, MouseEventType.MOUSE_DOWN, new IEventHandler<MouseEvent>(){

			@Override
			public void handle(MouseEvent me) {
				_dropDownArrowChosen(me, that);	
			}

		});

		connect(_dropdownArrow, KeyboardEventType.KEY_DOWN, new IEventHandler<KeyboardEvent>(){

			@Override
			public void handle(KeyboardEvent ke) {
				// Enter, space, up arrow or down arrow
				if(ke.keyCode == 13 || ke.keyCode == 32 || ke.keyCode == 38 || ke.keyCode == 40){
					_dropDownArrowChosen(ke, that);
				}
			}

		});

		// Method names are given as strings, in dojo style: losing focus closes the menu, and a
		// menu click passes the clicked MenuItem to _menuItemClicked.
		connect(this, "_onBlur", "_closeMenu");
		connect(_menu, "onItemClick", "_menuItemClicked");

	}
	
	private void _itemChoosen(Event event) {
		// dojo.stopEvent prevents the default action and stops propagation, so the key or mouse
		// event does nothing else.
		dojo.stopEvent(event);
		_closeMenu();
		itemChosen.fire(null);
	}

	private void _dropDownArrowChosen(Event event, final _Widget that) {
			dojo.stopEvent(event);
			dojo.addClass(_dropdownArrow, "Pressed");
			// The popup is placed around the whole view's domNode; both cancel and execute close
			// it and return focus to the arrow.
			popup.open(new popup.PopupArgs()
			.popup(_menu)
			.onCancel(new popup.IPopupCallback() { 
				@Override
				public void run() { 
					_closeMenu();
					_dropdownArrow.focus();
				} 
			})
			.parent(that)
			.around(domNode)
			.onExecute(new popup.IPopupCallback() { 
				@Override
				public void run() { 
					_closeMenu();
					_dropdownArrow.focus();
				} 
			}));
			// Focus moves into the menu so the keyboard can navigate its items.
			_menu.focus();		
	}

	private void _closeMenu() {
		dojo.removeClass(_dropdownArrow, "Pressed");
		popup.close(_menu);
	}

	/**
	 * Sections are searched in order and the first one that contains the item wins; an item found
	 * in no section fires no event.
	 */
	private void _menuItemClicked(MenuItem menuItem) {
		for (int i= 0; i < _model().values.size(); i++) {
			IList<MenuItem> section= _model().values.at(i);
			int itemIndex= section.indexOf(menuItem);
			if (itemIndex != -1) {
				menuItemChosen.fire(new ValueChosenEvent().sectionIndex(i).itemIndex(itemIndex));
				return;
			}
		}
	}
}
