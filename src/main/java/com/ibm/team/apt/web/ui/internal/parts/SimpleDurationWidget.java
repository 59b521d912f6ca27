/*
 * A Dojo widget that shows a duration attribute as read-only text and, while editing, replaces
 * that text with a number input and a unit drop-down. setValue stores the value, sets the error or
 * OK status and refreshes whichever view is active. startEditing builds the controls, and
 * stopEditing parses them back into fDuration through readValue, restores the text and fires the
 * optional completion callback. A non-null fValueInputElement is the sign that editing is in
 * progress. postCreate must run before setValue, and setDurationFormat before a specified value is
 * shown. The connector methods only attach listeners once startEditing has created the elements.
 */
package com.ibm.team.apt.web.ui.internal.parts;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.dojo.Position;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.web.ui.internal.common.util.ProjectDurationFormat;
import com.ibm.team.apt.web.ui.internal.common.util.SimpleDurationFormat.DurationUnit;
import com.ibm.team.apt.web.ui.internal.parts.AbstractAttributePart.AttributeValue;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.ui.widgets.StatusIndicator;

/**
 * The status indicator, the read-only text container and the edit controls all live under domNode
 * or under the supplied parent element.
 */
public class SimpleDurationWidget extends _Widget {

    // CSS class names
    public static final String INPUT_ELEMENT_CLASS = "input"; //$NON-NLS-1$
    public static final String SELECT_ELEMENT_CLASS = "select"; //$NON-NLS-1$

    public interface IEditCompleteCallBack extends IJSFunction {

        public void onCompleted();

    }

    public static class SimpleDurationWidgetParameters extends _WidgetParameters {

        public boolean useShortForm;
        public boolean isRequired;
        public String errorMessage;
        public String ariaInputLabel;
        public String ariaUnitLabel;
        public String statusIndicatorContainerClass;

        /** Optional container element to place the widget in, otherwise one is created */
        public HTMLElement parent;
        public IEditCompleteCallBack onEditCompleteCallBack;
    }

    /**
     * May contain "$" placeholders, and then the rejected label is bound into it with NLS.bind.
     */
    private final String fErrorMessage;
    private final String fAriaInputLabel;
    private final String fAriaUnitLabel;
    private final String fStatusIndicatorContainerClass;
    private boolean fUseShortForm;
    private final IEditCompleteCallBack fEditCompleteCallBack;

    private boolean fIsReadOnly;
    /**
     * The current value: the id holds milliseconds and the label holds text. readValue replaces
     * it, including when the input is invalid.
     */
    private AttributeValue fDuration;
    private ProjectDurationFormat fDurationFormat;
    /**
     * Remembered across edit sessions, so reopening the editor keeps the unit the user last chose
     * rather than suggesting a new one.
     */
    private DurationUnit fEditingDurationUnit;
    private String fEditingValue;
    private String fDurationUnitSelectElementWidth;
    protected HTMLElement fParentWidget;
    private IStatus fStatus;
    protected StatusIndicator fStatusIndicator;
    // DOM elements
    protected HTMLElement fReadOnlyContainer;
    protected HTMLInputElement fValueInputElement;
    protected HTMLSelectElement fDurationUnitSelectElement;

    /**
     * Tracked by the focus and blur handlers so that testFocusLost can tell whether focus is still
     * inside one of the two edit controls.
     */
    private boolean fValueInputHasFocus;
    private boolean fDurationUnitSelectHasFocus;
    private boolean _fIsRequired;

    protected ConnectHandle fValueInputKeyUpConnect;
    protected ConnectHandle fValueInputBlurConnect;
    protected ConnectHandle fValueInputFocusConnect;
    protected ConnectHandle fDurationUnitSelectFocusConnect;
    protected ConnectHandle fDurationUnitSelectBlurConnect;

    public SimpleDurationWidget(SimpleDurationWidgetParameters params) {
        super(params);
        this.fUseShortForm = params.useShortForm;
        this.fErrorMessage = params.errorMessage;
        this.fAriaInputLabel = params.ariaInputLabel;
        this.fAriaUnitLabel = params.ariaUnitLabel;
        this.fStatusIndicatorContainerClass = params.statusIndicatorContainerClass;

        this.fParentWidget = params.parent;
        this.fEditCompleteCallBack = params.onEditCompleteCallBack;
        this._fIsRequired = params.isRequired;
        // Starts read-only. postCreate applies the matching "isreadonly" class to the parent
        // element.
        this.fIsReadOnly = true;
    }

    @Override
    public void postCreate() {
        // The status icon container is created in domNode before any parent DIV, so it comes
        // before the value in document order.
        HTMLElement statusIconContainer = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(fStatusIndicatorContainerClass), domNode);
        fStatusIndicator = new StatusIndicator();
        dojo.place(fStatusIndicator.domNode, statusIconContainer);

        // if we are not given a parent provide our own inside our dom node
        if (fParentWidget == null) {
            fParentWidget = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("com-ibm-team-apt-web-ui-internal-parts-DurationWidget"), domNode); //$NON-NLS-1$
        }

        fReadOnlyContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("readonly-text"), fParentWidget); //$NON-NLS-1$
        // tabIndex 0 makes the read-only text reachable by keyboard.
        fReadOnlyContainer.setAttribute("tabIndex", "0");
        setReadOnlyValue();

        dojo.toggleClass(fParentWidget, "isreadonly", fIsReadOnly); //$NON-NLS-1$
    }

    @Override
    public void destroy(boolean preserveDom) {
        // The status indicator is a separate widget, so it is destroyed explicitly before the base
        // widget is torn down.
        fStatusIndicator.destroy(preserveDom);
        super.destroy(preserveDom);
    }

    public void setUseShortForm(boolean useShortForm) {
        this.fUseShortForm = useShortForm;
    }

    public void setSelectElementWidth(String width) {
        this.fDurationUnitSelectElementWidth = width;
    }

    public HTMLInputElement getValueInputElement() {
        return fValueInputElement;
    }

    public HTMLSelectElement getDurationUnitSelectElement() {
        return fDurationUnitSelectElement;
    }

    public AttributeValue getDurationValue() {
        return fDuration;
    }

    public void setValue(AttributeValue newValue) {
        this.fDuration = newValue;
        // With an error message of "Invalid: $1" and label "abc", the status reads "Invalid: abc".
        // A message without "$" is used verbatim.
        if (!DurationUtil.isValid(fDuration)) {
            if (fErrorMessage.indexOf("$") == -1) { //$NON-NLS-1$
                setStatus(new Status(Severity.ERROR, fErrorMessage));
            } else {
                setStatus(new Status(Severity.ERROR, NLS.bind(fErrorMessage, fDuration.label)));
            }
        } else {
            setStatus(Status.OK_STATUS);
        }

        // Refreshes only the view that is visible: the read-only text when not editing, otherwise
        // the input and the unit select.
        if (fValueInputElement == null) {
            setReadOnlyValue();
        } else {
            setEditingValue();
        }
    }

    public void setStatus(IStatus status) {
        fStatus = status;
        fStatusIndicator.setStatus(fStatus);
    }

    public IStatus getStatus() {
        return fStatus;
    }

    public void setReadOnly(boolean isReadOnly) {
        this.fIsReadOnly = isReadOnly;
        // Switching to read-only during an edit commits the typed value and fires the completion
        // callback through stopEditing.
        if (this.fIsReadOnly) {
            if (fValueInputElement != null) {
                stopEditing();
            }
        }
        dojo.toggleClass(fParentWidget, "isreadonly", fIsReadOnly); //$NON-NLS-1$
    }

    public boolean isReadOnly() {
        return this.fIsReadOnly;
    }

    public void setDurationFormat(ProjectDurationFormat durationFormat) {
        this.fDurationFormat = durationFormat;
    }

    public void startEditing() {
        // The input's initial value may be stale; setEditingValue below overwrites it from
        // fDuration.
        this.fValueInputElement = (HTMLInputElement) dojo.create(HTMLTags.INPUT, new HTMLInputElement.HTMLInputElementAttrs().value(fEditingValue).className(INPUT_ELEMENT_CLASS));
        dojo.place(fValueInputElement, fReadOnlyContainer, Position.after);
        fValueInputHasFocus = false;

        this.fDurationUnitSelectElement = (HTMLSelectElement) dojo.create(HTMLTags.SELECT, new HTMLSelectElement.HTMLSelectElementAttrs().size(1).className(SELECT_ELEMENT_CLASS));
        // Options are appended in DurationUnit.values() order, so a select index equals the enum
        // ordinal. setEditingValue and readValue both rely on this.
        for (DurationUnit unit : DurationUnit.values()) {
            createOptionElement(unit);
        }
        dojo.place(fDurationUnitSelectElement, fValueInputElement, Position.after);
        if (fDurationUnitSelectElementWidth != null && fDurationUnitSelectElementWidth.length() > 0) {
            dojo.style(this.fDurationUnitSelectElement, CSSAttributeName.WIDTH, fDurationUnitSelectElementWidth);
        }
        fDurationUnitSelectHasFocus = false;

        // Must run after both elements exist, because it writes to the input's value and to the
        // select's selectedIndex.
        setEditingValue();

        // The read-only text is hidden by CSS class rather than removed, so stopEditing only needs
        // to drop the class again.
        dojo.addClass(fReadOnlyContainer, "duration-hidden"); //$NON-NLS-1$

        // Update the aria-labels if they were provided
        if (fAriaInputLabel != null) {
            fValueInputElement.setAttribute("aria-label", fAriaInputLabel); //$NON-NLS-1$
        }
        if (fAriaUnitLabel != null) {
            fDurationUnitSelectElement.setAttribute("aria-label", fAriaUnitLabel); //$NON-NLS-1$
        }
        if (_fIsRequired) {
            dojo.attr(fValueInputElement, "aria-required", "true"); //$NON-NLS-1$
        } else {
            dojo.removeAttr(fValueInputElement, "aria-required"); //$NON-NLS-1$
        }

        // No listeners are attached here. Callers must call addAllConnectors (or one of the
        // narrower variants) after this, or blur will not end the edit.
        dijit.focus(fValueInputElement);
    }

    /**
     * Sets whether a value is required; applied as aria-required when editing starts.
     * 
     * @param isRequired - whether this duration is required
     */
    public void setRequired(boolean isRequired) {
        this._fIsRequired = isRequired;
    }

    public void stopEditing() {
        // Returns early when not editing, so a second call (for example from setReadOnly after a
        // blur) does nothing.
        if (fValueInputElement == null) {
            return;
        }

        // Reads before the controls are removed, because readValue takes its data from the DOM
        // elements.
        readValue();

        // Handlers are detached first so that removing the focused elements cannot fire blur
        // handlers and re-enter stopEditing.
        doDisconnectAll();

        HTMLInputElement valueInputElement = fValueInputElement;
        // The fields are cleared before the DOM removal, so from this point setValue treats the
        // widget as not editing.
        fValueInputElement = null;

        HTMLSelectElement durationUnitSelectElement = fDurationUnitSelectElement;
        fDurationUnitSelectElement = null;

        valueInputElement.parentNode.removeChild(valueInputElement);
        durationUnitSelectElement.parentNode.removeChild(durationUnitSelectElement);
        dojo.removeClass(fReadOnlyContainer, "duration-hidden"); //$NON-NLS-1$

        setReadOnlyValue();

        if (fEditCompleteCallBack != null) {
            fEditCompleteCallBack.onCompleted();
        }
    }

    private void setReadOnlyValue() {
        // Invalid values show their raw label without the "~" overflow marker, or a non-breaking
        // space when there is no label. The error status is left as it is.
        if (!DurationUtil.isValid(fDuration)) {
            String label = fDuration.label != null ? decodeOverflow(fDuration.label) : "\u00A0"; //$NON-NLS-1$
            dojo.place(dojo.doc.createTextNode(label), fReadOnlyContainer, Position.only);
        } else if (!DurationUtil.isSpecified(fDuration)) {
            setStatus(Status.OK_STATUS);
            fReadOnlyContainer.innerHTML = "&nbsp;"; //$NON-NLS-1$
        } else {
            setStatus(Status.OK_STATUS);
            // Requires setDurationFormat to have been called. The label is built in two parts, in
            // short or long unit names as configured.
            dojo.place(dojo.doc.createTextNode(fDurationFormat.getTwoPartsLabel(DurationUtil.getDuration(fDuration), fUseShortForm)), fReadOnlyContainer, Position.only);
            dijit.setWaiState(fReadOnlyContainer, "readonly", "true"); // $NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private void setEditingValue() {
        if (!DurationUtil.isValid(fDuration)) {
            // Invalid text is shown as typed, minus the "~" marker. The unit falls back to Hours
            // only when none was chosen before.
            fEditingDurationUnit = (fEditingDurationUnit != null) ? fEditingDurationUnit : DurationUnit.Hours;
            fEditingValue = (fDuration.label == null) ? "" : decodeOverflow(fDuration.label); //$NON-NLS-1$
        } else {
            IDuration asDuration = DurationUtil.getDuration(fDuration);
            // For a valid value, the project format suggests a unit on first edit. The value is
            // then converted into that unit for display.
            fEditingDurationUnit = (fEditingDurationUnit != null) ? fEditingDurationUnit : fDurationFormat.suggestUnit(asDuration);
            fEditingValue = fDurationFormat.convertToString(asDuration, fEditingDurationUnit);
        }
        fValueInputElement.value = fEditingValue;
        // Stays -1 only if the unit is not among DurationUnit.values(), and then the select keeps
        // its current choice.
        int selectedIndex = -1;
        for (int i = 0; i < DurationUnit.values().length; ++i) {
            if (DurationUnit.values()[i] == fEditingDurationUnit) {
                selectedIndex = i;
                break;
            }
        }

        if (selectedIndex != -1) {
            fDurationUnitSelectElement.selectedIndex = selectedIndex;
        }
    }

    private void createOptionElement(DurationUnit unit) {
        // The option id is the unit identifier. readValue turns it back into the enum with
        // DurationUnit.valueOf, so it must equal the constant's name.
        HTMLOptionElement optionElement = (HTMLOptionElement) dojo.create(HTMLTags.OPTION, new HTMLElement.HTMLElementAttrs().id(unit.getIdentifier()), fDurationUnitSelectElement);
        optionElement.appendChild(dojo.doc.createTextNode(unit.getLabel(fUseShortForm)));
    }

    /**
     * A leading "~" marks a label that holds the text of an over-long value. decodeOverflow strips
     * it for display.
     */
    private String encodeOverflow(String value) {
        return new StringBuilder("~").append(value).toString(); //$NON-NLS-1$
    }

    private String decodeOverflow(String value) {
        // Only one leading "~" is removed. Other labels are returned unchanged.
        if (value.charAt(0) == '~') {
            return value.substring(1);
        }
        return value;
    }

    /**
     * Also runs on every key-up once connectors are attached, so the status updates while the user
     * types.
     */
    protected void readValue() {
        String newValue = dojo.trim(fValueInputElement.value);

        // With no selection, the previously remembered unit is used for parsing.
        if (fDurationUnitSelectElement.selectedIndex != -1) {
            HTMLOptionElement optionElement = (HTMLOptionElement) fDurationUnitSelectElement.options.item(fDurationUnitSelectElement.selectedIndex);
            fEditingDurationUnit = DurationUnit.valueOf(optionElement.id);
        }

        AttributeValue newAttrValue = DurationUtil.getAttributeValue(newValue, fDurationFormat, fEditingDurationUnit);
        if (!DurationUtil.isValid(newAttrValue)) {
            if (fErrorMessage.indexOf("$") == -1) { //$NON-NLS-1$
                setStatus(new Status(Severity.ERROR, fErrorMessage));
                dijit.setWaiRole(fValueInputElement, "alert"); // $NON-NLS-1$
                dijit.setWaiState(fValueInputElement, "invalid", "true"); // $NON-NLS-1$ //$NON-NLS-2$
            } else {
                setStatus(new Status(Severity.ERROR, NLS.bind(fErrorMessage, newAttrValue.label)));
            }
            dijit.setWaiRole(fValueInputElement, "alert"); // $NON-NLS-1$
            dijit.setWaiState(fValueInputElement, "invalid", "true"); // $NON-NLS-1$ //$NON-NLS-2$
        } else {
            boolean overflow = false;
            if (DurationUtil.isSpecified(newAttrValue)) {
                long millis = DurationUtil.getDuration(newAttrValue).getMilliseconds();
                // Fifty-three project weeks in the same units as getMilliseconds. With a 40-hour
                // week that is 2120 hours, and anything from 2120 hours up counts as overflow.
                long year = fDurationFormat.getMagnitude(DurationUnit.Weeks) * 53L;
                if (millis >= year) {
                    // The value is turned into an invalid one with the INVALID duration id, while
                    // the typed text is kept, prefixed with "~", so that it can be shown again.
                    newAttrValue.id = String.valueOf(Duration.INVALID.getMilliseconds());
                    newAttrValue.label = encodeOverflow(newValue);
                    overflow = true;
                }
            }
            if (overflow) {
                setStatus(new Status(Severity.ERROR, "The value cannot be longer than one work year")); //$NON-NLS-1$
                dijit.setWaiRole(fValueInputElement, "alert"); // $NON-NLS-1$
                dijit.setWaiState(fValueInputElement, "invalid", "true"); // $NON-NLS-1$ //$NON-NLS-2$
            } else {
                setStatus(Status.OK_STATUS);
                // Clears the alert role and invalid state left from an earlier invalid keystroke.
                dijit.setWaiRole(fValueInputElement, ""); // $NON-NLS-1$
                dijit.setWaiState(fValueInputElement, "invalid", "false"); // $NON-NLS-1$ //$NON-NLS-2$
            }
        }

        fDuration = newAttrValue;
    }

    private void testFocusLost() {
        // A zero-delay timeout lets a pending focus event on the other control set its flag first.
        // Without it, tabbing from the input to the select would end the edit.
        BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
            public void run() {
                if (!fValueInputHasFocus && !fDurationUnitSelectHasFocus) {
                    stopEditing();
                }
            }
        }, 0);
    }

    public void addOnKeyUpConnectorForInputElement() {
        this.fValueInputKeyUpConnect = dojo.connect(fValueInputElement, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {

            public void handle(KeyboardEvent event) {
                readValue();
            }
        });
    }

    public void addOnFocusConnectorForInputElement() {
        if (fValueInputElement != null) {
            // The element and handle checks make repeated calls harmless: a live handle is never
            // replaced, and nothing is connected before startEditing.
            if (fValueInputFocusConnect == null) {
                fValueInputFocusConnect = dojo.connect(fValueInputElement, EventType.FOCUS, new IEventHandler<Event>() {

                    public void handle(Event event) {
                        fValueInputHasFocus = true;
                    }
                });
            }
        }
    }

    public void addOnBlurConnectorForInputElement() {
        if (fValueInputElement != null) {
            if (fValueInputBlurConnect == null) {
                fValueInputBlurConnect = dojo.connect(fValueInputElement, EventType.BLUR, new IEventHandler<Event>() {

                    public void handle(Event event) {
                        fValueInputHasFocus = false;
                        testFocusLost();
                    }
                });
            }
        }
    }

    public void addOnFocusConnectorForSelectElement() {
        if (fDurationUnitSelectElement != null) {
            if (fDurationUnitSelectFocusConnect == null) {
                fDurationUnitSelectFocusConnect = dojo.connect(fDurationUnitSelectElement, EventType.FOCUS, new IEventHandler<Event>() {

                    public void handle(Event event) {
                        fDurationUnitSelectHasFocus = true;
                    }
                });
            }
        }
    }

    public void addOnBlurConnectorForSelectElement() {
        if (fDurationUnitSelectElement != null) {
            if (fDurationUnitSelectBlurConnect == null) {
                fDurationUnitSelectBlurConnect = dojo.connect(fDurationUnitSelectElement, EventType.BLUR, new IEventHandler<Event>() {

                    public void handle(Event event) {
                        fDurationUnitSelectHasFocus = false;
                        testFocusLost();
                    }
                });
            }
        }
    }

    public void addAllFocusConnectors() {
        addOnFocusConnectorForInputElement();
        addOnBlurConnectorForInputElement();
        addOnFocusConnectorForSelectElement();
        addOnBlurConnectorForSelectElement();
    }

    public void addAllConnectors() {
        this.addOnKeyUpConnectorForInputElement();
        addAllFocusConnectors();
    }

    protected ConnectHandle doDisconnect(ConnectHandle handle) {
        if (handle != null) {
            dojo.disconnect(handle);
        }
        // Always returns null, so callers assign the result to clear their handle field and allow
        // reconnection in the next edit session.
        return null;
    }

    protected void doDisconnectAll() {
        fValueInputKeyUpConnect = doDisconnect(fValueInputKeyUpConnect);
        fValueInputBlurConnect = doDisconnect(fValueInputBlurConnect);
        fValueInputFocusConnect = doDisconnect(fValueInputFocusConnect);
        fDurationUnitSelectFocusConnect = doDisconnect(fDurationUnitSelectFocusConnect);
        fDurationUnitSelectBlurConnect = doDisconnect(fDurationUnitSelectBlurConnect);
    }

}
