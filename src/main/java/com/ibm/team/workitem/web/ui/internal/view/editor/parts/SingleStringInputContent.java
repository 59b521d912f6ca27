/*
 * Copies its parameters in the constructor, writes the initial value into the template's input in
 * postCreate, and wires key-up and change events to an optional callback. The callback gets no
 * arguments, so listeners read the current text through getInput, which returns the field's live
 * value rather than the initial one.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;

// Simple dialog content with a single labeled string input field in it.
public class SingleStringInputContent extends _Widget implements _Templated {
    public static class SingleStringInputContentParameters extends _Widget._WidgetParameters {
        public String title;
        public String label;
        public String value;
        public IInputChangeHandler onInputChanged;
    }

    public interface IInputChangeHandler extends IJSFunction {
        public void handle();
    }

    @InitializeInPrototype
    private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/editor/templates/SingleStringInputContent.html"); //$NON-NLS-1$ //$NON-NLS-2$

    private HTMLInputElement _inputField;
    private String _title;
    private String _label;
    private String _value;
    private IInputChangeHandler _onInputChanged;

    public SingleStringInputContent(SingleStringInputContentParameters params) {
        super(params);
        _title = params.title;
        _label = params.label;
        // A null initial value becomes an empty string, so the field never receives null.
        _value = params.value != null ? params.value : ""; //$NON-NLS-1$
        _onInputChanged = params.onInputChanged;
    }

    public void postCreate() {
        super.postCreate();

        _inputField.value = _value;

        // Both key-up and change notify, so one edit can call the handler more than once; a null
        // handler is skipped.
        connect(_inputField, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
            public void handle(KeyboardEvent event) {
                if (_onInputChanged != null) {
                    _onInputChanged.handle();
                }
            }
        });

        connect(_inputField, EventType.CHANGE, new IEventHandler<Event>() {
            public void handle(Event event) {
                if (_onInputChanged != null) {
                    _onInputChanged.handle();
                }
            }
        });
    }

    public void startup() {
        super.startup();
        // Focus waits for startup, which dijit calls once the widget is placed, rather than
        // postCreate.
        _inputField.focus();
    }

    public Object getValues() {
        // Returns the same string as getInput.
        return getInput();
    }

    public String getInput() {
        return _inputField.value;
    }
}
