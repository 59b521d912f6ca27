/*
 * Property key names for configuring the MQTT client, each made by appending a setting name to one
 * shared prefix, e.g. QOS is the prefix followed by "qos".
 */
package com.ibm.team.server.monitoring.resources.expressions.actions;

/**
 * Configuration keys for the mqtt client
 */
public interface IMQTTConfigurationKeys {
    /**
     * Changing this prefix renames every key below at once, so configuration stored under the old
     * names would no longer match.
     */
    String MONITORING_PREFIX = "org.eclipse.paho.client.mqttv3.";

    String QOS = MONITORING_PREFIX + "qos";

    String BROKER = MONITORING_PREFIX + "serverURLs";
    String PERSISTENCE_DIR = MONITORING_PREFIX + "persistenceFileDirectory";
    String USERNAME = MONITORING_PREFIX + "username";
    String PASSWORD = MONITORING_PREFIX + "password";
    String MQTTVERSION = MONITORING_PREFIX + "mqttVersion";
    String KEEPALIVEINTERVAL = MONITORING_PREFIX + "keepAliveInterval";
    String CONNECTIONTIMEOUT = MONITORING_PREFIX + "connectionTimeout";
    String CLEANSESSION = MONITORING_PREFIX + "cleanSession";
    String SOCKETFACTORY = MONITORING_PREFIX + "socketFactoryClass";
    String QUIESCETIMEOUT = MONITORING_PREFIX + "quiesceTimeout";
}
