/*
 * Read-only view of the test configuration. It covers server and fronting-server locations, user
 * and admin credentials, mode flags, proxy, test report database, tracing framework and test model
 * cache settings, plus a Repository to connect with.
 */
package com.ibm.rdm.client.api.tests;

import com.ibm.rdm.client.api.Repository;

import java.io.File;
import java.net.URL;
import java.util.Properties;

public interface ITestProperties {

	/**
	 * Exposes the raw Properties alongside the typed getters below.
	 */
	public Properties getProperties();

	public abstract String getServer();

	public abstract String getJfsServer();

	public abstract String getServerDir();

	public abstract String getFrontingServerConfDir();

	public abstract URL getFrontingServerConfUrl();

	public abstract String getUser();

	public abstract String getUserDisplayName();

	public abstract String getUserPassword();

	public abstract String getAdminUser();

	public abstract String getAdminPassword();

	public abstract boolean isBuildMode();

	public abstract boolean isBaselineMode();

	public abstract boolean isViewServiceClientDebug();

	public abstract boolean isPerformance();

	public abstract File getPerformanceResultsFile();

	public abstract String getAdditionalDirectTo();

	public abstract String getEmailAddress();

	/**
	 * Tests get their default connection here, as OauthAuthenticationTracingTest does through
	 * TestProperties.getInstance().getRepository().
	 */
	public abstract Repository getRepository();

	public abstract String getTeamServerPropertiesFile();
	
	public abstract String getServerController();
	
	public abstract String getTestReportJdbcDriver();
	
	public abstract String getTestReportJdbcLocation();
	
	public abstract String getTestReportJdbcPassword();
	
	public abstract boolean getVerifyTrackAndDelete();

	public abstract boolean getExecuteAsOslc();
	
	public abstract int getTestTaskTrackerMaxIterations();
	
	public abstract boolean getIsHTTPProxyOn();
	
	public abstract String getProxyHostName();
	
	public abstract int getProxyPort();
	
	public abstract boolean isTracingFrameworkOn();
	
	public abstract boolean isTracingFrameworkDocumentOnly();
	
	public abstract boolean isTracingFrameworkDisableSource();
	
	public abstract boolean isTracingFrameworkGenerateTOC();

	public abstract boolean isTestModelCacheEnabled();
	
	public abstract String getTestModelCacheDir();
	
	/**
	 * Goes together with isTestModelCacheEnabled and getTestModelCacheDir; AllAutomatedTests still
	 * expires one cache explicitly before each test.
	 */
	public abstract long getTestModelCacheExpirySeconds();
	
	public abstract String getTracingFrameworkOutputDir();
}
