package com.ibm.team.enterprise.systemdefinition.common;

/**
 * A system definition as builds read it: the common part of language definitions, translators,
 * resource definitions and search paths of one platform.
 */
public interface ISystemDefinition {

	/**
	 * The platforms that system definitions are written for.
	 */
	public enum Platform {
		zos, ibmi
	}

	String getName();

	void setName(String name);

	String getDescription();

	/**
	 * @return the name of the {@link Platform} the definition is written for
	 */
	String getPlatform();

	String getProjectAreaUuid();

	void setProjectAreaUuid(String projectAreaUuid);

	/**
	 * @return the text form of the item id of the definition
	 */
	String getUuid();

	/**
	 * @return the text form of the state id of the definition
	 */
	String getStateId();

	/**
	 * @return the kind of definition, such as "translator" or "resourcedefinition"
	 */
	String getType();

	boolean isArchived();

	boolean isIgnoredOnceForBuild();

	void setIgnoredOnceForBuild(boolean ignoredOnceForBuild);

	boolean isMigrated();

	boolean isNew();

	void setIsNew(boolean isNew);

	boolean isNonImpacting();

	void setUuid(String uuid);

	void setStateId(String stateId);

	void setDescription(String description);

	void setArchived(boolean archived);

	void setMigrated(boolean migrated);

	void setNonImpacting(boolean nonImpacting);
}
