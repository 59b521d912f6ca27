package com.ibm.team.scm.svn.common.model;

import com.ibm.team.scm.svn.common.model.impl.SvnFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the objects of the svn model.
 */
public interface SvnFactory extends EFactory {

	SvnFactory eINSTANCE = SvnFactoryImpl.init();
}
