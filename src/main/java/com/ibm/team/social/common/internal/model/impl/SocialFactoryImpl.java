/*
 * Creates the social model objects by EMF class. init reuses the factory registered under the
 * "com.ibm.team.social" namespace in the global package registry, or builds a new one if none is
 * found. create maps an EClass's classifier ID onto one typed creator method. Each creator just
 * constructs the matching Impl object, which starts with no attributes set.
 */
package com.ibm.team.social.common.internal.model.impl;

import com.ibm.team.social.common.internal.model.InitialInfo;
import com.ibm.team.social.common.internal.model.LinkedCommunity;
import com.ibm.team.social.common.internal.model.LinkedCommunityHandle;
import com.ibm.team.social.common.internal.model.ListDescriptor;
import com.ibm.team.social.common.internal.model.ListEntry;
import com.ibm.team.social.common.internal.model.ListPage;
import com.ibm.team.social.common.internal.model.Property;
import com.ibm.team.social.common.internal.model.SearchMethod;
import com.ibm.team.social.common.internal.model.SocialFactory;
import com.ibm.team.social.common.internal.model.SocialPackage;
import com.ibm.team.social.common.internal.model.SocialSiteCredential;
import com.ibm.team.social.common.internal.model.SocialSiteCredentialHandle;
import com.ibm.team.social.common.internal.model.SocialSiteInfo;
import com.ibm.team.social.common.internal.model.Tag;
import com.ibm.team.social.common.internal.model.ViewDescriptor;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class SocialFactoryImpl extends EFactoryImpl implements SocialFactory {

	/**
	 * Returns the factory registered for the social package, or a new one if none is registered.
	 */
	public static SocialFactory init() {
		try {
			// The cast sits inside the try block, so a registered factory of another type fails
			// here with a ClassCastException and is handled like a failed lookup.
			SocialFactory theSocialFactory = (SocialFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.social"); 
			if (theSocialFactory != null) {
				return theSocialFactory;
			}
		}
		catch (Exception exception) {
			// Any exception from the lookup is logged rather than thrown, and control falls
			// through to a fresh factory, so init never returns null.
			EcorePlugin.INSTANCE.log(exception);
		}
		return new SocialFactoryImpl();
	}

	public SocialFactoryImpl() {
		super();
	}

	@Override
    public EObject create(EClass eClass) {
		// Only the classifier ID picks the creator. For example, an EClass whose ID is 11 leads to
		// createSearchMethod and a new SearchMethodImpl.
		switch (eClass.getClassifierID()) {
			case 0: return (EObject)createInitialInfo();
			case 1: return (EObject)createSocialSiteInfo();
			case 2: return (EObject)createSocialSiteCredential();
			case 3: return (EObject)createSocialSiteCredentialHandle();
			case 4: return (EObject)createLinkedCommunity();
			case 5: return (EObject)createLinkedCommunityHandle();
			case 6: return (EObject)createViewDescriptor();
			case 7: return (EObject)createTag();
			case 8: return (EObject)createProperty();
			case 9: return (EObject)createListEntry();
			case 10: return (EObject)createListPage();
			case 11: return (EObject)createSearchMethod();
			case 12: return (EObject)createListDescriptor();
			default:
				// Any ID outside 0 to 12 ends up here, and the error message names the EClass.
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public InitialInfo createInitialInfo() {
		InitialInfoImpl initialInfo = new InitialInfoImpl();
		return initialInfo;
	}

	public SocialSiteInfo createSocialSiteInfo() {
		SocialSiteInfoImpl socialSiteInfo = new SocialSiteInfoImpl();
		return socialSiteInfo;
	}

	public SocialSiteCredential createSocialSiteCredential() {
		SocialSiteCredentialImpl socialSiteCredential = new SocialSiteCredentialImpl();
		return socialSiteCredential;
	}

	public SocialSiteCredentialHandle createSocialSiteCredentialHandle() {
		SocialSiteCredentialHandleImpl socialSiteCredentialHandle = new SocialSiteCredentialHandleImpl();
		return socialSiteCredentialHandle;
	}

	public LinkedCommunity createLinkedCommunity() {
		LinkedCommunityImpl linkedCommunity = new LinkedCommunityImpl();
		return linkedCommunity;
	}

	public LinkedCommunityHandle createLinkedCommunityHandle() {
		LinkedCommunityHandleImpl linkedCommunityHandle = new LinkedCommunityHandleImpl();
		return linkedCommunityHandle;
	}

    public ViewDescriptor createViewDescriptor() {
		ViewDescriptorImpl viewDescriptor = new ViewDescriptorImpl();
		return viewDescriptor;
	}

	public Tag createTag() {
		TagImpl tag = new TagImpl();
		return tag;
	}

    public Property createProperty() {
		PropertyImpl property = new PropertyImpl();
		return property;
	}

    public ListEntry createListEntry() {
		ListEntryImpl listEntry = new ListEntryImpl();
		return listEntry;
	}

    public ListPage createListPage() {
		ListPageImpl listPage = new ListPageImpl();
		return listPage;
	}

    /**
     * SearchMethodImpl's constructor is protected, and this factory can call it because both
     * classes are in the same package. The new object reports every attribute as unset until a
     * setter runs.
     */
    public SearchMethod createSearchMethod() {
		SearchMethodImpl searchMethod = new SearchMethodImpl();
		return searchMethod;
	}

    public ListDescriptor createListDescriptor() {
		ListDescriptorImpl listDescriptor = new ListDescriptorImpl();
		return listDescriptor;
	}

    /**
     * Returns the package this factory instance is bound to, cast to SocialPackage.
     */
    public SocialPackage getSocialPackage() {
		return (SocialPackage)getEPackage();
	}

    /**
     * Static, so it returns the package singleton without an instance; it does not depend on which
     * package this factory was bound to.
     */
    public static SocialPackage getPackage() {
		return SocialPackage.eINSTANCE;
	}

}
