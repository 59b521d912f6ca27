package com.ibm.java.diagnostics.healthcenter.impl.jmx;

import com.ibm.java.diagnostics.healthcenter.agent.mbean.HCSslRMIClientSocketFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HCSslSocketFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.rmi.ConnectIOException;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.rmi.RMIConnector;
import javax.management.remote.rmi.RMIServer;

/**
 * Looks for a Health Center MBean behind a JMX port over RMI. Security, SSL and credential
 * outcomes are recorded on the returned AgentConnection.
 */
public class AgentConnectionManager {

	static final String AUTH_REQUIRED = ""; //$NON-NLS-1$

	private static final String HCMBEAN_CLASSNAME = HealthCenterMBean.class.getName();
	private static final String IBM_STAR = "IBM:*"; //$NON-NLS-1$

	private final JMXConnectionProperties properties;

	private static final int SECOND_IN_MILLIS = 1000;
	/**
	 * 60 seconds. It bounds both the TCP probe and the wait on the RMI connector thread.
	 */
	public static final int CONNECT_TIMEOUT = 60 * SECOND_IN_MILLIS;

	public AgentConnectionManager(JMXConnectionProperties properties) {
		this.properties = properties;
	}

	/**
	 * Returns a connection with a proxy, or a proxy-less connection flagged for security,
	 * credentials or SSL, or null. IO, lookup and object-name errors become
	 * HealthCenterConnectionException.
	 */
	private AgentConnection probeMbean(int givenPort) throws HealthCenterConnectionException {
		AgentConnection connection = null;

		try {
			if (properties.isSSLEnabled()) {
				// try with SSL enabled and assume either that both username and password have been provided, or that no username is required
				connection = createAgentConnection(generateJMXProperties(), givenPort);
			} else {
				// with no SSL, try to connect on the basis that no user name required
				connection = createAgentConnection(new HashMap<String, Object>(), givenPort);
				// we only get here if the none is required, which is normal for non secured connections
				if (properties.isAuthenticationEnabled()) {
					// we should not have a user name and password set, so flag up option as mis-configured
					Messages.getString("AgentConnectionManager.redundant.credentials"); //$NON-NLS-1$
				}

			}
		} catch (SecurityException e) {
			// for some reason we should be using SSL but didnt connect
			if (properties.isAuthenticationEnabled()) {
				// we have credentials, test whether they are correct
				Map<String, ?> environment = generateJMXProperties();
				try {
					// Retry with credentials. A second SecurityException marks the credentials as
					// incorrect, and any other failure is rethrown as
					// HealthCenterConnectionException.
					connection = createAgentConnection(environment, givenPort);
				} catch (SecurityException se) {
					// if we couldnt use our credentials then set this result in our connection
					connection = new AgentConnection(properties.getHostName(), givenPort, null);
					connection.setIsCredentialsCorrect(false);
				} catch (Exception ex) {
					// if we could not create a connection, then we need to conclude that it is unable to connect
					throw new HealthCenterConnectionException(ex.toString());
				}
			} else {
				// we are requiring login credentials to connect
				connection = new AgentConnection(properties.getHostName(), givenPort, null);
			}
			// security must be enabled
			connection.setSecurityEnabled(true);
		} catch (ConnectIOException cioe) {
			// This catch must stay ahead of the IOException one, because ConnectIOException is an
			// IOException. A ConnectIOException with a cause leaves connection null.
			Throwable cause = cioe.getCause(); // could be connect io exception due to SSL configs required
			if (cause == null) {
				// when no cause, means connected but got 'Non-JRMP server at end point', so a big hint we need to use SSL
				connection = new AgentConnection(properties.getHostName(), givenPort, null);
				connection.setSSLProbablyUsed(true);
			}
		} catch (IOException e) {
			throw new HealthCenterConnectionException(e.toString());
		} catch (InstanceNotFoundException e) {
			throw new HealthCenterConnectionException(e.toString());
		} catch (MalformedObjectNameException e) {
			MessageFormat.format(Messages.getString("AgentConnection.malformed.object.name"), e.getLocalizedMessage()); //$NON-NLS-1$
			throw new HealthCenterConnectionException(e.toString());
		} catch (Throwable t) {
		}

		return connection;
	}

	private AgentConnection createAgentConnection(Map<String, ?> environment, int givenPort) throws IOException, MalformedObjectNameException,
			InstanceNotFoundException {

		AgentConnection connection = null;

		// we may have an SSLException thrown from here which is a subclass of IOException
		MBeanServerConnection mbeanServerConnection = getMBeanServerConnection(environment, givenPort);
		if (mbeanServerConnection != null) {
			// Only MBeans in the IBM domain are checked. The first one that is a HealthCenterMBean
			// wins.
			Set<ObjectName> objectNames = mbeanServerConnection.queryNames(new ObjectName(IBM_STAR), null);
			for (Iterator<ObjectName> it = objectNames.iterator(); it.hasNext();) {
				ObjectName objectName = it.next();

				if (mbeanServerConnection.isInstanceOf(objectName, HCMBEAN_CLASSNAME)) {
					// The final true also makes the proxy implement NotificationEmitter.
					HealthCenterMBean healthCenterMbean = (HealthCenterMBean) MBeanServerInvocationHandler.newProxyInstance(mbeanServerConnection,
							objectName, HealthCenterMBean.class, true);

					connection = new AgentConnection(properties.getHostName(), givenPort, healthCenterMbean);
					break;
				}
			}
		}

		return connection;
	}

	/**
	 * Connects to the MBean server on the given port, waiting at most CONNECT_TIMEOUT.
	 * @param environment the JMX connection environment
	 * @param givenPort the port to connect to
	 * @return the connection, or null if none was made
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	private MBeanServerConnection getMBeanServerConnection(Map<String, ?> environment, int givenPort) throws MalformedURLException, IOException {

		// Connecting on a separate thread bounds the wait at CONNECT_TIMEOUT. After a timeout, the
		// result stays null unless the thread has already finished.
		ConnectorThread connectorThread = new ConnectorThread(environment, givenPort);
		connectorThread.start();

		try {
			connectorThread.join(CONNECT_TIMEOUT);
		} catch (InterruptedException ignore) {
		} finally {

			// getThrowable takes the connector thread's lock, which is held for the whole connect
			// attempt, so this read waits until the attempt ends. That lock also makes the
			// mbeanServerConnection read below see the thread's write.
			Throwable throwable = connectorThread.getThrowable();
			// We get SSLException instances when SSL is required everywhere and EOFException when no SSL required
			if (throwable instanceof SecurityException) {
				// Only SecurityException and ConnectIOException propagate, so probeMbean can
				// classify them. Any other failure just yields a null connection.
				throw (SecurityException) throwable;
			} else if (throwable instanceof ConnectIOException) { // Non-JRMP Endpoint exception will be re-thrown, but maybe because of SSL config?
				throw (ConnectIOException) throwable;
			} else {
				if (throwable != null) {
					MessageFormat.format(Messages.getString("AgentConnection.problem.checking.port"), //$NON-NLS-1$
							String.valueOf(givenPort), throwable.toString());
				}
			}
		}

		return connectorThread.mbeanServerConnection;
	}

	class ConnectorThread extends Thread {

		private static final String JMXRMI = "jmxrmi"; //$NON-NLS-1$
		private MBeanServerConnection mbeanServerConnection;
		private Throwable throwable;
		private Map<String, ?> environment;
		private int port;

		public ConnectorThread(Map<String, ?> environment, int givenPort) {
			this.environment = environment;
			this.port = givenPort;
			this.throwable = null;
		}

		@Override
		public void run() {
			// ONLY CONNECTS USING RMI
			initialiseMbeanConnectorByRMI();
		}

		/**
		 * The whole attempt runs under the thread's own lock, which pairs with getThrowable.
		 */
		private synchronized void initialiseMbeanConnectorByRMI() {

			try {
				Registry registry = null;

				if (properties.isSSLEnabled()) {
					// create an SSLRMIClientSocketFactory for use when looking up the RMI registry and connecting the RegistryServer
					RMIClientSocketFactory factory = (RMIClientSocketFactory) environment.get("com.sun.jndi.rmi.factory.socket"); //$NON-NLS-1$
					registry = LocateRegistry.getRegistry(properties.getHostName(), port, factory);
				} else {
					registry = LocateRegistry.getRegistry(properties.getHostName(), port);
				}

				Remote stub = registry.lookup(JMXRMI);

				// A registry entry that is not an RMIServer yields neither a connection nor a
				// throwable.
				if (stub instanceof RMIServer) {
					RMIServer server = (RMIServer) stub;
					RMIConnector client = new RMIConnector(server, environment);
					client.connect();
					mbeanServerConnection = client.getMBeanServerConnection();
				} else {
					Messages.getString("AgentConnection.agent.not.found"); //$NON-NLS-1$
				}

			} catch (Throwable throwable) {
				setThrowable(throwable);
			}
		}

		public Throwable getThrowable() {
			synchronized (this) {
				return throwable;
			}
		}

		private void setThrowable(Throwable throwable) {
			this.throwable = throwable;
		}
	}

	/**
	 * Credentials are added only when authentication is enabled. The SSL values are set on
	 * HCSslSocketFactory before the client socket factory is created.
	 */
	private Map<String, Object> generateJMXProperties() {

		Map<String, Object> environment = new HashMap<String, Object>();
		if (properties.isAuthenticationEnabled()) {
			MessageFormat.format(Messages.getString("AgentConnection.authenticating.with.username"), //$NON-NLS-1$
					(properties.getUserName()));
			environment.put(JMXConnector.CREDENTIALS, new String[] { properties.getUserName(), properties.getPassword() });
		}
		if (properties.isSSLEnabled()) {
			HCSslSocketFactory.setSSLValues(properties.getSSLTruststoreLocation(), properties.getSSLTruststorePassword(),
					properties.getSSLTruststoreCertificatePassword());
			environment.put("com.sun.jndi.rmi.factory.socket", new HCSslRMIClientSocketFactory()); //$NON-NLS-1$
		}

		return environment;
	}

	/**
	 * Binds to an ephemeral local port, then reports the port in use only if a TCP connect
	 * succeeds within CONNECT_TIMEOUT. Any failure, including an unknown host, gives false.
	 */
	public boolean isSocketInUse(int port) {
		boolean inUse;
		Socket socket = new Socket();
		try {
			socket.bind(null);
			InetSocketAddress socketAddress = new InetSocketAddress(properties.getHostName(), port);
			socket.connect(socketAddress, CONNECT_TIMEOUT);
			socket.close();
			inUse = true;
		} catch (Exception e) {
			inUse = false;
		}
		return inUse;
	}

	public AgentConnection getHealthCenterAgent() throws HealthCenterConnectionException {
		AgentConnection healthCenterAgent;
		int jmxPort = properties.getPort();
				
		// A port that refuses connections returns null without any RMI probing.
		if (isSocketInUse(jmxPort)) {
			healthCenterAgent = probeMbean(jmxPort);
		} else {
			healthCenterAgent = null;
		}

		return healthCenterAgent;
	}

	/**
	 * Same as getHealthCenterAgent, but for the given port instead of the configured one.
	 */
	public AgentConnection getHealthCenterAgentForPort(int port) throws HealthCenterConnectionException {
		AgentConnection healthCenterAgent;

		if (isSocketInUse(port)) {
			healthCenterAgent = probeMbean(port);
		} else {
			healthCenterAgent = null;
		}

		return healthCenterAgent;
	}

}
