/*
 * Serves trial license properties from one in-memory Properties object; the copying constructor
 * fills it once from another manager's loadProperties.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.util.Properties;

public class InMemoryTrialLicenseManager extends TrialLicenseManager {
	private Properties propertiesCache = new Properties();
	
	public InMemoryTrialLicenseManager() {
	}
	
	public InMemoryTrialLicenseManager(TrialLicenseManager copyFrom) throws IOException, TeamRepositoryException {
        this();
        Properties properties = copyFrom.loadProperties();
        propertiesCache.putAll(properties);		
	}
	
	@Override
	protected Properties loadProperties() throws IOException, TeamRepositoryException {
		return propertiesCache;
	}
}
