/*
 * Supplies a fixed password in place of a lookup: the class hands its seven services straight to
 * RTC and overrides one method. The override takes a working copy of the given engine, sets the
 * password property under the brinonix engine configuration element to a literal, and returns that
 * copy, so callers get a configured engine without any fetch.
 */
package com.ibm.rational.brinonix.team.internal.service.tests;

import com.ibm.rational.brinonix.team.internal.service.RTC;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.internal.common.ITeamBuildScmService;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.service.IInternalTeamBuildRequestService;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

@SuppressWarnings("restriction")
public class MockRTC extends RTC
{
  public MockRTC(IRepositoryItemService itemSvc,
                           ITeamBuildService buildSvc,
                           IInternalTeamBuildService interalBuildSvc,
                           IInternalTeamBuildRequestService requestSvc,
                           IServerQueryService queryService, 
                           IContentService contentService,
                           ITeamBuildScmService scmService) {
    // Every service is passed unchanged to RTC; the class keeps no fields of its own.
    super(itemSvc, buildSvc, interalBuildSvc, requestSvc, queryService, contentService, scmService);
  }
  

  // skip fetching and replace with known value
  @Override
  public IBuildEngine fillInSecretPasswordIfNeeded(IBuildEngine buildEngine, boolean checkKeyPropertiesNotChanged) throws TeamRepositoryException {
    // The property is written to the working copy, and that copy is what gets returned.
    IBuildEngine engineCopy = (IBuildEngine) buildEngine.getWorkingCopy();
    engineCopy.setConfigurationProperty("com.ibm.rational.connector.brinonix.engine", "com.ibm.rational.connector.brinonix.password", "FETCHED_CLEARTEXT_PASSWORD");
    return engineCopy;
  }
  
}
