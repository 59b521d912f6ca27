/*
 * Creates instances of the model's three classes and converts its three enumeration types to and
 * from strings. Each method dispatches on the classifier ID, which must match the IDs the package
 * assigns: 0 to 2 are classes and 3 to 5 are enumerations. init prefers the factory already
 * registered for the package namespace. It builds a new one only when none is registered or the
 * lookup throws.
 */
package com.ibm.team.qp.views.services.model.impl;

import com.ibm.team.qp.views.services.model.ModelFactory;
import com.ibm.team.qp.views.services.model.ModelPackage;
import com.ibm.team.qp.views.services.model.Status;
import com.ibm.team.qp.views.services.model.StatusSeverity;
import com.ibm.team.qp.views.services.model.ViewDescriptor;
import com.ibm.team.qp.views.services.model.ViewScope;
import com.ibm.team.qp.views.services.model.ViewType;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class ModelFactoryImpl extends EFactoryImpl implements ModelFactory {

	public static ModelFactory init() {
		try {
			// The registry lookup may trigger loading of the package, and any exception it raises
			// is logged before falling back to a fresh factory below.
			ModelFactory theModelFactory = (ModelFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.qp.views.model"); 
			if (theModelFactory != null) {
				return theModelFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ModelFactoryImpl();
	}

	public ModelFactoryImpl() {
		super();
	}

	public EObject create(EClass eClass) {
		// Any ID outside 0 to 2, including an enumeration's 3, ends in IllegalArgumentException.
		switch (eClass.getClassifierID()) {
			case 0: return (EObject)createEntry();
			case 1: return (EObject)createViewDescriptor();
			case 2: return (EObject)createStatus();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public Object createFromString(EDataType eDataType, String initialValue) {
		// Only the enumeration IDs 3 to 5 convert from text, and a class ID such as 0 falls to the
		// default branch and throws.
		switch (eDataType.getClassifierID()) {
			case 3:
				return createViewTypeFromString(eDataType, initialValue);
			case 4:
				return createViewScopeFromString(eDataType, initialValue);
			case 5:
				return createStatusSeverityFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case 3:
				return convertViewTypeToString(eDataType, instanceValue);
			case 4:
				return convertViewScopeToString(eDataType, instanceValue);
			case 5:
				return convertStatusSeverityToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * This is returned as Map.Entry because EntryImpl implements the map-entry interface. The new
	 * entry starts with its key unset and no value list.
	 */
	public Map.Entry createEntry() {
		EntryImpl entry = new EntryImpl();
		return entry;
	}

	public ViewDescriptor createViewDescriptor() {
		ViewDescriptorImpl viewDescriptor = new ViewDescriptorImpl();
		return viewDescriptor;
	}

	public Status createStatus() {
		StatusImpl status = new StatusImpl();
		return status;
	}

	public ViewType createViewTypeFromString(EDataType eDataType, String initialValue) {
		// get looks the enumerator up by its string form, and an unknown string yields null, which
		// becomes an IllegalArgumentException naming both the value and the data type.
		ViewType result = ViewType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertViewTypeToString(EDataType eDataType, Object instanceValue) {
		// Null converts to null instead of failing, and any other object is written with toString
		// without a type check.
		return instanceValue == null ? null : instanceValue.toString();
	}

	public ViewScope createViewScopeFromString(EDataType eDataType, String initialValue) {
		ViewScope result = ViewScope.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertViewScopeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	public StatusSeverity createStatusSeverityFromString(EDataType eDataType, String initialValue) {
		StatusSeverity result = StatusSeverity.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertStatusSeverityToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	public ModelPackage getModelPackage() {
		return (ModelPackage)getEPackage();
	}

	public static ModelPackage getPackage() {
		// Returns the static package constant, unlike getModelPackage, which casts the package
		// this factory instance is attached to.
		return ModelPackage.eINSTANCE;
	}

}
