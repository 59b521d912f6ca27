/*
 * Checks that configuration updates applied through OsgiServicesManager change a test service's
 * properties at runtime, and how the service's life cycle responds. Each test follows the same
 * order: create an update, fetch the ServiceConfiguration for a service interface, add key/value
 * pairs to the update, call apply(), then read back property values and the service's recorded
 * update, activate and deactivate times. resetTimes is called before apply, and the counts
 * asserted afterwards are taken as coming only from that apply. Persist tests first write a
 * properties file at the config location with setPropertiesInConfigFile. After apply they reload
 * that file to check new values, untouched keys, encoding of sensitive values and a note naming
 * who asked for the update.
 */
package com.ibm.team.repository.service.tests.internal;

import com.ibm.team.jfs.app.config.IDefaultConfigurationLocation;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfigurationUpdate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.tests.AbstractRemoteServiceTestCase;
import com.ibm.team.repository.tests.common.service.IConfigurationTestService;
import com.ibm.team.repository.tests.common.service.IMissingDependencyService;
import com.ibm.team.repository.tests.service.internal.IConfigurationTestDependentService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import junit.framework.AssertionFailedError;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;

public class ServiceConfigurationUpdateTests extends AbstractRemoteServiceTestCase {

	/**
	 * System property that, when set, is used in place of the location from
	 * IDefaultConfigurationLocation in setPropertiesInConfigFile.
	 */
	public static final String CONFIG_URL_PROPERTY = "com.ibm.team.server.configURL"; //$NON-NLS-1$

	public ServiceConfigurationUpdateTests(String name) {
		super(name);
	}

	/**
	 * Applies a random value and then null for the same key. The property must read back as
	 * "noRestartDefault", so a null value in addUpdate removes the override. Both applies must
	 * notify the service without activating or deactivating it.
	 */
	public void testRestoreDefault() throws TeamRepositoryException {
		IConfigurationTestService testService = getService(IConfigurationTestService.class);
		String beforeUpdate = testService.getStringProperty("IConfigurationTestService.noRestartProperty"); //$NON-NLS-1$
		
		String newRequstedValue = UUID.generate().getUuidValue();
		assertNotSame("requested update should not match old value", beforeUpdate, newRequstedValue); //$NON-NLS-1$
		
		// The manager is a shared singleton, so updates applied here change configuration seen by
		// every later test in the same run.
		OsgiServicesManager serviceManager = OsgiServicesManager.INSTANCE; 
		ServiceConfigurationUpdate update = serviceManager.createConfigurationUpdate(true);
		ServiceConfiguration config = serviceManager.getServiceConfiguration(IConfigurationTestService.class);
		config.addUpdate(update, "IConfigurationTestService.noRestartProperty", newRequstedValue); //$NON-NLS-1$
		testService.resetTimes();
		// Taken just before apply so any notification from it has a time at or after this one; the
		// checks use >= because the millisecond clock may not advance between the two reads.
		long beforeApply = System.currentTimeMillis();
		update.apply();
		
		String afterUpdate = testService.getStringProperty("IConfigurationTestService.noRestartProperty"); //$NON-NLS-1$
		assertEquals("Property value", newRequstedValue, afterUpdate); //$NON-NLS-1$
		assertTrue("Test service should have been notified about update", testService.getLastUpdateTime() >= beforeApply); //$NON-NLS-1$
		// Zero activations and zero deactivations show a noRestart property takes effect while the
		// service keeps running.
		assertEquals("Test service activations", 0, testService.getActivateTime().size()); //$NON-NLS-1$
		assertEquals("Test service deactivations", 0, testService.getDectivateTime().size()); //$NON-NLS-1$
		
		//update with null value, ensure that the default value is restored
		update = serviceManager.createConfigurationUpdate(true);
		config = serviceManager.getServiceConfiguration(IConfigurationTestService.class);
		config.addUpdate(update, "IConfigurationTestService.noRestartProperty", null); //$NON-NLS-1$
		testService.resetTimes();
		beforeApply = System.currentTimeMillis();
		update.apply();
		
		afterUpdate = testService.getStringProperty("IConfigurationTestService.noRestartProperty"); //$NON-NLS-1$
		assertEquals("Property value", "noRestartDefault", afterUpdate); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue("Test service should have been notified about update", testService.getLastUpdateTime() >= beforeApply); //$NON-NLS-1$
		assertEquals("Test service activations", 0, testService.getActivateTime().size()); //$NON-NLS-1$
		assertEquals("Test service deactivations", 0, testService.getDectivateTime().size()); //$NON-NLS-1$

		
		
	}

	/**
	 * Same first step as testRestoreDefault: a no-restart property must change in place, with one
	 * notification and no restart.
	 */
	public void testNoRestartUpdate() throws TeamRepositoryException {
		IConfigurationTestService testService = getService(IConfigurationTestService.class);
		String beforeUpdate = testService.getStringProperty("IConfigurationTestService.noRestartProperty"); //$NON-NLS-1$
		
		String newRequstedValue = UUID.generate().getUuidValue();
		assertNotSame("requested update should not match old value", beforeUpdate, newRequstedValue); //$NON-NLS-1$
		
		OsgiServicesManager serviceManager = OsgiServicesManager.INSTANCE; 
		ServiceConfigurationUpdate update = serviceManager.createConfigurationUpdate(true);
		ServiceConfiguration config = serviceManager.getServiceConfiguration(IConfigurationTestService.class);
		config.addUpdate(update, "IConfigurationTestService.noRestartProperty", newRequstedValue); //$NON-NLS-1$
		testService.resetTimes();
		long beforeApply = System.currentTimeMillis();
		update.apply();
		
		String afterUpdate = testService.getStringProperty("IConfigurationTestService.noRestartProperty"); //$NON-NLS-1$
		assertEquals("Property value", newRequstedValue, afterUpdate); //$NON-NLS-1$
		assertTrue("Test service should have been notified about update", testService.getLastUpdateTime() >= beforeApply); //$NON-NLS-1$
		assertEquals("Test service activations", 0, testService.getActivateTime().size()); //$NON-NLS-1$
		assertEquals("Test service deactivations", 0, testService.getDectivateTime().size()); //$NON-NLS-1$
	}
	

	/**
	 * Changing serviceRestartProperty must stop and start the service exactly once, and must also
	 * stop the service that depends on it. Both services' times are reset so only this apply is
	 * counted.
	 */
	public void testServiceRestartUpdate() throws TeamRepositoryException {
		IConfigurationTestService testService = getService(IConfigurationTestService.class);
		IConfigurationTestDependentService dependentTestService = getService(IConfigurationTestDependentService.class);
		String beforeUpdate = testService.getStringProperty("IConfigurationTestService.serviceRestartProperty"); //$NON-NLS-1$
		
		String newRequstedValue = UUID.generate().getUuidValue();
		assertNotSame("requested update should not match old value", beforeUpdate, newRequstedValue); //$NON-NLS-1$
		
		OsgiServicesManager serviceManager = OsgiServicesManager.INSTANCE; 
		ServiceConfigurationUpdate update = serviceManager.createConfigurationUpdate(true);
		ServiceConfiguration config = serviceManager.getServiceConfiguration(IConfigurationTestService.class);
		config.addUpdate(update, "IConfigurationTestService.serviceRestartProperty", newRequstedValue);  //$NON-NLS-1$
		testService.resetTimes();
		dependentTestService.resetTimes();
		long beforeApply = System.currentTimeMillis();
		update.apply();
		
		String afterUpdate = testService.getStringProperty("IConfigurationTestService.serviceRestartProperty"); //$NON-NLS-1$
		assertEquals("Property value", newRequstedValue, afterUpdate); //$NON-NLS-1$
		List<Long> deactivateTimes = testService.getDectivateTime();
		assertEquals("Test service deactivations", 1, deactivateTimes.size()); //$NON-NLS-1$
		long deactivateTime = deactivateTimes.get(0);
		assertTrue("Deactivate should have happend after apply", deactivateTime >= beforeApply); //$NON-NLS-1$
		
		List<Long> dependentDeactivateTimes = dependentTestService.getDectivateTime();
		assertEquals("Test dependent service deactivations", 1, dependentDeactivateTimes.size()); //$NON-NLS-1$
		long dependentDeactivateTime = dependentDeactivateTimes.get(0);
		assertTrue("dependent deactivate should have happend after apply", dependentDeactivateTime >= beforeApply); //$NON-NLS-1$
		// Checked as deactivateTime >= dependentDeactivateTime, so the dependent service stops
		// first or in the same millisecond.
		assertTrue("dependent deactivate should have happend before deactivate", deactivateTime >= dependentDeactivateTime); //$NON-NLS-1$
		
		List<Long> activateTimes = testService.getActivateTime();
		assertEquals("Test service activations", 1, activateTimes.size()); //$NON-NLS-1$
		long activateTime = activateTimes.get(0);
		// Activation is only compared with the service's own deactivation; the dependent service's
		// activations are not checked.
		assertTrue("Activate should have happend after deactivate", activateTime >= deactivateTime); //$NON-NLS-1$
	}
	
	/**
	 * Has no assertions; it passes as long as fetching the configuration for
	 * IMissingDependencyService and applying an update to it throw nothing.
	 */
	public void testUpdatePropertiesOnDeactivatedService() throws TeamRepositoryException
	{
		OsgiServicesManager serviceManager = OsgiServicesManager.INSTANCE; 
		ServiceConfigurationUpdate update = serviceManager.createConfigurationUpdate(true);
		ServiceConfiguration config = serviceManager.getServiceConfiguration(IMissingDependencyService.class);
		config.addUpdate(update, "noRestartRequired", UUID.generate().getUuidValue());  //$NON-NLS-1$
		update.apply();
	}
	

	public void testPersistChanges() throws Exception {
		Properties props = new Properties();
		props.setProperty("existingKey", "existingValue");  //$NON-NLS-1$//$NON-NLS-2$
		// Writes a known extra key into the config file first, so the test can later check that
		// apply keeps entries it did not change.
		String file = setPropertiesInConfigFile(props);
		
		IConfigurationTestService testService = getService(IConfigurationTestService.class);
		String beforeUpdate = testService.getStringProperty("IConfigurationTestService.noRestartProperty"); //$NON-NLS-1$
		
		String newRequstedValue = UUID.generate().getUuidValue();
		assertNotSame("requested update should not match old value", beforeUpdate, newRequstedValue); //$NON-NLS-1$
		
		OsgiServicesManager serviceManager = OsgiServicesManager.INSTANCE; 
		ServiceConfigurationUpdate update = serviceManager.createConfigurationUpdate(true);
		ServiceConfiguration config = serviceManager.getServiceConfiguration(IConfigurationTestService.class);
		config.addUpdate(update, "IConfigurationTestService.noRestartProperty", newRequstedValue); //$NON-NLS-1$
		update.apply();
		
		//now check that the config file matches
		props = new Properties();
		FileInputStream input = new FileInputStream(file);
		try	{			
			props.load(input);
		}
		finally {
			input.close();
		}
		
		// The file stores keys with a "com.ibm.team.repository.tests." prefix. For example, the
		// short key "IConfigurationTestService.noRestartProperty" given to addUpdate appears as
		// "com.ibm.team.repository.tests.IConfigurationTestService.noRestartProperty".
		String qualifiedConfigKey = "com.ibm.team.repository.tests.IConfigurationTestService.noRestartProperty"; //$NON-NLS-1$
		assertEquals(newRequstedValue, props.get(qualifiedConfigKey));
		assertEquals("existingValue", props.get("existingKey"));  //$NON-NLS-1$//$NON-NLS-2$
		
		StringBuilder sBuffer = new StringBuilder();
		char cBuffer[] = new char[1000];
		// Reads the whole file as ISO-8859-1 text, the encoding Properties.store writes. A raw
		// text search finds the requester note even if it sits in a comment line, which
		// Properties.load drops.
		InputStreamReader isReader = new InputStreamReader(new FileInputStream(file), Charset.forName("ISO-8859-1"));	 //$NON-NLS-1$
		try
		{
			int count = 0;
			// read returns -1 at end of stream; each chunk is appended with its actual length, so
			// a short final read adds no leftover characters from the 1000-char buffer.
			while( (count = isReader.read(cBuffer)) != -1 )
			{
				sBuffer.append(cBuffer, 0, count);
			}
		}
		finally
		{
			isReader.close();
		}
		String fileContents = sBuffer.toString();
		assertTrue("File is missing who requested update", fileContents.contains("update was requested by \"ADMIN\""));
	}
	
	/**
	 * Merges newProperties over the current config file and writes it back, returning the file
	 * path the tests reread. The location is resolved inside the OSGi service callback. The
	 * one-element array carries the URL out of the anonymous class, because a captured local must
	 * be effectively final. Only file URLs are accepted, since the result is rewritten with
	 * FileOutputStream. Any other protocol throws AssertionFailedError, which fails the calling
	 * test.
	 */
	private String setPropertiesInConfigFile(final Properties newProperties) throws Exception
	{
		final URL configLocation[] = new URL[1];
		RepositoryTestsActivator.withOsgiService(IDefaultConfigurationLocation.class.getName(), new RepositoryTestsActivator.WithServiceRunnable<IDefaultConfigurationLocation>() {
			@Override
			public void run(IDefaultConfigurationLocation service) throws Exception {
				String overridenLocation = System.getProperty(CONFIG_URL_PROPERTY);
				if (overridenLocation != null)
					configLocation[0] = new URL(overridenLocation);
				else
				{
					URL url = service.getLocation();
					// FileLocator.resolve turns a platform-specific URL into one using a standard
					// Java protocol, which the file-protocol check below needs.
					configLocation[0] = FileLocator.resolve(url);
				}
			}
		});
		
		if(!configLocation[0].getProtocol().equalsIgnoreCase("file"))
			throw new AssertionFailedError(NLS.bind("The config file location {0} cannot be used for this test", configLocation[0].toExternalForm()));

		Properties props = new Properties();
		props.load(configLocation[0].openStream());
		// setProperty overwrites an existing key, so a test-supplied entry replaces a value
		// already in the file. The casts hold because callers fill newProperties with setProperty,
		// which stores String keys and values.
		for (Map.Entry<Object,Object> entry: newProperties.entrySet())
		{
			props.setProperty((String)entry.getKey(), (String)entry.getValue());
		}
		
		// URL.getFile gives the path part of the file URL, which is opened directly here and read
		// again by the tests.
		String file = configLocation[0].getFile();
		FileOutputStream output = new FileOutputStream(file);
		try
		{
			props.store(output, null);
		}
		finally {
			output.close();
		}
		
		return file;
	}
	
	/**
	 * Setting the password property must write a value to the file that differs from the clear
	 * text and that ServiceConfiguration.isEncoded accepts. The running service must still return
	 * the clear value.
	 */
	public void testPersistSensitiveChanges01() throws Exception  {
		Properties props = new Properties();
		props.setProperty("existingKey", "existingValue");  //$NON-NLS-1$//$NON-NLS-2$
		String file = setPropertiesInConfigFile(props);
		IConfigurationTestService testService = getService(IConfigurationTestService.class);
		
		String newPasswordClear = "foo_"+UUID.generate().getUuidValue(); //$NON-NLS-1$
		
		//set a sensitive property
		OsgiServicesManager serviceManager = OsgiServicesManager.INSTANCE; 
		ServiceConfigurationUpdate update = serviceManager.createConfigurationUpdate(true);
		ServiceConfiguration config = serviceManager.getServiceConfiguration(IConfigurationTestService.class);
		config.addUpdate(update, "IConfigurationTestService.password", newPasswordClear); //$NON-NLS-1$
		update.apply();
		
		//Check that the value in the properties file is encoded
		props = new Properties();
		FileInputStream input = new FileInputStream(file);
		try	{			
			props.load(input);
		}
		finally {
			input.close();
		}
		
		String qualifiedConfigKey = "com.ibm.team.repository.tests.IConfigurationTestService.password"; //$NON-NLS-1$
		String newPasswordEncoded = (String) props.get(qualifiedConfigKey);
		assertNotEquals(newPasswordClear, newPasswordEncoded);
		assertTrue(ServiceConfiguration.isEncoded(newPasswordEncoded));
		
		//Check that the value in the running config is not encoded
		String newPasswordUnencoded = testService.getStringProperty("IConfigurationTestService.password");	 //$NON-NLS-1$
		assertEquals(newPasswordClear, newPasswordUnencoded);
	}
	
	/**
	 * The file starts with sensitiveProperty in clear text. Updating a different sensitive
	 * property must leave both the new password and the existing sensitive value encoded in the
	 * file.
	 */
	public void testPersistSensitiveChanges02() throws Exception {
		Properties props = new Properties();
		props.setProperty("existingKey", "existingValue");  //$NON-NLS-1$//$NON-NLS-2$
		props.setProperty("com.ibm.team.repository.tests.IConfigurationTestService.sensitiveProperty", "sensitiveValue");  //$NON-NLS-1$//$NON-NLS-2$
		
		String file = setPropertiesInConfigFile(props);
		
		String newPasswordClear = "foo_"+UUID.generate().getUuidValue(); //$NON-NLS-1$

		//change the sensitive property that is already set
		OsgiServicesManager serviceManager = OsgiServicesManager.INSTANCE; 
		ServiceConfigurationUpdate update = serviceManager.createConfigurationUpdate(true);
		ServiceConfiguration config = serviceManager.getServiceConfiguration(IConfigurationTestService.class);
		config.addUpdate(update, "IConfigurationTestService.password", newPasswordClear); //$NON-NLS-1$
		update.apply();
		
		//now check that the value in the config file is encoded
		props = new Properties();
		FileInputStream input = new FileInputStream(file);
		try	{			
			props.load(input);
		}
		finally {
			input.close();
		}
		
		String qualifiedConfigKey = "com.ibm.team.repository.tests.IConfigurationTestService.password"; //$NON-NLS-1$
		String newPasswordEncoded = (String) props.get(qualifiedConfigKey);
		assertNotEquals(newPasswordClear, newPasswordEncoded);
		assertTrue(ServiceConfiguration.isEncoded(newPasswordEncoded));
		
		String newSensitiveValueEncoded = (String) props.get(
				"com.ibm.team.repository.tests.IConfigurationTestService.sensitiveProperty"); //$NON-NLS-1$
		assertNotEquals("sensitiveValue", newSensitiveValueEncoded);
		assertTrue(ServiceConfiguration.isEncoded(newSensitiveValueEncoded));
	}
	
	//Test that a previously clear text sensitive property gets encoded when 
	// we do an update of some non-sensitive property
	public void testPersistSensitiveChanges03() throws Exception {
		Properties props = new Properties();
		props.setProperty("existingKey", "existingValue");  //$NON-NLS-1$//$NON-NLS-2$
		props.setProperty("com.ibm.team.repository.tests.IConfigurationTestService.sensitiveProperty", "sensitiveValue");  //$NON-NLS-1$//$NON-NLS-2$
		String file = setPropertiesInConfigFile(props);
		
		IConfigurationTestService testService = getService(IConfigurationTestService.class);
		String beforeUpdate = testService.getStringProperty("IConfigurationTestService.noRestartProperty"); //$NON-NLS-1$
		
		String newRequstedValue = UUID.generate().getUuidValue();
		assertNotSame("requested update should not match old value", beforeUpdate, newRequstedValue); //$NON-NLS-1$
		
		//update a non-sensitive valued property
		OsgiServicesManager serviceManager = OsgiServicesManager.INSTANCE; 
		ServiceConfigurationUpdate update = serviceManager.createConfigurationUpdate(true);
		ServiceConfiguration config = serviceManager.getServiceConfiguration(IConfigurationTestService.class);
		config.addUpdate(update, "IConfigurationTestService.noRestartProperty", newRequstedValue); //$NON-NLS-1$
		update.apply();
		
		//now check that the sensitive value is now encoded in the property file
		props = new Properties();
		FileInputStream input = new FileInputStream(file);
		try	{			
			props.load(input);
		}
		finally {
			input.close();
		}
		
		// Confirms the non-sensitive update itself was written, before checking that the untouched
		// sensitive value was re-encoded by the same write.
		String qualifiedConfigKey = "com.ibm.team.repository.tests.IConfigurationTestService.noRestartProperty"; //$NON-NLS-1$
		assertEquals(newRequstedValue, props.get(qualifiedConfigKey));
		
		String newSensitiveValueEncoded = (String) props.get(
				"com.ibm.team.repository.tests.IConfigurationTestService.sensitiveProperty"); //$NON-NLS-1$
		assertNotEquals("sensitiveValue", newSensitiveValueEncoded);
		assertTrue(ServiceConfiguration.isEncoded(newSensitiveValueEncoded));
		
	}
	
	/**
	 * An empty string for a property that is not required must validate without error. Every
	 * returned status must be OK; an empty status map also passes.
	 */
	public void testValidateNonRequiredProperty() throws TeamServiceRegistryException {
		OsgiServicesManager serviceManager = OsgiServicesManager.INSTANCE; 
		ServiceConfiguration config = serviceManager.getServiceConfiguration(IConfigurationTestService.class);
		Map<String,String> overriddenValues = new HashMap<String, String>(1);
		overriddenValues.put("IConfigurationTestService.notRequiredLongProperty", "");
		Map<String,IStatus> statusMap = config.validateProperties(overriddenValues, true);
		for (Map.Entry<String,IStatus> entry : statusMap.entrySet())
		{
			String prop = entry.getKey();
			IStatus status = entry.getValue();
			assertTrue("Error in status for " + prop, status.isOK());
		}
	}
}
