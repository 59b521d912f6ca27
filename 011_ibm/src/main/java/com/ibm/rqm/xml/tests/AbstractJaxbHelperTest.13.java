/*
 * Exercises one kind of server resource over HTTP, using JAXB to turn it to and from XML, with
 * subclasses supplying the resource, its URLs, its ids and which features it supports. Every test
 * follows the same cycle: PUT a new resource, accept 201 or 303 (for 303 the real location is in
 * Content-Location), GET it, unmarshal it, change the object, PUT it back, then GET and unmarshal
 * again to assert what the server kept. The static marshaller, unmarshaller, client and URL fields
 * are shared by all tests, and the server-rename test swaps the shared client for one aimed at the
 * renamed host. The rename helpers marshal to text, replace the context-root URL, and unmarshal a
 * new object to act as the expected value.
 */
package com.ibm.rqm.xml.tests;

import com.ibm.rqm.common.xml.XMLParsers;
import com.ibm.rqm.xml.bind.ApprovalComment;
import com.ibm.rqm.xml.bind.Approvals;
import com.ibm.rqm.xml.bind.Approvals.ApprovalDescriptor;
import com.ibm.rqm.xml.bind.Approvals.ApprovalDescriptor.Approval;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.Richtext;
import com.ibm.rqm.xml.tests.client.ConfigAwareJRSHttpsClient;
import com.ibm.rqm.xml.tests.client.IConfigAwareConstants;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import junit.framework.Assert;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.junit.Test;

/**
 * T is the JAXB type the unmarshaller returns for this resource; the server-rename test and the
 * private rename helper cast unmarshalled objects to it without checking.
 */
public abstract class AbstractJaxbHelperTest<T> {
    /**
     * When false, a test whose feature check fails returns at once and so passes without doing
     * anything; when true, the test runs anyway and the unsupported operation fails it.
     */
    protected static boolean FAIL_IF_NOT_IMPLEMENTED = false;

    /**
     * Static, so every test shares one marshaller and one unmarshaller; they must be set up before
     * any test runs.
     */
    protected static Marshaller marshaller;
    protected static Unmarshaller unmarshaller;
    /**
     * testServerRename reassigns this to a client for RENAMED_HOST, so any later request in that
     * test goes to the renamed host through this field.
     */
    protected static ConfigAwareJRSHttpsClient httpclient;
    protected static String baseUrlProj1;
    /**
     * These user ids are passed to getApprovalOwner and getCreator to build owners and creators,
     * and are also built into comment text that is later compared verbatim.
     */
    protected static String ADMINUSER = "TestJazzAdmin1";
    protected static String APPROVALUSER1 = "qmuser";
    protected static String APPROVALUSER2 = "TestJazzAdmin2";

    protected static String RENAMED_HOST = "rqm";

    /**
     * Kept as a string and read with Boolean.parseBoolean, so only "true" (any case) makes the
     * rename test delete everything it created; any other value, null included, reads as false.
     */
    protected static String DELETE_CREATED_RESOURCES = "false";

    /**
     * Stays URL-encoded because it is used both as the key into the configuration map and as
     * literal text in the expected console Location header.
     */
    protected static String PROJECT1 = "pa1+%28Quality+Management%29";

    /**
     * Null here; assertHtmlRequest calls get on it without a null check, so it must be filled in
     * before testHtml runs.
     */
    protected static Map<String, IConfigAwareConstants.Configuration> projectAreasRootWSConfigurationMap = null;

    /**
     * Verifies that approvals and approval comments round-trip through the server.
     */
    @Test
    public void testApprovals() throws Exception {
        if (!supportsApprovals() && !FAIL_IF_NOT_IMPLEMENTED) {
            return;
        }
        // A new id per run keeps this PUT from overwriting a resource left behind by an earlier
        // run.
        String id = generateId();
        PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1), id);
        putMethod.setRequestEntity(createRequestEntity(getFirstJaxbResource()));
        int responseCode = httpclient.executeMethod(putMethod);
        // The server may create the resource at the URL it was sent (201) or answer 303 and put
        // the real location in Content-Location, so both codes count as success.
        checkStatusCode(putMethod, new int[] { HttpStatus.SC_CREATED, HttpStatus.SC_SEE_OTHER });

        // Do a GET and get the resource without approvals for future modifications
        GetMethod getMethod;
        // For 303 the GET has to use the server-chosen location; for 201 the resource is read back
        // from the same collection URL and id.
        if (responseCode==HttpStatus.SC_SEE_OTHER) {
            getMethod = new GetMethod(putMethod.getResponseHeader("Content-Location").getValue());
        }
        else {
            getMethod = getGetMethod(getResourceUrl(baseUrlProj1), id);
        }
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod, HttpStatus.SC_OK);

        // The result is kept as a plain Object, and getProperty reads the "approvals" property
        // from it by name, so this code does not depend on T.
        Object resource = unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
        Approvals approvals = (Approvals)getProperty(resource, "approvals");
        assertApprovalsResource(approvals);

        // Execute a PUT with approvals that are in the system
        putMethod = getPutMethod(getMethod.getURI().toString());
        // The object goes back exactly as fetched, which checks that the server accepts its own
        // approvals output unchanged.
        putMethod.setRequestEntity(createRequestEntity(resource));
        httpclient.executeMethod(putMethod);
        checkStatusCode(putMethod, HttpStatus.SC_OK);
        // Running the same GetMethod again requests the same URI and returns a new response body
        // to unmarshal.
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod, HttpStatus.SC_OK);
        // fetch the resource with approvals
        resource = unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
        approvals = (Approvals)getProperty(resource, "approvals");
        assertApprovalsResource(approvals);

        // Now, approve from approvals using one of the approval owners
        for (Approvals.ApprovalDescriptor approvalDescriptor : approvals.getApprovalDescriptor()) {
            for (Approvals.ApprovalDescriptor.Approval approval : approvalDescriptor.getApproval()) {
                // Only approvals owned by ADMINUSER are moved to approved, which sets up the mixed
                // approved and pending check below.
                if (approval.getApprovalOwner().equals(getApprovalOwner(ADMINUSER))) {
                    approval.setApprovalStatus("com.ibm.team.workitem.approvalState.approved"); //$NON-NLS-1$
                }
            }
        }
        // set these new set of approvals and update the resource
        putMethod = getPutMethod(getMethod.getURI().toString());
        putMethod.setRequestEntity(createRequestEntity(resource));
        httpclient.executeMethod(putMethod);
        checkStatusCode(putMethod, HttpStatus.SC_OK);
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod, HttpStatus.SC_OK);

        // fetch the resource with approvals
        resource = unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
        approvals = (Approvals)getProperty(resource, "approvals");

        // assert approvals, and assert that only 1 user has approved and the other is still pending.
        for (ApprovalDescriptor approvalDescriptor : approvals.getApprovalDescriptor()) {
            // The descriptor-level change date is expected to be absent, while an approval-level
            // date must be present only on the approval that changed state.
            Assert.assertNull(approvalDescriptor.getApprovalStateChangedDate());
            for (Approval approval : approvalDescriptor.getApproval()) {
                if (approval.getApprovalOwner().equals(getApprovalOwner(ADMINUSER))) {
                    Assert.assertEquals("com.ibm.team.workitem.approvalState.approved", approval.getApprovalStatus()); //$NON-NLS-1$
                    assertXMLGregorianCalendar(approval.getApprovalStateChangedDate());
                }
                else {
                    Assert.assertEquals("com.ibm.team.workitem.approvalState.pending", approval.getApprovalStatus()); //$NON-NLS-1$
                    Assert.assertNull(approval.getApprovalStateChangedDate());
                }
            }
        }

        // remove an approval from approvals.
        List<ApprovalDescriptor> descriptorList = approvals.getApprovalDescriptor();
        // Only the first descriptor is edited, and owners are matched by their text content rather
        // than by object equality.
        List<Approval> approvalList = descriptorList.get(0).getApproval();
        Iterator<Approval> approvalIterator = approvalList.iterator();
        while (approvalIterator.hasNext()) {
            if (getApprovalOwner(APPROVALUSER2).getContent().equals(approvalIterator.next().getApprovalOwner().getContent())) {
                // Removing through the iterator lets the list shrink while it is being walked;
                // list.remove inside a for-each loop would throw ConcurrentModificationException.
                approvalIterator.remove(); // remove the approval owned by APPROVALUSER2
            }
        }
        // set these new set of approvals and update the resource
        putMethod = getPutMethod(getMethod.getURI().toString());
        putMethod.setRequestEntity(createRequestEntity(resource));
        httpclient.executeMethod(putMethod);
        checkStatusCode(putMethod, HttpStatus.SC_OK);
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod, HttpStatus.SC_OK);

        // fetch the resource with approvals
        resource = unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
        approvals = (Approvals)getProperty(resource, "approvals");
        // The seeded first descriptor is expected to have held three approvals, one of them
        // APPROVALUSER2's, so 3 minus that one leaves 2.
        Assert.assertEquals(2, approvals.getApprovalDescriptor().get(0).getApproval().size());

        // add this approval again and assert
        ApprovalDescriptor descriptorAdd = approvals.getApprovalDescriptor().get(0);
        Approval approval = new Approval();
        approval.setApprovalOwner(getApprovalOwner(APPROVALUSER2));
        // The owner comes back as a new pending approval, so the count goes from 2 back to 3.
        approval.setApprovalStatus("com.ibm.team.workitem.approvalState.pending"); //$NON-NLS-1$
        descriptorAdd.getApproval().add(approval);
        approvals.getApprovalDescriptor().add(descriptorAdd);
        // set these new set of approvals and update the resource
        putMethod = getPutMethod(getMethod.getURI().toString());
        putMethod.setRequestEntity(createRequestEntity(resource));
        httpclient.executeMethod(putMethod);
        checkStatusCode(putMethod, HttpStatus.SC_OK);
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod, HttpStatus.SC_OK);

        // fetch the resource with approvals
        resource = unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
        approvals = (Approvals)getProperty(resource, "approvals");
        Assert.assertEquals(3, approvals.getApprovalDescriptor().get(0).getApproval().size());

        // ADD A APPROVAL COMMENT
        ApprovalDescriptor descriptor = approvals.getApprovalDescriptor().get(1);
        ApprovalComment approvalcomment1 = new ApprovalComment();
        approvalcomment1.setCreator(getCreator(ADMINUSER));
        approvalcomment1.setCommentDate(getCurrentDate());
        Richtext commentRichText = new Richtext();
        // The same text is rebuilt for the assertion below, so the two strings must stay in step.
        commentRichText.getContent().add(ADMINUSER + " is again commenting on approval after " + APPROVALUSER1 + " comment"); //$NON-NLS-1$ //$NON-NLS-2$
        approvalcomment1.setComment(commentRichText);
        descriptor.getApprovalComment().add(approvalcomment1); // add the approval comment to the approval
        approvals.getApprovalDescriptor().add(descriptor);
        // set these new set of approvals and update the resource
        putMethod = getPutMethod(getMethod.getURI().toString());
        putMethod.setRequestEntity(createRequestEntity(resource));
        httpclient.executeMethod(putMethod);
        checkStatusCode(putMethod, HttpStatus.SC_OK);
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod, HttpStatus.SC_OK);

        // fetch the resource with approvals
        resource = unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
        approvals = (Approvals)getProperty(resource, "approvals");
        descriptor = approvals.getApprovalDescriptor().get(1);
        // Index 3 expects the seeded second descriptor to have held three comments already, so the
        // one just added comes back fourth.
        ApprovalComment approvalComment4 = descriptor.getApprovalComment().get(3);

        // assert approvalcomment and approvalcomment creator
        Assert.assertNotNull(approvalComment4);
        assertCreator(getCreator(ADMINUSER), approvalComment4.getCreator());
        assertXMLGregorianCalendar(approvalComment4.getCommentDate());
        assertRichText(ADMINUSER + " is again commenting on approval after " + APPROVALUSER1 + " comment", approvalComment4.getComment()); //$NON-NLS-1$ //$NON-NLS-2$

        // add a general comment
        ApprovalComment generalComment = new ApprovalComment();
        generalComment.setCreator(getCreator(APPROVALUSER1));
        generalComment.setCommentDate(getCurrentDate());
        commentRichText = new Richtext();
        commentRichText.getContent().add(APPROVALUSER1 + " is again giving general comments for this test case"); //$NON-NLS-1$
        generalComment.setComment(commentRichText);
        // A general comment goes on the Approvals element itself, not on a descriptor.
        approvals.getApprovalComment().add(generalComment); // add the general comment to approval
        // set these new set of approvals and update the resource
        putMethod = getPutMethod(getMethod.getURI().toString());
        putMethod.setRequestEntity(createRequestEntity(resource));
        httpclient.executeMethod(putMethod);
        checkStatusCode(putMethod, HttpStatus.SC_OK);
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod, HttpStatus.SC_OK);

        // fetch the resource with approvals
        resource = unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
        approvals = (Approvals)getProperty(resource, "approvals");
        // get the general comments and assert
        ApprovalComment generalComment1 = approvals.getApprovalComment().get(2);
        Assert.assertNotNull(generalComment1);
        assertCreator(getCreator(APPROVALUSER1), generalComment1.getCreator());
        assertXMLGregorianCalendar(generalComment1.getCommentDate());
        assertRichText(APPROVALUSER1 + " is again giving general comments for this test case", generalComment1.getComment()); //$NON-NLS-1$

        descriptor = approvals.getApprovalDescriptor().get(1);
        descriptor.setName("this is my approval 2");

        // set these new set of approvals and update the resource
        putMethod = getPutMethod(getMethod.getURI().toString());
        putMethod.setRequestEntity(createRequestEntity(resource));
        httpclient.executeMethod(putMethod);
        checkStatusCode(putMethod, HttpStatus.SC_OK);
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod, HttpStatus.SC_OK);

        // fetch the resource with approvals
        resource = unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
        approvals = (Approvals)getProperty(resource, "approvals");

        Assert.assertNotNull(descriptor);
        Assert.assertEquals("this is my approval 2", descriptor.getName());
        Assert.assertEquals(Integer.valueOf(0), descriptor.getId());

        // Check that backward compatibility still works
        Approvals.ApprovalDescriptor.Approval approvalComment1 = approvals.getApprovalDescriptor().get(0).getApproval().get(0);
        // Sets the older single comment string on an approval; the assertions below expect the
        // server to turn it into a fourth approval comment on the first descriptor.
        approvalComment1.setComment("This is an approval comment for backward compatibility.");

        // set these new set of approvals and update the resource
        putMethod = getPutMethod(getMethod.getURI().toString());
        putMethod.setRequestEntity(createRequestEntity(resource));
        httpclient.executeMethod(putMethod);
        checkStatusCode(putMethod, HttpStatus.SC_OK);
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod, HttpStatus.SC_OK);

        // fetch the resource with approvals
        resource = unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
        approvals = (Approvals)getProperty(resource, "approvals");
        Approvals.ApprovalDescriptor approvalDescriptor = approvals.getApprovalDescriptor().get(0);
        List<ApprovalComment> approvalComments = approvalDescriptor.getApprovalComment();
        // 4 means the converted string was appended after the first descriptor's three existing
        // comments.
        Assert.assertEquals(4, approvalComments.size());
        ApprovalComment approvalComment = approvalComments.get(3);
        Assert.assertNotNull(approvalComment);

        // compare to expected approval comment
        Approvals.ApprovalDescriptor.Approval.ApprovalOwner approvalOwner = approvalDescriptor.getApproval().get(0).getApprovalOwner();
        // The expected creator is copied from the first approval's owner (resource and content),
        // as the server is expected to credit that owner with the converted comment.
        Creator creator = new Creator();
        creator.setResource(approvalOwner.getResource());
        creator.setContent(approvalOwner.getContent());

        assertCreator(creator, approvalComment.getCreator());
        assertXMLGregorianCalendar(approvalComment.getCommentDate());
        assertRichText("This is an approval comment for backward compatibility.", approvalComment.getComment());

        // With the approvals property removed, the round trip below checks that every descriptor
        // is dropped but the 3 general comments stay.
        removeProperty(resource, "approvals", Approvals.class);
        putMethod = getPutMethod(getMethod.getURI().toString());
        putMethod.setRequestEntity(createRequestEntity(resource));
        httpclient.executeMethod(putMethod);
        checkStatusCode(putMethod, HttpStatus.SC_OK);
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod, HttpStatus.SC_OK);
        // We should have no approvals but 3 general comments
        resource = unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
        approvals = (Approvals)getProperty(resource, "approvals");
        Assert.assertTrue(approvals.getApprovalDescriptor().isEmpty());
        Assert.assertEquals(3, approvals.getApprovalComment().size());

        // Create another resource for approvals
        resource = getFirstJaxbResource();
        // The new resource carries only the 3 general comments and no descriptors, which checks
        // that a resource can be created with comments alone.
        Approvals newApprovals = new Approvals();
        newApprovals.getApprovalComment().addAll(approvals.getApprovalComment());
        setProperty(resource, "approvals", Approvals.class, newApprovals);
        id = generateId();
        putMethod = getPutMethod(getResourceUrl(baseUrlProj1), id);
        putMethod.setRequestEntity(createRequestEntity(resource));
        responseCode = httpclient.executeMethod(putMethod);
        checkStatusCode(putMethod, new int[] { HttpStatus.SC_CREATED, HttpStatus.SC_SEE_OTHER });
        // Do a GET on the new resource
        if (responseCode == HttpStatus.SC_SEE_OTHER) {
            getMethod = new GetMethod(putMethod.getResponseHeader("Content-Location").getValue());
        }
        else {
            getMethod = getGetMethod(getResourceUrl(baseUrlProj1), id);
        }
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod, HttpStatus.SC_OK);

        resource = unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
        approvals = (Approvals)getProperty(resource, "approvals");
        Assert.assertTrue(approvals.getApprovalDescriptor().isEmpty());
        Assert.assertEquals(3, approvals.getApprovalComment().size());
    }
    /**
     * Verifies that resources can still be read, updated, created and deleted after the server is renamed.
     */
    @Test
    public void testServerRename() throws Exception {
        // Runs only if the resource supports both update and delete, as both are used after the
        // rename.
        if ( ! (supportsUpdate() && supportsDelete()) && !FAIL_IF_NOT_IMPLEMENTED) {
            return;
        }
        // Create a resource and check that we can get it
        PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1), generateId());
        putMethod.setRequestEntity(createRequestEntity(getFirstJaxbResource()));
        int responseCode = httpclient.executeMethod(putMethod);
        checkStatusCode(putMethod, new int[] { HttpStatus.SC_CREATED, HttpStatus.SC_SEE_OTHER });
        // Defaults to the URL the PUT was sent to; a 303 replaces it with the Content-Location the
        // server gave.
        String resourceLocation = putMethod.getURI().toString();
        if (responseCode == HttpStatus.SC_SEE_OTHER) {
            resourceLocation = putMethod.getResponseHeader("Content-Location").getValue();
        }
        // The renamed URL is worked out by text substitution before the server is renamed, so it
        // does not depend on the renamed server.
        String renamedResourceLocation = rename(resourceLocation);
        GetMethod getMethod = new GetMethod(resourceLocation);
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod);
        T remoteResource = (T) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
        // The expected copy is made from the fetched resource with every occurrence of the old
        // context root replaced, so links inside the body match the renamed server.
        T renamedRemoteResource = rename(remoteResource, resourceLocation);
        // The finally block restores the server even if an assertion or request inside fails.
        try {
            // Rename server
            renameServer();
            // Check that we can reach the old resource using the new server
            httpclient = getHttpClient(RENAMED_HOST);
            getMethod = new GetMethod(renamedResourceLocation);
            httpclient.executeMethod(getMethod);
            checkStatusCode(getMethod);
            remoteResource = (T) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
            assertResourceEquals(renamedRemoteResource, remoteResource);
            // Check that we can update the resource
            modifyResources(renamedRemoteResource, remoteResource);
            putMethod = getPutMethod(renamedResourceLocation);
            putMethod.setRequestEntity(createRequestEntity(remoteResource));
            httpclient.executeMethod(putMethod);
            checkStatusCode(putMethod);
            getMethod = new GetMethod(renamedResourceLocation);
            httpclient.executeMethod(getMethod);
            checkStatusCode(getMethod);
            remoteResource = (T) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
            assertResourceEquals(renamedRemoteResource, remoteResource);
            // Check that we can delete the resource
            DeleteMethod deleteMethod = new DeleteMethod(renamedResourceLocation);
            httpclient.executeMethod(deleteMethod);
            checkStatusCode(deleteMethod);
            // Re-running the earlier GET after the delete must now give 404.
            httpclient.executeMethod(getMethod);
            checkStatusCode(getMethod, HttpStatus.SC_NOT_FOUND);

            // Create a resource on the renamed server
            putMethod = getPutMethod(rename(getResourceUrl(baseUrlProj1)), generateId());
            putMethod.setRequestEntity(createRequestEntity(rename(getFirstJaxbResource(), getResourceUrl(baseUrlProj1))));
            responseCode = httpclient.executeMethod(putMethod);
            checkStatusCode(putMethod, new int[] { HttpStatus.SC_CREATED, HttpStatus.SC_SEE_OTHER });
            renamedResourceLocation = putMethod.getURI().toString();
            if (responseCode == HttpStatus.SC_SEE_OTHER) {
                renamedResourceLocation = putMethod.getResponseHeader("Content-Location").getValue();
            }
            getMethod = new GetMethod(renamedResourceLocation);
            httpclient.executeMethod(getMethod);
            checkStatusCode(getMethod);
            remoteResource = (T) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
            // The expected value is taken from what the renamed server returned, passed through
            // the same text replacement, since the body's links come from the server.
            renamedRemoteResource = rename(remoteResource, renamedResourceLocation);
            // Check that we can get the resource
            getMethod = new GetMethod(renamedResourceLocation);
            httpclient.executeMethod(getMethod);
            checkStatusCode(getMethod);
            remoteResource = (T) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
            assertResourceEquals(renamedRemoteResource, remoteResource);
            // Check that we can update the resource
            modifyResources(renamedRemoteResource, remoteResource);
            putMethod = getPutMethod(renamedResourceLocation);
            putMethod.setRequestEntity(createRequestEntity(remoteResource));
            httpclient.executeMethod(putMethod);
            checkStatusCode(putMethod);
            getMethod = new GetMethod(renamedResourceLocation);
            httpclient.executeMethod(getMethod);
            checkStatusCode(getMethod);
            remoteResource = (T) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
            assertResourceEquals(renamedRemoteResource, remoteResource);
            // Check that we can delete the resource
            deleteMethod = new DeleteMethod(renamedResourceLocation);
            httpclient.executeMethod(deleteMethod);
            checkStatusCode(deleteMethod);
            httpclient.executeMethod(getMethod);
            checkStatusCode(getMethod, HttpStatus.SC_NOT_FOUND);
        } finally {
            // Cleanup runs only when DELETE_CREATED_RESOURCES parses as true, and always before
            // restoreServer.
            if (Boolean.parseBoolean(DELETE_CREATED_RESOURCES)) {
                deleteAllCreatedResources(true);
            }
            restoreServer();
        }
    }

    @Test
    public void testHtml() throws Exception {
        // Needs PUT to create the resource and HTML support to request the view.
        if ( ! (supportsPut() && supportsHtml()) && !FAIL_IF_NOT_IMPLEMENTED) {
            return;
        }
        // Create a resource
        PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1), generateId());
        putMethod.setRequestEntity(createRequestEntity(getFirstJaxbResource()));
        int responseCode = httpclient.executeMethod(putMethod);
        checkStatusCode(putMethod, new int[] { HttpStatus.SC_CREATED, HttpStatus.SC_SEE_OTHER });
        // Same location rule as the other tests: the PUT URI, or Content-Location after a 303.
        String resourceLocation = putMethod.getURI().toString();
        if (responseCode == HttpStatus.SC_SEE_OTHER) {
            resourceLocation = putMethod.getResponseHeader("Content-Location").getValue();
        }
        // Request HTML view using special header
        assertHtmlRequest(resourceLocation, new Header("Cookie", "doConsoleRedirect=true"));
        // Request HTML view using User-Agent header
        assertHtmlRequest(resourceLocation, new Header("User-Agent", "Firefox"));
        assertHtmlRequest(resourceLocation, new Header("User-Agent", "MSIE"));
        assertHtmlRequest(resourceLocation, new Header("User-Agent", "Chrome"));
    }

    /**
     * Asks for HTML with one extra header, expects a 302 to the web console, checks the redirect
     * target, then follows it and checks that an HTML page comes back that the unmarshaller
     * rejects.
     */
    private void assertHtmlRequest(String resourceLocation, Header header) throws Exception {
        // Send regular GET
        GetMethod getMethod = new GetMethod(resourceLocation);
        // Redirects are not followed, so the 302 and its Location header can be read directly.
        getMethod.setFollowRedirects(false);
        getMethod.setRequestHeader(header);
        getMethod.setRequestHeader("Accept", "text/html");
        httpclient.executeMethod(getMethod);
        // Check for redirect to console URI
        checkStatusCode(getMethod, HttpStatus.SC_MOVED_TEMPORARILY);
        String locationHeader = getMethod.getResponseHeader("Location").getValue();
        // Only the part before the last "&subAction=" is compared; for example
        // "<root>web/console/<project>/<configId>#action=com.ibm.rqm.planning.home.actionDispatcher&subAction=x"
        // is cut to everything before "&subAction=".
        if (locationHeader != null && locationHeader.contains("&subAction=")) {
            StringBuilder expectedBuf = new StringBuilder(CONTEXTROOT_URL);
            expectedBuf.append("web/console/");
            expectedBuf.append(PROJECT1);
            // If the projectAreasRootWSConfigurationMap already contains the projectId, it means that RQM knows about this project.
            // So, the expected location header also contains the configuration id. Otherwise, skip appending it.
            IConfigAwareConstants.Configuration configuration = projectAreasRootWSConfigurationMap.get(PROJECT1);
            // The configuration id goes into the expected path only when the map has an entry for
            // the project and that entry has a non-null configItemId; otherwise the project
            // segment is followed directly by the fragment.
            if (configuration != null) {
                String configItemId = configuration.configItemId;
                if (configItemId != null) {
                    expectedBuf.append("/");
                    expectedBuf.append(configItemId);
                }
            }
            expectedBuf.append("#action=com.ibm.rqm.planning.home.actionDispatcher");
            assertEquals(expectedBuf.toString(), locationHeader.substring(0, locationHeader.lastIndexOf("&subAction=")));
        } else {
            // A missing Location header or one without "&subAction=" fails the test.
            Assert.fail("Invalid HTML URI: " + locationHeader);
        }
        // Send GET for HTML view
        getMethod.setURI(new URI(locationHeader, false));
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod, HttpStatus.SC_OK);
        Assert.assertTrue(getMethod.getResponseHeader("Content-Type").getValue().contains("text/html"));
        // Ensure that HTML view is not XML
        try {
            // If unmarshalling succeeds, Assert.fail throws an Error, which the catch below (on
            // Exception only) does not catch, so the test fails; any parse or unmarshal exception
            // is swallowed as the expected result.
            String responseContent = getMethod.getResponseBodyAsString();
            unmarshaller.unmarshal(XMLParsers.getSAXSource(responseContent));
            Assert.fail("XML response from HTML request for resource '" + resourceLocation + "': " + responseContent);
        } catch (Exception e) {
            // Expected (HTML is not valid XML)
        }
    }

    /**
     * Builds a renamed copy: marshals the resource to XML text, replaces the old context root
     * everywhere in it, and unmarshals the text into a new object, so the object passed in is not
     * changed.
     */
    private T rename(T resource, String resourceLocation) throws Exception {
        StringWriter resourceXml = new StringWriter();
        marshaller.marshal(resource, resourceXml);
        String renamedResourceXml = rename(resourceXml.toString());
        return (T) unmarshaller.unmarshal(XMLParsers.getSAXSource(renamedResourceXml));
    }

    protected static String rename(String string) throws Exception {
        return string.replaceAll(Pattern.quote(CONTEXTROOT_URL), RENAMED_CONTEXTROOT_URL);
    }
}
