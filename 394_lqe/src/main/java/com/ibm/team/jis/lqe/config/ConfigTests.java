/*
 * Checks how LQEFileConfigurationBuilder finds a properties file through the system properties
 * "lqe.config.location" and "JAZZ_HOME". Before any test runs, initialize writes lqe.properties
 * with a known key into the test configuration directory; after all tests, clean deletes it. Each
 * test sets one or both properties to the directory's URI (or a damaged form of it), calls the
 * builder, and clears the properties in finally so no later test inherits them. When a
 * configuration is expected, validateConfig checks the known key. It also shows that separate
 * builds do not share unsaved changes and that save persists them.
 */
package com.ibm.team.jis.lqe.config;

import com.ibm.team.jis.lqe.config.utils.LQEFileConfigurationBuilder;
import com.ibm.team.jis.lqe.testutils.TestUtils;

import java.io.File;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests for LQE configuration.
 *
 */
public class ConfigTests {

	/** Instance state */
	private String configDirUri;
	
	/** Statics */
	private static final String CONTEXT_ROOT = "lqe"; //$NON-NLS-1$
	private static final String PROP_FILE_NAME = "lqe.properties"; //$NON-NLS-1$
		
	/**
	 * Creates this {@link ConfigTests} instance testing all priority of search locations.
	 */
	public ConfigTests()
			throws Exception {
		// File.toURI gives a file: URI string, with a trailing slash when the directory exists,
		// used as the value of both system properties.
		configDirUri = TestUtils.getTestConfigDir().toURI().toString();
	}
	
	@BeforeClass
	public static void initialize() throws ConfigurationException {
		TestUtils.enableTestLogging();
		
		File file = new File(TestUtils.getTestConfigDir(), PROP_FILE_NAME);
		PropertiesConfiguration configuration = new PropertiesConfiguration(file);
		// validateConfig asserts this exact value, so the two must change together.
		configuration.addProperty("jts.consumerKey", "CONSUMER_KEY_PLACEHOLDER"); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.save();
	}
	
	@AfterClass
	public static void clean() {
		File file = new File(TestUtils.getTestConfigDir(), PROP_FILE_NAME);
		TestUtils.deleteFileOrDir(file);
	}
	
	/*-------------------------------------------------------------------------------------------
	 * Begin tests
	 *------------------------------------------------------------------------------------------*/
	@Test
	public final void testNoSystemProp() {
		// Relies on every other test clearing both system properties; with neither set the builder
		// must return null.
		Assert.assertNull(LQEFileConfigurationBuilder.buildLQEConfiguration(CONTEXT_ROOT, PROP_FILE_NAME));
	}
	
	@Test
	public final void testInvalidURL() { 
		try {
			// The "zzz" prefix breaks the URI scheme, so no file can be located and null is
			// expected.
			System.setProperty("lqe.config.location", "zzz" + configDirUri); //$NON-NLS-1$ //$NON-NLS-2$
			
			Assert.assertNull(LQEFileConfigurationBuilder.buildLQEConfiguration(CONTEXT_ROOT, PROP_FILE_NAME));
		} finally {
			System.clearProperty("lqe.config.location"); //$NON-NLS-1$
		}
	}
	
	@Test
	public final void testValidConfDirInvalidFileName() {
		try {
			System.setProperty("lqe.config.location", configDirUri); //$NON-NLS-1$
			
			// The directory resolves but no such file exists there, so the builder must return
			// null.
			Assert.assertNull(LQEFileConfigurationBuilder.buildLQEConfiguration(CONTEXT_ROOT, "blah.properties")); //$NON-NLS-1$
		} finally {
			System.clearProperty("lqe.config.location"); //$NON-NLS-1$
		}
	}
	
	@Test
	public final void testValidConfDirBlankFileName() throws ConfigurationException {
		try {
			System.setProperty("lqe.config.location", configDirUri); //$NON-NLS-1$
			
			// An empty file name is still expected to produce the configuration written by
			// initialize.
			FileConfiguration config = LQEFileConfigurationBuilder.buildLQEConfiguration(CONTEXT_ROOT, ""); //$NON-NLS-1$
			
			validateConfig(config);
		} finally {
			System.clearProperty("lqe.config.location"); //$NON-NLS-1$
		}
	}
	
	@Test
	public final void testValidJazzHomeInvalidFileName() {
		try {
			System.setProperty("JAZZ_HOME", configDirUri); //$NON-NLS-1$
			
			Assert.assertNull(LQEFileConfigurationBuilder.buildLQEConfiguration(CONTEXT_ROOT, "blah.properties")); //$NON-NLS-1$
		} finally {
			System.clearProperty("JAZZ_HOME"); //$NON-NLS-1$
		}
	}
	
	@Test
	public final void testValidJazzHomeNoContext() throws ConfigurationException {
		try {
			System.setProperty("JAZZ_HOME", configDirUri); //$NON-NLS-1$
			
			// An empty context root under JAZZ_HOME must still find the file.
			FileConfiguration config = LQEFileConfigurationBuilder.buildLQEConfiguration("", PROP_FILE_NAME); //$NON-NLS-1$
			
			validateConfig(config);
		} finally {
			System.clearProperty("JAZZ_HOME"); //$NON-NLS-1$
		}
	}
	
	@Test
	public final void testValidJazzHomeWithContext() throws ConfigurationException {
		try {
			System.setProperty("JAZZ_HOME", configDirUri); //$NON-NLS-1$
			
			FileConfiguration config = LQEFileConfigurationBuilder.buildLQEConfiguration(CONTEXT_ROOT, PROP_FILE_NAME);
			
			validateConfig(config);
		} finally {
			System.clearProperty("JAZZ_HOME"); //$NON-NLS-1$
		}
	}
	
	@Test
	public final void testBothSystemPropertiesSet() throws ConfigurationException {
		try {
			// Only checks that a configuration is found when both are set, not which property
			// wins.
			System.setProperty("JAZZ_HOME", configDirUri); //$NON-NLS-1$
			System.setProperty("lqe.config.location", configDirUri); //$NON-NLS-1$
			
			FileConfiguration config = LQEFileConfigurationBuilder.buildLQEConfiguration(CONTEXT_ROOT, PROP_FILE_NAME);
						
			validateConfig(config);
		} finally {
			System.clearProperty("JAZZ_HOME"); //$NON-NLS-1$
			System.clearProperty("lqe.config.location"); //$NON-NLS-1$
		}
	}
	
	/*-------------------------------------------------------------------------------------------
	 * Helpers
	 *------------------------------------------------------------------------------------------*/
	private void validateConfig(FileConfiguration config) throws ConfigurationException {
		Assert.assertNotNull(config);
		Assert.assertEquals("CONSUMER_KEY_PLACEHOLDER", config.getString("jts.consumerKey")); //$NON-NLS-1$ //$NON-NLS-2$
		// A change made only in memory on this instance.
		config.setProperty("test", "newval"); //$NON-NLS-1$ //$NON-NLS-2$
		Assert.assertEquals("newval", config.getString("test")); //$NON-NLS-1$ //$NON-NLS-2$
		
		config = LQEFileConfigurationBuilder.buildLQEConfiguration(CONTEXT_ROOT, PROP_FILE_NAME);
		// A fresh build must not see the unsaved change, so each build reads its own copy from
		// disk.
		Assert.assertNull(config.getString("test")); //$NON-NLS-1$
		config.setProperty("test", "newval"); //$NON-NLS-1$ //$NON-NLS-2$		
		// Saving writes the change to the shared file, so the next build sees it.
		config.save();
		
		config = LQEFileConfigurationBuilder.buildLQEConfiguration(CONTEXT_ROOT, PROP_FILE_NAME);
		Assert.assertEquals("newval", config.getString("test")); //$NON-NLS-1$ //$NON-NLS-2$		
		// Clearing and saving restores the file; otherwise a later test's check at the fresh build
		// would find the leftover "test" key and fail.
		config.clearProperty("test"); //$NON-NLS-1$
		config.save();
	}
}
