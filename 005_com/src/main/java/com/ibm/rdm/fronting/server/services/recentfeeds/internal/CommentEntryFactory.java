/*
 * Builds CommentEntry objects for a recent-comments feed, either from SPARQL query rows or from
 * one comment's XML delivered with a change event. Query rows go through createEntry(projectURL,
 * Result) or createEntryMergingResults into createPartialEntry, which sets the artifact fields,
 * the link href and the update time but leaves the author and comment body empty.
 * populateAdditional later retrieves every listed comment in one bulk storage call, transforms and
 * parses each one, and copies its title, author and comment fields into the entry whose href
 * equals the response URL. The change-event path builds a ChangeEventCreateEntryHelper, whose
 * constructor runs GET_COMMENT_INFO_QUERY with retries, and then copies its getters into a
 * complete entry. The three query texts reach the base EntryFactory through the overridden getters
 * and keep their ${FILTER_FOR_RESOURCES_IN} placeholder, which this class never fills in.
 */
package com.ibm.rdm.fronting.server.services.recentfeeds.internal;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.comment.Author;
import com.ibm.rdm.fronting.server.common.comment.Comment;
import com.ibm.rdm.fronting.server.common.comment.CommentEntry;
import com.ibm.rdm.fronting.server.common.comment.Content;
import com.ibm.rdm.fronting.server.common.comment.Link;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMWrapperResource;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.recentartifact.Artifact;
import com.ibm.rdm.fronting.server.common.recentartifact.RecentFeedsUtil;
import com.ibm.rdm.fronting.server.common.util.RelativeUriUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.indexing.IIndexingHelper;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.nav.internal.RepeatExecutor;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.DataTransformParams;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.DataTransformResult;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.IDataTransformService;
import com.ibm.rdm.fronting.server.services.comments.CommentsHelper;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.util.RelativeUriHelper;
import com.ibm.team.jfs.app.http.util.HttpConstants;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Specialises EntryFactory for comment entries; the base class defines the query getters,
 * createEntry, createEntryMergingResults and populateAdditional hooks that this class overrides.
 */
public class CommentEntryFactory extends EntryFactory<CommentEntry> {
	public static final Log logger = LogFactory.getLog(CommentEntryFactory.class);

    /**
     * Lists comment resources with their target resourceUri and reviewId, newest dc:modified
     * first. The UNION covers two target shapes: a resource titled directly in some graph, with
     * optional format, type, identifier and MIME type; or a module-bound resource whose title,
     * format, type and identifier come from its boundArtifact and whose module and moduleTitle are
     * also bound. A target that matches both branches yields two rows, because DISTINCT only drops
     * identical rows. The variable names here are the binding names read by
     * QueryResultCreateCommentEntryHelper.
     */
    private static final String LOAD_INITIAL_ENTRIES_QUERY =
        toString(
                "PREFIX owl:<http://www.w3.org/2002/07/owl#>",
                "PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>",
                "PREFIX rm:<http://www.ibm.com/xmlns/rdm/rdf/>",
                "PREFIX xsd:<http://www.w3.org/2001/XMLSchema#>",
                "PREFIX jazz:<http://galbenia.net/xmlns/foundation/1.0/>",
                "PREFIX dc:<http://purl.org/dc/terms/>",
                "PREFIX rmTypes:<http://www.ibm.com/xmlns/rdm/types/>",
                "PREFIX commenting:<http://com.ibm.rdm.comments#>",
                "PREFIX review:<http://www.ibm.com/xmlns/rrm/reviews/1.0/>",
        "SELECT DISTINCT ?resource ?ArtifactFormat ?identifier ?title ?resourceUri ?modified ?wrappedResourceMimeType ?module ?moduleTitle ?ofType ?reviewId",
        "WHERE",
        "{",
        "  ${FILTER_FOR_RESOURCES_IN}",
        "  ?resource commenting:resourceUri ?resourceUri .",
        "  ?resource commenting:reviewId ?reviewId .",
        "  { GRAPH ?g1 {",
        "      ?resourceUri dc:title ?title .",
	    "      OPTIONAL {?resourceUri rmTypes:ArtifactFormat ?ArtifactFormat .}",
	    "      OPTIONAL {?resourceUri rm:ofType ?ofType .}",
        "      OPTIONAL {?resourceUri dc:identifier ?identifier .}",
        "      OPTIONAL {?resourceUri rm:wrappedResourceMimeType ?wrappedResourceMimeType.}",
        "    }",
        "  } UNION {",
        "    GRAPH ?g2 {",
        "      ?resourceUri rm:boundArtifact ?boundArtifact .",
        "      ?resourceUri rm:module ?module .",
        "    }",
        "    ?module dc:title ?moduleTitle .",
        "    GRAPH ?g3 {",
        "      ?boundArtifact dc:title ?title .",
        "      ?boundArtifact rmTypes:ArtifactFormat ?ArtifactFormat .",
        "      ?boundArtifact rm:ofType ?ofType .",
        "      ?boundArtifact dc:identifier ?identifier .",
        "      OPTIONAL  {?boundArtifact rm:wrappedResourceMimeType ?wrappedResourceMimeType.}",
        "    }",
        "  }",
        "  ?resource dc:modified ?modified .",
        "}",
        "ORDER BY DESC(?modified)"
    );

    // covers a review's own comments
    private static final String LOAD_REVIEW_COMMENTS_QUERY =
            toString(
                    "PREFIX owl:<http://www.w3.org/2002/07/owl#>",
                    "PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>",
                    "PREFIX rm:<http://www.ibm.com/xmlns/rdm/rdf/>",
                    "PREFIX xsd:<http://www.w3.org/2001/XMLSchema#>",
                    "PREFIX jazz:<http://galbenia.net/xmlns/foundation/1.0/>",
                    "PREFIX dc:<http://purl.org/dc/terms/>",
                    "PREFIX commenting:<http://com.ibm.rdm.comments#>",
                    "SELECT DISTINCT ?resource ?resourceUri ?modified ?reviewId ?title",
                    "WHERE",
                    "{",
                    "  ${FILTER_FOR_RESOURCES_IN}",
                    "  ?resource commenting:resourceUri ?resourceUri .",
                    "  ?resource commenting:reviewId ?reviewId .",
                    "  ?resource dc:modified ?modified .",
                    "  ?resourceUri dc:title ?title .",
                    "}",
                    "ORDER BY DESC(?modified)"
        );

    // artifact info for the artifacts that review comments point at
    private static final String LOAD_REVIEW_COMMENT_ARTIFACTS_QUERY =
            toString(
                    "PREFIX owl:<http://www.w3.org/2002/07/owl#>",
                    "PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>",
                    "PREFIX rm:<http://www.ibm.com/xmlns/rdm/rdf/>",
                    "PREFIX xsd:<http://www.w3.org/2001/XMLSchema#>",
                    "PREFIX jazz:<http://galbenia.net/xmlns/foundation/1.0/>",
                    "PREFIX dc:<http://purl.org/dc/terms/>",
                    "PREFIX rmTypes:<http://www.ibm.com/xmlns/rdm/types/>",
                    "SELECT DISTINCT ?resource ?ArtifactFormat ?identifier ?title ?wrappedResourceMimeType ?module ?moduleTitle ?ofType",
                    "WHERE",
                    "{",
                    "  ${FILTER_FOR_RESOURCES_IN}",
                    "  { GRAPH ?g1 {",
                    "      ?resource dc:title ?title .",
                    "      OPTIONAL {?resource rmTypes:ArtifactFormat ?ArtifactFormat .}",
                    "      OPTIONAL {?resource rm:ofType ?ofType .}",
                    "      OPTIONAL {?resource dc:identifier ?identifier .}",
                    "      OPTIONAL {?resource rm:wrappedResourceMimeType ?wrappedResourceMimeType.}",
                    "    }",
                    "  } UNION {",
                    "    GRAPH ?g2 {",
                    "      ?resource rm:boundArtifact ?boundArtifact .",
                    "      ?resource rm:module ?module .",
                    "    }",
                    "    ?module dc:title ?moduleTitle .",
                    "    GRAPH ?g3 {",
                    "      ?boundArtifact dc:title ?title .",
                    "      ?boundArtifact rmTypes:ArtifactFormat ?ArtifactFormat .",
                    "      ?boundArtifact rm:ofType ?ofType .",
                    "      ?boundArtifact dc:identifier ?identifier .",
                    "      OPTIONAL  {?boundArtifact rm:wrappedResourceMimeType ?wrappedResourceMimeType.}",
                    "    }",
                    "  }",
                    "}"
            );

    /**
     * Fetches artifact details for one comment, whose URL replaces ${COMMENT_URL} by plain text
     * substitution in the ChangeEventCreateEntryHelper constructor. The comment is matched to
     * every resource sharing its jazz:etag, and the same two-branch UNION as the initial query is
     * applied to its target. Here the module title must sit in a named graph. LIMIT 1 returns at
     * most one row, so when both branches match, only one of them supplies the fields.
     */
    private static final String GET_COMMENT_INFO_QUERY =
            toString(
                    "PREFIX owl:<http://www.w3.org/2002/07/owl#>",
                    "PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>",
                    "PREFIX rm:<http://www.ibm.com/xmlns/rdm/rdf/>",
                    "PREFIX xsd:<http://www.w3.org/2001/XMLSchema#>",
                    "PREFIX jazz:<http://galbenia.net/xmlns/foundation/1.0/>",
                    "PREFIX dc:<http://purl.org/dc/terms/>",
                    "PREFIX rmTypes:<http://www.ibm.com/xmlns/rdm/types/>",
                    "PREFIX commenting:<http://com.ibm.rdm.comments#>",
                    "SELECT DISTINCT ?creator ?ArtifactFormat ?identifier ?title ?module ?moduleTitle ?wrappedResourceMimeType ?ofType",
                    "WHERE {",
                    "  {",
                    "    <${COMMENT_URL}> jazz:etag ?etag .",
                    "    ?resource jazz:etag ?etag . ",
                    "  }",
                    "  ?resource commenting:resourceUri ?resourceUri .",
                    "  ?resource dc:creator ?creator .",
                    "  {",
                    "    GRAPH ?g1 {",
                    "      ?resourceUri dc:title ?title .",
                    "	   OPTIONAL {?resourceUri rmTypes:ArtifactFormat ?ArtifactFormat .}",
                    "      OPTIONAL {?resourceUri rm:ofType ?ofType .}",
                    "	   OPTIONAL {?resourceUri dc:identifier ?identifier .}",
                    "	   OPTIONAL {?resourceUri rm:wrappedResourceMimeType ?wrappedResourceMimeType.}",
                    "	 }",
                    "  } UNION {",
                    "    GRAPH ?g2 {",
                    "	   ?resourceUri rm:boundArtifact ?boundArtifact .",
                    "	   ?resourceUri rm:module ?module .",
                    "	 }",
                    "    GRAPH ?g4 {",
                    "	     ?module dc:title ?moduleTitle .",
                    "    }",
                    "	 GRAPH ?g3 {",
                    "	   ?boundArtifact dc:title ?title .",
                    "	   ?boundArtifact rmTypes:ArtifactFormat ?ArtifactFormat .",
                    "      ?boundArtifact rm:ofType ?ofType .",
                    "	   ?boundArtifact dc:identifier ?identifier .",
                    "	   OPTIONAL  {?boundArtifact rm:wrappedResourceMimeType ?wrappedResourceMimeType.}",
                    "	 }",
                    "  }",
                    "}",
                    "LIMIT 1"
            );

	/**
	 * Hands the base class the query that selects the initial comment rows; rows from it are
	 * turned into entries by createEntry(projectURL, Result).
	 */
	@Override
	public String getInitialEntriesQuery() {
		return LOAD_INITIAL_ENTRIES_QUERY;
	}

    /**
     * Hands the base class the query for a review's own comments; its rows carry only the comment
     * URI, target, reviewId, title and modification time, with no artifact details.
     */
    @Override
	public String getReviewCommentsQuery() {
		return LOAD_REVIEW_COMMENTS_QUERY;
	}

    /**
     * Hands the base class the query for artifact details of the targets of review comments; here
     * ?resource binds the artifact itself, not a comment, which
     * QueryResultCreateCommentEntryHelper2 relies on.
     */
    @Override
	public String getReviewCommentArtifactsQuery() {
		return LOAD_REVIEW_COMMENT_ARTIFACTS_QUERY;
	}

    /**
     * Pulls the comment body out by plain string search rather than XML parsing: it takes
     * everything between the first "<text>" and the first "</text>", with no unescaping, so any
     * nested markup is returned as-is. For example, "<c><text>Hi</text></c>" gives "Hi". It gives
     * "" when "<text>" is absent (including a tag that carries attributes) or when the closing tag
     * does not come after the opening one.
     */
    private static String getText(String commentXML) {
        int start = commentXML.indexOf("<text>");
        int end = commentXML.indexOf("</text>");

        if (-1 != start && end > start) {
            return commentXML.substring(start + "<text>".length(), end);
        } else {
            return "";
        }
    }

    /**
     * Builds an entry from a query row only; the author, title and comment fields stay empty until
     * populateCommentEntriesWithCommentInfo fills them. That later step finds this entry by link
     * href, so the comment URL set here must equal the server path URI returned when the comment
     * is retrieved, or the entry is never completed.
     */
    private CommentEntry createPartialEntry (String projectURL, QueryResultCreateCommentEntryHelper helper)
	{
		Artifact artifact = new Artifact();
		artifact.setFormat(helper.getArtifactFormat());
		artifact.setName(helper.getArtifactName());
		artifact.setModule(helper.getModule());
		artifact.setModuleName(helper.getModuleName());
		artifact.setResourceUri(helper.getArtifactResourceUri());
        artifact.setIdentifier(helper.getArtifactIdentifier());
        artifact.setResourceContextUri(projectURL);
        artifact.setWrappedResourceMimeType(helper.getArtifactWrappedResourceMimeType());
        // make sure the object type is also included in the artifact
        artifact.setObjectType(helper.getObjectType());

		Content content = new Content();
        Comment comment = new Comment();
        content.setComment(comment);

		// The href is both the URI retrieved in buildMultiGetCommandForComments and the key of the
		// index used to merge the retrieved data back in.
		Link link = new Link();
		link.setHref(helper.getCommentUrl());

		Author author = new Author();

		CommentEntry commentEntry = new CommentEntry();
		commentEntry.setArtifact(artifact);
		commentEntry.setContent(content);
		commentEntry.setLink(link);
		commentEntry.setAuthor(author);
		commentEntry.setUpdated(helper.getUpdated());
		commentEntry.setConfiguration(helper.getConfiguration());

		return commentEntry;
	}

	/**
	 * Builds a complete entry from a change event. The comment fields come from the parsed entry
	 * held by the helper, the body text from its raw XML, the artifact fields from the index query
	 * row, and the author from the creator that was passed in.
	 */
	private CommentEntry createEntry (String projectURL, ChangeEventCreateEntryHelper helper) {
		Artifact artifact = new Artifact();
		artifact.setFormat(helper.getArtifactFormat());
		artifact.setName(helper.getArtifactName());
		artifact.setModule(helper.getModule());
		artifact.setModuleName(helper.getModuleName());
		artifact.setResourceUri(helper.getArtifactResourceUri());
        artifact.setIdentifier(helper.getArtifactIdentifier());
        artifact.setResourceContextUri(projectURL);
        artifact.setWrappedResourceMimeType(helper.getArtifactWrappedResourceMimeType());
        // make sure the object type is also included in the artifact
        artifact.setObjectType(helper.getObjectType());

		Comment comment = new Comment();
		// For this helper, the recipient list is the parsed entry's own list; copying it into the
		// new Comment keeps the two entries from sharing one list.
		List<String> directedTo = helper.getDirectedTo();
		if (directedTo != null) {
		    comment.getDirectedTo().addAll(directedTo);
		}

		comment.setIsResolved(helper.getCommentIsResolved());
		comment.setLocationId(helper.getCommentLocationId());
		comment.setPriority(helper.getCommentPriority());
		comment.setReviewId(helper.getCommentReviewId());
		comment.setText(helper.getCommentText());
		
		// Parent and root comment links are resolved against the comment service base URL only
		// when present; when absent, the new Comment leaves them unset.
		if (helper.getParentComment() != null) {
		    comment.setParentComment(RelativeUriUtil.resolveRelativeUri(RelativeUriHelper.getCommentUrl(), helper.getParentComment()));
		}
		
		if (helper.getRootComment() != null) {
		    comment.setRootComment(RelativeUriUtil.resolveRelativeUri(RelativeUriHelper.getCommentUrl(), helper.getRootComment()));
		}
		
		Content content = new Content();
		content.setComment(comment);

		Link link = new Link();
		link.setHref(helper.getCommentUrl());

		Author author = new Author();
		author.setName(helper.getAuthorName());

		CommentEntry commentEntry = new CommentEntry();
		commentEntry.setArtifact(artifact);
		commentEntry.setContent(content);
		commentEntry.setLink(link);
		commentEntry.setAuthor(author);
		commentEntry.setUpdated(helper.getUpdated());
        commentEntry.setTitle(helper.getCommentTitle());
        commentEntry.setConfiguration(helper.getConfiguration());
		return commentEntry;

	}

	/**
	 * Collects everything createEntry needs for one changed comment. Its constructor queries the
	 * index, so building it blocks on indexing and retries. The getters read from three sources:
	 * the already parsed CommentEntry, the constructor arguments, and artifactInfoResult. Getters
	 * backed by artifactInfoResult return null when the query timed out or found no rows.
	 */
	private static class ChangeEventCreateEntryHelper {

        private final String commentUrl;
        private final CommentEntry commentEntry;
        /**
         * Set only when the info query returns at least one row, so it stays null after a timeout
         * or an empty result; the property getters check for that.
         */
        private Result artifactInfoResult;
        private final byte[] commentXML;
        private final String projectURL;
        private final String lastModifiedUser;
        private final String lastModifiedTime;
        private final String creator;
        private String configuration;

        public ChangeEventCreateEntryHelper(String projectURL, String commentUrl, CommentEntry commentEntry,
    			byte[] commentXML, String lastModifiedUser, String creator,
    			String lastModifiedTime, String configuration) throws Exception {

    		this.projectURL = projectURL;
			this.commentUrl = commentUrl;
    		this.commentEntry = commentEntry;
    		this.commentXML = commentXML;
    		this.lastModifiedUser = lastModifiedUser;
    		this.lastModifiedTime = lastModifiedTime;
    		this.creator = creator;
    		this.configuration = configuration;

            logger.debug("Reached ChangeEventCreateEntryHelper to run a query for info on one comment: " + commentUrl);
            // The query runs against the given configuration unless the comment's first resource
            // URI and reviewId show it is a comment on a review, in which case no configuration is
            // set. With no resource URIs, the configuration is always used.
            boolean useConfiguration = true;
            List<String> resourceUris = commentEntry.getContent().getComment().getResourceUri();
            logger.debug("ChangeEventCreateEntryHelper comment points at this resource: " + resourceUris);
            if (resourceUris.size() > 0) {
                String resourceUri = resourceUris.get(0);
                String reviewId = commentEntry.getContent().getComment().getReviewId();
                useConfiguration = !CommentsHelper.commentIsForReview(resourceUri, reviewId);
            }
            logger.debug("ChangeEventCreateEntryHelper comment points at this resource: " + resourceUris);
            logger.debug("ChangeEventCreateEntryHelper running query with a configuration? " + useConfiguration);

            Map<String, String[]> paramMap = new HashMap<String, String[]>();
            paramMap.put("context", new String[] { projectURL });

            // The comment URL is spliced between angle brackets in the query text without
            // escaping, so it must be an absolute URI with no characters that would end the IRI.
            String sparql = GET_COMMENT_INFO_QUERY.replace("${COMMENT_URL}", commentUrl);

            // Create a params block for the query
            CoreParams coreParams = new CoreParams();
            // check if we should run the query against a configuration or not
            if (useConfiguration) {
                coreParams.setConfigurationUri(configuration);
            }
            coreParams.setProjectContext(projectURL);
            // Marks the fake request as preauthorized, so the query does not depend on the user
            // who made the change.
            coreParams.setPreauthorizedUser();
            InternalHttpExecutionContext context = FakeContext.fakeContext(coreParams);

            // Waiting for indexing first makes it likelier that the comment just changed is
            // already in the index; the retry loop in getAdditionalCommentInfoFromIndex still
            // covers any remaining lag.
            IIndexingHelper indexingHelper = (IIndexingHelper)Activator.getInstance().getService(IIndexingHelper.class);
            indexingHelper.waitForIndexing();

            // These parameters turn off the query timeouts for this internal lookup, so a slow
            // index does not cut it short.
            paramMap.put("X-RM-Query-Timeout-Enable", new String[] { "false" });
            paramMap.put("X-Jazz-Query-Timeout", new String[] { String.valueOf(-1L) });

            // wrap the internal query in a retry loop
            logger.debug("ChangeEventCreateEntryHelper running this query (in a RepeatExecutor):\n" + sparql);
            QueryResults queryResults = null;
            // A 408 from the query is logged and swallowed, leaving queryResults null, so the
            // entry is still built without artifact details. Any other RRSException, and any other
            // exception type, leaves the constructor and therefore the public createEntry.
            try {
                queryResults = getAdditionalCommentInfoFromIndex(commentUrl,
                        paramMap, sparql, context);
            } catch (RRSException rrsEx) {
                // 408: request timeout
                if (rrsEx.getErrorCode() == 408) {
                    if (logger.isWarnEnabled()) {
                        logger.warn("ChangeEventCreateEntryHelper Comment Info query Attempt timed out for <" + commentUrl + ">.");
                    }
                } else {
                    throw rrsEx;
                }
            }

            // Only the first row is kept; the query's LIMIT 1 means there is at most one in any
            // case.
            if ((queryResults != null) && (queryResults.getResults() != null) && (!queryResults.getResults().isEmpty())) {
                artifactInfoResult = queryResults.getResults().get(0);
                logger.debug("ChangeEventCreateEntryHelper got a result for the query:\n" + artifactInfoResult);
            }
        }

        /**
         * Queries the index for the information needed to enrich the CommentEntry object. The query is run
         * in a RepeatExecutor so that it is retried while the index may not yet be up to date.
         * @param commentUrl
         * @param paramMap
         * @param sparql
         * @param context
         * @return
         * @throws Exception
         */
        private QueryResults getAdditionalCommentInfoFromIndex(final String commentUrl,
                final Map<String, String[]> paramMap, final String sparql,
                final InternalHttpExecutionContext context) throws Exception {
            logger.debug("Reached getAdditionalCommentInfoFromIndex() to start a RepeatExecutor to query for the comment: " + commentUrl);
            // Each attempt reruns the same query in the same context. isComplete decides whether
            // the result is accepted or another attempt follows, and the constructor arguments set
            // the executor's retry settings.
            RepeatExecutor<QueryResults> queryArtifactInfo =
                new RepeatExecutor<QueryResults>(10, 500) {
                    @Override
                    protected QueryResults executionAttempt(int attemptCount) throws Exception {
                        if (logger.isDebugEnabled()) {
                            logger.debug("ChangeEventCreateEntryHelper Comment Info query Attempt " + attemptCount + " for <" + commentUrl + ">.");
                        }
                        QueryResults queryResults = QueryServiceUtil.querySparql(sparql, context, paramMap, true, false);
                        return queryResults;
                    }

                    @Override
                    protected boolean isComplete(QueryResults result) throws Exception {
                        List<Result> results = result.getResults();
                        // Title is bound in both UNION branches without OPTIONAL, so a first row
                        // that has a title means the target's details were indexed. An empty
                        // result, or a row without a title, counts as not ready yet.
                        if (!results.isEmpty() && results.get(0).getBindingsMap().containsKey("title")) {
                            return true;
                        } else {
                            if (logger.isDebugEnabled()) {
                                logger.debug("ChangeEventCreateEntryHelper did not get Comment info results for <" + commentUrl + ">, index might not be ready");
                            }
                            return false;
                        }
                    }
                };
            QueryResults queryResults = queryArtifactInfo.execute();
            logger.debug("getAdditionalCommentInfoFromIndex() done running queries in RepeatExecutor. Result count: " +queryResults.getResults().size());
            return queryResults;
        }

        public String getProjectURL() {
        	return projectURL;
        }

        /**
         * Both overloads take the binding name from the local name of the attribute's RDF
         * resource, so the SELECT variable must carry that exact name for the value to be found.
         */
        private String getStringProperty(RRMType.WellKnownAttributeDefinition attrDef) {
            return getStringProperty(attrDef.getResource().getLocalName());
        }

        /**
         * Reads a literal binding as text. It returns null when the query produced no row or the
         * row lacks this binding.
         */
        private String getStringProperty(String attributeLocalName) {
            if (artifactInfoResult != null) {
                Binding bindingByName = artifactInfoResult.getBindingByName(attributeLocalName);
                if (bindingByName != null) {
                    return bindingByName.getLiteral().getContent();
                }
            }
            return null;
        }

        private String getUrlProperty(RRMType.WellKnownAttributeDefinition attrDef) {
            return getUrlProperty(attrDef.getResource().getLocalName());
        }

        /**
         * Reads a URI binding. It returns null when there is no row or no binding of that name,
         * the same as getStringProperty.
         */
        private String getUrlProperty(String attributeLocalName) {
            if (artifactInfoResult != null) {
                Binding bindingByName = artifactInfoResult.getBindingByName(attributeLocalName);
                if (bindingByName != null) {
                    return bindingByName.getUri();
                }
            }
            return null;
        }

        public String getArtifactFormat()
        {
            return getUrlProperty(RRMType.WellKnownAttributeDefinition.ArtifactFormat);
        }

        public String getArtifactIdentifier()
        {
            return getStringProperty(RRMType.WellKnownAttributeDefinition.Identifier);
        }

        public String getArtifactName()
        {
            return getStringProperty(RRMType.WellKnownAttributeDefinition.Title);
        }

        /**
         * module and moduleTitle are bound only by the bound-artifact branch of the query, so for
         * a directly titled target these two return null.
         */
        public String getModule()
        {
            return getUrlProperty("module");
        }

        public String getModuleName()
        {
            return getStringProperty("moduleTitle");
        }


        public String getObjectType() {
            return getUrlProperty("ofType");
        }

        /**
         * The target URI comes from the parsed comment, not from the query, so it is available
         * even after a query timeout. It is resolved against the comment service base URL, and it
         * is null when the comment names no resource.
         */
        public String getArtifactResourceUri()
        {
        	List<String> resourceUri = commentEntry.getContent().getComment().getResourceUri();
        	return resourceUri.isEmpty() ? null : RelativeUriUtil.resolveRelativeUri(RelativeUriHelper.getCommentUrl(), resourceUri.get(0));
        }

        public String getArtifactWrappedResourceMimeType() {
            return getStringProperty(RRMWrapperResource.wrappedResourceMimeType.getLocalName());
        }

        /**
         * The author is the creator passed by the caller, not the creator bound by the query.
         */
        public String getAuthorName()
        {
        	return creator;
        }

        public String getCommentUrl()
        {
            return commentUrl;
        }

        public List<String> getDirectedTo()
        {
            return commentEntry.getContent().getComment().getDirectedTo();
        }

        /**
         * The update time is the last-modified time passed with the change event, not a value from
         * the index.
         */
        public String getUpdated()
        {
        	return lastModifiedTime;
        }

        public String getCommentTitle()
        {
  			return commentEntry.getTitle();
        }

        public String getCommentIsResolved()
        {
            return commentEntry.getContent().getComment().getIsResolved();
        }

        public String getCommentLocationId()
        {
            return commentEntry.getContent().getComment().getLocationId();
        }

        public String getCommentPriority()
        {
            return commentEntry.getContent().getComment().getPriority();
        }

        public String getCommentReviewId()
        {
            return commentEntry.getContent().getComment().getReviewId();
        }

        /**
         * Decodes the stored comment bytes as UTF-8, then extracts the body with getText, so the
         * result is "" when the XML has no <text> element.
         */
        public String getCommentText()
        {
        	String commentXML=null;
			try {
				commentXML = new String(this.commentXML,CharSet.Utf8.getJavaCanonicalForm());
			} catch (UnsupportedEncodingException e) {
				commentXML = this.commentXML.toString();
			}
            return getText(commentXML);
        }

        public String getRootComment()
        {
            return commentEntry.getContent().getComment().getRootComment();
        }
        public String getParentComment()
        {
            return commentEntry.getContent().getComment().getParentComment();
        }

        public String getConfiguration() {
            return configuration;
        }
	}

	/**
	 * Returns null when no parsed entry is supplied. Otherwise the helper's constructor runs the
	 * index query before the entry is built, so this call can block on indexing and retries and
	 * can throw.
	 */
	public CommentEntry createEntry (String projectURL, String commentUrl, byte commentXML[], CommentEntry entry, String lastModifiedUser, String creator, String lastModifiedTime, String configuration) throws Exception
	{
	    if (entry != null) {
            return createEntry(projectURL, new ChangeEventCreateEntryHelper(projectURL, commentUrl, entry, commentXML, lastModifiedUser, creator, lastModifiedTime, configuration));
	    }
        return null;
	}

    /**
     * Completes the partial entries built from query rows. A single bulk storage call retrieves
     * every comment, and each response is then merged into the entry with the same href.
     */
    @Override
    protected void populateAdditional(String projectURL, List<CommentEntry> entryList)
    {
        logger.debug("populateAdditional() projectURL = " + projectURL);
        logger.debug("populateAdditional() entryList size = " + entryList.size());

        // Create a fake execution context for the bulk calls
        InternalHttpExecutionContext context = getPreAuthContext(HttpConstants.HttpMethod.GET, "http://fake", Collections.<String, String> emptyMap());

        // Build the command list
        List<IServiceRequest> batchCmd = buildMultiGetCommandForComments(context, entryList);

        // Run the commands
        Collection<IServiceExchange> exchanges = CoreServices.bulk(context.getStorageParams(), batchCmd, false);

        // Update the CommentEntry objects in the list
        populateCommentEntriesWithCommentInfo(projectURL, exchanges, entryList);
    }

    /**
     * Creates one RETRIEVE request per entry, in list order, each with that entry's own
     * configuration URI, so every comment is read in the configuration its query row came from.
     */
    private List<IServiceRequest> buildMultiGetCommandForComments(
            InternalHttpExecutionContext context, List<CommentEntry> recentResources)
    {
        List<IServiceRequest> requests = Lists.newArrayList();

        for (CommentEntry entry : recentResources)
        {
            CoreParams p = context.getStorageParams().as(CoreParams.class);
            p.setConfigurationUri(entry.getConfiguration());
            IServiceRequest create = IStorageService.RETRIEVE.create(p.as(StorageParams.class)
                    .setURI(entry.getLink().getHref()));
            requests.add(create);
            logger.debug("buildMultiGetCommandForComments() created RETRIEVE command for: "
                    + entry.getLink().getHref() + ", title " + entry.getTitle());
        }

        return requests;
    }

    /**
     * Merges each retrieved comment into its cached entry. Entries that have no response, or whose
     * response fails to process, keep only their partial fields.
     */
    private void populateCommentEntriesWithCommentInfo(String projectURL, Collection<IServiceExchange> executedCommands, List<CommentEntry> entryList)
    {
        logger.debug("populateCommentEntriesWithCommentInfo() reached with executed command count = " + executedCommands.size());

        // Maps.uniqueIndex throws IllegalArgumentException when two entries share a key, so
        // duplicates are pruned first, keeping the first entry for each getKey value. The pruning
        // removes them from the caller's list.
        Set<String> duplicateTest = new HashSet<String>();
        Iterator<CommentEntry> it = entryList.iterator();
        while (it.hasNext()) {
            CommentEntry entry = it.next();
            if  (!duplicateTest.add(entry.getKey())) {
                logger.warn("CommentEntry with duplicate ID was found and removed for ID:"+entry.getLink().getHref());
                it.remove();
            }
        }
        // The index maps each link href to its entry; uniqueIndex also rejects a null key, so
        // every entry must have a non-null href.
        ImmutableMap<String, CommentEntry> index = Maps.uniqueIndex(entryList, 
                new Function<CommentEntry, String>()
        {
            @Override
            public String apply(CommentEntry entry)
            {
                logger.debug("populateCommentEntriesWithCommentInfo().apply() reached, href = "
                        + entry.getLink().getHref());
                return entry.getLink().getHref();
            }
        });
        logger.debug("populateCommentEntriesWithCommentInfo() index = " + index);

        // Any exception while handling one exchange ends the work on that exchange only; its entry
        // keeps its partial fields and the loop goes on to the next.
        for (IServiceExchange x : executedCommands)
        {
            InputStream content = null;
            String url = null;
            try
            {
                IServiceResponse response = x.getResponse();
                content = response.getAdapter(InputStream.class);

                String lastModifiedUser = response.getLastModifiedUser();

                // Get the resource URL
                url = response.getServerPathURI();
                // The response path URI is both the base URL for the transform and the lookup key
                // into the index, so it must match the href stored by createPartialEntry.
                String artifactUri = url;
                logger.debug("populateCommentEntriesWithCommentInfo() response URL = " + artifactUri);

                // run the content through the transform before pulling title and other data out of it
                IDataTransformService service = (IDataTransformService) ServiceManager.getService(this, IDataTransformService.class);

                // Requests the transformed result as bytes with no validation, and with links made
                // absolute against the comment's own URL, before the title and fields are
                // extracted.
                DataTransformParams params = new DataTransformParams();
                params.setStream(content);
                params.setBaseURL(artifactUri);
                params.setResultStyle(DataTransformParams.ResultStyle.BYTES);
                params.setValidationPolicy(IDataTransformService.ValidationPolicy.NONE);
                params.setLinkStyle(IDataTransformService.LinkStyle.ABSOLUTE);
                params.setURIStyle(IDataTransformService.URIStyle.URI);
                DataTransformResult loaded = service.transformXMLData(params);
                // The transformed bytes are decoded as UTF-8; the decoded string is both parsed
                // into entries and searched directly for the comment text.
                String contentString = new String(loaded.getBytes(), "UTF8");

                // Parse the content for comment entries, with the URLs in it processed against the response URL
                List<CommentEntry> commentEntries = RecentFeedsUtil.deserializeCommentEntries(
                            CommentsHelper.processCommentResourceForURLRelativisation(
                                    StreamUtil.stringToUTFByteStream(contentString), artifactUri));

                // Nothing is updated unless the response URL is in the index and the content
                // yields at least one entry; only the first parsed entry is used.
                CommentEntry cachedCommentEntry = index.get(url);
                CommentEntry commentEntry = Iterables.getFirst(commentEntries, null);
                if ((commentEntry != null) && (cachedCommentEntry != null))
                {
                    // Update the title in case the comment has been updated
                    cachedCommentEntry.setTitle(commentEntry.getTitle());

                    // A new Author replaces whatever the partial entry had, using the creator when
                    // the response reports one and the last modifier otherwise.
                    Author commentAuthor = new Author();

                    // prefer the creator, fall back to the last modifier
                    if (response.getCreatedUser() != null)
                    {
                        commentAuthor.setName(response.getCreatedUser());
                    }
                    else
                    {
                        commentAuthor.setName(lastModifiedUser);
                    }

                    cachedCommentEntry.setAuthor(commentAuthor);

                    // update more fields of the comment
                    Comment cachedComment = cachedCommentEntry.getContent().getComment();
                    Comment comment = commentEntry.getContent().getComment();
                    cachedComment.setIsResolved(comment.getIsResolved());
                    cachedComment.setLocationId(comment.getLocationId());
                    cachedComment.setPriority(comment.getPriority());
                    cachedComment.setReviewId(comment.getReviewId());
                    // The body is taken from the whole transformed document with getText, not from
                    // the parsed Comment, so it is the raw text between the first pair of text
                    // tags.
                    cachedComment.setText(getText(contentString));
                    // Clearing first makes the recipient list match the retrieved comment instead
                    // of adding to earlier values.
                    cachedComment.getDirectedTo().clear();
                    cachedComment.getDirectedTo().addAll(comment.getDirectedTo());

                    // Parent and root links are overwritten only when the retrieved comment has
                    // them, so an absent link leaves any earlier value in place.
                    if (comment.getParentComment()!=null) cachedComment.setParentComment(RelativeUriUtil.resolveRelativeUri(RelativeUriHelper.getCommentUrl(), comment.getParentComment()));
                    if (comment.getRootComment()!=null) cachedComment.setRootComment(RelativeUriUtil.resolveRelativeUri(RelativeUriHelper.getCommentUrl(), comment.getRootComment()));
                }
            } catch (Exception e)
            {
            }
        }

        logger.debug("populateCommentEntriesWithCommentInfo() done processing commands");
    }

    /**
     * Reads a single row from the initial entries query. The binding names used here, such as
     * resourceUri, resource, module, moduleTitle and ofType, are the SELECT variables of
     * LOAD_INITIAL_ENTRIES_QUERY.
     */
    private class QueryResultCreateCommentEntryHelper extends EntryFactory.QueryResultCreateEntryHelper
    {

        public QueryResultCreateCommentEntryHelper(Result result){
            super(result);
        }

        public String getArtifactFormat()
        {
    		return getUrlProperty(RRMType.WellKnownAttributeDefinition.ArtifactFormat);
        }

        public String getObjectType() {
            return getUrlProperty("ofType");
        }

        public String getArtifactIdentifier()
        {
            return getStringProperty(RRMType.WellKnownAttributeDefinition.Identifier);
        }

        public String getArtifactName()
        {
    		return getStringProperty(RRMType.WellKnownAttributeDefinition.Title);
        }

        public String getModule()
        {
    		return getUrlProperty("module");
        }

        public String getModuleName()
        {
    		return getStringProperty("moduleTitle");
        }

        /**
         * resourceUri is the comment's target, which becomes the artifact URI of the entry.
         */
        public String getArtifactResourceUri()
        {
            return getUrlProperty("resourceUri");
        }

        public String getArtifactWrappedResourceMimeType() {
            return getStringProperty(RRMWrapperResource.wrappedResourceMimeType.getLocalName());
        }

        /**
         * resource is the comment itself; it becomes the link href that later drives retrieval and
         * merging.
         */
        public String getCommentUrl()
        {
    		return getUrlProperty("resource");
        }

        /**
         * Reads the literal bound under the local name of the ModifiedOn attribute, used as the
         * entry's update time.
         */
        public String getUpdated()
        {
        	return getStringProperty(RRMType.WellKnownAttributeDefinition.ModifiedOn);
        }

    	public String getConfiguration() {
    		return getUrlProperty("conf");
    	}
    }

    /**
     * Merges a row from the review comments query with a row from the review comment artifacts
     * query. Every getter is overridden to read an explicit row, so the artifact row passed to
     * super is not what these getters use. artifactResult may be null, in which case every
     * artifact getter returns null. commentResult is dereferenced directly, so it must not be
     * null.
     */
    private class QueryResultCreateCommentEntryHelper2 extends QueryResultCreateCommentEntryHelper
    {

        private Result commentResult;
        private Result artifactResult;

        public QueryResultCreateCommentEntryHelper2(Result commentResult, Result artifactResult){
            super(artifactResult);
            this.commentResult = commentResult;
            this.artifactResult = artifactResult;
        }

        /**
         * These overloads differ from the inherited ones by taking the row to read, which lets one
         * helper draw from two result rows.
         */
        protected String getStringProperty(Result result, RRMType.WellKnownAttributeDefinition attrDef) {
            return getStringProperty(result, attrDef.getResource().getLocalName());
        }

        /**
         * Returns the literal text of the named binding, or null when that row lacks it.
         */
        protected String getStringProperty(Result result, String propertyName) {
            Binding bindingByName = result.getBindingByName(propertyName);
            if (bindingByName != null) {
                return bindingByName.getLiteral().getContent();
            }
            return null;
        }

        protected String getUrlProperty(Result result, RRMType.WellKnownAttributeDefinition attrDef) {
            return getUrlProperty(result, attrDef.getResource().getLocalName());
        }

        /**
         * Returns the URI of the named binding, or null when that row lacks it.
         */
        protected String getUrlProperty(Result result, String propertyName) {
            Binding bindingByName = result.getBindingByName(propertyName);
            if (bindingByName != null) {
                return bindingByName.getUri();
            }
            return null;
        }

        @Override
        public String getArtifactFormat()
        {
    		return artifactResult != null ? getUrlProperty(artifactResult, RRMType.WellKnownAttributeDefinition.ArtifactFormat) : null;
        }

        @Override
        public String getObjectType() {
            return artifactResult != null ? getUrlProperty(artifactResult, "ofType") : null;
        }

        @Override
        public String getArtifactIdentifier()
        {
            return artifactResult != null ? getStringProperty(artifactResult, RRMType.WellKnownAttributeDefinition.Identifier) : null;
        }

        @Override
        public String getArtifactName()
        {
    		return artifactResult != null ? getStringProperty(artifactResult, RRMType.WellKnownAttributeDefinition.Title) : null;
        }

        @Override
        public String getModule()
        {
    		return artifactResult != null ? getUrlProperty(artifactResult, "module") : null;
        }

        @Override
        public String getModuleName()
        {
    		return artifactResult != null ? getStringProperty(artifactResult, "moduleTitle") : null;
        }

        @Override
        public String getArtifactResourceUri()
        {
            // In the artifacts query, ?resource binds the artifact itself, so here it gives the
            // artifact URI, while the same name in commentResult gives the comment URL.
            return artifactResult != null ? getUrlProperty(artifactResult, "resource") : null;
        }

        @Override
        public String getArtifactWrappedResourceMimeType() {
            return artifactResult != null ? getStringProperty(artifactResult, RRMWrapperResource.wrappedResourceMimeType.getLocalName()) : null;
        }

        @Override
        public String getCommentUrl()
        {
    		// The comment URL comes from the comment row's resource binding; it becomes the link
    		// href that populateAdditional uses to retrieve and merge.
    		return getUrlProperty(commentResult, "resource");
        }

        @Override
        public String getUpdated()
        {
        	// The update time comes from the comment row, so it reflects when the comment changed,
        	// not the artifact.
        	return getStringProperty(commentResult, RRMType.WellKnownAttributeDefinition.ModifiedOn);
        }

        @Override
        public String getConfiguration()
        {
    		return artifactResult != null ? getUrlProperty(artifactResult, "conf") : null;
        }

    }

    /**
     * Each row becomes a partial entry; populateAdditional must run afterwards to add the author,
     * title and comment body.
     */
    @Override
	public CommentEntry createEntry(String projectURL, Result result)
	{
		return createPartialEntry(projectURL, new QueryResultCreateCommentEntryHelper(result));
	}

    /**
     * Used when comment rows and artifact rows come from separate queries; a null artifactResult
     * still yields an entry with the comment URL and update time set.
     */
    @Override
    public CommentEntry createEntryMergingResults(String projectURL, Result commentResult, Result artifactResult) {
        return createPartialEntry(projectURL, new QueryResultCreateCommentEntryHelper2(commentResult, artifactResult));
    }


}
