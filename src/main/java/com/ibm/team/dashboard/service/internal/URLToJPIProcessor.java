/*
 * Adapts the JPI mapping service to DashboardProcessor.URIProcessor by converting each URL to a
 * JPI. Any TeamRepositoryException is rethrown wrapped in a RuntimeException, because processURI
 * declares no checked exceptions.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.service.internal.jfs.DashboardProcessor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

class URLToJPIProcessor implements DashboardProcessor.URIProcessor {

  private final IJPIMappingService mappingsService;

  public URLToJPIProcessor(IJPIMappingService mappingsService) {
    this.mappingsService = mappingsService;
  }

  public String processURI(String url) {
    try {
      return mappingsService.urlToJpi(url);
    } catch (TeamRepositoryException e) {
      throw new RuntimeException(e);
    }
  }

}
