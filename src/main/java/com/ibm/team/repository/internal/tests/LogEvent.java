/*
 * Simple item with an owner handle, a name and two lists, tasks and subscribers; the lists have no
 * setters and change through the returned List.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

public interface LogEvent extends SimpleItem, LogEventHandle
{

    /**
     * Resolved once at interface initialization from the EClass name and the package's own nsURI.
     */
    IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(TestsPackage.eINSTANCE.getLogEvent().getName(),
        TestsPackage.eINSTANCE.getNsURI());

    /**
     * The owner is kept as a contributor handle only.
     */
    public IContributorHandle getOwner();

    public void setOwner(IContributorHandle owner);

    public void unsetOwner();

    public boolean isSetOwner();

    public String getName();

    public void setName(String name);

    public void unsetName();

    public boolean isSetName();

    public List getTasks();

    public void unsetTasks();

    public boolean isSetTasks();

    public List getSubscribers();

    public void unsetSubscribers();

    public boolean isSetSubscribers();

}
