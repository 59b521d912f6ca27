/*
 * Picks one sample template from the domains the registered applications offer, then instantiates
 * it through the template service. `doPost` feeds each supported application to a
 * `TemplateServiceInput`. That input records which domains it has seen, builds one JSON entry per
 * domain, and keeps a template id that matches the full set of domains found so far. The JSON
 * array and the id are then passed to `TemplateService.doInstantiateTemplate`. A lazily created
 * `TemplateClient` is kept on the handler and reused by later posts.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.jfs.app.InitializationException;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.ServiceUtil;
import com.ibm.team.lpa.common.http.params.JfsAppParams;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.common.services.RequireAdminAuthority;
import com.ibm.team.lpa.common.util.AppHelper;
import com.ibm.team.lpa.common.util.resources.Application;
import com.ibm.team.lpa.common.util.resources.Domain;
import com.ibm.team.lpa.templates.internal.Messages;
import com.ibm.team.lpa.templates.internal.TemplateClient;
import com.ibm.team.lpa.templates.internal.TemplateService;
import com.ibm.team.lpa.templates.internal.xml.TemplateContext;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.eclipse.osgi.util.NLS;

public class SampleDeployService extends AbstractLpaRestHandler{
	
	
	/**
	 * Template ids, one for each non-empty combination of the four domains; `CLM_SAMPLE` covers
	 * CM, QM and RM together without AM.
	 */
	private static String CLM_SAMPLE  = "com.ibm.team.sample.money.matters";

	private static String CCM_QM_SAMPLE  = "com.ibm.team.sample.money.matters.ccm.qm"; 
	private static String CCM_RM_SAMPLE  = "com.ibm.team.sample.money.matters.ccm.rm"; 
	private static String QM_RM_SAMPLE   = "com.ibm.team.sample.money.matters.qm.rm"; 
	private static String CCM_SAMPLE     = "com.ibm.team.sample.money.matters.ccm"; 
	private static String QM_SAMPLE      = "com.ibm.team.sample.money.matters.qm";
	private static String RM_SAMPLE      = "com.ibm.team.sample.money.matters.rm";
	
	/**
	 * Chosen only when all four domains (CM, QM, RM and AM) are present.
	 */
	private static String CLM_SAMPLE_2012  = "com.ibm.team.sample.money.matters.2012";

	private static String AM_CCM_QM_SAMPLE  = "com.ibm.team.sample.money.matters.am.ccm.qm";
	private static String AM_CCM_RM_SAMPLE  = "com.ibm.team.sample.money.matters.am.ccm.rm"; 
	private static String AM_QM_RM_SAMPLE   = "com.ibm.team.sample.money.matters.am.qm.rm"; 
	private static String AM_CCM_SAMPLE	    = "com.ibm.team.sample.money.matters.am.ccm"; 
	private static String AM_QM_SAMPLE	    = "com.ibm.team.sample.money.matters.am.qm";
	private static String AM_RM_SAMPLE	    = "com.ibm.team.sample.money.matters.am.rm";
	private static String AM_SAMPLE			= "com.ibm.team.sample.money.matters.am"; 
	
	/**
	 * Each of these ids goes into the "id" field of the JSON entry made for the matching domain.
	 */
	private static String SAMPLE_PROJECT_RTC = "rtc.project.jkebanking";
	private static String SAMPLE_PROJECT_RQM = "rqm.project.jkebanking";
	private static String SAMPLE_PROJECT_RRC = "rdrp.project.jkebanking";
	private static String SAMPLE_PROJECT_DM = "dm.project.jkebanking";
	
	
	/**
	 * Per-request accumulator. `templateId` stays null until a recognised domain is seen, and
	 * `content` holds one entry per distinct domain.
	 */
	private static class TemplateServiceInput {
		String templateId;
		JSONArray content;
		boolean hasRM;
		boolean hasQM;
		boolean hasCM;
		boolean hasAM;
		
		/**
		 * Every branch sets its own flag and then derives the id from all four flags, so the final
		 * id is the same whatever order the domains arrive in. For example, CCM gives
		 * `CCM_SAMPLE`, then QM gives `CCM_QM_SAMPLE`, then AM takes the "hasCM && hasQM" branch
		 * with `hasRM` false and gives `AM_CCM_QM_SAMPLE`.
		 */
		void handleApplication (Application app) {
			for (Domain domain: app.getDomains()) {
				JSONObject obj = null;
				if (com.ibm.team.lpa.common.resources.Domain.DOMAIN_CCM.getId().equals(domain.getUri())) {
					// A domain already seen, from this or an earlier application, is skipped, so
					// it adds no second entry and leaves the id unchanged.
					if (!hasCM) {
						hasCM = true;
						obj = new JSONObject();
						obj.put("id", SAMPLE_PROJECT_RTC);
						
						if (hasQM && hasRM) {
							templateId = hasAM? CLM_SAMPLE_2012 : CLM_SAMPLE;
						} else if (hasQM) {
							templateId = hasAM? AM_CCM_QM_SAMPLE : CCM_QM_SAMPLE;
						} else if (hasRM) {
							templateId = hasAM? AM_CCM_RM_SAMPLE : CCM_RM_SAMPLE;
						} else {
							templateId = hasAM? AM_CCM_SAMPLE : CCM_SAMPLE;
						}
					}
				} else if (com.ibm.team.lpa.common.resources.Domain.DOMAIN_QM.getId().equals(domain.getUri())) {
					if (!hasQM) {
						hasQM = true;
						obj = new JSONObject();
						obj.put("id", SAMPLE_PROJECT_RQM);
						
						if (hasCM && hasRM) {
							templateId = hasAM? CLM_SAMPLE_2012 : CLM_SAMPLE;
						} else if (hasCM) {
							templateId = hasAM? AM_CCM_QM_SAMPLE : CCM_QM_SAMPLE;
						} else if (hasRM){
							templateId = hasAM? AM_QM_RM_SAMPLE : QM_RM_SAMPLE;
						} else {
							templateId = hasAM? AM_QM_SAMPLE : QM_SAMPLE;
						}
					}
				} else if (com.ibm.team.lpa.common.resources.Domain.DOMAIN_RM.getId().equals(domain.getUri())) {
					if (!hasRM) {
						hasRM = true;
						obj = new JSONObject();
						obj.put("id", SAMPLE_PROJECT_RRC);
						
						if (hasCM && hasQM) {
							templateId = hasAM? CLM_SAMPLE_2012 : CLM_SAMPLE;
						} else if (hasCM) {
							templateId = hasAM? AM_CCM_RM_SAMPLE :  CCM_RM_SAMPLE;
						} else if (hasQM) {
							templateId = hasAM? AM_QM_RM_SAMPLE :  QM_RM_SAMPLE;
						} else {
							templateId = hasAM? AM_RM_SAMPLE : RM_SAMPLE;
						}
					}
				} else if (com.ibm.team.lpa.common.resources.Domain.DOMAIN_AM.getId().equals(domain.getUri())) {
					if (!hasAM) {
						hasAM = true;
						obj = new JSONObject();
						obj.put("id", SAMPLE_PROJECT_DM);
						
						// `hasAM` is already true here, so only AM-prefixed ids or
						// `CLM_SAMPLE_2012` can be chosen.
						if (hasCM && hasQM) {
							templateId = hasRM? CLM_SAMPLE_2012 : AM_CCM_QM_SAMPLE;
						} else if (hasCM) {
							templateId = hasRM? AM_CCM_RM_SAMPLE : AM_CCM_SAMPLE;
						} else if (hasQM) {
							templateId = hasRM? AM_QM_RM_SAMPLE : AM_QM_SAMPLE;
						} else {
							templateId = hasRM? AM_RM_SAMPLE : AM_SAMPLE;
						}
					}
				}
				// `obj` is non-null only for the first occurrence of a recognised domain, so
				// unknown domain URIs and duplicates add nothing to `content`.
				if (obj != null) {
					obj.put("applicationTitle", app.getTitle());
					obj.put("applicationUrl", app.getContextRoot());
					content.add(obj);
				}
			}
		}
		
		/**
		 * Use this factory rather than the constructor: `handleApplication` adds to `content` and
		 * would throw a NullPointerException if the array were not created.
		 */
		static TemplateServiceInput newInstance() {
			TemplateServiceInput input = new TemplateServiceInput();
			input.content = new JSONArray();
			return input;
		}
	}
	
	/**
	 * No setup happens here; the template client is built on first use in `getTemplateClient`.
	 */
	@Override
	public void init(HttpParams params, HttpContext context)
			throws InitializationException, IOException {
		
	}

	/**
	 * Created by the first `doPost` and shared by later requests on this handler instance.
	 */
	private TemplateClient fTemplateClient;
	
	@Override
	@RequireAdminAuthority
	public void doPost(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {
		
		TemplateServiceInput templateServiceInput = TemplateServiceInput.newInstance();
		
		for (Application app: AppHelper.instance(CommonContextUtil.getJfsRootServicesUtil(context)).getSupportedApplications()) {
			templateServiceInput.handleApplication(app);
		}

		// A null id means no supported application exposed a CCM, QM, RM or AM domain.
		if (templateServiceInput.templateId == null) {
			throw new HttpException(Messages.getClientString("SampleDeployService.NoRegisteredApplications", request));
		}

		// The per-domain JSON entries become the data the template is instantiated with.
		TemplateContext templateContext = new TemplateContext(templateServiceInput.content,
				request, context, request.getParams(), ServiceUtil.getRequestParameterMap(request));
		
		String frontsideUrl = JfsAppParams.getAppFrontsideUrl(request.getParams());

		try {
			TemplateService.doInstantiateTemplate(templateServiceInput.templateId, templateContext, getTemplateClient(request.getParams(), context), 
					frontsideUrl, request, response, context);
		} catch (Exception e) {
			// Failures are rethrown as `HttpException`. When there is a cause, both messages are
			// joined: message "A" with cause "B" becomes "A (B)", and the cause is kept as the
			// chained exception.
			Throwable cause = e.getCause();
			if (cause == null) {
				throw new HttpException(e.getMessage(), e);
			} else { 
				throw new HttpException(NLS.bind("{0} ({1})", e.getMessage(), cause.getMessage()), cause);
			}
		}
	}
	
	/**
	 * Only the params and context of the first call are used; later calls return the same client.
	 */
	private TemplateClient getTemplateClient(HttpParams params, HttpContext context) {
		if (fTemplateClient == null)
			fTemplateClient = new TemplateClient(params, context);
		
		return fTemplateClient;
	}
}
