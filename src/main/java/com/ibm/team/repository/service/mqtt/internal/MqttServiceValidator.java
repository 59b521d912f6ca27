package com.ibm.team.repository.service.mqtt.internal;

import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.mqtt.nls.Messages;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Validates updates for the MQTT component.
 * This verifies the cluster name and tries to verify, but can't guarantee, that
 * the persistence location is valid.
 * 
 * 
 */
public class MqttServiceValidator extends AbstractRepositoryConfigurationPropertyValidator {

	/**
	 * Returns property name to status; an empty map means valid. The cheap range checks run first.
	 * When any of them fails, the method returns before the broker address is parsed or connected
	 * to. Passing fast skips only the live connection test.
	 */
	@Override
	public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
		Map<String, IStatus> status = new HashMap<String, IStatus>();
		
		String value = (String)properties.get("unique.cluster.name"); //$NON-NLS-1$
		// '/' is the MQTT topic-level separator and '+' and '#' are its wildcards, so none may
		// appear in the cluster name.
		if (value != null && (value.indexOf('/') != -1 || value.indexOf('#') != -1 || value.indexOf('+') != -1)) {
			status.put("unique.cluster.name", createError( //$NON-NLS-1$
				Messages.getClientString("mqtt.cluster.name")));
		}
		// Minimum threads must be 1 to 50. Maximum threads is only checked when the minimum is
		// valid.
		Integer minValue = (Integer)properties.get("callback.min.threads"); //$NON-NLS-1$
		if(minValue == null) {
			status.put("callback.min.threads", createError( //$NON-NLS-1$
					Messages.getClientString("mqtt.min.threads"))); //$NON-NLS-1$				
		} else if(minValue > 0 && minValue <= 50) {
			Integer maxValue = (Integer)properties.get("callback.max.threads"); //$NON-NLS-1$
			if(maxValue == null) {
				status.put("callback.max.threads", createError( //$NON-NLS-1$
						Messages.getClientString("mqtt.max.threads"))); //$NON-NLS-1$								
			} else if(maxValue <= minValue+1 || maxValue > 100) {
				status.put("callback.max.threads", createError( //$NON-NLS-1$
						Messages.getClientString("mqtt.max.threads"))); //$NON-NLS-1$								
			}
		} else {
			status.put("callback.min.threads", createError( //$NON-NLS-1$
					Messages.getClientString("mqtt.min.threads"))); //$NON-NLS-1$				
		}
		Integer qSize = (Integer)properties.get("callback.queue.size"); //$NON-NLS-1$
		if(qSize == null) {
			status.put("callback.queue.size", createError( //$NON-NLS-1$
					Messages.getClientString("mqtt.qsize"))); //$NON-NLS-1$
		} else if(qSize < 10 || qSize > 1000) {
			status.put("callback.queue.size", createError( //$NON-NLS-1$
					Messages.getClientString("mqtt.qsize"))); //$NON-NLS-1$			
		}
		
		// If we already have an error then don't do the connect test since it's probably slow.
		if(!status.isEmpty()) {
			return status;
		}

		value = (String)properties.get("mqtt.broker.address"); //$NON-NLS-1$
		// Without a broker address, the persistence settings are not checked at all.
		if(value != null && value.length() > 0) {
			checkAddressValue(status, value);
			if(!fast) {
				attemptToConnect(status, value);
			}
			// The persistence flag must be present whenever a broker address is set, because it is
			// unboxed directly.
			if( (Boolean)properties.get("mqtt.client.enable.persistence")) { //$NON-NLS-1$
				value = (String)properties.get("mqtt.client.persistence"); //$NON-NLS-1$
				if (value != null) {
					value = checkLocationValue(status, value);
					// The absolute path is only attached when nothing else was recorded, including
					// a connection warning on the broker address.
					if (status.isEmpty()) {
						// Attach informational status (absolute path)
						status.put("mqtt.client.persistence", createInfo(value)); //$NON-NLS-1$
					}
				}
			} else {
				// Attach informational status that memory is used
				status.put("mqtt.client.persistence",  //$NON-NLS-1$
						createInfo(Messages.getClientString("mqtt.memory.persistence"))); //$NON-NLS-1$
			}
		}

		return status;
	}

	/**
	 * An extra validation step where we try to connect to the broker. If we
	 * can't connect we generate a warning, rather than an error (who knows what
	 * kind of connection problems we may be having).
	 * 
	 * @param status
	 * @param value
	 */
	private void attemptToConnect(Map<String, IStatus> status, String value) {
		// Verify that we can connect to the configured broker address
		MqttAsyncClient mqttClient = null;
		try {
			// Memory persistence means the connection test never writes to disk.
			mqttClient = new MqttAsyncClient(value, MqttServiceValidator.class.getName(), new MemoryPersistence());
			MqttConnectOptions connOpts = new MqttConnectOptions();
			// Use clean session - we won't be listening for messages anyway.
			connOpts.setCleanSession(true);
			IMqttToken token = mqttClient.connect(connOpts);
			// This blocks until the connect succeeds or fails. A failure throws MqttException and
			// becomes a warning.
			token.waitForCompletion();
			mqttClient.disconnect();
		} catch (MqttException e) {
			status.put("mqtt.broker.address",  //$NON-NLS-1$
					createWarning(NLS.bind(Messages.getClientString("mqtt.invalid.connection.error"), value, //$NON-NLS-1$
							e.getLocalizedMessage())));
		} finally {
			if (mqttClient != null) {
				try {
					// This cleanup disconnect also covers a failed connect. Its exception is
					// ignored so the warning already recorded stands.
					mqttClient.disconnect();
				} catch (MqttException e) {
				}
			}
		}
	}

	/**
	 * Checking for a valid file location
	 * @param status accepts the status results
	 * @param path the path to be evaluated
	 * @return the absolute path for the evaluated path
	 */
	String checkLocationValue(Map<String, IStatus> status, String path) {
		try {
			// On IOException the error reports the path as given, and that same path is returned.
			File dataDir = new File(path).getCanonicalFile();
			String absPath = dataDir.getAbsolutePath();
			if (dataDir.exists() && !dataDir.isDirectory()) {
				status.put("mqtt.client.persistence", //$NON-NLS-1$
						createError(NLS.bind(Messages.getClientString("mqtt.invalid.loc.file"), absPath))); //$NON-NLS-1$
			} else if (!dataDir.exists() && !dataDir.mkdirs()) {
				status.put("mqtt.client.persistence",  //$NON-NLS-1$
						createError(NLS.bind(Messages.getClientString("mqtt.invalid.loc.create"), absPath))); //$NON-NLS-1$
			} 
			// Last check - are we writeable?
			if (status.isEmpty() && dataDir.isDirectory() && !dataDir.canWrite()) {
				status.put("mqtt.client.persistence",  //$NON-NLS-1$
						createError(NLS.bind(Messages.getClientString("mqtt.invalid.loc.read-only"), absPath))); //$NON-NLS-1$
			}
			return absPath;
		} catch (IOException e) {
			status.put("mqtt.client.persistence",  //$NON-NLS-1$
					createError(NLS.bind(Messages.getClientString("mqtt.invalid.loc.canonical"), path))); //$NON-NLS-1$
		}

		return path;
	}
	
	private void checkAddressValue(Map<String, IStatus> status, String srvURI) {
		try {
			URI vURI = new URI(srvURI);
			if(!vURI.getPath().equals("")) { //$NON-NLS-1$
				status.put("mqtt.broker.address",  //$NON-NLS-1$
					createError(NLS.bind(Messages.getClientString("mqtt.invalid.url.path"), vURI.getPath()))); //$NON-NLS-1$
				return;
			}
			String scheme = vURI.getScheme();
			// The scheme comparison is case-sensitive.
			if (!(scheme.equals("tcp") || scheme.equals("ssl") || scheme.equals("local"))) { //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
				status.put("mqtt.broker.address",  //$NON-NLS-1$
						createError(Messages.getClientString("mqtt.invalid.url.scheme"))); //$NON-NLS-1$
			}
		} catch (URISyntaxException ex) {
			status.put("mqtt.broker.address",  //$NON-NLS-1$
					createError(Messages.getClientString("mqtt.invalid.url.path"))); //$NON-NLS-1$
		}
	}	
}
