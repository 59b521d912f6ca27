/*
 * Common contract for converting one model object into its counterpart.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.common;

/**
 * Generic migrator interface
 *
 */
public interface IMigrator {

	public Object migrate(Object object);
	
}
