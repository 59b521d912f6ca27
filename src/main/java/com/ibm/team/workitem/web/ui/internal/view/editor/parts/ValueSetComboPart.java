package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.ui.widgets.StatusIndicator;
import com.ibm.team.workitem.web.client.dtos.ContentDTO;
import com.ibm.team.workitem.web.client.dtos.ValueSetDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.IAttributeListener;
import com.ibm.team.workitem.web.client.internal.ValueSetRestClient;
import com.ibm.team.workitem.web.client.internal.WorkItem;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;

/**
 * Combo box for an attribute whose allowed values come from the value set service. It fetches the
 * values again whenever a dependent attribute changes, and warns when the current value is not
 * among them.
 */
public class ValueSetComboPart extends AbstractAttributePart implements _Templated {

    public static class ValueSetComboPartParams extends AbstractAttributePart.AbstractAttributePartParams {
    }

    private static class ModifiedAttribute {
        public String attributeId;
        public String value;
    }

    private final String TYPE_ID = "workItemType";
    private final String ftAttributeConstant = "attributes";
    private final String ATTRIBUTE_ID = "id";
    private final String CONTENT = "content";

    private HTMLElement _statusIcon;
    private HTMLElement _all;
    private HTMLSelectElement _combo;
    private String value; //Holds the previous item id's value
    private StatusIndicator _statusIndicator;
    private UIItemDTO[] fValueSet;
    @InitializeInPrototype private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/editor/templates/ValueSetComboPart.html");
    private boolean fIsDestoryed;

    public ValueSetComboPart(ValueSetComboPartParams parameters) {
        super(parameters);
    }

    @Override
    public void postCreate() {
        super.postCreate();
        this.fIsDestoryed = false;
        // Read before _resetValues, which appends this value as the selected option.
        this.value = (String)getValue();
        /* Will reset the item in the combo box to blank */
        this._resetValues();

        // Created before _requestValueSet because the response handler writes to it.
        this._statusIndicator = new StatusIndicator();
        dojo.place(this._statusIndicator.domNode, this._statusIcon);

        this._requestValueSet();
    }

    /**
     * Clean up function which also destroys the status indicator icon.
     * @param preserveDOM True if the DOM should be preserved. False if not.
     */
    @Override
    public void destroy(boolean preserveDOM) {
        super.destroy(preserveDOM);
        this.fIsDestoryed = true;

        if (this._statusIndicator != null) {
            this._statusIndicator.destroy(preserveDOM);
            this._statusIndicator = null;
        }
    }

    @Override
    protected void handleValueSetChanged(UIItemDTO[] uiItemDTOs) {
        //Nothing needs to be done
    }

    /**
     * If any of the(all dependant) attributes change, we need to get a fresh set of values, so that the current value of the combo is valid with the changed dependent attributes.
     * @param event
     */
    @Override
    protected void handleAttributeDependencyChanged(IAttributeListener.AttributeChangeEvent event) {
        //When ever there is a change in any of the other attribute of the workieitm, get a new set of values.
        this._requestValueSet();
    }

    @Override
    protected void handleAttributeValueChanged(IAttributeListener.AttributeChangeEvent event) {
        ContentDTO value = (ContentDTO)event.attributeValue;

        this._combo.value = value.content;

        // When the combo could not select the new content, the options are rebuilt with that
        // content as the selected entry, followed by the last received value set.
        if ((this._combo.value == null) || (value.content != this._combo.value)) {
            this._resetValues();
            this._appendOption(value.content, value.content, true);

            /* Fill the combobox with valid values */
            int numberOfEntries = 0;

            if (this.fValueSet != null) {
                numberOfEntries = this.fValueSet.length;
            }

            if (numberOfEntries > 0) {
                for (UIItemDTO item : this.fValueSet) {
                    if (item.id != this.value) {
                        _appendOption(item.id, item.label, false);
                    }
                }
            }
        }

        // Pushes the selection into the model and refreshes the status. It returns early when the
        // selection equals the held value.
        this._onSelectionChange();
    }

    /**
     * Retrieve the height.
     * @return The height.
     */
    protected int _getHeight() {
        return this._all.offsetHeight;
    }

    /**
     * When the selection in the combo box is changed uptdate the item in the model layer
     */
    protected void _onSelectionChange() {
        String newValue = this._combo.value;

        // Index 0 is the Unassigned option added by _resetValues, so choosing it clears the
        // attribute.
        if (this._combo.selectedIndex == 0) {
            newValue = "";
        }

        if ((newValue == null) && (this.value == null)) {
            return;
        }

        if (newValue.equals(this.value)) {
            return;
        }

        this.value = newValue;

        this.setValue(this.value);

        IStatus status = this.validate();

        // A passing validation becomes a warning when the new value is not in the last received
        // value set. An empty value always counts as present.
        if (status.isOK()) {
            if (!this._checkIfValueExists(this.value)) {
                status = new Status(Severity.WARNING, "The selected value is not applicable"); //$NON-NLS-1$
            }
        }
        this._statusIndicator.setStatus(status);
    }

    /**
     * Set whether the part is read only.
     * @param isReadOnly True if the part is read only. False otherwise.
     */
    @Override
    public void setReadOnly(boolean isReadOnly) {
        this._combo.disabled = isReadOnly;
    }

    /**
     * Helper function to reset the combo list
     */
    private void _resetValues() {
        // Options are removed from the last index down, so removing one does not shift those still
        // to be removed.
        for (int i = this._combo.options.length - 1; i >= 0; i--) {
            this._combo.remove(i);
        }

        // Index 0 is always the empty Unassigned entry, and _onSelectionChange maps selectedIndex
        // 0 to "" on that basis.
        this._appendOption("", "Unassigned", true);

        if ((this.value != null) && (this.value.length() > 0)) {
            // The current value is kept as its own option, labelled with its raw id, until a value
            // set arrives. The loops that add value-set items skip that id so it is not listed
            // twice.
            this._appendOption(this.value, this.value, true);
        }
    }

    /**
     * Request a valueSet from the service.
     */
    private void _requestValueSet() {
        /* Prepare the handlers to receive the response/failure from the server */
        ServiceResponseHandler.IServiceResponseCallback<ValueSetDTO> onSuccess = (ServiceResponseHandler.IServiceResponseCallback<ValueSetDTO>)Functions.getFunction(this, "_onValueSetReceived");
        // Both callbacks are looked up by method name, so the names must match _onValueSetReceived
        // and _onValueSetProblem.
        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = (ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>)Functions.getFunction(this, "_onValueSetProblem");
        //Getting the ValueSet params that needs to be set

        ValueSetRestClient.ParametersGetValueSet parameters = new ValueSetRestClient.ParametersGetValueSet();

        WorkItem item = this.getWorkItem();

        parameters.attributeId = this._attributeId;

        // Item id and numeric id are sent only for saved work items. A new one is described by
        // project area, type and changed attributes.
        if (item.isNew() == false) {
            parameters.itemId = item.getWorkItemItemId();
            parameters.id = String.valueOf(item.getAttribute(ATTRIBUTE_ID));
        }

        parameters.projectAreaItemId = WindowContext.getCurrentProjectArea().itemId;
        parameters.typeId = item.getWorkItemTypeId();

        //Getting the changed attributes
        //If there are changed attributes then those are modified one(whose values are displayed on the workitem) , pass them to the server also

        int numChangedAttribtues = getWorkItemCopy().changedAttributes.keys().length;
        if (numChangedAttribtues > 0) {
            JSArray<String> attributeIdentifiers = new JSArray<String>();
            JSArray<String> attributeValues = new JSArray<String>();

            ModifiedAttribute attr;
            String attributeID;
            String attributeValue;

            for (int i = 0; i < numChangedAttribtues; i++) {
                // Reads values()[i] for i up to the key count, so keys and values are taken as
                // equal in length and order.
                attr = (ModifiedAttribute)this.getWorkItemCopy().changedAttributes.values()[i];
                attributeID = attr.attributeId;
                attributeValue = (String)item.getValue(attr.attributeId);

                // Only primitive attributes are used, do not break with dates, lists etc..
                if ((attributeValue != null) && isPrimitive(attributeValue)) {
                    attributeIdentifiers.push(attributeID);
                    attributeValues.push(attributeValue);
                }
            }

            // Set only when something changed. They can still be empty when every changed value
            // was filtered out.
            parameters.attributeIdentifiers = (String[])attributeIdentifiers.toArray();
            parameters.attributeValues = (String[])attributeValues.toArray();
        }
        ServiceResponseHandler<ValueSetDTO> responseHandler = new ServiceResponseHandler<ValueSetDTO>(onSuccess, onFailure);
        ValueSetRestClient.getValueSet(responseHandler, parameters);
    }

    /**
     * Inlined as a script expression: true only for strings, numbers and booleans.
     */
    @Inline("(dojo.isString(${aVar}) || typeof ${aVar} == \"number\" || typeof ${aVar} == \"boolean\")")
    private native boolean isPrimitive(Object value);

    private void _onValueSetReceived(ValueSetDTO valueSet) {
        // A response can arrive after destroy. The flag set in destroy makes it a no-op, so it
        // never touches a removed combo or a nulled status indicator.
        if (this.fIsDestoryed) {
            return;
        }
        this._resetValues();

        // The code reports severity 4 as an error and keeps fValueSet from the previous response.
        // The list then holds only Unassigned and the current value.
        if (valueSet.status.severity == 4) {
            this._statusIndicator.setStatus(new Status(Severity.ERROR, JSStrings.substitute("Unable to receive attribute values (${0}).", valueSet.status.message))); //$NON-NLS-1$
        } else {
            this.fValueSet = valueSet.valueSet;
            /* Finding the number of entries in the returned valueset details */
            int numberOfEntries = 0;

            if (valueSet.valueSet != null) {
                numberOfEntries = valueSet.valueSet.length;
            }

            if (numberOfEntries > 0) {
                /* Append each value of the received value set to the combo box */
                for (UIItemDTO item : valueSet.valueSet) {
                    if (item.id != this.value) {
                        _appendOption(item.id, item.label, false);
                    }
                }
            }

            if (!(this._checkIfValueExists(this.value))) {
                /* Set the status */
                this._statusIndicator.setStatus(new Status(Severity.WARNING, "The selected value is not applicable")); //$NON-NLS-1$
            } else {
                this._statusIndicator.setStatus(this.validate());
            }
        }
    }

    /**
     * Returns true when no value set has been received yet or the value is empty. Returns false
     * for an empty value set or when no id matches. Example: fValueSet of three items, none with
     * id "x", and value "x" gives false.
     */
    private boolean _checkIfValueExists(String value) {
        if ((this.fValueSet != null) && (!(value.equals("")))) {
            int numberOfEntries = this.fValueSet.length;

            if (numberOfEntries > 0) {
                /* Look for the value in the received value set */
                for (UIItemDTO item : this.fValueSet) {
                    if (item.id.equals(value)) {
                        return true;
                    }
                }

                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Handler for the value set request error.
     * @param error The error.
     */
    private void _onValueSetProblem(Object error) {
        // Failures are only logged; the options and status stay as they were.
        Console.log(String.valueOf(error));
    }

    /**
     * Helper function to append an option to the combo.
     * @param value The value.
     * @param text The text.
     * @param selected The selected status.
     */
    private void _appendOption(String value, String text, boolean selected) {
        HTMLOptionElement option = (HTMLOptionElement)BrowserEnvironment.window.document.createElement(HTMLTags.OPTION);
        option.value = value;
        option.selected = selected;
        // The label goes in as a text node, so it is never parsed as markup.
        option.appendChild(BrowserEnvironment.window.document.createTextNode(text));
        this._combo.appendChild(option);
    }
}
