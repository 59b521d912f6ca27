/*
 * Abstract base for application-owned resources, each giving its application, URI and name.
 */
package com.ibm.team.lpa.app.templates.internal.model;

import java.net.URI;

public abstract class ApplicationResource {

	abstract public Application getApplication();

	abstract public URI getResourceUri();

	abstract public String getName();

}
