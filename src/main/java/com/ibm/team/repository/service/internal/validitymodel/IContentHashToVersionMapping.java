/*
 * Exposes the public type of the content-hash-to-version item and its registered item type.
 */
package com.ibm.team.repository.service.internal.validitymodel;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;

public interface IContentHashToVersionMapping extends ISimpleItem, IContentHashToVersionMappingHandle {
    
    /**
     * Resolved once, from the model class name under the com.ibm.team.validity namespace.
     */
    IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ValiditymodelPackage.eINSTANCE.getContentHashToVersionMapping().getName(), "com.ibm.team.validity"); //$NON-NLS-1$
}
