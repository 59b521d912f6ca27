/*
 * Picks one option from a fixed list at random for each work-item builder, with every option
 * equally likely.
 */
package com.ibm.team.apt.client.datagen.build;

import com.ibm.team.rtc.common.internal.setup.builders.ValueKey;
import com.ibm.team.workitem.common.internal.setup.builders.WorkItemBuilder;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;

public class UniformDistributionAttributeGenerator<K> extends AbstractAttributeGenerator<K> implements IAttributeGenerator {

	private SecureRandom rand = new SecureRandom();

	protected ArrayList<K>  fOptions;

	public UniformDistributionAttributeGenerator(ValueKey<K> attributeKey, Collection<K> options){
		this.fAttributeKey = attributeKey;
		this.fOptions = new ArrayList<K>(options);
	}

	public void setEnumeratedOptions(Collection<K> options){
		this.fOptions = new ArrayList<K>(options);
	}
	
	@Override
	public void setAttribute(WorkItemBuilder workItemBuilder) {
		// nextInt(size) returns 0 to size-1, so with three options each index has probability one
		// third. An empty list makes nextInt throw IllegalArgumentException.
		int choice = rand.nextInt(fOptions.size());
		K value = fOptions.get(choice);
		workItemBuilder.setBuilderValue(this.fAttributeKey, value);
	}

}
