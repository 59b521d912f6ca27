/*
 * Creates the objects and enum values of this EMF model: create turns an EClass's classifier ID
 * into a new configuration, handle or string-to-string map entry, while createFromString and
 * convertToString handle the CodePage data type. init prefers the factory registered in the global
 * EPackage registry under the package's namespace URI and otherwise builds a new instance. Unknown
 * classifier IDs raise IllegalArgumentException.
 */
package com.ibm.team.enterprise.internal.common.common.model.impl;

import com.ibm.team.enterprise.internal.common.common.model.CodePage;
import com.ibm.team.enterprise.internal.common.common.model.EnterpriseConfiguration;
import com.ibm.team.enterprise.internal.common.common.model.EnterpriseConfigurationHandle;
import com.ibm.team.enterprise.internal.common.common.model.ModelFactory;
import com.ibm.team.enterprise.internal.common.common.model.ModelPackage;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * The ModelFactory
 */
public class ModelFactoryImpl extends EFactoryImpl implements ModelFactory {
	/**
	 * Returns the registered factory, or a new instance if none is registered.
	 */
	public static ModelFactory init()
	{
		// Any failure in the lookup, such as a ClassCastException when the registered factory is
		// not a ModelFactory, is logged so that a new factory is still returned.
		try
		{
			ModelFactory theModelFactory = (ModelFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.enterprise.common"); //$NON-NLS-1$
			if (theModelFactory != null)
			{
				return theModelFactory;
			}
		}
		catch (Exception exception)
		{
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ModelFactoryImpl();
	}

	/**
	 * Create an instance of the factory.
	 */
	public ModelFactoryImpl() {
		super();
	}

	public EObject create(EClass eClass) {
		// Only classifier IDs 0, 1 and 4 are objects this factory builds; every other ID throws.
		switch (eClass.getClassifierID()) {
			case 0: return (EObject)createEnterpriseConfiguration();
			case 1: return (EObject)createEnterpriseConfigurationHandle();
			case 4: return (EObject)createStringToStringMapEntry();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public Object createFromString(EDataType eDataType, String initialValue) {
		// Only classifier 5, the CodePage type, converts from text.
		switch (eDataType.getClassifierID()) {
			case 5:
				return createCodePageFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case 5:
				return convertCodePageToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public EnterpriseConfiguration createEnterpriseConfiguration() {
		EnterpriseConfigurationImpl enterpriseConfiguration = new EnterpriseConfigurationImpl();
		return enterpriseConfiguration;
	}

	@Override
	public EnterpriseConfigurationHandle createEnterpriseConfigurationHandle() {
		EnterpriseConfigurationHandleImpl enterpriseConfigurationHandle = new EnterpriseConfigurationHandleImpl();
		return enterpriseConfigurationHandle;
	}

	public Map.Entry createStringToStringMapEntry() {
		StringToStringMapEntryImpl stringToStringMapEntry = new StringToStringMapEntryImpl();
		return stringToStringMapEntry;
	}

	public CodePage createCodePageFromString(EDataType eDataType, String initialValue) {
		// When CodePage.get finds no enumerator for the text, the null result becomes an
		// IllegalArgumentException naming the text and the data type.
		CodePage result = CodePage.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return result;
	}

	public String convertCodePageToString(EDataType eDataType, Object instanceValue) {
		// Null stays null; any other value is written with its own toString.
		return instanceValue == null ? null : instanceValue.toString();
	}

	@Override
	public ModelPackage getModelPackage()
	{
		// Casts the EPackage this factory is bound to; the static getPackage below returns
		// ModelPackage.eINSTANCE without needing a factory.
		return (ModelPackage)getEPackage();
	}

	public static ModelPackage getPackage() {
		return ModelPackage.eINSTANCE;
	}

} // ModelFactoryImpl
