/*
 * Creates the configaware model's objects. init returns the factory registered in the EMF package
 * registry under the package's namespace URI, or a new instance if none is registered or the
 * lookup throws. create dispatches on the classifier ID of the given EClass to one typed create
 * method per supported class, and each of those just constructs the matching Impl class.
 * getConfigawarePackage and getPackage give access to the package these classifiers belong to.
 */
package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.internal.tests.configaware.Bookmobile;
import com.ibm.team.repository.internal.tests.configaware.BookmobileHandle;
import com.ibm.team.repository.internal.tests.configaware.CAddress;
import com.ibm.team.repository.internal.tests.configaware.CAddressHandle;
import com.ibm.team.repository.internal.tests.configaware.CBook;
import com.ibm.team.repository.internal.tests.configaware.CBookHandle;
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

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Holds no state of its own; every create call returns a new object and none are cached.
 */
public class ConfigawareFactoryImpl extends EFactoryImpl implements ConfigawareFactory
{
	/**
	 * Creates the default factory implementation. 
	 */
	public static ConfigawareFactory init()
	{
		try
		{
			// The cast throws if a factory of another type is registered under this URI; the catch
			// below handles that like any other lookup failure.
			ConfigawareFactory theConfigawareFactory = (ConfigawareFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.repository.tests.configaware"); 
			if (theConfigawareFactory != null)
			{
				return theConfigawareFactory;
			}
		}
		catch (Exception exception)
		{
			// The failure is logged, not rethrown, and control falls through to a new instance
			// that init does not register.
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ConfigawareFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 */
	public ConfigawareFactoryImpl()
	{
		super();
	}

	public EObject create(EClass eClass)
	{
		// Only the listed IDs are supported. Any other ID, including 16, 17 and anything above 21,
		// reaches the default and throws IllegalArgumentException naming the EClass.
		switch (eClass.getClassifierID())
		{
			case 0: return (EObject)createCAddress();
			case 1: return (EObject)createCAddressHandle();
			case 2: return (EObject)createCPerson();
			case 3: return (EObject)createCPersonHandle();
			case 4: return (EObject)createCBook();
			case 5: return (EObject)createCBookHandle();
			case 6: return (EObject)createCLibrary();
			case 7: return (EObject)createCLibraryHandle();
			case 8: return (EObject)createCEvent();
			case 9: return (EObject)createCContactInfo();
			case 10: return (EObject)createBookmobile();
			case 11: return (EObject)createBookmobileHandle();
			case 12: return (EObject)createCComputer();
			case 13: return (EObject)createCComputerHandle();
			case 14: return (EObject)createCFurniture();
			case 15: return (EObject)createCFurnitureHandle();
			// IDs jump from 15 to 18 here, so 16 and 17 fall through to the default branch.
			case 18: return (EObject)createCOffice();
			case 19: return (EObject)createCOfficeHandle();
			case 20: return (EObject)createRating();
			case 21: return (EObject)createWebsite();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public CAddress createCAddress()
	{
		CAddressImpl cAddress = new CAddressImpl();
		return cAddress;
	}

	public CAddressHandle createCAddressHandle()
	{
		CAddressHandleImpl cAddressHandle = new CAddressHandleImpl();
		return cAddressHandle;
	}

	public CPerson createCPerson()
	{
		// CPersonImpl's constructor is protected, so this same-package call is how other code gets
		// a person object.
		CPersonImpl cPerson = new CPersonImpl();
		return cPerson;
	}

	public CPersonHandle createCPersonHandle()
	{
		CPersonHandleImpl cPersonHandle = new CPersonHandleImpl();
		return cPersonHandle;
	}

	public CBook createCBook()
	{
		CBookImpl cBook = new CBookImpl();
		return cBook;
	}

	public CBookHandle createCBookHandle()
	{
		CBookHandleImpl cBookHandle = new CBookHandleImpl();
		return cBookHandle;
	}

	public CLibrary createCLibrary()
	{
		CLibraryImpl cLibrary = new CLibraryImpl();
		return cLibrary;
	}

	public CLibraryHandle createCLibraryHandle()
	{
		CLibraryHandleImpl cLibraryHandle = new CLibraryHandleImpl();
		return cLibraryHandle;
	}

	public CEvent createCEvent()
	{
		CEventImpl cEvent = new CEventImpl();
		return cEvent;
	}

	public CContactInfo createCContactInfo()
	{
		CContactInfoImpl cContactInfo = new CContactInfoImpl();
		return cContactInfo;
	}

	public Bookmobile createBookmobile()
	{
		BookmobileImpl bookmobile = new BookmobileImpl();
		return bookmobile;
	}

	public BookmobileHandle createBookmobileHandle()
	{
		BookmobileHandleImpl bookmobileHandle = new BookmobileHandleImpl();
		return bookmobileHandle;
	}

	public CComputer createCComputer()
	{
		CComputerImpl cComputer = new CComputerImpl();
		return cComputer;
	}

	public CComputerHandle createCComputerHandle()
	{
		CComputerHandleImpl cComputerHandle = new CComputerHandleImpl();
		return cComputerHandle;
	}

	public CFurniture createCFurniture()
	{
		CFurnitureImpl cFurniture = new CFurnitureImpl();
		return cFurniture;
	}

	public CFurnitureHandle createCFurnitureHandle()
	{
		CFurnitureHandleImpl cFurnitureHandle = new CFurnitureHandleImpl();
		return cFurnitureHandle;
	}

	public COffice createCOffice()
	{
		COfficeImpl cOffice = new COfficeImpl();
		return cOffice;
	}

	public COfficeHandle createCOfficeHandle()
	{
		COfficeHandleImpl cOfficeHandle = new COfficeHandleImpl();
		return cOfficeHandle;
	}

	public Rating createRating()
	{
		RatingImpl rating = new RatingImpl();
		return rating;
	}

	public Website createWebsite()
	{
		WebsiteImpl website = new WebsiteImpl();
		return website;
	}

	public ConfigawarePackage getConfigawarePackage()
	{
		// Returns the package this factory instance is attached to, cast to ConfigawarePackage;
		// the cast assumes it was attached to that package.
		return (ConfigawarePackage)getEPackage();
	}

	public static ConfigawarePackage getPackage()
	{
		// Static access to the package singleton, independent of any factory instance.
		return ConfigawarePackage.eINSTANCE;
	}

} //ConfigawareFactoryImpl
