/*
 * Abstract type with no members of its own; subclasses supply the application, URI and name.
 */
package com.ibm.team.lpa.app.templates.internal.model;

public abstract class ProcessArea extends ApplicationResource{
}
