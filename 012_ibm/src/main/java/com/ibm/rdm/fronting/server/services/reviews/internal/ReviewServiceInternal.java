package com.ibm.rdm.fronting.server.services.reviews.internal;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.util.ResourceUtils;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.CommonMessages;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.diff.IRDFPropertyValueChange;
import com.ibm.rdm.fronting.server.common.diff.IResourceDiffDescriptor;
import com.ibm.rdm.fronting.server.common.diff.IResourceDiffService;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.Foaf;
import com.ibm.rdm.fronting.server.common.jena.core.JFSFoundationVocabulary;
import com.ibm.rdm.fronting.server.common.jena.core.RRMReviews;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.reviews.ParticipantResult;
import com.ibm.rdm.fronting.server.common.reviews.ParticipantResultDiffService;
import com.ibm.rdm.fronting.server.common.reviews.ReviewApprovalNotificationBuilder;
import com.ibm.rdm.fronting.server.common.reviews.ReviewDiffService;
import com.ibm.rdm.fronting.server.common.reviews.ReviewNotification;
import com.ibm.rdm.fronting.server.common.reviews.ReviewRole;
import com.ibm.rdm.fronting.server.common.reviews.ReviewStatus;
import com.ibm.rdm.fronting.server.common.reviews.SAXParticipantResultResourceHandler;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.common.util.SAXParserUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.validation.IResourceChangeValidator;
import com.ibm.rdm.fronting.server.common.validation.ValidationError;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.http.IRestClient;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.DefaultValidatorsService;
import com.ibm.rdm.fronting.server.core.internal.IDoNothingInterface;
import com.ibm.rdm.fronting.server.core.internal.IValidatorsService;
import com.ibm.rdm.fronting.server.core.internal.InternalDomainServiceBase;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RRSRestServiceBase;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.request.bufferedContent.IHttpRepeatableContentProvider;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.ConflictException;
import com.ibm.rdm.fronting.server.exception.PreconditionFailedException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.mail.ISendMailService;
import com.ibm.rdm.fronting.server.services.mail.MailServiceUtil;
import com.ibm.rdm.fronting.server.services.process.internal.Member;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectContext;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.reviews.NamedReviewQuery;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.HttpClientUtil;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.rdm.fronting.server.util.IProjectAreaService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.BasicHttpEntity;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXException;

public class ReviewServiceInternal extends InternalDomainServiceBase {

	static private Log logger = LogFactory.getLog(ReviewServiceInternal.class);
	public final static String URL_PATH_RESULTS_SEGMENT = "results";
	private static final String FOAF_MBOX_MAILTO_PREFIX = "mailto:";

	private static final String RESULT_SLUG_PREFIX = "result_";

	/**
	 * One attempt plus up to this many retries on conflict.
	 */
	private static final int MAX_REVIEW_UPDATE_ATTEMPTS_ON_CONFLICT = 10;
	private static final int REVIEW_UPDATE_RETRY_MS_INTERVAL_ON_CONFLICT = 1000;

	@Override
	public boolean requiresLicenseCheck() {
		return true;
	}
	
	
	@Override
	public void doGetInternal(InternalHttpExecutionContext context) throws Exception {
		// Order matters: a named query on the collection URL would also match the aggregate check,
		// so the namedQuery parameter is tested first.
		if (isNamedReviewQueryRequest(context)) {
			context.setServiceName("getNamedQueryReviews");
			getReviewFromNamedQuery(context);
			context.getResponse().setHeader("Content-Type", HttpContentTypes.RdfXml.getMimeType());
		} else if (isAggregateReviewRequest(context)) {
			context.setServiceName("getAggregateReviews");
			getReviews(context);
			context.getResponse().setHeader("Content-Type", HttpContentTypes.RdfXml.getMimeType());
		} else if (isAggregateParticipantResultsRequest(context)){
			context.setServiceName("getAggregateParticipantResults");
			getParticipantResults(context);
			context.getResponse().setHeader("Content-Type", HttpContentTypes.RdfXml.getMimeType());		} else {

			// Single resource: read from storage, rewrite the subject to the request URI, and pass
			// the response through.
			String uri = context.getRequest().getRequestLine().getUri();
			String loc = getStorageLocation(uri);
			IServiceResponse response = IStorageService.RETRIEVE.create(context.getStorageParams().setURI(loc)).execute();
			transformEntity(response, context, uri);

			RRSRestServiceBase.passthru(response, context.getResponse());
		}
	}

	private void transformEntity(IServiceResponse response, InternalHttpExecutionContext context, String requestURI) {

		//The actual content is stored in JFS with relative URI, but is requested with an absolute URI, we need to transform the returned content to have the absolute URI in it

		try {
			// Falls back to RDF/XML when storage sends no content type.
			Optional<String> contentTypeHeader = Optional.fromNullable(response.getContentType());
			String contentType = contentTypeHeader.or(HttpContentTypes.RdfXml.getMimeType());
			Model reviewModel = (Model)response.getAdapter(Model.class);

			String storageLocation = response.getServerPathURI();


			Resource resource = reviewModel.getResource(storageLocation);

			ResourceUtils.renameResource(resource, requestURI);

			//serialise the end result strategy to byte array
			byte[] byteArray = transformModelToBytes(reviewModel,requestURI, true);

			//We are transforming the content, so set the content type and size of the resource
			BasicHttpEntity outEntity = new BasicHttpEntity();
			outEntity.setContent(new ByteArrayInputStream(byteArray));
			outEntity.setContentType(contentType);
			context.getResponse().setEntity(outEntity);
			// The body was replaced, so the length is set from the new bytes.
			context.getResponse().setHeader("Content-Length", (new StringBuilder().append(byteArray.length).toString()));

		} catch (Exception e) {
			// propagate always throws; checked exceptions leave as RuntimeException.
			Throwables.propagate(e);
		}
	}


	private byte[] transformModelToBytes(Model reviewModel, String requestUri, boolean toURI) {
		try {

			if (!toURI) {
				Resource resource = reviewModel.getResource(requestUri);

				if (resource != null) {
					ResourceUtils.renameResource(resource, "");
				}
			}

			//serialise the end result strategy to byte array
			byte[] serializeModelToUTF8 = RDFWriterUtil.serializeModelToUTF8(reviewModel, "");
			return serializeModelToUTF8;
		}
		catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}




	@Override
	public void doHeadInternal(InternalHttpExecutionContext context) throws Exception{
		// Aggregate HEAD has no body. It rejects a 401 already on the response and otherwise
		// reports 200 with RDF/XML.
		if ( isAggregateReviewRequest(context) || isAggregateParticipantResultsRequest(context) ){
			HttpResponse jfsResponse = context.getResponse();
			if ((jfsResponse != null) && (jfsResponse.getStatusLine()
					.getStatusCode() == 401)) {

				throw new RRSException(jfsResponse);

			}
			jfsResponse.addHeader("Content-Type", HttpContentTypes.RdfXml.getMimeType());
			jfsResponse.setStatusCode(200);
		}else{
			String uri = context.getRequest().getRequestLine().getUri();
			String storageURI = getStorageLocation(uri);
			IServiceResponse response = IStorageService.CHECK.create(context.getStorageParams().setURI(storageURI)).execute();
			RRSRestServiceBase.passthru(response, context.getResponse());		
		}
	}

	@Override
	public void doPostInternal(InternalHttpExecutionContext context) throws Exception{

		HttpRequest frontingServerRequest = context.getRequest();
		// A request without a Content-Type header fails here with a NullPointerException.
		String contentType = frontingServerRequest.getFirstHeader("Content-Type").getValue();

		HttpEntityEnclosingRequest egram = (HttpEntityEnclosingRequest)frontingServerRequest;

		byte[] createdResourceBytes = StreamUtil.toBytes(egram.getEntity().getContent());

		// Need to normalise content locations
		Model updatedReviewModel = initialiseRRMModel();

		// Need to get the URL that the CreatedReview will be known as, so put it into the model as the baseURI.
		// model.  Sparql queries for existing reviews will return RRS URLs, so make the new unsaved
		// one have the same URL so that if we need to compare resources, then we can.
		String requestURI = RequestUtils.getBaseUri(context.getRequest().getRequestLine().getUri(), true);
		// The Content-Type header can contain parameters, the first segment is the mimetype
		String[] contentTypeSegments = contentType.split(";");
		// Drops the parameters. For example "type/x;charset=utf-8" gives "type/x".
		String contentTypeSegment = contentTypeSegments[0];

		// A null language makes Jena parse as RDF/XML. Relative URIs resolve against requestURI.
		updatedReviewModel.read(new ByteArrayInputStream(createdResourceBytes), requestURI, null);

		IResourceDiffService diffService = getDiffServiceForContentType(contentType);

		if (null != diffService){

			// Describe the created resource as a set of changes so it can be validated and applied like an update
			IResourceDiffDescriptor resourceDiffs = diffService.getCreationDescriptor(updatedReviewModel);
			validateResourceDiffs(context, requestURI, resourceDiffs);
			applyServerSideUpdatesToRelatedResources(context, updatedReviewModel, requestURI, contentType, resourceDiffs);
		}

		// Renames the subject to "" so the resource is stored with a relative URI. transformEntity
		// turns it back into the absolute request URI on GET.
		Resource resource = updatedReviewModel.getResource(requestURI);
		if (null != resource){
			ResourceUtils.renameResource(resource, "");
		}

		//Post to jfs
		String storageURI = new StringBuilder(String.valueOf(Config.getInstance().getJFSStorageUrl())).append(getServiceInfo(requestURI).getNamespace()).toString();
		StorageParams params = context.getStorageParams().init(new StorageParams());
		params.setModel(updatedReviewModel);
		params.setContentType(contentType);
		// This is the name on the server of the item when it gets saved
		params.setURI(storageURI);

		// Participant results get a deterministic name from review and participant.
		if (contentTypeSegment.equals(HttpContentTypes.RRCParticipantResult.getMimeType())){
			//need to generate a Hash for a slug
			generateUniqueSlugForResult(params, updatedReviewModel);
		}

		IServiceResponse response = IStorageService.CREATE.create(params).execute();

		RRSRestServiceBase.passthru(response, context.getResponse());

		// Storage returns a Location under the reviews collection. For results it is moved under
		// "results", e.g. ".../reviews/result_-42" becomes ".../reviews/results/result_-42".
		if (contentTypeSegment.equals(HttpContentTypes.RRCParticipantResult.getMimeType())){
			// We need to change "../server/reviews/34v4v4v45" to "../server/reviews/results/34v4v4v45"
			// --> first get the uri that has been assigned and find the slug name.
			String loc = context.getResponse().getFirstHeader("Location").getValue();
			String name = loc.substring(loc.lastIndexOf("/") + 1);
			// Now insert /results into the uri
			loc = loc.replace(name, new StringBuilder(URL_PATH_RESULTS_SEGMENT).append("/").append(name).toString());
			context.getResponse().setHeader("Location", loc);
		}
		return;
	}

	/**
	 * Initalise a RRM model with the standard namespaces.
	 * @return a model initialised with rrm, jfs, dc and dcterms namespaces.
	 */
	public static Model initialiseRRMModel() {
		Model rrmModel = ModelFactory.createDefaultModel();
		PrefixMapping rrmPrefixMapping = rrmModel.setNsPrefix(XmlNamespaces.RRMBase.getPrefix(), XmlNamespaces.RRMBase.getURL());
		PrefixMapping jfsPrefixMapping = rrmModel.setNsPrefix(XmlNamespaces.Jfs.getPrefix(), XmlNamespaces.Jfs.getURL());
		PrefixMapping dcTermsPrefixMapping = rrmModel.setNsPrefix(XmlNamespaces.DcTerms.getPrefix(), DCTerms.getURI());
		PrefixMapping dcPrefixMapping = rrmModel.setNsPrefix(XmlNamespaces.Dc.getPrefix(), DC.getURI());
		rrmModel.setNsPrefixes(dcPrefixMapping);
		rrmModel.setNsPrefixes(dcTermsPrefixMapping);
		rrmModel.setNsPrefixes(rrmPrefixMapping);
		rrmModel.setNsPrefixes(jfsPrefixMapping);
		return rrmModel;
	}
	@Override
	public void doPutInternal(InternalHttpExecutionContext context) throws Exception{


		HttpRequest frontingServerRequest = context.getRequest();
		HttpResponse frontingServerResponse = context.getResponse();

		String requestURI = RequestUtils.getRequestURI(frontingServerRequest);

		String name = requestURI.substring(requestURI.lastIndexOf("/") + 1);

		String contentType = frontingServerRequest.getFirstHeader("Content-Type").getValue();

		HttpEntityEnclosingRequest egram = (HttpEntityEnclosingRequest)frontingServerRequest;

		String updatedContent = StreamUtil.inputStreamToString(egram.getEntity().getContent());

		byte[] updatedresourceBytes = updatedContent.getBytes(CharSet.Utf8.getJavaNioCanonicalForm());

		//Fetch current file from JFS
		String updateURL = new StringBuilder(String.valueOf(Config.getInstance().getJFSStorageUrl())).append(getServiceInfo(requestURI).getNamespace()).append("/").append(name).toString();

		IServiceResponse jfsStorageResponse = null;

		StorageParams params = context.getStorageParams().init(new StorageParams());

		/* Build the project Context using required informations */
		ProjectContext projectContext = new ProjectContext(frontingServerRequest);

		// Permissions are checked on the raw body before anything is read from or written to
		// storage.
		checkPermissions(context, projectContext, updatedresourceBytes);

		// Need to normalise content locations
		Model updatedReviewModel = initialiseRRMModel();
		// Need to get the URL that the updated Review will be known as, so put it into the model as the baseURI.
		// model.  Sparql queries for existing reviews will return RRS URLs, so make the updated/updated one have
		// the same URL so that if we need to compare resources, then we can.
		String baseUri = RequestUtils.getBaseUri(context.getRequest().getRequestLine().getUri(), false);

		updatedReviewModel.read(new ByteArrayInputStream(updatedresourceBytes), baseUri);

		IResourceDiffService diffService = getDiffServiceForContentType(contentType);

		// Compute the differences between the stored resource and the updated one
		IResourceDiffDescriptor resourceDiffs = getResourceDiffs(context, updateURL,
				updatedReviewModel, diffService);

		validateResourceDiffs(context, requestURI, resourceDiffs);

		// Apply the server side updates to related resources (like the associated review of a participant result)
		applyServerSideUpdatesToRelatedResources(context, updatedReviewModel, requestURI, contentType, resourceDiffs);

		// Apply the server side updates to the updated resource itself
		applyServerSideResourceChangesToTheUpdatedResource(context, updatedReviewModel, requestURI, contentType, resourceDiffs);
		// Serialise again if changes have been made (either client or server-side)
		updatedresourceBytes = transformModelToBytes(updatedReviewModel, requestURI, false);
		// Now update using the selected ETag that was passed in.
		Header ifMatchHeader = frontingServerRequest.getFirstHeader("If-Match");

		params
		.setURI(updateURL)
		.setStream(StreamUtil.toStream(updatedresourceBytes))
		.setContentType(contentType);

		// The client's ETag is forwarded, so storage can reject an update based on a stale copy.
		// Without If-Match no ETag is sent.
		if(ifMatchHeader != null){
			String eTag = ifMatchHeader.getValue();
			if (eTag != null) {
				params.setIfMatches(eTag);
			}
		}

		jfsStorageResponse = IStorageService.UPDATE.create(params).execute();


		// Need to pass this response back to the client
		RRSRestServiceBase.passthru(jfsStorageResponse, frontingServerResponse);

		// The client sees the fronting URI, not the storage location.
		frontingServerResponse.setHeader("Location", requestURI);

		Header contentLocation = frontingServerResponse.getFirstHeader("Content-Location");
		if (contentLocation != null) {
			String normalised = HttpClientUtil.normaliseContentLocation(requestURI, contentLocation.getValue());
			frontingServerResponse.setHeader("Content-Location", normalised);
		}

		// Runs only after storage has accepted the update. The mails come from the client's diff,
		// which does not include a status change made by the server.
		sendReviewUpdateNotification(context, resourceDiffs);

	}

	/**
	 * A missing validator means no check. Error messages are joined with no separator into one
	 * forbidden-method exception.
	 */
	private void validateResourceDiffs(InternalHttpExecutionContext context, String requestURI,
			IResourceDiffDescriptor resourceDiffs) throws Exception, RRSException {
		//Validate Change 
		IValidatorsService validatorsService = new DefaultValidatorsService();
		IResourceChangeValidator validator = validatorsService.getValidatorForResourceChanges(context,getServiceInfo(requestURI),resourceDiffs);
		if(validator != null){
			List<ValidationError> errors = validator.validateChanges(resourceDiffs);
			if(errors.size()>0){
				StringBuilder errorMsgBuilder = new StringBuilder();
				for(ValidationError validationError: errors){
					errorMsgBuilder.append(validationError.getMessage());
				}
				throw RRSException.newMethodForbiddenException(errorMsgBuilder.toString());
			}
		}
	}

	/**
	 * <p>
	 * Creates a unique slug for the result using the review name and the
	 * creating participant. Creates an index by converting the hash of the
	 * combined string to a string. Adds it to a prefix to force a string that
	 * is a non-number.
	 * </p>
	 * 
	 * @param params storage parameters that receive the slug as name
	 * @param updatedReviewModel model of the participant result
	 * @throws Exception
	 */
	private void generateUniqueSlugForResult(StorageParams params, Model updatedReviewModel) throws Exception {
		// get associated review name + participant that creates it

		// get resource in the particpant result
		NodeIterator nodeIter = updatedReviewModel.listObjectsOfProperty(RRMReviews.associatedReview);
		if (!nodeIter.hasNext()) {
			throw new IllegalArgumentException(RRSNLS.getNLS(ServerMessages.class).Reviews_Error_ParticpantResult_No_Associated_Review);
		}
		// Only the first associatedReview value is used. The slug is the text after the last "/".
		String reviewUrl = nodeIter.nextNode().toString();
		// Assume that the Uri ends with the slug 
		String name = reviewUrl.substring(reviewUrl.lastIndexOf("/") + 1);
		// include participant

		// get resource in the particpant result
		nodeIter = updatedReviewModel.listObjectsOfProperty(RRMReviews.hasParticipant);
		if (!nodeIter.hasNext()) {
			throw new IllegalArgumentException(RRSNLS.getNLS(ServerMessages.class).Reviews_Error_ParticpantResult_No_Associated_Review);
		}
		// Only the first hasParticipant value is used.
		String participantUrl = nodeIter.nextNode().toString();

		// Same review slug plus participant URL always gives the same name. For example, if the
		// hash of name + participantUrl is -42, the slug is "result_-42". The prefix keeps the
		// name non-numeric even for a negative hash.
		String resultHash = new StringBuilder(RESULT_SLUG_PREFIX).append(Integer.toString(new StringBuilder(name).append(participantUrl).toString().hashCode())).toString();;

		params.setName(resultHash);

	}

	private void applyServerSideUpdatesToRelatedResources(InternalHttpExecutionContext context, Model updatedReviewModel, String requestURI,
			String contentType, IResourceDiffDescriptor diffs) throws Exception {

		Iterable<? extends IRDFPropertyValueChange> changes = diffs.getChanges(IRDFPropertyValueChange.class);

		for (IRDFPropertyValueChange propertyChange : changes) {
			// Checked per change. Only participant result diffs update related resources; review
			// diffs fall through.
			if (RRMReviews.participantResultClass.getURI().equals(diffs.getResourceTypeUri())) {
				handleResultUpdate(context, updatedReviewModel, requestURI, propertyChange);
			}
		}
	}

	private void applyServerSideResourceChangesToTheUpdatedResource(InternalHttpExecutionContext context, Model updatedReviewModel, String requestURI,
			String contentType, IResourceDiffDescriptor resourceDiffs) throws Exception {

		// Sometimes the requestURI has /results on it and Resource lookups will fail
		// if it does, then strip if off
		requestURI  = getNormalizedResultUri(context, requestURI);
		if (RRMReviews.reviewClass.getURI().equals(resourceDiffs.getResourceTypeUri())) {
			updateReviewModelCompletedState(requestURI, updatedReviewModel, updatedReviewModel.getResource(requestURI));
		}
	}

	/**
	 * Sometimes the requestURI has /results on it and Resource lookups will fail if it does, then strip if off	 
	 * @param context
	 * @param requestURI
	 * @return possibly modified Uri
	 * @throws MalformedURLException
	 */
	private String getNormalizedResultUri(InternalHttpExecutionContext context, String requestURI) throws MalformedURLException {
		String frontingAppContextPath = getFrontingUrlContextPath(context);
		String path = getRequestPathFromContext(context);
	
		// Removes the fronting context path. For example, with a front URL path "/rm",
		// "/rm/reviews/results/x" becomes "/reviews/results/x".
		path = path.replace(frontingAppContextPath, "");
		String[] pathSegments = path.split("/");
		// "/reviews/results/x" splits into "", "reviews", "results", "x", so a single result has
		// exactly 4 segments.
		if (pathSegments.length == 4
				&&
				RRCConstants.Service.Reviews.getName().equals(pathSegments[1]) 
				&& "results".equals(pathSegments[2])) {
			// Rewrites every "/results" in the URI.
			requestURI = requestURI.replace("/results", "");
			
		}
		return requestURI;
	}
	
	/**
	 * If the isDone value of the participant result changed, then update the
	 * representation of the associated Review resource in JFS. If there is an
	 * ETag conflict, the update of the review is retried.
	 * 
	 * @param context
	 * @param reviewApprovalModel
	 * @param requestURI
	 * @param propertyChange
	 * @throws IOException
	 * @throws Exception
	 * @throws RRSException
	 */
	private void handleResultUpdate(InternalHttpExecutionContext context, Model reviewApprovalModel, String requestURI, IRDFPropertyValueChange propertyChange)
			throws IOException, Exception, RRSException {
		// Only an isDone change on a result affects the review; other property changes pass
		// through untouched.
		if (propertyChange.getPropertyUri().equals(RRMReviews.isDone.getURI())) {

			// Get Review: this is the resource that needs updating
			Resource updatedResultResource = reviewApprovalModel.getResource(requestURI);
			// A result without associatedReview fails here with a NullPointerException.
			Statement assocReviewStmt = updatedResultResource.getProperty(RRMReviews.associatedReview);
			String associatedReviewUrl = assocReviewStmt.getObject().toString();

			// A null or non-"true" value counts as false.
			boolean updatedIsDoneValue = Boolean.parseBoolean(propertyChange.getTo());

			updateReviewBasedOnResultSetToDone(updatedIsDoneValue, context, updatedResultResource, associatedReviewUrl);

		}
	}

	/**
	 * Update the review with the updated isDone value
	 * from the result update. If there is an ETag conflict on the update, then
	 * wait a period of time, and try again. If it still fails, then it will keep retrying
	 * a max of MAX_REVIEW_UPDATE_ATTEMPTS_ON_CONFLICT times.
	 * 
	 * @param updatedIsDoneValue
	 * @param context
	 * @param updatedResultResource
	 * @param associatedReviewUrl
	 * @throws Exception
	 * @throws RRSException
	 * @throws IOException
	 */
	private void updateReviewBasedOnResultSetToDone(boolean updatedIsDoneValue, InternalHttpExecutionContext context, Resource updatedResultResource,
			String associatedReviewUrl) throws Exception, RRSException, IOException {

		// Tries the review update once and retries only on a 409 conflict or 412 precondition
		// failure; any other RRSException, and any other exception, leaves at once. Each attempt
		// reads the review and its ETag again, so a retry works on the latest stored version. With
		// the constants as they are this makes at most 11 attempts and 10 pauses of 1000 ms, about
		// 10 seconds on the request thread. If every retry still conflicts, the method returns
		// normally and the review keeps its stored state.
		try {
			// try once without a delay
			attemptReviewUpdateInJfs(updatedIsDoneValue, context, updatedResultResource, associatedReviewUrl);
			// success ==> no more attempts
			return;
		}
		catch (RRSException e) {
			if (e instanceof ConflictException || e instanceof PreconditionFailedException) {
				// continue: we need to retry here.
			}
			else {
				// other errors won't change ==> no more attempts
				throw e;
			}
		}

		// first attempt failed on a 409/412, so we'll enter a retry loop
		boolean done = false;

		// Starts at 1 to count the attempt above. The loop runs while attempts is 1 to 10, so it
		// makes 10 more tries.
		int attempts = 1; // we take one attempt before going into the retry
		// loop
		do {
			try {
				logger.debug(String.format("Review Update Conflict while updating associated result: attempt %d, retrying ...", attempts)); //$NON-NLS-1$

				Thread.sleep(REVIEW_UPDATE_RETRY_MS_INTERVAL_ON_CONFLICT);

				attemptReviewUpdateInJfs(updatedIsDoneValue, context, updatedResultResource, associatedReviewUrl);

				// If we got here, the update succeeded.
				done = true;

			}
			catch (RRSException e2) {
				if (e2 instanceof ConflictException || e2 instanceof PreconditionFailedException) {
					// continue: we need to retry here.
				}
				else {
					throw e2;
				}
			}
			finally {
				// Counts success too; the loop then ends through done, not through the limit.
				attempts++;
			}
		} while (!done && attempts <= MAX_REVIEW_UPDATE_ATTEMPTS_ON_CONFLICT);
	}

	/**
	 * Attempt to update the JFS representation of a Review with the isDone
	 * value of the result's participant, and its completed state.
	 * 
	 * @param updatedIsDoneValue
	 * @param context
	 * @param updatedResultResource
	 * @param associatedReviewUrl
	 * @return the storage response of the review update
	 * @throws Exception
	 * @throws RRSException
	 * @throws IOException
	 * @throws UnsupportedEncodingException
	 */
	private IServiceResponse attemptReviewUpdateInJfs(boolean updatedIsDoneValue, InternalHttpExecutionContext context, Resource updatedResultResource, String associatedReviewUrl)
			throws Exception, RRSException, IOException, UnsupportedEncodingException {
		// Contributor values may be encoded differently in the review and in the result,
		// so users are matched by the last segment of their Urls.

		// contributor of Result (participant name)
		Statement resultParticipantProperty = updatedResultResource.getProperty(RRMReviews.hasParticipant);
		String resultParticipantUrl = resultParticipantProperty.getObject().toString();

		Model associatedReviewModel = RRMReviews.initialiseRRMModel();

		String reviewJfsLocation = getStorageLocation(associatedReviewUrl);

		IServiceResponse jfsResponse = null;
		String etag = null;

		// get the review -- need to get content and create model
		StorageParams params = context.getStorageParams().init(new StorageParams());

		// GET review from JFS
		jfsResponse = IStorageService.RETRIEVE.create(params.setURI(reviewJfsLocation)).execute();
		// The review PUT below is conditional on this ETag. A missing ETag raises a
		// RuntimeException, which is not an RRSException, so the caller does not retry it.
		etag = jfsResponse.getEtag();
		if (etag == null) {
			throw new RuntimeException("No etag returned from Review request on JFS Storage."); //$NON-NLS-1$
		}

		InputStream stream = (InputStream) jfsResponse.getAdapter(InputStream.class);
		associatedReviewModel.read(stream, associatedReviewUrl);

		// need model of associated Review from JFS
		Resource associatedReviewResource = associatedReviewModel.getResource(associatedReviewUrl);

		// need to find ReviewParticipant based on matching against contributor
		StmtIterator hasParticipantProps = associatedReviewResource.listProperties(RRMReviews.hasParticipant);

		// Every participant whose contributor matches is updated; there is no break, so duplicate
		// entries for one user all get the value. A participant without dc:contributor fails with
		// a NullPointerException.
		while (hasParticipantProps.hasNext()) {
			Statement hasParticipantProp = hasParticipantProps.nextStatement();
			Resource participantInfoResource = hasParticipantProp.getResource();
			Statement contributorProperty = participantInfoResource.getProperty(DC.contributor);
			String contributorUrl = contributorProperty.getObject().toString();

			// update the isDone value of the matching participant
			if (areUsersEqual(contributorUrl, resultParticipantUrl)) {
				Statement isDoneProperty = participantInfoResource.getProperty(RRMReviews.isDone);
				if (isDoneProperty == null) {
					// Stored as a plain string literal "true" or "false". The active-tasks query
					// compares ?isDone with the plain literal "false", so it depends on this form.
					participantInfoResource.addProperty(RRMReviews.isDone, String.valueOf(updatedIsDoneValue));
				} else {
					isDoneProperty.changeObject(String.valueOf(updatedIsDoneValue));
				}
			}

		}

		updateReviewModelCompletedState(associatedReviewUrl, associatedReviewModel, associatedReviewResource);

		byte[] modelContentBytes = transformModelToBytes(associatedReviewModel, associatedReviewUrl, false);

		IServiceResponse jfsPutReviewResponse = null;
		StorageParams putParams = params.init(new StorageParams());

		putParams.setURI(reviewJfsLocation).setStream(StreamUtil.toStream(modelContentBytes)).setContentType(HttpContentTypes.RRCReview.getMimeType());

		// A concurrent change to the review makes storage reject this PUT with a conflict or
		// precondition failure, which starts the retry loop in updateReviewBasedOnResultSetToDone.
		putParams.setIfMatches(etag);
		jfsPutReviewResponse = IStorageService.UPDATE.create(putParams).execute();
		return jfsPutReviewResponse;
	}

		/**
		 * Performs an equality test on two user Urls by extracting the last segment
		 * and comparing them.
		 * 
		 * @param user1
		 * @param user2
		 * @return true if the last segments of each user Url are the same, false
		 *         otherwise.
		 */
		private boolean areUsersEqual(String user1, String user2) {
			URIUtil.ParsedURI parse1 = URIUtil.parse(user1);
			URIUtil.ParsedURI parse2 = URIUtil.parse(user2);
	
			// nullToEmpty applies only to the first value. A null last segment on the right never
			// equals "", so two URLs with no last segment never match.
			return Strings.nullToEmpty(parse1.toLastSegment()).equals(parse2.toLastSegment());
		}

	/**
	 * Recomputes the review status from its mandatory participants. The review must carry
	 * rrm:reviewStatus, or this line fails with a NullPointerException. Finalized is terminal and
	 * is left alone. Done and neither Complete nor Draft moves to Complete (for example Started,
	 * Paused or In Progress). Not done and Complete moves back to Started. Draft never changes
	 * here.
	 */
	private void updateReviewModelCompletedState(String associatedReviewUrl, Model associatedReviewModel, Resource reviewResource) throws UnsupportedEncodingException {
		String currentReviewStatusString = reviewResource.getProperty(RRMReviews.reviewStatus).getString();
		// Check what the review status is.  A Finalized state should
		// _never_ be changed _ever_ (it is a terminal state).
		ReviewStatus currentReviewStatus = ReviewStatus.parseString(currentReviewStatusString);
		if (ReviewStatus.Finalized == currentReviewStatus) {
			// too late, it has been Finalized.
			return;
		}

		// Check if all required reviewer/approvers isDone == true
		boolean isReviewDone = true;
		StmtIterator hasParticipantProps = reviewResource.listProperties(RRMReviews.hasParticipant);
		while (hasParticipantProps.hasNext()) {
			Statement hasParticipantProp = hasParticipantProps.nextStatement();
			Resource participantInfoResource = hasParticipantProp.getResource(); // ReviewParticipant
			// A ReviewRole should be defined on the participant, ignore it if there isn't
			if(!participantInfoResource.hasProperty(RRMReviews.reviewRole)) {
				continue;
			}

			Statement particpantRoleProp = participantInfoResource.getProperty(RRMReviews.reviewRole);
			// toString on a literal keeps a language tag or datatype suffix, so only a plain
			// literal equal to the role text counts as mandatory. The same applies to the isDone
			// value parsed below.
			String reviewRole = particpantRoleProp.getObject().toString();
			if (reviewRole.equals(ReviewRole.Approver.getText()) 
					|| 
					reviewRole.equals(ReviewRole.RequiredReviewer.getText())) {
				// This participant is mandatory ( Approver or RequiredReviewer)
				if (!participantInfoResource.hasProperty(RRMReviews.isDone)) {
					// isDone MUST be defined			
					isReviewDone = false;
					break;
				}
				Statement isDoneProperty = participantInfoResource.getProperty(RRMReviews.isDone);
				String isDoneValue = isDoneProperty.getObject().toString();
				// parseBoolean returns true only for "true" in any letter case; any other text
				// counts as not done.
				boolean isParticipantDone = Boolean.parseBoolean(isDoneValue);  
				if (!isParticipantDone) {
					// This particiapnt has not completed the review
					isReviewDone = false;
					break;
				}
			}

			// Checked. isReviewDone has not been changed, so we are true or set to 
			// false: keep checking
		}

		// update review status based on whether the review tasks are all complete.
		if (isReviewDone && currentReviewStatus != ReviewStatus.Complete && currentReviewStatus != ReviewStatus.Draft) {
			// Don't change to Complete from Draft
			reviewResource.getProperty(RRMReviews.reviewStatus).changeObject(ReviewStatus.Complete.getText());
		} else {
			if (!isReviewDone) {	
				// A Complete review goes back to Started
				if (currentReviewStatus == ReviewStatus.Complete) {
					reviewResource.getProperty(RRMReviews.reviewStatus).changeObject(ReviewStatus.Started.getText());	
				}
			}
		}
	}

	@Override
	public void doDeleteInternal(InternalHttpExecutionContext context) throws Exception {

		HttpRequest frontingServerRequest = context.getRequest();

		String requestURI = RequestUtils.getRequestURI(frontingServerRequest);
		// Convert the request uri to a jfs server uri
		if(-1 != requestURI.indexOf('/' + URL_PATH_RESULTS_SEGMENT))
		{
			requestURI = requestURI.replace('/' + URL_PATH_RESULTS_SEGMENT, "");
		}
		else
		{
			// Only whole reviews send a notification. It must run before the DELETE because it
			// reads the stored review to find recipients.
			sendReviewDeleteNotification(context);
		}
		frontingServerRequest.setHeader("Request-URI", requestURI);

		String uri = context.getRequest().getRequestLine().getUri();
		String storageLoc = getStorageLocation(uri);		
		StorageParams params = context.getStorageParams();

		params.setURI(storageLoc);
		IServiceResponse response = IStorageService.DELETE.create(params).execute();

		RRSRestServiceBase.passthru(response, context.getResponse());
		return;
	}

	
	private void sendReviewUpdateNotification(InternalHttpExecutionContext context, IResourceDiffDescriptor reviewDiffs) throws Exception{
		//Get current user
		IProjectAreaService projectAreaSrervice = (IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class);
		String currentUser = projectAreaSrervice.getCurrentUser(context);

		//create Notification
		List<ReviewNotification> notifications = ReviewApprovalNotificationBuilder.buildNotification(reviewDiffs,currentUser);
		for(ReviewNotification reviewNotification:notifications){
			createAndSendMail(context,reviewNotification);
		}

		return;
	}
	

	private void sendReviewDeleteNotification(InternalHttpExecutionContext context) throws Exception {
		HttpRequest frontingServerRequest = context.getRequest();

		String requestURI = RequestUtils.getRequestURI(frontingServerRequest);

		String name = requestURI.substring(requestURI.lastIndexOf("/") + 1);
		//Fetch current file from JFS
		String updateURL = new StringBuilder(String.valueOf(Config.getInstance().getJFSStorageUrl())).append(getServiceInfo(requestURI).getNamespace()).append("/").append(name).toString();
		
		final IResourceDiffService diffService = getDiffServiceForContentType(HttpContentTypes.RRCReview.getMimeType());
		
		// With no updated model, the stored review is compared with itself, so the descriptor
		// describes the review as it stands.
		final IResourceDiffDescriptor resourceDiffs = getResourceDiffs(context, updateURL, null, diffService);
	 

		//create Notification
		List<ReviewNotification> notifications = ReviewApprovalNotificationBuilder.buildReviewDeletedNotification(resourceDiffs);

		for(ReviewNotification reviewNotification:notifications){
			createAndSendMail(context,reviewNotification);
		}

	}

	/**
	 * Fetches a review from JFS and computes the differences to the updated model.
	 * If no updated model is given, the stored review is compared with itself.
	 * 
	 * @param context
	 *        InternalHttpExecutionContext to provide context and HTTP parameter
	 *        information
	 * @return the differences between the stored and the updated review
	 * @throws Exception
	 */
	private IResourceDiffDescriptor getResourceDiffs(InternalHttpExecutionContext context, final String updateURL,
			Model updatedReviewModel, final IResourceDiffService diffService) throws Exception {
		byte[] currentReviewBytes = (byte[]) null;
		IServiceResponse currentReviewJFSResponse = null;

		StorageParams params = context.getStorageParams().init(new StorageParams());
		currentReviewJFSResponse = IStorageService.RETRIEVE.create(params.setURI(updateURL)).execute();
		currentReviewBytes = StreamUtil.inputStreamToString((InputStream) currentReviewJFSResponse.getAdapter(InputStream.class)).getBytes(CharSet.Utf8.getJavaNioCanonicalForm());

		// Need the URI that this local file will be known as, so put it into the model as the baseURI
		String requestURI = RequestUtils.getRequestURI(context.getRequest());
		Model currentReviewModel = initialiseRRMModel();

		currentReviewModel.read(new ByteArrayInputStream(currentReviewBytes), requestURI, null);
		
		// The stored bytes are parsed a second time into a separate model, so the two models share
		// no state.
		if (updatedReviewModel == null){
			updatedReviewModel = initialiseRRMModel();			
			String baseUri = RequestUtils.getBaseUri(context.getRequest().getRequestLine().getUri(), false);
			updatedReviewModel.read(new ByteArrayInputStream(currentReviewBytes), baseUri);
		}
		IResourceDiffDescriptor reviewDiffs = diffService.getDiffDescriptor(currentReviewModel,
				updatedReviewModel);
		return reviewDiffs;
	}


	private void createAndSendMail(InternalHttpExecutionContext context,
			ReviewNotification notification) throws Exception {
		String messageSubject = notification.getSubject();
		String messageContent = notification.getContent();
		List<String> messageRecipients = notification.getRecipients();

		String owner = notification.getOwner();
		boolean ccOwner = false;
		// The owner is added to the notification's own recipient list and marked for cc only when
		// not already a recipient.
		if (owner!=null){
			if(!messageRecipients.contains(owner)){
				ccOwner = true;
				messageRecipients.add(owner);
			}
		}
		List<String> recipientEmails = new ArrayList<String>();
		List<String> ccEmails = new ArrayList<String>();
		//Check that there are a list of recipients
		if (messageRecipients.size() == 0){
			StringBuilder msgBuilder = new StringBuilder();
			msgBuilder.append("[createAndSendMail]No Recipients for Notification:");
			msgBuilder.append(new StringBuilder("\nSubject:\n").append(messageSubject).toString());
			msgBuilder.append(new StringBuilder("\nContent:\n").append(messageContent).toString());
			logger.warn(msgBuilder.toString());
			return;
		}

		Model userModel = initialiseRRMModel();

		PrefixMapping foafMapping = userModel.setNsPrefix(XmlNamespaces.Foaf.getPrefix(), Foaf.getURI());
		userModel.setNsPrefixes(foafMapping);

		Model ownerModel = initialiseRRMModel();
		ownerModel.setNsPrefixes(foafMapping);

		//Bulk get the users from JFS
		List<IServiceRequest> multiRequests = new ArrayList<IServiceRequest>();
		for (String recipientUrl: messageRecipients){
			RestParams params = context.getRestParams().init(new RestParams());
			IServiceRequest isr = IRestClient.GET.create(params.setURI(recipientUrl));
			multiRequests.add(isr);
		}
		CoreParams coreParams = new CoreParams().setOauthToken(context.getOauthToken());

		// Users are fetched in one bulk call. A user that cannot be read is logged and skipped. A
		// failure of the whole bulk call is logged, and mailing goes on with whatever was read.
		try{
			List<IServiceExchange> exchanges = CoreServices.bulk(coreParams, multiRequests);
			for (IServiceExchange exchange: exchanges){
				IServiceRequest request = exchange.getRequest();
				String recipientUrl = ((RestParams) request.getParameters()).getURI().toString();
				try{
					IServiceResponse jfsGetResponse = exchange.getResponse();
					InputStream content = (InputStream)jfsGetResponse.getAdapter(InputStream.class);

					// The owner's profile goes to its own model only when cc'd, so its address
					// lands in ccEmails rather than recipientEmails.
					if(owner!=null &&  owner.equals(recipientUrl) && ccOwner) {
						ownerModel.read(content, recipientUrl, null);
					}else{
						userModel.read(content, recipientUrl, null);
					}	
				}catch (RRSException e){
					//User could not be found on JFS
					String msg = NLS.bind(RRSNLS.getNLS(ServerMessages.class).Reviews_Warn_Mail_Notifictaion_User_Not_Found_In_JFS, recipientUrl, e.getErrorCode());
					String str = e.getLocalizedMessage();
					msg = new StringBuilder(msg).append(": ").append(str).toString();
					logger.warn(msg);
				}
			}
		}catch (Exception e){
			//Unable to get users: Log the error
			logger.error(e);
		}

		// Takes every object in the user profiles that starts with "mailto:", not only foaf:mbox
		// values.
		NodeIterator mboxNodes = userModel.listObjects();
		while(mboxNodes.hasNext()){

			RDFNode node = mboxNodes.nextNode();
			String mbox = node.toString();
			if (mbox.startsWith(FOAF_MBOX_MAILTO_PREFIX)){
				// Removes every "mailto:" in the value, e.g. "mailto:a@b" gives "a@b".
				String mailAddress = mbox.replace(FOAF_MBOX_MAILTO_PREFIX, "");
				mailAddress = Member.decodeAsciiInEmailAddress(mailAddress);
				recipientEmails.add(mailAddress);
			}
		}

		if (ccOwner) {

			NodeIterator ownerMbox = ownerModel.listObjects();
			while (ownerMbox.hasNext()) {
				RDFNode node = ownerMbox.nextNode();
				String mbox = node.toString();
				if (mbox.startsWith(FOAF_MBOX_MAILTO_PREFIX)) {
					String mailAddress = mbox.replace(FOAF_MBOX_MAILTO_PREFIX, "");
					mailAddress = Member.decodeAsciiInEmailAddress(mailAddress);
					ccEmails.add(mailAddress);
				}
			}

		}

		Resource ownerResource;

		if (ccOwner) {
			ownerResource = ownerModel.getResource(notification.getOwner());
		} else {
			ownerResource = userModel.getResource(notification.getOwner());
		}

		// When foaf:name is present, the owner's name is appended to the body.
		Statement s = ownerResource.getProperty(Foaf.name);
		if (s != null) {
			String name = s.getString();
			messageContent += "<br>" + NLS.bind(RRSNLS.getNLS(CommonMessages.class).Review_Created_By, new String[] { name });
		}

		// Mail goes out only if at least one non-cc address was found; the owner alone is never
		// mailed.
		if (recipientEmails.size() > 0) {
			String message = MailServiceUtil.getSMTPContents(Member.getEmptyMember(), recipientEmails, ccEmails, messageSubject, messageContent);
			ISendMailService sendMailService = (ISendMailService) Activator.getInstance().getService(ISendMailService.class);

			try {
				RestParams mailParams = context.getRestParams().init(new RestParams());
				mailParams.setContentType(HttpContentTypes.TextPlain.getMimeType()).setStream(StreamUtil.stringToUTFByteStream(message));
				sendMailService.sendMail(mailParams, false);
			} catch (Exception e) {
				logger.error(e);
				throw new RuntimeException(e);
			}
		}

	}

	/**
	 * Always the reviews service, whatever the URI. Subclasses may override.
	 */
	protected RRCConstants.Service getServiceInfo(String requestURI) {
		return RRCConstants.Service.Reviews;
	}
	
	// METHODS RELATED TO AGGREGATE QUERIES
	
	private boolean isAggregateParticipantResultsRequest(InternalHttpExecutionContext context) throws MalformedURLException {
		// Matches "/reviews/results" and "/reviews/abc/results"; a single result
		// ".../reviews/results/x" does not match and goes to storage.
		String path = getRequestPathFromContext(context);
		return path.endsWith(URL_PATH_RESULTS_SEGMENT);
	}
	
	private boolean isNamedReviewQueryRequest(InternalHttpExecutionContext context) {
		HttpRequest incomingFrontServerRequest = context.getRequest();
		String requestURI = RequestUtils.getRequestURI(incomingFrontServerRequest);
		Map<String,String> queryParameters = RequestUtils.buildQueryParamsMap(requestURI);
		if (queryParameters.get("namedQuery") != null) {
			return true;
		}
		return false;
	}
	
	
	private void getReviewFromNamedQuery(InternalHttpExecutionContext context) throws Exception {

		HttpRequest incomingFrontServerRequest = context.getRequest();
		String requestURI = RequestUtils.getRequestURI(incomingFrontServerRequest);
		Map<String, String> queryParameters = RequestUtils.buildQueryParamsMap(requestURI);
		String namedQueryLiteral = queryParameters.get("namedQuery");
		//Got the literal now convert back into enum
		NamedReviewQuery namedQuery = NamedReviewQuery.findByLiteralValue(namedQueryLiteral);	

		// Note don't assume the resource context is the one that is on the current resource.  It might be that a block
		// of reviews was requested for another project area, so stamp _that_ into the query.
		IProjectAreaService projectAreaService = (IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class);
		String currentUserUrl = projectAreaService.getCurrentUser(context);

		// get resource context from request 
		String resourceContext = this.getResourceContextId(incomingFrontServerRequest);
		checkIriContent(incomingFrontServerRequest, resourceContext);
		
		String namedQueryString = NamedQueryMaker.makeQuery(namedQuery,resourceContext,currentUserUrl);

		doQuery(context, resourceContext, namedQueryString, currentUserUrl);


	}
	
	private boolean isAggregateReviewRequest(InternalHttpExecutionContext context) {
		HttpRequest incomingFrontServerRequest = context.getRequest();
		String requestURI = RequestUtils.getRequestURI(incomingFrontServerRequest);
		StringTokenizer uriSplitter = new StringTokenizer(requestURI,"?");

		String requestPath = uriSplitter.nextToken();
		
		// A path ending in the reviews service name, such as ".../reviews?state=x", is the review
		// collection.
		boolean isAggregateRequest = requestPath.endsWith(RRCConstants.Service.Reviews.getName());

		return isAggregateRequest;
	}

	private String getAggregateFormat(HttpRequest httpRequest) {
		return RequestUtils.getFirstParameterValue(httpRequest, "aggregate");
	}
	
	private String getResourceContextId(HttpRequest httpRequest) {
		return RequestUtils.getResourceContext(httpRequest);
	}
	
	private String getUserId(HttpRequest httpRequest) {
		return RequestUtils.getFirstParameterValue(httpRequest, "userId");
	}
	
	
	private String[] getReviewStates(HttpRequest httpRequest) {
		return RequestUtils.getParameterValues(httpRequest, "state");
	}
	
	private String getRequestPathFromContext(InternalHttpExecutionContext context) throws MalformedURLException {
		HttpRequest incomingFrontServerRequest = context.getRequest();
		String requestURI = RequestUtils.getRequestURI(incomingFrontServerRequest);
		URL requestUriAsURL = new URL(requestURI);
		return requestUriAsURL.getPath();
	}
	
	private boolean isFullAggregateQuery(HttpRequest httpRequest) {
		String aggregateFormat = getAggregateFormat(httpRequest);
		boolean isFullAggregateQuery = false;
		// Absent or "full" means the full aggregate.
		if(aggregateFormat==null||aggregateFormat.equals("full")) {
			isFullAggregateQuery = true;
		}
		return isFullAggregateQuery;
	}
	


	private void getReviews(InternalHttpExecutionContext context) throws Exception {		
		HttpRequest incomingFrontServerRequest = context.getRequest(); // aggregate request URI
		IProjectAreaService projectAreaService = (IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class);
		String currentUserUrl = projectAreaService.getCurrentUser(context);
		// get the "state" query parameter and use that to choose the named query
		// we don't use the named active tasks query so ignore that one for now
		String[] reviewStates = getReviewStates(incomingFrontServerRequest);
		
		// We now have three basic types of querys: "my activetasks", "my reviews" and "all reviews"
		String resourceContext = getResourceContextId(incomingFrontServerRequest);
		checkIriContent(incomingFrontServerRequest, resourceContext);
		String namedQueryString = null;
		// Any state value selects the active-reviews query; the values themselves are not used.
		if (null != reviewStates && reviewStates.length > 0) {
			namedQueryString = NamedQueryMaker.makeQuery(NamedReviewQuery.AllActiveReviews,resourceContext,currentUserUrl);
			
		} else {
			namedQueryString = NamedQueryMaker.makeQuery(NamedReviewQuery.AllReviews,resourceContext,currentUserUrl);

		}
		
		doQuery(context, resourceContext, namedQueryString, currentUserUrl);

	}

	/**
	 * Turns query rows into one RDF description per review. Rows for the same URI add to the same
	 * resource, since createResource returns the existing node. Each row that has a role adds a
	 * new blank participant node. A missing required binding, or one of the wrong type, throws a
	 * RuntimeException.
	 */
	private void doQuery(InternalHttpExecutionContext context, String resourceContext, String queryString, String currentUserUrl) throws Exception {
		// Query results have one row per review, which may carry the role and isDone
		// value of the current user as a participant.
		// This output result model is where we create a simplified version of
		// the Model from the queryResults

		// Need to set up a model to be used for all results.
		Map<String, String[]> params = new HashMap<String, String[]>();

		// The context parameter is sent only when non-empty.
		if (null != resourceContext && resourceContext.length() > 0) {
			String[] resourceContextValue = { resourceContext };
			params.put("context", resourceContextValue);
		}

		QueryResults queryResults = QueryServiceUtil.querySparql(queryString,context, params, true, false);

		IHttpRepeatableContentProvider responseBuffer = context.getBufferedContentProvider();
		// make the response content buffer repeatable
		responseBuffer.ensureRepeatableResponse();

		Model reviewFeedModel = initialiseReviewsFeedPrefixes();
		for (Result result : queryResults.getResults()) {

			Binding uri = this.validateAndReturnBinding(result, "uri", Binding.BINDING_TYPE.URI);
			Binding creator = this.validateAndReturnBinding(result, "creator", Binding.BINDING_TYPE.URI);
			Binding modifiedBy = this.validateAndReturnBinding(result, "lastModifiedBy", Binding.BINDING_TYPE.URI);
			Binding lastModified = this.validateAndReturnBinding(result, "modified", Binding.BINDING_TYPE.LITERAL);
			Binding reviewState = this.validateAndReturnBinding(result, "reviewState", Binding.BINDING_TYPE.LITERAL);
			Binding title = this.validateAndReturnBinding(result, "title", Binding.BINDING_TYPE.LITERAL);
			Binding reviewDue = this.validateAndReturnBinding(result, "dueDate", Binding.BINDING_TYPE.LITERAL);
			Binding resourceContextBinding = this.validateAndReturnBinding(result, "resourceContext", Binding.BINDING_TYPE.URI);

			Binding reviewRoleBinding = result.getBindingByName("reviewRole");
			Binding isDoneBinding = result.getBindingByName("isDone");

			// Describe the review in the feed model
			Resource reviewDesc = reviewFeedModel.createResource(uri.getUri());
			reviewDesc.addProperty(RDF.type, RRMReviews.reviewClass);
			reviewDesc.addProperty(DCTerms.creator, reviewFeedModel.createResource(creator.getUri()));
			reviewDesc.addProperty(DCTerms.contributor, reviewFeedModel.createResource(modifiedBy.getUri()));
			reviewDesc.addProperty(JFSFoundationVocabulary.resourceContext, reviewFeedModel.createResource(resourceContextBinding.getUri()));
			// modified keeps its datatype; the other values become plain literals.
			reviewDesc.addLiteral(DCTerms.modified, reviewFeedModel.createTypedLiteral(lastModified.getLiteral().getContent(), lastModified.getLiteral().getDatatype()));
			reviewDesc.addProperty(RRMReviews.reviewStatus, reviewState.getLiteral().getContent());
			reviewDesc.addProperty(DCTerms.title, title.getLiteral().getContent());
			reviewDesc.addProperty(RRMReviews.reviewDueDate, reviewDue.getLiteral().getContent());
			// The role is only bound for the current user, so the participant node is always tied
			// to currentUserUrl. A row without a literal role gets no participant node.
			if(null != reviewRoleBinding && reviewRoleBinding.getBindingType() == Binding.BINDING_TYPE.LITERAL){
				// Embed the extra participant details as an Object.  Note these bindings could be null (outer join ish)
				Resource hasParicipantNode = reviewFeedModel.createResource().addProperty(RRMReviews.reviewRole, reviewRoleBinding.getLiteral().getContent()).addProperty(DC.contributor, reviewFeedModel.createResource(currentUserUrl));

				if( null != isDoneBinding ){
					hasParicipantNode.addProperty(RRMReviews.isDone, isDoneBinding.getLiteral().getContent());
				}
				reviewDesc.addProperty(RRMReviews.hasParticipant,hasParicipantNode);
			}
		}

		// serialise the feed model into the response body
		ByteArrayOutputStream mergedContentStream = new ByteArrayOutputStream();
		reviewFeedModel.write(mergedContentStream);
		responseBuffer.setResponseBody(mergedContentStream.toByteArray(), HttpContentTypes.RdfXml.getMimeType());
	}

	/**
	 * A helper method to validate and extract a Binding from the result.
	 * This method checks that the binding must be present and of a particular type.
	 * @param result a non-null query result binding URIs to values.
	 * @param expectedBindingName a non-null binding name in the result.
	 * @param expectedBindingType a non-null binding type expected of the binding as it is in the result.
	 * @return a non null binding value of the correct type in the result matching the tested bindingName specified as ?bindingName.
	 * If there is any test failure then a runtime exception with details of why will be thrown.
 	 */
	private Binding validateAndReturnBinding(Result result, String expectedBindingName, Binding.BINDING_TYPE expectedBindingType) {
		Binding binding = result.getBindingByName(expectedBindingName);
		if(binding == null) {
			throw new RuntimeException(String.format("Binding [%s] was null. This binding should be in the result.", expectedBindingName));
		}
		if(expectedBindingType != binding.getBindingType()) {
			throw new RuntimeException(String.format("Binding [%s] was not of the expected type. This binding should of type %s.", expectedBindingName, expectedBindingType.name()));
		}
		return binding;
	}

	/**
	 * 
	 * @return create a model set up with initialised with rrm, jfs, dcterms, dc namespaces
	 */
	private static Model initialiseReviewsFeedPrefixes() {
		Model rrmModel = ModelFactory.createDefaultModel();
		// Unlike initialiseRRMModel, the RRMBase prefix is bound to the reviews namespace here, so
		// feed output abbreviates review terms with it.
		PrefixMapping rrmPrefixMapping = rrmModel.setNsPrefix(XmlNamespaces.RRMBase.getPrefix(), XmlNamespaces.RRMReviews.getURL());
		PrefixMapping jfsPrefixMapping = rrmModel.setNsPrefix(XmlNamespaces.Jfs.getPrefix(), XmlNamespaces.Jfs.getURL());
		PrefixMapping dcTermsPrefixMapping = rrmModel.setNsPrefix(XmlNamespaces.DcTerms.getPrefix(), DCTerms.getURI());
		PrefixMapping dcPrefixMapping = rrmModel.setNsPrefix(XmlNamespaces.Dc.getPrefix(), DC.getURI());
		rrmModel.setNsPrefixes(dcPrefixMapping);
		rrmModel.setNsPrefixes(dcTermsPrefixMapping);
		rrmModel.setNsPrefixes(rrmPrefixMapping);
		rrmModel.setNsPrefixes(jfsPrefixMapping);
		return rrmModel;
	}
	

	/**
	 * "/reviews/results" splits into 3 segments and lists a user's results. "/reviews/abc/results"
	 * splits into 4 and lists a review's results. Any other path of 3 or more segments writes no
	 * body.
	 */
	private void getParticipantResults(InternalHttpExecutionContext context) throws Exception {
		
		String frontingAppContextPath = getFrontingUrlContextPath(context);
		String path = getRequestPathFromContext(context);
	
		path = path.replace(frontingAppContextPath, "");
		String[] pathSegments = path.split("/");
		if (pathSegments.length < 3) {
			// Bad request, the URL specifies neither a user for all results, nor a review for all results.
			String message = NLS.bind(RRSNLS.getNLS(ServerMessages.class).Reviews_Error_Participant_Result_Request_Bad_Path, path);
			throw RRSException.newBadRequestException(message);
		} 
		
		if (pathSegments.length == 3 
				&& 
				RRCConstants.Service.Reviews.getName().equals(pathSegments[1]) 
				&& "results".equals(pathSegments[2])
				) {
			getResultsForUser(context);
			
		} else if (pathSegments.length == 4 
				&& 
				RRCConstants.Service.Reviews.getName().equals(pathSegments[1]) 
				&& "results".equals(pathSegments[3])) {
			getResultsForReview(context);
		}
	}

	private String getFrontingUrlContextPath(IDoNothingInterface context) throws MalformedURLException {
		IConfig config = (IConfig) Activator.getInstance().getService(IConfig.class);
		URL frontingAppUrl = new URL(config.getRDMFrontSideURL());
		String frontingAppContextPath = frontingAppUrl.getPath();
		return frontingAppContextPath;
	}
	

	private void getResultsForUser(InternalHttpExecutionContext context) throws Exception {
		HttpRequest incomingFrontServerRequest = context.getRequest();
		String resourceContext = getResourceContextId(incomingFrontServerRequest);
		checkIriContent(incomingFrontServerRequest, resourceContext);
		
		String userId = getUserId(incomingFrontServerRequest);
		if (userId == null) {
			// Bad request: no userId given
			String requestURI = RequestUtils.getRequestURI(incomingFrontServerRequest);
			String message = NLS.bind(RRSNLS.getNLS(ServerMessages.class).Reviews_Error_Participant_Result_Request_No_UserId, requestURI);
			throw  RRSException.newBadRequestException(message);
		}
		// The one-argument decode uses the platform default charset.
		userId = URLDecoder.decode(userId);
		// The user id is placed inside an IRI of the SPARQL query, so it must not be able to end it
		if (userId.matches("(?s).*[<>\"{}|^`\\\\\\s].*")) {
			String requestURI = RequestUtils.getRequestURI(incomingFrontServerRequest);
			throw RRSException.newBadRequestException(requestURI);
		}
		
		final String queryString = buildResultsForUserQuery(resourceContext, userId);
		
		executeParticipantResultsQuery(context, incomingFrontServerRequest, queryString, resourceContext);

	}

	private void getResultsForReview(InternalHttpExecutionContext context) throws Exception {

		HttpRequest incomingFrontServerRequest = context.getRequest();
		String requestURI = RequestUtils.getRequestURI(incomingFrontServerRequest);
		String resourceContext = getResourceContextId(incomingFrontServerRequest);
		String[] pathQuerySplit = requestURI.split("\\?");
		requestURI = pathQuerySplit[0];
		// strip off the /results
		String reviewUri = requestURI.substring(0, requestURI.lastIndexOf("/"));
		checkIriContent(incomingFrontServerRequest, resourceContext);
		checkIriContent(incomingFrontServerRequest, reviewUri);
		final String queryString = buildResultsForReviewQuery(resourceContext, reviewUri);
		
		executeParticipantResultsQuery(context, incomingFrontServerRequest, queryString, resourceContext);
		
	}

	/**
	 * Rejects a value that is placed inside an IRI of a SPARQL query when it contains
	 * characters that could end that IRI.
	 */
	private void checkIriContent(HttpRequest httpRequest, String value) throws RRSException {
		// Rejects <, >, ", {, }, |, ^, `, backslash or any whitespace anywhere in the value. (?s)
		// lets .* span newlines, because matches needs the whole string. A null value passes.
		if (value != null && value.matches("(?s).*[<>\"{}|^`\\\\\\s].*")) {
			throw RRSException.newBadRequestException(RequestUtils.getRequestURI(httpRequest));
		}
	}
	

	private void executeParticipantResultsQuery(InternalHttpExecutionContext context, HttpRequest incomingFrontServerRequest, final String queryString, final String resourceContext)
			throws Exception {
		// A missing aggregate parameter or "full" returns the parsed result documents; any other
		// value returns the plain query result.
		if (isFullAggregateQuery(incomingFrontServerRequest)) {
			getAggregateParticipantResults(context, queryString, resourceContext);
		} else {			
			super.doQueryInternal(context,queryString,null,resourceContext);
		}
	}

	/**
	 * Builds the RDF/XML by hand and fills it with results read in one bulk storage call. Any
	 * failure inside the bulk loop is logged, stops adding results, and still returns a closed
	 * document with status 200. doGetInternal sets the Content-Type afterwards.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void getAggregateParticipantResults(InternalHttpExecutionContext context,final String queryString, final String resourceContext)
			throws Exception, RRSException, IOException, SAXException {
		HttpRequest incomingFrontServerRequest = context.getRequest();
		HttpResponse outgoingResponse = context.getResponse();

		Map<String, String[]> paramMap = null;

		// A null context sends no parameter map; an empty string is still sent.
		if (null != resourceContext) {
			paramMap = new HashMap<String, String[]>();
			String[] value = { resourceContext };
			paramMap.put("context", value);
		}

		
		QueryResults queryResults = QueryServiceUtil.querySparql(queryString,context,paramMap,true,false);

		String requestURI = RequestUtils.getRequestURI(incomingFrontServerRequest);

		// Need to strip off the query parameters to get the plain URI to use as the resource URI for the aggregation
		String[] pathQuerySplit = requestURI.split("\\?");
		requestURI = pathQuerySplit[0];

		// Build the response content
		StringBuilder responseContentBuilder = new StringBuilder();

		// Add the OSLC content
		responseContentBuilder.append(new StringBuilder()
		// XML Version ( can be optional with the encoding bit on it)
		.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
		// Open the RDF document
		.append("<rdf:RDF\n")
		// Namespaces
		.append("\txmlns:rrmReview=\"").append(XmlNamespaces.RRMReviews.getURL()).append("\"\n")
		.append("\txmlns:dc=\"http://purl.org/dc/elements/1.1/\"\n")
		.append("\txmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n")
		// The element that encloses all the reported results for a review
		.append("\n")
		.append("\t\t<rrmReview:ReviewResults rdf:about=\"").append(requestURI).append("\">\n").toString());

		List<IServiceRequest> multiRequests = new ArrayList<IServiceRequest>();
		IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry)Activator.getInstance().getService(IServiceInfoRegistry.class);
		for (Result result : queryResults.getResults()) {
			Binding uriBinding = result.getBindingByName("uri");
			String resultUri = uriBinding.getUri();
			String storageUri = getStorageLocation(resultUri);			
			StorageParams params = context.getStorageParams().init(new StorageParams());
			IServiceRequest isr = IStorageService.RETRIEVE.create(params.setURI(storageUri));
			multiRequests.add(isr);
		}
		CoreParams coreParams = new CoreParams().setOauthToken(context.getOauthToken());
		try{
			List<IServiceExchange> exchanges = CoreServices.bulk(coreParams, multiRequests);
			for(IServiceExchange exchange: exchanges){
				IServiceResponse jfsGetResponse = exchange.getResponse();
				IServiceRequest request = exchange.getRequest();
				String storageUri = ((StorageParams) request.getParameters()).getURI();
				String resultUri = storageUri;
				// Maps the storage URI back to its fronting URL when a mapping exists; otherwise
				// the storage URI is reported.
				IRRSResourceMapping resourceMapping = serviceInfoRegistry.getResourceMapping(storageUri, false);
				if (resourceMapping != null) {
					resultUri = resourceMapping.getRRSFrontingResourceUrl();
				}
				ParticipantResult parsedResult = null;
				InputStream reviewStream = (InputStream) null;
				try {
					reviewStream = (InputStream)jfsGetResponse.getAdapter(InputStream.class);
					// Now use SAX to parse the InputStream
					SAXParser saxParser = SAXParserUtil.getSAXParser();
					SAXParticipantResultResourceHandler reviewHandler = new SAXParticipantResultResourceHandler();
					saxParser.parse(reviewStream, reviewHandler);
					parsedResult = reviewHandler.getParsedParticipantResult();
				} catch (Exception ex) {
					logger.error(ex);
					throw ex;
				}
				String etagHeaderValue = jfsGetResponse.getEtag();
				// Results are addressed under "results", e.g. ".../reviews/result_5" becomes
				// ".../reviews/results/result_5". Every "reviews/" in the URL is rewritten.
				parsedResult.setResourceURL(resultUri.replace("reviews/", "reviews/results/"));
				parsedResult.setETag(etagHeaderValue);
				responseContentBuilder.append("\t\t\t<rrmReview:hasParticipantResult>\n");
				responseContentBuilder.append(parsedResult.getXmlString(true));
				responseContentBuilder.append("\t\t\t</rrmReview:hasParticipantResult>\n");
			}
		}catch (Exception e){
			logger.error(e);
		}

		responseContentBuilder.append("\t\t</rrmReview:ReviewResults>\n");
		responseContentBuilder.append("</rdf:RDF>");
		// Add the OSLC content to the response entity
		String responseContent = responseContentBuilder.toString();
		byte[] responseContentBytes = responseContent.getBytes();

		// Now return the response
		BasicHttpEntity outEntity = new BasicHttpEntity();
		outgoingResponse.setEntity(outEntity);
		outEntity.setContent(new ByteArrayInputStream(responseContentBytes));
		outgoingResponse.setStatusCode(200);
		outgoingResponse.setReasonPhrase("OK");

	}
	
	/**
	 * Strips the part after the last ';', e.g. "type/x;charset=utf-8" gives "type/x". Unknown
	 * types raise a bad request, so the result is never null.
	 */
	private IResourceDiffService getDiffServiceForContentType(String contentType) throws RRSException{
		IResourceDiffService diffService = null;
		// Parse content types, which now might have other stuff on them like
		// ;charset=utf-8
		int charsetIndex = contentType.lastIndexOf(";");
		if (charsetIndex > 0) {
			contentType = contentType.substring(0, charsetIndex);
		}

		if (HttpContentTypes.RRCReview.getMimeType().equals(contentType)){
			diffService = new ReviewDiffService();
		} else if (HttpContentTypes.RRCParticipantResult.getMimeType().equals(contentType)){
			diffService = new ParticipantResultDiffService();
		} else{
			String msg = NLS.bind(RRSNLS.getNLS(ServerMessages.class).Reviews_Error_Diff_Service_Unknown_ContentType, contentType);
			throw RRSException.newBadRequestException(msg);
		}
		return diffService;

	}
	
	/**
	 * This is a SPARQL query to get all the participant result URIs associated
	 * with a review in the Resource context.
	 * 
	 * @param resourceContext
	 *        URI of the Resource Context that the results belong to.
	 * @param reviewUrl
	 *        The URL of the review.
	 * @return SPARQL query string
	 */
	public static String buildResultsForReviewQuery(String resourceContext, String reviewUrl){
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");
		queryBuilder.append(new StringBuilder().append("PREFIX rrm: <").append(XmlNamespaces.RRMReviews.getURL()).append(">\n").toString());
		queryBuilder.append("PREFIX jfs: <http://galbenia.net/xmlns/foundation/1.0/>\n\n");
		queryBuilder.append("SELECT ?uri\n");
        
		// reviewUrl and resourceContext are placed inside <...> unescaped. Callers must reject
		// IRI-ending characters first, as getResultsForReview does.
		queryBuilder.append(new StringBuilder().append("WHERE { ?uri rrm:associatedReview <").append(reviewUrl).append(">;\n").toString());
        queryBuilder.append("        rdf:type rrm:ParticipantResult;\n");
        queryBuilder.append(new StringBuilder().append("        jfs:resourceContext <").append(resourceContext).append(">\n").toString());
		queryBuilder.append("}");


		return queryBuilder.toString();
	}
	
	/**
	 * This is a SPARQL query to get all the participant result URIs where a
	 * user is a participant.
	 * 
	 * @param resourceContext
	 *        URI of the Resource Context that the results belongs to.
	 * @param userUrl
	 *        The URL of the user that is participating.
	 * @return SPARQL query string
	 */
	private String buildResultsForUserQuery(String resourceContext, String userUrl) {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");
		queryBuilder.append(new StringBuilder().append("PREFIX rrm: <").append(XmlNamespaces.RRMReviews.getURL()).append(">\n").toString());
		queryBuilder.append("PREFIX jfs: <http://galbenia.net/xmlns/foundation/1.0/>\n\n");
		queryBuilder.append("SELECT ?uri\n");
		queryBuilder.append(new StringBuilder().append("WHERE { ?uri rrm:hasParticipant <").append(userUrl).append(">;\n").toString());
		queryBuilder.append("  rdf:type rrm:ParticipantResult;\n");
		queryBuilder.append(new StringBuilder().append("  jfs:resourceContext <").append(resourceContext).append(">\n").toString());
		queryBuilder.append(".}\n");

		return queryBuilder.toString();

	}
	

	/**
	 * Builds the SPARQL queries for the review feeds. An enum value with no case yields a null
	 * query.
	 */
	private static class NamedQueryMaker {

		public static String makeQuery(NamedReviewQuery namedQuery, String resourceContext, String currentUser) {

			switch (namedQuery) {
			case MyActiveReviews:
				return makeActiveTasksQuery(resourceContext, currentUser);
			case AllActiveReviews:
				return makeAllActiveReviewsQuery(resourceContext, currentUser);
			case AllReviews:
				return makeAllReviewsQuery(resourceContext, currentUser);
			default:
				return null;
			}

		}

		/**
		 * This is a SPARQL query for the "my activetasks" query.  It returns the
		 * active reviews created by the current user, and the active reviews in which
		 * the current user is a participant that is not done yet, together with the
		 * user's role and isDone status.
		 * @param resourceContext
		 *        URI of the Resource Context that the review belongs to.
		 * @param currentUser URL of user to filter by
		 * 
		 * @return SPARQL query string
		 */
		private static String makeActiveTasksQuery(String resourceContext, String currentUser) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");
			stringBuilder.append("PREFIX rrm: <http://www.ibm.com/xmlns/rrm/reviews/1.0/>\n");
			stringBuilder.append("PREFIX dc: <http://purl.org/dc/elements/1.1/>\n");
			stringBuilder.append("PREFIX dcterms: <http://purl.org/dc/terms/>\n");
			stringBuilder.append("PREFIX jfs: <http://galbenia.net/xmlns/foundation/1.0/>\n");
			stringBuilder.append("SELECT DISTINCT ?uri ?reviewState ?modified ?title ?lastModifiedBy ?dueDate ?creator ?reviewRole ?resourceContext ?isDone\n");
			stringBuilder.append("\tWHERE { \n");
			stringBuilder.append("\t\t{ \n");
			stringBuilder.append("\t  \t?uri rdf:type rrm:Review ;\n");
			stringBuilder.append("\t  \tdcterms:creator ").append("<").append(currentUser).append("> ;\n");
			// Without a resource context the query spans all contexts.
			if (!Strings.isNullOrEmpty(resourceContext)) 
				stringBuilder.append("\t  \tjfs:resourceContext ").append("<").append(resourceContext).append("> ;\n");
			stringBuilder.append("\t  \tdcterms:modified ?modified ;\n");
			stringBuilder.append("\t  \tdcterms:title ?title ;\n");
			stringBuilder.append("\t  \tdcterms:contributor ?lastModifiedBy ;\n");
			stringBuilder.append("\t  \tdcterms:creator ?creator ;\n");
			stringBuilder.append("\t  \trrm:reviewDueDate ?dueDate ;\n");
			stringBuilder.append("\t  \tjfs:resourceContext ?resourceContext ;\n");
			stringBuilder.append("\t  \trrm:reviewStatus ?reviewState .\n");


			// Reviews created by me and in a state which shows up on the my activetasks
			stringBuilder.append("\t  FILTER ( ?reviewState = \"Draft\"");
			stringBuilder.append(" || ?reviewState = \"Started\"");
			stringBuilder.append(" || ?reviewState = \"Paused\"");
			stringBuilder.append(" || ?reviewState = \"In Progress\"");
			stringBuilder.append(" || ?reviewState = \"Complete\")\n");
			//close the first group
			stringBuilder.append("\t}\n");
			
			stringBuilder.append("\tUNION\n");
			
			// the next bit is Reviews where I have been actively engaged in the Review
			stringBuilder.append("\t{ \n");
			stringBuilder.append("\t  \t?uri rdf:type rrm:Review .\n");
			if (!Strings.isNullOrEmpty(resourceContext)) 
				stringBuilder.append("\t  \t?uri jfs:resourceContext ").append("<").append(resourceContext).append("> .\n");
			stringBuilder.append("\t  \t?uri rrm:hasParticipant _:p .\n");
			stringBuilder.append("\t  \t_:p rrm:reviewRole ?reviewRole .\n");
			stringBuilder.append("\t  \t_:p dc:contributor ").append("<").append(currentUser).append(">  .\n");
		 
			
			stringBuilder.append("\t  \t?uri dcterms:modified ?modified .\n");
			stringBuilder.append("\t  \t?uri dcterms:title ?title .\n");
			stringBuilder.append("\t  \t?uri dcterms:contributor ?lastModifiedBy .\n");
			stringBuilder.append("\t  \t?uri dcterms:creator ?creator .\n");
			stringBuilder.append("\t  \t?uri rrm:reviewDueDate ?dueDate .\n");
			stringBuilder.append("\t  \t?uri jfs:resourceContext ?resourceContext .\n");
			stringBuilder.append("\t  \t?uri rrm:reviewStatus ?reviewState .\n");
			stringBuilder.append("\t  \t_:p rrm:isDone ?isDone . \n");
			stringBuilder.append("\t  FILTER ( (?reviewState = \"Started\"");
			stringBuilder.append(" || ?reviewState = \"Paused\"");
			stringBuilder.append(" || ?reviewState = \"In Progress\"");
			stringBuilder.append(" || ?reviewState = \"Complete\")");
					stringBuilder.append(" && ");
			stringBuilder.append("?isDone=\"false\""); // don't care about Reviews I have been active in but already completed.
			stringBuilder.append(")\n"); // close outer FILTER bracket
			stringBuilder.append("\t}\n");
			
			stringBuilder.append("}\n"); // ... close SPARQL

			return stringBuilder.toString();
		}

		/**
		 * This is a SPARQL query that returns all the Reviews in the state
		 * "Started","Paused","In Progress","Complete".  The status
		 * returned will be the aggregated matches ( active) and the role and isDone flag for the requested user if it is defined.
		 * 
		 * @param resourceContext
		 *        URI of the Resource Context that the review belongs to.
		 * @param currentUser URL of user to filter by
		 * @return SPARQL query string
		 */
		private static String makeAllActiveReviewsQuery(String resourceContext, String currentUser) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");
			stringBuilder.append("PREFIX rrm: <http://www.ibm.com/xmlns/rrm/reviews/1.0/>\n");
			stringBuilder.append("PREFIX dc: <http://purl.org/dc/elements/1.1/>\n");
			stringBuilder.append("PREFIX dcterms: <http://purl.org/dc/terms/>\n");
			stringBuilder.append("PREFIX jfs: <http://galbenia.net/xmlns/foundation/1.0/>\n");
			stringBuilder.append("SELECT ?uri ?reviewState ?modified ?title ?lastModifiedBy ?dueDate ?creator ?reviewRole ?resourceContext ?isDone \n");
			stringBuilder.append("\tWHERE { \n");
			stringBuilder.append("\t  \t?uri rdf:type rrm:Review ;\n");
			if (!Strings.isNullOrEmpty(resourceContext))
				stringBuilder.append("\t  \tjfs:resourceContext ").append("<").append(resourceContext).append("> ;\n");
			stringBuilder.append("\t  \tdcterms:modified ?modified ;\n");
			stringBuilder.append("\t  \tdcterms:title ?title ;\n");
			stringBuilder.append("\t  \tdcterms:contributor ?lastModifiedBy ;\n");
			stringBuilder.append("\t  \tdcterms:creator ?creator ;\n");
			stringBuilder.append("\t  \trrm:reviewDueDate ?dueDate ;\n");
			stringBuilder.append("\t  \tjfs:resourceContext ?resourceContext ;\n");
			stringBuilder.append("\t  \trrm:reviewStatus ?reviewState ;\n");
			// OPTIONAL needs role, contributor and isDone together. A participant without isDone
			// leaves ?reviewRole unbound too, and doQuery then adds no participant node.
			stringBuilder.append("\t  \tOPTIONAL {\n");
			stringBuilder.append("\t  \t\t?uri rrm:hasParticipant _:p .\n");
			stringBuilder.append("\t  \t\t_:p rrm:reviewRole ?reviewRole .\n");
			stringBuilder.append("\t  \t\t_:p dc:contributor ").append("<").append(currentUser).append(">  .\n");
			stringBuilder.append("\t  \t\t_:p rrm:isDone ?isDone . \n");
			stringBuilder.append("\t  \t} \n"); // close the OPTIONAL bit

			// Only reviews in an active state
			stringBuilder.append("\t  \tFILTER ( ?reviewState = \"Started\"");
			stringBuilder.append(" || ?reviewState = \"Paused\"");
			stringBuilder.append(" || ?reviewState = \"In Progress\"");
			stringBuilder.append(" || ?reviewState = \"Complete\" )\n");
			stringBuilder.append("}\n"); // ... close SPARQL query

			return stringBuilder.toString();
		}

		/**
		 * This is a SPARQL query that returns all the Reviews of a resource
		 * context, with the role and isDone flag for the requested user if it is defined.
		 * 
		 * @param resourceContext
		 *        URI of the Resource Context that the review belongs to.
		 * @param currentUser URL of user to filter by
		 * @return SPARQL query string
		 */
		private static String makeAllReviewsQuery(String resourceContext, String currentUser) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");
			stringBuilder.append("PREFIX rrm: <http://www.ibm.com/xmlns/rrm/reviews/1.0/>\n");
			stringBuilder.append("PREFIX dc: <http://purl.org/dc/elements/1.1/>\n");
			stringBuilder.append("PREFIX dcterms: <http://purl.org/dc/terms/>\n");
			stringBuilder.append("PREFIX jfs: <http://galbenia.net/xmlns/foundation/1.0/>\n");
			stringBuilder.append("SELECT ?uri ?reviewState ?modified ?title ?lastModifiedBy ?dueDate ?creator ?reviewRole ?resourceContext ?isDone \n");
			stringBuilder.append("\tWHERE { \n");
			stringBuilder.append("\t  \t?uri rdf:type rrm:Review ;\n");
			if (!Strings.isNullOrEmpty(resourceContext))
				stringBuilder.append("\t  \tjfs:resourceContext ").append("<").append(resourceContext).append("> ;\n");
			stringBuilder.append("\t  \tdcterms:modified ?modified ;\n");
			stringBuilder.append("\t  \tdcterms:title ?title ;\n");
			stringBuilder.append("\t  \tdcterms:contributor ?lastModifiedBy ;\n");
			stringBuilder.append("\t  \tdcterms:creator ?creator ;\n");
			stringBuilder.append("\t  \trrm:reviewDueDate ?dueDate ;\n");
			stringBuilder.append("\t  \tjfs:resourceContext ?resourceContext ;\n");
			stringBuilder.append("\t  \trrm:reviewStatus ?reviewState ;\n");
			stringBuilder.append("\t  \tOPTIONAL {\n");
			stringBuilder.append("\t  \t\t?uri rrm:hasParticipant _:p .\n");
			stringBuilder.append("\t  \t\t_:p rrm:reviewRole ?reviewRole .\n");
			stringBuilder.append("\t  \t\t_:p dc:contributor ").append("<").append(currentUser).append(">  .\n");
			stringBuilder.append("\t  \t\t_:p rrm:isDone ?isDone . \n");
			stringBuilder.append("\t  \t} \n"); // close the OPTIONAL bit


			stringBuilder.append("}\n"); // ... close SPARQL query

			return stringBuilder.toString();
		}

	}

}
