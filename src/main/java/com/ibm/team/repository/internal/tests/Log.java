/*
 * Auditable, extensible log item with a name, entry lists, contributions, two maps and a numeric
 * id. List and Map features declare no setters, so callers change them through the returned
 * collection; scalar features use get, set, unset and isSet.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.IExtensibleItem;
import com.ibm.team.repository.common.model.Auditable;

import java.util.List;
import java.util.Map;

public interface Log extends Auditable, LogHandle, IExtensibleItem
{

    public String getName();

    public void setName(String name);

    public void unsetName();

    public boolean isSetName();

    public List getLogEntries();

    public void unsetLogEntries();

    public boolean isSetLogEntries();

    public List getContributions();

    public void unsetContributions();

    public boolean isSetContributions();

    /**
     * Typed as a handle, so the log refers to a contribution rather than containing it.
     */
    public LogExContributionHandle getPrimaryContribution();

    public void setPrimaryContribution(LogExContributionHandle primaryContribution);

    public void unsetPrimaryContribution();

    public boolean isSetPrimaryContribution();

    public List getLogEntriesForTestingMigration();

    public void unsetLogEntriesForTestingMigration();

    public boolean isSetLogEntriesForTestingMigration();

    public Map getMoreData();

    public void unsetMoreData();

    public boolean isSetMoreData();

    public Map getItemExtensions();

    public void unsetItemExtensions();

    public boolean isSetItemExtensions();

    /**
     * Boxed Integer, so the getter can return null.
     */
    public Integer getNumericId();

    public void setNumericId(Integer numericId);

    public void unsetNumericId();

    public boolean isSetNumericId();

}
