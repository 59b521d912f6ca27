/*
 * Answers a GET for a module artifact that reuses another artifact: it loads the bound artifact
 * and the module-scoped binding, copies the bound content into the binding while keeping the
 * binding's own URL, and returns it as RDF/XML. Its ETag is a composite of the binding's storage
 * ETag followed by the bound artifact's, and a conditional request is not-modified only when both
 * parts of a two-part If-None-Match match. postProcess then adds the module, heading, children and
 * system properties before writing the response.
 */
package com.ibm.rdm.fronting.server.rrs.modules.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.modules.internal.common.ModuleResourceSummary;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleStorage;
import com.ibm.rdm.fronting.server.services.process.permissions.PermissionsUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpRequest;

public class GetReusedArtifactRequest extends GetModuleArtifactRequest
{
	protected GetReusedArtifactRequest(InternalHttpExecutionContext context, IModuleStorage storage, ModuleResourceSummary summary)
	{
		super( context, storage, summary);
	}
	
	public static IRRSServiceCommand create(InternalHttpExecutionContext context, IModuleStorage storage, ModuleResourceSummary summary)
	{
		return new GetReusedArtifactRequest( context, storage, summary);
	}
	
	
	protected void execute() throws Exception 
	{		
		HttpRequest request = getContext().getRequest();
		// Freshness is decided only by the composite ETag below, so any date-based condition is
		// dropped from the request.
		request.removeHeaders("If-Modified-Since");
		
		Header ifNoneMatch = request.getFirstHeader("If-None-Match");
		String ifNoneMatchETag1 = null, ifNoneMatchETag2 = null;
		if ( ifNoneMatch != null) {
			String ifNoneMatchETag = ifNoneMatch.getValue();
			CompositeETag compositeETag = CompositeETag.fromComposite(ifNoneMatchETag);
			List<String> etags = compositeETag.getETags();
			// A value that does not split into exactly two ETags is a server error rather than a
			// cache miss.
			if (etags.size() != 2){
				throw RRSException.newJFS500Exception("Invalid etag for if-none-match header: " + ifNoneMatchETag);
			}
			ifNoneMatchETag1 = etags.get(0);
			ifNoneMatchETag2 = etags.get(1);
			// The header is removed once its two parts are held locally.
			request.removeHeaders("If-None-Match");
		}
		
		
		String boundArtifactUrl = summary.getBoundArtifact();
		ModuleStorage.ModuleArtifactWithSummary boundArtifactWithSummary = storage.getModuleArtifactWithSummary(boundArtifactUrl, true, true, true);
		Binding boundArtifact = boundArtifactWithSummary.binding;
		// When no bound artifact is found, nothing is written by this method.
		if( boundArtifact != null )
		{
			boundArtifact.setBoundArtifact(boundArtifactUrl);
			ModuleResourceSummary boundArtifactSummary = boundArtifactWithSummary.summary;
			summary.setCreator(boundArtifactSummary.getCreator());
			summary.setCreated(boundArtifactSummary.getCreated());
			// The ETag is taken from the storage state straight after the bound artifact is read;
			// the next read replaces that state, so this line must stay before getModuleArtifact.
			String boundETag = storage.getStorageState().getEtag();
			String moduleArtifactUrl = summary.getUrl();
			Binding moduleArtifact = storage.getModuleArtifact(moduleArtifactUrl, true, true, true);
			if (moduleArtifact != null){
				String bindingETag = storage.getStorageState().getEtag();
				// Part order follows the composite: first the binding ETag, then the bound one.
				// For example, If-None-Match parts a and b give a not-modified response only when
				// bindingETag is a and boundETag is b.
				if (ifNoneMatchETag1 != null && ifNoneMatchETag2 != null &&
					ifNoneMatchETag1.equals(bindingETag) && ifNoneMatchETag2.equals(boundETag)){
					throw RRSException.newNotModifiedException();
				}
				if( moduleArtifact.getProcessArea() == null)
				{
					// set a process area on the artifact if not set
		            String processArea = PermissionsUtil.getProcessAreaForModule(summary.getModuleUrl(),getContext());
		            // With no process area found for the module, the project's owning context is
		            // used.
		            if( processArea == null)
		            	processArea = getProjectContext().getOwningContextUrl();
		            moduleArtifact.setProcessArea(processArea);
				}
				moduleArtifact.copyFrom(boundArtifact, false);
				// reset the module artifact's URL since copying the bound artifact
				// overwrote it
				moduleArtifact.setUrl(moduleArtifactUrl);
				// Built in the same binding-then-bound order that the If-None-Match check expects.
				CompositeETag compositeETag = CompositeETag.create(bindingETag, boundETag);
				compositeETag.setOnResponse(getContext());
				postProcess(moduleArtifact);
			}
		}
		
		
	}
	
	
	/**
	 * Children are read from module-scoped storage rather than copied from the bound artifact, and
	 * each one carries only its URI.
	 */
	protected void postProcess( Binding moduleArtifact) throws Exception
	{

		if( summary.getModuleUrl() != null)
			moduleArtifact.setModule(summary.getModuleUrl());
		if( summary.isHeading() != null)
			moduleArtifact.setHeading(summary.isHeading());
		
		// also get the children
		List<String> uris = storage.queryForModuleScopedArtifactChildren(summary.getModuleUrl(), summary.getUrl(), false);
		
		moduleArtifact.setChildren(new ArrayList<Binding>());
		for( String uri : uris)
		{
			moduleArtifact.addChild(new Binding(uri));
		}
		
    	setSystemPropertiesOnArtifact(moduleArtifact);

		
		Model model = moduleArtifact.getModel(Binding.BindingModelView.LogicalSingleBinding);
		postProcessResponse(model, RDFWriterUtil.RDFLanguage.RDFXMLABBREV, true);
	}
	
	/**
	 * The parent is taken from the bound artifact when there is one, otherwise from the module
	 * itself.
	 */
	protected String getParentFolder() {
		String resourceUrl2RequestParentFor = summary.getBoundArtifact();
		if (resourceUrl2RequestParentFor == null) {
			resourceUrl2RequestParentFor = summary.getModuleUrl();
		}
		return storage.getParentFolder(resourceUrl2RequestParentFor);
	}
}
