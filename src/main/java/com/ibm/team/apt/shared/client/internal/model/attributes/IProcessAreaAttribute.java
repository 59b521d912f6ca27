/*
 * Declares one lookup that returns the work item categories associated with a given process area.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.workitem.ICategory;

public interface IProcessAreaAttribute {

	ICategory[] getAssociatedCategories(IProcessArea processArea);

}
