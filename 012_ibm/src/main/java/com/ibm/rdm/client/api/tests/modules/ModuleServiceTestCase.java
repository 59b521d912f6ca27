/*
 * Base class for module acceptance tests: it prepares per-test fixtures and server state, checks
 * that a copied module matches its source, and offers helpers for queries, links and response
 * headers. setUp initialises the shared JazzViewTestModelGenerator before the superclass setup,
 * builds each fixture, and can push the module cache flag to the server. tearDown deletes every
 * location recorded in moduleTrackAndDelete before the superclass cleanup. verifyModuleCopy
 * compares module-level properties first, then attributes through verifyAttributeCopy, then walks
 * both binding trees with recursiveVerifyBindingCopy, which fetches and compares full attributes
 * for bindings whose artifact was not reused.
 */
package com.ibm.rdm.client.api.tests.modules;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.AcceptanceTestCategory;
import com.ibm.rdm.client.api.tests.AcceptanceTestTopHeadline;
import com.ibm.rdm.client.api.tests.AcceptanceTestTopInclude;
import com.ibm.rdm.client.api.tests.compactrender.ArtifactCompactRenderingFixture;
import com.ibm.rdm.client.api.tests.compactrender.IArtifactCompactRenderingFixture;
import com.ibm.rdm.client.api.tests.fixture.DescribeFixture;
import com.ibm.rdm.client.api.tests.fixture.IDescribeFixture;
import com.ibm.rdm.client.api.tests.fixture.ILinkFixture;
import com.ibm.rdm.client.api.tests.fixture.IProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.fixture.IRecentFeedsFixture;
import com.ibm.rdm.client.api.tests.fixture.LinkFixture;
import com.ibm.rdm.client.api.tests.fixture.ProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.fixture.RecentFeedsFixture;
import com.ibm.rdm.client.api.tests.fixture.expectation.RestExpectation;
import com.ibm.rdm.client.api.tests.fixture.expectation.StatusCodeExpectation;
import com.ibm.rdm.client.api.tests.fixture.folders.FoldersFixture;
import com.ibm.rdm.client.api.tests.fixture.folders.IFoldersFixture;
import com.ibm.rdm.client.api.tests.url.bulk.BulkUrlAllocationFixture;
import com.ibm.rdm.client.api.tests.url.bulk.IBulkUrlAllocationFixture;
import com.ibm.rdm.client.api.tests.util.ProjectTypeSystemBuilder;
import com.ibm.rdm.client.api.tests.util.TestProjectTypeSystem;
import com.ibm.rdm.client.api.tests.views.execution.ViewExecutionTestCase;
import com.ibm.rdm.client.api.tests.views.execution.ViewServiceExecutionTestHelper;
import com.ibm.rdm.client.api.tests.views.model.JazzViewTestModelGenerator;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.modules.ModuleCopyPolicy;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestProjectTypeModel;
import com.ibm.rdm.fronting.server.common.views.AttributeDefinitionDetails;
import com.ibm.rdm.fronting.server.common.views.View;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.rql.expr.Params;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Module copy tests built on the view execution base, so views can be run against a module's
 * bindings.
 */
@AcceptanceTest
@AcceptanceTestCategory("Functional Area/Core/Modules")
@AcceptanceTestTopHeadline("Module Tests - Create / Copy sub-hierarchies")
@AcceptanceTestTopInclude("docsrc/view/viewServiceSpecificationLink.html")
public class ModuleServiceTestCase extends ViewExecutionTestCase
{
	/**
	 * Kept as a Boolean so it can be null. When it is false, getName adds "_nocache", so cached
	 * and uncached runs of the same test get different names.
	 */
	protected Boolean moduleStructureCacheEnabled = true; // null leaves the server setting unchanged

	/**
	 * Holds the singleton model generator; assigned in setUp.
	 */
	protected JazzViewTestModelGenerator modelGenerator;
	
	/**
	 * Each fixture is created again in every setUp and bound to this test case, so each is null
	 * until setUp has run.
	 */
	protected IModuleFixture modules;
	protected ILinkFixture links;
	protected IFoldersFixture folders;
	protected IArtifactCompactRenderingFixture artifactCompactRendering;
	protected IRecentFeedsFixture recentFeeds;
	protected IProjectTemplateFixture projectTemplateFixture;
	protected IDescribeFixture describe;
	protected IBulkUrlAllocationFixture bulkUrlAllocation;
	
	/**
	 * Locations that tests register here are deleted in tearDown. This set is kept apart from the
	 * inherited trackAndDelete, which setUp clears.
	 */
	public Set<String> moduleTrackAndDelete = new HashSet<String>();

	public ModuleServiceTestCase(
		String theName )
	{
		// Passes the singleton generator to the superclass, the same instance that setUp
		// initialises and stores.
		super(theName, JazzViewTestModelGenerator.getInstance());
	}

	/**
	 * The generator is initialised with this test case before super.setUp, so the superclass setup
	 * runs against it. The fixtures, which take this test case, are built only after the
	 * superclass setup has finished.
	 */
	@Override
	public void setUp()
		throws Exception
	{
		JazzViewTestModelGenerator.getInstance().initialiseServerTestCase(this);
		this.modelGenerator = JazzViewTestModelGenerator.getInstance();
		super.setUp();
		modules = new ModuleFixture(this);
		links = new LinkFixture(this);
		folders = new FoldersFixture(this);
		artifactCompactRendering = new ArtifactCompactRenderingFixture(this);
		recentFeeds = new RecentFeedsFixture(null, this);
		projectTemplateFixture = new ProjectTemplateFixture(null, this);
		describe = new DescribeFixture(this);
		bulkUrlAllocation = new BulkUrlAllocationFixture(this);
		viewExec.setFullObjectEnabled(false);
		
		if(isAcceptanceTest)
		{
			// For acceptance runs, the tracer's query path filter is limited to these path
			// segments under the context root.
			tracer.setQueryPathFilterIn(getContextRoot(), new String[]{"resources", "baselines", "modulebaselines", "export", "views", "folders", "taskTracker", "history", "uris"});
		}
		
		// Null skips the server property, so the server's current module cache setting stays in
		// force.
		if (moduleStructureCacheEnabled != null)
		{
			setServerProp("modules.cache.enabled", String.valueOf(moduleStructureCacheEnabled));
		}
		
		// The inherited trackAndDelete set is emptied at the end of setup, so each test starts
		// with it empty.
		trackAndDelete.clear();
	}

	@Override
	public void tearDown() throws Exception
	{
		// Deletion happens under the set's lock, and null entries are skipped. It runs before
		// super.tearDown, so the superclass cleanup runs only after these module locations have
		// been removed.
		synchronized (moduleTrackAndDelete) {
			for (String location : moduleTrackAndDelete)
			{
				if (location != null) {
					deleteResource(location);
				}
			}
		}
		
		super.tearDown();
	}

	public QueryResults executeView(
		String projectUrl,
		Model vm,
		View v,
		Params p)
		throws Exception
	{
		// Passes this test case to the helper so the view runs with this case's repository and
		// context.
		return ViewServiceExecutionTestHelper.executeView(this, projectUrl, vm, v, p);
	}

	public QueryResults executeOslcView(
		String projectUrl,
		Model headers,
		String oslcQuery)
		throws Exception
	{
		return ViewServiceExecutionTestHelper.executeOslcView(this, projectUrl, headers, oslcQuery);
	}

	@Override
	public String getProject()
	{
		// The project comes from the shared view execution helper rather than the superclass.
		return ViewServiceExecutionTestHelper.getProject(this);
	}

	protected void verifyModuleCopy(
		Module src,
		String sourceBaselineUrl,
		Module tgt,
		String title,
		String desc)
		throws Exception
	{
		// A null target project means verifyAttributeCopy uses the attribute definitions from
		// model m, not those of another project's type system.
		verifyModuleCopy(src, sourceBaselineUrl, tgt, null, title, desc);
	}
	
	/**
	 * Views, process area, copy policy, type list and wrapped resource must be equal between the
	 * modules. Module URLs and root binding URLs must differ.
	 */
	protected void verifyModuleCopy(
		Module src,
		String sourceBaselineUrl,
		Module tgt,
		String targetProjectUrl,
		String title,
		String desc)
		throws Exception
	{
		// Check standard Module bits

		assertEquals(src.getDefaultViewUrl(), tgt.getDefaultViewUrl());
		assertEquals(src.getPublicViewsUrl(), tgt.getPublicViewsUrl());
		assertEquals(src.getPrivateViewsUrl(), tgt.getPrivateViewsUrl());

		assertEquals(src.getProcessArea(), tgt.getProcessArea());

		assertEquals(src.getCopyPolicy(), tgt.getCopyPolicy());

		// The asset folder is only required to differ when both modules have one.
		assertNotEqualsUnlessBothNull(src.getAssetFolder(), tgt.getAssetFolder());

		assertFalse(src.getRoot().getUrl().equals(tgt.getRoot().getUrl()));
		assertFalse(src.getUrl().equals(tgt.getUrl()));
		
		assertEquals(src.getOfTypeList(), tgt.getOfTypeList());
		assertEquals(src.getWrappedResourceContentType(), tgt.getWrappedResourceContentType());
		assertEquals(src.getWrappedResourceUrl(), tgt.getWrappedResourceUrl());
		assertEquals(src.getWrappedResourceRevisionUrl(), tgt.getWrappedResourceRevisionUrl());
		assertEquals(src.hasServerGeneratedTitle(), tgt.hasServerGeneratedTitle());

		// Check Attributes
		verifyAttributeCopy(src, tgt, targetProjectUrl, title, desc);

		// Check the Bindings
		recursiveVerifyBindingCopy(src.getCopyPolicy(), src.getRoot(), sourceBaselineUrl, tgt.getRoot());
	}
	
	/**
	 * The attribute counts must match first; otherwise the test fails with the full comparison
	 * text. Identifier, created-on and modified-on values must differ. Title and description must
	 * equal the given override, or the source value when the override is null. Other single-valued
	 * attributes must be equal.
	 */
	protected void verifyAttributeCopy(
		Artifact arct1,
		Artifact arct2,
		String targetProjectUrl,
		String title,
		String desc)
	{
		
		if (arct1.getAttrValList().size() != arct2.getAttrValList().size())
		{
			fail(buildAttributeComparison(arct1, arct2));
		}
		
		// The default definition URIs come from model m. They are replaced when a target project
		// is given, because a copy in another project may use that project's attribute
		// definitions.
		String dcIdentifierAttrDefUrl = m.getAttrDef(IRRMTestProjectTypeModel.ArtifactProperty.Identifier);
		String dcCreatedOnAttrDefUrl = m.getAttrDef(IRRMTestProjectTypeModel.ArtifactProperty.CreatedOn);
		String dcModifiedOnAttrDefUrl = m.getAttrDef(IRRMTestProjectTypeModel.ArtifactProperty.ModifiedOn);

		try {
			if (targetProjectUrl != null)
			{
				// Any exception while building the target type system becomes a test failure, not
				// a thrown exception.
				TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, targetProjectUrl);
				// get attributedef uris.
				com.hp.hpl.jena.rdf.model.Resource res;
				// A well-known definition the target type system lacks keeps the default URI from
				// model m.
				if ((res = typeSystem.getWellKnownType(RRMType.WellKnownAttributeDefinition.Identifier)) != null)
				{
					dcIdentifierAttrDefUrl = res.getURI();
				}
				if ((res = typeSystem.getWellKnownType(RRMType.WellKnownAttributeDefinition.CreatedOn)) != null)
				{
					dcCreatedOnAttrDefUrl = res.getURI();
				}
				if ((res = typeSystem.getWellKnownType(RRMType.WellKnownAttributeDefinition.ModifiedOn)) != null)
				{
					dcModifiedOnAttrDefUrl = res.getURI();
				}
			}
		} catch (Exception e) {
			fail("verifyAttributeCopy get project type uris " + e.getMessage());
		}

		assertEquals(arct1.hasServerGeneratedTitle(), arct2.hasServerGeneratedTitle());

		try {
			for (Attribute attr : arct1.getAttrValList())
			{
				// Attributes are matched by definition URI, not by list position. Every source
				// attribute must exist on the copy.
				Attribute copyAttr = arct2.getAttributeIfExists(attr.getAttrDef());
				assertNotNull(copyAttr);

				// The three system attributes fall to the else branch at the end, which asserts
				// that the copy's value is different.
				if (!attr.getAttrDef().equals(dcIdentifierAttrDefUrl)
						&& !attr.getAttrDef().equals(dcCreatedOnAttrDefUrl)
						&& !attr.getAttrDef().equals(dcModifiedOnAttrDefUrl))
				{
					
					if (attr.getAttrDef().equals(m.getAttrDef(IRRMTestProjectTypeModel.ArtifactProperty.Title)))
					{
						if (title != null)
						{
							assertEquals(title, copyAttr.getAttrValue());
						}
						else
						{
							assertEquals(attr.getAttrValue(), copyAttr.getAttrValue());
						}
					
					}
					else if (attr.getAttrDef().equals(m.getAttrDef(IRRMTestProjectTypeModel.ArtifactProperty.Description)))
					{
						if (desc != null)
						{
							assertEquals(desc, copyAttr.getAttrValue());
						}
						else
						{
							assertEquals(attr.getAttrValue(), copyAttr.getAttrValue());
						}
					}
					else
					{
						// multi-valued attributes are not compared
						AttributeDefinitionDetails attrDefDetails = m.getAttributeDefinitionDetails(attr.getAttrDef());
						if (attrDefDetails != null && !attrDefDetails.isMultiValuedAttribute())
						{
							assertEquals(attr.getAttrValue(), copyAttr.getAttrValue());
						}

					}
				}
				else
				{
					// For identifier, created-on and modified-on, the copy must hold a different
					// value than the source.
					assertFalse(attr.getAttrValue().equals(copyAttr.getAttrValue()));
				}
			}
		}
		catch (Error e)
		{
			System.out.println(buildAttributeComparison(arct1, arct2));
			throw e;
		}
	}
	
	/**
	 * Builds a diagnostic text from both lists sorted by definition URI. It shows each source
	 * definition with its match or NONE, then the target-only definitions, then both full lists
	 * with their values.
	 */
	private String buildAttributeComparison(Artifact arct1, Artifact arct2)
	{
		StringBuilder msg = new StringBuilder();
		msg.append("AttributeValue Lists do not match:\n");
		msg.append("\tSRC \t Attr Count : "+arct1.getAttrValList().size()+"\n");
		msg.append("\tTARGET Attr Count : "+arct2.getAttrValList().size()+"\n");
		
		List<Attribute> sortedSourceList = sortAttributeList(arct1.getAttrValList());
		for (Attribute attr : sortedSourceList)
		{
			Attribute copyAttr = arct2.getAttributeIfExists(attr.getAttrDef());
			
			msg.append("\t[SRC : "+shortAttrDefSummary(attr.getAttrDef())+"] > ");
			msg.append(" TARGET : "+((copyAttr == null)?"NONE":shortAttrDefSummary(copyAttr.getAttrDef()))+"]\n");
		}
		
		List<Attribute> sortedTargetList = sortAttributeList(arct2.getAttrValList());
		for (Attribute copyAttr : sortedTargetList)
		{
			Attribute attr = arct1.getAttributeIfExists(copyAttr.getAttrDef());
			// Only target definitions with no source counterpart are listed here; matched ones
			// already appeared in the loop above.
			if (attr == null)
			{
				msg.append("\t[SRC : NONE] > ");
				msg.append("TARGET : "+shortAttrDefSummary(copyAttr.getAttrDef())+"]\n");				
			}			
		}

		// now dump whole list, - unformatted.
		msg.append("FULL SRC ATTRIBUTE LIST:\n");
		for (Attribute attr : sortedSourceList)
		{
			msg.append("\t-"+shortAttrDefSummary(attr.getAttrDef())+" = <" + attr.getAttrValue() + ">\n");
		}
	
		msg.append("FULL TARGET ATTRIBUTE LIST:\n");
		for (Attribute copyAttr : sortedTargetList)
		{
			msg.append("\t-"+shortAttrDefSummary(copyAttr.getAttrDef())+" = <" + copyAttr.getAttrValue() + ">\n");
		}
		
		String attributeComparison = msg.toString();
		return attributeComparison;
	}
	
	/**
	 * Sorts a copy, so the artifact's own list keeps its order. The order is lexicographic by
	 * definition URI string.
	 */
	private List<Attribute> sortAttributeList(List<Attribute> list) {
		List<Attribute> sortedList = new ArrayList<Attribute>(list);
		Comparator<Attribute> attributeComparator = new Comparator<Attribute>() {

			@Override
			public int compare(Attribute o1, Attribute o2) {
				return o1.getAttrDef().compareTo(o2.getAttrDef());
			}
			
		};
		
		Collections.sort(sortedList, attributeComparator);
		return sortedList;
	}

	/**
	 * Runs a view of the resources whose navigation parent is the given folder URL. It selects
	 * identifier, artifact format and module, orders rows by identifier ascending, and returns
	 * viewExec's latest results.
	 */
	public QueryResults queryArtifactsInFolder(String folder)
		throws Exception
	{
		viewExec.executeView(""
			+ "select R1,\n"
			+ "R1.<" + DCTerms.identifier + ">,\n"
			+ "R1.<" + RRMType.WellKnownAttributeDefinition.ArtifactFormat.asProperty() + ">,\n"
			+ "R1.<" + RRMModules.module + ">\n"
			+ "where\n"
			+ "R1.<" + XmlNamespaces.RRMNavigation.getURL() + "parent> in <"+folder+">\n"
			+ "order by R1.<" + DCTerms.identifier + "> asc\n"
			+ "");
		return viewExec.getQueryResults();
	}

	/**
	 * The label is the alternate well-known URL for well-known definitions, otherwise the property
	 * title, or "INTERNAL" when there is no title. The result has the form "< label -
	 * definitionUri>".
	 */
	private String shortAttrDefSummary(String attrDef)
	{
		AttributeDefinitionDetails attrDefDetails = m.getAttributeDefinitionDetails(attrDef);
		IRRMTestProjectTypeModel.ArtifactProperty artifactProperty = m.getArtifactProperty(attrDef);
		String attrDefTitle = artifactProperty.getTitle();
		String result = "< "
			+ (attrDefDetails.isWellKnown() ? attrDefDetails.getAltWellKnownUrl() : (attrDefTitle != null ? attrDefTitle : "INTERNAL"))
			+ " - " + attrDef + ">";

		return result;
	}
	
	protected void recursiveVerifyBindingCopy(ModuleCopyPolicy policy, Binding src1, String sourceBaselineUrl, Binding copy1)
		throws Exception
	{
		// Defaults to checking section, depth, child number and book order as well.
		recursiveVerifyBindingCopy(policy, src1, sourceBaselineUrl, copy1, true);
	}
	
	/**
	 * Binding URLs must always differ. A root binding has no bound artifact or identifier on
	 * either side. For other bindings, the copy policy decides whether the artifact and identifier
	 * are reused (equal) or newly created (both differ).
	 */
	protected void recursiveVerifyBindingCopy(ModuleCopyPolicy copyPolicy, Binding src1, String sourceBaselineUrl, Binding copy1, boolean shouldCopyOrdinalProperties)
		throws Exception
	{
		assertFalse(src1.getUrl().equals(copy1.getUrl()));
		if (src1.isRoot())
		{
			assertNull(src1.getBoundArtifact());
			assertNull(copy1.getBoundArtifact());
			assertNull(src1.getBoundIdentifier());
			assertNull(copy1.getBoundIdentifier());
		}
		else
		{
			if (copyPolicy.shouldReuseBoundArtifactOn(src1)) {
				assertEquals(src1.getBoundArtifact(), copy1.getBoundArtifact());
				assertEquals(src1.getBoundIdentifier(), copy1.getBoundIdentifier());
			} else {
				assertFalse(src1.getBoundArtifact().equals(copy1.getBoundArtifact()));
				assertFalse(src1.getBoundIdentifier().equals(copy1.getBoundIdentifier()));
			}
		}
		// Parent, module and the original-* values must differ only when both sides have them.
		assertNotEqualsUnlessBothNull(src1.getParentBinding(), copy1.getParentBinding());
		assertNotEqualsUnlessBothNull(src1.getModule(), copy1.getModule());
		assertNotEqualsUnlessBothNull(src1.getOriginalModifiedOn(), copy1.getOriginalModifiedOn());
		assertNotEqualsUnlessBothNull(src1.getOriginalIdentifier(), copy1.getOriginalIdentifier());
		assertNotEqualsUnlessBothNull(src1.getOriginalEtag(), copy1.getOriginalEtag());

		// Section, depth, child number and book order are compared only when the caller expects
		// ordinal properties to be copied.
		if (shouldCopyOrdinalProperties)
		{
			assertEquals(src1.getSection(), copy1.getSection());
			assertEquals(src1.getDepth(), copy1.getDepth());
			assertEquals(src1.getChildNumber(), copy1.getChildNumber());
			assertEquals(src1.getBookOrder(), copy1.getBookOrder());
		}
		
		assertEquals(src1.isExpanded(), copy1.isExpanded());
		assertEquals(src1.isHeading(), copy1.isHeading());
		assertEquals(src1.getArtifactType(), copy1.getArtifactType());

		// Only bindings whose artifact was not reused are fetched in full. Each fetch must return
		// 200, and the attributes are then compared against project 1's type system.
		if (!src1.isRoot() && !src1.getBoundArtifact().equals(copy1.getBoundArtifact())) {
			String sourceBindingUrl = src1.getUrl();
			if (sourceBaselineUrl != null)
			{
				// Reads the source binding as it was in the baseline, for example ".../b1" becomes
				// ".../b1?baseline=<baselineUrl>".
				sourceBindingUrl+= "?baseline="+sourceBaselineUrl;
			}
			
			Binding src1Expanded = modules.getBinding(sourceBindingUrl, 
				new RestExpectation[] { new StatusCodeExpectation(200) });
			Binding copy1Expanded = modules.getBinding(copy1.getUrl(), 
				new RestExpectation[] { new StatusCodeExpectation(200) });
			verifyAttributeCopy(src1Expanded, copy1Expanded, m.getProject(1), null, null);
		}

		if (src1.getChildren() != null)
		{
			for (Binding src2 : src1.getChildren())
			{
				Binding copy2;
				// Child numbers start at 1, so a source child with childNumber 3 is compared with
				// copy1.getChildren().get(2). This assumes the copy's children are listed in
				// child-number order.
				copy2 = copy1.getChildren().get(src2.getChildNumber() - 1);

				recursiveVerifyBindingCopy(copyPolicy, src2, sourceBaselineUrl, copy2, shouldCopyOrdinalProperties);
			}
		}
	}

	protected void setBindingAsHeader(
		Binding binding)
		throws Exception
	{
		// The ETag is read straight after the GET, so the PUT below is sent with the ETag of the
		// version just fetched.
		Binding binding1Full = modules.getModuleArtifact(binding.getUrl(), "M100_r100", new RestExpectation[] {});
		String binding1Etag = modules.getETag();

		binding1Full.setHeading(true);
		// System attributes are stripped using project 1 before the modified binding is written
		// back.
		modules.removeSystemAttributes(m.getProject(1), binding1Full);
		modules.putModuleArtifact(binding1Full, binding1Etag, new RestExpectation[] {});
	}

	private void assertNotEqualsUnlessBothNull(
		String val1,
		String val2)
	{
		// If either value is null the check passes.
		if (val1 != null && val2 != null) {
			assertFalse(val1.equals(val2));
		}
	}

	protected String getRevisionIdFromContentLocation() throws Exception
	{
		// Reads the header from the last response recorded by the module fixture, so a module
		// request must have been made first.
		String contentLocation = (String) modules.getRmo().getResponseHeaderAttributes().get("Content-Location");
		assertNotNull(contentLocation);
		// The revision id is the single "revision" query parameter of the Content-Location URL.
		String revisionId = getQueryParamFromUrl(contentLocation, "revision");
		return revisionId;
	}
	
	protected String getContentLocation() throws Exception
	{
		String contentLocation = (String) modules.getRmo().getResponseHeaderAttributes().get("Content-Location");
		assertNotNull(contentLocation);
		return contentLocation;
	}
	
	
	/**
	 * The parameter must appear exactly once; for example, "...?revision=7" returns "7".
	 */
	protected String getQueryParamFromUrl(String urlStr, String paramName) throws Exception
	{
		// parse url query parameters

		Map<String, String[]> params = RequestUtils.getQueryParameterMapFromUrl(urlStr);
		String[] value = params.get(paramName);
		assertNotNull(value);
		assertTrue(value.length == 1);
		String revisionId = value[0];
		return revisionId;
	}	
	
	protected String getSlug(String url) {
		// Returns the text after the last "/". A URL ending in "/" gives an empty string, and a
		// string with no "/" is returned whole.
		String slug = url.substring(url.lastIndexOf("/") + 1);
		return slug;
	}
	
	protected void assertRowCountOnCopiedModuleView(Module mXCopy, int i) throws Exception
	{
		// Selects the bindings whose module is the given copy, ordered by book order, then asserts
		// that the grid row count equals i.
		viewExec.executeView(""
			+ "select R1,\n"
			+ "R1.<" + RRS30.getURI() + "section>,\n"
			+ "R1.<" + RRS30.getURI() + "depth>,\n"
			+ "R1.<" + RRS30.getURI() + "childNumber>,\n"
			+ "R1.<" + RRS30.getURI() + "bookOrder>,\n"
			+ "R1.<" + RRS30.getURI() + "module>,\n"
			+ "R1.<" + RRS30.getURI() + "parentBinding>,\n"
			+ "R1.<" + RRS30.getURI() + "boundArtifact>\n"
			+ "where\n"
			+ "R1.<" + RRS30.getURI() + "module> = <" + mXCopy.getUrl() + ">\n"
			+ "order by R1.<" + RRS30.getURI() + "bookOrder> asc\n"
			+ "");
		viewExec.assertGridRowCountEquals(i);
	}

	protected Map<String, String> createLinksForBindingsIn(Module src1, boolean shouldCreateLinkForSubjectBinding, String uriSuffix, int... bookOrdersToCreateLinksFor) throws Exception
	{
		return createLinks(src1, shouldCreateLinkForSubjectBinding, uriSuffix, true, bookOrdersToCreateLinksFor);
	}

	protected Map<String, String> createLinksForBindingsIn(Module src1, boolean shouldCreateLinkForSubjectBinding, int... bookOrdersToCreateLinksFor) throws Exception
	{
		// A null suffix is turned into an empty string by createLinks.
		return createLinks(src1, shouldCreateLinkForSubjectBinding, null, true, bookOrdersToCreateLinksFor);
	}

	protected Map<String, String> createLinksOnCoreArtifacts(Module src1, boolean shouldCreateLinkForSubjectBinding, int... bookOrdersToCreateLinksFor) throws Exception
	{
		// Links the bound artifacts instead of the binding resources; with that flag, the
		// synthetic URI drops its "mX_" prefix.
		return createLinks(src1, shouldCreateLinkForSubjectBinding, null, false, bookOrdersToCreateLinksFor);
	}

	/**
	 * For each book order, the binding URL or its bound artifact is linked in project 1 to a
	 * synthetic URL. When the subject flag is true the artifact is the link source, otherwise it
	 * is the link target. The map goes from artifact URL to created link URL, so a repeated book
	 * order overwrites the earlier entry.
	 */
	protected Map<String, String> createLinks(Module src1, boolean shouldCreateLinkForSubjectBinding, String uriSuffix, boolean shouldCreateLinkForBinding, int... bookOrdersToCreateLinksFor) throws Exception
	{
		Map<String, String> createdLinkUrlsPerBoundArtifactUrl = new HashMap<String, String>();
		if (uriSuffix == null)
		{
			uriSuffix = "";
		}
		
		for(int i=0; i<bookOrdersToCreateLinksFor.length; i++)
		{
			int bookOrderNum = bookOrdersToCreateLinksFor[i];
			
			String uriFragmentPrefix = (shouldCreateLinkForBinding ? "mX_" : "") + "R";
			String artifactUrl;
			if (shouldCreateLinkForBinding)
			{
				artifactUrl = src1.getStructure().findByBookOrder(bookOrderNum).getUrl();
			}
			else
			{
				artifactUrl = src1.getStructure().findByBookOrder(bookOrderNum).getBoundArtifact();
			}
			if (shouldCreateLinkForSubjectBinding)
			{
				createdLinkUrlsPerBoundArtifactUrl.put(artifactUrl, modules.createLink(artifactUrl, "http://" + uriFragmentPrefix + bookOrderNum + "/target" + uriSuffix, m.getProject(1)));
			}
			else
			{
				createdLinkUrlsPerBoundArtifactUrl.put(artifactUrl, modules.createLink("http://" + uriFragmentPrefix + bookOrderNum + "/source" + uriSuffix, artifactUrl, m.getProject(1)));
			}
		}
		return createdLinkUrlsPerBoundArtifactUrl;
	}
	
	/**
	 * Creates one link in project 1 from the item at bookOrder1 to the one at bookOrder2, using
	 * binding URLs or bound artifacts. The returned map has a single entry keyed by the subject
	 * URL.
	 */
	protected Map<String, String> createLinksWithinModule(Module src1, boolean shouldCreateLinksOnBindings, int bookOrder1, int bookOrder2) throws Exception
	{
		Map<String, String> createdLinkUrlsPerBoundArtifactUrl = new HashMap<String, String>();
		
		String subjectUrl = shouldCreateLinksOnBindings ? 
			src1.getStructure().findByBookOrder(bookOrder1).getUrl() :
				src1.getStructure().findByBookOrder(bookOrder1).getBoundArtifact();
			
			String targetUrl = shouldCreateLinksOnBindings ? 
				src1.getStructure().findByBookOrder(bookOrder2).getUrl() :
					src1.getStructure().findByBookOrder(bookOrder2).getBoundArtifact();
			
		String link = modules.createLink(subjectUrl, targetUrl, m.getProject(1));
		createdLinkUrlsPerBoundArtifactUrl.put(subjectUrl, link);
		
		return createdLinkUrlsPerBoundArtifactUrl;
	}
	
	
	/**
	 * Takes effect only when called before setUp, which is where the value is sent to the server.
	 */
	public void setModuleCacheEnabled(boolean enabled)
	{	
		moduleStructureCacheEnabled = enabled;
	}

	@Override
	public String getName() {
		String superName = super.getName();
		// The "_nocache" suffix marks runs with the module structure cache disabled.
		if (!moduleStructureCacheEnabled) {
			superName += "_nocache";
		}
		return superName;
	}
}
