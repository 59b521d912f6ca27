/*
 * Checks for and opens stored content by string id; both calls may throw IOException.
 */
package com.ibm.team.repository.service.internal;

import java.io.IOException;
import java.io.InputStream;

public interface IContentLocator {

    public boolean contentExists(String id) throws IOException;

    public InputStream getInputStream(String id) throws IOException;

}
