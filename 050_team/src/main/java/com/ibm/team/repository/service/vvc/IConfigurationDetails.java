package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.IContributor;

import java.sql.Timestamp;
import java.util.Collection;

/**
 * Details for a configuration.
 */
public interface IConfigurationDetails {

	/**
	 * Returns the configuration's description.
	 * <p>
	 * Clients are supposed to be prepared to receive <code>null</code>.
	 * 
	 * @return the configuration's description. May return <code>null</code> if
	 *         the configuration has no description.
	 */
	public String getDescription();

	/**
	 * Returns the creator of the configuration.
	 * 
	 * @return the creator of the configuration.
	 */
	public IContributor getCreator();

	/**
	 * Returns the time the configuration was created.
	 * 
	 * @return the time the configuration was created.
	 */
	public Timestamp getCreationTime();

	/**
	 * Returns the title.
	 * 
	 * @return the title.
	 */
	public String getTitle();

	/**
	 * Returns the type.
	 * 
	 * @return the item type id
	 */
	public String getType();

	/**
	 * Returns the type name, e.g "Baseline" or "Stream".
	 * 
	 * @return the type name, e.g "Baseline" or "Stream".
	 */
	public String getTypeName();

	/**
	 * Returns the component.
	 * <p>
	 * Clients are supposed to be prepared to receive <code>null</code>.
	 * 
	 * @return the component's item id or <code>null</code> if it doesn't have a
	 *         component.
	 */
	public String getComponent();

	/**
	 * Returns the parent configuration.
	 * <p>
	 * Clients are supposed to be prepared to receive <code>null</code>.
	 * 
	 * @return the parent's item id.
	 */
	public String getParent();

	/**
	 * Returns whether the configuration is archived or not.
	 * 
	 * @return <code>true</code> in case the configuration is archived.
	 */
	public boolean isArchived();

	/**
	 * Returns the associated project area.
	 * 
	 * @return the project area.
	 */
	public String getProjectArea();

	/**
	 * @return <code>true</code> in case the configuration is a stream.
	 */
	public boolean isStream();

	/**
	 * Returns whether the configuration is a baseline.
	 * 
	 * @return <code>true</code> in case the configuration is a baseline.
	 */
	public boolean isBaseline();

	/**
	 * Returns the ItemId of the parent stream.
	 * 
	 * @return the parent stream's item id or <code>null</code> if the
	 *         configuration has no parent stream.
	 */
	public String getParentStream();

	/**
	 * Returns the ItemId of the parent baseline.
	 * 
	 * @return the parent baseline's item id or <code>null</code> if the
	 *         configuration has no parent baseline.
	 */
	public String getParentBaseline();

	/**
	 * Returns the user who did the last modification of the configuration.
	 * <p>
	 * Clients are supposed to be prepared to receive <code>null</code>.
	 * 
	 * @return the last updating user.
	 */
	public IContributor getModifiedBy();

	/**
	 * Returns the time of the last configuration modification, or
	 * <code>null</code> in case the configuration was not modified.
	 * <p>
	 * Clients are supposed to be prepared to receive <code>null</code>.
	 * 
	 * @return the modification time.
	 */
	public Timestamp getLastModified();

	/**
	 * Returns the dependents of this configuration.
	 * 
	 * @return the dependents.
	 */
	public Collection<String> getDependents();

	/**
	 * Return the configuration's security context.
	 * <p>
	 * Clients are supposed to be prepared to receive <code>null</code>.
	 * 
	 * @return the security context or <code>null</code> if not set.
	 */
	public String getSecurityContext();
}
