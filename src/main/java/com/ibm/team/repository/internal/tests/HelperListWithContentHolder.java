/*
 * Simple item holding a list of helpers under contentHelper, changed through the returned List
 * since no setter exists.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

public interface HelperListWithContentHolder extends SimpleItem, HelperListWithContentHolderHandle
{

    /**
     * Resolved at initialization using a fixed namespace string rather than the package nsURI.
     */
    IItemType ITEM_TYPE =
        IItemType.IRegistry.INSTANCE.getItemType(TestsPackage.eINSTANCE.getHelperListWithContentHolder().getName(),
            "com.ibm.team.repository.tests");

    public List getContentHelper();

    public void unsetContentHelper();

    public boolean isSetContentHelper();

}
