/*
 * Runs view queries through the view service and checks what comes back: grid rows from RQL text
 * searches, OSLC queries, persisted JSON and RDF/XML views, CSV exports with link and lock
 * columns, 403 responses for rejected request headers, and timeouts. Each test builds a query or
 * export, runs it through the inherited viewExec or an ExportFixture, and asserts on the grid or
 * the exported rows. Requests go through createRmo. That method reads the queryExecutionCap field
 * and the inherited forcedTimeout flag to decide whether to add the X-RM-Query-Timeout-Enable
 * header. Tests that change the static private-header flag of ViewServiceExecutionTestHelper, or
 * forcedTimeout, reset them in finally blocks so later requests and tests see the default again.
 */
package com.ibm.rdm.client.api.tests.views.execution;

import static com.ibm.rdm.fronting.server.common.test.model.IRRMTestProjectTypeModel.ArtifactProperty.DaysWork;
import static com.ibm.rdm.fronting.server.common.test.model.IRRMTestProjectTypeModel.ArtifactProperty.Identifier;
import static com.ibm.rdm.fronting.server.common.test.model.IRRMTestProjectTypeModel.AttributeType.OnlyInBaseline;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.AcceptanceTestCategory;
import com.ibm.rdm.client.api.tests.modules.LockFixture;
import com.ibm.rdm.client.api.tests.views.fixture.ExportFixture;
import com.ibm.rdm.client.api.tests.views.fixture.IExportFixture;
import com.ibm.rdm.client.api.tests.views.model.JazzViewTestModelGenerator;
import com.ibm.rdm.client.api.tests.views.model.ViewTestModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.ArtifactFormats;
import com.ibm.rdm.fronting.server.common.locks.Lock;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestProjectTypeModel.ArtifactProperty;
import com.ibm.rdm.fronting.server.common.views.View;
import com.ibm.rdm.rql.expr.Params;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;

/**
 * View execution tests run against the view service
 */
@AcceptanceTest
public class ViewServiceExecutionTestServiceOnly extends
		ViewExecutionTestCase {
    
    /**
     * When true, createRmo adds X-RM-Query-Timeout-Enable with the value "true" to every request,
     * and this check wins over forcedTimeout. setUp resets it to false before each test.
     */
    private boolean queryExecutionCap;

    public ViewServiceExecutionTestServiceOnly() {
		// Chains to the named constructor with a null test name.
		this(null);
	}

	/**
	 * Passes the singleton JazzViewTestModelGenerator to the base class, so every instance shares
	 * one generator.
	 */
	public ViewServiceExecutionTestServiceOnly(String name) {
		super(name, JazzViewTestModelGenerator.getInstance());
	}

	/**
	 * Registers this test case with the shared generator before the base set-up runs, and clears
	 * the timeout flag so no test inherits a header setting from an earlier one.
	 */
	@Override
	public void setUp() throws Exception {
	    JazzViewTestModelGenerator.getInstance().initialiseServerTestCase(this);
        // Reset on each test so createRmo adds the timeout header only when a test asks for it.
        this.queryExecutionCap = false;
        super.setUp();
	}

	/**
	 * Verify the csv export of the service specification artifacts, including
	 * the lock details of a locked artifact
	 */
	@AcceptanceTestCategory("Regression")
	public void testCsvExportServiceSpecifications() throws Exception {
		// Turns on fetching of local derived links on the server before the export is built.
		setServerProp("rrs.FetchLocalDerivedLinksEnabled", "true");
		// lock r2 so that its lock details show up in the export
        Lock lock = null;
        try
        {
            // Only r2 is locked, which is why rows 2 to 4 later expect empty LockedOn and LockedBy
            // cells. The lock stays null until acquire returns, so if acquire throws, the finally
            // block skips the release.
            lock = this.locks.acquire(new LockFixture.LockParams(repository)
                    .setResourceURI(m.getReq(2))).getLock();
            think();
		// The fixture collects expected cell values per row and column and checks them all in
		// testExport at the end, so every expect call must come before that call.
		IExportFixture export = new ExportFixture(this);
		export.setProject(getProject());
		export.setObjectType(m.getObjectType(2));
		// Comma separates fields and a double quote wraps text. Under CSV quoting rules, cells
		// holding the CRLF-joined link lists below must be quoted to stay in one field.
		export.setDelimiter(',');
		export.setTextDelimiter('"');

		// Row 1 is expected to be the artifact named r2, followed by r3, r9 and r10 in rows 2 to
		// 4. Each row's ID comes from getIdentifier on that artifact's location, so it does not
		// depend on the numbers the server assigns.
		export.expect(1, ArtifactProperty.ID, getIdentifier(m.getReq(2)));
			export.expect(1, ArtifactProperty.ArtifactFormat,
					ArtifactFormats.Text.getName());
			export.expect(1, ArtifactProperty.Type, "service_specification");
			export.expect(1, ArtifactProperty.Description, "X2");
			export.expect(1, ArtifactProperty.Priority, "low");
			export.expect(1, ArtifactProperty.ExternalTester,
					ViewTestModel.TestUser2.getUserDisplayName());
			export.expect(1, ArtifactProperty.Name, "r2");
			export.expect(1, ArtifactProperty.PrimaryText, "RequirementText2");
			// Duration and time values are read back from m.getArtifactValue rather than written
			// as literals, so the expectation follows whatever format the model stored. Only the
			// first value of the returned list is used.
			export.expect(1, ArtifactProperty.DiscussionTime, m.getArtifactValue(
					m.getReq(2), ArtifactProperty.DiscussionTime).get(0));
			export.expect(1, ArtifactProperty.Started, "true");
			export.expect(1, ArtifactProperty.DaysWork, "2");
			export.expect(1, ArtifactProperty.HoursWork, m.getArtifactValue(
					m.getReq(2), ArtifactProperty.HoursWork).get(0));
			// A multi-valued attribute becomes one cell, with its values joined by commas and no
			// spaces.
			export.expect(1, ArtifactProperty.MultiValueEnum, "mv1,mv2");
			export.expect(1, ArtifactProperty.MultiValueUser,
					ViewTestModel.TestUser1.getUserDisplayName() + ","
							+ ViewTestModel.TestUser2.getUserDisplayName());
			// Date and time columns get the <DATETIME> marker rather than a concrete timestamp.
			export.expect(1, ArtifactProperty.ExpectedCompletionDate,
					"<DATETIME>");
			export.expect(1, ArtifactProperty.EstimatedDuration,
					m.getArtifactValue(m.getReq(2),
							ArtifactProperty.EstimatedDuration).get(0));
			export.expect(1, ArtifactProperty.CreatedBy,
					m.getUserDisplayName());
			export.expect(1, ArtifactProperty.LastModifiedDate, "<DATETIME>");
			export.expect(1, ArtifactProperty.DateCreated, "<DATETIME>");
			export.expect(1, ArtifactProperty.LastModifiedBy,
					m.getUserDisplayName());
			export.expect(1, ArtifactProperty.Tags, "milestone1");
			export.expect(1, ArtifactProperty.ChildOf, "");
			// Link cells use the form "identifier: name", here pointing at r1.
			export.expect(1, ArtifactProperty.ParentOf,
					getIdentifier(m.getReq(1)) + ": r1");
			export.expect(1, ArtifactProperty.LinkFrom, "");
			// Both strings name the same two link targets, r1 and r3, joined by CRLF but in
			// opposite orders. The row-1 LinkTo check is therefore given both orderings.
			export.expect(
					1,
					ArtifactProperty.LinkTo,
					getIdentifier(m.getReq(1)) + ": r1\r\n" + getIdentifier(m.getReq(3)) + ": r3",
					getIdentifier(m.getReq(3)) + ": r3\r\n" + getIdentifier(m.getReq(1)) + ": r1"
					);
			export.expect(1, ArtifactProperty.ExtractedFrom, "");
			export.expect(1, ArtifactProperty.Extracted, "");
			export.expect(1, ArtifactProperty.EmbeddedIn, "");
			export.expect(1, ArtifactProperty.Embeds, "");
			export.expect(1, ArtifactProperty.Synonym, "");
			export.expect(1, ArtifactProperty.ImplementedBy, "");
			export.expect(1, ArtifactProperty.Implements, "");
			export.expect(1, ArtifactProperty.Elaborates, "");
			export.expect(1, ArtifactProperty.ElaboratedBy, "");
			// Here the two strings differ: the Specifies cell may be empty or may name r1.
			export.expect(1, ArtifactProperty.Specifies, "",
					getIdentifier(m.getReq(1)) + ": r1");
			export.expect(1, ArtifactProperty.SpecifiedBy, "");
			export.expect(1, ArtifactProperty.AffectedBy, "");
			export.expect(1, ArtifactProperty.Affects, "");
			export.expect(1, ArtifactProperty.Derives, "");
			export.expect(1, ArtifactProperty.DerivesFrom, "");
			export.expect(1, ArtifactProperty.Refines, "");
			export.expect(1, ArtifactProperty.RefinedBy, "");
			export.expect(1, ArtifactProperty.Trace, "");
			export.expect(1, ArtifactProperty.TracedBy, "");
			export.expect(1, ArtifactProperty.Satisfies, "");
			export.expect(1, ArtifactProperty.SatisfiedBy, "");
			export.expect(1, ArtifactProperty.ValidatedBy, "");
			export.expect(1, ArtifactProperty.Validates, "");
			export.expect(1, ArtifactProperty.TrackedBy, "");
			export.expect(1, ArtifactProperty.Tracks, "");
			export.expect(1, ArtifactProperty.References, "");
			export.expect(1, ArtifactProperty.ReferencedBy, "");
			// The lock columns are filled only in this row, because r2 is the only artifact locked
			// above; LockedBy is the same user as CreatedBy.
			export.expect(1, ArtifactProperty.LockedOn, "<DATETIME>");
			export.expect(1, ArtifactProperty.LockedBy, m.getUserDisplayName());
			export.expect(1, ArtifactProperty.UniversalLinkOut, "");
			export.expect(1, ArtifactProperty.UniversalLinkIn, getIdentifier(m.getReq(1)) + ": r1");

			// Row 2 (r3) mirrors row 1. Its LinkFrom names r1 and r2, matching r2's LinkTo entry
			// for r3, and it again gives both orderings.
			export.expect(2, ArtifactProperty.ID, getIdentifier(m.getReq(3)));
			export.expect(2, ArtifactProperty.ArtifactFormat,
					ArtifactFormats.Text.getName());
			export.expect(2, ArtifactProperty.Type, "service_specification");
			export.expect(2, ArtifactProperty.Description, "X3");
			export.expect(2, ArtifactProperty.Priority, "high");
			export.expect(2, ArtifactProperty.ExternalTester, "");
			export.expect(2, ArtifactProperty.Name, "r3");
			export.expect(2, ArtifactProperty.PrimaryText, "RequirementText3");
			export.expect(2, ArtifactProperty.DiscussionTime, m.getArtifactValue(
					m.getReq(3), ArtifactProperty.DiscussionTime).get(0));
			export.expect(2, ArtifactProperty.Started, "false");
			export.expect(2, ArtifactProperty.DaysWork, "3");
			export.expect(2, ArtifactProperty.HoursWork, m.getArtifactValue(
					m.getReq(3), ArtifactProperty.HoursWork).get(0));
			export.expect(2, ArtifactProperty.MultiValueEnum, "mv2");
			export.expect(2, ArtifactProperty.MultiValueUser,
					ViewTestModel.TestUser2.getUserDisplayName());
			export.expect(2, ArtifactProperty.ExpectedCompletionDate,
					"<DATETIME>");
			export.expect(2, ArtifactProperty.EstimatedDuration,
					m.getArtifactValue(m.getReq(3),
							ArtifactProperty.EstimatedDuration).get(0));
			export.expect(2, ArtifactProperty.CreatedBy,
					m.getUserDisplayName());
			export.expect(2, ArtifactProperty.LastModifiedDate, "<DATETIME>");
			export.expect(2, ArtifactProperty.DateCreated, "<DATETIME>");
			export.expect(2, ArtifactProperty.LastModifiedBy,
					m.getUserDisplayName());
			export.expect(2, ArtifactProperty.Tags, "");
			export.expect(2, ArtifactProperty.ChildOf, "");
			// r3's ParentOf and UniversalLinkIn both name r4, while its ReferencedBy lists r6, an
			// artifact from project 2.
			export.expect(2, ArtifactProperty.ParentOf,
					getIdentifier(m.getReq(4)) + ": r4");
			export.expect(2, ArtifactProperty.LinkFrom,
					getIdentifier(m.getReq(1)) + ": r1\r\n" + getIdentifier(m.getReq(2)) + ": r2",
					getIdentifier(m.getReq(2)) + ": r2\r\n" + getIdentifier(m.getReq(1)) + ": r1");
			export.expect(2, ArtifactProperty.LinkTo, "");
			export.expect(2, ArtifactProperty.ExtractedFrom, "");
			export.expect(2, ArtifactProperty.Extracted, "");
			export.expect(2, ArtifactProperty.EmbeddedIn, "");
			export.expect(2, ArtifactProperty.Embeds, "");
			export.expect(2, ArtifactProperty.Synonym, "");
			export.expect(2, ArtifactProperty.ImplementedBy, "");
			export.expect(2, ArtifactProperty.Implements, "");
			export.expect(2, ArtifactProperty.Elaborates, "");
			export.expect(2, ArtifactProperty.ElaboratedBy, "");
			export.expect(2, ArtifactProperty.Specifies, "");
			export.expect(2, ArtifactProperty.SpecifiedBy, "");
			export.expect(2, ArtifactProperty.AffectedBy, "");
			export.expect(2, ArtifactProperty.Affects, "");
			export.expect(2, ArtifactProperty.Derives, "");
			export.expect(2, ArtifactProperty.DerivesFrom, "");
			export.expect(2, ArtifactProperty.Refines, "");
			export.expect(2, ArtifactProperty.RefinedBy, "");
			export.expect(2, ArtifactProperty.Trace, "");
			export.expect(2, ArtifactProperty.TracedBy, "");
			export.expect(2, ArtifactProperty.Satisfies, "");
			export.expect(2, ArtifactProperty.SatisfiedBy, "");
			export.expect(2, ArtifactProperty.ValidatedBy, "");
			export.expect(2, ArtifactProperty.Validates, "");
			export.expect(2, ArtifactProperty.TrackedBy, "");
			export.expect(2, ArtifactProperty.Tracks, "");
			export.expect(2, ArtifactProperty.References, "");
			export.expect(2, ArtifactProperty.ReferencedBy, getIdentifier(m.getReq(6)) + ": r6\r\n" + getIdentifier(m.getReq(6)) + ":r6");
			// r3 is not locked, so both lock columns are expected empty.
			export.expect(2, ArtifactProperty.LockedOn, "");
			export.expect(2, ArtifactProperty.LockedBy, "");
			export.expect(2, ArtifactProperty.UniversalLinkOut, "");
			export.expect(2, ArtifactProperty.UniversalLinkIn, getIdentifier(m.getReq(4)) + ": r4");

			// r9 and r10 are found with getLocationFromId by name, not by getReq number.
			export.expect(3, ArtifactProperty.ID, getIdentifier(m.getLocationFromId("r9")));
			export.expect(3, ArtifactProperty.ArtifactFormat,
					ArtifactFormats.Text.getName());
			export.expect(3, ArtifactProperty.Type, "service_specification");
			export.expect(3, ArtifactProperty.Description, "r9");
			export.expect(3, ArtifactProperty.Priority, "low");
			export.expect(3, ArtifactProperty.ExternalTester,
					ViewTestModel.TestUser3.getUserDisplayName());
			export.expect(3, ArtifactProperty.Name, "r9");
			export.expect(3, ArtifactProperty.PrimaryText, "RequirementText9");
			export.expect(3, ArtifactProperty.DiscussionTime, m.getArtifactValue(
			        m.getLocationFromId("r9"), ArtifactProperty.DiscussionTime).get(0));
			export.expect(3, ArtifactProperty.Started, "false");
			export.expect(3, ArtifactProperty.DaysWork, "9");
			export.expect(3, ArtifactProperty.HoursWork, m.getArtifactValue(
			        m.getLocationFromId("r9"), ArtifactProperty.HoursWork).get(0));
			export.expect(3, ArtifactProperty.MultiValueEnum, "mv1,mv2");
			export.expect(3, ArtifactProperty.MultiValueUser,
					ViewTestModel.TestUser1.getUserDisplayName() + ","
							+ ViewTestModel.TestUser2.getUserDisplayName());
			export.expect(3, ArtifactProperty.ExpectedCompletionDate,
					"<DATETIME>");
			export.expect(3, ArtifactProperty.EstimatedDuration,
					m.getArtifactValue(m.getLocationFromId("r9"),
							ArtifactProperty.EstimatedDuration).get(0));
			export.expect(3, ArtifactProperty.CreatedBy,
					m.getUserDisplayName());
			export.expect(3, ArtifactProperty.LastModifiedDate, "<DATETIME>");
			export.expect(3, ArtifactProperty.DateCreated, "<DATETIME>");
			export.expect(3, ArtifactProperty.LastModifiedBy,
					m.getUserDisplayName());
			export.expect(3, ArtifactProperty.Tags, "");
			export.expect(3, ArtifactProperty.ChildOf, "");
			// r9 has no links in either direction, so every link column in this row is expected
			// empty.
			export.expect(3, ArtifactProperty.ParentOf, "");
			export.expect(3, ArtifactProperty.LinkFrom, "");
			export.expect(3, ArtifactProperty.LinkTo, "");
			export.expect(3, ArtifactProperty.ExtractedFrom, "");
			export.expect(3, ArtifactProperty.Extracted, "");
			export.expect(3, ArtifactProperty.EmbeddedIn, "");
			export.expect(3, ArtifactProperty.Embeds, "");
			export.expect(3, ArtifactProperty.Synonym, "");
			export.expect(3, ArtifactProperty.ImplementedBy, "");
			export.expect(3, ArtifactProperty.Implements, "");
			export.expect(3, ArtifactProperty.Elaborates, "");
			export.expect(3, ArtifactProperty.ElaboratedBy, "");
			export.expect(3, ArtifactProperty.Specifies, "");
			export.expect(3, ArtifactProperty.SpecifiedBy, "");
			export.expect(3, ArtifactProperty.AffectedBy, "");
			export.expect(3, ArtifactProperty.Affects, "");
			export.expect(3, ArtifactProperty.Derives, "");
			export.expect(3, ArtifactProperty.DerivesFrom, "");
			export.expect(3, ArtifactProperty.Refines, "");
			export.expect(3, ArtifactProperty.RefinedBy, "");
			export.expect(3, ArtifactProperty.Trace, "");
			export.expect(3, ArtifactProperty.TracedBy, "");
			export.expect(3, ArtifactProperty.Satisfies, "");
			export.expect(3, ArtifactProperty.SatisfiedBy, "");
			export.expect(3, ArtifactProperty.ValidatedBy, "");
			export.expect(3, ArtifactProperty.Validates, "");
			export.expect(3, ArtifactProperty.TrackedBy, "");
			export.expect(3, ArtifactProperty.Tracks, "");
			export.expect(3, ArtifactProperty.References, "");
			export.expect(3, ArtifactProperty.ReferencedBy, "");
			export.expect(3, ArtifactProperty.LockedOn, "");
			export.expect(3, ArtifactProperty.LockedBy, "");
			export.expect(3, ArtifactProperty.UniversalLinkOut, "");
            export.expect(3, ArtifactProperty.UniversalLinkIn, "");

            // r10 matches r9 apart from its values: high priority, Started true, DaysWork 10, and
            // no external tester.
            export.expect(4, ArtifactProperty.ID, getIdentifier(m.getLocationFromId("r10")));
            export.expect(4, ArtifactProperty.ArtifactFormat,
                    ArtifactFormats.Text.getName());
            export.expect(4, ArtifactProperty.Type, "service_specification");
            export.expect(4, ArtifactProperty.Description, "r10");
            export.expect(4, ArtifactProperty.Priority, "high");
            export.expect(4, ArtifactProperty.ExternalTester, "");
            export.expect(4, ArtifactProperty.Name, "r10");
            export.expect(4, ArtifactProperty.PrimaryText, "RequirementText10");
            export.expect(4, ArtifactProperty.DiscussionTime, m.getArtifactValue(
                    m.getLocationFromId("r10"), ArtifactProperty.DiscussionTime).get(0));
            export.expect(4, ArtifactProperty.Started, "true");
            export.expect(4, ArtifactProperty.DaysWork, "10");
            export.expect(4, ArtifactProperty.HoursWork, m.getArtifactValue(
                    m.getLocationFromId("r10"), ArtifactProperty.HoursWork).get(0));
            export.expect(4, ArtifactProperty.MultiValueEnum, "mv2");
            export.expect(4, ArtifactProperty.MultiValueUser,
                    ViewTestModel.TestUser2.getUserDisplayName());
            export.expect(4, ArtifactProperty.ExpectedCompletionDate,
                    "<DATETIME>");
            export.expect(4, ArtifactProperty.EstimatedDuration,
                    m.getArtifactValue(m.getLocationFromId("r10"),
                            ArtifactProperty.EstimatedDuration).get(0));
            export.expect(4, ArtifactProperty.CreatedBy,
                    m.getUserDisplayName());
            export.expect(4, ArtifactProperty.LastModifiedDate, "<DATETIME>");
            export.expect(4, ArtifactProperty.DateCreated, "<DATETIME>");
            export.expect(4, ArtifactProperty.LastModifiedBy,
                    m.getUserDisplayName());
            export.expect(4, ArtifactProperty.Tags, "");
            export.expect(4, ArtifactProperty.ChildOf, "");
            export.expect(4, ArtifactProperty.ParentOf, "");
            export.expect(4, ArtifactProperty.LinkFrom, "");
            export.expect(4, ArtifactProperty.LinkTo, "");
            export.expect(4, ArtifactProperty.ExtractedFrom, "");
            export.expect(4, ArtifactProperty.Extracted, "");
            export.expect(4, ArtifactProperty.EmbeddedIn, "");
            export.expect(4, ArtifactProperty.Embeds, "");
            export.expect(4, ArtifactProperty.Synonym, "");
            export.expect(4, ArtifactProperty.ImplementedBy, "");
            export.expect(4, ArtifactProperty.Implements, "");
            export.expect(4, ArtifactProperty.Elaborates, "");
            export.expect(4, ArtifactProperty.ElaboratedBy, "");
            export.expect(4, ArtifactProperty.Specifies, "");
            export.expect(4, ArtifactProperty.SpecifiedBy, "");
            export.expect(4, ArtifactProperty.AffectedBy, "");
            export.expect(4, ArtifactProperty.Affects, "");
            export.expect(4, ArtifactProperty.Derives, "");
            export.expect(4, ArtifactProperty.DerivesFrom, "");
            export.expect(4, ArtifactProperty.Refines, "");
            export.expect(4, ArtifactProperty.RefinedBy, "");
            export.expect(4, ArtifactProperty.Trace, "");
            export.expect(4, ArtifactProperty.TracedBy, "");
            export.expect(4, ArtifactProperty.Satisfies, "");
            export.expect(4, ArtifactProperty.SatisfiedBy, "");
            export.expect(4, ArtifactProperty.ValidatedBy, "");
            export.expect(4, ArtifactProperty.Validates, "");
            export.expect(4, ArtifactProperty.TrackedBy, "");
            export.expect(4, ArtifactProperty.Tracks, "");
            export.expect(4, ArtifactProperty.References, "");
            export.expect(4, ArtifactProperty.ReferencedBy, "");
            export.expect(4, ArtifactProperty.LockedOn, "");
            export.expect(4, ArtifactProperty.LockedBy, "");
            export.expect(4, ArtifactProperty.UniversalLinkOut, "");
            export.expect(4, ArtifactProperty.UniversalLinkIn, "");

            // Runs the export and compares it with every expectation registered above. It is
            // inside the try so the lock is still held while the export runs.
            export.testExport(true);
        }
        finally
        {
            // Releases the lock by the URI the acquire returned, even when an expectation fails.
            // Otherwise r2 would stay locked for later tests.
            if (lock != null) {
                this.locks.release(new LockFixture.LockParams(repository)
                        .setLockURI(lock.getLockURI()));
            }
        }
	}

	/**
	 * Exports project 2, which holds r6. No lock is taken here, so both lock columns stay empty.
	 */
	public void testCsvExportServiceSpecificationsProject2() throws Exception  {
		setServerProp("rrs.FetchLocalDerivedLinksEnabled", "true");
		IExportFixture export = new ExportFixture(this);
		export.setProject(m.getProject(2));
		// The two-argument getObjectType picks the object type within project 2, and the ID is
		// built with the project-aware getIdentifier overload.
		export.setObjectType(m.getObjectType(2, 2));
		export.setDelimiter(',');
		export.setTextDelimiter('"');

		export.expect(1, ArtifactProperty.ID, getIdentifier(m.getProject(2), m.getReq(6)));
			export.expect(1, ArtifactProperty.ArtifactFormat,
					ArtifactFormats.Text.getName());
			export.expect(1, ArtifactProperty.Type, "service_specification");
			export.expect(1, ArtifactProperty.Description, "r6");
			export.expect(1, ArtifactProperty.Priority, "low");
			export.expect(1, ArtifactProperty.ExternalTester,
					ViewTestModel.TestUser3.getUserDisplayName());
			export.expect(1, ArtifactProperty.Name, "r6");
			export.expect(1, ArtifactProperty.PrimaryText, "RequirementText6");
			export.expect(1, ArtifactProperty.DiscussionTime, m.getArtifactValue(
					m.getReq(6), ArtifactProperty.DiscussionTime).get(0));
			export.expect(1, ArtifactProperty.Started, "true");
			export.expect(1, ArtifactProperty.DaysWork, "6");
			export.expect(1, ArtifactProperty.HoursWork, m.getArtifactValue(
					m.getReq(6), ArtifactProperty.HoursWork).get(0));
			// Three values of each multi-valued attribute are joined by commas, so "mv1,mv2,mv3"
			// and the three user display names.
			export.expect(1, ArtifactProperty.MultiValueEnum, "mv1,mv2,mv3");
			export.expect(1, ArtifactProperty.MultiValueUser,
					ViewTestModel.TestUser1.getUserDisplayName() + ","
							+ ViewTestModel.TestUser2.getUserDisplayName() + ","
							+ ViewTestModel.TestUser3.getUserDisplayName());
			export.expect(1, ArtifactProperty.ExpectedCompletionDate,
					"<DATETIME>");
			export.expect(1, ArtifactProperty.EstimatedDuration,
					m.getArtifactValue(m.getReq(6),
							ArtifactProperty.EstimatedDuration).get(0));
			export.expect(1, ArtifactProperty.CreatedBy,
					m.getUserDisplayName());
			export.expect(1, ArtifactProperty.LastModifiedDate, "<DATETIME>");
			export.expect(1, ArtifactProperty.DateCreated, "<DATETIME>");
			export.expect(1, ArtifactProperty.LastModifiedBy,
					m.getUserDisplayName());
			export.expect(1, ArtifactProperty.Tags, "milestone1");
			export.expect(1, ArtifactProperty.ChildOf, "");
			export.expect(1, ArtifactProperty.ParentOf, "");
			// r6 is linked from r4, and it both references and is referenced by r3 of the first
			// project.
			export.expect(1, ArtifactProperty.LinkFrom,	getIdentifier(m.getReq(4)) + ": r4");
			export.expect(1, ArtifactProperty.LinkTo, "");
			export.expect(1, ArtifactProperty.ExtractedFrom, "");
			export.expect(1, ArtifactProperty.Extracted, "");
			export.expect(1, ArtifactProperty.EmbeddedIn, "");
			export.expect(1, ArtifactProperty.Embeds, "");
			export.expect(1, ArtifactProperty.Synonym, "");
			export.expect(1, ArtifactProperty.ImplementedBy, "");
			export.expect(1, ArtifactProperty.Implements, "");
			export.expect(1, ArtifactProperty.Elaborates, "");
			export.expect(1, ArtifactProperty.ElaboratedBy, "");
			export.expect(1, ArtifactProperty.Specifies, "");
			export.expect(1, ArtifactProperty.SpecifiedBy, "");
			export.expect(1, ArtifactProperty.AffectedBy, "");
			export.expect(1, ArtifactProperty.Affects, "");
			export.expect(1, ArtifactProperty.Derives, "");
			export.expect(1, ArtifactProperty.DerivesFrom, "");
			export.expect(1, ArtifactProperty.Refines, "");
			export.expect(1, ArtifactProperty.RefinedBy, "");
			export.expect(1, ArtifactProperty.Trace, "");
			export.expect(1, ArtifactProperty.TracedBy, "");
			export.expect(1, ArtifactProperty.Satisfies, "");
			export.expect(1, ArtifactProperty.SatisfiedBy, "");
			// The ValidatedBy cell names l7 and l8, given in both orders joined by CRLF, while
			// TrackedBy holds only l9.
			export.expect(1, ArtifactProperty.ValidatedBy, "l7\r\nl8", "l8\r\nl7");
			export.expect(1, ArtifactProperty.Validates, "");
			export.expect(1, ArtifactProperty.TrackedBy, "l9");
			export.expect(1, ArtifactProperty.Tracks, "");
			export.expect(1, ArtifactProperty.ReferencedBy, getIdentifier(m.getReq(3)) + ":r3");
			export.expect(1, ArtifactProperty.References, getIdentifier(m.getReq(3)) + ": r3");
			export.expect(1, ArtifactProperty.LockedOn, "");
			export.expect(1, ArtifactProperty.LockedBy, "");
			export.expect(1, ArtifactProperty.UniversalLinkOut, "");
            export.expect(1, ArtifactProperty.UniversalLinkIn, "");

            // Called after every expectation for the single row is registered.
            export.testExport(true);
	}

	/**
	 * Verifies the query execution fails when invalid rrm properties in header specified. 
	 * @throws Exception
	 */
    public void testExecuteRqlQueryGETInvalidHeaderForbidden() throws Exception {
        // The flag is static on the helper, so it affects every request made through it. The
        // finally block puts it back to true even when a 403 check throws.
        ViewServiceExecutionTestHelper.setPrivateHeader(false);
        try {
            // test the header request by using viewExec.executeViewExecuteViewWithForbiddenHeadersAndCheckForbidden
            // as we are setting the private header to false above, the request will succeed only if header check not done.
            // Should fail as OSLC-Core-Version not 2.0
            viewExec.executeViewExecuteViewWithForbiddenHeadersAndCheckForbidden(new Header[]{createHeader("OSLC-Core-Version", "1.0")});    
            // Should fail with OSLC-Core-Version 2.0 as well
            viewExec.executeViewExecuteViewWithForbiddenHeadersAndCheckForbidden(new Header[]{createHeader("OSLC-Core-Version", "2.0")});    
            // Should fail as DoorsRP-Request-Type not private
            viewExec.executeViewExecuteViewWithForbiddenHeadersAndCheckForbidden(new Header[]{createHeader("DoorsRP-Request-Type", "public 1.0")});    
        }
        finally
        {
            // Puts the default back so the helper adds its private header again for later tests.
            ViewServiceExecutionTestHelper.setPrivateHeader(true);
        }
    }

	/**
	 * Verifies the query execution fails when invalid rrm properties in header specified. 
	 * @throws Exception
	 */
    public void testExecuteOslcQueryGETInvalidHeaderForbidden() throws Exception {
        // Each call expects status 403 for the supplied header. The flag is switched off first so
        // only the given header is sent.
        ViewServiceExecutionTestHelper.setPrivateHeader(false);
        try {
            // test the header request by using viewExec.discoverOslcQueryCapabilityAndExecuteViewExecuteOslcViewAsPost()
            // as we are setting the private header to false above, the request would succeed only if no header check is done.
            viewExec.discoverOslcQueryCapabilityAndExecuteViewExecuteOslcViewAsPost(403, new Header[]{createHeader("OSLC-Core-Version", "1.0")});    
            viewExec.discoverOslcQueryCapabilityAndExecuteViewExecuteOslcViewAsPost(403, new Header[]{createHeader("OSLC-Core-Version", "1.0")});    
            // The value "private" is also expected to give 403 in this setup.
            viewExec.discoverOslcQueryCapabilityAndExecuteViewExecuteOslcViewAsPost(403, new Header[]{createHeader("DoorsRP-Request-Type", "private")});    
            viewExec.discoverOslcQueryCapabilityAndExecuteViewExecuteOslcViewAsPost(403, new Header[]{createHeader("DoorsRP-Request-Type", "public 1.0")});    
        }
        finally
        {
            // Restored in finally so a failed status check cannot leave the private header off for
            // the rest of the suite.
            ViewServiceExecutionTestHelper.setPrivateHeader(true);
        }
    }

    /**
     * Verifies the query execution fails when invalid rrm properties in header specified. 
     * @throws Exception
     */
    public void testExecuteOslcQueryPOSTInvalidHeaderForbidden() throws Exception {
        // Same 403 checks as the test above, but through the discovery call that issues the query
        // as GET.
        ViewServiceExecutionTestHelper.setPrivateHeader(false);
        try {
            // test the header request by using viewExec.discoverOslcQueryCapabilityAndExecuteViewExecuteOslcViewAsGet()
            // as we are setting the private header to false above, the request would succeed only if no header check is done.
            viewExec.discoverOslcQueryCapabilityAndExecuteViewExecuteOslcViewAsGet(403, new Header[]{createHeader("OSLC-Core-Version", "1.0")});    
            viewExec.discoverOslcQueryCapabilityAndExecuteViewExecuteOslcViewAsGet(403, new Header[]{createHeader("OSLC-Core-Version", "1.0")});    
            viewExec.discoverOslcQueryCapabilityAndExecuteViewExecuteOslcViewAsGet(403, new Header[]{createHeader("DoorsRP-Request-Type", "private")});    
            viewExec.discoverOslcQueryCapabilityAndExecuteViewExecuteOslcViewAsGet(403, new Header[]{createHeader("DoorsRP-Request-Type", "public 1.0")});    
        }
        finally
        {
            // Puts the helper's static private-header flag back to true.
            ViewServiceExecutionTestHelper.setPrivateHeader(true);
        }
    }

    /**
	 * run a OSLC query, discovering the query url GET
	 *
	 * @throws Exception
	 */
	public void testOslcQueryDiscoveryGET() throws Exception {
		// The positive counterpart of the 403 tests: with OSLC-Core-Version 2.0, discovery
		// followed by a GET query must return 200.
		viewExec.discoverOslcQueryCapabilityAndExecuteViewExecuteOslcViewAsGet(200, new Header[]{createHeader("OSLC-Core-Version", "2.0")});
	}

    /**
     * run a OSLC query, discovering the query url POST
     */
    @AcceptanceTestCategory("Regression")
    public void testOslcQueryDiscoveryPOST() throws Exception {
        // Same as the GET discovery test, but the query is sent as POST and must return 200.
        viewExec.discoverOslcQueryCapabilityAndExecuteViewExecuteOslcViewAsPost(200, new Header[]{createHeader("OSLC-Core-Version", "2.0")});
    }

	/**
	 * a text search over all artifacts, including module artifacts
	 *
	 * @throws Exception
	 */
    @AcceptanceTestCategory("Regression")
	public void testGridRowQueryTextSearchAllIncludingModule() throws Exception {
		// Matches every artifact whose content matches anything, with no commonConditions filter,
		// so module copies (prefixed M1_) appear too. Rows are sorted by the identifier attribute.
		viewExec.executeView(
		        "select R1\n"
				+ "where\n"
				+ "R1 matches(\"(content:*)\", \"t\")\n"
				+ "order by " + "R1.<" + m.getAttrDef(Identifier) + "> asc\n"
				);
		// The grid pads every cell to the widest value. "M1_r10" is six characters, so "r7" is
		// expected as "|r7    |" with four trailing spaces.
		viewExec.assertGridRowCountEquals(18);
		viewExec.assertGridContains("|r7    |");
		viewExec.assertGridContains("|r8    |");
		viewExec.assertGridContains("|r9    |");
		viewExec.assertGridContains("|r10   |");
        viewExec.assertGridContains("|r11   |");
        viewExec.assertGridContains("|M1_r7 |");
        viewExec.assertGridContains("|M1_r8 |");
        viewExec.assertGridContains("|M1_r9 |");
        viewExec.assertGridContains("|M1_r10|");
        viewExec.assertGridContains("|M1_r11|");
	}

	/**
	 * a text search over all artifacts with reuse disabled
	 *
	 * @throws Exception
	 */
    @AcceptanceTestCategory("Regression")
    public void _testGridRowQueryTextSearchAllIncludingModuleWithReuseDisabled() throws Exception {
        // Turns off reuse on the executor before running the same full-text search as the test
        // above.
        viewExec.setReuseEnabled(false);
        viewExec.executeView(
                "select R1\n"
                + "where\n"
                + "R1 matches(\"(content:*)\", \"t\")\n"
                + "order by " + "R1.<" + m.getAttrDef(Identifier) + "> asc\n"
                );
        // Here the expected cells are padded to three characters, the width of "r10" and "r11", as
        // in "|r7 |".
        viewExec.assertGridRowCountEquals(13);
        viewExec.assertGridContains("|r7 |");
        viewExec.assertGridContains("|r8 |");
        viewExec.assertGridContains("|r9 |");
        viewExec.assertGridContains("|r10|");
        viewExec.assertGridContains("|r11|");
    }
	/**
	 * a search text query. it should return four items.
	 *
	 * @throws Exception
	 */
	public void testGridRowQueryTextSearch() throws Exception {
		// commonConditions() adds the shared filter clauses that narrow the wildcard search to
		// four rows. Ordering by DaysWork ascending puts r2 (2 days in the export test) before r3
		// (3 days).
		viewExec.executeView(
		        "select R1\n"
				+ "where\n"
				+ "R1 matches(\"(content:*)\", \"t\")\n"
				+ commonConditions()
				+ "order by " + "R1.<" + m.getAttrDef(DaysWork) + "> asc\n"
				);
		// assertGridIs compares the whole grid, so both the row set and the order must match
		// exactly.
		viewExec.assertGridIs(
				  "|r1|\n"
				+ "|r2|\n"
				+ "|r3|\n"
				+ "|r4|\n");
	}

	/**
	 * a search for three requirement texts ordered by identifier ascending using OSLC
	 *
	 * @throws Exception
	 */
	@AcceptanceTestCategory("Regression")
	public void testGridRowQueryTextSearchOslc() throws Exception {
		// The identifier attribute URI is split into namespace (dirname) and local name
		// (basename). oslc.prefix binds the namespace to "id", so oslc.orderBy can name the
		// attribute as id:<local name>. The leading "+" sorts ascending.
		viewExec.executeOslcView(
		        "oslc.prefix", oslcCommonPrefix() + "," +
		        "id=<" + dirname(m.getAttrDef(Identifier)) + ">",
				"oslc.searchTerms", "\"RequirementText1\",\"RequirementText3\",\"RequirementText4\"",
				"oslc.orderBy", "+id:" + basename(m.getAttrDef(Identifier))
				);
		// Only the count and the presence of each row are checked, not their order.
		viewExec.assertGridRowCountEquals(3);
		viewExec.assertGridContains("|r1|");
		viewExec.assertGridContains("|r3|");
		viewExec.assertGridContains("|r4|");
	}

	/**
	 * a wildcard search for all objects in the project ordered by identifier ascending using OSLC
	 *
	 * @throws Exception
	 */
	public void testGridRowQueryTextSearchOslcWithWildcard() throws Exception {
		// One quoted wildcard term matches every artifact whose text starts with RequirementText.
		viewExec.executeOslcView(
		        "oslc.prefix", oslcCommonPrefix() + "," +
		        "id=<" + dirname(m.getAttrDef(Identifier)) + ">",
                "oslc.searchTerms", "\"RequirementText*\"",
				"oslc.orderBy", "+id:" + basename(m.getAttrDef(Identifier))
				);
		// The expected 14 rows are r1–r4, r7–r11 and the five M1_ copies: 4 + 5 + 5 = 14.
		viewExec.assertGridRowCountEquals(14);
		viewExec.assertGridContains("|r1    |");
		viewExec.assertGridContains("|r2    |");
		viewExec.assertGridContains("|r3    |");
		viewExec.assertGridContains("|r4    |");
        viewExec.assertGridContains("|r7    |");
        viewExec.assertGridContains("|r8    |");
        viewExec.assertGridContains("|r9    |");
        viewExec.assertGridContains("|r10   |");
        viewExec.assertGridContains("|r11   |");
        viewExec.assertGridContains("|M1_r7 |");
        viewExec.assertGridContains("|M1_r8 |");
        viewExec.assertGridContains("|M1_r9 |");
        viewExec.assertGridContains("|M1_r10|");
        viewExec.assertGridContains("|M1_r11|");
        
	}
	/**
	 * a search text query. it should return four items.
	 *
	 * @throws Exception
	 */
	public void testGridRowQueryTextSearchRequirement() throws Exception {
		// Same query as testGridRowQueryTextSearch, but it matches the RequirementText prefix
		// rather than any content. The result is the same four rows.
		viewExec.executeView(
		        "select R1\n"
				+ "where\n"
				+ "R1 matches(\"(content:RequirementText*)\", \"t\")\n"
				+ commonConditions()
				+ "order by " + "R1.<" + m.getAttrDef(DaysWork) + "> asc\n"
				);
		viewExec.assertGridIs(
				  "|r1|\n"
				+ "|r2|\n"
				+ "|r3|\n"
				+ "|r4|\n");
	}

	/**
	 * Verify partial results are returned when too many results are found during a text search
	 *
	 * @throws Exception
	 */
	@AcceptanceTestCategory("Regression")
	public void testPartialResultsForTextSearch() throws Exception {
	    // Caps the text search at 2 hits. Of the four artifacts r1–r4 that match, only r1 and r2
	    // should come back, and the result must be marked partial.
	    viewExec.setMaxTextSearchResults(2);
		viewExec.executeView(
		        "select R1\n"
				+ "where\n"
				+ "R1 matches(\"(content:RequirementText*)\", \"t\")\n"
				+ commonConditions()
				+ "order by " + "R1.<" + m.getAttrDef(DaysWork) + "> asc\n"
				);
	    viewExec.assertGridIs(
                  "|r1|\n"
                + "|r2|\n");
	    // Checks that the result carries the partial-result marker, on top of the rows checked
	    // above.
	    viewExec.assertPartialResult();
	}
	
	/**
     * Verify the full results are returned for text search when not too many results are found during a text search
     *
     * @throws Exception
     */
    public void testFullResultsForTextSearch() throws Exception {
        // Same query with no cap, so all four matches are returned and the result must not be
        // marked partial.
        viewExec.executeView(
                "select R1\n"
                + "where\n"
                + "R1 matches(\"(content:RequirementText*)\", \"t\")\n"
                + commonConditions()
                + "order by " + "R1.<" + m.getAttrDef(DaysWork) + "> asc\n"
                );
        viewExec.assertGridIs(
                  "|r1|\n"
                + "|r2|\n"
                + "|r3|\n"
                + "|r4|\n");
        viewExec.assertFullResult();
    }

	/**
	 * a search text query. it should return one item.
	 *
	 * @throws Exception
	 */
	public void testGridRowQueryTextSearchRequirement2() throws Exception {
		// The exact term RequirementText2 matches a single artifact, so the grid holds only r2.
		viewExec.executeView(
		        "select R1\n"
				+ "where\n"
				+ "R1 matches(\"(content:RequirementText2)\", \"t\")\n"
				+ commonConditions()
				+ "order by " + "R1.<" + m.getAttrDef(DaysWork) + "> asc\n"
				);
		viewExec.assertGridIs(
				  "|r2|\n");
	}

	/**
	 * a search text query. it should return the summary of the object (primary text summary)
	 *
	 * @throws Exception
	 */
	public void testGridRowQuerySearchForPrimaryTextSummary() throws Exception {
		// The second select column is the primary-text property. assertGridRowLiteralEquals finds
		// it by the same "R1.<namespace>" text used in the select.
		viewExec.executeView(
                "select R1, R1.<" + RRMType.WellKnownTypes.PrimaryText.getNamespace() + ">\n"
		    + "where\n"
			+ "R1 matches(\"(content:RequirementText1)\", \"t\")\n"
			+ commonConditions()
			+ "order by " + "R1.<" + m.getAttrDef(DaysWork) + "> asc\n"
			);
		viewExec.assertGridIs(
                  "|r1|\n");
		// Checks that row 1's primary-text cell holds exactly "RequirementText1: cccc vvv".
		viewExec.assertGridRowLiteralEquals(
		        "RequirementText1: cccc vvv", 1,
		        "R1.<" + RRMType.WellKnownTypes.PrimaryText.getNamespace() + ">");
	}

	/**
	 * Fails at once when the inherited baselineEnabled flag is off, rather than passing without
	 * having run against a baseline.
	 */
	@AcceptanceTestCategory("Regression")
	public void testExecutePersistedGridViewJsonAgainstBaseline() throws Exception {
	    if (!baselineEnabled) {
	        fail("Error cannot run this test when baseline mode is not enabled");
	    }
		viewExec.setFullObjectEnabled(true);
		// Persists the view in the view project and runs it against the first baseline. The query
		// takes artifacts of two object types that lack the OnlyInBaseline attribute, and the last
		// argument passes "where R1 links R2" as a separate clause.
		viewExec.persistAndExecuteJsonViewAgainstBaseline(
		        getViewProject(),
		        m.getBaseline(1),
				"select R1\n"
				+ "where R1 is <" + m.getObjectType(1) + ">, <" + m.getObjectType(2) + ">\n"
				+ "  and not exists R1.<" + m.getAttrType(OnlyInBaseline) + ">\n"
				+ "order by " + "R1.<" + m.getAttrDef(DaysWork) + "> asc\n",
				"where R1 links R2");
		// The 16 expected cells are w1, r1–r5, r7–r11 and M1_r7–M1_r11, which is 1 + 5 + 5 + 5 =
		// 16. So the assertions below cover every row.
		viewExec.assertGridRowCountEquals(16);
		viewExec.assertGridContains("|w1    |");
		viewExec.assertGridContains("|r1    |");
		viewExec.assertGridContains("|r2    |");
		viewExec.assertGridContains("|r3    |");
		viewExec.assertGridContains("|r4    |");
		viewExec.assertGridContains("|r5    |");
		viewExec.assertGridContains("|M1_r7 |");
		viewExec.assertGridContains("|M1_r8 |");
		viewExec.assertGridContains("|M1_r9 |");
		viewExec.assertGridContains("|M1_r10|");
		viewExec.assertGridContains("|M1_r11|");
		viewExec.assertGridContains("|r7    |");
		viewExec.assertGridContains("|r8    |");
		viewExec.assertGridContains("|r9    |");
		viewExec.assertGridContains("|r10   |");
		viewExec.assertGridContains("|r11   |");
	}

    /**
     * a persisted view executed against an empty project returns no rows
     * @throws Exception
     */
    public void testExecutePersistedGridViewJsonAgainstEmptyProject() throws Exception {
        // The current time in milliseconds makes the project name unique, so each run gets a new,
        // empty project area. The persisted view must then yield an empty grid.
        viewExec.persistAndExecuteView(
                createProjectArea("Empty project: " + System.currentTimeMillis()),
                "application/json",
                TEST_VIEW_2_RDF_JSON);
        viewExec.assertGridIs("");
    }

	/**
	 * simple rdf/json input, should execute and return 3 rows, in the correct order
	 *
	 * @throws Exception
	 */
    @AcceptanceTestCategory("Regression")
	public void testExecutePersistedGridViewJson() throws Exception {
		// The stored JSON view returns r1, r2 and r4 in that order; r3 is not in its result.
		viewExec.persistAndExecuteView("application/json", TEST_VIEW_1_RDF_JSON);
		viewExec.assertGridIs(
				  "|r1|\n"
				+ "|r2|\n"
				+ "|r4|\n");
	}

	public void testExecutePersistedGridViewJsonFullFetch() throws Exception {
		// Full-object mode adds an R1_obj column. The check below looks for r1's text, including
		// its div markup, in row 1 of that column.
		viewExec.setFullObjectEnabled(true);
		viewExec.persistAndExecuteView("application/json", TEST_VIEW_1_RDF_JSON);
		viewExec.assertGridIs(
				  "|r1|\n"
				+ "|r2|\n"
				+ "|r4|\n");
		viewExec.assertGridRowLiteralContains(
		        ViewTestModel.REQ1_TEXT_WITH_DIV, 1, "R1_obj");
	}

	public void testExecutePersistedGridViewRdfXml() throws Exception {
		// Persists the same view serialized as RDF/XML and expects the same three rows as the JSON
		// form.
		viewExec.persistAndExecuteView("application/rdf+xml", TEST_VIEW_1_RDF_XML);
		viewExec.assertGridIs(
				  "|r1|\n"
				+ "|r2|\n"
				+ "|r4|\n");
	}

	/**
	 * Runs one link query twice. The first run must finish without hitting the timeout. The second
	 * uses a 1-unit client timeout and the forced header, so it must report the timeout.
	 */
	@AcceptanceTestCategory("Regression")
    public void testViewQueryExecutionCap() throws Exception {

        // Selects artifacts linked through trace links outgoing or hierarchy links incoming,
        // filtered by commonConditions and ordered by DaysWork.
        String viewQuery = "select R1\n"
                + "where\n"
                + "R1 links R2\n"
                + "constrain roles(<" + m.TRACE_LINK_TYPE_WELL_KNOWN_URI + ">.out,"
                + "          <" + m.HIERARCHY_LINK_TYPE_WELL_KNOWN_URI + ">.in)\n"
                + commonConditions()
                + "order by " + "R1.<" + m.getAttrDef(DaysWork) + "> asc\n";

        QueryResults queryResults = buildAndExecuteGridView(viewQuery);
        assertFalse(queryResults.getTimeoutReached());

        // now execute again with a very very small timeout cap
        setServerProp("query.client.timeout", "1");
        // While this flag is true, createRmo adds X-RM-Query-Timeout-Enable: force to each
        // request, unless queryExecutionCap is also true.
        forcedTimeout = true;
        try {
        	queryResults = buildAndExecuteGridView(viewQuery);
        }
        finally {
        	// Cleared in finally so requests made after this point, including those of other
        	// tests, carry no forced-timeout header.
        	forcedTimeout = false;
		}
        // Checked after the finally block, on the results of the second run.
        assertTrue(queryResults.getTimeoutReached());
    }
    
    public QueryResults executeView(String project, Model viewData,
            View view, Params params) throws Exception {
        // Hands execution to the static helper, passing this test case as its first argument.
        return ViewServiceExecutionTestHelper.executeView(this, project, viewData, view, params);
    }

    public QueryResults executeOslcView(String project, Model model, String oslcQuery)
            throws Exception 
    {
        // Passes the OSLC query string and model to the helper, along with this test case.
        return ViewServiceExecutionTestHelper.executeOslcView(this, project, model, oslcQuery);
    }
        
    @Override
    public String getProject()
    {
        // The project comes from the helper, so tests that call getProject() use the project it
        // chooses.
        return ViewServiceExecutionTestHelper.getProject(this);
    }
    
    @Override
    public RestMethodObject createRmo(String url)
    {
        // Starts from the base request object and adds at most one timeout header.
        // queryExecutionCap is checked first, so if both flags were set the value would be "true",
        // not "force".
        RestMethodObject rmo = super.createRmo(url);
        Map<String, String> reqHeaders = rmo.getRequestHeaderAttributes();

        if (queryExecutionCap)
        {
            reqHeaders.put("X-RM-Query-Timeout-Enable",
                String.valueOf(queryExecutionCap));
        }
        else if (forcedTimeout)
        {
            // appropriate server set-up will simulate a timeout
            reqHeaders.put("X-RM-Query-Timeout-Enable",
                "force");
        }
        // Writes the map back, so the added header takes effect whether or not the getter returned
        // the object's own map.
        rmo.setRequestHeaderAttributes(reqHeaders);
        return rmo;
    }

    /**
     * Create a simple header for supplied name and value
     *
     * @param name the name of the header
     * @param value the value of the header
     * @return a new Header
     */
    private Header createHeader(
            final String name,  final String value)
    {
        // The anonymous Header captures the final name and value, and returns null from
        // getElements. It only supplies a name and a value.
        return new Header(){

            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getValue() {
                return value;
            }

            @Override
            public HeaderElement[] getElements() throws ParseException {
                return null;
            }
            
        };
    }

}
