/*
 * Bridges a remote agent connection into the marshaller. spawnSources starts a session on the
 * AgentConnection and, only if that succeeds, asks the agent's MBean proxy for its live source
 * details. It then registers one JmxSourceImpl per entry, plus the configuration source that each
 * one spawns. The status line reports either connected or failed, using the connection description
 * passed to the superclass.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.AgentConnection;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.JmxSourceImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

import java.text.MessageFormat;
import java.util.List;

public class JMXConnectionDataImpl extends ConnectionDataImpl {

	private final AgentConnection agentConnection;

	public JMXConnectionDataImpl(AgentConnection agentConnection) {
		super(agentConnection.getDescription());
		this.agentConnection = agentConnection;
	}

	@Override
	public boolean spawnSources(Marshaller m) {
		// The inherited isConnectionAlive flag is both stored and returned, so callers and later
		// checks see the same session outcome.
		isConnectionAlive = agentConnection.startSession();
		if (isConnectionAlive) {
			HealthCenterMBean bean = agentConnection.getProxy();
			List liveSources = bean.getLiveSourceDetails();
			if (liveSources != null) {
				// The index i tells each JmxSourceImpl which entry of liveSources it represents; a
				// null list registers nothing but still reports connected.
				for (int i = 0; i < liveSources.size(); i++) {
					JmxSourceImpl source = new JmxSourceImpl(bean, i,
							agentConnection.getSessionId(), this, liveSources,
							m);
					m.addSource(source);
					m.addSource(source.spawnConfigurationSource());
				}
			}
			StatusManager.setSources(MessageFormat.format(Messages
					.getString("AgentConnection.connected.to"), getDetails())); //$NON-NLS-1$
		} else {
			StatusManager
					.setSources(MessageFormat.format(
							Messages.getString("AgentConnection.connection.failed"), getDetails())); //$NON-NLS-1$
		}
		return isConnectionAlive;
	}

	@Override
	public ConnectionType getConnectionType() {
		return ConnectionType.JMX;
	}

	public AgentConnection getAgentConnection() {
		return agentConnection;
	}
}
