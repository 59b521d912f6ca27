package com.ibm.team.workitem.rcp.core.internal.bugzilla;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IAttribute;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;

/**
 * This class is used for comparing attributes with respect to the custom attributes.
 * Built-in attributes come first, custom attributes after them
 * 
 */
public class FloatingCustomAttributeComparator implements Comparator<IAttribute> {

	private Collator fColl;
	private List<UUID> fBuiltInAttributes;
	
	public FloatingCustomAttributeComparator(List<UUID> builtInAttr) {
		this.fBuiltInAttributes= builtInAttr;	
		
		fColl = Collator.getInstance();
		fColl.setStrength(Collator.SECONDARY);
	}

	/**
	 * With SECONDARY strength, "Priority" and "priority" compare equal, while accent differences
	 * still count.
	 */
	public int compare(IAttribute a1, IAttribute a2) {
		// a built-in attribute always sorts before a custom one
		// and an alphabetic ordering for all others
		boolean a1BuiltIn = fBuiltInAttributes.contains(a1.getItemId());
		boolean a2BuiltIn = fBuiltInAttributes.contains(a2.getItemId());
		// Within the same group, attributes are ordered by display name.
		if(a1BuiltIn == a2BuiltIn) {
			return fColl.compare(a1.getDisplayName(), a2.getDisplayName());
		}
		return a1BuiltIn ? -1 : 1;
	}
	
}
