/*
 * Shows a filtered list dialog whose entries come from the value-set REST service for one work
 * item attribute. The constructor copies the working copy, attribute id and optional project area
 * id from the params. fetchListEntries hands off to the inherited searchEntries. doSearch builds
 * the request from those fields, the filter text and the working copy's changed attributes, then
 * sends it asynchronously. On success the returned items become list box entries; on failure the
 * handler looked up by name as "searchProblem" is called.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.ValueSetDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.ValueSetRestClient;
import com.ibm.team.workitem.web.client.internal.WorkItem;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.AbstractFilteredListDialog;

public class ValueSetPickerContent extends AbstractFilteredListDialog {

    /**
     * workingCopy may be null, in which case doSearch sends no item id, type id or changed
     * attributes; a null projectAreaItemId makes doSearch fall back to the current window's
     * project area.
     */
    public static class ValueSetParam extends AbstractFilteredListDialog.AbstractFilteredListDialogParams {
        public WorkItemProxy workingCopy;
        public String attributeId;
        public String projectAreaItemId;
    }

    /**
     * Used only to read entries of the working copy's changedAttributes map; doSearch reads
     * attributeId and ignores value.
     */
    private static class ModifiedAttribute {
        public String attributeId;
        public String value;
    }

    WorkItemProxy workingCopy = null;
    String attributeId;
    String projectAreaItemId = null;

    /**
     * These three strings form the key path that doSearch passes to GetValueArgs to read the type
     * id from the working copy.
     */
    private final String TYPE_ID = "workItemType";
    private final String ftAttributeConstant = "attributes";
    private final String ATTRIBUTE_ID = "id";

    public ValueSetPickerContent(ValueSetParam params) {

        super(params);
        this.workingCopy = params.workingCopy;
        this.attributeId = params.attributeId;
        this.projectAreaItemId = params.projectAreaItemId;

    }

    @Override
    public void postCreate() {
        super.postCreate();

    }

    @Override
    public void doSearch(String filter) {
        /* Prepare the handlers to receive the response/failure from the server */
        ServiceResponseHandler.IServiceResponseCallback<ValueSetDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ValueSetDTO>() {
            public void invoke(ValueSetDTO searchResult) {
                // The response can arrive after the dialog is gone, so it is dropped then instead
                // of touching destroyed widgets.
                if (ValueSetPickerContent.this._isDestroyed()) {
                    return;
                }

                int numberOfEntries = 0;

                // A null value set stops the search and reports 0 entries, while an empty array
                // still goes through addEntries with no entries.
                if (searchResult.valueSet != null) {
                    numberOfEntries = searchResult.valueSet.length;

                    ListBox.ListBoxEntry[] allEntries = new ListBox.ListBoxEntry[numberOfEntries];

                    for (int i = 0; i < searchResult.valueSet.length; i++) {
                        UIItemDTO item = searchResult.valueSet[i];
                        ListBox.ListBoxEntry entry = new ListBox.ListBoxEntry();
                        entry.label = item.label;
                        entry.id = item.id;
                        // The label is shown and also used as the entry value, while id keeps the
                        // item's id.
                        entry.value = item.label;
                        entry.type = "string";
                        allEntries[i] = entry;
                    }
                    ValueSetPickerContent.this.addEntries(allEntries);

                } else {
                    ValueSetPickerContent.this.stopSearchEvent();

                }

                //update the status bar
                ValueSetPickerContent.this.updateStatus(numberOfEntries);

            }
        };
        // The failure callback is bound to this dialog by method name, so renaming "searchProblem"
        // breaks error handling.
        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = (ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>)Functions.getFunction(this, "searchProblem");
        ValueSetRestClient.ParametersGetValueSet parameters = new ValueSetRestClient.ParametersGetValueSet();
        parameters.attributeId = this.attributeId;

        if (this.workingCopy != null) {
            // Only a saved work item has an item id and numeric id to send; a new one is sent
            // without them.
            if (this.workingCopy.isNewWorkItem() == false) {
                parameters.itemId = this.workingCopy.getItemId();
                parameters.id = String.valueOf(this.workingCopy.getId());
            }
        }
        if (this.projectAreaItemId != null) {
            parameters.projectAreaItemId = this.projectAreaItemId;
        } else {
            parameters.projectAreaItemId = WindowContext.getCurrentProjectArea().itemId;
        }
        parameters.filter = filter;
        if (this.workingCopy != null) {
            // The type id is read through the attributes, workItemType, id key path.
            ItemProxy.GetValueArgs args = new ItemProxy.GetValueArgs(new String[] { ftAttributeConstant, TYPE_ID, ATTRIBUTE_ID });
            parameters.typeId = (String)this.workingCopy.getValue(args);

            //Getting the changed attributes
            //If there are changed attributes then those are modified one(whose values are displayed on the workitem) , pass them to the server also

            int numChangedAttribtues = this.workingCopy.changedAttributes.keys().length;
            // Each changed attribute's current value is read through a WorkItem wrapper, and only
            // non-null string, number or boolean values are pushed. Both arrays grow together, so
            // index i pairs a name with its value. For example, with two changes where one is a
            // string "High" and the other a date object, each array gets one element.
            if (numChangedAttribtues > 0) {
                JSArray<String> attributeIdentifiers = new JSArray<String>();
                JSArray<String> attributeValues = new JSArray<String>();

                ModifiedAttribute attr;
                String attributeID;
                String attributeValue;

                WorkItem workItem = new WorkItem(this.workingCopy);

                for (int i = 0; i < numChangedAttribtues; i++) {
                    attr = (ModifiedAttribute)this.workingCopy.changedAttributes.values()[i];
                    attributeID = attr.attributeId;
                    attributeValue = (String)workItem.getValue(attr.attributeId);

                    // Only primitive attributes are used, do not break with dates, lists etc..
                    if ((attributeValue != null) && isPrimitive(attributeValue)) {
                        attributeIdentifiers.push(attributeID);
                        attributeValues.push(attributeValue);
                    }
                }

                parameters.attributeIdentifiers = (String[])attributeIdentifiers.toArray();
                parameters.attributeValues = (String[])attributeValues.toArray();
            }
        }

        ServiceResponseHandler<ValueSetDTO> responseHandler = new ServiceResponseHandler<ValueSetDTO>(onSuccess, onFailure);
        ValueSetRestClient.getValueSet(responseHandler, parameters);
    }

    /**
     * The native call is replaced inline by a script test that is true only for strings, numbers
     * and booleans.
     */
    @Inline("(dojo.isString(${aVar}) || typeof ${aVar} == \"number\" || typeof ${aVar} == \"boolean\")")
    private native boolean isPrimitive(Object value);

    @Override
    protected String getLabelMessage() {
        return "Values:"; //$NON-NLS-1$
    }

    @Override
    protected String getDialogTitleMessage() {
        // ${0} is left in the title as a substitution placeholder.
        return "Choose a Value for ${0}"; //$NON-NLS-1$
    }

    @Override
    protected void fetchListEntries() {
        this.searchEntries();
    }
}
