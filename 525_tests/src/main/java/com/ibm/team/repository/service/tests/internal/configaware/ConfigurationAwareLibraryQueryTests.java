package com.ibm.team.repository.service.tests.internal.configaware;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.repository.internal.tests.configaware.Bookmobile;
import com.ibm.team.repository.internal.tests.configaware.CAddress;
import com.ibm.team.repository.internal.tests.configaware.CBook;
import com.ibm.team.repository.internal.tests.configaware.CContactInfo;
import com.ibm.team.repository.internal.tests.configaware.CEvent;
import com.ibm.team.repository.internal.tests.configaware.CFurniture;
import com.ibm.team.repository.internal.tests.configaware.CLibrary;
import com.ibm.team.repository.internal.tests.configaware.CLibraryHandle;
import com.ibm.team.repository.internal.tests.configaware.CPerson;
import com.ibm.team.repository.internal.tests.configaware.query.BaseBookmobileQueryModel.BookmobileQueryModel;
import com.ibm.team.repository.internal.tests.configaware.query.BaseCAddressQueryModel.CAddressQueryModel;
import com.ibm.team.repository.internal.tests.configaware.query.BaseCBookQueryModel.CBookQueryModel;
import com.ibm.team.repository.internal.tests.configaware.query.BaseCComputerQueryModel.CComputerQueryModel;
import com.ibm.team.repository.internal.tests.configaware.query.BaseCFurnitureQueryModel.CFurnitureQueryModel;
import com.ibm.team.repository.internal.tests.configaware.query.BaseCLibraryQueryModel.CLibraryQueryModel;
import com.ibm.team.repository.internal.tests.configaware.query.BaseCOfficeQueryModel.COfficeQueryModel;
import com.ibm.team.repository.internal.tests.configaware.query.BaseCPersonQueryModel.CPersonQueryModel;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.tests.api.IUnlockedRepositoryItemService;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

public class ConfigurationAwareLibraryQueryTests extends AbstractConfigurationAwareTest {

  public ConfigurationAwareLibraryQueryTests(String testName) {
    super(testName);
  }

  /**
   * Create a Library and an Address in one stream. Check that queries using select-item
   * return the Library in that stream but not in the other one.
   */
  public void testConfigAwareReference() throws TeamRepositoryException {
    // Both streams are separate root streams; only childStream gets the address and library, so
    // ancestorStream holds nothing this query can match.
    IConfiguration childStream = getRootTestStream(true);
    IConfiguration ancestorStream = getRootTestStream(true);

    // The city is made unique so that only the address built here can match the query in any
    // configuration.
    String city = getUniqueString("Cary");
    CAddress address = getModelUtils().addressBuilder().city(city).buildIt(childStream);
    getModelUtils().libraryBuilder().address(address).buildIt(childStream);

    // Baselines are taken after the library is built, so each baseline holds the same content as
    // its stream and the same split must hold there.
    IConfiguration ancestorBaseline = getTestBaseline(ancestorStream);
    IConfiguration childBaseline = getTestBaseline(childStream);
    
    // check that the library is returned correctly in both current and baseline configurations
    IItemQuery query = queryForLibrariesInCity();
    Object[] queryParms = new Object[] { city };
    checkItemInOneConfigurationButNotTheOther(query, queryParms, childStream, ancestorStream);
    checkItemInOneConfigurationButNotTheOther(query, queryParms, childBaseline, ancestorBaseline);
  }
  
  /**
   * Create a Library and an Address. Change the Address city in a descendant stream.
   * Check that queries with the new value return results in the descendant
   * configurations but not in the ancestor ones.
   */
  public void testConfigAwareReferenceExcludesResults() throws TeamRepositoryException {
    // The library and its address are built once here; the child sees them only through
    // ancestorBaseline.
    IConfiguration ancestorStream = getRootTestStream(true);
    String apexValue = getUniqueString("Apex");
    CAddress apex = getModelUtils().addressBuilder().city(apexValue).buildIt(ancestorStream);
    getModelUtils().libraryBuilder().address(apex).buildIt(ancestorStream);
    // The baseline is taken before the city change, so it keeps the Apex value and can never match
    // the Cary query.
    IConfiguration ancestorBaseline = getTestBaseline(ancestorStream);
    
    // The child stream starts from the baseline, so its copy of the address can change without
    // touching the ancestor's.
    IConfiguration childStream = getTestStream(ancestorBaseline);
    String caryValue = getUniqueString("Cary");
    // Only the child's state of the address gets the Cary city; the library item itself is not
    // updated, so the query must follow the reference to the child's address state.
    getModelUtils().addressUpdater(apex).city(caryValue).updateIt(childStream);
    IConfiguration childBaseline = getTestBaseline(childStream);
    
    // library in Cary should be in the descendants, but not ancestors.
    IItemQuery query = queryForLibrariesInCity();
    Object[] queryParms = new Object[] { caryValue };
    checkItemInOneConfigurationButNotTheOther(query, queryParms, childStream, ancestorStream);
    checkItemInOneConfigurationButNotTheOther(query, queryParms, childBaseline, ancestorBaseline);
  }
  
  /**
   * Test that calculation of multi-attribute correctly takes ItemHierarchy influence
   * into account.
   */
  public void testMultiAttribInHierarchy() throws TeamRepositoryException {
    // Book titles here are fixed, not unique, so the expected counts below depend on these
    // configurations holding no other library with a book of the same title.
    IConfiguration ancestorStream = getRootTestStream(true);
    CBook baselineBook = getModelUtils().bookBuilder().title("Baseline").buildIt(ancestorStream);
    CLibrary ancestorLibrary = getModelUtils().libraryBuilder().addBook(baselineBook).buildIt(ancestorStream);
    // The handle is kept so the same library can be fetched in the child stream, where it has its
    // own state.
    CLibraryHandle libraryHandle = (CLibraryHandle)ancestorLibrary.getItemHandle();
    // The baseline is taken while the library holds only the "Baseline" book; everything added
    // later is outside it.
    IConfiguration ancestorBaseline = getTestBaseline(ancestorStream);
    
    // "Root" is added to the ancestor stream after the baseline, so child streams built from that
    // baseline never see it.
    CBook rootBook = getModelUtils().bookBuilder().title("Root").buildIt(ancestorStream);
    getModelUtils().libraryUpdater(ancestorLibrary).addBook(rootBook).updateIt(ancestorStream);
    
    IConfiguration childStream = getTestStream(ancestorBaseline);
    // The child's state of the library must be fetched in the child stream; updating
    // ancestorLibrary instead would write the ancestor's state.
    CLibrary childLibrary = (CLibrary)fetchItemInConfiguration(libraryHandle, childStream);
    CBook leafBook = getModelUtils().bookBuilder().title("Leaf").buildIt(childStream);
    getModelUtils().libraryUpdater(childLibrary).addBook(leafBook).updateIt(childStream);
    
    // A second child of the same baseline with no changes shows the baseline content: only
    // "Baseline" matches.
    IConfiguration unchangedChildStream = getTestStream(ancestorBaseline);
    IItemQuery query = queryForLibraryWithBookTitled();
    
    // search each configuration for libraries with each book title
    checkQueryResultCountInConfiguration(query, new Object[] { "Baseline" }, ancestorBaseline, 1);
    checkQueryResultCountInConfiguration(query, new Object[] { "Root" }, ancestorBaseline, 0);
    checkQueryResultCountInConfiguration(query, new Object[] { "Leaf" }, ancestorBaseline, 0);

    checkQueryResultCountInConfiguration(query, new Object[] { "Baseline" }, ancestorStream, 1);
    checkQueryResultCountInConfiguration(query, new Object[] { "Root" }, ancestorStream, 1);
    checkQueryResultCountInConfiguration(query, new Object[] { "Leaf" }, ancestorStream, 0);

    checkQueryResultCountInConfiguration(query, new Object[] { "Baseline" }, childStream, 1);
    checkQueryResultCountInConfiguration(query, new Object[] { "Root" }, childStream, 0);
    checkQueryResultCountInConfiguration(query, new Object[] { "Leaf" }, childStream, 1);

    checkQueryResultCountInConfiguration(query, new Object[] { "Baseline" }, unchangedChildStream, 1);
    checkQueryResultCountInConfiguration(query, new Object[] { "Root" }, unchangedChildStream, 0);
    checkQueryResultCountInConfiguration(query, new Object[] { "Leaf" }, unchangedChildStream, 0);
  }

  /**
   * Two libraries in separate streams, each with one book checked out by
   * a different person.  Check that queries for libraries with books
   * checked out by one name return only the library in the stream where
   * that was true.
   */
  public void testFollowMultipleReferencesDifferAtRoot() throws TeamRepositoryException {
    // Two separate root streams, each with its own library, book and person; the name query must
    // not cross between them.
    IConfiguration stream1 = getRootTestStream(true);
    IConfiguration stream2 = getRootTestStream(true);
    
    // Contact info is built without a configuration and only tells the two libraries apart.
    CContactInfo contact1 = getModelUtils().contactInfoBuilder().email("library 1").buildIt();
    CContactInfo contact2 = getModelUtils().contactInfoBuilder().email("library 2").buildIt();
    CLibrary library1 = getModelUtils().libraryBuilder().contactInfo(contact1).buildIt(stream1);
    CLibrary library2 = getModelUtils().libraryBuilder().contactInfo(contact2).buildIt(stream2);

    CBook book1 = getModelUtils().bookBuilder().buildIt(stream1);
    CBook book2 = getModelUtils().bookBuilder().buildIt(stream2);
    getModelUtils().libraryUpdater(library1).addBook(book1).updateIt(stream1);
    getModelUtils().libraryUpdater(library2).addBook(book2).updateIt(stream2);
    
    // make up some unique person names
    String name1 = getUniqueString("Zaphod Beeblebrox");
    String name2 = getUniqueString("Slartibartfast");
    
    CPerson person1 = getModelUtils().personBuilder().name(name1).buildIt(stream1);
    CPerson person2 = getModelUtils().personBuilder().name(name2).buildIt(stream2);
    
    // check out the books to the people
    book1 = (CBook)book1.getWorkingCopy();
    // The book is changed on a working copy and saved into its own stream, so the checkout exists
    // only in that stream.
    book1.setCheckedOutBy(person1);
    saveItemInConfiguration(book1, stream1);
    book2 = (CBook)book2.getWorkingCopy();
    book2.setCheckedOutBy(person2);
    saveItemInConfiguration(book2, stream2);
    
    // Baselines are taken after the checkouts, so they must show the same split as the streams.
    IConfiguration baseline1 = getTestBaseline(stream1);
    IConfiguration baseline2 = getTestBaseline(stream2);
    
    // search each configuration for libraries with books checked out
    // by person1 (returns just library1, not library2)
    IItemQuery query = queryForLibrariesWithBooksCheckedOutByPersonNamed();
    Object[] queryParms = new Object[] { name1 };
    checkItemInOneConfigurationButNotTheOther(query, queryParms, stream1, stream2);
    checkItemInOneConfigurationButNotTheOther(query, queryParms, baseline1, baseline2);
  }
  
  /**
   * Two child streams of a baseline holding one library.  Each child stream
   * adds a different book to the library and checks it out to a different
   * person.  Check that searching by books checked out by one person returns
   * the library only in the corresponding stream.
   */
  public void testFollowMultipleReferencesDifferInMiddle() throws TeamRepositoryException {
    // The library is created empty in the root stream; both children share it through baseline1.
    IConfiguration rootStream = getRootTestStream(true);
    CLibrary library = getModelUtils().libraryBuilder().buildIt(rootStream);
    IConfiguration baseline1 = getTestBaseline(rootStream);
    
    IConfiguration child1 = getTestStream(baseline1);
    IConfiguration child2 = getTestStream(baseline1);
    CBook book1 = getModelUtils().bookBuilder().buildIt(child1);
    CBook book2 = getModelUtils().bookBuilder().buildIt(child2);
    // Each child fetches its own state of the shared library by handle, so adding a book in child1
    // leaves child2's state alone.
    CLibrary library1 = (CLibrary)fetchItemInConfiguration(library.getItemHandle(), child1);
    getModelUtils().libraryUpdater(library1).addBook(book1).updateIt(child1);
    CLibrary library2 = (CLibrary)fetchItemInConfiguration(library.getItemHandle(), child2);
    getModelUtils().libraryUpdater(library2).addBook(book2).updateIt(child2);
    
    // make up some unique person names
    String name1 = getUniqueString("Zaphod Beeblebrox");
    String name2 = getUniqueString("Slartibartfast");
    
    CPerson person1 = getModelUtils().personBuilder().name(name1).buildIt(child1);
    CPerson person2 = getModelUtils().personBuilder().name(name2).buildIt(child2);
    
    // check out the books
    book1 = (CBook)book1.getWorkingCopy();
    book1.setCheckedOutBy(person1);
    saveItemInConfiguration(book1, child1);
    book2 = (CBook)book2.getWorkingCopy();
    book2.setCheckedOutBy(person2);
    saveItemInConfiguration(book2, child2);
    
    // These baselines come from the child streams, so baseline2 holds person1's checkout and
    // baseline3 holds person2's.
    IConfiguration baseline2 = getTestBaseline(child1);
    IConfiguration baseline3 = getTestBaseline(child2);
    
    // search each configuration for libraries with books checked out
    // by person1 (returns the library only in child1)
    IItemQuery query = queryForLibrariesWithBooksCheckedOutByPersonNamed();
    Object[] queryParms = new Object[] { name1 };
    checkItemInOneConfigurationButNotTheOther(query, queryParms, child1, child2);
    checkItemInOneConfigurationButNotTheOther(query, queryParms, baseline2, baseline3);
  }
  
  /**
   * Two child streams created from a common baseline.  In the baseline
   * one library with one book.  Each stream checks out the book to a different person and  
   * the corresponding selection-join queries only return the library in one stream.
   */
  public void testFollowMultipleReferencesDifferAtLeaf() throws TeamRepositoryException {
    // The book and its library come in through baseline1; the children differ only in who holds
    // the book.
    IConfiguration rootStream = getRootTestStream(true);
    CBook book = getModelUtils().bookBuilder().buildIt(rootStream);
    getModelUtils().libraryBuilder().addBook(book).buildIt(rootStream);
    IConfiguration baseline1 = getTestBaseline(rootStream);
    
    IConfiguration child1 = getTestStream(baseline1);
    IConfiguration child2 = getTestStream(baseline1);

    // make up some unique person names
    String name1 = getUniqueString("Zaphod Beeblebrox");
    String name2 = getUniqueString("Slartibartfast");
    
    CPerson person1 = getModelUtils().personBuilder().name(name1).buildIt(child1);
    CPerson person2 = getModelUtils().personBuilder().name(name2).buildIt(child2);
    
    // The book is fetched again in each child, so the two checkouts are separate states of the
    // same item.
    CBook book1 = (CBook)fetchItemInConfiguration(book.getItemHandle(), child1);
    // Check out to person from first stream
    book1 = (CBook)book1.getWorkingCopy();
    book1.setCheckedOutBy(person1);
    saveItemInConfiguration(book1, child1);
    
    // Fetched from child2 independently, so child1's checkout to person1 is not visible here.
    CBook book2 = (CBook)fetchItemInConfiguration(book.getItemHandle(), child2);
    // check out to a DIFFERENT person
    book2 = (CBook)book2.getWorkingCopy();
    book2.setCheckedOutBy(person2);
    saveItemInConfiguration(book2, child2);
    
    // Only baseline2 holds the checkout to person1, so only it must return the library.
    IConfiguration baseline2 = getTestBaseline(child1);
    IConfiguration baseline3 = getTestBaseline(child2);
    
    // search each configuration for libraries with books checked out
    // by person1 (returns the library only in child1)
    IItemQuery query = queryForLibrariesWithBooksCheckedOutByPersonNamed();
    Object[] queryParms = new Object[] { name1 };
    
    checkItemInOneConfigurationButNotTheOther(query, queryParms, child1, child2);
    checkItemInOneConfigurationButNotTheOther(query, queryParms, baseline2, baseline3);
  }
  
  /**
   * Make a library with an address in the root stream, update the address state, and
   * take two baselines each with a child stream.  Querying for the library by city must
   * follow the reference correctly in each of the baselines and child streams.
   */
  public void testFilterReferencesInBaseline() throws TeamRepositoryException {
    // The city is unique, so the query matches only this address.
    IConfiguration rootStream = getRootTestStream(true);
    String originalCity = getUniqueString("testFollowReferenceInChildStream");
    CAddress address = getModelUtils().addressBuilder().city(originalCity).buildIt(rootStream);
    getModelUtils().libraryBuilder().address(address).buildIt(rootStream);
    // change an attribute of the address other than the city
    getModelUtils().addressUpdater(address).state("NC").updateIt(rootStream);
    
    // Both baselines come from the root stream after the state update; the city value is the same
    // in every configuration, so all four must return the library.
    IConfiguration baseline1 = getTestBaseline(rootStream);
    IConfiguration childStream1 = getTestStream(baseline1);
    IConfiguration baseline2 = getTestBaseline(rootStream);
    IConfiguration childStream2 = getTestStream(baseline2);
    
    // search for libraries using the original city value.  The city was not changed,
    // so all four configurations should report back a library found.
    
    IItemQuery query = queryForLibrariesInCity();
    checkQueryResultCountInConfiguration(query, new Object[] { originalCity }, childStream1, 1);
    checkQueryResultCountInConfiguration(query, new Object[] { originalCity }, childStream2, 1);
    checkQueryResultCountInConfiguration(query, new Object[] { originalCity }, baseline1, 1);
    checkQueryResultCountInConfiguration(query, new Object[] { originalCity }, baseline2, 1);
  }
  
  /**
   * Create a Person, referenced by a non-config-aware Bookmobile, referenced by a Library.
   * Query for both objects in all streams and make sure you get what you expect.
   */
  public void testReferenceBetweenConfigAwareAndNonConfigAware() throws TeamRepositoryException {
    // The bookmobile has no configuration, but its driver and the library do; each stream
    // therefore has its own driver and library.
    IConfiguration knidStream = getRootTestStream(true);
    String knidDriverName = getUniqueString("Vermicious Knid");
    CPerson knidDriver = getModelUtils().personBuilder().name(knidDriverName).buildIt(knidStream);
    // Built without a configuration: the same bookmobile item is seen from any stream.
    Bookmobile knidBookmobile = getModelUtils().bookmobileBuilder().driver(knidDriver).buildIt();
    getModelUtils().libraryBuilder().bookmobile(knidBookmobile).buildIt(knidStream);
    IConfiguration knidBaseline = getTestBaseline(knidStream);

    // A second, separate root stream with its own person, bookmobile and library, used as the
    // counterpart in every check.
    IConfiguration gloopStream = getRootTestStream(true);
    String gloopDriverName = getUniqueString("Augustus Gloop");
    CPerson gloopDriver = getModelUtils().personBuilder().name(gloopDriverName).buildIt(gloopStream);
    Bookmobile gloopBookmobile = getModelUtils().bookmobileBuilder().driver(gloopDriver).buildIt();
    getModelUtils().libraryBuilder().bookmobile(gloopBookmobile).buildIt(gloopStream);
    IConfiguration gloopBaseline = getTestBaseline(gloopStream);
    
    // First, QUERY FOR LIBRARIES CONTAINING A SPECIFIC BOOKMOBILE
    IItemQuery query = queryForLibrariesWithBookmobile();
    
    // check using knidBookmobile
    checkItemInOneConfigurationButNotTheOther(query, new Object[] { knidBookmobile }, knidStream, gloopStream);
    // Only knidStream and its baseline hold a library that references knidBookmobile.
    checkItemInOneConfigurationButNotTheOther(query, new Object[] { knidBookmobile }, knidBaseline, gloopBaseline);
    
    // Second, QUERY FOR BOOKMOBILE WITH A SPECIFIC DRIVER
    query = queryForBookmobileWithDriverNamed();

    // only Gloop's driver name appears in gloopStream
    checkItemInOneConfigurationButNotTheOther(query, new Object[] { gloopDriverName }, gloopStream, knidStream);
    // The bookmobile is outside any stream, but its driver exists only in gloopStream, so the join
    // to the driver decides the match.
    checkItemInOneConfigurationButNotTheOther(query, new Object[] { gloopDriverName }, gloopBaseline, knidBaseline);
    
    // Third, QUERY FROM LIBRARY TO BOOKMOBILE TO PERSON 
    query = queryForLibraryWithBookmobileDriverNamed();
    
    // only Gloop's library and driver name appears in gloopStream
    checkItemInOneConfigurationButNotTheOther(query, new Object[] { gloopDriverName }, gloopStream, knidStream);
    // The same holds across two hops: library to bookmobile, then bookmobile to driver.
    checkItemInOneConfigurationButNotTheOther(query, new Object[] { gloopDriverName }, gloopBaseline, knidBaseline);
  }
  
  /**
   * Make an item and an item hierarchy using an attribute.  They should not return each 
   * others' items.
   */
  public void testItemHierarchy() throws TeamRepositoryException {
    // Two separate root streams; each check uses the same category value in both.
    IConfiguration stream1 = getRootTestStream(true);
    IConfiguration stream2 = getRootTestStream(true);
    
    // make up a unique category name
    String category1 = getUniqueString("category1");
    
    // Only stream 1 has the computer item
    getModelUtils().computerBuilder().category(category1).buildIt(stream1);
    IDataQuery query = queryForComputer();
    // At this point no furniture exists, so only the computer in stream1 can match.
    checkItemInOneConfigurationButNotTheOther(query, new Object[] { category1 }, stream1, stream2);
    
    // Only stream 2 has the furniture item
    getModelUtils().furnitureBuilder().category(category1).buildIt(stream2);
    // The furniture is built only after the computer check, in stream2.
    query = queryForFurniture();
    // stream1 still holds the computer with the same category, so this also checks that the
    // furniture query does not return it.
    checkItemInOneConfigurationButNotTheOther(query, new Object[] { category1 }, stream2, stream1);
  }
  
  /**
   * A library holds one event in the root stream and gets a second event in a
   * child stream.  Selecting the library's events must return one row in the
   * stream and baseline and two rows in the child stream.
   */
  public void testUniqueHelperCollection() throws TeamRepositoryException {
    // Events are built without a configuration and reach the library only through its events
    // collection.
    IConfiguration stream = getRootTestStream(true);
    
    CPerson person = getModelUtils().personBuilder().buildIt(stream);
    CEvent event = getModelUtils().eventBuilder().addPerson(person).buildIt();
    CLibrary lib = getModelUtils().libraryBuilder().addEvent(event).buildIt(stream);
    // An update without changes gives the library another state holding the same event; the counts
    // below expect one row per event, not one per state.
    getModelUtils().libraryUpdater(lib).updateIt(stream);
    
    IConfiguration baseline = getTestBaseline(stream);
    // The child starts from the baseline, where the library holds one event.
    IConfiguration child = getTestStream(baseline);
    // The second event is added only in the child, so the stream and baseline keep one event and
    // the child has two.
    event = getModelUtils().eventBuilder().buildIt();
    // The library is fetched by handle in the child; its item id stays the same as in the root
    // stream.
    lib = (CLibrary)fetchItemInConfiguration(lib.getItemHandle(), child);
    lib = getModelUtils().libraryUpdater(lib).addEvent(event).updateIt(child);
    getModelUtils().libraryUpdater(lib).updateIt(child);
    
    // lib now holds the child's state, but its item id is the one shared by all three
    // configurations, so the same argument fits each check.
    checkQueryResultCountInConfiguration(queryForLibraryNumEvents(), new Object[] { lib.getItemId() }, stream, 1);
    checkQueryResultCountInConfiguration(queryForLibraryNumEvents(), new Object[] { lib.getItemId() }, baseline, 1);
    checkQueryResultCountInConfiguration(queryForLibraryNumEvents(), new Object[] { lib.getItemId() }, child, 2);

    
    // Now add one event to two library objects
    // created completely separately.
    event = getModelUtils().eventBuilder().buildIt();
    // The same event is added to two separately built libraries in the same stream.
    getModelUtils().libraryBuilder().addEvent(event).buildIt(stream);
    getModelUtils().libraryBuilder().addEvent(event).buildIt(stream);

  }
  
  /**
   * Creates two addresses in the same root stream and a library for each.
   * Query by the zip of the first address, selecting several address fields,
   * and it should return one row in the stream, its baseline and a child stream.
   */
  public void testMultipleJoinsOnSameRef() throws TeamRepositoryException {
    // Every field is unique, so the zip query matches only addr1.
    IConfiguration stream = getRootTestStream(true);
    String street1 = getUniqueString("street 1");
    String street2 = getUniqueString("street 2");
    String city1 = getUniqueString("city 1");
    String city2 = getUniqueString("city 2");
    String state1 = getUniqueString("state 1");
    String state2 = getUniqueString("state 2");
    String zip1 = getUniqueString("zip 1");
    String zip2 = getUniqueString("zip 2");

    // Two addresses and two libraries; only the one holding addr1 must match.
    CAddress addr1 = getModelUtils().addressBuilder().street(street1).city(city1).state(state1).zip(zip1).buildIt(stream);
    CAddress addr2 = getModelUtils().addressBuilder().street(street2).city(city2).state(state2).zip(zip2).buildIt(stream);
    getModelUtils().libraryBuilder().address(addr1).buildIt(stream);
    getModelUtils().libraryBuilder().address(addr2).buildIt(stream);
    
    // The query selects street, city and state, each through the same address reference; one row
    // is expected, not one per join.
    IConfiguration baseline = getTestBaseline(stream);
    IConfiguration child = getTestStream(baseline);

    // search for zip1, which should find one result in each configuration.
    checkQueryResultCountInConfiguration(queryForAddressData(), new Object[] { zip1 }, stream, 1);
    checkQueryResultCountInConfiguration(queryForAddressData(), new Object[] { zip1 }, baseline, 1);
    checkQueryResultCountInConfiguration(queryForAddressData(), new Object[] { zip1 }, child, 1);
  }
  
  /**
   * One address holds foundCity in the root stream; the child gets a different address with
   * notFoundCity, which must never match.
   */
  public void testQueryAgainstAllStreams() throws TeamRepositoryException {
    IConfiguration stream = getRootTestStream(true);
    String foundCity = getUniqueString("testDataQueryAgainstAllStreams foundCity");
    getModelUtils().addressBuilder().city(foundCity).buildIt(stream);
    IConfiguration baseline = getTestBaseline(stream);
    
    IConfiguration child = getTestStream(baseline);
    String notFoundCity = getUniqueString("testDataQueryAgainstAllStreams notFoundCity");
    // This address exists only in the child; its city differs, so it adds nothing to the counts
    // below.
    getModelUtils().addressBuilder().city(notFoundCity).buildIt(child);
    
    // The data query and the item query over the same filter must report the same count.
    checkQueryResultCountInAllConfigurations(queryForAddressesInCityData(), new Object[] { foundCity }, 2 );
    checkQueryResultCountInAllConfigurations(queryForAddressesInCityItem(), new Object[] { foundCity }, 2 );
  }
  
  /**
   * The library is updated several times, giving it several states; the book is present only from
   * the second update onwards.
   */
  public void testContainsAgainstAllStreams() throws TeamRepositoryException {
    IConfiguration stream = getRootTestStream(true);
    CLibrary libraryWithBook = getModelUtils().libraryBuilder().buildIt(stream);

    CAddress newAddress = getModelUtils().addressBuilder().buildIt(stream);
    
    // The first address change happens before the book is added.
    libraryWithBook = getModelUtils().libraryUpdater(libraryWithBook).address(newAddress).updateIt(stream);
    
    CBook searchBook = getModelUtils().bookBuilder().title("search").buildIt(stream);
    libraryWithBook = getModelUtils().libraryUpdater(libraryWithBook).addBook(searchBook).updateIt(stream);
    
    // Change the Library's address once more after the book was added
    newAddress = getModelUtils().addressBuilder().buildIt(stream);

    // A further address change after the book was added, so more than one state of the library
    // holds searchBook.
    getModelUtils().libraryUpdater(libraryWithBook).address(newAddress).updateIt(stream);
    
    // Another book: this one unrelated to the above cases
    CBook unsearchedBook = getModelUtils().bookBuilder().title("nosearch").buildIt(stream);
    // A second library with a different book must not match.
    getModelUtils().libraryBuilder().addBook(unsearchedBook).buildIt(stream);
    
    // One result is expected: the library that holds searchBook, returned once even though several
    // of its states hold the book.
    checkQueryResultCountInAllConfigurations(queryForLibrariesContainingBook(), new Object[] { searchBook }, 1);
  }
  
  // make sure the isEmpty predicate on a collection works with queryAgainstAllStreams
  // make libs: one with no book, one with a book in one stream
  // make sure the one with no book comes back once when you use the phone number
  public void testAllStreamsQueryWithIsEmpty() throws TeamRepositoryException {
    // Two root streams; each gets one library sharing the same contact info, and only stream1's
    // library holds a book.
    IConfiguration stream1 = getRootTestStream(true);
    IConfiguration stream2 = getRootTestStream(true);
    
    CBook book = getModelUtils().bookBuilder().buildIt(stream1);
    String phone = getUniqueString();
    // The unique phone ties the query to the two libraries built here.
    CContactInfo contactInfo = getModelUtils().contactInfoBuilder().phone(phone).buildIt();
    getModelUtils().libraryBuilder().contactInfo(contactInfo).addBook(book).buildIt(stream1);
    // This library has no books and is the only one the isEmpty check should return.
    getModelUtils().libraryBuilder().contactInfo(contactInfo).buildIt(stream2);
    // One result: the library in stream1 fails isEmpty, and the one in stream2 is returned once.
    checkQueryResultCountInAllConfigurations(queryForLibrariesWithNoBooks(), new Object[] { phone }, 1);
  }
  
  public void testIsNullOptIn() throws TeamRepositoryException {
    doTestIsNull(true);
  }
  
  public void testIsNullOptOut() throws TeamRepositoryException {
    doTestIsNull(false);
  }

  /**
   * optIn is passed to getRootTestStream; both test variants run this same body.
   */
  private void doTestIsNull(boolean optIn) throws TeamRepositoryException {
    IConfiguration stream = getRootTestStream(optIn);
    String title = getUniqueString("testIsNull title");
    CPerson person = getModelUtils().personBuilder().buildIt(stream);
    getModelUtils().bookBuilder().title(title).buildIt(stream);
    // Two books with the same unique title, only the second checked out, so each null check must
    // match exactly one.
    getModelUtils().bookBuilder().title(title).checkedOutBy(person).buildIt(stream);
    // query for books with a title matching the value and checked out by someone
    checkQueryResultCountInConfiguration(queryForCheckedOutBook(), new Object[] { title }, stream, 1);
    // query for books with a title matching the value and checked out by none
    checkQueryResultCountInConfiguration(queryForNotCheckedOutBook(), new Object[] { title }, stream, 1);
  }
  
  public void testReferenceToTypeInSameHierarchyOptIn() throws TeamRepositoryException {
    doTestReferenceToTypeInSameHierarchy(true);
  }
  
  public void testReferenceToTypeInSameHierarchyOptOut() throws TeamRepositoryException {
    doTestReferenceToTypeInSameHierarchy(false);
  }

  /**
   * optIn is passed to getRootTestStream; both test variants run this same body.
   */
  private void doTestReferenceToTypeInSameHierarchy(boolean optIn) throws TeamRepositoryException {
    IConfiguration stream = getRootTestStream(optIn);
    CFurniture furniture = getModelUtils().furnitureBuilder().buildIt(stream);
    getModelUtils().officeBuilder().addFurniture(furniture).buildIt(stream);
    
    String updated = getUniqueString("updated");
    // The furniture is updated after the office was built, so the office's reference points at an
    // item whose current state differs from the state added.
    getModelUtils().furnitureUpdater(furniture).type(updated).capitalId(updated).updateIt(stream);
    
    // The office must be found once both by furniture handle and by furniture item id.
    checkQueryResultCountInConfiguration(queryForOfficeContainingFurniture(), new Object[] { furniture }, stream, 1);
    checkQueryResultCountInConfiguration(queryForOfficeContainingFurnitureByItemId(), new Object[] { furniture.getItemId() }, stream, 1);
  }
  
  public void testDataQueryFromReferenceAfterUpdatesOptIn() throws TeamRepositoryException {
    doTestDataQueryFromReferenceAfterUpdates(true);
  }
  
  public void testDataQueryFromReferenceAfterUpdatesOptOut() throws TeamRepositoryException {
    doTestDataQueryFromReferenceAfterUpdates(false);
  }

  /**
   * optIn is passed to getRootTestStream; both test variants run this same body.
   */
  private void doTestDataQueryFromReferenceAfterUpdates(boolean optIn) throws TeamRepositoryException {
    IConfiguration stream = getRootTestStream(optIn);
    CAddress address = getModelUtils().addressBuilder().buildIt(stream);
    CLibrary library1 = getModelUtils().libraryBuilder().address(address).buildIt(stream);
    // library2 has no address.
    CLibrary library2 = getModelUtils().libraryBuilder().buildIt(stream);
    // The address gets a new state after library1 was built with it.
    getModelUtils().addressUpdater(address).street(getUniqueString()).updateIt(stream);
    // Two rows are expected: library2 still yields a row without an address, and the extra address
    // state adds none.
    checkQueryResultCountInConfiguration(queryForDataFromTwoLibraries(), new Object[] { library1.getItemId(), library2.getItemId() }, stream, 2);
  }
  
  public void testSelectCountOptIn() throws TeamRepositoryException {
    doTestSelectCount(true);
  }
  
  public void testSelectCountOptOut() throws TeamRepositoryException {
    doTestSelectCount(false);
  }
  
  /**
   * optIn is passed to getRootTestStream; both test variants run this same body.
   */
  private void doTestSelectCount(boolean optIn) throws TeamRepositoryException {
    IConfiguration stream = getRootTestStream(optIn);
    CBook book1 = getModelUtils().bookBuilder().buildIt(stream);
    CBook book2 = getModelUtils().bookBuilder().buildIt(stream);
    // Final so the anonymous block below can use it.
    final String foundCity = getUniqueString("testSelectCount foundCity");
    CAddress address = getModelUtils().addressBuilder().city(foundCity).buildIt(stream);
    // One library in the unique city holding two books, so the count is 2.
    getModelUtils().libraryBuilder().address(address).addBook(book1).addBook(book2).buildIt(stream);
    
    CLibraryQueryModel m = CLibraryQueryModel.ROOT;
    
    /**
     * Select count for libraries in the city 'foundCity'
     */
    final IDataQuery q = IDataQuery.FACTORY.newInstance(m);
    q.filter(m.address().city()._eq(q.newStringArg()));
    // The count is over the books' item ids, giving one row for the library with a value of 2.
    q.select(q.count(m.books().itemId()));
    
    // The query runs inside the block that executeBlockInConfiguration is given with stream.
    IRepositoryRunnable<Integer> block = new IRepositoryRunnable<Integer>() {

      @Override
      public Integer run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        IDataQueryResult result = getServerQueryService().queryData(q, new Object[] {foundCity});
        // Exactly one row is expected; an empty result would leave no row to read.
        IDataRow row = result.nextDataRow();
        assertFalse("too many query results", result.hasNext());
        // Column 0 is the count, the only selected value.
        int count = row.getInt(0);
        assertEquals(2, count);
        return Integer.valueOf(count);
      }
    };
    executeBlockInConfiguration(block, stream);
  }
  
  // test optional predicates
  /**
   * "Find libs in city" plus "with or without an (associated) book"
   */
  public void testLibrariesWithoutBook() throws TeamRepositoryException {
    // The three libraries share one unique city: one with book, one with otherBook, one with no
    // books.
    IConfiguration stream = getRootTestStream(true);
    String cityTag = getUniqueString();
    CAddress address = getModelUtils().addressBuilder().city(cityTag).buildIt(stream);
    CBook book = getModelUtils().bookBuilder().buildIt(stream);
    CBook otherBook = getModelUtils().bookBuilder().buildIt(stream);
    getModelUtils().libraryBuilder().address(address).addBook(book).buildIt(stream);
    getModelUtils().libraryBuilder().address(address).addBook(otherBook).buildIt(stream);
    getModelUtils().libraryBuilder().address(address).buildIt(stream);
    
    IConfiguration baseline = getTestBaseline(stream);
    
    CLibraryQueryModel m = CLibraryQueryModel.ROOT;
    IItemQuery q = IItemQuery.FACTORY.newInstance(m);
    // Values follow the order the arguments are created: the city string first, then the book
    // UUID. The library with otherBook passes the negated equality, the bookless one passes only
    // through the null test, and the library holding book fails both, giving 2.
    q.filter(m.address().city()._eq(q.newStringArg())
                ._and(m.books().itemId()._eq(q.newUUIDArg())._not()._or(m.books().itemId()._isNull())));
    
    // search for libs in a city that doesn't contain the given book
    // should find 2 libs, of which one has no books; the other has a different book
    checkQueryResultCountInConfiguration(q, new Object[] { cityTag, book.getItemId() }, stream, 2);
    checkQueryResultCountInConfiguration(q, new Object[] { cityTag, book.getItemId() }, baseline, 2);
  }
  
  // Tests for order by.
  public void testSortByItemQueryOptIn() throws TeamRepositoryException {
    doTestSortByItemQuery(true);
  }
  
  public void testSortByItemQueryOptOut() throws TeamRepositoryException {
    doTestSortByItemQuery(false);
  }

  /**
   * optIn is passed to getRootTestStream; both test variants run this same body.
   */
  private void doTestSortByItemQuery(boolean optIn) throws TeamRepositoryException {
    IConfiguration stream = getRootTestStream(optIn);
    String phone = getUniqueString();
    // Names are built out of alphabetical order so the result order must come from the sort; the
    // unique phone limits the query to these four people.
    getModelUtils().personBuilder().name("Bob").phone(phone).buildIt(stream);
    getModelUtils().personBuilder().name("Dan").phone(phone).buildIt(stream);
    getModelUtils().personBuilder().name("Alice").phone(phone).buildIt(stream);
    getModelUtils().personBuilder().name("Carol").phone(phone).buildIt(stream);
    
    CPersonQueryModel m = CPersonQueryModel.ROOT;
    IItemQuery q = IItemQuery.FACTORY.newInstance(m);
    q.filter(m.phone()._eq(q.newStringArg()));
    q.orderByAscUsingLocale(m.name());
    
    // Names must come back in this order, and no more than these four.
    assertItemQueryReturnsCorrectNameOrder(q, new Object[] { phone }, stream, "Alice", "Bob", "Carol", "Dan");
  }
  
  public void testSortByDataQueryOptIn() throws TeamRepositoryException {
    doTestSortByDataQuery(true);
  }
  
  public void testSortByDataQueryOptOut() throws TeamRepositoryException {
    doTestSortByDataQuery(false);
  }

  private void doTestSortByDataQuery(boolean optIn) throws TeamRepositoryException {
    IConfiguration stream = getRootTestStream(optIn);
    String phone = getUniqueString();
    getModelUtils().personBuilder().name("Bob").phone(phone).buildIt(stream);
    getModelUtils().personBuilder().name("Dan").phone(phone).buildIt(stream);
    getModelUtils().personBuilder().name("Alice").phone(phone).buildIt(stream);
    getModelUtils().personBuilder().name("Carol").phone(phone).buildIt(stream);
    
    CPersonQueryModel m = CPersonQueryModel.ROOT;
    IDataQuery q = IDataQuery.FACTORY.newInstance(m);
    q.select(m.name());
    q.filter(m.phone()._eq(q.newStringArg()));
    q.orderByAscUsingLocale(m.name());
    // distinct is applied to the selected name; the four names are all different, so four rows are
    // expected.
    q.distinct();
    
    // Column 0 is the name, the only selected value.
    assertDataQueryReturnsCorrectNameOrder(q, new Object[] { phone }, stream, "Alice", "Bob", "Carol", "Dan");
  }

  public void testSortOnReferenceQueryOptIn() throws TeamRepositoryException {
    this.doTestSortOnReferenceQuery(true);
  }
  
  public void testSortOnReferenceQueryOptOut() throws TeamRepositoryException {
    this.doTestSortOnReferenceQuery(false);
  }

  /**
   * optIn is passed to getRootTestStream; both test variants run this same body.
   */
  private void doTestSortOnReferenceQuery(boolean optIn) throws TeamRepositoryException {
    // ascending by city gives the names in reverse alphabetical order
    IConfiguration stream = getRootTestStream(optIn);
    
    String phone = getUniqueString();
    
    // Cities run backwards against the names, so ascending by city gives Dan, Carol, Bob, Alice.
    CAddress aliceAddress = getModelUtils().addressBuilder().city("Zebulon").buildIt(stream);
    CAddress bobAddress = getModelUtils().addressBuilder().city("Yonkers").buildIt(stream);
    CAddress carolAddress = getModelUtils().addressBuilder().city("Xavier").buildIt(stream);
    CAddress danAddress = getModelUtils().addressBuilder().city("Wilmington").buildIt(stream);
    // Dan's address gets a second state. Both Wilmington and Virginia Beach sort before Xavier, so
    // the order is unchanged; the check for extra results then shows the extra state adds no row.
    danAddress = getModelUtils().addressUpdater(danAddress).city("Virginia Beach").updateIt(stream);
    
    getModelUtils().personBuilder().name("Bob").phone(phone).address(bobAddress).buildIt(stream);
    getModelUtils().personBuilder().name("Dan").phone(phone).address(danAddress).buildIt(stream);
    getModelUtils().personBuilder().name("Alice").phone(phone).address(aliceAddress).buildIt(stream);
    getModelUtils().personBuilder().name("Carol").phone(phone).address(carolAddress).buildIt(stream);
    
    CPersonQueryModel m = CPersonQueryModel.ROOT;
    IItemQuery q = IItemQuery.FACTORY.newInstance(m);
    q.filter(m.phone()._eq(q.newStringArg()));
    q.orderByAsc(m.address().city());
    
    assertItemQueryReturnsCorrectNameOrder(q, new Object[] { phone }, stream, "Dan", "Carol", "Bob", "Alice");
  }  
  
  /**
   * Both streams get an address with the same city, so the city alone cannot tell the libraries
   * apart.
   */
  public void testExists() throws TeamRepositoryException {
    IConfiguration stream1 = getRootTestStream(true);
    IConfiguration stream2 = getRootTestStream(true);
    // some custom cities;
    String city = UUID.generate().getUuidValue();
    // The city is a fresh UUID string, so only these two addresses carry it.
    CAddress s1Addr = getModelUtils().addressBuilder().city(city).buildIt(stream1);
    CAddress s2Addr = getModelUtils().addressBuilder().city(city).buildIt(stream2);
    
    // book list
    CBook in1 = getModelUtils().bookBuilder().buildIt(stream1);
    CBook in2 = getModelUtils().bookBuilder().buildIt(stream1);
    CBook in3 = getModelUtils().bookBuilder().buildIt(stream1);
    CBook in4 = getModelUtils().bookBuilder().buildIt(stream2);
    CBook in5 = getModelUtils().bookBuilder().buildIt(stream2);
    
    // library list
    getModelUtils().libraryBuilder().address(s1Addr).addBook(in1).addBook(in2).addBook(in3).buildIt(stream1);
    // The stream2 library has two books; they must not be counted in stream1.
    getModelUtils().libraryBuilder().address(s2Addr).addBook(in4).addBook(in5).buildIt(stream2);
    
    // query
    CBookQueryModel m = CBookQueryModel.ROOT;
    final IItemQuery q = IItemQuery.FACTORY.newInstance(m);
    // A book matches when some library lists its item id among its books and that library's
    // address is in the given city.
    q.filter(m._exists(CLibraryQueryModel.ROOT, m.itemId(), CLibraryQueryModel.ROOT.books().itemId(), CLibraryQueryModel.ROOT.address().city()._eq(q.newStringArg())));
    
    // Three: the books of the stream1 library only.
    checkQueryResultCountInConfiguration(q, new Object[] { city }, stream1, 3);
  }

  /**
   * Five books are built but only three are added to the library.
   */
  public void testExistsQueryAgainstAllStreams() throws TeamRepositoryException {
    IConfiguration stream = getRootTestStream(true);
    // create 5 Books; add 3 Books to a Library
    CBook in1 = getModelUtils().bookBuilder().buildIt(stream);
    CBook in2 = getModelUtils().bookBuilder().buildIt(stream);
    CBook in3 = getModelUtils().bookBuilder().buildIt(stream);
    // These two books belong to no library and must not match.
    getModelUtils().bookBuilder().buildIt(stream);
    getModelUtils().bookBuilder().buildIt(stream);
    CLibrary library = getModelUtils().libraryBuilder().addBook(in1).addBook(in2).addBook(in3).buildIt(stream);

    // query for Books that are in the Library by ItemId x
    CBookQueryModel m = CBookQueryModel.ROOT;
    final IItemQuery q = IItemQuery.FACTORY.newInstance(m);
    // A book matches when a library with the given item id lists it among its books.
    q.filter(m._exists(CLibraryQueryModel.ROOT, m.itemId(), CLibraryQueryModel.ROOT.books().itemId(), CLibraryQueryModel.ROOT.itemId()._eq(q.newUUIDArg())));
    // The all-streams flag is set, and null is passed as the configuration below.
    q.setQueryAgainstAllStreams(true);
    // Three: only the books added to the library.
    checkQueryResultCountInConfiguration(q, new Object[] { library.getItemId() }, null, 3);
  }
  /**
   * Make sure a query that starts from a non-config-aware repository element and then joins 
   * into a config-aware element works.
   */
  public void testQueryJoinFromUnawareToAware() throws TeamRepositoryException {
    // The bookmobile has no configuration; only its driver lives in stream.
    IConfiguration stream = getRootTestStream(true);
    IConfiguration emptyStream = getRootTestStream(true);
    
    CPerson person = getModelUtils().personBuilder().buildIt(stream);
    // The bookmobile is built without a configuration and references the person in stream.
    getModelUtils().bookmobileBuilder().driver(person).buildIt();
    
    BookmobileQueryModel m = BookmobileQueryModel.ROOT;
    IItemQuery q = IItemQuery.FACTORY.newInstance(m);
    q.filter(m.driver()._eq(q.newItemHandleArg()));
    
    // regular query, find bookmobile in stream but not in emptyStream
    checkQueryResultCountInConfiguration(q, new Object[] { person }, stream, 1);
    // emptyStream does not hold the person, so the match fails there.
    checkQueryResultCountInConfiguration(q, new Object[] { person }, emptyStream, 0);
    
    // query against all-streams, should find in all streams
    q.setQueryAgainstAllStreams(true);
    // The same query object is reused; the flag set above now applies to both checks.
    checkQueryResultCountInConfiguration(q, new Object[] { person }, stream, 1);
    // With all streams searched, the bookmobile is found even from emptyStream.
    checkQueryResultCountInConfiguration(q, new Object[] { person }, emptyStream, 1);
  }
  
  /**
   * Checks that the query returns exactly the given names, in that order; each handle is fetched
   * to read the person's name.
   */
  private void assertItemQueryReturnsCorrectNameOrder(final IItemQuery query, final Object[] args, IConfiguration stream, final String... names) 
  throws TeamRepositoryException {
    IRepositoryRunnable<Integer> block = new IRepositoryRunnable<Integer>() {
      @Override
      public Integer run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        IItemQueryResult result = getServerQueryService().queryItems(query, args);
        // The result is closed in finally, so a failed assertion does not leave it open.
        try {
          for (String name : names) {
            assertNextName(result, name);
          }
          // Extra rows, such as one per item state, fail here.
          assertFalse("Too many results", result.hasNext());
        } finally {
          result.close();
        }
        // The block's value is not used by callers.
        return null;
      }
  
      // Fails if the result has fewer rows than expected names.
      private void assertNextName(IItemQueryResult result, String expectedName) throws TeamRepositoryException {
        IItemHandle handle = result.nextHandle();
        // The handle is fetched complete so the name can be compared.
        CPerson person = (CPerson)((IUnlockedRepositoryItemService) getService(IUnlockedRepositoryItemService.class)).fetchItem(handle, IRepositoryItemService.COMPLETE);
        assertEquals(expectedName, person.getName());
      }
    };
    executeBlockInConfiguration(block, stream);
  }
  
  /**
   * Same as the item-query check, but reads the name from column 0 of each data row.
   */
  private void assertDataQueryReturnsCorrectNameOrder(final IDataQuery query, final Object[] args, IConfiguration stream, final String... names) 
  throws TeamRepositoryException {
    IRepositoryRunnable<Integer> block = new IRepositoryRunnable<Integer>() {
      @Override
      public Integer run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        // Runs inside the block passed to executeBlockInConfiguration with stream.
        IDataQueryResult result = getServerQueryService().queryData(query, args);
        try {
          for (String name : names) {
            assertNextName(result, name);
          }
          assertFalse("Too many results", result.hasNext());
        } finally {
          result.close();
        }
        return null;
      }
  
      private void assertNextName(IDataQueryResult result, String expectedName) throws TeamRepositoryException {
        IDataRow row = result.nextDataRow();
        String name = row.getString(0);
        assertEquals(expectedName, name);
      }
    };
    executeBlockInConfiguration(block, stream);
  }

  /*
   * Query to find libraries in a particular city.
   */
  private IItemQuery queryForLibrariesInCity() {
    CLibraryQueryModel m = CLibraryQueryModel.ROOT;
    IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(m);
    q.filter(m.address().city()._eq(q.newStringArg()));
    return q;
  }

  /*
   * Query to find libraries containing a book titled ...
   */
  private IItemQuery queryForLibraryWithBookTitled() {
    CLibraryQueryModel m = CLibraryQueryModel.ROOT;
    IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(m);
    q.filter(m.books().title()._eq(q.newStringArg()));
    return q;
  }

  /*
   * Query to find libraries containing books checked out by ...
   */
  private IItemQuery queryForLibrariesWithBooksCheckedOutByPersonNamed() {
    CLibraryQueryModel m = CLibraryQueryModel.ROOT;
    IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(m);
    q.filter(m.books().checkedOutBy().name()._eq(q.newStringArg()));
    return q;
  }

  /*
   * Query to find libraries containing the book ...
   */
  private IItemQuery queryForLibrariesContainingBook() {
    CLibraryQueryModel m = CLibraryQueryModel.ROOT;
    IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(m);
    q.filter(m.books()._contains(q.newItemHandleArg()));
    return q;
  }
  
  /*
   * Query to find libraries with no books and a phone number ...
   */
  private IItemQuery queryForLibrariesWithNoBooks() {
    CLibraryQueryModel m = CLibraryQueryModel.ROOT;
    IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(m);
    q.filter(m.contactInfo().phone()._eq(q.newStringArg())._and(m.books()._isEmpty()));
    return q;
  }
  
  /*
   * Query to find libraries containing the bookmobile ...
   */
  private IItemQuery queryForLibrariesWithBookmobile() {
    CLibraryQueryModel m = CLibraryQueryModel.ROOT;
    IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(m);
    q.filter(m.bookmobile()._eq(q.newItemHandleArg()));
    return q;
  }
  
  /*
   * Query to return the address city of two libraries
   */
  private IDataQuery queryForDataFromTwoLibraries() {
    CLibraryQueryModel m = CLibraryQueryModel.ROOT;
    IDataQuery q = (IDataQuery)IDataQuery.FACTORY.newInstance(m);
    // Two UUID arguments, filled in order from the two library ids passed by the caller.
    q.filter(m.itemId()._in(new IUUIDInputArg[] { q.newUUIDArg(), q.newUUIDArg() }));
    // Libraries without an address still appear in the expected row count.
    q.select(m.address().city());
    return q;
  }
  
  /*
   * Query to find the bookmobile whose driver has a given name
   */
  private IItemQuery queryForBookmobileWithDriverNamed() {
    BookmobileQueryModel m = BookmobileQueryModel.ROOT;
    IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(m);
    q.filter(m.driver().name()._eq(q.newStringArg()));
    return q;
  }
  
  /*
   * Query to find the library whose bookmobile has a driver with a given name
   */
  private IItemQuery queryForLibraryWithBookmobileDriverNamed() {
    CLibraryQueryModel m = CLibraryQueryModel.ROOT;
    IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(m);
    q.filter(m.bookmobile().driver().name()._eq(q.newStringArg()));
    return q;
  }

  private IDataQuery queryForComputer() {
    CComputerQueryModel m = CComputerQueryModel.ROOT;
    IDataQuery q = (IDataQuery)IDataQuery.FACTORY.newInstance(m);
    // The selected column is only there to give each match a row; the filter is on category.
    q.select(m.capitalId());
    q.filter(m.category()._eq(q.newStringArg()));
    return q;
  }

  private IDataQuery queryForFurniture() {
    CFurnitureQueryModel m = CFurnitureQueryModel.ROOT;
    IDataQuery q = (IDataQuery)IDataQuery.FACTORY.newInstance(m);
    q.select(m.capitalId());
    q.filter(m.category()._eq(q.newStringArg()));
    return q;
  }
  
  /*
   * Query to get all library events for a selected library, for a specific item
   */
  private IDataQuery queryForLibraryNumEvents() {
    CLibraryQueryModel m = CLibraryQueryModel.ROOT;
    IDataQuery q = (IDataQuery)IDataQuery.FACTORY.newInstance(m);
    q.filter(m.itemId()._eq(q.newUUIDArg()));
    // One row per event of the library, so the row count is the number of events.
    q.select(m.events().eventId());
    return q;
  }
  
  /*
   * Query to get all library addresses for a given zip
   */
  private IDataQuery queryForAddressData() {
    CLibraryQueryModel m = CLibraryQueryModel.ROOT;
    IDataQuery q = (IDataQuery)IDataQuery.FACTORY.newInstance(m);
    q.filter(m.address().zip()._eq(q.newStringArg()));
    // All three selections go through the same address reference.
    q.select(m.address().street());
    q.select(m.address().city());
    q.select(m.address().state());
    return q;
  }
  
  private IDataQuery queryForAddressesInCityData() {
    CAddressQueryModel m = CAddressQueryModel.ROOT;
    IDataQuery q = (IDataQuery)IDataQuery.FACTORY.newInstance(m);
    q.filter(m.city()._eq(q.newStringArg()));
    // The item id is selected so each matching address gives one row.
    q.select(m.itemId());
    return q;
  }


  private IItemQuery queryForAddressesInCityItem() {
    CAddressQueryModel m = CAddressQueryModel.ROOT;
    IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(m);
    q.filter(m.city()._eq(q.newStringArg()));
    return q;
  }


  private IItemQuery queryForCheckedOutBook() {
    CBookQueryModel m = CBookQueryModel.ROOT;
    IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(m);
    // Matches books with the title that have someone in checkedOutBy.
    q.filter(m.title()._eq(q.newStringArg())._and(m.checkedOutBy()._isNull()._not()));
    return q;
  }
  private IItemQuery queryForNotCheckedOutBook() {
    CBookQueryModel m = CBookQueryModel.ROOT;
    IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(m);
    q.filter(m.title()._eq(q.newStringArg())._and(m.checkedOutBy()._isNull()));
    return q;
  }

  private IItemQuery queryForOfficeContainingFurniture() {
    COfficeQueryModel m = COfficeQueryModel.ROOT;
    IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(m);
    q.filter(m.furniture()._contains(q.newItemHandleArg()));
    return q;
  }

  private IItemQuery queryForOfficeContainingFurnitureByItemId() {
    COfficeQueryModel m = COfficeQueryModel.ROOT;
    IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(m);
    q.filter(m.furniture().itemId()._eq(q.newUUIDArg()));
    return q;
  }
  
  /**
   * Appends a unique suffix to the given prefix.
   */
  private String getUniqueString(String prefix) {
    // String.valueOf turns a null prefix into "null". Example: "Cary" gives "Cary" followed by a
    // fresh UUID value.
    return new StringBuilder(String.valueOf(prefix)).append(getUniqueString()).toString();
  }
  
  private String getUniqueString() {
    // A fresh UUID value for each call, so values differ between calls and between test runs.
    return UUID.generate().getUuidValue();
  }
}
