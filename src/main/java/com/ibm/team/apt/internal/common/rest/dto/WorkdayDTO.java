package com.ibm.team.apt.internal.common.rest.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * What the planning REST services send the web client: day, end time, working time.
 */
public interface WorkdayDTO extends EObject {

}
