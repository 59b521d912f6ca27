package com.ibm.team.git.common.internal.model.impl;

import com.ibm.team.git.common.internal.model.AuthorizationDescriptor;
import com.ibm.team.git.common.internal.model.AuthorizationDescriptorHandle;
import com.ibm.team.git.common.internal.model.CommitterInfo;
import com.ibm.team.git.common.internal.model.GitCommitDescriptor;
import com.ibm.team.git.common.internal.model.GitCommitDescriptorHandle;
import com.ibm.team.git.common.internal.model.GitFactory;
import com.ibm.team.git.common.internal.model.GitPackage;
import com.ibm.team.git.common.internal.model.GitRefDescriptor;
import com.ibm.team.git.common.internal.model.GitRepositoryDescriptor;
import com.ibm.team.git.common.internal.model.GitRepositoryDescriptorHandle;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Factory</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class GitFactoryImpl extends EFactoryImpl implements GitFactory {
	/**
	 * Creates the default factory implementation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static GitFactory init() {
		try {
			GitFactory theGitFactory = (GitFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.git");
			if (theGitFactory != null) {
				return theGitFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new GitFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public GitFactoryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case 0: return (EObject)createGitRepositoryDescriptor();
			case 1: return (EObject)createGitRepositoryDescriptorHandle();
			case 4: return (EObject)createGitRefDescriptor();
			case 6: return (EObject)createGitCommitDescriptor();
			case 7: return (EObject)createGitCommitDescriptorHandle();
			case 8: return (EObject)createCommitterInfo();
			case 9: return (EObject)createAuthorizationDescriptor();
			case 10: return (EObject)createAuthorizationDescriptorHandle();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public GitRepositoryDescriptor createGitRepositoryDescriptor() {
		GitRepositoryDescriptorImpl gitRepositoryDescriptor = new GitRepositoryDescriptorImpl();
		return gitRepositoryDescriptor;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public GitRepositoryDescriptorHandle createGitRepositoryDescriptorHandle() {
		GitRepositoryDescriptorHandleImpl gitRepositoryDescriptorHandle = new GitRepositoryDescriptorHandleImpl();
		return gitRepositoryDescriptorHandle;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public GitRefDescriptor createGitRefDescriptor() {
		GitRefDescriptorImpl gitRefDescriptor = new GitRefDescriptorImpl();
		return gitRefDescriptor;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public GitCommitDescriptor createGitCommitDescriptor() {
		GitCommitDescriptorImpl gitCommitDescriptor = new GitCommitDescriptorImpl();
		return gitCommitDescriptor;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public GitCommitDescriptorHandle createGitCommitDescriptorHandle() {
		GitCommitDescriptorHandleImpl gitCommitDescriptorHandle = new GitCommitDescriptorHandleImpl();
		return gitCommitDescriptorHandle;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public CommitterInfo createCommitterInfo() {
		CommitterInfoImpl committerInfo = new CommitterInfoImpl();
		return committerInfo;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public AuthorizationDescriptor createAuthorizationDescriptor() {
		AuthorizationDescriptorImpl authorizationDescriptor = new AuthorizationDescriptorImpl();
		return authorizationDescriptor;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public AuthorizationDescriptorHandle createAuthorizationDescriptorHandle() {
		AuthorizationDescriptorHandleImpl authorizationDescriptorHandle = new AuthorizationDescriptorHandleImpl();
		return authorizationDescriptorHandle;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public GitPackage getGitPackage() {
		return (GitPackage)getEPackage();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public static GitPackage getPackage() {
		return GitPackage.eINSTANCE;
	}

} //GitFactoryImpl
