/*
 * Supplies the read-only variant of the type-and-state attribute editor by plugging in a model
 * that works out which attributes may be chosen for each work item type. The base editor obtains
 * this model through _getTypeAndStateModel. For each type with an id, the offered list is the
 * built-in read-only ids plus that type's custom attributes of a supported type, sorted and stored
 * in _supportedAttributesForType under the type id.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.model.types.AttributeTypes;
import com.ibm.team.workitem.web.process.ui.internal.ProcessSpecificationConstants;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesConfiguration;

public class ReadOnlyByTypeAndStateEditor extends AbstractAttributesByTypeAndStateEditor {

	public ReadOnlyByTypeAndStateEditor(AbstractOperationBehaviorCustomEditor.AbstractOperationBehaviorCustomEditorParams params) {
		super(params);
	}

	@Override
	protected AbstractAttributesByTypeAndStateGridViewer.AbstractAttributesByTypeAndStateModel _getTypeAndStateModel(AbstractAttributesByTypeAndStateGridViewer.AttributesByTypeAndStateModelParams params) {
		return new ReadOnlyByTypeAndStateModel(params);
	}

	public static class ReadOnlyByTypeAndStateModel extends AbstractAttributesByTypeAndStateGridViewer.AbstractAttributesByTypeAndStateModel {

		public ReadOnlyByTypeAndStateModel(AbstractAttributesByTypeAndStateGridViewer.AttributesByTypeAndStateModelParams params) {
			super(params);
		}

		@Override
		protected void _initializeSupportedAttributes() {

			// The built-in list is built once and copied into each type's list with pushArray, so
			// custom attributes added for one type do not leak into the shared list or into other
			// types.
			JSArray<AttributeWrapper> builtInAttributes = new JSArray<AttributeWrapper>();
			String[] supportedAttributeIds = ProcessSpecificationConstants.SUPPORTED_BUILT_IN_ATTRIBUTES_FOR_READONLYNESS;

			for (String supportedAttributeId : supportedAttributeIds) {
				AttributeWrapper attributeWrapper = new AttributeWrapper(supportedAttributeId,
						_attributeIdToObject.get(supportedAttributeId));
				builtInAttributes.push(attributeWrapper);
			}

			WorkItemTypesConfiguration.Type[] workItemTypes = _workItemTypesModel.getAllTypes();

			// With no types, _supportedAttributesForType is left as it is and no type gets a list.
			if ((workItemTypes != null) && (workItemTypes.length > 0)) {

				for (WorkItemTypesConfiguration.Type workItemType : workItemTypes) {

					// Types that are null or have no id are skipped and get no list.
					if ((workItemType != null) && (workItemType.id != null)) {

						JSArray<AttributeWrapper> supportedAttributes = new JSArray<AttributeWrapper>();

						supportedAttributes.pushArray(builtInAttributes);

						String[] customAttributeIds = _workItemTypesModel.getAllCustomAttributeIdsForType(workItemType.id);

						if (customAttributeIds != null) {

							for (String customAttributeId : customAttributeIds) {
								Attribute attribute = _attributeIdToObject.get(customAttributeId);

								// Custom ids unknown to _attributeIdToObject, or whose type
								// AttributeTypes does not support, are left out of this type's
								// list.
								if (attribute != null) {

									String attributeType = attribute.getAttributeTypeId();

									if (AttributeTypes.isSupportedCustomAttributeType(attributeType)) {
										AttributeWrapper attributeWrapper = new AttributeWrapper(customAttributeId, attribute);
										supportedAttributes.push(attributeWrapper);
									}
								}
							}
						}

						supportedAttributes.sort(_attributeComparator);
						// Each list is sorted with _attributeComparator before being stored, so
						// every type presents its attributes in the same order.
						_supportedAttributesForType.put(workItemType.id, (AttributeWrapper[]) supportedAttributes.toArray());
					}
				}
			}
		}

		@Override
		public String getSelectAttributesLabel() {
			return "Select the read-only attributes:";
		}
	}

}
