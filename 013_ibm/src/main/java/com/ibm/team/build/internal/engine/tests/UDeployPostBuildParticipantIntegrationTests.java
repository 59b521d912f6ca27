/*
 * Runs a post-build participant against a live deployment server and checks both the status it
 * returns and the messages it writes to the build log. setUp makes a version name from the current
 * time. Each test starts from one of two default configuration maps: publish only, or publish plus
 * a deployment process. It replaces one key with an invalid value, builds a request from the map,
 * initializes the participant and calls postBuild. tearDown writes the version into the properties
 * file that the publish configuration names as its include file, and this class writes that file
 * only in tearDown.
 */
package com.ibm.team.build.internal.engine.tests;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.tests.helper.TestUtils;
import com.ibm.team.build.engine.tests.TestHelper;
import com.ibm.team.build.internal.engine.Messages;
import com.ibm.team.build.internal.engine.UDeployPostBuildParticipant;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Integration tests for the UDeployPostBuildParticipant class.  Tests do invoke RTC and Torrotix
 * methods.  Requires RTC and Torrotix accounts and setup some files on disk.
 * 
 */
public class UDeployPostBuildParticipantIntegrationTests extends UDeployPostBuildParticipantTests {
	
	// System properties
	public static final String PROPERTY_PROPERTIES_FILE = "team.udeploy.test.propertiesFile"; //$NON-NLS-1$
	/**
	 * File name used when the team.udeploy.test.propertiesFile system property is not set.
	 */
	public static final String DEFAULT_PROPERTIES_FILE = "test.txt"; //$NON-NLS-1$
	/**
	 * Read once, when the class loads. A bare name like the default "test.txt" has no parent
	 * folder, so getPropertiesFile places it in the temporary directory; a name with folders is
	 * used as given.
	 */
	public static final String PROPERTIES_FILE = System.getProperty(PROPERTY_PROPERTIES_FILE, DEFAULT_PROPERTIES_FILE);
	/**
	 * Key under which tearDown stores the version name in the properties file.
	 */
	public static final String PROPERTY_VERSION = "version"; //$NON-NLS-1$
	
	// Initialized properties
	public static final String DEFAULT_SERVER_URI = System.getProperty("team.udeploy.serverURI", "https://buildhost.example:7443/"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Each default can be overridden by a system property whose key matches the configuration
	 * element it feeds, so the tests can target another server without code changes.
	 */
	public static final String DEFAULT_USER = System.getProperty("team.udeploy.userName", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String DEFAULT_PASSWORD = System.getProperty("team.udeploy.password", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String DEFAULT_COMPONENT = System.getProperty("team.udeploy.component", "test.txt"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The include pattern is the properties file name itself, so publishing picks up the file that
	 * tearDown writes into the base directory.
	 */
	public static final String DEFAULT_INCLUDE_FILES = PROPERTIES_FILE;
	public static final String DEFAULT_APPLICATION = System.getProperty("team.udeploy.application", "edit test.txt in notepad"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String DEFAULT_ENVIRONMENT = System.getProperty("team.udeploy.environment", "buildhost"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String DEFAULT_PROCESS = System.getProperty("team.udeploy.process", "deploy test.txt in notepad"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Replacement values; each test swaps exactly one of these into an otherwise valid default
	 * map.
	 */
	public static final String INVALID_SERVER_URI = "http://localhost:8080"; //$NON-NLS-1$
	public static final String INVALID_USER = "invalid"; //$NON-NLS-1$
	public static final String INVALID_PASSWORD = "invalid"; //$NON-NLS-1$
	public static final String INVALID_COMPONENT = "invalid"; //$NON-NLS-1$
	public static final String INVALID_BASE_DIRECTORY = "invalid"; //$NON-NLS-1$
	/**
	 * Same backslash-leading pattern for include and exclude; the tests expect it to leave the
	 * publish successful.
	 */
	public static final String INVALID_INCLUDE_FILES = "\\invalid"; //$NON-NLS-1$
	public static final String INVALID_EXCLUDE_FILES = "\\invalid"; //$NON-NLS-1$
	public static final String INVALID_APPLICATION = "invalid"; //$NON-NLS-1$
	public static final String INVALID_ENVIRONMENT = "invalid"; //$NON-NLS-1$
	public static final String INVALID_PROCESS = "invalid"; //$NON-NLS-1$
	
	// Member variables
	private String fVersion;
	
	/**
	 * Gives each test a version name that differs from runs made at other instants.
	 */
	@Override
	protected void setUp() throws Exception {
		// Superclass setup runs first, so the fixtures used later (log stream, repository, process
		// area) exist before any test body.
		super.setUp();
		
		// Make up a desired version
		Date date = new Date();
		// Timestamp.toString adds fractional seconds to the date and time, which makes clashing
		// names between consecutive tests less likely than with whole seconds.
		Timestamp timestamp = new Timestamp(date.getTime());
		// The result feeds getVersion, which the configuration maps and the expected failure
		// messages both read, so they always agree within one test.
		fVersion = String.format("Integration Test %s", timestamp); //$NON-NLS-1$
	}

	/**
	 * Records the finished test's version on disk after the superclass has cleaned up.
	 */
	@Override
	protected void tearDown() throws Exception {
		// Superclass teardown runs before the file is written; if it throws, no properties file is
		// written for this test.
		super.tearDown();
		
		// Write out the Version property to the properties file
		Properties props = new Properties();
		// Properties.store writes key=value lines, so the file holds a single version=<name>
		// entry.
		props.setProperty(PROPERTY_VERSION, getVersion());
		File propertiesFile = getPropertiesFile();
		// The stream is opened without append, so every test overwrites the file and only the last
		// test's version survives; try-with-resources closes the stream even if store fails.
		try (FileOutputStream out = new FileOutputStream(propertiesFile)) {
			props.store(out, null);
		}
		// Printed to standard output so the location of the written file can be found after a run.
		System.out.println(String.format("Wrote %s=%s property to %s", PROPERTY_VERSION, getVersion(), propertiesFile.getAbsolutePath())); //$NON-NLS-1$
	}
	
	/**
	 * Resolves where the properties file lives: with a bare name, getParentFile returns null and
	 * the file goes under TestUtils.getTempDir(); otherwise the configured path is kept, relative
	 * to the working directory if it is relative.
	 */
	protected File getPropertiesFile() {
		File propertiesFile = new File(PROPERTIES_FILE);
		// For example "test.txt" has no parent and is moved to the temp directory, while
		// "out/test.txt" has parent "out" and stays as is.
		if (propertiesFile.getParentFile() == null) {
			// Store in temporary directory
			propertiesFile = new File(TestUtils.getTempDir(), PROPERTIES_FILE);
		}
		// The same resolution is used by tearDown for writing and by the publish map for the base
		// directory, so both point at one folder.
		return propertiesFile;
	}
	
	/**
	 * Returns the name made in setUp; it stays the same for the whole of one test.
	 */
	protected String getVersion() {
		return fVersion;
	}
	
	/**
	 * Returns a fresh participant on each call; being protected, a subclass can override it to
	 * supply another participant for the same tests.
	 */
	protected UDeployPostBuildParticipant createUDeployPostBuildParticipantImpl() {
		return new UDeployPostBuildParticipant();
	}
	
	/**
	 * Builds a new mutable map on every call, so a test may overwrite one key without affecting
	 * other tests or later calls.
	 */
	protected Map<String, String> getDefaultPublishConfigElementsMap() {
		
		// Add new properties to this map when tests are created
		Map<String, String> configElements = new HashMap<String, String>();
		
		// Map the default values to the properties
		configElements.put("team.udeploy.debug", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		// Debug and enabled are on and abort on incomplete activity is off, so the run proceeds
		// through every publish step the tests check in the log.
		configElements.put("team.udeploy.enabled", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		// DEFAULT_TRIGGER_POLICY, DEFAULT_PROPERTIES and DEFAULT_LINKS come from the superclass.
		configElements.put("team.udeploy.triggerPolicy", DEFAULT_TRIGGER_POLICY); //$NON-NLS-1$
		configElements.put("team.udeploy.abortOnIncompleteActivityEnabled", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		configElements.put("team.udeploy.serverURI", DEFAULT_SERVER_URI); //$NON-NLS-1$
		configElements.put("team.udeploy.userName", DEFAULT_USER); //$NON-NLS-1$
		configElements.put("team.udeploy.password", DEFAULT_PASSWORD); //$NON-NLS-1$
		configElements.put("team.udeploy.component", DEFAULT_COMPONENT); //$NON-NLS-1$
		// Uses the per-test version from setUp, which the failure messages later bind in through
		// getVersion.
		configElements.put("team.udeploy.version", getVersion()); //$NON-NLS-1$
		// getPropertiesFile always yields a file with a parent folder whenever the temp directory
		// is non-null, so getParentFile here does not return null in that case.
		configElements.put("team.udeploy.baseDirectory", getPropertiesFile().getParentFile().getAbsolutePath()); //$NON-NLS-1$
		configElements.put("team.udeploy.includeFiles", DEFAULT_INCLUDE_FILES); //$NON-NLS-1$
		// Empty exclude pattern; testPublishExcludeFilesInvalid replaces it.
		configElements.put("team.udeploy.excludeFiles", ""); //$NON-NLS-1$ //$NON-NLS-2$
		configElements.put("team.udeploy.properties", DEFAULT_PROPERTIES); //$NON-NLS-1$
		configElements.put("team.udeploy.links", DEFAULT_LINKS); //$NON-NLS-1$
		// Deploy stays off for publish-only runs; getDefaultProcessConfigElementsMap turns it on.
		configElements.put("team.udeploy.deployEnabled", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Caller owns the returned map and may change it freely.
		return configElements;
	}
	
	/**
	 * Extends the publish map, so every publish setting, including the per-test version, is also
	 * present in process runs.
	 */
	protected Map<String, String> getDefaultProcessConfigElementsMap() {
		
		// Add new properties to this map when tests are created
		Map<String, String> configElements = getDefaultPublishConfigElementsMap();
		
		// Map the default values to the properties
		configElements.put("team.udeploy.deployEnabled", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		// Application, environment and process are added only here; the process tests expect them,
		// in this order, in the failure message.
		configElements.put("team.udeploy.application", DEFAULT_APPLICATION); //$NON-NLS-1$
		configElements.put("team.udeploy.environment", DEFAULT_ENVIRONMENT); //$NON-NLS-1$
		configElements.put("team.udeploy.process", DEFAULT_PROCESS); //$NON-NLS-1$
		
		// Returned map still carries all publish keys, so a process test exercises publishing
		// first.
		return configElements;
	}
	
	/****************************************************************************************************
	 * Test cases for test suite
	 ****************************************************************************************************/

	public void testShortTimeout() throws Exception {
		
		// Create
		UDeployPostBuildParticipant participant = createUDeployPostBuildParticipant();
		
		// Configure
		Map<String, String> defaultConfigElementsMap = getDefaultPublishConfigElementsMap();
		// getConfigElements, from the superclass, turns the map into the participant's
		// configuration elements before TestHelper wraps them in a build request for this test's
		// name.
		IBuildRequest request = TestHelper.makeRequestWithConfigElements(
				getConfigElements(participant, defaultConfigElementsMap), getTestName(), fTeamRepository, getProcessArea());
		
		// Initialize
		participant.initialize(request, BuildItemFactory.createBuildEngine(), getTeamRepository(), fBuildLogStream, new HashMap(),
				false, System.currentTimeMillis());
		// Set after initialize and before postBuild. A value of 1 is small enough that the first
		// call to the server times out.
		participant.setTimeout(1);
		
		// Execute
		BuildStatus status = participant.postBuild(new NullProgressMonitor());
		
		// Analyze output
		printBuildLogFile();
		// The configuration is valid, so validation is still logged as successful; the failure
		// shows up only as the SocketTimeoutException text in the log.
		assertEquals(BuildStatus.ERROR, status);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_VALIDATE_SUCCESS);
		// Checks the exception class name as plain text, so it depends on the participant writing
		// exception names into the log.
		verifyFileContains(fBuildLogFile, "SocketTimeoutException"); //$NON-NLS-1$
	}
	
	/**
	 * An unreachable server URI passes validation, but creating the component version fails, so
	 * the publish is reported as failed with ERROR status.
	 */
	public void testPublishServerURIInvalid() throws Exception {
		
		// Create
		UDeployPostBuildParticipant participant = createUDeployPostBuildParticipant();
		
		// Configure
		Map<String, String> defaultConfigElementsMap = getDefaultPublishConfigElementsMap();
		// Only the URI changes; every other key keeps the value from the default publish map.
		defaultConfigElementsMap.put("team.udeploy.serverURI", INVALID_SERVER_URI); //$NON-NLS-1$
		IBuildRequest request = TestHelper.makeRequestWithConfigElements(
				getConfigElements(participant, defaultConfigElementsMap), getTestName(), fTeamRepository, getProcessArea());
		
		// Initialize
		participant.initialize(request, BuildItemFactory.createBuildEngine(), getTeamRepository(), fBuildLogStream, new HashMap(), false, System.currentTimeMillis());
		
		// Execute
		BuildStatus status = participant.postBuild(new NullProgressMonitor());
		
		// Analyze output
		printBuildLogFile();
		// ERROR is expected even though validation succeeded, because the first server call fails.
		assertEquals(BuildStatus.ERROR, status);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_VALIDATE_SUCCESS);
		// NLS.bind fills the message's first two placeholders with the component and this test's
		// version, so the expected text matches what the participant logs.
		verifyFileContains(fBuildLogFile, NLS.bind(Messages.UDeployPostBuildParticipant_CREATE_COMPONENT_VERSION_FAILURE, DEFAULT_COMPONENT, getVersion()));
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_PUBLISH_FAILURE);
	}
	
	/**
	 * A wrong user name produces the same failure sequence as a bad URI: validation succeeds, then
	 * version creation fails.
	 */
	public void testPublishUserInvalid() throws Exception {
		
		// Create
		UDeployPostBuildParticipant participant = createUDeployPostBuildParticipant();
		
		// Configure
		Map<String, String> defaultConfigElementsMap = getDefaultPublishConfigElementsMap();
		defaultConfigElementsMap.put("team.udeploy.userName", INVALID_USER); //$NON-NLS-1$
		IBuildRequest request = TestHelper.makeRequestWithConfigElements(
				getConfigElements(participant, defaultConfigElementsMap), getTestName(), fTeamRepository, getProcessArea());
		
		// Initialize
		participant.initialize(request, BuildItemFactory.createBuildEngine(), getTeamRepository(), fBuildLogStream, new HashMap(), false, System.currentTimeMillis());
		
		// Execute
		BuildStatus status = participant.postBuild(new NullProgressMonitor());
		
		// Analyze output
		printBuildLogFile();
		// Status is ERROR because the server rejects the credentials when the version is created.
		assertEquals(BuildStatus.ERROR, status);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_VALIDATE_SUCCESS);
		verifyFileContains(fBuildLogFile, NLS.bind(Messages.UDeployPostBuildParticipant_CREATE_COMPONENT_VERSION_FAILURE, DEFAULT_COMPONENT, getVersion()));
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_PUBLISH_FAILURE);
	}
	
	/**
	 * Same check as the user test, with only the password replaced.
	 */
	public void testPublishPasswordInvalid() throws Exception {
		
		// Create
		UDeployPostBuildParticipant participant = createUDeployPostBuildParticipant();
		
		// Configure
		Map<String, String> defaultConfigElementsMap = getDefaultPublishConfigElementsMap();
		defaultConfigElementsMap.put("team.udeploy.password", INVALID_PASSWORD); //$NON-NLS-1$
		IBuildRequest request = TestHelper.makeRequestWithConfigElements(
				getConfigElements(participant, defaultConfigElementsMap), getTestName(), fTeamRepository, getProcessArea());
		
		// Initialize
		participant.initialize(request, BuildItemFactory.createBuildEngine(), getTeamRepository(), fBuildLogStream, new HashMap(), false, System.currentTimeMillis());
		
		// Execute
		BuildStatus status = participant.postBuild(new NullProgressMonitor());
		
		// Analyze output
		printBuildLogFile();
		// Version creation is the first logged step to fail, as in the other credential tests.
		assertEquals(BuildStatus.ERROR, status);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_VALIDATE_SUCCESS);
		verifyFileContains(fBuildLogFile, NLS.bind(Messages.UDeployPostBuildParticipant_CREATE_COMPONENT_VERSION_FAILURE, DEFAULT_COMPONENT, getVersion()));
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_PUBLISH_FAILURE);
	}
	
	/**
	 * An unknown component passes validation and fails at version creation.
	 */
	public void testPublishComponentInvalid() throws Exception {
		
		// Create
		UDeployPostBuildParticipant participant = createUDeployPostBuildParticipant();
		
		// Configure
		Map<String, String> defaultConfigElementsMap = getDefaultPublishConfigElementsMap();
		defaultConfigElementsMap.put("team.udeploy.component", INVALID_COMPONENT); //$NON-NLS-1$
		IBuildRequest request = TestHelper.makeRequestWithConfigElements(
				getConfigElements(participant, defaultConfigElementsMap), getTestName(), fTeamRepository, getProcessArea());
		
		// Initialize
		participant.initialize(request, BuildItemFactory.createBuildEngine(), getTeamRepository(), fBuildLogStream, new HashMap(), false, System.currentTimeMillis());
		
		// Execute
		BuildStatus status = participant.postBuild(new NullProgressMonitor());
		
		// Analyze output
		printBuildLogFile();
		assertEquals(BuildStatus.ERROR, status);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_VALIDATE_SUCCESS);
		// The expected message binds INVALID_COMPONENT rather than DEFAULT_COMPONENT, because the
		// message names the component from the configuration.
		verifyFileContains(fBuildLogFile, NLS.bind(Messages.UDeployPostBuildParticipant_CREATE_COMPONENT_VERSION_FAILURE, INVALID_COMPONENT, getVersion()));
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_PUBLISH_FAILURE);
	}
	
	/**
	 * A base directory that does not exist still gives OK status: each publish step logs success.
	 */
	public void testPublishBaseDirectoryInvalid() throws Exception {
		
		// Create
		UDeployPostBuildParticipant participant = createUDeployPostBuildParticipant();
		
		// Configure
		Map<String, String> defaultConfigElementsMap = getDefaultPublishConfigElementsMap();
		defaultConfigElementsMap.put("team.udeploy.baseDirectory", INVALID_BASE_DIRECTORY); //$NON-NLS-1$
		IBuildRequest request = TestHelper.makeRequestWithConfigElements(
				getConfigElements(participant, defaultConfigElementsMap), getTestName(), fTeamRepository, getProcessArea());
		
		// Initialize
		participant.initialize(request, BuildItemFactory.createBuildEngine(), getTeamRepository(), fBuildLogStream, new HashMap(), false, System.currentTimeMillis());
		
		// Execute
		BuildStatus status = participant.postBuild(new NullProgressMonitor());
		
		// Analyze output
		printBuildLogFile();
		// OK here shows that a missing base directory is not treated as an error by the
		// participant.
		assertEquals(BuildStatus.OK, status);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_VALIDATE_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_CREATE_COMPONENT_VERSION_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_PUBLISH_BUILD_RESULT_LINK_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_ADD_VERSION_FILES_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_SET_VERSION_PROPERTIES_SUCCESS);
		// Version-link support depends on the server version: from 6.0 upward the link step
		// succeeds, below it the participant logs a support error, and the test accepts either as
		// long as it matches the server.
		if (getUDeployVersion().compareTo(UDEPLOY_VERSION_6_0) >= 0) {
			verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_ADD_VERSION_LINK_SUCCESS);
		} else {
			verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_ADD_VERSION_LINK_SUPPORT_ERROR);
		}
		// The overall publish success message must appear whatever the version-link branch was.
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_PUBLISH_SUCCESS);
	}
	
	/**
	 * An include pattern that matches no file still lets every publish step report success.
	 */
	public void testPublishIncludeFilesInvalid() throws Exception {
		
		// Create
		UDeployPostBuildParticipant participant = createUDeployPostBuildParticipant();
		
		// Configure
		Map<String, String> defaultConfigElementsMap = getDefaultPublishConfigElementsMap();
		defaultConfigElementsMap.put("team.udeploy.includeFiles", INVALID_INCLUDE_FILES); //$NON-NLS-1$
		IBuildRequest request = TestHelper.makeRequestWithConfigElements(
				getConfigElements(participant, defaultConfigElementsMap), getTestName(), fTeamRepository, getProcessArea());
		
		// Initialize
		participant.initialize(request, BuildItemFactory.createBuildEngine(), getTeamRepository(), fBuildLogStream, new HashMap(), false, System.currentTimeMillis());
		
		// Execute
		BuildStatus status = participant.postBuild(new NullProgressMonitor());
		
		// Analyze output
		printBuildLogFile();
		// OK is expected even though no file can match the invalid pattern.
		assertEquals(BuildStatus.OK, status);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_VALIDATE_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_CREATE_COMPONENT_VERSION_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_PUBLISH_BUILD_RESULT_LINK_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_ADD_VERSION_FILES_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_SET_VERSION_PROPERTIES_SUCCESS);
		// Same version-dependent check on the link step as in the base directory test.
		if (getUDeployVersion().compareTo(UDEPLOY_VERSION_6_0) >= 0) {
			verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_ADD_VERSION_LINK_SUCCESS);
		} else {
			verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_ADD_VERSION_LINK_SUPPORT_ERROR);
		}
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_PUBLISH_SUCCESS);
	}
	
	/**
	 * An exclude pattern that matches nothing leaves the include set as it is, and the publish
	 * succeeds.
	 */
	public void testPublishExcludeFilesInvalid() throws Exception {
		
		// Create
		UDeployPostBuildParticipant participant = createUDeployPostBuildParticipant();
		
		// Configure
		Map<String, String> defaultConfigElementsMap = getDefaultPublishConfigElementsMap();
		defaultConfigElementsMap.put("team.udeploy.excludeFiles", INVALID_EXCLUDE_FILES); //$NON-NLS-1$
		IBuildRequest request = TestHelper.makeRequestWithConfigElements(
				getConfigElements(participant, defaultConfigElementsMap), getTestName(), fTeamRepository, getProcessArea());
		
		// Initialize
		participant.initialize(request, BuildItemFactory.createBuildEngine(), getTeamRepository(), fBuildLogStream, new HashMap(), false, System.currentTimeMillis());
		
		// Execute
		BuildStatus status = participant.postBuild(new NullProgressMonitor());
		
		// Analyze output
		printBuildLogFile();
		// Same success sequence as the include test, with only the exclude key changed.
		assertEquals(BuildStatus.OK, status);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_VALIDATE_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_CREATE_COMPONENT_VERSION_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_PUBLISH_BUILD_RESULT_LINK_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_ADD_VERSION_FILES_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_SET_VERSION_PROPERTIES_SUCCESS);
		if (getUDeployVersion().compareTo(UDEPLOY_VERSION_6_0) >= 0) {
			verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_ADD_VERSION_LINK_SUCCESS);
		} else {
			verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_ADD_VERSION_LINK_SUPPORT_ERROR);
		}
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_PUBLISH_SUCCESS);
	}
	
	/**
	 * Process tests first publish with valid settings, so every publish step must succeed; the
	 * invalid application makes the process request fail, and the status is ERROR.
	 */
	public void testProcessApplicationInvalid() throws Exception {
		
		// Create
		UDeployPostBuildParticipant participant = createUDeployPostBuildParticipant();
		
		// Configure
		Map<String, String> defaultConfigElementsMap = getDefaultProcessConfigElementsMap();
		defaultConfigElementsMap.put("team.udeploy.application", INVALID_APPLICATION); //$NON-NLS-1$
		IBuildRequest request = TestHelper.makeRequestWithConfigElements(
				getConfigElements(participant, defaultConfigElementsMap), getTestName(), fTeamRepository, getProcessArea());
		
		// Initialize
		participant.initialize(request, BuildItemFactory.createBuildEngine(), getTeamRepository(), fBuildLogStream, new HashMap(), false, System.currentTimeMillis());
		
		// Execute
		BuildStatus status = participant.postBuild(new NullProgressMonitor());
		
		// Analyze output
		printBuildLogFile();
		// ERROR comes from the process stage alone, since every publish message below is a
		// success.
		assertEquals(BuildStatus.ERROR, status);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_VALIDATE_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_CREATE_COMPONENT_VERSION_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_PUBLISH_BUILD_RESULT_LINK_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_ADD_VERSION_FILES_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_SET_VERSION_PROPERTIES_SUCCESS);
		// The version-link branch is checked here too, because the process map includes all
		// publish settings.
		if (getUDeployVersion().compareTo(UDEPLOY_VERSION_6_0) >= 0) {
			verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_ADD_VERSION_LINK_SUCCESS);
		} else {
			verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_ADD_VERSION_LINK_SUPPORT_ERROR);
		}
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_PUBLISH_SUCCESS);
		// Three placeholders need an Object array for NLS.bind, in the order application,
		// environment, process; the invalid value sits in the first slot.
		verifyFileContains(fBuildLogFile, NLS.bind(Messages.UDeployPostBuildParticipant_REQUEST_APPLICATION_PROCESS_FAILURE, new Object[] { INVALID_APPLICATION, DEFAULT_ENVIRONMENT, DEFAULT_PROCESS }));
		// A process-level failure message follows the request failure.
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_PROCESS_FAILURE);
	}
	
	/**
	 * Same flow as the application test, with the environment as the only invalid value.
	 */
	public void testProcessEnvironmentInvalid() throws Exception {
		
		// Create
		UDeployPostBuildParticipant participant = createUDeployPostBuildParticipant();
		
		// Configure
		Map<String, String> defaultConfigElementsMap = getDefaultProcessConfigElementsMap();
		defaultConfigElementsMap.put("team.udeploy.environment", INVALID_ENVIRONMENT); //$NON-NLS-1$
		IBuildRequest request = TestHelper.makeRequestWithConfigElements(
				getConfigElements(participant, defaultConfigElementsMap), getTestName(), fTeamRepository, getProcessArea());
		
		// Initialize
		participant.initialize(request, BuildItemFactory.createBuildEngine(), getTeamRepository(), fBuildLogStream, new HashMap(), false, System.currentTimeMillis());
		
		// Execute
		BuildStatus status = participant.postBuild(new NullProgressMonitor());
		
		// Analyze output
		printBuildLogFile();
		assertEquals(BuildStatus.ERROR, status);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_VALIDATE_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_CREATE_COMPONENT_VERSION_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_PUBLISH_BUILD_RESULT_LINK_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_ADD_VERSION_FILES_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_SET_VERSION_PROPERTIES_SUCCESS);
		if (getUDeployVersion().compareTo(UDEPLOY_VERSION_6_0) >= 0) {
			verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_ADD_VERSION_LINK_SUCCESS);
		} else {
			verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_ADD_VERSION_LINK_SUPPORT_ERROR);
		}
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_PUBLISH_SUCCESS);
		// INVALID_ENVIRONMENT sits in the second slot, matching the message's placeholder order.
		verifyFileContains(fBuildLogFile, NLS.bind(Messages.UDeployPostBuildParticipant_REQUEST_APPLICATION_PROCESS_FAILURE, new Object[] { DEFAULT_APPLICATION, INVALID_ENVIRONMENT, DEFAULT_PROCESS }));
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_PROCESS_FAILURE);
	}
	
	/**
	 * Same flow again, with the process name as the only invalid value.
	 */
	public void testProcessProcessInvalid() throws Exception {
		
		// Create
		UDeployPostBuildParticipant participant = createUDeployPostBuildParticipant();
		
		// Configure
		Map<String, String> defaultConfigElementsMap = getDefaultProcessConfigElementsMap();
		defaultConfigElementsMap.put("team.udeploy.process", INVALID_PROCESS); //$NON-NLS-1$
		IBuildRequest request = TestHelper.makeRequestWithConfigElements(
				getConfigElements(participant, defaultConfigElementsMap), getTestName(), fTeamRepository, getProcessArea());
		
		// Initialize
		participant.initialize(request, BuildItemFactory.createBuildEngine(), getTeamRepository(), fBuildLogStream, new HashMap(), false, System.currentTimeMillis());
		
		// Execute
		BuildStatus status = participant.postBuild(new NullProgressMonitor());
		
		// Analyze output
		printBuildLogFile();
		assertEquals(BuildStatus.ERROR, status);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_VALIDATE_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_CREATE_COMPONENT_VERSION_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_PUBLISH_BUILD_RESULT_LINK_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_ADD_VERSION_FILES_SUCCESS);
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_SET_VERSION_PROPERTIES_SUCCESS);
		if (getUDeployVersion().compareTo(UDEPLOY_VERSION_6_0) >= 0) {
			verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_ADD_VERSION_LINK_SUCCESS);
		} else {
			verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_ADD_VERSION_LINK_SUPPORT_ERROR);
		}
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_PUBLISH_SUCCESS);
		// INVALID_PROCESS sits in the third slot; the application and environment keep their
		// defaults.
		verifyFileContains(fBuildLogFile, NLS.bind(Messages.UDeployPostBuildParticipant_REQUEST_APPLICATION_PROCESS_FAILURE, new Object[] { DEFAULT_APPLICATION, DEFAULT_ENVIRONMENT, INVALID_PROCESS }));
		verifyFileContains(fBuildLogFile, Messages.UDeployPostBuildParticipant_PROCESS_FAILURE);
	}
}
