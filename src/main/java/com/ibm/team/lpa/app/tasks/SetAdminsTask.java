/*
 * Adds a set of user URIs as process administrators with a single XML POST to an admins collection
 * URI taken from the task input. Each URI becomes a jp:admin element with a jp:user-url child
 * under one jp:admins root. The request carries a CSRF-prevention header and is sent through the
 * authenticating client service. Any status other than 201 is passed to handleError. When the
 * input has no admin set, nothing is sent.
 */
package com.ibm.team.lpa.app.tasks;

import com.ibm.team.lpa.app.tasks.io.SetAdminsTaskInput;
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
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Task to add the provided user URIs as process admins.
 *
 */
public class SetAdminsTask extends AbstractTask {

	@Override
	protected void runTask(IExecutionContext context) throws TaskException {

		SetAdminsTaskInput input = new SetAdminsTaskInput(context);
		URI adminCollectionUri = input.getAdminsCollectionUri();

		// A null set means there is nothing to add. An empty set still sends a request with an
		// empty admins element.
		Set<URI> addedAdmins = input.getAddedAdmins();

		if (addedAdmins != null) {
			addAdmins(adminCollectionUri, addedAdmins, context);
		}

	}

	private void addAdmins(final URI adminCollectionUri, final Set<URI> addedAdmins,
	        IExecutionContext executionContext) throws TaskException {

	    // Final copy so the anonymous response processor can pass the context to handleError.
	    final IExecutionContext ctx = executionContext;

		LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
		IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();

		try {

			final HttpPost req = createPostRequest(adminCollectionUri.toString());

			// Host, port and scheme are taken from the collection URI. A port of -1 means the
			// scheme's default port.
			HttpHost host = new HttpHost(adminCollectionUri.getHost(), adminCollectionUri.getPort(),
					adminCollectionUri.getScheme());

			Document xmlDoc = XmlUtil.getNewXMLDoc();
			// The root element uses the process namespace with the "jp" prefix. The xmlns:jp
			// attribute is set explicitly so the serialized text declares the prefix.
			Element adminsElem = xmlDoc.createElementNS("http://galbenia.net/xmlns/prod/jazz/process/1.0/", "admins");
			adminsElem.setPrefix("jp");
			adminsElem.setAttribute("xmlns:jp", "http://galbenia.net/xmlns/prod/jazz/process/1.0/");

			// One jp:admin element per URI. The order follows the set's iteration order.
			for (URI adminUri : addedAdmins) {
				Element adminElem = xmlDoc.createElementNS("http://galbenia.net/xmlns/prod/jazz/process/1.0/", "admin");
				adminElem.setPrefix("jp");
				Element userUrlElem = xmlDoc.createElementNS("http://galbenia.net/xmlns/prod/jazz/process/1.0/", "user-url");
				userUrlElem.setPrefix("jp");
				userUrlElem.appendChild(xmlDoc.createTextNode(adminUri.toString()));
				adminElem.appendChild(userUrlElem);
				adminsElem.appendChild(adminElem);
			}

			// The root is attached only after all children are built, and it becomes the document
			// element.
			xmlDoc.appendChild(adminsElem);

			// Serializes as UTF-8 and labels the body application/xml.
			StringEntity entity = new StringEntity(XmlUtil.xmlDocToString(xmlDoc), "UTF-8");
			entity.setContentType("application/xml");
			req.setEntity(entity);
			// The header is added after the entity is set, just before sending.
			addPreventCSRFHeader(req);

			authenticatingClientService.send(host, req, false, new IResponseProcessor() {

				@Override
				public void processResponse(HttpResponse response) throws IOException,
						TeamRepositoryException {

					int sc = response.getStatusLine().getStatusCode();
					// Only 201 Created counts as success. Any other code, including other 2xx
					// codes, goes to handleError.
					if (sc != 201) {
						try {
							handleError(req, response, ctx);
						} catch (TaskException e) {
							// Wrapped because processResponse cannot throw TaskException. The
							// outer catch wraps it again into a TaskException.
							throw new TeamRepositoryException(e);
						}
					}
				}
			});
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {

		return new SetAdminsTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {

		// This task produces no output.
		return null;
	}
}
