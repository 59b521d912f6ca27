/*
 * Shows a select list bound to a ComboViewElement value and an ordered value set. The rendered
 * options are kept in the same order as _valueSet, so a selected index maps straight back to an
 * element. setInput replaces both value and set and rebuilds all options, while setValue only
 * moves the selection. Synthetic Add... and More... entries run callbacks instead of changing the
 * value. In static read-only mode the value is drawn as a label or link instead of the select.
 */
package com.ibm.team.workitem.web.mvvm.view;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.rtc.foundation.web.ui.views.ViewUtils;
import com.ibm.team.workitem.web.client.WorkItemUtil;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

public class ComboView extends AbstractView<ComboView.ComboViewElement> {
	public static class ComboViewParams extends AbstractViewParams {
		public String moreElementTitle;
		public CallBacks.INoArgsCallback moreCallback;
		public CallBacks.INoArgsCallback addCallback;
		public boolean isBidiAware;
	}
	
	public static class ComboViewElement extends DojoObject {
		public String id;
		public String label;
		public String title;
		public String iconUrl;
		public String locationUri, webUri;
		
		public ComboViewElement(String id, String label) {
			this.id = id;
			this.label = label;
		}
		
		/**
		 * Equal only when both id and label match, and never equal to null, so the same id with a
		 * new label counts as a change.
		 */
		public boolean isEqual(ComboViewElement value) {
			if (value != null && id == value.id && label == value.label)
				return true;
			return false;
		}
		
		/**
		 * Finds this element in selectGroup by isEqual, not by identity; callers treat -1 as not
		 * found.
		 */
		public int indexIn(ComboViewElement[] selectGroup) {
			return ViewUtils.indexOf(selectGroup, this, new ViewIsEqualArgsCallback<ComboViewElement>() {
				@Override
				protected boolean isEqual(ComboViewElement value1,ComboViewElement value2) {
					return value1.isEqual(value2);
				}
			});
		}
		
		/**
		 * The icon URL goes into the data-iconurl attribute, as an empty string when none is set;
		 * a title is only set when non-empty.
		 */
		public HTMLOptionElement toHtmlOption() {
			HTMLOptionElement option = (HTMLOptionElement) BrowserEnvironment.window.document.createElement(HTMLTags.OPTION);
			option.value = id;
			option.label = label;
			option.appendChild(dojo.doc.createTextNode(label));
			dojo.attr(option, ICON_URL, (iconUrl != null && iconUrl.length() > 0) ? iconUrl : "");
			if (title != null && title.length() > 0)
				option.title = title;
			return option;
		}
				
		/**
		 * Order matters: [A,B] and [B,A] differ, because each element is compared with the one at
		 * the same index.
		 */
		public static boolean valueSetsEqual(final ComboViewElement[] o1, final ComboViewElement[] o2) {			
			if (o1.length == o2.length)
				return dojo.every(o1, new dojo.Selector<ComboViewElement>() {
					@Override
					public boolean select(ComboViewElement element, int index, ComboViewElement[] array) {
						return element.isEqual(o2[index]);
					}
				});
			
			return false;
		}
	}
	
	private static final String ICON_URL = "data-iconurl";
	private static final String SYNTHETIC_ADD = "_synthetic_add";
	private static final String SYNTHETIC_MORE = "_synthetic_more";
	
	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "mvvm/view/template/ComboView.html");

	private HTMLSelectElement _combo;
	private HTMLElement _image;
	private HTMLElement _readOnlyElement;
	
	/**
	 * Synthetic entries are told apart from real ones only by these reserved ids, which
	 * getValueSet filters out.
	 */
	private ComboViewElement _moreElement = new ComboViewElement(SYNTHETIC_MORE, "More...");
	private ComboViewElement _addElement = new ComboViewElement(SYNTHETIC_ADD, "Add...");
	
	private ComboViewElement _value;
	private ComboViewElement[] _valueSet = JSArrays.<ComboViewElement>create();
	/**
	 * Option index and value set index are the same, because options are rendered in value set
	 * order; this index restores the selection after a synthetic entry is picked.
	 */
	private int _currentSelectionIndex;
	
	private final boolean _hasMoreElement;
	private CallBacks.INoArgsCallback _moreCallback, _addNewCallback;
	private CallBacks.ICallback<ViewChangedEvent<ComboViewElement>>[] _selectionChangedListeners = JSArrays.<CallBacks.ICallback<ViewChangedEvent<ComboViewElement>>>create();
	private dojo.SubscribeHandle _onBidiStorageChangeHandle;
	private String _textDir;
	private boolean _isBidiAware;
	
	
	public ComboView(ComboViewParams params, HTMLElement domNode) {
		super(params, domNode);
		
		_hasMoreElement = params.moreCallback != null;
		if (_hasMoreElement) {
			_moreCallback = params.moreCallback;
			if (params.moreElementTitle != null)
				_moreElement.title = params.moreElementTitle;
		}
		
		_addNewCallback = params.addCallback;
		_isBidiAware = params.isBidiAware;
	}
	
	private boolean _allowAnyValue() {
		if (_addNewCallback != null)
			return true;
		return false;
	}

	
	@Override
	public void postCreate() {
		super.postCreate();
		this.connect(_combo, EventType.CHANGE, new IEventHandler<Event>() {
			// The element is looked up by the option's index, which depends on options and
			// _valueSet keeping the same order.
			public void handle(Event event) { _onSelectionChanged(_valueSet[_combo.selectedIndex]); }
		});
		
		if (dojo.isFF()) // Firefox: also track selection changes made with the keyboard
			this.connect(_combo, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
				public void handle(KeyboardEvent event) { _onSelectionChanged(_valueSet[_combo.selectedIndex]); }
			});
		
		// Bidi direction applies only when the view is bidi aware and a base direction exists. The
		// subscription calls setBaseTextDir by its name, and destroy releases it.
		if (_isBidiAware) {
			String textDir = WorkItemUtil.getWidgetBaseTextDir();
			if (textDir != null) {
				setBaseTextDir(textDir);
				_onBidiStorageChangeHandle = dojo.subscribe(WorkItemUtil.BIDI_STORAGE_CHANGED, this, "setBaseTextDir");
			}
		}
	}
	
	public void setBaseTextDir(String textDir) {
		// Nothing is redrawn if the direction is unchanged or no value is set yet, since rendering
		// reads _value.
		if (_textDir == textDir)
			return;
		_textDir = textDir;
		if (_value != null)
			_renderChangedInput();
	}
	
	@Override
	public ComboViewElement getValue() {
		return _value;
	}
	
	/**
	 * A value that was put at the front because it lay outside the set stays in the result; only
	 * the Add and More entries are dropped.
	 */
	public ComboViewElement[] getValueSet() {
		ComboViewElement[] result = JSArrays.<ComboViewElement>create();
		for (int i = 0; i < _valueSet.length; i ++) {
			ComboViewElement value = _valueSet[i];
			if (value.id != SYNTHETIC_ADD && value.id != SYNTHETIC_MORE)
				JSArrays.push(result, value);
		}
		return result;
	}
	
	
	public void addSelectionChangedListener(CallBacks.ICallback<ViewChangedEvent<ComboViewElement>> selectionChangedCallback) {
		JSArrays.push(_selectionChangedListeners, selectionChangedCallback);
	}
	
	/**
	 * Example: with the set [A,B,Add...] from setInput, setValue(C) finds -1. C is unshifted,
	 * giving [C,A,B,Add...] with index 0, and only a C option is placed first instead of
	 * rebuilding the list.
	 */
	public void setValue(ComboViewElement value) {
		if (value == null || value.isEqual(_value))
			return;
		
		_value = value;
		_currentSelectionIndex = value.indexIn(_valueSet);
		
		boolean valueOutsideValueSet = _currentSelectionIndex == -1;

		_adaptValueSet(valueOutsideValueSet);
		
		_renderChangedValue(valueOutsideValueSet);
	}
	
	/**
	 * The passed array is stored as it is. The front insertion and the synthetic entries from
	 * _adaptValueSet are therefore made in the caller's array.
	 */
	public void setInput(ComboViewElement value, ComboViewElement[] valueSet) {
		if (value == null || valueSet == null || (value.isEqual(_value) && ComboViewElement.valueSetsEqual(_valueSet, valueSet)))
			return;
		
		_value = value;
		_valueSet = valueSet;

		_currentSelectionIndex = _value.indexIn(_valueSet);
		
		boolean valueOutsideValueSet = _currentSelectionIndex == -1;

		_adaptValueSet(valueOutsideValueSet);
		
		_renderChangedInput();
	}

	/**
	 * Each synthetic entry is appended at most once, since indexIn finds one already there; an
	 * outside value goes first so that index 0 selects it.
	 */
	private void _adaptValueSet(boolean valueOutsideValueSet) {
		if (valueOutsideValueSet) {
			JSArrays.unshift(_valueSet, _value);
			_currentSelectionIndex = 0; 
		}
		if (_allowAnyValue() && _addElement.indexIn(_valueSet) == -1)
			JSArrays.push(_valueSet, _addElement);
		if (_hasMoreElement && _moreElement.indexIn(_valueSet) == -1)
			JSArrays.push(_valueSet, _moreElement);
	}

	public void setDynamicReadOnly(boolean isReadOnly) {
		_combo.disabled = isReadOnly;
		_combo.blur(); // drop the focus from the combo
	}

	public void setRequired(boolean readOnly) { }
	
	
	/**
	 * Picking More... or Add... reselects the option at _currentSelectionIndex, so the select
	 * keeps showing the real value, and then runs the callback. In that case _value and the
	 * listeners stay untouched.
	 */
	private void _onSelectionChanged(ComboViewElement newValue) {
		if (_hasMoreElement && newValue.id == SYNTHETIC_MORE) {
			((HTMLOptionElement) _combo.options.item(_currentSelectionIndex)).selected = true;
			_moreCallback.invokeCallback();
		} else if (_allowAnyValue() && newValue.id == SYNTHETIC_ADD) {
			((HTMLOptionElement) _combo.options.item(_currentSelectionIndex)).selected = true;
			_addNewCallback.invokeCallback();
		} else {
			_value = _valueSet[_currentSelectionIndex = _combo.selectedIndex];	// must update value before invoking callbacks
			_setIcon(_value.iconUrl);
			ViewChangedEvent<ComboViewElement> viewChangedEvent = new ViewChangedEvent<ComboViewElement>(_value);
			// Every listener gets the same event object, in the order it was added.
			for (CallBacks.ICallback<ViewChangedEvent<ComboViewElement>> callback : _selectionChangedListeners) {
				callback.invokeCallback(viewChangedEvent);
			}
		}
	}
	
	private void _renderChangedValue(boolean valueOutsideValueSet) {
		HTMLOptionElement option;
		if (_isStaticReadOnly) {
			_renderReadOnlyElement();
		} else {
			if (valueOutsideValueSet) {
				// On Internet Explorer an out-of-set value rebuilds the whole list. Elsewhere a
				// single option is placed first, matching the element unshifted to the front of
				// _valueSet.
				if (dojo.isIE()) {
					_renderChangedInput();
					return; // must exit here, the option has been replace, so no need to modify the (old) _combo variable
				} else {
					option = _value.toHtmlOption();
					if (_textDir != null)
						option.innerHTML = WorkItemUtil.setSegmentBaseTextDir(option.innerHTML, _textDir, null);
					dojo.place(option, _combo, dojo.Position.first);
				}
			} else {
				option = (HTMLOptionElement) _combo.options.item(_currentSelectionIndex);
			}
			option.selected = true;
		}
		_setIcon(_value.iconUrl);
	}
	
	
	/**
	 * Each option is marked selected when its id equals the value's id, which keeps the select in
	 * step with _currentSelectionIndex.
	 */
	private void _renderChangedInput() {
		HTMLOptionElement option;
		if (!_isStaticReadOnly) {
			dojo.empty(_combo);
			for (ComboViewElement item : _valueSet) {
				option = item.toHtmlOption();
				if (_textDir != null)
					option.innerHTML = WorkItemUtil.setSegmentBaseTextDir(option.innerHTML, _textDir, null);
				if (dojo.isIE == 8.0)
					_combo.appendChild(option);
				else
					_combo.add(option, null);
				option.selected = item.id == _value.id;
			}
			if (dojo.isIE == 8.0) {
				((HTMLOptionElement) _combo.options.item(_currentSelectionIndex)).label = _value.label;
				domNode.replaceChild(_combo, _combo);
			}
		} else {
			_renderReadOnlyElement();
		}
		_setIcon(_value.iconUrl);
	}

	/**
	 * With a web URI the value becomes a resource link that targets the location URI when present,
	 * and otherwise the web URI; without one it is a plain label. The label is escaped before any
	 * bidi markup is added.
	 */
	private void _renderReadOnlyElement() {
		dojo.empty(_readOnlyElement);
		String locationUri = _value.locationUri;
		String webUri = _value.webUri;
		HTMLElement valueNode = dojo.create(webUri != null ? HTMLTags.A : HTMLTags.LABEL, null);
		if (webUri != null) {
			((HTMLAnchorElement) valueNode).href = webUri;
			ResourceLink.ResourceLinkParameters linkParms = new ResourceLink.ResourceLinkParameters();
			linkParms.uri = locationUri != null ? locationUri : webUri;
			linkParms.presentationUri = webUri;
			linkParms.lazyFetch = true;
			linkParms.label = Html.escape(_value.label);
			valueNode = new ResourceLink(linkParms, (HTMLAnchorElement)valueNode).domNode;
		} else {
			valueNode.innerHTML = Html.escape(_value.label);
		}
		if (_textDir != null)
			valueNode.innerHTML = WorkItemUtil.setSegmentBaseTextDir(valueNode.innerHTML, _textDir, null);
		dojo.place(valueNode, _readOnlyElement);
	}
	
	
	/**
	 * A null URL shows the empty image. replaceClass swaps the node's classes for the sprite
	 * class, so the previous icon does not remain.
	 */
	private void _setIcon(String iconUrl) {
		ImageSource is = (iconUrl != null) ? ImageSource.fromIconUri(iconUrl): ImagePool.EMPTY;
		dojo.replaceClass(_image, Sprites.cssClassName(is));
	}
	
	@Override
	public void destroy(boolean preserveDom) {
		_selectionChangedListeners = JSArrays.create();
		if (_onBidiStorageChangeHandle != null) {
			dojo.unsubscribe(_onBidiStorageChangeHandle);
			_onBidiStorageChangeHandle = null;
		}
		super.destroy(preserveDom);
	}
}
