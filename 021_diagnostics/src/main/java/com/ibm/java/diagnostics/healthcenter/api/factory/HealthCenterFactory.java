package com.ibm.java.diagnostics.healthcenter.api.factory;

import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataCollectionLevel;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HCLaunchMBean;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;
import com.ibm.java.diagnostics.healthcenter.api.ConnectionProperties;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterException;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterJMXException;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterPreferences;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterSSLException;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDefaultPreferences;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterImpl;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.AgentConnection;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.AgentConnectionManager;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.HealthCenterConnectionException;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.JMXConnectionProperties;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionDataFactoryImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to make the connection with the remote jvm by the use of
 * the {@link ConnectionProperties}. It will return an instance of a
 * {@link HealthCenter} which is the object used to start monitoring the remote
 * jvm.
 * 
 */
public class HealthCenterFactory {

	/**
	 * Held in megabytes and converted to bytes at each connect. Being static, a change affects
	 * every later connection in this JVM.
	 */
	private static long memoryRestrictionSize = HealthCenterDefaultPreferences.getDefaultMaxMemoryUse();
	private static boolean memoryRestrictionEnabled = HealthCenterDefaultPreferences.getDefaultMemoryRestrictionEnabled();
	
	/**
	 * This method is used to attempt a connection to an in-process agent. If the
	 * jvm is not already set up with an in-process agent, this method will do
	 * this.
	 * 
	 * @return An instance of {@link com.ibm.java.diagnostics.healthcenter.api.HealthCenter} that represents
	 *         the connection.
	 * @throws {@link HealthCenterException} when the connection has failed.
	 */
	private static HealthCenter localConnect() throws HealthCenterException {

		// Boolean.getBoolean is true only when this system property equals "true". Otherwise no
		// in-process agent is assumed and one is started.
		if (!Boolean.getBoolean("com.ibm.java.diagnostics.healthcenter.running")){

			loadAgent();
		}
		
		MarshallerImpl marshaller = new MarshallerImpl();
		HealthCenterPreferences preferences = new HealthCenterPreferences();
		// Converts megabytes to bytes in long arithmetic, for example 100 becomes 104857600.
		preferences.setMemoryRestriction(memoryRestrictionSize * 1024 * 1024);
		preferences.setMemoryRestictionEnabled(memoryRestrictionEnabled);
		int tries = 0;
		ConnectionDataBuilder builder = new ConnectionDataFactoryImpl().createConnectionData();
		if (!builder.connect(marshaller)) {
			throw new HealthCenterException(
					Messages.getString("HealthCenterFactory.cannot.connect.inprocess"));
		}
		return new HealthCenterImpl(marshaller, preferences);
		
	}

	/**
	 * Starts an agent inside this JVM at INPROCESS level with no command-line options.
	 */
	private static void loadAgent() {
		HealthCenterOptionHandler handler = new HealthCenterOptionHandler(new String[0]);
		handler.setDataCollectionLevel(DataCollectionLevel.INPROCESS);
		HCLaunchMBean hcl = new HCLaunchMBean(handler);
		hcl.startMBeanServer(0, 0);
	}

	/**
	 * This is used to open up a file that represents a remote jvm and set up
	 * the appropriate connection.
	 * 
	 * @param file
	 *            The file to be opened.
	 * @return An instance of {@link com.ibm.java.diagnostics.healthcenter.api.HealthCenter} that represents
	 *         the connection.
	 * @throws {@link HealthCenterException} if a connection cannot be made.
	 * @throws {@link FileNotFoundException} if the file provided does not exist,
	 *             or is not a file.
	 */
	public static HealthCenter connect(File file) throws HealthCenterException, FileNotFoundException {
		MarshallerImpl marshaller = new MarshallerImpl();
		HealthCenterPreferences preferences = new HealthCenterPreferences();
		int tries = 0;
		// A missing path or a directory falls through to the FileNotFoundException at the end.
		if (file.exists() && file.isFile()) {
			preferences.setMemoryRestriction(memoryRestrictionSize * 1024 * 1024);
			preferences.setMemoryRestictionEnabled(memoryRestrictionEnabled);
			
			ConnectionDataBuilder builder = new ConnectionDataFactoryImpl().createConnectionData(file);
			preferences.isMemoryRestictionEnabled();
			
			if (!builder.connect(marshaller)) {
				throw new HealthCenterException();
			}
			// Polls every 2 s until the marshaller has drained the loaded data, so post-processing
			// sees all of it. An interrupt aborts the connect.
			while (!marshaller.isQueueEmpty()) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					throw new HealthCenterException();
				}
			}
			
			// A second drain follows, so the returned instance only appears once post-processing
			// output is queued through.
			marshaller.triggerPostProcess();
			
			while (!marshaller.isQueueEmpty()) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					throw new HealthCenterException();
				}
			}
			return new HealthCenterImpl(marshaller, preferences);
		}

		throw new FileNotFoundException(file.toString());

	}

	/**
	 * This method is used to connect with a remote JVM. In cases where there is
	 * a test to see if the agent is running in-process, this can be used to
	 * declare that the agent should be created if it is not already running.
	 * 
	 * @param properties
	 *            The connection properties that form part of the connection to
	 *            the jvm.
	 * @return An instance of {@link com.ibm.java.diagnostics.healthcenter.api.HealthCenter} that represents
	 *         the connection.
	 * @throws {@link HealthCenterException} if a connection cannot be made.
	 * @throws {@link HealthCenterJMXException} if the failure is due to a failure
	 *             in the JMX connection properties.
	 * @throws {@link HealthCenterSSLException} if the failure is due to SSL
	 *             connection properties being set on the remote side but not on
	 *             the local side.
	 */
	public static HealthCenter connect(ConnectionProperties properties) throws HealthCenterException,
			HealthCenterJMXException, HealthCenterSSLException {

		// Port 0 selects the in-process agent instead of a JMX connection.
		if(properties!=null && properties.getPort()==0 ) {
			return localConnect();
		}
		// Null properties reach the overload below, which throws HealthCenterException.
		return connect(properties, true);
	}

	/**
	 * This method is used to connect with a remote JVM. In cases where there is
	 * a test to see if the agent is running in-process, this can be used to
	 * declare that the agent should be created if it is not already running.
	 * 
	 * @param properties
	 *            The connection properties that form part of the connection to
	 *            the jvm.
	 * @param isLive
	 *            Passed on to the JMX connection properties.
	 * @return An instance of {@link com.ibm.java.diagnostics.healthcenter.api.HealthCenter} that represents
	 *         the connection.
	 * @throws {@link HealthCenterException} if a connection cannot be made.
	 * @throws {@link HealthCenterJMXException} if the failure is due to a failure
	 *             in the JMX connection properties.
	 * @throws {@link HealthCenterSSLException} if the failure is due to SSL
	 *             connection properties being set on the remote side but not on
	 *             the local side.
	 */
	public static HealthCenter connect(ConnectionProperties properties, boolean isLive) throws HealthCenterException,
			HealthCenterJMXException, HealthCenterSSLException {
		MarshallerImpl marshaller = new MarshallerImpl();
		HealthCenterPreferences preferences = new HealthCenterPreferences();
		JMXConnectionProperties jmxProperties = null;

		if (properties != null) {
			if(properties.getPort()==0 ) {
				return localConnect();
			}
			try {
				jmxProperties = new JMXConnectionProperties(properties.getHostname(), properties.getPort(), isLive);
			} catch (JavaDiagnosticsException e) {
				throw new HealthCenterException(e.toString());
			}
			if (jmxProperties != null) {
				preferences.setMemoryRestriction(memoryRestrictionSize * 1024 * 1024);
				preferences.setMemoryRestictionEnabled(memoryRestrictionEnabled);
				
				// Authentication and SSL settings must be on jmxProperties before the connection
				// data is created from them.
				initialise(properties, jmxProperties);

				ConnectionDataFactoryImpl factory = new ConnectionDataFactoryImpl();
				ConnectionDataBuilder builder = null;
				try {
					try {
						builder = factory.createConnectionData(jmxProperties);
					} catch (NullPointerException e) {
						throw new HealthCenterException(Messages.getString("HealthCenterFactory_connection_failed"));
					}
					if (!builder.connect(marshaller)) {
						// After a failed connect the agent is probed directly to tell an
						// authentication requirement from an SSL one, each with its own exception
						// type.
						AgentConnectionManager manager = new AgentConnectionManager(jmxProperties);
						AgentConnection connection = null;
						try {
							connection = manager.getHealthCenterAgentForPort(jmxProperties.getPort());
							if (connection.isSecurityEnabled()) {
								String message = "";
								message = MessageFormat.format(Messages.getString("HealthCenterFactory_jmx_auth_required"),
										new Object[] { jmxProperties.getDisplayableHostName(),
												Integer.valueOf(jmxProperties.getPort()) });
								throw new HealthCenterJMXException(message);

							} else if (connection.isSSLProbablyUsed()) {
								String message = MessageFormat.format(
										Messages.getString("HealthCenterFactory_ssl_auth_required"), new Object[] {
												jmxProperties.getDisplayableHostName(),
												Integer.valueOf(jmxProperties.getPort()) });
								throw new HealthCenterSSLException(message);
							}
						} catch (HealthCenterConnectionException e) {
							throw new HealthCenterException(e.toString());

						}
					}
				} catch (HealthCenterConnectionException e) {
					throw new HealthCenterException(e.toString());
				}
			}
			
			return new HealthCenterImpl(marshaller, preferences);
		} else {
			throw new HealthCenterException();
		}
	}

	/**
	 * Each setting is copied only when its flag is set, so disabled options leave jmxProperties at
	 * its defaults.
	 */
	private static void initialise(ConnectionProperties properties, JMXConnectionProperties jmxProperties) {

		if (properties.isUseJXMAuth()) {
			jmxProperties.setAuthentication(properties.getJmxUsername(), properties.getJmxPassword());
			jmxProperties.setAuthenticationEnabled(properties.isUseJXMAuth());
		}
		if (properties.isUseSSLAuth()) {

			// A missing certificate password defaults to the truststore password, and this is
			// written back into the caller's properties object.
			if (properties.getSSLTruststoreCertificatePassword() == null)
				properties.setSSLTruststoreCertificatePassword(properties.getSSLTruststorePassword());

			jmxProperties.setSSLvalues(properties.getSSLTruststoreLocation(), properties.getSSLTruststorePassword(),
					properties.getSSLTruststoreCertificatePassword());
			jmxProperties.setSSLEnabled(properties.isUseSSLAuth());
		}
	}

	/**
	 * This method scans for an array of port numbers that have valid jvm
	 * entries. It will scan a number of ports starting in the ConnectionProperties parameter.
	 * 
	 * @param properties
	 *            The connection properties that form part of the connection to
	 *            the JVM.
	 * @param num
	 *            The number of ports to be scanned through.
	 * @param includeOneTherefore
	 *            If true, the scan stops at the first port with an agent.
	 * @return An array of ints representing the ports.
	 * @throws {@link HealthCenterException} if, for some reason, the port list
	 *             cannot be re-built.
	 */
	public static int[] scanForPort(ConnectionProperties properties, int num, boolean includeOneTherefore)
			throws HealthCenterException {
		// Probes num consecutive ports upward from properties.getPort(). For example port 1972
		// with num 3 checks 1972, 1973 and 1974. Any connection error aborts the whole scan, and
		// num of zero or less yields an empty array.
		List<Integer> portList = new ArrayList<Integer>();
		JMXConnectionProperties jmxProperties = null;

		try {
			jmxProperties = new JMXConnectionProperties(properties.getHostname(), properties.getPort(), false);

		} catch (HealthCenterConnectionException e) {
			throw new HealthCenterException(e.toString());
		}

		int portValue = properties.getPort() ;
		
		if (jmxProperties != null) {
			
			AgentConnectionManager manager = new AgentConnectionManager(jmxProperties);
			AgentConnection connection = null;
			
			for (int count = 0; count < num; count++) {
				
				try {
					connection = manager.getHealthCenterAgentForPort(portValue);
				} catch (HealthCenterConnectionException e) {
					throw new HealthCenterException(e.toString());
				}
				if (connection != null) {
					portList.add(Integer.valueOf(portValue));
					// Ports are recorded in ascending order. With the flag set, at most one port
					// is returned.
					if (includeOneTherefore) {
						break;
					}
				}
				portValue++;
			}
		}

		int[] returnPorts = new int[portList.size()];

		int count = 0;
		for (Integer x : portList) {
			returnPorts[count] = x.intValue();
			count++;
		}

		return returnPorts;
	}

	/**
	 * Value is in megabytes and only affects connections made after the call.
	 */
	public static void setMemoryRestrictionSize(long memoryRestrictionSize) {
		HealthCenterFactory.memoryRestrictionSize = memoryRestrictionSize;
	}

	public static void setMemoryRestictionEnabled(boolean memoryRestrictionEnabled) {
		HealthCenterFactory.memoryRestrictionEnabled  = memoryRestrictionEnabled;
	}

	}
