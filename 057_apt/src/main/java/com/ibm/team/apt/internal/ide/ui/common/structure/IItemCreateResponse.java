/*
 * Answers whether an item can be created and receives the new plan element.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.PlanElement;

public interface IItemCreateResponse {

	public boolean canCreate();

	public void setNewItem(PlanElement newElement);

}
