/*
 * Adapts the JPI mapping service to the dashboard processor's URI hook, turning each JPI into a
 * URL through the service given at construction.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.service.internal.jfs.DashboardProcessor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

/**
 * Uses the JPI Mapping service to process the JPIs.
 */
class JPIToURLProcessor implements DashboardProcessor.URIProcessor {
    private final IJPIMappingService mappingsService;

    public JPIToURLProcessor(IJPIMappingService mappingsService) {
        this.mappingsService = mappingsService;
    }

    @Override
    public String processURI(String jpi) {
        try {
            return mappingsService.jpiToUrl(jpi);
        } catch (TeamRepositoryException e) {
            // processURI declares no checked exceptions, so the repository exception is rethrown
            // wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
