/*
 * Tests how RedirectWorkItemWebUI turns a work item location into a web UI address. One case
 * covers a readable item and one covers an item whose lookup throws a permission error. Setup
 * builds a partial mock of a subclass that fixes the web app prefix, backed by mocked location,
 * repository item and work item services. Each test stubs the location service for its own
 * location before calling getWebUIURI.
 */
package com.ibm.team.workitem.service.tests.internal;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.tests.WorkItemUnitTestCase;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.RedirectWorkItemWebUI;
import com.ibm.team.workitem.service.tests.ServiceMockery;

import java.io.UnsupportedEncodingException;

import org.mockito.Matchers;
import org.mockito.Mockito;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

public class RedirectWorkItemWebUITest extends WorkItemUnitTestCase {

  private static final String TEST_REPO = "http://mockedRepo/jazz/";
  private IProjectArea fProjectArea;
  private ServiceMockery<RedirectWorkItemWebUI> fMockery;
  private RedirectWorkItemWebUI fTestObj;

  protected void setUp() throws Exception {
    fMockery = new ServiceMockery<RedirectWorkItemWebUI>(ILocationService.class, IRepositoryItemService.class,
        IWorkItemServer.class);
    // Mockito.CALLS_REAL_METHODS makes unstubbed calls run the real redirect code, while the
    // subclass below supplies the web app prefix, so expected URLs start with TEST_REPO.
    fTestObj = fMockery.mock(RedirectWorkItemWebUITestClass.class, Mockito.CALLS_REAL_METHODS);
    fProjectArea = $.projectArea().name("mockedProjectArea").build();
    IRepositoryItemService repoService = fMockery.getService(IRepositoryItemService.class);
    // fetchItem answers with its own handle argument, so any item fetched by the code under test
    // comes back as the same object.
    Mockito.when(repoService.fetchItem(Matchers.any(IItemHandle.class), Matchers.any(String[].class))).thenAnswer(new Answer<IItem>() {
      public IItem answer(InvocationOnMock invocation) throws Throwable {
        return (IItem) invocation.getArguments()[0];
      }
    });
  }

  public void testASimpleWorkItemRedirectsCorrectly() throws Exception {
    Location input = aLocation();
    String actual = fTestObj.getWebUIURI(input);
    assertEquals(new StringBuilder(TEST_REPO).append(fProjectArea.getName()).append(
        "#action=com.ibm.team.workitem.viewWorkItem&id=4").toString(), actual);
  }

  public void testFailingRedirectUrlContainsOriginalRequestUrl() throws Exception {
    Location input = aProtectedLocation();
    String actual = fTestObj.getWebUIURI(input);
    // On a permission error the URL has no project area in its prefix and points to the welcome
    // action. It carries URL-encoded error text, which differs from the exception message, and the
    // encoded resource URL of the item location.
    assertEquals(
        "http://mockedRepo/jazz/#action=com.ibm.team.workitem.viewWelcome&error=No%20permission%20to%20access%20the%20item&url=http%3A%2F%2FmockedRepo%2Fjazz%2Fresource%2FitemName%2Fcom.ibm.team.workitem.WorkItem%2F4",
        actual);
  }

  private Location aLocation() throws Exception {
    IWorkItem item = $.workItem().id(4).projectArea(fProjectArea).build();
    Location location = Location.namedLocation(item, TEST_REPO);
    ILocationService locationService = fMockery.getService(ILocationService.class);
    // Both resolveItem and resolveState are stubbed, so whichever the redirect code calls returns
    // the same item.
    Mockito.when(locationService.resolveItem(Matchers.eq(location), Matchers.any(String[].class))).thenReturn(item);
    Mockito.when(locationService.resolveState(Matchers.eq(location), Matchers.any(String[].class))).thenReturn(item);
    return location;
  }

  private Location aProtectedLocation() throws Exception {
    IWorkItem item = $.workItem().id(4).projectArea(fProjectArea).build();
    Location location = Location.namedLocation(item, TEST_REPO);
    ILocationService locationService = fMockery.getService(ILocationService.class);
    // This is the same location as in aLocation, but both lookups throw PermissionDeniedException.
    Mockito.when(locationService.resolveItem(Matchers.eq(location), Matchers.any(String[].class))).thenThrow(
        new PermissionDeniedException("User is not allowed to access the item"));
    Mockito.when(locationService.resolveState(Matchers.eq(location), Matchers.any(String[].class))).thenThrow(
        new PermissionDeniedException("User is not allowed to access the item"));
    return location;
  }

  /**
   * The class is public static so WebUriConverterTest can mock it too. getWebAppUri ignores the
   * location and appends the project area name to TEST_REPO.
   */
  public static class RedirectWorkItemWebUITestClass extends RedirectWorkItemWebUI {
    protected String getWebAppUri(Location loc, String projectArea) throws UnsupportedEncodingException {
      return new StringBuilder(TEST_REPO).append(projectArea).toString();
    }
  }

}
