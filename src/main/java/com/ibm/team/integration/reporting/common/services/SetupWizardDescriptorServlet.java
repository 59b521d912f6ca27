/*
 * Answers a GET with a JSON setup wizard descriptor for this application. doGet reads the client
 * and filter request parameters to pick one of three modes (express, script or custom), then
 * builds a setup URL from the configured application URL. It nests one step holding one service,
 * and that service declares one password parameter. Display strings are localized for each request
 * through SGSMessages, and the result is written as UTF-8 JSON.
 */
package com.ibm.team.integration.reporting.common.services;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Provides the setup wizard descriptor for this application as JSON.
 */
public class SetupWizardDescriptorServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(SetupWizardDescriptorServlet.class.getName());
	
	private static final String PAGE_ID_SETUP_STEP = "com.ibm.team.jrs.setupStep"; //$NON-NLS-1$
	/**
	 * Typed as Object but holds a String; it serves both as the parameter's name and as the key in
	 * the service args.
	 */
	public static final Object DATABASE_PASSWORD_PARAM = "db.jdbc.password";
	public static final String CLIENT_PARAMETER = "client";
	public static final String JTS_CUSTOM_SETUP_VALUE = "custom";
	public static final String JTS_EXPRESS_SETUP_VALUE = "express";
	public static final String JTS_SCRIPTED_SETUP_VALUE = "script";

	/**
	 * Used by setup framework to retrieve descriptor data
	 */
	@SuppressWarnings("unchecked")
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		logger.trace("SetupWizardDescriptorServlet doGet");
		Map<String, String[]> parameters = req.getParameterMap();
		boolean scripted = false;
		// Only the first client value is compared, ignoring case, so client=SCRIPT also selects
		// scripted mode.
		if (parameters.containsKey(CLIENT_PARAMETER) && JTS_SCRIPTED_SETUP_VALUE.equals(parameters.get(CLIENT_PARAMETER)[0].toLowerCase())) {
			scripted = true;
		}
		boolean express = false;
		// A filter of express wins over scripted mode: client=script&filter=express clears
		// scripted and yields client=express.
		if (parameters.containsKey("filter") && JTS_EXPRESS_SETUP_VALUE.equals(parameters.get("filter")[0].toLowerCase())) {
			express = true;
			scripted = false;
		}
		String clientParameter = CLIENT_PARAMETER + "=";
		if (express) {
			clientParameter += JTS_EXPRESS_SETUP_VALUE;
		} else if (scripted) {
			clientParameter += JTS_SCRIPTED_SETUP_VALUE;
		} else {
			clientParameter += JTS_CUSTOM_SETUP_VALUE;
		}
		// With neither parameter set, setupRoot is the app URL followed by setup?client=custom;
		// baseSetupURL below omits the query string.
		String setupRoot = AppConfiguration.getInstance().getAppURL() + "setup" + "?" + clientParameter;
				
		JSONObject descriptor = new JSONObject();
		
		descriptor.put("application", SGSMessages.getClientString("WebUI_App_Name",  req));
		descriptor.put("baseSetupURL",  AppConfiguration.getInstance().getAppURL() + "setup");
		descriptor.put("runOrder", 1000);
		// first step
		JSONArray steps = new JSONArray();
		JSONObject step = new JSONObject();
		step.put("displayName", SGSMessages.getClientString("WizardDescriptorService.SetupStep",req));
		step.put("description", SGSMessages.getClientString("WizardDescriptorService.SetupStepDescription",req));
		step.put("stepNumber", 1);
		step.put("pageId", PAGE_ID_SETUP_STEP);
		// Since setupRoot already has a query string, embed=true joins it with an ampersand, and
		// the fragment points at step 1.
		step.put("stepURL", setupRoot + "&embed=true#/steps/1");
		// services
		JSONArray servicesArray = new JSONArray();
		JSONObject serviceObj = new JSONObject();
		serviceObj.put("url", setupRoot);
		// The service call is expected to return HTTP 200.
		serviceObj.put("expectedResponse", HttpServletResponse.SC_OK);
		// service params
		JSONArray paramsArray = new JSONArray();
		JSONObject paramObj = new JSONObject();
		paramObj.put("name", DATABASE_PASSWORD_PARAM);
		paramObj.put("displayName", SGSMessages.getClientString("WizardDescriptorService.DataWarehousePassword",req));
		paramObj.put("description", SGSMessages.getClientString("WizardDescriptorService.DataWarehousePasswordDescription",req));
		paramObj.put("default", "");
		paramsArray.add(paramObj);
		// end params
		serviceObj.put("params", paramsArray);
		// service args
		JSONObject argsObj = new JSONObject();
		// The argument value is the parameter name wrapped in percent signs, giving
		// %db.jdbc.password%, which ties it by name to the param declared above.
		argsObj.put(DATABASE_PASSWORD_PARAM, "%" + DATABASE_PASSWORD_PARAM + "%");
		serviceObj.put("args", argsObj);
		// end service args
		servicesArray.add(serviceObj);
		// end service
		step.put("services", servicesArray);
		// end services
		steps.add(step);
		// end first step
		descriptor.put("steps", steps);
		//end steps
		
		resp.setStatus(200);
		// The charset is set so the localized strings are encoded as UTF-8.
		resp.setContentType("application/json;charset=UTF-8");
		resp.getWriter().write(descriptor.toString(true));
	}
}
