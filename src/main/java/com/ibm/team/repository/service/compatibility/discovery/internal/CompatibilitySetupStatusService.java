/*
 * Answers whether setup has been run by asking the Jazz Team Server's setup configuration REST
 * service over HTTP, using the inherited JTS URL and send helper.
 */
package com.ibm.team.repository.service.compatibility.discovery.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.compatibility.AbstractCompatibilityService;
import com.ibm.team.repository.service.compatibility.discovery.ICompatibilitySetupStatusService;

import org.apache.http.client.methods.HttpGet;

public class CompatibilitySetupStatusService extends AbstractCompatibilityService implements ICompatibilitySetupStatusService{

  @Override
  public boolean hasSetupBeenRun() throws TeamRepositoryException {
    // Without a JTS URL, setup is treated as not run
    String jtsUrl = getJtsUrl();
    if (jtsUrl == null) {
      return false;
    }
    // The service path has no leading slash, so a valid request URL needs the JTS URL to end with
    // one; the method segment supplies its own slash.
    HttpGet request = new HttpGet(jtsUrl + SETUP_CONFIGURATION_REST_SERVICE + HAS_SETUP_BEEN_COMPLETED_METHOD);
    // The response body is deserialized as a Boolean and unboxed.
    Boolean result = (Boolean) send(request, Boolean.class);
    return result.booleanValue();
  }
  
  private static final String SETUP_CONFIGURATION_REST_SERVICE = "service/com.ibm.team.repository.service.setup.ISetupConfigurationRestService";
  
  private static final String HAS_SETUP_BEEN_COMPLETED_METHOD = "/hasSetupBeenCompleted";
  
}
