/*
 * A reference to an item, whose handle getReferencedItem returns.
 */
package com.ibm.team.workitem.web.model.links.reference;

import com.ibm.team.rtc.foundation.api.common.model.IItemHandle;

public interface IItemReference extends IReference {

	public IItemHandle getReferencedItem();

}
