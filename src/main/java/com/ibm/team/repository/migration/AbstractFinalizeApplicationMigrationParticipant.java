package com.ibm.team.repository.migration;

import com.ibm.team.repository.migration.finalize.IFinalizeApplicationMigrationParticipant;
import com.ibm.team.repository.service.AbstractService;

/**
 * Base class of the services that components contribute to finish the migration of an
 * application: the registry of these participants gives each the name and id of its extension.
 */
public abstract class AbstractFinalizeApplicationMigrationParticipant extends AbstractService implements IFinalizeApplicationMigrationParticipant {

	private volatile String name;

	private volatile String id;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
