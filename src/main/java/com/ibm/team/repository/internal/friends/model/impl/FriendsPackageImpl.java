package com.ibm.team.repository.internal.friends.model.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.internal.friends.model.Friend;
import com.ibm.team.repository.internal.friends.model.FriendHandle;
import com.ibm.team.repository.internal.friends.model.FriendsFactory;
import com.ibm.team.repository.internal.friends.model.FriendsPackage;
import com.ibm.team.repository.internal.friends.model.URL;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class FriendsPackageImpl extends EPackageImpl implements FriendsPackage {
    /**
     * Creates an instance of the model <b>Package</b> for the package URI value.
     * <p>Note: the correct way to create the package is via the static
     * factory method {@link #init()}, which also performs
     * initialization of the package, or returns the registered package,
     * if one already exists.
     * @see org.eclipse.emf.ecore.EPackage.Registry
     * @see #init()
     */
    private FriendsPackageImpl()
    {
        // This namespace URI is repeated in init(), initializePackageContents() and
        // createResource(); every copy must stay identical or registry lookups will miss this
        // package.
        super("com.ibm.team.repository.friends", FriendsFactory.eINSTANCE);
    }

    private static boolean isInited = false;

    /**
     * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it depends.
     * 
     * <p>
     * This is guarded to prevent infinite recursion when dependent packages are initialized.
     * 
     * @see #createPackageContents()
     * @see #initializePackageContents()
     */
    public static FriendsPackage init()
    {
        // A re-entrant call made while dependent packages initialize returns here instead of
        // recursing, because isInited is set before those dependencies are touched.
        if (isInited)
            return (FriendsPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository.friends");

        // Obtain or create and register package
        FriendsPackageImpl theFriendsPackage = (FriendsPackageImpl) (EPackage.Registry.INSTANCE
            .get("com.ibm.team.repository.friends") instanceof FriendsPackageImpl ? EPackage.Registry.INSTANCE
            .get("com.ibm.team.repository.friends") : new FriendsPackageImpl());

        isInited = true;

        // Initialize simple dependencies
        RepositoryPackage.eINSTANCE.eClass();

        // Create package meta-data objects
        theFriendsPackage.createPackageContents();

        // Initialize created meta-data
        theFriendsPackage.initializePackageContents();

        // Mark meta-data to indicate it can't be changed
        theFriendsPackage.freeze();

        // Update the registry and return the package
        EPackage.Registry.INSTANCE.put("com.ibm.team.repository.friends", theFriendsPackage);
        return theFriendsPackage;
    }

    private EClass friendEClass = null;

    private EClass friendHandleEClass = null;

    private EClass urlEClass = null;

    public EClass getFriend()
    {
        return friendEClass;
    }

    /**
     * Each getter below reads the class's own features by position; the positions follow the order
     * of the createEAttribute and createEReference calls in createPackageContents().
     */
    public EAttribute getFriend_Title()
    {
        return (EAttribute) friendEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getFriend_Id()
    {
        return (EAttribute) friendEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getFriend_ConsumerKey()
    {
        return (EAttribute) friendEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getFriend_ConsumerSecret()
    {
        return (EAttribute) friendEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getFriend_RootServicesLocation()
    {
        return (EAttribute) friendEClass.getEStructuralFeatures().get(4);
    }

    public EAttribute getFriend_Trusted()
    {
        return (EAttribute) friendEClass.getEStructuralFeatures().get(5);
    }

    public EAttribute getFriend_Internal()
    {
        return (EAttribute) friendEClass.getEStructuralFeatures().get(6);
    }

    public EReference getFriend_OauthDomains()
    {
        return (EReference) friendEClass.getEStructuralFeatures().get(7);
    }

    public EAttribute getFriend_HostConsumerKey()
    {
        return (EAttribute) friendEClass.getEStructuralFeatures().get(8);
    }

    public EClass getFriendHandle()
    {
        return friendHandleEClass;
    }

    public EClass getURL()
    {
        return urlEClass;
    }

    public EAttribute getURL_Url()
    {
        return (EAttribute) urlEClass.getEStructuralFeatures().get(0);
    }

    public FriendsFactory getFriendsFactory()
    {
        return (FriendsFactory) getEFactoryInstance();
    }

    /**
     * This flag is used in {@link #createPackageContents()} to keep track of
     * whether the package contents have already been created. It guards against
     * performing the contents creation over and over again.
     */
    private boolean isCreated = false;

    /**
     * Creates the meta-model objects for the model <b>Package</b>. This method is
     * guarded to have no effect on any invocation but its first.
     */
    public void createPackageContents()
    {
        if (isCreated)
            return;
        isCreated = true;

        // Create classes and their features
        friendEClass = createEClass(0);
        createEAttribute(friendEClass, 17);
        createEAttribute(friendEClass, 18);
        createEAttribute(friendEClass, 19);
        createEAttribute(friendEClass, 20);
        createEAttribute(friendEClass, 21);
        createEAttribute(friendEClass, 22);
        createEAttribute(friendEClass, 23);
        createEReference(friendEClass, 24);
        createEAttribute(friendEClass, 25);

        friendHandleEClass = createEClass(1);

        urlEClass = createEClass(2);
        // URLImpl reaches this attribute by local number 1 after subtracting its offset
        // correction.
        createEAttribute(urlEClass, 1);
    }

    /**
     * This flag is used in {@link #initializePackageContents()} to keep track of
     * whether the package initialization has already occurred. It guards against
     * re-executing the code over and over again.
     */
    private boolean isInitialized = false;

    /**
     * Complete the initialization of the package and its meta-model. This method is guarded to have no effect on any
     * invocation but its first.
     */
    public void initializePackageContents()
    {
        if (isInitialized)
            return;
        isInitialized = true;

        // Initialize package
        setName("friends");
        setNsPrefix("friends");
        setNsURI("com.ibm.team.repository.friends");

        // Obtain other dependent packages
        RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE
            .getEPackage("com.ibm.team.repository");

        // Add supertypes to classes
        friendEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        // FriendHandle must already exist, so createPackageContents() has to run first; Friend
        // then gets two supertypes, SimpleItem and FriendHandle.
        friendEClass.getESuperTypes().add(this.getFriendHandle());

        friendHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());

        urlEClass.getESuperTypes().add(theRepositoryPackage.getHelper());

        // Initialize classes and features
        initEClass(friendEClass, Friend.class, "Friend", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Every attribute is unsettable, so "never set" is tracked apart from "set to null";
        // URLImpl does this with its set flag.
        initEAttribute(getFriend_Title(), ecorePackage.getEString(), "title", null, 0, 1, Friend.class, !IS_TRANSIENT, !IS_VOLATILE,
            IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getFriend_Id(), ecorePackage.getEString(), "id", null, 0, 1, Friend.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
            IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getFriend_ConsumerKey(), ecorePackage.getEString(), "consumerKey", null, 0, 1, Friend.class, !IS_TRANSIENT, !IS_VOLATILE,
            IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getFriend_ConsumerSecret(), ecorePackage.getEString(), "consumerSecret", null, 0, 1, Friend.class, !IS_TRANSIENT,
            !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getFriend_RootServicesLocation(), ecorePackage.getEString(), "rootServicesLocation", null, 0, 1, Friend.class,
            !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getFriend_Trusted(), ecorePackage.getEBoolean(), "trusted", null, 0, 1, Friend.class, !IS_TRANSIENT, !IS_VOLATILE,
            IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getFriend_Internal(), ecorePackage.getEBoolean(), "internal", null, 0, 1, Friend.class, !IS_TRANSIENT, !IS_VOLATILE,
            IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // An upper bound of -1 makes oauthDomains many-valued. Being composite, Friend owns its
        // URL objects, and proxies are not resolved on access.
        initEReference(getFriend_OauthDomains(), this.getURL(), null, "oauthDomains", null, 0, -1, Friend.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
            IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getFriend_HostConsumerKey(), ecorePackage.getEString(), "hostConsumerKey", null, 0, 1, Friend.class, !IS_TRANSIENT, !IS_VOLATILE,
            IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(friendHandleEClass, FriendHandle.class, "FriendHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        initEClass(urlEClass, URL.class, "URL", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getURL_Url(), ecorePackage.getEString(), "url", null, 0, 1, URL.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE,
            !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // Create resource
        createResource("com.ibm.team.repository.friends");

        // Create annotations
        // teamPackage
        createTeamPackageAnnotations();
        // teamClass
        createTeamClassAnnotations();
        // queryableProperty
        createQueryablePropertyAnnotations();
        // com.ibm.team.codegen.helperTypeMarker
        createComAnnotations();
        // teamAttribute
        createTeamAttributeAnnotations();
    }

    /**
     * Initializes the annotations for <b>teamPackage</b>.
     */
    protected void createTeamPackageAnnotations()
    {
        String source = "teamPackage";
        // Annotation details are alternating key and value strings.
        addAnnotation(this, source, new String[] {
            "clientBasePackage", "com.ibm.team.repository.internal", "clientPackageSuffix", "model"
        });
    }

    /**
     * Initializes the annotations for <b>teamClass</b>.
     */
    protected void createTeamClassAnnotations()
    {
        String source = "teamClass";
        addAnnotation(friendEClass, source, new String[] {
            "allowsStateExtensions", "true", "readAccessPolicy", "INTERNAL"
        });
        addAnnotation(friendHandleEClass, source, new String[] {
            "allowsStateExtensions", "true", "readAccessPolicy", "INTERNAL"
        });
    }

    /**
     * Initializes the annotations for <b>queryableProperty</b>.
     */
    protected void createQueryablePropertyAnnotations()
    {
        String source = "queryableProperty";
        addAnnotation(getFriend_Title(), source, new String[] {
            "unique", "true"
        });
        addAnnotation(getFriend_Id(), source, new String[] {
            "unique", "true"
        });
        addAnnotation(getFriend_RootServicesLocation(), source, new String[] {
            "unique", "true"
        });
        // Empty details mark these properties as queryable without the unique flag set on the ones
        // above.
        addAnnotation(getFriend_Internal(), source, new String[] {});
        addAnnotation(getFriend_HostConsumerKey(), source, new String[] {});
    }

    /**
     * Initializes the annotations for <b>com.ibm.team.codegen.helperTypeMarker</b>.
     */
    protected void createComAnnotations()
    {
        String source = "com.ibm.team.codegen.helperTypeMarker";
        addAnnotation(urlEClass, source, new String[] {});
    }

    /**
     * Initializes the annotations for <b>teamAttribute</b>.
     */
    protected void createTeamAttributeAnnotations()
    {
        String source = "teamAttribute";
        addAnnotation(getFriend_RootServicesLocation(), source, new String[] {
            "URLString", "true"
        });
        addAnnotation(getURL_Url(), source, new String[] {
            "URLString", "true"
        });
    }

} //FriendsPackageImpl
