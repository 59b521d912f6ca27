package com.ibm.team.dashboard.common.internal.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamRestService;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.oauth.OAuthException;

import org.apache.http.HttpException;
import org.xml.sax.SAXException;

/**
 * Extends ITeamRestService, so this migration is exposed as a team REST service. isUpdateRequired
 * only reports whether work is needed; updateDashboards performs the update and returns how many
 * dashboards changed. stopExecuting applies only to an update that is currently running.
 */
public interface IDashboardMigrationService extends ITeamRestService {

	/**
	 * Checks if an update is required
	 * 
	 * @return <code>true</code> if an update is required
	 * @throws OAuthException
	 * @throws IOException
	 * @throws TeamRepositoryException
	 * @throws URISyntaxException
	 * @throws TransformerException
	 */
	boolean isUpdateRequired() throws OAuthException, IOException, TeamRepositoryException, URISyntaxException, TransformerException;
	
	/**
	 * Does the dashboard update
	 * 
	 * @return number of updated dashboards
	 * @throws IllegalStateException 
	 * @throws OAuthException 
	 * @throws IOException 
	 * @throws TeamRepositoryException 
	 * @throws URISyntaxException 
	 * @throws HttpException 
	 * @throws TransformerException 
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	int updateDashboards() throws IllegalStateException, OAuthException, IOException, TeamRepositoryException, URISyntaxException, HttpException, TransformerException, ParserConfigurationException, SAXException;

	/**
	 * Stops a dashboard update that is currently executed.
	 */
	void stopExecuting();
	
}
