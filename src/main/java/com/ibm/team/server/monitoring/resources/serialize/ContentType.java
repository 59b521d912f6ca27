/*
 * Serialization formats; UserScenario.dump matches uppercased request strings against these names.
 */
package com.ibm.team.server.monitoring.resources.serialize;

public enum ContentType {
	RDF, TURTLE;
}
