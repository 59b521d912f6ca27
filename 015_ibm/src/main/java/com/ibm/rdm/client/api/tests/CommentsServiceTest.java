/*
 * Runs the comment client end to end against a live repository. Each test creates a resource with
 * ResourceFixture, builds a CommentEntry with buildComment, and sends it through ClientComments.
 * It then checks HTTP status codes, the comment numbers the server assigns, and whether fields
 * survive a round trip, using compareCommentEntries or assertEntriesEqual. setUp must run before
 * every test: it initialises ClientComments and resets the static COMMENT_URL base that resource
 * and comment URLs are made relative to. Reply tests chain parent and root links, the baseline
 * test compares current and baselined views, and the query tests go through QueryServiceClient.
 */
package com.ibm.rdm.client.api.tests;

import com.google.common.base.Predicate;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DC;
import com.ibm.rdm.client.api.BaselineServiceClient;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.comments.ClientComments;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.fixture.BaselineFixture;
import com.ibm.rdm.client.api.tests.fixture.IResourceFixture;
import com.ibm.rdm.client.api.tests.fixture.ResourceFixture;
import com.ibm.rdm.client.api.tests.publicapi.FormattedHttpTraceTestCase;
import com.ibm.rdm.fronting.server.common.comment.Comment;
import com.ibm.rdm.fronting.server.common.comment.CommentEntry;
import com.ibm.rdm.fronting.server.common.comment.Content;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.util.RelativeUriUtil;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The inherited base supplies the members used throughout: repository, getProjectPojo,
 * trackAndDelete, think, startTrace and the user URL helpers.
 */
public class CommentsServiceTest extends FormattedHttpTraceTestCase {

	/**
	 * A Guava Predicate that matches strings containing a fixed substring. apply calls
	 * String.contains, so a null input or a null stored substring throws NullPointerException
	 * instead of returning false.
	 */
	public static class Contains implements Predicate<String> {

		private final String contains;

		public Contains(String contains) {
			this.contains = contains;
		}

		public boolean apply(String input) {
			return input.contains(contains);
		}
	}

	/**
	 * The well-formed XHTML body used by most tests: a div holding text, an empty br pair and one
	 * anchor with a fixed absolute href.
	 */
	public static final String commentText = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title></title></head><body>" + "<div>We Go Deeper DivingCo.<br></br>"
			+ "<a href=\"https://localhost:9444/rdm/requirements/rrc475\">A link</a>" + "</div>" + "</body></html>";

	/**
	 * The same markup as commentText, but the anchor href is a %s placeholder that String.format
	 * fills in; testCreateComment puts a module URL there.
	 */
	public static final String paramaterizedCommentText = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title></title></head><body>"
			+ "<div>We Go Deeper DivingCo.<br></br>" + "<a href=\"%s\">A link</a>" + "</div>" + "</body></html>";

	/**
	 * Malformed markup: a div closed by a mismatched span end tag and never closed itself.
	 * testCreateCommentWithInvalidXhtml expects the server to reject it with exactly two reported
	 * errors.
	 */
	public static final String invalidCommentText = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><div></span></html>";

	public String commentTextUtf8 = "";

	private final static int DELAY_FOR_INDEXING = 10000;

	/**
	 * Static, so every instance shares it, but setUp reassigns it before each test. Its only role
	 * is to act as the base for RelativeUriUtil.getRelativeUri, so stored resource, comment and
	 * review references are relative to a path under the comments collection.
	 */
	private static String COMMENT_URL = null;
	
	public CommentsServiceTest(String string) {
		super(string);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// ClientComments is set up through a static init with the repository and project. Every
		// ClientComments call in the tests depends on this having run first, so it must stay after
		// super.setUp(), which presumably prepares repository.
		ClientComments.init(repository, getProjectPojo());
		// The URL is plain string concatenation of the repository URL string, "comments", a slash
		// and a fixed segment. No request is ever sent to it; it is only a reference point for
		// building relative URIs.
		COMMENT_URL = repository.getUrlString() + "comments" + "/"
				+"SAMPLE_COMMENT";
	}

	/**
	 * Tests that creating a Comment which contains invalid XHTML fails. Passes
	 * the HTML DIV tag with an illegal inner and outer/extra tag. Uses Jena to
	 * parse the exception-message and checks the number of reported errors.
	 */
	public void testCreateCommentWithInvalidXhtml() throws Exception {
		String title = "Comment created at " + System.currentTimeMillis();
		IResourceFixture fixture = new ResourceFixture(this);
		String xml = fixture.createResourceContent();
		String resourceUrl = fixture.createResource(xml);
		List<String> resources = new ArrayList<String>();
		// The comment refers to its resource by a URI relative to COMMENT_URL rather than by the
		// absolute URL that createResource returned.
		String resourceRelUri = RelativeUriUtil.getRelativeUri(resourceUrl,
				COMMENT_URL);
		resources.add(resourceRelUri);
		List<String> directedTo = new ArrayList<String>();
		directedTo.add(getRelURLForCurrentJFSUser());
		String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
		String priority = "Low";
		String isResolved = "false";
		String reviewId = "someReviewId";
		trackAndDelete.add(resourceUrl);
		CommentEntry commentEntry = buildComment(title, resources, directedTo,
				invalidCommentText, locationId, priority, isResolved, null,
				null, reviewId);
		try {
			ClientComments.createComment(commentEntry);
			fail("Should have failed on invalid XHTML.");
		} catch (Exception e) {
			// The rejection arrives as the exception message. It is parsed as RDF into a fresh
			// RRMModel with an empty base URI, so the message must be RDF/XML. A null message
			// would throw NullPointerException at getBytes, which uses the platform default
			// charset.
			String content = e.getMessage();
			Model responseModel = RRMModel.initialiseRRMModel();
			responseModel.read(new ByteArrayInputStream(content.getBytes()), "");
			// Every resource carrying a dc:description is visited, and each of its description
			// values is collected. So the count below spans all error resources, not just one.
			ResIterator resIterator = responseModel
					.listResourcesWithProperty(DC.description);
			List<String> expectedErrors = new ArrayList<String>();
			while (resIterator.hasNext()) {
				Resource resource = resIterator.next();
				StmtIterator stmtIterator = resource
						.listProperties(DC.description);
				while (stmtIterator.hasNext()) {
					Statement statement = stmtIterator.next();
					// asLiteral throws if a description object is a resource rather than a
					// literal, which would end the catch block with an unexpected exception.
					String errorString = statement.getObject().asLiteral()
							.getString();
					// StringUtils.left keeps at most the first 78 characters and returns shorter
					// strings unchanged; the truncation does not affect the count asserted below.
					expectedErrors.add(StringUtils.left(errorString, 78));
				}
			}
			assertEquals(2, expectedErrors.size());

		}

	}

	public void testCreateComment() throws Exception {
		String title = "Comment created at " + System.currentTimeMillis();
		IResourceFixture fixture = new ResourceFixture(this);
		String xml = fixture.createResourceContent();
		String resourceUrl = fixture.createResource(xml);
		List<String> resources = new ArrayList<String>();
		resources.add(resourceUrl);
		List<String> directedTo = new ArrayList<String>();
		// Unlike most tests, the recipient here is the plain user name rather than a user URL.
		directedTo.add(repository.getUserName());
		String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
		String priority = "Low";
		String isResolved = "false";
		String reviewId = "someReviewId";
		trackAndDelete.add(resourceUrl);
		// The module, root comment and parent comment URIs are absolute URLs with fixed last
		// segments. Nothing in this test creates them, so the test shows the server accepts such
		// references as given.
		String linkedResourceUri = repository.getModulesUrl() + "/someModule";
		String rootCommentUri = repository.getCommentsUrl() + "/rootComment";
		String parentCommentUri = repository.getCommentsUrl()
				+ "/parentComment";
		// With the module URL filled in, the anchor's href becomes getModulesUrl() followed by
		// "/someModule".
		String commentRichText = String.format(paramaterizedCommentText,
				linkedResourceUri);

		CommentEntry commentEntry = buildComment(title, resources, directedTo,
				commentRichText, locationId, priority, isResolved,
				parentCommentUri, rootCommentUri, reviewId);

		// createComment returns the HTTP status, and after success the same entry object carries
		// server-assigned data. Both the comment number and the link are read from it afterwards,
		// so those reads must follow a successful create.
		int retCode = ClientComments.createComment(commentEntry);
		assertTrue(retCode == 201);
		// Comment numbers count per resource. This is the first comment on a freshly created
		// resource, so it must be 1.
		assertTrue(commentEntry.getContent().getComment()
				.getCommentNumber() == 1);
		trackAndDelete.add(commentEntry.getLink().getHref());
	}

	public void testCreateMultipleComments() throws Exception {
		String title = "Comment created at " + System.currentTimeMillis();
		IResourceFixture fixture = new ResourceFixture(this);
		String xml = fixture.createResourceContent();
		String resourceUrl = fixture.createResource(xml);
		List<String> resources = new ArrayList<String>();
		String resourceRelUri = RelativeUriUtil.getRelativeUri(resourceUrl,
				COMMENT_URL);
		resources.add(resourceRelUri);
		List<String> directedTo = new ArrayList<String>();
		directedTo.add(getRelURLForCurrentJFSUser());
		String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
		String priority = "Low";
		String isResolved = "false";
		String reviewId = "someReviewId";
		trackAndDelete.add(resourceUrl);
		CommentEntry commentEntry = buildComment(title, resources, directedTo,
				commentText, locationId, priority, isResolved, null, null,
				reviewId);
		int retCode = ClientComments.createComment(commentEntry);
		assertTrue(retCode == 201);
		assertTrue(commentEntry.getContent().getComment()
				.getCommentNumber() == 1);
		trackAndDelete.add(commentEntry.getLink().getHref());

		// The inherited think() call separates the first create from the batch, and the one after
		// the loop comes before the listing reads the resource's comments.
		think();
		// Fifteen more comments on the same resource must be numbered in sequence after the first:
		// at i = 0 the expected number is 2, and at i = 14 it is 16.
		for (int i = 0; i < 15; i++) {
			title = "Comment created at " + System.currentTimeMillis();
			CommentEntry commentEntry1 = buildComment(title, resources,
					directedTo, commentText, locationId, priority, isResolved,
					null, null, reviewId);
			retCode = ClientComments.createComment(commentEntry1);
			assertTrue(retCode == 201);
			assertTrue(commentEntry1.getContent().getComment()
					.getCommentNumber() == i + 2);
			trackAndDelete.add(commentEntry1.getLink().getHref());
		}
		think();
		// The listing is requested with the absolute resource URL, even though the comments stored
		// the relative one. The expected 16 is the first comment plus the 15 from the loop.
		List<CommentEntry> comments = ClientComments
				.getComments(resourceUrl);
		assertTrue(comments.size() == 16);
	}

	public void testCreateCommentWithReply() throws Exception {
		String title = "Comment created at " + System.currentTimeMillis();
		IResourceFixture fixture = new ResourceFixture(this);
		String xml = fixture.createResourceContent();
		String resourceUrl = fixture.createResource(xml);
		trackAndDelete.add(resourceUrl);

		List<String> resources = new ArrayList<String>();
		String resourceRelUri = RelativeUriUtil.getRelativeUri(resourceUrl,
				COMMENT_URL);
		resources.add(resourceRelUri);
		List<String> directedTo = new ArrayList<String>();
		directedTo.add(getRelURLForCurrentJFSUser());
		String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
		String priority = "Low";
		String isResolved = "false";
		// A null reviewId is stored as an empty string by buildComment.
		String reviewId = null;
		CommentEntry commentEntry = buildComment(title, resources, directedTo,
				commentText, locationId, priority, isResolved, null, null,
				reviewId);
		int retCode = ClientComments.createComment(commentEntry);
		assertTrue(retCode == 201);
		trackAndDelete.add(commentEntry.getLink().getHref());

		// For a direct reply, parent and root are the same: the first comment's URI, made relative
		// to COMMENT_URL.
		String parentComment = RelativeUriUtil.getRelativeUri(commentEntry
				.getLink().getHref(), COMMENT_URL);
		String rootComment = RelativeUriUtil.getRelativeUri(commentEntry
				.getLink().getHref(), COMMENT_URL);

        // The reply reuses the first comment's title, resources and recipients; only the parent
        // and root links differ.
        CommentEntry repliedCommentEntry = buildComment(title, resources, directedTo,
        		commentText, locationId, priority, isResolved,
      		parentComment, rootComment, reviewId);
		  
		retCode = ClientComments.createComment(repliedCommentEntry);
		assertTrue(retCode == 201);
		trackAndDelete.add(repliedCommentEntry.getLink().getHref());
	}

	public void testCreateCommentWithReplyToReply() throws Exception {
		String title = "Comment created at " + System.currentTimeMillis();
		IResourceFixture fixture = new ResourceFixture(this);
		String xml = fixture.createResourceContent();
		String resourceUrl = fixture.createResource(xml);
		trackAndDelete.add(resourceUrl);

		List<String> resources = new ArrayList<String>();
		String resourceRelUri = RelativeUriUtil.getRelativeUri(resourceUrl,
				COMMENT_URL);
		resources.add(resourceRelUri);
		List<String> directedTo = new ArrayList<String>();
		directedTo.add(getRelURLForCurrentJFSUser());
		String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
		String priority = "Low";
		String isResolved = "false";
		String reviewId = null;
		CommentEntry newComment = buildComment(title, resources, directedTo,
				commentText, locationId, priority, isResolved, null, null,
				reviewId);
		int retCode = ClientComments.createComment(newComment);
		assertTrue(retCode == 201);
		assertNotNull(newComment);
		trackAndDelete.add(newComment.getLink().getHref());

		// Builds the chain A, then B replying to A, then C replying to B. Here parent and root of
		// B both point at A.
		String parentComment = RelativeUriUtil.getRelativeUri(newComment
				.getLink().getHref(), COMMENT_URL);
		String rootComment = RelativeUriUtil.getRelativeUri(newComment
				.getLink().getHref(), COMMENT_URL);

		CommentEntry repliedComment = buildComment(title, resources, directedTo,
						commentText, locationId, priority, isResolved,
					parentComment, rootComment, reviewId);
		retCode = ClientComments.createComment(repliedComment);
		assertTrue(retCode == 201);
		assertNotNull(repliedComment);
		trackAndDelete.add(repliedComment.getLink().getHref());

		// For the reply to a reply, the parent moves to B while the root stays at A. So the root
		// always names the top of the thread, not the immediate parent.
		parentComment = RelativeUriUtil.getRelativeUri(repliedComment
				.getLink().getHref(), COMMENT_URL);
		rootComment = RelativeUriUtil.getRelativeUri(newComment.getLink()
				.getHref(), COMMENT_URL);

		CommentEntry replyToReplyComment = buildComment(title, resources, directedTo,
				commentText, locationId, priority, isResolved,
			parentComment, rootComment, reviewId);
		retCode = ClientComments.createComment(replyToReplyComment);
		assertTrue(retCode == 201);
		assertNotNull(replyToReplyComment);
		trackAndDelete.add(replyToReplyComment.getLink().getHref());

		think();

	}
	
    public void NotApplicableNotSupportedtestQueryForReplies() throws Exception {		
    	String title = "Comment created at " + System.currentTimeMillis();
        IResourceFixture fixture = new ResourceFixture(this);
        String xml = fixture.createResourceContent();
        String resourceUrl = fixture.createResource(xml);
        trackAndDelete.add(resourceUrl);
    	List<String> resources = new ArrayList<String>();
        String resourceRelUri = RelativeUriUtil.getRelativeUri(resourceUrl, COMMENT_URL);
        resources.add(resourceRelUri);
        List<String> directedTo = new ArrayList<String>();
        directedTo.add(getRelURLForCurrentJFSUser());
        String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
        String priority = "Low";
    	String isResolved = "false";
    	String reviewId = null;
    	CommentEntry newComment = buildComment(title, resources, directedTo, commentText, locationId, priority, 
    			isResolved, null, null, reviewId);
    	int retCode = ClientComments.createComment(newComment);
    	assertTrue(retCode == 201);    	
    	assertNotNull(newComment);
    	trackAndDelete.add(newComment.getLink().getHref());
    	
    	String parentComment = RelativeUriUtil.getRelativeUri(newComment.getLink().getHref(), COMMENT_URL);
    	String rootComment = RelativeUriUtil.getRelativeUri(newComment.getLink().getHref(), COMMENT_URL);
    	CommentEntry repliedComment = buildComment(title, resources, directedTo, commentText, locationId, priority, 
    			isResolved, parentComment, rootComment, reviewId);
    	retCode = ClientComments.createComment(repliedComment);
    	assertTrue(retCode == 201);    	
    	assertNotNull(repliedComment);
    	trackAndDelete.add(repliedComment.getLink().getHref());
    	
    	parentComment = RelativeUriUtil.getRelativeUri(repliedComment.getLink().getHref(), COMMENT_URL);
    	rootComment = RelativeUriUtil.getRelativeUri(newComment.getLink().getHref(), COMMENT_URL);
    	// The root for C is read from B's entry as it stands after B was created, instead of being
    	// computed locally, so C inherits whatever root value B's entry holds.
    	CommentEntry replyToReplyComment = buildComment(title, resources, directedTo, commentText, locationId, priority, 
    			isResolved, parentComment, repliedComment.getContent().getComment().getRootComment(), reviewId);
    	retCode = ClientComments.createComment(replyToReplyComment);
    	assertTrue(retCode == 201);    	
    	assertNotNull(replyToReplyComment);
    	trackAndDelete.add(replyToReplyComment.getLink().getHref());    	

    	think();
    	
    	RestMethodObject rmo = new RestMethodObject();
    	// The query uses the absolute URL of A even though parent links were stored relative, with
    	// the "commenting" prefix mapped to the comment namespace. The query only runs after
    	// think().
    	QueryResults queryResults = QueryServiceClient.query("commenting:parentComment=<" + newComment.getLink().getHref() + ">", null, 
    			  new String[] { "commenting=http://com.ibm.rdm.comments#" }, repository, rmo);
    	List<String> commentReplyUrls = new ArrayList<String>();
    	Iterator<Result> resultsIt = queryResults.getResults().iterator();
    	while(resultsIt.hasNext()) {
    		Result commentReply = resultsIt.next();
    		// Only the first binding of each result is kept as the reply's URI. A result with no
    		// bindings would throw NoSuchElementException here.
    		Binding queryResultBinding = commentReply.getBindings().iterator().next();
    		commentReplyUrls.add(queryResultBinding.getUri());
    	}
    	// Only B names A as its parent (C's parent is B), so B must be the first URI. An empty
    	// result list would throw IndexOutOfBoundsException instead of failing the assertion.
    	assertTrue(repliedComment.getLink().getHref().equals(commentReplyUrls.get(0)));
    }

    public void NotApplicableNotSupportedestQueryForRepliesToRootComment() throws Exception {		
    	String title = "Comment created at " + System.currentTimeMillis();
      IResourceFixture fixture = new ResourceFixture(this);
        String xml = fixture.createResourceContent();
        String resourceUrl = fixture.createResource(xml);
        trackAndDelete.add(resourceUrl);
    	List<String> resources = new ArrayList<String>();
        String resourceRelUri = RelativeUriUtil.getRelativeUri(resourceUrl, COMMENT_URL);
        resources.add(resourceRelUri);
        List<String> directedTo = new ArrayList<String>();
        directedTo.add(getRelURLForCurrentJFSUser());
        String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
        String priority = "Low";
    	String isResolved = "false";
    	String reviewId = null;
    	
    	CommentEntry newComment = buildComment(title, resources, directedTo, commentText, locationId, priority, 
    			isResolved, null, null, reviewId);
    	int retCode = ClientComments.createComment(newComment);
    	assertTrue(retCode == 201);    	
    	assertNotNull(newComment);
    	trackAndDelete.add(newComment.getLink().getHref());
    	
    	String parentComment = RelativeUriUtil.getRelativeUri(newComment.getLink().getHref(), COMMENT_URL);
    	String rootComment = RelativeUriUtil.getRelativeUri(newComment.getLink().getHref(), COMMENT_URL);
    	CommentEntry repliedComment = buildComment(title, resources, directedTo, commentText, locationId, priority, 
    			isResolved, parentComment, rootComment, reviewId);
    	retCode = ClientComments.createComment(repliedComment);
    	assertTrue(retCode == 201);    	
    	assertNotNull(repliedComment);
    	trackAndDelete.add(repliedComment.getLink().getHref());
    	
    	parentComment = RelativeUriUtil.getRelativeUri(repliedComment.getLink().getHref(), COMMENT_URL);
    	rootComment = RelativeUriUtil.getRelativeUri(newComment.getLink().getHref(), COMMENT_URL);
    	CommentEntry replyToReplyComment = buildComment(title, resources, directedTo, commentText, locationId, priority, 
    			isResolved, parentComment, rootComment, reviewId);
    	retCode = ClientComments.createComment(replyToReplyComment);
    	assertTrue(retCode == 201);    	
    	assertNotNull(replyToReplyComment);
    	trackAndDelete.add(replyToReplyComment.getLink().getHref());    	

    	think();
    	
    	RestMethodObject rmo = new RestMethodObject();
    	// Querying by root instead of parent: B and C both have A as their root, while A itself
    	// was created with an empty root. The expected count is therefore 2.
    	QueryResults queryResults = QueryServiceClient.query("commenting:rootComment=<" + newComment.getLink().getHref() + ">", null, 
    			  new String[] { "commenting=http://com.ibm.rdm.comments#" }, repository, rmo);
    	List<String> commentReplyUrls = new ArrayList<String>();
    	Iterator<Result> resultsIt = queryResults.getResults().iterator();
    	while(resultsIt.hasNext()) {
    		Result commentReply = resultsIt.next();    		
    		Binding queryResultBinding = commentReply.getBindings().iterator().next();
    		commentReplyUrls.add(queryResultBinding.getUri());    		
    	}    
    	assertTrue(commentReplyUrls.size() == 2);
    }

	public void testGetComment() throws Exception {
		String title = "Comment created at " + System.currentTimeMillis();
		IResourceFixture fixture = new ResourceFixture(this);
		String xml = fixture.createResourceContent();
		String resourceUrl = fixture.createResource(xml);
		trackAndDelete.add(resourceUrl);
		List<String> directedTo = new ArrayList<String>();
		// Here the recipient is the repository's user URL, and the resource is referenced by its
		// absolute URL.
		directedTo.add(repository.getUserUrl());
		String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
		String priority = "Low";
		String isResolved = "false";
		String reviewId = null;
		List<String> resources = new ArrayList<String>();
		resources.add(resourceUrl);
		startTrace("testGetComment", "");
		CommentEntry newComment = buildComment(title, resources, directedTo,
				commentText, locationId, priority, isResolved, null, null,
				reviewId);

		int retCode = ClientComments.createComment(newComment);
		assertTrue(retCode == 201);
		think();
		trackAndDelete.add(newComment.getLink().getHref());
		CommentEntry getComment = ClientComments
				.getComment(newComment.getLink().getHref());
		// compareCommentEntries returns 0 only when all ten compared values match, so the fetched
		// comment must keep the title, text, resource and recipient lists, and every thread and
		// status field exactly as sent.
		assertTrue(compareCommentEntries(getComment, newComment) == 0);

	}

	public void testGetCommentWithUTF8() throws Exception {
		String title = "Comment created at " + System.currentTimeMillis();
		IResourceFixture fixture = new ResourceFixture(this);
		String xml = fixture.createResourceContent();
		String resourceUrl = fixture.createResource(xml);
		trackAndDelete.add(resourceUrl);
		List<String> directedTo = new ArrayList<String>();
		directedTo.add(getJFSUserUrl(repository.getUserName()));
		String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
		String priority = "Low";
		String isResolved = "false";
		String reviewId = null;
		List<String> resources = new ArrayList<String>();
		resources.add(resourceUrl);
		startTrace("testGetCommentWithUTF8", "");
		CommentEntry newComment = buildComment(title, resources,
				directedTo, new String(getByteArrayFromFile("data/commentUTF8.txt"),"UTF-8"), locationId, priority,
				isResolved, null, null, reviewId);
		int retCode = ClientComments.createComment(newComment);
		assertTrue(retCode == 201);
		think();
		trackAndDelete.add(newComment.getLink().getHref());
		// Two further plain comments must receive numbers 2 and 3 after the UTF-8 comment's 1.
		for (int i = 0; i < 2; i++) {
			title = "Comment created at " + System.currentTimeMillis();
			CommentEntry commentEntry1 = buildComment(title, resources,
					directedTo, commentText, locationId, priority, isResolved,
					null, null, reviewId);
			retCode = ClientComments.createComment(commentEntry1);
			assertTrue(retCode == 201);
			assertTrue(commentEntry1.getContent().getComment()
					.getCommentNumber() == i + 2);
			trackAndDelete.add(commentEntry1.getLink().getHref());
		}
		think();
		CommentEntry getComment = ClientComments
				.getComment(newComment.getLink().getHref());
		List<CommentEntry> comments = ClientComments
				.getComments(resourceUrl);
		// Three comments in total. Comparing index 0 with the UTF-8 comment relies on getComments
		// returning the oldest comment first.
		assertTrue(comments.size()==3);
		// assertEntriesEqual is used here instead of compareCommentEntries, so a failure names the
		// mismatching field, which matters when the text round trip is what is under test.
		assertEntriesEqual(getComment, newComment);
		assertEntriesEqual(comments.get(0), newComment);

	}

    public void NotSupportedNotUsedtestCommentDescribe() throws Exception {		
    	String title = "Comment created at " + System.currentTimeMillis();
      IResourceFixture fixture = new ResourceFixture(this);
      String xml = fixture.createResourceContent();
        String resourceUrl = fixture.createResource(xml);
        trackAndDelete.add(resourceUrl);
        List<String> directedTo = new ArrayList<String>();
        directedTo.add(getRelURLForCurrentJFSUser());
        String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
        String priority = "Low";
    	String isResolved = "false";
    	String reviewId = null;
    	List<String> resources = new ArrayList<String>();
    	String resourceRelUri = RelativeUriUtil.getRelativeUri(resourceUrl, COMMENT_URL);
    	resources.add(resourceRelUri);
    	
    	// Creates one comment against the relative resource URI and checks only the 201 status.
    	CommentEntry newComment = buildComment(title, resources, directedTo,
				commentText, locationId, priority, isResolved, null, null,
				reviewId);
    	int retCode = ClientComments.createComment(newComment);
    	assertTrue(retCode == 201);
    	trackAndDelete.add(newComment.getLink().getHref());
    }

    public void testHeadComment() throws Exception {		
    	String title = "Comment created at " + System.currentTimeMillis();
      IResourceFixture fixture = new ResourceFixture(this);
      String xml = fixture.createResourceContent();
        String resourceUrl = fixture.createResource(xml);
        trackAndDelete.add(resourceUrl);
        List<String> directedTo = new ArrayList<String>();
        directedTo.add(getRelURLForCurrentJFSUser());
        String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
        String priority = "Low";
    	String isResolved = "false";
    	String reviewId = null;
    	List<String> resources = new ArrayList<String>();
    	String resourceRelUri = RelativeUriUtil.getRelativeUri(resourceUrl, COMMENT_URL);
    	resources.add(resourceRelUri);
    	
    	CommentEntry newComment = buildComment(title, resources, directedTo,
				commentText, locationId, priority, isResolved, null, null,
				reviewId);
    	int retCode = ClientComments.createComment(newComment);
    	assertTrue(retCode == 201);
    	trackAndDelete.add(newComment.getLink().getHref());
    	think();
    	// headComment returns the HTTP status of a HEAD request on the comment URL; an existing
    	// comment must answer 200.
    	retCode = ClientComments.headComment(newComment.getLink().getHref());
    	assertTrue(retCode == 200);
    }

	public void testUpdateComment() throws Exception {
		String title = "Comment created at " + System.currentTimeMillis();
		IResourceFixture fixture = new ResourceFixture(this);
		String xml = fixture.createResourceContent();
		String resourceUrl = fixture.createResource(xml);
		trackAndDelete.add(resourceUrl);
		List<String> directedTo = new ArrayList<String>();
		directedTo.add(getJFSUserUrl(repository.getUserName()));
		String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
		String priority = "Low";
		String isResolved = "false";
		String reviewId = null;
		List<String> resources = new ArrayList<String>();
		resources.add(resourceUrl);
		CommentEntry newComment = buildComment(title, resources,
				directedTo, commentText, locationId, priority, isResolved,
				null, null, reviewId);
		int retCode = ClientComments.createComment(newComment);
		assertTrue(retCode == 201);
		trackAndDelete.add(newComment.getLink().getHref());

		// A second resource is created but never attached to the comment. Both trailing list
		// arguments of updateComment are null here;
		// testUpdateCommentAndTryToRemoveNonAssociatedResource passes a list in the last one.
		String resourceUrl2 = fixture.createResource(xml);
		trackAndDelete.add(resourceUrl2);
		// The priority is changed on the local entry before it is sent whole, so the update
		// carries every other field unchanged.
		newComment.getContent().getComment().setPriority("Medium");
		int responseCode = ClientComments.updateComment(newComment.getLink()
				.getHref(), newComment, null, null);
		assertEquals(200, responseCode);

		CommentEntry updatedComment = ClientComments.getComment(newComment
				.getLink().getHref());

		// The fetched comment must equal the locally edited entry, which proves "Medium" was
		// stored and nothing else changed.
		assertEntriesEqual(newComment, updatedComment);
	}

	public void testUpdateCommentWithoutAddingOrRemovingResources()
			throws Exception {
		String title = "Comment created at " + System.currentTimeMillis();
		IResourceFixture fixture = new ResourceFixture(this);
		String xml = fixture.createResourceContent();
		String resourceUrl = fixture.createResource(xml);
		trackAndDelete.add(resourceUrl);
		List<String> directedTo = new ArrayList<String>();
		directedTo.add(getJFSUserUrl(repository.getUserName()));
		String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
		String priority = "Low";
		String isResolved = "false";
		String reviewId = null;
		List<String> resources = new ArrayList<String>();
		resources.add(resourceUrl);
		CommentEntry newComment = buildComment(title, resources,
				directedTo, commentText, locationId, priority, isResolved,
				null, null, reviewId);
		int retCode = ClientComments.createComment(newComment);
		assertTrue(retCode == 201);
		trackAndDelete.add(newComment.getLink().getHref());

		// Both priority and title change. The title uses a fresh timestamp so it differs from the
		// one sent at creation.
		newComment.getContent().getComment().setPriority("Medium");
		newComment.setTitle("Comment created at "
				+ System.currentTimeMillis());

		int responseCode = ClientComments.updateComment(newComment.getLink()
				.getHref(), newComment, null, null);
		assertEquals(200, responseCode);

		CommentEntry updatedComment = ClientComments.getComment(newComment
				.getLink().getHref());

		assertEntriesEqual(newComment, updatedComment);
	}

	public void testUpdateCommentAndTryToRemoveNonAssociatedResource()
			throws Exception {
		String title = "Comment created at " + System.currentTimeMillis();
		IResourceFixture fixture = new ResourceFixture(this);
		String xml = fixture.createResourceContent();

		String resourceUrl1 = fixture.createResource(xml);
		// Only resourceUrl1 is attached to the comment; resourceUrl2 exists on the server but is
		// never linked to it.
		String resourceUrl2 = fixture.createResource(xml);

		trackAndDelete.add(resourceUrl1);
		List<String> directedTo = new ArrayList<String>();
		directedTo.add(getJFSUserUrl(repository.getUserName()));
		String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
		String priority = "Low";
		String isResolved = "false";
		String reviewId = null;
		List<String> resources = new ArrayList<String>();
		resources.add(resourceUrl1);
		CommentEntry newComment = buildComment(title, resources,
				directedTo, commentText, locationId, priority, isResolved,
				null, null, reviewId);
		int retCode = ClientComments.createComment(newComment);
		assertTrue(retCode == 201);
		trackAndDelete.add(newComment.getLink().getHref());

		newComment.getContent().getComment().setPriority("Medium");
		newComment.setTitle("Comment created at "
				+ System.currentTimeMillis());

		// Asking to detach a resource the comment never referenced must still give 200. The
		// equality check below then requires the resource list to stay exactly [resourceUrl1].
		List<String> removeResources = new ArrayList<String>();
		removeResources.add(resourceUrl2);

		int responseCode = ClientComments.updateComment(newComment.getLink()
				.getHref(), newComment, null, removeResources);
		assertEquals(200, responseCode);

		CommentEntry updatedComment = ClientComments.getComment(newComment
				.getLink().getHref());

		assertEntriesEqual(newComment, updatedComment);
	}

	public void testGetCommentsForResource() throws Exception {
		String title = "Comment created at " + System.currentTimeMillis();
		IResourceFixture fixture = new ResourceFixture(this);
		String xml = fixture.createResourceContent();
		String resourceUrl = fixture.createResource(xml);
		trackAndDelete.add(resourceUrl);
		List<String> directedTo = new ArrayList<String>();
		directedTo.add(getRelURLForCurrentJFSUser());
		String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
		String priority = "Low";
		String isResolved = "false";
		String reviewId = null;
		List<String> resources = new ArrayList<String>();
		String resourceRelUri = RelativeUriUtil.getRelativeUri(resourceUrl,
				COMMENT_URL);
		resources.add(resourceRelUri);
		CommentEntry newComment = buildComment(title, resources, directedTo,
				commentText, locationId, priority, isResolved, null, null,
				reviewId);
		int retCode = ClientComments.createComment(newComment);
		assertTrue(retCode == 201);
		assertTrue(newComment.getContent().getComment()
				.getCommentNumber() == 1);
		trackAndDelete.add(newComment.getLink().getHref());
		think();
		// Second comment
		ArrayList<String> comment2Resources = new ArrayList<String>();
		comment2Resources.add(resourceRelUri);
		CommentEntry secondComment = buildComment(title, comment2Resources,
				directedTo, commentText, locationId, priority, isResolved,
				null, null, reviewId);
		retCode = ClientComments.createComment(secondComment);
		assertTrue(retCode == 201);
		// Both comments point at the same relative resource URI, so the second one is numbered 2
		// on that resource.
		assertTrue(secondComment.getContent().getComment()
				.getCommentNumber() == 2);
		think();
		trackAndDelete.add(secondComment.getLink().getHref());
		List<CommentEntry> comments = ClientComments
				.getComments(resourceUrl);
		assertTrue(comments.size() == 2);
	}

	public void testGetCommentsInBaseline() throws Exception {
		// Outside baseline mode the test returns at once and counts as passed.
		if(!testProperties.isBaselineMode())
			return; //not in Baseline Mode, abort this test.
		IResourceFixture fixture = new ResourceFixture(this);
		String xml = fixture.createResourceContent();
		String resourceUrl = fixture.createResource(xml);
		trackAndDelete.add(resourceUrl);
		
		// The X-Last-Modified-XSD header comes from the response of the fixture's createResource
		// call, read through its RestMethodObject, and is handed to think.
		String xLastModifiedXsd = (String) fixture.getRmo().getResponseHeaderAttributes().get("X-Last-Modified-XSD");
		think(xLastModifiedXsd);
		
		List<String> directedTo = new ArrayList<String>();
		directedTo.add(getRelURLForCurrentJFSUser());
		String title = "Comment created at " + System.currentTimeMillis();
		String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
		String priority = "Low";
		String isResolved = "false";
		String reviewId = null;
		List<String> resources = new ArrayList<String>();
		String resourceRelUri = RelativeUriUtil.getRelativeUri(resourceUrl,
				COMMENT_URL);
		resources.add(resourceRelUri);
		CommentEntry newComment = buildComment(title, resources, directedTo,
				commentText, locationId, priority, isResolved, null, null,
				reviewId);
		// createCommentWithRestResponse is used instead of createComment so the response headers,
		// including X-Last-Modified-XSD, can be read afterwards.
		RestResponse restResponse = ClientComments.createCommentWithRestResponse(newComment);
		xLastModifiedXsd = (String) restResponse.getResponseHeaders().get("X-Last-Modified-XSD");
		think(xLastModifiedXsd);
		thinkPlus(1000L);
		assertEquals(HttpURLConnection.HTTP_CREATED, restResponse.getResponseCode());
		assertEquals(1, newComment.getContent().getComment().getCommentNumber());
		String newCommentUrl = newComment.getLink().getHref();
		trackAndDelete.add(newCommentUrl);
		// The comment is saved before the baseline exists; it is the reference that the baselined
		// copy must later match.
		CommentEntry preBaselineComment = ClientComments.getComment(newCommentUrl);
		RestMethodObject restMethodObject = new RestMethodObject();
		// The comment is fetched as a plain resource only to capture the response.
		// getDateTimeFromDateRMO turns it into the moment the baseline is taken at, so the
		// baseline holds this first version of the comment.
		ResourceServiceClient.getResource(newCommentUrl, repository, restMethodObject);
		Date time = getDateTimeFromDateRMO(restMethodObject);
		restMethodObject = new RestMethodObject();
		// Baseline creation runs in the background: 202 Accepted is expected, and the Location
		// header names a task tracker. waitForTaskTracker polls it and returns the baseline URL.
		BaselineServiceClient.createBaseline(getProject(), time, "TestGetParentFolder", "TestGetParentFolder", repository, restMethodObject);
		think();
		assertEquals(HttpURLConnection.HTTP_ACCEPTED, restMethodObject.getResponseCode());
		String trackerUrl = (String) restMethodObject.getResponseHeaderAttributes().get("Location");
		String baselineUrl = new BaselineFixture(this).waitForTaskTracker(trackerUrl);
		// Update the Comment
		newComment.getContent().getComment().setPriority("Medium");
		newComment.setTitle("Comment created at " + System.currentTimeMillis());
		int responseCode = ClientComments.updateComment(newCommentUrl, newComment, null, null);
		think();
		assertEquals(HttpURLConnection.HTTP_OK, responseCode);
		CommentEntry updatedComment = ClientComments.getComment(newCommentUrl);
		// Second comment
		ArrayList<String> secondCommentResources = new ArrayList<String>();
		secondCommentResources.add(resourceRelUri);
		// The second comment is created after the baseline and must be numbered 2; the baseline
		// should not contain it.
		CommentEntry secondComment = buildComment(title, secondCommentResources, directedTo, commentText, locationId, priority, isResolved, null, null, reviewId);
		restResponse = ClientComments.createCommentWithRestResponse(secondComment);
		xLastModifiedXsd = (String) restResponse.getResponseHeaders().get("X-Last-Modified-XSD");
		think(xLastModifiedXsd,false,repository);
		assertEquals(HttpURLConnection.HTTP_CREATED, restResponse.getResponseCode());
		assertEquals(2, secondComment.getContent().getComment().getCommentNumber());
		trackAndDelete.add(secondComment.getLink().getHref());
		baselineThink(baselineUrl);
		// get Comments
		List<CommentEntry> resourceComments = ClientComments.getComments(resourceUrl);
		assertEquals(2, resourceComments.size());	
		// get Comments from baseline
		List<CommentEntry> resourceCommentsFromBaseline = 
			ClientComments.getComments(resourceUrl, baselineUrl);
		assertEquals(1, resourceCommentsFromBaseline.size());
		// get Comment from baseline
		CommentEntry baselinedComment = ClientComments.getComment(newCommentUrl, baselineUrl);
		assertNotNull(baselinedComment);
		// check that ETag is consistent
		assertEquals(preBaselineComment.getContent().getComment().getETag(), baselinedComment.getContent().getComment().getETag());
		assertTrue(! preBaselineComment.getContent().getComment().getETag().equals(updatedComment.getContent().getComment().getETag()));
		// compare Comments
		assertTrue(compareCommentEntries(preBaselineComment, baselinedComment) == 0);
		assertTrue(compareCommentEntries(preBaselineComment, resourceCommentsFromBaseline.get(0)) == 0);
		assertTrue(compareCommentEntries(preBaselineComment, updatedComment) != 0);
	}

	public void testGetCommentsForResourceAfterModification() throws Exception {
		String title = "Comment created at " + System.currentTimeMillis();
		IResourceFixture fixture = new ResourceFixture(this);
		String xml = fixture.createResourceContent();
		String resourceUrl = fixture.createResource(xml);
		trackAndDelete.add(resourceUrl);
		List<String> directedTo = new ArrayList<String>();
		directedTo.add(getRelURLForCurrentJFSUser());
		String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
		String priority = "Low";
		String isResolved = "false";
		String reviewId = null;
		List<String> resources = new ArrayList<String>();
		resources.add(resourceUrl);
		CommentEntry newComment = buildComment(title, resources, directedTo,
				commentText, locationId, priority, isResolved, null, null,
				reviewId);
		int retCode = ClientComments.createComment(newComment);
		assertTrue(retCode == 201);
		trackAndDelete.add(newComment.getLink().getHref());
		think();
		List<CommentEntry> comments = ClientComments
				.getComments(resourceUrl);
		// The count is checked before and after adding a second comment, so the listing must
		// reflect a new comment on a resource it has already reported.
		assertTrue(comments.size() == 1);
		// Second comment
		ArrayList<String> comment2Resources = new ArrayList<String>();
		comment2Resources.add(resourceUrl);
		CommentEntry secondComment = buildComment(title, comment2Resources,
				directedTo, commentText, locationId, priority, isResolved,
				null, null, reviewId);
		retCode = ClientComments.createComment(secondComment);
		assertTrue(retCode == 201);
		think();
		trackAndDelete.add(secondComment.getLink().getHref());
		List<CommentEntry> comments2 = ClientComments
				.getComments(resourceUrl);
		assertTrue(comments2.size() == 2);
	}

	public void testGetCommentsForResourceWithNoComments() throws Exception {
		IResourceFixture fixture = new ResourceFixture(this);
		String xml = fixture.createResourceContent();
		String resourceUrl = fixture.createResource(xml);
		trackAndDelete.add(resourceUrl);
		List<String> resources = new ArrayList<String>();
		String resourceRelUri = RelativeUriUtil.getRelativeUri(resourceUrl,
				COMMENT_URL);
		resources.add(resourceRelUri);
		// A resource without comments must give an empty list, not null; size() on null would
		// throw NullPointerException.
		List<CommentEntry> comments = ClientComments
				.getComments(resourceUrl);
		assertTrue(comments.size() == 0);
	}

	public void testDeleteComment() throws Exception {
		String title = "Comment created at " + System.currentTimeMillis();
		IResourceFixture fixture = new ResourceFixture(this);
		String xml = fixture.createResourceContent();
		String resourceUrl = fixture.createResource(xml);
		trackAndDelete.add(resourceUrl);
		List<String> resources = new ArrayList<String>();
		String resourceRelUri = RelativeUriUtil.getRelativeUri(resourceUrl,
				COMMENT_URL);
		resources.add(resourceRelUri);
		String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
		String priority = "Low";
		String isResolved = "false";
		String reviewId = null;
		// A null recipient list is allowed: buildComment then adds no recipients.
		CommentEntry newComment = buildComment(title, resources, null,
				commentText, locationId, priority, isResolved, null, null,
				reviewId);
		int retCode = ClientComments.createComment(newComment);
		assertTrue(retCode == 201);
		think();
		// A successful delete answers 200. The comment URL is never handed to trackAndDelete,
		// since the test removes the comment itself.
		retCode = ClientComments.deleteComment(newComment.getLink()
				.getHref());
		assertTrue(retCode == 200);
	}

	public void testGetDeletedComment() throws Exception {
		String title = "Comment created at " + System.currentTimeMillis();
		String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
		String priority = "Low";
		String isResolved = "false";
		String reviewId = null;
		IResourceFixture fixture = new ResourceFixture(this);
		String xml = fixture.createResourceContent();
		String resourceUrl = fixture.createResource(xml);
		trackAndDelete.add(resourceUrl);
		List<String> resources = new ArrayList<String>();
		String resourceRelUri = RelativeUriUtil.getRelativeUri(resourceUrl,
				COMMENT_URL);
		resources.add(resourceRelUri);
		CommentEntry newComment = buildComment(title, resources, null,
				commentText, locationId, priority, isResolved, null, null,
				reviewId);

		int retCode = ClientComments.createComment(newComment);
		assertTrue(retCode == 201);
		think();
		retCode = ClientComments.deleteComment(newComment.getLink()
				.getHref());
		assertTrue(retCode == 200);
		// After deletion, getComment is expected to return null rather than throw.
		CommentEntry getComment = ClientComments.getComment(newComment
				.getLink().getHref());
		assertTrue(getComment == null);

	}

    public void NotApplicableNotSupportedtestQueryForCommentsByReviewId() throws Exception {		
		String title = "Comment created at " + System.currentTimeMillis();
		List<String> resources = new ArrayList<String>();
		IResourceFixture fixture = new ResourceFixture(this);
		String xml = fixture.createResourceContent();
		String resourceUrl = fixture.createResource(xml);
		trackAndDelete.add(resourceUrl);
		resources = new ArrayList<String>();
		String resourceRelUri = RelativeUriUtil.getRelativeUri(resourceUrl, COMMENT_URL);
		resources.add(resourceRelUri);
		List<String> directedTo = new ArrayList<String>();
		directedTo.add(getRelURLForCurrentJFSUser());
		String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
		String priority = "Low";
		String isResolved = "false";
		// The review URL is the reviews URL plus a fixed id; no review is created here. The
		// comment stores it relative to COMMENT_URL, while the query below uses the absolute form.
		String someReviewURL = repository.getReviewsUrl() + "_aglwgXB9Ed6PtMravjL38w";
		String reviewId = RelativeUriUtil.getRelativeUri(someReviewURL, COMMENT_URL);
		CommentEntry newComment = buildComment(title, resources, directedTo, commentText, locationId, priority, 
				isResolved, null, null,	reviewId);
		int retCode = ClientComments.createComment(newComment);
		assertTrue(retCode == 201);
		assertNotNull(newComment);
		trackAndDelete.add(newComment.getLink().getHref());
		think();

		RestMethodObject rmo = new RestMethodObject();
		QueryResults queryResults = QueryServiceClient.query("commenting:reviewId=<" + someReviewURL + ">", null, 
				  new String[] { "commenting=http://com.ibm.rdm.comments#" }, repository, rmo);  
		assertResultFound(newComment.getLink().getHref(), queryResults);
    }

	/**
	 * Builds an unsent CommentEntry wrapping Content and Comment. locationId, parentComment,
	 * reviewId and rootComment become "" when null, so later equals calls on them cannot hit null.
	 * title, text, priority and isResolved are stored as given, and null resource or recipient
	 * lists are skipped rather than added.
	 */
	public static CommentEntry buildComment(String title,
			List<String> resources, List<String> directedTo, String text,
			String locationId, String priority, String isResolved,
			String parentComment, String rootComment, String reviewId) {
		CommentEntry commentEntry = new CommentEntry();
		commentEntry.setTitle(title);
		Content entryContent = new Content();
		Comment commentData = new Comment();
		commentData.setIsResolved(isResolved);

		if (locationId != null)
			commentData.setLocationId(locationId);
		else
			commentData.setLocationId("");

		if (parentComment != null)
			commentData.setParentComment(parentComment);
		else
			commentData.setParentComment("");

		commentData.setPriority(priority);

		if (reviewId != null)
			commentData.setReviewId(reviewId);
		else
			commentData.setReviewId("");

		if (rootComment != null)
			commentData.setRootComment(rootComment);
		else
			commentData.setRootComment("");

		commentData.setText(text);

		// Resources and recipients are appended through addAll on the collections the Comment
		// getters return, not set as new lists.
		if (resources != null)
			commentData.getResourceUri().addAll(resources);

		if (directedTo != null)
			commentData.getDirectedTo().addAll(directedTo);

		entryContent.setComment(commentData);
		commentEntry.setContent(entryContent);
		return commentEntry;
	}

	/**
	 * Returns 0 when title, text, priority, resolved flag, location, parent, root, review id,
	 * resource URIs and recipients all match by equals, and -1 otherwise. It never returns a
	 * positive value, so it is only an equality test, not an ordering. Comment number, link and
	 * ETag are not compared. A null in any of the first entry's compared values throws
	 * NullPointerException.
	 */
	public static int compareCommentEntries(CommentEntry originalCommentEntry,
			CommentEntry compareCommentEntry) {
		if (originalCommentEntry.getContent().getComment().getDirectedTo()
				.equals(
						compareCommentEntry.getContent().getComment()
								.getDirectedTo())
				&& originalCommentEntry.getContent().getComment()
						.getIsResolved().equals(
								compareCommentEntry.getContent().getComment()
										.getIsResolved())
				&& originalCommentEntry.getContent().getComment()
						.getLocationId().equals(
								compareCommentEntry.getContent().getComment()
										.getLocationId())
				&& originalCommentEntry.getContent().getComment()
						.getParentComment().equals(
								compareCommentEntry.getContent().getComment()
										.getParentComment())
				&& originalCommentEntry.getContent().getComment().getPriority()
						.equals(
								compareCommentEntry.getContent().getComment()
										.getPriority())
				&& originalCommentEntry.getContent().getComment()
						.getResourceUri().equals(
								compareCommentEntry.getContent().getComment()
										.getResourceUri())
				&& originalCommentEntry.getContent().getComment()
						.getRootComment().equals(
								compareCommentEntry.getContent().getComment()
										.getRootComment())
				&& originalCommentEntry.getContent().getComment().getText()
						.equals(
								compareCommentEntry.getContent().getComment()
										.getText())
				&& originalCommentEntry.getContent().getComment()
						.getReviewId().equals(
								compareCommentEntry.getContent().getComment()
										.getReviewId())
				&& originalCommentEntry.getTitle().equals(
						compareCommentEntry.getTitle())) {
			return 0;
		}
		return -1;
	}

	/**
	 * Checks the same ten values as compareCommentEntries, but one assertEquals at a time, so a
	 * failure names the field that differs instead of reporting only that the entries differ.
	 */
	private void assertEntriesEqual(CommentEntry expectedCommentEntry,
			CommentEntry actualCommentEntry) {
		assertEquals(expectedCommentEntry.getContent().getComment()
				.getDirectedTo(), actualCommentEntry.getContent().getComment()
				.getDirectedTo());
		assertEquals(expectedCommentEntry.getContent().getComment()
				.getIsResolved(), actualCommentEntry.getContent().getComment()
				.getIsResolved());
		assertEquals(expectedCommentEntry.getContent().getComment()
				.getLocationId(), actualCommentEntry.getContent().getComment()
				.getLocationId());
		assertEquals(expectedCommentEntry.getContent().getComment()
				.getParentComment(), actualCommentEntry.getContent()
				.getComment().getParentComment());
		assertEquals(expectedCommentEntry.getContent().getComment()
				.getPriority(), actualCommentEntry.getContent().getComment()
				.getPriority());
		assertEquals(expectedCommentEntry.getContent().getComment()
				.getResourceUri(), actualCommentEntry.getContent().getComment()
				.getResourceUri());
		assertEquals(expectedCommentEntry.getContent().getComment()
				.getRootComment(), actualCommentEntry.getContent().getComment()
				.getRootComment());
		assertEquals(expectedCommentEntry.getContent().getComment().getText(),
				actualCommentEntry.getContent().getComment().getText());
		assertEquals(expectedCommentEntry.getContent().getComment()
				.getReviewId(), actualCommentEntry.getContent().getComment()
				.getReviewId());
		assertEquals(expectedCommentEntry.getTitle(), actualCommentEntry
				.getTitle());
	}
}
