/*
 * Serves a GET for one module. It loads the module named by the summary URL, sets system
 * properties and any missing view URLs, and writes the module's artifact model back as abbreviated
 * RDF/XML. The constructor can add a request header before execute runs. getParentFolder resolves
 * the folder from the same summary URL.
 */
package com.ibm.rdm.fronting.server.rrs.modules.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Container;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.rrs.modules.internal.common.ModuleResourceSummary;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorage;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.util.IConfig;

import java.net.URLEncoder;

public class GetModuleRequest extends AbstractModuleGetRequest
{
	//needs to save owningContext
	protected  GetModuleRequest(InternalHttpExecutionContext context, IModuleStorage storage, ModuleResourceSummary summary)
	{
		super(context, storage, summary);
		
		// The summary's resource context is sent on as a header only when the request has no
		// project context of its own, so an existing project context is not overridden.
		if (context.getProjectContext() == null && summary.getResourceContext() != null)
		{
			context.getRequest().addHeader("net.galbenia.jfs.owning-context", summary.getResourceContext());
		}		
	}
	
	public static IRRSServiceCommand create(InternalHttpExecutionContext context, IModuleStorage storage, ModuleResourceSummary summary)
	{	
		return new GetModuleRequest(context, storage, summary);
	}
	@Override
	protected void validate() throws Exception
	{
	}
	@Override
	protected void execute() throws Exception
	{
		PerfLog log = PerfLog.getInstanceForLogger(perfLogger, "GetModuleRequest.execute");
		try{
		Module module = storage.getModule(summary.getUrl(), true, true, true);
		// A null module makes execute return without calling postProcessResponse, and the finally
		// block still ends the timing.
		if (module == null)
		{
			return;
		}
		
		IConfig cfg = (IConfig) Activator.getInstance().getService(IConfig.class);
		boolean isSplitEnabled = cfg.getRDMModuleSplitEnabled();
		// System properties are set on the artifact unless module splitting is enabled in config
		// and this module is also a split module.
		if( !isSplitEnabled || !module.isSplitModule() ){
			setSystemPropertiesOnArtifact(module);
		}
		
		if(module.getDefaultViewUrl() == null)
		{
			// The slug is everything after the last slash, so a URL ending in /modules/MD42 gives
			// MD42 and a default view path of /module_MD42. A URL with no slash yields the whole
			// URL, because lastIndexOf returns -1 and adding 1 gives 0.
			String moduleSlug = module.getUrl().substring(module.getUrl().lastIndexOf("/") + 1);
			
			
			String viewsURL = RRCConstants.Service.Views.getFrontingUrl("/module_" + moduleSlug); 
			module.setDefaultViewUrl(viewsURL);	
		}
		if(module.getPublicViewsUrl() == null)
		{ 
			// The module URL is percent-encoded as UTF-8 so it stays a single value inside the
			// query string.
			String viewsURL = RRCConstants.Service.Views.getFrontingUrl("?query=true&scope=public&module=" + URLEncoder.encode(module.getUrl(), CharSet.Utf8.getJavaNioCanonicalForm()));
			module.setPublicViewsUrl(viewsURL);
		}
		if(module.getPrivateViewsUrl() == null)
		{
			String encodedModuleUrl = URLEncoder.encode(module.getUrl(), CharSet.Utf8.getJavaNioCanonicalForm());
			String viewsURL = RRCConstants.Service.Views.getFrontingUrl("?query=true&scope=private&module=" + encodedModuleUrl + "&creator=USER");			
			module.setPrivateViewsUrl(viewsURL); 
		}		
		Model resourceModel = module.getModel(Container.ContainerModelView.Artifact, Binding.BindingModelView.LogicalSingleBinding);		
		postProcessResponse(resourceModel, RDFWriterUtil.RDFLanguage.RDFXMLABBREV, false);
		}finally{
			log.endTiming();
		}
	}
	@Override
	protected String getParentFolder()
	{
		return storage.getParentFolder(summary.getUrl());
	}
}
