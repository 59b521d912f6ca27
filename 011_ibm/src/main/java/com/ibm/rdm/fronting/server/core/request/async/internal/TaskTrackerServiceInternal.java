/*
 * Serves stored asynchronous task reports on GET, either as RDF/XML or, for ETL tasks, as a stored
 * XML response feed. doGetInternal loads the task bytes, parses them as RDF/XML based at the
 * request URI without query or fragment, and then branches on whether the task resource carries
 * the ETL-task property. Task status reaches the client through a custom status header and, once
 * done, a Location header that points back at the same URI with getResponse=true. isTaskComplete
 * follows the same loading path but returns only a completion flag, and HEAD, POST, PUT and DELETE
 * are rejected.
 */
package com.ibm.rdm.fronting.server.core.request.async.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMTaskReport;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.internal.InternalDomainServiceBase;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.request.normaliser.json.RdfJsonResponseNormaliserCommand;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.core.tasks.TaskModel;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.util.CharUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.BasicHttpEntity;

public class TaskTrackerServiceInternal extends InternalDomainServiceBase
{
    /**
     * Both lookups run once per instance, and the results are shared by doGetInternal and
     * isTaskComplete.
     */
    private IServiceInfoRegistry info = (IServiceInfoRegistry) Activator.getInstance().getService(IServiceInfoRegistry.class);
    private IASyncTaskStatusStorageService service = (IASyncTaskStatusStorageService) Activator.getInstance().getService(IASyncTaskStatusStorageService.class);
    
    
    public boolean requiresLicenseCheck()
    {
        // Task reports are served without a license check.
        return false;
    }

    public void doGetInternal( InternalHttpExecutionContext context ) throws Exception
    {
            String requestURI = RequestUtils.getRequestURI(context.getRequest());
    
            URIUtil.ParsedURI uri = URIUtil.parse(requestURI);

            // Stripping the fragment and query gives the task's own URI:
            // ".../task/7?getResponse=true" becomes ".../task/7". That value serves as the mapping
            // key, the parse base and the subject resource.
            String uriBase = uri.stripFragment().stripQuery().toString();

            IRRSResourceMapping resourceMapping = info.getResourceMapping(uriBase);    
            byte[] taskData = null;
            
            // Mappings whose JFS resource name starts with "JTS-" are read through the generic
            // storage retrieve, using the request's storage params. All other mappings are read
            // from the async task status store.
            if(resourceMapping.getJFSResourceName()!=null && resourceMapping.getJFSResourceName().startsWith("JTS-")){
    			InputStream input = (InputStream) IStorageService.RETRIEVE.create(context.getStorageParams().setURI(resourceMapping)).execute().getAdapter(InputStream.class);
    			taskData = StreamUtil.toBytes( input );
            }else{
            	taskData = service.retrieveTask(resourceMapping);
            }

            // Missing or zero-length task data becomes a not-found error before any parsing or
            // response body is set.
            if (taskData == null || taskData.length <= 0)
                throw RRSException.newNotFoundException("");

            Model model = RDFWriterUtil.deserializeModelFromUTF8(RDFWriterUtil.RDFLanguage.RDFXMLABBREV, taskData, uriBase);
            
            Resource taskResource = model.getResource(uriBase);
            if (taskResource.hasProperty(RRMTaskReport.etlTask))
            {
            	handleETLtask(context, uri, model);
            }
            else
            {
                // For a non-ETL task, the status header is derived from the result resource when
                // one exists. The full model is returned as the body whether or not that header is
                // set.
                Resource resultProperty = taskResource.getPropertyResourceValue(RRMTaskReport.result);
                if(resultProperty!=null){
                    updateETLStatusResult(context, resultProperty, uri);
                }
                spitoutTaskModel(context, model);
            }

            // The normaliser runs after the response entity has been set, in whichever branch was
            // taken.
            RdfJsonResponseNormaliserCommand.create(context).call();
    }
    
    private void updateETLStatusResult(InternalHttpExecutionContext context, Resource result, URIUtil.ParsedURI uri){

    	// Without a code property, no status header is written. For example, code 200 gives "Done"
    	// plus a Location header, while 404 or 500 gives "Failed" and no Location.
    	if(result.hasProperty(RRMTaskReport.code)){
    		int code = result.getProperty(RRMTaskReport.code).getLiteral().getInt();
        	String statusValue = (200==code)? "Done" :"Failed";
        	updateStatusHeader(context, uri, statusValue);
    	}
    }

    private void handleETLtask( InternalHttpExecutionContext context, URIUtil.ParsedURI uri, Model model ) throws UnsupportedEncodingException
    {
    	
    	String getResponse = uri.getFirstParamValue("getResponse");
    	// An absent or blank getResponse returns the task model and marks the task Done. Any
    	// non-blank value, even "false", returns the stored feed instead. The Location header
    	// written for Done adds getResponse=true, so following it selects the feed branch.
    	if(CharUtil.isNullOrBlank(getResponse)){
    		spitoutTaskModel(context, model);
    		updateStatusHeader( context, uri, "Done");
    	}else{
        	spitoutFeedAsXMLResponse(context, uri, model);	
    	}
	}
    
    
    private void spitoutTaskModel(InternalHttpExecutionContext context, Model model){
    	BasicHttpEntity out = new BasicHttpEntity();
        // The model is serialized with an empty base, so its URIs are written as they are stored
        // in the model.
        out.setContent(RDFWriterUtil.serializeModelToUTF8Stream(model, ""));
        out.setContentType(HttpContentTypes.RdfXml.getMimeType());
        
        context.getResponse().setEntity(out);
    }
    private void spitoutFeedAsXMLResponse( InternalHttpExecutionContext context, URIUtil.ParsedURI uri, Model model ) throws UnsupportedEncodingException
    {
            String uriBase = uri.stripFragment().stripQuery().toString();

            Resource resource = model.getResource(uriBase);
            // The feed is read as a literal on the task resource, keyed by the same query-free URI
            // used during parsing.
            Statement feed = resource.getProperty(RRMTaskReport.responseFeed);
            
            StringBuilder xml = new StringBuilder();
            // The declaration names UTF-8, which matches the encoding used to turn the text into
            // bytes below.
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            xml.append(feed.getLiteral().getString());
            
            BasicHttpEntity out = new BasicHttpEntity();
            out.setContent(new ByteArrayInputStream(xml.toString().getBytes(CharSet.Utf8.toString())));
            out.setContentType(HttpContentTypes. ApplicationXml.getMimeType());
            
            
            context.getResponse().setEntity(out);
    }
    
    private void updateStatusHeader(InternalHttpExecutionContext context, URIUtil.ParsedURI uri, String statusValue){
        String uriBase = uri.stripFragment().stripQuery().toString();

        // The status header is set for every status value. Location is added only for "Done",
        // built as base + "?getResponse=true".
        context.getResponse().setHeader("com.ibm.rdm.etl.status", statusValue);
        if("Done".equals(statusValue))
            context.getResponse().setHeader("Location", new StringBuilder(uriBase).append("?")
                        .append("getResponse").append("=").append(Boolean.TRUE.toString()).toString());
    }


    public void doHeadInternal( InternalHttpExecutionContext context ) throws Exception
    {
        throw RRSException.newMethodNotAllowException();
    }

    public void doPostInternal(InternalHttpExecutionContext context) throws Exception {
        throw RRSException.newMethodNotAllowException();
    }

    public void doPutInternal(InternalHttpExecutionContext context) throws Exception {
        throw RRSException.newMethodNotAllowException();
    }

    public void doDeleteInternal(InternalHttpExecutionContext context) throws Exception {
        throw RRSException.newMethodNotAllowException();
    }

    /**
     * Every request URI handled here maps to the TaskTracker service.
     */
    protected RRCConstants.Service getServiceInfo(String requestURI) {
        return RRCConstants.Service.TaskTracker;
    }
    
    /**
     * Checks to see if the task has marked itself as complete or has set the progress to 100%.
     * 
     * Returns false if no task data is stored.
     */
    public boolean isTaskComplete(String taskUri) throws Exception
    {
    	boolean completed = false;
        IRRSResourceMapping resourceMapping = info.getResourceMapping(taskUri);    
        byte[] taskData = null;
        
        if(resourceMapping.getJFSResourceName()!=null && resourceMapping.getJFSResourceName().startsWith("JTS-")){
			// Fresh StorageParams are used here because this call has no request context.
			InputStream input = (InputStream) IStorageService.RETRIEVE.create(new StorageParams().setURI(resourceMapping)).execute().getAdapter(InputStream.class);
			taskData = StreamUtil.toBytes( input );
        }else{
        	taskData = service.retrieveTask(resourceMapping);
        }
        
        if (taskData != null && taskData.length > 0)
        {
            Model model = RDFWriterUtil.deserializeModelFromUTF8(RDFWriterUtil.RDFLanguage.RDFXMLABBREV, taskData, taskUri);
            
            // The task resource is looked up by the caller's URI exactly as given, so that URI
            // must match the subject stored in the task data.
            Resource taskResource = model.getResource(taskUri);
            
            //a state ending in NONE also counts as complete
            if (taskResource.hasProperty(TaskModel.state))
            {
            	Statement st = taskResource.getProperty(TaskModel.state);
            	// The check matches on suffix only, so any state whose string form ends in
            	// COMPLETE or NONE counts as complete.
            	String state = st.getObject().toString();
            	if (state.endsWith("COMPLETE") || state.endsWith("NONE"))
            	{
            		completed = true;
            	}
            }else{
    	        //without a state, the task is complete once its progress reaches 100 percent
    	        Resource resource = taskResource.getPropertyResourceValue(TaskModel.progress);
    	        // The progress check applies only when no state property exists. Only the exact
    	        // text "100" counts, so "99" or "100.0" leaves the task incomplete.
    	        String progressPercent = resource.getProperty(TaskModel.percentage).getObject().toString();
    	        if (progressPercent.equals("100"))
    	        {
    	        	completed = true;
    	        }
            }
        }

        // Returns false when there is no task data, or when neither the state check nor the
        // progress check succeeded.
        return completed;
    }
}
