/*
 * Pairs a boolean check for pending migration with the call that performs it.
 */
package com.ibm.team.enterprise.metadata.migration.service;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IMetadataMigrationService
{
  public boolean needMigration();

  /**
   * Failure surfaces as a thrown TeamRepositoryException, not a return value.
   */
  public void migrate() throws TeamRepositoryException;
}
