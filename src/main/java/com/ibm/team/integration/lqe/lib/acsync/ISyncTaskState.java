package com.ibm.team.integration.lqe.lib.acsync;

import com.ibm.team.integration.lqe.lib.acsync.accesscontext.AccessContext;

import java.io.IOException;

/**
 * Defines the persistence interface needed by the SyncTask to keep track of runs
 */
public interface ISyncTaskState {
  /**
   * Returns the time the given context was last updated by the synchronizer.
   *
   * @param ctx The access context we care about.
   * @return The update time, or null if this is the first run for the context
   */
  public Long getContextModificationTime(AccessContext ctx);

  /**
   * Records the new last update time for the given context to the given new time.
   *
   * @param ctx      The access context we care about.
   * @param modTime  The new last update timestamp
   * @throws IOException If the data could not be persisted to storage
   */
  public void setContextModificationTime(AccessContext ctx, long modTime) throws IOException;

  /**
   * Returns the version of the user group member list we were last working with for the access context, returns
   * null if no version is recorded.
   *
   * @param context   The access context we care about.
   * @return The user group member version for the given context, or null
   */
  public String getUserGroupMemberVersion(AccessContext context);

  /**
   * Records the latest version of the user group member list for the access context.
   *
   * @param context       An access context
   * @param version       The version to record.
   * @throws IOException  If the data could not be persisted to storage.
   */
  public void setUserGroupMembersVersion(AccessContext context, String version) throws IOException;
}
