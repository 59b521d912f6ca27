/*
 * Creates instances of the readaccess model classes for EMF. init returns the factory registered
 * in the global EPackage registry under the given namespace string. It builds a new
 * ReadaccessFactoryImpl when none is registered or the lookup fails. create maps a classifier id
 * to the matching typed create method, and each typed method returns a new implementation object.
 * getReadaccessPackage and the static getPackage give access to the model package.
 */
package com.ibm.team.repository.internal.tests.readaccess.impl;

import com.ibm.team.repository.internal.tests.readaccess.Address;
import com.ibm.team.repository.internal.tests.readaccess.AddressHandle;
import com.ibm.team.repository.internal.tests.readaccess.Book;
import com.ibm.team.repository.internal.tests.readaccess.BookHandle;
import com.ibm.team.repository.internal.tests.readaccess.Computer;
import com.ibm.team.repository.internal.tests.readaccess.ComputerHandle;
import com.ibm.team.repository.internal.tests.readaccess.ContactInfo;
import com.ibm.team.repository.internal.tests.readaccess.Event;
import com.ibm.team.repository.internal.tests.readaccess.Furniture;
import com.ibm.team.repository.internal.tests.readaccess.FurnitureHandle;
import com.ibm.team.repository.internal.tests.readaccess.Library;
import com.ibm.team.repository.internal.tests.readaccess.LibraryHandle;
import com.ibm.team.repository.internal.tests.readaccess.Office;
import com.ibm.team.repository.internal.tests.readaccess.OfficeHandle;
import com.ibm.team.repository.internal.tests.readaccess.Person;
import com.ibm.team.repository.internal.tests.readaccess.PersonHandle;
import com.ibm.team.repository.internal.tests.readaccess.ReadaccessFactory;
import com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class ReadaccessFactoryImpl extends EFactoryImpl implements ReadaccessFactory {
	public static ReadaccessFactory init() {
		try {
			// If the lookup or cast throws, for example because the registered factory is not a
			// ReadaccessFactory, the exception is logged and treated like no registration, so
			// callers still get a factory. This method does not add the new instance to the
			// registry.
			ReadaccessFactory theReadaccessFactory = (ReadaccessFactory) EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.repository.tests.readaccess");
			if (theReadaccessFactory != null) {
				return theReadaccessFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ReadaccessFactoryImpl();
	}
	
	public ReadaccessFactoryImpl() {
		super();
	}
	
	@Override
	public EObject create(EClass eClass) {
		// Dispatches on the classifier id, the EClass's index among the package's classifiers. Ids
		// 14 and 15 have no case, so they, like any id outside 0 to 17, reach default and throw
		// IllegalArgumentException naming the class. Example: the Person EClass with id 2 yields a
		// new PersonImpl.
		switch (eClass.getClassifierID()) {
			case 0:
				// The cast is needed because the typed create methods return model interfaces
				// rather than EObject.
				return (EObject)createAddress();
			case 1:
				return (EObject)createAddressHandle();
			case 2:
				return (EObject)createPerson();
			case 3:
				return (EObject)createPersonHandle();
			case 4:
				return (EObject)createBook();
			case 5:
				return (EObject)createBookHandle();
			case 6:
				return (EObject)createLibrary();
			case 7:
				return (EObject)createLibraryHandle();
			case 8:
				return (EObject)createEvent();
			case 9:
				return (EObject)createContactInfo();
			case 10:
				return (EObject)createComputer();
			case 11:
				return (EObject)createComputerHandle();
			case 12:
				return (EObject)createFurniture();
			case 13:
				return (EObject)createFurnitureHandle();
			case 16:
				return (EObject)createOffice();
			case 17:
				return (EObject)createOfficeHandle();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}
	
	@Override
	public Address createAddress() {
		// Each typed create method builds a fresh object with no features set; for PersonImpl,
		// every ALL_FLAGS bit starts clear.
		AddressImpl address = new AddressImpl();
		return address;
	}
	
	@Override
	public AddressHandle createAddressHandle() {
		AddressHandleImpl addressHandle = new AddressHandleImpl();
		return addressHandle;
	}
	
	@Override
	public Person createPerson() {
		// PersonImpl's constructor is protected, and this call compiles because the factory is in
		// the same package.
		PersonImpl person = new PersonImpl();
		return person;
	}
	
	@Override
	public PersonHandle createPersonHandle() {
		PersonHandleImpl personHandle = new PersonHandleImpl();
		return personHandle;
	}
	
	@Override
	public Book createBook() {
		BookImpl book = new BookImpl();
		return book;
	}
	
	@Override
	public BookHandle createBookHandle() {
		BookHandleImpl bookHandle = new BookHandleImpl();
		return bookHandle;
	}
	
	@Override
	public Library createLibrary() {
		LibraryImpl library = new LibraryImpl();
		return library;
	}
	
	@Override
	public LibraryHandle createLibraryHandle() {
		LibraryHandleImpl libraryHandle = new LibraryHandleImpl();
		return libraryHandle;
	}
	
	@Override
	public Event createEvent() {
		EventImpl event = new EventImpl();
		return event;
	}
	
	@Override
	public ContactInfo createContactInfo() {
		ContactInfoImpl contactInfo = new ContactInfoImpl();
		return contactInfo;
	}
	
	@Override
	public Computer createComputer() {
		ComputerImpl computer = new ComputerImpl();
		return computer;
	}
	
	@Override
	public ComputerHandle createComputerHandle() {
		ComputerHandleImpl computerHandle = new ComputerHandleImpl();
		return computerHandle;
	}
	
	@Override
	public Furniture createFurniture() {
		FurnitureImpl furniture = new FurnitureImpl();
		return furniture;
	}
	
	@Override
	public FurnitureHandle createFurnitureHandle() {
		FurnitureHandleImpl furnitureHandle = new FurnitureHandleImpl();
		return furnitureHandle;
	}
	
	@Override
	public Office createOffice() {
		OfficeImpl office = new OfficeImpl();
		return office;
	}
	
	@Override
	public OfficeHandle createOfficeHandle() {
		OfficeHandleImpl officeHandle = new OfficeHandleImpl();
		return officeHandle;
	}
	
	@Override
	public ReadaccessPackage getReadaccessPackage() {
		// Casts the package this factory is bound to, so it works only when that package is a
		// ReadaccessPackage.
		return (ReadaccessPackage)getEPackage();
	}
	
	/**
	 * Static shortcut that returns the ReadaccessPackage singleton directly, without needing a
	 * factory instance.
	 */
	public static ReadaccessPackage getPackage() {
		return ReadaccessPackage.eINSTANCE;
	}
}
