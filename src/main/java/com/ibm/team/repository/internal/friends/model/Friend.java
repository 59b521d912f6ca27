package com.ibm.team.repository.internal.friends.model;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

/**
 * A representation of the model object '<em><b>Friend</b></em>'. <!-- begin-user-doc --> <!-- end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.ibm.team.repository.internal.friends.model.Friend#getTitle <em>Title</em>}</li>
 * <li>{@link com.ibm.team.repository.internal.friends.model.Friend#getId <em>Id</em>}</li>
 * <li>{@link com.ibm.team.repository.internal.friends.model.Friend#getConsumerKey <em>Consumer Key</em>}</li>
 * <li>{@link com.ibm.team.repository.internal.friends.model.Friend#getConsumerSecret <em>Consumer Secret</em>}</li>
 * <li>{@link com.ibm.team.repository.internal.friends.model.Friend#getRootServicesLocation <em>Root Services Location</em>}</li>
 * <li>{@link com.ibm.team.repository.internal.friends.model.Friend#isTrusted <em>Trusted</em>}</li>
 * <li>{@link com.ibm.team.repository.internal.friends.model.Friend#isInternal <em>Internal</em>}</li>
 * <li>{@link com.ibm.team.repository.internal.friends.model.Friend#getOauthDomains <em>Oauth Domains</em>}</li>
 * <li>{@link com.ibm.team.repository.internal.friends.model.Friend#getHostConsumerKey <em>Host Consumer Key</em>}</li>
 * </ul>
 * </p>
 * 
 * @see com.ibm.team.repository.internal.friends.model.FriendsPackage#getFriend()
 * @generated
 */
public interface Friend extends SimpleItem, FriendHandle {

	/**
	 * The item type registration for the Friend.
	 * 
	 * <p>
	 * This value is initialized with the item type for the Friend.
	 * </p>
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(FriendsPackage.eINSTANCE.getFriend().getName(), FriendsPackage.eNS_URI);

	/**
	 * Returns the value of the '<em><b>Title</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Title</em>' attribute.
	 * @see #setTitle(String)
	 * @see com.ibm.team.repository.internal.friends.model.FriendsPackage#getFriend_Title()
	 * @generated
	 */
	String getTitle();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#getTitle <em>Title</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the new value of the '<em>Title</em>' attribute.
	 * @see #getTitle()
	 * @generated
	 */
	void setTitle(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#getTitle <em>Title</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #isSetTitle()
	 * @see #getTitle()
	 * @see #setTitle(String)
	 * @generated
	 */
	void unsetTitle();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#getTitle
	 * <em>Title</em>}' attribute is set. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return whether the value of the '<em>Title</em>' attribute is set.
	 * @see #unsetTitle()
	 * @see #getTitle()
	 * @see #setTitle(String)
	 * @generated
	 */
	boolean isSetTitle();

	/**
	 * Returns the value of the '<em><b>Id</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Id</em>' attribute.
	 * @see #setId(String)
	 * @see com.ibm.team.repository.internal.friends.model.FriendsPackage#getFriend_Id()
	 * @generated
	 */
	String getId();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#getId <em>Id</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the new value of the '<em>Id</em>' attribute.
	 * @see #getId()
	 * @generated
	 */
	void setId(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#getId <em>Id</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #isSetId()
	 * @see #getId()
	 * @see #setId(String)
	 * @generated
	 */
	void unsetId();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#getId <em>Id</em>}'
	 * attribute is set. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return whether the value of the '<em>Id</em>' attribute is set.
	 * @see #unsetId()
	 * @see #getId()
	 * @see #setId(String)
	 * @generated
	 */
	boolean isSetId();

	/**
	 * Returns the value of the '<em><b>Consumer Key</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Consumer Key</em>' attribute.
	 * @see #setConsumerKey(String)
	 * @see com.ibm.team.repository.internal.friends.model.FriendsPackage#getFriend_ConsumerKey()
	 * @generated
	 */
	String getConsumerKey();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#getConsumerKey
	 * <em>Consumer Key</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the new value of the '<em>Consumer Key</em>' attribute.
	 * @see #getConsumerKey()
	 * @generated
	 */
	void setConsumerKey(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#getConsumerKey
	 * <em>Consumer Key</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #isSetConsumerKey()
	 * @see #getConsumerKey()
	 * @see #setConsumerKey(String)
	 * @generated
	 */
	void unsetConsumerKey();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#getConsumerKey
	 * <em>Consumer Key</em>}' attribute is set. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return whether the value of the '<em>Consumer Key</em>' attribute is set.
	 * @see #unsetConsumerKey()
	 * @see #getConsumerKey()
	 * @see #setConsumerKey(String)
	 * @generated
	 */
	boolean isSetConsumerKey();

	/**
	 * Returns the value of the '<em><b>Consumer Secret</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc
	 * -->
	 * 
	 * @return the value of the '<em>Consumer Secret</em>' attribute.
	 * @see #setConsumerSecret(String)
	 * @see com.ibm.team.repository.internal.friends.model.FriendsPackage#getFriend_ConsumerSecret()
	 * @generated
	 */
	String getConsumerSecret();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#getConsumerSecret
	 * <em>Consumer Secret</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the new value of the '<em>Consumer Secret</em>' attribute.
	 * @see #getConsumerSecret()
	 * @generated
	 */
	void setConsumerSecret(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#getConsumerSecret
	 * <em>Consumer Secret</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #isSetConsumerSecret()
	 * @see #getConsumerSecret()
	 * @see #setConsumerSecret(String)
	 * @generated
	 */
	void unsetConsumerSecret();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#getConsumerSecret
	 * <em>Consumer Secret</em>}' attribute is set. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return whether the value of the '<em>Consumer Secret</em>' attribute is set.
	 * @see #unsetConsumerSecret()
	 * @see #getConsumerSecret()
	 * @see #setConsumerSecret(String)
	 * @generated
	 */
	boolean isSetConsumerSecret();

	/**
	 * Returns the value of the '<em><b>Root Services Location</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the value of the '<em>Root Services Location</em>' attribute.
	 * @see #setRootServicesLocation(String)
	 * @see com.ibm.team.repository.internal.friends.model.FriendsPackage#getFriend_RootServicesLocation()
	 * @generated
	 */
	String getRootServicesLocation();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#getRootServicesLocation
	 * <em>Root Services Location</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the new value of the '<em>Root Services Location</em>' attribute.
	 * @see #getRootServicesLocation()
	 * @generated
	 */
	void setRootServicesLocation(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#getRootServicesLocation
	 * <em>Root Services Location</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #isSetRootServicesLocation()
	 * @see #getRootServicesLocation()
	 * @see #setRootServicesLocation(String)
	 * @generated
	 */
	void unsetRootServicesLocation();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#getRootServicesLocation <em>Root Services Location</em>}' attribute is set. <!-- begin-user-doc --> <!-- end-user-doc
	 * -->
	 * 
	 * @return whether the value of the '<em>Root Services Location</em>' attribute is set.
	 * @see #unsetRootServicesLocation()
	 * @see #getRootServicesLocation()
	 * @see #setRootServicesLocation(String)
	 * @generated
	 */
	boolean isSetRootServicesLocation();

	/**
	 * Returns the value of the '<em><b>Trusted</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Trusted</em>' attribute.
	 * @see #setTrusted(boolean)
	 * @see com.ibm.team.repository.internal.friends.model.FriendsPackage#getFriend_Trusted()
	 * @generated
	 */
	boolean isTrusted();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#isTrusted <em>Trusted</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the new value of the '<em>Trusted</em>' attribute.
	 * @see #isTrusted()
	 * @generated
	 */
	void setTrusted(boolean value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#isTrusted <em>Trusted</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #isSetTrusted()
	 * @see #isTrusted()
	 * @see #setTrusted(boolean)
	 * @generated
	 */
	void unsetTrusted();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#isTrusted
	 * <em>Trusted</em>}' attribute is set. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return whether the value of the '<em>Trusted</em>' attribute is set.
	 * @see #unsetTrusted()
	 * @see #isTrusted()
	 * @see #setTrusted(boolean)
	 * @generated
	 */
	boolean isSetTrusted();

	/**
	 * Returns the value of the '<em><b>Internal</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Internal</em>' attribute.
	 * @see #setInternal(boolean)
	 * @see com.ibm.team.repository.internal.friends.model.FriendsPackage#getFriend_Internal()
	 * @generated
	 */
	boolean isInternal();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#isInternal
	 * <em>Internal</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the new value of the '<em>Internal</em>' attribute.
	 * @see #isInternal()
	 * @generated
	 */
	void setInternal(boolean value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#isInternal
	 * <em>Internal</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #isSetInternal()
	 * @see #isInternal()
	 * @see #setInternal(boolean)
	 * @generated
	 */
	void unsetInternal();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#isInternal
	 * <em>Internal</em>}' attribute is set. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return whether the value of the '<em>Internal</em>' attribute is set.
	 * @see #unsetInternal()
	 * @see #isInternal()
	 * @see #setInternal(boolean)
	 * @generated
	 */
	boolean isSetInternal();

	/**
	 * Returns the value of the '<em><b>Oauth Domains</b></em>' reference list. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Oauth Domains</em>' reference list.
	 * @see com.ibm.team.repository.internal.friends.model.FriendsPackage#getFriend_OauthDomains()
	 * @generated
	 */
	List getOauthDomains();

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#getOauthDomains <em>Oauth
	 * Domains</em>}' reference list. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #isSetOauthDomains()
	 * @see #getOauthDomains()
	 * @generated
	 */
	void unsetOauthDomains();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#getOauthDomains
	 * <em>Oauth Domains</em>}' reference list is set. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return whether the value of the '<em>Oauth Domains</em>' reference list is set.
	 * @see #unsetOauthDomains()
	 * @see #getOauthDomains()
	 * @generated
	 */
	boolean isSetOauthDomains();

	/**
	 * Returns the value of the '<em><b>Host Consumer Key</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the value of the '<em>Host Consumer Key</em>' attribute.
	 * @see #setHostConsumerKey(String)
	 * @see com.ibm.team.repository.internal.friends.model.FriendsPackage#getFriend_HostConsumerKey()
	 * @generated
	 */
	String getHostConsumerKey();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#getHostConsumerKey
	 * <em>Host Consumer Key</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the new value of the '<em>Host Consumer Key</em>' attribute.
	 * @see #getHostConsumerKey()
	 * @generated
	 */
	void setHostConsumerKey(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#getHostConsumerKey
	 * <em>Host Consumer Key</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #isSetHostConsumerKey()
	 * @see #getHostConsumerKey()
	 * @see #setHostConsumerKey(String)
	 * @generated
	 */
	void unsetHostConsumerKey();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.friends.model.Friend#getHostConsumerKey
	 * <em>Host Consumer Key</em>}' attribute is set. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return whether the value of the '<em>Host Consumer Key</em>' attribute is set.
	 * @see #unsetHostConsumerKey()
	 * @see #getHostConsumerKey()
	 * @see #setHostConsumerKey(String)
	 * @generated
	 */
	boolean isSetHostConsumerKey();

} // Friend
