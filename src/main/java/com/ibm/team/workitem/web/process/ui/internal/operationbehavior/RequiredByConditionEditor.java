/*
 * Builds the grid model for a precondition that makes work item attributes required when a chosen
 * condition holds, and writes that model back out as JSON. The editor's _getInput hands its
 * attribute map, stored precondition data, work item types model and itself as change handler to a
 * RequiredByConditionModel. That model first fills its list of selectable attributes, then turns
 * each stored rule into one grid entry holding a condition and its sorted attributes.
 * getPreconditionData reverses the loading path: it asks each entry for its rule and serializes
 * them all with dojo.toJson.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.model.types.AttributeTypes;
import com.ibm.team.workitem.web.process.ui.internal.ProcessSpecificationConstants;

public class RequiredByConditionEditor extends AbstractAttributesByConditionEditor {
    public RequiredByConditionEditor(AbstractOperationBehaviorCustomEditor.AbstractOperationBehaviorCustomEditorParams params) {
        super(params);
    }

    /**
     * The model reads _content as the stored precondition data, and this editor is passed as
     * modelChangeHandler so that it receives the model's change notifications.
     */
    protected AbstractAttributesByConditionGridViewer.AbstractAttributesByConditionModel _getInput() {
        AbstractAttributesByConditionGridViewer.AbstractAttributesByConditionModel.AttributesByConditionModelParams modelParams = new AbstractAttributesByConditionGridViewer.AbstractAttributesByConditionModel.AttributesByConditionModelParams();
        modelParams.attributeIdToObject = _attributeIdToObject;
        modelParams.modelChangeHandler = this;
        modelParams.preconditionData = _content;
        modelParams.workItemTypesModel = _workItemTypesModel;

        AbstractAttributesByConditionGridViewer.AbstractAttributesByConditionModel model = new RequiredByConditionModel(modelParams);
        return model;
    }

    protected String _getNoConfiguredAttributesText() {
        return "No required attributes are configured. To configure required attributes, click <b>Add</b>.";
    }

    public static class RequiredByConditionModel extends AbstractAttributesByConditionGridViewer.AbstractAttributesByConditionModel {
        public RequiredByConditionModel(AbstractAttributesByConditionGridViewer.AbstractAttributesByConditionModel.AttributesByConditionModelParams params) {
            super(params);
        }

        /**
         * Built-in ids are wrapped even when _attributeIdToObject has no entry for them, whereas
         * custom ids are added only when the map resolves them to an Attribute.
         */
        protected void _initializeSupportedAttributes() {
            JSArray<AttributeWrapper> supportedAttributes = new JSArray<AttributeWrapper>();

            /*
             * The built-in attributes that support requiredness in preconditions are
             * listed in ProcessSpecificationConstants.SUPPORTED_BUILT_IN_ATTRIBUTES_FOR_REQUIREDNESS.
             */
            for (String supportedAttributeId : ProcessSpecificationConstants.SUPPORTED_BUILT_IN_ATTRIBUTES_FOR_REQUIREDNESS) {
                AttributeWrapper attributeWrapper = new AttributeWrapper(supportedAttributeId, _attributeIdToObject.get(supportedAttributeId));
                supportedAttributes.push(attributeWrapper);
            }

            // Custom ids come from the whole project area, not from one work item type; a null
            // result means only built-in attributes are offered.
            String[] customAttributeIds = _workItemTypesModel.getAllCustomAttributeIdsInProjectArea();
            if (customAttributeIds != null) {
                for (String customAttributeId : customAttributeIds) {
                    Attribute attribute = _attributeIdToObject.get(customAttributeId);
                    if (attribute != null) {
                        String attributeType = attribute.getAttributeTypeId();
                        /*
                         * Exclude attributes of type boolean
                         */
                        if (AttributeTypes.isSupportedCustomAttributeType(attributeType) && !("boolean".equals(attributeType))) {
                            AttributeWrapper attributeWrapper = new AttributeWrapper(customAttributeId, attribute);
                            supportedAttributes.push(attributeWrapper);
                        }
                    }
                }
            }

            // The sort makes the offered order depend on _attributeComparator rather than on the
            // order of gathering, where built-ins come before custom attributes.
            supportedAttributes.sort(_attributeComparator);
            _supportedAttributes = (AttributeWrapper[])supportedAttributes.toArray();
        }

        protected void _initializeModelEntries() {
            RequiredByConditionPreconditionData preconditionData = (RequiredByConditionPreconditionData)_preconditionData;
            // With no stored data, or data without a requiredAttributes array, _rootElements stays
            // untouched and the grid starts empty.
            if (preconditionData == null || preconditionData.requiredAttributes == null) {
                return;
            }

            for (RequiredAttributes ruleRequiredAttributes : preconditionData.requiredAttributes) {
                // A rule without a ruleId gets no entry, so it is also missing from the JSON that
                // getPreconditionData later writes.
                if (ruleRequiredAttributes.ruleId != null) {
                    AttributesByConditionModelEntryParams modelEntryParams = new AttributesByConditionModelEntryParams();

                    ConditionProviderWrapper selectedCondition = new ConditionProviderWrapper();
                    selectedCondition.conditionId = ruleRequiredAttributes.ruleId;
                    selectedCondition.conditionprovider = _workItemTypesModel.getConditionProvider(ruleRequiredAttributes.ruleId);
                    modelEntryParams.selectedCondition = selectedCondition;
                    modelEntryParams.selectedAttributes = _getSelectedAttributes(ruleRequiredAttributes);

                    RequiredByConditionModelEntry modelEntry = new RequiredByConditionModelEntry(modelEntryParams);

                    _rootElements.push(modelEntry);
                }
            }
        }

        /**
         * Converts one stored rule's attribute ids into wrappers: entries with a null id are
         * skipped, and a rule with no attribute array yields an empty array.
         */
        private AttributeWrapper[] _getSelectedAttributes(RequiredAttributes requiredAttributes) {
            JSArray<AttributeWrapper> selectedAttributes = new JSArray<AttributeWrapper>();
            if (requiredAttributes.attribute != null) {
                for (RequiredAttribute requiredAttribute : requiredAttributes.attribute) {
                    if (requiredAttribute.id != null) {
                        AttributeWrapper selectedAttribute = new AttributeWrapper(requiredAttribute.id, _attributeIdToObject.get(requiredAttribute.id));
                        selectedAttributes.push(selectedAttribute);
                    }
                }
            }
            selectedAttributes.sort(_attributeComparator);
            return (AttributeWrapper[])selectedAttributes.toArray();
        }

        /**
         * Only builds an entry from the condition and attributes picked in the dialog; it does not
         * push the entry onto _rootElements.
         */
        public AbstractAttributesByConditionModelEntry getModelEntry(EditAttributesByConditionDialog.EditAttributesByConditionInfo result) {
            AttributesByConditionModelEntryParams modelEntryParams = new AttributesByConditionModelEntryParams();
            modelEntryParams.selectedCondition = result.selectedCondition;
            modelEntryParams.selectedAttributes = result.selectedAttributes;
            RequiredByConditionModelEntry modelEntry = new RequiredByConditionModelEntry(modelEntryParams);
            return modelEntry;
        }

        /**
         * Serializes the entries in grid order, one RequiredAttributes object per entry.
         */
        public String getPreconditionData() {
            RequiredByConditionPreconditionData preconditionData = new RequiredByConditionPreconditionData();
            JSArray<RequiredAttributes> requiredAttributes = new JSArray<RequiredAttributes>();

            for (AbstractAttributesByConditionModelEntry entry : (AbstractAttributesByConditionModelEntry[])_rootElements.toArray()) {
                requiredAttributes.push((RequiredAttributes)entry.getPreconditionData());
            }
            // With no entries, the requiredAttributes field is left unset instead of receiving an
            // empty array, which the loader's null check at the start of _initializeModelEntries
            // accepts.
            if (requiredAttributes.length > 0) {
                preconditionData.requiredAttributes = (RequiredAttributes[])requiredAttributes.toArray();
            }
            // The false argument turns off pretty-printing, giving compact JSON.
            return dojo.toJson(preconditionData, false);
        }

        public String getEditDialogTitle() {
            return "Edit Required Attributes";
        }

        public String getAddDialogTitle() {
            return "Add Required Attributes";
        }

        public String getSelectAttributesLabel() {
            return "Select the required attributes:";
        }

        public static class RequiredByConditionModelEntry extends AbstractAttributesByConditionModelEntry {
            public RequiredByConditionModelEntry(AttributesByConditionModelEntryParams params) {
                super(params);
            }

            /**
             * Builds the stored form of one rule. For example, a condition with two selected
             * attributes gives a ruleId plus an attribute array of two RequiredAttribute objects,
             * whose ids come from getInternalAttributeId in selection order.
             */
            public RequiredAttributes getPreconditionData() {
                RequiredAttributes preconditionData = new RequiredAttributes();
                preconditionData.ruleId = _selectedCondition.conditionId;

                // An entry with no selected attributes keeps only its ruleId; the attribute field
                // stays unset.
                if (_selectedAttributes != null && _selectedAttributes.length > 0) {
                    AttributeWrapper[] selectedAttributes = _selectedAttributes;

                    RequiredAttribute[] requiredAttributes = new RequiredAttribute[selectedAttributes.length];
                    for (int i = 0; i < selectedAttributes.length; i++) {
                        requiredAttributes[i] = new RequiredAttribute();
                        requiredAttributes[i].id = selectedAttributes[i].getInternalAttributeId();
                    }
                    preconditionData.attribute = requiredAttributes;
                }

                return preconditionData;
            }
        }
    }

    /**
     * Together with RequiredAttributes and RequiredAttribute, gives the JSON shape:
     * {requiredAttributes: [{ruleId, attribute: [{id}]}]}.
     */
    public static class RequiredByConditionPreconditionData {
        public RequiredAttributes[] requiredAttributes;
    }

    public static class RequiredAttributes {
        public String ruleId;
        public RequiredAttribute[] attribute;
    }

    public static class RequiredAttribute {
        public String id;
    }
}
