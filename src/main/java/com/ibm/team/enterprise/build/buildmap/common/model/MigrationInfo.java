/*
 * Migration progress record held as a simple item: a start time, three int counters, a build
 * definition handle, a state and a long duration, each attribute with get, set, unset and isSet
 * methods.
 */
package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.repository.common.model.SimpleItem;

import java.sql.Timestamp;

public interface MigrationInfo extends SimpleItem, MigrationInfoHandle {

	Timestamp getStartTime();

	void setStartTime(Timestamp newStartTime);

	void unsetStartTime();

	boolean isSetStartTime();

	/**
	 * Remaining, processed and migrated are independent int attributes; nothing here ties their
	 * values together.
	 */
	int getRemaining();

	void setRemaining(int newRemaining);

	void unsetRemaining();

	boolean isSetRemaining();

	int getProcessed();

	void setProcessed(int newProcessed);

	void unsetProcessed();

	boolean isSetProcessed();

	int getMigrated();

	void setMigrated(int newMigrated);

	void unsetMigrated();

	boolean isSetMigrated();

	IBuildDefinitionHandle getBuildDefinition();

	void setBuildDefinition(IBuildDefinitionHandle newBuildDefinition);

	void unsetBuildDefinition();

	boolean isSetBuildDefinition();

	/**
	 * Uses the same MigrationState type the migration info service returns as its minimum state.
	 */
	MigrationState getState();

	void setState(MigrationState newState);

	void unsetState();

	boolean isSetState();

	long getDuration();

	void setDuration(long newDuration);

	void unsetDuration();

	boolean isSetDuration();

} // MigrationInfo
