/*
 * Declares the repository item interface for a validity context, joining ISimpleItem with its
 * handle type. ITEM_TYPE is resolved once, when the interface initializes, from the model's
 * ValidityContext class name in the com.ibm.team.validity namespace.
 */
package com.ibm.team.repository.service.validity;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.service.internal.validitymodel.IValidityContextHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValiditymodelPackage;

/**
 * {@link IValidityContextHandle}
 * 
*/
public interface IValidityContext extends ISimpleItem, IValidityContextHandle {

	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ValiditymodelPackage.eINSTANCE.getValidityContext().getName(),
			"com.ibm.team.validity"); //$NON-NLS-1$

}
