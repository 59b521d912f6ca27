/*
 * Stands in for a configuration that has only an item id: every other IConfiguration query returns
 * a fixed value (null, false, true or zero), and every setter or mutator does nothing.
 * COMMON_CONFIGURATION is one shared instance built from TeamServiceContext.COMMON_CONFIG_ID.
 * Because no call changes state, one instance can be shared freely between callers.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;
import java.util.Date;

public class UnpersistedConfiguration implements IConfiguration {
	/**
	 * The only state the object carries, set once in the constructor and read by getItemId and
	 * sameItemId.
	 */
	private final UUID itemId;
	/**
	 * Singleton common configuration context.
	 */
	public static final UnpersistedConfiguration COMMON_CONFIGURATION = new UnpersistedConfiguration(TeamServiceContext.COMMON_CONFIG_ID);

	/**
	 * The id is stored as given, with no null check.
	 */
	public UnpersistedConfiguration(UUID id) {
		this.itemId = id;
	}

	@Override
	public UUID getItemId() {
		return this.itemId;
	}

	/**
	 * With no state id, getStateId returns null and sameStateId returns false, even when the other
	 * handle is this same object.
	 */
	@Override
	public boolean hasStateId() {
		return false;
	}

	@Override
	public UUID getStateId() {
		return null;
	}

	@Override
	public boolean sameStateId(IItemHandle other) {
		return false;
	}

	@Override
	public IItemType getItemType() {
		return IConfiguration.ITEM_TYPE;
	}

	public Object getOrigin() {
		return null;
	}

	/**
	 * Reports immutable although makeImmutable and protect do nothing; the object has no mutable
	 * state, so the answer holds either way.
	 */
	public boolean isImmutable() {
		return true;
	}

	@Override
	public void makeImmutable() {
	}

	@Override
	public void protect() {
	}

	/**
	 * Identity is decided by item id alone, so two instances built from equal UUIDs match here.
	 */
	@Override
	public boolean sameItemId(IItemHandle other) {
		return this.itemId.equals(other.getItemId());
	}

	@Override
	public boolean hasFullState() {
		return false;
	}

	@Override
	public IItem getFullState() {
		return null;
	}

	@Override
	public boolean isAuditable() {
		return false;
	}

	@Override
	public boolean isUnmanaged() {
		return false;
	}

	/**
	 * Reported as a simple, non-configuration-aware item with no full state, no working copy and
	 * no adapters.
	 */
	@Override
	public boolean isSimple() {
		return true;
	}

	@Override
	public boolean isConfigurationAware() {
		return false;
	}

	@Override
	public Object getAdapter(Class clazz) {
		return null;
	}

	public long size() {
		return 0L;
	}

	@Override
	public boolean isNewItem() {
		return false;
	}

	public boolean hasHistory() {
		return false;
	}

	public IContributorHandle getModifiedBy() {
		return null;
	}

	@Override
	public Date modified() {
		return null;
	}

	@Override
	public boolean isComplete() {
		return false;
	}

	public boolean isPropertySet(String propertyName) {
		return false;
	}

	@Override
	public boolean isWorkingCopy() {
		return false;
	}

	@Override
	public IItem getWorkingCopy() {
		return null;
	}

	@Override
	public boolean isRedactedCopy() {
		return false;
	}

	public IItem getRedactedCopy() {
		return null;
	}

	/**
	 * The object serves as its own handle; getStateHandle returns null because no state exists.
	 */
	@Override
	public IItemHandle getItemHandle() {
		return this;
	}

	@Override
	public IItemHandle getStateHandle() {
		return null;
	}

	@Override
	public UUID getContextId() {
		return null;
	}

	@Override
	public void setContextId(UUID contextId) {
	}

	public void setRequestedStateId(UUID stateId) {
	}

	@Override
	public UUID getRequestedStateId() {
		return null;
	}

	public void setRequestedModified(Timestamp modified) {
	}

	@Override
	public Timestamp getRequestedModified() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void setName(String value) {
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public void setDescription(String value) {
	}

	@Override
	public IConfigurationHandle getParent() {
		return null;
	}

	@Override
	public Timestamp getCreationTime() {
		return null;
	}

	/**
	 * Always classified as a stream and never as a baseline or an immutable configuration, with no
	 * parent or component.
	 */
	@Override
	public boolean isStream() {
		return true;
	}

	@Override
	public boolean isBaseline() {
		return false;
	}

	@Override
	public boolean isImmutableConfiguration() {
		return false;
	}

	@Override
	public IComponentHandle getComponent() {
		return null;
	}
}
