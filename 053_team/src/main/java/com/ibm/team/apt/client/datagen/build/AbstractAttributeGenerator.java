/*
 * Base for attribute generators that write a value under one typed key into a work-item builder.
 * Subclasses choose the value and set the key in their constructor or through setValueKey.
 */
package com.ibm.team.apt.client.datagen.build;

import com.ibm.team.rtc.common.internal.setup.builders.ValueKey;
import com.ibm.team.workitem.common.internal.setup.builders.WorkItemBuilder;

public abstract class AbstractAttributeGenerator<K> implements IAttributeGenerator {
	
	protected ValueKey<K> fAttributeKey;
	
	@Override
	abstract public void setAttribute(WorkItemBuilder workItemBuilder);
	
	public ValueKey<K> getAttributeKey() {
		return fAttributeKey;
	}

	public void setValueKey(ValueKey<K> attributeKey) {
		this.fAttributeKey = attributeKey;
	}

}
