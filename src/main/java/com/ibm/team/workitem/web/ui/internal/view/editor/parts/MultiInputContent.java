/*
 * Renders the non-null entries of a value set as options of a select element and returns the items
 * the user has selected. The constructor copies the parameters, turning a missing title or label
 * into an empty string. postCreate builds one option per entry that passes the filter and records
 * which value-set index each option came from. Change events on the select are forwarded to the
 * optional onInputChanged callback. startup moves focus to the select.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArray;

public class MultiInputContent<T> extends _Widget implements _Templated {

    public interface ILabelProvider<K> extends IJSFunction {
        String getLabel(K item);
    }

    /**
     * Returning true excludes the item from the options; a null filter keeps every non-null item.
     */
    public interface IFilter<K> extends IJSFunction {
        boolean filter(K item);
    }

    public interface IInputChangeHandler extends IJSFunction {
        void handle();        
    }
    
    public static class MultiInputContentParameters<K> extends _WidgetParameters {
        public String title;
        public String label;
        public K[] valueSet;
        public ILabelProvider<K> labelProvider;
        public IFilter<K> filter;
        public IInputChangeHandler onInputChanged;
    }
    
    @InitializeInPrototype
    private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/editor/templates/MultiInputContent.html");
    
    private HTMLSelectElement _inputSelect;
    
    private String _title;
    private String _label;
    private T[] _valueSet;
    private ILabelProvider<T> _labelProvider;
    private IFilter<T> _filter;
    /**
     * Maps an option's position to its index in _valueSet; it is sized to the whole value set, so
     * slots past the last option stay null.
     */
    private Integer[] _filteredValueMapping;
    private IInputChangeHandler _onInputChanged;
    
    public MultiInputContent(MultiInputContentParameters<T> args) {
        super(args);
        // The label provider and value set are required, because postCreate reads both without
        // null checks.
        assert(args.labelProvider != null);
        assert(args.valueSet != null);
        _title = args.title != null ? args.title : "";
        _label = args.label != null ? args.label : "";
        _valueSet = args.valueSet;
        _labelProvider = args.labelProvider;
        _filter = args.filter;
        _onInputChanged = args.onInputChanged;
    }
    
    public void postCreate() {
        super.postCreate();
        _filteredValueMapping = new Integer[_valueSet.length];
        int index = 0;
        for(Integer i = 0; i < _valueSet.length; i++) {
            T item = _valueSet[i];
            // Example: for a value set of [a, null, b] where the filter rejects a, only b becomes
            // an option, and mapping[0] = 2.
            if (item == null || (_filter != null && _filter.filter(item))) {
                continue;
            }
            HTMLOptionElement input = (HTMLOptionElement) dojo.create(HTMLTags.OPTION, null);
            // The label is written both as the option's label property and as its text content.
            input.label = _labelProvider.getLabel(item);
            input.appendChild(BrowserEnvironment.window.document.createTextNode(_labelProvider.getLabel(item)));
            _inputSelect.appendChild(input);
            _filteredValueMapping[index] = i;
            index++;
        }
        
        // The callback receives no event details; a handler reads the current selection through
        // getInput().
        connect(_inputSelect, EventType.CHANGE, new IEventHandler<Event>() {            
            public void handle(Event event) {
                if (_onInputChanged != null) {
                    _onInputChanged.handle();
                }
            }
        });
    }
    
    public void startup() {
        super.startup();
        _inputSelect.focus();
    }
    
    @SuppressWarnings("unchecked")
    public T[] getInput() {
        JSArray<T> result = (JSArray<T>) new JSArray<T>(0);
        NodeList children = _inputSelect.childNodes;
        for (int i = 0; i < children.length; i++) {
            HTMLOptionElement child = (HTMLOptionElement) children.item(i);
            if (child.selected && (_filteredValueMapping)[child.index] != null) {
                result.set(i, (_valueSet[_filteredValueMapping[child.index]]));
            }
        }
        return (T[]) result.toArray();
    }
    
}
