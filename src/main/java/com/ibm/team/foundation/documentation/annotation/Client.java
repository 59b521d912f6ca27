package com.ibm.team.foundation.documentation.annotation;

/**
 * The kinds of client known to use a service (see {@link KnownClients}).
 */
public enum Client {
	Web
}
