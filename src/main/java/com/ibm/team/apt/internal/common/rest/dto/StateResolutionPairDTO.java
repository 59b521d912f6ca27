package com.ibm.team.apt.internal.common.rest.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * What the planning REST services send the web client: state, resolution.
 */
public interface StateResolutionPairDTO extends EObject {

}
