/*
 * Creates a repository contributor by posting form fields to the admin REST service's contributor
 * endpoint. Every field is derived from the user id, with the JazzUsers role, empty license add
 * and remove lists, and itemId "new". Any status other than 200 or 201 raises a
 * TeamRepositoryException that carries the status and the response body.
 */
package com.ibm.team.repository.client.auth.tests;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.utils.JSONRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;

public class ContribClient extends JSONRestServiceClient {

	public ContribClient(ITeamRawRestServiceClient restClient, String rootUri) {
		super(restClient, rootUri);
	}
	
	public void createContributor(String userId) throws URISyntaxException, IOException, TeamRepositoryException {
		final String emailAddr = String.format("%s@testmail.example", userId);
		final String jsonLicenses = "{\"add\":[],\"remove\":[]}";
		final String jsonRoles = "[\"JazzUsers\"]";
		final String name = String.format("%s-longname", userId);
		ITeamRawRestServiceClient.IRawRestClientConnection.Response resp;
		// The six values fill the six %s placeholders in order.
		resp = post("/service/com.ibm.team.repository.service.internal.IAdminRestService/contributor",
				"emailAddress=%s&itemId=%s&jsonLicenses=%s&jsonRoles=%s&name=%s&userId=%s",
				new String[] {emailAddr, "new", jsonLicenses, jsonRoles, name, userId});
		final int sc = resp.getStatusCode();
		if (sc != 200 && sc != 201) {
			// On failure the body is read with the platform default charset, and its lines are
			// rejoined with newlines for the exception message.
			BufferedReader reader = new BufferedReader(new InputStreamReader(resp.getResponseStream()));
			String line = reader.readLine();
			StringBuffer buf = new StringBuffer();
			while (line != null) {
				buf.append(line);
				buf.append('\n');
				line = reader.readLine();
			}
			throw new TeamRepositoryException(String.format("Error when creating contributor: Status - %d; Message - %s", sc, buf));
		}
	}
}
