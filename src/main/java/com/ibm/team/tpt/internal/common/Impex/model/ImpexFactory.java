package com.ibm.team.tpt.internal.common.Impex.model;

import com.ibm.team.tpt.internal.common.Impex.model.impl.ImpexFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The factory of the Impex model's classes.
 */
public interface ImpexFactory extends EFactory {

	public static final ImpexFactory eINSTANCE = ImpexFactoryImpl.init();

	public ImportRequest createImportRequest();

	public ImportRequestHandle createImportRequestHandle();

	public ImpexPackage getImpexPackage();
}
