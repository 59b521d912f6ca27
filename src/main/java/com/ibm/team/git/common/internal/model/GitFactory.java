package com.ibm.team.git.common.internal.model;

import com.ibm.team.git.common.internal.model.impl.GitFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc --> The <b>Factory</b> for the model. It provides a
 * create method for each non-abstract class of the model. <!-- end-user-doc -->
 * 
 * @see com.ibm.team.git.common.internal.model.GitPackage
 */
public interface GitFactory extends EFactory {

	/**
	 * The singleton instance of the factory. <!-- begin-user-doc --><!--
	 * end-user-doc -->
	 */
	GitFactory eINSTANCE = GitFactoryImpl
			.init();

	/**
	 * Returns a new object of class '<em>Git Repository Descriptor</em>'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Git Repository Descriptor</em>'.
	 * @generated
	 */
	GitRepositoryDescriptor createGitRepositoryDescriptor();

	/**
	 * Returns a new object of class '<em>Git Repository Descriptor Handle</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Git Repository Descriptor
	 *         Handle</em>'.
	 * @generated
	 */
	GitRepositoryDescriptorHandle createGitRepositoryDescriptorHandle();

	/**
	 * Returns a new object of class '<em>Git Ref Descriptor</em>'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Git Ref Descriptor</em>'.
	 * @generated
	 */
	GitRefDescriptor createGitRefDescriptor();

	/**
	 * Returns a new object of class '<em>Git Commit Descriptor</em>'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Git Commit Descriptor</em>'.
	 * @generated
	 */
	GitCommitDescriptor createGitCommitDescriptor();

	/**
	 * Returns a new object of class '<em>Git Commit Descriptor Handle</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Git Commit Descriptor Handle</em>'.
	 * @generated
	 */
	GitCommitDescriptorHandle createGitCommitDescriptorHandle();

	CommitterInfo createCommitterInfo();
	
	AuthorizationDescriptor createAuthorizationDescriptor();
	
	AuthorizationDescriptorHandle createAuthorizationDescriptorHandle();

	/**
	 * Returns the package supported by this factory. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return the package supported by this factory.
	 * @generated
	 */
	GitPackage getGitPackage();

}
