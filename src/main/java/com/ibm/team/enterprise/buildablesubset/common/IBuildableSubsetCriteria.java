package com.ibm.team.enterprise.buildablesubset.common;

import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * Represents criteria that conform a buildable subset.
 * 
 *
 */
public interface IBuildableSubsetCriteria {
	
	/**
	 * Return the UUID of this criteria.
	 * 
	 * @return the UUID if available.
	 */
	public UUID getUUID();
	
	/**
	 * Sets the UUID for this criteria.
	 * 
	 * @param newUUID for this criteria.
	 */
	public void setUUID(UUID newUUID);
	
	/**
	 * Return the buildable subset in this criteria. This might or might no be defined.
	 * This means the criteria might be standalone or linked to a buildable subset that
	 * job wise is the most important thing.
	 * 
	 * @return a buildable subset or <code>null</code>.
	 */
	public IBuildableSubset getSubset();
	
	/**
	 * Sets the subset that this criteria is part of. 
	 * 
	 * @param subset the buildable subset.
	 */
	public void setSubset(IBuildableSubset subset);
	
	/**
	 * Checks and return <code>true</code> if this criteria is dynamic. Meaning
	 * that the list of buildable files might change automatically with new files
	 * being identified that fit them to linked build definitions. Not dynamic means
	 * that the list of buildable files is static and fully controlled by the criteria
	 * user.
	 * 
	 * @return <code>true</code> if dynamic, otherwise <code>false</code>.
	 */
	public boolean isDynamic();
	
	/**
	 * Sets to the criteria if it is dynamic or not.
	 * 
	 * @param newFlag for the dynamic property
	 */
	public void setDynamic(boolean newFlag);
	
	/**
	 * Return the list of buildable files that need to be built from this criteria.
	 * 
	 * @return a non <code>null</code> list of buildable files or an empty list it 
	 * no buildable files are resolved yet.
	 */
	public List<IBuildableFileDesc> getBuildableFileDescs();
	
	/**
	 * This corresponds to whether buildable file claims this buildable file by virtue of its type or extension
	 * @param buildableFileDesc
	 */
	public boolean isReferencedBy(IBuildableFileDesc buildableFileDesc);
	
	/**
	 * Reconcile want other criteria might want to propose to this one in the form
	 * of a valid criteria.
	 * @param newCriteria the new criteria proposal for this one to change
	 * @return should return <code>true</code> if this critrea needs to be updated
	 * with the new one, otherwise <code>false</code>.
	 */
	public boolean reconcile(IBuildableSubsetCriteria newCriteria);
	
	/**
	 * @return a complete object used to compute buildable files
	 */
	public Object deref(String buildDefUUID);
	
}
