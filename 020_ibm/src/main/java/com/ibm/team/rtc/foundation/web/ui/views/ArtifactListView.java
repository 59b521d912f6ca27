/*
 * Renders a bound list of labels as rows, each holding a compact label, an inline text input and a
 * remove icon, under a header that can collapse the list and above a footer of action buttons. In
 * postCreate, the model bindings keep the rows in step with the bound list on insert, remove and
 * modify. The rows in _valueElements stay in the same order as the children of _valueNode. User
 * actions never change the list directly: they fire valueAdded, valueRemoved or valueModified with
 * an index or label. The rows change only when the bound list then reports a change. Read-only and
 * compact flags from the model gate the actions and restyle the view.
 */
package com.ibm.team.rtc.foundation.web.ui.views;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.DocumentFragment;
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
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.animations.Animations;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.rtc.foundation.web.ui.views.controller.CLabel;
import com.ibm.team.rtc.foundation.web.ui.views.controller.Defaults;

public class ArtifactListView extends View {

    /**
     * Label text of a freshly created entry. A blur that leaves an input equal to it is reported
     * as a removal, and _updateStatus uses it as the status text whenever the list has entries.
     */
    @Inline("\"\"")
    public final static String NEW_VALUE = "";

    /**
     * Resolved once through dojo.moduleUrl to the HTML template inside the ui module.
     */
    @InitializeInPrototype
    private final String templatePath = dojo.moduleUrl("com.ibm.team.rtc.foundation.web.ui", //$NON-NLS-1$
        "views/templates/ArtifactListView.html"); //$NON-NLS-1$

    private Class<Messages> _messages = Messages.class;

    /**
     * values drives the rows, readOnly blocks actions and inline editing, compact switches classes
     * and action widths, and header fills the clickable header node.
     */
    public static class ArtifactListViewModel extends ViewModel {

        public final IBindableList<ILabel> values;

        public final IBindable<Boolean> readOnly;

        public final IBindable<Boolean> compact;

        public final IBindable<ILabel> header;

        public ArtifactListViewModel(IBindableList<ILabel> values, IBindable<Boolean> readOnly, IBindable<Boolean> compact,
            IBindable<IStatus> status, IBindable<ILabel> header) {
            super(status);
            this.values = values;
            this.readOnly = readOnly;
            this.compact = compact;
            this.header = header;
        }
    }

    public static class ArtifactListViewParams extends ViewParams {
        public ArtifactListViewParams(ViewModel model) {
            super(model);
        }
    }

    /**
     * Built fluently, as in new ValueChangeEvent().index(i).value(label); index is the row's
     * position in _valueElements when the event is fired.
     */
    public static class ValueChangeEvent {
        public native ValueChangeEvent value(ILabel value);

        public native ValueChangeEvent index(int index);

        public ILabel value;

        public int index;
    }

    /**
     * Fired only by the inline add action, with a new blank Label.
     */
    public EventSource<ILabel> valueAdded = new EventSource<ILabel>();

    /**
     * Fired with just an index, from a remove-icon click or from a blur that leaves the input
     * blank.
     */
    public EventSource<ValueChangeEvent> valueRemoved = new EventSource<ValueChangeEvent>();

    /**
     * Fired with the index and a new Label when a blur finds the input text different from the
     * row's current label.
     */
    public EventSource<ValueChangeEvent> valueModified = new EventSource<ValueChangeEvent>();

    private HTMLElement _valueNode;

    private HTMLElement _statusNode;

    private HTMLElement _headerNode;

    private HTMLElement _listFooter;

    /**
     * Kept index-for-index with both the bound list and the children of _valueNode; INSERT places
     * new rows by childNodes position, so the three must never drift apart.
     */
    private IList<ValueElement> _valueElements = new ArrayList<ValueElement>();

    /**
     * Only rows created while this is true get edit handlers; setEditable does not attach them to
     * rows that already exist.
     */
    private boolean _isEditable = false;

    /**
     * Starts true and always mirrors the last wipe state, so wipe can skip repeated requests.
     */
    private boolean _isShown = true;

    /**
     * Status text shown while the bound list is empty.
     */
    private String _noValues = "No values selected";

    /*
     * The embedded value element
     */
    private static class ValueElement extends Destroyable {

        /**
         * Sprite class for the remove icon, computed once and shared by every row.
         */
        private final static String _deleteIconClass = Sprites.cssClassName(ImagePool.REMOVE);

        /**
         * Row container; this is the node inserted into and removed from _valueNode.
         */
        private HTMLElement parent;

        private HTMLInputElement input;

        private HTMLElement removeIcon;

        /**
         * Bindable shared with the row's CLabel, so setValue also refreshes the displayed label.
         */
        private IBindable<ILabel> value;

        /**
         * Per-row edit mode, separate from the view-wide flag of the same name.
         */
        private boolean _isEditable;

        /**
         * Builds the row as label view, input and remove icon, in that order, placed through one
         * fragment as the only content of the div. The CLabel is registered with own, so its
         * lifetime follows the row.
         */
        public ValueElement(ILabel labelElement) {
            value = new Bindable<ILabel>(labelElement);
            this.parent = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(
                "ValueDiv"));

            this.input = (HTMLInputElement) dojo.create(HTMLTags.INPUT, new HTMLInputElement.HTMLInputElementAttrs().className("ValueInput"), //$NON-NLS-1$
                null);

            this.removeIcon = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("ValueIcon " + ValueElement._deleteIconClass).title( //$NON-NLS-1$
                "Delete"), null); //$NON-NLS-1$

            CLabel<ILabel> label = (CLabel<ILabel>) this.own(CLabel.create().renderer(Defaults.<ILabel>renderer()).value(this.value).compact(new Bindable<Boolean>(true)).bind());

            HTMLElement labelView = label.getView().domNode;

            dojo.addClass(labelView, "ValueElement"); //$NON-NLS-1$

            DocumentFragment fragment = dojo.doc.createDocumentFragment();

            fragment.appendChild(labelView);
            fragment.appendChild(this.input);
            fragment.appendChild(this.removeIcon);

            dojo.place(fragment, this.parent, dojo.Position.only);

            this.setValue(labelElement);
        }

        /**
         * Pushes the label to both the display and the input text; text typed into the input is
         * not written back here.
         */
        public void setValue(ILabel newValue) {
            this.value.setValue(newValue);

            this.input.value = newValue.getLabel();

        }

        /**
         * Returns early when the mode is unchanged, so focus and caret are not reset. Entering
         * edit mode focuses the input and puts the caret at the end: for input text "abc",
         * selectionStart and selectionEnd both become 3.
         */
        public void setEditable(boolean editable) {
            if(editable == this._isEditable) {
                return;
            }
            this._isEditable = editable;
            dojo.toggleClass(this.parent, "Editable", editable); //$NON-NLS-1$
            if(editable) {
                this.input.focus();
                this.input.selectionEnd = this.input.selectionStart = this.input.value.length();
            }
        }
    }

    public ArtifactListView(ArtifactListViewParams params, HTMLElement parentDom) {
        super(params, parentDom);
    }

    @Override
    public void postCreate() {
        super.postCreate();

        // Clicking the header toggles between collapsed and expanded.
        this.connect(this._headerNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                ArtifactListView.this.wipe(!ArtifactListView.this._isShown);
            }
        });

        // Only restyles; actions and inline edits check readOnly themselves at the moment they
        // run.
        this.own(Bindings.bindWithHandler(this._model().readOnly, new Bindings.IHandler<Boolean>() {

            @Override
            public void handle(Boolean isReadOnly) {
                dojo.toggleClass(ArtifactListView.this.domNode, "DynamicReadOnly", isReadOnly); //$NON-NLS-1$

            }
        }));

        // Action widths are set only in compact mode, so they must be recomputed whenever the flag
        // flips.
        this.own(Bindings.bindWithHandler(this._model().compact, new Bindings.IHandler<Boolean>() {

            @Override
            public void handle(Boolean compact) {
                dojo.toggleClass(ArtifactListView.this.domNode, "com-ibm-team-rtc-foundation-web-ui-border", compact);

                dojo.toggleClass(ArtifactListView.this.domNode, "CompactMode", compact);

                ArtifactListView.this._updateActionsWidth();

            }
        }));

        this.own(Bindings.bindWithHandler(this._model().header, new Bindings.IHandler<ILabel>() {
            @Override
            public void handle(ILabel header) {

                // A header with empty label text leaves both the header node and the Collapsible
                // class untouched.
                if(header.getLabel() == "") {
                    return;
                }

                DocumentFragment fragment = dojo.doc.createDocumentFragment();

                if(header.getIconUrl() != null) {

                    fragment.appendChild(Sprites.create(
                        ImageSource.fromIconUri(header.getIconUrl()),
                        new HTMLElement.HTMLElementAttrs().className("AnchorIcon"))); //$NON-NLS-1$

                }

                fragment.appendChild(dojo.doc.createTextNode(header.getLabel()));

                // Position.only replaces whatever the previous header rendered.
                dojo.place(fragment, ArtifactListView.this._headerNode, dojo.Position.only);

                dojo.addClass(ArtifactListView.this.domNode, "Collapsible"); //$NON-NLS-1$
            };
        }));

        this.own(ListBindings.bindWithHandler(this._model().values, new Bindings.IHandler<IBindableList.ChangeEvent<ILabel>>() {
            @Override
            public void handle(IBindableList.ChangeEvent<ILabel> callbackArg) {
                switch(callbackArg.type) {
                // Builds count rows starting at index. For index 2 and count 3, rows 2, 3 and 4
                // are added to _valueElements in order. The fragment then goes before the DOM
                // child currently at index 2, or is appended when no such child exists.
                case INSERT:
                    DocumentFragment documentFragment = dojo.doc.createDocumentFragment();
                    for(int i = 0; i < callbackArg.count; i++) {
                        int index = callbackArg.index + i;
                        documentFragment.appendChild(ArtifactListView.this._createValueElement(index,
                            ArtifactListView.this._model().values.at(index)).parent);
                    }
                    if(callbackArg.index < ArtifactListView.this._valueNode.childNodes.length) {
                        ArtifactListView.this._valueNode.insertBefore(documentFragment,
                            ArtifactListView.this._valueNode.childNodes.item(callbackArg.index));

                    } else {
                        ArtifactListView.this._valueNode.appendChild(documentFragment);
                    }
                    break;

                // Removes from the highest index down, so each removal leaves the positions still
                // to be removed unshifted: for index 1 and count 2, row 2 goes first, then row 1.
                case REMOVE:
                    for(int i = callbackArg.count - 1; i >= 0; i--) {
                        ArtifactListView.this._remove(callbackArg.index + i);
                    }
                    break;

                // Refreshes only the single row at index; count is not read.
                case MODIFY:
                    ArtifactListView.this._valueElements.at(callbackArg.index).setValue(
                        ArtifactListView.this._model().values.at(callbackArg.index));
                    break;
                }

                // Any change refreshes the status text and expands the list, so a change to a
                // collapsed list reopens it.
                ArtifactListView.this._updateStatus();

                ArtifactListView.this.wipe(true);
            }
        }));

    }

    /**
     * Does nothing when already in the requested state; otherwise it animates the height of
     * _valueNode and toggles the Shown class.
     */
    public void wipe(boolean expand) {

        if(expand == this._isShown) {
            return;
        }

        this._isShown = expand;

        Animations.fx().wipe(CSSAttributeName.HEIGHT, expand).play(this._valueNode);

        dojo.toggleClass(this.domNode, "Shown", expand); //$NON-NLS-1$
    }

    public void showInlineAddAction() {
        this.addAction(ImagePool.EDIT, "Create", new CallBacks.INoArgsCallback() { //$NON-NLS-1$

            @Override
            public void invokeCallback() {

                // Relies on a valueAdded listener appending to the bound list synchronously, so
                // the new row is already last when fire returns.
                ArtifactListView.this.valueAdded.fire(new Label(ArtifactListView.NEW_VALUE));

                ValueElement valueElement = ArtifactListView.this._valueElements.at(ArtifactListView.this._valueElements.size() - 1);

                // In a non-editable view, the new row gets edit handlers here so its blur and key
                // handlers still commit or discard the typed text. Its click handler still ignores
                // clicks while the view is not editable.
                if(!ArtifactListView.this._isEditable) {
                    ArtifactListView.this._connectEdit(valueElement);
                }
                valueElement.setEditable(true);
            }
        });
    }

    public void addAction(ImageSource actionIcon, String actionName, final CallBacks.INoArgsCallback actionInvoked) {

        // tabIndex 0 makes the action reachable by keyboard, matching the Enter and Space handling
        // below.
        HTMLElement actionElement = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(
            "AnchorCommand").tabIndex("0")); //$NON-NLS-1$ //$NON-NLS-2$

        DocumentFragment fragment = dojo.doc.createDocumentFragment();

        this.connect(actionElement, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                dojo.stopEvent(event);
                // readOnly is read at click time, so toggling it later disables or re-enables
                // existing actions without rewiring them.
                if(!ArtifactListView.this._model().readOnly.getValue()) {
                    actionInvoked.invokeCallback();
                }
            };
        });

        this.connect(actionElement, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
            public void handle(KeyboardEvent event) {
                switch(event.keyCode) {
                case 13: // enter
                case 32: // space
                    dojo.stopEvent(event);
                    if(!ArtifactListView.this._model().readOnly.getValue()) {
                        actionInvoked.invokeCallback();
                    }
                }
            };
        });

        if(actionIcon != null) {
            fragment.appendChild(Sprites.create(actionIcon,
                new HTMLElement.HTMLElementAttrs().className("AnchorIcon"))); //$NON-NLS-1$
        }

        fragment.appendChild(dojo.doc.createTextNode(actionName));

        actionElement.appendChild(fragment);

        // Position.first puts each new action before the ones added earlier.
        dojo.place(actionElement, this._listFooter, dojo.Position.first);

        this._updateActionsWidth();
    };

    /**
     * In compact mode, the footer width is split evenly and floored: three actions get "33%" each.
     * Outside compact mode the inline width is cleared. Every footer child is assumed to be an
     * HTMLElement.
     */
    private void _updateActionsWidth() {

        NodeList children = this._listFooter.childNodes;

        String actionWidth = JSMath.floor(100 / children.length) + "%"; //$NON-NLS-1$

        for(int i = 0; i < children.length; i++) {
            HTMLElement child = (HTMLElement) children.item(i);
            child.style.width = this._model().compact.getValue() ? actionWidth : ""; //$NON-NLS-1$;
        }
    }

    /**
     * Sets the flag and the class only; it affects rows created afterwards and the click checks of
     * rows that already have edit handlers.
     */
    public void setEditable(boolean editable) {
        this._isEditable = editable;
        dojo.toggleClass(this._valueNode, "Editable", editable); //$NON-NLS-1$
    }

    private void _updateStatus() {

        // Position.only replaces the previous status text instead of adding to it.
        dojo.place(dojo.doc.createTextNode(this._model().values.size() > 0 ? NEW_VALUE : this._noValues),
            this._statusNode, dojo.Position.only);
    }

    private ValueElement _createValueElement(int index, final ILabel initialValue) {

        // Registered with own through a one-element array, so the row's lifetime is tied to the
        // view.
        ValueElement valueElement = this.own(new ValueElement[] {
            new ValueElement(initialValue)
        })[0];

        this.connect(valueElement.removeIcon, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                dojo.stopEvent(event);
                // The index is looked up at click time, because earlier removals shift positions.
                // The handler only reports the click; the row goes away when the bound list
                // reports the removal.
                ArtifactListView.this.valueRemoved.fire(new ValueChangeEvent().index(
                    ArtifactListView.this._valueElements.indexOf(valueElement)));
            };
        });

        if(this._isEditable) {
            this._connectEdit(valueElement);
        }

        // addAt keeps row positions equal to list positions during multi-row inserts.
        this._valueElements.addAt(index, valueElement);

        return valueElement;
    }

    private void _connectEdit(final ValueElement valueElement) {

        // Computed lazily through indexOf, so it reflects the current position, or -1 once the row
        // has left _valueElements.
        final CallBacks.ValueCallback<Integer> index = new CallBacks.ValueCallback<Integer>() {
            @Override
            public Integer getValue() {
                return ArtifactListView.this._valueElements.indexOf(valueElement);
            }
        };

        this.connect(valueElement.parent, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                // Clicks start editing only when the model is not read-only and the view is
                // editable.
                if(ArtifactListView.this._model().readOnly.getValue() || !ArtifactListView.this._isEditable) {
                    return;
                }

                valueElement.setEditable(true);
            };
        });

        this.connect(valueElement.input, EventType.BLUR, new IEventHandler<Event>() {
            public void handle(Event event) {
                String newValue = valueElement.input.value;

                // On Chrome, ignore the blur of an element no longer in the list
                Integer value = index.getValue();
                if(dojo.isChrome() && value == -1) {
                    return;
                }

                // Edit mode ends first in every case. Blank text is reported as a removal, changed
                // text as a modification, and unchanged text fires nothing.
                valueElement.setEditable(false);
                if(newValue == NEW_VALUE) {
                    ArtifactListView.this.valueRemoved.fire(new ValueChangeEvent().index(value));
                } else if(newValue != valueElement.value.getValue().getLabel()) {
                    ArtifactListView.this.valueModified.fire(new ValueChangeEvent().index(value).value(
                        new Label(newValue)));

                }
            };
        });

        this.connect(valueElement.input, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
            public void handle(KeyboardEvent event) {
                // Keeps key-up events from the input from travelling past it.
                dojo.stopEvent(event);
            };
        });

        this.connect(valueElement.input, KeyboardEventType.KEY_DOWN, new IEventHandler<KeyboardEvent>() {
            public void handle(KeyboardEvent event) {
                // Shift+Tab and Up move to the previous row; Tab, Down and Enter move to the next.
                // Opening the neighbour focuses its input, which blurs this one and commits it. At
                // the first or last row the event is not stopped, so Tab keeps its default focus
                // move.
                switch(event.keyCode) {
                case 9: // tab
                case 40: // down arrow
                case 38: // up arrow
                case 13: // enter
                    if(ArtifactListView.this._isEditable) {
                        int currentIndex = index.getValue();
                        if(event.shiftKey && event.keyCode == 9 || event.keyCode == 38) {
                            if(currentIndex > 0) {
                                dojo.stopEvent(event);
                                ArtifactListView.this._valueElements.at(currentIndex - 1).setEditable(true);
                            }
                        } else {
                            if(currentIndex < ArtifactListView.this._valueElements.size() - 1) {
                                dojo.stopEvent(event);
                                ArtifactListView.this._valueElements.at(currentIndex + 1).setEditable(true);
                            }
                        }
                        break;
                    }
                    // not editable: falls through and leaves edit mode
                case 27: // escape
                    // Escape only leaves edit mode; the typed text stays in the input and is
                    // judged on the next blur.
                    valueElement.setEditable(false);
                    break;
                }
            }
        });

    }

    /**
     * The index must be a valid row position. Destroying the row also ends its owned label before
     * its div is detached.
     */
    private void _remove(int index) {

        ValueElement toRemove = this._valueElements.removeAt(index);

        toRemove.destroy();

        this._valueNode.removeChild(toRemove.parent);

    }

    /**
     * Detaches each row's div, then clears anything else left in _valueNode, and starts a fresh
     * list; the rows are not destroyed here.
     */
    private void _empty() {

        for(ValueElement valueElement : this._valueElements) {
            this._valueNode.removeChild(valueElement.parent);
        }

        dojo.empty(this._valueNode);

        this._valueElements = new ArrayList<ValueElement>();

    }

    @Override
    public void destroy(boolean preserveDom) {

        // The _destroyed guard keeps a repeated destroy from touching the DOM again.
        if(!this._destroyed) {
            this._empty();
        }

        super.destroy(preserveDom);
    }

    @Override
    protected ArtifactListViewModel _model() {
        // Narrows the base model, which is assumed to be the ArtifactListViewModel passed in
        // through the params.
        return (ArtifactListViewModel) super._model();
    }

}
