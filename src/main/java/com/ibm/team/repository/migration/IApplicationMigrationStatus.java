package com.ibm.team.repository.migration;

/**
 * Item that records the status of migration per application.
 */
public interface IApplicationMigrationStatus {
}
