/*
 * Declares lookups for whether a URL string has an alias, and what it is.
 */
package com.ibm.team.repository.service.internal;

public interface IUrlAliasMappingService {

    String getMappedUrlAlias(String urlString);

    boolean doesUrlHaveAlias(String urlString);
}
