/*
 * Reads the project-area listing from the input's project-resources URI and copies the details of
 * the project area named in the input into the task output. runTask sends a GET with the
 * CSRF-prevention header. On a 200 response it calls handleResponse; any other status goes to
 * handleError. Failures inside the callback become TeamRepositoryException and then TaskException
 * outside it. handleResponse parses the body as XML and scans project-area elements in document
 * order, skipping any whose name attribute differs from the input's project name. It fills the
 * output from the first match and stops; if nothing matches, the output is not touched.
 */
package com.ibm.team.lpa.app.tasks;

import com.ibm.team.lpa.app.tasks.io.GetProjectDataTaskInput;
import com.ibm.team.lpa.app.tasks.io.GetProjectDataTaskOutput;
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

public class GetProjectDataTask extends AbstractTask {


	/**
	 * Local names looked up in the process namespace. admins-url is the one name looked up under
	 * the 1.0 namespace instead of 0.6.
	 */
	private static final String ARCHIVED = "archived";
	private static final String DESCRIPTION = "description";
	private static final String LINKS_URL = "links-url";
	private static final String MEMBERS_URL = "members-url";
	private static final String ADMINS_URL = "admins-url";
	private static final String NAME = "name";
	private static final String PROJECT_AREA = "project-area";
	private static final String ROLES_URL = "roles-url";
	private static final String SUMMARY = "summary";
	private static final String URL = "url";
	
	public void runTask(final IExecutionContext context) throws TaskException {
		final GetProjectDataTaskInput input = new GetProjectDataTaskInput(
				context);

		final URI uri = input.getProjectResourcesUri();

		try {
			LPAServiceContext serviceContext = LPAServiceContext
					.getCurrent();
			
			IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();

			final HttpGet req = createGetRequest(uri.toString());
			req.setHeader("Accept", "text/json");
			addPreventCSRFHeader(req);
			HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri
					.getScheme());
			
			
			authenticatingClientService.send(host, req, false,  new IResponseProcessor(){
				public void processResponse(HttpResponse response) throws IOException,
						TeamRepositoryException {
					try{
						int sc = response.getStatusLine().getStatusCode();
						if (sc == 200)
							handleResponse(response, context);
						else
							handleError(req, response, context);		
						
					}catch(Exception e){
						throw new TeamRepositoryException(e);
					}
				}
			});

		} catch (Exception e) {
			throw new TaskException(e);
		}

	}

	private void handleResponse(HttpResponse response, IExecutionContext context) throws ParserConfigurationException, SAXException, IOException {
		GetProjectDataTaskInput input = new GetProjectDataTaskInput(context);
		GetProjectDataTaskOutput output = new GetProjectDataTaskOutput(context);

		Document xmlDoc = XmlUtil.parse(response.getEntity().getContent());		
		// getElementsByTagNameNS matches descendants at every depth, not only direct children of
		// the root.
		NodeList nodes = xmlDoc.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", PROJECT_AREA);
		for(int i = 0; i < nodes.getLength(); i++){
			Element curElem = (Element)nodes.item(i);			
			String projectName = curElem.getAttributeNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", NAME);
			// Names are compared exactly and with case. If the input's project name is null,
			// equals returns false for every element, so all are skipped.
			if(!projectName.equals(input.getProjectName())){
				continue;
			}
			
			// The reference id is copied from input to output only when a project matches, so
			// callers can pair the output with their request.
			String refId = input.getRefId();
			if(refId != null)
				output.setRefId(refId);

			// Each field below follows the same pattern. The first descendant with that name wins,
			// and its first child's node value, normally the text, is stored. An element that is
			// absent, or present but empty, leaves that output field unchanged.
			NodeList summaryNodes = curElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", SUMMARY);
			if(summaryNodes.getLength() > 0 && summaryNodes.item(0).getFirstChild() != null){
				output.setSummary(summaryNodes.item(0).getFirstChild().getNodeValue());
			}

			NodeList descriptionNodes = curElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", DESCRIPTION);
			if(descriptionNodes.getLength() > 0 && descriptionNodes.item(0).getFirstChild() != null){
				output.setDescription(descriptionNodes.item(0).getFirstChild().getNodeValue());
			}

			NodeList urlNodes = curElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", URL);
			if(urlNodes.getLength() > 0 && urlNodes.item(0).getFirstChild() != null){
				output.setResourceUrl(urlNodes.item(0).getFirstChild().getNodeValue());
			}
			
			NodeList rolesUrlNodes = curElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", ROLES_URL);
			if(rolesUrlNodes.getLength() > 0 && rolesUrlNodes.item(0).getFirstChild() != null){
				output.setRolesUrl(rolesUrlNodes.item(0).getFirstChild().getNodeValue());
			}
			
			NodeList linksUrlNodes = curElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", LINKS_URL);
			if(linksUrlNodes.getLength() > 0 && linksUrlNodes.item(0).getFirstChild() != null){
				output.setLinksUrl(linksUrlNodes.item(0).getFirstChild().getNodeValue());
			}
			
			NodeList membersUrlNodes = curElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", MEMBERS_URL);
			if(membersUrlNodes.getLength() > 0 && membersUrlNodes.item(0).getFirstChild() != null){
				output.setMembersUrl(membersUrlNodes.item(0).getFirstChild().getNodeValue());
			}

			
			// This lookup uses the 1.0 namespace; an admins-url element in the 0.6 namespace would
			// not be found.
			NodeList adminsUrlNodes = curElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/1.0/", ADMINS_URL);
			if(adminsUrlNodes.getLength() > 0 && adminsUrlNodes.item(0).getFirstChild() != null){
				output.setAdminsUrl(adminsUrlNodes.item(0).getFirstChild().getNodeValue());
			}
			
			NodeList archivedNodes = curElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", ARCHIVED);
			if(archivedNodes.getLength() > 0 && archivedNodes.item(0).getFirstChild() != null){
				// Boolean(String) is true only for the text "true" in any letter case; any other
				// text, such as "yes" or "1", gives false.
				output.setArchived(new Boolean(archivedNodes.item(0).getFirstChild().getNodeValue()));
			}
			
			//break out of loop if we found the project area that we're looking for
			break;			
		}
			
	}
	
	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new GetProjectDataTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return new GetProjectDataTaskOutput(context);
	}

}
