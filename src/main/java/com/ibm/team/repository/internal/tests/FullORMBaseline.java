/*
 * Simple item with a name and two lists, members and subscribers; the lists have no setters and
 * change through the returned List.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

public interface FullORMBaseline extends SimpleItem, FullORMBaselineHandle
{

    /**
     * Resolved once at interface initialization from the EClass name and the package's own nsURI.
     */
    IItemType ITEM_TYPE =
        IItemType.IRegistry.INSTANCE.getItemType(TestsPackage.eINSTANCE.getFullORMBaseline().getName(),
            TestsPackage.eINSTANCE.getNsURI());

    public String getName();

    public void setName(String name);

    public void unsetName();

    public boolean isSetName();

    public List getMembers();

    public void unsetMembers();

    public boolean isSetMembers();

    public List getSubscribers();

    public void unsetSubscribers();

    public boolean isSetSubscribers();

}
