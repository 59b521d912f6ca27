/*
 * Describes the EMF metamodel for view descriptors: a namespace URI and prefix, integer ids for
 * each classifier and feature, typed accessors for the matching metadata objects, and a Literals
 * view of those same objects. The classifier ids 0 to 5 cover three classes and three
 * enumerations. Feature ids count from 0 within each class and end in a FEATURE_COUNT constant, so
 * the ids, the counts and the accessor list have to change together.
 */
package com.ibm.team.qp.views.services.model;

import com.ibm.team.qp.views.services.model.impl.ModelPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface ModelPackage extends EPackage {
	String eNAME = "model"; //$NON-NLS-1$

	String eNS_URI = "com.ibm.team.qp.views.model"; //$NON-NLS-1$

	String eNS_PREFIX = "model"; //$NON-NLS-1$

	/**
	 * Set once while the interface initializes; every constant in Literals reads through it.
	 */
	ModelPackage eINSTANCE = ModelPackageImpl.init();

	/**
	 * ENTRY, VIEW_DESCRIPTOR and STATUS take classifier ids 0 to 2, and the enumerations follow at
	 * 3 to 5.
	 */
	int ENTRY = 0;
	int ENTRY__KEY = 0;
	int ENTRY__VALUE = 1;
	int ENTRY_FEATURE_COUNT = 2;
	int VIEW_DESCRIPTOR = 1;
	int VIEW_DESCRIPTOR__ID = 0;
	int VIEW_DESCRIPTOR__TYPE = 1;
	int VIEW_DESCRIPTOR__NAME = 2;
	int VIEW_DESCRIPTOR__FILTER = 3;
	int VIEW_DESCRIPTOR__SCOPE = 4;
	int VIEW_DESCRIPTOR__URL = 5;
	int VIEW_DESCRIPTOR__ADDITIONAL_FILTERS = 6;
	int VIEW_DESCRIPTOR__PERSONAL = 7;
	int VIEW_DESCRIPTOR__STATUS = 8;
	/**
	 * Equals the number of view descriptor feature ids above, 0 through 8, so adding a feature
	 * means raising this count.
	 */
	int VIEW_DESCRIPTOR_FEATURE_COUNT = 9;
	int STATUS = 2;
	int STATUS__MESSAGE = 0;
	int STATUS__SEVERITY = 1;
	int STATUS_FEATURE_COUNT = 2;
	/**
	 * Enumerations have no features, so only their classifier ids appear.
	 */
	int VIEW_TYPE = 3;
	int VIEW_SCOPE = 4;
	int STATUS_SEVERITY = 5;

	EClass getEntry();

	EAttribute getEntry_Key();

	EAttribute getEntry_Value();

	EClass getViewDescriptor();

	EAttribute getViewDescriptor_Id();

	EAttribute getViewDescriptor_Type();

	EAttribute getViewDescriptor_Name();

	EAttribute getViewDescriptor_Filter();

	EAttribute getViewDescriptor_Scope();

	EAttribute getViewDescriptor_Url();

	EReference getViewDescriptor_AdditionalFilters();

	EAttribute getViewDescriptor_Personal();

	EReference getViewDescriptor_Status();

	EClass getStatus();

	EAttribute getStatus_Message();

	EAttribute getStatus_Severity();

	EEnum getViewType();

	EEnum getViewScope();

	EEnum getStatusSeverity();

	ModelFactory getModelFactory();

	/**
	 * Each constant is filled from eINSTANCE when Literals is first used and keeps the value the
	 * matching accessor returned at that moment.
	 */
	public interface Literals {

		EClass ENTRY = ModelPackage.eINSTANCE.getEntry();

		EAttribute ENTRY__KEY = ModelPackage.eINSTANCE.getEntry_Key();

		EAttribute ENTRY__VALUE = ModelPackage.eINSTANCE.getEntry_Value();

		EClass VIEW_DESCRIPTOR = ModelPackage.eINSTANCE.getViewDescriptor();

		EAttribute VIEW_DESCRIPTOR__ID = ModelPackage.eINSTANCE.getViewDescriptor_Id();

		EAttribute VIEW_DESCRIPTOR__TYPE = ModelPackage.eINSTANCE.getViewDescriptor_Type();

		EAttribute VIEW_DESCRIPTOR__NAME = ModelPackage.eINSTANCE.getViewDescriptor_Name();

		EAttribute VIEW_DESCRIPTOR__FILTER = ModelPackage.eINSTANCE.getViewDescriptor_Filter();

		EAttribute VIEW_DESCRIPTOR__SCOPE = ModelPackage.eINSTANCE.getViewDescriptor_Scope();

		EAttribute VIEW_DESCRIPTOR__URL = ModelPackage.eINSTANCE.getViewDescriptor_Url();

		EReference VIEW_DESCRIPTOR__ADDITIONAL_FILTERS = ModelPackage.eINSTANCE.getViewDescriptor_AdditionalFilters();

		EAttribute VIEW_DESCRIPTOR__PERSONAL = ModelPackage.eINSTANCE.getViewDescriptor_Personal();

		EReference VIEW_DESCRIPTOR__STATUS = ModelPackage.eINSTANCE.getViewDescriptor_Status();

		EClass STATUS = ModelPackage.eINSTANCE.getStatus();

		EAttribute STATUS__MESSAGE = ModelPackage.eINSTANCE.getStatus_Message();

		EAttribute STATUS__SEVERITY = ModelPackage.eINSTANCE.getStatus_Severity();

		EEnum VIEW_TYPE = ModelPackage.eINSTANCE.getViewType();

		EEnum VIEW_SCOPE = ModelPackage.eINSTANCE.getViewScope();

		EEnum STATUS_SEVERITY = ModelPackage.eINSTANCE.getStatusSeverity();
	}
}
