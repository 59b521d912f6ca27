/*
 * Declares what a migration task exposes: identity and priority, the service classes and other
 * task IDs it needs, an init step taking its context, and the migrate, completeMigration and
 * hasMigrationCompleted steps, which may throw TeamRepositoryException.
 */
package com.ibm.team.enterprise.services.common.migration;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

public interface IMigrationTask {

	public String getId();
	public void setId(String id);
	public String getName();
	public void setName(String name);
	public int getPriority();
	public void setPriority(int priority);
	public void addRequiredService(String classname);
	public List<String> getRequiredServices();
	public void addDependency(String id);
	public List<String> getDependencies();

	public boolean migrate() throws TeamRepositoryException;
	public void completeMigration() throws TeamRepositoryException;
	public boolean hasMigrationCompleted();
	public void init(IMigrationTaskContext context);
}
