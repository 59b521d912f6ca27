/*
 * Base for compare-grid row elements. It holds an id and attribute name fixed at construction,
 * plus a group link that can be replaced later through setGroupElement().
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;

public abstract class AbstractCompareElement extends DojoObject implements IMappable  {


	private final String fId;
	private final String fAttributeName;
	/**
	 * Not final, so a row can be moved to another group after it is created.
	 */
	private CompareGroupElement fGroupElement;
	
	public AbstractCompareElement(String id, String attributeName, CompareGroupElement groupElement) {
		fId = id;		
		fAttributeName = attributeName;
		fGroupElement = groupElement;
	}
	
	public String getIdentifier() {
		return fId;
	}

	public String getAttributeName() {
		return fAttributeName;
	}

	public void setGroupElement(CompareGroupElement groupElement) {
		this.fGroupElement = groupElement;
	}
	public CompareGroupElement getGroupElement() {
		return fGroupElement;
	}
}
