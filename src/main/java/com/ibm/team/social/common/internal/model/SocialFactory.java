package com.ibm.team.social.common.internal.model;

import com.ibm.team.social.common.internal.model.impl.SocialFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface SocialFactory extends EFactory {

	/**
	 * The singleton instance of the factory.
	 * @generated
	 */
	SocialFactory eINSTANCE = SocialFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Initial Info</em>'.
	 * @generated
	 */
	InitialInfo createInitialInfo();

	/**
	 * Returns a new object of class '<em>Social Site Info</em>'.
	 * @generated
	 */
	SocialSiteInfo createSocialSiteInfo();

	/**
	 * Returns a new object of class '<em>Social Site Credential</em>'.
	 * @generated
	 */
	SocialSiteCredential createSocialSiteCredential();

	/**
	 * Returns a new object of class '<em>Social Site Credential Handle</em>'.
	 * @generated
	 */
	SocialSiteCredentialHandle createSocialSiteCredentialHandle();

	/**
	 * Returns a new object of class '<em>Linked Community</em>'.
	 * @generated
	 */
	LinkedCommunity createLinkedCommunity();

	/**
	 * Returns a new object of class '<em>Linked Community Handle</em>'.
	 * @generated
	 */
	LinkedCommunityHandle createLinkedCommunityHandle();

	/**
	 * Returns a new object of class '<em>View Descriptor</em>'.
	 * @generated
	 */
	ViewDescriptor createViewDescriptor();

	/**
	 * Returns a new object of class '<em>Tag</em>'.
	 * @generated
	 */
	Tag createTag();

	/**
	 * Returns a new object of class '<em>Property</em>'.
	 * @generated
	 */
	Property createProperty();

	/**
	 * Returns a new object of class '<em>List Entry</em>'.
	 * @generated
	 */
	ListEntry createListEntry();

	/**
	 * Returns a new object of class '<em>List Page</em>'.
	 * @generated
	 */
	ListPage createListPage();

	/**
	 * Returns a new object of class '<em>Search Method</em>'.
	 * @generated
	 */
	SearchMethod createSearchMethod();

	/**
	 * Returns a new object of class '<em>List Descriptor</em>'.
	 * @generated
	 */
	ListDescriptor createListDescriptor();

	/**
	 * Returns the package supported by this factory.
	 * @generated
	 */
	SocialPackage getSocialPackage();

}
