/*
 * Checks that WebUriConverter returns an attachment's plain absolute item URL instead of a web UI
 * redirect. Setup wires a real converter to a partial mock of the redirect test's subclass and to
 * smart-null mocks of the auditable and contributor services, with the repository URI fixed to
 * TEST_REPO.
 */
package com.ibm.team.workitem.service.tests.internal;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.tests.WorkItemUnitTestCase;
import com.ibm.team.workitem.service.internal.RedirectWorkItemWebUI;
import com.ibm.team.workitem.service.internal.WebUriConverter;

import java.net.URI;

import org.mockito.Mockito;

public class WebUriConverterTest extends WorkItemUnitTestCase {

  private static final String TEST_REPO = "http://mockedRepo/jazz/";
  private WebUriConverter fTestObj;
  private IProjectArea fProjectArea;

  protected void setUp() throws Exception {
    fProjectArea = $.projectArea().name("mockedProjectArea").build();
    // Reusing the redirect test's subclass means any web UI address the converter produced would
    // start with TEST_REPO and the project area name.
    RedirectWorkItemWebUI mock = Mockito.mock(RedirectWorkItemWebUITest.RedirectWorkItemWebUITestClass.class, Mockito.CALLS_REAL_METHODS);
    IContributorService contributorService = Mockito.mock(IContributorService.class, Mockito.RETURNS_SMART_NULLS);
    IAuditableCommon auditableCommon = Mockito.mock(IAuditableCommon.class, Mockito.RETURNS_SMART_NULLS);
    // The converter gets its repository root from this stub. RETURNS_SMART_NULLS makes other
    // unstubbed calls return placeholders that fail with a descriptive error when used, rather
    // than plain null.
    Mockito.when(auditableCommon.getRepositoryURI()).thenReturn(TEST_REPO);
    fTestObj = new WebUriConverter(mock, auditableCommon, contributorService);
  }

  public void testTheItemUrlIsReturnedForTheWebUrlInCaseOfAnAttachmentResource() throws Exception {
    IAttachment attachment = $.attachment().fileName("foo.zip").projectArea(fProjectArea).build();
    Location target = Location.itemLocation(attachment, TEST_REPO);
    // The expected value is built from the location itself, so the test passes only if the
    // converter returns the attachment location's own absolute URI unchanged.
    URI expected = target.toAbsoluteUri();
    URI actual = fTestObj.convert(target);
    assertEquals(expected, actual);
  }

}
