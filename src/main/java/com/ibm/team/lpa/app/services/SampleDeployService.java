/*
 * Deploys a sample project template that matches the installed applications. post passes each
 * supported application to TemplateServiceInput, which records which of four domains (CCM, QM, RM,
 * AM) have been seen. For the first application of each domain it adds a JSON entry with the
 * sample project id and that application's title and URL, and it picks the template ID again for
 * the set of domains seen so far. The final template ID and the entries go through a
 * TemplateContext to TemplateService.doInstantiateTemplate. When no application offers any of the
 * four domains, post fails with an HttpException.
 */
package com.ibm.team.lpa.app.services;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.templates.internal.TemplateClient;
import com.ibm.team.lpa.app.templates.internal.xml.TemplateContext;
import com.ibm.team.lpa.common.LpaConfiguration;
import com.ibm.team.lpa.common.services.AbstractLpaResource;
import com.ibm.team.lpa.common.util.AppHelper;
import com.ibm.team.lpa.common.util.resources.Application;
import com.ibm.team.lpa.common.util.resources.Domain;
import com.ibm.team.repository.common.TeamRepositoryException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpException;
import org.eclipse.osgi.util.NLS;

public class SampleDeployService extends AbstractLpaResource {

    /**
     * Template IDs, one for each combination of the four domains; handleApplication chooses among
     * them.
     */
    private static  String CLM_SAMPLE = "com.ibm.team.sample.money.matters";

    private static  String CCM_QM_SAMPLE = "com.ibm.team.sample.money.matters.ccm.qm";

    private static  String CCM_RM_SAMPLE = "com.ibm.team.sample.money.matters.ccm.rm";

    private static  String QM_RM_SAMPLE = "com.ibm.team.sample.money.matters.qm.rm";

    private static  String CCM_SAMPLE = "com.ibm.team.sample.money.matters.ccm";

    private static  String QM_SAMPLE = "com.ibm.team.sample.money.matters.qm";

    private static  String RM_SAMPLE = "com.ibm.team.sample.money.matters.rm";

    private static  String CLM_SAMPLE_2012 = "com.ibm.team.sample.money.matters.2012";

    private static  String AM_CCM_QM_SAMPLE = "com.ibm.team.sample.money.matters.am.ccm.qm";

    private static  String AM_CCM_RM_SAMPLE = "com.ibm.team.sample.money.matters.am.ccm.rm";

    private static  String AM_QM_RM_SAMPLE = "com.ibm.team.sample.money.matters.am.qm.rm";

    private static  String AM_CCM_SAMPLE = "com.ibm.team.sample.money.matters.am.ccm";

    private static  String AM_QM_SAMPLE = "com.ibm.team.sample.money.matters.am.qm";

    private static  String AM_RM_SAMPLE = "com.ibm.team.sample.money.matters.am.rm";

    private static  String AM_SAMPLE = "com.ibm.team.sample.money.matters.am";

    /**
     * Sample project IDs, written as the "id" of each content entry, one for each domain.
     */
    private static  String SAMPLE_PROJECT_RTC = "rtc.project.jkebanking";

    private static  String SAMPLE_PROJECT_RQM = "rqm.project.jkebanking";

    private static  String SAMPLE_PROJECT_RRC = "rdrp.project.jkebanking";

    private static  String SAMPLE_PROJECT_DM = "dm.project.jkebanking";


	
	/**
	 * Created on the first post by getTemplateClient, and reused afterwards by this instance.
	 */
	private TemplateClient fTemplateClient;

	/**
	 * Gathers, over successive handleApplication calls, the template to use and the per-domain
	 * content entries.
	 */
	private static class TemplateServiceInput {
		
		/**
		 * Set again each time a new domain appears, so after the last call it reflects the domains
		 * seen so far.
		 */
		String templateId;
		JSONArray content;
		
		/**
		 * Each flag marks that a domain has been seen; later applications with the same domain are
		 * skipped.
		 */
		boolean hasRM = false;
		boolean hasQM = false;
		boolean hasCM = false;
		boolean hasAM = false;
		
		static TemplateServiceInput newInstance() {
			TemplateServiceInput input = new TemplateServiceInput();
			input.content = new JSONArray();
			return input;
		}
		
		/**
		 * Looks at each domain an application declares; one application can therefore add several
		 * entries.
		 */
		void handleApplication(Application app) {
			for (Domain domain : app.getDomains()) {
				JSONObject obj = null;
				if (com.ibm.team.lpa.common.resources.Domain.DOMAIN_CCM.getId().equals(domain.getUri())) {
					if (!hasCM) {
						hasCM = true;
						obj = new JSONObject();
						obj.put("id", SAMPLE_PROJECT_RTC);
						// The choice covers the domains already seen together with this one. For
						// example, QM seen before CCM, with no RM and no AM, gives CCM_QM_SAMPLE.
						if (hasQM && hasRM) templateId = hasAM ? CLM_SAMPLE_2012 : CLM_SAMPLE;
						else if (hasQM)     templateId = hasAM ? AM_CCM_QM_SAMPLE : CCM_QM_SAMPLE;
						else if (hasRM)     templateId = hasAM ? AM_CCM_RM_SAMPLE : CCM_RM_SAMPLE;
						else                templateId = hasAM ? AM_CCM_SAMPLE : CCM_SAMPLE;
					}
				} else if (com.ibm.team.lpa.common.resources.Domain.DOMAIN_QM.getId().equals(domain.getUri())) {
					if (!hasQM) {
						hasQM = true;
						obj = new JSONObject();
						obj.put("id", SAMPLE_PROJECT_RQM);
						if (hasCM && hasRM) templateId = hasAM ? CLM_SAMPLE_2012 : CLM_SAMPLE;
						else if (hasCM)     templateId = hasAM ? AM_CCM_QM_SAMPLE : CCM_QM_SAMPLE;
						else if (hasRM)     templateId = hasAM ? AM_QM_RM_SAMPLE : QM_RM_SAMPLE;
						else                templateId = hasAM ? AM_QM_SAMPLE : QM_SAMPLE;
					}
				} else if (com.ibm.team.lpa.common.resources.Domain.DOMAIN_RM.getId().equals(domain.getUri())) {
					if (!hasRM) {
						hasRM = true;	
						obj = new JSONObject();
						obj.put("id", SAMPLE_PROJECT_RRC);
						if (hasCM && hasQM) templateId = hasAM ? CLM_SAMPLE_2012 : CLM_SAMPLE;
						else if (hasCM)     templateId = hasAM ? AM_CCM_RM_SAMPLE : CCM_RM_SAMPLE;
						else if (hasQM)     templateId = hasAM ? AM_QM_RM_SAMPLE : QM_RM_SAMPLE;
						else                templateId = hasAM ? AM_RM_SAMPLE : RM_SAMPLE;
					}
				} else if (com.ibm.team.lpa.common.resources.Domain.DOMAIN_AM.getId().equals(domain.getUri())) {
					if (!hasAM) {
						hasAM = true;
						obj = new JSONObject();
						obj.put("id", SAMPLE_PROJECT_DM);
						// For example, CCM, QM and RM seen before AM gives CLM_SAMPLE_2012.
						if (hasCM && hasQM) templateId = hasRM ? CLM_SAMPLE_2012 : CLM_SAMPLE;
						else if (hasCM)     templateId = hasRM ? AM_CCM_RM_SAMPLE : AM_CCM_SAMPLE;
						else if (hasQM)     templateId = hasRM ? AM_QM_RM_SAMPLE : AM_QM_SAMPLE;
						else                templateId = hasRM ? AM_RM_SAMPLE : AM_SAMPLE;
					}
				}
				// obj is set only when a domain is seen for the first time, so each domain
				// contributes at most one entry, taken from the first application that offers it.
				if (obj != null) {
					obj.put("applicationTitle", app.getTitle());
					obj.put("applicationUrl", app.getContextRoot());
					content.add(obj);
				}
			}
		}
	}
	
	@Override
	public void post(String relativeUri, HttpServletRequest request, 
	        HttpServletResponse response) throws TeamRepositoryException 
	{
		try {
		    TemplateServiceInput templateServiceInput = TemplateServiceInput.newInstance();
			// Applications are handled in the order AppHelper returns them, and that order decides
			// which application supplies each domain's entry.
			for (Application app : AppHelper.instance(LpaConfiguration.getJfsRootServicesUtil()).getSupportedApplications()) {
				templateServiceInput.handleApplication(app);
			}
			// templateId stays null only when no supported application offered any of the four
			// domains.
			if (templateServiceInput.templateId == null) {
			    throw new HttpException(Messages.getClientString(
			            "SampleDeployService.NoRegisteredApplications", request));
			}
			TemplateContext templateContext = new TemplateContext(templateServiceInput.content, request);

			TemplateService.doInstantiateTemplate(
					templateServiceInput.templateId, 
					templateContext, 
					getTemplateClient(), 
					request, 
					response
			);
		} catch (Exception e) {
			// When there is a cause, its message is appended: outer message "A" with cause message
			// "B" becomes "A (B)", and the cause, not the outer exception, becomes the wrapped
			// exception.
			Throwable cause = e.getCause();
			if (cause == null)
				throw new TeamRepositoryException(e.getMessage(), e);
			throw new TeamRepositoryException(NLS.bind("{0} ({1})", e.getMessage(), cause.getMessage()), cause);
		}
	}

	private TemplateClient getTemplateClient() {
		if (fTemplateClient == null) {
			fTemplateClient = new TemplateClient();
		}
		return fTemplateClient;
	}
}
