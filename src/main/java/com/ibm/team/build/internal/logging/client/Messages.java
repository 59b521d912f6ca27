/*
 * Holds the localized text for the live log client. When the class loads, NLS fills each public
 * static String field from the resource bundle below, matching each field name to a key of the
 * same name.
 */
package com.ibm.team.build.internal.logging.client;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for Live logging client
 */
public class Messages extends NLS {
    
    /**
     * The base name of the properties bundle that the static block loads, so renaming a field here
     * also means renaming its key in that bundle.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.build.internal.logging.client.messages"; //$NON-NLS-1$

    public static String MqttBuildClient_NULL_MESSAGE_PUBLISH;

    public static String MqttBuildClient_NO_LISTENER_SUBSCRIBE;

    public static String MqttBuildClient_NULL_PAHO_ERROR;

    public static String MqttBuildClient_NULL_CLIENTLIBCTX_ERROR;

    public static String MqttBuildClient_EMPTY_TOPIC_PUBLISH;

    /**
     * Used through NLS.bind with the topic as its single argument, as are the other topic-related
     * exception messages.
     */
    public static String MqttBuildClient_PUBLISH_MSG_EXCEPTION;

    public static String MqttBuildClient_EMPTY_TOPIC_SUBSCRIBE;

    public static String MqttBuildClient_SUBSCRIBE_EXCEPTION;

    public static String MqttBuildClient_EMPTY_TOPIC_UNSUBSCRIBE;

    public static String MqttBuildClient_UNSUBSCRIBE_EXCEPTION;

    public static String MqttBuildClient_CALLBACK_REGISTER_EXCEPTION;

    public static String MqttClientBuilder_INVALID_CLIENT_ID;

    public static String MqttClientBuilder_MISSING_BROKER_URL;

    public static String MqttBuildLiveLogger_BUILD_ORPHANED_MSG_PUBLISH;

    public static String MqttBuildLiveLogger_NULL_MESSAGE_PUBLISH;

    public static String MqttClientBuilder_NULL_PAHO_CLIENT;

    public static String MqttBuildLiveLogListener_NULL_BUILD_UNSUBSCRIBE;

    public static String MqttBuildLiveLogListener_INVALID_PARAMS_SUBSCRIBE;

    public static String MqttBuildClient_DISCONNECT_EXCEPTION;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor keeps the class from being instantiated, so its fields are only read
     * statically.
     */
    private Messages() {
    }
}
