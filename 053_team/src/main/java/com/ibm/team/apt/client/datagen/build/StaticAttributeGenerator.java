/*
 * Sets the same value, fixed at construction, under its key on every work-item builder it is
 * given, so every item receives an identical attribute value.
 */
package com.ibm.team.apt.client.datagen.build;

import com.ibm.team.rtc.common.internal.setup.builders.ValueKey;
import com.ibm.team.workitem.common.internal.setup.builders.WorkItemBuilder;

public class StaticAttributeGenerator<K> extends AbstractAttributeGenerator<K> implements IAttributeGenerator {
	
	private K fValue;

	public StaticAttributeGenerator(ValueKey<K> attributeKey, K value){
		this.fAttributeKey = attributeKey;
		this.fValue = value;
	}
	
	@Override
	public void setAttribute(WorkItemBuilder workItemBuilder) {
		workItemBuilder.setBuilderValue(fAttributeKey, fValue);
	}


}
