/*
 * Adds the scenario tracking header to outgoing HttpClient requests, using the context registered
 * in ScenarioFactory; if there is no context, no scenario or no header value, the request is left
 * unchanged.
 */
package com.ibm.team.jfs.app.scenario.internal;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;

public class ScenarioInterceptor implements HttpRequestInterceptor {

	public ScenarioInterceptor() {
	}
	
	public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
		IScenarioTeamServiceContext service = ScenarioFactory.getScenarioTeamService();
		if (service != null) {
			IScenarioTeamServiceContext.Scenario scenario = service.getScenario();
			if (scenario != null) {
				String scenarioValue = scenario.getHeaderValue();
				if (scenarioValue != null) {
					// addHeader appends, so a header already on the request is kept alongside this
					// one.
					request.addHeader( new BasicHeader(scenario.getHeaderName(), scenarioValue));
				}
			}
		}
	}

}
