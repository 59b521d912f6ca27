/*
 * Tests the REST resource at "build/resultpresentation/<result id>", which presents a build
 * result. Each positive test stores text content and builds five contributions: two logs, two
 * artifacts and one link. It saves a build result with a fixed duration and tags, attaches the
 * contributions through ITeamBuildService, and creates two work items linked to the result. It
 * then sends an HTTP GET asking for HTML or JSON and checks the body with regexes or parsed JSON
 * fields. Private helpers create the category and the linked work items and search the JSON
 * contribution array; a random UUID checks the not-found path.
 */
package com.ibm.team.build.internal.service.rest.tests;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.IBuildResultContributions;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.service.IWorkItemServer;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class TeamBuildRestServiceTests extends AbstractBuildRemoteServiceTestCase {

    /**
     * Build definition that both presentation tests create their results against; its id also
     * appears in the expected HTML title and in the JSON "buildDefinition" object.
     */
    private IBuildDefinition fDefinition;

    /**
     * Checks that the HTML form of the presentation contains the page title, the status row, the
     * tags, the duration, one link per contribution and a link to each work item.
     */
    public void testGetBuildResultPresentationHTML() throws Exception {
        // The three contents share this text, but each storeTextContent call stores its own
        // content, so each file contribution gets its own data.
        String sampleText = "sample text";

        // store some text content (simulate build logs and files)
        IContent content1 = storeTextContent(sampleText);
        IContent content2 = storeTextContent(sampleText);
        IContent content3 = storeTextContent(sampleText);

        String externalLink = "http://www.xkcd.com"; //$NON-NLS-1$

        // create a list of contributions
        IBuildResultContribution contribution1 = BuildItemFactory.createBuildResultContribution();
        contribution1.setComponentName("core"); //$NON-NLS-1$
        contribution1.setLabel("a build log"); //$NON-NLS-1$
        contribution1.setStatus(BuildStatus.OK);
        contribution1.setExtendedContributionTypeId(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID);
        contribution1.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, "build.log"); //$NON-NLS-1$
        contribution1.setExtendedContributionData(content1);

        IBuildResultContribution contribution2 = BuildItemFactory.createBuildResultContribution();
        contribution2.setComponentName("ui"); //$NON-NLS-1$
        contribution2.setLabel("another build log"); //$NON-NLS-1$
        contribution2.setStatus(BuildStatus.WARNING);
        contribution2.setExtendedContributionTypeId(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID);
        contribution2.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, "build2.log"); //$NON-NLS-1$
        contribution2.setExtendedContributionData(content2);

        IBuildResultContribution contribution3 = BuildItemFactory.createBuildResultContribution();
        contribution3.setComponentName("core"); //$NON-NLS-1$
        contribution3.setLabel("command line client"); //$NON-NLS-1$
        contribution3.setExtendedContributionTypeId(IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID);
        contribution3.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, "client.txt"); //$NON-NLS-1$
        contribution3.setExtendedContributionData(content3);

        // Has no content data; its target is the external URL property, so its href is expected to
        // be exactly that URL (see the exact-match check below).
        IBuildResultContribution contribution4 = BuildItemFactory.createBuildResultContribution();
        contribution4.setComponentName("ui"); //$NON-NLS-1$
        contribution4.setLabel("rich client"); //$NON-NLS-1$
        contribution4.setStatus(BuildStatus.WARNING);
        contribution4.setExtendedContributionTypeId(IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID);
        contribution4.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, externalLink);
        contribution4.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE, "12345678"); //$NON-NLS-1$

        // Link-type contribution, also pointing at the external URL.
        IBuildResultContribution contribution5 = BuildItemFactory.createBuildResultContribution();
        contribution5.setComponentName("releng"); //$NON-NLS-1$
        contribution5.setLabel("build health report"); //$NON-NLS-1$
        contribution5.setStatus(BuildStatus.OK);
        contribution5.setExtendedContributionTypeId(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID);
        contribution5.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, externalLink);

        List<IBuildResultContribution> contributions = new LinkedList<IBuildResultContribution>();
        contributions.add(contribution1);
        contributions.add(contribution2);
        contributions.add(contribution3);
        contributions.add(contribution4);
        contributions.add(contribution5);

        // create the result
        IBuildResult result = createBuildResultWithLabel(getTestName(), fDefinition);
        result.setStatus(BuildStatus.OK);
        // Set explicitly so the renderer shows the "completed" status that is asserted below; the
        // JSON test leaves the state at its default instead.
        setBuildState(result, BuildState.COMPLETED);
        // 2*3600000 + 34*60000 + 56*1000 = 7,200,000 + 2,040,000 + 56,000 = 9,296,000 ms, which is
        // 2 h 34 min 56 s; the duration assertion later rebuilds exactly these three parts.
        result.setBuildTimeTaken(2 * 3600000 + 34 * 60000 + 56 * 1000);
        // Back-dates the start so that start plus time taken ends at about the moment of saving.
        result.setBuildStartTime(System.currentTimeMillis() - result.getBuildTimeTaken());
        String tags = "blessed, cool"; //$NON-NLS-1$
        result.setTags(tags);
        result = save(result);

        // add the contributions
        ITeamBuildService client = getService(ITeamBuildService.class);
        // Keeps the item returned by the service, because the result was changed by adding
        // contributions and later calls use the returned copy.
        result = (IBuildResult) client.addBuildResultContributions(result, contributions
                .toArray(new IBuildResultContribution[contributions.size()]), IBuildResult.PROPERTIES_COMPLETE).getFirstClientItem();

        // reload contributions too, to get item handles set
        IBuildResultContribution[] savedContributions = getBuildResultContributions(result);
        // Assumes the server returns the contributions in the order they were added, so index 0 is
        // the "build.log" contribution, and so on.
        contribution1 = savedContributions[0];
        contribution2 = savedContributions[1];
        contribution3 = savedContributions[2];
        contribution4 = savedContributions[3];
        contribution5 = savedContributions[4];

        // create some work items
        String categoryName = new StringBuilder(String.valueOf(getTestName())).append('-').append(UUID.generate().getUuidValue()).toString();
        ICategoryHandle categoryHandle = getWorkItemCategory(categoryName);

        // Takes the first work item type of the project area; the test needs at least one type to
        // exist, or get(0) throws.
        IWorkItemType workItemType = getWorkItemServer().findWorkItemTypes(getProjectArea(), null).get(0);

        // Linked to the result as a reported work item; the presentation is expected to list it as
        // an extra contribution.
        IWorkItem workItem1 = createWorkItem(workItemType, categoryHandle, "Problem with the build", //$NON-NLS-1$
                "com.ibm.team.build.linktype.reportedWorkItems", //$NON-NLS-1$
                result);

        IWorkItem workItem2 = createWorkItem(workItemType, categoryHandle, "Change in the build", //$NON-NLS-1$
                "com.ibm.team.build.linktype.includedWorkItems", //$NON-NLS-1$
                result);

        // ----
        // Fetch buildresult presentation data in HTML format
        String uri = new StringBuilder(String.valueOf(getUri("build/resultpresentation"))).append("/").append(result.getItemId().getUuidValue()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
        // Writes the request URI to standard output so a failing run shows which address was
        // called.
        System.out.println(new StringBuilder("GET ").append(uri).toString()); //$NON-NLS-1$
        // Sends the request with an Accept type of HTML; the same URI with JSON is used in the
        // next test.
        HttpURLConnection connection = get(uri, HttpUtil.MediaType.HTML);

        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());

        String body = getResponseBody(connection);

        // Entire response is valid HTML page
        String label = NLS.bind(Messages.getClientString("BuildHtmlRenderer.buildLabel"), fDefinition.getId(), result.getLabel()); //$NON-NLS-1$
        // (?s) lets .* cross line breaks, so the title only has to appear somewhere between <HTML>
        // and </HTML>. The label is the localized build label filled in with the definition id and
        // the result label.
        String bodyRegex = String.format("(?s).*<HTML>.*<TITLE>.*%1$s.*</TITLE>.*</HTML>.*", label); //$NON-NLS-1$
        assertTrue(body.matches(bodyRegex));

        // Result status and tags
        String fieldRegex = "(?s).*<tr.*><td.*>%s</td>\\s*<td>%s</td>\\s*</tr>.*"; //$NON-NLS-1$
        // The status is a single cell whose class contains "status" and which spans both columns,
        // so it cannot be checked with fieldRegex.
        String statusFieldRegex = "(?s).*<tr.*><td\\s*class=\".*status.*\"\\s*colspan=\"2\">%s</td>\\s*</tr>.*"; //$NON-NLS-1$
        assertTrue(body.matches(String.format(statusFieldRegex, Messages.getClientString("BuildHtmlRenderer.completed")))); //$NON-NLS-1$
        assertTrue(body.matches(String.format(fieldRegex, Messages.getClientString("BuildHtmlRenderer.tags"), tags))); //$NON-NLS-1$
        // Duration
        String hrs = NLS.bind(Messages.getClientString("BuildHtmlRenderer.hours"), 2); //$NON-NLS-1$
        String mins = NLS.bind(Messages.getClientString("BuildHtmlRenderer.minutes"), 34); //$NON-NLS-1$
        String secs = NLS.bind(Messages.getClientString("BuildHtmlRenderer.seconds"), 56); //$NON-NLS-1$
        String timeSep = Messages.getClientString("BuildHtmlRenderer.timeSep"); //$NON-NLS-1$
        // Nests the separator pattern: first mins and secs are joined, then hrs is joined to that,
        // giving hours, minutes and seconds in that order.
        String duration = NLS.bind(timeSep, hrs, NLS.bind(timeSep, mins, secs));
        assertTrue(body.matches(String.format(fieldRegex, Messages.getClientString("BuildHtmlRenderer.duration"), duration))); //$NON-NLS-1$

        // Contributions
        String hrefRegex = "(?s).*<div\\s*class=\"link\"><a\\s*href=\"\\Q%s\\E\".*>.*</a>.*</div>.*"; //$NON-NLS-1$
        // Allows any run of non-quote characters before the quoted value, so an href only has to
        // end with the expected relative URI.
        String hrefSuffixRegex = "(?s).*<div\\s*class=\"link\"><a\\s*href=\"[^\"]*\\Q%s\\E\".*>.*</a>.*</div>.*"; // $NON-NLS-1$
        // Contributions 1 to 3 carry stored content, so their links are checked with the suffix
        // form; a server prefix before the value from getContentUri is allowed.
        assertTrue(body.matches(String.format(hrefSuffixRegex, getContentUri(result, contribution1))));
        assertTrue(body.matches(String.format(hrefSuffixRegex, getContentUri(result, contribution2))));
        assertTrue(body.matches(String.format(hrefSuffixRegex, getContentUri(result, contribution3))));
        // Contributions 4 and 5 point at the external URL, so the href must be that value with
        // nothing before it.
        assertTrue(body.matches(String.format(hrefRegex, getContentUri(result, contribution4))));
        assertTrue(body.matches(String.format(hrefRegex, getContentUri(result, contribution5))));

        // Work item contributions
        assertTrue(body.matches(String.format(hrefSuffixRegex, Location.namedLocation(workItem1, null).toString())));
        assertTrue(body.matches(String.format(hrefSuffixRegex, Location.namedLocation(workItem2, null).toString())));
    }

    /**
     * Reads the contributions item of the result again from the repository and copies its list
     * into an array, in the order the list holds.
     */
    private IBuildResultContribution[] getBuildResultContributions(IBuildResult result) throws TeamRepositoryException {
        IBuildResultContributions contributions = (IBuildResultContributions) fetchCurrent(getBuildResultContributionsHandle(result));
        return (IBuildResultContribution[]) contributions.getContributions().toArray(
                new IBuildResultContribution[contributions.getContributions().size()]);
    }

    /**
     * Checks the JSON form: top-level "buildResult", "buildDefinition" and "contributions"
     * members, the result's fields, and that each contribution and each linked work item appears
     * in the array.
     */
    public void testGetBuildResultPresentationJSON() throws Exception {
        String sampleText = "sample text";

        // store some text content (simulate build logs and files)
        IContent content1 = storeTextContent(sampleText);
        IContent content2 = storeTextContent(sampleText);
        IContent content3 = storeTextContent(sampleText);

        String externalLink = "http://www.xkcd.com"; //$NON-NLS-1$

        // create a list of contributions
        IBuildResultContribution contribution1 = BuildItemFactory.createBuildResultContribution();
        contribution1.setComponentName("core"); //$NON-NLS-1$
        contribution1.setLabel("a build log"); //$NON-NLS-1$
        contribution1.setStatus(BuildStatus.OK);
        contribution1.setExtendedContributionTypeId(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID);
        contribution1.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, "build.log"); //$NON-NLS-1$
        contribution1.setExtendedContributionData(content1);

        IBuildResultContribution contribution2 = BuildItemFactory.createBuildResultContribution();
        contribution2.setComponentName("ui"); //$NON-NLS-1$
        contribution2.setLabel("another build log"); //$NON-NLS-1$
        contribution2.setStatus(BuildStatus.WARNING);
        contribution2.setExtendedContributionTypeId(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID);
        contribution2.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, "build2.log"); //$NON-NLS-1$
        contribution2.setExtendedContributionData(content2);

        IBuildResultContribution contribution3 = BuildItemFactory.createBuildResultContribution();
        contribution3.setComponentName("core"); //$NON-NLS-1$
        contribution3.setLabel("command line client"); //$NON-NLS-1$
        contribution3.setExtendedContributionTypeId(IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID);
        contribution3.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, "client.txt"); //$NON-NLS-1$
        contribution3.setExtendedContributionData(content3);

        IBuildResultContribution contribution4 = BuildItemFactory.createBuildResultContribution();
        contribution4.setComponentName("ui"); //$NON-NLS-1$
        contribution4.setLabel("rich client"); //$NON-NLS-1$
        contribution4.setStatus(BuildStatus.WARNING);
        contribution4.setExtendedContributionTypeId(IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID);
        contribution4.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, externalLink);
        contribution4.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE, "12345678"); //$NON-NLS-1$

        IBuildResultContribution contribution5 = BuildItemFactory.createBuildResultContribution();
        contribution5.setComponentName("releng"); //$NON-NLS-1$
        contribution5.setLabel("build health report"); //$NON-NLS-1$
        contribution5.setStatus(BuildStatus.OK);
        contribution5.setExtendedContributionTypeId(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID);
        contribution5.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, externalLink);

        List<IBuildResultContribution> contributions = new LinkedList<IBuildResultContribution>();
        contributions.add(contribution1);
        contributions.add(contribution2);
        contributions.add(contribution3);
        contributions.add(contribution4);
        contributions.add(contribution5);

        // create the result
        IBuildResult result = createBuildResultWithLabel(getTestName(), fDefinition);
        result.setStatus(BuildStatus.OK);
        // Same 9,296,000 ms (2 h 34 min 56 s) as the HTML test; here it is compared as a raw
        // number.
        result.setBuildTimeTaken(2 * 3600000 + 34 * 60000 + 56 * 1000);
        result.setBuildStartTime(System.currentTimeMillis() - result.getBuildTimeTaken());
        String tags = "blessed, cool"; //$NON-NLS-1$
        result.setTags(tags);
        // No build state is set before saving, which is why "buildState" is expected to be
        // NOT_STARTED below.
        result = save(result);

        // add the contributions
        ITeamBuildService client = getService(ITeamBuildService.class);
        // The returned item is not kept, because this test only reads the result's id and the
        // fields saved above.
        client.addBuildResultContributions(result, contributions
                .toArray(new IBuildResultContribution[contributions.size()]), IBuildResult.PROPERTIES_COMPLETE);

        // create some work items
        String categoryName = new StringBuilder(String.valueOf(getTestName())).append('-').append(UUID.generate().getUuidValue()).toString();
        ICategoryHandle categoryHandle = getWorkItemCategory(categoryName);

        IWorkItemType workItemType = getWorkItemServer().findWorkItemTypes(getProjectArea(), null).get(0);
        
        IWorkItem workItem1 = createWorkItem(workItemType, categoryHandle, "Problem with the build", //$NON-NLS-1$
                "com.ibm.team.build.linktype.reportedWorkItems", //$NON-NLS-1$
                result);

        IWorkItem workItem2 = createWorkItem(workItemType, categoryHandle, "Change in the build",  //$NON-NLS-1$
                "com.ibm.team.build.linktype.includedWorkItems",  //$NON-NLS-1$
                result);

        // ----
        // Fetch buildresult presentation data in JSON format
        String uri = new StringBuilder(String.valueOf(getUri("build/resultpresentation"))).append("/").append(result.getItemId().getUuidValue()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
        System.out.println(new StringBuilder("GET ").append(uri).toString()); //$NON-NLS-1$
        HttpURLConnection connection = get(uri, HttpUtil.MediaType.JSON);

        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());

        String body = getResponseBody(connection);

        // Entire response is valid JSON
        JSONObject resultDtoJson = (JSONObject) JSONObject.parse(new StringReader(body));
        assertNotNull(resultDtoJson);

        JSONObject resultJson = (JSONObject) resultDtoJson.get("buildResult");
        assertNotNull(resultJson);
        JSONObject definitionJson = (JSONObject) resultDtoJson.get("buildDefinition");
        assertNotNull(definitionJson);
        
        // Result fields and tags
        assertEquals(result.getLabel(), resultJson.get("label"));
        assertEquals(fDefinition.getId(), definitionJson.get("id"));
        assertEquals(BuildStatus.OK.toString(), resultJson.get("buildStatus"));
        // Differs from the HTML test, which sets COMPLETED; this one never changes the state.
        assertEquals(BuildState.NOT_STARTED.toString(), resultJson.get("buildState"));
        assertEquals(tags, resultJson.get("tags"));
        // Wraps in Long because assertEquals uses equals, and a Long is never equal to an Integer;
        // so the parser must return numbers as Long for these to pass.
        assertEquals(new Long(result.getBuildStartTime()), resultJson.get("buildStartTime"));
        assertEquals(new Long(result.getBuildTimeTaken()), resultJson.get("buildTimeTaken"));

        // Contributions
        JSONArray contributionsJson = (JSONArray) resultDtoJson.get("contributions");
        assertNotNull(contributionsJson);
        // Five stored contributions plus one entry for each of the two linked work items.
        assertEquals(7, contributionsJson.size()); // including 2 work items
        checkContribution(contributionsJson, contribution1);
        checkContribution(contributionsJson, contribution2);
        checkContribution(contributionsJson, contribution3);
        checkContribution(contributionsJson, contribution4);
        checkContribution(contributionsJson, contribution5);

        // Check initialization of contributions pointing to work items
        checkContribution(contributionsJson, workItem1, "com.ibm.team.build.linktype.reportedWorkItems", "Problem with the build");   //$NON-NLS-1$ //$NON-NLS-2$
        checkContribution(contributionsJson, workItem2, "com.ibm.team.build.linktype.includedWorkItems", "Change in the build");   //$NON-NLS-1$ //$NON-NLS-2$
    }
 
    /**
     * Matches on type id and the exact label only; the test adds each label once, so the first
     * match is enough.
     */
    private void checkContribution(JSONArray contributionsJson, IBuildResultContribution contribution) {
        JSONObject contributionDtoJson = findContributionDto(contributionsJson,
                contribution.getExtendedContributionTypeId(), contribution.getLabel(), false);
        assertNotNull(contributionDtoJson);
    }
    
    /**
     * Finds the work item's entry, then checks that its URL property points at the work item.
     * Stops at the first property named as the URL; fails if none exists.
     */
    private void checkContribution(JSONArray contributionsJson, IWorkItem workItem, String typeId, String label) throws Exception {
        JSONObject contributionDtoJson = findContributionDto(contributionsJson, typeId, label, true);
        assertNotNull(contributionDtoJson);
        
        // Check ExtendedContributionData (url to the work item) is initialized pointing to the work item
        JSONObject contributionJson = (JSONObject) contributionDtoJson.get("contribution");
        JSONArray propertiesJson = (JSONArray) contributionJson.get("extendedContributionProperties");
        assertNotNull(propertiesJson);
        
        for (Object o : propertiesJson) {
            JSONObject propertyJson = (JSONObject) o;
            
            if (IBuildResultContribution.PROPERTY_NAME_URL.equals(propertyJson.get("name"))) {
                String url = (String) propertyJson.get("value"); //$NON-NLS-1$
                assertNotNull(url);
                // Both locations are compared as relative URIs, so a different scheme, host or
                // port in the server's URL does not matter, only the path to the work item.
                Location actualLocation = Location.location(new URI(url));
                Location expectedLocation = Location.namedLocation(workItem, null);
                
                assertEquals(expectedLocation.toRelativeUri().toString(), actualLocation.toRelativeUri().toString());
                
                return;
            }
        }
        
        fail("url property for work item contribution not found"); //$NON-NLS-1$
    }

    /**
     * Scans the array in order and returns the first DTO whose nested "contribution" has the given
     * type id and a matching label, or null when nothing matches. Entries that are not JSON
     * objects are skipped, and so are contributions with a null label. With compareLabelSuffixOnly
     * true, an actual label of "123: Problem with the build" matches "Problem with the build";
     * with false, only an exact equal label matches.
     */
    private JSONObject findContributionDto(JSONArray contributionsJson, String typeId, String label, boolean compareLabelSuffixOnly) {
        for (Object o : contributionsJson) {
            if (o instanceof JSONObject) {
                JSONObject contributionDtoJson = (JSONObject) o;
                JSONObject contributionJson = (JSONObject) contributionDtoJson.get("contribution");
                
                if (typeId.equals(contributionJson.get("extendedContributionTypeId"))) {
                    String actualLabel = (String) contributionJson.get("label");
                    if (actualLabel != null && (compareLabelSuffixOnly ? actualLabel.endsWith(label) : label.equals(actualLabel))) {
                        return contributionDtoJson;
                    }
                }
            }
        }
        
        return null;
    }

    /**
     * Creates and saves a work item of the given type in the given category with the given
     * summary. If linkType is not null, it adds a link from the link type's source end to
     * linkSource; otherwise it saves with no reference changes.
     */
    private IWorkItem createWorkItem(IWorkItemType type, ICategoryHandle categoryHandle, String summary, String linkType, IItemHandle linkSource) throws TeamRepositoryException {
        IWorkItemServer workItemServer = getWorkItemServer();
        IWorkItem workItem = workItemServer.createWorkItem2(type);

        workItem.setCategory(categoryHandle);
        
        // Looks up the built-in "summary" attribute of the project area so the summary can be set
        // through the generic setValue call.
        IAttribute summaryAttr = workItemServer.findAttribute(getProjectArea(), "summary", null); //$NON-NLS-1$
        workItem.setValue(summaryAttr, summary);

        IWorkItemReferences references = null;
        if (linkType != null) {
            // References are only resolved when a link will be added; otherwise null is passed to
            // the save.
            references = workItemServer.resolveWorkItemReferences(workItem, null);
            // Uses the source end of the registered link type, so the work item sits on the source
            // side and the build result is the target of the link.
            IEndPointDescriptor endPoint = ILinkTypeRegistry.INSTANCE.getLinkType(linkType).getSourceEndPointDescriptor();
            IItemReference buildRef = IReferenceFactory.INSTANCE.createReferenceToItem(linkSource, ""); //$NON-NLS-1$
            references.add(endPoint, buildRef);
        }

        IStatus status = workItemServer.saveWorkItem2(workItem, references, null);
        // A save that fails with a non-OK status stops the test here, before any URL checks.
        assertTrue(status.isOK());
        // Reloads the saved state with the default profile, so callers get a work item whose
        // location can be computed.
        workItem = (IWorkItem) workItemServer.getAuditableCommon().resolveAuditable(workItem, IWorkItem.DEFAULT_PROFILE, null);
        
        return workItem;
    }

    /**
     * Returns the category with this single-segment name in the project area and creates and saves
     * it when none is found. The returned handle is either the found item or the result of
     * saveCategory.
     */
    private ICategoryHandle getWorkItemCategory(String categoryName) throws TeamRepositoryException {
        IWorkItemServer workItemServer = getWorkItemServer();
        Object o = workItemServer.findCategoryByNamePath(getProjectArea(), Collections.singletonList(categoryName), null);
        
        if (o == null) {
            // When the test's process area is a team area, it is made the default team area before
            // the category is created.
            if (getProcessArea() instanceof ITeamArea) {
                ITeamArea teamArea = (ITeamArea) getProcessArea();
                workItemServer.setDefaultTeamArea(teamArea, null);
            }
            ICategory category = workItemServer.createCategory(getProjectArea(), categoryName, null);
            o = workItemServer.saveCategory(category, null);
        }
        return (ICategoryHandle) o;
    }

    private IWorkItemServer getWorkItemServer() {
        return getService(IWorkItemServer.class);
    }

    /**
     * A freshly generated UUID names no saved build result, so the resource must answer 404 Not
     * Found; the request sets no media type.
     */
    public void testGetBuildResultPresentationNotFound() throws Exception {
        String uri = new StringBuilder(String.valueOf(getUri("build/resultpresentation"))).append("/").append(UUID.generate().getUuidValue()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
        HttpURLConnection connection = get(uri);
        assertEquals(HttpURLConnection.HTTP_NOT_FOUND, connection.getResponseCode());
    }

}
