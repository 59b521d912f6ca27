package com.ibm.team.apt.internal.common.rest.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * What the planning REST services send the web client: styles, groupings, sortings, filters, bars, columns.
 */
public interface ConfigurationElementsDTO extends EObject {

}
