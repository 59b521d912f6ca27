/*
 * Reads and edits custom attributes held in an ICustomAttributeList, leaving persistence to
 * subclasses through saveCustomAttributes. Each edit fetches the current map, changes it, then
 * hands it back through setCustomAttributes.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IItemCustomAttributes;
import com.ibm.team.scm.common.dto.ICustomAttributeList;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class ItemCustomAttributes implements IItemCustomAttributes{

	protected final ICustomAttributeList extendedAttrs;

	protected ItemCustomAttributes(ICustomAttributeList extendedAttrs) {
		this.extendedAttrs = extendedAttrs;
	}

	public Set<String> getAttributeNames() {
		return extendedAttrs.getCustomAttributes().keySet();
	}

	public Object getAttributeValue(String attrName) {
		Map<String, Object> attrMap = extendedAttrs.getCustomAttributes();
	
		// Returns null both for an absent name and for a name mapped to null.
		if (attrMap.containsKey(attrName)) {
			return attrMap.get(attrName);
		}
		
		return null;
	}

	public void setAttributes(Map<String, Object> newAttrMap) {
		Map<String, Object> attrMap = extendedAttrs.getCustomAttributes();
		// Values in newAttrMap replace existing values with the same name; all other names are
		// kept.
		attrMap.putAll(newAttrMap);
		extendedAttrs.setCustomAttributes(attrMap);
	}

	public void removeAttributes(Set<String> attrNames) {
		Map<String, Object> attrMap = extendedAttrs.getCustomAttributes();
				
		// Names not present in the map are skipped, so removing an unknown name is harmless.
		for (String attrName : attrNames) {
			if (attrMap.containsKey(attrName)) {
				attrMap.remove(attrName);
			}
		}
		
		extendedAttrs.setCustomAttributes(attrMap);
	}

	public abstract void saveCustomAttributes(IProgressMonitor monitor) throws TeamRepositoryException;

}
