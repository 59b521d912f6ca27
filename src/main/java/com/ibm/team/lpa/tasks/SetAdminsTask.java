/*
 * Adds users as project administrators by POSTing an XML admins document to a collection URI.
 * runTask reads the collection URI, the set of user URIs and the HTTP context from
 * SetAdminsTaskInput. addAdmins builds one admin entry per URI, sends the document and passes any
 * response other than 201 Created to the inherited handleError. Administrators already in the
 * collection are never removed.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.lpa.tasks.io.SetAdminsTaskInput;

import java.net.URI;
import java.util.Set;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SetAdminsTask extends AbstractTask {

	private final HttpClient fHttpClient;

	public SetAdminsTask(HttpClient httpClient) {
		fHttpClient = httpClient;
	}

	@Override
	protected void runTask(IExecutionContext context) throws TaskException {
		SetAdminsTaskInput input = new SetAdminsTaskInput(context);

		HttpContext adminContext = input.getHttpContext();

		URI adminCollectionUri = input.getAdminsCollectionUri();

		// Add (not set) the admins in the collection.
		// If anyone wants to remove the existing admins, implement it here.
		Set<URI> addedAdmins = input.getAddedAdmins();
		// A null set sends nothing. An empty set still posts an admins element with no children.
		if (addedAdmins != null) {
			addAdmins(adminCollectionUri, addedAdmins, adminContext, context);
		}
	}

	private void addAdmins(URI adminCollectionUri, Set<URI> addedAdmins,
			HttpContext adminContext, IExecutionContext executionContext) throws TaskException {
		HttpResponse postAdminsResponse = null;
		try {
			Document xmlDoc = XmlUtil.getNewXMLDoc();
			// The document has the shape jp:admins > jp:admin > jp:user-url holding the user URI,
			// with every element in the same namespace.
			Element adminsElem = xmlDoc
					.createElementNS("http://galbenia.net/xmlns/prod/jazz/process/1.0/", "admins"); //$NON-NLS-1$ //$NON-NLS-2$
			adminsElem.setPrefix("jp"); //$NON-NLS-1$
			// Declares the jp prefix explicitly on the root, so the serialized text carries the
			// declaration that the prefixed child elements rely on.
			adminsElem.setAttribute(
					"xmlns:jp", "http://galbenia.net/xmlns/prod/jazz/process/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$
			// Entries follow the Set's iteration order, and the Set has already removed duplicate
			// URIs.
			for (URI adminUri : addedAdmins) {
				Element adminElem = xmlDoc
						.createElementNS("http://galbenia.net/xmlns/prod/jazz/process/1.0/", //$NON-NLS-1$
								"admin"); //$NON-NLS-1$
				adminElem.setPrefix("jp"); //$NON-NLS-1$
				Element userUrlElem = xmlDoc
						.createElementNS("http://galbenia.net/xmlns/prod/jazz/process/1.0/", //$NON-NLS-1$
								"user-url"); //$NON-NLS-1$
				userUrlElem.setPrefix("jp"); //$NON-NLS-1$
				userUrlElem.appendChild(xmlDoc.createTextNode(adminUri
						.toString()));
				adminElem.appendChild(userUrlElem);
				adminsElem.appendChild(adminElem);
			}
			xmlDoc.appendChild(adminsElem);

			// The body is encoded as UTF-8 and labelled application/xml.
			StringEntity entity = new StringEntity(
					XmlUtil.xmlDocToString(xmlDoc), "UTF-8"); //$NON-NLS-1$
			entity.setContentType("application/xml"); //$NON-NLS-1$

			HttpEntityEnclosingRequest postAdminsRequest = new BasicHttpEntityEnclosingRequest(
					HttpConstants.HttpMethod.POST.toString(),
					adminCollectionUri.toString(), HttpVersion.HTTP_1_1);
			// The target host, port and scheme come from the collection URI. A port of -1 means
			// the scheme's default port.
			HttpHost host = new HttpHost(adminCollectionUri.getHost(),
					adminCollectionUri.getPort(),
					adminCollectionUri.getScheme());

			postAdminsRequest.setEntity(entity);
			postAdminsResponse = fHttpClient.execute(host, postAdminsRequest,
					adminContext);
			// Only 201 counts as success. Even a 200 response is passed to handleError.
			if (postAdminsResponse.getStatusLine().getStatusCode() != HttpStatus.SC_CREATED) {
				handleError(postAdminsRequest, postAdminsResponse, executionContext);
			}
		} catch (Exception e) {
			// A TaskException is rethrown unchanged, and any other exception is wrapped in a new
			// TaskException.
			if (e instanceof TaskException)
				throw (TaskException) e;
			throw new TaskException(e);

		} finally {
			// Runs on every path. The response is still null here if building or sending the
			// request failed.
			HttpResponseUtil.finalize(postAdminsResponse);
		}
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new SetAdminsTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}
}
