/*
 * Gives migration tasks a shared base that stores their ID, name, priority, required service class
 * names and dependency task IDs, and reaches services through a context. A runner must call init
 * with a context before a subclass calls getService, because getService reads the context field
 * directly and would fail on null. Subclasses still supply migrate, completeMigration and
 * hasMigrationCompleted.
 */
package com.ibm.team.enterprise.services.common.migration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractMigrationTask implements IMigrationTask {

	protected String id;
	protected String name;
	protected int priority;

	// The required service Class names to execute this task
	protected List<String> requiredServices;
	// Dependencies on other migration task IDs
	protected List<String> dependencies;

	// Context used to provide on-demand access to any services or objects needed by the task
	protected IMigrationTaskContext context;

	@Override
	public void init(IMigrationTaskContext context) {
		this.context = context;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public void addRequiredService(String classname) {
		// The list is created on first add, so a task with no required services keeps a null field
		// and the getter answers with an empty list instead.
		if (requiredServices == null) {
			requiredServices = new ArrayList<String>();
		}
		requiredServices.add(classname);
	}

	@Override
	public List<String> getRequiredServices() {
		if (requiredServices == null) {
			return Collections.emptyList();
		} else {
			// Returns the stored list itself, so changes made through it show up in this task; the
			// empty-list case returned above is immutable.
			return requiredServices;
		}
	}

	@Override
	public void addDependency(String id) {
		// Created lazily like requiredServices; duplicate IDs are kept as added.
		if (dependencies == null) {
			dependencies = new ArrayList<String>();
		}
		dependencies.add(id);
	}

	@Override
	public List<String> getDependencies() {
		if (dependencies == null) {
			return Collections.emptyList();
		} else {
			return dependencies;
		}
	}

	protected final <T> T getService(Class<T> clazz) {
		return context.getService(clazz);
	}
}
