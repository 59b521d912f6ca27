package com.ibm.team.apt.internal.common.rest.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * A page of the plan editor; the subclasses carry the page content.
 */
public interface PlanPageDTO extends EObject {

}
