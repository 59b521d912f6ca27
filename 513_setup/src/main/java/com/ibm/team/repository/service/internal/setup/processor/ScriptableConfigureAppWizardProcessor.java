/*
 * Runs only the application registration page of a setup wizard, then hands over to the remote
 * wizards. Before a step is bound, processResponse discards the choices the server sent and builds
 * one registration choice per matching key in the setup parameters. Each generated choice follows
 * the JSON shape that ISetupStep.IChoice, IOption and IService read through BindingFactory. This
 * lets the app registrations be driven from a properties file and not from the server's list.
 */
package com.ibm.team.repository.service.internal.setup.processor;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.internal.setup.json.binding.BindingFactory;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * This class will only execute the register applications step, supplying a registration choice for each 
 * application named in the setup parameters.
 *
 */
public class ScriptableConfigureAppWizardProcessor extends ScriptableSetupWizardProcessor {

	/**
	 * Only keys that start with the register page id plus ":jts.register." are read; other entries
	 * are ignored here.
	 */
	protected Properties setupParams = null;
	
	/**
	 * Compared against ISetupStep.getId, which reads the step's "pageId" key.
	 */
	protected static final String REGISTER_PAGE_ID = "register.applications.page";
	
	public ScriptableConfigureAppWizardProcessor(String repositoryUrl, IScriptableSetupCallback callback, IScriptableSetupCallback.Credentials credentials, IScriptableSetupCallback.Credentials proxyCredentials, Properties setupParams) {
		super(repositoryUrl, callback, credentials, proxyCredentials);
		this.setupParams = setupParams;
	}
	
	@Override
	protected void executeSteps(List<ISetupStep> steps, List<ISetupStep> lastSteps) throws SetupCanceledException, IOException, TeamRepositoryException {
		ISetupStep step = null;
		// Steps whose id is not the register page id are passed over without running.
		for (int i = 0; i < steps.size(); ++i)
		{
			step = steps.get(i);
			if(!REGISTER_PAGE_ID.equals(step.getId()))
				continue;
			
			boolean skipStep = false;
			try{
				executeSetupStep(step);
			}catch(CouldNotCompleteStepException ex){
				LOGGER.trace("#process - caught CouldNotCompleteStepException", ex);
				// With shouldPromptAll false the failed step counts as skipped; with true it does
				// not.
				skipStep = !callback.shouldPromptAll();
				setHasStepsBeenSkipped(skipStep);
				handleCouldNotCompleteStepException(ex);
			}
			// Only the first register step is run; any later step with the same id is never
			// reached.
			break;
		}
		// Reached after the loop whether or not a register step was found, unless
		// handleCouldNotCompleteStepException throws.
		runRemoteWizards();
	}
	
	protected static final String REGISTER_SERVICE_URI = "/service/com.ibm.team.repository.service.internal.setup.IRegisterApplicationRestService/registerApp";
	
	
	@Override
	protected ISetupStep processResponse(JSONObject setupStep){
		// The step must carry a "choices" array: if the key is absent the cast yields null and
		// clear fails with a NullPointerException.
		JSONArray choices = (JSONArray)setupStep.get("choices");
		//clear any queued up choices that the service sent us
		choices.clear();
		//inject a registration choice for each application named in the setup parameters
		
		String registerAppServiceUrl = new StringBuilder(String.valueOf(repositoryUrl)).append(REGISTER_SERVICE_URI).toString();
		for(@SuppressWarnings("rawtypes")
		Iterator ii = setupParams.keySet().iterator(); ii.hasNext();){
			String keyStr = (String)ii.next();
			// Example: key "register.applications.page:jts.register.ccm" gives name "ccm". Keys
			// come in the unsorted order of the Properties table.
			if(keyStr.startsWith(REGISTER_PAGE_ID + ":jts.register.")){
				// Only the text after the last dot is kept, so "...jts.register.x.ccm" also yields
				// "ccm"; two such keys add two choices with the same name.
				String name = keyStr.substring(keyStr.lastIndexOf('.') + 1);
				choices.add(generateAppChoice(name, registerAppServiceUrl));
			}
		}
		// The proxy keeps a reference to setupStep, so its getters see the injected choices.
		return BindingFactory.bind(setupStep, ISetupStep.class);
	}
	
	/**
	 * For name "ccm": a confirmation choice "jts.register.ccm" defaulting to "true", with one
	 * option "true" holding one "registration" service. Its args are oauthUserId "ccm_user", title
	 * "%ccm.application.title%" and rootServices "%ccm.discovery.url%", and its params are named
	 * "ccm.application.title" and "ccm.discovery.url".
	 */
	private JSONObject generateAppChoice(String name, String registerAppServiceUrl){
		JSONObject choice = new JSONObject();
		JSONObject args = new JSONObject();
		JSONObject param1 = new JSONObject();
		JSONObject param2 = new JSONObject();
		JSONArray params = new JSONArray();
		JSONObject service = new JSONObject();
		JSONArray services = new JSONArray();
		JSONArray options = new JSONArray();
		JSONObject option = new JSONObject();
		
		choice.put("default", "true");
		choice.put("displayName", "setup app");
		choice.put("name", new StringBuilder("jts.register.").append(name).toString());
		choice.put("type", "confirmation");
		choice.put("options", options);
		
		options.add(option);
		option.put("value", "true");
		option.put("services", services);
		
		services.add(service);
		service.put("args", args);
		service.put("params", params);
		service.put("type", "registration");
		service.put("url", registerAppServiceUrl);
		
		
		// The title and rootServices args wrap the names of the two params below in percent signs.
		args.put("oauthUserId", new StringBuilder(name).append("_user").toString());
		args.put("registerIfNotRegistered", "true");
		args.put("rootServices", new StringBuilder("%").append(name).append(".discovery.url%").toString());
		args.put("title", new StringBuilder("%").append(name).append(".application.title%").toString());
		
		param1.put("name", new StringBuilder(name).append(".application.title").toString());
		param2.put("name", new StringBuilder(name).append(".discovery.url").toString());
		
		params.add(param1);
		params.add(param2);
		
		return choice;
	}
}
