/*
 * Populates a test project area with sample data through the setup framework's two contribution
 * callbacks. The process-spec callback only closes its monitor. The artifact callback looks up the
 * JUnit project area, registers every priority and severity constant, builds a root category with
 * three subcategories, then builds 47 work items with their comments, all under one 100-tick
 * progress budget. Each work item is created through newWI, whose built-listener records the
 * finished item by id in a map that wi reads, so a later item can link to an earlier one. Creation
 * and comment dates come from time, which subtracts a fixed millisecond offset from the current
 * clock, so all dates are relative to the moment setup runs.
 */
package com.ibm.team.workitem.setup.junit.internal;

import com.ibm.team.foundation.setup.client.IProjectSetupContribution;
import com.ibm.team.foundation.setup.client.ProcessDescription;
import com.ibm.team.foundation.setup.client.builder.IItemBuiltListener;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.setup.junit.constants.JUnitIteration;
import com.ibm.team.process.setup.junit.constants.JUnitProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.setup.junit.constants.JUnitUser;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.setup.client.builder.CategoryBuilder;
import com.ibm.team.workitem.setup.client.builder.WorkItemBuilder;
import com.ibm.team.workitem.setup.junit.constants.JUnitCategory;
import com.ibm.team.workitem.setup.junit.constants.JUnitPriority;
import com.ibm.team.workitem.setup.junit.constants.JUnitSeverity;
import com.ibm.team.workitem.setup.junit.constants.JUnitWorkItems;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Supplies both callbacks of IProjectSetupContribution, but only contributeArtifacts creates
 * anything. The one piece of mutable state is the id-to-work-item map, so an instance holds the
 * items of the run that filled it. A second contributeArtifacts call on the same instance would
 * overwrite entries with the same ids, because the map is never cleared.
 */
public class WorkItemContribution implements IProjectSetupContribution
{
    /**
     * Maps the numeric id given to newWI to the work item its builder produced. Only the listener
     * registered in newWI adds entries, after a build, and only wi reads them. HashMap.get returns
     * null for an id that has not been built yet, and put replaces an earlier item when an id is
     * reused.
     */
    private final Map<Integer, IWorkItem> fWorkItemIdMap = new HashMap<Integer, IWorkItem>();

    /**
     * Adds nothing to the process description and reads neither setup nor processSpec. It only
     * marks the monitor done, so the caller's progress for this step completes at once.
     */
    public void contributeToProcessSpec(ISetupContext setup,
                   ProcessDescription processSpec,
                   IProgressMonitor monitor)
      throws TeamRepositoryException
    {
        // No work comes before this call, so nothing can throw ahead of it and the monitor is
        // always finished.
        monitor.done();
    }

    /**
     * Creates the sample artifacts in a fixed order: priorities and severities are registered
     * first, then the category tree, then the work items. The work item chains name categories,
     * priorities and severities that the earlier steps prepare. A TeamRepositoryException from any
     * step ends the method and skips the later steps, but the finally block still closes the
     * monitor.
     */
    public void contributeArtifacts(ISetupContext setup,
            ProcessDescription processDescription,
            IProgressMonitor monitor)
    throws TeamRepositoryException
    {
        // convert wraps the caller's monitor in a SubMonitor of 100 ticks. Each newChild below
        // hands out a slice of those ticks, and starting a new child uses up whatever the previous
        // child left, so the bar advances even when a step reports no progress of its own.
        SubMonitor progress = SubMonitor.convert(monitor, Messages.WorkItemContribution_MONITOR_SETUP, 100);
        // The try/finally means the caller's monitor is closed even when one of the steps throws.
        try
        {
            // Looks up the artifact registered under JUnitProjectArea.JUnit, so it must already be
            // in the setup context. The cast assumes that artifact is an IProjectArea; newWI later
            // reads the same artifact as an IProjectAreaHandle.
            IProjectArea projectArea = (IProjectArea) setup.getArtifact(JUnitProjectArea.JUnit);

            // Takes 5 of the 100 ticks. The priorities are registered here, before any work item
            // chain calls priority with one of these constants.
            preloadPriorities(setup, projectArea, progress.newChild(5));
            // Takes another 5 ticks for severities, following the same pattern, so the two
            // preloads together use a tenth of the bar.
            preloadSeverities(setup, projectArea, progress.newChild(5));

            // Takes 10 ticks. The category tree is built before the work items because every
            // chain, and newWI itself, assigns a JUnitCategory constant.
            setupCategories(setup, progress.newChild(10));

            // Takes the remaining 80 ticks. Since 5 + 5 + 10 + 80 = 100, the slices use up the
            // whole budget of the converted monitor.
            setupWorkitems(setup, progress.newChild(80));
        }
        finally
        {
            // Calls done on the original monitor rather than on progress, which finishes the whole
            // task whether the steps completed or one threw partway through.
            monitor.done();
        }
    }

    /**
     * Registers each JUnitPriority constant with the setup context, using the constant as the
     * artifact and its getIdentifier() value as the key. The loop reports no progress. The monitor
     * is closed in finally, so its five-tick slice counts as used whether or not a registration
     * throws. An enum with no constants would register nothing and simply close the monitor.
     */
    public void preloadPriorities(ISetupContext setup, IProjectArea projectArea, IProgressMonitor monitor) throws TeamRepositoryException
    {
        try
        {
            // values() yields every constant in declaration order, so the constants are registered
            // in that order, one registerArtifact call each.
            for (JUnitPriority priority:JUnitPriority.values())
                setup.registerArtifact(priority, priority.getIdentifier());
        }
        finally
        {
            // Runs even if registerArtifact throws, so the parent SubMonitor does not hold an
            // unfinished child slice.
            monitor.done();
        }
    }

    /**
     * Mirrors preloadPriorities for JUnitSeverity: each constant is registered under its own
     * identifier, and the monitor is closed in finally. contributeArtifacts calls this before
     * setupWorkitems, where chains such as items 7, 18 and 31 call severity.
     */
    public void preloadSeverities(ISetupContext setup, IProjectArea projectArea, IProgressMonitor monitor) throws TeamRepositoryException
    {
        try
        {
            // Iterates over all severity constants in declaration order, registering each one as
            // the artifact with its getIdentifier() value as the key.
            for (JUnitSeverity severity:JUnitSeverity.values())
                setup.registerArtifact(severity, severity.getIdentifier());
        }
        finally
        {
            // Marks the five-tick slice complete whatever the loop did.
            monitor.done();
        }
    }

//--------------------------------------------------------------------
// Contributing Categories
//--------------------------------------------------------------------

    private void setupCategories(ISetupContext setup,
            IProgressMonitor monitor) throws TeamRepositoryException {

        // Builds one category tree under the JUnit project area. The predefined JUnit category is
        // the root, and Framework, Tests and Doc are its children; each child is opened with
        // subCategory and closed with subCategoryDone. The SubMonitor gets 2 ticks, but build is
        // handed only 1. The finally block closes the caller's monitor, which accounts for the
        // second tick.
        SubMonitor progress = SubMonitor.convert(monitor, Messages.WorkItemContribution_MONITOR_SETUP_CATEGORIES, 2);
        try
        {
            // These four categories are the only ones the work items use: newWI defaults to JUnit,
            // and each chain then picks JUnit, Framework, Tests or Doc.
            CategoryBuilder.create(setup, JUnitProjectArea.JUnit)
                .predefined(JUnitCategory.JUnit)
                    .subCategory()
                        .predefined(JUnitCategory.Framework)
                    .subCategoryDone()
                    .subCategory()
                        .predefined(JUnitCategory.Tests)
                    .subCategoryDone()
                    .subCategory()
                        .predefined(JUnitCategory.Doc)
                    .subCategoryDone()
                .build(progress.newChild(1));
        }
        finally
        {
            // Closes the monitor passed in rather than progress, which also finishes the tick that
            // build was not given.
            monitor.done();
        }
    }

//--------------------------------------------------------------------
// Contribution Work Items
//--------------------------------------------------------------------

    private void setupWorkitems(ISetupContext setup,
            IProgressMonitor monitor) throws TeamRepositoryException {

        // Builds every sample work item, one newWI chain each, in ascending id order, and charges
        // one tick per build against a 50-tick budget. With 47 chains, three ticks are left for
        // the final done. Items are built one after another, so a chain can reach an item built
        // earlier through wi, as item 42 does. Every date is an offset passed to time, in
        // milliseconds before now. In each chain with several comments the comment offsets shrink,
        // so the comments run from oldest to newest.
        SubMonitor progress = SubMonitor.convert(monitor, Messages.WorkItemContribution_MONITOR_SETUP_WORKITEMS, 50);

        // One hour in milliseconds: 60 * 60 * 1000 = 3,600,000. The value fits in an int but is
        // stored as a long, so products such as 5*24*HOUR = 432,000,000 are computed in long
        // arithmetic. Some chains write shorter durations directly in minutes instead.
        final long HOUR = 60*60*1000;
        // If any build throws, the chains after it never run; the finally block still closes the
        // monitor.
        try
        {
            // Item 2 is a resolved Tests defect with a four-hour duration, 4*HOUR = 14,400,000 ms.
            // Its creation offset of 262,576,105 ms divided by 86,400,000 ms per day puts it about
            // 3.04 days before setup, the smallest creation offset in the list. Its three comments
            // sit about 3.04, 3.03 and 2.89 days back, so they follow creation in order. Every
            // text is HTML, with br tags for line breaks.
            newWI(2, setup)
                .type("defect")
                .category(JUnitCategory.Tests)
                .plannedFor(JUnitIteration.dev_FourOhFourM1)
                .summary("Silently dropped exception in ClassRoadie (beforetest)")
                .duration(4*HOUR)
                .owner(JUnitUser.Bill)
                .creator(JUnitUser.Jennifer)
                .resolved(true)
                .creationDate(time(262576105L))
                .description("The exception gets caught silently in runProtected.<br/> " +
                        "BTW any empty catch block should be forbidden in junit ;-)<br/><br/>" +
                        "Sincerely, and good job with the 4 and annotations, really simplifies things !<br/>")
                .comment(JUnitUser.Rick, time(262519137L), "BTW, there is the same issue in MethodRoadie.runBeforesThenTestThenAfter.<br/>")
                .comment(JUnitUser.Rick, time(262063137L), "Anyway my code was wrong, since junit asserts of course are subclasses of AssertionError.<br/>" +
                        "Once failing out of the try block, it behaves as expected. And yes it is a real example of DWISNWID (do what i say...) " +
                        "with my empty catch block...<br/>" +
                        "But I think you should clarify the empty catch blocks, I feel uncomfortable with them !<br/><br/>Cheers<br/>")
                .comment(JUnitUser.Bill, time(249437655L), "Theo,<br/><br/>You're right that the empty block could have used a comment. The whole runner mechanism has changed in 4.5, so we don't have the same problem.<br/><br/>Regards,<br/><br/>Bill Cassavelli<br/>")
                .build(progress.newChild(1));

            // Item 3 is a resolved JUnit-category defect with high priority and a four-hour
            // duration, created about 10.01 days ago (865,264,840 / 86,400,000 ≈ 10.01). Each
            // doubled backslash in the Windows path of the description is a Java escape, so the
            // stored text holds a single backslash there. Both comments sit about 10.01 days back.
            newWI(3, setup)
                .type("defect")
                .category(JUnitCategory.JUnit)
                .plannedFor(JUnitIteration.dev_FourOhFourM1)
                .summary("FileNotFoundException on junitvmwatcher.properties on Ant")
                .duration(4*HOUR)
                .owner(JUnitUser.Markus)
                .creator(JUnitUser.Marlene)
                .priority(JUnitPriority.High)
                .resolved(true)
                .creationDate(time(865264840L))
                .description("When running the junit-ant-task with Ant 1.7.0 I get every once in a while the following exception, causing my build to fail:<br/><br/>Could not create the Java virtual machine.<br/><br/>" +
                        "java.io.FileNotFoundException: D:\\cc\\Releng\\junitvmwatcher669242914.properties (Das System kann die angegebene Datei nicht finden)<br/><br/>" +
                        "To me this seems to be a race condition, since it appears on any of our cruise control projects.<br/><br/>" +
                        "JDK: 1.6.0_02<br/><br/>" +
                        "Is this a JUnit problem or a ant problem?<br/>")
                .comment(JUnitUser.Jennifer, time(865264855L), "See also: http://www.nabble.com/junitvmwatcher-error-junit-4.4,-ant-1.7-t4536875.html<br/>")
                .comment(JUnitUser.Markus, time(865207855L),
                    "Marlene,<br/><br/>" +
                    "junitvmwatcher is not a filename that JUnit natively creates, so I would guess that further investigation on the ant side would be most useful. <br/>" +
                    "Thanks.<br/>")
                .build(progress.newChild(1));

            // Item 4 has no duration, priority, severity or resolved call. It is owned, planned
            // for dev_FourOhFourM2 and created about 13.33 days ago. The category and plannedFor
            // calls share one line, which is only layout; the chain order is unchanged.
            newWI(4, setup)
                .type("defect")
                .category(JUnitCategory.JUnit).plannedFor(JUnitIteration.dev_FourOhFourM2)
                .summary("CompositeRunner.filter incorrect if child throws NoTestsRema")
                .owner(JUnitUser.Jason)
                .creator(JUnitUser.Rick)
                .creationDate(time(1151803525L))
                .description("is behavior:<br/>The JUnit CompositeRunner does not catch the NoTestsRemainException, so as soon as one of the child runners throws it, all other child runners are ignored.<br/><br/>" +
                        "expected behavior:<br/>The JUnit CompositeRunner should catch the NoTestsRemainExceptions of all its children and remove those of his children. It should only throw a NoTestsRemainException in the case that it doesn't have children anymore.")
                .build(progress.newChild(1));

            // Item 5 sets its sequence value to Double.NaN, which compares unequal to every
            // double, including itself, unlike the 0.0 and 1.0 used by items 7, 10 and 13. It is
            // planned for dev_FourOhFour, owned, has no comments, and was created about 14.56 days
            // ago.
            newWI(5, setup)
                .type("defect")
                .category(JUnitCategory.JUnit)
                .plannedFor(JUnitIteration.dev_FourOhFour)
                .summary("BaseTestRunner.getTest() requires class to extend TestCase")
                .owner(JUnitUser.Markus)
                .creator(JUnitUser.Marlene)
                .creationDate(time(1257581161L))
                .sequenceValue(Double.NaN)
                .description("In JUnit 3, the method BaseTestRunner.getTest(String) would return a class which implements Test if the class identified by the given name provided a static method named suite(). In JUnit 4, there is an additional requirement that the class extends TestCase. The attached TestCase passes using junit 3.8.1, but fails with junit 4.4.<br/><br/>" +
                        "This is at least one of the reasons why Cactus cannot be used with JUnit 4 since the ServletTestCase does not extend TestCase.<br/>")
                .build(progress.newChild(1));

            // Item 6 has a creator but no owner, low priority and a backlog plan. It is about
            // 14.96 days old. Its one comment comes 128,235 ms, about 2.1 minutes, after creation:
            // 1,292,479,379 minus 1,292,351,144.
            newWI(6, setup)
                .type("defect")
                .category(JUnitCategory.Framework)
                .summary("assertEquals(O, O) doesn't document behavior for Double")
                .creator(JUnitUser.Jennifer)
                .plannedFor(JUnitIteration.dev_backlog)
                .priority(JUnitPriority.Low)
                .creationDate(time(1292479379L))
                .description("The javadoc for assertEquals(Object, Object) does not sufficiently document its behavior with respect to Double and Float. " +
                        "With the current documentation one would expect that passing two Float or two Double objects would be compared using .equals() " +
                        "but instead it compares their long values.<br/><br/>The caller should be using the (double, double, double) version of assertEquals instead but it is not clear from the javadoc that they should do so.<br/>")
                .comment(JUnitUser.Jennifer, time(1292351144L), "Sorry, I just saw this has been fixed in HEAD.<br/>")
                .build(progress.newChild(1));

            // Item 7 carries both high priority and major severity, a two-hour duration of
            // 7,200,000 ms, and sequence value 0.0. It was created about 15.63 days ago and has no
            // comments, so the chain goes straight from the description to build.
            newWI(7, setup)
                .type("defect")
                .category(JUnitCategory.JUnit)
                .plannedFor(JUnitIteration.dev_FourOhFourM2)
                .summary("assertArrayEquals misses differences")
                .duration(2*HOUR)
                .owner(JUnitUser.Markus)
                .creator(JUnitUser.Rick)
                .priority(JUnitPriority.High)
                .severity(JUnitSeverity.Major)
                .creationDate(time(1350448314L))
                .sequenceValue(0.0)
                .description("I'm using JUnit of Eclipse Europa.<br/><br/>These two arrays pass the assertion as equals:<br/><br/>" +
                        "[3, 21.1, 2007-01-03, ccc]<br/>" +
                        "[3, 21.0, 2007-01-03, ccc]<br/><br/>" +
                        "The class is Comparable[], with different classes:<br/>Integer, Float, java.sql.Date, String.<br/><br/>" +
                        "I've read http://junit.sourceforge.net/doc/ReleaseNotes4.4.html, but there is no mention of this.<br/>" +
                        "The javadoc http://junit.sourceforge.net/javadoc_40/index.html is ancient.<br/><br/>Rick<br/>")
                .build(progress.newChild(1));

            // Item 8 has no owner and no duration, only a backlog plan with high priority and
            // major severity. The text is HTML: &circ;, &lt; and &gt; keep the caret and the
            // generic brackets from being read as markup. Created about 20.31 days ago.
            newWI(8, setup)
                .type("defect")
                .category(JUnitCategory.JUnit)
                .summary("Runtime grows quadradtically with number of test methods")
                .creator(JUnitUser.Marlene)
                .plannedFor(JUnitIteration.dev_backlog)
                .priority(JUnitPriority.High)
                .severity(JUnitSeverity.Major)
                .creationDate(time(1755019525L))
                .description("Runtime of JUnit TestClasses grows quadradtically, O(n&circ;2), with the number of test methods in the class.<br/><br/>Responsible for this behaviour is the method getTestMethods in TestIntrospector which is called before and after every call to a test method.<br/><br/>" +
                             "Suggested fix: It should be enough to have 1 TestIntrospector per test class and use a cache (Map&lt;Class, List&gt;) to avoid redoing the search for setup and teardown methods again and again.<br/>")
                .build(progress.newChild(1));

            // Item 9 takes eight hours: 8*HOUR = 28,800,000 ms. &nbsp; in the description is an
            // HTML entity like the rest of the markup here. Created about 25.07 days ago.
            newWI(9, setup)
                .type("defect")
                .category(JUnitCategory.Framework)
                .plannedFor(JUnitIteration.dev_FourOhFourM2)
                .summary("assertThat signature does not match Matcher")
                .duration(8*HOUR)
                .owner(JUnitUser.Jason)
                .creator(JUnitUser.Jennifer)
                .creationDate(time(2166174226L))
                .description("assertThat signature does not match Matcher.<br/><br/>" +
                        "Assert:<br/>public static&nbsp; void assertThat(T actual, Matcher matcher)<br/><br/>" +
                        "Matcher:<br/>boolean matches(Object item)<br/><br/>" +
                        "assertThat is typed with T, forcing the actual object to be the exact type as the Matcher. However, the Matcher is not necessarily expecting T, but an Object.<br/><br/>" +
                        "A wildcard is sufficient, and will prevent compile issues like the one stated in [1779505] assertThat fails with Class tests (the cast-to-Object work around).<br/><br/>" +
                        "Attached is a patch to change assertThat to a wildcard, and a test for it.<br/>")
                .build(progress.newChild(1));

            // Item 10 lasts 16 hours, 16*HOUR = 57,600,000 ms, and uses sequence value 1.0. Like
            // item 9's, its creation offset of 2,301,506,306 is above Integer.MAX_VALUE
            // (2,147,483,647), so the L suffix is required for such literals to compile; time
            // takes a long. Both comments fall about 26.60 days back, against 26.64 days for the
            // item itself.
            newWI(10, setup)
                .type("defect")
                .category(JUnitCategory.JUnit).plannedFor(JUnitIteration.dev_FourOhFourM2)
                .summary("assertThat fails with Class tests (documentation problem)")
                .duration(16*HOUR)
                .owner(JUnitUser.Markus)
                .creator(JUnitUser.Rick)
                .creationDate(time(2301506306L))
                .sequenceValue(1.0)
                .description("The following code works:<br/>assertEquals(Integer.class, Integer.class);<br/><br/>But, the following code fails:<br/>assertThat(Integer.class, is(Integer.class));<br/><br/>However, the following code works:<br/>assertThat(Object.class, is(Object.class));<br/>")
                .comment(JUnitUser.Markus, time(2298499576L),
                    "is() is an overloaded alias.  When given a Class c, it behaves like instanceOf(c).  Given any other Object o, it behaves like equalTo(o).  Although instanceOf and equalTo are more verbose, they also prevent confusion like the one you mention.<br/><br/>" +
                    "I've logged this as a documentation bug instead, since there's currently no go-to reference for all the available matchers.  Thanks for the report.<br/>")
                .comment(JUnitUser.Marlene, time(2297929576L),
                    "Thanks for the fast response.  To follow up, I have had another issue, which is also documentation-related (I think).<br/><br/>" +
                    "The following works:<br/>assertThat(Integer.class, equalTo(Integer.class));<br/><br/>" +
                    "But, I attempted to try it on a method that returns Class<?> to ensure that I was correctly obtaining a configured value. The following won't even compile because of the wildcard. <br/>" +
                    "assertThat(Class<?>, equalTo(Integer.class));<br/><br/>" +
                    "I had to do the following, which works as expected:<br/>" +
                    "assertThat((Object) Class<?>, equalTo((Object) Integer.class));<br/><br/>" +
                    "Unfortunately, I am not able to do inverse assertions:<br/>" +
                    "assertThat(Double.class, not(equalTo(Integer.class)));<br/><br/>" +
                    "Even attempting to use the (Object) casting workaround, the following will not compile:<br/>" +
                    "assertThat((Object) Double.class, not(equalTo((Object) Integer.class)));<br/>")
                .build(progress.newChild(1));

            // Item 11 has no type call and no duration, and its sequence value is Double.NaN. It
            // is about 33.44 days old and carries ten comments whose offsets shrink from about
            // 33.00 to 26.57 days, so the thread spans about 6.4 days. One comment quotes a glob
            // pattern using backslash-escaped double quotes, which keeps the quote marks inside
            // the Java string.
            newWI(11, setup)
                .category(JUnitCategory.JUnit).plannedFor(JUnitIteration.dev_FourOhFourM1)
                .summary("Who's responsible to deploy in maven central repository?")
                .owner(JUnitUser.Markus)
                .creator(JUnitUser.Marlene)
                .creationDate(time(2889617264L))
                .sequenceValue(Double.NaN)
                .description("Hi!<br/><br/>New Junit 4.4 has been released but it is not already in the Maven central repository (http://repo1.apache.org/maven2).<br/><br/>" +
                             "Who is the responsible for following the steps in http://maven.apache.org/guides/mini/guide-central-repository-upload.html in order to upload the new release and making it available to anyone using Maven?<br/><br/>Thanks a lot,<br/>MS<br/>")
                .comment(JUnitUser.Markus, time(2851413083L),
                    "This is an important task, but not one that I'm aware the maintainers have done in the past.  Do you know a way to figure out who's done it in the past?  Would you like to pick up the responsibility?  Thanks!<br/>")
                .comment(JUnitUser.Marlene, time(2851170833L),
                    "Yes, of course!!<br/><br/>But first, I need to know if you have any minimum requirements for the development platform and if you can provided me any notes" +
                    " from the previous deployments (regarding the maven configuration).<br/><br/>" +
                    "I'd also like to point that I only have a few months experience with Maven 2 so maybe it won't be an easy issue for me.<br/><br/>Best regards,<br/>MS<br/>")
                .comment(JUnitUser.Markus, time(2851142333L),
                    "MS,<br/><br/>You have a few months more experience than I do.  :-)  The development platform must be JDK 1.5 or above--I do not know of any other requirements.<br/> Thanks,<br/><br/>   Markus Kent<br/>")
                .comment(JUnitUser.Marlene, time(2849432335L),
                    "Sorry, Markus, but I've been having a look at the CVS repository and it doesn't seem you are using maven for your building process. In that case, the only thing I {need to | can} do at the moment is to deploy the junit-4.4.jar when providing the pom.xml (the definition of the project).<br/><br/>" +
                    "I already have written the pom.xml for the new release but need to include the dependencies for release 4.4. Are there any dependencies? Maybe hamcrest-core-1.1?<br/><br/>" +
                    "I also need to know if the dependencies are needed to compile or only for runtime.<br/><br/>Thanks,<br/>MS<br/>")
                .comment(JUnitUser.Marlene, time(2848933586L),
                    "Cool! Looks like someone else is doing the dirty job!! :-)<br/><br/>"+
                    "http://jira.codehaus.org/browse/MAVENUPLOAD-1651<br/><br/>"+
                    "Markus, maybe it would be a good idea to ask this person (Victor Lindqvist) to document the detailed procedure in order to be executed as part of every new release of Junit.<br/><br/>"+
                    "Best regards,<br/>MS<br/>")
                .comment(JUnitUser.Marlene, time(2749839222L),
                    "Markus, it seems to be a problem in http://jira.codehaus.org/browse/MAVENUPLOAD-1651. IMHO, Mr Lindqvist should change the pom.xml in order to include Hamcrest as a dependency instead of a jar.<br/><br/>" +
                    "I can make the suggestion in JIRA in your behalf. Anyway, I think someone from the JUnit team should contact Mr Lindqvist to coordinate the effort.<br/><br/>" +
                    "Best regards,<br/>MS<br/>")
                .comment(JUnitUser.Jennifer, time(2749269223L),
                    "Instructions on how to get artifacts into the maven repo can be found here: <br/>"+
                    "http://maven.apache.org/guides/mini/guide-central-repository-upload.html<br/><br/>"+
                    "Basically, anybody can do it but it's preferred to be done by the project owners since they are most familiar with the project details and dependencies.  I did it for junit the last couple of times.<br/><br/>" +
                    "Based on the reply from the maven team to my jira request, the hamcrest packages need to be deleted from the jar and the pom needs to be updated with the hamcrest dependency (don't forget to remove the hamcrest packages from the -sources jar or use the sources jar I included in the first bundle I uploaded.<br/><br/>" +
                    "If you convert junit over to be built with maven, creating a bundle to deploy is trivial (see link above).  For now it can be manually created based on the instructions in the link.  Maybe a 4.4.1 release when you get junit building with maven so the pom, jar, sources-jar and javadoc-jars are correct?<br/><br/>" +
                    "I am on vacation for a week.  Feel free to take over the jira request and create a new bundle (or update the jar and pom in the bundle I created).  You can use the -sources from the original bundle I created since they don't have the hamcrest packages in them.<br/><br/>" +
                    "--victor<br/>")
                .comment(JUnitUser.Marlene, time(2648707111L),
                    "OK, Victor. I'm on it, but I have a concern on this because I haven't got the r44 tag from cvs with no errors in my Eclipse workspace. (I've had a look at the build.xml and excluded from the source folders \"**/imposterization/**,**/experimental/test/**\", but org.junit.tests.BothTest.java still have dependencies with org.junit.experimental.theories.<br/><br/>" +
                    "I'm gonna import the first bundle you mention so it seems to be the fastest path.<br/><br/>" +
                    "Thanks,<br/>MS<br/>")
                .comment(JUnitUser.Marlene, time(2647752362L),
                    "Ok. I've just build all the whole bundle to be uploaded to JIRA.<br/><br/>"+
                    "The producedure has been like follows:<br/>"+
                    "1. Downloaded the source code that Victor (Lindqvist) had uploaded earlier.<br/>" +
                    "2. Moved the source code to src/main/java (that's the convention in \"mavenized\" projects)<br/>" +
                    "3. Modified the pom.xml in order to:<br/>"+
                    "  a) include the dependency to hamcrest-core-1.1.jar<br/>"+
                    "  b) configure the compiler to force 1.5 compilation<br/>"+
                    "  c) added the project.scm.connection to permit the creation of the bundle (using repository:bundle-creation)<br/>"+
                    "4. Added the LICENSE.txt file in the root of the project (because of a bug in repository:bundle-creation). Please, see http://jira.codehaus.org/browse/MREPOSITORY-6<br/>" +
                    "5. Executed the following command in the root of the project: mvn clean source:jar javadoc:jar repository:bundle-create<br/>"+
                    "6. Upload to the JIRA issue the file junit-4.4-bundle.jar that includes:<br/>"+
                    "  * pom.xml<br/>"+
                    "  * LICENSE.txt<br/>  "+
                    "* junit-4.4.jar (with the binaries)<br/>"+
                    "  * junit-4.4-sources.jar (with the source code)<br/>"+
                    "Maven has also created junit-4.4-javadoc.jar but I'm not sure if it's needed. I think it's redundant because the source code is already bundled.<br/><br/>"+
                    "I hope all of this works.<br/><br/>"+
                    "Best regards,<br/>"+
                    "MS<br/>")
                .comment(JUnitUser.Marlene, time(2295393096L),
                    "Markus,<br/><br/>" +
                    "According to the results explained in http://jira.codehaus.org/browse/MAVENUPLOAD-1651#action_105357 by the Maven Team, can we say this issue is closed?<br/><br/>" +
                    "Thanks,<br/>MS<br/>")
                .build(progress.newChild(1));

            // Item 12 is short: JUnit category, a dev_FourOhFour plan and a creator, with no
            // owner, duration, comments or resolved call. It was created about 33.81 days ago.
            newWI(12, setup)
                .type("defect")
                .category(JUnitCategory.JUnit)
                .plannedFor(JUnitIteration.dev_FourOhFour)
                .summary("No download link to latest version")
                .creator(JUnitUser.Rick)
                .creationDate(time(2921537236L))
                .description("The junit.org site links to junit4.3.1 and the release notes on SourceForge does not include a download link at all.<br/>")
                .build(progress.newChild(1));

            // Item 13 takes two hours (7,200,000 ms) with sequence value 0.0. Its summary also
            // holds markup: &gt;= is stored as an entity, just as in descriptions. Created about
            // 35.13 days ago.
            newWI(13, setup)
                .type("defect")
                .category(JUnitCategory.Framework)
                .plannedFor(JUnitIteration.dev_FourOhFourM2)
                .summary("timeout doesn't work properly for &gt;=2 cases in junit4.3?")
                .duration(2*HOUR)
                .owner(JUnitUser.Bill)
                .creator(JUnitUser.Jennifer)
                .creationDate(time(3035665392L))
                .sequenceValue(0.0)
                .description("I have two test cases which both time out after 1 ms. Each time I run the file attached, the print out message is in " +
                        "different order and it doesn't look it's following the order of BeforeClass-&gt;Before-&gt;test-&gt;After-&gt;Before-&gt;test2-&gt;After-&gt;AfterClass.<br/><br/>" +
                        "I tried with one case time out, one case doesn't, still the print out message is not in the right order most of the time.<br/><br/>" +
                        "Please see the attached java file.<br/><br/>Thanks<br/>")
                .build(progress.newChild(1));

            // Item 14 has five comments with falling offsets, from about 36.12 down to 35.13 days
            // ago. The description mixes HTML entities (&quot;, &amp;, &gt;) with Java escapes:
            // each \\ stores one backslash.
            newWI(14, setup)
                .type("defect")
                .category(JUnitCategory.Tests)
                .plannedFor(JUnitIteration.dev_FourOhFourM2)
                .summary("Tests on protected methods fail")
                .owner(JUnitUser.Markus)
                .creator(JUnitUser.Marlene)
                .creationDate(time(3120609541L))
                .description("I wonder, that tests on protected methods fail.<br/><br/>" +
                    "Error:<br/>" +
                    "1)<br/>" +
                    "testGetAttributeProperties_1(sun.jdbc.odbc.JdbcOdbcDriverTest)java.lang.IllegalAccessError: tried to access method sun.jdbc.odbc.JdbcOdbcDriver.getAttributeProperties(Ljava/lang/String;)Ljava/util/Hashtable; from class sun.jdbc.odbc.JdbcOdbcDriverTest<br/>" +
                    "at sun.jdbc.odbc.JdbcOdbcDriverTest.testGetAttributeProperties_1(JdbcOdbcDriverTest.java:61)<br/>at sun.reflect.NativeMethodAccessorImpl.invoke0(Native Method)<br/>at sun.reflect.NativeMethodAccessorImpl.invoke(NativeMethodAccessorImpl.java:39)<br/>at sun.reflect.DelegatingMethodAccessorImpl.invoke(DelegatingMethodAccessorImpl.java:25)<br/>at sun.jdbc.odbc.JdbcOdbcDriverTest.main(JdbcOdbcDriverTest.java:276)<br/><br/>" +
                    "As the project is not very simple, please see here for the sources:<br/><br/>" +
                    "https://jdbc-odbc-enhanced.dev.java.net/ --&gt; Subversion: trunk/src/ &amp;trunk/test/<br/>" +
                    "Check out revision 181<br/><br/>" +
                    "Here the command to start the test (&quot;trunk/bin/junit JdbcOdbcDriverTest.bat&quot;):<br/>" +
                    "C:\\Programme\\Java\\jdk1.6.0\\bin\\java -Xbootclasspath/p:..\\build\\classes -cp ..\\build\\test\\classes;&quot;C:\\Programme\\Java\\NetBeans 6.0M10\\java1\\modules\\ext\\junit-3.8.2.jar&quot; sun.jdbc.odbc.JdbcOdbcDriverTest &gt; junit.log<br/><br/>" +
                    "You can also download the sources from here (see Attachments): http://www.netbeans.org/issues/show_bug.cgi?id=99099<br/>")
                .comment(JUnitUser.Marlene, time(3120125057L),
                    "The sources at http://www.netbeans.org/issues/show_bug.cgi?id=99099 are older one, and littlle differtne. But they target the same error.<br/>")
                .comment(JUnitUser.Markus, time(3118928058L),
                    "Marlene,<br/><br/>Is there any way to produce a simple class and test case that expose the same problem?  Can you at least be more specific?  JUnit offers no special functionality for calling any protected methods from places in which they would not otherwise be valid.<br/>")
                .comment(JUnitUser.Marlene, time(3096883386L),
                    "I've simplified the test.<br/><br/>See: <br/>https://jdbc-odbc-enhanced.dev.java.net/ --> Subversion: branches/JUnit_Bug/<br/><br/>" +
                    "I presume, the reason for this bug is the JVM option: -Xbootclasspath/p:..\\build\\classes<br/><br/>" +
                    "... but I need it to bug-fix the JDBC-ODBC-bridge<br/><br/>" +
                    "So please make that work, or at least give a workaround.<br/>")
                .comment(JUnitUser.Markus, time(3039413215L),
                    "I'm sorry to be a pain.  Before I go digging around in the simplified test case, what is the problem again?  Are you marking a test as protected, or calling a protected method from a JUnit test?  Thanks.<br/>")
                .comment(JUnitUser.Marlene, time(3034867471L),
                    "I don't know about marking a test as protected. So sorry that I didn't worry about, that this could be ambiguous.<br/><br/>" +
                    "I mean: Calling a protected method from a JUnit test fails.<br/><br/>Don't worry, I think the test and the tested class now is quite simple enough.<br/>" +
                    "If you have problems to access the java.net Subversion repository, please tell me.<br/>")
                .build(progress.newChild(1));

            // Item 15 is a resolved two-hour Framework defect created about 38.75 days ago. Its
            // four comments move from about 38.70 to 37.05 days back. The first comment follows
            // creation by 4,474,461 ms, roughly an hour and a quarter.
            newWI(15, setup)
                .type("defect")
                .category(JUnitCategory.Framework)
                .plannedFor(JUnitIteration.dev_FourOhFourM1)
                .summary("Tree hierarchy not created correctly")
                .duration(2*HOUR)
                .owner(JUnitUser.Markus)
                .creator(JUnitUser.Jennifer)
                .resolved(true)
                .creationDate(time(3348395540L))
                .description("The problem happens when a TestCase has more than 1 test. JUnitTestCase.buildUserTests() constains the two choices used to create the test suite. If the test suite 'MyTestSuite' is created using JUnit4TestAdapter but 'MyTestCase' contains one test, the structure remains correct, but if it contains more than one test, than the structure is wrong.<br/>")
                .comment(JUnitUser.Markus, time(3343921079L),
                    "Jennifer,<br/><br/>" +
                    "There is no JUnitTestCase class in the JUnit release.  Can you post a failing test case that shows the desired behavior?  Thanks.<br/>")
                .comment(JUnitUser.Jennifer, time(3330312347L),
                    "JUnitTestCase contains the test case (attached) that shows the problem.<br/>")
                .comment(JUnitUser.Markus, time(3325168104L),
                    "Sorry, missed that.  I'll take another look soon.<br/>")
                .comment(JUnitUser.Markus, time(3201093525L),
                    "Jennifer,<br/><br/>" +
                    "When I run using the latest version of JUnit, I see the same structure in both cases, if I'm understanding the code example right.  What version of JUnit are you using?" +
                    "  Thanks.<br/>")
                .build(progress.newChild(1));

            // Item 16 is a resolved Framework defect with no duration, created about 39.65 days
            // ago. Its single comment is about 37.05 days back: 3,425,673,216 minus 3,201,079,290
            // gives 224,593,926 ms, roughly 2.6 days after creation.
            newWI(16, setup)
                .type("defect")
                .category(JUnitCategory.Framework)
                .plannedFor(JUnitIteration.dev_FourOhFourM2)
                .summary("@After method not called after my test timeout in 4.3.1")
                .owner(JUnitUser.Markus)
                .creator(JUnitUser.Jennifer)
                .resolved(true)
                .creationDate(time(3425673216L))
                .description("whenever my test throw timeout exception, it will not execute the @After method I specified.")
                .comment(JUnitUser.Markus, time(3201079290L), "Thank you for the report.  Fixed in the 4.4 release<br/>")
                .build(progress.newChild(1));

            // Item 17 is resolved and has no duration. It was created about 40.46 days ago, and
            // its three comments are about 39.65, 38.81 and 37.05 days back. The category and
            // plannedFor calls share one line, which is only layout.
            newWI(17, setup)
                .type("defect")
                .category(JUnitCategory.Framework).plannedFor(JUnitIteration.dev_FourOhFourM2)
                .summary("Should not call derived's afters if super's before failed")
                .owner(JUnitUser.Markus)
                .creator(JUnitUser.Rick)
                .resolved(true)
                .creationDate(time(3496068135L))
                .description("Derived's after should not be called if before's super failed.")
                .comment(JUnitUser.Markus, time(3425373998L),
                    "I prefer the very simple rule that all Afters always run (just like finally blocks).  Is there a compelling reason to introduce this complication?  Thanks!<br/>")
                .comment(JUnitUser.Rick, time(3353440097L),
                    "The only reason is that it is quite possible for tearDown to throw exception if setUp was not called (some resources were not initialized).<br/><br/>It is the only reason for me 8)<br/>")
                .comment(JUnitUser.Markus, time(3201022306L),
                    "After review, we will stay with simplicity: all Afters are always called.  This will happen after any Before fails, in the current class or any superclass.  Since Afters can clean up important resources, that seems the most useful guarantee.<br/>")
                .build(progress.newChild(1));

            // Item 18 combines high priority, critical severity, a 16-hour duration and a resolved
            // state. It was created about 42.08 days ago, and its six comments run from about
            // 38.70 to 34.89 days back. Escaped double quotes inside one comment keep a quoted
            // passage within the Java string literal.
            newWI(18, setup)
                .type("defect")
                .category(JUnitCategory.Framework).plannedFor(JUnitIteration.dev_FourOhFourM1)
                .summary("Filtering does not appear to work in 4.3.1")
                .duration(16*HOUR)
                .owner(JUnitUser.Markus)
                .creator(JUnitUser.Marlene)
                .priority(JUnitPriority.High)
                .severity(JUnitSeverity.Critical)
                .resolved(true)
                .creationDate(time(3636017209L))
                .description("NOTE: This bug is being entered at the request of Markus Kent, as per message #19459 in the JUnit Yahoo group. Please let me know if you have any questions.<br/><br/>" +
                    "I have been successfully using a filter implementation that I provided with one or more method names. These methods were the only ones executed in the test class. This worked seamlessly with 4.1.<br/><br/>" +
                    "The implementation is designed to allow the test names to be passed to the main() method, emulating the JUnit 3.8.1 functionality that allowed the specification of test names for execution. This is an exceedingly useful tool when trying to nail down a bug that only occurs in one test scenario.<br/><br/>" +
                    "I just recently updated to JUnit 4.3.1, and the filter implementation no longer seems to be applied. There is nothing I can find in the release notes that implies that this would have changed. The frustrating thing is that setting breakpoints in my filter has no effect - it is as if it is never being called.")
                .comment(JUnitUser.Markus, time(3343949625L),
                    "Marlene,<br/><br/>" +
                    "Thanks for the report.  We tried looking into this, but we can't seem to replicate the problem. Can you post a test that fails?  Thanks!<br/>")
                .comment(JUnitUser.Marlene, time(3181742097L),
                    "The problem only occurs if there is a public static suite() method. Adding this forces JUnit into using the OldTestClassRunner, and no filtering is available.<br/><br/>This is a well-defined change from the old behavior, and appears to remove the ability to retrofit the new JUnit 4 capabilities into a JUnit 3.8 execution environment.<br/>")
                .comment(JUnitUser.Marlene, time(3179248351L),
                    "I have additionally tried Eclipse Europa, as that has built-in JUnit 4 functionality. This removes the need for the suite() method, which we only are maintaining for backward compatibility with the Eclipse 3.1 JUnit runner.<br/><br/>" +
                    "If I add the suite() method and try to run in Eclipse Europa, I get an error that no tests are run, and the diagnostics I added indicate that the method checked in the filter is initializationError0<br/><br/>Hope this helps!<br/>")
                .comment(JUnitUser.Markus, time(3142084402L),
                    "The change in the behavior for auto-guessing the correct runner for classes with a suite() method was intentional.  Given a class that has some JUnit 3 characteristics and some JUnit 4 characteristics, we've been trying to fine-tune the best guess that JUnit makes about which runner to use.  We've finally settled for simplicity:<br/><br/>" +
                    "1) If there is a @RunWith annotation, obey it.<br/>" +
                    "2) If JUnit 3 can run the class, use JUnit 3<br/>" +
                    "3) Use JUnit 4<br/><br/>" +
                    "You can always override this guess, by annotating with<br/><br/>" +
                    "@RunWith(TestClassRunner.class)  // for JUnit 4 behavior<br/><br/>" +
                    "or<br/><br/>" +
                    "@RunWith(OldTestClassRunner.class) // for JUnit 3 behavior<br/>")
                .comment(JUnitUser.Marlene, time(3133534413L),
                    "Kent,<br/><br/>" +
                    "At this point in our cycle, this is pretty much at most a minor annoyance - we expect to be moving to Ant 1.7 and Eclipse Europa (3.3) in the near future.<br/><br/>" +
                    "I would like to note the following:<br/>" +
                    "1) Our suite() methods used a JUnit4TestAdapter under the hood, to allow compatibility with the existing tools (Ant 1.6.5 and Eclipse 3.1). This worked well, and allowed our small development team to take advantage of the new JUnit 4 features while still allowing focused testing/debugging by only running a specific test.<br/>" +
                    "2) We never used RunWith as an annotation - since things worked, we never investigated it.<br/>" +
                    "3) The following is the only notice in the release notes about the change that caught us: \"Originally, developers who wanted to use a static suite() method from JUnit 3.x with a JUnit 4.x runner had to annotate the class with @RunWith(AllTests.class). In the common case, this requirement has been removed. However, when such a class is wrapped with a JUnit4TestAdapter (which we believe is rare), the results may not be as expected.\" The problem that confused me is that we only experienced problems when *not* using the suite() method, using the main() method that allows us to pick and choose the executed tests (this is the one below). The suite() method is *never* used in the case where things (from my uneducated perspective) misbehave. Just defining the suite() method was enough to change the Runner behavior, which really threw me for a loop.<br/>" +
                    "4) I really do appreciate your time in walking me through this. I will work with the RunWith annotation to see if that resolves things in the short term, and it will be a useful tool if we run into problems with Ant 1.7.<br/><br/>" +
                    "Thanks for your time!<br/>")
                .comment(JUnitUser.Markus, time(3014803576L),
                    "JUnit 4.4, just released, honors Filters even when the JUnit38ClassRunner is used because a suite() method exists.  This should solve your problem--if it doesn't, please open a new bug against 4.4<br/>")
                .build(progress.newChild(1));

            // Item 19 has no type, owner, duration or comments, and chains category with summary
            // and creator with plannedFor, two calls to a line. The description writes every
            // quotation mark as the quot entity, so the stored HTML needs no Java escaping for
            // them. It was created about 43.70 days ago.
            newWI(19, setup)
                .category(JUnitCategory.Doc).summary("distribution cookbook out of date")
                .creator(JUnitUser.Jennifer).plannedFor(JUnitIteration.dev_backlog)
                .creationDate(time(3776037547L))
                .description("The documentation included in the 4.3.1 bundle seems to contain several minor errors. Among them:<br/><br/>" +
                        "in file junit4.3.1/README.html:<br/><br/>" +
                        "1) many instances of &quot;junit4.3&quot; need to be changed to &quot;junit4.3.1&quot;.<br/><br/>" +
                        "in file junit4.3.1/doc/cookbook/cookbook.htm:<br/><br/>" +
                        "1) the file states (warning: simple cut-n-paste):<br/><br/>" +
                        "&quot;Annotate a method with @org.junit.Test<br/>When you want to check a value, import org.junit.Assert.* statically, call assertTrue() and pass a boolean that is true if the test succeeds For example, to test that the sum of two Moneys with the same currency contains a value which is the sum of the values of the two Moneys, write:<br/> @Test<br/> public void simpleAdd() {<br/> Money m12CHF= new Money(12, &quot;CHF&quot;);<br/> Money m14CHF= new Money(14, &quot;CHF&quot;);<br/> Money expected= new Money(26, &quot;CHF&quot;);<br/> Money result= m12CHF.add(m14CHF);<br/> assertTrue(expected.equals(result));<br/> }<br/><br/>&quot;<br/><br/>" +
                        "The text suggests @org.junit.Test, but the code uses @Test.<br/><br/>" +
                        "2) The file states:<br/><br/>" +
                        "&quot;Once you have tests, you'll want to run them. JUnit provides tools to define the suite to be run and to display its results. To run tests and see the results on the console, run:<br/><br/>" +
                        "org.junit.JUnitCore.runClasses(TestClass1.class, ...);<br/>&quot;<br/><br/>" +
                        "It appears that &quot;org.junit.JUnitCore&quot; should be &quot;org.junit.runner.JUnitCore&quot;.<br/><br/>" +
                        "Thanks for your attention to these details,<br/><br/>Hollis<br/>")
                .build(progress.newChild(1));

            // Item 20 starts from the predefined JUnitWorkItems.CookbookTypo constant and has no
            // type call. Its 15-minute duration is written as 15*60*1000L = 900,000 ms rather than
            // through HOUR. It is resolved, created about 48.46 days ago, and has one comment
            // about 46.35 days back. Each quoted line of the description begins with the gt
            // entity.
            newWI(20, setup)
                .predefined(JUnitWorkItems.CookbookTypo)
                .category(JUnitCategory.Doc).plannedFor(JUnitIteration.dev_FourOhFourM2)
                .summary("Typo in cookbook: wrong package for JUnitCore")
                .owner(JUnitUser.Jason)
                .duration(15*60*1000L)
                .creator(JUnitUser.Rick)
                .resolved(true)
                .creationDate(time(4187363249L))
                .description("The cookbook at http://junit.sourceforge.net/doc/cookbook/cookbook.htm says:" +
                    "<br/><br/>&gt;Once you have tests, you'll want to run them. JUnit"+
                    "<br/>&gt;provides tools to define the suite to be run and to"+
                    "<br/>&gt;display its results. To run tests and see the"+
                    "<br/>&gt;results on the console, run:"+
                    "<br/>&gt;" +
                    "<br/>&gt;org.junit.JUnitCore.runClasses"+
                    "<br/>&gt;(TestClass1.class, ...);"+
                    "<br/><br/><br/>The package for JUnitCore is org.junit.runner, not org.junit. I'm seeing this when I'm running Junit 4.1.<br/>")
                .comment(JUnitUser.Marlene, time(4004935014L),
                    "Thanks.<br/>")
                .build(progress.newChild(1));

            // Item 22 is a resolved two-hour defect created about 51.74 days ago. Its three
            // comments are about 38.62, 38.48 and 38.46 days back, so the whole thread follows
            // creation by roughly thirteen days.
            newWI(22, setup)
                .type("defect")
                .category(JUnitCategory.Framework)
                .plannedFor(JUnitIteration.dev_FourOhFourM1)
                .summary("assertEquals does not compare java.math.BigDecimal properly")
                .duration(2*HOUR)
                .owner(JUnitUser.Markus)
                .creator(JUnitUser.Jennifer)
                .resolved(true)
                .creationDate(time(4469954642L))
                .description("When using assertEquals to compare BigDecimals, it appears to only compare the integer portion of the BigDecimal.")
                .comment(JUnitUser.Marlene, time(3337138213L),
                    "You're doing something wrong -- if you're right it would indicate a problem in Java anyway...<br/>")
                .comment(JUnitUser.Markus, time(3324940230L),
                    "The original poster was correct.  This has been fixed in the latest check-in, which will go into JUnit 4.4<br/>")
                .comment(JUnitUser.Marlene, time(3322902482L),
                    "Indeed -- it turns out Eclipse was using JUnit 4.1...  When will the new build be published?<br/>")
                .build(progress.newChild(1));

            // Item 23 starts from the predefined JUnitWorkItems.TestRunnerDoc constant and has no
            // duration or type call. It is resolved, created about 56.08 days ago, and its one
            // comment is about 51.82 days back.
            newWI(23, setup)
                .predefined(JUnitWorkItems.TestRunnerDoc)
                .category(JUnitCategory.Doc).plannedFor(JUnitIteration.dev_FourOhFourM2)
                .summary("[Docs] Cookbook TestRunner section incorrect")
                .owner(JUnitUser.Markus)
                .creator(JUnitUser.Rick)
                .resolved(true)
                .creationDate(time(4844985643L))
                .description("Not sure how to report problems in the website/documentation.. please close and direct me to the right place if this is not the right venue.<br/><br/>" +
                        "http://junit.sourceforge.net/doc/cookbook/cookbook.htm<br/><br/>" +
                        "The section titled TestRunner should explain how to use JUnitCore. I don't think the command there works.<br/>")
                .comment(JUnitUser.Markus, time(4476951413L),
                    "Thanks for the bug report--the documentation that ships with JUnit had been fixed, but we neglected to update the website.<br/>")
                .build(progress.newChild(1));

            // Item 24 is a resolved eight-hour defect (28,800,000 ms) created about 56.53 days
            // ago. It has nine comments, running from about 56.34 down to 37.05 days back, the
            // longest thread after item 11's ten. The code sample in one comment escapes its inner
            // double quotes with backslashes and lays out its lines with br tags.
            newWI(24, setup)
                .type("defect")
                .category(JUnitCategory.Framework).plannedFor(JUnitIteration.dev_FourOhFourM1)
                .summary("Tests methods with return value should be allowed")
                .duration(8*HOUR)
                .owner(JUnitUser.Markus)
                .creator(JUnitUser.Marlene)
                .resolved(true)
                .creationDate(time(4884372604L))
                .description("There is no apparent reason why a test method must not have a return value. In particular, in the context of test as examples, it is annoying that JUnit does not permit test methods with return values.<br/>")
                .comment(JUnitUser.Markus, time(4867443674L), "Marlene,<br/><br/>I'm  slow to understand.  Can you provide me with a test method that needs a return value to be a good example of usage?  Many thanks,<br/><br/>   Markus Kent<br/>")
                .comment(JUnitUser.Marlene, time(4866346426L), "There is work out there that suggests using tests results to create examples (eg a PhD by Anton Brenner, Univ of Bern). One of the main ideas is that you may reuse the object built in a test in other contexts, and thus gain reusability when tests are allowed to have return values. You broaden ppls possibilities, whereas JUnit works exactly the in both cases. If you allow for return values, people do and will find useful ways to use that. For example me, I often like to inspect the result of a test using Eclipse's scratchbook. Other ppl will find other usages. Hence, the question is not why allow it, but why deny it? There is no reason why test must not return a value. There are technical reasons why test methods must be public and why they cant take no parameters, but for return values ... there is no way how a return value could break the testing framework. Hence, if you may please allow for it as it does no harm, would be great.<br/>")
                .comment(JUnitUser.Markus, time(4864750428L), "Marlene,<br/><br/>" +
                        "Thanks for your point.  I agree that, all things being equal, a framework should not be over-restrictive in the code it will accept.  However, I think that there philosophical reasons to be cautious here.  A JUnit test method is designed to work by side-effect, throwing an exception if the software works incorrectly.  A return value seems to me to muddy this intent to a future reader--is the test method for asserting, or for constructing?  If I'm scanning some tests to quickly understand what they do, I might appreciate that the framework the tests were written in warned the test writer if she tried to use the same name to mean two things." +
                        "<br/><br/>I'm a fan of re-using objects constructed for tests, but I suggest that a utility method for constructing the object tested on is much better at conveying intent to future readers, since the name of the test method should already be taken up in describing the behavior it asserts.<br/><br/>" +
                        "That said, I'm always happy to learn new things.  I found a paper by Anton Brenner that suggested a framework (Eg) for constructing Example objects to be used both in tests and other places, but didn't see the suggestion that getting these objects directly from the tests themselves was preferable.  Do you have another pointer?  Thanks,<br/><br/>   Markus Kent<br/>")
                .comment(JUnitUser.Marlene, time(4862712681L),
                    "Markus,<br/><br/>" +
                    "hmm, I see your concern that allowing return values could maybe muddy the intention of JUnit. My usual reply to such concerns is ``design for the smart, not the dummy'', but with a framework as popular as JUnit, maybe that advice might not be the best :) Anyhow--the Eg paper is mainly about the work of one of Brenner's master students, you should find more in-depth information in examples-oriented testing in Brenner's PhD. Which is available using the following URL" +
                    "<br/><br/>" +
                    "http://www.scg.example/Archive/PhD/brenner-phd.pdf" +
                    "<br/><br/>" +
                    "I say should find, because I never read it myself, I learned all about his ideas sitting over a countless beers in the evening. In short: he analysed the code coverage of tests and found that " +
                    "they do not each cover different parts of the code, instead he discovered that the coverages form a partial order. Thus he concluded that tests could be refactored into a hierarchy of tests, where many tests use the return value of one other test as input. He calls the tests in such a hierarchy examples, ie the examples /are/ the tests. The avantage of such a testing framework would be, that it is aware of dependencies between tests and could thus, in case of an error, much more precisely " +
                    "point to the source.<br/><br/>Talking about examples in abstract words is hard, thus let me give an example.<br/><br/>" +
                    "Let A be a test class with setup S and test methods X and Y. Assume there is an error in S, then both X and Y are red. But we do not know if (i) there are two errors, one in Y and one in X, or if (ii) there is one error in the setup S. However if all S, X and Y would be tests (or examples, as Brenner would call them), then S would return the fixture as return value and X and Y take it as input parameter. And if S fails, the framework can precisely point to S as source, without the above doubt.<br/><br/>" +
                    "I have chosen an example with a setup, because actually, JUnit's @Before setup is a kind of poor man's example-orientation, where one \"test\" is the input of many others.<br/><br/>" +
                    "I hope, that this somehow illustrates the idea and possible advantages of example-oriented testing. Of source, example-orientation goes far beyond just mere return values, but it is in this context that my dislike of tests without return values has developed.<br/><br/>cheers,<br/>MS<br/>")
                .comment(JUnitUser.Markus, time(4476865960L), "Marlene,<br/><br/>" +
                        "In your example, how does the framework know that X and Y are depending on the output of S, in order to filter the results?  Can you give me an example of how X, Y, and S would look in Java?  Thanks,<br/><br/>   Markus Kent<br/>")
                .comment(JUnitUser.Marlene, time(4155243902L), "Markus,<br/><br/>sorry for the delay, I am very busy these days. For example the code would look like this<br/><br/>public class Example {<br/><br/>  @Test<br/>  public String S() {<br/>    // eg creates some string, tests it, and returns it<br/>  }<br/><br/>  @Test(dependsOn=\"Test.S\")<br/>  public List X(String string) {<br/>    // eg uses the passed string to create some list and tests it and returns it<br/>  }<br/><br/>  @Test(dependsOn=\"Test.S\")<br/>  public String Y(String string) {<br/>    // eg changes the string, tests it and returns it<br/>  }<br/><br/>}<br/><br/>Then the testing framework build the complete graph of tests based on the annotations, and starts calling test methods starting from the roots of the graph and caches the results to pass them on to test further down in the graph (or stops following a branch if there is a failure). Special care has to be take for side effects, ie when caching the result of S neither X nor Y may change it. " +
                        "I write some time ago prototype of such a testing framework in smalltalk, there I just assumed that no client test modifies its input objects. But for full-fledged framework you might want to be able to specify policies to mark tests that alter their input, to take care of such cases.<br/><br/>cheers,<br/>MS<br/>")
                .comment(JUnitUser.Markus, time(4148631911L),
                        "Marlene,<br/><br/>" +
                        "I find this idea interesting, but there are other interesting ideas already in the pipeline that are taking up most of my time right now, and I think that I would probably implement it in a different way than you subscribe.  Would you have time to prototype a solution in Java using a JUnit 4 custom runner, and try it out on a small project?  With a little more experience behind the idea, we could have a better idea of how to move it forward.  Thanks,<br/><br/>   Markus Kent<br/>")
                .comment(JUnitUser.Marlene, time(4048069799L),
                        "Markus,<br/><br/>" +
                        "cool, that's fine with me! I have time in July to work on a prototype. For the infrastructure, is it maybe possible to use the SVN server of this sourceforge account for the development of the prototype?<br/><br/>cheers,<br/>MS<br/>")
                .comment(JUnitUser.Markus, time(3200979712L),
                        "If you have local resources for the custom runner, please use those.  I'd like to see it come out as a possible extension, advertised on junit@yahoogroups.com.  If it gets momentum, please bring it up again as a feature request.  Thanks.<br/>")
                .build(progress.newChild(1));

            // Item 25 has a creator and a backlog plan but no owner or duration. It was created
            // about 57.74 days ago, and its two comments are about 56.97 and 37.04 days back.
            newWI(25, setup)
                .type("defect")
                .category(JUnitCategory.Framework)
                .summary("suite() method should not matter for JUnit 4 tests")
                .creator(JUnitUser.Jennifer)
                .plannedFor(JUnitIteration.dev_backlog)
                .creationDate(time(4988397508L))
                .description("The test class below produces different results when executed with JUnit 4.3.1 and JUnit 4.2. The problem is that the ignored test is not notified any more in 4.3.1 if the suite() method is present.<br/><br/>" +
                        "The suite() method support should be purely for compatibility. Since the given class is a JUnit 4 test (contains @Test or @Suite annotations, ...), the test runner should not consult the suite() method at all.<br/><br/>" +
                        "Currently, ignored methods are included in the test description for the class, but RunNotifier.fireTestIgnored(Description) is never called. This is inconsistent and leads to problems with test runners that expect notifications for all tests (e.g. Eclipse's JUnit View).<br/><br/>" +
                        "Has probably been introduced with the fix for bug 1609059.")
                .comment(JUnitUser.Jason, time(4921978365L), "Here's a patch with tests against HEAD.")
                .comment(JUnitUser.Markus, time(3200566478L),
                    "The first thing to notice about the proposed test is that it is half in JUnit 3.x and half in JUnit 4. The question is how to provide reasonable behavior for someone who is converting tests. Ignoring the existing suite() methods seems like it goes contrary to this principle. If someone has a suite() method, there is likely to be something in there that is too complicated to be captured by generic test construction. We will go ahead and run the suite method if it is present.<br/><br/>" +
                    "We now exclude @Ignore'd methods from the Description generated by JUnit4TestAdapter.<br/>")
                .build(progress.newChild(1));

            // Item 26 was created about 59.86 days ago, has an owner but no duration, and has
            // three comments about 59.59, 58.69 and 58.68 days back. In the last comment each
            // doubled backslash before t stores a backslash followed by the letter t, not a tab
            // character. That includes the trailing run of them.
            newWI(26, setup)
                .type("defect")
                .category(JUnitCategory.Framework)
                .summary("@Ignore on BeforeXXX and AfterXXX")
                .owner(JUnitUser.Jason)
                .creator(JUnitUser.Jennifer)
                .plannedFor(JUnitIteration.dev_backlog)
                .creationDate(time(5172236522L))
                .description("The annotation Ignore no has effect over the methods annotated with Before, BeforeClass, After or AfterClass annotations.<br/>")
                .comment(JUnitUser.Markus, time(5148823819L),
                    "Can you provide a use case?  What is the situation in which you would choose to ignore a setup method, and then reinstate it?  In my experience, my tests are usually meaningless unless all the setup code runs.  Thanks!<br/>")
                .comment(JUnitUser.Jennifer, time(5071147176L),
                    "I am sending a use case!!!<br/>See the comments at createDataBase method.<br/>Thanks!")
                .comment(JUnitUser.Markus, time(5070178177L),
                    "Your code snippet contains (leaving out a valid question about a different open tracker item):<br/><br/>" +
                    "\\t@Ignore // I thought this annotation was valid here<br/>" +
                    "\\t@BeforeClass<br/>" +
                    "\\t/*<br/>" +
                    "\\t * I dont want to create a new database schema every time.<br/>" +
                    "\\t */<br/>" +
                    "\\tpublic static void createDataBase() throws Exception {<br/>" +
                    "\\t\\t(new SchemaExport(configuration)).create(true, true);<br/>" +
                    "\\t}<br/><br/>" +
                    "Here, I would be much more comfortable bringing the logic from the comments into the code:<br/>" +
                    "\\t@BeforeClass<br/>" +
                    "\\tpublic static void createDataBase() throws Exception {<br/>" +
                    "\\t\\tif (schemaNeedsCreating())<br/>" +
                    "\\t\\t\\t(new SchemaExport(configuration)).create(true, true);<br/>" +
                    "\\t}<br/><br/>" +
                    "Then, schemaNeedsCreating could refer to a compile-time constant or run-time property.<br/><br/>" +
                    "Thus, I'm not convinced to have @Ignore work on @BeforeClass.  Would it have been helpful to flag that configuration as an error, rather than ignoring the @Ignore?  Thanks,<br/><br/>" +
                    "   Markus Kent<br/>" +
                    "\\t\\t\\t\\t\\t\\t\\t")
                .build(progress.newChild(1));

            // Item 27 has low priority, sequence value Double.NaN, and one comment about 37.04
            // days back. It was created about 62.02 days ago. Category and plan share a line,
            // which is only layout.
            newWI(27, setup)
                .type("defect")
                .category(JUnitCategory.Framework).plannedFor(JUnitIteration.dev_FourOhFourM2)
                .summary("testCount hard-coded to 1 for childless Description")
                .owner(JUnitUser.Markus)
                .creator(JUnitUser.Rick)
                .priority(JUnitPriority.Low)
                .creationDate(time(5358369781L))
                .sequenceValue(Double.NaN)
                .description("Description.testCount() is implemented to return 1 if there are no children. This means that Runner logic based on the condition (getDescription().testCount() == 0) will misbehave if the test is non-atomic and has no runnable tests.<br/><br/>" +
                        "(Conversely trying to determine whether there are no runnable tests through the condition (getDescription().getChildren().isEmpty()) will misbehave if the test is atomic." +
                        " Currently, this doesn't happen if the Runner is based upon TestClassRunner, which doesn't return atomic tests, but it could become a problem for a custom Runner that does.)<br/>")
                .comment(JUnitUser.Markus, time(3200409760L),
                    "This is a good point.  Although the JUnit 4 runners prohibit it, a suite with no tests is conceiveable, just like a folder with no files.  " +
                    "Could you submit a test case for the behavior you'd like to see?  What would the method call be that would produce a testless suite?  Thanks.<br/>")
                .build(progress.newChild(1));

            // Item 28 is a resolved Framework defect created about 62.71 days ago. Its description
            // and two of its comments hold stack traces, one frame per br. The four comments sit
            // about 62.08, 61.37, 5.15 and 4.25 days back. In the third comment each doubled
            // backslash before t stores a backslash and a t, not a tab. The chain's continuation
            // lines are indented less than in other chains, which has no effect.
            newWI(28, setup)
                .type("defect")
                .category(JUnitCategory.Framework)
                .plannedFor(JUnitIteration.dev_FourOhFourM1)
                .summary("NoSuchMethodError on ComparisonFailure.getExpected()Ljava/la")
                .owner(JUnitUser.Bill)
                .creator(JUnitUser.Marlene)
                .resolved(true)
                .creationDate(time(5417877716L))
                .description("When comparing Strings that are not equal with assertEquals, I get the following exception using JUnit 4.1.0.1 which is distributed with Eclipse 3.2.0.<br/><br/>" +
              "Environment is Sun JDK 1.5.0-08 on Ubuntu.<br/><br/>" +
              "<br/><br/>" +
              "java.lang.NoSuchMethodError:<br/>" +
              "junit.framework.ComparisonFailure.getExpected()Ljava/lang/String;<br/>" +
              " at org.eclipse.jdt.internal.junit4.runner.JUnit4TestListener.testFailure(JUnit4TestListener.java:63)<br/>" +
              " at org.junit.runner.notification.RunNotifier$4.notifyListener(RunNotifier.java:96)<br/> " +
              "at org.junit.runner.notification.RunNotifier$SafeNotifier.run(RunNotifier.java:37)<br/> " +
              "at org.junit.runner.notification.RunNotifier.fireTestFailure(RunNotifier.java:93)<br/> " +
              "at org.junit.internal.runners.TestMethodRunner.addFailure(TestMethodRunner.java:104)<br/> " +
              "at org.junit.internal.runners.TestMethodRunner.runUnprotected(TestMethodRunner.java:87)<br/> " +
              "at org.junit.internal.runners.BeforeAndAfterRunner.runProtected(BeforeAndAfterRunner.java:34)<br/> " +
              "at org.junit.internal.runners.TestMethodRunner.runMethod(TestMethodRunner.java:75)<br/> " +
              "at org.junit.internal.runners.TestMethodRunner.run(TestMethodRunner.java:45)<br/> " +
              "at org.junit.internal.runners.TestClassMethodsRunner.invokeTestMethod(TestClassMethodsRunner.java:71)<br/> " +
              "at org.junit.internal.runners.TestClassMethodsRunner.run(TestClassMethodsRunner.java:35)<br/> " +
              "at org.junit.internal.runners.TestClassRunner$1.runUnprotected(TestClassRunner.java:42)<br/> " +
              "at org.junit.internal.runners.BeforeAndAfterRunner.runProtected(BeforeAndAfterRunner.java:34)<br/> " +
              "at org.junit.internal.runners.TestClassRunner.run(TestClassRunner.java:52)<br/> " +
              "at org.eclipse.jdt.internal.junit4.runner.JUnit4TestReference.run(JUnit4TestReference.java:38)<br/> " +
              "at org.eclipse.jdt.internal.junit.runner.TestExecution.run(TestExecution.java:38)<br/> " +
              "at org.eclipse.jdt.internal.junit.runner.RemoteTestRunner.runTests(RemoteTestRunner.java:460)<br/> " +
              "at org.eclipse.jdt.internal.junit.runner.RemoteTestRunner.runTests(RemoteTestRunner.java:673)<br/> " +
              "at org.eclipse.jdt.internal.junit.runner.RemoteTestRunner.run(RemoteTestRunner.java:386)<br/> " +
              "at org.eclipse.jdt.internal.junit.runner.RemoteTestRunner.main(RemoteTestRunner.java:196)")
              .comment(JUnitUser.Rick, time(5364141055L),
                "That stacktrace cannot be from Eclipse 3.2.0. It's from a<br/>" +
                "org.eclipse.jdt.junit4.runtime from Eclipse 3.2.1 or 3.2.2.<br/>" +
                "I think this is a VM problem.<br/>")
              .comment(JUnitUser.Jennifer, time(5302595390L),
                "Version correction: JDT version is  3.2.2.r322_v20070104-R4CR0Znkvtfjv9-<br/><br/>" +
                "I don't think it's a VM issue: When I look at the code of junit.framework.ComparisonFailure, the only method I see is \"getMessage()\". The inherited methods don't include a getExpected(), either.<br/><br/>" +
                "JUnit version is 4.1.0.1<br/><br/>Is my installation broken?<br/>")
             .comment(JUnitUser.Marlene, time(445119058L), "I'm still getting this error using eclipse 3.0 (Europa).  The stack trace:<br/><br/>"+
                "java.lang.NoSuchMethodError:<br/>"+
                "junit.framework.ComparisonFailure.getExpected()Ljava/lang/String;<br/>"+
                "\\tat org.eclipse.jdt.internal.junit4.runner.JUnit4TestListener.testFailure(JUnit4TestListener.java:62)<br/>"+
                "\\tat org.junit.runner.notification.RunNotifier$4.notifyListener(RunNotifier.java:96)<br/>"+
                "\\tat org.junit.runner.notification.RunNotifier$SafeNotifier.run(RunNotifier.java:37)<br/>"+
                "\\tat org.junit.runner.notification.RunNotifier.fireTestFailure(RunNotifier.java:93)<br/>"+
                "\\tat org.junit.internal.runners.MethodRoadie.addFailure(MethodRoadie.java:147)<br/>"+
                "\\tat org.junit.internal.runners.MethodRoadie.runTestMethod(MethodRoadie.java:106)<br/>"+
                "\\tat org.junit.internal.runners.MethodRoadie$2.run(MethodRoadie.java:79)<br/>"+
                "\\tat org.junit.internal.runners.MethodRoadie.runBeforesThenTestThenAfters(MethodRoadie.java:87)<br/>"+
                "\\tat org.junit.internal.runners.MethodRoadie.runTest(MethodRoadie.java:77)<br/>"+
                "\\tat org.junit.internal.runners.MethodRoadie.run(MethodRoadie.java:42)<br/>"+
                "\\tat org.junit.internal.runners.JUnit4ClassRunner.invokeTestMethod(JUnit4ClassRunner.java:88)<br/>"+
                "\\tat org.junit.internal.runners.JUnit4ClassRunner.runMethods(JUnit4ClassRunner.java:51)<br/>"+
                "\\tat org.junit.internal.runners.JUnit4ClassRunner$1.run(JUnit4ClassRunner.java:44)<br/>"+
                "\\tat org.junit.internal.runners.ClassRoadie.runUnprotected(ClassRoadie.java:27)<br/>"+
                "\\tat org.junit.internal.runners.ClassRoadie.runProtected(ClassRoadie.java:37)<br/>"+
                "\\tat org.junit.internal.runners.JUnit4ClassRunner.run(JUnit4ClassRunner.java:42)<br/>"+
                "\\tat org.eclipse.jdt.internal.junit4.runner.JUnit4TestReference.run(JUnit4TestReference.java:38)<br/>"+
                "\\tat org.eclipse.jdt.internal.junit.runner.TestExecution.run(TestExecution.java:38)<br/>"+
                "\\tat org.eclipse.jdt.internal.junit.runner.RemoteTestRunner.runTests(RemoteTestRunner.java:460)<br/>"+
                "\\tat org.eclipse.jdt.internal.junit.runner.RemoteTestRunner.runTests(RemoteTestRunner.java:673)<br/>"+
                "\\tat org.eclipse.jdt.internal.junit.runner.RemoteTestRunner.run(RemoteTestRunner.java:386)<br/>"+
                "\\tat org.eclipse.jdt.internal.junit.runner.RemoteTestRunner.main(RemoteTestRunner.java:196)<br/>"+
                "\\t\\t\\t\\t\\t\\t\\t")
             .comment(JUnitUser.Bill, time(367071915L), "The failure seems to be in Eclipse, not in JUnit.<br/> <br/>"+
              "\"org.eclipse.jdt.internal.junit4.runner.JUnit4TestListener.testFailure(JUnit4TestListener.java:63)\"<br/><br/>"+
              "Looking at the JUnit code, getExpected() is supported in junit.framework.ComparisonFailure, so I'm not sure why the Eclipse code isn't finding it.<br/><br/>"+
              "Bill Cassavelli<br/>")
                .build(progress.newChild(1));

            // Item 29 has no type call and no duration. It is resolved, was created about 62.72
            // days ago, and its single comment is about 57.74 days back.
            newWI(29, setup)
                .category(JUnitCategory.Doc)
                .plannedFor(JUnitIteration.dev_FourOhFourM2)
                .summary("JUnit 4.3 contains samples and tests in junit-4.3[-src].jar")
                .creator(JUnitUser.Jennifer)
                .resolved(true)
                .creationDate(time(5418661480L))
                .description("The JUnit 4.3 drop contains<br/>- org.junit.samples and<br/>- org.junit.tests<br/>in junit-4.3.jar and junit-4.3-src.jar.<br/><br/>" +
                        "These packages should not be contained in the jars, since they are not necessary for users and they are already contained in junit4.3.zip.<br/><br/>" +
                        "This almost doubles the size of junit-4.3.jar w.r.t 4.2!<br/>")
                .comment(JUnitUser.Jennifer, time(4988939085L), "Fixed in JUnit 4.3.1.<br/>")
                .build(progress.newChild(1));

            // Item 30 starts from the predefined JUnitWorkItems.JavaDocIgnoreUpdate constant. It
            // writes its one-hour duration as 60*60*1000, the same 3,600,000 ms as HOUR but
            // computed in int and widened to long. It was created about 63.41 days ago, has one
            // comment about 62.94 days back, and has no resolved call.
            newWI(30, setup)
                .predefined(JUnitWorkItems.JavaDocIgnoreUpdate)
                .category(JUnitCategory.Framework).plannedFor(JUnitIteration.dev_FourOhFourM2)
                .summary("javadoc updates for @Ignore in 4.3")
                .duration(60*60*1000)
                .owner(JUnitUser.Markus)
                .creator(JUnitUser.Rick)
                .creationDate(time(5478297664L))
                .description("The javadoc of @Ignore annotation needs to reflect the fact that @Ignore can now be used to ignore entire test classes. Added a patch with a possible update of javadoc.<br/>")
                .comment(JUnitUser.Markus, time(5437927485L),"Good catch.  Thanks for the patch.<br/>")
                .build(progress.newChild(1));

            // Item 31 has the largest duration in the list, 5*24*HOUR = 432,000,000 ms or five
            // days, along with high priority and critical severity. It was created about 63.42
            // days ago. Its comment, about 62.94 days back, and the build call are indented one
            // level deeper, but they remain part of the same call chain.
            newWI(31, setup)
                .type("defect")
                .category(JUnitCategory.Framework)
                .plannedFor(JUnitIteration.dev_FourOhFourM2)
                .summary("assertEquals throws NPE while comparing null elements")
                .duration(5*24*HOUR)
                .owner(JUnitUser.Jason)
                .creator(JUnitUser.Rick)
                .priority(JUnitPriority.High)
                .severity(JUnitSeverity.Critical)
                .creationDate(time(5479280928L))
                .description("This bug is related with the 4.3 vesion of Junit.<br/><br/>"+
                    "The assertEquals method throws a NullPointerException if an object is compared with a null element.<br/><br/>" +
                    "Attached are two patches:<br/>"+
                    "- tests.txt contains 4 new tests to exercise the wrong functionality.<br/>"+
                    "- assert.txt contains the path that solve the problem.<br/>")
                    .comment(JUnitUser.Markus, time(5437713751L),"Good catch!  This is bad, and will probably require a 4.3.1 release<br/>")
                    .build(progress.newChild(1));

            // Item 32 uses HTML entities in its summary as well as its text: the two type names
            // there are wrapped in quot entities. It has a backlog plan, no owner, and one comment
            // about 63.41 days back, against creation about 66.47 days ago.
            newWI(32, setup)
                .type("defect")
                .category(JUnitCategory.JUnit)
                .summary("assertEquals for &quot;int&quot; and &quot;long&quot; primitives types")
                .creator(JUnitUser.Marlene)
                .plannedFor(JUnitIteration.dev_backlog)
                .creationDate(time(5743290332L))
                .description("I observe that in JUnit 4.0 and JUnit 4.2 an assertEquals call with an int and a long is autoboxed and assertEquals(Object, Object) is called instead (which leads to a different result).<br/><br/>"+
                   "This can cause a problem with JUnit 3.8 migration to JUnit 4.<br/>")
                .comment(JUnitUser.Marlene, time(5479038710L),"This bug not longer appear with version 4.3. This was already fixed. Please, update to the latest JUnit version.<br/>")
                .build(progress.newChild(1));

            // Item 33 is an eight-hour Framework defect created about 66.52 days ago. Its one
            // comment is about 63.41 days back. The missing space after the first comma in that
            // comment call is formatting only.
            newWI(33, setup)
                .type("defect")
                .category(JUnitCategory.Framework)
                .plannedFor(JUnitIteration.dev_FourOhFourM2)
                .summary("assertEquals array comparison doesn't handle null elements")
                .duration(8*HOUR)
                .owner(JUnitUser.Jason)
                .creator(JUnitUser.Rick)
                .creationDate(time(5747337341L))
                .description("Assert.assertEquals(Object[], Object[]) doesn't handle arrays with null element inside. This will cause a NullPointerException.<br/>")
                .comment(JUnitUser.Rick,time(5479010226L),"This bug not longer appear with version 4.3. This was already fixed. Please, update to the latest JUnit version.<br/><br/>"+
                  "Also, remember to use the assertArrayEquals method to carry out array comparisons due that the use of arrayEquals to compare arrays is deprecated in version 4.3.<br/>")
                .build(progress.newChild(1));

            // Item 34 has no type call, owner, duration or comments, yet it is marked resolved. It
            // was created about 67.46 days ago.
            newWI(34, setup)
                .category(JUnitCategory.Doc)
                .plannedFor(JUnitIteration.dev_FourOhFourM1)
                .summary("http://junit.org gives HTTP/502 Bad Gateway")
                .creator(JUnitUser.Marlene)
                .resolved(true)
                .creationDate(time(5828448246L))
                .description("JUnit Folks,<br/><br/>"+
                    "Several times in the last week or two, I've tried to access documentation on http://junit.org. "+
                    "Each time, I receive an HTTP 502/Bad Gateway.<br/><br/>"+
                    "Has junit.org been decomissioned? Has it moved?<br/>")
                .build(progress.newChild(1));

            // Item 35 has major severity and a backlog plan, with no owner, duration or comments.
            // Summary comes before plan here, which does not matter because each call sets a
            // separate property of the same builder. It was created about 69.84 days ago.
            newWI(35, setup)
                .type("defect")
                .category(JUnitCategory.JUnit)
                .summary("Handling of SecurityException from suite() method is wrong")
                .plannedFor(JUnitIteration.dev_backlog)
                .creator(JUnitUser.Markus)
                .severity(JUnitSeverity.Major)
                .creationDate(time(6034260728L))
                .description("Or at least likely wrong.<br/><br/>If attempting to get the suite() method from a class results in a " +
                    "SecurityException, the current behavior is simply to print a stack trace, which will probably fall over. I " +
                    "haven't figured out an easy way to generate a SecurityException in the tests, so I'm punting this one for " +
                    "now.<br/>")
                .build(progress.newChild(1));

            // Item 36 has no type call, a four-hour duration and a resolved state. It was created
            // about 72.78 days ago, with comments about 65.31 and 56.08 days back. A
            // backslash-escaped pair of double quotes in the second comment keeps a quoted word
            // inside the Java string.
            newWI(36, setup)
                .category(JUnitCategory.Doc)
                .plannedFor(JUnitIteration.dev_FourOhFourM2)
                .summary("Junit version on the website is still 4.1")
                .duration(4*HOUR)
                .owner(JUnitUser.Jason)
                .creator(JUnitUser.Rick)
                .resolved(true)
                .creationDate(time(6288437645L))
                .description("The 2 download links on the web site http://www.junit.org/index.htm still point to junit 4.1.<br/><br/>Yannick<br/>")
                .comment(JUnitUser.Jason, time(5642942079L), "I've misplaced my access to junit.org.  I have contacted host.<br/>")
                .comment(JUnitUser.Jennifer, time(4845014424L), "now the download link in the header is 4.1 and the \"overview\" section in the main content has 4.3. "+
                    " both should be 4.3.1.<br/>")
                    .build(progress.newChild(1));

            // Item 37 is a resolved Framework defect with no duration, created about 73.68 days
            // ago, with one comment about 72.90 days back.
            newWI(37, setup)
                .type("defect")
                .category(JUnitCategory.Framework)
                .plannedFor(JUnitIteration.dev_FourOhFourM1)
                .summary("JUnit4 don't report nice errors in the test construction")
                .owner(JUnitUser.Bill)
                .creator(JUnitUser.Rick)
                .resolved(true)
                .creationDate(time(6365971836L))
                .description("When a test class can not be instantiated in Junit 1.4, the error returned say that no test method can be found."+
                        "<br/>This make it very difficult to find the origin of the problem.<br/>")
                .comment(JUnitUser.Bill, time(6298882944L), "As of 4.2 the error message states clearly that the instance could not be constructed.<br/>")
                .build(progress.newChild(1));

            // Item 38 is a resolved four-hour defect created about 73.96 days ago. Its two
            // comments are about 73.73 and 72.90 days back. The second comment call has no space
            // after its first comma, which is formatting only.
            newWI(38, setup)
                .type("defect")
                .category(JUnitCategory.Framework)
                .plannedFor(JUnitIteration.dev_FourOhFourM1)
                .summary("JUnit4 should detect and report if it cannot invoke a method")
                .duration(4*HOUR)
                .owner(JUnitUser.Bill)
                .creator(JUnitUser.Rick)
                .resolved(true)
                .creationDate(time(6390111319L))
                .description("JUnit 4 cannot invoke before, after or test methods if they are not public. However, it does not report "+
                    "this in a very convenient way.<br/><br/>"+
                    "It should either (a) check beforehand if the method is public, or (b) turn off visibility checking in the "+
                    "Method object before invoking the method to allow it to invoke non-public methods.<br/><br/>"+
                    "I think option (b) is preferable.<br/>")
                .comment(JUnitUser.Marlene, time(6369919112L),
                        "Actually, I've found that it *does* check unless a different Runner is specified with the @RunWith annotation, which makes sense (I guess).<br/><br/>"+
                        "Except...<br/><br/>I have extended TestClassMethodsRunner and overridden just createMethodRunner to return a subclass of TestMethodRunner "+
                        "that overrides executeMethodBody to call super.executeMethodBody.  So the behaviour *should* be exactly the same.  But now JUnit 4 does not check the visibility "+
                        "of before and after methods and an IllegalAccessException is thrown.  As a result the entire stack-trace of the error is filtered out by Eclipse: very confusing.<br/><br/>"+
                        "Is it anything to do with the TestClassRunner wrapping an anonymous BeforeAndAfterRunner around the test runner when no RunWith annotation is used?  Why is that anonymous "+
                        "class necessary? The TestClassMethodsRunner extends BeforeAndAfterRunner anyway.<br/>")
                .comment(JUnitUser.Bill,time(6298526710L),"Rick,<br/><br/>You are extending an internal class which unfortunately isn't well-designed to be extended. " +
                          "Over the long run we expect to provide better support for extensible runners that incrementally add to the Java class runner, " +
                          "but we won't fix this defect at this time."+
                         "<br/><br/>Your guess is correct--in order to get all of the default Java class runner functionality, including up-front accessiblity checks, " +
                         "your custom runner needs to extend TestClassRunner.<br/><br/>" +
                         "Regards,<br/><br/>"+
                         "Bill Cassavelli and Markus Kent<br/>")
                .build(progress.newChild(1));

            // Item 39 is resolved and has no duration. It was created about 76.74 days ago, and
            // its single comment is about 70.06 days back. The description's continuation lines
            // begin with the plus instead of ending with it, which Java concatenates the same way.
            newWI(39, setup)
                .type("defect")
                .category(JUnitCategory.Framework)
                .plannedFor(JUnitIteration.dev_FourOhFourM1)
                .summary("assertEquals(boolean, booean) fails")
                .owner(JUnitUser.Jason)
                .creator(JUnitUser.Freddy)
                .resolved(true)
                .creationDate(time(6629995521L))
                .description("Calling assertEquals(boolean, boolean) from Junit 3.8.2 on a pre-Java 5 platform causes a NoSuchMethodError."
                        + " The cause is that auto-boxing is used in the implementation of this method. The problem does not seem to exist in 3.8.1,"
                        + " where explicit boxing of the boolean arguments is used.<br/>")
                .comment(JUnitUser.Jennifer, time(6053469827L), "There won't be any more addition or bug fixes made to the JUnit 3 tree.<br/>")
                .build(progress.newChild(1));

            // Item 40 chains type on the same line as newWI. It is a resolved eight-hour defect
            // created about 77.69 days ago, with one comment about 72.90 days back. The
            // description holds a stack trace with one br per frame.
            newWI(40, setup).type("defect")
                .category(JUnitCategory.JUnit)
                .plannedFor(JUnitIteration.dev_FourOhFourM2)
                .summary("Ignored method fails")
                .duration(8*HOUR)
                .owner(JUnitUser.Bill)
                .creator(JUnitUser.Freddy)
                .resolved(true)
                .creationDate(time(6712830672L))
                .description("If you have parameterized test class, and you pass thorough incorrect number of parameters then even IGNORED method fails."+
                            "<br/>It causes the following exception trace:<br/><br/>java.lang.Exception: No runnable methods<br/>"+
                            "at org.junit.internal.runners.TestClassMethodsRunner.testAborted(TestClassMethodsRunner.java:42)<br/>" +
                            "at org.junit.internal.runners.TestClassMethodsRunner.invokeTestMethod(TestClassMethodsRunner.java:68)<br/>" +
                            "at org.junit.internal.runners.TestClassMethodsRunner.run(TestClassMethodsRunner.java:35)<br/>"+
                            "at org.junit.internal.runners.CompositeRunner.run(CompositeRunner.java:29)<br/>"+
                            "at org.junit.internal.runners.TestClassRunner$1.runUnprotected(TestClassRunner.java:42)<br/>"+
                            "at org.junit.internal.runners.BeforeAndAfterRunner.runProtected(BeforeAndAfterRunner.java:34)<br/>"+
                            "at org.junit.internal.runners.TestClassRunner.run(TestClassRunner.java:52)<br/>"+
                            "at com.intellij.rt.junit4.Junit4ClassSuite.run(Junit4ClassSuite.java:78)<br/>"+
                            "at com.intellij.rt.execution.junit.JUnitStarter.main(JUnitStarter.java:40)<br/>"+
                            "at sun.reflect.NativeMethodAccessorImpl.invoke0(Native Method)<br/>"+
                            "at sun.reflect.NativeMethodAccessorImpl.invoke(NativeMethodAccessorImpl.java:39)<br/>"+
                            "at sun.reflect.DelegatingMethodAccessorImpl.invoke(DelegatingMethodAccessorImpl.java:25)<br/>"+
                            "at com.intellij.rt.execution.application.AppMain.main(AppMain.java:90)<br/><br/>P.S. JUnit 4.1<br/>")
                .comment(JUnitUser.Bill, time(6298298757L), "The error message is misleading, and has been fixed in 4.2.  " +
                         "However, JUnit is designed to trigger a failure for an unconstructable test, even if all of the test's methods are ignored.  " +
                         "In 4.3, you will be able to ignore an entire class, malformed or not, by annotating the class itself with @Ignore.<br/>")
                .build(progress.newChild(1));

            // Item 41 is a ten-minute defect, 10*60*1000L = 600,000 ms. It is resolved, created
            // about 84.65 days ago, with one comment about 84.28 days back. It has to be built
            // before item 42, which looks it up through wi(41).
            newWI(41, setup)
                .type("defect")
                .category(JUnitCategory.Tests)
                .plannedFor(JUnitIteration.dev_FourOhFourM2)
                .summary("shows green bar while assert false")
                .duration(10*60*1000L)
                .owner(JUnitUser.Markus)
                .creator(JUnitUser.Freddy)
                .resolved(true)
                .creationDate(time(7313966129L))
                .description("@Test<br/>public void testMethod() {<br/> assert 1 == 2;<br/>}<br/><br/>this will show the green bar and testMethod passed in eclipse.<br/>")
                .comment(JUnitUser.Markus, time(7282117437L),
                    "Usually JUnit tests use the static methods in org.junit.Assert.  You can also use Java asserts, but you need to be sure that assertions are enabled in your launch configuration (which they usually aren't by default).  There's nothing else JUnit can do.<br/>")
                .build(progress.newChild(1));

            // Item 42 is marked as a duplicate of item 41. wi(41) reads the map that newWI's
            // listener fills, so it finds item 41 only because that chain has already been built;
            // moving this chain above item 41 would make wi return null here. It was created about
            // 84.64 days ago, 969,015 ms or about 16 minutes after item 41. Its last comment, at
            // an offset of 8,478,521 ms, is only about 2.4 hours old and wraps its text in a
            // synthetic tag.
            newWI(42, setup)
                .type("defect")
                .category(JUnitCategory.Tests)
                .summary("shows green bar while assert false")
                .owner(JUnitUser.Markus)
                .creator(JUnitUser.Freddy)
                .plannedFor(JUnitIteration.dev_backlog)
                .duplicate(wi(41))
                .creationDate(time(7312997114L))
                .description("@Test<br/>public void testMethod() {<br/> assert 1 == 2;<br/>}<br/><br/>this will show the green bar and testMethod passed in eclipse.<br/>")
                .comment(JUnitUser.Markus, time(7282145922L), "Looks to be a duplicate of bug 1619978<br/>")
                .comment(JUnitUser.Markus, time(8478521L),
                    "<synthetic>This bug has been marked as a duplicate of work item 41.<br/></synthetic>")
                .build(progress.newChild(1));

            // Item 44 uses HOUR alone for a one-hour duration, 3,600,000 ms, and has high
            // priority. It is resolved and was created about 86.01 days ago. Its two comments are
            // about 76.73 and 72.90 days back. Like item 32, its summary stores quot entities.
            newWI(44, setup)
                .type("defect")
                .category(JUnitCategory.Tests)
                .plannedFor(JUnitIteration.dev_FourOhFourM2)
                .summary("Runner throws confusing exception &quot;no runnable methods&quot;...")
                .duration(HOUR)
                .owner(JUnitUser.Bill)
                .creator(JUnitUser.Freddy)
                .priority(JUnitPriority.High)
                .resolved(true)
                .creationDate(time(7431670998L))
                .description("Runner throws confusing &quot;no runnable methods&quot; exception when some exception occurs during field initialization. <br/><br/>" +
                    "The stack trace is:<br/><br/>" +
                    "java.lang.Exception: No runnable methods<br/>" +
                    " at org.junit.internal.runners.TestClassMethodsRunner.testAborted(TestClassMethodsRunner.java:42)<br/>" +
                    " at org.junit.internal.runners.TestClassMethodsRunner.invokeTestMethod(TestClassMethodsRunner.java:68)<br/>" +
                    " at org.junit.internal.runners.TestClassMethodsRunner.run(TestClassMethodsRunner.java:35)<br/>" +
                    " at org.junit.internal.runners.TestClassRunner$1.runUnprotected(TestClassRunner.java:42)<br/>" +
                    " at org.junit.internal.runners.BeforeAndAfterRunner.runProtected(BeforeAndAfterRunner.java:34)<br/>" +
                    " at org.junit.internal.runners.TestClassRunner.run(TestClassRunner.java:52)<br/>" +
                    " at com.intellij.rt.junit4.Junit4TestMethodAdapter.run(Junit4TestMethodAdapter.java:52)<br/>" +
                    " at com.intellij.rt.execution.junit.JUnitStarter.main(JUnitStarter.java:40)<br/>" +
                    " at sun.reflect.NativeMethodAccessorImpl.invoke0(Native Method)<br/>" +
                    " at sun.reflect.NativeMethodAccessorImpl.invoke(NativeMethodAccessorImpl.java:39)<br/>" +
                    " at sun.reflect.DelegatingMethodAccessorImpl.invoke(DelegatingMethodAccessorImpl.java:25)<br/>" +
                    " at com.intellij.rt.execution.application.AppMain.main(AppMain.java:90)<br/>")
                .comment(JUnitUser.Freddy, time(6629354365L),
                    "Seems to happen if a exception occurs while loading related class-files")
                .comment(JUnitUser.Bill, time(6298256070L), "The error message is fixed in 4.2<br/>")
                .build(progress.newChild(1));

            // Item 45 is a resolved 16-hour defect created about 88.44 days ago. Its two comments
            // are about 88.44 and 88.32 days back; the first comes 213,734 ms, about 3.6 minutes,
            // after creation.
            newWI(45, setup)
                .type("defect")
                .category(JUnitCategory.JUnit)
                .plannedFor(JUnitIteration.dev_FourOhFourM1)
                .summary("JUnit 4 not really backward compatible")
                .duration(16*HOUR)
                .owner(JUnitUser.Bill)
                .creator(JUnitUser.Rick)
                .resolved(true)
                .creationDate(time(7641373726L))
                .description("JUnit 4 claims to be backward compatible. My understanding of this is this means that JUnit 3 tests and suites can be executed without any changes.<br/><br/>" +
                    "However, running a class with a static suite() method is no longer supported: the class needs to be modified and a @RunWith(@Suite) annotation has to be added.<br/><br/>" +
                    "We had several bugs/requests for the Eclipse JUnit launcher in this area.<br/><br/>" +
                    "Any updates planed?<br/>")
                .comment(JUnitUser.Rick, time(7641159992L),
                    "Should say: Needs to be modified and a @RunWith(AllTests.class) annotation added.<br/>")
                .comment(JUnitUser.Bill, time(7631213505L), "This is fixed in head and will roll with 4.3.<br/>")
                .build(progress.newChild(1));

            // Item 46 lasts thirty minutes, 30*60*1000L = 1,800,000 ms. It is resolved, was
            // created about 89.37 days ago, and has one comment about 88.33 days back. Its
            // description doubles each backslash for Java and uses gt, quot and circ entities for
            // the HTML.
            newWI(46, setup)
                .type("defect")
                .category(JUnitCategory.JUnit)
                .plannedFor(JUnitIteration.dev_FourOhFourM1)
                .summary("Error while compiling the Test code.")
                .duration(30*60*1000L)
                .owner(JUnitUser.Bill)
                .creator(JUnitUser.Jennifer)
                .resolved(true)
                .creationDate(time(7721472881L))
                .description("I want to Compile my TestCalculator.java<br/><br/>" +
                    "My Source files in C:\\JUnit_Test\\junitbook\\ directory ,<br/><br/>" +
                    "for compiling the TestCalculator.java file i use follwing command , &quot;javac -classpath ../../junit4.1/junit-4.1.jar TestCalculator.java&quot;<br/><br/><br/>" +
                    "C:\\junitbook\\jumpstart&gt;javac -classpath ../../junit4.1/junit-4.1.jar *.java<br/><br/><br/>" +
                    "It gives follwing error ,<br/><br/>" +
                    "TestCalculator.java:2: cannot access junit.framework.TestCase bad class file: ..\\..\\junit4.1\\junit-4.1.jar(junit/framework/TestCase.class)<br/>" +
                    "class file has wrong version 49.0, should be 48.0<br/>" +
                    "Please remove or make sure it appears in the correct subdirectory of the classpath.<br/>" +
                    "import junit.framework.TestCase;<br/>" +
                    "&circ;<br/>" +
                    "1 error<br/><br/>" +
                    "C:\\junit4.1\\JUnit_Test\\junitbook\\jumpstart&gt;<br/><br/><br/>" +
                    "How to resolve this isssue?<br/><br/>" +
                    "Regards,<br/>Jennifer Hollis.<br/>")
                .comment(JUnitUser.Bill, time(7631712286L), "JUnit 4 needs to be used with Java5.<br/>")
                .build(progress.newChild(1));

            // Item 47 has only a creator, a backlog plan, a summary and a description, with no
            // owner, duration or comments. It was created about 95.22 days ago.
            newWI(47, setup)
                .type("defect")
                .category(JUnitCategory.JUnit)
                .summary("Probelm on testing Hibernate in a multi-thread environment")
                .creator(JUnitUser.Marlene)
                .plannedFor(JUnitIteration.dev_backlog)
                .creationDate(time(8226777220L))
                .description("I am writing a Java program that uses thread to get Hibernate session to access database. The program works fine. But when I try to test the code in JUnit, the hibernate access code Session s = sessionFactory.openSession(); , which is running inside a thread, will never get return. If I write a main function to run the test code, it works without problem.<br/>")
                .build(progress.newChild(1));

            // Item 48 is resolved and has no duration. It was created about 96.23 days ago, and
            // its one comment is about 96.16 days back. The comment's signature uses a bare
            // ampersand, which is stored as plain text, unlike the entities elsewhere.
            newWI(48, setup)
                .type("defect")
                .category(JUnitCategory.JUnit)
                .plannedFor(JUnitIteration.dev_FourOhFourM2)
                .summary("4.1 missing in maven-metadata.xml on ibiblio")
                .owner(JUnitUser.Bill)
                .creator(JUnitUser.Rick)
                .resolved(true)
                .creationDate(time(8314286364L))
                .description("Version 4.1 is available from ibiblio.org, but is not mentioned in http://www.ibiblio.org/maven2/junit/junit/maven-metadata.xml and therefore Maven still uses version 4.0 if a version range such as [4.0,5.0) is specified.<br/>")
                .comment(JUnitUser.Bill, time(8308401139L),
                    "Rick,<br/><br/>" +
                    "Thank you for the suggestion. We don't have anything to do with ibiblio. Please contact  whoever manages that information.<br/><br/>" +
                    "Regards,<br/><br/>" +
                    "Bill Cassavelli & Markus Kent<br/>")
                .build(progress.newChild(1));

            // Item 49 has a backlog plan and no owner. It was created about 96.57 days ago, and
            // its single comment is about 96.15 days back. The annotation sample in the
            // description is only HTML text; nothing in the chain compiles or checks it.
            newWI(49, setup)
                .type("defect")
                .category(JUnitCategory.JUnit)
                .summary("Suite allows for cycles to be created on load")
                .creator(JUnitUser.Marlene)
                .plannedFor(JUnitIteration.dev_backlog)
                .creationDate(time(8343612840L))
                .description("A Suite defined like the following will create a endless cycle of the same Suite classes being loaded and often crash the Java VM:<br/><br/>" +
                    "-- snip --<br/>" +
                    "@org.junit.runner.RunWith(org.junit.runners.Suite.class)<br/>" +
                    "@org.junit.runners.Suite.SuiteClasses({StackOverflowSuite.class, StackOverflowSuite.class})<br/>" +
                    "public class StackOverflowSuite {<br/><br/>" +
                    "}<br/><br/>" +
                    "-- snip --<br/><br/>" +
                    "A possible solution would be to maintain a static list of all suites loaded and ensure that a newly loaded suite is not yet in that list.<br/><br/>" +
                    "Cheers,<br/>Oscar Whitfield<br/>Leon Harper<br/>")
                .comment(JUnitUser.Bill, time(8307189905L),
                    "This defect has been fixed in head and will ship with 4.2<br/>")
                .build(progress.newChild(1));

            // Item 50 has the largest creation offset, 8,554,156,316 ms, which is about 99.01 days
            // before setup. It has major severity and no comments. Its quoted console output is
            // fenced with runs of quot entities. As the 47th and last build, it leaves three of
            // the 50 ticks for the done call in finally.
            newWI(50, setup)
                .type("defect")
                .category(JUnitCategory.JUnit)
                .plannedFor(JUnitIteration.dev_FourOhFour)
                .summary("Give TimeoutTest.timeoutFailure more time to pass")
                .owner(JUnitUser.Markus)
                .creator(JUnitUser.Marlene)
                .severity(JUnitSeverity.Major)
                .creationDate(time(8554156316L))
                .description("The test org.junit.tests.TimeoutTest.timeoutFailure was failing on my laptop with the official 4.1 release as follows:<br/><br/>" +
                    "&quot;&quot;&quot;<br/>" +
                    "[java] There was 1 failure:<br/>" +
                    "[java] 1) timeoutFailure(org.junit.tests.TimeoutTest)<br/>" +
                    "[java] java.lang.AssertionError: expected: but was:<br/>" +
                    "[java] at org.junit.Assert.fail(Assert.java:69)<br/>" +
                    "[java] at org.junit.Assert.failNotEquals(Assert.java:333)<br/>" +
                    "[java] at org.junit.Assert.assertEquals(Assert.java:101)<br/>" +
                    "[java] at org.junit.Assert.assertEquals(Assert.java:112)<br/>" +
                    "[java] at org.junit.tests.TimeoutTest.timeoutFailure(TimeoutTest.java:71)<br/>" +
                    "(...snip...)<br/>" +
                    "&quot;&quot;&quot;<br/><br/>" +
                    "I grabbed the latest from CVS and I could also reproduce the problem. Temporarily changing line 71 of TimeoutTest.java to the following:<br/><br/>" +
                    "assertEquals(result.getFailures().get(0).getException().getMessage(), InterruptedException.class, result.getFailures().get(0).getException().getClass());<br/><br/>" +
                    "...exposed that execution was indeed going to line 68 of TestMethodRunner.java and a simple Exception was logged (with addFailure) instead of an InterruptedException.<br/><br/><br/>" +
                    "I remember from my C++ demo coding days that with some operating systems the best granularity you could get with a timer was about 10 milliseconds, so I started fiddling with the test's numbers, in case execution was being switched at just the right time to miss the timeout. Here are the results of my experimentation:<br/><br/>" +
                    "timeout | sleep | result<br/>" +
                    "------------------------<br/>" +
                    "100 | 200 | fail<br/>" +
                    "200 | 400 | fail<br/>" +
                    "250 | 500 | pass<br/>" +
                    "400 | 800 | pass<br/>" +
                    "1000 | 2000 | pass<br/><br/><br/>" +
                    "...and thus this patch sets the timings to 250/500, which will hopefully go unnoticed by anybody running these tests often. I was not able to reproduce the problem on my desktop computer, although it is running a slightly different version: JDK 1.5 Update 7. You guys may even want to crank it to 1000/2000, just to be on the safe side.<br/><br/><br/>" +
                    "Hopefully this won't start a big debate over my laptop being too slow for running JUnit (it's a 2.0 GHz) nor my operating system/software version being suboptimal for it (the problem only manifested itself when running the Ant script on the command line - but not in Eclipse!). FYI, I'm running JDK 1.5 Update 9.<br/><br/>" +
                    "HTH,<br/>- Pim<br/>")
                .build(progress.newChild(1));
        } finally {
            // Closes the caller's monitor. With 47 one-tick children on a 50-tick budget, this
            // also finishes the three ticks no build uses, and it runs even if a build throws.
            monitor.done();
        }
    }

    /**
     * Creates a work item builder in the JUnit project area that records the
     * built work item under the given id, so it can be looked up with {@link #wi(int)}.
     */
    private WorkItemBuilder newWI(final int workItemId, ISetupContext setupContext) {
        // Creates the builder for the artifact stored under JUnitProjectArea.JUnit, cast to a
        // handle. This is the same setup-context artifact that contributeArtifacts reads as an
        // IProjectArea.
        WorkItemBuilder result = WorkItemBuilder.create(setupContext,
                (IProjectAreaHandle) setupContext.getArtifact(JUnitProjectArea
                        .JUnit));
        // The listener links ids to items. It captures the final workItemId from this call and
        // stores whatever work item the builder reports as built. Until the builder fires this
        // callback, wi returns null for that id.
        result.addItemBuiltListener(new IItemBuiltListener<IWorkItem>() {
            // The parameter named result shadows the enclosing local result; inside this method it
            // is the built work item, not the builder.
            public void built(IWorkItem result) {
                // put replaces any item already stored under this id, so passing the same id to
                // two newWI calls would leave wi returning only the later item.
                fWorkItemIdMap.put(workItemId, result);
            }
        });
        // Every builder starts in the JUnit category, so it has a category even before the chain
        // sets one. Each chain in setupWorkitems then calls category with its own constant.
        result.category(JUnitCategory.JUnit);
        // Returns the builder unbuilt; the caller configures it and calls build, which is the
        // point at which the listener can record the item.
        return result;
    }

    /**
     * Returns the work item recorded under an id by newWI's listener. HashMap.get yields null for
     * any id not yet built on this instance, so a caller depends on chain order; item 42 uses this
     * to find item 41.
     */
    private IWorkItem wi(int workItemId) {
        return fWorkItemIdMap.get(workItemId);
    }

	// Timestamp the given number of milliseconds before now.
	private Timestamp time(long relative) {
		// Reads currentTimeMillis on every call, so two calls with the same offset made a few
		// milliseconds apart give slightly different timestamps. A larger offset means an earlier
		// time: 86,400,000 gives exactly one day before the call, and a negative offset would give
		// a time in the future.
		return new Timestamp(System.currentTimeMillis() - relative);
	}
}
