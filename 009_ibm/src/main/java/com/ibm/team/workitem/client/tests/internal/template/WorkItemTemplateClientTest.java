/*
 * Exercises the work item template client against a live repository: templates are built from
 * existing work items, stored, listed, fetched as XML content, imported from hand-written XML and
 * instantiated back into new work items. A suite-level fixture creates a project area with at
 * least two members, a development line and a team area, and stores the client in a static field
 * that every test reads. Most tests follow one path: create a source work item through the base
 * class, change it inside a connect, save, disconnect block on a working copy, call
 * createTemplate, then either inspect the stored XML or call instantiateTemplate and reload the
 * first new work item by id to compare one attribute. Private helpers at the end compare links,
 * check XML, build handles with fresh identifiers, create approvals and custom attributes, and
 * compare handle-valued attributes by item id.
 */
package com.ibm.team.workitem.client.tests.internal.template;

import com.ibm.team.calm.foundation.common.SecureDocumentBuilderFactory;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.workitem.client.IWorkItemTemplateClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.tests.internal.model.ModelBuilder;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.internal.identifiers.IIdentifierMapping;
import com.ibm.team.workitem.common.internal.identifiers.IInternalAttributeIdentifiers;
import com.ibm.team.workitem.common.internal.identifiers.IdentifierMapping;
import com.ibm.team.workitem.common.internal.model.Approval;
import com.ibm.team.workitem.common.internal.model.ApprovalDescriptor;
import com.ibm.team.workitem.common.internal.model.ModelFactory;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.template.AttributeVariable;
import com.ibm.team.workitem.common.internal.template.WorkItemTemplate;
import com.ibm.team.workitem.common.internal.template.WorkItemTemplateHandle;
import com.ibm.team.workitem.common.internal.template.WorkItemTemplateIdentifierRegistry;
import com.ibm.team.workitem.common.internal.util.SeparatedStringList;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.template.IAttributeVariable;
import com.ibm.team.workitem.common.template.ITemplateAttributeIdentifiers;
import com.ibm.team.workitem.common.template.ITemplateTypeIdentifiers;
import com.ibm.team.workitem.common.template.IWorkItemTemplate;
import com.ibm.team.workitem.common.template.IWorkItemTemplateHandle;
import com.ibm.team.workitem.common.tests.TestUtils;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.eclipse.core.runtime.AssertionFailedException;
import org.w3c.dom.Document;

/**
 * Tests the {@link IWorkItemTemplateClient}.
 */
public class WorkItemTemplateClientTest extends TestBase {

   /**
    * Client under test, shared by every test method; it is set once in the suite fixture's setUp
    * and cleared in its tearDown, so a test run outside suite() sees null and fails testSetup1.
    */
   private static IWorkItemTemplateClient fTestObj;


   /**
    * Suite-level fixture that prepares the project area, development line and team area that the
    * tests read through the inherited static fields, then looks up the template client.
    */
   private static class WorkItemTemplateClientTestSetup extends TestBase.TestBaseSetup {

      /**
       * Takes the test to wrap, normally the TestSuite built in suite(), and passes it to the base
       * fixture.
       */
      public WorkItemTemplateClientTestSetup(Test test) {
         super(test);
      }


      @Override
      protected void setUp() throws Exception {
         // The base fixture runs first, before anything here touches the repository or the
         // inherited project area field.
         super.setUp();

         /* Create a project area with at least two members. */
         IAuditableCommon ac = (IAuditableCommon)fgTeamRepository.getClientLibrary(IAuditableCommon.class);
         // The project area comes from the shared test utilities and is replaced below each time a
         // save returns a newer state.
         fgProjectArea = TestUtils.createProjectArea(ac);
         // Two members are needed: the team area below adds members 0 and 1, and many tests index
         // getMembers()[1] for second subscribers, approvers and comment authors.
         if (fgProjectArea.getMembers().length < 2) {
            // The builder creates contributors in the context of this project area; their names
            // are fixed, so they may already exist from an earlier run.
            ModelBuilder builder = new ModelBuilder(fgProjectArea);
            IContributor buddy1 = builder.createContributor("buddy1");
            IContributor buddy2 = builder.createContributor("buddy2");
            // Members can only be added on a working copy, not on the saved project area.
            IProjectArea pa = (IProjectArea)fgProjectArea.getWorkingCopy();
            // The membership checks keep a contributor that is already in the area from being
            // added a second time.
            if (!pa.hasMember(buddy1)) {
               pa.addMember(buddy1);
            }
            if (!pa.hasMember(buddy2)) {
               pa.addMember(buddy2);
            }
            // Saving returns the stored project area, which replaces the field so later steps
            // start from the saved state.
            fgProjectArea = (IProjectArea)ac.saveProcessItem(pa, null);
         }
         // A fresh working copy is taken whether or not members were added, because the
         // development line is attached to the project area next.
         fgProjectArea = (IProjectArea)fgProjectArea.getWorkingCopy();

         /* Create Development Line. */
         IDevelopmentLine devline = (IDevelopmentLine)IDevelopmentLine.ITEM_TYPE.createItem();
         // The identifier is made from the wrapped test's string form.
         devline.setId("development " + getTest().toString());
         devline.setProjectArea(fgProjectArea);
         fgProjectArea.addDevelopmentLine(devline);
         // Project area and development line are saved in one call; the code reads the results
         // back by position, the project area at index 0 and the development line at index 1,
         // matching the order of the input list.
         List<IProcessItem> results =
            ac.saveProcessItems(Arrays.asList(new IProcessItem[] { fgProjectArea, devline }), null);
         // Another working copy is needed because the team area hierarchy of the project area is
         // changed below.
         fgProjectArea = (IProjectArea)results.get(0).getWorkingCopy();
         // The saved development line is kept so the team area root below refers to the stored
         // line rather than the unsaved one.
         devline = (IDevelopmentLine)results.get(1);

         /* Create top-level team area. */
         ITeamArea team = (ITeamArea)ITeamArea.ITEM_TYPE.createItem();
         team.setName("Team " + getTest().toString());
         team.setProjectArea(fgProjectArea);
         // Members 0 and 1 exist because of the guard above, so these array reads cannot go out of
         // range.
         team.addMember(fgProjectArea.getMembers()[0]);
         team.addMember(fgProjectArea.getMembers()[1]);
         // The team becomes a root of the hierarchy under the saved development line.
         fgProjectArea.getTeamAreaHierarchy().addRoot(team, devline);
         // Project area and team area are saved together, again read back by position in input
         // order.
         results = ac.saveProcessItems(Arrays.asList(new IProcessItem[] { fgProjectArea, team }), null);
         // After this save the field holds the stored project area, not a working copy; the tests
         // only read from it.
         fgProjectArea = (IProjectArea)results.get(0);
         team = (ITeamArea)results.get(1);

         /* Create test object. */
         fTestObj = (IWorkItemTemplateClient)fgTeamRepository.getClientLibrary(IWorkItemTemplateClient.class);
      }


      @Override
      protected void tearDown() throws Exception {
         // The static client is cleared before the base tearDown so no test reference outlives the
         // suite.
         fTestObj = null;
         super.tearDown();
      }
   }


   /**
    * Wraps every test method of this class in the fixture above, so the project area and client
    * are prepared before the tests and released after them.
    */
   public static Test suite() {
      return new WorkItemTemplateClientTestSetup(new TestSuite(WorkItemTemplateClientTest.class));
   }


   /**
    * Passes only when the fixture stored a client in the static field.
    */
   public void testSetup1() throws Exception {
      assertNotNull("Work item template client is not setup properly.", fTestObj);
   }


   /**
    * A new identifier is generated for the shared project area; the null argument is the progress
    * monitor, and only a non-null result is required.
    */
   public void testGenerateTemplateIdentifier1() throws Exception {
      String id1 = fTestObj.createTemplateIdentifier(fgProjectArea, null);
      assertNotNull(id1);
   }


   /**
    * A null template handle must be rejected with an Eclipse assertion failure; reaching fail()
    * means the call accepted it.
    */
   public void testCreateTemplate1() throws Exception {
      try {
         fTestObj.createTemplate(null, Collections.<IWorkItem> emptyList(), null);
         fail();
      }
      catch (AssertionFailedException e) {
         // failure expected
      }
   }


   /**
    * A valid handle with a null work item list must be rejected with an assertion failure as well.
    */
   public void testCreateTemplate2() throws Exception {
      try {
         IWorkItemTemplateHandle target = createTestHandle();
         fTestObj.createTemplate(target, null, null);
         fail();
      }
      catch (AssertionFailedException e) {
         // failure expected
      }
   }


   /**
    * An empty work item list is allowed; the test passes as long as createTemplate returns without
    * throwing.
    */
   public void testCreateTemplate3() throws Exception {
      IWorkItemTemplateHandle target = createTestHandle();
      fTestObj.createTemplate(target, Collections.<IWorkItem> emptyList(), null);
   }


   /**
    * After creation the handle looked up by the same identifier in the same project area must
    * equal the one passed in.
    */
   public void testCreateTemplate4() throws Exception {
      IWorkItemTemplateHandle target = createTestHandle();
      fTestObj.createTemplate(target, Collections.<IWorkItem> emptyList(), null);
      assertEquals(target, fTestObj.getTemplateHandle(target.getId(), fgProjectArea, null));
   }


   /**
    * Same round trip as above, with a name and description set on the handle before creation so
    * that those fields take part in the equality check.
    */
   public void testCreateTemplate5() throws Exception {
      WorkItemTemplateHandle target = createTestHandle();
      target.setName("2nd template");
      target.setDescription("targetription2");
      fTestObj.createTemplate(target, Collections.<IWorkItem> emptyList(), null);
      assertEquals(target, fTestObj.getTemplateHandle(target.getId(), fgProjectArea, null));
   }


   /**
    * Adds a category variable and an iteration variable to the handle before creation.
    */
   public void testCreateTemplate6() throws Exception {
      WorkItemTemplateHandle target = createTestHandle();
      target.addVariables(new IAttributeVariable[] { new AttributeVariable(
         ITemplateAttributeIdentifiers.WORKITEM_CATEGORY, ITemplateTypeIdentifiers.CATEGORY),
         new AttributeVariable(ITemplateAttributeIdentifiers.WORKITEM_ITERATION, ITemplateTypeIdentifiers.ITERATION) });
      fTestObj.createTemplate(target, Collections.<IWorkItem> emptyList(), null);
      // With variables added, the test expects the handle read back by id to be unequal to the
      // local handle.
      assertFalse(target.equals(fTestObj.getTemplateHandle(target.getId(), fgProjectArea, null)));
   }


   /**
    * Builds a template from two work items and checks the stored content is well-formed XML that
    * carries both summaries.
    */
   public void testCreateTemplate7() throws Exception {
      WorkItemTemplateHandle target = createTestHandle();
      fTestObj.createTemplate(target, Arrays.asList(new IWorkItem[] { createWorkItem("item1"),
         createWorkItem("item2") }), null);
      // The handle is looked up by identifier first, and that looked-up handle is what
      // fetchTemplate receives.
      IWorkItemTemplateHandle handle = fTestObj.getTemplateHandle(target.getId(), fgProjectArea, null);
      IWorkItemTemplate actual = fTestObj.fetchTemplate(handle, null);
      assertEquals(target, handle);
      assertNotNull(actual.getContent());
      assertValidXML(actual.getContent());
      // The summaries given to createWorkItem are searched as plain substrings of the XML content;
      // a match anywhere counts.
      assertTrue(actual.getContent().indexOf("item1") > -1);
      assertTrue(actual.getContent().indexOf("item2") > -1);
   }


   /**
    * Combines name, description, two variables and two source work items in one template.
    */
   public void testCreateTemplate8() throws Exception {
      WorkItemTemplateHandle target = createTestHandle();
      target.setName("3rd template");
      target.setDescription("targetription3");
      target.addVariables(new IAttributeVariable[] { new AttributeVariable(
         ITemplateAttributeIdentifiers.WORKITEM_CATEGORY, ITemplateTypeIdentifiers.CATEGORY),
         new AttributeVariable(ITemplateAttributeIdentifiers.WORKITEM_ITERATION, ITemplateTypeIdentifiers.ITERATION) });
      fTestObj.createTemplate(target, Arrays.asList(new IWorkItem[] { createWorkItem("item3"),
         createWorkItem("item4") }), null);
      IWorkItemTemplateHandle handle = fTestObj.getTemplateHandle(target.getId(), fgProjectArea, null);
      // The owner recorded on the stored handle is copied onto the local one, so the equality
      // check below does not turn on the owner.
      target.setOwner(handle.getOwner());
      IWorkItemTemplate actual = fTestObj.fetchTemplate(handle, null);
      assertEquals(target, handle);
      assertNotNull(actual.getContent());
      assertValidXML(actual.getContent());
      assertTrue(actual.getContent().indexOf("item3") > -1);
      assertTrue(actual.getContent().indexOf("item4") > -1);
   }


   /**
    * Checks that a due date on the source work item is written into the template content.
    */
   public void testCreateTemplate8_DueDate() throws Exception {
      WorkItemTemplateHandle target = createTestHandle();
      target.setName("3rd template");
      target.setDescription("targetription3");
      target.addVariables(new IAttributeVariable[] {
         new AttributeVariable(ITemplateAttributeIdentifiers.WORKITEM_CATEGORY, ITemplateTypeIdentifiers.CATEGORY),
         new AttributeVariable(ITemplateAttributeIdentifiers.WORKITEM_ITERATION, ITemplateTypeIdentifiers.ITERATION) });
      // The summary includes the test name so that the substring search on the content finds this
      // item and no other.
      IWorkItem item1 = createWorkItem("item " + getName());
      IWorkItemWorkingCopyManager manager = fgItemClient.getWorkItemWorkingCopyManager();
      try {
         // The working copy must be connected with the full profile before getWorkingCopy returns
         // it for changes.
         manager.connect(item1, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = manager.getWorkingCopy(item1);
         // The due date is the current time from the calendar, kept as a SQL timestamp.
         copy.getWorkItem().setDueDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
         // Saving writes the change to the repository; createTemplate below works from the saved
         // item.
         copy.save(null);
      }
      finally {
         // Disconnecting sits in finally so the working copy is released even when save throws.
         manager.disconnect(item1);
      }
      fTestObj.createTemplate(target, Arrays.asList(new IWorkItem[] { item1 }), null);
      IWorkItemTemplateHandle handle = fTestObj.getTemplateHandle(target.getId(), fgProjectArea, null);
      target.setOwner(handle.getOwner());
      IWorkItemTemplate actual = fTestObj.fetchTemplate(handle, null);
      assertEquals(target, handle);
      assertNotNull(actual.getContent());
      assertValidXML(actual.getContent());
      assertTrue(actual.getContent().indexOf("item " + getName()) > -1);
      // The content must contain the template identifier string for the due date attribute, which
      // shows the attribute was exported.
      assertTrue(actual.getContent().indexOf(ITemplateAttributeIdentifiers.WORKITEM_DUE_DATE.getStringIdentifier()) > -1);
   }


   /**
    * Checks that a single tag on the source item appears in the template content, together with
    * the tags attribute identifier.
    */
   public void testCreateTemplate_Tags1() throws Exception {
      WorkItemTemplateHandle target = createTestHandle();
      target.setName("template " + getName());
      IWorkItem item1 = createWorkItem("item " + getName());
      IWorkItemWorkingCopyManager manager = fgItemClient.getWorkItemWorkingCopyManager();
      try {
         manager.connect(item1, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = manager.getWorkingCopy(item1);
         // One tag, "t1", is stored through the list-based tag setter.
         copy.getWorkItem().setTags2(Arrays.asList("t1"));
         copy.save(null);
      }
      finally {
         manager.disconnect(item1);
      }
      fTestObj.createTemplate(target, Arrays.asList(new IWorkItem[] { item1 }), null);
      IWorkItemTemplateHandle handle = fTestObj.getTemplateHandle(target.getId(), fgProjectArea, null);
      target.setOwner(handle.getOwner());
      IWorkItemTemplate actual = fTestObj.fetchTemplate(handle, null);
      assertEquals(target, handle);
      assertNotNull(actual.getContent());
      assertValidXML(actual.getContent());
      // The summary is compared as plain text because the content carries the text, not the HTML
      // form of the summary.
      assertTrue(actual.getContent().indexOf(item1.getHTMLSummary().getPlainText()) > -1);
      assertTrue(actual.getContent().indexOf(ITemplateAttributeIdentifiers.WORKITEM_TAGS.getStringIdentifier()) > -1);
      assertTrue(actual.getContent().indexOf("t1") > -1);
   }


   /**
    * Checks tags in the content, starting from one list entry that itself contains commas.
    */
   public void testCreateTemplate_Tags2() throws Exception {
      WorkItemTemplateHandle target = createTestHandle();
      target.setName("template " + getName());
      IWorkItem item1 = createWorkItem("item " + getName());
      IWorkItemWorkingCopyManager manager = fgItemClient.getWorkItemWorkingCopyManager();
      try {
         manager.connect(item1, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = manager.getWorkingCopy(item1);
         // The list has a single element, the string "t1, t2, t3, t4", not four separate tags.
         copy.getWorkItem().setTags2(Arrays.asList("t1, t2, t3, t4"));
         copy.save(null);
      }
      finally {
         manager.disconnect(item1);
      }
      fTestObj.createTemplate(target, Arrays.asList(new IWorkItem[] { item1 }), null);
      IWorkItemTemplateHandle handle = fTestObj.getTemplateHandle(target.getId(), fgProjectArea, null);
      target.setOwner(handle.getOwner());
      IWorkItemTemplate actual = fTestObj.fetchTemplate(handle, null);
      assertEquals(target, handle);
      assertNotNull(actual.getContent());
      assertValidXML(actual.getContent());
      assertTrue(actual.getContent().indexOf(item1.getHTMLSummary().getPlainText()) > -1);
      assertTrue(actual.getContent().indexOf(ITemplateAttributeIdentifiers.WORKITEM_TAGS.getStringIdentifier()) > -1);
      // Each of these four checks is a substring search, so all pass if the single comma-separated
      // string appears in the content.
      assertTrue(actual.getContent().indexOf("t1") > -1);
      assertTrue(actual.getContent().indexOf("t2") > -1);
      assertTrue(actual.getContent().indexOf("t3") > -1);
      assertTrue(actual.getContent().indexOf("t4") > -1);
   }


   /**
    * Checks that an owner set on the source item is written under the owner attribute identifier.
    */
   public void testCreateTemplate_Owner1() throws Exception {
      WorkItemTemplateHandle target = createTestHandle();
      target.setName("template " + getName());
      IWorkItem item1 = createWorkItem("item " + getName());
      IWorkItemWorkingCopyManager manager = fgItemClient.getWorkItemWorkingCopyManager();
      try {
         manager.connect(item1, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = manager.getWorkingCopy(item1);
         // The first project area member becomes the owner; the fixture guarantees it exists.
         copy.getWorkItem().setOwner(fgProjectArea.getMembers()[0]);
         copy.save(null);
      }
      finally {
         manager.disconnect(item1);
      }
      fTestObj.createTemplate(target, Arrays.asList(new IWorkItem[] { item1 }), null);
      IWorkItemTemplateHandle handle = fTestObj.getTemplateHandle(target.getId(), fgProjectArea, null);
      target.setOwner(handle.getOwner());
      IWorkItemTemplate actual = fTestObj.fetchTemplate(handle, null);
      assertEquals(target, handle);
      assertNotNull(actual.getContent());
      assertValidXML(actual.getContent());
      assertTrue(actual.getContent().indexOf(item1.getHTMLSummary().getPlainText()) > -1);
      assertTrue(actual.getContent().indexOf(ITemplateAttributeIdentifiers.WORKITEM_OWNER.getStringIdentifier()) > -1);
   }


   /**
    * Checks that one subscriber on the source item makes the subscriptions attribute appear in the
    * content.
    */
   public void testCreateTemplate_Subscribers1() throws Exception {
      WorkItemTemplateHandle target = createTestHandle();
      target.setName("template " + getName());
      IWorkItem item1 = createWorkItem("item " + getName());
      IWorkItemWorkingCopyManager manager = fgItemClient.getWorkItemWorkingCopyManager();
      try {
         manager.connect(item1, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = manager.getWorkingCopy(item1);
         // Subscribers are added by changing the subscription collection of the working copy item
         // directly.
         copy.getWorkItem().getSubscriptions().add(fgProjectArea.getMembers()[0]);
         copy.save(null);
      }
      finally {
         manager.disconnect(item1);
      }
      fTestObj.createTemplate(target, Arrays.asList(new IWorkItem[] { item1 }), null);
      IWorkItemTemplateHandle handle = fTestObj.getTemplateHandle(target.getId(), fgProjectArea, null);
      target.setOwner(handle.getOwner());
      IWorkItemTemplate actual = fTestObj.fetchTemplate(handle, null);
      assertEquals(target, handle);
      assertNotNull(actual.getContent());
      assertValidXML(actual.getContent());
      assertTrue(actual.getContent().indexOf(item1.getHTMLSummary().getPlainText()) > -1);
      assertTrue(actual.getContent().indexOf(ITemplateAttributeIdentifiers.WORKITEM_SUBSCRIPTIONS.getStringIdentifier()) > -1);
   }


   /**
    * Same as the single-subscriber case but with both project area members subscribed.
    */
   public void testCreateTemplate_Subscribers2() throws Exception {
      WorkItemTemplateHandle target = createTestHandle();
      target.setName("template " + getName());
      IWorkItem item1 = createWorkItem("item " + getName());
      IWorkItemWorkingCopyManager manager = fgItemClient.getWorkItemWorkingCopyManager();
      try {
         manager.connect(item1, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = manager.getWorkingCopy(item1);
         copy.getWorkItem().getSubscriptions().add(fgProjectArea.getMembers()[0]);
         copy.getWorkItem().getSubscriptions().add(fgProjectArea.getMembers()[1]);
         copy.save(null);
      }
      finally {
         manager.disconnect(item1);
      }
      fTestObj.createTemplate(target, Arrays.asList(new IWorkItem[] { item1 }), null);
      IWorkItemTemplateHandle handle = fTestObj.getTemplateHandle(target.getId(), fgProjectArea, null);
      target.setOwner(handle.getOwner());
      IWorkItemTemplate actual = fTestObj.fetchTemplate(handle, null);
      assertEquals(target, handle);
      assertNotNull(actual.getContent());
      assertValidXML(actual.getContent());
      assertTrue(actual.getContent().indexOf(item1.getHTMLSummary().getPlainText()) > -1);
      assertTrue(actual.getContent().indexOf(ITemplateAttributeIdentifiers.WORKITEM_SUBSCRIPTIONS.getStringIdentifier()) > -1);
   }


   /**
    * Checks that a planned-for iteration on the source item makes the iteration attribute appear
    * in the content.
    */
   public void testCreateTemplate_Iteration1() throws Exception {
      WorkItemTemplateHandle target = createTestHandle();
      target.setName("template " + getName());
      // The first iteration handle in the project area's structure is used; findIteration fails
      // the test if there is none.
      IIterationHandle expected = findIteration();
      IWorkItem item1 = createWorkItem("item " + getName());
      IWorkItemWorkingCopyManager manager = fgItemClient.getWorkItemWorkingCopyManager();
      try {
         manager.connect(item1, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = manager.getWorkingCopy(item1);
         // The iteration is set as the item's target.
         copy.getWorkItem().setTarget(expected);
         copy.save(null);
      }
      finally {
         manager.disconnect(item1);
      }
      fTestObj.createTemplate(target, Arrays.asList(new IWorkItem[] { item1 }), null);
      IWorkItemTemplateHandle handle = fTestObj.getTemplateHandle(target.getId(), fgProjectArea, null);
      target.setOwner(handle.getOwner());
      IWorkItemTemplate actual = fTestObj.fetchTemplate(handle, null);
      assertEquals(target, handle);
      assertNotNull(actual.getContent());
      assertValidXML(actual.getContent());
      assertTrue(actual.getContent().indexOf(item1.getHTMLSummary().getPlainText()) > -1);
      assertTrue(actual.getContent().indexOf(ITemplateAttributeIdentifiers.WORKITEM_ITERATION.getStringIdentifier()) > -1);
   }


   /**
    * Checks that an estimate stored as duration 100 leads to the duration attribute in the
    * content.
    */
   public void testCreateTemplate_Estimate1() throws Exception {
      WorkItemTemplateHandle target = createTestHandle();
      target.setName("template " + getName());
      IWorkItem item1 = createWorkItem("item " + getName());
      IWorkItemWorkingCopyManager manager = fgItemClient.getWorkItemWorkingCopyManager();
      try {
         manager.connect(item1, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = manager.getWorkingCopy(item1);
         copy.getWorkItem().setDuration(100);
         copy.save(null);
      }
      finally {
         manager.disconnect(item1);
      }
      fTestObj.createTemplate(target, Arrays.asList(new IWorkItem[] { item1 }), null);
      IWorkItemTemplateHandle handle = fTestObj.getTemplateHandle(target.getId(), fgProjectArea, null);
      target.setOwner(handle.getOwner());
      IWorkItemTemplate actual = fTestObj.fetchTemplate(handle, null);
      assertEquals(target, handle);
      assertNotNull(actual.getContent());
      assertValidXML(actual.getContent());
      assertTrue(actual.getContent().indexOf(item1.getHTMLSummary().getPlainText()) > -1);
      assertTrue(actual.getContent().indexOf(ITemplateAttributeIdentifiers.WORKITEM_DURATION.getStringIdentifier()) > -1);
   }


   /**
    * Checks the corrected estimate attribute in the content, with an estimate of 100 and a
    * corrected estimate of 200.
    */
   public void testCreateTemplate_Correction1() throws Exception {
      WorkItemTemplateHandle target = createTestHandle();
      target.setName("template " + getName());
      IWorkItem item1 = createWorkItem("item " + getName());
      IWorkItemWorkingCopyManager manager = fgItemClient.getWorkItemWorkingCopyManager();
      try {
         manager.connect(item1, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = manager.getWorkingCopy(item1);
         // The working copy item is cast to the internal WorkItem type, where the corrected
         // estimate setter is called.
         WorkItem copyItem = (WorkItem)copy.getWorkItem();
         copyItem.setDuration(100);
         copyItem.setCorrectedEstimate(200);
         copy.save(null);
      }
      finally {
         manager.disconnect(item1);
      }
      fTestObj.createTemplate(target, Arrays.asList(new IWorkItem[] { item1 }), null);
      IWorkItemTemplateHandle handle = fTestObj.getTemplateHandle(target.getId(), fgProjectArea, null);
      target.setOwner(handle.getOwner());
      IWorkItemTemplate actual = fTestObj.fetchTemplate(handle, null);
      assertEquals(target, handle);
      assertNotNull(actual.getContent());
      assertValidXML(actual.getContent());
      assertTrue(actual.getContent().indexOf(item1.getHTMLSummary().getPlainText()) > -1);
      assertTrue(actual.getContent().indexOf(ITemplateAttributeIdentifiers.WORKITEM_CORRECTED_ESTIMATE.getStringIdentifier()) > -1);
   }


   /**
    * Checks that a time spent of 100, set alongside an estimate of 100 and a corrected estimate of
    * 200, leads to the time spent attribute in the content.
    */
   public void testCreateTemplate_TimeSpent1() throws Exception {
      WorkItemTemplateHandle target = createTestHandle();
      target.setName("template " + getName());
      IWorkItem item1 = createWorkItem("item " + getName());
      IWorkItemWorkingCopyManager manager = fgItemClient.getWorkItemWorkingCopyManager();
      try {
         manager.connect(item1, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = manager.getWorkingCopy(item1);
         WorkItem copyItem = (WorkItem)copy.getWorkItem();
         copyItem.setDuration(100);
         copyItem.setCorrectedEstimate(200);
         copyItem.setTimeSpent(100);
         copy.save(null);
      }
      finally {
         manager.disconnect(item1);
      }
      fTestObj.createTemplate(target, Arrays.asList(new IWorkItem[] { item1 }), null);
      IWorkItemTemplateHandle handle = fTestObj.getTemplateHandle(target.getId(), fgProjectArea, null);
      target.setOwner(handle.getOwner());
      IWorkItemTemplate actual = fTestObj.fetchTemplate(handle, null);
      assertEquals(target, handle);
      assertNotNull(actual.getContent());
      assertValidXML(actual.getContent());
      assertTrue(actual.getContent().indexOf(item1.getHTMLSummary().getPlainText()) > -1);
      assertTrue(actual.getContent().indexOf(ITemplateAttributeIdentifiers.WORKITEM_TIME_SPENT.getStringIdentifier()) > -1);
   }


   /**
    * Checks that an approval with one approver is exported: the descriptor name and the approvals
    * identifier must both be in the content.
    */
   public void testCreateTemplate_Approvals1() throws Exception {
      WorkItemTemplateHandle target = createTestHandle();
      target.setName("template " + getName());
      IWorkItem item1 = createWorkItem("item " + getName());
      IWorkItemWorkingCopyManager manager = fgItemClient.getWorkItemWorkingCopyManager();
      // Declared outside the try so the descriptor created inside the working copy block is kept
      // as a local reference.
      ApprovalDescriptor expected = null;
      try {
         manager.connect(item1, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = manager.getWorkingCopy(item1);
         // A descriptor of the plain approval type named "Test Approval" is created on the working
         // copy's approvals; its id ties approvals to it.
         expected =
            (ApprovalDescriptor)copy.getWorkItem().getApprovals().createDescriptor(
               WorkItemApprovals.APPROVAL_TYPE.getIdentifier(), "Test Approval");
         // A pending approval for member 0 is attached to the descriptor through its id, built by
         // createApproval.
         copy.getWorkItem().getApprovals().add(createApproval(fgProjectArea.getMembers()[0], expected.getId()));
         copy.save(null);
      }
      finally {
         manager.disconnect(item1);
      }
      // A singleton list of the one source item; the cast gives the list the IWorkItem element
      // type createTemplate expects.
      fTestObj.createTemplate(target, Collections.singletonList((IWorkItem)item1), null);
      IWorkItemTemplateHandle handle = fTestObj.getTemplateHandle(target.getId(), fgProjectArea, null);
      target.setOwner(handle.getOwner());
      IWorkItemTemplate actual = fTestObj.fetchTemplate(handle, null);
      assertEquals(target, handle);
      assertNotNull(actual.getContent());
      assertValidXML(actual.getContent());
      // The expected name is read from the first descriptor of item1's own approvals and searched
      // as a substring of the content.
      assertTrue(actual.getContent().indexOf(((IApprovalDescriptor)item1.getApprovals().getDescriptors().get(0)).getName()) > -1);
      assertTrue(actual.getContent().indexOf(ITemplateAttributeIdentifiers.WORKITEM_APPROVALS.getStringIdentifier()) > -1);
   }


   /**
    * Checks approval export with one descriptor and two approvers, members 0 and 1.
    */
   public void testCreateTemplate_Approvals2() throws Exception {
      IWorkItem item1 = createWorkItem("item " + getName());
      WorkItemTemplateHandle target = createTestHandle();
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();
      ApprovalDescriptor expected = null;
      try {
         man.connect(item1, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(item1);
         expected =
            (ApprovalDescriptor)copy.getWorkItem().getApprovals().createDescriptor(
               WorkItemApprovals.APPROVAL_TYPE.getIdentifier(), "Test Approval");
         copy.getWorkItem().getApprovals().add(createApproval(fgProjectArea.getMembers()[0], expected.getId()));
         // The second approval points at the same descriptor id, so both approvers share one
         // descriptor.
         copy.getWorkItem().getApprovals().add(createApproval(fgProjectArea.getMembers()[1], expected.getId()));
         copy.save(null);
      }
      finally {
         man.disconnect(item1);
      }
      fTestObj.createTemplate(target, Collections.singletonList((IWorkItem)item1), null);
      IWorkItemTemplateHandle handle = fTestObj.getTemplateHandle(target.getId(), fgProjectArea, null);
      target.setOwner(handle.getOwner());
      IWorkItemTemplate actual = fTestObj.fetchTemplate(handle, null);
      assertEquals(target, handle);
      assertNotNull(actual.getContent());
      assertValidXML(actual.getContent());
      assertTrue(actual.getContent().indexOf(((IApprovalDescriptor)item1.getApprovals().getDescriptors().get(0)).getName()) > -1);
      assertTrue(actual.getContent().indexOf(ITemplateAttributeIdentifiers.WORKITEM_APPROVALS.getStringIdentifier()) > -1);
   }


   /**
    * Checks approval export with two descriptors, one approver each.
    */
   public void testCreateTemplate_Approvals3() throws Exception {
      IWorkItem item1 = createWorkItem("item " + getName());
      WorkItemTemplateHandle target = createTestHandle();
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();
      ApprovalDescriptor expected1 = null;
      ApprovalDescriptor expected2 = null;
      try {
         man.connect(item1, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(item1);
         expected1 =
            (ApprovalDescriptor)copy.getWorkItem().getApprovals().createDescriptor(
               WorkItemApprovals.APPROVAL_TYPE.getIdentifier(), "Test Approval1");
         copy.getWorkItem().getApprovals().add(createApproval(fgProjectArea.getMembers()[0], expected1.getId()));
         // The second descriptor is created before its approval is added, so it has its own id.
         expected2 =
            (ApprovalDescriptor)copy.getWorkItem().getApprovals().createDescriptor(
               WorkItemApprovals.APPROVAL_TYPE.getIdentifier(), "Test Approval2");
         copy.getWorkItem().getApprovals().add(createApproval(fgProjectArea.getMembers()[1], expected2.getId()));
         copy.save(null);
      }
      finally {
         man.disconnect(item1);
      }
      fTestObj.createTemplate(target, Collections.singletonList((IWorkItem)item1), null);
      IWorkItemTemplateHandle handle = fTestObj.getTemplateHandle(target.getId(), fgProjectArea, null);
      target.setOwner(handle.getOwner());
      IWorkItemTemplate actual = fTestObj.fetchTemplate(handle, null);
      assertEquals(target, handle);
      assertNotNull(actual.getContent());
      assertValidXML(actual.getContent());
      assertTrue(actual.getContent().indexOf(((IApprovalDescriptor)item1.getApprovals().getDescriptors().get(0)).getName()) > -1);
      // The second descriptor name is read by index 1, which assumes the descriptors keep the
      // order they were created in.
      assertTrue(actual.getContent().indexOf(((IApprovalDescriptor)item1.getApprovals().getDescriptors().get(1)).getName()) > -1);
      assertTrue(actual.getContent().indexOf(ITemplateAttributeIdentifiers.WORKITEM_APPROVALS.getStringIdentifier()) > -1);
   }


   /**
    * Checks that one comment is exported: the comments identifier and the comment text must both
    * be in the content.
    */
   public void testCreateTemplate_Comments1() throws Exception {
      IWorkItem item1 = createWorkItem("item " + getName());
      WorkItemTemplateHandle target = createTestHandle();
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();
      IComment expected = null;
      try {
         man.connect(item1, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(item1);
         // The comment is authored by member 0 and its body is built from plain text.
         expected =
            copy.getWorkItem().getComments().createComment(fgProjectArea.getMembers()[0],
               XMLString.createFromPlainText("Comments One"));
         // Creating a comment does not add it; append places it on the working copy item.
         copy.getWorkItem().getComments().append(expected);
         copy.save(null);
      }
      finally {
         man.disconnect(item1);
      }
      fTestObj.createTemplate(target, Collections.singletonList((IWorkItem)item1), null);
      IWorkItemTemplateHandle handle = fTestObj.getTemplateHandle(target.getId(), fgProjectArea, null);
      target.setOwner(handle.getOwner());
      IWorkItemTemplate actual = fTestObj.fetchTemplate(handle, null);
      assertEquals(target, handle);
      assertNotNull(actual.getContent());
      assertValidXML(actual.getContent());
      assertTrue(actual.getContent().indexOf(ITemplateAttributeIdentifiers.WORKITEM_COMMENTS.getStringIdentifier()) > -1);
      // The expected text is the plain text of the first comment read from item1 and is searched
      // as a substring.
      assertTrue(actual.getContent().indexOf(item1.getComments().getContents()[0].getHTMLContent().getPlainText()) > -1);
   }


   /**
    * Checks two comments by different authors; both texts must be found in the content.
    */
   public void testCreateTemplate_Comments2() throws Exception {
      IWorkItem item1 = createWorkItem("item " + getName());
      WorkItemTemplateHandle target = createTestHandle();
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();
      IComment expected1 = null;
      IComment expected2 = null;
      try {
         man.connect(item1, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(item1);
         expected1 =
            copy.getWorkItem().getComments().createComment(fgProjectArea.getMembers()[0],
               XMLString.createFromPlainText("Comments One"));
         copy.getWorkItem().getComments().append(expected1);
         expected2 =
            copy.getWorkItem().getComments().createComment(fgProjectArea.getMembers()[1],
               XMLString.createFromPlainText("Comments Two"));
         // The second comment is appended after the first, so index 1 below refers to it.
         copy.getWorkItem().getComments().append(expected2);
         copy.save(null);
      }
      finally {
         man.disconnect(item1);
      }
      fTestObj.createTemplate(target, Collections.singletonList((IWorkItem)item1), null);
      IWorkItemTemplateHandle handle = fTestObj.getTemplateHandle(target.getId(), fgProjectArea, null);
      target.setOwner(handle.getOwner());
      IWorkItemTemplate actual = fTestObj.fetchTemplate(handle, null);
      assertEquals(target, handle);
      assertNotNull(actual.getContent());
      assertValidXML(actual.getContent());
      assertTrue(actual.getContent().indexOf(ITemplateAttributeIdentifiers.WORKITEM_COMMENTS.getStringIdentifier()) > -1);
      assertTrue(actual.getContent().indexOf(item1.getComments().getContents()[0].getHTMLContent().getPlainText()) > -1);
      assertTrue(actual.getContent().indexOf(item1.getComments().getContents()[1].getHTMLContent().getPlainText()) > -1);
   }


   /**
    * A created template must appear in the list of handles for the project area; contains relies
    * on handle equality.
    */
   public void testGetTemplateHandles1() throws Exception {
      WorkItemTemplateHandle target = createTestHandle();
      fTestObj.createTemplate(target, Collections.<IWorkItem> emptyList(), null);
      List<IWorkItemTemplateHandle> actual = fTestObj.getTemplateHandles(fgProjectArea, null);
      assertTrue(actual.contains(target));
   }


   /**
    * Two templates created one after the other must both appear in the project area's handle list.
    */
   public void testGetTemplateHandles2() throws Exception {
      WorkItemTemplateHandle target1 = createTestHandle();
      fTestObj.createTemplate(target1, Collections.<IWorkItem> emptyList(), null);
      WorkItemTemplateHandle target2 = createTestHandle();
      fTestObj.createTemplate(target2, Collections.<IWorkItem> emptyList(), null);
      List<IWorkItemTemplateHandle> actual = fTestObj.getTemplateHandles(fgProjectArea, null);
      assertTrue(actual.contains(target1));
      assertTrue(actual.contains(target2));
   }


   /**
    * Fetching with a null handle must raise an assertion failure.
    */
   public void testFetchTemplate1() throws Exception {
      try {
         fTestObj.fetchTemplate(null, null);
         fail();
      }
      catch (AssertionFailedException e) {
         // failure expected
      }
   }


   /**
    * An identifier freshly generated but never used for a template must fetch as null; a
    * repository exception here fails the test.
    */
   public void testFetchTemplate2() throws Exception {
      String unknownID = fTestObj.createTemplateIdentifier(fgProjectArea, null);
      try {
         assertNull(fTestObj.fetchTemplate(new WorkItemTemplateHandle(unknownID, fgProjectArea), null));
      }
      catch (TeamRepositoryException e) {
         fail();
      }
   }


   /**
    * Fetching a created empty template must return a template equal to one built from the same
    * handle, with non-null content.
    */
   public void testFetchTemplate3() throws Exception {
      IWorkItemTemplateHandle target = createTestHandle();
      fTestObj.createTemplate(target, Collections.<IWorkItem> emptyList(), null);
      IWorkItemTemplate actual = fTestObj.fetchTemplate(target, null);
      assertNotNull(actual);
      // The expected value wraps the same handle, so equality is on the template's handle data,
      // not on its content.
      assertEquals(new WorkItemTemplate(target), actual);
      assertNotNull(actual.getContent());
   }

   
   /**
    * Instantiating a template made from no work items must return an empty array rather than null.
    */
   public void testInstantiateTemplate_Plain1() throws Exception {
      IWorkItemTemplateHandle target = createTestHandle();
      fTestObj.createTemplate(target, Collections.<IWorkItem>emptyList(), null);
      // No variable values are supplied; the map is empty and typed for the call.
      int[] actual = fTestObj.instantiateTemplate(target, Collections.<IAttributeVariable, Object> emptyMap(), null);
      assertNotNull(actual);
      assertTrue(actual.length == 0);
   }
   
   
   /**
    * A declared category variable with no supplied value still produces an empty result when the
    * template holds no work items.
    */
   public void testInstantiateTemplate_Plain2() throws Exception {
      WorkItemTemplateHandle target = createTestHandle();
      target.addVariables(new IAttributeVariable[] {
         new AttributeVariable(ITemplateAttributeIdentifiers.WORKITEM_CATEGORY, ITemplateTypeIdentifiers.CATEGORY)
      });
      fTestObj.createTemplate(target, Collections.<IWorkItem>emptyList(), null);
      int[] actual = fTestObj.instantiateTemplate(target, Collections.<IAttributeVariable, Object> emptyMap(), null);
      assertNotNull(actual);
      assertTrue(actual.length == 0);
   }
   
   
   /**
    * Imports hand-written XML whose only work item element has a type name not known to the
    * project, then expects instantiation to fail.
    */
   public void testInstantiateTemplate_Plain_CustomWorkItemType1() throws Exception {
      // The generated identifier is written into the XML below, so the content matches the
      // identifier of the template object.
      String templateID = fTestObj.createTemplateIdentifier(fgProjectArea, null);
      // The XML holds an identifier, title, description, owner reference and one work item element
      // with a title inside a workItems element.
      String templateContent = 
         "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
      
         "<rtc_cm:WorkItemTemplate " +
         "\txmlns:rtc_cm=\"http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/\"" +
         "\txmlns:dc=\"http://purl.org/dc/terms/\"" +
         "\txmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"" +
         "\txmlns:oslc_cm=\"http://open-services.net/xmlns/cm/1.0/\">"
         + "<dc:identifier>" + templateID + "</dc:identifier>"
         + "<dc:title>t</dc:title>"
         + "<dc:description>d</dc:description>"
         + "<rtc_cm:ownedBy rdf:resource=\"jsmith\"/>"
         + "<rtc_cm:workItems>"
         + "<rtc_cm:foo rdf:ID=\"item0\">" // instead of defect
         + "\t<dc:title>hurra</dc:title>"
         + "</rtc_cm:foo>"
         + "</rtc_cm:workItems>"
         + "</rtc_cm:WorkItemTemplate>";
      
      // The template object is built from the same identifier and project area before the XML is
      // set as its content.
      WorkItemTemplate target = new WorkItemTemplate(templateID, fgProjectArea);
      target.setContent(templateContent);
      
      // The import is expected to succeed; the false argument is the import's boolean option.
      fTestObj.importTemplate(target, false, null);
      
      try {
         fTestObj.instantiateTemplate(target, Collections.<IAttributeVariable, Object> emptyMap(), null);
         fail();
      } catch (TeamRepositoryException e) {
         // failure expected: rtc_cm:foo is not defined
      }
   }
   
   
   /**
    * Round trip for a single tag: the first created work item must carry the same tag list as the
    * source item.
    */
   public void testInstantiateTemplate_Plain_Tags1() throws Exception {
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItem target = createWorkItem("item " + getName());
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();
      try {
         man.connect(target, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(target);
         copy.getWorkItem().setTags2(Collections.singletonList("foo"));
         copy.save(null);
      }
      finally {
         man.disconnect(target);
      }
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      
      // The returned ids are for the newly created work items; with one source item, index 0 is
      // its copy.
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      // The copy is loaded by id with the full profile so that every compared attribute is
      // available.
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      // Tag lists are compared with list equality, so order and every entry must match.
      assertEquals(target.getTags2(), actual.getTags2());
      
   }
   
   
   /**
    * Round trip for a tag list of three entries, one of which contains a comma.
    */
   public void testInstantiateTemplate_Plain_Tags2() throws Exception {
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItem target = createWorkItem("item " + getName());
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();
      try {
         man.connect(target, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(target);
         // The middle entry "bar, zip" is one list element; equality below requires it to come
         // back unsplit.
         copy.getWorkItem().setTags2(Arrays.asList("foo", "bar, zip", "zap"));
         copy.save(null);
      }
      finally {
         man.disconnect(target);
      }
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(target.getTags2(), actual.getTags2());
   }
   
   
   /**
    * Round trip for a due date set to the current time.
    */
   public void testInstantiateTemplate_Plain_DueDate1() throws Exception {
      Timestamp expected = new Timestamp(Calendar.getInstance().getTimeInMillis());
      IWorkItem target = createWorkItem("item " + getName());
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();      
      try {
         man.connect(target, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(target);
         copy.getWorkItem().setDueDate(expected);
         copy.save(null);
      }
      finally {
         man.disconnect(target);
      }
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      // Timestamp equality compares to the millisecond, so the due date must survive export and
      // import without losing precision.
      assertEquals(expected, actual.getDueDate());
   }
   
   
   /**
    * Round trip for the owner, member 0 of the project area.
    */
   public void testInstantiateTemplate_Plain_Owner1() throws Exception {
      IWorkItem target = createWorkItem("item " + getName());
      IContributorHandle expected = fgProjectArea.getMembers()[0];
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();      
      try {
         man.connect(target, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(target);
         copy.getWorkItem().setOwner(expected);
         copy.save(null);
      }
      finally {
         man.disconnect(target);
      }
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      // Owners are compared by item id, so a different handle object for the same contributor
      // still passes.
      assertEquals(expected.getItemId(), actual.getOwner().getItemId());
   }

   
   /**
    * Round trip for one subscriber, member 0.
    */
   public void testInstantiateTemplate_Plain_Subscribers1() throws Exception {
      IWorkItem target = createWorkItem("item " + getName());
      IContributorHandle expected = fgProjectArea.getMembers()[0];
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();      
      try {
         man.connect(target, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(target);
         copy.getWorkItem().getSubscriptions().add(expected);
         copy.save(null);
      }
      finally {
         man.disconnect(target);
      }
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      // Membership is checked with contains on the subscription collection, using the original
      // contributor handle.
      assertTrue(actual.getSubscriptions().contains(expected));
   }
   
   
   /**
    * Round trip for two subscribers; both members must be found on the copy.
    */
   public void testInstantiateTemplate_Plain_Subscribers2() throws Exception {
      IWorkItem target = createWorkItem("item " + getName());
      IContributorHandle expected1 = fgProjectArea.getMembers()[0];
      IContributorHandle expected2 = fgProjectArea.getMembers()[1];
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();      
      try {
         man.connect(target, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(target);
         copy.getWorkItem().getSubscriptions().add(expected1);
         copy.getWorkItem().getSubscriptions().add(expected2);
         copy.save(null);
      }
      finally {
         man.disconnect(target);
      }
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertTrue(actual.getSubscriptions().contains(expected1));
      assertTrue(actual.getSubscriptions().contains(expected2));
   }
   
   
   /**
    * Round trip for the planned-for iteration.
    */
   public void testInstantiateTemplate_Plain_Iteration1() throws Exception {
      IWorkItem target = createWorkItem("item " + getName());
      IIterationHandle expected = findIteration();
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();      
      try {
         man.connect(target, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(target);
         copy.getWorkItem().setTarget(expected);
         copy.save(null);
      }
      finally {
         man.disconnect(target);
      }
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      // The target is checked for null first so that a missing iteration fails with an assertion
      // rather than a null pointer.
      assertNotNull(actual.getTarget());
      assertEquals(expected.getItemId(), actual.getTarget().getItemId());
   }
   
   
   /**
    * Round trip for an estimate stored as a duration of 100.
    */
   public void testInstantiateTemplate_Plain_Estimate1() throws Exception {
      IWorkItem target = createWorkItem("item " + getName());
      long expected = 100;
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();      
      try {
         man.connect(target, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(target);
         copy.getWorkItem().setDuration(expected);
         copy.save(null);
      }
      finally {
         man.disconnect(target);
      }
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      // Both sides are long values, so the comparison is numeric.
      assertEquals(expected, actual.getDuration());
   }
   
   
   /**
    * Round trip for a corrected estimate of 200 with no duration set.
    */
   public void testInstantiateTemplate_Plain_Correction1() throws Exception {
      IWorkItem target = createWorkItem("item " + getName());
      long expected = 200;
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();      
      try {
         man.connect(target, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(target);
         WorkItem copyItem = (WorkItem)copy.getWorkItem();
         copyItem.setCorrectedEstimate(expected);
         copy.save(null);
      }
      finally {
         man.disconnect(target);
      }
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      // The copy is cast to the internal WorkItem type to read the corrected estimate.
      assertEquals(expected, ((WorkItem)actual).getCorrectedEstimate());
   }
   
   
   /**
    * Round trip for a time spent of 100 set on its own.
    */
   public void testInstantiateTemplate_Plain_TimeSpent1() throws Exception {
      IWorkItem target = createWorkItem("item " + getName());
      long expected = 100;
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();      
      try {
         man.connect(target, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(target);
         WorkItem copyItem = (WorkItem)copy.getWorkItem();
         copyItem.setTimeSpent(expected);
         copy.save(null);
      }
      finally {
         man.disconnect(target);
      }
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(expected, ((WorkItem)actual).getTimeSpent());
   }
   
   
   /**
    * Round trip for the built-in priority attribute with a literal identifier.
    */
   public void testInstantiateTemplate_Plain_Priority1() throws Exception {
      IWorkItem target = createWorkItem("item " + getName());
      // The identifier is typed to IPriority and created from its string id; the literal must be
      // one the project's process accepts.
      Identifier<IPriority> expected = Identifier.create(IPriority.class, "priority.literal.l1");
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();      
      try {
         man.connect(target, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(target);
         WorkItem copyItem = (WorkItem)copy.getWorkItem();
         copyItem.setPriority(expected);
         copy.save(null);
      }
      finally {
         man.disconnect(target);
      }
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      // Identifiers are compared with equals on the copy's priority.
      assertEquals(expected, ((WorkItem)actual).getPriority());
   }
   
   
   /**
    * Round trip for a priority value stored on a custom attribute of type "priority".
    */
   public void testInstantiateTemplate_Plain_Priority2() throws Exception {
      Identifier<IPriority> expected = Identifier.create(IPriority.class, "priority.literal.l1");
      IWorkItemTemplateHandle handle = createTestHandle();
      // The same attribute id is used by the custom priority test below; whichever runs second
      // finds and reuses the attribute created by the first.
      IAttribute attribute = createCustomAttribute("com.example.priority", "priority");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(expected, ((WorkItem)actual).getValue(attribute));
   }
   
   
   /**
    * Round trip for the built-in severity attribute with a literal identifier.
    */
   public void testInstantiateTemplate_Plain_Severity1() throws Exception {
      IWorkItem target = createWorkItem("item " + getName());
      Identifier<ISeverity> expected = Identifier.create(ISeverity.class, "severty.literal.l1");
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();      
      try {
         man.connect(target, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(target);
         WorkItem copyItem = (WorkItem)copy.getWorkItem();
         copyItem.setSeverity(expected);
         copy.save(null);
      }
      finally {
         man.disconnect(target);
      }
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(expected, ((WorkItem)actual).getSeverity());
   }
   
   
   /**
    * Round trip for a custom small string attribute; the value is compared with equals after
    * reload.
    */
   public void testInstantiateTemplate_Plain_CustomSmallString1() throws Exception {
      Object expected = "Small String Test";
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.smallstring", "smallString");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(expected, ((WorkItem)actual).getValue(attribute));
   }
   
   
   /**
    * Round trip for a custom medium string attribute.
    */
   public void testInstantiateTemplate_Plain_CustomMediumString1() throws Exception {
      Object expected = "Medium String Test";
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.mediumstring", "mediumString");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(expected, ((WorkItem)actual).getValue(attribute));
   }
   
   
   /**
    * Round trip for a custom large string attribute, whose type id here is "string".
    */
   public void testInstantiateTemplate_Plain_CustomLargeString1() throws Exception {
      Object expected = "Larget String Test";
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.largestring", "string");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(expected, ((WorkItem)actual).getValue(attribute));
   }
   
   
   /**
    * Round trip for a custom medium HTML attribute; the stored value is the XML text built from
    * plain text, compared as a string.
    */
   public void testInstantiateTemplate_Plain_CustomMediumHtml1() throws Exception {
      Object expected = XMLString.createFromPlainText("Medium HTML TEST").getXMLText();
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.mediumhtml", "mediumHtml");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(expected, ((WorkItem)actual).getValue(attribute));
   }
   
   
   /**
    * Round trip for a custom large HTML attribute, type id "html", with the same plain-text-to-XML
    * value form.
    */
   public void testInstantiateTemplate_Plain_CustomLargeHtml1() throws Exception {
      Object expected = XMLString.createFromPlainText("Large HTML TEST").getXMLText();
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.largehtml", "html");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(expected, ((WorkItem)actual).getValue(attribute));
   }
   
   
   /**
    * Round trip for a custom tags attribute holding a separated string list of three tags; the
    * reloaded value is compared with equals.
    */
   public void testInstantiateTemplate_Plain_CustomTags1() throws Exception {
      Object expected = new SeparatedStringList(Arrays.asList(new String[] { "tag1", "tag2", "tag3" }));
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.tag", "tags");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(expected, ((WorkItem)actual).getValue(attribute));
   }
   
   
   /**
    * Round trip for a custom wiki attribute holding a plain string.
    */
   public void testInstantiateTemplate_Plain_CustomWiki1() throws Exception {
      Object expected = "Test Wiki";
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.wiki", "wiki");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(expected, ((WorkItem)actual).getValue(attribute));
   }
   
   
   /**
    * Round trip for a custom category attribute; the category is created and saved first so the
    * attribute can refer to a stored item.
    */
   public void testInstantiateTemplate_Plain_CustomCategory1() throws Exception {
      ICategory expected = fgItemClient.createCategory(fgProjectArea, "Foo", null);
      fgItemClient.saveCategory(expected, null);
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.category", "category");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      // The helper compares by item id because the reloaded value is a handle, not the category
      // object set on the source.
      assertItemAttributeValue(expected, attribute, actual);
   }
   
   
   /**
    * Round trip for a custom iteration attribute of type "interval", using the first iteration of
    * the project area.
    */
   public void testInstantiateTemplate_Plain_CustomIteration1() throws Exception {
      IIterationHandle expected = findIteration();
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.iteration", "interval");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertItemAttributeValue(expected, attribute, actual);
   }
   
   
   /**
    * Round trip for a custom contributor attribute set to member 0.
    */
   public void testInstantiateTemplate_Plain_CustomContributor1() throws Exception {
      IContributorHandle expected = fgProjectArea.getMembers()[0];
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.contributor", "contributor");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertItemAttributeValue(expected, attribute, actual);
   }
   
   
   /**
    * Round trip for a contributor list holding all project area members; the helper compares ids
    * position by position, so order must be kept.
    */
   public void testInstantiateTemplate_Plain_CustomContributorList1() throws Exception {
      List<IContributorHandle> expected = Arrays.asList(fgProjectArea.getMembers());
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.contributorlist", "contributorList");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertItemAttributeValue(expected, attribute, actual);
   }
   
   
   /**
    * Round trip for a custom deliverable attribute; the saved deliverable replaces the unsaved one
    * so the attribute refers to the stored item.
    */
   public void testInstantiateTemplate_Plain_CustomDeliverable1() throws Exception {
      IDeliverable expected = fgItemClient.createDeliverable(fgProjectArea, getName(), null);
      expected = fgItemClient.saveDeliverable(expected, null);
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.deliverable", "deliverable");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertItemAttributeValue(expected, attribute, actual);
   }
   
   
   /**
    * Round trip for a custom work item attribute pointing at a separate work item that is not part
    * of the template.
    */
   public void testInstantiateTemplate_Plain_CustomWorkItem1() throws Exception {
      IWorkItem expected = createWorkItem("reference4");
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.workitem", "workItem");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertItemAttributeValue(expected, attribute, actual);
   }
   
   
   /**
    * Round trip for a custom list of three work item references, checked in order by item id.
    */
   public void testInstantiateTemplate_Plain_CustomWorkItemList1() throws Exception {
      List<IWorkItem> expected = 
         Arrays.asList(new IWorkItem[] { 
            createWorkItem("reference1"),
            createWorkItem("reference2"),
            createWorkItem("reference3")
         });
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.workitemlist", "workItemList");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertItemAttributeValue(expected, attribute, actual);
   }
   
   
   /**
    * Round trip for a custom process area attribute set to the shared project area.
    */
   public void testInstantiateTemplate_Plain_CustomProcessArea1() throws Exception {
      IProjectArea expected = fgProjectArea;
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.processarea", "processArea");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertItemAttributeValue(expected, attribute, actual);
   }
   
   
   /**
    * Round trip for a custom process area list holding only the shared project area.
    */
   public void testInstantiateTemplate_Plain_CustomProcessAreaList1() throws Exception {
      List<IProjectArea> expected = Collections.singletonList(fgProjectArea);
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.processarealist", "processAreaList");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertItemAttributeValue(expected, attribute, actual);
   }
   
   
   /**
    * Round trip for a custom project area attribute.
    */
   public void testInstantiateTemplate_Plain_CustomProjectArea1() throws Exception {
      IProjectArea expected = fgProjectArea;
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.projectarea", "projectArea");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertItemAttributeValue(expected, attribute, actual);
   }
   
   
   /**
    * Round trip for a custom project area list with one entry.
    */
   public void testInstantiateTemplate_Plain_CustomProjectAreaList1() throws Exception {
      List<IProjectArea> expected = Collections.singletonList(fgProjectArea);
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.projectarealist", "projectAreaList");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertItemAttributeValue(expected, attribute, actual);
   }
   
   
   /**
    * Round trip for a custom team area list built from the project's team areas.
    */
   public void testInstantiateTemplate_Plain_CustomTeamAreaList1() throws Exception {
      List<?> expected = fgProjectArea.getTeamAreas();
      // Guards the fixture: the list must hold the team area created in setUp, otherwise the
      // comparison below would check nothing.
      assertFalse("No team areas found.", expected.isEmpty());
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.teamarealist", "teamAreaList");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertItemAttributeValue(expected, attribute, actual);
   }
   
   
   /**
    * Round trip for a custom team area attribute set to the first team area of the project.
    */
   public void testInstantiateTemplate_Plain_CustomTeamArea1() throws Exception {
      Object expected = fgProjectArea.getTeamAreas().get(0);
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.teamarea", "teamArea");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertItemAttributeValue(expected, attribute, actual);
   }
   
   
   /**
    * Round trip for a custom priority attribute with a different literal than the built-in
    * priority test.
    */
   public void testInstantiateTemplate_Plain_CustomPriority1() throws Exception {
      Identifier<IPriority> expected = Identifier.create(IPriority.class, "priority.literal.l3");
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.priority", "priority");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(expected, ((WorkItem)actual).getValue(attribute));
   }
   
   
   /**
    * Round trip for a custom severity attribute with a severity literal identifier.
    */
   public void testInstantiateTemplate_Plain_CustomSeveriy1() throws Exception {
      Identifier<ISeverity> expected = Identifier.create(ISeverity.class, "severty.literal.l2");
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.severity", "severity");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(expected, ((WorkItem)actual).getValue(attribute));
   }
   
   
   /**
    * Round trip for a custom integer attribute holding 33.
    */
   public void testInstantiateTemplate_Plain_CustomInteger1() throws Exception {
      int expected = 33;
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.integer", "integer");
      // The int is boxed to an Integer when passed as Object, which is why the expected value
      // below is Integer.valueOf(33).
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(Integer.valueOf(expected), ((WorkItem)actual).getValue(attribute));
   }
   
   
   /**
    * Round trip for a custom long attribute holding 111.
    */
   public void testInstantiateTemplate_Plain_CustomLong1() throws Exception {
      long expected = 111L;
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.long", "long");
      // Because of the L suffix the value boxes to a Long; an int literal here would box to
      // Integer and the equals check below would fail against a Long.
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(Long.valueOf(expected), ((WorkItem)actual).getValue(attribute));
   }
   
   
   /**
    * Round trip for a custom boolean attribute holding true, boxed to Boolean.
    */
   public void testInstantiateTemplate_Plain_CustomBoolean1() throws Exception {
      boolean expected = true;
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.boolean", "boolean");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(Boolean.valueOf(expected), ((WorkItem)actual).getValue(attribute));
   }
 
   
   /**
    * Round trip for a custom timestamp attribute set to 1,000,000 milliseconds, which is 1,000
    * seconds after the epoch.
    */
   public void testInstantiateTemplate_Plain_CustomTimestamp1() throws Exception {
      Timestamp expected = new Timestamp(1000000L);
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.timestamp", "timestamp");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(expected, ((WorkItem)actual).getValue(attribute));
   }
   
   
   /**
    * Round trip for an enumeration value on a custom attribute whose type id is "customAttribute",
    * using a literal identifier.
    */
   public void testInstantiateTemplate_Plain_CustomEnumImpact1() throws Exception {
      Object expected = Identifier.create(ILiteral.class, "impact.literal.l4");
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.impact", "customAttribute");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected); 
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(expected, ((WorkItem)actual).getValue(attribute));
   }
   
   
   /**
    * Round trip for an enumeration literal whose identifier string is "100".
    */
   public void testInstantiateTemplate_Plain_CustomEnumComplexity1() throws Exception {
      Object expected = Identifier.create(ILiteral.class, "100");
      IWorkItemTemplateHandle handle = createTestHandle();
      IAttribute attribute = createCustomAttribute("com.example.complexity", "complexity");
      IWorkItem target = createWorkItemWithCustomAttribute(attribute, expected);
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(expected, ((WorkItem)actual).getValue(attribute));
   }
   
   
   /**
    * Round trip for the work item's context id, set to the public context.
    */
   public void testInstantiateTemplate_Plain_ContextUUID1() throws Exception {
      UUID expected = IContext.PUBLIC;
      IWorkItem target = createWorkItem("item " + getName());
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();      
      try {
         man.connect(target, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(target);
         copy.getWorkItem().setContextId(expected);
         copy.save(null);
      }
      finally {
         man.disconnect(target);
      }
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(expected, ((WorkItem)actual).getContextId());
   }

   
   /**
    * Round trip for one approval: the copy must have exactly one descriptor, one approval, and an
    * approval for member 0 under the descriptor.
    */
   public void testInstantiateTemplate_Plain_Approvals1() throws Exception {
      IWorkItem target = createWorkItem("item " + getName());
      IWorkItemTemplateHandle handle = createTestHandle();
      ApprovalDescriptor expected = null;
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();
      try {
         man.connect(target, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(target);
         expected =
            (ApprovalDescriptor)copy.getWorkItem().getApprovals().createDescriptor(
               WorkItemApprovals.APPROVAL_TYPE.getIdentifier(), "Test Approval");
         copy.getWorkItem().getApprovals().add(createApproval(fgProjectArea.getMembers()[0], expected.getId()));
         copy.save(null);
      }
      finally {
         man.disconnect(target);
      }
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      // Counts are checked as well as contents, so duplicated descriptors or approvals on the copy
      // would fail.
      assertEquals(1, actual.getApprovals().getDescriptors().size());
      assertEquals(1, actual.getApprovals().getContents().size());
      // contains takes the descriptor created on the source item and the approver handle, so the
      // copy must keep a matching descriptor and approver.
      assertTrue(actual.getApprovals().contains(expected, fgProjectArea.getMembers()[0]));
   }

   
   /**
    * Round trip for one descriptor with two approvers: one descriptor and two approvals are
    * expected.
    */
   public void testInstantiateTemplate_Plain_Approvals2() throws Exception {
      IWorkItem target = createWorkItem("item " + getName());
      IWorkItemTemplateHandle handle = createTestHandle();
      ApprovalDescriptor expected = null;
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();
      try {
         man.connect(target, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(target);
         expected =
            (ApprovalDescriptor)copy.getWorkItem().getApprovals().createDescriptor(
               WorkItemApprovals.APPROVAL_TYPE.getIdentifier(), "Test Approval");
         copy.getWorkItem().getApprovals().add(createApproval(fgProjectArea.getMembers()[0], expected.getId()));
         copy.getWorkItem().getApprovals().add(createApproval(fgProjectArea.getMembers()[1], expected.getId()));
         copy.save(null);
      }
      finally {
         man.disconnect(target);
      }
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(1, actual.getApprovals().getDescriptors().size());
      assertEquals(2, actual.getApprovals().getContents().size());
      assertTrue(actual.getApprovals().contains(expected, fgProjectArea.getMembers()[0]));
      assertTrue(actual.getApprovals().contains(expected, fgProjectArea.getMembers()[1]));
   }

   
   /**
    * Round trip for two descriptors with one approver each: two descriptors and two approvals,
    * each approver under its own descriptor.
    */
   public void testInstantiateTemplate_Plain_Approvals3() throws Exception {
      IWorkItem target = createWorkItem("item " + getName());
      IWorkItemTemplateHandle handle = createTestHandle();
      ApprovalDescriptor expected1 = null;
      ApprovalDescriptor expected2 = null;
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();
      try {
         man.connect(target, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(target);
         expected1 =
            (ApprovalDescriptor)copy.getWorkItem().getApprovals().createDescriptor(
               WorkItemApprovals.APPROVAL_TYPE.getIdentifier(), "Test Approval1");
         copy.getWorkItem().getApprovals().add(createApproval(fgProjectArea.getMembers()[0], expected1.getId()));
         expected2 =
            (ApprovalDescriptor)copy.getWorkItem().getApprovals().createDescriptor(
               WorkItemApprovals.APPROVAL_TYPE.getIdentifier(), "Test Approval2");
         copy.getWorkItem().getApprovals().add(createApproval(fgProjectArea.getMembers()[1], expected2.getId()));
         copy.save(null);
      }
      finally {
         man.disconnect(target);
      }
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(2, actual.getApprovals().getDescriptors().size());
      assertEquals(2, actual.getApprovals().getContents().size());
      assertTrue(actual.getApprovals().contains(expected1, fgProjectArea.getMembers()[0]));
      assertTrue(actual.getApprovals().contains(expected2, fgProjectArea.getMembers()[1]));
   }

   
   /**
    * Descriptors without approvals must still be copied: two descriptors are expected and no
    * approvals.
    */
   public void testInstantiateTemplate_Plain_ApprovalsWithoutApprovers() throws Exception {
      IWorkItem target = createWorkItem("item " + getName());
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();
      try {
         man.connect(target, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(target);
         // The created descriptors are not kept in variables because only their count is checked.
         copy.getWorkItem().getApprovals().createDescriptor(WorkItemApprovals.APPROVAL_TYPE.getIdentifier(),
            "Test Approval1");
         copy.getWorkItem().getApprovals().createDescriptor(WorkItemApprovals.APPROVAL_TYPE.getIdentifier(),
            "Test Approval2");
         copy.save(null);
      }
      finally {
         man.disconnect(target);
      }
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertEquals(2, actual.getApprovals().getDescriptors().size());
      assertEquals(0, actual.getApprovals().getContents().size());
   }

   
   /**
    * Round trip for one comment: the copy must have exactly one comment with the same HTML
    * content.
    */
   public void testInstantiateTemplate_Plain_Comments1() throws Exception {
      IWorkItem target = createWorkItem("item " + getName());
      IWorkItemTemplateHandle handle = createTestHandle();
      IComment expected1 = null;
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();
      try {
         man.connect(target, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(target);
         expected1 =
            copy.getWorkItem().getComments().createComment(fgProjectArea.getMembers()[0],
               XMLString.createFromPlainText("Comment One"));
         copy.getWorkItem().getComments().append(expected1);
         copy.save(null);
      }
      finally {
         man.disconnect(target);
      }
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertNotNull(actual.getComments());
      assertEquals(1, actual.getComments().getContents().length);
      // Content is compared as HTML, not plain text, so formatting of the comment body must
      // survive the round trip.
      assertEquals(expected1.getHTMLContent(), actual.getComments().getContents()[0].getHTMLContent());
      
   }

   
   /**
    * Round trip for two comments; count and order are both checked.
    */
   public void testInstantiateTemplate_Plain_Comments2() throws Exception {
      IWorkItem target = createWorkItem("item " + getName());
      IWorkItemTemplateHandle handle = createTestHandle();
      IComment expected1 = null;
      IComment expected2 = null;
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();
      try {
         man.connect(target, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(target);
         expected1 =
            copy.getWorkItem().getComments().createComment(fgProjectArea.getMembers()[0],
               XMLString.createFromPlainText("Comment One"));
         copy.getWorkItem().getComments().append(expected1);
         expected2 =
            copy.getWorkItem().getComments().createComment(fgProjectArea.getMembers()[1],
               XMLString.createFromPlainText("Comment Two"));
         copy.getWorkItem().getComments().append(expected2);
         copy.save(null);
      }
      finally {
         man.disconnect(target);
      }
      fTestObj.createTemplate(handle, Collections.singletonList((IWorkItem)target), null);
      int[] actualIDs = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      IWorkItem actual = fgItemClient.findWorkItemById(actualIDs[0], IWorkItem.FULL_PROFILE, null);
      assertNotNull(actual);
      assertNotNull(actual.getComments());
      assertEquals(2, actual.getComments().getContents().length);
      // Index 0 must match the first appended comment and index 1 the second, so the copy keeps
      // comment order.
      assertEquals(expected1.getHTMLContent(), actual.getComments().getContents()[0].getHTMLContent());
      assertEquals(expected2.getHTMLContent(), actual.getComments().getContents()[1].getHTMLContent());
   }

   
   /**
    * Instantiates a two-item template with a category variable supplied at instantiation, then
    * checks every created item got that category.
    */
   public void testInstantiateTemplate1_Variables() throws Exception {
      Map<IAttributeVariable, Object> variableValues = new HashMap<IAttributeVariable, Object>();
      // The category attribute is looked up by its internal identifier string in the shared
      // project area.
      IAttribute attr =
         fgItemClient.findAttribute(fgProjectArea, IInternalAttributeIdentifiers.WORKITEM_CATEGORY
            .getStringIdentifier(), null);
      // A category named "Foo" is created and saved so it can be resolved by name below.
      ICategory category = fgItemClient.createCategory(fgProjectArea, "Foo", null);
      fgItemClient.saveCategory(category, null);
            
      // The variable's value is the category's hierarchical name string, which assertVariable
      // later uses as a name path to find the category again.
      variableValues.put(new AttributeVariable(attr), fgItemClient.resolveHierarchicalName(category, null));
      
      WorkItemTemplateHandle handle = createTestHandle();
      // The handle gets the single variable from the map, so the declared variable and the
      // supplied value share the same key object.
      handle.addVariables(new IAttributeVariable[] { variableValues.keySet().iterator().next() });

      IWorkItem luke = createWorkItem("Luke");
      IWorkItem vader = createWorkItem("Vader");
      // Both source items become the template's work items, so two new items are expected.
      fTestObj.createTemplate(handle, Arrays.asList(new IWorkItem[] { luke, vader }), null);
      int[] actual = fTestObj.instantiateTemplate(handle, variableValues, null);
      assertNotNull(actual);
      // The created ids are checked by the inherited helper before the variable check reads them.
      assertWorkItems(actual);
      assertVariable(actual, variableValues);
   }


   /**
    * Related links between two items must be recreated between their copies in both directions.
    */
   public void testInstantiateTemplate1_LinksRelated() throws Exception {
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItem han = createWorkItem("Han");
      IWorkItem lea = createWorkItem("Lea");
      // The link is created from han to lea only; the assertions below expect the related end
      // point to be visible from both copies.
      createLink(han, lea, WorkItemEndPoints.RELATED_WORK_ITEM);
      fTestObj.createTemplate(handle, Arrays.asList(new IWorkItem[] { han, lea }), null);
      int[] actual = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      assertNotNull(actual);
      assertWorkItems(actual);
      // The ids are taken in the order of the list passed to createTemplate, so index 0 is han's
      // copy and index 1 lea's.
      assertLink(actual[0], actual[1], WorkItemEndPoints.RELATED_WORK_ITEM);
      assertLink(actual[1], actual[0], WorkItemEndPoints.RELATED_WORK_ITEM);
   }


   /**
    * A parent link from luke to vader must come back as a parent on luke's copy and a child on
    * vader's copy.
    */
   public void testInstantiateTemplate2_LinksParentChild() throws Exception {
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItem vader = createWorkItem("Vader");
      IWorkItem luke = createWorkItem("Luke");
      // luke gets vader as its parent; vader is listed first in the template, so index 0 is
      // vader's copy and index 1 luke's.
      createLink(luke, vader, WorkItemEndPoints.PARENT_WORK_ITEM);
      fTestObj.createTemplate(handle, Arrays.asList(new IWorkItem[] { vader, luke }), null);
      int[] actual = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      assertNotNull(actual);
      assertWorkItems(actual);
      assertLink(actual[1], actual[0], WorkItemEndPoints.PARENT_WORK_ITEM);
      assertLink(actual[0], actual[1], WorkItemEndPoints.CHILD_WORK_ITEMS);
   }


   /**
    * One parent with two children: both children's copies must point to the parent's copy, and the
    * parent's copy must list both.
    */
   public void testInstantiateTemplate3_LinksParentChildren() throws Exception {
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItem vader = createWorkItem("Vader");
      IWorkItem luke = createWorkItem("Luke");
      IWorkItem lea = createWorkItem("Lea");
      // Links are created from the parent side with the children end point, while the checks cover
      // the parent end point on each child too.
      createLink(vader, luke, WorkItemEndPoints.CHILD_WORK_ITEMS);
      createLink(vader, lea, WorkItemEndPoints.CHILD_WORK_ITEMS);
      fTestObj.createTemplate(handle, Arrays.asList(new IWorkItem[] { vader, luke, lea }), null);
      int[] actual = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      assertNotNull(actual);
      assertWorkItems(actual);
      assertLink(actual[1], actual[0], WorkItemEndPoints.PARENT_WORK_ITEM);
      assertLink(actual[2], actual[0], WorkItemEndPoints.PARENT_WORK_ITEM);
      assertLink(actual[0], actual[1], WorkItemEndPoints.CHILD_WORK_ITEMS);
      assertLink(actual[0], actual[2], WorkItemEndPoints.CHILD_WORK_ITEMS);
   }


   /**
    * An item given two parents: the test expects its copy to end up with the second parent only.
    */
   public void testInstantiateTemplate4_LinksMultipleParents() throws Exception {
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItem han = createWorkItem("Han");
      IWorkItem lea = createWorkItem("Lea");
      IWorkItem kiddo = createWorkItem("Kiddo");
      // kiddo first gets han as parent, then lea; the template order puts han at 0, lea at 1 and
      // kiddo at 2.
      createLink(kiddo, han, WorkItemEndPoints.PARENT_WORK_ITEM);
      createLink(kiddo, lea, WorkItemEndPoints.PARENT_WORK_ITEM);
      fTestObj.createTemplate(handle, Arrays.asList(new IWorkItem[] { han, lea, kiddo }), null);
      int[] actual = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      assertNotNull(actual);
      assertWorkItems(actual);
      // The copy of kiddo must have lea's copy as parent and lea's copy must list it as a child.
      assertLink(actual[2], actual[1], WorkItemEndPoints.PARENT_WORK_ITEM);
      assertLink(actual[1], actual[2], WorkItemEndPoints.CHILD_WORK_ITEMS);
      // No parent link from kiddo's copy to han's copy and no child link back are allowed.
      assertNoLink(actual[2], actual[0], WorkItemEndPoints.PARENT_WORK_ITEM);
      assertNoLink(actual[0], actual[2], WorkItemEndPoints.CHILD_WORK_ITEMS);
   }


   /**
    * Mixes one parent link with three related links among three items and checks every resulting
    * direction.
    */
   public void testInstantiateTemplate5_LinksMultipleLinks() throws Exception {
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItem yoda = createWorkItem("Yoda");
      IWorkItem obi = createWorkItem("Obiwan");
      IWorkItem ani = createWorkItem("Aniken");
      // ani gets obi as parent and is related to both yoda and obi; obi is also related to yoda.
      createLink(ani, obi, WorkItemEndPoints.PARENT_WORK_ITEM);
      createLink(ani, yoda, WorkItemEndPoints.RELATED_WORK_ITEM);
      createLink(ani, obi, WorkItemEndPoints.RELATED_WORK_ITEM);
      // This related link is created from obi's side, and the checks expect it in both directions
      // between the copies at index 0 and 1.
      createLink(obi, yoda, WorkItemEndPoints.RELATED_WORK_ITEM);
      fTestObj.createTemplate(handle, Arrays.asList(new IWorkItem[] { yoda, obi, ani }), null);
      int[] actual = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      assertNotNull(actual);
      assertWorkItems(actual);
      // Index 0 is yoda's copy, 1 obi's and 2 ani's, matching the template order.
      assertLink(actual[2], actual[1], WorkItemEndPoints.PARENT_WORK_ITEM);
      assertLink(actual[1], actual[2], WorkItemEndPoints.CHILD_WORK_ITEMS);
      assertLink(actual[0], actual[2], WorkItemEndPoints.RELATED_WORK_ITEM);
      assertLink(actual[2], actual[0], WorkItemEndPoints.RELATED_WORK_ITEM);
      assertLink(actual[2], actual[1], WorkItemEndPoints.RELATED_WORK_ITEM);
      assertLink(actual[1], actual[2], WorkItemEndPoints.RELATED_WORK_ITEM);
      assertLink(actual[0], actual[1], WorkItemEndPoints.RELATED_WORK_ITEM);
      assertLink(actual[1], actual[0], WorkItemEndPoints.RELATED_WORK_ITEM);
   }


   /**
    * Three related links among three items, with no parent link; each pair must be related in both
    * directions.
    */
   public void testInstantiateTemplate6_LinksMultipleRelated() throws Exception {
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItem yoda = createWorkItem("Yoda2.0");
      IWorkItem obi = createWorkItem("Obiwan2.0");
      IWorkItem ani = createWorkItem("Aniken2.0");
      createLink(ani, yoda, WorkItemEndPoints.RELATED_WORK_ITEM);
      createLink(ani, obi, WorkItemEndPoints.RELATED_WORK_ITEM);
      createLink(obi, yoda, WorkItemEndPoints.RELATED_WORK_ITEM);
      fTestObj.createTemplate(handle, Arrays.asList(new IWorkItem[] { yoda, obi, ani }), null);
      int[] actual = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      assertNotNull(actual);
      assertWorkItems(actual);
      assertLink(actual[2], actual[0], WorkItemEndPoints.RELATED_WORK_ITEM);
      assertLink(actual[0], actual[2], WorkItemEndPoints.RELATED_WORK_ITEM);
      assertLink(actual[2], actual[1], WorkItemEndPoints.RELATED_WORK_ITEM);
      assertLink(actual[1], actual[2], WorkItemEndPoints.RELATED_WORK_ITEM);
      assertLink(actual[0], actual[1], WorkItemEndPoints.RELATED_WORK_ITEM);
      assertLink(actual[1], actual[0], WorkItemEndPoints.RELATED_WORK_ITEM);
   }
   
   
   /**
    * A URI link with a comment must be recreated on the copy with the same URI and comment.
    */
   public void testInstantiateTemplate7_LinksExternal() throws Exception {
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItem item = createWorkItem("My Item");
      createLink(item, URI.create("http://www.ibm.com"), "IBM Home", WorkItemEndPoints.RELATED_ARTIFACT);
      fTestObj.createTemplate(handle, Arrays.asList(new IWorkItem[] { item }), null);
      int[] actual = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      assertNotNull(actual);
      assertWorkItems(actual);
      // The URI overload of assertLink matches on both URI and comment, so a changed comment fails
      // the test.
      assertLink(actual[0], URI.create("http://www.ibm.com"), "IBM Home", WorkItemEndPoints.RELATED_ARTIFACT);
   }
   
   
   /**
    * A URI link with a null comment must come back with a null comment.
    */
   public void testInstantiateTemplate8_LinksExternal() throws Exception {
      IWorkItemTemplateHandle handle = createTestHandle();
      IWorkItem item = createWorkItem("My Item1");
      createLink(item, URI.create("http://www.ibm.com"), null, WorkItemEndPoints.RELATED_ARTIFACT);
      fTestObj.createTemplate(handle, Arrays.asList(new IWorkItem[] { item }), null);
      int[] actual = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
      assertNotNull(actual);
      assertWorkItems(actual);
      assertLink(actual[0], URI.create("http://www.ibm.com"), null, WorkItemEndPoints.RELATED_ARTIFACT);
   }

   /**
    * Parent and child links must survive when both items have summaries longer than 250
    * characters.
    */
   public void testInstantiateTemplate9_LinksParentChild_WithWorkItemSummarryExceeding_250_chars() throws Exception {
	   IWorkItemTemplateHandle handle = createTestHandle();
	   // Both summaries are long literal texts built by string concatenation.
	   IWorkItem aWorkItem = createWorkItem("Star Wars is an American epic space opera franchise centered on a film series created by George Lucas. " +
					   "The film series, consisting of two trilogies, has spawned an extensive media franchise called the Expanded Universe including books," +
					   " television series, computer and video games, and comic books. ");
	   IWorkItem anotherWorkItem = createWorkItem("The first film in the series was originally released on May 25, 1977, under the title Star Wars," +
			   " by 20th Century Fox, and became a worldwide pop culture phenomenon, followed by two sequels, released at three-year intervals." +
			   " Sixteen years after the release of the trilogy's final film, the first in a new prequel trilogy of films was released.");
	   // aWorkItem gets anotherWorkItem as its parent; in the template order aWorkItem is index 0
	   // and anotherWorkItem index 1.
	   createLink(aWorkItem, anotherWorkItem, WorkItemEndPoints.PARENT_WORK_ITEM);
	   fTestObj.createTemplate(handle, Arrays.asList(new IWorkItem[] { aWorkItem, anotherWorkItem }), null);
	   int[] actual = fTestObj.instantiateTemplate(handle, Collections.<IAttributeVariable, Object> emptyMap(), null);
	   assertNotNull(actual);
	   assertWorkItems(actual);
	   // The parent's copy at index 1 must list index 0 as a child, and index 0 must point to
	   // index 1 as its parent.
	   assertLink(actual[1], actual[0], WorkItemEndPoints.CHILD_WORK_ITEMS);
	   assertLink(actual[0], actual[1], WorkItemEndPoints.PARENT_WORK_ITEM);
   }
   
   /**
    * Imports the same template twice, first with false then with true, and expects the project's
    * template count to grow by exactly one.
    */
   public void testImportTemplate1() throws Exception {
      List<IWorkItemTemplateHandle> existingTemplates = fTestObj.getTemplateHandles(fgProjectArea, null);
      // A null list is treated as zero existing templates.
      int existing = existingTemplates == null ? 0 : existingTemplates.size();
      
      String templateID = fTestObj.createTemplateIdentifier(fgProjectArea, null);
      // The XML holds an identifier equal to the generated one, a title, description, owner
      // reference and one defect element with a title.
      String templateContent = 
         "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
      
         "<rtc_cm:WorkItemTemplate " +
         "\txmlns:rtc_cm=\"http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/\"" +
         "\txmlns:dc=\"http://purl.org/dc/terms/\"" +
         "\txmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"" +
         "\txmlns:oslc_cm=\"http://open-services.net/xmlns/cm/1.0/\">"
         + "<dc:identifier>" + templateID + "</dc:identifier>"
         + "<dc:title>t</dc:title>"
         + "<dc:description>d</dc:description>"
         + "<rtc_cm:ownedBy rdf:resource=\"jsmith\"/>"
         + "<rtc_cm:workItems>"
         + "<rtc_cm:defect rdf:ID=\"item0\">"
         + "\t<dc:title>hurra</dc:title>"
         + "</rtc_cm:defect>"
         + "</rtc_cm:workItems>"
         + "</rtc_cm:WorkItemTemplate>";
      
      // The template object uses the same identifier as the XML content.
      WorkItemTemplate target = new WorkItemTemplate(templateID, fgProjectArea);
      target.setContent(templateContent);
      
      // The first import adds the template; the second, with the boolean set to true, is expected
      // not to add another for the same identifier.
      fTestObj.importTemplate(target, false, null);
      fTestObj.importTemplate(target, true, null);
      // Exactly one more template than before is expected after both imports.
      assertEquals(existing + 1, fTestObj.getTemplateHandles(fgProjectArea, null).size());
   }


   /**
    * Asserts that the first item has a link of the given end point to the second item, with no
    * duplicated references for that end point.
    */
   private void assertLink(int itemID1, int itemID2, IEndPointDescriptor endPoint) throws NumberFormatException,
      TeamRepositoryException {
      // Both items are reloaded by id with the full profile; the second is needed only for its
      // item id.
      IWorkItem from = (IWorkItem)fgItemClient.findWorkItemById(itemID1, IWorkItem.FULL_PROFILE, null);
      IWorkItem to = (IWorkItem)fgItemClient.findWorkItemById(itemID2, IWorkItem.FULL_PROFILE, null);
      // References are resolved from the first item only, so this checks one direction of the
      // link.
      IWorkItemReferences references = fgItemClient.resolveWorkItemReferences(from, null);
      assertNotNull("No references found", references);
      // Fails early with a clear message when the end point has no references at all.
      assertTrue("No references of this type found", references.hasReferences(endPoint));
      List<IReference> others = references.getReferences(endPoint);
      if (others != null) {
         // Make sure there are no duplicates
         if (others.size() > 1) {
            // Pairwise comparison of every reference with each later one; for n references this
            // makes n*(n-1)/2 equality checks, for example 3 checks for 3 references.
            int len = others.size();
            for (int outer = 0; outer < len; outer++) {
               IReference curTarget = others.get(outer);
               for (int inner = outer + 1; inner < len; inner++) {
                  if (curTarget.equals(others.get(inner))) {
                     fail("Duplicated references for " + endPoint.getDisplayName());
                  }
               }
            }
         }
         for (IReference curRef : others) {
            // Each reference for the end point is cast to an item reference, so this overload
            // expects only item links for it.
            IItemReference cur = (IItemReference)curRef;
            // Matching is by item id, so the referenced handle does not need to be the same
            // object.
            if (to.sameItemId(cur.getReferencedItem())) {
               // Returns at the first reference that points to the second item; later references
               // are not inspected.
               return;
            }
         }
      }
      // Reached when no reference of the end point points to the second item, or when the list was
      // null.
      fail("References don't point to item " + itemID2);
   }


   /**
    * Asserts that the item has a URI link of the given end point whose URI and comment both match
    * the ones given, with no duplicated references.
    */
   private void assertLink(int itemID1, URI uri, String comment, IEndPointDescriptor endPoint)
      throws NumberFormatException, TeamRepositoryException {
      IWorkItem from = (IWorkItem)fgItemClient.findWorkItemById(itemID1, IWorkItem.FULL_PROFILE, null);
      IWorkItemReferences references = fgItemClient.resolveWorkItemReferences(from, null);
      assertNotNull("No references found", references);
      assertTrue("No references of this type found", references.hasReferences(endPoint));
      List<IReference> others = references.getReferences(endPoint);
      if (others != null) {
         // Make sure there are no duplicates
         if (others.size() > 1) {
            int len = others.size();
            for (int outer = 0; outer < len; outer++) {
               IReference curTarget = others.get(outer);
               for (int inner = outer + 1; inner < len; inner++) {
                  if (curTarget.equals(others.get(inner))) {
                     fail("Duplicated references for " + endPoint.getDisplayName());
                  }
               }
            }
         }
         // References that are not URI references are skipped, so item links on the same end point
         // do not affect the result.
         for (IReference curRef : others) {
            if (curRef.isURIReference()) {
               IURIReference cur = (IURIReference)curRef;
               // A null URI matches a null expected URI and a null comment matches a null expected
               // comment; otherwise equals decides.
               if (((cur.getURI() == null && uri == null) || (cur.getURI().equals(uri)))
                  && ((cur.getComment() == null && comment == null) || (cur.getComment().equals(comment)))) {
                  return;
               }
            }
         }
      }
      // Reached when no URI reference matches both URI and comment.
      fail("References don't point to " + uri);
   }


   /**
    * Asserts that the first item has no link of the given end point to the second item.
    */
   private void assertNoLink(int itemID1, int itemID2, IEndPointDescriptor endPoint) throws NumberFormatException,
      TeamRepositoryException {
      IWorkItem from = (IWorkItem)fgItemClient.findWorkItemById(itemID1, IWorkItem.FULL_PROFILE, null);
      IWorkItem to = (IWorkItem)fgItemClient.findWorkItemById(itemID2, IWorkItem.FULL_PROFILE, null);
      IWorkItemReferences references = fgItemClient.resolveWorkItemReferences(from, null);
      // With no references or none of the end point, the assertion passes without checking
      // anything.
      if (references != null && references.hasReferences(endPoint)) {
         // Only the first reference of the end point is compared with the second item's id.
         assertFalse("References do point to item " + itemID2,
            to.sameItemId(((IItemReference)references.getReferences(endPoint).get(0)).getReferencedItem()));
      }
   }


   /**
    * Parses the given text as XML and fails the test by exception when it is not well-formed.
    */
   private void assertValidXML(String xml) throws Exception {
      // The parser factory comes from the platform's document builder factory class rather than
      // the default JAXP lookup.
      DocumentBuilderFactory factory = SecureDocumentBuilderFactory.newInstance();
      // Namespace awareness is switched on because the template content uses prefixed elements and
      // attributes.
      factory.setNamespaceAware(true);
      DocumentBuilder documentBuilder = factory.newDocumentBuilder();
      // The string is encoded as UTF-8 bytes, the encoding the template XML declares.
      byte[] bytes = xml.getBytes(HttpUtil.CharsetEncoding.UTF8.toCharset().name());
      // Parsing throws on malformed input, which propagates out of the test method and fails it.
      Document document = documentBuilder.parse(new ByteArrayInputStream(bytes));
      assertNotNull(document);
   }


   /**
    * Each call asks the client for a new identifier, so every test gets its own template in the
    * shared project area.
    */
   private WorkItemTemplateHandle createTestHandle() throws TeamRepositoryException {
      return new WorkItemTemplateHandle(fTestObj.createTemplateIdentifier(fgProjectArea, null), fgProjectArea);
   }


   /**
    * Checks that every created work item holds, for each supplied variable, the category whose
    * name the variable value gives.
    */
   private void assertVariable(int[] workItemIds, Map<IAttributeVariable, Object> variableValues)
      throws TeamRepositoryException {
      // An empty or missing id array fails, so the check cannot pass with no items.
      if(workItemIds == null || workItemIds.length == 0)
         fail();
      
      // Maps the template attribute identifiers used by variables to the internal attribute
      // identifiers.
      IIdentifierMapping mapping = IdentifierMapping.create(WorkItemTemplateIdentifierRegistry.class);
      
      for (int curID : workItemIds) {
         IWorkItem curItem = (IWorkItem)fgItemClient.findWorkItemById(curID, IWorkItem.FULL_PROFILE, null);
         // Every id must resolve to a work item; a missing one fails the test.
         if (curItem != null) {
            for (IAttributeVariable curVar : variableValues.keySet()) {
               // The attribute is found by the internal identifier mapped from the variable's
               // template identifier.
               IAttribute curAttr =
                  fgItemClient.findAttribute(fgProjectArea, mapping.getInternalIdentifier(
                     curVar.getIdentifier()).getStringIdentifier(), null);
               // Variables whose attribute cannot be found are skipped.
               if (curAttr != null) {
                  // The value is cast to a category handle, so this helper only handles
                  // category-valued variables.
                  ICategoryHandle actual = (ICategoryHandle)curItem.getValue(curAttr);
                  // The supplied value string is used as a one-element name path to look up the
                  // expected category.
                  ICategoryHandle expected = fgItemClient.findCategoryByNamePath(fgProjectArea, Arrays
                     .asList(new String[] { (String)variableValues.get(curVar) }), null);
                  // Categories are compared by item id.
                  assertEquals(expected.getItemId(), actual.getItemId());
               }
            }
         }
         else {
            fail();
         }
      }
   }


   /**
    * Builds a new pending approval for the given approver, tied to a descriptor by its numeric id.
    */
   private IApproval createApproval(IContributorHandle approver, int descriptorID) {
      // The approval is created through the internal model factory rather than through the
      // approvals collection.
      Approval approval = ModelFactory.eINSTANCE.createApproval();
      // The new approval is initialised as a new item before its fields are set.
      Utils.initNew(approval);
      approval.setApprover(approver);
      // Every approval built here starts in the pending state.
      approval.setStateIdentifier(WorkItemApprovals.PENDING_STATE.getIdentifier());
      // The descriptor id links the approval to the descriptor created on the same work item's
      // approvals.
      approval.setDescriptorId(descriptorID);
      return approval;
   }


   /**
    * Returns the first iteration handle in the project area's complete iteration structure.
    */
   private IIterationHandle findIteration() throws TeamRepositoryException {
      IProcessItemService processService =
         (IProcessItemService)fgTeamRepository.getClientLibrary(IProcessItemService.class);
      @SuppressWarnings("rawtypes")
      List iterations = processService.fetchCompleteIterationStructure(fgProjectArea, null);
      for (Iterator<?> iterator = iterations.iterator(); iterator.hasNext();) {
         Object object = iterator.next();
         // Entries that are not iteration handles are skipped.
         if(object instanceof IIterationHandle)
            return (IIterationHandle)object;
      }
      // fail throws, so the null return only satisfies the compiler.
      fail("Illegal test setup: No iteration found!");
      return null;
   }


   /**
    * Returns the project's attribute with the given id, creating it with the given type only when
    * none exists yet.
    */
   private IAttribute createCustomAttribute(String id, String type) throws TeamRepositoryException {
      // Looking up first lets tests that share an id, such as the two priority tests, reuse one
      // attribute instead of creating it twice.
      IAttribute result = fgItemClient.findAttribute(fgProjectArea, id, null);
      if (result == null) {
         // The attribute's display name is the current test name; the type string selects the
         // attribute type.
         result = fgItemClient.createAttribute(fgProjectArea, id, type, getName(), null);
      }
      return result;
   }


   /**
    * Creates a work item, sets the given attribute to the given value on a working copy, saves it
    * and returns the created item.
    */
   private IWorkItem createWorkItemWithCustomAttribute(IAttribute attribute, Object value)
      throws TeamRepositoryException {
      // The summary includes the test name so that items from different tests can be told apart.
      IWorkItem target = createWorkItem("item " + getName());
      IWorkItemWorkingCopyManager man = fgItemClient.getWorkItemWorkingCopyManager();
      try {
         man.connect(target, IWorkItem.FULL_PROFILE, null);
         WorkItemWorkingCopy copy = man.getWorkingCopy(target);
         WorkItem copyItem = (WorkItem)copy.getWorkItem();
         // The value is set through the internal WorkItem type; boxed primitives arrive as
         // Integer, Long or Boolean depending on the caller's literal.
         copyItem.setValue(attribute, value);
         copy.save(null);
      }
      finally {
         // The connection is released in finally, so a failing save does not leave the working
         // copy connected.
         man.disconnect(target);
      }
      // The item returned is the one created before the change, not the saved working copy state.
      return target;
   }


   /**
    * Compares an attribute value on a work item against an expected value that is null, an item
    * handle, or a list of item handles.
    */
   private void assertItemAttributeValue(Object expected, IAttribute attribute, IWorkItem workItem) {
      assertNotNull(workItem);
      assertNotNull(attribute);

      Object actual = workItem.getValue(attribute);
      // A null expectation requires the attribute to be null on the item.
      if (expected == null) {
         assertNull(actual);
      }
      else if (IItemHandle.class.isInstance(expected)) {
         // For a single handle the actual value must also be an item handle with the same item id.
         assertNotNull(actual);
         assertTrue(actual instanceof IItemHandle);
         assertEquals(((IItemHandle)expected).getItemId(), ((IItemHandle)actual).getItemId());
      }
      else if (List.class.isInstance(expected)) {
         // For lists both sides must be lists of equal size whose elements match by item id
         // position by position.
         assertTrue(actual instanceof List<?>);

         List<?> expectedList = (List<?>)expected;
         List<?> actualList = (List<?>)actual;
         assertEquals(expectedList.size(), actualList.size());

         // Each element on both sides must be a non-null item handle; for example a three-item
         // list compares ids at positions 0, 1 and 2.
         for (int idx = 0; idx < expectedList.size(); idx++) {
            Object curExp = expectedList.get(idx);
            Object curAct = actualList.get(idx);
            assertNotNull(curExp);
            assertNotNull(curAct);
            assertTrue(curExp instanceof IItemHandle);
            assertTrue(curAct instanceof IItemHandle);
            assertEquals(((IItemHandle)curExp).getItemId(), ((IItemHandle)curAct).getItemId());
         }
      }
      else {
         // Any other expected type, such as a string or number, makes the assertion fail, since
         // those are compared with equals in the tests themselves.
         fail("Invalid assertion with wrong attriute type.");
      }
   }
}
