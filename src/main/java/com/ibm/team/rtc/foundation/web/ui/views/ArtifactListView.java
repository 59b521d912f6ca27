/*
 * Renders a collapsible list of labels that is bound to a model's values list, with a clickable
 * header and a footer of action commands. postCreate binds the model: each change to the values
 * list inserts, removes or updates ValueElement rows, which are kept in _valueElements in the same
 * order as the children of _valueNode. After each change the empty-list status text is refreshed
 * and the list is expanded. User edits never touch the model directly: the view fires valueAdded,
 * valueRemoved or valueModified and expects the model change to come back through the values
 * binding. showInlineAddAction relies on that round trip happening synchronously, because it reads
 * the last row straight after firing.
 */
package com.ibm.team.rtc.foundation.web.ui.views;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.DocumentFragment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.NLS;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.Label;
import com.ibm.team.rtc.foundation.web.model.ListBindings;
import com.ibm.team.rtc.foundation.web.ui.util.Destroyables;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.animations.Animations;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.rtc.foundation.web.ui.views.controller.CLabel;
import com.ibm.team.rtc.foundation.web.ui.views.controller.Defaults;

public class ArtifactListView extends View {

    @InitializeInPrototype
    private final String templatePath = dojo.moduleUrl(
            "com.ibm.team.rtc.foundation.web.ui", "views/templates/ArtifactListView.html");

    private Class<Messages> _messages = Messages.class;

    /**
     * Empty label that marks a value not yet typed; headers and inputs are compared against it
     * with ==, so an empty header hides the header and an emptied input removes its row.
     */
    @Inline("\"\"")
    public static final String NEW_VALUE = "";

    /**
     * Fired with an empty-label Label when the inline create action runs; listeners are expected
     * to append it to the model's values.
     */
    public EventSource<ILabel> valueAdded = new EventSource<ILabel>();
    /**
     * Fired with only the index set, taken from the row's current position in _valueElements.
     */
    public EventSource<ValueChangeEvent> valueRemoved = new EventSource<ValueChangeEvent>();
    /**
     * Fired with both the index and a new Label holding the edited input text.
     */
    public EventSource<ValueChangeEvent> valueModified = new EventSource<ValueChangeEvent>();

    private HTMLElement _valueNode;
    private HTMLElement _statusNode;
    private HTMLElement _headerNode;
    private HTMLElement _listFooter;

    /**
     * Invariant: entry i is the row whose parent node is child i of _valueNode and which shows
     * model value i.
     */
    private IList<ValueElement> _valueElements = new ArrayList<ValueElement>();

    /**
     * Governs whether new rows get edit handlers and whether existing handlers enter edit mode and
     * move between rows.
     */
    private boolean _isEditable = false;
    /**
     * Starts true, so the first wipe(true) from a values change does nothing and the first header
     * click collapses the list.
     */
    private boolean _isShown = true;
    private String _noValues = "No values";

    private String _headerLabel;

    public ArtifactListView(ArtifactListViewParams params, HTMLElement parentDom) {
        super(params, parentDom);
    }

    public void postCreate() {
        super.postCreate();

        // Clicking the header flips between expanded and collapsed; wipe updates _isShown itself.
        connect(_headerNode, MouseEventType.CLICK,
            new IEventHandler<MouseEvent>() {
                public void handle(MouseEvent event) {
                    wipe(!_isShown);
                }
            });

        connect(_headerNode, KeyboardEventType.KEY_UP,
            new IEventHandler<KeyboardEvent>() {
                public void handle(KeyboardEvent event) {
                    switch (event.charOrCode) {
                    case 13: // return
                    case 32: // space
                        wipe(!_isShown);
                        break;
                    }
                }
            });

        // Read-only state is only styled here; click, key and edit handlers also check readOnly
        // when they run.
        own(Bindings.bindWithHandler(_model().readOnly, new Bindings.IHandler<Boolean>() {
            public void handle(Boolean isReadOnly) {
                dojo.toggleClass(domNode, "DynamicReadOnly", isReadOnly);
            }
        }));

        // Action widths depend on compact mode, so they are recomputed each time compact changes.
        own(Bindings.bindWithHandler(_model().compact, new Bindings.IHandler<Boolean>() {
            public void handle(Boolean compact) {
                dojo.toggleClass(domNode, "com-ibm-team-rtc-foundation-web-ui-border", compact);
                dojo.toggleClass(domNode, "CompactMode", compact);
                _updateActionsWidth();
            }
        }));

        own(Bindings.bindWithHandler(_model().header,
            new Bindings.IHandler<ILabel>() {
                public void handle(ILabel header) {
                    _headerLabel = header.getLabel();
                    // An empty header label clears the header and drops the Collapsible class,
                    // leaving only the list.
                    if (_headerLabel == NEW_VALUE) {
                        dojo.empty(_headerNode);
                    } else {
                        DocumentFragment fragment = dojo.doc.createDocumentFragment();
                        if (header.getIconUrl() != null) {
                            fragment.appendChild(Sprites.create(ImageSource.fromIconUri(header.getIconUrl()), new HTMLElement.HTMLElementAttrs().className(
                                    "AnchorIcon")));
                        }
                        fragment.appendChild(dojo.doc.createTextNode(_headerLabel));
                        dojo.place(fragment, _headerNode, dojo.Position.only);
                        // Firefox gets role menu, other browsers get role list.
                        dojo.attr(_headerNode, "role", dojo.isFF() ? "menu" : "list");
                        dojo.attr(_headerNode, "aria-label", NLS.bind("${0} links list ${1}", _headerLabel, new Object[]{"Expanded"}));
                    }
                    dojo.toggleClass(domNode, "Collapsible", _headerLabel != NEW_VALUE);
                }
            }));

        // Mirrors list changes onto rows; index and count come from the change event and refer to
        // model positions.
        own(ListBindings.bindWithHandler(_model().values, new Bindings.IHandler<IBindableList.ChangeEvent<ILabel>>() {
            public void handle(IBindableList.ChangeEvent<ILabel> callbackArg) {
                switch (callbackArg.type) {
                case INSERT:
                    // New rows are collected in a fragment so the whole run is inserted with one
                    // DOM operation.
                    DocumentFragment documentFragment = dojo.doc.createDocumentFragment();
                    for (int i = 0; i < callbackArg.count; i++) {
                        int index = callbackArg.index + i;
                        ILabel initialValue = _model().values.at(index);
                        ValueElement valueElement = _createValueElement(index, initialValue);
                        documentFragment.appendChild(valueElement.parent);
                    }
                    // childNodes still holds only the old rows here, because the fragment is not
                    // yet attached. Example: 3 rows, INSERT at index 1 with count 2 creates rows
                    // for model items 1 and 2 and places both before the old child 1.
                    if (callbackArg.index < _valueNode.childNodes.length) {
                        // adding before another existing node
                        _valueNode.insertBefore(documentFragment, _valueNode.childNodes.item(callbackArg.index));
                    } else {
                        // adding at the end of an existing node
                        _valueNode.appendChild(documentFragment);
                    }

                    // force IE10 to repaint the new values
                    if (dojo.isIE == 10.0) {
                        dojo.addClass(_valueNode, "ie10-force-repaint-bug");
                        dojo.removeClass(_valueNode, "ie10-force-repaint-bug");
                    }

                    break;
                case REMOVE:
                    // Removes from the highest index down so lower indexes stay valid. Example:
                    // index 2, count 3 removes rows 4, 3, then 2.
                    for (int i = callbackArg.count - 1; i >= 0; i--) {
                        _remove(callbackArg.index + i);
                    }
                    break;
                case MODIFY:
                    // Only the row at index is refreshed; count is not read for MODIFY.
                    _valueElements.at(callbackArg.index).setValue(_model().values.at(callbackArg.index));

                    break;
                default:
                    break;
                }
                _updateStatus();
                // Every list change expands a collapsed list so the change is visible.
                wipe(true);
            }
        }));
    }

    public static class ArtifactListViewParams extends View.ViewParams {
        public ArtifactListViewParams(ViewModel model) {
            super(model);
        }
    }

    public static class ArtifactListViewModel extends View.ViewModel {

        public final IBindableList<ILabel> values;
        public final IBindable<Boolean> readOnly;
        public final IBindable<Boolean> compact;
        public final IBindable<Boolean> icons;
        public final IBindable<ILabel> header;

        public ArtifactListViewModel(IBindableList<ILabel> values, IBindable<Boolean> readOnly, IBindable<Boolean> compact,
                IBindable<Boolean> icons, IBindable<IStatus> status, IBindable<ILabel> header) {
            super(status);
            this.values = values;
            this.readOnly = readOnly;
            this.compact = compact;
            this.icons = icons;
            this.header = header;
        }
    }

    /**
     * Does nothing when the list is already in the requested state, so repeated calls do not
     * replay the animation.
     */
    public void wipe(boolean expand) {
        if (expand == _isShown) {
            return;
        }

        // Links in a collapsed list get tabIndex -1, which takes them out of the keyboard tab
        // order; expanding restores 0.
        dojo.query("a", domNode).forEach(new dojo.Iterator<HTMLAnchorElement>() {
            public void apply(HTMLAnchorElement element, int index, HTMLAnchorElement[] array) {
                element.tabIndex = expand ? 0 : -1;
            }
        });

        dojo.attr(_headerNode, "aria-expanded", expand ? "true" : "false");
        dojo.attr(_headerNode, "aria-label", NLS.bind("${0} links list ${1}", _headerLabel,
                new Object[]{expand ? "Expanded" : "Collapsed"}));
        _isShown = expand;

        Animations.fx().wipe(CSSAttributeName.HEIGHT, expand).play(_valueNode);

        dojo.toggleClass(domNode, "Shown", expand);
    }

    /**
     * Adds a Create action that asks listeners for a new empty value, then opens the new row for
     * editing.
     */
    public void showInlineAddAction() {
        addAction(ImagePool.EDIT, "Create", new CallBacks.INoArgsCallback() {
            public void invokeCallback() {
                valueAdded.fire(new Label(ArtifactListView.NEW_VALUE));
                // Assumes the valueAdded listener has already appended the value, so the last row
                // is the new one.
                ValueElement valueElement = _valueElements.at(_valueElements.size() - 1);

                // When the list is not editable, edit handlers are attached to this row only, so
                // Escape, blur and the key handling still work for it.
                if (!_isEditable) {
                    _connectEdit(valueElement);
                }
                valueElement.setEditable(true);
            }
        });
    }

    /**
     * Builds a focusable footer command with an optional icon; Enter, Space or a click runs the
     * callback unless the model is read-only.
     */
    public void addAction(ImageSource actionIcon, final String actionName, final CallBacks.INoArgsCallback actionInvoked) {
        HTMLElement actionElement = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("AnchorCommand").tabIndex(
            "0"));

        DocumentFragment fragment = dojo.doc.createDocumentFragment();

        connect(actionElement, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                dojo.stopEvent(event);

                if (!_model().readOnly.getValue()) {
                    actionInvoked.invokeCallback();
                }
            }
        });

        connect(actionElement, KeyboardEventType.KEY_UP,
            new IEventHandler<KeyboardEvent>() {
                public void handle(KeyboardEvent event) {
                    switch (event.charOrCode) {
                    case 13: // return
                    case 32: // space
                        dojo.stopEvent(event);

                        if (!_model().readOnly.getValue()) {
                            actionInvoked.invokeCallback();
                        }
                        break;
                    }
                }
            });

        if (actionIcon != null) {
            fragment.appendChild(Sprites.create(actionIcon, new HTMLElement.HTMLElementAttrs().className("AnchorIcon")));
        }
        fragment.appendChild(dojo.doc.createTextNode(actionName));

        actionElement.appendChild(fragment);
        // Each new action is placed first, so actions appear in the reverse of the order they were
        // added.
        dojo.place(actionElement, _listFooter, dojo.Position.first);
        _updateActionsWidth();
    }

    /**
     * In compact mode, footer actions share the width equally; otherwise any fixed width is
     * cleared. Example: 3 actions give floor(100 / 3) = 33, so each gets "33%".
     */
    private void _updateActionsWidth() {
        NodeList childNodes = _listFooter.childNodes;
        String actionWidth = new StringBuilder(String.valueOf(JSMath.floor(100 / childNodes.length))).append("%").toString();
        for (int i = 0; i < childNodes.length; i++) {
            HTMLElement child = (HTMLElement) childNodes.item(i);
            child.style.width = _model().compact.getValue() ? actionWidth : "";
        }
    }

    /**
     * Rows created while editable get edit handlers; rows created earlier without them stay
     * non-editable until showInlineAddAction connects one.
     */
    public void setEditable(boolean editable) {
        _isEditable = editable;
        dojo.toggleClass(_valueNode, "Editable", editable);
    }

    private void _updateStatus() {
        // Replaces the status text: empty while values exist, the no-values message otherwise.
        dojo.place(dojo.doc.createTextNode(_model().values.size() > 0 ? "" : _noValues), _statusNode, dojo.Position.only);
    }

    private ValueElement _createValueElement(int index, ILabel initialValue) {
        // The row is owned by the view so it is destroyed along with it.
        final ValueElement valueElement = own(new ValueElement(initialValue, _model().icons))[0];

        connect(valueElement.removeIcon, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                dojo.stopEvent(event);
                // The index is looked up at click time because earlier inserts or removals shift
                // the row's position.
                valueRemoved.fire(new ValueChangeEvent().index(_valueElements.indexOf(valueElement)));
            }
        });
        if (_isEditable) {
            _connectEdit(valueElement);
        }
        // addAt keeps _valueElements in model order; INSERT calls this with rising indexes, so
        // each row lands right after the one before.
        _valueElements.addAt(index, valueElement);
        return valueElement;
    }

    private void _connectEdit(final ValueElement valueElement) {
        // Resolves the row's position lazily for the same reason; the result is -1 once the row
        // has been removed.
        final CallBacks.ValueCallback<Integer> index = new CallBacks.ValueCallback<Integer>() {
            public Integer getValue() {
                return _valueElements.indexOf(valueElement);
            }
        };

        connect(valueElement.parent, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                if (!_model().readOnly.getValue() && _isEditable) {
                    valueElement.setEditable(true);
                }
            }
        });

        // Blur commits the edit: an empty input requests removal, a changed label requests
        // modification, and unchanged text fires nothing.
        connect(valueElement.input, EventType.BLUR, new IEventHandler<Event>() {
            public void handle(Event param) {
                final String newValue = valueElement.input.value;
                final Integer index_ = index.getValue();
                // on Chrome, ignore the blur of an element no longer in the list
                if (dojo.isChrome() && index_ == -1) {
                    return;
                }

                // Leaves edit mode before firing, so the resulting model change does not see a row
                // that is still being edited.
                valueElement.setEditable(false);

                if (newValue == NEW_VALUE) {
                    valueRemoved.fire(new ValueChangeEvent().index(index_));
                } else if (newValue != valueElement.value.getValue().getLabel()) {
                    valueModified.fire(new ValueChangeEvent().index(index_).value(new Label(newValue)));
                }
            }
        });

        // Stops key-up events inside the input from bubbling to handlers on ancestor nodes.
        connect(valueElement.input, KeyboardEventType.KEY_UP,
            new IEventHandler<KeyboardEvent>() {
                public void handle(KeyboardEvent event) {
                    dojo.stopEvent(event);
                }
            });

        // Moving to another row focuses its input, which blurs this one and so commits its text
        // through the blur handler.
        connect(valueElement.input, KeyboardEventType.KEY_DOWN,
            new IEventHandler<KeyboardEvent>() {
                public void handle(KeyboardEvent event) {
                    int currentIndex;
                    switch (event.charOrCode) {
                    case 9: // tab
                    case 13: // return
                    case 38: // up arrow
                    case 40: // down arrow
                        if (_isEditable) {
                            currentIndex = index.getValue();
                            // Parsed as (Shift+Tab) or Up, so those move backwards and Tab, Return
                            // and Down move forwards.
                            if (event.shiftKey && event.charOrCode == 9 || event.charOrCode == 38) {
                                // At the first or last row the event is not stopped, so Tab keeps
                                // its default focus move out of the list.
                                if (currentIndex > 0) {
                                    dojo.stopEvent(event);
                                    _valueElements.at(currentIndex - 1).setEditable(true);
                                }
                            } else if (currentIndex < _valueElements.size() - 1) {
                                dojo.stopEvent(event);
                                _valueElements.at(currentIndex + 1).setEditable(true);
                            }
                            break;
                        }
                        // when the list is not editable, leave edit mode as with escape
                    case 27: // escape
                        valueElement.setEditable(false);
                        break;
                    }
                }
            });
    }

    /**
     * Destroys the row and then detaches its node; _valueElements and the DOM stay aligned because
     * both drop the same index.
     */
    private void _remove(int index) {
        ValueElement toRemove = _valueElements.removeAt(index);
        toRemove.destroy();
        _valueNode.removeChild(toRemove.parent);
    }

    /**
     * Detaches each row node, clears anything else in the container and resets the list without
     * firing any events.
     */
    private void _empty() {
        for (ValueElement valueElement : _valueElements) {
            _valueNode.removeChild(valueElement.parent);
        }

        dojo.empty(_valueNode);
        _valueElements = new ArrayList<ArtifactListView.ValueElement>();
    }

    @Override
    public void destroy(boolean preserveDom) {
        // Guards against emptying twice when destroy is called again.
        if (!_destroyed) {
            _empty();
        }
        super.destroy(preserveDom);
    }

    @Override
    protected ArtifactListViewModel _model() {
        // Narrows the base model to this view's model type; the params are expected to carry an
        // ArtifactListViewModel.
        return (ArtifactListViewModel) super._model();
    }

    /**
     * Fluent event payload: index() and value() return the same object so the fields can be set in
     * a chain.
     */
    public static class ValueChangeEvent {
        public ILabel value;
        public int index;

        public ValueChangeEvent value(ILabel value) {
            this.value = value;
            return this;
        }

        public ValueChangeEvent index(int index) {
            this.index = index;
            return this;
        }
    }

    /**
     * One list row holding a rendered label, a text input for editing, and a delete icon, all
     * inside the parent div.
     */
    private static class ValueElement extends Destroyable {

        private HTMLElement parent;
        private HTMLInputElement input;
        private HTMLElement removeIcon;
        /**
         * Bindable that drives the rendered label; setValue keeps it and the input text in step.
         */
        private IBindable<ILabel> value;
        private boolean _isEditable;

        public ValueElement(ILabel labelElement, IBindable<Boolean> icons) {
            value = new Bindable<ILabel>(labelElement);

            parent = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("ValueDiv"));
            input = (HTMLInputElement) dojo.create(HTMLTags.INPUT, new HTMLInputElement.HTMLInputElementAttrs().className("ValueInput"), null);

            removeIcon = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("ValueIcon " + Sprites.cssClassName(ImagePool.REMOVE)).title("Delete"), null);

            // The row label always renders in compact form, whatever the list's own compact
            // setting is.
            CLabel<ILabel> cLabel = CLabel.<ILabel>create().renderer(Defaults.renderer())
                    .value(value)
                    .icons(icons)
                    .compact(new Bindable<Boolean>(true))
                    .bind();
            // The label widget is owned by the row, so destroying the row destroys the widget.
            own(Destroyables.fromWidget(cLabel.getView()));
            final HTMLElement labelView = cLabel.getView().domNode;
            dojo.addClass(labelView, "ValueElement");
            DocumentFragment fragment = dojo.doc.createDocumentFragment();
            fragment.appendChild(labelView);
            fragment.appendChild(input);
            fragment.appendChild(removeIcon);
            dojo.place(fragment, parent, dojo.Position.only);
            setValue(labelElement);
        }

        /**
         * Updates both the displayed label and the input text, discarding any unsaved typing in
         * the input.
         */
        public void setValue(ILabel newValue) {
            value.setValue(newValue);
            input.value = newValue.getLabel();
        }

        public void setEditable(boolean editable) {
            // Returns early when the state is unchanged, so focus and caret are not reset on
            // repeated calls.
            if (editable == _isEditable) {
                return;
            }

            _isEditable = editable;
            dojo.toggleClass(parent, "Editable", editable);
            if (editable) {
                input.focus();
                // Places the caret at the end of the text, with no selection, when editing starts.
                input.selectionEnd = input.selectionStart = input.value.length();
            }
        }
    }
}
