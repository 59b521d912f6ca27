/*
 * Builds the change-log history for one artifact. It first reads the query parameters into
 * inherited filter fields, then uses the storage response left in the context by the superclass's
 * execute. From that response it adds a base change-log entry, with the owning context and
 * last-modified user taken from headers, to a fresh RRM model, then passes the model to
 * updateChangeLog. Inherited maps are cleared both before and after the run, so no state carries
 * over between calls.
 */
package com.ibm.rdm.fronting.server.services.history.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.core.internal.IInternalDomainService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.services.history.HistoryService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class ChangeLogGetRequest extends BaseHistoryGetRequest {
	private static final String PARAM_CHANGE_ENTRY_ID = "changeEntryId";
	protected ChangeLogGetRequest(InternalHttpExecutionContext context, IInternalDomainService domainService) {
		super(context, domainService);
	}

	
	@Override
	@SuppressWarnings("unchecked")
	protected void execute() throws Exception {
		// The inherited maps are cleared before the superclass runs so that nothing from an
		// earlier execution leaks in.
		clearMaps();
		super.execute();
		// Query parameters are read from a map stored in the request's params under this key, not
		// from the URI itself.
		Map paramMap = (Map) getContext().getRequest().getParams().getParameter("com.ibm.team.jfs.request.parameter.map");
		artifactUri = getParam(paramMap, "uri");
		details = getParam(paramMap, "details");
		// A missing or empty details parameter defaults to "all".
		if (details == null || details.length() == 0)
			details = "all";
		String changeEntryId = getParam(paramMap, PARAM_CHANGE_ENTRY_ID);
		// A non-empty changeEntryId restricts the output to that single change entry.
		if(changeEntryId!= null && changeEntryId.length() > 0){
			changeEntryUrisToInclude = new ArrayList<String>(1);
			changeEntryUrisToInclude.add(changeEntryId);
		}
		changeEventType = getParam(paramMap,"changeEventType");
		changeSubject = getParam(paramMap,"changeSubject");
		String changeEvents = getParam(paramMap,"changeEvent");
		if(changeEvents != null && changeEvents.length() > 0){
			// The changeEvent value is a comma list with each piece trimmed, e.g. "a, b" gives
			// ["a","b"]; "a,,b" keeps an empty string entry.
			String[] split = changeEvents.split(",");
			changeEventsToInclude = new ArrayList<String>(split.length);
			for (String changeEvent : split) {
				changeEventsToInclude.add(changeEvent.trim());
			}
		}
	
		IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry)Activator.getInstance().getService(IServiceInfoRegistry.class);
		Model rrmModel = RRMModel.initialiseRRMModel();
		HttpResponse res = getContext().getResponse();
		
		// A non-200 response is only logged; updateChangeLog still runs on the model, which then
		// has no base entry.
		if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK)	{
			HistoryService.logger.error("Could not retrieve ChangeLog record");
		} else	{
			InputStream content = res.getEntity().getContent();
			Resource changeLogResource = ChangeLogUtil.getChangeLogFromStorage(content);
			// Both headers are optional, and a null value is passed on when a header is absent.
			Header contextHeader = res.getFirstHeader("X-Jazz-Owning-Context");	
			String projectContext = null;
			if (contextHeader != null)	{
				projectContext = contextHeader.getValue();
			}
			Header contributorHeader = res.getFirstHeader("X-Last-Modified-User");	
			String contributor = null;
			if (contributorHeader != null)	{
				contributor = contributorHeader.getValue();
			}
			createBaseChangeLog(rrmModel, changeLogResource.getModel(), changeLogResource.getURI(),	artifactUri, projectContext,
					contributor);	
				
		}		
		updateChangeLog(serviceInfoRegistry, rrmModel, projectTypeSystem);
		// Clearing again afterwards leaves no filter state behind for the next command.
		clearMaps();
	}
	
	@Override
	protected void validate()throws Exception {
		super.validate();
	}
	
	public static IRRSServiceCommand create(InternalHttpExecutionContext context, IInternalDomainService domainService) {
		return new ChangeLogGetRequest(context, domainService);
	}

}
