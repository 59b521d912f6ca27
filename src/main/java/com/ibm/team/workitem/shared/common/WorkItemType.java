/*
 * A Literal naming a work item type that adds no state. Its two-argument constructor passes VOID
 * for the icon URL, as Literal's own two-argument constructor does.
 */
package com.ibm.team.workitem.shared.common;

import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;

public class WorkItemType extends Literal {

	@Overload
	public WorkItemType(String id, String label) {
		this(id, label, (String) JSConstants.VOID);
	}
	
	public WorkItemType(String id, String label, String iconUrl) {
		super(id, label, iconUrl);
	}
}
