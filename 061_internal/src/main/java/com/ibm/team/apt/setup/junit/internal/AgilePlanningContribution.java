/*
 * Seeds a project for agile planning: it edits the process specification so a progress-mode
 * configuration block gains a backlog iteration, then populates the repository with planning
 * artifacts. contributeArtifacts drives a fixed sequence: save contributor absences, build defects
 * and stories (some linked as children), create sprint, release and backlog plans, write a ranking
 * value onto every work item in four categories, and finally remove the logged-in user from the
 * project area team. The one shared state is fStoryWorkItem. contributeStories sets it and
 * createPlans reads it to build a link in the release plan notes, so that call order is required.
 */
package com.ibm.team.apt.setup.junit.internal;

import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.resource.IResourcePlanningClient;
import com.ibm.team.apt.internal.common.resource.model.ContributorAbsence;
import com.ibm.team.apt.internal.common.setup.builders.PlanBuilder;
import com.ibm.team.apt.internal.common.util.ItemQueryResults;
import com.ibm.team.apt.setup.client.util.PlanBuilderUtil;
import com.ibm.team.foundation.setup.client.IProjectSetupContribution;
import com.ibm.team.foundation.setup.client.ProcessDescription;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.ITeamWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.setup.junit.constants.JUnitIteration;
import com.ibm.team.process.setup.junit.constants.JUnitProjectArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.setup.junit.constants.JUnitUser;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.internal.util.SequenceValue;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.setup.client.builder.WorkItemBuilder;
import com.ibm.team.workitem.setup.junit.constants.JUnitCategory;
import com.ibm.team.workitem.setup.junit.constants.JUnitWorkItems;

import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A setup contribution with two entry points: one that alters the process XML and one that creates
 * repository artifacts.
 */
public class AgilePlanningContribution implements IProjectSetupContribution {

   /**
    * Holds the release-level story built last in contributeStories; null until that method has
    * run.
    */
   private IWorkItem fStoryWorkItem;


   /**
    * Locates the configuration-data element whose id selects the work item progress mode and
    * appends a backlogIteration child with id "development" and path "/development/backlog". The
    * change is made in place on the DOM that processSpec returns.
    */
   @Override
   public void contributeToProcessSpec(ISetupContext setup, ProcessDescription processSpec,
                                       IProgressMonitor monitor) throws TeamRepositoryException {

      // modify configuration data
      try {
         Document processSpecification= processSpec.getProcessSpecification();
         XPath newXPath= XPathFactory.newInstance().newXPath();
         // The leading "//" searches the whole document. XPathConstants.NODE yields the first
         // matching element in document order.
         Node node= (Node) newXPath.compile("//configuration-data[@id='com.ibm.team.apt.configuration.workItemProgressMode']").evaluate(processSpecification, XPathConstants.NODE); //$NON-NLS-1$
         // The new element is created through the node's owner document, because a DOM node can
         // only be appended into the document that created it.
         Element bi= node.getOwnerDocument().createElement("backlogIteration"); //$NON-NLS-1$
         bi.setAttribute("id", "development"); //$NON-NLS-1$ //$NON-NLS-2$
         bi.setAttribute("path", "/development/backlog"); //$NON-NLS-1$ //$NON-NLS-2$
         node.appendChild(bi);
      } catch (XPathExpressionException e) {
         // Wraps the checked XPath exception so the method can keep its TeamRepositoryException
         // signature. The finally block still marks the monitor done.
         throw new TeamRepositoryException(e);
      } finally {
         monitor.done();
      }
   }
   /**
    * Create resource plans, set story points on stories, create stories and assign priorities to story children et al.
    */
   @Override
   public void contributeArtifacts(ISetupContext setup, ProcessDescription processDescription,
                                   IProgressMonitor monitor) throws TeamRepositoryException {
      // Splits the caller's monitor into 120 units, and each step below receives its own child
      // slice.
      SubMonitor progress= SubMonitor.convert(monitor, Messages.AgilePlanningContribution_MONITOR_SETUP_PLANS_RESOURCE_PLANNING, 120);
      try {
         // The order is significant. Stories must exist before createPlans reads fStoryWorkItem
         // and before rankWorkItems queries for work items by category.
         setContributorResourceData(setup, progress.newChild(20));
         contributeStories(setup, progress.newChild(40));
         createPlans(setup, progress.newChild(40));
         rankWorkItems(setup, progress.newChild(40));
         // Runs last because it takes the logged-in user out of the project area team.
         cleanUpArtifacts(setup, progress.newChild(20));
      } finally {
        monitor.done();
      }
   }

   /**
    * Saves one absence per user through the resource planning client. Each absence is saved
    * separately and uses one of the two monitor units.
    */
   private void setContributorResourceData(ISetupContext setupContext, SubMonitor monitor) throws TeamRepositoryException {
      monitor.beginTask(Messages.AgilePlanningContribution_MONITOR_CREATE_ABSENCES, 2);
      try {
         IResourcePlanningClient resourcePlanningClient= PlanningClientPlugin.getResourcePlanningClient(setupContext.getTeamRepository());

         // Starts on the Monday of the previous week and lasts 14 days, so it covers last week and
         // this week. For example, if this week's Monday is the 10th, it runs from the 3rd to the
         // 17th.
         ContributorAbsence billAbsence=
            createAbsence("Conference in Europe", toTimestamp(add(getThisWeek(), Calendar.WEEK_OF_YEAR, -1)), 14, (IContributor) setupContext.getArtifact(JUnitUser.Bill)); //$NON-NLS-1$
         resourcePlanningClient.saveAbsences(new ContributorAbsence[] { billAbsence }, monitor.newChild(1));

         // Starts on the Monday of next week and spans 3 days. getThisWeek returns a fresh
         // calendar each time, so the earlier add does not carry over.
         ContributorAbsence markusAbsence=
            createAbsence("Vacation", toTimestamp(add(getThisWeek(), Calendar.WEEK_OF_YEAR, 1)), 3, (IContributor) setupContext.getArtifact(JUnitUser.Markus)); //$NON-NLS-1$
         resourcePlanningClient.saveAbsences(new ContributorAbsence[] { markusAbsence }, monitor.newChild(1));
      } finally {
         monitor.done();
      }
   }

   /**
    * Declares 14 units: one for the attribute lookup, one for each of the eleven build calls, and
    * one for each of the two workflow actions.
    */
   private void contributeStories(ISetupContext setup, SubMonitor progress) throws TeamRepositoryException {
      progress.beginTask(Messages.AgilePlanningContribution_MONITOR_CREATE_STORIES, 14);
      // One hour in milliseconds, 3,600,000. For example, HOUR / 2 is 1,800,000, or thirty
      // minutes.
      long HOUR= 1000 * 60 * 60;
      try {
         IWorkItemClient workItemClient= (IWorkItemClient) setup.getClientLibrary(IWorkItemClient.class);
         // Looks up the story-points attribute in the project area. The stories below set it to a
         // literal identifier such as "20" or "8".
         IAttribute storyPtsAttribute=
            workItemClient
               .findAttribute((IProjectAreaHandle) setup.getArtifact(JUnitProjectArea.JUnit), "com.ibm.team.apt.attribute.complexity", progress.newChild(1)); //$NON-NLS-1$

         // Children are built before their parent story so that the parent can link to the
         // returned IWorkItem. For the dates, time(252031041L) means about 70 hours before now. A
         // smaller argument means a later moment, so the comment at time(249494592L) falls after
         // the creation date.
         IWorkItem wi1= (IWorkItem) newWI(1, setup)
            .type("defect")
            .category(JUnitCategory.Framework)
            .plannedFor(JUnitIteration.dev_FourOhFourM1)
            .summary("AssertEquals is not working for primitive double/float args") //$NON-NLS-1$
            .duration(HOUR / 2)
            .owner(JUnitUser.Bill)
            .creator(JUnitUser.Marlene)
            .resolved(true)
            .creationDate(time(252031041L))
            .description("The method AssertEquals(double, double) is not working correctly in version 4.4. Although its working fine for AssertEquals(Double, Double).<br/><br/>e.g.,<br/><br/>This is giving wrong test result:<br/>Assert.assertEquals(16.5, 16.5);<br/><br/>However, this is giving correct result:<br/>Assert.assertEquals(new Double(16.5), new Double(16.5));<br/><br/>This was not a problem in JUnit 3.8, which we were using earlier.<br/><br/>Please rectify it ASAP.<br/><br/>Regards,<br/><br/>Ravi.<br/>" ) //$NON-NLS-1$
            .comment(JUnitUser.Bill,
                     time(249494592L),
                     "We chose to have JUnit compare floating point numbers with an epsilon:<br/>assertEquals(expected, actual, epsilon). Comparing them for equality results in an error message:<br/>  java.lang.AssertionError: Use assertEquals(expected, actual, delta) to compare floating-point numbers<br/><br/>Regards,<br/><br/>Bill Cassavelli<br/>") //$NON-NLS-1$
            .build(progress.newChild(1));

         IWorkItem wi21= (IWorkItem) newWI(21, setup)
            .type("defect")
            .category(JUnitCategory.Framework)
            .plannedFor(JUnitIteration.dev_FourOhFourM1)
            .summary("assertEquals does not compare float correctly") //$NON-NLS-1$
            .duration(4*HOUR)
            .owner(JUnitUser.Markus)
            .creator(JUnitUser.Marlene)
            .resolved(true)
            .creationDate(time(4348929542L))
            .description("I believe the issue is in isEquals() and the use of longValue() to make the comparison. Using floatValue() if both of the objects are floats in precedence to Numbers works. Not sure if this is the right thing to do!<br/>") //$NON-NLS-1$
            .comment(JUnitUser.Marlene,
                     time(3337237947L),
                     "Can't reproduce in JUnit 4.3.1 -- autoboxing will pass Float Object-s and Java's implementation of .equals kicks in.  Normally you want to use Assert's methods with delta for comparing floats and doubles...<br/>") //$NON-NLS-1$
            .comment(JUnitUser.Markus,
                     time(3324612464L),
                     "We've introduced assertEquals(float, float) to prevent the auto-boxing, and remind users to use the delta methods.<br/>") //$NON-NLS-1$
            .comment(JUnitUser.Marlene,
                     time(3322916716L),
                     "Indeed -- it turns Eclipse 3.2.2 was using JUnit 4.1...  When will the new build be published?<br/>") //$NON-NLS-1$
            .build(progress.newChild(1));

         IWorkItem wi22= (IWorkItem) newWI(22, setup)
            .type("defect")
            .category(JUnitCategory.Framework)
            .plannedFor(JUnitIteration.dev_FourOhFourM1)
            .summary("assertEquals does not compare java.math.BigDecimal properly") //$NON-NLS-1$
            .duration(2*HOUR)
            .owner(JUnitUser.Markus)
            .creator(JUnitUser.Jennifer)
            .resolved(true)
            .creationDate(time(4469954642L))
            .description("When using assertEquals to compare BigDecimals, it appears to only compare the integer portion of the BigDecimal.") //$NON-NLS-1$
            .comment(JUnitUser.Marlene,
                     time(3337138213L),
                     "You're doing something wrong -- if you're right it would indicate a problem in Java anyway...<br/>") //$NON-NLS-1$
            .comment(JUnitUser.Markus,
                     time(3324940230L),
                     "The original poster was correct.  This has been fixed in the latest check-in, which will go into JUnit 4.4<br/>") //$NON-NLS-1$
            .comment(JUnitUser.Marlene,
                     time(3322902482L),
                     "Indeed -- it turns out Eclipse was using JUnit 4.1...  When will the new build be published?<br/>") //$NON-NLS-1$
            .build(progress.newChild(1));

         IWorkItem wi43= (IWorkItem) newWI(43, setup)
            .type("defect")
            .category(JUnitCategory.Framework)
            .plannedFor(JUnitIteration.dev_FourOhFourM1)
            .summary("assertEquals two dimensions int arrays, ClassCastException") //$NON-NLS-1$
            .owner(JUnitUser.Bill)
            .creator(JUnitUser.Freddy)
            .resolved(true)
            .creationDate(time(7315448142L))
            .description("Calling assertEquals with two dimensional arrays results in a ClassCastException.<br/><br/>java.lang.ClassCastException: [I<br/>at org.junit.Assert.assertEquals(Assert.java:129)<br/>at org.junit.Assert.assertEquals(Assert.java:144)<br/>............<br/><br/>failed on 4.1 version.<br/><br/>I think it is better to implements with Arrays.deepEquals(),new feature along with jdk1.5<br/><br/><br/>contact me with reporter.one@mail.example<br/>") //$NON-NLS-1$
            .comment(JUnitUser.Bill,
                     time(6298270304L),
                     "This is fixed in 4.2<br/>") //$NON-NLS-1$
            .build(progress.newChild(1));

         // This story links the four defects built above as children. It is kept in a local
         // variable because the workflow actions that follow need its handle.
         IWorkItem storyToResolve= (IWorkItem) newWI(61, setup)
            .type("com.ibm.team.apt.workItemType.story") //$NON-NLS-1$
            .category(JUnitCategory.JUnit)
            .plannedFor(JUnitIteration.dev_FourOhFourM1)
            .summary("Revise assertEquals") //$NON-NLS-1$
            .owner(JUnitUser.Bill)
            .creator(JUnitUser.Bill)
            .creationDate(time(55921976L))
            .description("We should revise the assertEquals implementation to fix bugs associated with it.") //$NON-NLS-1$
            .attribute(storyPtsAttribute, Identifier.create(ILiteral.class, "20")) //$NON-NLS-1$
            .child(wi1)
            .child(wi21)
            .child(wi22)
            .child(wi43)
            .build(progress.newChild(1));

         // Applies two workflow actions one after the other, each in its own connect, save and
         // disconnect cycle. The second action therefore starts from the state that the first one
         // saved.
         executeWorkflowAction(setup, storyToResolve, "com.ibm.team.apt.storyWorkflow.action.a15", progress.newChild(1)); //$NON-NLS-1$
         executeWorkflowAction(setup, storyToResolve, "com.ibm.team.apt.storyWorkflow.action.a7", progress.newChild(1)); //$NON-NLS-1$

         // The result is not kept. Its children are referred to by artifact constants, not by
         // objects built in this method.
         newWI(55, setup)
            .type("com.ibm.team.apt.workItemType.story") //$NON-NLS-1$
            .category(JUnitCategory.JUnit)
            .plannedFor(JUnitIteration.dev_FourOhFourM2)
            .summary("Improve documentation for 4.4") //$NON-NLS-1$
            .owner(JUnitUser.Bill)
            .creator(JUnitUser.Bill)
            .creationDate(time(55921976L))
            .description("We should do an documentation effort for 4.4.") //$NON-NLS-1$
            .attribute(storyPtsAttribute, Identifier.create(ILiteral.class, "8")) //$NON-NLS-1$
            .child(JUnitWorkItems.CookbookTypo)
            .child(JUnitWorkItems.JavaDocIgnoreUpdate)
            .child(JUnitWorkItems.TestRunnerDoc)
            .build(progress.newChild(1));

         IWorkItem wi59= (IWorkItem) newWI(59, setup)
            .type("defect")
            .category(JUnitCategory.Framework)
            .plannedFor(JUnitIteration.dev_FourOhFourM1)
            .summary("Specify new assertThat syntax") //$NON-NLS-1$
            .duration(8*HOUR)
            .owner(JUnitUser.Markus)
            .creator(JUnitUser.Markus)
            .resolved(true)
            .creationDate(time(2296308L))
            .duration(14 * HOUR)
            .build(progress.newChild(1));
         IWorkItem wi60= (IWorkItem) newWI(60, setup)
            .type("defect")
            .category(JUnitCategory.Framework)
            .plannedFor(JUnitIteration.dev_FourOhFourM1)
            .summary("Write test cases for assertThat") //$NON-NLS-1$
            .duration(24*HOUR)
            .owner(JUnitUser.Markus)
            .creator(JUnitUser.Markus)
            .resolved(true)
            .creationDate(time(2187149L))
            .duration(4 * HOUR)
            .build(progress.newChild(1));

         // This item groups wi59 and wi60 as children. Like wi58, it sets no type and relies on
         // whatever the builder supplies by default.
         IWorkItem wi57= (IWorkItem) newWI(57, setup)
            .category(JUnitCategory.Framework)
            .plannedFor(JUnitIteration.dev_FourOhFourM1)
            .summary("Implement new assertThat ") //$NON-NLS-1$
            .owner(JUnitUser.Markus)
            .creator(JUnitUser.Bill)
            .resolved(true)
            .creationDate(time(3307906L))
            .description("Based on Sam Ortega new assertion mechanism we should provide a new assertThat syntax directly on JUnit.") //$NON-NLS-1$
            .child(wi59)
            .child(wi60)
            .build(progress.newChild(1));
         
         IWorkItem wi58= (IWorkItem) newWI(58, setup)
            .category(JUnitCategory.Framework)
            .plannedFor(JUnitIteration.dev_FourOhFourM2)
            .summary("Based on the assertThat syntax we should provide assumptions and theories support") //$NON-NLS-1$
            .owner(JUnitUser.Markus)
            .creator(JUnitUser.Bill)
            .creationDate(time(3172406L))
            .duration(16 * HOUR)
            .build(progress.newChild(1));

         // This is the release-level story that createPlans later places in the release plan
         // notes. It links wi57 and wi58 as children.
         fStoryWorkItem= (IWorkItem) newWI(56, setup)
            .type("com.ibm.team.apt.workItemType.story") //$NON-NLS-1$
            .category(JUnitCategory.JUnit)
            .plannedFor(JUnitIteration.dev_FourOhFour)
            .summary("Provide improved Assertion syntax") //$NON-NLS-1$
            .owner(JUnitUser.Bill)
            .creator(JUnitUser.Bill)
            .creationDate(time(55411617L))
            .description("The assertion syntax should be enriched with assertThat, assumptions and theories.") //$NON-NLS-1$
            .attribute(storyPtsAttribute, Identifier.create(ILiteral.class, "20")) //$NON-NLS-1$
            .child(wi57)
            .child(wi58)
            .build(progress.newChild(1));

      } finally {
         progress.done();
      }
   }


   /**
    * Changes a work item's state by saving a working copy that carries the named workflow action.
    * The handle must not already be connected elsewhere in this manager, because connect, save and
    * disconnect happen here as one unit.
    */
   private void executeWorkflowAction(ISetupContext setup, IWorkItemHandle handle, String workflowAction, IProgressMonitor monitor) throws TeamRepositoryException {
      monitor.beginTask("", 3); //$NON-NLS-1$
      IWorkItemClient workItemClient= (IWorkItemClient) setup.getClientLibrary(IWorkItemClient.class);
      IWorkItemWorkingCopyManager workingCopyManager= workItemClient.getWorkItemWorkingCopyManager();
      // DEFAULT_PROFILE loads enough of the item to edit its workflow. rankWorkItems uses
      // LARGE_PROFILE instead.
      workingCopyManager.connect(handle, IWorkItem.DEFAULT_PROFILE, new SubProgressMonitor(monitor, 1));
      WorkItemWorkingCopy workingCopy= workingCopyManager.getWorkingCopy(handle);
      workingCopy.setWorkflowAction(workflowAction);
      workingCopy.save(new SubProgressMonitor(monitor, 1));
      // Releases the working copy so that a later connect on the same handle, such as the second
      // workflow action, starts fresh.
      workingCopyManager.disconnect(handle);
   }

   /**
    * Creates four plans, each from a new builder with build followed by save: one sprint plan per
    * milestone iteration, a release plan for the overall iteration, and a product backlog plan on
    * the backlog iteration.
    */
   private void createPlans(ISetupContext setup, SubMonitor progress) throws TeamRepositoryException {
      progress.beginTask(Messages.AgilePlanningContribution_MONITOR_CREATE_PLANS, 3);
      try {

         // A new builder is created for each plan so that fields set for one plan do not leak into
         // the next.
         PlanBuilder planBuilder= PlanBuilderUtil.createPlanBuilder(setup);
         planBuilder.name("JUnit Sprint Backlog") //$NON-NLS-1$
            .type("com.ibm.team.apt.plantype.default") //$NON-NLS-1$
            .iteration((IIterationHandle) setup.getArtifact(JUnitIteration.dev_FourOhFourM1))
            .owner((IProcessAreaHandle) setup.getArtifact(JUnitProjectArea.JUnit))
            .planNotes("== JUnit 4.4 Sprint 1\n\nNo additional information is captured for sprint 1.").build(); //$NON-NLS-1$
         planBuilder.save();

         // m2
         planBuilder= PlanBuilderUtil.createPlanBuilder(setup);
         // @formatter:off
         planBuilder.name("JUnit Sprint Backlog") //$NON-NLS-1$
            .type("com.ibm.team.apt.plantype.default") //$NON-NLS-1$
            .iteration((IIterationHandle) setup.getArtifact(JUnitIteration.dev_FourOhFourM2))
            .owner((IProcessAreaHandle) setup.getArtifact(JUnitProjectArea.JUnit))
            .planNotes("== JUnit 4.4 Sprint 2\n\nNo additional information is captured for sprint 2") .build(); //$NON-NLS-1$
         // @formatter:on
         planBuilder.save();

         // release planning iteration
         StringWriter c = new StringWriter() {

            // Makes every string append end its own line, which lets the notes be written one line
            // per call.
            @Override
            public StringWriter append(CharSequence csq) {
               // super.append returns this writer, and the chained append(char) is not overridden,
               // so it adds exactly one newline and does not recurse.
               return super.append(csq).append('\n');
            }
         };
         c.append("== JUnit 4.4 Plan");
         c.append("=== Staffing");
         // A char argument goes to the non-overridden append(char), so this call adds a single
         // newline. Together with the heading's own newline, it leaves a blank line after "===
         // Staffing".
         c.append('\n');
         c.append("The following contributors will actively work on JUnit 4.4.");
         c.append("* Bill Cassavelli");
         c.append("* Markus Kent");
         c.append("* Jason Mitchell");
         c.append("== New Features");
         c.append('\n');
         c.append("We will investigate in a new assertion syntax to support assertThat, assumptions and theories (see ");
         // This reads fStoryWorkItem, which only contributeStories assigns. createPlans must
         // therefore run after contributeStories, or this line throws a NullPointerException. The
         // text has the form "[[ <type> <id> | <summary> (<id>) ]]", and the id is repeated
         // because the format string uses it twice.
         c.append(String.format("[[ %s %d | %s (%d) ]]", //$NON-NLS-1$
                                fStoryWorkItem.getWorkItemType(), //
                                fStoryWorkItem.getId(), //
                                fStoryWorkItem.getHTMLSummary().getPlainText(),
                                fStoryWorkItem.getId()));
         c.append("=== Architectural Topics");
         c.append('\n');
         c.append("No architectural changes are planned for 4.4");
         c.append("=== Documentation");
         c.append('\n');
         c.append("We should do a documentation pass and check/update existing Javadoc and examples");

         // The plan notes are the accumulated writer text, which includes the story link produced
         // by String.format above.
         planBuilder= PlanBuilderUtil.createPlanBuilder(setup);
         planBuilder.name("JUnit Release Backlog") //$NON-NLS-1$
            .type("com.ibm.team.apt.plantype.release") //$NON-NLS-1$
            .iteration((IIterationHandle) setup.getArtifact(JUnitIteration.dev_FourOhFour))
            .owner((IProcessAreaHandle) setup.getArtifact(JUnitProjectArea.JUnit))
            .planNotes(c.toString())
            .build();
         planBuilder.save();

         // Uses the release plan type, but is attached to the backlog iteration instead of a
         // release iteration.
         planBuilder= PlanBuilderUtil.createPlanBuilder(setup);
         planBuilder.name("JUnit Product Backlog") //$NON-NLS-1$
            .type("com.ibm.team.apt.plantype.release") //$NON-NLS-1$
            .iteration((IIterationHandle) setup.getArtifact(JUnitIteration.dev_backlog))
            .owner((IProcessAreaHandle) setup.getArtifact(JUnitProjectArea.JUnit))
            .planNotes("== JUnit Product Backlog\n\nUse this plan to maintain the JUnit product backlog").build(); //$NON-NLS-1$
         planBuilder.save();

      } finally {
         progress.done();
      }
   }

   /**
    * Ranking of work items per category and assign custom ranking attribute (assumes ranking attribute has already been added)
    * @param setup
    * @param progress
    * @throws TeamRepositoryException
    */
   private void rankWorkItems(ISetupContext setup, SubMonitor progress) throws TeamRepositoryException {

      // The query runs over the root work item model, so each result is a work item handle.
      BaseWorkItemQueryModel.WorkItemQueryModel model= BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
      IItemQuery query= IItemQuery.FACTORY.newInstance(model);

      // Declares four handle placeholders for the category IN predicate. Their count must equal
      // the length of params, which fills them in order.
      IItemHandleInputArg[] args=
         new IItemHandleInputArg[] { query.newItemHandleArg(), query.newItemHandleArg(), query.newItemHandleArg(), query.newItemHandleArg() };
      // Parameter order matches args: the JUnit, Framework, Doc and Tests categories.
      Object[] params=
         new Object[] { ((ICategory) setup.getArtifact(JUnitCategory.JUnit)).getItemHandle(),
                       ((ICategory) setup.getArtifact(JUnitCategory.Framework)).getItemHandle(),
                       ((ICategory) setup.getArtifact(JUnitCategory.Doc)).getItemHandle(),
                       ((ICategory) setup.getArtifact(JUnitCategory.Tests)).getItemHandle() };

      // The orderings below sort by internal priority descending and then by id descending. For
      // example, two items with equal priority and ids 60 and 59 are ranked 60 first.
      IPredicate p= model.category()._in(args);

      // filter
      query.filter(p);
      // order by
      query.orderByDsc(model.internalPriority()).orderByDsc(model.id());

      // Uses the iteration plan client's query service, which requires the client library to be
      // the concrete IterationPlanClient for the cast to succeed.
      IQueryService queryService= ((IterationPlanClient) setup.getClientLibrary(IIterationPlanClient.class)).getQueryService();
      IWorkItemClient workItemClient= (IWorkItemClient) setup.getClientLibrary(IWorkItemClient.class);
      IWorkItemWorkingCopyManager workingCopyManager= workItemClient.getWorkItemWorkingCopyManager();

      ItemQueryResults<IWorkItemHandle> resultIterator= new ItemQueryResults<IWorkItemHandle>(queryService, query, params);

      // Loads every matching handle up front so that the monitor size can be set from the count.
      List<IWorkItemHandle> workItemHandles= resultIterator.getAllItems();
      // Allocates one unit for the attribute lookup plus two per item, one for connect and one for
      // save. With 10 items this is 21 units.
      progress.setWorkRemaining(1 + workItemHandles.size() * 2);

      SequenceValue sequenceValue= SequenceValue.INITIAL;
      // The attribute id is the NEW_RANKING id, a dot, and the fixed suffix shown.
      String rankingAttributeId= new StringBuilder(String.valueOf(PlanItem.NEW_RANKING.getId())).append('.').append("_pm7NmRYUEd6L1tNIGdz5qQ").toString(); //$NON-NLS-1$
      IAttribute rankingAttribute= workItemClient.findAttribute((IProjectAreaHandle) setup.getArtifact(JUnitProjectArea.JUnit), rankingAttributeId, progress.newChild(1));

      for (IWorkItemHandle workItemHandle: workItemHandles) {
         // Each item is connected, changed, saved and disconnected before the next, so only one
         // working copy is open at a time.
         workingCopyManager.connect(workItemHandle, IWorkItem.LARGE_PROFILE, progress.newChild(1));
         WorkItemWorkingCopy workingCopy= workingCopyManager.getWorkingCopy(workItemHandle);
         IWorkItem workItem= workingCopy.getWorkItem();
         // Adds the custom attribute only when the item lacks it, so setValue always has a slot to
         // write into.
         if (!workItem.hasAttribute(rankingAttribute)) {
            workItem.addCustomAttribute(rankingAttribute);
         }
         // Serializes the current sequence position for the ranking id. The first result gets
         // SequenceValue.INITIAL and each later result gets its successor, so rank order follows
         // query order.
         workItem.setValue(rankingAttribute, sequenceValue.serializeSequenceValue(PlanItem.NEW_RANKING.getId()));
         workingCopy.save(progress.newChild(1));
         workingCopyManager.disconnect(workItemHandle);
         // Advances only after the save, so no two items share a value.
         sequenceValue= SequenceValue.FACTORY.successor(sequenceValue);
      }

      progress.done();
   }


   /**
    * Builds an unsaved absence item. The end date is the start date plus whole days of 86,400,000
    * ms each, for example 14 days adds 1,209,600,000 ms.
    */
   private ContributorAbsence createAbsence(String summary, Timestamp start, int days, IContributor owner) {
      ContributorAbsence result= (ContributorAbsence) IContributorAbsence.ITEM_TYPE.createItem();
      result.setSummary(summary);
      result.setStartDate(start);
      // The (long) cast comes first, so the product is computed in long arithmetic. Without it, 25
      // days or more would overflow an int, since 2,160,000,000 exceeds Integer.MAX_VALUE.
      result.setEndDate(new Timestamp(start.getTime() + (long) days * 24L * 60L * 60L * 1000L));
      result.setContributor(owner);
      return result;
   }

   /**
    * Calendar.getInstance returns a new calendar for the default time zone and locale on every
    * call, so callers may change it freely.
    */
   private Calendar getNow() {
      return Calendar.getInstance();
   }

   /**
    * Truncates the current time to midnight, local time, of the same day.
    */
   private Calendar getToday() {
      Calendar calendar= getNow();
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      return calendar;
   }

   /**
    * Moves today's midnight to Monday of the calendar week that contains today, using the week
    * rules of the default locale.
    */
   private Calendar getThisWeek() {
      Calendar calendar= getToday();
      calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
      return calendar;
   }

   /**
    * Changes the given calendar in place and returns that same object so the call can be nested.
    */
   private Calendar add(Calendar calendar, int field, int amount) {
      calendar.add(field, amount);
      return calendar;
   }

   private Timestamp toTimestamp(Calendar calendar) {
      return new Timestamp(calendar.getTimeInMillis());
   }

   /**
    * Returns a new work item builder bound to the JUnit project area artifact. All work items in
    * this class are created in that one project area.
    */
   private WorkItemBuilder newWI(int workItemId, ISetupContext setupContext) {
      return WorkItemBuilder.create(setupContext, (IProjectAreaHandle) setupContext.getArtifact(JUnitProjectArea.JUnit));
   }

   /**
    * Returns a moment relative milliseconds before the current clock, so larger arguments are
    * earlier. For example, 3,600,000 means one hour ago.
    */
   private Timestamp time(long relative) {
      return new Timestamp(System.currentTimeMillis() - relative);
   }
   
   /**
    * Removes the logged-in user from the project area's team using three monitor units: fetch the
    * user, fetch the project area, and save.
    */
   private void cleanUpArtifacts(ISetupContext setup, IProgressMonitor monitor) throws TeamRepositoryException {
      monitor.beginTask("", 3); //$NON-NLS-1$
      IAuditableCommon auditableClient= (IAuditableCommon) setup.getClientLibrary(IAuditableCommon.class);
      IItemManager itemManager= setup.getTeamRepository().itemManager();
      IContributor loggedInUser= (IContributor) itemManager.fetchCompleteItem(auditableClient.getUser(), IItemManager.DEFAULT, new SubProgressMonitor(monitor, 1));
      IProcessItemService processItemService= (IProcessItemService) setup.getClientLibrary(IProcessItemService.class);
      IWorkingCopyManager workingCopyManager= processItemService.getWorkingCopyManager();
      IProjectArea projectArea=
         (IProjectArea) itemManager.fetchCompleteItem((IItemHandle) setup.getArtifact(JUnitProjectArea.JUnit), IItemManager.DEFAULT, new SubProgressMonitor(monitor, 1));
      // Edits a private working copy of the full project area, and nothing is stored until the
      // save call below.
      IProcessAreaWorkingCopy processAreaWorkingCopy= (IProcessAreaWorkingCopy) workingCopyManager.createPrivateWorkingCopy(projectArea);
      ITeamWorkingCopy teamWorkingCopy= processAreaWorkingCopy.getTeam();
      // Takes the fetched contributor out of the team membership. The change takes effect in the
      // repository only when the working copy is saved.
      teamWorkingCopy.removeContributors(new IContributorHandle[] { loggedInUser });
      processAreaWorkingCopy.save(new SubProgressMonitor(monitor, 1));
   }

}
