/*
 * Publishes problem notifications to an MQTT broker, one message per call, built as a small XML
 * document and sent on a topic derived from the server's public URI and the scenario, activity and
 * resource names. The constructor registers the MQTTConfiguration bean, tries a first connection
 * and subscribes to configuration changes. execute and changed both reconnect when the client is
 * down, then pass the same three parts to xmlize for the payload and to jmxObjectNameToTopic for
 * the topic. configurationChanged disconnects and reconnects so new settings are picked up, and
 * publish errors are logged, never thrown.
 */
package com.ibm.team.server.monitoring.resources.expressions.actions;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.ExecutionContext;
import com.ibm.team.server.monitoring.SystemMonitor;
import com.ibm.team.server.monitoring.config.ConfigurationEventDispatcher;
import com.ibm.team.server.monitoring.config.IConfigChange;
import com.ibm.team.server.monitoring.config.IConfigurationListener;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.management.IManagedItem;
import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.IActivity;
import com.ibm.team.server.monitoring.resources.IUserScenario;
import com.ibm.team.server.monitoring.resources.impl.UserScenario;
import com.ibm.team.server.monitoring.util.HttpUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

public class QueueAction implements IAction, IConfigurationListener {

	/**
	 * Regex over configuration keys; every entry it matches is handed to the connection options as
	 * SSL properties.
	 */
	public static final String SSL_PROP_PATTERN = "com.ibm.ssl.*|javax.net.ssl.*|ssl.TrustManagerFactory.*|ssl.KeyManagerFactory.*";
	/**
	 * Appended after every element, so the payload's line endings follow the platform.
	 */
	public static final String CRLS = System.getProperty("line.separator");
	public final static String OPENBRACKET   = "<";
	public final static String OPENCLOSEBRACKET   = "</";
	public final static String CLOSEDBRACKET = ">";
	public final static String SLASH = "/";

	/**
	 * Refreshed from the configuration on each connect, so a changed QoS applies to messages only
	 * after a reconnect.
	 */
	private int qos = 0; // default to high throughput
	private MqttClient mqttClient = null;
	private MQTTConfiguration configuration = new MQTTConfiguration(); 
	
	private static final String SMARTER_SERVER_DOMAIN_PREFIX = "team.server.monitoring";
	/**
	 * Used both in the MQTT client ID and in the domain element of each payload.
	 */
	private final String suffix = SystemMonitor.aspectOf().getPublicURLContext();
	private static final Log LOGGER = Activator.getLog(QueueAction.class);
	
	/**
	 * A failed first connection is only logged; execute and changed try again later because they
	 * reconnect whenever the client reports it is not connected.
	 */
	public QueueAction() {
		
		SmarterServerJMX.aspectOf().registerBean(configuration);
        try {
        	connect();
		} catch (MqttException e) {
			LOGGER.error("Unable to Connect to MQTT Broker", e);
		}

        ConfigurationEventDispatcher.INSTANCE.addConfigurationListener(this);
	}

	/**
	 * Builds a new client and options from the current configuration on every call, replacing the
	 * previous client reference.
	 */
	public void connect() throws MqttException {
		MqttClientPersistence persistence = null;
		MqttConnectOptions connOpts = new MqttConnectOptions();
		qos = configuration.getQos();
		String persistenceFileDir = configuration.getPersistenceFileDirectory();
		// A configured directory selects file persistence there; with no directory, in-flight
		// state lives only in memory and is lost on restart.
		persistence = persistenceFileDir == null ? new MemoryPersistence() : new MqttDefaultFilePersistence(persistenceFileDir);
		// The URI given here is the default broker; with Paho, server URIs set on the options take
		// precedence over it.
		mqttClient = new MqttClient(MQTTConfigurationMBean.DEFAULT_BROKER,SMARTER_SERVER_DOMAIN_PREFIX + "." +  suffix, persistence);
        connOpts.setCleanSession(configuration.isCleanSession());
        connOpts.setConnectionTimeout(configuration.getConnectionTimeout());
        connOpts.setKeepAliveInterval(configuration.getKeepAliveInterval());
        connOpts.setMqttVersion(configuration.getMqttVersion());
        String password = configuration.getPassword();
        connOpts.setPassword(password != null ? password.toCharArray() : null);
        connOpts.setUserName(configuration.getUserName());
        String uris = configuration.getServerURIs();
        // Split on commas with no trimming, so "a, b" yields " b" with its leading space.
        connOpts.setServerURIs(uris != null ? uris.split(",") : null);
        connOpts.setSSLProperties(configuration.getPattern(SSL_PROP_PATTERN));
        mqttClient.connect(connOpts);
	}

	public  void preExecute(IActiveResource resource, ExecutionContext exeContext) {
	}

	// escapes characters that have a markup meaning in XML
	private static String escapeXml(final String value) {
		if (value == null) {
			return null;
		}
		// "&" must be replaced first, otherwise the entities produced by the later replacements
		// would be escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Writes one child element, for example ("id", "7") appends "<id>7</id>" and a line separator;
	 * the text is XML-escaped and a null value appears as the text "null".
	 */
	private  void addAttribute(final StringBuffer xml, final String attribute, final String value) {
		xml.append(OPENBRACKET);
		xml.append(attribute);
		xml.append(CLOSEDBRACKET);
		xml.append(escapeXml(value));
		xml.append(OPENCLOSEBRACKET);
		xml.append(attribute);
		xml.append(CLOSEDBRACKET);
		xml.append(CRLS);
	}

	/**
	 * The Date and the long and boolean overloads below append the value's string form without
	 * escaping; a null Date also appears as "null".
	 */
	private  void addAttribute(final StringBuffer xml, final String attribute, final Date value) {
		xml.append(OPENBRACKET);
		xml.append(attribute);
		xml.append(CLOSEDBRACKET);
		xml.append(value);
		xml.append(OPENCLOSEBRACKET);
		xml.append(attribute);
		xml.append(CLOSEDBRACKET);
		xml.append(CRLS);
	}

	private  void addAttribute(final StringBuffer xml, final String attribute, final long value) {
		xml.append(OPENBRACKET);
		xml.append(attribute);
		xml.append(CLOSEDBRACKET);
		xml.append(value);
		xml.append(OPENCLOSEBRACKET);
		xml.append(attribute);
		xml.append(CLOSEDBRACKET);
		xml.append(CRLS);
	}

	private  void addAttribute(final StringBuffer xml, final String attribute, final boolean value) {
		xml.append(OPENBRACKET);
		xml.append(attribute);
		xml.append(CLOSEDBRACKET);
		xml.append(value);
		xml.append(OPENCLOSEBRACKET);
		xml.append(attribute);
		xml.append(CLOSEDBRACKET);
		xml.append(CRLS);
	}

	/**
	 * Always emits the problem root and the domain element; the userscenario, activity and
	 * resource sections appear only for parts that are not null, so changed() can send a message
	 * with only one of them.
	 */
	private  byte[] xmlize(final IUserScenario scenario, final IActivity activity, final IActiveResource resource) {
		StringBuffer xml = new StringBuffer();
		xml.append(OPENBRACKET);
		xml.append("problem");
		xml.append(CLOSEDBRACKET);
		xml.append(CRLS);

		addAttribute(xml, "domain", SMARTER_SERVER_DOMAIN_PREFIX + "." +  suffix);

		if (scenario != null) {
			xml.append(OPENBRACKET);
			xml.append("userscenario");
			xml.append(CLOSEDBRACKET);
			xml.append(CRLS);

			addAttribute(xml, "id", scenario.getID());
			addAttribute(xml, "name", scenario.getName());

			xml.append(OPENCLOSEBRACKET);
			xml.append("userscenario");
			xml.append(CLOSEDBRACKET);
			xml.append(CRLS);
		}

		if (activity != null) {
			xml.append(OPENBRACKET);
			xml.append("activity");
			xml.append(CLOSEDBRACKET);
			xml.append(CRLS);

			addAttribute(xml, "id", activity.getID());
			addAttribute(xml, "name", activity.getName());
			addAttribute(xml, "scenarioID", activity.getScenarioID());
			addAttribute(xml, "scenarioName", activity.getScenarioName());
			addAttribute(xml, "fullname", activity.getFullName());
			addAttribute(xml, "startdate", activity.getStartDate());
			addAttribute(xml, "duration", activity.getDuration());
			addAttribute(xml, "finishdate", activity.getFinishDate());
			addAttribute(xml, "currentProblemCount", activity.getRegisteredProblemCount());
			addAttribute(xml, "done", activity.isDone());

			xml.append(OPENCLOSEBRACKET);
			xml.append("activity");
			xml.append(CLOSEDBRACKET);
			xml.append(CRLS);
		}

		if (resource != null) {
			xml.append(OPENBRACKET);
			// The type is escaped because it sits inside a quoted XML attribute rather than in
			// element text.
			xml.append("resource resourceType=\"" + escapeXml(String.valueOf(resource.getType())) +"\"");
			xml.append(CLOSEDBRACKET);
			xml.append(CRLS);

			addAttribute(xml, "id", resource.getID());
			addAttribute(xml, "name", resource.getName());
			addAttribute(xml, "fullname", resource.getFullName());
			addAttribute(xml, "startdate", resource.getStartDate());
			addAttribute(xml, "duration", resource.getDuration());
			addAttribute(xml, "finishdate", resource.getFinishDate());

			xml.append(OPENCLOSEBRACKET);
			xml.append("resource");
			xml.append(CLOSEDBRACKET);
			xml.append(CRLS);
		}



		xml.append(OPENCLOSEBRACKET);
		xml.append("problem");
		xml.append(CLOSEDBRACKET);
		xml.append(CRLS);
		// Encoded with the platform's default charset, not a fixed one.
		return xml.toString().getBytes();
	}

	/**
	 * Builds a topic such as "/team.server.monitoring/h/9443/jts/S/A/T/N" for host h, port 9443,
	 * context root "/jts", scenario S, activity A and a resource of type T named N; names are
	 * inserted as they are, so a "/" inside one adds topic levels.
	 */
	private String jmxObjectNameToTopic(final IUserScenario scenario, final IActivity activity, final IActiveResource resource) throws URISyntaxException {
		String strPublicURI = SystemMonitor.aspectOf().getPublicURI();
		URI publicURL= new URI(strPublicURI);
		int port = publicURL.getPort();
		String context = HttpUtils.findContextRoot(strPublicURI);
		StringBuffer topic = new StringBuffer();
		topic.append(SLASH);
		topic.append(SMARTER_SERVER_DOMAIN_PREFIX);
		topic.append(SLASH);
		topic.append(SystemMonitor.aspectOf().getHostname());
		// getPort returns -1 when the public URI has no explicit port, and then the port level is
		// left out.
		if (port != -1) {
			topic.append(SLASH);
			topic.append(port);
		}
		// Adds a separator only when the context root lacks a leading one, so the topic never gets
		// a double slash here.
		if (!context.startsWith(SLASH)) {
			topic.append(SLASH);
		}

		topic.append(context);
		topic.append(SLASH);
		if (scenario != null) {
			topic.append(scenario.getName());
			topic.append(SLASH);
		}
		if (activity != null) {
			topic.append(activity.getName());
			topic.append(SLASH);
		}
		// With no resource the topic ends in a slash after the last name that was added.
		if (resource != null) {
			topic.append(resource.getType());
			topic.append(SLASH);
			topic.append(resource.getName());
		}
		return topic.toString();
	}

	@Override
	public void execute(IActiveResource resource, ExecutionContext exeContext) {
		IActivity activity = null;
		try {
			if (!mqttClient.isConnected()) {
				connect();
			}
			if (!(resource instanceof UserScenario)) {

				IUserScenario userScenario = exeContext.getUserScenario();
				// The UserScenario may not be set (will be null) as we can
				// only break by the system
				// metrics and not by a user scenario.
				if (userScenario != null) {
					// listen for changes of the user scenario
					userScenario.addActionChangeListener(this);
				}

				activity = exeContext.getActivity();
				if (activity != null) {
					activity.addActionChangeListener(this);
				}

				// listen for changes of the resource
				resource.addActionChangeListener(this);
				MqttMessage message = new MqttMessage(xmlize(userScenario, activity, resource));

				// Uses the QoS read at the last connect, not the configuration's current value.
				message.setQos(qos);
				mqttClient.publish(jmxObjectNameToTopic(userScenario, activity, resource),message);
			}
		} catch (MqttException me) {
			LOGGER.error("Unable to send Problem Message over MQTT",me);			
		} catch (URISyntaxException e) {
			LOGGER.error("Unable to send Problem Message over MQTT",e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String getId() {
		return "com.ibm.team.server.monitoring.queue"; //$NON-NLS-1$
	}
	
	@Override
	protected void finalize() {
	}

	/**
	 * Publishes a message describing the changed item alone, except that an activity is sent
	 * together with the current user scenario from the context.
	 */
	public void changed(IManagedItem abstractManagedItem, ExecutionContext exeContext) {
		IActivity activity = null;
		IUserScenario scenario = null;
		IActiveResource aResource = null;
		try {
			if (!mqttClient.isConnected()) {
				connect();
			}
			// The checks run in this order, so an item that is both a user scenario and an
			// activity is reported as a scenario; an item matching none of them yields a message
			// with only the domain.
			if (abstractManagedItem instanceof IUserScenario) {
				scenario = (IUserScenario)abstractManagedItem;
			} else if (abstractManagedItem instanceof IActivity) {
				scenario = exeContext.getUserScenario();

				activity = (IActivity)abstractManagedItem;

			} else if (abstractManagedItem instanceof IActiveResource) {
				aResource = (IActiveResource)abstractManagedItem;

			}
			MqttMessage message = new MqttMessage(xmlize(scenario, activity, aResource));

			message.setQos(qos);
			mqttClient.publish(jmxObjectNameToTopic(scenario, activity, aResource),message);
		} catch (MqttException me) {
			LOGGER.error("Unable to send Problem Message over MQTT",me);
		}  catch (URISyntaxException e) {
			LOGGER.error("Unable to send Problem Message over MQTT",e);
		}

	}

	/**
	 * Called for any configuration change, not only MQTT settings, so each change forces a
	 * reconnect.
	 */
	public void configurationChanged(IConfigChange change) {
		try {
			/*
			 * Disconnect from the previous configuration
			 */
			mqttClient.disconnect(configuration.getQuiesceTimeout());
			// Disconnect and connect share one try block, so if disconnect throws, the reconnect
			// is skipped and the warning is all that happens.
			connect();
		} catch (MqttException e) {
			LOGGER.warn(e);
		}
	}



}
