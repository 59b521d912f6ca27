package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.internal.tests.readaccess.Address;
import com.ibm.team.repository.internal.tests.readaccess.Book;
import com.ibm.team.repository.internal.tests.readaccess.ContactInfo;
import com.ibm.team.repository.internal.tests.readaccess.Furniture;
import com.ibm.team.repository.internal.tests.readaccess.Library;
import com.ibm.team.repository.internal.tests.readaccess.Office;
import com.ibm.team.repository.internal.tests.readaccess.Person;

/**
 * A test service that models a library and libray management actions.
 */
@SuppressWarnings("nls")
public interface ILibraryService {

    /**
     * Fixed sample values that tests can compare against. Interface fields are implicitly public
     * static final, so the explicit final adds nothing.
     */
    final String SAMPLE_DATA_CHECKOUT_NAME = "Checkout";

    final String SAMPLE_DATA_BOOK_TITLE = "Book Title";

    final String SAMPLE_DATA_STREET = "1 Jazz Road";

    final String SAMPLE_DATA_CITY = "Springfield";

    /**
     * Every create method takes a UUID id as its last argument, and each may throw
     * TeamRepositoryException.
     */
    Address createAddress(String street, String city, String state, String zip, UUID id)
        throws TeamRepositoryException;

    Person createPerson(String firstname, String lastname, Address address, UUID id)
        throws TeamRepositoryException;

    Book createBook(String title, String isbn, UUID id)
        throws TeamRepositoryException;

    /**
     * A variant of createBook that also takes two Person values and an Address. The parameters are
     * named as handles but typed as full objects.
     */
    Book createBook2(String title, String isbn, Person dedicatorHandle, Person dedicateeHandle, Address gifteeHandle, UUID id)
        throws TeamRepositoryException;

    Library createLibrary(Address address, ContactInfo contactinfo, UUID id)
        throws TeamRepositoryException;

    Furniture createFurniture(String name, String description, UUID id)
        throws TeamRepositoryException;

    /**
     * Takes a Furniture object, so one must be created first, for example with createFurniture.
     */
    Office createOffice(String name, Furniture furniture, UUID id)
        throws TeamRepositoryException;

    /**
     * Save the specified managed object.
     * 
     * @param <T>
     * @param managedItem
     * @return
     * @throws TeamRepositoryException
     */
    <T extends IManagedItem> T save(T managedItem) throws TeamRepositoryException;

    /**
     * Delete the managed item represented by the specified handle.
     * 
     * @param libraryHandle
     * @throws TeamRepositoryException
     */
    void delete(IItemHandle libraryHandle) throws TeamRepositoryException;

    /**
     * Create some sample data.
     * 
     * @param nrOfBooks
     * @param executeSuiteHandleArr
     * @throws TeamRepositoryException
     */
    void createSampleData(int nrOfBooks, UUID[] executeSuiteHandleArr) throws TeamRepositoryException;

    /**
     * Delete sample data.
     * 
     * @throws TeamRepositoryException
     */
    void deleteSampleData() throws TeamRepositoryException;

    /**
     * Override the read permission required for a type of data.
     * This is for testing purposes.
     * 
     * @param override A <code>Boolean</code> that if true, will return false
     * every time. If false, return true every time. If
     * <code>null</code>, behave normally.
     * @return <code>true</code> if operation is supported (for that type of data).
     * <code>false</code> if we can't control permissions that
     * way for that type of data.
     */
    boolean overrideReadPermissionConfiguration(final Boolean override);

}
