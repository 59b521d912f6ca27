package com.ibm.team.workitem.web.ui.internal.view.layout;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class ListWidget extends _Widget implements _Templated {

	/**
	 * Wraps the original mouse or keyboard event with the action and item it applies to. All
	 * fields are final and are set once in the constructor.
	 */
	public static class ActionEvent extends Event {
		/**
		 * Action taken on the resource
		 */
		public final Action action;
		/**
		 * Index of the item in the model
		 */
		public final int itemIndex;
		/**
		 * Value of the item in the model 
		 */
		public final Object itemValue;
		/**
		 * Original event
		 */
		public final Event event;
		
		/**
		 * Create new action event
		 * @param event original event
		 * @param action action
		 * @param itemIndex index of the affected item
		 * @param itemValue value of the affected item
		 */
		public ActionEvent(Event event, Action action, int itemIndex, Object itemValue){
			this.action=action;
			this.itemIndex=itemIndex;
			this.itemValue=itemValue;
			this.event=event;
		}
	}
	
	/**
	 * Filter to apply filter to the specific row.
	 */
	public static interface IFilter extends IJSFunction {
		/**
		 * Check if provided action is applicable for item. 
		 * @param itemIndex index of the item
		 * @param value value of the item
		 * @return <code>true</code> if action should be available, <code>false</code> otherwise.
		 */
		public boolean isApplicable(int itemIndex, Object value);
	}
	
	/**
	 * Action which is taken on a row value and represented by button with 
	 * icon and tooltip displayed when user mouse executes click on it.
	 */
	public static class Action {
		public Action(String name, String hover, String imgUrl){
			this.name=name;
			this.hover=hover;
			this.imgUrl=imgUrl;
		}
		/**
		 * Name of the action
		 */
		public String name;
		/**
		 * Image URL which will be used to symbolize action
		 */
		public String imgUrl;
		/**
		 * Tooltip which is shown when mouse hovers over the action button 
		 */
		public String hover;
		/**
		 * Function which is called when action button is clicked
		 */
		public IEventHandler<ActionEvent> onTrigger;
		/**
		 * Filter which is applied to concrete row
		 */
		public IFilter filter;
	}
	
	/**
	 * Interface defining model for list widget
	 */
	public static interface ListModel {
		/**
		 * Returns size of the model (number of elements in the list to be displayed). 
		 * @return number of elements elements
		 */
		public int size();
		/**
		 * Compute and get the model value at the specified index.
		 * @param index index of the value requested
		 * @return value at the index
		 */
		public Object getValueAt(int index);
		/**
		 * Returns an HTML node corresponding to the given item index
		 * 
		 * @param index Index of the requested list item's label
		 * @return Node to be used to display of the given item in the list.
		 */
		public Node getLabelAt(int index);
		/**
		 * Add "new items available" change listener. When items are added to model then registered listeners are called to 
		 * notify widget about new items. 
		 * @param cl listener to be registered.
		 */
		public void addChangeListener(IEventHandler<ListEvent> cl);
		public void removeChangeListener(IEventHandler<ListEvent> cl);
		/**
		 * ListWidget does not read itemsAdded or itemsRemoved. Any event makes it rebuild the
		 * whole list.
		 */
		public class ListEvent extends Event {
			/**
			 * Items which were added
			 */
			public JSArray<Object> itemsAdded;
			/**
			 * Items which were removed
			 */
			public JSArray<Object> itemsRemoved;
			
			public ListEvent(JSArray<Object> itemsAdded, JSArray<Object> itemsRemoved ){
				this.itemsAdded=itemsAdded;
				this.itemsRemoved=itemsRemoved;
			}
		}
		
		
	}
	
	/**
	 * Listeners are kept in an array in registration order. Adding the same handler twice
	 * registers it twice.
	 */
	public static abstract class AbstractListModel extends DojoObject implements ListModel {
		
		/**
		 * List with "change items available" event listeners.
		 */
		private JSArray<IEventHandler<ListModel.ListEvent>> _handlers=new JSArray<IEventHandler<ListModel.ListEvent>>();

		public void addChangeListener(IEventHandler<ListEvent> cl) {
			_handlers.push(cl);
		}

		public void removeChangeListener(IEventHandler<ListEvent> cl) {
			for (int i=0; i<_handlers.length; i++){
				if (_handlers.get(i)==cl){
					// splice works in place and returns the removed elements
					_handlers.splice(i, 1);
					// Step back so the element that splice moved into slot i is also checked.
					// Without this, the second of two adjacent copies of the same listener would
					// stay registered.
					i--;
				}
			}
		}
		
		/**
		 * Trigger the change listeners
		 */
		protected void fireChangeEvent(ListModel.ListEvent event){
			// The length is re-read on every pass, so a handler added during dispatch is called in
			// the same round. A handler removed during dispatch shifts the array and can cause the
			// next one to be skipped.
			for (int i=0; i<_handlers.length; i++){
				IEventHandler<ListModel.ListEvent> handler=_handlers.get(i);
				// Null entries are skipped because addChangeListener accepts null.
				if (handler!=null){
					handler.handle(event);
				}
			}

		}
	}


	private static final String LIST_CLASS = "List";
	private static final String LIST_ROW_CLASS = "ListRow";
	private static final String LIST_CELL_CLASS = "ListCell";
	private static final String LIST_ITEM_CLASS = "ListContents";
	private static final String ITEM_ACTION_BUTTONS_CLASS = "ListActionButtons";
	private static final String ITEM_ACTION_CLASS = "ListActionButton";
	private static final String NO_ITEMS_CLASS = "NoItems";
	/** class that makes sure that the list item is shown on the same line and not broken back */
	public static final String SAME_LINE_CLASS = "OneLine";
	
	
	public static class ListWidgetParameters extends _Widget._WidgetParameters {
		
		/**
		 * Model which should be "rendered" as a list.
		 */
		public ListModel model;
		
		/**
		 * List of action to be applied on item.
		 */
		public JSArray<Action> actions;

		public String emptyText;
		
	}

	/**
	 * Resolved once on the prototype and shared by all instances. _listContent is never assigned
	 * in this class, so _rebuild relies on the template filling it.
	 */
	@InitializeInPrototype
	private final String templatePath =
		dojo.moduleUrl(
			"com.ibm.team.workitem.web",
			"ui/internal/view/layout/templates/ListWidget.html"
		);
	
	/**
	 * Content of the list.
	 */
	private HTMLElement _listContent;

	/**
	 * model
	 */
	private final ListModel _model;
	/**
	 * actions
	 */
	private final JSArray<Action> _actions;
	
	/**
	 * change listener
	 */
	private final IEventHandler<ListModel.ListEvent> _changeListener;
	
	/**
	 * the text for the empty case
	 */
	private final String _emptyText;

	public ListWidget(ListWidgetParameters args){
		super(args);
		
		// Both are required. The model is subscribed below, and actions.length is read on every
		// rebuild, so pass an empty array when there are no actions.
		assert args.model!=null;
		assert args.actions!=null;
		
		_model=args.model;
		_actions=args.actions;
		// A null emptyText falls back to "No Items".
		_emptyText=(args.emptyText!=null)?(args.emptyText):"No Items";
		_changeListener=new IEventHandler<ListModel.ListEvent>() {
			public void handle(ListModel.ListEvent event) {
				_listChanged(event);
			}
		};
		// Removed again in destroy. A widget that is never destroyed stays registered with the
		// model.
		_model.addChangeListener(_changeListener);
	}
	
	public void postCreate() {
		super.postCreate();

		// Initial render. The null event is fine because _listChanged ignores its argument.
		_listChanged(null);
	}
	
	public void destroy(boolean p) {
		super.destroy(p);
		// Unsubscribe so that later model changes no longer rebuild a destroyed widget.
		_model.removeChangeListener(_changeListener);
	}
	
	public void refresh(){
		_rebuild();
	}
	
	/**
	 * Handle model change...
	 * @param e event.
	 */
	private void _listChanged(Event e) {
		// Every change leads to a full rebuild, whatever the event says was added or removed.
		_rebuild();
	}
	
	private void _rebuild() {
		
		// remove all previous
		while(_listContent.firstChild!=null){
			_listContent.removeChild(_listContent.firstChild);
		}
		
		// start
		HTMLElement table = (HTMLElement)dojo.create(HTMLTags.DIV, null);
		dojo.addClass(table, LIST_CLASS);

		// Read once, so getLabelAt is called for indices 0 to size-1 of this snapshot.
		int size= _model.size();
		
		// if no rows
		if (size==0){
			// The empty row gets no LIST_ROW_CLASS and no action cell. Only its cell is marked
			// NO_ITEMS_CLASS.
			HTMLElement tr= (HTMLElement) dojo.create(HTMLTags.DIV,null);
			HTMLElement td= (HTMLElement) dojo.create(HTMLTags.DIV,null);	
			dojo.addClass(td, NO_ITEMS_CLASS);
			dojo.addClass(td, LIST_CELL_CLASS);
			td.appendChild(BrowserEnvironment.window.document.createTextNode(_emptyText));
			tr.appendChild(td);
			table.appendChild(tr);

			_listContent.appendChild(table);

			return;
		}
		
		// create values
		
		for (int i=0; i<size; i++){
			HTMLElement tr= (HTMLElement)dojo.create(HTMLTags.DIV,null);	
			HTMLElement td= (HTMLElement)dojo.create(HTMLTags.DIV, null);
			HTMLElement span= (HTMLElement)dojo.create(HTMLTags.SPAN,null);
			dojo.addClass(tr, LIST_ROW_CLASS);
			dojo.addClass(td, LIST_CELL_CLASS);
			dojo.addClass(span, LIST_ITEM_CLASS);
			
			// appendChild moves a node that already has a parent, so a model that returns cached
			// label nodes sees them moved here, not copied.
			Node label=_model.getLabelAt(i);
			span.appendChild(label);
			td.appendChild(span);
			tr.appendChild(td);

			// The action cell is sized for every action, whether or not a filter hides some.
			// Example: 3 actions give 3*16+10 = 58px.
			if (_actions.length>0){
				span=(HTMLElement)dojo.create(HTMLTags.SPAN,null);
				td= (HTMLElement)dojo.create(HTMLTags.DIV,null);
				dojo.addClass(span, ITEM_ACTION_BUTTONS_CLASS);
				dojo.addClass(td, LIST_CELL_CLASS);
				tr.appendChild(td);
				td.appendChild(span);
				td.style.width=(_actions.length*16+10)+"px";

				for (int j=0; j<_actions.length; j++){
					// A null result means the filter rejected this action for this row, so nothing
					// is added for it.
					HTMLElement actionElement= _createActionElement(_actions.get(j), i);
					if (actionElement !=null){
						dojo.addClass(actionElement, ITEM_ACTION_CLASS);
						span.appendChild(actionElement);
					}
				}
			}

			table.appendChild(tr);
		}

		_listContent.appendChild(table);
	}

	private HTMLElement _createActionElement(final Action action, final int index) {
		// getValueAt is called once per filtered action per row on every rebuild.
		if (action.filter!=null && action.filter.isApplicable(index, _model.getValueAt(index))==false){
			return null;
		}
		
		HTMLAnchorElement anchor=(HTMLAnchorElement)dojo.create(HTMLTags.A, null);
		// set up properties
		anchor.title=action.hover;
		// The "#" href makes the anchor a link that can be focused; stopEvent in the handlers
		// keeps the page from navigating to it.
		anchor.href="#";
		anchor.appendChild(Sprites.create(ImageSource.fromIconUri(action.imgUrl)));
		
		// register listeners
		connect(anchor, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				if (action.onTrigger!=null){
					// The index is fixed at render time, but the value is read again when clicked.
					// A model change without a rebuild can pair that index with a different value.
					action.onTrigger.handle(new ActionEvent(event, action, index, _model.getValueAt(index)));
				}
			}
		});
		connect(anchor, KeyboardEventType.KEY_PRESS, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent event) {
				dojo.stopEvent(event);
				// 13 is the Enter key. Every key press on the anchor is stopped, not only Enter.
				if (event.charOrCode == 13 && action.onTrigger != null) {
					action.onTrigger.handle(new ActionEvent(event, action, index, _model.getValueAt(index)));
				}
			}
		});
		
		return anchor;
	}
}
