/*
 * Setup step that resolves userState.projectArea. It fetches the repository's project areas and
 * takes the one named userState.projectName, or the first one when the name is "unset". It throws
 * if no area ends up chosen.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseSetupTask;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProjectArea;

import java.util.Iterator;
import java.util.List;

public class WorkItemSetup
  extends RTCBaseSetupTask
{
  @Override
  protected void customSetup() throws Exception {
    // A leading underscore marks an id rather than a name, so fatalError is set before throwing.
    if( userState.projectName.startsWith( "_" )) {
      baseUserState.fatalError = true;
      throw new Exception("WorkItemSetup streamId must be stream name not id");
    }
    IProcessItemService psvc = (IProcessItemService) userState.teamRepository.getClientLibrary(IProcessItemService.class);
    List projects = psvc.findAllProjectAreas( IProcessClientService.ALL_PROPERTIES, m_monitor );
    Iterator pi = projects.iterator();
    // If the projectName is not set, then use first one
    if( !userState.projectName.equals("unset")) {
      while( pi.hasNext() ) {
        IProjectArea data = (IProjectArea) pi.next();
        if( data.getName().equals( userState.projectName )) {
          userState.projectArea = data;
          break;
        }
      }
    }

    // The iterator still has items here only when the name was "unset"; after a failed search it
    // is exhausted, so no fallback happens.
    if( userState.projectArea == null && pi.hasNext() ) {
      userState.projectArea = (IProjectArea) pi.next();
    }

    if( userState.projectArea == null ) {
      throw new Exception("Unknown project area: " + userState.projectName );
    }
  }

}
