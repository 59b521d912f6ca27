/*
 * Factory type whose shared instance comes from RestFactoryImpl.init() when the interface is first
 * used.
 */
package com.ibm.team.reports.common.internal.rest.dto;

import com.ibm.team.reports.common.internal.rest.dto.impl.RestFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface RestFactory extends EFactory {
	RestFactory eINSTANCE = RestFactoryImpl.init();
}
