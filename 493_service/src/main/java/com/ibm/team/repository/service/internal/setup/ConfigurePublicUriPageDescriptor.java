/*
 * Builds the JSON descriptor for the setup page that sets the server's public URI.
 * getScriptableServices ignores its step number and chooses between two descriptors by whether the
 * URI property already has an override value. When it has none, the page carries one scriptable
 * service that calls validatePublicUri with a URI parameter and a true/false confirmation
 * parameter, plus the configuration updates to apply for both. When it has one, the page only
 * shows the current value and offers no services. Every read of the property goes through
 * getPublicUriRootProp, which fetches it from the server configuration and throws if it is absent.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.BaseServerDescriptionService;
import com.ibm.team.repository.service.internal.dto.ConfigurationPropertyDTO;
import com.ibm.team.repository.service.internal.setup.nls.Messages;
import com.ibm.team.repository.service.setup.BaseSetupPageDescriptor;

public class ConfigurePublicUriPageDescriptor extends BaseSetupPageDescriptor
{

	private static final String PUBLIC_URI_PROP_NAME = "server.webapp.url";

	private static final String PUBLIC_URI_CONFIRM_PROP_NAME = "server.webapp.url.confirm";

	/**
	 * The page's scriptable service is the validation REST service, invoked through the method
	 * named below.
	 */
	private static final String VALIDATION_URL_SERVICE_CLASS_NAME = IPublicUriValidationRestService.class
			.getName();

	private static final String VALIDATION_URL_SERVICE_METHOD_NAME = "validatePublicUri";

	/**
	 * Owns the public URI property: used both to look the property up and as the implementation
	 * name on its update.
	 */
	private static final String PUBLIC_URI_SERVICE_IMPL = BaseServerDescriptionService.class
			.getName();

	public JSONObject getScriptableServices(int stepNumber)
			throws TeamRepositoryException
	{
		return createConfigurePublicUriDescriptor();
	}

	private JSONObject createConfigurePublicUriDescriptor()
			throws TeamRepositoryException
	{
		// Only an override value counts as set; a default alone still lets the page offer
		// configuration, while an override hides it.
		if (!isPublicUriSet())
			return createCanConfigurePublicUriDescriptor();
		else
			return createCannotConfigurePublicUriDescriptor();
	}

	private JSONObject createCannotConfigurePublicUriDescriptor()
			throws TeamRepositoryException
	{
		// The current override value is bound into the "already set" message so the page shows
		// what the URI is.
		return createBasicSetupPageDescriptor(
				Messages.getClientString("ConfigurePublicUriPageDescriptor.StepDisplayName"), //$NON-NLS-1$
				"configure.public.uri.page", //$NON-NLS-1$
				NLS.bind(Messages
						.getClientString("ConfigurePublicUriPageDescriptor.PublicUriAlreadySetDescription"), //$NON-NLS-1$
						getPublicUriValue()));
	}

	private JSONObject createCanConfigurePublicUriDescriptor()
			throws TeamRepositoryException
	{
		JSONObject pageDescriptor = createBasicSetupPageDescriptor(
				Messages.getClientString("ConfigurePublicUriPageDescriptor.StepDisplayName"), //$NON-NLS-1$
				"configure.public.uri.page", //$NON-NLS-1$
				Messages.getClientString("ConfigurePublicUriPageDescriptor.StepDescription")); //$NON-NLS-1$

		// Only this variant gets a "services" entry; the already-set variant has none.
		pageDescriptor.put("services", createServices()); //$NON-NLS-1$

		return pageDescriptor;
	}

	private JSONArray createServices() throws TeamRepositoryException
	{
		JSONArray services = new JSONArray();
		services.add(createService());
		return services;
	}

	private JSONObject createService() throws TeamRepositoryException
	{
		JSONObject service = createBasicServiceConfigUpdateJSONObject(null,
				VALIDATION_URL_SERVICE_CLASS_NAME,
				VALIDATION_URL_SERVICE_METHOD_NAME);
		service.put("args", createArgs());
		service.put("params", createParams());
		return service;
	}

	private JSONArray createParams() throws TeamRepositoryException
	{
		JSONArray params = new JSONArray();
		params.add(createPublicUriRootParam());
		params.add(createPublicUriConfirmParam());
		return params;
	}

	private JSONObject createPublicUriConfirmParam()
	{
		JSONObject param = createBasicParamJSONObject(
				PUBLIC_URI_CONFIRM_PROP_NAME,
				Messages.getClientString("ConfigurePublicUriPageDescriptor.ConfirmPublicUriDisplayName"), //$NON-NLS-1$
				Messages.getClientString("ConfigurePublicUriPageDescriptor.ConfirmPublicUriDescription")); //$NON-NLS-1$
		// Boolean values are written as the strings "true" and "false"; the confirmation starts at
		// "false" and is flagged validationOnly.
		param.put("default", Boolean.toString(false));
		param.put("validationOnly", Boolean.toString(true));
		param.put("choices", createConfirmChoices());
		return param;
	}

	private JSONArray createConfirmChoices()
	{
		JSONArray choices = new JSONArray();
		choices.add(createConfirmTrueChoice());
		choices.add(createConfirmFalseChoice());
		return choices;
	}

	private JSONObject createConfirmFalseChoice()
	{
		JSONObject choice = new JSONObject();
		choice.put(
				"displayName",
				Messages.getClientString("ConfigurePublicUriPageDescriptor.ConfirmPublicUriFalseDisplayName")); //$NON-NLS-1$
		choice.put("value", Boolean.toString(false));
		// Only the false choice carries an "exit" flag; the true choice has no exit key.
		choice.put("exit", Boolean.toString(true));
		return choice;
	}

	private JSONObject createConfirmTrueChoice()
	{
		JSONObject choice = new JSONObject();
		choice.put(
				"displayName",
				Messages.getClientString("ConfigurePublicUriPageDescriptor.ConfirmPublicUriTrueDisplayName")); //$NON-NLS-1$
		choice.put("value", Boolean.toString(true));
		return choice;
	}

	private JSONObject createPublicUriRootParam()
			throws TeamRepositoryException
	{
		// The display name comes from the server's own property, while the description comes from
		// the message bundle.
		JSONObject param = createBasicParamJSONObject(
				PUBLIC_URI_PROP_NAME,
				getPublicUriDisplayName(),
				Messages.getClientString("ConfigurePublicUriPageDescriptor.PublicUriDescription")); //$NON-NLS-1$
		return param;
	}

	private JSONObject createArgs()
	{
		// Updates are listed URI first, then confirmation, matching the order of the params.
		JSONObject args = createBasicArgsConfigUpdateObject(new JSONObject[] {
				createPublicUriUpdate(), createPublicUriConfirmUpdate() });
		return args;
	}

	private JSONObject createPublicUriConfirmUpdate()
	{
		// Unlike the URI update, the confirmation update names no service implementation.
		JSONObject update = createBasicUpdateObject(PUBLIC_URI_CONFIRM_PROP_NAME,
				null, null);
		return update;
	}

	private JSONObject createPublicUriUpdate()
	{
		JSONObject update = createBasicUpdateObject(PUBLIC_URI_PROP_NAME,
				PUBLIC_URI_SERVICE_IMPL, null);
		return update;
	}

	private boolean isPublicUriSet() throws TeamRepositoryException
	{
		return getPublicUriRootProp().isSetOverrideValue();
	}

	private String getPublicUriDisplayName() throws TeamRepositoryException
	{
		return getPublicUriRootProp().getDisplayName();
	}

	private String getPublicUriValue() throws TeamRepositoryException
	{
		return getPublicUriRootProp().getOverrideValue();
	}

	private ConfigurationPropertyDTO getPublicUriRootProp()
			throws TeamRepositoryException
	{
		ConfigurationPropertyDTO publicUriRootProp = getServiceConfigurationProperty(
				PUBLIC_URI_PROP_NAME, PUBLIC_URI_SERVICE_IMPL);
		// A missing property is treated as an internal error rather than as "not set", so callers
		// never see null.
		if (publicUriRootProp != null)
			return publicUriRootProp;
		else
			throw new TeamRepositoryException("Internal Error: Could not get the public URI property from the server");
	}

}
