/*
 * Handles a PUT of a module binding. The request body is parsed into the binding field once, by
 * whichever of checkPermissions or validate runs first, and both then work on that same object.
 * validate allows only one level of children unless all=true and rejects cyclic structures;
 * checkPermissions gets the module's type and process area from describe queries and passes the
 * submitted and previous resource to a permissions handler. execute hands the binding to the
 * module updater, updating either all bindings or a single one.
 */
package com.ibm.rdm.fronting.server.rrs.modules.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.DescribeResults;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.modules.internal.binding.impl.BindingFromContextParser;
import com.ibm.rdm.fronting.server.rrs.modules.internal.common.ModuleResourceSummary;
import com.ibm.rdm.fronting.server.rrs.modules.internal.module.IModuleUpdater;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorage;
import com.ibm.rdm.fronting.server.services.process.permissions.IPermissionsHandler;
import com.ibm.rdm.fronting.server.services.process.permissions.PermissionsUtil;
import com.ibm.rdm.fronting.server.services.process.permissions.UpdateModuleBindingPermissionsHandler;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;

import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntityEnclosingRequest;

public class UpdateModuleBindingRequest extends AbstractModulePutRequest
{

    protected BindingFromContextParser bindingParser;
    protected IModuleUpdater moduleUpdater;
    /**
     * Parsed from the request body at most once; checkPermissions and validate each parse only
     * while it is still null.
     */
    protected Binding binding;

    protected UpdateModuleBindingRequest( InternalHttpExecutionContext context, ModuleResourceSummary summary, IModuleStorage storage )
    {
		super( context, summary , storage);
    }

    protected void validate() throws Exception
    {
        super.validate();

        this.bindingParser = new BindingFromContextParser();
        this.moduleUpdater = createModuleUpdater();
        if( binding == null)
        	binding = (Binding) bindingParser.parse( getContext() );
       
        // A binding with no children list skips both the depth check and the cycle check.
        if (binding.getChildren() != null)
        {
            // if we are in single requirement mode, then forbid more than one level
            if (!isUpdateAll()){
                for (Binding child : binding.getChildren())
                {
                    // For example, without all=true a child that has one grandchild is forbidden,
                    // while a child with an empty children list passes.
                    if (child.getChildren() != null && child.getChildren().size() > 0)
                    {
                        throw RRSException.newMethodForbiddenException("Can only update one level of children"); 
                    }
                }                
            }

            // error out if we detect cycles in the children
            if (binding.hasCycles())
            {
                throw RRSException.newMethodForbiddenException("Cycles were detected in the submitted binding structure"); 
            }
            
        }
    }
    
    /**
     * The bytes argument is not read; the submitted model comes from getModel.
     */
    protected void checkPermissions(InternalHttpExecutionContext context, byte[] bytes) throws Exception
    {
		this.bindingParser = new BindingFromContextParser();

		if( binding == null)
        	binding = (Binding) bindingParser.parse( getContext() );
		
		String moduleURI = binding.getModule();
		
		DescribeResult result = null;
		String resourceURI = null;
		// When the body names no module, the artifact at the request URL is described and its
		// module is found from that description.
		if(moduleURI == null)
		{
			result = getModuleDescribeBasedOnArtifact(RequestUtils.getBaseUri(context.getRequest().getRequestLine().getUri(), true));
			resourceURI = RequestUtils.getBaseUri(context.getRequest().getRequestLine().getUri(), true);
		}
		else
		{
			result = getModuleDescribe(binding);
			resourceURI = binding.getUrl();
		}
		
		String type = null;
		String processArea = null;
		// A missing describe result or missing entry leaves type or process area null for the
		// handler.
		if(result != null)
		{
			DescribeEntry entry = result.getFirstDescribeEntry("ofType");
			if(entry != null)
			{
				type = entry.getValue();
			}
			entry = result.getFirstDescribeEntry("processArea");
			if(entry != null)
			{
				processArea = entry.getValue();
			}
		}
		
		Model model = getModel(resourceURI);
        Resource toResource = model.getResource(resourceURI);

		// A previous revision placed in the REST params' user data takes precedence; otherwise it
		// is loaded from storage.
		Resource fromResource = (Resource) context.getRestParams().getUserData(
				"previousRevision");
		if (fromResource == null)
			fromResource = PermissionsUtil.getFromModel(resourceURI).getResource(resourceURI);

		IPermissionsHandler handler = new UpdateModuleBindingPermissionsHandler(
				Activator.getInstance(), getContext().getOauthToken(),
				getContext().getProjectContext(), toResource, fromResource, processArea, type);
		handler.handlePermissions();
	}

    /**
     * The parsed model is cached in the context under STORED_MODEL, so the request body is read
     * and parsed only the first time.
     */
    private Model getModel(String resourceURI) throws Exception {
    	Model model = (Model)getContext().getObject("STORED_MODEL");
    	if(model == null)
    	{
    		model =  RRMRequirements.initialiseRRMModel();
    		// Assumes the request carries an entity; the body is parsed as RDF with the resource
    		// URI as its base.
    		InputStream content = ((HttpEntityEnclosingRequest)getContext().getRequest()).getEntity().getContent();
    		model.read(content, resourceURI, null);
    		getContext().putObject("STORED_MODEL", model);
    	}
		return model;
	}

	private DescribeResult getModuleDescribe(Binding binding)
	{
		String moduleUri = binding.getModule();
		DescribeResults results = QueryServiceUtil.describe(moduleUri, getContext());
		if(results != null)
			return results.getFirstDescribeResult();
		return null;
	}
	
	/**
	 * Takes two describe steps, from the artifact to its module entry and then to the module,
	 * returning null if any step yields nothing.
	 */
	private DescribeResult getModuleDescribeBasedOnArtifact(String artifactUri)
	{
		DescribeResults results = QueryServiceUtil.describe(artifactUri, getContext());
		if(results != null)
		{
			DescribeResult firstDescribe = results.getFirstDescribeResult();
			if (firstDescribe != null){
				DescribeEntry entry = firstDescribe.getFirstDescribeEntry("module");
				if (entry != null) {
					String moduleURI = entry.getValue();
					if (moduleURI != null) {
						DescribeResults resultsMod = QueryServiceUtil.describe(moduleURI, getContext());
						if (resultsMod != null)
							return resultsMod.getFirstDescribeResult();
					}
				}
			}
		}
		return null;
	}

    protected void execute() throws Exception
    {
		if (isUpdateAll())
		{
			// The updateProperties flag only applies in all mode; the single-binding update always
			// passes false.
			moduleUpdater.updateAllModuleBindings(binding, this.resourceContext, isUpdateProperties(), true);
		}
		else
		{
			moduleUpdater.updateModuleBinding(binding, this.resourceContext, false, true);
		}
    }
    
    private boolean isUpdateAll()
    {
  		Map<String, String[]> map = RequestUtils.getParameterMap(getContext().getRequest());
        String allParam[] = map == null ? null : map.get("all");
        // True only when the first all value equals true ignoring case: all=TRUE gives true, while
        // a missing parameter or all=yes gives false.
        boolean all = allParam == null || allParam.length == 0 ? false : allParam[0].equalsIgnoreCase("true");
		return all;
    }
    
    private boolean isUpdateProperties()
    {
  		Map<String, String[]> map = RequestUtils.getParameterMap(getContext().getRequest());
        String updatePropertiesParam[] = map == null ? null : map.get("updateProperties");
        // Defaults to true; it turns false only when exactly one value is given and it is false,
        // so updateProperties=false&updateProperties=false still gives true.
        boolean updateProperties = updatePropertiesParam==null?true:!(updatePropertiesParam.length == 1 && updatePropertiesParam[0].equalsIgnoreCase("false"));
		return updateProperties;
    }
       
}
