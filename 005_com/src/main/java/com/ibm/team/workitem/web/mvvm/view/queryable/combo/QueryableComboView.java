/*
 * A combo-box widget that shows the current value and a floating drop-down of choices split into
 * sections, with an optional filter box and an optional picker dialog. The constructor builds the
 * sections, hands them to a QueryableComboModel and listens to the model's events to redraw the
 * value, icons and section lists. postCreate attaches the sections to the template, wires mouse,
 * keyboard, typing and focus handlers that call back into the model, and finally resets the model.
 * The expanded state in _isExpanded is shared by the handlers; expandMenu is the single place that
 * shows or hides the drop-down and fires _isShown.
 */
package com.ibm.team.workitem.web.mvvm.view.queryable.combo;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.ui.util.FocusManager;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.rtc.foundation.web.ui.views.UserTypedListener;
import com.ibm.team.rtc.foundation.web.ui.views.ViewUtils;
import com.ibm.team.workitem.web.client.WorkItemUtil;
import com.ibm.team.workitem.web.mvvm.Util;
import com.ibm.team.workitem.web.mvvm.view.ImagePool;
import com.ibm.team.workitem.web.ui.internal.view.autocomplete.ProposalProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.EditorUtil;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.PickerDelegate;

public class QueryableComboView extends AbstractView<QueryableComboAction> {

	/**
	 * Parameter bag for the view; each native setter returns the params so calls can be chained. A
	 * filter box is enabled when hasFilterBox or allowAnyValue is set, or when a proposal provider
	 * is present.
	 */
	public static class QueryableComboViewParams extends AbstractViewParams {
		public ProposalProvider<QueryableComboAction> proposalProvider;
		public IIndentProvider indentProvider;
		public boolean hasFilterBox;
		public boolean allowAnyValue;
		public IPickerProvider.PickerContext pickerContext;
		public EventSource<Boolean> isShown;

		public native QueryableComboViewParams proposalProvider(ProposalProvider<QueryableComboAction> itemProvider);
		public native QueryableComboViewParams indentProvider(IIndentProvider value);
		public native QueryableComboViewParams hasFilterBox(boolean value);
		public native QueryableComboViewParams allowAnyValue(boolean value);
		public native QueryableComboViewParams pickerContext(IPickerProvider.PickerContext value);
		public native QueryableComboViewParams isShown(EventSource<Boolean> value);
	}

	/**
	 * Written into the search input on every collapse and compared against the typed filter when
	 * deciding whether to offer an "Add" entry.
	 */
	private static final String EMPTY_FILTER = ""; //$NON-NLS-1$
	/**
	 * Pixels taken off the viewport width when the drop-down is wider than the viewport; half of
	 * it becomes the left offset, so a 1000px viewport gives a 980px drop-down starting 10px from
	 * the viewport's left edge.
	 */
	private static final int DROP_DOWN_OVERFLOW_PADDING = 20;

	private final boolean _hasProposalProvider;
	private final Class<Messages> _messages = Messages.class;

	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "mvvm/view/queryable/combo/template/QueryableComboView.html"); //$NON-NLS-1$ //$NON-NLS-2$

	// top-level elements
	private HTMLElement _selectOptions, _dropDown;
	private HTMLElement _readOnlyElement;

	private HTMLInputElement _searchInput;
	// value display and button elements

	private HTMLElement _valueHolder, _valueLabelElement,_valueIcon, _valueIconReadOnly, _arrow;
	
	/**
	 * Section order is fixed: 0 holds the value set, 1 holds the "add any value" entry, 2 holds
	 * search results and exists only with a proposal provider. The model's listIndex values index
	 * into this array.
	 */
	private final QueryableSection[] _sections = {};
	private QueryableComboModel _viewModel;
	/**
	 * Gates element highlighting and makes expandMenu return early when the requested state
	 * already holds.
	 */
	private boolean _isExpanded;
	private boolean _hasFilterBox;
	private FocusManager _comboFocusManager;
	private String _textDir;

	private UserTypedListener _userTypedListener;
	private Button _moreButton;
	private IPickerProvider.PickerContext _selectionPickerContext; 
	
	/**
	 * Fired with the expanded state on every real toggle; the same source is passed to every
	 * section.
	 */
	private EventSource<Boolean> _isShown;
	
	public QueryableComboView(QueryableComboViewParams params, HTMLElement domNode){
		super(params, domNode);
		this._hasProposalProvider = params.proposalProvider != null;
		this._hasFilterBox = params.hasFilterBox || params.allowAnyValue || this._hasProposalProvider;
		this._selectionPickerContext = params.pickerContext;
		// Falls back to a private event source so the fire call in expandMenu always has a target.
		this._isShown = (params.isShown != null) ? params.isShown : new EventSource<Boolean>();

		QueryableSection.QueryableSectionParameters sectionParams
			= new QueryableSection.QueryableSectionParameters()
			.indentProvider(params.indentProvider)
			.isShown(this._isShown);
		// The first two sections are created before sectionHeader is set on the params; only the
		// search-results section is built after the header is added.
		JSArrays.push(this._sections, new QueryableSection(sectionParams, null));
		JSArrays.push(this._sections, new QueryableSection(sectionParams, null));

		if (this._hasProposalProvider) {
			JSArrays.push(this._sections, new QueryableSection(sectionParams
				.sectionHeader("Search Results"), null));
		}

		this._viewModel = new QueryableComboModel(params.proposalProvider, params.allowAnyValue, this._sections);
		// Highlights or unhighlights the element the model selected, looked up by section and
		// element index; while collapsed, nothing is drawn.
		this._viewModel.onSelectionChanged.addListener(new CallBacks.ICallback<QueryableComboModel.SelectionChangedEvent>(){
			public void invokeCallback(QueryableComboModel.SelectionChangedEvent evt) {
				QueryableSection curSection = _sections[evt.listIndex];

				// skip event if the section or the element does not exist
				if (curSection == null || curSection.element(evt.index) == null) {
					if (evt.selected) {
						Console.debug(evt);
						Console.debug("Selection changed to a non-existent element. This should not happen!!!");
					}
					return;
				}

				if(_isExpanded)
					curSection.element(evt.index).select(evt.selected);
			}
		});
		// Resets the value icon to its base class before adding the new sprite so an old icon
		// class does not remain, then replaces the label text, redraws the read-only form and may
		// add a tooltip.
		this._viewModel.onValueChanged.addListener(new CallBacks.ICallback<QueryableComboModel.QueryableValueChangeEvent>() {
			public void invokeCallback(final QueryableComboModel.QueryableValueChangeEvent modelChangeEvent)
			{
				dojo.replaceClass(_valueIcon, "SectionElementImage");
				if (modelChangeEvent.value.iconUrl != null) {
					dojo.addClass(_valueIcon, Sprites.cssClassName(ImageSource.fromIconUri(modelChangeEvent.value.iconUrl)));
				}
				String label = modelChangeEvent.value.getLabel();
				dojo.place(dojo.doc.createTextNode(label),	_valueLabelElement, dojo.Position.only);
				_renderReadOnlyElement(modelChangeEvent.value);
				_addTitleIfNecessary(_valueLabelElement, label);
			}
		});
		// Removes from the new value set every action already shown in an earlier section, so an
		// entry appears only once. For example, if section 0 shows A and B and search results
		// return B and C, section 2 renders only C. _splice changes evt.valueSet in place.
		this._viewModel.onValueSetChanged.addListener(new CallBacks.ICallback<QueryableComboModel.QueryableValueSetChangeEvent>(){
			public void invokeCallback(QueryableComboModel.QueryableValueSetChangeEvent evt) {
				QueryableComboAction[] excludedActions = (QueryableComboAction[])JSArrays.create();
				
				for (int previousSection = 0; previousSection < evt.sectionIndex; previousSection++)
					excludedActions = (QueryableComboAction[])JSArrays.concat(excludedActions, _listActions(_sections[previousSection]));
				QueryableSection section = _sections[evt.sectionIndex];
				if (section != null)
					section.renderValues(evt.message, _splice(evt.valueSet, excludedActions));
			}
		});
		this._viewModel.onFilterBoxVisibiltyChange.addListener(new CallBacks.ICallback<Void>() {
			public void invokeCallback(Void arg) {
			_showFilterBox(_viewModel.isFilterBoxVisible());
			}
		});
		// Choosing a value collapses the drop-down, which also refocuses the value holder.
		this._viewModel.onValueChosen.addListener(new CallBacks.ICallback<Void>() {
			@Override
			public void invokeCallback(Void arg) {
				expandMenu(false);
			}
		});
	}

	public void postCreate(){
		super.postCreate();

		dojo.addClass(this._arrow, Sprites.cssClassName(ImagePool.DOWN_ARROW));
		// Marks section 1, the section holding the "Add" entry, with its own style class.
		dojo.addClass(this._sections[1].domNode, "AllowAnyValue");

		// Appending in array order keeps the DOM order equal to the section indices used by the
		// model.
		for (QueryableSection section : this._sections) {
			this._selectOptions.appendChild(section.domNode);
		}
		this._showFilterBox(this._viewModel.isFilterBoxVisible());

		this.connect(this._valueHolder, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			/**
			 * @param event MouseEvent
			 */
			public void handle(MouseEvent event) {
				// Clicks inside the search input are ignored so typing in the filter does not
				// collapse the menu.
				if (event.target != _searchInput)
					expandMenu(! _isExpanded);
			}
		});
		// The "more" button is created only when a picker context was supplied.
		if (this._selectionPickerContext != null) {
			this._moreButton = new Button(new Button.ButtonParameters()
				.title("Click for more values")
				.imgClass(Sprites.cssClassName(ImagePool.MORE_BUTTON))
				.onClick(new IEventHandler<MouseEvent>() {
					public void handle(MouseEvent event) {
						if (event != null)
							dojo.stopEvent(event);
						// Stops here when the login check fails, so the dialog is never opened.
						if (!EditorUtil.checkLogin(null))
							return;
						new PickerDelegate().openDialog(_selectionPickerContext,
							new IPickerProvider.IOnCloseCallback() {
								public void onClose(final JSArray<IPickerProvider.ModifiedItem> value) {
									// Only a single picked item is applied; an empty or multi-item
									// result leaves the value unchanged.
									if (value.length != 1)
										return;
									_viewModel.setValue(new QueryableComboAction(value.get(0).itemId, value.get(0).name));
								}
							});
					}
				}));
			// Both the button node and its first child get tabIndex 0 so the button can be reached
			// by keyboard.
			Properties.setProperty(this._moreButton.domNode, 
				"tabIndex", 0);

			Properties.setProperty(this._moreButton.domNode.childNodes.item(0),
				"tabIndex", 0);
			dojo.place(this._moreButton.domNode, this._searchInput, dojo.Position.after);

			// Passing focusLost as true means the collapse path does not move focus to the value
			// holder.
			this.expandMenu(false, true);
		}

		this._userTypedListener = new UserTypedListener(this._searchInput, new UserTypedListener.IReturnCallback<String>() {
			public String invokeCallback() {
				return _searchInput.value;
			}
		});
		// Each typed change refilters the lists. When any value is allowed, section 1 gets a
		// single "Add" entry only if section 0 has no elements and the filter is not empty;
		// otherwise section 1 is cleared. Typing "foo" with no matches offers "Add 'foo' to value
		// set", whose value is "foo".
		this._userTypedListener.addUserTypeListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<String>>(){

			public void invokeCallback(AbstractView.ViewChangedEvent<String> callbackArg) {
				String filterValue = _searchInput.value;
				_viewModel.applyFilter(filterValue);
				if (_viewModel.allowsAnyValue()) {
					QueryableComboAction addValue = new QueryableComboAction(
						filterValue,
						NLS.bind("Add '${0}' to value set", filterValue)
					);
					addValue.iconUrl = com.ibm.team.workitem.web.ui.internal.view.common.ImagePool.ADD.toUri();
					_viewModel.setListActions(
						_sections[0].elements().length == 0
							&& filterValue != EMPTY_FILTER ? new QueryableComboAction[] {addValue} : new QueryableComboAction[] {}, 1);
				}
			}
		});

		// These elements count as one focus group; the drop-down is listed on its own because it
		// is moved under the document body while expanded.
		this._comboFocusManager = new FocusManager(new HTMLElement[] {this.domNode, this._searchInput, this._dropDown, this._selectOptions});
		// Losing focus from the whole group collapses the menu without pulling focus back.
		this._comboFocusManager.onBlur.addListener(new CallBacks.ICallback<Void>() {
			public void invokeCallback(Void callbackArg) {
				if (_isExpanded)
					expandMenu(false, true);
			}
		});
		this._comboFocusManager.connect();

		// Hovering highlights the element under the pointer; the first section that contains the
		// target wins.
		this.connect(this._selectOptions, MouseEventType.MOUSE_MOVE, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				for(int listIndex = 0; listIndex < _sections.length; listIndex++) {
					int index = _findElementIndex(event.target, _sections[listIndex]);
					if (index > -1) {
						_viewModel.select(index, listIndex);
						return;
					}
				}
			}
		});

		// Pressing the mouse on an element completes with that element's action; stopping the
		// event keeps the browser's default mousedown handling, such as moving focus, from
		// running.
		this.connect(this._selectOptions, MouseEventType.MOUSE_DOWN, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				for(int listIndex = 0; listIndex < _sections.length; listIndex++) {
					int index = _findElementIndex(event.target, _sections[listIndex]);
					if (index > -1) {
						_viewModel.complete(_sections[listIndex].element(index).action, false);

						return;
					}
				}
			}
		});

		// One handler serves both the value holder and the search input. Arrow keys open the menu
		// and move the selection; Escape collapses it.
		IEventHandler<KeyboardEvent> keyHandler = new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent event) {
				switch(event.keyCode) {
				case 40: // down arrow
					dojo.stopEvent(event);
					expandMenu(true);
					_viewModel.incrementSelection();
					break;
				case 38: // up arrow
					dojo.stopEvent(event);
					expandMenu(true);
					_viewModel.decrementSelection();
					break;
				case 13: // enter
					dojo.stopEvent(event);
					// Enter completes the highlighted choice when open and only opens the menu
					// when closed.
					if(_isExpanded)
						_viewModel.complete();
					else
						expandMenu(true);
					break;
				case 27: // escape
					dojo.stopEvent(event);
					expandMenu(false);
					break;
				case 9: // tab
					// Tab is not stopped so focus moves on normally; focusLost keeps the collapse
					// from pulling focus back.
					expandMenu(false, true);
					break;
				case 32: // space
					// Space is intercepted only while collapsed, so it can still be typed into the
					// filter when open.
					if (!_isExpanded) {
						dojo.stopEvent(event);
						expandMenu(true);
					}
					break;
				default:
					// process the alphanumeric characters and characters like "*", "." etc.
					if (!event.ctrlKey && !event.metaKey && !event.altKey && !event.shiftKey) {
						expandMenu(true);
					}
				}
			}
		};
		this.connect(this._valueHolder, KeyboardEventType.KEY_DOWN, keyHandler);
		this.connect(this._searchInput, KeyboardEventType.KEY_DOWN, keyHandler);

		// Resetting after all wiring lets the model's first events reach the connected listeners.
		this._viewModel.reset();
	}

	/**
	 * Walks from the event target up through its parents until a node matches one of the section's
	 * element nodes, stopping at the widget root or null. A click on an icon inside element 3
	 * climbs to element 3's node and returns 3; no match returns -1.
	 */
	private int _findElementIndex(Node target, QueryableSection section) {
		int index = -1;
		HTMLElement[] elements = this._listElements(section);
		Node e = target;
		while (e != null && e != this.domNode && (index = JSArrays.indexOf(elements, e)) == -1)
			e = e.parentNode;
		return index;
	}

	/**
	 * Toggles the class on both the root and the drop-down because the drop-down lives under the
	 * body while expanded.
	 */
	protected void _showFilterBox(boolean show) {
		dojo.toggleClass(this.domNode, "Filterable", show);
		dojo.toggleClass(this._dropDown, "Filterable", show);

		if(show)
			this._hasFilterBox = true;
		else
			this._hasFilterBox = false;
	}

	@Override	
	public QueryableComboAction getValue() {
		return this._viewModel.getValue();
	}

	/**
	 * Adapts each model value change to a view change event; each call registers one more
	 * listener.
	 */
	public void addSelectionChangedListener(final CallBacks.ICallback<AbstractView.ViewChangedEvent<QueryableComboAction>> selectionChangedCallback){
		this._viewModel.onValueChanged.addListener(new CallBacks.ICallback<QueryableComboModel.QueryableValueChangeEvent>() {
			public void invokeCallback(QueryableComboModel.QueryableValueChangeEvent callbackArg)
			{
				selectionChangedCallback.invokeCallback(new AbstractView.ViewChangedEvent<QueryableComboAction>(callbackArg.value));
			}
		});
	}

	@Overload
	public void expandMenu(boolean expand) {
		this.expandMenu(expand, false);
	}

	/**
	 * Returns at once when the state is unchanged, so _isShown fires only on real transitions.
	 */
	public void expandMenu(boolean expand, boolean focusLost) {
		if (expand == this._isExpanded) return;

		this._isExpanded = expand;
		dojo.toggleClass(this.domNode, "NotExpanded", ! this._isExpanded);
		dojo.toggleClass(this._dropDown, "NotExpanded", ! this._isExpanded);

		if (this._isExpanded) {
			// Moving the drop-down under the body lets it float over other content; collapsing
			// removes it again.
			dojo.place(this._dropDown, dojo.body());

			dojo.Coordinates positon = ViewUtils.getDomNodePosition(this._valueHolder);
			_positionDropDown(positon);

			if (this._hasFilterBox)
				this._searchInput.focus();

			// Highlights the current value in every section that contains it.
			QueryableComboAction value = this._viewModel.getValue();

			for(int listIndex = 0; listIndex < this._sections.length; listIndex++) {
				int indexCurrent = value.indexIn(this._listActions(this._sections[listIndex]));
				if (indexCurrent != -1)
					this._viewModel.select(indexCurrent, listIndex);
			}

		} else {
			// Clearing the input and resetting the model brings back the unfiltered lists for the
			// next opening.
			this._searchInput.value = EMPTY_FILTER;
			this._viewModel.reset();

			// Skipped when focus already left the widget, so focus is not taken back from where it
			// went.
			if (!focusLost)
				this._valueHolder.focus();

			if (this._dropDown.parentNode != null)
				this._dropDown.parentNode.removeChild(this._dropDown);
		}
		_isShown.fire(_isExpanded);
	}

	/**
	 * A drop-down narrower than the combo is stretched to the combo's width. Otherwise it is
	 * shifted left to keep its right edge 4px inside the viewport: with x 900, width 300 and
	 * viewport 1000, 1200 exceeds 996, so x becomes 696. A drop-down wider than the viewport is
	 * shrunk and re-anchored by the overflow padding.
	 */
	private void _positionDropDown(dojo.Coordinates positon) {
		int x = positon.x;

		// float according to the size of the sections and the screen edge
		if (this._dropDown.offsetWidth < this.domNode.offsetWidth) // select-like behavior
			this._dropDown.style.width = this.domNode.offsetWidth + "px";
		else {
			dijit.ViewportDescription viewport = dijit.getViewport();
			int rightMargin = 4;
			if (x + this._dropDown.offsetWidth > viewport.w - rightMargin)
				x = viewport.w - rightMargin - this._dropDown.offsetWidth;
			this._dropDown.style.borderTopWidth = "1px";
			// keep the drop down narrower than the viewport by the padding,
			// and push it right by half the padding to center it
			if (this._dropDown.offsetWidth > viewport.w) {
				this._dropDown.style.width = JSNumbers.toString(JSMath.min(viewport.w) - DROP_DOWN_OVERFLOW_PADDING) + "px";
				x = viewport.l + DROP_DOWN_OVERFLOW_PADDING / 2;
			}
		}

		// position the drop down now (after the content has been added), while it is floating
		this._dropDown.style.top = positon.y + "px";
		this._dropDown.style.left = x + "px";
	}

	/**
	 * The widths are read in a zero-delay timeout so the new label text has been laid out before
	 * they are compared.
	 */
	private void _addTitleIfNecessary(final HTMLElement valueLabelElement, final String title) {
		// check the label width once it has been laid out
		Window.IDeferredRunnable runnable = new Window.IDeferredRunnable() {
			public void run() {
				if(valueLabelElement.offsetWidth < valueLabelElement.clientWidth)
					valueLabelElement.title = title;
			}
		};

		BrowserEnvironment.window.setTimeout(runnable, 0);
	}

	public void setValue(final QueryableComboAction value) {
		this._viewModel.setValue(value);
	}
	
	/**
	 * Sets the value first, then loads the value set into section 0.
	 */
	public void setInput(final QueryableComboAction value, final QueryableComboAction[] valueSet) {
		this._viewModel.setValue(value);
		this._viewModel.setListActions(valueSet, 0);
	}

	/**
	 * Applied to the drop-down as well since it may sit outside the root node.
	 */
	public void setDynamicReadOnly(boolean isReadOnly) {
		dojo.toggleClass(this.domNode, "DynamicReadOnly", isReadOnly);
		dojo.toggleClass(this._dropDown, "DynamicReadOnly", isReadOnly);
	}

	public void setRequired(boolean isRequired) {
		if (isRequired)
			dojo.attr(this._valueHolder, "aria-required", "true");
		else
			dojo.removeAttr(this._valueHolder, "aria-required");
	}

	/**
	 * Builds the read-only form: an anchor wrapped in a ResourceLink when the value has a web URI,
	 * otherwise a label. The label is HTML-escaped before it is used as innerHTML. The link's
	 * resource URI prefers the location URI and falls back to the web URI.
	 */
	private void _renderReadOnlyElement(final QueryableComboAction value) {
		dojo.empty(this._readOnlyElement);

		String locationUri = value.locationUri;
		String webUri = value.webUri;
		HTMLElement valueNode = (HTMLElement)dojo.create(webUri != null ? HTMLTags.A : HTMLTags.LABEL, null);
		String label = Html.escape(value.getLabel());
		String contextLabel = Undefined.isDefined(this._ariaLabel) ? this._ariaLabel : "";

		if (webUri != null) {
			((HTMLAnchorElement)valueNode).href = webUri;
			ResourceLink.ResourceLinkParameters linkParms = new ResourceLink.ResourceLinkParameters();
			linkParms.uri = locationUri != null ? locationUri : webUri;
			linkParms.presentationUri = webUri;
			linkParms.lazyFetch = true;
			linkParms.label = label;
			ResourceLink link = new ResourceLink(linkParms, (HTMLAnchorElement)valueNode);
			valueNode = link.domNode;

			if (this._isStaticReadOnly)
				dojo.attr(valueNode, "aria-label", NLS.bind("${0} ${1}", contextLabel, label));
		} else {
			valueNode.innerHTML = label;
		}

		// In the editable form, the value holder carries the combobox role and an aria label made
		// of the context label followed by the value label.
		if (!this._isStaticReadOnly) {
			dojo.attr(this._valueHolder, "aria-label", NLS.bind("${0} ${1}", contextLabel, label));
			dojo.attr(this._valueHolder, "role", "combobox");
			dojo.attr(this._valueHolder, "aria-owns", "listbox_container");
		}

		if (this._textDir != null)
			valueNode.innerHTML = WorkItemUtil.setSegmentBaseTextDir(valueNode.innerHTML, this._textDir, null);

		dojo.replaceClass(this._valueIconReadOnly, "ReadOnlyIconImage");
		if (value.iconUrl != null)
			dojo.addClass(this._valueIconReadOnly, Sprites.cssClassName(ImageSource.fromIconUri(value.iconUrl)));
		dojo.place(valueNode, this._readOnlyElement);
	}

	/**
	 * Tears down sections, model, focus manager and button first; the drop-down is destroyed
	 * explicitly because while expanded it sits under the body, outside the root node.
	 */
	public void destroy(boolean preserveDom) {
		for (QueryableSection section : this._sections)
			section.destroy(preserveDom);

		this._viewModel.destroy();

		if (this._comboFocusManager != null) {
			this._comboFocusManager.destroy();
			this._comboFocusManager = null;
		}
		if (this._moreButton != null)
			this._moreButton.destroy(preserveDom);

		if (this._dropDown != null) {
			dojo.destroy(this._dropDown);
			this._dropDown = null;
		}
		this._userTypedListener.destroy();
		super.destroy(preserveDom);
	}

	/**
	 * Removes from actions, in place, the first match of each excluded action as found by indexIn,
	 * and returns the same array; [A, B, C] with [B] excluded becomes [A, C].
	 */
	protected QueryableComboAction[] _splice(QueryableComboAction[] actions, QueryableComboAction[] excludedActions) {
		QueryableComboAction excludeAction;
		int index;

		final QueryableComboAction[] excludeList = excludedActions;
		for(QueryableComboAction exclude : excludeList) {
			excludeAction = exclude;
			index = excludeAction.indexIn(actions);
			if (index != -1)
				JSArrays.splice(actions, index, 1);
		}

		return actions;
	}

	/**
	 * A non-applicable status is turned into OK when the model allows any value; every other
	 * status passes through unchanged.
	 */
	public void setStatus(IStatus validity){
		// treat non-applicable values as valid when any value is allowed
		super.setStatus(validity.isEqual(Util.NONAPPLICABLE_VALUE_STATUS) && this._viewModel.allowsAnyValue() ?
			(IStatus)Status.OK_STATUS : validity);
	}
	
	/**
	 * Maps the section's elements to their DOM nodes in element order, so an index here equals the
	 * element index.
	 */
	private HTMLElement[] _listElements(QueryableSection section) {
		return (HTMLElement[])dojo.map(section.elements(), new dojo.Mapper<QueryableSection.QueryableElement, HTMLElement>() {
			public HTMLElement map(QueryableSection.QueryableElement element, int index, QueryableSection.QueryableElement[] array) {
				return element.domNode;
			}
		});
	}

	/**
	 * Maps the section's elements to their actions in element order, matching the indices used by
	 * the model.
	 */
	private QueryableComboAction[] _listActions(QueryableSection section) {
		return (QueryableComboAction[])dojo.map(section.elements(), new dojo.Mapper<QueryableSection.QueryableElement, QueryableComboAction>() {
			public QueryableComboAction map(QueryableSection.QueryableElement element, int index, QueryableSection.QueryableElement[] array) {
				return element.action;
			}
		});
	}
}
