/*
 * Reads one team area as XML from the input's team URI and copies its fields into the task output.
 * runTask sends a GET asking for application/xml. On status 200 it calls handleResponse, and any
 * other status goes to handleError; all exceptions are rethrown as TaskException from runTask.
 * Unlike GetProjectDataTask, there is no name filter: the first team-area element in the response
 * is the one used. Besides the fields shared with project areas, it also copies the project-area
 * and parent links.
 */
package com.ibm.team.lpa.app.tasks;

import com.ibm.team.lpa.app.tasks.io.GetTeamDataTaskInput;
import com.ibm.team.lpa.app.tasks.io.GetTeamDataTaskOutput;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.net.URI;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GetTeamDataTask extends AbstractTask {


	/**
	 * Local names in the process namespace; admins-url is looked up under the 1.0 namespace, all
	 * others under 0.6.
	 */
	private static final String ARCHIVED = "archived";
	private static final String DESCRIPTION = "description";
	private static final String MEMBERS_URL = "members-url";
	private static final String ADMINS_URL = "admins-url";
	private static final String PARENT_URL = "parent-url";
	private static final String PROJECT_AREA_URL = "project-area-url";
	private static final String ROLES_URL = "roles-url";
	private static final String SUMMARY = "summary";
	private static final String TEAM_AREA = "team-area";
	private static final String URL = "url";

	public void runTask(final IExecutionContext context) throws TaskException {
		final GetTeamDataTaskInput input = new GetTeamDataTaskInput(
				context);
		

		LPAServiceContext serviceContext = LPAServiceContext
				.getCurrent();

		IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();

		final IExecutionContext ctx = context;
		try {
			URI uri = input.getTeamUri();
			HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri
					.getScheme());
			final HttpGet req = createGetRequest(uri.toString());
			// Asks for XML to match the DOM parsing in handleResponse.
			req.setHeader("Accept",
					"application/xml");
			authenticatingClientService.send(
					host, req, false, new IResponseProcessor() {

						public void processResponse(HttpResponse response)
								throws IOException, TeamRepositoryException {
							int sc = response.getStatusLine().getStatusCode();
							// On 200, any exception from parsing is wrapped in
							// TeamRepositoryException. On other statuses only a TaskException from
							// handleError is wrapped; a runtime exception from it propagates as is
							// until the outer catch turns it into a TaskException.
							if (sc == 200) {
								try {
									handleResponse(response, ctx);
								} catch (Exception e) {
									throw new TeamRepositoryException(e);
								}
							} else
								try {
									handleError(req, response, ctx);
								} catch (TaskException e) {
									throw new TeamRepositoryException(e);
								}
						}
					});
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	private void handleResponse(HttpResponse response,
			IExecutionContext context) throws ParserConfigurationException,
			SAXException, IOException {
		GetTeamDataTaskOutput output = new GetTeamDataTaskOutput(context);

		Document xmlDoc = XmlUtil.parse(response.getEntity().getContent());
		NodeList nodes = xmlDoc.getElementsByTagNameNS(
				"http://galbenia.net/xmlns/prod/jazz/process/0.6/", TEAM_AREA);
		// A response with no team-area element leaves the output unset and raises no error.
		if (nodes.getLength() > 0) {
			// Only the first team-area in document order is read; later ones are ignored.
			Element teamElem = (Element) nodes.item(0);

			// As with every field here, the search covers all descendants of the team element. The
			// first match's first child's node value is stored, and a missing or empty element
			// leaves that output field unchanged.
			NodeList summaryNodes = teamElem
					.getElementsByTagNameNS(
							"http://galbenia.net/xmlns/prod/jazz/process/0.6/", SUMMARY);
			if (summaryNodes.getLength() > 0
					&& summaryNodes.item(0).getFirstChild() != null) {
				output.setSummary(summaryNodes.item(0).getFirstChild()
						.getNodeValue());
			}

			NodeList descriptionNodes = teamElem
					.getElementsByTagNameNS(
							"http://galbenia.net/xmlns/prod/jazz/process/0.6/", DESCRIPTION);
			if (descriptionNodes.getLength() > 0
					&& descriptionNodes.item(0).getFirstChild() != null) {
				output.setDescription(descriptionNodes.item(0).getFirstChild()
						.getNodeValue());
			}

			NodeList urlNodes = teamElem.getElementsByTagNameNS(
					"http://galbenia.net/xmlns/prod/jazz/process/0.6/", URL);
			if (urlNodes.getLength() > 0
					&& urlNodes.item(0).getFirstChild() != null) {
				output.setResourceUrl(urlNodes.item(0).getFirstChild()
						.getNodeValue());
			}

			NodeList rolesUrlNodes = teamElem
					.getElementsByTagNameNS(
							"http://galbenia.net/xmlns/prod/jazz/process/0.6/", ROLES_URL);
			if (rolesUrlNodes.getLength() > 0
					&& rolesUrlNodes.item(0).getFirstChild() != null) {
				output.setRolesUrl(rolesUrlNodes.item(0).getFirstChild()
						.getNodeValue());
			}

			NodeList membersUrlNodes = teamElem
					.getElementsByTagNameNS(
							"http://galbenia.net/xmlns/prod/jazz/process/0.6/", MEMBERS_URL);
			if (membersUrlNodes.getLength() > 0
					&& membersUrlNodes.item(0).getFirstChild() != null) {
				output.setMembersUrl(membersUrlNodes.item(0).getFirstChild()
						.getNodeValue());
			}

			// Looked up under the 1.0 namespace, so an admins-url in the 0.6 namespace is not
			// found.
			NodeList adminsUrlNodes = teamElem
					.getElementsByTagNameNS(
							"http://galbenia.net/xmlns/prod/jazz/process/1.0/", ADMINS_URL);
			if (adminsUrlNodes.getLength() > 0
					&& adminsUrlNodes.item(0).getFirstChild() != null) {
				output.setAdminsUrl(adminsUrlNodes.item(0).getFirstChild()
						.getNodeValue());
			}

			NodeList archivedNodes = teamElem.getElementsByTagNameNS(
					"http://galbenia.net/xmlns/prod/jazz/process/0.6/", ARCHIVED);
			if (archivedNodes.getLength() > 0
					&& archivedNodes.item(0).getFirstChild() != null) {
				// Boolean(String) yields true only for "true" in any letter case; any other text
				// gives false.
				output.setArchived(new Boolean(archivedNodes.item(0)
						.getFirstChild().getNodeValue()));
			}

			// Link back to the owning project area, copied the same way as the other fields.
			NodeList projectAreaNodes = teamElem.getElementsByTagNameNS(
					"http://galbenia.net/xmlns/prod/jazz/process/0.6/", PROJECT_AREA_URL);
			if (projectAreaNodes.getLength() > 0
					&& projectAreaNodes.item(0).getFirstChild() != null) {
				output.setProjectAreaUrl(projectAreaNodes.item(0)
						.getFirstChild().getNodeValue());

			}

			// When the response has no parent-url element, setParentUrl is never called.
			NodeList parentNodes = teamElem.getElementsByTagNameNS(
					"http://galbenia.net/xmlns/prod/jazz/process/0.6/", PARENT_URL);
			if (parentNodes.getLength() > 0
					&& parentNodes.item(0).getFirstChild() != null) {
				output.setParentUrl(parentNodes.item(0).getFirstChild()
						.getNodeValue());
			}
		}
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new GetTeamDataTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return new GetTeamDataTaskOutput(context);
	}

}
