/*
 * Renders and edits a plan's core properties as rows of one table: owner, iteration, an optional
 * restricted scope, plan type, a delayed-loading checkbox, an "Include All Items" checkbox, and a
 * ranking-mode radio row that is added only after an existing plan's model loads. postCreate must
 * run first, because it builds every field, wires the browse actions and combo box, and leaves the
 * fields read-only. init then fills the fields from an IPlanRecord and starts asynchronous loads
 * of the owner's process area and the project's plan types. setEditable switches all fields
 * between display and edit mode. Each user choice goes through a field's changeValue and then
 * onChange, which notifies the IFieldChanged callback; callers read the results back through the
 * IField getters.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTableCellElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.process.ITeamArea;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningAdvancedProperties;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.apt.web.ui.internal.editor.actions.SelectIterationAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.SelectProcessAreaAction;
import com.ibm.team.apt.web.ui.internal.editor.fields.CheckBoxField;
import com.ibm.team.apt.web.ui.internal.editor.fields.DelayedLoadingCheckBox;
import com.ibm.team.apt.web.ui.internal.editor.fields.IField;
import com.ibm.team.apt.web.ui.internal.editor.fields.RestrictedScopeField;
import com.ibm.team.apt.web.ui.internal.widgets.ComboBox;
import com.ibm.team.apt.web.ui.internal.widgets.FutureLabel;
import com.ibm.team.apt.web.ui.internal.widgets.TreeSelectionDialog;
import com.ibm.team.rtc.foundation.api.ui.actions.IToolBarItem;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.rtc.foundation.web.ui.widgets.InfoLink;
import com.ibm.team.rtc.foundation.web.ui.widgets.InfoLink2;
import com.ibm.team.workitem.web.client.WorkItemUtil;
import com.ibm.team.workitem.web.client.internal.ExceptionHelper;

/**
 * Dojo widget whose DOM is a single table; the fields are held as members so that init,
 * setEditable, setBaseTextDir and destroy can reach each one after postCreate has built it.
 */
public class PlanPropertiesWidget extends _Widget {

    /**
     * CSS class names put on the generated cells and controls; HIDDEN_CLASS is toggled on the
     * required marker and on the action containers to hide them while the widget is read-only.
     */
    private static final String HIDDEN_CLASS = "visibility-hidden";
    private static final String REQUIRED_CLASS = "required";
    private static final String FIELD_VALUE_CLASS = "field-value";
    private static final String FIELD_ACTION_CLASS = "field-action";
    private static final String BUTTON_CLASS = "simple-browse-button";

    private static final String ICON_CLASS = "icon";
    private static final String LABEL_CLASS = "label";
    private static final String LINK_CLASS = "link";
    private static final String CELL_CLASS = "cell";
    private static final String LABEL_SEC_CLASS = "sec-label";

    /**
     * Construction arguments for the widget. The widget constructor reads fPlanEditor and calls
     * getPlanRecord on it at once, so it must be non-null; fOnChange may be null because onChange
     * checks it; a null or "none" fTextDir turns off bidi styling of labels.
     */
    public static class PlanPropertiesWidgetParams extends _Widget._WidgetParameters {
        public PlanEditor fPlanEditor;
        public IField.IFieldChanged fOnChange;
        public String fTextDir;

        public PlanPropertiesWidgetParams(PlanEditor fPlanEditor, IField.IFieldChanged fOnChange, String fTextDir) {
        }
    }

    /**
     * Listener handed to PlanEditor.withPlanModel for saved plans; the ranking-mode row depends on
     * attributes of the loaded IPlanModel, so it cannot be built in postCreate.
     */
    private static class PlanLoadListener extends DojoObject implements PlanEditor.IPlanLoadListener {

        private PlanPropertiesWidget fParent;

        public PlanLoadListener(PlanPropertiesWidget parent) {
            fParent = parent;
        }
        
        public void onBeforePlanLoad() {
        }

        /**
         * The ranking toggle is built first, then the restricted scope field takes its value from
         * the plan record; onBeforePlanLoad does nothing.
         */
        public void onPlanLoaded(IPlanModel planModel) {
            fParent.createRankingToggle(planModel);
            fParent.initRestrictedScopeField(planModel);
        }

    }
    
    /**
     * fRestrictedScope exists only when the restricted-plan-scope advanced property was on in
     * postCreate; its value comes from the editor's plan record, not from the planModel argument.
     */
    private void initRestrictedScopeField(IPlanModel planModel) {
        if (fRestrictedScope != null) {
            fRestrictedScope.initValue(fPlanEditor.getPlanRecord().getRestrictedScope());
        }       
    }
    
    /**
     * Builds the ranking radio group at most once; later calls skip construction and only refresh
     * it through updateRankingToggle.
     */
    private void createRankingToggle(IPlanModel planModel) {
        if (fRankingModeField == null) {
            String attributeLabel = null;
            // The RANKING attribute's "attribute" parameter names the attribute that
            // attribute-based ranking sorts by; its label becomes part of the option text, e.g. a
            // sort attribute labelled "Priority" gives the option "Priority-based".
            try {
                IPlanningAttribute<? extends IPlanItem> ranking = planModel.findAttribute(IPlanItem.RANKING);
                IPlanningAttributeDescription description = ranking.getDescription();
                //TODO: type check for ranking
                IPlanningAttributeIdentifier sortAttributeId = new PlanningAttributeIdentifierImpl(description.getParameter("attribute"));
                IPlanningAttribute<? extends IPlanItem> sortAttribute = planModel.findAttribute(sortAttributeId);
                IPlanningAttributeDescription sortDescription = sortAttribute.getDescription();
                //TODO:again the type check
                attributeLabel = sortDescription.getLabel();
            } catch (Exception e) {
                // Any failure in the lookup chain (a missing attribute, description or parameter)
                // is logged and the generic label "Attribute" is used instead.
                attributeLabel = "Attribute";
                ExceptionHelper.logException("Error getting ranking attrtibute name", e);
                //we'll just stick with the default in the event there is a problem
            }
            
            String attributeRankingString = NLS.bind("${0}-based", attributeLabel);
            // The empty string is the radio value for attribute-based ranking and "explicit" the
            // value for explicit ranking; initValue matches these exactly against the record's
            // ranking mode.
            RadioViewElement element1 = new RadioViewElement("", attributeRankingString, true);
            RadioViewElement element2 = new RadioViewElement("explicit", "Explicit", false);
            RadioViewElement[] elements = new RadioViewElement[] { element1, element2 };
            IRadioFieldChanged radioClickHandler = new IRadioFieldChanged() {
                public void onRadioChanged(String value) {
                    onChange();
                }
            };
            String rankingModeExplanation = NLS.bind("Select ${0}-based ranking or explicit ranking for this plan.", attributeLabel);
            // The group is constructed here but not yet put into the DOM; show() appends its row
            // to fTableBody later, so it lands after all rows that postCreate placed.
            fRankingModeField = new RadioGroupField(elements, "Ranking Mode:", rankingModeExplanation, fTableBody, radioClickHandler);
        }
        
        // Runs on first creation and on later calls alike, so the editable state and checked value
        // follow the current plan record.
        updateRankingToggle();
    }

    /**
     * If the row has never been shown, fRadioButtons is still empty, and setEditable and initValue
     * find no inputs to update. The row is shown only for a saved plan whose record reports
     * isMigrated; show() builds the inputs disabled, and the following initValue then checks the
     * input matching the record's mode.
     */
    private void updateRankingToggle() {
        if (null != fRankingModeField) {
            fRankingModeField.setEditable(fEditable);
            IPlanRecord planRecord = fPlanEditor.getPlanRecord();
            if (planRecord != null && !planRecord.isNew() && planRecord.isMigrated()) {
                fRankingModeField.show();
            }
            fRankingModeField.initValue(planRecord.getRankingMode());
        }
    }

    /**
     * Callback for a user change of the radio selection; it extends IJSFunction so it can be
     * passed where a JavaScript function is expected.
     */
    private static interface IRadioFieldChanged extends IJSFunction {
        void onRadioChanged(String value);
    }

    /**
     * One radio option: fValue is the input's value, fLabel the text placed after it, and fChecked
     * only sets the initial checked state when create() builds the input.
     */
    private static class RadioViewElement extends DojoObject {
        public final String fValue;
        public final String fLabel;
        public boolean fChecked;

        public RadioViewElement(String value, String label, boolean checked) {
            this.fValue = value;
            this.fLabel = label;
            this.fChecked = checked;
        }
    }

    
    /**
     * Radio-button row whose value is only what the user last clicked: fValue stays null until a
     * change event arrives, so getRankingMode returns null for a plan whose mode was only loaded.
     * isChanged returns false and isSet returns true regardless of state.
     */
    static class RadioGroupField extends DojoObject implements IField<String> {
        private RadioViewElement[] fElements;
        private String fValue;
        private final IRadioFieldChanged fCallback;
        private final String fLabel;
        private final String fInfoLinkExplanation;
        private InfoLink2 fInfoLink;
        private final HTMLElement fParent;
        private boolean fCreated = false;
        
        /**
         * Filled by create(), one entry per element in the same order; setEditable and initValue
         * walk this array.
         */
        private HTMLInputElement[] fRadioButtons = JSArrays.create();
        
        public RadioGroupField(RadioViewElement[] elements, String label, String infoLinkExplanation, HTMLElement parent,
            IRadioFieldChanged callback) {
            fElements = elements;
            fLabel = label;
            fInfoLinkExplanation = infoLinkExplanation;
            fParent = parent;
            fCallback = callback;
        }

        public String getValue() {
            return fValue;
        }

        public boolean isChanged() {
            return false;
        }

        public boolean isSet() {
            return true;
        }

        /**
         * Prefix for element ids; it is joined with the per-instance fId, so the first group built
         * gets ID + "0", the second ID + "1", and so on.
         */
        private static final String ID = "com.ibm.team.apt.web.ui.internal.editor.PlanPropertiesWidget.RadioGroupField";
        
        private static int fgInstance = 0;
        // instance identifier, used to build the element ids
        private final int fId = fgInstance ++;
        
        
        /**
         * fCreated is set before building so show() will not append the row a second time. The row
         * is a single cell spanning both table columns, since the radio group has no separate
         * label and value cells like the other fields.
         */
        public HTMLElement create() {
            fCreated = true;
            HTMLElement container = dojo.create(HTMLTags.TR, new HTMLElement.HTMLElementAttrs());
            HTMLElement cell = dojo.create(HTMLTags.TD, new HTMLTableCellElement.HTMLTableCellElementAttrs().colSpan(2).className(CELL_CLASS),
                container);

            HTMLElement labelInfoLink = dojo.create(HTMLTags.LABEL, new HTMLElement.HTMLElementAttrs().className(LABEL_SEC_CLASS),
                cell);
            
            // Points the label's "for" at the id that every radio input of this group is given
            // below.
            labelInfoLink.setAttribute("for", ID + fId);
            
            dojo.place(dojo.doc.createTextNode(fLabel), labelInfoLink);

            // Hover parameters are filled in unconditionally, but the InfoLink2 popup is made only
            // when an explanation string exists.
            HoverPopup.HoverPopupConstructorParameters hoverParams = new HoverPopup.HoverPopupConstructorParameters();
            hoverParams.around = new Node[] { labelInfoLink };
            hoverParams.orientation = HoverPopup.Orientation.BOTTOM;
            hoverParams.html = fInfoLinkExplanation;
            if (fInfoLinkExplanation != null) {
                this.fInfoLink = new InfoLink2(labelInfoLink, hoverParams);
            }

            // The inputs get no name attribute, so the browser does not group them; onRadioChanged
            // keeps them exclusive by calling initValue after each change. Each input starts
            // disabled until setEditable(true) enables it.
            for (RadioViewElement element : fElements) {
                HTMLInputElement radioButton = dojo.create(HTMLTags.INPUT, new HTMLInputElement.HTMLInputElementAttrs().type(
                    "radio").value(element.fValue).checked(element.fChecked).disabled(true).className("radio").id(ID + fId ),
                    cell);
                JSArrays.push(fRadioButtons, radioButton);
                dojo.connect(radioButton, EventType.CHANGE, new IJSFunction() {
                    
                    public void execute(Event event) {
                        RadioGroupField.this.onRadioChanged(event);
                    }
                });
                dojo.place(dojo.doc.createTextNode(element.fLabel), cell);
            }
            
            return container;
        }

        /**
         * Only affects inputs that create() has made; before the row is shown this loop has
         * nothing to do.
         */
        public void setEditable(boolean editable) {
            for (HTMLInputElement radioButton : fRadioButtons) {
                radioButton.disabled = !editable;
            }
        }
        
        /**
         * Guards against appending the row twice when updateRankingToggle runs again for the same
         * plan.
         */
        public void show() {
            if (!fCreated) {
                dojo.place(this.create(), this.fParent);
            }
        }

        /**
         * Checks the input whose value equals the given string and unchecks the rest; a value that
         * matches no option, such as null, leaves every input unchecked.
         */
        public void initValue(String value) {
            for (HTMLInputElement radioButton : fRadioButtons) {
                if (radioButton.value.equals(value)) {
                    radioButton.checked = true;
                } else {
                    radioButton.checked = false;
                }
            }
        }

        /**
         * With no callback the event is ignored completely and fValue is not updated. Otherwise
         * the new value is stored, the owner is notified, and then initValue unchecks the other
         * inputs, which share no name that would do it.
         */
        final void onRadioChanged(Event event) {
            if (fCallback != null) {
                HTMLInputElement target = (HTMLInputElement) event.target;
                fValue = target.value;
                fCallback.onRadioChanged(fValue);
                initValue(fValue);
            }
        }

        /**
         * Releases the hover popup only; the row element is left to the widget's own DOM teardown.
         */
        protected void destroy(boolean preserveDom) {
            if (fInfoLink != null) {
                fInfoLink.destroy(preserveDom);
            }
        }

    }

    /**
     * Base for the owner, iteration and plan-type rows. It builds a label cell with a required
     * marker and optional info link, and a value cell that shows the value read-only. It tracks
     * whether the value is unset, loaded from the record, or picked by the user. Subclasses add
     * the editing control through createField and show or hide it through doSetEditable.
     */
    private abstract static class EditableField<T extends IUIItem> extends DojoObject implements IField<IUIItemHandle<T>> {

        /**
         * NotSet means no item (shown as "--"), Normal means initialised from the plan record, and
         * Changed means the user picked a new item through changeValue.
         */
        protected enum FieldState {
            NotSet, Normal, Changed
        }

        protected FieldState fFieldState;
        protected IUIItemHandle<T> fSelectedItem;
        protected final String fLabel;

        /**
         * The "*" marker beside the label; setEditable hides it in read-only mode.
         */
        private HTMLElement fRequiredMarker;
        private InfoLink fInfoLink;

        /**
         * Span in the value cell whose content is replaced on each change; ComboBoxField hides it
         * while editing.
         */
        protected HTMLElement fValueContainer;

        /**
         * Asynchronous label that resolves the handle given to initValue and renders into
         * fValueContainer.
         */
        private FutureLabel fFutureLabel;

        /**
         * Last value span given an explicit direction, kept so setBaseTextDir can restyle it; it
         * stays null while text direction is null or "none".
         */
        private HTMLElement fTextSpan;

        /**
         * Base text direction: null or "none" means no bidi styling, "auto" derives the direction
         * from each label's text, and any other value is applied as the CSS direction.
         */
        private String fTextDir;

        private final String fInfoLinkExplanation;

        public EditableField(String label, String infoLinkExplanation, String textDir) {
            fLabel = label;
            fInfoLinkExplanation = infoLinkExplanation;
            fFieldState = FieldState.NotSet;
            fTextDir = textDir;
        }

        public IUIItemHandle<T> getValue() {
            return fSelectedItem;
        }

        /**
         * True only after changeValue received a non-null item; initValue and resetValue both
         * clear this condition.
         */
        public boolean isChanged() {
            if (fFieldState == FieldState.Changed) {
                return true;
            }
            return false;
        }

        /**
         * True for both Normal and Changed, so a value loaded from the record counts as set even
         * though it is unchanged.
         */
        public boolean isSet() {
            if (fFieldState != FieldState.NotSet) {
                return true;
            }
            return false;
        }

        /**
         * Builds the row in a fixed order: label cell, value span, then the subclass control after
         * the span, and finally resetValue so the field starts NotSet showing "--". It must run
         * before setEditable, which uses the marker created in createLabel.
         */
        public HTMLElement create() {
            HTMLElement container = dojo.create(HTMLTags.TR, new HTMLElement.HTMLElementAttrs());
            HTMLElement fieldLabelCell = dojo.create(HTMLTags.TD, new HTMLElement.HTMLElementAttrs().className(CELL_CLASS),
                container);
            dojo.addClass(fieldLabelCell, "labelCell");
            
            createLabel(fieldLabelCell);
            
            HTMLElement valueCell = dojo.create(HTMLTags.TD, new HTMLElement.HTMLElementAttrs().className(CELL_CLASS),
                container);

            fValueContainer = dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(FIELD_VALUE_CLASS),
                valueCell);
            createField(valueCell);
            resetValue();
            return container;
        }

        /**
         * Hides the required marker when read-only, then lets the subclass hide or show its own
         * control.
         */
        public void setEditable(boolean editable) {
            dojo.toggleClass(fRequiredMarker, HIDDEN_CLASS, !editable);
            doSetEditable(editable);
        }

        protected abstract void doSetEditable(boolean editable);

        /**
         * Stores the handle even when it is null; a null handle leaves the state and the displayed
         * text as they were. A non-null handle sets the state to Normal and hands rendering to a
         * FutureLabel in fValueContainer, which fills it once the item resolves.
         */
        public void initValue(IUIItemHandle<T> itemHandle, FutureLabel.Style[] styles, String href, FutureLabel.IDecorator<T> decorator) {
            this.fSelectedItem = itemHandle;

            if (itemHandle != null) {
                fFieldState = FieldState.Normal;

                final FutureLabel.FutureLabelParameters<T> params = new FutureLabel.FutureLabelParameters<T>(itemHandle);
                params.fStyles = styles;
                params.fHref = href;
                params.fDomNode = fValueContainer;
                params.fDecorator = decorator;
                params.fTextDir = fTextDir;
                fFutureLabel = new FutureLabel(params);
            }
        }

        /**
         * A non-null item becomes the selected handle and is drawn at once as a link or plain
         * label, depending on style; a null item, e.g. an empty dialog choice, resets the field to
         * NotSet.
         */
        public void changeValue(T item, FutureLabel.Style style, String href) {
            if (item != null) {
                fSelectedItem = UIItemHandle.itemHandleFor(item);
                fFieldState = FieldState.Changed;
                if (style == FutureLabel.Style.Link) {
                    setReadOnlyValueLink(item, href);
                } else {
                    setReadOnlyValue(item.getLabel());
                }
            } else {
                resetValue();
            }
        }

        /**
         * Clears the selection and shows "--"; used by create() and whenever the owner changes and
         * the iteration must be picked again.
         */
        public void resetValue() {
            fFieldState = FieldState.NotSet;
            fSelectedItem = null;
            setReadOnlyValue("--");
        }

        protected abstract void createField(HTMLElement container);

        /**
         * Label text goes in its own span so the InfoLink can attach to it; the marker is a
         * sibling in the same cell, after the label.
         */
        private void createLabel(HTMLElement container) {
            HTMLElement labelInfoLink = dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs()
                .className(LABEL_SEC_CLASS), container);

            dojo.place(dojo.doc.createTextNode(fLabel), labelInfoLink);

            fRequiredMarker = dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(REQUIRED_CLASS).innerHTML(
                "*").title("The value is required"), container);

            if (fInfoLinkExplanation != null) {
                this.fInfoLink = new InfoLink(labelInfoLink, fInfoLinkExplanation);
            }
        }

        /**
         * Replaces the value with an anchor titled with the item's label, preceded by the item's
         * icon sprite when it has an icon URI, and followed by the label in its own span.
         */
        private void setReadOnlyValueLink(T item, String href) {
            dojo.empty(fValueContainer);

            HTMLAnchorElement anchor = dojo.create(HTMLTags.A, new HTMLAnchorElement.HTMLAnchorElementAttrs().href(href)
                .title(item.getLabel()));

            if (item.getIconUri() != null) {
                Sprites.create(ImageSource.fromIconUri(item.getIconUri()), new HTMLElement.HTMLElementAttrs().className(ICON_CLASS),
                    anchor);
            }

            HTMLElement label = dojo.create(HTMLTags.SPAN, null);
            // With bidi enabled, the span is remembered in fTextSpan and given a direction,
            // computed from the label text when the setting is "auto"; unicode-bidi "embed" makes
            // the direction apply to the inline span.
            if (fTextDir != null && !fTextDir.equals("none")) { //$NON-NLS-1$
                fTextSpan = label;
                String dir = fTextDir;
                if (dir.equals("auto")) {
                    dir = WorkItemUtil.getStringBaseTextDir(item.getLabel(), null);

                }
                dojo.style(label, "direction", dir);
                dojo.style(label, "unicodeBidi", "embed");
            }
            dojo.place(dojo.doc.createTextNode(item.getLabel()), label);
            dojo.addClass(label, LABEL_CLASS);
            anchor.appendChild(label);

            dojo.addClass(anchor, LINK_CLASS);

            dojo.place(anchor, fValueContainer, dojo.Position.last);
        }

        /**
         * Same text and direction handling as the link variant, without an anchor or icon; a null
         * label leaves the container empty.
         */
        private void setReadOnlyValue(String ownerLabel) {
            dojo.empty(fValueContainer);

            if (ownerLabel != null) {
                HTMLElement label = dojo.create(HTMLTags.SPAN, null);
                if (fTextDir != null && !fTextDir.equals("none")) { //$NON-NLS-1$
                    fTextSpan = label;
                    String dir = fTextDir;
                    if (dir.equals("auto")) {
                        dir = WorkItemUtil.getStringBaseTextDir(ownerLabel, null);

                    }
                    dojo.style(label, "direction", dir);
                    dojo.style(label, "unicodeBidi", "embed");
                }
                dojo.place(dojo.doc.createTextNode(ownerLabel), label);
                dojo.addClass(label, LABEL_CLASS);
                dojo.place(label, fValueContainer, dojo.Position.last);
            }
        }

        protected void destroy(boolean preserveDom) {
            fInfoLink.destroy(preserveDom);
        }

        /**
         * Forwards the new direction to the FutureLabel and restyles only the span in fTextSpan.
         * For "auto" the direction is computed from the span's text node; "none" removes the
         * inline direction and unicode-bidi styles. textDir must be non-null, since equals is
         * called on it.
         */
        public void setBaseTextDir(String textDir) {
            fTextDir = textDir;
            if (fFutureLabel != null) {
                fFutureLabel.setBaseTextDir(textDir);
            }
            if (fTextSpan == null) {
                return;
            }

            String dir = textDir;
            if (textDir.equals("auto")) {
                dir = WorkItemUtil.getStringBaseTextDir(fTextSpan.firstChild.nodeValue, null);
            }
            if (textDir.equals("none")) { //$NON-NLS-1$
                dojo.style(fTextSpan, "direction", "");
                dojo.style(fTextSpan, "unicodeBidi", "");
            } else {
                dojo.style(fTextSpan, "direction", dir);
                dojo.style(fTextSpan, "unicodeBidi", "embed");
            }
        }

    }

    /**
     * Field edited through a browse button that runs the given toolbar action, such as a selection
     * dialog. It is package-visible because postCreate and initIterationBrowseArea cast the
     * iteration field to it to call setEnabled.
     */
    static class BrowseField<T extends IUIItem> extends EditableField<T> {
        final IToolBarItem fAction;

        private HTMLElement fBrowseContainer;

        private HTMLButtonElement fBrowseButton;
        
        BrowseField(IToolBarItem action, String label, String infoLinkExplanation, String textDir) {
            super(label, infoLinkExplanation, textDir);

            this.fAction = action;
        }

        /**
         * Only the button container is hidden; the read-only value stays visible in both modes.
         */
        @Override
        protected void doSetEditable(boolean editable) {
            dojo.toggleClass(fBrowseContainer, HIDDEN_CLASS, !editable);
        }

        /**
         * The button's title and ARIA label join the field label and action name, e.g. "Owner:"
         * followed by the action's name. Clicking runs the action with the DOM event. Its enabled
         * state is set from canHandle now and re-evaluated later through setEnabled.
         */
        @Override
        protected void createField(HTMLElement container) {
            fBrowseContainer = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(FIELD_ACTION_CLASS));
            dojo.addClass(fBrowseContainer, "field-action-right");

            fBrowseButton = dojo.create(HTMLTags.BUTTON, new HTMLElement.HTMLElementAttrs().innerHTML(fAction.getName()).className(
                BUTTON_CLASS));
            fBrowseButton.title = fLabel + fAction.getName();
            dijit.setWaiState(fBrowseButton, "label", fBrowseButton.title);
            dojo.connect((Node) fBrowseButton, MouseEventType.CLICK, new IJSFunction() {
                public void execute(Event event) {
                    fAction.run(event);
                }
            });
            setEnabled();

            dojo.place(fBrowseButton, fBrowseContainer);

            dojo.place(fBrowseContainer, container);
            return;
        }


        /**
         * Re-evaluates the action's canHandle, e.g. once the iteration action has been given a
         * process area. The disabled property is set as the string "true" or "", and the ARIA
         * disabled state is kept in step.
         */
        private void setEnabled() {
            if (!fAction.canHandle()) {
                fBrowseButton.disabled = "true";
                dijit.setWaiState(fBrowseButton, "disabled", "true");
            } else {
                fBrowseButton.disabled = "";
                dijit.setWaiState(fBrowseButton, "disabled", "false");
            }
        }

        @Override
        protected void destroy(boolean preserveDom) {
            super.destroy(preserveDom);
        }
    }

    /**
     * Field edited through a ComboBox; it passes a null text direction, so its labels get no bidi
     * styling and setBaseTextDir is not forwarded to it.
     */
    private static class ComboBoxField<T extends IUIItem> extends EditableField<T> {
        private final ComboBox fComboBox;
        private HTMLElement fComboBoxContainer;

        public ComboBoxField(ComboBox comboBox, String label, String infoLinkExplanation) {
            super(label, infoLinkExplanation, null);
            fComboBox = comboBox;
        }

        /**
         * Editable mode shows only the combo box and hides the value span; read-only mode does the
         * opposite, so the two never show together.
         */
        @Override
        protected void doSetEditable(boolean editable) {
            dojo.toggleClass(fComboBoxContainer, HIDDEN_CLASS, !editable);
            if (editable) {
                fValueContainer.style.display = "none";
                fComboBoxContainer.style.display = "";
            } else {
                fValueContainer.style.display = "";
                fComboBoxContainer.style.display = "none";
            }
        }

        @Override
        protected void createField(HTMLElement container) {
            fComboBoxContainer = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(FIELD_ACTION_CLASS));

            dojo.place(fComboBox.domNode, fComboBoxContainer);
            dojo.place(fComboBoxContainer, container);
            return;
        }

        /**
         * The combo box widget is destroyed before the base class releases the info link.
         */
        @Override
        protected void destroy(boolean preserveDom) {
            fComboBox.destroy(preserveDom);
            super.destroy(preserveDom);
        }
    }

    private PlanEditor fPlanEditor;
    private IField.IFieldChanged fOnChange;
    private EditableField<IProcessArea> fOwnerField;
    private SelectIterationAction fIterationBrowseAction;
    private EditableField<IIteration> fIterationField;
    private com.ibm.team.apt.web.ui.internal.widgets.ComboBox fPlanTypeComboBox;
    private EditableField<IPlanType> fPlanTypeField;
    /**
     * Plan type taken from the record, or the first available type when the record has none; it is
     * used to preselect the combo entry and to ignore selections of that same type.
     */
    private IUIItemHandle<IPlanType> fCurrentPlanType;
    /**
     * Every row is placed here; rows added after postCreate, like the ranking toggle, appear at
     * the end of the table.
     */
    private HTMLElement fTableBody;
    private RadioGroupField fRankingModeField;
    /**
     * Remembers the last setEditable value so the ranking toggle, built later when the model
     * loads, starts with the same editability.
     */
    private boolean fEditable;
    private CheckBoxField fAllExecutionItemsField;
    private CheckBoxField fFetchChildrenOnDemandField;
    private RestrictedScopeField fRestrictedScope;
    private String fTextDir;

    /**
     * Only saved plans register the load listener, so a new plan never gets the ranking-mode row
     * and getRankingMode returns null for it.
     */
    public PlanPropertiesWidget(PlanPropertiesWidgetParams attrs) {
        super(attrs);
        this.fPlanEditor = attrs.fPlanEditor;
        
        if (!fPlanEditor.getPlanRecord().isNew()) {
            fPlanEditor.withPlanModel(new PlanLoadListener(this));
        }

        fOnChange = attrs.fOnChange;
        fTextDir = attrs.fTextDir;
    }

    /**
     * Builds the iteration action before the owner callback that refers to it, then creates the
     * rows in this order: owner, iteration, restricted scope (when enabled), plan type, delayed
     * loading, and include all items. The three item fields end read-only.
     */
    @Override
    public void postCreate() {
        dojo.addClass(domNode, "com-ibm-team-apt-web-ui-internal-editor-PlanPropertiesWidget");

        // A chosen iteration is shown as a link to the project area's timeline tab, marked
        // Changed, and reported through onChange.
        TreeSelectionDialog.IOkCallback iterationBrowseOnOk = new TreeSelectionDialog.IOkCallback() {

            public void call(IUIItem item) {
                fIterationField.changeValue((IIteration) item, FutureLabel.Style.Link, BuildArtifactUrlHelpers.projectAreaUrl(
                        fPlanEditor.getPlanRecord().getProjectArea(), BuildArtifactUrlHelpers.TIMELINE_TABID));
                onChange();
            }
        };

        fIterationBrowseAction = new SelectIterationAction(fPlanEditor, iterationBrowseOnOk,
            new SelectIterationAction.ICurrentIterationProvider() {
                // Reads the iteration field when the action asks, so the dialog sees the latest
                // selection rather than a value captured here.
                public IUIItemHandle<IIteration> getCurrentIteration() {
                    return fIterationField.getValue();
                }
            }, true);

        // Picking an owner rescopes the iteration dialog to that process area. It builds a link
        // that depends on whether the item is a project area or a team area; a null item or any
        // other type gives no link. Because the current iteration may not belong to the new owner,
        // the iteration field is reset and its button re-evaluated before change listeners are
        // notified.
        TreeSelectionDialog.IOkCallback ownerBrowseOnOk = new TreeSelectionDialog.IOkCallback() {

            public void call(IUIItem item) {
                fIterationBrowseAction.setProcessArea((IProcessArea) item);
                String href = null;
                if (item != null) {
                    if (item.getItemType() == ItemType.ProjectArea) {
                        href = BuildArtifactUrlHelpers.projectAreaUrl(
                                UIItemHandle.itemHandleFor((IProjectArea) item), null);
                    } else if (item.getItemType() == ItemType.TeamArea) {
                        href = BuildArtifactUrlHelpers.teamAreaUrl(
                                UIItemHandle.itemHandleFor((ITeamArea) item),
                                fPlanEditor.getPlanRecord().getProjectArea());
                    }
                }
                fOwnerField.changeValue((IProcessArea) item, FutureLabel.Style.Link, href);
                fIterationField.resetValue();
                ((BrowseField) fIterationField).setEnabled();
                onChange();
            }
        };

        SelectProcessAreaAction ownerBrowseAction = new SelectProcessAreaAction(fPlanEditor, ownerBrowseOnOk,
            new SelectProcessAreaAction.ICurrentProcessAreaProvider() {
                public IUIItemHandle<IProcessArea> getCurrentProcessArea() {
                    return fOwnerField.getValue();
                }
            });

        // Layout
        HTMLElement table = dojo.create(HTMLTags.TABLE, new HTMLElement.HTMLElementAttrs().className("no-border-spacing-table"));
        fTableBody = (HTMLElement) dojo.create(HTMLTags.TBODY, new HTMLElement.HTMLElementAttrs(), table);

        // The owner row is built first, so it is the first row of the table.
        fOwnerField = new BrowseField<IProcessArea>(ownerBrowseAction, "Owner:","A project area or team area. Any work item that is filed against a category that belongs to the owner is selected for this plan.", fTextDir);
        dojo.place(fOwnerField.create(), fTableBody);
        fIterationField = new BrowseField<IIteration>(fIterationBrowseAction, "Iteration:","Projects are organized into a series of fixed-length development periods called iterations. You can create a hierarchy of iterations where top-level iterations represent releases and child iterations represent milestones within those releases.", fTextDir);
        dojo.place(fIterationField.create(), fTableBody);

        // The combo box gets an ARIA label matching the row label, because its select element has
        // no visible label of its own.
        ComboBox.ComboBoxParameters params = new ComboBox.ComboBoxParameters();
        params.selectElement_ARIA_LABEL = "Plan Type:";
        fPlanTypeComboBox = new ComboBox(params);
        fPlanTypeComboBox.getListener().addListener(new ComboBox.ISelectionListener() {
            public void onSelection(IUIItem entry) {
                // Selecting the plan type the field was initialised with is ignored; any other
                // entry marks the field Changed and notifies listeners.
                if (fCurrentPlanType != null && fCurrentPlanType.getItemId() == entry.getItemId()) {
                    return;
                }
                fPlanTypeField.changeValue((IPlanType) entry, FutureLabel.Style.LabelOnly, null);
                onChange();
            }
        });

        // The restricted scope row exists only when this advanced property is on; it starts
        // read-only, and its value is set once the plan model loads.
        if (PlanningAdvancedProperties.getEnableRestrictedPlanScopeProperty()) {
            fRestrictedScope = new RestrictedScopeField(fOnChange, fPlanEditor);
            dojo.place(fRestrictedScope.create(), fTableBody);
            fRestrictedScope.setEditable(false);
        }
        
        fPlanTypeField = new ComboBoxField<IPlanType>(fPlanTypeComboBox, "Plan Type:",
            "The plan type defines which work items to display and how to display them in the plan editor.");
        dojo.place(fPlanTypeField.create(), fTableBody);

        // One handler serves both checkboxes: any toggle just reports a change through onChange.
        CheckBoxField.ICheckBoxFieldChanged handler = new CheckBoxField.ICheckBoxFieldChanged() {
            public void onCheckBoxChanged(boolean newValue) {
                onChange();
            }
        };

        // The delayed-loading checkbox is configured from the fetch-children-on-demand advanced
        // property.
        fFetchChildrenOnDemandField = new DelayedLoadingCheckBox(handler, PlanningAdvancedProperties.getFetchingAllChildrenOnDemandProperty());
        dojo.place(fFetchChildrenOnDemandField.create(), fTableBody);

        fAllExecutionItemsField = new CheckBoxField(handler, "Include All Items",
                "Includes execution items from sub-teams and past iterations.");
        dojo.place(fAllExecutionItemsField.create(), fTableBody);

        // The finished table is attached to the widget's DOM node only after every row has been
        // placed in it.
        dojo.place(table, domNode);

        // The owner, iteration and plan type fields start read-only, and fEditable records that so
        // a ranking toggle built later matches them.
        fOwnerField.setEditable(false);
        fIterationField.setEditable(false);
        fPlanTypeField.setEditable(false);
        fEditable = false;
    }

    /**
     * fCurrentPlanType is set before the plan type load starts, so its callback can preselect the
     * record's type. The owner's process area is resolved asynchronously to scope the iteration
     * dialog, and then each field is given the record's value.
     */
    public void init(IPlanRecord planRecord) {
        IUIItemHandle<IProcessArea> owner = planRecord.getOwner();
        IUIItemHandle<IIteration> iteration = planRecord.getIteration();
        IUIItemHandle<IPlanType> planType = planRecord.getPlanType();
        boolean loadAllExecutionItems = planRecord.isLoadAllExecutionItems();
        boolean fetchChildrenOnDemand = planRecord.isFetchChildrenOnDemand();

        fCurrentPlanType = planType;
        
        initIterationBrowseArea(owner);
        initPlanTypeComboBox();

        String href = null;
        // A project-area owner links to the project area page; every other owner type is treated
        // as a team area and linked with the project area as context.
        if (owner != null) {
            if (owner.getType() == ItemType.ProjectArea) {
                href = BuildArtifactUrlHelpers.projectAreaUrl(owner, null);
            } else {
                href = BuildArtifactUrlHelpers.teamAreaUrl(owner, fPlanEditor.getPlanRecord().getProjectArea());
            }
        }

        fOwnerField.initValue(owner, new FutureLabel.Style[] { FutureLabel.Style.Link }, href, null);
        // The iteration link goes to the project area's timeline tab rather than to the iteration
        // itself.
        final String projectAreaUrl = BuildArtifactUrlHelpers.projectAreaUrl(fPlanEditor.getPlanRecord().getProjectArea(),BuildArtifactUrlHelpers.TIMELINE_TABID);
        fIterationField.initValue(iteration, new FutureLabel.Style[] { FutureLabel.Style.Link }, projectAreaUrl, new FutureLabel.IDecorator<IIteration>() {

            // Renders the iteration as its label, a space and its dates label. With bidi enabled,
            // the label takes the configured base direction, a separator matching the page body's
            // direction is inserted, and the dates are forced left-to-right so the date range
            // keeps its order.
            public Node decorate(IIteration item) {
                boolean isBidi = (fTextDir != null && !fTextDir.equals("none")); //$NON-NLS-1$
                String defDir = dojo.style(dojo.body(), "direction");
                return dojo.doc.createTextNode(
                    (isBidi ? WorkItemUtil.setSegmentBaseTextDir(item.getLabel(), fTextDir, null) : item.getLabel())
                        + (isBidi ? WorkItemUtil.getSegmentSeparator(defDir) : "")    //$NON-NLS-1$
                        + " " + 
                        (isBidi ? WorkItemUtil.setSegmentBaseTextDir(item.getDatesLabel(), "ltr", null) : item.getDatesLabel())
                        );
            }
            
        });
        
        // The plan type may be null here; in that case the combo load later adopts the first
        // available type and initialises this field with it.
        fPlanTypeField.initValue(planType, new FutureLabel.Style[] { FutureLabel.Style.LabelOnly }, null, null);

        fAllExecutionItemsField.initValue(loadAllExecutionItems);
        fFetchChildrenOnDemandField.initValue(fetchChildrenOnDemand);
        
        // Re-applies editability and the record's ranking mode when the toggle already exists;
        // before the model has loaded this does nothing.
        updateRankingToggle();
    }

    /**
     * The ranking toggle and restricted scope are optional and are skipped when absent; fEditable
     * is stored first so a toggle created later picks up the value.
     */
    public void setEditable(boolean editable) {
        fEditable = editable;
        fOwnerField.setEditable(editable);
        fIterationField.setEditable(editable);
        fPlanTypeField.setEditable(editable);
        fAllExecutionItemsField.setEditable(editable);
        
        if (null != fRankingModeField) {
            fRankingModeField.setEditable(editable);
        }
        if (fRestrictedScope != null) {
            fRestrictedScope.setEditable(editable);
        }
        
        fFetchChildrenOnDemandField.setEditable(editable);
    }

    /**
     * Callers use the returned IField to read the selected handle and to learn through isChanged
     * and isSet whether it was picked by the user or loaded.
     */
    public IField<IUIItemHandle<IProcessArea>> getOwner() {
        return fOwnerField;
    }

    public IField<IUIItemHandle<IIteration>> getIteration() {
        return fIterationField;
    }

    public IField<IUIItemHandle<IPlanType>> getPlanType() {
        return fPlanTypeField;
    }

    /**
     * Returns null when the restricted-plan-scope property was off during postCreate.
     */
    public IField<String> getRestrictedScopeField() {
        return fRestrictedScope;
    }

    public IField<Boolean> getDelayedLoadingEnabledField() {
        return fFetchChildrenOnDemandField;
    }

    public IField<Boolean> getAllExecutionItemsField() {
        return fAllExecutionItemsField;
    }

    /**
     * Null when no ranking toggle exists or when the user has not clicked an option since it was
     * built.
     */
    public String getRankingMode() {
        return null == fRankingModeField ? null : fRankingModeField.getValue();
    }

    /**
     * Destroys each child field, including the optional ones that exist, before the widget itself.
     */
    @Override
    public void destroy(boolean preserveDom) {
        fOwnerField.destroy(preserveDom);
        fIterationField.destroy(preserveDom);
        fPlanTypeField.destroy(preserveDom);
        fAllExecutionItemsField.destroy(preserveDom);
        if (fRankingModeField != null) {
            fRankingModeField.destroy(preserveDom);
        }
        if (fRestrictedScope != null) {
            fRestrictedScope.destroy(preserveDom);
        }
        fFetchChildrenOnDemandField.destroy(preserveDom);
        super.destroy(preserveDom);
    }

    /**
     * Only the owner and iteration fields take the new direction; the plan type field was built
     * without one.
     */
    public void setBaseTextDir(String dir) {
        fTextDir = dir;
        fOwnerField.setBaseTextDir(dir);
        fIterationField.setBaseTextDir(dir);
    }
    

    /**
     * Single path for reporting edits; it is a no-op when no callback was supplied.
     */
    private void onChange() {
        if (fOnChange != null) {
            fOnChange.fieldChanged();
        }
    }

    /**
     * With no owner there is nothing to resolve, and the iteration action keeps no process area.
     * Otherwise the item store resolves the handle: on success the iteration action is scoped to
     * the process area and its button re-evaluated, and on failure the error is shown through the
     * editor's message service. Both callbacks are registered before withItem is called.
     */
    private void initIterationBrowseArea(IUIItemHandle<IProcessArea> processArea) {
        if (processArea == null) {
            return;
        }
        PlanningItemStore store = PlanningClient2.getInstance().getItemStore();
        final Future<IProcessArea, Object> onRecord = new Future<IProcessArea, Object>();
        onRecord.setErrCallback(new IFuture.IResultCallback<Object>() {
            public void call(Object error) {
                IMessageService service = fPlanEditor.getService(IMessageService.class);
                service.showMessage(StatusUtil.error(error));
            }
        });
        onRecord.setCallback(new IFuture.IResultCallback<IProcessArea>() {
            public void call(IProcessArea result) {
                fIterationBrowseAction.setProcessArea(result);
                ((BrowseField) fIterationField).setEnabled();
            }
        });
        store.withItem(processArea, onRecord);
    }

    private void initPlanTypeComboBox() {

        // On success the combo's entries are replaced with the loaded plan types. If the record
        // had a type, the entry with the same id is selected. Otherwise the first type becomes
        // fCurrentPlanType and initialises the field, which is then Normal rather than Changed.
        Future<IPlanType[], Object> onItems = new Future<IPlanType[], Object>();
        onItems.setErrCallback(new IFuture.IResultCallback<Object>() {
            public void call(Object error) {
                IMessageService service = fPlanEditor.getService(IMessageService.class);
                service.showMessage(StatusUtil.error(error));
            }
        });
        onItems.setCallback(new IFuture.IResultCallback<IPlanType[]>() {
            public void call(IPlanType[] result) {
                fPlanTypeComboBox.removeAll();
                fPlanTypeComboBox.add(result);
                if (fCurrentPlanType != null) {
                    String planTypeId = fCurrentPlanType.getItemId();
                    // TODO: what if we haven't found such thing?
                    for (IPlanType entry : result) {
                        if (entry.getItemId() == planTypeId) {
                            fPlanTypeComboBox.setSelected(entry);
                            break;
                        }
                    }
                } else {
                    // first one
                    IPlanType planType = result[0];
                    fCurrentPlanType = UIItemHandle.itemHandleFor(planType);
                    fPlanTypeField.initValue(fCurrentPlanType, new FutureLabel.Style[] { FutureLabel.Style.LabelOnly }, null, null);
                    fPlanTypeComboBox.setSelected(planType);
                }
            }
        });

        // The plan types are requested as an item collection whose identifier combines the project
        // area id with the PlanTypeDesc ordinal; the result arrives in onItems.
        IUIItemHandle<IProjectArea> projectArea = fPlanEditor.getPlanRecord().getProjectArea();
        IUIItemHandle<?>[] handles = JSArrays.create();
        JSArrays.push(
            handles,
            UIItemHandle.itemHandleFrom(ItemType.ItemCollection, CombinedIdentifier.of(projectArea.getItemId(),
                ItemType.PlanTypeDesc.ordinal())));

        PlanningItemStore store = PlanningClient2.getInstance().getItemStore();
        store.withItemCollections(handles, onItems);
    }

}
