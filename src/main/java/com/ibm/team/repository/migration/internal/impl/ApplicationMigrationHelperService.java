/*
 * Holds the id and name of the application that was migrated, for migration components to set and
 * read back later. Each value is written by its own setter and read by its own getter, all under
 * this object's monitor, so a reader on another thread sees the last value written. A getter
 * returns null until its setter has been called.
 */
package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.migration.IApplicationMigrationHelperService;
import com.ibm.team.repository.service.AbstractService;

/**
 * Service for migrated application name and id.
 */

@ServiceName("ApplicationMigrationHelperService")

@Comment("This service is used by the migration components to provide the name and id of the application that was migrated during offline migration. ")

@ServiceDescription(
		"Service for migrated application name and id. </br>"
				+ "This class implements IApplicationMigrationHelperService. The javadoc for that Interface contains the relevant method information. </br>"
				+ "This class extends AbstractService. </br>")

@ServiceMotivation(" Migrated application identification.")
@ArchitecturalComment("Migration Architecture.")

@Visibility("public")
public class ApplicationMigrationHelperService extends AbstractService implements IApplicationMigrationHelperService  {

	/**
	 * Both fields are read and written only inside synchronized(this) blocks.
	 */
	private String applicationId;
	private String applicationName;
	
	@Override
	@Comment("Provides id of migrated application")
	public String getIdOfApplicationMigrated() {
		synchronized(this) {
			return applicationId;
		}
	}

	@Override
	@Comment("Accepts id of migrated application")
	public void setIdOfApplicationMigrated(String applicationId) {
		// Null is rejected before the lock is taken, so the stored id is never changed back to
		// null once set.
		if(applicationId == null) {
			throw new IllegalArgumentException("Application Id must not be null");
		}
		synchronized(this) {
			this.applicationId = applicationId;
		}
	}

	@Override
	@Comment("Accepts name of migrated application")
	public void setNameOfApplicationMigrated(String name) {
		// Same rule as the id: a null name throws IllegalArgumentException and leaves any earlier
		// name in place.
		if(name == null) {
			throw new IllegalArgumentException("Application name must not be null");
		}
		synchronized(this) {
			this.applicationName = name;
		}
	}

	@Override
	@Comment("Provides name of migrated application")
	public String getNameOfApplicationMigrated() {
		synchronized(this) {
			return applicationName;
		}
	}

}
