/*
 * Declares the EMF factory for this model, with one shared instance and methods that create view
 * descriptors and statuses.
 */
package com.ibm.team.qp.views.services.model;

import com.ibm.team.qp.views.services.model.impl.ModelFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface ModelFactory extends EFactory {

	public static final ModelFactory eINSTANCE = ModelFactoryImpl.init();

	ViewDescriptor createViewDescriptor();

	Status createStatus();

	ModelPackage getModelPackage();
}
