package com.ibm.team.enterprise.packaging.common.internal.model.impl;

import com.ibm.team.enterprise.packaging.common.internal.model.Container;
import com.ibm.team.enterprise.packaging.common.internal.model.ContainerType;
import com.ibm.team.enterprise.packaging.common.internal.model.ModelFactory;
import com.ibm.team.enterprise.packaging.common.internal.model.ModelPackage;
import com.ibm.team.enterprise.packaging.common.internal.model.PackageHandle;
import com.ibm.team.enterprise.packaging.common.internal.model.Resource;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class ModelFactoryImpl extends EFactoryImpl implements ModelFactory {

	/**
	 * Creates the default factory implementation.
	 */
	public static ModelFactory init() {
		try {
			ModelFactory theModelFactory = (ModelFactory) EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.enterprise.packaging");
			if (theModelFactory != null) {
				return theModelFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ModelFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * 
	 * @generated NOT
	 */
	public ModelFactoryImpl() {
		super();
	}

	/**
	 * <!-- start-user-doc -->
	 * Performs a factory method for each class <code>eClass</code>, selected by its classifier ID.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case 0 : return (EObject)createPackage();
			case 1 : return (EObject)createPackageHandle();
			case 4 : return (EObject)createContainer();
			case 6 : return (EObject)createResource();
			case 8 : return (EObject)createStringToStringMapEntry();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- start-user-doc -->
	 * Performs a factory method for each datatype <code>eDataType</code>, selected by its classifier ID.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			case 9 : return createContainerTypeFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- start-user-doc -->
	 * Converts <code>instanceValue</code> to a string representation for each datatype
	 * <code>eDataType</code>.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case 9 : return convertContainerTypeToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <p>
	 * <!-- begin-user-doc --> Factory method for a <code>'Package'</code>. <!-- end-user-doc -->
	 *
	 * @generated NOT
	 */
	public com.ibm.team.enterprise.packaging.common.internal.model.Package createPackage() {
		com.ibm.team.enterprise.packaging.common.internal.model.Package package_ = new PackageImpl();
		return package_;
	}

	/**
	 * <p>
	 * <!-- begin-user-doc --> Factory method for a <code>'Package Handle'</code>. <!-- end-user-doc -->
	 *
	 * @generated NOT
	 */
	public PackageHandle createPackageHandle() {
		PackageHandle packageHandle = new PackageHandleImpl();
		return packageHandle;
	}

	/**
	 * <p>
	 * <!-- begin-user-doc --> Factory method for a <code>'Container'</code>. <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public com.ibm.team.enterprise.packaging.common.internal.model.Container createContainer() {
		com.ibm.team.enterprise.packaging.common.internal.model.Container container = new ContainerImpl();
		return container;
	}

	/**
	 * <p>
	 * <!-- begin-user-doc --> Factory method for a <code>'Resource'</code>. <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public Resource createResource() {
		Resource resource = new ResourceImpl();
		return resource;
	}

	/**
	 * <!-- begin-user-doc -->
	 * Factory method for a <code>'String To String Map Entry'</code>.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Map.Entry createStringToStringMapEntry() {
		StringToStringMapEntryImpl stringToStringMapEntry = new StringToStringMapEntryImpl();
		return stringToStringMapEntry;
	}

	/**
	 * <!-- begin-user-doc -->
	 * Factory method for a <code>'Container Type'</code> from a string.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ContainerType createContainerTypeFromString(EDataType eDataType, String initialValue) {
		ContainerType result = ContainerType.get(initialValue);
		if (result == null)
			throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '"
					+ eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * Returns a string representation for class <code>'Container Type'</code>.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertContainerTypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * Returns the meta-package that contains this meta-model.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public ModelPackage getModelPackage() {
		return (ModelPackage)getEPackage();
	}

	/**
	 * <p>
	 * <!-- begin-user-doc --> Returns the meta-package that contains this meta-model. <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public static ModelPackage getPackage() {
		return ModelPackage.eINSTANCE;
	}

} // ModelFactoryImpl
