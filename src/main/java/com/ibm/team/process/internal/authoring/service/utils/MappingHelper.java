/*
 * Static wrappers around IJPIMappingService that convert URLs to JPIs and back, rethrowing
 * TeamRepositoryException as ProcessAuthoringException so callers handle one exception type.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

public class MappingHelper {

    public static final String toJpi(final String url, final IJPIMappingService mappingService) throws ProcessAuthoringException {
        try {
            // The result is returned exactly as the mapping service gives it; no null or empty
            // check is made here.
            return mappingService.urlToJpi(url);
        } catch (TeamRepositoryException e) {
            throw new ProcessAuthoringException(e);
        }
    }

    public static final String toUrl(final String jpi, final IJPIMappingService mappingService) throws ProcessAuthoringException {
        try {
            return mappingService.jpiToUrl(jpi);
        } catch (TeamRepositoryException e) {
            throw new ProcessAuthoringException(e);
        }
    }

}
