/*
 * An empty subclass, adding nothing to what AbstractResource inherits.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.process.internal.service.rest.AbstractResource;

public class PracticeElementsResource extends AbstractResource {
}
