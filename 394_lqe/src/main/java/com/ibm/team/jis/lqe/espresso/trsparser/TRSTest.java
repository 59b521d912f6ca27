/*
 * Exercises the TRS parser against a mock HTTP server whose root URL comes from TestUtils, with
 * one endpoint per scenario. Each test builds a TRS from a shared HttpClient, the
 * BasicHttpContextFactory instance and a fresh TaskController, then walks the same path: get the
 * base handle, read its cutoff event, page through its members until getMembers returns null, find
 * the change-log entry for the cutoff, and list the entries from it. Error scenarios stop at the
 * step where the mock fails. They expect either an HTTP exception taken from a FetchException's
 * cause or an InvalidTRSException. The before method resets the mock ahead of every test.
 */
package com.ibm.team.jis.lqe.espresso.trsparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.jis.lqe.espresso.reader.FetchException;
import com.ibm.team.jis.lqe.http.client.BasicHttpContextFactory;
import com.ibm.team.jis.lqe.http.client.IHttpContextFactory;
import com.ibm.team.jis.lqe.http.client.LQEHttpClientFactory;
import com.ibm.team.jis.lqe.http.error.HttpInternalServerErrorException;
import com.ibm.team.jis.lqe.http.error.HttpNotFoundException;
import com.ibm.team.jis.lqe.testutils.TestUtils;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.TaskController;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.junit.Before;
import org.junit.Test;

public class TRSTest {
  
  /**
   * Root of the mock server; every endpoint below is this root plus a path, so every test needs
   * that server to be reachable.
   */
  private static final String MOCHA = TestUtils.getMochaRootUrl();
  /**
   * A GET on this path is sent before each test to reset the mock.
   */
  private static final String reset = MOCHA + "/reset";
  /**
   * Well-formed feed: its base yields 20 distinct members and its cutoff is the feed URL plus
   * "/events/20", as TrsValid1 asserts.
   */
  private static final String TrsValid1 = MOCHA + "/TrsValid1";
  /**
   * Feed whose base matches TrsValid1 in shape (20 members, cutoff event 20), but whose change log
   * must yield exactly one entry from the cutoff.
   */
  private static final String TrsDuplicateChangeLogs = MOCHA + "/TrsDuplicateChangeLogs";
  /**
   * The TRS document itself answers 404, so the failure comes from the TRS constructor.
   */
  private static final String Trs404 = MOCHA + "/Trs404";
  /**
   * The TRS document itself answers 500, so the failure comes from the TRS constructor.
   */
  private static final String Trs500 = MOCHA + "/Trs500";
  /**
   * The TRS document loads but the base answers 404; the error must first appear at
   * getCutoffEvent.
   */
  private static final String TrsBase404 = MOCHA + "/TrsBase404";
  /**
   * Same as TrsBase404 but with a 500 from the base.
   */
  private static final String TrsBase500 = MOCHA + "/TrsBase500";
  /**
   * Base cutoff is readable, but member paging hits a 404 within the first two getMembers calls.
   */
  private static final String TrsBasePage404 = MOCHA + "/TrsBasePage404";
  /**
   * Base cutoff is readable, but member paging hits a 500 within the first two getMembers calls.
   */
  private static final String TrsBasePage500 = MOCHA + "/TrsBasePage500";
  /**
   * Base is fully readable; the change-log fetch during the cutoff lookup answers 404.
   */
  private static final String TrsChangeLogPage404 = MOCHA + "/TrsChangeLogPage404";
  /**
   * Base is fully readable; the change-log fetch during the cutoff lookup answers 500.
   */
  private static final String TrsChangeLogPage500 = MOCHA + "/TrsChangeLogPage500";
  private static final String InvalidTrsMissingBaseProp = MOCHA + "/InvalidTrsMissingBaseProp";
  private static final String InvalidTrsMissingChangeLogProp = MOCHA + "/InvalidTrsMissingChangeLogProp";
  private static final String InvalidTrsInvalidBaseProp = MOCHA + "/InvalidTrsInvalidBaseProp";
  private static final String InvalidTrsInvalidChangeLogProp = MOCHA + "/InvalidTrsInvalidChangeLogProp";
  /**
   * Base documents whose cutoff-event property is missing or invalid; the TRS and base handle
   * still build, and getCutoffEvent rejects them.
   */
  private static final String InvalidBaseMissingCutoffEventProp = MOCHA + "/InvalidBaseMissingCutoffEventProp";
  private static final String InvalidBaseInvalidCutoffEventProp = MOCHA + "/InvalidBaseInvalidCutoffEventProp";
  /**
   * Change logs and change events with missing or invalid properties, from here to the end of the
   * list; the base is valid, so the rejection comes from findChangeLogEntryForCutoffEvent.
   */
  private static final String InvalidChangeLogMissingChangesProp = MOCHA + "/InvalidChangeLogMissingChangesProp";
  private static final String InvalidChangeLogInvalidChangesProp = MOCHA + "/InvalidChangeLogInvalidChangesProp";
  private static final String InvalidChangeEventMissingChangeEventURI = MOCHA + "/InvalidChangeEventMissingChangeEventURI";
  private static final String InvalidChangeEventMissingChangeEventTypeProp = MOCHA + "/InvalidChangeEventMissingChangeEventTypeProp";
  private static final String InvalidChangeEventInvalidChangeEventTypeProp = MOCHA + "/InvalidChangeEventInvalidChangeEventTypeProp";
  private static final String InvalidChangeEventMissingChangedProp = MOCHA + "/InvalidChangeEventMissingChangedProp";
  private static final String InvalidChangeEventInvalidChangedProp = MOCHA + "/InvalidChangeEventInvalidChangedProp";
  private static final String InvalidChangeEventMissingOrderProp = MOCHA + "/InvalidChangeEventMissingOrderProp";
  private static final String InvalidChangeEventInvalidOrderProp = MOCHA + "/InvalidChangeEventInvalidOrderProp";
  
  /**
   * Runs before each test, so every scenario starts from the mock's reset state and paging state
   * left by an earlier test cannot leak in.
   */
  @Before
  public void before() throws Exception {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);

    HttpGet get = new HttpGet(reset);
    // Only the effect on the mock matters; the response is not inspected. If the request throws,
    // JUnit reports the test as an error before its body runs.
    httpClient.execute(get);
  }

  /**
   * Same walk as TrsValid1, but the count of change entries from the cutoff must be exactly one,
   * not a lower bound.
   */
  @Test
  public final void TrsDuplicateChangeLogs() throws Exception {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    // The constructor already contacts the endpoint: Trs404 and Trs500 show HTTP errors raised
    // here, wrapped in FetchException.
    ITRS trs = new TRS(TrsDuplicateChangeLogs, httpClient, httpContextFactory, taskController, null);
    
    IBaseHandle base = trs.getBaseResourcesHandle();
    assertNotNull(base);
    
    // Expected cutoff is the feed URL plus "/events/20", e.g. root +
    // "/TrsDuplicateChangeLogs/events/20"; getCutoffEvent must return exactly this string.
    String cutoffEvent = TrsDuplicateChangeLogs + "/events/20";
    assertEquals(cutoffEvent, base.getCutoffEvent(null));
    
    Set<String> members = new HashSet<String>();
    // Each getMembers call returns the next page of member URIs, and null once the pages run out;
    // that null ends the loop.
    Set<String> nextPage = base.getMembers(null);
    while (nextPage != null) {
      // Collecting into a set merges pages, so a URI that appears on two pages is counted once.
      members.addAll(nextPage);
      nextPage = base.getMembers(null);
    }
    // 20 is the number of distinct members across all pages, not the number of pages or calls.
    assertEquals(20, members.size());
    
    IChangeLogHandle changeLog = trs.getChangeLogHandle();
    assertNotNull(changeLog);
    
    // Looks up the change-log entry that matches the cutoff URI; the next asserts check it exists
    // and carries that identifier.
    ChangeLogEntry cutoffEntry = changeLog.findChangeLogEntryForCutoffEvent(cutoffEvent, null);
    assertNotNull(cutoffEntry);
    assertEquals(cutoffEvent, cutoffEntry.getIdentifier());
    
    // Entries are listed relative to cutoffEntry; for this feed exactly one must come back.
    List<ChangeLogEntry> changes = changeLog.getChangeEntries(cutoffEntry, null);
    
    int size = changes.size();
    assertEquals(1, size);
  }

  /**
   * Happy path: every step of the walk must succeed against a well-formed feed.
   */
  @Test
  public final void TrsValid1() throws Exception {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    ITRS trs = new TRS(TrsValid1, httpClient, httpContextFactory, taskController, null);
    
    IBaseHandle base = trs.getBaseResourcesHandle();
    assertNotNull(base);
    
    String cutoffEvent = TrsValid1 + "/events/20";
    // For example, with the feed at root + "/TrsValid1", the cutoff must read root +
    // "/TrsValid1/events/20".
    assertEquals(cutoffEvent, base.getCutoffEvent(null));
    
    Set<String> members = new HashSet<String>();
    Set<String> nextPage = base.getMembers(null);
    // Loop until getMembers signals the end with null; pages may repeat members, and the set
    // absorbs them.
    while (nextPage != null) {
      members.addAll(nextPage);
      nextPage = base.getMembers(null);
    }
    assertEquals(20, members.size());
    
    IChangeLogHandle changeLog = trs.getChangeLogHandle();
    assertNotNull(changeLog);
    
    // The change log must contain an entry whose identifier equals the base's cutoff, which ties
    // the two halves of the feed together.
    ChangeLogEntry cutoffEntry = changeLog.findChangeLogEntryForCutoffEvent(cutoffEvent, null);
    assertNotNull(cutoffEntry);
    assertEquals(cutoffEvent, cutoffEntry.getIdentifier());
    
    List<ChangeLogEntry> changes = changeLog.getChangeEntries(cutoffEntry, null);
    
    int size = changes.size();
    // A lower bound rather than an exact count, so the mock may serve more than nine entries from
    // the cutoff without breaking the test.
    assertTrue(size >= 9);
  }

  /**
   * JUnit matches the cause's type, not FetchException, so the catch below rethrows getCause to
   * expose the HttpNotFoundException.
   */
  @Test(expected=HttpNotFoundException.class)
  public final void Trs404() throws Throwable {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    
    try {
      // The 404 must surface from the constructor, before any handle is asked for.
      new TRS(Trs404, httpClient, httpContextFactory, taskController, null);
    } catch (FetchException ex) {
      throw ex.getCause();
    }
  }

  /**
   * Same as Trs404 but expects the 500 mapped to HttpInternalServerErrorException.
   */
  @Test(expected=HttpInternalServerErrorException.class)
  public final void Trs500() throws Throwable {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    
    try {
      new TRS(Trs500, httpClient, httpContextFactory, taskController, null);
      // Reaching this return means nothing was thrown, and JUnit then fails the test because the
      // expected exception never arrived.
      return;
    } catch (FetchException ex) {
      throw ex.getCause();
    }
  }

  /**
   * The base document answers 404, but construction and getBaseResourcesHandle sit outside the try
   * and must succeed; a FetchException there would escape unwrapped and fail the test.
   */
  @Test(expected=HttpNotFoundException.class)
  public final void TrsBase404() throws Throwable {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    ITRS trs = new TRS(TrsBase404, httpClient, httpContextFactory, taskController, null);
    
    IBaseHandle base = trs.getBaseResourcesHandle();
    assertNotNull(base);
    
    try {
      // The base's 404 must first appear here; the cutoff value itself is never used.
      base.getCutoffEvent(null);
      return;
    } catch (FetchException ex) {
      throw ex.getCause();
    }
  }

  /**
   * Same as TrsBase404 with a 500 from the base.
   */
  @Test(expected=HttpInternalServerErrorException.class)
  public final void TrsBase500() throws Throwable {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    ITRS trs = new TRS(TrsBase500, httpClient, httpContextFactory, taskController, null);
    
    IBaseHandle base = trs.getBaseResourcesHandle();
    assertNotNull(base);
    
    try {
      // The 500 from the base must surface here, inside the try, so its cause can be rethrown.
      base.getCutoffEvent(null);
      return;
    } catch (FetchException ex) {
      throw ex.getCause();
    }
  }

  /**
   * The cutoff must still read correctly, so the base's first document loads; the 404 must come
   * from one of the two member pages fetched below.
   */
  @Test(expected=HttpNotFoundException.class)
  public final void TrsBasePage404() throws Throwable {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    ITRS trs = new TRS(TrsBasePage404, httpClient, httpContextFactory, taskController, null);
    
    IBaseHandle base = trs.getBaseResourcesHandle();
    assertNotNull(base);
    
    String cutoffEvent = TrsBasePage404 + "/events/20";
    assertEquals(cutoffEvent, base.getCutoffEvent(null));
    
    Set<String> members = new HashSet<String>();
    try {
      // Two pages are asked for, and the error is expected from one of them. If the first call
      // returned null, addAll would throw NullPointerException, which is not the expected type.
      members.addAll(base.getMembers(null));
      members.addAll(base.getMembers(null));
      return;
    } catch (FetchException ex) {
      throw ex.getCause();
    }
  }

  /**
   * Same as TrsBasePage404 but the failing member page answers 500.
   */
  @Test(expected=HttpInternalServerErrorException.class)
  public final void TrsBasePage500() throws Throwable {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    ITRS trs = new TRS(TrsBasePage500, httpClient, httpContextFactory, taskController, null);
    
    IBaseHandle base = trs.getBaseResourcesHandle();
    assertNotNull(base);
    
    String cutoffEvent = TrsBasePage500 + "/events/20";
    assertEquals(cutoffEvent, base.getCutoffEvent(null));
    
    Set<String> members = new HashSet<String>();
    try {
      // Either of these two calls may raise the wrapped 500; the set contents are never checked.
      members.addAll(base.getMembers(null));
      members.addAll(base.getMembers(null));
      return;
    } catch (FetchException ex) {
      throw ex.getCause();
    }
  }

  /**
   * Base cutoff and all member pages must load (20 members), so the 404 can come only from the
   * change log.
   */
  @Test(expected=HttpNotFoundException.class)
  public final void TrsChangeLogPage404() throws Throwable {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    ITRS trs = new TRS(TrsChangeLogPage404, httpClient, httpContextFactory, taskController, null);
    
    IBaseHandle base = trs.getBaseResourcesHandle();
    assertNotNull(base);
    
    String cutoffEvent = TrsChangeLogPage404 + "/events/20";
    assertEquals(cutoffEvent, base.getCutoffEvent(null));
    
    Set<String> members = new HashSet<String>();
    Set<String> nextPage = base.getMembers(null);
    // The full base walk runs outside the try; any FetchException here would fail the test rather
    // than count as the expected 404.
    while (nextPage != null) {
      members.addAll(nextPage);
      nextPage = base.getMembers(null);
    }
    assertEquals(20, members.size());
    
    IChangeLogHandle changeLog = trs.getChangeLogHandle();
    assertNotNull(changeLog);

    try {
      // The cutoff lookup fetches the change log; its 404 must surface here wrapped in
      // FetchException.
      changeLog.findChangeLogEntryForCutoffEvent(cutoffEvent, null);
      return;
    } catch (FetchException ex) {
      throw ex.getCause();
    }
  }

  /**
   * Same as TrsChangeLogPage404 but the change log answers 500.
   */
  @Test(expected=HttpInternalServerErrorException.class)
  public final void TrsChangeLogPage500() throws Throwable {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    ITRS trs = new TRS(TrsChangeLogPage500, httpClient, httpContextFactory, taskController, null);
    
    IBaseHandle base = trs.getBaseResourcesHandle();
    assertNotNull(base);
    
    String cutoffEvent = TrsChangeLogPage500 + "/events/20";
    assertEquals(cutoffEvent, base.getCutoffEvent(null));
    
    Set<String> members = new HashSet<String>();
    Set<String> nextPage = base.getMembers(null);
    while (nextPage != null) {
      members.addAll(nextPage);
      nextPage = base.getMembers(null);
    }
    assertEquals(20, members.size());
    
    IChangeLogHandle changeLog = trs.getChangeLogHandle();
    assertNotNull(changeLog);

    try {
      // The cutoff lookup must raise the wrapped 500; the returned entry is never used.
      changeLog.findChangeLogEntryForCutoffEvent(cutoffEvent, null);
      return;
    } catch (FetchException ex) {
      throw ex.getCause();
    }
  }

  /**
   * InvalidTRSException is expected exactly as thrown, with no cause unwrapped, so the constructor
   * must raise it itself.
   */
  @Test(expected=InvalidTRSException.class)
  public final void InvalidTrsMissingBaseProp() throws Exception {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    // A TRS document without a base property must be rejected while constructing.
    new TRS(InvalidTrsMissingBaseProp, httpClient, httpContextFactory, taskController, null);
  }

  /**
   * A TRS document without a change-log property must be rejected while constructing.
   */
  @Test(expected=InvalidTRSException.class)
  public final void InvalidTrsMissingChangeLogProp() throws Exception {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    // Construction must throw; a TRS created here would leave the test failing for lack of the
    // expected exception.
    new TRS(InvalidTrsMissingChangeLogProp, httpClient, httpContextFactory, taskController, null);
  }

  /**
   * A base property that is present but invalid must also be rejected while constructing.
   */
  @Test(expected=InvalidTRSException.class)
  public final void InvalidTrsInvalidBaseProp() throws Exception {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    // The constructor must check the base property's value, not only that it is present.
    new TRS(InvalidTrsInvalidBaseProp, httpClient, httpContextFactory, taskController, null);
  }

  /**
   * A change-log property that is present but invalid must be rejected while constructing.
   */
  @Test(expected=InvalidTRSException.class)
  public final void InvalidTrsInvalidChangeLogProp() throws Exception {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    // The constructor must check the change-log property's value as well as its presence.
    new TRS(InvalidTrsInvalidChangeLogProp, httpClient, httpContextFactory, taskController, null);
  }

  /**
   * The TRS and base handle build normally; the missing cutoff property is detected only when the
   * cutoff is read.
   */
  @Test(expected=InvalidTRSException.class)
  public final void InvalidBaseMissingCutoffEventProp() throws Exception {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    ITRS trs = new TRS(InvalidBaseMissingCutoffEventProp, httpClient, httpContextFactory, taskController, null);
    
    IBaseHandle base = trs.getBaseResourcesHandle();
    assertNotNull(base);
    
    // The result is ignored; only the InvalidTRSException from this call satisfies the test.
    base.getCutoffEvent(null);
  }

  /**
   * Like InvalidBaseMissingCutoffEventProp, but the cutoff property exists with an unusable value.
   */
  @Test(expected=InvalidTRSException.class)
  public final void InvalidBaseInvalidCutoffEventProp() throws Exception {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    ITRS trs = new TRS(InvalidBaseInvalidCutoffEventProp, httpClient, httpContextFactory, taskController, null);
    
    IBaseHandle base = trs.getBaseResourcesHandle();
    assertNotNull(base);
    
    // getCutoffEvent must validate the property's value, not only that it is present.
    base.getCutoffEvent(null);
  }

  /**
   * The base must pass the full walk (cutoff event 20, 20 members) before the change log's missing
   * changes property is detected by the cutoff lookup.
   */
  @Test(expected=InvalidTRSException.class)
  public final void InvalidChangeLogMissingChangesProp() throws Exception {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    ITRS trs = new TRS(InvalidChangeLogMissingChangesProp, httpClient, httpContextFactory, taskController, null);
    
    IBaseHandle base = trs.getBaseResourcesHandle();
    assertNotNull(base);
    
    String cutoffEvent = InvalidChangeLogMissingChangesProp + "/events/20";
    assertEquals(cutoffEvent, base.getCutoffEvent(null));
    
    Set<String> members = new HashSet<String>();
    Set<String> nextPage = base.getMembers(null);
    while (nextPage != null) {
      members.addAll(nextPage);
      nextPage = base.getMembers(null);
    }
    // The base must stay valid in this scenario; a wrong count here fails the test with an
    // AssertionError instead of the expected exception.
    assertEquals(20, members.size());
    
    IChangeLogHandle changeLog = trs.getChangeLogHandle();
    assertNotNull(changeLog);

    // The change log lacks its changes property, so this lookup must throw InvalidTRSException.
    changeLog.findChangeLogEntryForCutoffEvent(cutoffEvent, null);
  }

  /**
   * Like InvalidChangeLogMissingChangesProp, but the changes property holds an invalid value.
   */
  @Test(expected=InvalidTRSException.class)
  public final void InvalidChangeLogInvalidChangesProp() throws Exception {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    ITRS trs = new TRS(InvalidChangeLogInvalidChangesProp, httpClient, httpContextFactory, taskController, null);
    
    IBaseHandle base = trs.getBaseResourcesHandle();
    assertNotNull(base);
    
    String cutoffEvent = InvalidChangeLogInvalidChangesProp + "/events/20";
    assertEquals(cutoffEvent, base.getCutoffEvent(null));
    
    Set<String> members = new HashSet<String>();
    Set<String> nextPage = base.getMembers(null);
    while (nextPage != null) {
      members.addAll(nextPage);
      nextPage = base.getMembers(null);
    }
    assertEquals(20, members.size());
    
    IChangeLogHandle changeLog = trs.getChangeLogHandle();
    assertNotNull(changeLog);

    // The invalid changes value must be rejected by the cutoff lookup.
    changeLog.findChangeLogEntryForCutoffEvent(cutoffEvent, null);
  }

  /**
   * One change event has no URI. The base stays valid, so every step up to the cutoff lookup must
   * succeed.
   */
  @Test(expected=InvalidTRSException.class)
  public final void InvalidChangeEventMissingChangeEventURI() throws Exception {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    ITRS trs = new TRS(InvalidChangeEventMissingChangeEventURI, httpClient, httpContextFactory, taskController, null);
    
    IBaseHandle base = trs.getBaseResourcesHandle();
    assertNotNull(base);
    
    String cutoffEvent = InvalidChangeEventMissingChangeEventURI + "/events/20";
    assertEquals(cutoffEvent, base.getCutoffEvent(null));
    
    Set<String> members = new HashSet<String>();
    Set<String> nextPage = base.getMembers(null);
    while (nextPage != null) {
      members.addAll(nextPage);
      nextPage = base.getMembers(null);
    }
    assertEquals(20, members.size());
    
    IChangeLogHandle changeLog = trs.getChangeLogHandle();
    assertNotNull(changeLog);

    // Lookup must reject the change event that has no URI rather than skip it.
    changeLog.findChangeLogEntryForCutoffEvent(cutoffEvent, null);
  }

  /**
   * One change event lacks its type property; the rejection is expected only at the cutoff lookup.
   */
  @Test(expected=InvalidTRSException.class)
  public final void InvalidChangeEventMissingChangeEventTypeProp() throws Exception {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    ITRS trs = new TRS(InvalidChangeEventMissingChangeEventTypeProp, httpClient, httpContextFactory, taskController, null);
    
    IBaseHandle base = trs.getBaseResourcesHandle();
    assertNotNull(base);
    
    String cutoffEvent = InvalidChangeEventMissingChangeEventTypeProp + "/events/20";
    assertEquals(cutoffEvent, base.getCutoffEvent(null));
    
    Set<String> members = new HashSet<String>();
    Set<String> nextPage = base.getMembers(null);
    while (nextPage != null) {
      members.addAll(nextPage);
      nextPage = base.getMembers(null);
    }
    assertEquals(20, members.size());
    
    IChangeLogHandle changeLog = trs.getChangeLogHandle();
    assertNotNull(changeLog);

    // Lookup must throw InvalidTRSException for the event with no type.
    changeLog.findChangeLogEntryForCutoffEvent(cutoffEvent, null);
  }

  /**
   * One change event has a type value that is not accepted; the base stays valid.
   */
  @Test(expected=InvalidTRSException.class)
  public final void InvalidChangeEventInvalidChangeEventTypeProp() throws Exception {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    ITRS trs = new TRS(InvalidChangeEventInvalidChangeEventTypeProp, httpClient, httpContextFactory, taskController, null);
    
    IBaseHandle base = trs.getBaseResourcesHandle();
    assertNotNull(base);
    
    String cutoffEvent = InvalidChangeEventInvalidChangeEventTypeProp + "/events/20";
    assertEquals(cutoffEvent, base.getCutoffEvent(null));
    
    Set<String> members = new HashSet<String>();
    Set<String> nextPage = base.getMembers(null);
    while (nextPage != null) {
      members.addAll(nextPage);
      nextPage = base.getMembers(null);
    }
    assertEquals(20, members.size());
    
    IChangeLogHandle changeLog = trs.getChangeLogHandle();
    assertNotNull(changeLog);

    // Lookup must reject the unrecognised event type.
    changeLog.findChangeLogEntryForCutoffEvent(cutoffEvent, null);
  }

  /**
   * One change event lacks its changed property; detection is expected during the cutoff lookup.
   */
  @Test(expected=InvalidTRSException.class)
  public final void InvalidChangeEventMissingChangedProp() throws Exception {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    ITRS trs = new TRS(InvalidChangeEventMissingChangedProp, httpClient, httpContextFactory, taskController, null);
    
    IBaseHandle base = trs.getBaseResourcesHandle();
    assertNotNull(base);
    
    String cutoffEvent = InvalidChangeEventMissingChangedProp + "/events/20";
    assertEquals(cutoffEvent, base.getCutoffEvent(null));
    
    Set<String> members = new HashSet<String>();
    Set<String> nextPage = base.getMembers(null);
    while (nextPage != null) {
      members.addAll(nextPage);
      nextPage = base.getMembers(null);
    }
    assertEquals(20, members.size());
    
    IChangeLogHandle changeLog = trs.getChangeLogHandle();
    assertNotNull(changeLog);

    // Lookup must throw InvalidTRSException for the event with no changed property.
    changeLog.findChangeLogEntryForCutoffEvent(cutoffEvent, null);
  }

  /**
   * One change event has an invalid changed property; the base walk still passes.
   */
  @Test(expected=InvalidTRSException.class)
  public final void InvalidChangeEventInvalidChangedProp() throws Exception {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    ITRS trs = new TRS(InvalidChangeEventInvalidChangedProp, httpClient, httpContextFactory, taskController, null);
    
    IBaseHandle base = trs.getBaseResourcesHandle();
    assertNotNull(base);
    
    String cutoffEvent = InvalidChangeEventInvalidChangedProp + "/events/20";
    assertEquals(cutoffEvent, base.getCutoffEvent(null));
    
    Set<String> members = new HashSet<String>();
    Set<String> nextPage = base.getMembers(null);
    while (nextPage != null) {
      members.addAll(nextPage);
      nextPage = base.getMembers(null);
    }
    assertEquals(20, members.size());
    
    IChangeLogHandle changeLog = trs.getChangeLogHandle();
    assertNotNull(changeLog);

    // Lookup must reject the event whose changed value is invalid.
    changeLog.findChangeLogEntryForCutoffEvent(cutoffEvent, null);
  }

  /**
   * One change event lacks its order property; the rejection is expected from the cutoff lookup.
   */
  @Test(expected=InvalidTRSException.class)
  public final void InvalidChangeEventMissingOrderProp() throws Exception {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    ITRS trs = new TRS(InvalidChangeEventMissingOrderProp, httpClient, httpContextFactory, taskController, null);
    
    IBaseHandle base = trs.getBaseResourcesHandle();
    assertNotNull(base);
    
    String cutoffEvent = InvalidChangeEventMissingOrderProp + "/events/20";
    assertEquals(cutoffEvent, base.getCutoffEvent(null));
    
    Set<String> members = new HashSet<String>();
    Set<String> nextPage = base.getMembers(null);
    while (nextPage != null) {
      members.addAll(nextPage);
      nextPage = base.getMembers(null);
    }
    assertEquals(20, members.size());
    
    IChangeLogHandle changeLog = trs.getChangeLogHandle();
    assertNotNull(changeLog);

    // Lookup must throw InvalidTRSException for the event with no order property.
    changeLog.findChangeLogEntryForCutoffEvent(cutoffEvent, null);
  }

  /**
   * One change event has an invalid order value; the base walk must still pass with cutoff event
   * 20 and 20 members.
   */
  @Test(expected=InvalidTRSException.class)
  public final void InvalidChangeEventInvalidOrderProp() throws Exception {
    HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    ITaskController taskController = new TaskController();
    ITRS trs = new TRS(InvalidChangeEventInvalidOrderProp, httpClient, httpContextFactory, taskController, null);
    
    IBaseHandle base = trs.getBaseResourcesHandle();
    assertNotNull(base);
    
    String cutoffEvent = InvalidChangeEventInvalidOrderProp + "/events/20";
    assertEquals(cutoffEvent, base.getCutoffEvent(null));
    
    Set<String> members = new HashSet<String>();
    Set<String> nextPage = base.getMembers(null);
    while (nextPage != null) {
      members.addAll(nextPage);
      nextPage = base.getMembers(null);
    }
    assertEquals(20, members.size());
    
    IChangeLogHandle changeLog = trs.getChangeLogHandle();
    assertNotNull(changeLog);

    // Lookup must reject the event whose order value is invalid, ending the test with the expected
    // exception.
    changeLog.findChangeLogEntryForCutoffEvent(cutoffEvent, null);
  }

}
