/*
 * Creates the objects of this model and converts the Visibility data type to and from text,
 * choosing the branch from the classifier ID of the requested EClass or EDataType. init returns
 * the factory already registered for the package's namespace URI if there is one, and otherwise
 * falls back to a new instance. Each create method builds a fresh implementation object through
 * that class's protected constructor.
 */
package com.ibm.team.enterprise.buildablesubset.common.internal.model.impl;

import com.ibm.team.enterprise.buildablesubset.common.internal.model.Criteria;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.CriteriaSubset;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.CriteriaWorkItem;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.ModelFactory;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.ModelPackage;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.StringHelper;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.Subset;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.SubsetFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.SubsetHandle;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.Visibility;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class ModelFactoryImpl extends EFactoryImpl implements ModelFactory {
	/**
	 * A registry failure is logged through EcorePlugin and swallowed, so the caller always
	 * receives a factory. The fallback instance is not put into the registry here.
	 */
	public static ModelFactory init() {
		try {
			ModelFactory theModelFactory = (ModelFactory) EPackage.Registry.INSTANCE
					.getEFactory("com.ibm.team.enterprise.buildablesubset.common");
			if (theModelFactory != null) {
				return theModelFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ModelFactoryImpl();
	}

	/**
	 * Only classifier IDs 0, 1, 4, 6, 8, 10, 12 and 14 produce objects. Any other ID throws
	 * IllegalArgumentException naming the class.
	 */
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
		case 0:
			return (EObject) createSubset();
		case 1:
			return (EObject) createSubsetHandle();
		case 4:
			return (EObject) createCriteria();
		case 6:
			return (EObject) createSubsetFileDesc();
		case 8:
			return (EObject) createCriteriaWorkItem();
		case 10:
			return (EObject) createCriteriaSubset();
		case 12:
			return (EObject) createStringHelper();
		case 14:
			return (EObject) createStringToStringMapEntry();
		default:
			throw new IllegalArgumentException("The class '"
					+ eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Only classifier 15, which createVisibilityFromString handles, is convertible. Every other
	 * data type throws.
	 */
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
		case 15:
			return createVisibilityFromString(eDataType, initialValue);
		default:
			throw new IllegalArgumentException("The datatype '"
					+ eDataType.getName() + "' is not a valid classifier");
		}
	}

	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
		case 15:
			return convertVisibilityToString(eDataType, instanceValue);
		default:
			throw new IllegalArgumentException("The datatype '"
					+ eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Each call returns a new object; nothing is cached or shared between calls.
	 */
	public Subset createSubset() {
		SubsetImpl subset = new SubsetImpl();
		return subset;
	}

	public SubsetHandle createSubsetHandle() {
		SubsetHandleImpl subsetHandle = new SubsetHandleImpl();
		return subsetHandle;
	}

	public Criteria createCriteria() {
		CriteriaImpl criteria = new CriteriaImpl();
		return criteria;
	}

	public SubsetFileDesc createSubsetFileDesc() {
		SubsetFileDescImpl subsetFileDesc = new SubsetFileDescImpl();
		return subsetFileDesc;
	}

	public CriteriaWorkItem createCriteriaWorkItem() {
		CriteriaWorkItemImpl criteriaWorkItem = new CriteriaWorkItemImpl();
		return criteriaWorkItem;
	}

	public CriteriaSubset createCriteriaSubset() {
		CriteriaSubsetImpl criteriaSubset = new CriteriaSubsetImpl();
		return criteriaSubset;
	}

	public StringHelper createStringHelper() {
		StringHelperImpl stringHelper = new StringHelperImpl();
		return stringHelper;
	}

	public Map.Entry createStringToStringMapEntry() {
		StringToStringMapEntryImpl stringToStringMapEntry = new StringToStringMapEntryImpl();
		return stringToStringMapEntry;
	}

	/**
	 * Visibility.get decides which text is accepted. A null result, for text that matches no
	 * enumerator, becomes an IllegalArgumentException naming both the text and the data type.
	 */
	public Visibility createVisibilityFromString(EDataType eDataType,
			String initialValue) {
		Visibility result = Visibility.get(initialValue);
		if (result == null)
			throw new IllegalArgumentException("The value '" + initialValue
					+ "' is not a valid enumerator of '" + eDataType.getName()
					+ "'");
		return result;
	}

	/**
	 * Null maps to null. Any other value uses its own toString, with no check that it is actually
	 * a Visibility.
	 */
	public String convertVisibilityToString(EDataType eDataType,
			Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * Casts the package this factory is attached to. The static getPackage instead always returns
	 * the ModelPackage singleton.
	 */
	public ModelPackage getModelPackage() {
		return (ModelPackage) getEPackage();
	}

	public static ModelPackage getPackage() {
		return ModelPackage.eINSTANCE;
	}
}
