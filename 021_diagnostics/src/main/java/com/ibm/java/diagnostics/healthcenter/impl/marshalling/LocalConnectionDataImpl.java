/*
 * Connects to a Health Center MBean registered in the current JVM rather than reaching an agent
 * over a remote connection. spawnSources takes an MBean server found in the process and builds a
 * proxy for the HCMBeanServer object name. It then starts a session and registers a JmxSourceImpl
 * and its configuration source for each live source entry, as the remote variant does. The
 * no-argument constructor labels the details "JMX", while the protected one lets subclasses supply
 * their own.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.JmxSourceImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class LocalConnectionDataImpl extends ConnectionDataImpl {

	private static final String MBEAN_OBJECT_NAME = "IBM:type=HCMBeanServer"; //$NON-NLS-1$
	private static final Logger TRACE = LogFactory
			.getTrace(LocalConnectionDataImpl.class);

	protected LocalConnectionDataImpl(String details) {
		super(details);
	}

	public LocalConnectionDataImpl() {
		super("JMX");
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionData#getConnectionType()
	 * 
	 */
	@Override
	public ConnectionType getConnectionType() {
		return ConnectionType.JMX;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionData#spawnSources(com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller)
	 * 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean spawnSources(Marshaller m) { // This is the local
		// connection data
		List<MBeanServer> mBeanServers = MBeanServerFactory
				.findMBeanServer(null);
		// findMBeanServer(null) returns every MBean server in this JVM; only the first one found
		// is used.
		MBeanServer localMBeanServer = (MBeanServer) mBeanServers.get(0);

		HealthCenterMBean bean = null;
		try {
			// The final true asks for a proxy that also implements NotificationEmitter, so
			// listeners can be added through it.
			bean = (HealthCenterMBean) MBeanServerInvocationHandler
					.newProxyInstance(localMBeanServer, new ObjectName(
							MBEAN_OBJECT_NAME), HealthCenterMBean.class,
							true);
		} catch (MalformedObjectNameException e) {
			TRACE.warning(e.toString());
		} catch (NullPointerException e) {
			TRACE.warning(e.toString());
		}
		// Either caught exception leaves bean null, so the method returns false without
		// registering sources or updating the status line.
		if (bean == null) {
			return false;
		}
		// The single session id from startSession is handed to every source created below, so all
		// of them share that one session.
		int sessionId = bean.startSession();
		List liveSources = bean.getLiveSourceDetails();

		if (liveSources != null) {
			for (int i = 0; i < liveSources.size(); i++) {
				JmxSourceImpl source = new JmxSourceImpl(bean, i, sessionId,
						this, liveSources, m);
				m.addSource(source);
				m.addSource(source.spawnConfigurationSource());
			}
		}
		// Unlike the remote variant, there is no failure status here; reaching this point always
		// reports connected.
		StatusManager.setSources(MessageFormat.format(Messages
				.getString("AgentConnection.connected.to"), getDetails())); //$NON-NLS-1$
		// Returning true means only that a proxy was obtained, not that any live source was found.
		return true;
	}
}
