/*
 * Declares the auditable repository item interface for validity info, joining IAuditable with its
 * handle type. ITEM_TYPE is resolved once, when the interface initializes, from the model's
 * ValidityInfo class name in the com.ibm.team.validity namespace.
 */
package com.ibm.team.repository.service.validity;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.service.internal.validitymodel.IValidityInfoHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValiditymodelPackage;

/**
* {@link IValidityInfoHandle}
*/
public interface IValidityInfo extends IAuditable, IValidityInfoHandle {

	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
		ValiditymodelPackage.eINSTANCE.getValidityInfo().getName(),
		"com.ibm.team.validity"); //$NON-NLS-1$
    		
}
