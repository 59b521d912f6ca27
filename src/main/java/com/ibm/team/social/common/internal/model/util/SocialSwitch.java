/*
 * Dispatches a model object to a type-specific handler method chosen by its EMF class, and returns
 * that handler's result. doSwitch(EObject) reads the object's EClass and climbs first supertypes
 * until it reaches a class owned by the social model package. It then switches on that class's
 * classifier ID to run a fixed chain of case methods, from the most specific type up through its
 * inherited types. The first non-null result wins, and defaultCase runs when every handler in the
 * chain returns null. Every handler here returns null, so callers subclass this and override only
 * the cases they need.
 */
package com.ibm.team.social.common.internal.model.util;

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
import com.ibm.team.social.common.internal.model.InitialInfo;
import com.ibm.team.social.common.internal.model.LinkedCommunity;
import com.ibm.team.social.common.internal.model.LinkedCommunityHandle;
import com.ibm.team.social.common.internal.model.ListDescriptor;
import com.ibm.team.social.common.internal.model.ListEntry;
import com.ibm.team.social.common.internal.model.ListPage;
import com.ibm.team.social.common.internal.model.Property;
import com.ibm.team.social.common.internal.model.SearchMethod;
import com.ibm.team.social.common.internal.model.SocialPackage;
import com.ibm.team.social.common.internal.model.SocialSiteCredential;
import com.ibm.team.social.common.internal.model.SocialSiteCredentialHandle;
import com.ibm.team.social.common.internal.model.SocialSiteInfo;
import com.ibm.team.social.common.internal.model.Tag;
import com.ibm.team.social.common.internal.model.ViewDescriptor;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public class SocialSwitch {

	/**
	 * Static, so one package reference is shared by every instance and subclass. doSwitch compares
	 * it by identity against an EClass's container, so it must be the same package instance the
	 * model's classes belong to.
	 */
	protected static SocialPackage modelPackage;

	public SocialSwitch() {
		// Set only while still null, so the first constructed instance fixes the package for all
		// later ones.
		if (modelPackage == null) {
			modelPackage = SocialPackage.eINSTANCE;
		}
	}

	/**
	 * Public entry point. A null argument fails at the eClass() call with a NullPointerException
	 * before any handler runs.
	 */
	public Object doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		// A class whose container is exactly this package is dispatched by ID. Any other class,
		// such as one from another package that extends a model class, is retried with its first
		// supertype only. Other supertypes are never tried, and a class with no supertypes goes
		// straight to defaultCase.
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		}
		else {
			List<EClass> eSuperTypes = theEClass.getESuperTypes();
			return
				eSuperTypes.isEmpty() ?
					defaultCase(theEObject) :
					doSwitch((EClass)eSuperTypes.get(0), theEObject);
		}
	}

	/**
	 * IDs 0 to 12 each map to one model type, and any other ID goes to defaultCase. Each cast
	 * assumes the ID matches the object's real type; a mismatch throws ClassCastException.
	 */
	protected Object doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			// Types with ID 0, 1 and 6 to 12 share one short chain: their own case, then
			// caseHelper, then caseHelperFacade, then defaultCase.
			case 0: {
				InitialInfo initialInfo = (InitialInfo)theEObject;
				Object result = caseInitialInfo(initialInfo);
				if (result == null) result = caseHelper(initialInfo);
				if (result == null) result = caseHelperFacade(initialInfo);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 1: {
				SocialSiteInfo socialSiteInfo = (SocialSiteInfo)theEObject;
				Object result = caseSocialSiteInfo(socialSiteInfo);
				if (result == null) result = caseHelper(socialSiteInfo);
				if (result == null) result = caseHelperFacade(socialSiteInfo);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Credentials run fourteen handlers before defaultCase, interleaving the concrete item
			// types with their facade and handle forms. A null from any handler means "not
			// handled", so a handler cannot return null as a real answer; the call simply falls
			// through to the next one.
			case 2: {
				SocialSiteCredential socialSiteCredential = (SocialSiteCredential)theEObject;
				Object result = caseSocialSiteCredential(socialSiteCredential);
				if (result == null) result = caseSimpleItem(socialSiteCredential);
				// A full credential also counts as its own handle type. An override of
				// caseSocialSiteCredentialHandle therefore answers for credentials whose
				// caseSocialSiteCredential and caseSimpleItem both return null.
				if (result == null) result = caseSocialSiteCredentialHandle(socialSiteCredential);
				if (result == null) result = caseManagedItem(socialSiteCredential);
				if (result == null) result = caseSimpleItemHandle(socialSiteCredential);
				if (result == null) result = caseSimpleItemFacade(socialSiteCredential);
				if (result == null) result = caseItem(socialSiteCredential);
				if (result == null) result = caseManagedItemHandle(socialSiteCredential);
				if (result == null) result = caseManagedItemFacade(socialSiteCredential);
				if (result == null) result = caseSimpleItemHandleFacade(socialSiteCredential);
				if (result == null) result = caseItemHandle(socialSiteCredential);
				if (result == null) result = caseItemFacade(socialSiteCredential);
				if (result == null) result = caseManagedItemHandleFacade(socialSiteCredential);
				if (result == null) result = caseItemHandleFacade(socialSiteCredential);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Handles get a shorter chain that only covers handle types. For example, a subclass
			// that overrides only caseManagedItem gets its result for credentials and linked
			// communities, but a credential handle reaches defaultCase instead, because
			// caseManagedItem is not in this chain.
			case 3: {
				SocialSiteCredentialHandle socialSiteCredentialHandle = (SocialSiteCredentialHandle)theEObject;
				Object result = caseSocialSiteCredentialHandle(socialSiteCredentialHandle);
				if (result == null) result = caseSimpleItemHandle(socialSiteCredentialHandle);
				if (result == null) result = caseManagedItemHandle(socialSiteCredentialHandle);
				if (result == null) result = caseSimpleItemHandleFacade(socialSiteCredentialHandle);
				if (result == null) result = caseItemHandle(socialSiteCredentialHandle);
				if (result == null) result = caseManagedItemHandleFacade(socialSiteCredentialHandle);
				if (result == null) result = caseItemHandleFacade(socialSiteCredentialHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Uses the same order as the credential chain at ID 2, with the linked-community cases
			// in place of the credential ones.
			case 4: {
				LinkedCommunity linkedCommunity = (LinkedCommunity)theEObject;
				Object result = caseLinkedCommunity(linkedCommunity);
				if (result == null) result = caseSimpleItem(linkedCommunity);
				if (result == null) result = caseLinkedCommunityHandle(linkedCommunity);
				if (result == null) result = caseManagedItem(linkedCommunity);
				if (result == null) result = caseSimpleItemHandle(linkedCommunity);
				if (result == null) result = caseSimpleItemFacade(linkedCommunity);
				if (result == null) result = caseItem(linkedCommunity);
				if (result == null) result = caseManagedItemHandle(linkedCommunity);
				if (result == null) result = caseManagedItemFacade(linkedCommunity);
				if (result == null) result = caseSimpleItemHandleFacade(linkedCommunity);
				if (result == null) result = caseItemHandle(linkedCommunity);
				if (result == null) result = caseItemFacade(linkedCommunity);
				if (result == null) result = caseManagedItemHandleFacade(linkedCommunity);
				if (result == null) result = caseItemHandleFacade(linkedCommunity);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Mirrors the credential-handle chain at ID 3, differing only in its first handler.
			case 5: {
				LinkedCommunityHandle linkedCommunityHandle = (LinkedCommunityHandle)theEObject;
				Object result = caseLinkedCommunityHandle(linkedCommunityHandle);
				if (result == null) result = caseSimpleItemHandle(linkedCommunityHandle);
				if (result == null) result = caseManagedItemHandle(linkedCommunityHandle);
				if (result == null) result = caseSimpleItemHandleFacade(linkedCommunityHandle);
				if (result == null) result = caseItemHandle(linkedCommunityHandle);
				if (result == null) result = caseManagedItemHandleFacade(linkedCommunityHandle);
				if (result == null) result = caseItemHandleFacade(linkedCommunityHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 6: {
				ViewDescriptor viewDescriptor = (ViewDescriptor)theEObject;
				Object result = caseViewDescriptor(viewDescriptor);
				if (result == null) result = caseHelper(viewDescriptor);
				if (result == null) result = caseHelperFacade(viewDescriptor);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 7: {
				Tag tag = (Tag)theEObject;
				Object result = caseTag(tag);
				if (result == null) result = caseHelper(tag);
				if (result == null) result = caseHelperFacade(tag);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 8: {
				Property property = (Property)theEObject;
				Object result = caseProperty(property);
				if (result == null) result = caseHelper(property);
				if (result == null) result = caseHelperFacade(property);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 9: {
				ListEntry listEntry = (ListEntry)theEObject;
				Object result = caseListEntry(listEntry);
				if (result == null) result = caseHelper(listEntry);
				if (result == null) result = caseHelperFacade(listEntry);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 10: {
				ListPage listPage = (ListPage)theEObject;
				Object result = caseListPage(listPage);
				if (result == null) result = caseHelper(listPage);
				if (result == null) result = caseHelperFacade(listPage);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 11: {
				SearchMethod searchMethod = (SearchMethod)theEObject;
				Object result = caseSearchMethod(searchMethod);
				if (result == null) result = caseHelper(searchMethod);
				if (result == null) result = caseHelperFacade(searchMethod);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 12: {
				ListDescriptor listDescriptor = (ListDescriptor)theEObject;
				Object result = caseListDescriptor(listDescriptor);
				if (result == null) result = caseHelper(listDescriptor);
				if (result == null) result = caseHelperFacade(listDescriptor);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Reached for any ID outside 0 to 12, without trying any typed handler.
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Each model-type handler returns null so that, unless overridden, dispatch moves on to the
	 * next broader handler in the chain.
	 */
	public Object caseInitialInfo(InitialInfo object) {
		return null;
	}

	public Object caseSocialSiteInfo(SocialSiteInfo object) {
		return null;
	}

	/**
	 * Reached only when the classifier ID is 2, and always tried first for that ID.
	 */
	public Object caseSocialSiteCredential(SocialSiteCredential object) {
		return null;
	}

	public Object caseSocialSiteCredentialHandle(SocialSiteCredentialHandle object) {
		return null;
	}

	public Object caseLinkedCommunity(LinkedCommunity object) {
		return null;
	}

	public Object caseLinkedCommunityHandle(LinkedCommunityHandle object) {
		return null;
	}

	/**
	 * Like the other helper-based types, a null here passes control to caseHelper.
	 */
	public Object caseViewDescriptor(ViewDescriptor object) {
		return null;
	}

	public Object caseTag(Tag object) {
		return null;
	}

	public Object caseProperty(Property object) {
		return null;
	}

	public Object caseListEntry(ListEntry object) {
		return null;
	}

	public Object caseListPage(ListPage object) {
		return null;
	}

	public Object caseSearchMethod(SearchMethod object) {
		return null;
	}

	public Object caseListDescriptor(ListDescriptor object) {
		return null;
	}

	/**
	 * Last typed handler for IDs 2 to 5 before defaultCase, so overriding it gives one fallback
	 * shared by credentials, linked communities and both of their handles.
	 */
	public Object caseItemHandleFacade(IItemHandle object) {
		return null;
	}

	/**
	 * Reached for IDs 2 to 5, after the handle and facade handlers listed earlier in each chain.
	 */
	public Object caseItemHandle(ItemHandle object) {
		return null;
	}

	public Object caseItemFacade(IItem object) {
		return null;
	}

	/**
	 * Only full items (IDs 2 and 4) reach this handler; handle IDs 3 and 5 never call it.
	 */
	public Object caseItem(Item object) {
		return null;
	}

	public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
		return null;
	}

	public Object caseManagedItemHandle(ManagedItemHandle object) {
		return null;
	}

	public Object caseManagedItemFacade(IManagedItem object) {
		return null;
	}

	/**
	 * Also limited to IDs 2 and 4, and tried right after the item's own handle case.
	 */
	public Object caseManagedItem(ManagedItem object) {
		return null;
	}

	public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
		return null;
	}

	/**
	 * Tried second in the handle chains (IDs 3 and 5) but fifth in the full-item chains (IDs 2 and
	 * 4), so an earlier non-null handler can shadow it.
	 */
	public Object caseSimpleItemHandle(SimpleItemHandle object) {
		return null;
	}

	public Object caseSimpleItemFacade(ISimpleItem object) {
		return null;
	}

	public Object caseSimpleItem(SimpleItem object) {
		return null;
	}

	/**
	 * Final typed fallback for the nine helper-based IDs (0, 1 and 6 to 12), tried after
	 * caseHelper.
	 */
	public Object caseHelperFacade(IHelper object) {
		return null;
	}

	/**
	 * Reached for those same nine IDs whenever their specific handler returns null.
	 */
	public Object caseHelper(Helper object) {
		return null;
	}

	/**
	 * Ends every chain and also handles objects whose class never reaches this package. Because it
	 * returns null here, the public doSwitch returns null unless a subclass overrides a handler
	 * along the way.
	 */
	public Object defaultCase(EObject object) {
		return null;
	}

}
