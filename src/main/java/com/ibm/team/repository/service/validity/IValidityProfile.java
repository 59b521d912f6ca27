/*
 * Declares the auditable repository item interface for a validity profile, joining IAuditable with
 * its handle type. ITEM_TYPE is resolved once, when the interface initializes, from the model's
 * ValidityProfile class name in the com.ibm.team.validity namespace.
 */
package com.ibm.team.repository.service.validity;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.service.internal.validitymodel.IValidityProfileHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValiditymodelPackage;

/**
 * {@link IValidityProfileHandle}
*/
public interface IValidityProfile extends IAuditable, IValidityProfileHandle {

	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
		ValiditymodelPackage.eINSTANCE.getValidityProfile().getName(),
		"com.ibm.team.validity"); //$NON-NLS-1$
    		
}
