/*
 * Stores subsets under their labels together with one target subset, checks that each entry has a
 * usable label and handle, and lists the entry labels in a summary.
 */
package com.ibm.team.enterprise.buildablesubset.common.impl;

import com.ibm.team.enterprise.buildablesubset.common.ISubsetBuildSubsetRule2;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetHandle;
import com.ibm.team.enterprise.internal.buildablesubset.common.helper.Messages;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Basic implementation of {@link ISubsetBuildSubsetRule2}
 *
 */
public class SubsetBuildSubsetRule2 implements ISubsetBuildSubsetRule2
{
	/**
	 * HashMap order is unspecified, so the summary and the serialized entries follow no fixed
	 * order.
	 */
	private Map<String,ISubsetHandle> entries = new HashMap<String, ISubsetHandle>();
	private ISubsetHandle targetSubset;

	@Override
	public void addEntry(String label, ISubsetHandle subset) {
		this.entries.put(label, subset);
		
	}

	@Override
	public Map<String, ISubsetHandle> getEntries() {
		// Returns the live map; changes by callers change this rule.
		return this.entries;
	}

	@Override
	public ISubsetHandle getTargetSubset() {		
		return this.targetSubset;
	}

	@Override
	public void setTargetSubset(ISubsetHandle subset) {
		this.targetSubset=subset;
		
	}

	@Override
	public boolean isValid() {
		// Only entries are checked; a rule with no target subset can still be valid.
		if (this.entries.isEmpty())
			return false;
		for(Map.Entry<String, ISubsetHandle> entry : this.entries.entrySet()){
			String label = entry.getKey();
			if (label==null || label.isEmpty())
				return false;
			if (entry.getValue()==null)
				return false;
		}		
		return true;
	}

	@Override
	public String getCriteriaSummary() {
		StringBuilder buffer = new StringBuilder(200);		
		buffer.append(Messages.getCommonString("SubsetBuildSubsetRule_SUBSETS")) //$NON-NLS-1$
		.append('\n');
		for (Map.Entry<String, ISubsetHandle> entry : entries.entrySet()){
			// Each label goes on its own line with a three-space indent under the localized
			// heading.
			buffer.append("   ") //$NON-NLS-1$
			.append(entry.getKey())
			.append('\n');
		}
		
		return buffer.toString();
	}

}
