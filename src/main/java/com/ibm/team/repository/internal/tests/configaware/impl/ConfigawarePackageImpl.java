package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.internal.tests.configaware.Bookmobile;
import com.ibm.team.repository.internal.tests.configaware.BookmobileHandle;
import com.ibm.team.repository.internal.tests.configaware.CAddress;
import com.ibm.team.repository.internal.tests.configaware.CAddressHandle;
import com.ibm.team.repository.internal.tests.configaware.CBook;
import com.ibm.team.repository.internal.tests.configaware.CBookHandle;
import com.ibm.team.repository.internal.tests.configaware.CCapital;
import com.ibm.team.repository.internal.tests.configaware.CCapitalHandle;
import com.ibm.team.repository.internal.tests.configaware.CComputer;
import com.ibm.team.repository.internal.tests.configaware.CComputerHandle;
import com.ibm.team.repository.internal.tests.configaware.CContactInfo;
import com.ibm.team.repository.internal.tests.configaware.CEvent;
import com.ibm.team.repository.internal.tests.configaware.CFurniture;
import com.ibm.team.repository.internal.tests.configaware.CFurnitureHandle;
import com.ibm.team.repository.internal.tests.configaware.CLibrary;
import com.ibm.team.repository.internal.tests.configaware.CLibraryHandle;
import com.ibm.team.repository.internal.tests.configaware.COffice;
import com.ibm.team.repository.internal.tests.configaware.COfficeHandle;
import com.ibm.team.repository.internal.tests.configaware.CPerson;
import com.ibm.team.repository.internal.tests.configaware.CPersonHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawareFactory;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;
import com.ibm.team.repository.internal.tests.configaware.Rating;
import com.ibm.team.repository.internal.tests.configaware.Website;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Package</b>. <!-- end-user-doc -->
 * <p>
 * This class manages the {@link com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage} package.
 * </p>
 * 
 * @generated
 */
public class ConfigawarePackageImpl extends EPackageImpl implements ConfigawarePackage
{
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private ConfigawarePackageImpl()
    {
        super("com.ibm.team.repository.tests.configaware", ConfigawareFactory.eINSTANCE);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private static boolean isInited = false;

    /**
     * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it depends. Simple dependencies are satisfied by calling this method on all dependent
     * packages before doing anything else. This method drives initialization for interdependent packages directly, in parallel with this package, itself.
     * <p>
     * Of this package and its interdependencies, all packages which have not yet been registered by their URI values are first created and registered. The packages are then initialized in two steps: meta-model definitions in the Ecore
     * representation and non-model modifications.
     * </p>
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see org.eclipse.emf.ecore.EPackage.Registry
     * @see #init()
     * @generated
     */
    public static ConfigawarePackage init()
    {
        if (isInited) return (ConfigawarePackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository.tests.configaware");

        // Obtain or create and register package
        ConfigawarePackageImpl theConfigawarePackage = (ConfigawarePackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.repository.tests.configaware") instanceof ConfigawarePackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.repository.tests.configaware") : new ConfigawarePackageImpl());

        isInited = true;

        // Initialize simple dependencies
        RepositoryPackage.eINSTANCE.eClass();

        // Create package meta-data objects
        theConfigawarePackage.createPackageContents();

        // Initialize created meta-data
        theConfigawarePackage.initializePackageContents();

        // Mark meta-data to indicate it can't be changed
        theConfigawarePackage.freeze();

        EPackage.Registry.INSTANCE.put("com.ibm.team.repository.tests.configaware", theConfigawarePackage);
        return theConfigawarePackage;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass cAddressEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass cAddressHandleEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass cPersonEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass cPersonHandleEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass cBookEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass cBookHandleEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass cLibraryEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass cLibraryHandleEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass cEventEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass cContactInfoEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass bookmobileEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass bookmobileHandleEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass cCapitalEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass cCapitalHandleEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass cOfficeEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass cOfficeHandleEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass ratingEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass websiteEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass cComputerEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass cComputerHandleEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass cFurnitureEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private EClass cFurnitureHandleEClass = null;

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.CAddress <em>CAddress</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>CAddress</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CAddress
     * @generated
     */
    public EClass getCAddress()
    {
        return cAddressEClass;
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.configaware.CAddress#getStreet <em>Street</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Street</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CAddress#getStreet()
     * @see #getCAddress()
     * @generated
     */
    public EAttribute getCAddress_Street()
    {
        return (EAttribute)cAddressEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.configaware.CAddress#getCity <em>City</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>City</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CAddress#getCity()
     * @see #getCAddress()
     * @generated
     */
    public EAttribute getCAddress_City()
    {
        return (EAttribute)cAddressEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.configaware.CAddress#getState <em>State</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>State</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CAddress#getState()
     * @see #getCAddress()
     * @generated
     */
    public EAttribute getCAddress_State()
    {
        return (EAttribute)cAddressEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.configaware.CAddress#getZip <em>Zip</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Zip</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CAddress#getZip()
     * @see #getCAddress()
     * @generated
     */
    public EAttribute getCAddress_Zip()
    {
        return (EAttribute)cAddressEClass.getEStructuralFeatures().get(3);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.CAddressHandle <em>CAddress Handle</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>CAddress Handle</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CAddressHandle
     * @generated
     */
    public EClass getCAddressHandle()
    {
        return cAddressHandleEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.CPerson <em>CPerson</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>CPerson</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CPerson
     * @generated
     */
    public EClass getCPerson()
    {
        return cPersonEClass;
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.configaware.CPerson#getPhone <em>Phone</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Phone</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CPerson#getPhone()
     * @see #getCPerson()
     * @generated
     */
    public EAttribute getCPerson_Phone()
    {
        return (EAttribute)cPersonEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.internal.tests.configaware.CPerson#getAddress <em>Address</em>}'. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the meta object for the reference '<em>Address</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CPerson#getAddress()
     * @see #getCPerson()
     * @generated
     */
    public EReference getCPerson_Address()
    {
        return (EReference)cPersonEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for the containment reference '{@link com.ibm.team.repository.internal.tests.configaware.CPerson#getPhoto <em>Photo</em>}'. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the meta object for the containment reference '<em>Photo</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CPerson#getPhoto()
     * @see #getCPerson()
     * @generated
     */
    public EReference getCPerson_Photo()
    {
        return (EReference)cPersonEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.configaware.CPerson#getName <em>Name</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Name</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CPerson#getName()
     * @see #getCPerson()
     * @generated
     */
    public EAttribute getCPerson_Name()
    {
        return (EAttribute)cPersonEClass.getEStructuralFeatures().get(3);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.CPersonHandle <em>CPerson Handle</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>CPerson Handle</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CPersonHandle
     * @generated
     */
    public EClass getCPersonHandle()
    {
        return cPersonHandleEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.CBook <em>CBook</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>CBook</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CBook
     * @generated
     */
    public EClass getCBook()
    {
        return cBookEClass;
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.configaware.CBook#getTitle <em>Title</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Title</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CBook#getTitle()
     * @see #getCBook()
     * @generated
     */
    public EAttribute getCBook_Title()
    {
        return (EAttribute)cBookEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.configaware.CBook#getAuthor <em>Author</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Author</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CBook#getAuthor()
     * @see #getCBook()
     * @generated
     */
    public EAttribute getCBook_Author()
    {
        return (EAttribute)cBookEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.internal.tests.configaware.CBook#getCheckedOutBy <em>Checked Out By</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the reference '<em>Checked Out By</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CBook#getCheckedOutBy()
     * @see #getCBook()
     * @generated
     */
    public EReference getCBook_CheckedOutBy()
    {
        return (EReference)cBookEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.CBookHandle <em>CBook Handle</em>}'. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>CBook Handle</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CBookHandle
     * @generated
     */
    public EClass getCBookHandle()
    {
        return cBookHandleEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.CLibrary <em>CLibrary</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>CLibrary</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CLibrary
     * @generated
     */
    public EClass getCLibrary()
    {
        return cLibraryEClass;
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.internal.tests.configaware.CLibrary#getAddress <em>Address</em>}'. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the meta object for the reference '<em>Address</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CLibrary#getAddress()
     * @see #getCLibrary()
     * @generated
     */
    public EReference getCLibrary_Address()
    {
        return (EReference)cLibraryEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the reference list '{@link com.ibm.team.repository.internal.tests.configaware.CLibrary#getBooks <em>Books</em>}'. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the meta object for the reference list '<em>Books</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CLibrary#getBooks()
     * @see #getCLibrary()
     * @generated
     */
    public EReference getCLibrary_Books()
    {
        return (EReference)cLibraryEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for the reference list '{@link com.ibm.team.repository.internal.tests.configaware.CLibrary#getMembers <em>Members</em>}'. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the meta object for the reference list '<em>Members</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CLibrary#getMembers()
     * @see #getCLibrary()
     * @generated
     */
    public EReference getCLibrary_Members()
    {
        return (EReference)cLibraryEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Returns the meta object for the containment reference '{@link com.ibm.team.repository.internal.tests.configaware.CLibrary#getContactInfo <em>Contact Info</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the containment reference '<em>Contact Info</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CLibrary#getContactInfo()
     * @see #getCLibrary()
     * @generated
     */
    public EReference getCLibrary_ContactInfo()
    {
        return (EReference)cLibraryEClass.getEStructuralFeatures().get(3);
    }

    /**
     * Returns the meta object for the containment reference list '{@link com.ibm.team.repository.internal.tests.configaware.CLibrary#getEvents <em>Events</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the containment reference list '<em>Events</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CLibrary#getEvents()
     * @see #getCLibrary()
     * @generated
     */
    public EReference getCLibrary_Events()
    {
        return (EReference)cLibraryEClass.getEStructuralFeatures().get(4);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.internal.tests.configaware.CLibrary#getBookmobile <em>Bookmobile</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the reference '<em>Bookmobile</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CLibrary#getBookmobile()
     * @see #getCLibrary()
     * @generated
     */
    public EReference getCLibrary_Bookmobile()
    {
        return (EReference)cLibraryEClass.getEStructuralFeatures().get(5);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.CLibraryHandle <em>CLibrary Handle</em>}'. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>CLibrary Handle</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CLibraryHandle
     * @generated
     */
    public EClass getCLibraryHandle()
    {
        return cLibraryHandleEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.CEvent <em>CEvent</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>CEvent</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CEvent
     * @generated
     */
    public EClass getCEvent()
    {
        return cEventEClass;
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.configaware.CEvent#getName <em>Name</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Name</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CEvent#getName()
     * @see #getCEvent()
     * @generated
     */
    public EAttribute getCEvent_Name()
    {
        return (EAttribute)cEventEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.configaware.CEvent#getDate <em>Date</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Date</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CEvent#getDate()
     * @see #getCEvent()
     * @generated
     */
    public EAttribute getCEvent_Date()
    {
        return (EAttribute)cEventEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.configaware.CEvent#getEventId <em>Event Id</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Event Id</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CEvent#getEventId()
     * @see #getCEvent()
     * @generated
     */
    public EAttribute getCEvent_EventId()
    {
        return (EAttribute)cEventEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Returns the meta object for the reference list '{@link com.ibm.team.repository.internal.tests.configaware.CEvent#getPeople <em>People</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the reference list '<em>People</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CEvent#getPeople()
     * @see #getCEvent()
     * @generated
     */
    public EReference getCEvent_People()
    {
        return (EReference)cEventEClass.getEStructuralFeatures().get(3);
    }

    /**
     * Returns the meta object for the containment reference list '{@link com.ibm.team.repository.internal.tests.configaware.CEvent#getRatings <em>Ratings</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the containment reference list '<em>Ratings</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CEvent#getRatings()
     * @see #getCEvent()
     * @generated
     */
    public EReference getCEvent_Ratings()
    {
        return (EReference)cEventEClass.getEStructuralFeatures().get(4);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.CContactInfo <em>CContact Info</em>}'. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>CContact Info</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CContactInfo
     * @generated
     */
    public EClass getCContactInfo()
    {
        return cContactInfoEClass;
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.configaware.CContactInfo#getPhone <em>Phone</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Phone</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CContactInfo#getPhone()
     * @see #getCContactInfo()
     * @generated
     */
    public EAttribute getCContactInfo_Phone()
    {
        return (EAttribute)cContactInfoEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.configaware.CContactInfo#getEmail <em>Email</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Email</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CContactInfo#getEmail()
     * @see #getCContactInfo()
     * @generated
     */
    public EAttribute getCContactInfo_Email()
    {
        return (EAttribute)cContactInfoEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for the containment reference list '{@link com.ibm.team.repository.internal.tests.configaware.CContactInfo#getWebsites <em>Websites</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the containment reference list '<em>Websites</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CContactInfo#getWebsites()
     * @see #getCContactInfo()
     * @generated
     */
    public EReference getCContactInfo_Websites()
    {
        return (EReference)cContactInfoEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.Bookmobile <em>Bookmobile</em>}'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the meta object for class '<em>Bookmobile</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.Bookmobile
     * @generated
     */
    public EClass getBookmobile()
    {
        return bookmobileEClass;
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.internal.tests.configaware.Bookmobile#getDriver <em>Driver</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the reference '<em>Driver</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.Bookmobile#getDriver()
     * @see #getBookmobile()
     * @generated
     */
    public EReference getBookmobile_Driver()
    {
        return (EReference)bookmobileEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.BookmobileHandle <em>Bookmobile Handle</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Bookmobile Handle</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.BookmobileHandle
     * @generated
     */
    public EClass getBookmobileHandle()
    {
        return bookmobileHandleEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.CCapital <em>CCapital</em>}'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the meta object for class '<em>CCapital</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CCapital
     * @generated
     */
    public EClass getCCapital()
    {
        return cCapitalEClass;
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.configaware.CCapital#getCapitalId <em>Capital Id</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Capital Id</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CCapital#getCapitalId()
     * @see #getCCapital()
     * @generated
     */
    public EAttribute getCCapital_CapitalId()
    {
        return (EAttribute)cCapitalEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.configaware.CCapital#getCategory <em>Category</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Category</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CCapital#getCategory()
     * @see #getCCapital()
     * @generated
     */
    public EAttribute getCCapital_Category()
    {
        return (EAttribute)cCapitalEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.CCapitalHandle <em>CCapital Handle</em>}'. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>CCapital Handle</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CCapitalHandle
     * @generated
     */
    public EClass getCCapitalHandle()
    {
        return cCapitalHandleEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.COffice <em>COffice</em>}'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the meta object for class '<em>COffice</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.COffice
     * @generated
     */
    public EClass getCOffice()
    {
        return cOfficeEClass;
    }

    /**
     * Returns the meta object for the reference list '{@link com.ibm.team.repository.internal.tests.configaware.COffice#getFurniture <em>Furniture</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the reference list '<em>Furniture</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.COffice#getFurniture()
     * @see #getCOffice()
     * @generated
     */
    public EReference getCOffice_Furniture()
    {
        return (EReference)cOfficeEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.COfficeHandle <em>COffice Handle</em>}'. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>COffice Handle</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.COfficeHandle
     * @generated
     */
    public EClass getCOfficeHandle()
    {
        return cOfficeHandleEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.Rating <em>Rating</em>}'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the meta object for class '<em>Rating</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.Rating
     * @generated
     */
    public EClass getRating()
    {
        return ratingEClass;
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.configaware.Rating#getUserid <em>Userid</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Userid</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.Rating#getUserid()
     * @see #getRating()
     * @generated
     */
    public EAttribute getRating_Userid()
    {
        return (EAttribute)ratingEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.configaware.Rating#getNumStars <em>Num Stars</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Num Stars</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.Rating#getNumStars()
     * @see #getRating()
     * @generated
     */
    public EAttribute getRating_NumStars()
    {
        return (EAttribute)ratingEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.Website <em>Website</em>}'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the meta object for class '<em>Website</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.Website
     * @generated
     */
    public EClass getWebsite()
    {
        return websiteEClass;
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.configaware.Website#getUrl <em>Url</em>}'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Url</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.Website#getUrl()
     * @see #getWebsite()
     * @generated
     */
    public EAttribute getWebsite_Url()
    {
        return (EAttribute)websiteEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.CComputer <em>CComputer</em>}'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the meta object for class '<em>CComputer</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CComputer
     * @generated
     */
    public EClass getCComputer()
    {
        return cComputerEClass;
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.configaware.CComputer#getOs <em>Os</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Os</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CComputer#getOs()
     * @see #getCComputer()
     * @generated
     */
    public EAttribute getCComputer_Os()
    {
        return (EAttribute)cComputerEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.CComputerHandle <em>CComputer Handle</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>CComputer Handle</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CComputerHandle
     * @generated
     */
    public EClass getCComputerHandle()
    {
        return cComputerHandleEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.CFurniture <em>CFurniture</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>CFurniture</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CFurniture
     * @generated
     */
    public EClass getCFurniture()
    {
        return cFurnitureEClass;
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.configaware.CFurniture#getType <em>Type</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Type</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CFurniture#getType()
     * @see #getCFurniture()
     * @generated
     */
    public EAttribute getCFurniture_Type()
    {
        return (EAttribute)cFurnitureEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.configaware.CFurnitureHandle <em>CFurniture Handle</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>CFurniture Handle</em>'.
     * @see com.ibm.team.repository.internal.tests.configaware.CFurnitureHandle
     * @generated
     */
    public EClass getCFurnitureHandle()
    {
        return cFurnitureHandleEClass;
    }

    /**
     * Returns the factory that creates the instances of the model. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the factory that creates the instances of the model.
     * @generated
     */
    public ConfigawareFactory getConfigawareFactory()
    {
        return (ConfigawareFactory)getEFactoryInstance();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private boolean isCreated = false;

    /**
     * Creates the meta-model objects for the package. This method is guarded to have no affect on any invocation but its first. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * @generated
     */
    public void createPackageContents()
    {
        if (isCreated) return;
        isCreated = true;

        // Create classes and their features
        cAddressEClass = createEClass(0);
        createEAttribute(cAddressEClass, 20);
        createEAttribute(cAddressEClass, 21);
        createEAttribute(cAddressEClass, 22);
        createEAttribute(cAddressEClass, 23);

        cAddressHandleEClass = createEClass(1);

        cPersonEClass = createEClass(2);
        createEAttribute(cPersonEClass, 20);
        createEReference(cPersonEClass, 21);
        createEReference(cPersonEClass, 22);
        createEAttribute(cPersonEClass, 23);

        cPersonHandleEClass = createEClass(3);

        cBookEClass = createEClass(4);
        createEAttribute(cBookEClass, 17);
        createEAttribute(cBookEClass, 18);
        createEReference(cBookEClass, 19);

        cBookHandleEClass = createEClass(5);

        cLibraryEClass = createEClass(6);
        createEReference(cLibraryEClass, 20);
        createEReference(cLibraryEClass, 21);
        createEReference(cLibraryEClass, 22);
        createEReference(cLibraryEClass, 23);
        createEReference(cLibraryEClass, 24);
        createEReference(cLibraryEClass, 25);

        cLibraryHandleEClass = createEClass(7);

        cEventEClass = createEClass(8);
        createEAttribute(cEventEClass, 1);
        createEAttribute(cEventEClass, 2);
        createEAttribute(cEventEClass, 3);
        createEReference(cEventEClass, 4);
        createEReference(cEventEClass, 5);

        cContactInfoEClass = createEClass(9);
        createEAttribute(cContactInfoEClass, 1);
        createEAttribute(cContactInfoEClass, 2);
        createEReference(cContactInfoEClass, 3);

        bookmobileEClass = createEClass(10);
        createEReference(bookmobileEClass, 20);

        bookmobileHandleEClass = createEClass(11);

        cComputerEClass = createEClass(12);
        createEAttribute(cComputerEClass, 22);

        cComputerHandleEClass = createEClass(13);

        cFurnitureEClass = createEClass(14);
        createEAttribute(cFurnitureEClass, 22);

        cFurnitureHandleEClass = createEClass(15);

        cCapitalEClass = createEClass(16);
        createEAttribute(cCapitalEClass, 20);
        createEAttribute(cCapitalEClass, 21);

        cCapitalHandleEClass = createEClass(17);

        cOfficeEClass = createEClass(18);
        createEReference(cOfficeEClass, 22);

        cOfficeHandleEClass = createEClass(19);

        ratingEClass = createEClass(20);
        createEAttribute(ratingEClass, 1);
        createEAttribute(ratingEClass, 2);

        websiteEClass = createEClass(21);
        createEAttribute(websiteEClass, 1);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private boolean isInitialized = false;

    /**
     * Complete the initialization of the package and its meta-model. This method is guarded to have no affect on any invocation but its first. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * @generated
     */
    public void initializePackageContents()
    {
        if (isInitialized) return;
        isInitialized = true;

        // Initialize package
        setName("configaware");
        setNsPrefix("configaware");
        setNsURI("com.ibm.team.repository.tests.configaware");

        // Obtain other dependent packages
        RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");

        // Add supertypes to classes
        cAddressEClass.getESuperTypes().add(theRepositoryPackage.getConfigurationAwareAuditable());
        cAddressEClass.getESuperTypes().add(this.getCAddressHandle());
        cAddressHandleEClass.getESuperTypes().add(theRepositoryPackage.getConfigurationAwareAuditableHandle());
        cPersonEClass.getESuperTypes().add(theRepositoryPackage.getConfigurationAwareAuditable());
        cPersonEClass.getESuperTypes().add(this.getCPersonHandle());
        cPersonHandleEClass.getESuperTypes().add(theRepositoryPackage.getConfigurationAwareAuditableHandle());
        cBookEClass.getESuperTypes().add(theRepositoryPackage.getConfigurationAwareSimpleItem());
        cBookEClass.getESuperTypes().add(this.getCBookHandle());
        cBookHandleEClass.getESuperTypes().add(theRepositoryPackage.getConfigurationAwareSimpleItemHandle());
        cLibraryEClass.getESuperTypes().add(theRepositoryPackage.getConfigurationAwareAuditable());
        cLibraryEClass.getESuperTypes().add(this.getCLibraryHandle());
        cLibraryHandleEClass.getESuperTypes().add(theRepositoryPackage.getConfigurationAwareAuditableHandle());
        cEventEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        cContactInfoEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        bookmobileEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
        bookmobileEClass.getESuperTypes().add(this.getBookmobileHandle());
        bookmobileHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
        cComputerEClass.getESuperTypes().add(this.getCCapital());
        cComputerEClass.getESuperTypes().add(this.getCComputerHandle());
        cComputerHandleEClass.getESuperTypes().add(this.getCCapitalHandle());
        cFurnitureEClass.getESuperTypes().add(this.getCCapital());
        cFurnitureEClass.getESuperTypes().add(this.getCFurnitureHandle());
        cFurnitureHandleEClass.getESuperTypes().add(this.getCCapitalHandle());
        cCapitalEClass.getESuperTypes().add(theRepositoryPackage.getConfigurationAwareAuditable());
        cCapitalEClass.getESuperTypes().add(this.getCCapitalHandle());
        cCapitalHandleEClass.getESuperTypes().add(theRepositoryPackage.getConfigurationAwareAuditableHandle());
        cOfficeEClass.getESuperTypes().add(this.getCCapital());
        cOfficeEClass.getESuperTypes().add(this.getCOfficeHandle());
        cOfficeHandleEClass.getESuperTypes().add(this.getCCapitalHandle());
        ratingEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        websiteEClass.getESuperTypes().add(theRepositoryPackage.getHelper());

        // Initialize classes and features; add operations and parameters
        initEClass(cAddressEClass, CAddress.class, "CAddress", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getCAddress_Street(), ecorePackage.getEString(), "street", null, 1, 1, CAddress.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getCAddress_City(), ecorePackage.getEString(), "city", null, 1, 1, CAddress.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getCAddress_State(), ecorePackage.getEString(), "state", null, 1, 1, CAddress.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getCAddress_Zip(), ecorePackage.getEString(), "zip", null, 1, 1, CAddress.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$

        initEClass(cAddressHandleEClass, CAddressHandle.class, "CAddressHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

        initEClass(cPersonEClass, CPerson.class, "CPerson", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getCPerson_Phone(), ecorePackage.getEString(), "phone", null, 0, 1, CPerson.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEReference(getCPerson_Address(), this.getCAddressHandle(), null, "address", null, 1, 1, CPerson.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEReference(getCPerson_Photo(), theRepositoryPackage.getContentFacade(), null, "photo", null, 0, 1, CPerson.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getCPerson_Name(), ecorePackage.getEString(), "name", null, 1, 1, CPerson.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$

        initEClass(cPersonHandleEClass, CPersonHandle.class, "CPersonHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

        initEClass(cBookEClass, CBook.class, "CBook", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getCBook_Title(), ecorePackage.getEString(), "title", null, 1, 1, CBook.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getCBook_Author(), ecorePackage.getEString(), "author", null, 1, 1, CBook.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEReference(getCBook_CheckedOutBy(), this.getCPersonHandle(), null, "checkedOutBy", null, 0, 1, CBook.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$

        initEClass(cBookHandleEClass, CBookHandle.class, "CBookHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

        initEClass(cLibraryEClass, CLibrary.class, "CLibrary", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEReference(getCLibrary_Address(), this.getCAddressHandle(), null, "address", null, 1, 1, CLibrary.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEReference(getCLibrary_Books(), this.getCBookHandle(), null, "books", null, 0, -1, CLibrary.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEReference(getCLibrary_Members(), this.getCPersonHandle(), null, "members", null, 0, -1, CLibrary.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEReference(getCLibrary_ContactInfo(), this.getCContactInfo(), null, "contactInfo", null, 1, 1, CLibrary.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEReference(getCLibrary_Events(), this.getCEvent(), null, "events", null, 0, -1, CLibrary.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEReference(getCLibrary_Bookmobile(), this.getBookmobileHandle(), null, "bookmobile", null, 0, 1, CLibrary.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$

        initEClass(cLibraryHandleEClass, CLibraryHandle.class, "CLibraryHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

        initEClass(cEventEClass, CEvent.class, "CEvent", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getCEvent_Name(), ecorePackage.getEString(), "name", null, 1, 1, CEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getCEvent_Date(), ecorePackage.getEDate(), "date", null, 1, 1, CEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getCEvent_EventId(), ecorePackage.getEString(), "eventId", null, 1, 1, CEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEReference(getCEvent_People(), this.getCPersonHandle(), null, "people", null, 0, -1, CEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getCEvent_Ratings(), this.getRating(), null, "ratings", null, 0, -1, CEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(cContactInfoEClass, CContactInfo.class, "CContactInfo", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getCContactInfo_Phone(), ecorePackage.getEString(), "phone", null, 1, 1, CContactInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getCContactInfo_Email(), ecorePackage.getEString(), "email", null, 1, 1, CContactInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEReference(getCContactInfo_Websites(), this.getWebsite(), null, "websites", null, 0, -1, CContactInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(bookmobileEClass, Bookmobile.class, "Bookmobile", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEReference(getBookmobile_Driver(), this.getCPersonHandle(), null, "driver", null, 0, 1, Bookmobile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$

        initEClass(bookmobileHandleEClass, BookmobileHandle.class, "BookmobileHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

        initEClass(cComputerEClass, CComputer.class, "CComputer", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getCComputer_Os(), ecorePackage.getEString(), "os", null, 0, 1, CComputer.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$

        initEClass(cComputerHandleEClass, CComputerHandle.class, "CComputerHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

        initEClass(cFurnitureEClass, CFurniture.class, "CFurniture", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getCFurniture_Type(), ecorePackage.getEString(), "type", null, 0, 1, CFurniture.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$

        initEClass(cFurnitureHandleEClass, CFurnitureHandle.class, "CFurnitureHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

        initEClass(cCapitalEClass, CCapital.class, "CCapital", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getCCapital_CapitalId(), ecorePackage.getEString(), "capitalId", null, 1, 1, CCapital.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getCCapital_Category(), ecorePackage.getEString(), "category", null, 0, 1, CCapital.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$

        initEClass(cCapitalHandleEClass, CCapitalHandle.class, "CCapitalHandle", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

        initEClass(cOfficeEClass, COffice.class, "COffice", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEReference(getCOffice_Furniture(), this.getCFurnitureHandle(), null, "furniture", null, 0, -1, COffice.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$

        initEClass(cOfficeHandleEClass, COfficeHandle.class, "COfficeHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

        initEClass(ratingEClass, Rating.class, "Rating", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getRating_Userid(), ecorePackage.getEString(), "userid", null, 1, 1, Rating.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getRating_NumStars(), ecorePackage.getEIntegerObject(), "numStars", null, 0, 1, Rating.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(websiteEClass, Website.class, "Website", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getWebsite_Url(), ecorePackage.getEString(), "url", null, 1, 1, Website.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        // Create resource
        createResource("com.ibm.team.repository.tests.configaware");

        // Create annotations
        // teamPackage
        createTeamPackageAnnotations();
        // teamClass
        createTeamClassAnnotations();
        // queryableProperty
        createQueryablePropertyAnnotations();
        // teamAttribute
        createTeamAttributeAnnotations();
        // teamReference
        createTeamReferenceAnnotations();
        // com.ibm.team.codegen
        createComAnnotations();
    }

    /**
     * Initializes the annotations for <b>teamPackage</b>. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected void createTeamPackageAnnotations()
    {
        String source = "teamPackage"; //$NON-NLS-1$				
        addAnnotation(this, source, new String[] {"clientBasePackage", "com.ibm.team.repository.internal.tests"});
    }

    /**
     * Initializes the annotations for <b>teamClass</b>. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected void createTeamClassAnnotations()
    {
        String source = "teamClass"; //$NON-NLS-1$                              
        addAnnotation
          (cAddressEClass, 
           source, 
           new String[] {
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (cAddressHandleEClass, 
           source, 
           new String[] {
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (cPersonEClass, 
           source, 
           new String[] {
             "allowsStateExtensions", "true",
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (cPersonHandleEClass, 
           source, 
           new String[] {
             "allowsStateExtensions", "true", 
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (cBookEClass, 
           source, 
           new String[] {
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (cBookHandleEClass, 
           source, 
           new String[] {
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (cLibraryEClass, 
           source, 
           new String[] {
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (cLibraryHandleEClass, 
           source, 
           new String[] {
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (cEventEClass, 
           source, 
           new String[] {
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (cContactInfoEClass, 
           source, 
           new String[] {
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (bookmobileEClass, 
           source, 
           new String[] {
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (bookmobileHandleEClass, 
           source, 
           new String[] {
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (cComputerEClass, 
           source, 
           new String[] {
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (cComputerHandleEClass, 
           source, 
           new String[] {
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (cFurnitureEClass, 
           source, 
           new String[] {
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (cFurnitureHandleEClass, 
           source, 
           new String[] {
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (cCapitalEClass, 
           source, 
           new String[] {
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (cCapitalHandleEClass, 
           source, 
           new String[] {
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (cOfficeEClass, 
           source, 
           new String[] {
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (cOfficeHandleEClass, 
           source, 
           new String[] {
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (ratingEClass, 
           source, 
           new String[] {
             "readAccessPolicy", "PUBLIC"
           });     
        addAnnotation
          (websiteEClass, 
           source, 
           new String[] {
             "readAccessPolicy", "PUBLIC"
           });
    }

    /**
     * Initializes the annotations for <b>queryableProperty</b>. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected void createQueryablePropertyAnnotations()
    {
        String source = "queryableProperty"; //$NON-NLS-1$           
        addAnnotation
          (getCAddress_Street(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCAddress_City(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCAddress_State(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCAddress_Zip(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCPerson_Phone(), 
           source, 
           new String[] {
             "configMembershipParameter", "0", 
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCPerson_Address(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCPerson_Photo(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCPerson_Name(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCBook_Title(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCBook_Author(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCBook_CheckedOutBy(), 
           source, 
           new String[] {
             "configMembershipParameter", "0", 
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCLibrary_Address(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCLibrary_Books(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCLibrary_Members(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCLibrary_ContactInfo(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCLibrary_Events(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCLibrary_Bookmobile(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCEvent_Name(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCEvent_Date(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCEvent_EventId(), 
           source, 
           new String[] {
             "unique", "true", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCEvent_People(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCEvent_Ratings(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCContactInfo_Phone(), 
           source, 
           new String[] {
             "configMembershipParameter", "0", 
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCContactInfo_Email(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCContactInfo_Websites(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getBookmobile_Driver(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCComputer_Os(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCFurniture_Type(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCCapital_CapitalId(), 
           source, 
           new String[] {
             "unique", "true", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCCapital_Category(), 
           source, 
           new String[] {
             "configMembershipParameter", "0", 
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getCOffice_Furniture(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getRating_Userid(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getRating_NumStars(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });     
        addAnnotation
          (getWebsite_Url(), 
           source, 
           new String[] {
             "unique", "false", 
             "visibility", "DEFAULT"
           });
    }

    /**
     * Initializes the annotations for <b>teamAttribute</b>. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected void createTeamAttributeAnnotations()
    {
        String source = "teamAttribute"; //$NON-NLS-1$                           
        addAnnotation
          (getCAddress_Street(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL"
           });     
        addAnnotation
          (getCAddress_City(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL"
           });     
        addAnnotation
          (getCAddress_State(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL"
           });     
        addAnnotation
          (getCAddress_Zip(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL"
           });     
        addAnnotation
          (getCPerson_Phone(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL"
           });     
        addAnnotation
          (getCPerson_Name(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL"
           });     
        addAnnotation
          (getCBook_Title(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL"
           });     
        addAnnotation
          (getCBook_Author(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL"
           });     
        addAnnotation
          (getCEvent_Name(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL"
           });     
        addAnnotation
          (getCEvent_Date(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });     
        addAnnotation
          (getCEvent_EventId(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL"
           });     
        addAnnotation
          (getCContactInfo_Phone(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL"
           });     
        addAnnotation
          (getCContactInfo_Email(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL"
           });     
        addAnnotation
          (getCComputer_Os(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL"
           });     
        addAnnotation
          (getCFurniture_Type(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL"
           });     
        addAnnotation
          (getCCapital_CapitalId(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL"
           });     
        addAnnotation
          (getCCapital_Category(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL"
           });     
        addAnnotation
          (getRating_Userid(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL"
           });     
        addAnnotation
          (getWebsite_Url(), 
           source, 
           new String[] {
             "dbStringSize", "MEDIUM"
           });
    }

    /**
     * Initializes the annotations for <b>teamReference</b>. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected void createTeamReferenceAnnotations()
    {
        String source = "teamReference"; //$NON-NLS-1$                          
        addAnnotation
          (getCPerson_Address(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });     
        addAnnotation
          (getCPerson_Photo(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });     
        addAnnotation
          (getCBook_CheckedOutBy(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });     
        addAnnotation
          (getCLibrary_Address(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });     
        addAnnotation
          (getCLibrary_Books(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });     
        addAnnotation
          (getCLibrary_Members(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });     
        addAnnotation
          (getCLibrary_ContactInfo(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });     
        addAnnotation
          (getCLibrary_Events(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });     
        addAnnotation
          (getCLibrary_Bookmobile(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });     
        addAnnotation
          (getCEvent_People(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });     
        addAnnotation
          (getCEvent_Ratings(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });     
        addAnnotation
          (getCContactInfo_Websites(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });     
        addAnnotation
          (getBookmobile_Driver(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });     
        addAnnotation
          (getCOffice_Furniture(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });
    }

    /**
     * Initializes the annotations for <b>com.ibm.team.codegen</b>. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected void createComAnnotations()
    {
        String source = "com.ibm.team.codegen.helperTypeMarker"; //$NON-NLS-1$
        addAnnotation(cEventEClass, source, new String[] {});
        addAnnotation(cContactInfoEClass, source, new String[] {});
        addAnnotation(ratingEClass, source, new String[] {});
        addAnnotation(websiteEClass, source, new String[] {});
    }

} //ConfigawarePackageImpl
