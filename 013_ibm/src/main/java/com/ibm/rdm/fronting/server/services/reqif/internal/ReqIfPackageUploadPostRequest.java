package com.ibm.rdm.fronting.server.services.reqif.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMReqIF;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFPackageDescriptor;
import com.ibm.rdm.fronting.server.common.util.DateFormatUtil;
import com.ibm.rdm.fronting.server.common.util.SAXParserUtil;
import com.ibm.rdm.fronting.server.core.internal.DefaultValidatorsService;
import com.ibm.rdm.fronting.server.core.internal.IInternalExecutionService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.core.internal.request.RRSHttpCommandBase;
import com.ibm.rdm.fronting.server.core.request.async.ICommandRunnerService;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectContext;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceInternal;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.reqif.commands.ReqIFPackageDefinitionSAXHandler;
import com.ibm.rdm.fronting.server.services.reqif.commands.StopParseException;
import com.ibm.rdm.fronting.server.services.requirements.internal.RRMModelUtil;
import com.ibm.rdm.fronting.server.services.requirements.internal.validation.RequirementValidationError;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.SAXParser;

import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXParseException;

/**
 * A request to process a ReqIF package upload into RDM. The uploaded package
 * content is stored and a ReqIF package descriptor is created for it.
 */
public class ReqIfPackageUploadPostRequest extends RRSHttpCommandBase {

	// the name of the user supplied file
	private final String fileName;
	
	//the identifier of the reqif definition for this package if it is already known
	private String reqifDefinitionId;
	
	//indicator of what generated the reqif package
	private final ReqIFPackageDescriptor.GeneratedBy generatedBy;
	
	//descriptor of the reqif package that was uploaded
	private ReqIFPackageDescriptor descriptor;
	private String doorsVersion;

	/**
	 * Response header name under which the definition identifier is returned next to the
	 * descriptor Location.
	 */
	public static final String REQ_IF_DEFINITION_ID = "ReqIF-definition-id"; 

	protected ReqIfPackageUploadPostRequest(InternalHttpExecutionContext context, String fileName, String reqifDefinition, ReqIFPackageDescriptor.GeneratedBy generatedBy) {
		super(context);
		this.fileName = fileName;
		this.reqifDefinitionId = reqifDefinition;
		this.generatedBy = generatedBy;
		try {
			// The returned bytes are discarded; only the read itself happens here. An IOException
			// is printed and swallowed, so construction never fails because of it.
			getJfsServices().getRequestContentBytes();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public RRCConstants.Service getServiceInfo() {
		return RRCConstants.Service.ReqIf;
	}

	@Override
	protected void execute() throws Exception 
	{
		IInternalExecutionService internalExecutionService = (IInternalExecutionService)Activator.getInstance().getService(IInternalExecutionService.class);
		byte[] zippedInputBytes = null; //zipped input
		try
		{
			
			String contentType = getJfsServices().getRequestContentType();
			byte[] inputBytes = getJfsServices().getRequestContentBytes();
			int initialSize = -1;
			if (inputBytes != null) {
				initialSize = inputBytes.length;
			}
			
			//the unzippedReqIfFileNameToByteArrayMap will store the ReqIF file bytes and their file name associated
			HashMap<String,byte[]> unzippedReqIfFileNameToByteArrayMap = null; //unzipped input
 			if ((contentType != null) && contentType.startsWith(HttpContentTypes.GZip.getMimeType())) 
			{
				//the caller already submitted a gZipped input.  Use it as is
 				try
 				{
					zippedInputBytes = inputBytes;
					// The gzip is only inflated so it can be parsed. The original gzip bytes are
					// the ones stored.
					inputBytes = ReqIfZipUtil.getUnGzippedBytes(zippedInputBytes);
 					//the unzipped file is stored with an empty String as its file name since no file name is needed
 					unzippedReqIfFileNameToByteArrayMap = new HashMap<String, byte[]> (1);
 					unzippedReqIfFileNameToByteArrayMap.put("", inputBytes);

 				} 
 				catch (IOException e) 
 				{
 					LogFactory.getLog(this.getClass()).error(e);
 					throw RRSException.newBadRequestException(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfPackageUploadPostRequest_1);
 				}
			} 
 			else if ((contentType != null) && contentType.startsWith(HttpContentTypes.ApplicationZip.getMimeType())) 
			{
				//the caller already submitted a zipped input.  Use it as is
 				zippedInputBytes = inputBytes;
 				// When the definition id is already known, the zip is never opened. The map stays
 				// null, and the parsing block below is skipped for the same reason.
 				if (reqifDefinitionId == null) 
 				{
	 				//parse the zip file input to get all the ReqIF File(s)
	 				unzippedReqIfFileNameToByteArrayMap = ReqIfZipUtil.getUnzippedBytesForReqifPackage(new ByteArrayInputStream(inputBytes));
	 				
	 				//ensure we got ReqIF files out of the Zip file
	 				if ((unzippedReqIfFileNameToByteArrayMap == null || unzippedReqIfFileNameToByteArrayMap.isEmpty())) 
	 				{
	 					//handle error and throw exception
	 					throw RRSException.newBadRequestException(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfPackageUploadPostRequest_2);
	 				}
 				}
 			} 
 			else 
 			{
 				//the caller submitted either an xml or another format that needs to be gzipped for storing in RDM
 				zippedInputBytes = ReqIfZipUtil.getGZippedBytes(inputBytes);
 				// For an uncompressed upload the recorded package size is the gzipped length, not
 				// the upload length. For example, a 10,000-byte XML file that gzips to 1,200 bytes
 				// is recorded as 1200. In every branch the size describes the bytes that are
 				// stored. It stays -1 only when there was no body and no branch replaced it.
 				initialSize = zippedInputBytes.length;
 				
 				//store the unzipped file in an unzipped map.  Note that we're storing it with an empty String as the file name since we don't care about having a file name
 				unzippedReqIfFileNameToByteArrayMap = new HashMap<String,byte[]> (1);
 				unzippedReqIfFileNameToByteArrayMap.put("", inputBytes);
 			}
			
			final int finalInitialSize = initialSize;
	
			final byte[] finalZippedBytes = zippedInputBytes;
			
			if (reqifDefinitionId == null) 
			{
				//now that we have the input file stream, let's parse it to recognize the fact it's a ReqIF file before going any further
		        SAXParser saxParser = SAXParserUtil.getSAXParser();
		        ReqIFPackageDefinitionSAXHandler reqifDefinitionHandler = new ReqIFPackageDefinitionSAXHandler();
		        Iterator<byte[]> unzippedReqIfPackageBytesIterator = unzippedReqIfFileNameToByteArrayMap.values().iterator();
		        // Files are visited in HashMap order, which is unspecified. The loop stops once
		        // both the definition identifier and the DOORS version are known, so later files
		        // may never be parsed.
		        while (unzippedReqIfPackageBytesIterator.hasNext() && (reqifDefinitionId == null || doorsVersion == null)) 
		        {
		        	byte[] currentReqIfPackageBytes = unzippedReqIfPackageBytesIterator.next();
		        	try 
			        {
			        	saxParser.parse(new ByteArrayInputStream(currentReqIfPackageBytes), reqifDefinitionHandler);
			        } 
		        	catch (StopParseException e) 
			        {
			          	//the handler stopped parsing early; carry on with what it collected
			        } 
		        	catch (SAXParseException e) 
		        	{
		        		//we can't establish the ReqIF type let's throw an exception and tell the user that we cannot parse this ReqIF file
		   				throw RRSException.newBadRequestException(e.getLocalizedMessage());
					}
		        
		        	// The same handler is reused for every file. These fields are reassigned from
		        	// it after each parse, so whatever it reports after the last parsed file wins.
		        	reqifDefinitionId = reqifDefinitionHandler.getReqIfDefinitionIdentifier();
		        	doorsVersion =  reqifDefinitionHandler.getDOORSVersion();
		        	boolean isLegacyRIF = reqifDefinitionHandler.isLegacyRIFFormat();
					// The legacy check runs after each parsed file. One legacy RIF file rejects
					// the whole upload.
					if (isLegacyRIF) 
					{
						throw RRSException.newBadRequestException(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfPackageUploadPostRequest_4);
					}
		        }
			}
	        
	    	// Drops the reference so the inflated content can be collected before the two posts
	    	// below.
	    	unzippedReqIfFileNameToByteArrayMap = null; //don't need the unzipped files anymore
	        ICommandRunnerService commandRunnerService = ((ICommandRunnerService)Activator.getInstance().getService(ICommandRunnerService.class));
									        
	        OAuthAccessToken accessTokenFromRequest = internalExecutionService.getAccessTokenFromRequest(getContext().getRequest());
	        String correlationId = internalExecutionService.getCorrelationIdFromRequest(getContext().getRequest());

			Map<String, String> requestHeaders = new HashMap<String, String>();

			if ( getContext().getProjectContext() != null )
				requestHeaders.put("X-Jazz-Owning-Context", getContext().getProjectContext());
	        
	        String contentTypeValue = contentType;

	        // This uses equals rather than startsWith. Every type except exactly the zip type is
	        // labelled gzip, which matches the plain-XML branch where the bytes were gzipped
	        // above. contentType is non-null here only because validate requires it.
	        if (!contentTypeValue.equals(HttpContentTypes.ApplicationZip.getMimeType()))
	        	contentTypeValue = HttpContentTypes.GZip.getMimeType();

	        String requestUrl = new StringBuilder()
	        	.append(Config.getInstance().getRDMFrontSideURL())
	        	.append("/")
				.append(RRCConstants.Service.ReqIfPackages.getName())
	        	.toString();
	        
	        // The package content must be stored first. The descriptor posted afterwards carries
	        // the Location returned by this post.
	        InternalHttpExecutionContext pkgContent = internalExecutionService.createCommandContextForPost(
	            accessTokenFromRequest, 
	            RRCConstants.Service.ReqIfPackages, 
	            requestUrl, 
	            finalZippedBytes,
	            contentTypeValue, 
	            requestHeaders, 
	            correlationId, 
	            null);
	        
	    	ReqIfPackageCreateRequest reqIfPackageCreateRequest = ReqIfPackageCreateRequest.create(pkgContent);
	    	reqIfPackageCreateRequest.setChangeSet(getContext().getActiveChangeSet());
	    	reqIfPackageCreateRequest.setCommandStatusListener(getCommandStatusListener());
	    	
	   		commandRunnerService.runCommand(reqIfPackageCreateRequest);
	   		
	   		// get the attributes out of the response before finalizing it
	   		String packageUrl = null;
	   		String contributor = null;
			String modified = null;
			
			HttpResponse response = pkgContent.getResponse();
			try {
				// Anything other than 201 aborts the upload. The finally block still finalizes the
				// response, so the headers must be read inside the try.
				if(response.getStatusLine().getStatusCode()!=HttpStatus.SC_CREATED)  {
					throw new RRSException(response);
				} 
				
				Header locationHeader = response.getFirstHeader("Location");
				if (locationHeader != null) {
					packageUrl = locationHeader.getValue();
				}
				
				// The variable is reused for each header despite its name.
				locationHeader = response.getFirstHeader("X-Last-Modified-User");
				if (locationHeader != null) {
					contributor = locationHeader.getValue();
				}
				
				locationHeader = response.getFirstHeader("Last-Modified");
				if (locationHeader != null) {
					modified = locationHeader.getValue();
				}

			} finally {
				HttpResponseUtil.finalize(response);
			}

			descriptor = new ReqIFPackageDescriptor();
			descriptor.setPackageSize(finalInitialSize);
			descriptor.setGeneratedBy(generatedBy);
			descriptor.setContributor(contributor);
			descriptor.setModified(modified);
			descriptor.setReqIFPackageContentUri(packageUrl);
			// The definition lookup is limited to the owning project. The URI is set only if a
			// definition resource exists, but the identifier is recorded either way.
			if (reqifDefinitionId != null) {
				//we should find the uri of the ReqIF Definition based on the Identifier we got
				//and set that uri on the descriptor if it exists (it may not exist)
				
				HashMap<String, String[]> params = new HashMap<String, String[]>();
				String projectUri = getContext().getProjectContext();
				params.put(QueryServiceInternal.CONTEXT_PARAM, new String[] {projectUri});
				
				String sparql = createQuery(reqifDefinitionId);
				QueryResults queryResults = QueryServiceUtil.querySparql(sparql, getContext(), params, false, false);

				if (queryResults != null && queryResults.getResults() != null && !queryResults.getResults().isEmpty()) {
					
					// The query has LIMIT 1, so the first row is the only possible match.
					String reqifDefinitonUri = ((Result) queryResults.getResults().get(0)).getBindingByName("resource").getUri();
					
					
	   				descriptor.setReqIFDefinitionUri(reqifDefinitonUri);
				}
				
				descriptor.setReqIFDefinitionID(reqifDefinitionId);
			}
			if (fileName != null) {
				descriptor.setPackageTitle(fileName);
			} else {
				// Without a user file name the title is built from the current date, so two such
				// uploads can share a title.
				descriptor.setPackageTitle("ReqIF Package Generated on " +  DateFormatUtil.getReadableCurrentDatestring());
			}
			Model pkgModel = descriptor.toModel();
			
			IConfig config = (IConfig)Activator.getInstance().getService(IConfig.class);
			String pkgURI = new StringBuilder()
        		.append(config.getRDMFrontSideURL())
        		.append("/")
				.append(RRCConstants.Service.ReqIf.getName())
				.append("/")
				.append("placeholder")
				.toString();
			// The model's URIs are rewritten relative to pkgURI, a URL under the ReqIf service
			// ending in the fixed segment "placeholder".
			byte [] convertedModelBytes = RRMModelUtil.convertModelURIsToRelative("http://emptyAboutUrlWorkaround", pkgURI, pkgModel);
			
			requestUrl = new StringBuilder()
        		.append(Config.getInstance().getRDMFrontSideURL())
        		.append("/")
				.append(RRCConstants.Service.ReqIf.getName())
        		.toString();
						
			InternalHttpExecutionContext reqifPkgDescriptorContext = internalExecutionService.createCommandContextForPost(
		            accessTokenFromRequest, 
		            RRCConstants.Service.ReqIf, 
		            requestUrl, 
		            convertedModelBytes,
		            HttpContentTypes.RdfXml.getMimeType(), 
		            requestHeaders, 
		            correlationId, 
		            null);
			
			ReqIfPackageDescriptorCreateRequest reqIfPackageDescriptorCreateRequest = ReqIfPackageDescriptorCreateRequest.create(reqifPkgDescriptorContext);
			reqIfPackageDescriptorCreateRequest.setCommandStatusListener(getCommandStatusListener());
			reqIfPackageDescriptorCreateRequest.setChangeSet(getContext().getActiveChangeSet());
			commandRunnerService.runCommand(reqIfPackageDescriptorCreateRequest);
			String pkgLocationHeader = null;
			response = reqifPkgDescriptorContext.getResponse();
			if(response.getStatusLine().getStatusCode()!=HttpStatus.SC_CREATED) {
				throw new RRSException(response);
			}
			Header locationHeader = response.getFirstHeader("Location");
			if (locationHeader != null) {
				pkgLocationHeader = locationHeader.getValue();
			}
			
			//handle status line
			getContext().getResponse().setStatusLine(response.getStatusLine());
			if (pkgLocationHeader != null) {
				// Removing first leaves exactly one Location, pointing at the new descriptor. The
				// definition id header is added only in that case, and its value can be null.
				getContext().getResponse().removeHeaders("Location");
				getContext().getResponse().addHeader("Location", pkgLocationHeader);
				getContext().getResponse().addHeader(REQ_IF_DEFINITION_ID, reqifDefinitionId);
	        }
			
		  	//return the package descriptor as the body of this response
		  	StringEntity body = new StringEntity(descriptor.toModelString(), CharSet.Utf8.toString());
	        body.setContentType(HttpContentTypes.RdfXml.getMimeType());
	        getContext().getResponse().setEntity(body);
		}
		catch (Exception e)
		{
			// Some exceptions carry no message. toString at least gives the class name.
			String message = e.getLocalizedMessage();
			if (message == null || message.length() == 0)
				message = e.toString();

			// Every failure, including RRSExceptions raised above for non-201 responses or parse
			// errors, is rewrapped here as a bad request with message _3.
			throw RRSException.newBadRequestException(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfPackageUploadPostRequest_3, message));
		}
	}
		
	/**
	 * returns a query to see if there is a ReqIF Definition Resource with a dc:identifier
	 * matching the passed identifier.
	 * 
	 * @param identifier the value we're looking for in the dc:identifier property of the ReqIF Definition Resource
	 * @return the query
	 */
	public static String createQuery(String identifier) 
	{
		// The identifier is escaped before being placed inside a double-quoted literal. The match
		// spans any named graph and returns at most one resource.
		String q = "PREFIX rm: <http://www.ibm.com/xmlns/rdm/rdf/>\n"+
		"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"+
		"PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>\n"+ 
		"PREFIX rmReqIF: <http://www.ibm.com/xmlns/rdm/reqif/>\n"+
		"PREFIX dc: <http://purl.org/dc/terms/>\n";
		
		q+= "SELECT DISTINCT ?resource\n";
		q+= "WHERE {\n GRAPH ?g {\n   ?resource dc:identifier \"" + escapeSparqlString(identifier) +"\" .\n";
		q+= "   ?resource rdf:type <"+RRMReqIF.reqifDefinition.getURI()+"> .\n";
		q+= " }\n";
		q+= "}\n";
		q+= "LIMIT 1";
		
		return q;		
	}
	
	/**
	 * Applies SPARQL string escapes so the value cannot close the literal. For example, a"b\c
	 * becomes a\"b\\c. A null value returns null, which then appears as the text null in the
	 * query.
	 */
	private static String escapeSparqlString(String value)
	{
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '\b': sb.append("\\b"); break;
				case '\f': sb.append("\\f"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	protected void validate() throws Exception 
	{
		// Content types are matched by prefix, so parameters such as a charset after the type are
		// accepted.
		String contentType = getContext().getRequest().getFirstHeader("Content-Type").getValue();
		if ((contentType == null) 
				|| (!contentType.startsWith(HttpContentTypes.ApplicationXml.getMimeType()) && 
				!contentType.startsWith(HttpContentTypes.GZip.getMimeType()) &&
				!contentType.startsWith(HttpContentTypes.ApplicationZip.getMimeType()))) 
		{
			throw DefaultValidatorsService.buildValidationErrorException(new RequirementValidationError(
					NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePutRequest_1, contentType, HttpContentTypes.RdfXml.getMimeType())));
		}
		
		//For reqif upload we need to have the owning project context, otherwise we cannot proceed.
		ProjectContext projectContext = new ProjectContext(getContext().getRequest());
		// Both internal posts need the owning context, so the request is rejected before execute
		// runs.
		if(projectContext.getOwningContextUrl() == null)
		{
			throw RRSException.newBadRequestException(RRSNLS.getNLS(ServerMessages.class).InternalDomainServiceBase_2);
		}
		
	}
	
	/**
	 * Factory used instead of the protected constructor. A null reqifDefinition makes execute
	 * parse the upload to find the identifier.
	 */
	public static IRRSServiceCommand create(InternalHttpExecutionContext context, String fileName, String reqifDefinition, ReqIFPackageDescriptor.GeneratedBy generated) 
	{
		return new ReqIfPackageUploadPostRequest(context, fileName, reqifDefinition, generated);
	}
	
	/**
	 * Null until execute has received the content post's 201 and built the descriptor.
	 */
	public ReqIFPackageDescriptor getDescriptor() 
	{
		return descriptor;
	}

	/**
	 * Set only when execute parsed the upload, which happens only if no definition id was
	 * supplied. Otherwise it stays null.
	 */
	public String getDOORSVersion() 
	{
		return doorsVersion;
	}

}
