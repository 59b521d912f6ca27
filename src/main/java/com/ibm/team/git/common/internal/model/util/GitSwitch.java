package com.ibm.team.git.common.internal.model.util;

import com.ibm.team.git.common.internal.model.AuthorizationDescriptor;
import com.ibm.team.git.common.internal.model.AuthorizationDescriptorHandle;
import com.ibm.team.git.common.internal.model.CommitterInfo;
import com.ibm.team.git.common.internal.model.GitCommitDescriptor;
import com.ibm.team.git.common.internal.model.GitCommitDescriptorHandle;
import com.ibm.team.git.common.internal.model.GitPackage;
import com.ibm.team.git.common.internal.model.GitRefDescriptor;
import com.ibm.team.git.common.internal.model.GitRepositoryDescriptor;
import com.ibm.team.git.common.internal.model.GitRepositoryDescriptorHandle;
import com.ibm.team.git.common.model.IAuthorizationDescriptor;
import com.ibm.team.git.common.model.IAuthorizationDescriptorHandle;
import com.ibm.team.git.common.model.IGitRefDescriptor;
import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.git.common.model.IGitRepositoryDescriptorHandle;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * @see com.ibm.team.git.common.internal.model.GitPackage
 */
public class GitSwitch {
	/**
	 * The cached model package
	 */
	protected static GitPackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 */
	public GitSwitch() {
		// The package is held in a static field shared by every instance. It is filled on first
		// construction, so any doSwitch call on an instance already sees it set. The comparison in
		// doSwitch(EClass, EObject) depends on it being this exact package object.
		if (modelPackage == null) {
			modelPackage = GitPackage.eINSTANCE;
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 */
	public Object doSwitch(EObject theEObject) {
		// A null object fails here with a NullPointerException; no null check is made. Dispatch
		// always starts from the object's own class, not from a supertype.
		return doSwitch(theEObject.eClass(), theEObject);
	}
	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 */
	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		// This is an identity test on the containing package. Only classes declared directly in
		// this package are dispatched by classifier ID. A subclass from any other package falls
		// through to the supertype walk below, even if it extends a class of this model.
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		}
		else {
			// Only the first listed supertype is followed; later ones are never visited. A class
			// with several supertypes reaches this package only if the chain of first supertypes
			// gets there. A class with no supertypes and no class from this package ends in
			// defaultCase.
			List eSuperTypes = theEClass.getESuperTypes();
			// Each step recurses one level up the chain of first supertypes. It stops at the first
			// class whose container is this package or that has no supertypes.
			return
				eSuperTypes.isEmpty() ?
					defaultCase(theEObject) :
					doSwitch((EClass)eSuperTypes.get(0), theEObject);
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 */
	protected Object doSwitch(int classifierID, EObject theEObject) {
		// The IDs handled are 0, 1, 4, 6, 7, 8, 9 and 10; every other ID goes to defaultCase. Each
		// cast below assumes the ID matches the class declared at that position in GitPackage. If
		// the package renumbers its classifiers, the casts throw ClassCastException or pick the
		// wrong chain.
		switch (classifierID) {
			// The order of the chain is significant. The first case returning non-null stops it,
			// so the object's own case wins, then its nearest supertypes, then the facade
			// interfaces. For example, overriding caseSimpleItem here hides
			// caseGitRepositoryDescriptorHandle and every case after it for this class.
			case 0: {
				GitRepositoryDescriptor gitRepositoryDescriptor = (GitRepositoryDescriptor)theEObject;
				Object result = caseGitRepositoryDescriptor(gitRepositoryDescriptor);
				// caseSimpleItem is tried before the handle case. An item override of
				// caseSimpleItem therefore pre-empts any handle-level handling of the same object.
				if (result == null) result = caseSimpleItem(gitRepositoryDescriptor);
				if (result == null) result = caseGitRepositoryDescriptorHandle(gitRepositoryDescriptor);
				if (result == null) result = caseGitRepositoryDescriptorFacade(gitRepositoryDescriptor);
				if (result == null) result = caseManagedItem(gitRepositoryDescriptor);
				if (result == null) result = caseSimpleItemHandle(gitRepositoryDescriptor);
				if (result == null) result = caseSimpleItemFacade(gitRepositoryDescriptor);
				if (result == null) result = caseGitRepositoryDescriptorHandleFacade(gitRepositoryDescriptor);
				if (result == null) result = caseItem(gitRepositoryDescriptor);
				if (result == null) result = caseManagedItemHandle(gitRepositoryDescriptor);
				if (result == null) result = caseManagedItemFacade(gitRepositoryDescriptor);
				if (result == null) result = caseSimpleItemHandleFacade(gitRepositoryDescriptor);
				if (result == null) result = caseItemHandle(gitRepositoryDescriptor);
				if (result == null) result = caseItemFacade(gitRepositoryDescriptor);
				if (result == null) result = caseManagedItemHandleFacade(gitRepositoryDescriptor);
				if (result == null) result = caseItemHandleFacade(gitRepositoryDescriptor);
				// If every case yields null, defaultCase decides the result. With the base
				// defaultCase, doSwitch then returns null.
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// A handle is tried only against handle cases and their facades. Item-level cases such
			// as caseSimpleItem or caseItem are never called for it.
			case 1: {
				GitRepositoryDescriptorHandle gitRepositoryDescriptorHandle = (GitRepositoryDescriptorHandle)theEObject;
				Object result = caseGitRepositoryDescriptorHandle(gitRepositoryDescriptorHandle);
				if (result == null) result = caseSimpleItemHandle(gitRepositoryDescriptorHandle);
				if (result == null) result = caseGitRepositoryDescriptorHandleFacade(gitRepositoryDescriptorHandle);
				if (result == null) result = caseManagedItemHandle(gitRepositoryDescriptorHandle);
				if (result == null) result = caseSimpleItemHandleFacade(gitRepositoryDescriptorHandle);
				if (result == null) result = caseItemHandle(gitRepositoryDescriptorHandle);
				if (result == null) result = caseManagedItemHandleFacade(gitRepositoryDescriptorHandle);
				if (result == null) result = caseItemHandleFacade(gitRepositoryDescriptorHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Ref descriptors follow the Helper chain, not the item chain. caseItem,
			// caseSimpleItem and the handle cases are never reached for them.
			case 4: {
				GitRefDescriptor gitRefDescriptor = (GitRefDescriptor)theEObject;
				Object result = caseGitRefDescriptor(gitRefDescriptor);
				if (result == null) result = caseHelper(gitRefDescriptor);
				if (result == null) result = caseGitRefDescriptorFacade(gitRefDescriptor);
				if (result == null) result = caseHelperFacade(gitRefDescriptor);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// This chain has no commit-descriptor facade case. After caseGitCommitDescriptor it
			// goes straight to the generic item and handle cases.
			case 6: {
				GitCommitDescriptor gitCommitDescriptor = (GitCommitDescriptor)theEObject;
				Object result = caseGitCommitDescriptor(gitCommitDescriptor);
				if (result == null) result = caseSimpleItem(gitCommitDescriptor);
				if (result == null) result = caseGitCommitDescriptorHandle(gitCommitDescriptor);
				if (result == null) result = caseManagedItem(gitCommitDescriptor);
				if (result == null) result = caseSimpleItemHandle(gitCommitDescriptor);
				if (result == null) result = caseSimpleItemFacade(gitCommitDescriptor);
				if (result == null) result = caseItem(gitCommitDescriptor);
				if (result == null) result = caseManagedItemHandle(gitCommitDescriptor);
				if (result == null) result = caseManagedItemFacade(gitCommitDescriptor);
				if (result == null) result = caseSimpleItemHandleFacade(gitCommitDescriptor);
				if (result == null) result = caseItemHandle(gitCommitDescriptor);
				if (result == null) result = caseItemFacade(gitCommitDescriptor);
				if (result == null) result = caseManagedItemHandleFacade(gitCommitDescriptor);
				if (result == null) result = caseItemHandleFacade(gitCommitDescriptor);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Unlike the repository and authorization handles, no facade case specific to this
			// handle is tried. The chain moves from caseGitCommitDescriptorHandle directly to the
			// generic handle cases.
			case 7: {
				GitCommitDescriptorHandle gitCommitDescriptorHandle = (GitCommitDescriptorHandle)theEObject;
				Object result = caseGitCommitDescriptorHandle(gitCommitDescriptorHandle);
				if (result == null) result = caseSimpleItemHandle(gitCommitDescriptorHandle);
				if (result == null) result = caseManagedItemHandle(gitCommitDescriptorHandle);
				if (result == null) result = caseSimpleItemHandleFacade(gitCommitDescriptorHandle);
				if (result == null) result = caseItemHandle(gitCommitDescriptorHandle);
				if (result == null) result = caseManagedItemHandleFacade(gitCommitDescriptorHandle);
				if (result == null) result = caseItemHandleFacade(gitCommitDescriptorHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Committer info is a helper. Only caseCommitterInfo, caseHelper and caseHelperFacade
			// are consulted before the default.
			case 8: {
				CommitterInfo committerInfo = (CommitterInfo)theEObject;
				Object result = caseCommitterInfo(committerInfo);
				if (result == null) result = caseHelper(committerInfo);
				if (result == null) result = caseHelperFacade(committerInfo);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// This chain has the same shape as the repository descriptor chain in case 0. A change
			// to one chain's order does not carry over to the other.
			case 9: {
				AuthorizationDescriptor authorizationDescriptor = (AuthorizationDescriptor)theEObject;
				Object result = caseAuthorizationDescriptor(authorizationDescriptor);
				if (result == null) result = caseSimpleItem(authorizationDescriptor);
				if (result == null) result = caseAuthorizationDescriptorHandle(authorizationDescriptor);
				if (result == null) result = caseAuthorizationDescriptorFacade(authorizationDescriptor);
				if (result == null) result = caseManagedItem(authorizationDescriptor);
				if (result == null) result = caseSimpleItemHandle(authorizationDescriptor);
				if (result == null) result = caseSimpleItemFacade(authorizationDescriptor);
				if (result == null) result = caseAuthorizationDescriptorHandleFacade(authorizationDescriptor);
				if (result == null) result = caseItem(authorizationDescriptor);
				if (result == null) result = caseManagedItemHandle(authorizationDescriptor);
				if (result == null) result = caseManagedItemFacade(authorizationDescriptor);
				if (result == null) result = caseSimpleItemHandleFacade(authorizationDescriptor);
				if (result == null) result = caseItemHandle(authorizationDescriptor);
				if (result == null) result = caseItemFacade(authorizationDescriptor);
				if (result == null) result = caseManagedItemHandleFacade(authorizationDescriptor);
				if (result == null) result = caseItemHandleFacade(authorizationDescriptor);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// This chain has the same shape as case 1, with the authorization types in place of
			// the repository types.
			case 10: {
				AuthorizationDescriptorHandle authorizationDescriptorHandle = (AuthorizationDescriptorHandle)theEObject;
				Object result = caseAuthorizationDescriptorHandle(authorizationDescriptorHandle);
				if (result == null) result = caseSimpleItemHandle(authorizationDescriptorHandle);
				if (result == null) result = caseAuthorizationDescriptorHandleFacade(authorizationDescriptorHandle);
				if (result == null) result = caseManagedItemHandle(authorizationDescriptorHandle);
				if (result == null) result = caseSimpleItemHandleFacade(authorizationDescriptorHandle);
				if (result == null) result = caseItemHandle(authorizationDescriptorHandle);
				if (result == null) result = caseManagedItemHandleFacade(authorizationDescriptorHandle);
				if (result == null) result = caseItemHandleFacade(authorizationDescriptorHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Unlisted IDs come from classes of this package with no chain here. They skip every
			// caseXXX method, including the generic item and helper cases.
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Repository Descriptor</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Repository Descriptor</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseGitRepositoryDescriptor(GitRepositoryDescriptor object) {
		// Returning null lets the chain continue. A subclass overrides this method to stop
		// dispatch at this type.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Repository Descriptor Handle</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Repository Descriptor Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseGitRepositoryDescriptorHandle(GitRepositoryDescriptorHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Repository Descriptor Handle Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Repository Descriptor Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseGitRepositoryDescriptorHandleFacade(IGitRepositoryDescriptorHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Repository Descriptor Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Repository Descriptor Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseGitRepositoryDescriptorFacade(IGitRepositoryDescriptor object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Ref Descriptor</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Ref Descriptor</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseGitRefDescriptor(GitRefDescriptor object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Ref Descriptor Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Ref Descriptor Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseGitRefDescriptorFacade(IGitRefDescriptor object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Commit Descriptor</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Commit Descriptor</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseGitCommitDescriptor(GitCommitDescriptor object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Commit Descriptor Handle</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Commit Descriptor Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseGitCommitDescriptorHandle(GitCommitDescriptorHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Committer Info</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Committer Info</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseCommitterInfo(CommitterInfo object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Authorization Descriptor</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Authorization Descriptor</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseAuthorizationDescriptor(AuthorizationDescriptor object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Authorization Descriptor Handle</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Authorization Descriptor Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseAuthorizationDescriptorHandle(AuthorizationDescriptorHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Authorization Descriptor Handle Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Authorization Descriptor Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseAuthorizationDescriptorHandleFacade(IAuthorizationDescriptorHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Authorization Descriptor Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Authorization Descriptor Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseAuthorizationDescriptorFacade(IAuthorizationDescriptor object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseItemHandleFacade(IItemHandle object) {
		// This is the last case in every item and handle chain before defaultCase. It is reached
		// only if all more specific cases return null.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item Handle</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseItemHandle(ItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseItemFacade(IItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseItem(Item object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseManagedItemHandle(ManagedItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseManagedItemFacade(IManagedItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseManagedItem(ManagedItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseSimpleItemHandle(SimpleItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseSimpleItemFacade(ISimpleItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseSimpleItem(SimpleItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Helper Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Helper Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseHelperFacade(IHelper object) {
		// This is the last case in the helper chains of ref descriptors and committer info.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Helper</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Helper</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseHelper(Helper object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object defaultCase(EObject object) {
		// This is called both at the end of each chain and when the supertype walk runs out. Its
		// return value becomes the result of doSwitch unchanged, so null here means doSwitch
		// returns null.
		return null;
	}

} //GitSwitch
