package com.ibm.team.scm.trs.common.internal.rest.dto;

import com.ibm.team.scm.trs.common.internal.rest.dto.impl.ScmTrsRestDtoFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.scm.trs.common.internal.rest.dto.ScmTrsRestDtoPackage
 */
public interface ScmTrsRestDtoFactory extends EFactory
{
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 */
	ScmTrsRestDtoFactory eINSTANCE = ScmTrsRestDtoFactoryImpl.init();

	PublishedItemListDTO createPublishedItemListDTO();

	PublishedItemDTO createPublishedItemDTO();

	TrsStatusDTO createTrsStatusDTO();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	ScmTrsRestDtoPackage getScmTrsRestDtoPackage();

} //ScmTrsRestDtoFactory
