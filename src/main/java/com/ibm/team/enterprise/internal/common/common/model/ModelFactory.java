/*
 * EMF factory for this model: eINSTANCE comes from ModelFactoryImpl.init() and creates
 * configurations and configuration handles.
 */
package com.ibm.team.enterprise.internal.common.common.model;

import com.ibm.team.enterprise.internal.common.common.model.impl.ModelFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface ModelFactory extends EFactory {
	ModelFactory eINSTANCE = ModelFactoryImpl.init();

    EnterpriseConfiguration createEnterpriseConfiguration();

    EnterpriseConfigurationHandle createEnterpriseConfigurationHandle();

    ModelPackage getModelPackage();

}
