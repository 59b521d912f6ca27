/*
 * REST handler for config documents: GET returns one stored config, POST creates or updates one,
 * and DELETE removes one after a permission check. Each handler opens a performance monitor event
 * and closes it in a finally block. All storage access goes through one ConfigsClient shared by
 * every instance and built lazily by getConfigClient. POST reads its body through the content
 * negotiator and, when creating, probes for a free name before storing.
 */
package com.ibm.team.lpa.configs.internal;

import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.common.util.ILog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.InitializationException;

public class ConfigsService extends AbstractLpaRestHandler
{
	private static final String DOT_XML = ".xml";
	private static final String UNDERSCORE = "_";
	private static final String SPACE = " ";
	/**
	 * Shared by all instances; set once by getConfigClient and never reset here.
	 */
	static ConfigsClient _configClient;
	static Object _configClientLock = new Object();
	private static ILog logger = Logger.getLogger(ConfigsService.class);
	
	public ConfigsService()
    {
    }

	@Override
    public void init(HttpParams params, HttpContext context) throws InitializationException, IOException
    {
        super.init(params, context);
        
        //TODO: Validate JTS configuration
        
    	HashMap<String, String[]> errorBlock = null;
    	
    	if (errorBlock != null)
    	{
    		this.getLogger().error(JSONEntity.MESSAGE, errorBlock, "configs service");							 		
			throw new InitializationException(JSONEntity.MESSAGE);
    	}        
    }

	/**
	 * Double-checked lazy creation: the outer null test skips the lock once the client exists, the
	 * inner one keeps two threads that both saw null from building two clients. Only the params
	 * and context of the first call take effect.
	 */
	static ConfigsClient getConfigClient(HttpParams params, HttpContext context)
	{
		if (_configClient == null)
		{
			synchronized(_configClientLock)
			{
				if (_configClient == null)
				{
					_configClient = new ConfigsClient(params, context);
				}
			}
		}
		
		return _configClient;
	}
	
	protected String getPath(HttpRequest request)
	{
		return RequestParams.getPath(request);
	}

	protected String getPath(String uri)
	{
		return HTTP.getPath(uri);
	}

	/**
	 * Loads the config before the permission check, so a missing config fails first; a delete
	 * answered with anything other than 200 becomes a 400 error block, otherwise the response gets
	 * 200.
	 */
	@Override
	public void doDelete(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException
    {
		
		MonitorEvent event = this.getPerfMonitor().start("Deleting config");
		try {  
			
			String id = this.getPath(request);

			this.getLogger().verbose("CONFIGS-SERVICE", "Deleting config: " + id);        			
			 
			int statusCode = HttpStatus.SC_OK;
			// getConfig fails unless storage answers 200 or 301, so a missing config ends the
			// request here.
			Config config = ConfigsService.getConfigClient(this.getParams(), context).getConfig(id, this.getParams(), context);
			
			Map<String, String[]> errorBlock = new HashMap<String, String[]>();
		
			// A refusal is logged and raised as HttpForbiddenException before anything is deleted.
			boolean allowed = ConfigsService.getConfigClient(this.getParams(), context).isConfigAdmin(config, getAuthUserId(context), getAuthRoles(context),context);
			if(!allowed){
				this.getLogger().error("CONFIGS-SERVICE", ErrorUtils.formatNotAdminError(id, null, null));
				throw new HttpForbiddenException(ErrorUtils.formatNotAdminError(id, null, null));
			}
			
			HttpResponse result = ConfigsService.getConfigClient(getParams(), context).deleteConfig(config, getParams(), context);
			
			if (result.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			{
				errorBlock.put(id, ErrorUtils.formatDeleteError(id, result));			
				statusCode = HttpStatus.SC_BAD_REQUEST;
			}
			
			// errorBlock holds at most the one entry added above, so this branch runs exactly when
			// the delete status was not 200.
			if (errorBlock.keySet().size() > 0)
			{
				this.getLogger().error("CONFIGS-SERVICE", errorBlock, "problems deleting configs");						
				ErrorUtils.throwErrorBlock(errorBlock, HttpConstants.MIME_TEXT_XML, response, statusCode);
			}
			else
			{
				response.setStatusCode(statusCode);            	
			}
			
		} finally {
			event.done();
		}
    }
 
	/**
	 * For a RequestParams request, the actual verb must be GET or MethodNotSupportedException is
	 * thrown, and the actual path names the config.
	 */
	@Override
	public void doGet(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException
    {
		
		MonitorEvent event = this.getPerfMonitor().start("Getting config get");
		try {
	        //Check whether it is a get for one config data or for a config list.
	        String verb = null;
	        String path = null;
	        
	        //If the request was not rewritten, no remaining path. Only the defined path after /services/
	        if(request instanceof RequestParams){
	            verb = ((RequestParams) request).getActualVerb();
	            path = ((RequestParams) request).getActualPath();
	
	            if(!HttpConstants.METHOD_GET.equals(verb))
	                throw new MethodNotSupportedException(ErrorUtils.formatMethodMismatchError(verb, path, HttpConstants.METHOD_GET));
	        }

	        String query = RequestParams.getURIDecodedQueryString(request);
	        
	        //Request for list configs
	        if (query != null)
	        {
	        	this.getLogger().verbose("CONFIGS-SERVICE", "Getting configs. Query: " + query);        				
	        	
	        	//TODO: Implement list of configs
	        } else { 
	        	// Without a query, the path must end in .xml in any case, and a leading slash is
	        	// dropped, so "/abc.xml" becomes the id "abc.xml"; any other path raises
	        	// HttpException.
	        	if(path.toLowerCase().endsWith(DOT_XML)){
	        		StringBuffer sb = new StringBuffer();
	        		
	        		if(path.startsWith(HTTP.SLASH))
	        			sb.append(path.substring(1));
	        		else
	        			sb.append(path);
	        		
	        		this.respondWithConfigData(sb.toString(), request, response, context);
	        	}
	        	else
	        		throw new HttpException("Unrecognized config UUID " + path);
	        }
		} finally {
			event.done();
		}
    }

	/**
	 * The configId parameter picks the branch: null or CREATE_NEW_CONFIG creates, any other value
	 * updates the payload config.
	 */
	@Override
	public void doPost(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException
    {
		MonitorEvent event = this.getPerfMonitor().start("Posting config update");
		try {
			String id = this.getPath(request);

			this.getLogger().verbose("CONFIGS-SERVICE", "Creating config: " + id); 
			if(id.startsWith(HTTP.SLASH))
				id = id.substring(1);        				
		    
		    int statusCode = HttpStatus.SC_CREATED;

		    String resourceName = null;
		    
			String paramValue = ((RequestParams) request).getParameterValue(HttpConstants.PARAM_CONFIG_ID);
			
			//If client has not provided a resource name, use the request path
		    if (paramValue == null){
		    	resourceName = id;
		    }
		    else {
		    	resourceName = paramValue;
		    }
		    
		    if(paramValue == null)
		    	this.getLogger().verbose("CONFIGS-SERVICE", "Fetching config: " + resourceName);
		    else if(paramValue.equals(HttpConstants.CREATE_NEW_CONFIG)){
		    	this.getLogger().verbose("CONFIGS-SERVICE", "Creating config: " + resourceName);
		    }
		    else{
		    	this.getLogger().verbose("CONFIGS-SERVICE", "Updating config: " + resourceName);
		    }
		    
		    //Call content negotiator for fetching request payload
			String verb = ((RequestParams) request).getActualVerb();
			// The negotiator builds the payload for resourceName and verb; the cast below expects
			// it to be a Config.
			Object resource = ResourceUtil.getContentNegotiator().extractPayload(request, resourceName, verb);
			
			Config config = (Config) resource;
			HttpResponse postResponse = null;
			if ((paramValue == null) || (paramValue.equals(HttpConstants.CREATE_NEW_CONFIG)))
			{
				int i = 1;
				Config oldConfig = null;
				Map<String, String[]> errorBlock = new HashMap<String, String[]>();
				
				// Any exception from getConfig counts as not found and ends the probe; a found
				// config appends a counter to both id and resourceName. Suffixes accumulate, so
				// "a" becomes "a (1)", then "a (1) (2)".
				do
				{
					try 
					{
						oldConfig = ConfigsService.getConfigClient(getParams(), context).getConfig(resourceName, this.getParams(), context);
					} 
					catch (Exception e)
					{
						//Not found, moving in
						break;
					}
					
					id = String.format("%s (%d)", id, i);
					resourceName = String.format("%s (%d)", resourceName, i++);

					// After k names are found taken, i is k + 1, so the loop stops once
					// UID_GEN_MAX_TRIES + 1 names were all taken, leaving i at UID_GEN_MAX_TRIES +
					// 2.
					if (i > (ConstantsService.UID_GEN_MAX_TRIES + 1))
						break;
					
				} while (oldConfig != null);
				
				// Repeats the loop's limit test to tell running out of names apart from a break on
				// a free name.
				if (i > (ConstantsService.UID_GEN_MAX_TRIES + 1))
				{
					logger.error(ErrorUtils.formatUIDGenerationError(cleanUri(resourceName)));
					throw new HttpException(ErrorUtils.formatUIDGenerationError(cleanUri(resourceName)));
				}
				else
				{
					postResponse = ConfigsService.getConfigClient(getParams(), context).createConfig(config, this.getParams(), context);
					
					// Only 201 counts as a successful create; any other status records an error
					// entry and sets statusCode to 400, which the end of the method puts on the
					// response.
					if (postResponse.getStatusLine().getStatusCode() != HttpStatus.SC_CREATED)
					{
						errorBlock.put(id, ErrorUtils.formatCreateError(id, postResponse));
						statusCode = HttpStatus.SC_BAD_REQUEST;
					}
					else
					{
						logger.verbose("CONFIGS-SERVICE", "Config created successfully -> " + id);
					}						
				}
			} 
			else
			{
				// Any exception in this block, from the update call or from throwErrorBlock, is
				// caught below, logged as a warning and rethrown as HttpException with the update
				// error text.
				try {
					postResponse = ConfigsService.getConfigClient(getParams(), context).updateConfig(config, getParams(), context);
					
					if (postResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
					{
						Map<String, String[]> errorBlock = new HashMap<String, String[]>();
						errorBlock.put(id, ErrorUtils.formatUpdateError(id, postResponse));
						
						logger.error("CONFIGS-SERVICE", errorBlock, "Problems updating config");
						
						statusCode = HttpStatus.SC_BAD_REQUEST;
						
						ErrorUtils.throwErrorBlock(errorBlock, HttpConstants.MIME_TEXT_XML, response, statusCode);
					}
					else
					{
						logger.verbose("CONFIGS-SERVICE", "Config updated successfully -> " + id);
					}					
				} 
				catch (Exception e)
				{
					logger.warn("CONFIGS-SERVICE", "Unable to update config: " + id, e);
					
					throw new HttpException(ErrorUtils.formatUpdateError(id, postResponse));
				}										
	        }	    
	    
		    // statusCode starts at 201 and only ever changes to 400, so a successful update also
		    // ends here with 201 and a Location header built from id.
		    if (statusCode != HttpStatus.SC_BAD_REQUEST)
		    {
		    	if (statusCode == HttpStatus.SC_CREATED)
		    	{
		    		String url = ConfigsService.getConfigClient(getParams(), context).getFrontsideUrl(getParams(), context, id);
		    		if (url != null)
		    			response.setHeader(HttpHeaders.LOCATION, url);
		    	}
		    	
		    	response.setStatusCode(statusCode);
		    }
		    else
		    {
		    	response.setStatusCode(statusCode);            	
		    }
		} finally {
			event.done();
		}
    }

/**
 * Walks the multipart request: each file part is parsed as XML into a Config named resourceName,
 * stored, and answered with 201 and a Location header. Each form field of a RequestParams request
 * is read, trimmed, URI-decoded and added to the request parameters, overriding any earlier value.
 */
@SuppressWarnings("unused")
private void importUploadedConfig(String resourceName, HttpServletRequest servletRequest, HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException
{
	MonitorEvent event = this.getPerfMonitor().start("Importing config");
	try {
		ServletFileUpload fileUpload = new ServletFileUpload();
		
		// Get the iterator
		FileItemIterator iterator = fileUpload.getItemIterator(servletRequest);
		Config newResource = null;
	
		while (iterator.hasNext())
		{
			FileItemStream uploadItem = iterator.next();
			
			//Create a config from the uploaded XML file
			if (!uploadItem.isFormField())
			{
		    	try
		    	{
		        	InputStream iterStream = uploadItem.openStream();
		        	
		            // External general and parameter entities, external DTD loading and
		            // entity-reference expansion are all turned off before the upload is parsed.
		            DocumentBuilderFactory xmlFactory = DocumentBuilderFactory.newInstance();
		            xmlFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		            xmlFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		            xmlFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		            xmlFactory.setExpandEntityReferences(false);
		            Document doc = xmlFactory.newDocumentBuilder().parse(iterStream);
		            
		            newResource = Config.create(resourceName, doc);
		            
		            this.getLogger().verbose("MIGRATION-UPLOAD", "Resource uploaded successfully");        	
		            iterStream.close();
		            
		            ConfigsService.getConfigClient(this.getParams(), context).createConfig(newResource, this.getParams(), context);
		            
		        	// The 201 comes from a locally built response object, not from the result of
		        	// the create call above.
		        	HttpResponse uploadResponse = new BasicHttpResponse(new ProtocolVersion("HTTP", 1, 1), HttpStatus.SC_CREATED, "Upload complete");
		        	response.setStatusCode(uploadResponse.getStatusLine().getStatusCode());
		        	
			        String url = ConfigsService.getConfigClient(this.getParams(), context).getFrontsideUrl(this.getParams(), context, resourceName);
	
					if (url != null)
					{
						response.setHeader(HttpHeaders.LOCATION, url);
						this.getLogger().debug("MIGRATION-UPLOAD", "Added location header " + url);																		
					}
					else
					{
						new HttpException("Resource upload error").printStackTrace();
						
						this.getLogger().error("MIGRATION-UPLOAD", "Resource upload error, resolved front-side url is null");
					}
			        
		    	} 
		    	catch (Exception e2)
		    	{
		    		this.getLogger().error("MIGRATION-UPLOAD", "Resource upload error", e2);
		    		throw new HttpException(e2.getMessage());
		    	}
	    	} else {
	    		//Not a file form field (e.g. form parameters to POST method)
	    		if(uploadItem.getFieldName().equals(HttpHeaders.CONTENT_ENCODING)){
	    			InputStream iterStream = uploadItem.openStream();
	    			
	    			int b = 0;
	    			while((b = iterStream.read()) != -1){
	    				System.out.print(b);
	    			}
	    		}
	    		
	    		//Take service parameters from multipart form and add to incoming request
	    		//(Used to pass the configId confForm parameter to subsequent handlers)
	    		if(request instanceof RequestParams){
	    			
	                String fieldKey = uploadItem.getFieldName();
	                InputStream encodedValueStream = uploadItem.openStream();
	                String encodedValue = null;
	                
	                StringBuffer contentString = new StringBuffer();
	                
	                byte[] readBytes = new byte[1024];
	                int readCount;
	                  
	                // Reads in 1024-byte chunks; each chunk becomes a String on its own, using the
	                // platform default charset.
	                while ((readCount = encodedValueStream.read(readBytes)) != -1)
	                {
	                    contentString.append(new String(readBytes, 0, readCount));
	                }
	                
	                encodedValue = StringUtil.decodeURIComponent(contentString.toString().trim());
	
	                //Add the parameters with adjusted encoded values
	                ((RequestParams) request).addFixedParameterWithOverride(fieldKey, encodedValue);
	    		}
	    	}
		}        
	} finally {
		event.done();
	}
}

/**
 * Loads the config by id and sets its XML entity, typed from the request parameter or text/xml, on
 * the response with 200; a failed lookup propagates from getConfig.
 */
private void respondWithConfigData(String id, HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException
{
	MonitorEvent event = this.getPerfMonitor().start("Fetching config document");
	try {
		//Attach serialised form of config xml to response
		HttpEntity httpEntity = ConfigsService.getConfigClient(this.getParams(), context).getConfig(id, this.getParams(), context).getResponseEntity(request); 
		response.setEntity(httpEntity);
		response.setStatusCode(HttpStatus.SC_OK);
	} finally {
		event.done();
	}
}

}
