package com.ibm.team.repository.internal.tests.readaccess.util;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.internal.tests.readaccess.Address;
import com.ibm.team.repository.internal.tests.readaccess.AddressHandle;
import com.ibm.team.repository.internal.tests.readaccess.Book;
import com.ibm.team.repository.internal.tests.readaccess.BookHandle;
import com.ibm.team.repository.internal.tests.readaccess.Capital;
import com.ibm.team.repository.internal.tests.readaccess.CapitalHandle;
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
import com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * The Adapter Factory for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage
 */
public class ReadaccessAdapterFactory extends AdapterFactoryImpl {
	/**
     * The cached model package.
     */
    protected static ReadaccessPackage modelPackage;

    /**
     * Creates an instance of the adapter factory.
     */
    public ReadaccessAdapterFactory() {
		// modelPackage is static, so all factories share it. Only the first construction assigns
		// it, and every later one leaves it unchanged.
		if (modelPackage == null) {
			modelPackage = ReadaccessPackage.eINSTANCE;
		}
	}

    /**
     * Returns whether this factory is applicable for the type of the object.
     * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
     * @return whether this factory is applicable for the type of the object.
     */
    public boolean isFactoryForType(Object object) {
		// The package object itself counts as a supported type. The comparison is by identity.
		if (object == modelPackage) {
			return true;
		}
		// An EObject qualifies only when its own EClass lives in this exact package instance.
		// Instances of the base repository classes, such as Item or Auditable, belong to another
		// package and yield false, even though the switch has cases for them.
		if (object instanceof EObject) {
			return ((EObject)object).eClass().getEPackage() == modelPackage;
		}
		// Non-EObject values, including null, are never handled by this factory.
		return false;
	}

    /**
     * The switch that delegates to the <code>createXXX</code> methods.
     */
	protected ReadaccessSwitch modelSwitch =
		new ReadaccessSwitch() {
			public Object caseAddress(Address object) {
				return createAddressAdapter();
			}
			public Object caseAddressHandle(AddressHandle object) {
				return createAddressHandleAdapter();
			}
			public Object casePerson(Person object) {
				return createPersonAdapter();
			}
			public Object casePersonHandle(PersonHandle object) {
				return createPersonHandleAdapter();
			}
			public Object caseBook(Book object) {
				return createBookAdapter();
			}
			public Object caseBookHandle(BookHandle object) {
				return createBookHandleAdapter();
			}
			public Object caseLibrary(Library object) {
				return createLibraryAdapter();
			}
			public Object caseLibraryHandle(LibraryHandle object) {
				return createLibraryHandleAdapter();
			}
			public Object caseEvent(Event object) {
				return createEventAdapter();
			}
			public Object caseContactInfo(ContactInfo object) {
				return createContactInfoAdapter();
			}
			public Object caseComputer(Computer object) {
				return createComputerAdapter();
			}
			public Object caseComputerHandle(ComputerHandle object) {
				return createComputerHandleAdapter();
			}
			public Object caseFurniture(Furniture object) {
				return createFurnitureAdapter();
			}
			public Object caseFurnitureHandle(FurnitureHandle object) {
				return createFurnitureHandleAdapter();
			}
			public Object caseCapital(Capital object) {
				return createCapitalAdapter();
			}
			public Object caseCapitalHandle(CapitalHandle object) {
				return createCapitalHandleAdapter();
			}
			public Object caseOffice(Office object) {
				return createOfficeAdapter();
			}
			public Object caseOfficeHandle(OfficeHandle object) {
				return createOfficeHandleAdapter();
			}
			// Cases for the inherited repository types and their interfaces follow the readaccess
			// classes. When a more specific case returns null, the switch tries these next.
			public Object caseItemHandleFacade(IItemHandle object) {
				return createItemHandleFacadeAdapter();
			}
			public Object caseItemHandle(ItemHandle object) {
				return createItemHandleAdapter();
			}
			public Object caseItemFacade(IItem object) {
				return createItemFacadeAdapter();
			}
			public Object caseItem(Item object) {
				return createItemAdapter();
			}
			public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
				return createManagedItemHandleFacadeAdapter();
			}
			public Object caseManagedItemHandle(ManagedItemHandle object) {
				return createManagedItemHandleAdapter();
			}
			public Object caseManagedItemFacade(IManagedItem object) {
				return createManagedItemFacadeAdapter();
			}
			public Object caseManagedItem(ManagedItem object) {
				return createManagedItemAdapter();
			}
			public Object caseAuditableHandleFacade(IAuditableHandle object) {
				return createAuditableHandleFacadeAdapter();
			}
			public Object caseAuditableHandle(AuditableHandle object) {
				return createAuditableHandleAdapter();
			}
			public Object caseAuditableFacade(IAuditable object) {
				return createAuditableFacadeAdapter();
			}
			public Object caseAuditable(Auditable object) {
				return createAuditableAdapter();
			}
			public Object caseHelperFacade(IHelper object) {
				return createHelperFacadeAdapter();
			}
			public Object caseHelper(Helper object) {
				return createHelperAdapter();
			}
			// Reached only when every case that matched the object has returned null.
			public Object defaultCase(EObject object) {
				return createEObjectAdapter();
			}
		};

    /**
     * Creates an adapter for the <code>target</code>.
     * This method invokes the switch to call the appropriate <code>createXXX</code> method.
     * @return the adapter for the <code>target</code>.
     */
    public Adapter createAdapter(Notifier target) {
		// The target must be an EObject, or the cast throws ClassCastException. A null result from
		// the switch passes through the Adapter cast unchanged.
		return (Adapter)modelSwitch.doSwitch((EObject)target);
	}


    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.readaccess.Address <em>Address</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.internal.tests.readaccess.Address
     */
    public Adapter createAddressAdapter() {
		// Returning null means no adapter for Address itself, so the switch falls back to the
		// cases of Address's supertypes.
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.readaccess.AddressHandle <em>Address Handle</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.internal.tests.readaccess.AddressHandle
     */
    public Adapter createAddressHandleAdapter() {
		// Handle classes have their own create methods, separate from the item classes they refer
		// to, so adapting one does not adapt the other.
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.readaccess.Person <em>Person</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.internal.tests.readaccess.Person
     */
    public Adapter createPersonAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.readaccess.PersonHandle <em>Person Handle</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.internal.tests.readaccess.PersonHandle
     */
    public Adapter createPersonHandleAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.readaccess.Book <em>Book</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.internal.tests.readaccess.Book
     */
    public Adapter createBookAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.readaccess.BookHandle <em>Book Handle</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.internal.tests.readaccess.BookHandle
     */
    public Adapter createBookHandleAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.readaccess.Library <em>Library</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.internal.tests.readaccess.Library
     */
    public Adapter createLibraryAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.readaccess.LibraryHandle <em>Library Handle</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.internal.tests.readaccess.LibraryHandle
     */
    public Adapter createLibraryHandleAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.readaccess.Event <em>Event</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.internal.tests.readaccess.Event
     */
    public Adapter createEventAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.readaccess.ContactInfo <em>Contact Info</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.internal.tests.readaccess.ContactInfo
     */
    public Adapter createContactInfoAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.readaccess.Computer <em>Computer</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.internal.tests.readaccess.Computer
     */
    public Adapter createComputerAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.readaccess.ComputerHandle <em>Computer Handle</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.internal.tests.readaccess.ComputerHandle
     */
    public Adapter createComputerHandleAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.readaccess.Furniture <em>Furniture</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.internal.tests.readaccess.Furniture
     */
    public Adapter createFurnitureAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.readaccess.FurnitureHandle <em>Furniture Handle</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.internal.tests.readaccess.FurnitureHandle
     */
    public Adapter createFurnitureHandleAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.readaccess.Capital <em>Capital</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.internal.tests.readaccess.Capital
     */
    public Adapter createCapitalAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.readaccess.CapitalHandle <em>Capital Handle</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.internal.tests.readaccess.CapitalHandle
     */
    public Adapter createCapitalHandleAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.readaccess.Office <em>Office</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.internal.tests.readaccess.Office
     */
    public Adapter createOfficeAdapter() {
		// Office has its own method. Overriding createCapitalAdapter alone does not supply an
		// adapter for an Office whose own case returns non-null.
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.readaccess.OfficeHandle <em>Office Handle</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.internal.tests.readaccess.OfficeHandle
     */
    public Adapter createOfficeHandleAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItemHandle <em>Item Handle Facade</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.common.IItemHandle
     */
    public Adapter createItemHandleFacadeAdapter() {
		// The facade methods correspond to the interface types, such as IItemHandle. The
		// non-facade methods correspond to the model classes, such as ItemHandle.
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ItemHandle <em>Item Handle</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.common.model.ItemHandle
     */
    public Adapter createItemHandleAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItem <em>Item Facade</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.common.IItem
     */
    public Adapter createItemFacadeAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Item <em>Item</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.common.model.Item
     */
    public Adapter createItemAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItemHandle <em>Managed Item Handle Facade</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.common.IManagedItemHandle
     */
    public Adapter createManagedItemHandleFacadeAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItemHandle <em>Managed Item Handle</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.common.model.ManagedItemHandle
     */
    public Adapter createManagedItemHandleAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItem <em>Managed Item Facade</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.common.IManagedItem
     */
    public Adapter createManagedItemFacadeAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItem <em>Managed Item</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.common.model.ManagedItem
     */
    public Adapter createManagedItemAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IAuditableHandle <em>Auditable Handle Facade</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.common.IAuditableHandle
     */
    public Adapter createAuditableHandleFacadeAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.AuditableHandle <em>Auditable Handle</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.common.model.AuditableHandle
     */
    public Adapter createAuditableHandleAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IAuditable <em>Auditable Facade</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.common.IAuditable
     */
    public Adapter createAuditableFacadeAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Auditable <em>Auditable</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.common.model.Auditable
     */
    public Adapter createAuditableAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IHelper <em>Helper Facade</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.common.IHelper
     */
    public Adapter createHelperFacadeAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Helper <em>Helper</em>}'.
     * This allows creating a new adapter for each class of the model.
     * You can add instance variables and methods before invoking super.
     * To exclude a class from model changes propagation don't call super.
     * @return the new adapter instance.
     * @see com.ibm.team.repository.common.model.Helper
     */
    public Adapter createHelperAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for the default case.
     * This default implementation returns null.
     * @return the new adapter instance.
     */
    public Adapter createEObjectAdapter() {
		// Last fallback. Because every createXXX method here returns null, createAdapter yields
		// null for every target unless a subclass overrides one of them.
		return null;
	}

}
