package com.ibm.team.scm.oslc.common.internal.dto;

import com.ibm.team.scm.oslc.common.internal.dto.impl.ScmOslcDtoFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> for the model. It provides a create method for each non-abstract class of the model.
 * 
 * @see com.ibm.team.scm.oslc.common.internal.dto.ScmOslcDtoPackage
 */
public interface ScmOslcDtoFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 */
	ScmOslcDtoFactory eINSTANCE = ScmOslcDtoFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Process Area DTO</em>'.
	 * @return a new object of class '<em>Process Area DTO</em>'.
	 */
	OslcProcessAreaDTO createOslcProcessAreaDTO();

	/**
	 * Returns a new object of class '<em>Scm Configuration DTO</em>'.
	 * @return a new object of class '<em>Scm Configuration DTO</em>'.
	 */
	OslcScmConfigurationDTO createOslcScmConfigurationDTO();

	/**
	 * Returns a new object of class '<em>Scm Component DTO</em>'.
	 * @return a new object of class '<em>Scm Component DTO</em>'.
	 */
	OslcScmComponentDTO createOslcScmComponentDTO();

	/**
	 * Returns the package supported by this factory.
	 * @return the package supported by this factory.
	 */
	ScmOslcDtoPackage getScmOslcDtoPackage();

} //ScmOslcDtoFactory
