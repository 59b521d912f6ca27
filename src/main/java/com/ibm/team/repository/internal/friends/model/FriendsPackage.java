package com.ibm.team.repository.internal.friends.model;

import com.ibm.team.repository.internal.friends.model.impl.FriendsPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model. It contains accessors for the meta objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each operation of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * 
 * @see com.ibm.team.repository.internal.friends.model.FriendsFactory
 * @generated
 */
public interface FriendsPackage extends EPackage {

	/**
	 * The package name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNAME = "friends";

	/**
	 * The package namespace URI. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNS_URI = "com.ibm.team.repository.friends";

	/**
	 * The package namespace name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNS_PREFIX = "friends";

	/**
	 * The singleton instance of the package. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	FriendsPackage eINSTANCE = FriendsPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.internal.friends.model.impl.FriendImpl <em>Friend</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.ibm.team.repository.internal.friends.model.impl.FriendImpl
	 * @see com.ibm.team.repository.internal.friends.model.impl.FriendsPackageImpl#getFriend()
	 * @generated
	 */
	int FRIEND = 0;

	/**
	 * The feature id for the '<em><b>State Id</b></em>' feature. <!-- begin-user-doc --> <!-- end-user-doc
	 * -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__STATE_ID = 0;

	/**
	 * The feature id for the '<em><b>Item Id</b></em>' feature. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__ITEM_ID = 1;

	/**
	 * The feature id for the '<em><b>Origin</b></em>' feature. <!-- begin-user-doc --> <!-- end-user-doc
	 * -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__ORIGIN = 2;

	/**
	 * The feature id for the '<em><b>Immutable</b></em>' feature. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__IMMUTABLE = 3;

	/**
	 * The feature id for the '<em><b>Context Id</b></em>' feature. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__CONTEXT_ID = 4;

	/**
	 * The feature id for the '<em><b>Modified</b></em>' feature. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__MODIFIED = 5;

	/**
	 * The feature id for the '<em><b>Modified By</b></em>' feature. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__MODIFIED_BY = 6;

	/**
	 * The feature id for the '<em><b>Working Copy</b></em>' feature. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__WORKING_COPY = 7;

	/**
	 * The feature id for the '<em><b>String Extensions</b></em>' feature. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__STRING_EXTENSIONS = 8;

	/**
	 * The feature id for the '<em><b>Int Extensions</b></em>' feature. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__INT_EXTENSIONS = 9;

	/**
	 * The feature id for the '<em><b>Boolean Extensions</b></em>' feature. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__BOOLEAN_EXTENSIONS = 10;

	/**
	 * The feature id for the '<em><b>Timestamp Extensions</b></em>' feature. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__TIMESTAMP_EXTENSIONS = 11;

	/**
	 * The feature id for the '<em><b>Long Extensions</b></em>' feature. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__LONG_EXTENSIONS = 12;

	/**
	 * The feature id for the '<em><b>Large String Extensions</b></em>' feature. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__LARGE_STRING_EXTENSIONS = 13;

	/**
	 * The feature id for the '<em><b>Medium String Extensions</b></em>' feature. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__MEDIUM_STRING_EXTENSIONS = 14;

	/**
	 * The feature id for the '<em><b>Big Decimal Extensions</b></em>' feature. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__BIG_DECIMAL_EXTENSIONS = 15;

	/**
	 * The feature id for the '<em><b>Predecessor</b></em>' feature. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__PREDECESSOR = 16;

	/**
	 * The feature id for the '<em><b>Title</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__TITLE = 17;

	/**
	 * The feature id for the '<em><b>Id</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__ID = 18;

	/**
	 * The feature id for the '<em><b>Consumer Key</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__CONSUMER_KEY = 19;

	/**
	 * The feature id for the '<em><b>Consumer Secret</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__CONSUMER_SECRET = 20;

	/**
	 * The feature id for the '<em><b>Root Services Location</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__ROOT_SERVICES_LOCATION = 21;

	/**
	 * The feature id for the '<em><b>Trusted</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__TRUSTED = 22;

	/**
	 * The feature id for the '<em><b>Internal</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__INTERNAL = 23;

	/**
	 * The feature id for the '<em><b>Oauth Domains</b></em>' reference list. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__OAUTH_DOMAINS = 24;

	/**
	 * The feature id for the '<em><b>Host Consumer Key</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND__HOST_CONSUMER_KEY = 25;

	/**
	 * The number of structural features of the '<em>Friend</em>' class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND_FEATURE_COUNT = 26;

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.internal.friends.model.impl.FriendHandleImpl <em>Friend Handle</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.ibm.team.repository.internal.friends.model.impl.FriendHandleImpl
	 * @see com.ibm.team.repository.internal.friends.model.impl.FriendsPackageImpl#getFriendHandle()
	 * @generated
	 */
	int FRIEND_HANDLE = 1;

	/**
	 * The feature id for the '<em><b>State Id</b></em>' feature. <!-- begin-user-doc --> <!-- end-user-doc
	 * -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND_HANDLE__STATE_ID = 0;

	/**
	 * The feature id for the '<em><b>Item Id</b></em>' feature. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND_HANDLE__ITEM_ID = 1;

	/**
	 * The feature id for the '<em><b>Origin</b></em>' feature. <!-- begin-user-doc --> <!-- end-user-doc
	 * -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND_HANDLE__ORIGIN = 2;

	/**
	 * The feature id for the '<em><b>Immutable</b></em>' feature. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND_HANDLE__IMMUTABLE = 3;

	/**
	 * The number of structural features of the '<em>Friend Handle</em>' class. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FRIEND_HANDLE_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.internal.friends.model.impl.URLImpl
	 * <em>URL</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.ibm.team.repository.internal.friends.model.impl.URLImpl
	 * @see com.ibm.team.repository.internal.friends.model.impl.FriendsPackageImpl#getURL()
	 * @generated
	 */
	int URL = 2;

	/**
	 * The feature id for the '<em><b>Internal Id</b></em>' feature. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int URL__INTERNAL_ID = 0;

	/**
	 * The feature id for the '<em><b>Url</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int URL__URL = 1;

	/**
	 * The number of structural features of the '<em>URL</em>' class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int URL_FEATURE_COUNT = 2;

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.internal.friends.model.Friend <em>Friend</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Friend</em>'.
	 * @see com.ibm.team.repository.internal.friends.model.Friend
	 * @generated
	 */
	EClass getFriend();

	/**
	 * Returns the meta object for the attribute '
	 * {@link com.ibm.team.repository.internal.friends.model.Friend#getTitle <em>Title</em>}'. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Title</em>'.
	 * @see com.ibm.team.repository.internal.friends.model.Friend#getTitle()
	 * @see #getFriend()
	 * @generated
	 */
	EAttribute getFriend_Title();

	/**
	 * Returns the meta object for the attribute '
	 * {@link com.ibm.team.repository.internal.friends.model.Friend#getId <em>Id</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Id</em>'.
	 * @see com.ibm.team.repository.internal.friends.model.Friend#getId()
	 * @see #getFriend()
	 * @generated
	 */
	EAttribute getFriend_Id();

	/**
	 * Returns the meta object for the attribute '
	 * {@link com.ibm.team.repository.internal.friends.model.Friend#getConsumerKey <em>Consumer Key</em>}'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Consumer Key</em>'.
	 * @see com.ibm.team.repository.internal.friends.model.Friend#getConsumerKey()
	 * @see #getFriend()
	 * @generated
	 */
	EAttribute getFriend_ConsumerKey();

	/**
	 * Returns the meta object for the attribute '
	 * {@link com.ibm.team.repository.internal.friends.model.Friend#getConsumerSecret <em>Consumer Secret</em>}'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Consumer Secret</em>'.
	 * @see com.ibm.team.repository.internal.friends.model.Friend#getConsumerSecret()
	 * @see #getFriend()
	 * @generated
	 */
	EAttribute getFriend_ConsumerSecret();

	/**
	 * Returns the meta object for the attribute '
	 * {@link com.ibm.team.repository.internal.friends.model.Friend#getRootServicesLocation <em>Root Services
	 * Location</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Root Services Location</em>'.
	 * @see com.ibm.team.repository.internal.friends.model.Friend#getRootServicesLocation()
	 * @see #getFriend()
	 * @generated
	 */
	EAttribute getFriend_RootServicesLocation();

	/**
	 * Returns the meta object for the attribute '
	 * {@link com.ibm.team.repository.internal.friends.model.Friend#isTrusted <em>Trusted</em>}'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Trusted</em>'.
	 * @see com.ibm.team.repository.internal.friends.model.Friend#isTrusted()
	 * @see #getFriend()
	 * @generated
	 */
	EAttribute getFriend_Trusted();

	/**
	 * Returns the meta object for the attribute '
	 * {@link com.ibm.team.repository.internal.friends.model.Friend#isInternal <em>Internal</em>}'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Internal</em>'.
	 * @see com.ibm.team.repository.internal.friends.model.Friend#isInternal()
	 * @see #getFriend()
	 * @generated
	 */
	EAttribute getFriend_Internal();

	/**
	 * Returns the meta object for the reference list '
	 * {@link com.ibm.team.repository.internal.friends.model.Friend#getOauthDomains <em>Oauth Domains</em>}'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the reference list '<em>Oauth Domains</em>'.
	 * @see com.ibm.team.repository.internal.friends.model.Friend#getOauthDomains()
	 * @see #getFriend()
	 * @generated
	 */
	EReference getFriend_OauthDomains();

	/**
	 * Returns the meta object for the attribute '
	 * {@link com.ibm.team.repository.internal.friends.model.Friend#getHostConsumerKey <em>Host Consumer Key</em>}'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Host Consumer Key</em>'.
	 * @see com.ibm.team.repository.internal.friends.model.Friend#getHostConsumerKey()
	 * @see #getFriend()
	 * @generated
	 */
	EAttribute getFriend_HostConsumerKey();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.internal.friends.model.FriendHandle
	 * <em>Friend Handle</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Friend Handle</em>'.
	 * @see com.ibm.team.repository.internal.friends.model.FriendHandle
	 * @generated
	 */
	EClass getFriendHandle();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.internal.friends.model.URL <em>URL</em>}'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>URL</em>'.
	 * @see com.ibm.team.repository.internal.friends.model.URL
	 * @generated
	 */
	EClass getURL();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.friends.model.URL#getUrl
	 * <em>Url</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Url</em>'.
	 * @see com.ibm.team.repository.internal.friends.model.URL#getUrl()
	 * @see #getURL()
	 * @generated
	 */
	EAttribute getURL_Url();

	/**
	 * Returns the factory that creates the instances of the model. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	FriendsFactory getFriendsFactory();

	/**
	 * <!-- begin-user-doc --> Defines literals for the meta objects that represent
	 * <ul>
	 * <li>each class,</li>
	 * <li>each feature of each class,</li>
	 * <li>each operation of each class,</li>
	 * <li>each enum,</li>
	 * <li>and each data type</li>
	 * </ul>
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public interface Literals {

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.internal.friends.model.impl.FriendImpl
		 * <em>Friend</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @see com.ibm.team.repository.internal.friends.model.impl.FriendImpl
		 * @see com.ibm.team.repository.internal.friends.model.impl.FriendsPackageImpl#getFriend()
		 * @generated
		 */
		EClass FRIEND = FriendsPackage.eINSTANCE.getFriend();

		/**
		 * The meta object literal for the '<em><b>Title</b></em>' attribute feature. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute FRIEND__TITLE = FriendsPackage.eINSTANCE.getFriend_Title();

		/**
		 * The meta object literal for the '<em><b>Id</b></em>' attribute feature. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute FRIEND__ID = FriendsPackage.eINSTANCE.getFriend_Id();

		/**
		 * The meta object literal for the '<em><b>Consumer Key</b></em>' attribute feature. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute FRIEND__CONSUMER_KEY = FriendsPackage.eINSTANCE.getFriend_ConsumerKey();

		/**
		 * The meta object literal for the '<em><b>Consumer Secret</b></em>' attribute feature. <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute FRIEND__CONSUMER_SECRET = FriendsPackage.eINSTANCE.getFriend_ConsumerSecret();

		/**
		 * The meta object literal for the '<em><b>Root Services Location</b></em>' attribute feature. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute FRIEND__ROOT_SERVICES_LOCATION = FriendsPackage.eINSTANCE.getFriend_RootServicesLocation();

		/**
		 * The meta object literal for the '<em><b>Trusted</b></em>' attribute feature. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute FRIEND__TRUSTED = FriendsPackage.eINSTANCE.getFriend_Trusted();

		/**
		 * The meta object literal for the '<em><b>Internal</b></em>' attribute feature. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute FRIEND__INTERNAL = FriendsPackage.eINSTANCE.getFriend_Internal();

		/**
		 * The meta object literal for the '<em><b>Oauth Domains</b></em>' reference list feature. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @generated
		 */
		EReference FRIEND__OAUTH_DOMAINS = FriendsPackage.eINSTANCE.getFriend_OauthDomains();

		/**
		 * The meta object literal for the '<em><b>Host Consumer Key</b></em>' attribute feature. <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute FRIEND__HOST_CONSUMER_KEY = FriendsPackage.eINSTANCE.getFriend_HostConsumerKey();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.internal.friends.model.impl.FriendHandleImpl
		 * <em>Friend Handle</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @see com.ibm.team.repository.internal.friends.model.impl.FriendHandleImpl
		 * @see com.ibm.team.repository.internal.friends.model.impl.FriendsPackageImpl#getFriendHandle()
		 * @generated
		 */
		EClass FRIEND_HANDLE = FriendsPackage.eINSTANCE.getFriendHandle();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.internal.friends.model.impl.URLImpl
		 * <em>URL</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @see com.ibm.team.repository.internal.friends.model.impl.URLImpl
		 * @see com.ibm.team.repository.internal.friends.model.impl.FriendsPackageImpl#getURL()
		 * @generated
		 */
		EClass URL = FriendsPackage.eINSTANCE.getURL();

		/**
		 * The meta object literal for the '<em><b>Url</b></em>' attribute feature. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute URL__URL = FriendsPackage.eINSTANCE.getURL_Url();

	}

} // FriendsPackage
