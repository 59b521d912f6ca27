/*
 * Renders a combo box whose drop-down stacks several sections of actions, all driven by a
 * QueryableComboModel. DOM events (clicks on the value holder, mouse moves and presses in the
 * list, key presses, typing in the search box) become model calls. Model events (selection, value,
 * value set, filter visibility, value chosen) are pushed back into the sections, the shown value
 * and the read-only element. postCreate must run after construction, because it wires the template
 * nodes, builds the optional picker button and finally resets the model. While expanded, the
 * drop-down node lives under the document body; collapsing clears the filter, resets the model and
 * detaches it.
 */
package com.ibm.team.workitem.web.mvvm.view.queryable.combo;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.util.FocusManager;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.rtc.foundation.web.ui.views.UserTypedListener;
import com.ibm.team.rtc.foundation.web.ui.views.ViewUtils;
import com.ibm.team.workitem.web.client.WorkItemUtil;
import com.ibm.team.workitem.web.mvvm.view.ImagePool;
import com.ibm.team.workitem.web.ui.internal.view.autocomplete.ProposalProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.EditorUtil;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.PickerDelegate;

/**
 * A combo whose drop-down shows its values in sections and can be filtered
 * through a search box.
 */
public class QueryableComboView extends AbstractView<QueryableComboAction> {
	/**
	 * Parameters for the view; each native setter returns the params object, so settings can be
	 * chained.
	 */
	public static class QueryableComboViewParams extends AbstractViewParams {
		public native QueryableComboViewParams proposalProvider(ProposalProvider<QueryableComboAction> value);
		public ProposalProvider<QueryableComboAction> proposalProvider;
		
		public native QueryableComboViewParams indentProvider(IIndentProvider value);
		/**
		 * Handed to every section this view creates.
		 */
		public IIndentProvider indentProvider;
		
		public native QueryableComboViewParams hasFilterBox(boolean value);
		/**
		 * One of three settings that turn the filter box on at construction; allowAnyValue and a
		 * proposal provider also turn it on.
		 */
		public boolean hasFilterBox;
		
		public native QueryableComboViewParams allowAnyValue(boolean value);
		/**
		 * When true, typing a filter that leaves section 0 empty offers an entry in section 1 that
		 * adds the typed text.
		 */
		public boolean allowAnyValue;
		
		public native QueryableComboViewParams pickerContext(IPickerProvider.PickerContext value);
		/**
		 * When non-null, postCreate adds a button that opens a picker dialog for choosing a value.
		 */
		public IPickerProvider.PickerContext pickerContext;
	}
	
	private Class<Messages> _messages = Messages.class;
	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "mvvm/view/queryable/combo/template/QueryableComboView.html");
	/** The empty filter to be used when no input is present */
	private static final String EMPTY_FILTER = "";
	/**
	 * Sections in fixed order, and each position is the listIndex used in model events: 0 holds
	 * the value set from setInput, 1 the add-any-value entry, and 2 the search results, which
	 * exist only with a proposal provider.
	 */
	private QueryableSection _sections[] = new QueryableSection[0];
	@SuppressWarnings("unused")
	private HTMLElement _selectOptions, _dropDown, _readOnlyElement;
	private HTMLInputElement _searchInput;
	private HTMLElement _valueHolder, _valueLabelElement, _valueIcon;
	@SuppressWarnings("unused")
	private HTMLElement _arrow;
	private QueryableComboModel _viewModel;
	/**
	 * Current drop-down state; expandMenu returns early when asked for the state already held.
	 */
	private boolean _isExpanded;
	/**
	 * Decides whether expanding focuses the search input; _showFilterBox keeps it in step with the
	 * CSS class.
	 */
	private boolean _hasFilterBox;
	private final boolean _hasProposalProvider;
	private FocusManager _comboFocusManager;
	private String _textDir;
	private UserTypedListener _userTypedListener;
	private Button _moreButton;
	private IPickerProvider.PickerContext _selectionPickerContext;	

	public QueryableComboView(QueryableComboViewParams params, HTMLElement domNode) {
		super(params, domNode);
		this._hasProposalProvider = (params.proposalProvider != null);
		// Example: allowAnyValue true and no provider gives a filter box even if hasFilterBox is
		// false.
		this._hasFilterBox = params.hasFilterBox || params.allowAnyValue || this._hasProposalProvider;
		this._selectionPickerContext = params.pickerContext;

		QueryableSection.QueryableSectionParameters sectionParams = new QueryableSection.QueryableSectionParameters()
			.indentProvider(params.indentProvider);
		
		// The first two sections have no header; their order must match the indexes used by
		// setInput and the typing listener.
		JSArrays.push(this._sections, new QueryableSection(sectionParams, null));
		JSArrays.push(this._sections, new QueryableSection(sectionParams, null));
		
		if (this._hasProposalProvider) {
			// Only added with a provider, so code indexing _sections must not assume a third entry
			// exists.
			JSArrays.push(this._sections, new QueryableSection(sectionParams.sectionHeader("Search Results"), null));
		}
		
		this._viewModel = new QueryableComboModel(params.proposalProvider, params.allowAnyValue, this._sections);
		
		this._viewModel.onSelectionChanged.addListener(new CallBacks.ICallback<QueryableComboModel.SelectionChangedEvent>() {
			public void invokeCallback(QueryableComboModel.SelectionChangedEvent evt) {
				// evt.listIndex selects the section and evt.index the element in it; the highlight
				// is only applied while expanded, otherwise the event is dropped.
				QueryableSection curSection = QueryableComboView.this._sections[evt.listIndex];
				if(curSection != null && curSection.element(evt.index) != null) {
					if (QueryableComboView.this._isExpanded) {
						curSection.element(evt.index).select(evt.selected);
					}
					return;
				}
				// Selecting a missing element is only logged, never treated as an error.
				if(evt.selected) {
					// Can the selection be changed on a non existent element?
					Console.debug(evt);
					Console.debug("Selection changed to a non-existent element. This should not happen!!!");
				}
			}
		});
		
		this._viewModel.onValueChanged.addListener(new CallBacks.ICallback<QueryableComboModel.QueryableValueChangeEvent>() {
			public void invokeCallback(QueryableComboModel.QueryableValueChangeEvent modelChangeEvent) {
				// Resetting to the base class drops the previous value's sprite class before the
				// new icon is added.
				dojo.replaceClass(QueryableComboView.this._valueIcon, "SectionElementImage");
				if(modelChangeEvent.value.iconUrl != null) {
					dojo.addClass(QueryableComboView.this._valueIcon, Sprites.cssClassName(ImageSource.fromIconUri(modelChangeEvent.value.iconUrl)));
				}
				// Position.only replaces whatever label text was there before.
				dojo.place(dojo.doc.createTextNode(modelChangeEvent.value.getLabel()), QueryableComboView.this._valueLabelElement, dojo.Position.only);
				QueryableComboView.this._renderReadOnlyElement(modelChangeEvent.value);
			}
		});
		
		this._viewModel.onValueSetChanged.addListener(new CallBacks.ICallback<QueryableComboModel.QueryableValueSetChangeEvent>() {
			public void invokeCallback(QueryableComboModel.QueryableValueSetChangeEvent evt) {	
				// Remove actions from previous Lists
				QueryableComboAction[] excludedActions = JSArrays.create();
				for (int previousSection = 0; previousSection < evt.sectionIndex; previousSection++) {
					excludedActions = JSArrays.concat(excludedActions, _listActions(QueryableComboView.this._sections[previousSection]));
				}
				
				QueryableSection section = QueryableComboView.this._sections[evt.sectionIndex];
				if(section != null) {
					section.renderValues(evt.message, QueryableComboView.this._splice(evt.valueSet, excludedActions));
				}
			}
		});
		
		this._viewModel.onFilterBoxVisibiltyChange.addListener(new CallBacks.ICallback<Void>() {
			public void invokeCallback(Void callbackArg) {
				QueryableComboView.this._showFilterBox(QueryableComboView.this._viewModel.isFilterBoxVisible());
			}
		});
		
		this._viewModel.onValueChosen.addListener(new CallBacks.ICallback<Void>() {
			public void invokeCallback(Void arg) {
				// Choosing a value closes the drop-down and, through the one-argument expandMenu,
				// returns focus to the value holder.
				QueryableComboView.this.expandMenu(false);
			}
		});
	}
	
	@Override
	public void postCreate() {
		super.postCreate();
		dojo.addClass(this._arrow, Sprites.cssClassName(ImagePool.DOWN_ARROW));
		// Section 1 carries the add-any-value entry and gets its own styling.
		dojo.addClass(this._sections[1].domNode, "AllowAnyValue");
		// Appended in index order, so DOM order matches listIndex.
		for(QueryableSection section : this._sections) {
			this._selectOptions.appendChild(section.domNode);
		}
		this._showFilterBox(QueryableComboView.this._viewModel.isFilterBoxVisible());
		
		// List interaction
		this.connect(QueryableComboView.this._valueHolder, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// Clicks inside the search input must not toggle the drop-down, or typing there
				// would close it.
				if(event.target != QueryableComboView.this._searchInput) {
					QueryableComboView.this.expandMenu(!QueryableComboView.this._isExpanded);
				}
			}
		});
		
		if(this._selectionPickerContext != null){
			//Add button in the value holder that opens the picker			
			this._moreButton = new Button(new Button.ButtonParameters()
				.title("Click for more values")
				.imgClass(Sprites.cssClassName(ImagePool.MORE_BUTTON))
				.onClick(new IEventHandler<MouseEvent>() {
					public void handle(MouseEvent event) {		
						if (event != null) {
							dojo.stopEvent(event);
						}
						// Without a valid login the dialog is not opened.
						if (!EditorUtil.checkLogin(null))
							return;						
						(new PickerDelegate()).openDialog(QueryableComboView.this._selectionPickerContext, new IPickerProvider.IOnCloseCallback() {
								
							//callback that updates the selection 
							public void onClose(JSArray<IPickerProvider.ModifiedItem> value) {
								// Only a result with exactly one item becomes the new value; empty
								// or multiple results are ignored.
								if (value.length != 1)
									return;
								QueryableComboView.this._viewModel.setValue(new QueryableComboAction(value.get(0).itemId, value.get(0).name));
							}						
						});
					}
					
				})
			);
			//Make the button accessible
			Properties.setProperty(this._moreButton.domNode, "tabIndex", 0);
			Properties.setProperty(this._moreButton.domNode.childNodes.item(0), "tabIndex", 0);
			
			dojo.place(this._moreButton.domNode, this._searchInput, dojo.Position.after);
			
			//collapse the pulldown
			this.expandMenu(false, true);
		}
		
		// The listener reads the current text through this callback whenever it checks for user
		// typing.
		this._userTypedListener = new UserTypedListener(this._searchInput, new UserTypedListener.IReturnCallback<String>() {			
			public String invokeCallback() {
				return QueryableComboView.this._searchInput.value;
			}
		});
		
		this._userTypedListener.addUserTypeListener(new CallBacks.ICallback<ViewChangedEvent<String>>() {
			public void invokeCallback(ViewChangedEvent<String> callbackArg) {
				String filterValue = QueryableComboView.this._searchInput.value;
				// Filters the sections first; the add-value entry below is decided after this
				// call.
				QueryableComboView.this._viewModel.applyFilter(filterValue);
				if (QueryableComboView.this._viewModel.allowsAnyValue()) {
					QueryableComboAction setValue = new QueryableComboAction(filterValue, NLS.bind("Add '${0}' to value set", filterValue));
					setValue.iconUrl = com.ibm.team.workitem.web.ui.internal.view.common.ImagePool.ADD.toUri();
					// Example: typing "foo" when section 0 has no elements puts "Add 'foo' to
					// value set" in section 1; any match or an empty filter clears section 1
					// instead.
					QueryableComboView.this._viewModel.setListActions(QueryableComboView.this._sections[0].elements().length == 0 && filterValue != EMPTY_FILTER ? new QueryableComboAction[]{setValue} : new QueryableComboAction[0], 1);
				}
			}
		});
		
		// The four nodes count as one focus unit; onBlur fires when focus leaves all of them,
		// which includes the detached drop-down.
		this._comboFocusManager = new FocusManager(new HTMLElement[] {this.domNode, this._searchInput, this._dropDown, this._selectOptions});
		this._comboFocusManager.onBlur.addListener(new CallBacks.ICallback<Void>() {
			public void invokeCallback(Void callbackArg) {
				if (QueryableComboView.this._isExpanded) {
					// focusLost is true here so collapsing does not pull focus back to the value
					// holder.
					QueryableComboView.this.expandMenu(false, true);
				}
			}
		});
		this._comboFocusManager.connect();
		
		// Hovering highlights the element under the pointer in the first section whose elements
		// contain the target.
		this.connect(this._selectOptions, MouseEventType.MOUSE_MOVE, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				int index;
				for(int listIndex = 0; listIndex < QueryableComboView.this._sections.length; listIndex++) {
					if((index = QueryableComboView.this._findElementIndex(event.target, QueryableComboView.this._sections[listIndex])) > -1) {
						QueryableComboView.this._viewModel.select(index, listIndex);
						break;
					}
				}
			}
		});
		// Pressing the mouse on an element completes the model with that element's action.
		this.connect(this._selectOptions, MouseEventType.MOUSE_DOWN, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				int index;
				for(int listIndex = 0; listIndex < QueryableComboView.this._sections.length; listIndex++) {
					if((index = QueryableComboView.this._findElementIndex(event.target, QueryableComboView.this._sections[listIndex])) > -1) {
						QueryableComboView.this._viewModel.complete(QueryableComboView.this._sections[listIndex].element(index).action, false);
						break;
					}
				}
			}
		});
		
		// One handler serves both the value holder and the search input, so keys behave the same
		// in either.
		IEventHandler<KeyboardEvent> keyHandler = new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent event) {
				switch(event.keyCode) {
					case 13: // Enter
						dojo.stopEvent(event);
						if(QueryableComboView.this._isExpanded) {
							// Enter completes the highlighted entry when open and only opens the
							// drop-down when closed.
							QueryableComboView.this._viewModel.complete();
						} else {
							QueryableComboView.this.expandMenu(true);
						}
						break;
					case 38: // Up arrow
						dojo.stopEvent(event);
						QueryableComboView.this.expandMenu(true);
						QueryableComboView.this._viewModel.decrementSelection();
						break;
					case 40: // Down arrow
						dojo.stopEvent(event);
						QueryableComboView.this.expandMenu(true);
						QueryableComboView.this._viewModel.incrementSelection();
						break;
					// Tab is not stopped, so focus moves on normally; the drop-down closes without
					// refocusing.
					case 9: // Tab
						QueryableComboView.this.expandMenu(false, true);
						break;
					case 27: // Escape
						dojo.stopEvent(event);
						QueryableComboView.this.expandMenu(false);
						break;
					case 32: // Space
						// Don't stop SPACE. Otherwise you can't type spaces at all...
						if(!QueryableComboView.this._isExpanded) {
							dojo.stopEvent(event);
							QueryableComboView.this.expandMenu(true);
						}
						break;
					// Any other unmodified key opens the drop-down so typed text lands in the
					// visible filter; keys held with Ctrl, Meta, Alt or Shift do not.
					default:
						if (!(event.ctrlKey || event.metaKey || event.altKey || event.shiftKey)) {
							QueryableComboView.this.expandMenu(true);
						}
				}
			}
		};
		
		this.connect(this._valueHolder, KeyboardEventType.KEY_DOWN, keyHandler);
		this.connect(this._searchInput, KeyboardEventType.KEY_DOWN, keyHandler);
		
		// Resetting last means every listener above is already attached when the model first
		// fires.
		this._viewModel.reset();
	}
	
	/**
	 * Walks up from the event target toward this view's root and returns the index of the first
	 * node found among the section's element nodes, or -1 once it reaches the root or runs out of
	 * parents. Example: a press on an icon inside element 3 climbs to element 3 and returns 3.
	 */
	private int _findElementIndex(Node target, QueryableSection section) {
		HTMLElement[] elements = this._listElements(section);
		int index = -1;
		while (target != null && target != this.domNode && (index = JSArrays.indexOf(elements, target)) == -1) {
			target = target.parentNode;
		}
		return index;
	}
	
	protected void _showFilterBox(boolean show) {		
		// The class is set on the drop-down as well, because while expanded it sits outside
		// domNode.
		dojo.toggleClass(this.domNode, "Filterable", show);
		dojo.toggleClass(this._dropDown, "Filterable", show);
		this._hasFilterBox = show;
	}
	
	@Override
	public QueryableComboAction getValue() {
		return this._viewModel.getValue_2();
	}
	
	/**
	 * Adapts each model value change into a ViewChangedEvent; every call adds one more listener.
	 */
	public void addSelectionChangedListener(final CallBacks.ICallback<AbstractView.ViewChangedEvent<QueryableComboAction>> selectionChangedCallback) {
		this._viewModel.onValueChanged.addListener(new CallBacks.ICallback<QueryableComboModel.QueryableValueChangeEvent>() {
			public void invokeCallback(QueryableComboModel.QueryableValueChangeEvent callbackArg) {
				selectionChangedCallback.invokeCallback(new AbstractView.ViewChangedEvent<QueryableComboAction>(callbackArg.value));
			}
		});
	}
	
	@Overload
	public void expandMenu(final boolean expand) {
		// JSConstants.VOID is falsy as focusLost, so this form moves focus back to the value
		// holder when collapsing.
		this.expandMenu(expand, ((Boolean)JSConstants.VOID).booleanValue());
	}
	
	public void expandMenu(final boolean expand, boolean focusLost) {
		if(expand == this._isExpanded) {
			return;
		}
		
		this._isExpanded = expand;
		dojo.toggleClass(this.domNode, "NotExpanded", !this._isExpanded);
		dojo.toggleClass(this._dropDown, "NotExpanded", !this._isExpanded);
		if(this._isExpanded) {
			// The drop-down is placed at the value holder's position and given the combo's width.
			dojo.place(this._dropDown, dojo.body());
			dojo.Coordinates positon = ViewUtils.getDomNodePosition(this._valueHolder);
			this._dropDown.style.top = positon.y + "px";
			this._dropDown.style.left = positon.x + "px";
			this._dropDown.style.width = this.domNode.offsetWidth + "px";
			
			if(this._hasFilterBox) {
				this._searchInput.focus();
			}
			
			QueryableComboAction value = this._viewModel.getValue_2();
			int indexCurrent;
			// The current value is highlighted in every section whose actions contain it.
			for (int listIndex = 0; listIndex < this._sections.length; listIndex++) {
				indexCurrent = value.indexIn(this._listActions(this._sections[listIndex]));
				if(indexCurrent != -1) {
					this._viewModel.select(indexCurrent, listIndex);
				}
			}
			return;
		}
		
		// Collapsing clears the filter text and resets the model before the drop-down is removed;
		// the next expand reattaches it.
		this._searchInput.value = "";
		this._viewModel.reset();
		
		if (!focusLost) {
			this._valueHolder.focus();
		}
		
		if(this._dropDown.parentNode != null) {
			this._dropDown.parentNode.removeChild(this._dropDown);
		}
	}
	
	public void setValue(QueryableComboAction value) {
		this._viewModel.setValue(value);
	}
	
	public void setInput(QueryableComboAction value, QueryableComboAction[] valueSet) {
		// The value is set before section 0 is filled with the new value set.
		this._viewModel.setValue(value);
		this._viewModel.setListActions(valueSet, 0);
	}


	public void setDynamicReadOnly(boolean isReadOnly) {
		// The drop-down is toggled too, because it may live outside domNode.
		dojo.toggleClass(this.domNode, "DynamicReadOnly", isReadOnly);
		dojo.toggleClass(this._dropDown, "DynamicReadOnly", isReadOnly);
	}


	public void setRequired(boolean readOnly) {
		
	}
	
	/**
	 * Shows the value as a resource link when it has a webUri and as a plain label otherwise; the
	 * label is escaped in both cases.
	 */
	private void _renderReadOnlyElement(QueryableComboAction value) {
		dojo.empty(this._readOnlyElement);
		
		String locationUri = value.locationUri;
		String webUri = value.webUri;

		HTMLElement valueNode = (HTMLElement)dojo.create(webUri != null ? HTMLTags.A : HTMLTags.LABEL, null);
		if(webUri != null) {
			((HTMLAnchorElement)valueNode).href = webUri;
			ResourceLink.ResourceLinkParameters linkParms = new ResourceLink.ResourceLinkParameters();
			// Falls back to webUri when no locationUri is given.
			linkParms.uri = locationUri != null ? locationUri : webUri;
			linkParms.presentationUri = webUri;
			linkParms.lazyFetch = true;
			linkParms.label = Html.escape(value.getLabel());
			valueNode = new ResourceLink(linkParms, (HTMLAnchorElement)valueNode).domNode;
		} else {
			valueNode.innerHTML = Html.escape(value.getLabel());
		}
		// The text direction wrapper is applied to the already escaped markup.
		if (this._textDir != null) {
			valueNode.innerHTML = WorkItemUtil.setSegmentBaseTextDir(valueNode.innerHTML, this._textDir, null);		
		}
		
		dojo.place(valueNode, this._readOnlyElement);
	}
	
	@Override
	public void destroy(boolean preserveDom) {		
		// Sections and the model are destroyed first, then the focus manager, the button, the
		// drop-down and the typing listener, and the base view last.
		for(QueryableSection section : this._sections) {
			section.destroy(preserveDom);
		}
		this._viewModel.destroy();
		
		if(this._comboFocusManager != null) {
			this._comboFocusManager.destroy();
			this._comboFocusManager = null;
		}
		
		if(this._moreButton != null) {
			this._moreButton.destroy(preserveDom);
		}
		
		// The drop-down is destroyed by itself because, while expanded, it sits under the body
		// rather than inside domNode.
		if(this._dropDown != null) {
			dojo.destroy(this._dropDown);
			this._dropDown = null;
		}
		this._userTypedListener.destroy();
		super.destroy(preserveDom);
	}
	
	/**
	 * Removes one occurrence of each excluded value from values
	 */
	protected QueryableComboAction[] _splice(QueryableComboAction[] values, QueryableComboAction[] excludedValues) {
		int index;
		for (QueryableComboAction excludeAction : excludedValues) {
			if((index = excludeAction.indexIn(values)) != -1) {
				JSArrays.splice(values, index, 1);
			}
		}
		return values;
	}
	
	/**
	 * Element nodes in display order, so indexes match the section's element indexes.
	 */
	private HTMLElement[] _listElements(QueryableSection list) {
		return dojo.map(list.elements(), new dojo.Mapper<QueryableSection.QueryableElement, HTMLElement>(){
			public HTMLElement map(QueryableSection.QueryableElement element, int index, QueryableSection.QueryableElement[] array) {
				return element.domNode;
			}
		});
	}
	
	/**
	 * Actions in display order; _splice and expandMenu look values up in this list.
	 */
	private QueryableComboAction[] _listActions(QueryableSection list) {
		return dojo.map(list.elements(), new dojo.Mapper<QueryableSection.QueryableElement, QueryableComboAction>(){
			public QueryableComboAction map(QueryableSection.QueryableElement element, int index, QueryableSection.QueryableElement[] array) {
				return element.action;
			}
		});
	}
}
