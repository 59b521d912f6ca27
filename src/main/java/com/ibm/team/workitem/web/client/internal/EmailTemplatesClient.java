/*
 * Reads, saves and test-renders email templates on the server through a REST service interface.
 * Each public method passes an operation name, its parameter object and its response handler to
 * invokeService. invokeService builds a ServiceRequest for SERVICE_INTERFACE and sends it via
 * TeamServerClient, and results come back asynchronously to the handler.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.repository.web.transport.ServiceRequest;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;
import com.ibm.team.workitem.web.client.dtos.EmailTemplateDTO;
import com.ibm.team.workitem.web.client.dtos.EmailTemplateEvaluationResultRestDTO;

public class EmailTemplatesClient extends DojoObject {

	private static final String SERVICE_INTERFACE = "com.ibm.team.workitem.service.internal.rest.IEmailTemplatesRestService";

	public static final class ParamsGetEmailTemplates {
		public String projectAreaItemId;
	}
	
	public static void getEmailTemplatesForProjectArea(final ServiceResponseHandler<EmailTemplateDTO[]> responseHandler, final ParamsGetEmailTemplates appArgs) {
		invokeService("getEmailTemplatesForProjectArea", responseHandler, appArgs);
	}
	
	/**
	 * postEmailTemplatesForProjectArea reports completion through a Void handler, so a successful
	 * save carries no result.
	 */
	public static final class ParamsPostEmailTemplates {
		public String projectAreaItemId;
		public String stateId;
		public String emailTemplates;
	}
	
	public static void postEmailTemplatesForProjectArea(final ServiceResponseHandler<Void> responseHandler, final ParamsPostEmailTemplates appArgs) {
		invokeService("postEmailTemplatesForProjectArea", responseHandler, appArgs);
	}
	
	/**
	 * Describes one template render: the template text, whether it is HTML, and the recipient,
	 * modifier, work item and change event to evaluate it against, all given as strings.
	 */
	public static final class ParamsTestEmailTemplate {
		public String template;
		public boolean isHtml;
		public String recipient;
		public String modifier;
		public String workItem;
		public String recipientRelation;
		public String changeEventType;
		public String templateId;
	}
	
	public static void postTestEmailTemplate(final ServiceResponseHandler<EmailTemplateEvaluationResultRestDTO> responseHandler, final ParamsTestEmailTemplate appArgs) {
		invokeService("postTestEmailTemplate", responseHandler, appArgs);
	}
	
	/**
	 * The operation name comes first here, the reverse of
	 * ConfigurationManagementProcessClient._invokeService, so take care with argument order when
	 * copying calls between the two.
	 */
	private static void invokeService(final String serviceName, final ServiceResponseHandler<?> responseHandler, final Object params) {
		ServiceRequest serviceRequest = new ServiceRequest(SERVICE_INTERFACE, serviceName, params);
		TeamServerClient.invokeService(serviceRequest, responseHandler);
	}
}
