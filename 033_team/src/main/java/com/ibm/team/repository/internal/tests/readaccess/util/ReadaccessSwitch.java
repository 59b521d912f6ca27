/*
 * Routes an object of the readaccess model to a chain of type-specific case methods and returns
 * the first non-null result. The public doSwitch reads the object's EClass and passes it to the
 * EClass overload. A class owned by the model package is dispatched by its classifier ID. A class
 * owned by any other package is retried through its first super type. Each ID case calls the most
 * specific case method first, then the ones for its super types in a fixed order, and finally
 * defaultCase. Every case method here returns null, so any non-null result comes only from methods
 * a subclass overrides.
 */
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

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Instances hold no state of their own; the only field is static and shared by all instances, so
 * one switch object can be reused for any number of calls.
 */
public class ReadaccessSwitch {
    /**
     * Shared by every instance and compared by identity in the EClass overload of doSwitch; it
     * stays null until the first constructor runs.
     */
    protected static ReadaccessPackage modelPackage;

    /**
     * Sets the shared package on first construction only; later constructions find it non-null and
     * leave it as it is, and every assignment stores the same eINSTANCE.
     */
    public ReadaccessSwitch() {
        if (modelPackage == null) {
            modelPackage = ReadaccessPackage.eINSTANCE;
        }
    }

    /**
     * A null argument throws NullPointerException from eClass(); the object's own class, not a
     * declared type, decides the dispatch.
     */
    public Object doSwitch(EObject theEObject) {
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
     * The containment test uses ==, so only the exact ReadaccessPackage.eINSTANCE counts as this
     * model. For example, a class from another package that extends Person fails the test, and its
     * first super type, Person, passes it, so the object is handled as classifier ID 2.
     */
    protected Object doSwitch(EClass theEClass, EObject theEObject) {
        if (theEClass.eContainer() == modelPackage) {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        } else {
            // Classes from other packages are dispatched through their first super type
            List eSuperTypes = theEClass.getESuperTypes();
            // Only the first super type is followed and any others are ignored; a foreign class
            // with no super types goes straight to defaultCase. Each level of a longer foreign
            // chain adds one recursive call.
            return
                eSuperTypes.isEmpty() ?
                    defaultCase(theEObject) :
                    doSwitch((EClass)eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * The cast in each case assumes the ID matches the object's class, which the EClass overload
     * ensures; calling this directly with a mismatched pair throws ClassCastException. IDs 0 to 17
     * each have a chain, and any other ID returns defaultCase.
     */
    protected Object doSwitch(int classifierID, EObject theEObject) {
        switch (classifierID) {
            // Each step runs only while result is still null, so the first override that returns
            // non-null wins and later ones are never called. For example, if a subclass returns
            // "A" from caseAuditable and "H" from caseAddressHandle, an Address yields "A",
            // because caseAuditable comes earlier in this chain.
            case 0: {
                Address address = (Address)theEObject;
                Object result = caseAddress(address);
                if (result == null) result = caseAuditable(address);
                if (result == null) result = caseAddressHandle(address);
                if (result == null) result = caseManagedItem(address);
                if (result == null) result = caseAuditableHandle(address);
                if (result == null) result = caseAuditableFacade(address);
                if (result == null) result = caseItem(address);
                if (result == null) result = caseManagedItemHandle(address);
                if (result == null) result = caseManagedItemFacade(address);
                if (result == null) result = caseAuditableHandleFacade(address);
                if (result == null) result = caseItemHandle(address);
                if (result == null) result = caseItemFacade(address);
                if (result == null) result = caseManagedItemHandleFacade(address);
                if (result == null) result = caseItemHandleFacade(address);
                // Reached only when every earlier case returned null. The chain's result is
                // whatever defaultCase returns, so a null return from doSwitch means neither a
                // case nor the default produced a value.
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Handle chains consult only handle case methods and their facades. With the overrides
            // from the Address example, an AddressHandle yields "H", since caseAuditable is not
            // part of this chain.
            case 1: {
                AddressHandle addressHandle = (AddressHandle)theEObject;
                Object result = caseAddressHandle(addressHandle);
                if (result == null) result = caseAuditableHandle(addressHandle);
                if (result == null) result = caseManagedItemHandle(addressHandle);
                if (result == null) result = caseAuditableHandleFacade(addressHandle);
                if (result == null) result = caseItemHandle(addressHandle);
                if (result == null) result = caseManagedItemHandleFacade(addressHandle);
                if (result == null) result = caseItemHandleFacade(addressHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Person follows the same order as Address: its own case, then caseAuditable ahead of
            // its handle case, then the managed-item, item and facade cases.
            case 2: {
                Person person = (Person)theEObject;
                Object result = casePerson(person);
                if (result == null) result = caseAuditable(person);
                if (result == null) result = casePersonHandle(person);
                if (result == null) result = caseManagedItem(person);
                if (result == null) result = caseAuditableHandle(person);
                if (result == null) result = caseAuditableFacade(person);
                if (result == null) result = caseItem(person);
                if (result == null) result = caseManagedItemHandle(person);
                if (result == null) result = caseManagedItemFacade(person);
                if (result == null) result = caseAuditableHandleFacade(person);
                if (result == null) result = caseItemHandle(person);
                if (result == null) result = caseItemFacade(person);
                if (result == null) result = caseManagedItemHandleFacade(person);
                if (result == null) result = caseItemHandleFacade(person);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Same handle-only chain as AddressHandle, led by casePersonHandle.
            case 3: {
                PersonHandle personHandle = (PersonHandle)theEObject;
                Object result = casePersonHandle(personHandle);
                if (result == null) result = caseAuditableHandle(personHandle);
                if (result == null) result = caseManagedItemHandle(personHandle);
                if (result == null) result = caseAuditableHandleFacade(personHandle);
                if (result == null) result = caseItemHandle(personHandle);
                if (result == null) result = caseManagedItemHandleFacade(personHandle);
                if (result == null) result = caseItemHandleFacade(personHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Book uses the item chain shape of case 0, with caseBook first and caseBookHandle
            // third.
            case 4: {
                Book book = (Book)theEObject;
                Object result = caseBook(book);
                if (result == null) result = caseAuditable(book);
                if (result == null) result = caseBookHandle(book);
                if (result == null) result = caseManagedItem(book);
                if (result == null) result = caseAuditableHandle(book);
                if (result == null) result = caseAuditableFacade(book);
                if (result == null) result = caseItem(book);
                if (result == null) result = caseManagedItemHandle(book);
                if (result == null) result = caseManagedItemFacade(book);
                if (result == null) result = caseAuditableHandleFacade(book);
                if (result == null) result = caseItemHandle(book);
                if (result == null) result = caseItemFacade(book);
                if (result == null) result = caseManagedItemHandleFacade(book);
                if (result == null) result = caseItemHandleFacade(book);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Handle-only chain led by caseBookHandle.
            case 5: {
                BookHandle bookHandle = (BookHandle)theEObject;
                Object result = caseBookHandle(bookHandle);
                if (result == null) result = caseAuditableHandle(bookHandle);
                if (result == null) result = caseManagedItemHandle(bookHandle);
                if (result == null) result = caseAuditableHandleFacade(bookHandle);
                if (result == null) result = caseItemHandle(bookHandle);
                if (result == null) result = caseManagedItemHandleFacade(bookHandle);
                if (result == null) result = caseItemHandleFacade(bookHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Library uses the item chain shape of case 0, with caseLibrary first and
            // caseLibraryHandle third.
            case 6: {
                Library library = (Library)theEObject;
                Object result = caseLibrary(library);
                if (result == null) result = caseAuditable(library);
                if (result == null) result = caseLibraryHandle(library);
                if (result == null) result = caseManagedItem(library);
                if (result == null) result = caseAuditableHandle(library);
                if (result == null) result = caseAuditableFacade(library);
                if (result == null) result = caseItem(library);
                if (result == null) result = caseManagedItemHandle(library);
                if (result == null) result = caseManagedItemFacade(library);
                if (result == null) result = caseAuditableHandleFacade(library);
                if (result == null) result = caseItemHandle(library);
                if (result == null) result = caseItemFacade(library);
                if (result == null) result = caseManagedItemHandleFacade(library);
                if (result == null) result = caseItemHandleFacade(library);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Handle-only chain led by caseLibraryHandle.
            case 7: {
                LibraryHandle libraryHandle = (LibraryHandle)theEObject;
                Object result = caseLibraryHandle(libraryHandle);
                if (result == null) result = caseAuditableHandle(libraryHandle);
                if (result == null) result = caseManagedItemHandle(libraryHandle);
                if (result == null) result = caseAuditableHandleFacade(libraryHandle);
                if (result == null) result = caseItemHandle(libraryHandle);
                if (result == null) result = caseManagedItemHandleFacade(libraryHandle);
                if (result == null) result = caseItemHandleFacade(libraryHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Event and ContactInfo are helper types, so their chains skip every item, auditable
            // and handle case and fall back only through caseHelper and caseHelperFacade.
            case 8: {
                Event event = (Event)theEObject;
                Object result = caseEvent(event);
                if (result == null) result = caseHelper(event);
                if (result == null) result = caseHelperFacade(event);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 9: {
                ContactInfo contactInfo = (ContactInfo)theEObject;
                Object result = caseContactInfo(contactInfo);
                if (result == null) result = caseHelper(contactInfo);
                if (result == null) result = caseHelperFacade(contactInfo);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Computer sits under Capital, so caseCapital is tried right after caseComputer and
            // ahead of caseComputerHandle. An override of caseCapital therefore catches a Computer
            // before any handle case is reached.
            case 10: {
                Computer computer = (Computer)theEObject;
                Object result = caseComputer(computer);
                if (result == null) result = caseCapital(computer);
                if (result == null) result = caseComputerHandle(computer);
                if (result == null) result = caseAuditable(computer);
                if (result == null) result = caseCapitalHandle(computer);
                if (result == null) result = caseManagedItem(computer);
                if (result == null) result = caseAuditableHandle(computer);
                if (result == null) result = caseAuditableFacade(computer);
                if (result == null) result = caseItem(computer);
                if (result == null) result = caseManagedItemHandle(computer);
                if (result == null) result = caseManagedItemFacade(computer);
                if (result == null) result = caseAuditableHandleFacade(computer);
                if (result == null) result = caseItemHandle(computer);
                if (result == null) result = caseItemFacade(computer);
                if (result == null) result = caseManagedItemHandleFacade(computer);
                if (result == null) result = caseItemHandleFacade(computer);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // caseCapitalHandle comes second, so one override of it covers the handles of
            // Computer, Furniture, Office and Capital.
            case 11: {
                ComputerHandle computerHandle = (ComputerHandle)theEObject;
                Object result = caseComputerHandle(computerHandle);
                if (result == null) result = caseCapitalHandle(computerHandle);
                if (result == null) result = caseAuditableHandle(computerHandle);
                if (result == null) result = caseManagedItemHandle(computerHandle);
                if (result == null) result = caseAuditableHandleFacade(computerHandle);
                if (result == null) result = caseItemHandle(computerHandle);
                if (result == null) result = caseManagedItemHandleFacade(computerHandle);
                if (result == null) result = caseItemHandleFacade(computerHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Same shape as the Computer chain: the Capital case comes before Furniture's own
            // handle case.
            case 12: {
                Furniture furniture = (Furniture)theEObject;
                Object result = caseFurniture(furniture);
                if (result == null) result = caseCapital(furniture);
                if (result == null) result = caseFurnitureHandle(furniture);
                if (result == null) result = caseAuditable(furniture);
                if (result == null) result = caseCapitalHandle(furniture);
                if (result == null) result = caseManagedItem(furniture);
                if (result == null) result = caseAuditableHandle(furniture);
                if (result == null) result = caseAuditableFacade(furniture);
                if (result == null) result = caseItem(furniture);
                if (result == null) result = caseManagedItemHandle(furniture);
                if (result == null) result = caseManagedItemFacade(furniture);
                if (result == null) result = caseAuditableHandleFacade(furniture);
                if (result == null) result = caseItemHandle(furniture);
                if (result == null) result = caseItemFacade(furniture);
                if (result == null) result = caseManagedItemHandleFacade(furniture);
                if (result == null) result = caseItemHandleFacade(furniture);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Handle chain with caseCapitalHandle ahead of the auditable-handle cases, matching
            // case 11.
            case 13: {
                FurnitureHandle furnitureHandle = (FurnitureHandle)theEObject;
                Object result = caseFurnitureHandle(furnitureHandle);
                if (result == null) result = caseCapitalHandle(furnitureHandle);
                if (result == null) result = caseAuditableHandle(furnitureHandle);
                if (result == null) result = caseManagedItemHandle(furnitureHandle);
                if (result == null) result = caseAuditableHandleFacade(furnitureHandle);
                if (result == null) result = caseItemHandle(furnitureHandle);
                if (result == null) result = caseManagedItemHandleFacade(furnitureHandle);
                if (result == null) result = caseItemHandleFacade(furnitureHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Capital on its own follows the Address pattern, with caseCapitalHandle in third
            // place.
            case 14: {
                Capital capital = (Capital)theEObject;
                Object result = caseCapital(capital);
                if (result == null) result = caseAuditable(capital);
                if (result == null) result = caseCapitalHandle(capital);
                if (result == null) result = caseManagedItem(capital);
                if (result == null) result = caseAuditableHandle(capital);
                if (result == null) result = caseAuditableFacade(capital);
                if (result == null) result = caseItem(capital);
                if (result == null) result = caseManagedItemHandle(capital);
                if (result == null) result = caseManagedItemFacade(capital);
                if (result == null) result = caseAuditableHandleFacade(capital);
                if (result == null) result = caseItemHandle(capital);
                if (result == null) result = caseItemFacade(capital);
                if (result == null) result = caseManagedItemHandleFacade(capital);
                if (result == null) result = caseItemHandleFacade(capital);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Handle-only chain led by caseCapitalHandle, with no Capital-specific parent before
            // the auditable handle.
            case 15: {
                CapitalHandle capitalHandle = (CapitalHandle)theEObject;
                Object result = caseCapitalHandle(capitalHandle);
                if (result == null) result = caseAuditableHandle(capitalHandle);
                if (result == null) result = caseManagedItemHandle(capitalHandle);
                if (result == null) result = caseAuditableHandleFacade(capitalHandle);
                if (result == null) result = caseItemHandle(capitalHandle);
                if (result == null) result = caseManagedItemHandleFacade(capitalHandle);
                if (result == null) result = caseItemHandleFacade(capitalHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Same shape as the Computer and Furniture chains, with caseOffice first and
            // caseCapital second.
            case 16: {
                Office office = (Office)theEObject;
                Object result = caseOffice(office);
                if (result == null) result = caseCapital(office);
                if (result == null) result = caseOfficeHandle(office);
                if (result == null) result = caseAuditable(office);
                if (result == null) result = caseCapitalHandle(office);
                if (result == null) result = caseManagedItem(office);
                if (result == null) result = caseAuditableHandle(office);
                if (result == null) result = caseAuditableFacade(office);
                if (result == null) result = caseItem(office);
                if (result == null) result = caseManagedItemHandle(office);
                if (result == null) result = caseManagedItemFacade(office);
                if (result == null) result = caseAuditableHandleFacade(office);
                if (result == null) result = caseItemHandle(office);
                if (result == null) result = caseItemFacade(office);
                if (result == null) result = caseManagedItemHandleFacade(office);
                if (result == null) result = caseItemHandleFacade(office);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Mirrors cases 11 and 13, with caseOfficeHandle first and caseCapitalHandle second.
            case 17: {
                OfficeHandle officeHandle = (OfficeHandle)theEObject;
                Object result = caseOfficeHandle(officeHandle);
                if (result == null) result = caseCapitalHandle(officeHandle);
                if (result == null) result = caseAuditableHandle(officeHandle);
                if (result == null) result = caseManagedItemHandle(officeHandle);
                if (result == null) result = caseAuditableHandleFacade(officeHandle);
                if (result == null) result = caseItemHandle(officeHandle);
                if (result == null) result = caseManagedItemHandleFacade(officeHandle);
                if (result == null) result = caseItemHandleFacade(officeHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Catches classifier IDs of this package that have no chain of their own.
            default: return defaultCase(theEObject);
        }
    }

    /**
     * Returning null lets the chain go on to caseAuditable; this method is reached only from case
     * 0.
     */
    public Object caseAddress(Address object) {
        return null;
    }

    /**
     * Reached from case 0 after caseAuditable has returned null, and first in case 1.
     */
    public Object caseAddressHandle(AddressHandle object) {
        return null;
    }

    /**
     * Reached only from case 2.
     */
    public Object casePerson(Person object) {
        return null;
    }

    /**
     * Called from cases 2 and 3.
     */
    public Object casePersonHandle(PersonHandle object) {
        return null;
    }

    /**
     * Reached only from case 4.
     */
    public Object caseBook(Book object) {
        return null;
    }

    /**
     * Called from cases 4 and 5.
     */
    public Object caseBookHandle(BookHandle object) {
        return null;
    }

    /**
     * Reached only from case 6.
     */
    public Object caseLibrary(Library object) {
        return null;
    }

    /**
     * Called from cases 6 and 7.
     */
    public Object caseLibraryHandle(LibraryHandle object) {
        return null;
    }

    /**
     * Reached only from case 8; on null, caseHelper is tried next.
     */
    public Object caseEvent(Event object) {
        return null;
    }

    /**
     * Reached only from case 9.
     */
    public Object caseContactInfo(ContactInfo object) {
        return null;
    }

    /**
     * Reached only from case 10.
     */
    public Object caseComputer(Computer object) {
        return null;
    }

    /**
     * Called from cases 10 and 11.
     */
    public Object caseComputerHandle(ComputerHandle object) {
        return null;
    }

    /**
     * Reached only from case 12.
     */
    public Object caseFurniture(Furniture object) {
        return null;
    }

    /**
     * Called from cases 12 and 13.
     */
    public Object caseFurnitureHandle(FurnitureHandle object) {
        return null;
    }

    /**
     * Called from cases 10, 12, 14 and 16, always directly after the most specific case, so an
     * override here takes priority over every handle and auditable case for those objects.
     */
    public Object caseCapital(Capital object) {
        return null;
    }

    /**
     * Called in every case from 10 to 17.
     */
    public Object caseCapitalHandle(CapitalHandle object) {
        return null;
    }

    /**
     * Reached only from case 16.
     */
    public Object caseOffice(Office object) {
        return null;
    }

    /**
     * Called from cases 16 and 17.
     */
    public Object caseOfficeHandle(OfficeHandle object) {
        return null;
    }

    /**
     * Last case method before defaultCase in every chain except cases 8 and 9, so an override here
     * catches any item or handle that the earlier cases left unhandled.
     */
    public Object caseItemHandleFacade(IItemHandle object) {
        return null;
    }

    /**
     * Called in every chain except cases 8 and 9.
     */
    public Object caseItemHandle(ItemHandle object) {
        return null;
    }

    /**
     * Called only from the item chains, cases 0, 2, 4, 6, 10, 12, 14 and 16, never for a plain
     * handle.
     */
    public Object caseItemFacade(IItem object) {
        return null;
    }

    /**
     * Called only from the item chains and never from handle or helper chains.
     */
    public Object caseItem(Item object) {
        return null;
    }

    /**
     * Called in every chain except cases 8 and 9.
     */
    public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
        return null;
    }

    /**
     * Called in every chain except cases 8 and 9.
     */
    public Object caseManagedItemHandle(ManagedItemHandle object) {
        return null;
    }

    /**
     * Called only from the item chains.
     */
    public Object caseManagedItemFacade(IManagedItem object) {
        return null;
    }

    /**
     * Called only from the item chains, after the object's own handle case.
     */
    public Object caseManagedItem(ManagedItem object) {
        return null;
    }

    /**
     * Called in every chain except cases 8 and 9.
     */
    public Object caseAuditableHandleFacade(IAuditableHandle object) {
        return null;
    }

    /**
     * Called in every chain except cases 8 and 9; in item chains it comes after caseManagedItem.
     */
    public Object caseAuditableHandle(AuditableHandle object) {
        return null;
    }

    /**
     * Called only from the item chains.
     */
    public Object caseAuditableFacade(IAuditable object) {
        return null;
    }

    /**
     * Called from every item chain right after the own case, or after caseCapital for Capital
     * subclasses, and ahead of the object's handle case.
     */
    public Object caseAuditable(Auditable object) {
        return null;
    }

    /**
     * Last case method in cases 8 and 9 before defaultCase.
     */
    public Object caseHelperFacade(IHelper object) {
        return null;
    }

    /**
     * Called only from cases 8 and 9.
     */
    public Object caseHelper(Helper object) {
        return null;
    }

    /**
     * The final fallback of every chain, and also used for unknown classifier IDs and for foreign
     * classes without super types.
     */
    public Object defaultCase(EObject object) {
        return null;
    }

}
