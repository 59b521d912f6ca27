/*
 * Defines the attribute type whose values are WorkItem objects, plus a binding that converts them
 * to and from the legacy WorkItemDTO. The binding reads summary, id and work item type from the
 * DTO's attribute entries. It delegates each one to the binding of the html, integer or work item
 * type attribute type passed to the constructor, so those must be supplied before any conversion.
 * Two work items are compared by item id.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.team.rtc.foundation.web.text.XMLString;
import com.ibm.team.workitem.web.client.dtos.AttributeEntry;
import com.ibm.team.workitem.web.client.dtos.WorkItemDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.model.WorkItem;
import com.ibm.team.workitem.web.model.WorkItemType;
import com.ibm.team.workitem.web.model.types.AttributeType;

/**
 * The work item attribute type.
 * 
 */
public class WorkItemAttributeType extends AbstractItemAttributeType<WorkItem> {

	/**
	 * The work item legacy model binding. The legacy key for the work item is the item id
	 * and additional attributes that can be represented are just summary and id.
	 */
	static class WorkItemBinding extends LegacyModelBinding<WorkItem> {

		/** Html text. */
		private final AttributeType<XMLString> _htmlTextAttributeType;

		/** Integer. */
		private final AttributeType<Integer> _integerAttributeType;

		/** Work item type. */
		private final AttributeType<WorkItemType> _workItemTypeAttributeType;
		
		/** 
		 * Constructor. 
		 * @param htmlAttributeType html attribute type.
		 * @param integerAttributeType integer attribute type.
		 * @param workItemTypeAttributeType work item type attribute type.
		 */
		private WorkItemBinding(final AttributeType<XMLString> htmlAttributeType, final AttributeType<Integer> integerAttributeType, final AttributeType<WorkItemType> workItemTypeAttributeType) {
			_htmlTextAttributeType = htmlAttributeType;
			_integerAttributeType = integerAttributeType;
			_workItemTypeAttributeType = workItemTypeAttributeType;
		}
		
		/** {@inheritDoc}
         */
        @Override
        public WorkItem fromLegacy(final Object legacyValue) {
        	// A DTO without an item id converts to null before its attributes are inspected.
        	final WorkItemDTO dto = (WorkItemDTO) legacyValue;
        	if(dto.itemId == null)
        		return null;
        	
        	// Defaults for missing entries: id 0 and a null summary both lead to a null result
        	// below, while a missing type reaches the builder as null.
        	int id = 0;
        	XMLString summary = null;
    		WorkItemType type = null;
        	// Entries with other keys are ignored, and when a key repeats the last entry wins.
        	// Each value goes through fromLegacy2 with the matching type's null value as the
        	// second argument.
        	for (final AttributeEntry entry : dto.attributes) {
        		if(entry.key == "summary")
        			summary = (XMLString) _htmlTextAttributeType.getLegacyModelBinding().fromLegacy2(entry.value, _htmlTextAttributeType.getNullValue());
        		else if(entry.key == "id")
        			id = _integerAttributeType.getLegacyModelBinding().fromLegacy2(entry.value, _integerAttributeType.getNullValue());
        		else if(entry.key == "workItemType")
        			type = _workItemTypeAttributeType.getLegacyModelBinding().fromLegacy2(entry.value, _workItemTypeAttributeType.getNullValue());
        	}
        	
        	// For example, a DTO with no id entry leaves id at 0, logs that new work items should
        	// not be converted, and returns null.
        	if(id <= 0) {
        		Console.debug("Legacy bindings should not convert new work items");
        		return null;
        	}
        	
        	// An item with a positive id but no summary is also returned as null rather than
        	// built.
        	if(summary == null) {
        		Console.debug("Summary is mandatory value for an existing work item");
        		return null;
        	}
        	
        	// The builder is keyed by the item id, and the location URI becomes the url.
        	return new WorkItem.WorkItemBuilder(dto.itemId).id(id).summary(summary).type(type).url(dto.locationUri).build();
        }

		/** {@inheritDoc}
         */
        @Override
        public Object toLegacy(final WorkItem modelValue) {
        	final WorkItem workItem = (WorkItem) modelValue;
        	if (workItem != null) {
    			final WorkItemDTO dto = new WorkItemDTO();
    			// Tags the DTO with its qualified REST class name as a plain property.
    			Properties.setProperty(dto, "_eQualifiedClassName", "com.ibm.team.workitem.rest.dto:WorkItemDTO");
    			dto.itemId = workItem.getItemId();
    			// Only summary and id are written; the work item type that fromLegacy reads is not
    			// included.
    			dto.attributes = new AttributeEntry[] {
    					new AttributeEntry()
    						.key("summary")
    						.value(_htmlTextAttributeType.getLegacyModelBinding().toLegacy(workItem.getSummary())),
    					new AttributeEntry()
    						.key("id")
    						.value(_integerAttributeType.getLegacyModelBinding().toLegacy(workItem.getId()))
    				};
    			dto.locationUri = workItem.getUrl();
    			return dto;
        	}
    		// A null work item becomes a UIItemDTO labelled Unassigned with an empty id, not a
    		// WorkItemDTO.
    		final UIItemDTO dto = new UIItemDTO();
    		dto.label = "Unassigned";
    		dto.id = "";
    		return dto;
        }

        /** 
         * {@inheritDoc}
         */
        @Override
        public String toLegacyId(final WorkItem modelValue) {
			WorkItemDTO dto = (WorkItemDTO) toLegacy(modelValue);
			return dto.itemId;
        }
        
	}
	
	/**
	 * Constructor.
	 * @param typeId the attribute type id.
	 * @param htmlAttributeType html attribute type.
	 * @param integerAttributeType integer attribute type.
	 * @param typeAttributeType work item type attribute type.
	 */
	public WorkItemAttributeType(String typeId, AttributeType<XMLString> htmlAttributeType, AttributeType<Integer> integerAttributeType, AttributeType<WorkItemType> typeAttributeType) {
		// The label provider and resolver are the generic item ones; only the binding is specific
		// to work items.
		super(typeId, new ItemAttributeType.ItemLabelProvider<WorkItem>(), new ItemAttributeType.ItemResolver<WorkItem>(), new WorkItemBinding(htmlAttributeType, integerAttributeType, typeAttributeType));
	}

	@Override
    public boolean compareValue(WorkItem value1, WorkItem value2) {
    	if(value1 == null) {
    		if(value2 == null)
    			return true;
    		else
    			return false;
    	}
    	
    	if(value2 == null)
    		return false;
    	
    	// Non-null work items match on item id alone; id, summary and type are not considered.
    	if(value1.getItemId() == value2.getItemId())
    		return true;
    	
    	return false;
    }

}
