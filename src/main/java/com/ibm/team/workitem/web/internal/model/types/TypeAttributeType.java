/*
 * Defines the attribute type for work item types, with a label provider, a resolver for script
 * values and a binding to UIItemDTO. Strings from scripts are matched against known type
 * identifiers. The binding maps a generic unassigned value to a type with identifier
 * __Unassigned__, and maps that identifier back to a DTO with an empty id.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.ILabelProvider;
import com.ibm.team.rtc.foundation.web.model.Label;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.ScriptValueResolver;
import com.ibm.team.workitem.web.model.WorkItemType;
import com.ibm.team.workitem.web.model.types.AttributeType;

public class TypeAttributeType extends AttributeType<WorkItemType> {

	static class TypeLabelProvider extends DojoObject implements ILabelProvider<WorkItemType> {
		@Override
		public ILabel getLabel(WorkItemType object) {
			return new Label(object.getLabel()).iconUrl(object.getIconUrl());
		}
	}

	static class TypeResolver extends ScriptValueResolver<WorkItemType> {
	
		@Override
		protected WorkItemType _resolve(Object base, IList<WorkItemType> currentValues) {
			// A string is resolved as a type identifier; unknown identifiers yield a new type using the identifier as label.
			if (dojo.isString(base)) {
				for (WorkItemType workItemType : currentValues) {
					// Matching is on the exact identifier and the first match wins. Any input that
					// is not a string gives null.
					if (base == workItemType.getIdentifier()) {
						return workItemType;
					}
				}
				return new WorkItemType((String)base, (String)base);
			}
			return null;
		}
	}

	static class TypeBinding extends LegacyModelBinding<WorkItemType> {

		@Override
		public WorkItemType fromLegacy(Object proxyValue) {
			if (_isGenericUnassigned(proxyValue)) {
				return new WorkItemType("__Unassigned__","Unassigned");
			}
			UIItemDTO uiItem = (UIItemDTO)proxyValue;
			// Any other value is read as a UIItemDTO: id becomes the identifier, label becomes the
			// label, and the icon URL is passed through _getIconUrl.
			return (WorkItemType)new WorkItemType(uiItem.id, uiItem.label).iconUrl(_getIconUrl(uiItem.iconUrl));
		}

		@Override
		public Object toLegacy(WorkItemType modelValue) {
			// The unassigned type goes out with an empty id and the label Unassigned instead of
			// its internal identifier, and with no icon URL.
			if (modelValue.getIdentifier()=="__Unassigned__"){
				UIItemDTO unAssignedDto = new UIItemDTO();
				unAssignedDto.id="";
				unAssignedDto.label="Unassigned";
				return unAssignedDto;
			}
			UIItemDTO uiItemDTO = new UIItemDTO();
			WorkItemType workItemType = (WorkItemType)modelValue;
			uiItemDTO.id = workItemType.getIdentifier();
			uiItemDTO.label = workItemType.getLabel();
			uiItemDTO.iconUrl = workItemType.getIconUrl();
			return uiItemDTO;
		}
	}
	
	public TypeAttributeType(String typeId) {
		super(typeId, new TypeLabelProvider(), new TypeResolver(), new TypeBinding());
	}
}
