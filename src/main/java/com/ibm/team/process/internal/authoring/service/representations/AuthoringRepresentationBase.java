package com.ibm.team.process.internal.authoring.service.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;

/**
 * Common base of the representations of the process authoring service: the presentation and
 * storage representations of practices, process descriptions, attachments and their references.
 * They are written to and read from XML like every {@link AbstractRepresentation}.
 */
public abstract class AuthoringRepresentationBase extends AbstractRepresentation {
}
