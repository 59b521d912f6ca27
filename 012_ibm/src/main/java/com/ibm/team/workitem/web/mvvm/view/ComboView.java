package com.ibm.team.workitem.web.mvvm.view;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.dojo.Position;
import com.ibm.jdojo.base.dojo.Selector;
import com.ibm.jdojo.base.dojo.SubscribeHandle;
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
import com.ibm.jdojo.jazz.ui.ResourceLink.ResourceLinkParameters;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.common.CallBacks.ICallback;
import com.ibm.team.rtc.foundation.api.common.CallBacks.INoArgsCallback;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.rtc.foundation.web.ui.views.ViewUtils;
import com.ibm.team.workitem.web.client.WorkItemUtil;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

/**
 * This component provides a combobox to select a value.
 * It can be rendered as read-only.
 */
public class ComboView extends AbstractView<ComboView.ComboViewElement>{

    public static class ComboViewParams extends AbstractView.AbstractViewParams{
        /**
         * UI label/title of the synthetic more option.
         */
        public String moreElementTitle;

        /**
         * If provided, combo adds a synthetic "More..." option at the end of the combo list.
         */
        public INoArgsCallback moreCallback;

        /**
         * If provided, combo adds a synthetic "Add..." option at the end of the combo list.
         */
        public INoArgsCallback addCallback;

        public boolean isBidiAware;
    }

    /**
      * @param id serves as the primary element identifier
      * @param label serves as UI label/title
      * @param title serves as optional title for the option element
      * @param locationUri serves as optional artifact URI used by read-only link
      * @param webUri serves as optional URL used when rendering a read-only link
      */
     public static class ComboViewElement extends DojoObject{
         public String id;
         public String label;
         public String title;
         public String iconUrl;
         public String locationUri;
         public String webUri;

         public ComboViewElement(String id, String label) {
             this.id = id;
             this.label = label;
         }

         /**
          * Two elements match only when both id and label match; title, icon and URIs are ignored,
          * and a null argument never matches.
          */
         public boolean isEqual(ComboViewElement value) {
             return (value != null) && (id == value.id) && (label == value.label);
         }

         /**
          * Returns the position of the first element that isEqual to this one, or -1 when none
          * does; callers treat -1 as "not in the set".
          */
         public int indexIn(ComboViewElement[] selectGroup) {
             return ViewUtils.indexOf(selectGroup, this, new Selector<ComboView.ComboViewElement>() {
                 public boolean select(ComboViewElement element, int index, ComboViewElement[] object) {
                     return ComboViewElement.this.isEqual(element);
                 }
             });
         }

         /**
          * The label is used for both the label attribute and the visible text, and data-iconurl
          * is always set, as an empty string when there is no icon.
          */
         public HTMLOptionElement toHtmlOption() {
             HTMLOptionElement ret = (HTMLOptionElement) BrowserEnvironment.window.document.createElement(HTMLTags.OPTION);
             ret.value = id;
             ret.label = label;
             ret.appendChild(dojo.doc.createTextNode(label));
             dojo.attr(ret, "data-iconurl", (iconUrl != null && iconUrl.length() >0) ? iconUrl : "");
             // The optional title is shown as a hint on the option
             if (this.title != null && this.title.length() > 0) {
                 ret.title = this.title;
             }
             return ret;
         }

         /**
          * Order matters: sets match only when they have the same length and every element isEqual
          * the one at the same index, so [A,B] and [B,A] differ.
          */
         public static boolean valueSetsEqual(ComboViewElement[] valueSet1, final ComboViewElement[] valueSet2) {
             return (valueSet1.length == valueSet2.length) && dojo.every(valueSet1, new dojo.Selector<ComboView.ComboViewElement>() {
                 public boolean select(ComboViewElement element, int index, ComboViewElement[] array) {
                     return element.isEqual(valueSet2[index]);
                 }
             });
         }
     }

     @InitializeInPrototype
    private final String templatePath  = dojo.moduleUrl("com.ibm.team.workitem.web", "mvvm/view/template/ComboView.html");

    private HTMLSelectElement _combo;

    private HTMLElement _image;

    /**
     * Singleton option to represent more values.
     */
    private ComboViewElement _moreElement = new ComboViewElement("_synthetic_more", "More...");    //TODO: i18n
    /**
     * Must stay equal to the id of _moreElement, since getValueSet and _onSelectionChanged
     * recognise the synthetic option by this id.
     */
    private static final String SYNTHETIC_MORE = "_synthetic_more";

    /**
     * Singleton option to represent additional values (only offered by combos that allow any value).
     */
    private ComboViewElement _addElement = new ComboViewElement("_synthetic_add", "Add...");     //TODO: i18n
    /**
     * Must stay equal to the id of _addElement, for the same reason as SYNTHETIC_MORE.
     */
    private static final String SYNTHETIC_ADD = "_synthetic_add";

    // ComboView maintains the option values as well as the currently selected value
    private ComboViewElement _value;
    /**
     * Kept parallel to the rendered options: entry i backs option i, so selectedIndex can index
     * this array directly.
     */
    private ComboViewElement[] _valueSet = JSArrays.create();
    /**
     * Index of _value within _valueSet; it is used to restore the selection after a synthetic
     * option is picked.
     */
    private int _currentSelectionIndex;

    private final boolean _hasMoreElement;
    private INoArgsCallback _moreCallback;

    private INoArgsCallback _addNewCallback;

    private ICallback<ViewChangedEvent<ComboViewElement>>[] _selectionChangedListeners = JSArrays.create();

    private HTMLElement _readOnlyElement;

    private SubscribeHandle _onBidiStorageChangeHandle;

    private String _textDir;

    private boolean _isBidiAware;

    /**
     * The more title is applied only when a more callback is given, because without one the More
     * option is never added.
     */
    public ComboView(ComboViewParams params, HTMLElement domNode) {
        super(params,domNode);

        _hasMoreElement = (params.moreCallback != null);
        if (_hasMoreElement) {
            _moreCallback = params.moreCallback;
            if (params.moreElementTitle != null) {
                _moreElement.title = params.moreElementTitle;
            }
        }
        _addNewCallback = params.addCallback;
        _isBidiAware = params.isBidiAware;
    }

    private boolean _allowAnyValue() {
        return (_addNewCallback != null) ? true : false;
    }

    @Override
    public void postCreate() {
        super.postCreate();

        // The selectedIndex lookup only works while the option order matches _valueSet.
        connect(_combo, EventType.CHANGE, new IEventHandler<Event>() {
            public void handle(Event ev) {
                _onSelectionChanged(_valueSet[_combo.selectedIndex]);
            }
        });

        // Firefox additionally listens to key up events
        if (dojo.isFF()) {
            // Listeners may be notified on every key release, even when the selection did not
            // move, because no comparison is made with the previous value.
            connect(_combo, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
                public void handle(KeyboardEvent keyEvent) {
                    _onSelectionChanged(_valueSet[_combo.selectedIndex]);
                }
            });
        }

        if (_isBidiAware) {
            String baseTextDir = WorkItemUtil.getWidgetBaseTextDir();
            // The subscription is made only when a base direction exists at creation time, and
            // destroy releases it.
            if (baseTextDir != null) {
                setBaseTextDir(baseTextDir);
                _onBidiStorageChangeHandle = dojo.subscribe(WorkItemUtil.BIDI_STORAGE_CHANGED, this, "setBaseTextDir");
            }
        }
    }

    /**
     * Sets the base text direction and re-renders the current input if there is a value.
     */
    public void setBaseTextDir(String value) {
        // An unchanged direction skips the re-render; a new one re-renders only when there is a
        // value to show.
        if (this._textDir == value) {
            return;
        }
        this._textDir = value;
        if (_value != null) {
            _renderChangedInput();
        }
    }

    @Override
    public ComboViewElement getValue() {
        return _value;
    }

    /**
     * Returns a new array without the synthetic Add and More entries, but a value that setValue
     * inserted at the front stays in it.
     */
    public ComboViewElement[] getValueSet() {
        ComboViewElement[] result = JSArrays.create();
        for (int i=0; i < _valueSet.length; i++) {
            ComboViewElement value = _valueSet[i];
            if (value.id != SYNTHETIC_ADD && value.id != SYNTHETIC_MORE) {
                JSArrays.push(result, value);
            }
        }
        return result;
    }

    public void addSelectionChangedListener(ICallback<ViewChangedEvent<ComboViewElement>> selectionChangedCallback) {
        JSArrays.push(_selectionChangedListeners, selectionChangedCallback);
    }

    /**
     * A null or equal value is ignored, and listeners are not notified here, only on user
     * selection.
     */
    public void setValue(ComboViewElement value) {
        if (value == null || value.isEqual(_value)) {
            return;
        }
        _value = value;

        _currentSelectionIndex = value.indexIn(_valueSet); // do not use the combo since this info is lost in read only mode
        final boolean valueOutsideValueSet = _currentSelectionIndex == -1;

        _adaptValueSet(valueOutsideValueSet);
        // Only the changed option is rendered, not the whole list.
        _renderChangedValue(valueOutsideValueSet);
    }

    /**
     * The given array becomes the value set itself and is then extended by _adaptValueSet.
     */
    public void setInput(final ComboViewElement value, ComboViewElement[] valueSet) {
        if (value == null || valueSet == null) {
            return;
        }

        if (value.isEqual(_value) && ComboViewElement.valueSetsEqual(_valueSet, valueSet)) {
            return;
        }

        _value = value;
        _valueSet = valueSet;
        _currentSelectionIndex = _value.indexIn(_valueSet); // do not use the combo since this info is lost in read only mode
        final boolean valueOutsideValueSet = _currentSelectionIndex == -1;

        _adaptValueSet(valueOutsideValueSet);
        _renderChangedInput();
    }

    /**
     * Adds the current value to the set of options if the value is a "new" value in the value set
     * Adds an "Add..." option at the end of the value set (if needed)
     * Adds a More option at the end of the value set (if needed)
     */
    private void _adaptValueSet(boolean valueOutsideValueSet) {
        // A value missing from the set is put in front and selected, e.g. set [A,B] with value C
        // becomes [C,A,B] with index 0.
        if (valueOutsideValueSet) {
            JSArrays.unshift(_valueSet, _value);
            _currentSelectionIndex = 0;
        }

        // Add goes before More and each is added at most once, e.g. [C,A,B,Add...,More...].
        if (_allowAnyValue() && _addElement.indexIn(_valueSet) == -1) {
            JSArrays.push(_valueSet, _addElement);
        }

        // if applicable then add an option for "more values"
        if (_hasMoreElement && _moreElement.indexIn(_valueSet) == -1) {
            JSArrays.push(_valueSet, _moreElement);
        }

    }

    public void setDynamicReadOnly(boolean isReadOnly) {
        // use disabled HTML combo property for dynamic read-only mode
        _combo.disabled = isReadOnly;
        // Focus is dropped together with the change of the disabled state.
        _combo.blur();
    }

    public void setRequired(boolean readOnly) {
    }

    /**
     * Picking a synthetic option reselects the previous option, leaves _value and the index
     * untouched and notifies no listener; only its callback runs.
     */
    private void _onSelectionChanged(ComboViewElement newValue) {
        if (_hasMoreElement && newValue.id == SYNTHETIC_MORE) {
            ((HTMLOptionElement)_combo.options.item(_currentSelectionIndex)).selected = true; // keep the current selection
            _moreCallback.invokeCallback();
            return;
        }
        if (_allowAnyValue() && newValue.id == SYNTHETIC_ADD) {
            ((HTMLOptionElement)_combo.options.item(_currentSelectionIndex)).selected = true; // keep the current selection
            _addNewCallback.invokeCallback();
            return;
        }

        // The selected index is stored before the value is read, so the index stays aligned with
        // _value.
        _value = _valueSet[_currentSelectionIndex = _combo.selectedIndex];
        _setIcon(_value.iconUrl);
        ViewChangedEvent<ComboViewElement> viewChangedEvent = new ViewChangedEvent<ComboViewElement>(_value);
        for (ICallback<ViewChangedEvent<ComboViewElement>> callback : _selectionChangedListeners) {
            callback.invokeCallback(viewChangedEvent);
        }
    }

    private void _renderChangedValue(boolean valueOutsideValueSet) {
        if (_isStaticReadOnly) {
            _renderReadOnlyElement();
        }
        else {
            HTMLOptionElement option;

            // Placing the option first mirrors the unshift in _adaptValueSet, so options and
            // _valueSet stay parallel.
            if (valueOutsideValueSet) {
                // IE re-renders all options instead of placing a single new one
                if (dojo.isIE()) {
                    _renderChangedInput();
                    return;
                }
                option = _value.toHtmlOption();
                if (_textDir != null) {
                    option.innerHTML = WorkItemUtil.setSegmentBaseTextDir(option.innerHTML, _textDir, null);
                }
                dojo.place(option, _combo, Position.first);
            }
            else {
                option = (HTMLOptionElement)_combo.options.item(_currentSelectionIndex);
            }
            option.selected = true;
        }
        _setIcon(_value.iconUrl);
    }

    private void _renderChangedInput() {
        if (!_isStaticReadOnly) {
            dojo.empty(_combo);
            HTMLOptionElement createdOption;
            for (final ComboViewElement item : _valueSet) {
                createdOption = item.toHtmlOption();
                if (_textDir != null) {
                    createdOption.innerHTML = WorkItemUtil.setSegmentBaseTextDir(createdOption.innerHTML, _textDir, null);
                }
                if (dojo.isIE == 8) {
                    _combo.appendChild(createdOption);    // IE8 needs appendChild
                } else {
                    _combo.add(createdOption, null);
                }
                // The selected option is chosen by id alone, unlike isEqual, which also compares
                // the label.
                createdOption.selected = (item.id == _value.id);
            }

            if (dojo.isIE == 8) {
                // IE8: set the label of the selected option explicitly
                ((HTMLOptionElement) _combo.options.item(_currentSelectionIndex)).label = _value.label;
                // The combo is replaced by itself so that IE8 shows the selected value.
                domNode.replaceChild(_combo, _combo);    // This is needed for the combo to show the selected value in IE8
            }
        }
        else {
            _renderReadOnlyElement();
        }
        _setIcon(_value.iconUrl);
    }



    /**
     * Renders the value as a label or, if it has a web URI, as a resource link.
     */

    private void _renderReadOnlyElement() {
        dojo.empty(_readOnlyElement);
        String locationUri = _value.locationUri;
        String webUri = _value.webUri;
        HTMLElement arbitraryHTML = (HTMLElement) dojo.create((webUri != null) ? HTMLTags.A : HTMLTags.LABEL, null);
        if (webUri != null) {
            ((HTMLAnchorElement) (Object) arbitraryHTML).href = webUri;
            ResourceLinkParameters linkParms = new ResourceLinkParameters();
            // the location URI is preferred as link target, the web URI is always the presentation
            linkParms.uri = (locationUri != null) ? locationUri : webUri;
            linkParms.presentationUri = webUri;
            linkParms.lazyFetch = true;
            // The label is escaped before it becomes markup; the text direction is applied
            // afterwards to the escaped markup.
            linkParms.label = com.ibm.jdojo.jazz.util.Html.escape(_value.label);
            linkParms.isExternalContent = false;
            ResourceLink link = new ResourceLink(linkParms, (HTMLAnchorElement) (Object) arbitraryHTML);
            arbitraryHTML = link.domNode;
        } else {
            arbitraryHTML.innerHTML = com.ibm.jdojo.jazz.util.Html.escape(_value.label);
        }
        if (_textDir != null) {
            arbitraryHTML.innerHTML = WorkItemUtil.setSegmentBaseTextDir(arbitraryHTML.innerHTML, _textDir, null);
        }
        dojo.place(arbitraryHTML, _readOnlyElement);
    }

    private void _setIcon(String iconUrl) {
       ImageSource iconSrc = null;
       // A null icon URL shows the empty sprite, but an empty string is passed to fromIconUri.
       iconSrc = (iconUrl != null) ? ImageSource.fromIconUri(iconUrl) : ImagePool.EMPTY;
       dojo.replaceClass(_image, Sprites.cssClassName(iconSrc));
   }


    @Override
    public void destroy(boolean preserveDom) {
        // Listeners are dropped before the base destroy runs, so no selection event reaches them
        // during teardown.
        _selectionChangedListeners = JSArrays.create();
        if (_onBidiStorageChangeHandle != null) {
            dojo.unsubscribe(_onBidiStorageChangeHandle);
            _onBidiStorageChangeHandle = null;
        }
        super.destroy(preserveDom);
     }


    private static final String ICON_URL = "data-iconurl";
}
