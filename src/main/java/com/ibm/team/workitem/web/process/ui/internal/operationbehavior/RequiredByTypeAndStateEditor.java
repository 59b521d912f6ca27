/*
 * Supplies the required-attributes model for the editor that works by work item type and state;
 * the editor's own part is only to create that model. For each work item type,
 * RequiredByTypeAndStateModel builds that type's sorted list of selectable attributes and stores
 * it in _supportedAttributesForType under the type id. Each list combines the built-in attributes,
 * which are shared by all types, with that type's custom attributes, and custom attributes of type
 * "boolean" or of an unsupported type are filtered out.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.model.types.AttributeTypes;
import com.ibm.team.workitem.web.process.ui.internal.ProcessSpecificationConstants;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesConfiguration;

public class RequiredByTypeAndStateEditor extends AbstractAttributesByTypeAndStateEditor {
    public RequiredByTypeAndStateEditor(AbstractOperationBehaviorCustomEditor.AbstractOperationBehaviorCustomEditorParams params) {
        super(params);
    }

    /**
     * The hook through which the base editor obtains its model; the params are passed on
     * unchanged.
     */
    protected AbstractAttributesByTypeAndStateGridViewer.AbstractAttributesByTypeAndStateModel _getTypeAndStateModel(AbstractAttributesByTypeAndStateGridViewer.AttributesByTypeAndStateModelParams params) {
        return new RequiredByTypeAndStateModel(params);
    }

    public static class RequiredByTypeAndStateModel extends AbstractAttributesByTypeAndStateGridViewer.AbstractAttributesByTypeAndStateModel {
        public RequiredByTypeAndStateModel(AbstractAttributesByTypeAndStateGridViewer.AttributesByTypeAndStateModelParams params) {
            super(params);
        }

        /**
         * The built-in wrappers are created once, before the type loop, so every type's list holds
         * the same wrapper objects.
         */
        protected void _initializeSupportedAttributes() {
            JSArray<AttributeWrapper> builtInAttributes = new JSArray<AttributeWrapper>();
            /*
             * The built-in attributes that support requiredness in preconditions are
             * listed in ProcessSpecificationConstants.SUPPORTED_BUILT_IN_ATTRIBUTES_FOR_REQUIREDNESS.
             */
            for (String supportedAttributeId : ProcessSpecificationConstants.SUPPORTED_BUILT_IN_ATTRIBUTES_FOR_REQUIREDNESS) {
                AttributeWrapper attributeWrapper = new AttributeWrapper(supportedAttributeId, _attributeIdToObject.get(supportedAttributeId));
                builtInAttributes.push(attributeWrapper);
            }

            WorkItemTypesConfiguration.Type[] workItemTypes = _workItemTypesModel.getAllTypes();
            // With no types, nothing is stored in _supportedAttributesForType, and the built-in
            // list goes unused.
            if (workItemTypes == null || workItemTypes.length <= 0) {
                return;
            }

            for (WorkItemTypesConfiguration.Type workItemType : workItemTypes) {
                // Types that are null or lack an id get no attribute list.
                if (workItemType != null && workItemType.id != null) {
                    JSArray<AttributeWrapper> supportedAttributes = new JSArray<AttributeWrapper>();

                    // The built-ins are copied into a fresh array for each type, so one type's
                    // custom attributes never appear in another type's list.
                    supportedAttributes.pushArray(builtInAttributes);

                    // Custom ids are read per type id; a null result leaves the type with only the
                    // built-in attributes.
                    String[] customAttributeIds = _workItemTypesModel.getAllCustomAttributeIdsForType(workItemType.id);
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

                    // Each type's list is sorted before it is stored, so built-in and custom
                    // attributes end up interleaved in comparator order.
                    supportedAttributes.sort(_attributeComparator);
                    _supportedAttributesForType.put(workItemType.id, (AttributeWrapper[])supportedAttributes.toArray());
                }
            }
        }

        public String getSelectAttributesLabel() {
            return "Select the required attributes:";
        }
    }
}
