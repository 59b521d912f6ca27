/*
 * Stands in for a configuration known only by its item id. Every other IConfiguration query gets a
 * fixed answer, so the object can go where a configuration is expected without anything being
 * loaded. It presents itself as a simple, immutable plain stream with no state id, name, parent,
 * component or subconfigurations, and its mutators do nothing.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A configuration that is not persisted; only its item id is known and all
 * other accessors return fixed default values.
 */
public class UnpersistedConfiguration
    implements IConfiguration
{
    
    final private UUID itemId;
    
    /**
     * Shared instance for the common configuration id from TeamServiceContext. The class holds
     * only the id and ignores setters, so one instance can be reused.
     */
    public static final UnpersistedConfiguration COMMON_CONFIGURATION = new UnpersistedConfiguration(TeamServiceContext.COMMON_CONFIG_ID);
    
    public UnpersistedConfiguration(UUID id)
    {
        itemId = id;
    }

    public UUID getItemId()
    {
        return itemId;
    }

    public boolean hasStateId()
    {
        return false;
    }

    public UUID getStateId()
    {
        return null;
    }

    /**
     * Always false, even when compared with itself, because this object has no state id.
     */
    public boolean sameStateId(IItemHandle other)
    {
        return false;
    }

    public IItemType getItemType()
    {
        return IConfiguration.ITEM_TYPE;
    }

    public Object getOrigin()
    {
        return null;
    }

    /**
     * Reports immutable even though makeImmutable and protect below are no-ops, since there is no
     * state to freeze.
     */
    public boolean isImmutable()
    {
        return true;
    }

    public void makeImmutable()
    {
    }

    public void protect()
    {
    }

    public boolean sameItemId(IItemHandle other)
    {
        // Identity rests only on the item id, so any handle with the same id matches, whatever its
        // type or state.
        return itemId.equals(other.getItemId());
    }

    public boolean hasFullState()
    {
        return false;
    }

    public IItem getFullState()
    {
        return null;
    }

    public boolean isAuditable()
    {
        return false;
    }

    public boolean isUnmanaged()
    {
        return false;
    }

    public boolean isSimple()
    {
        return true;
    }

    public boolean isConfigurationAware()
    {
        return false;
    }

    public boolean isArchived()
    {
        return false;
    }

    public Object getAdapter(Class c)
    {
        return null;
    }

    /**
     * Size is zero, in line with hasFullState returning false and getFullState returning null.
     */
    public long size()
    {
        return 0;
    }

    public boolean isNewItem()
    {
        return false;
    }

    public boolean hasHistory()
    {
        return false;
    }

    public IContributorHandle getModifiedBy()
    {
        return null;
    }

    public Date modified()
    {
        return null;
    }

    public boolean isComplete()
    {
        return false;
    }

    public boolean isPropertySet(String propertyName)
    {
        return false;
    }

    public boolean isWorkingCopy()
    {
        return false;
    }

    public IItem getWorkingCopy()
    {
        return null;
    }

    public boolean isRedactedCopy()
    {
        return false;
    }

    public IItem getRedactedCopy()
    {
        return null;
    }

    /**
     * The object serves as its own handle, so getItemHandle().getItemId() gives the same id.
     */
    public IItemHandle getItemHandle()
    {
        return this;
    }

    public IItemHandle getStateHandle()
    {
        return null;
    }

    public UUID getContextId()
    {
        return null;
    }

    /**
     * This setter and the ones below discard their arguments, and the matching getters keep
     * returning null.
     */
    public void setContextId(UUID contextId)
    {
    }

    public void setRequestedStateId(UUID stateId)
    {
    }

    public UUID getRequestedStateId()
    {
        return null;
    }

    public void setRequestedModified(Timestamp modified)
    {
    }

    public Timestamp getRequestedModified()
    {
        return null;
    }

    public String getName()
    {
        return null;
    }

    public void setName(String value)
    {
    }

    public String getDescription()
    {
        return null;
    }

    public void setDescription(String value)
    {
    }

    public IConfigurationHandle getParent()
    {
        return null;
    }

    public IChangeSetHandle getChangeSet()
    {
        return null;
    }

    public Timestamp getCreationTime()
    {
        return null;
    }

    /**
     * Classified as a plain stream: isStream and isStreamOrAggregateStream return true, while
     * every baseline, aggregate and change set check returns false.
     */
    public boolean isStream()
    {
        return true;
    }

    public boolean isBaseline()
    {
        return false;
    }

    public boolean isImmutableConfiguration()
    {
        return false;
    }

    public IComponentHandle getComponent()
    {
        return null;
    }

    public boolean isAggregateStream()
    {
        return false;
    }

    public boolean isAggregateBaseline()
    {
        return false;
    }

    public boolean isStreamOrAggregateStream()
    {
        return true;
    }

    public boolean isBaselineOrAggregateBaseline()
    {
        return false;
    }

    public boolean isChangeSet()
    {
        return false;
    }

    public boolean isMutableChangeSet()
    {
        return false;
    }

    public List<IConfigurationHandle> getSubconfigurations()
    {
        // Collections.emptyList is immutable, so a caller that tries to add to the result gets
        // UnsupportedOperationException.
        return Collections.emptyList();
    }
}
