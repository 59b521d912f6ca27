package com.ibm.team.repository.common.internal.marshal;

import com.ibm.team.repository.common.internal.marshal.impl.MarshalFactoryImpl;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.common.internal.marshal.MarshalPackage
 * @generated
 */
public interface MarshalFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	MarshalFactory eINSTANCE = MarshalFactoryImpl.init();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	MarshalPackage getMarshalPackage();

	/*
	 * Returns the marshaller for the given object type
	 * 
	 */
	public Marshaller getMarshaller(Class objectType);

	/**
	 * Returns the marshaller for the given marshaller type
	 * 
	 * */
	public Marshaller getMarshaller(MarshallerType typeCategory);

	/**
	 * Return marshaller corresponding to the dataArgType
	 * */
	public Marshaller getMarshaller(DataArgType type);
}
