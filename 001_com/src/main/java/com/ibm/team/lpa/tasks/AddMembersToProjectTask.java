/*
 * Adds a set of user URIs to a project by POSTing an XML activity document to the project URI.
 * runTask reads its input, builds a POST with Atom and XML headers, and turns the member set into
 * an XML string through createAddMemberRequestBody. It then sends the request with the caller's
 * client, the input's admin HTTP context, and a host built from the input's host name, port and
 * scheme. Any status other than 200 ends in a TaskException that names the project and the
 * members. The client is given to the constructor once and reused on every run.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpMethod;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Given a LPA project uri and a list of user uris, adds the list of users to the project.
 * 
 */
public class AddMembersToProjectTask extends AbstractTask {

	/**
	 * The client handed to the constructor; every request this task sends goes through it, and it
	 * is never replaced.
	 */
	private HttpClient fHttpClient;

	/**
	 * Constructor
	 * @param httpClient fully configured HttpClient to use
	 */
	public AddMembersToProjectTask(HttpClient httpClient) {
		super();
		this.fHttpClient = httpClient;
	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#runTask(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	protected void runTask(IExecutionContext context) throws TaskException {
		// getTaskInput in this class builds an AddMembersToProjectTaskInput from the task
		// configuration; the cast assumes getInput yields that object.
		AddMembersToProjectTaskInput input = (AddMembersToProjectTaskInput)getInput(context);

		HttpEntityEnclosingRequest addMembersRequest = new BasicHttpEntityEnclosingRequest(HttpMethod.POST, input.getProjectUri());
		addMembersRequest.addHeader(HttpConstants.ACCEPT_ENCODING, HttpConstants.ACCEPT_ENCODING_VALUE);
		addMembersRequest.addHeader(HttpConstants.ACCEPT, HttpConstants.ACCEPT_VALUE_ATOM);
		addMembersRequest.addHeader(HttpConstants.CONTENT_TYPE, HttpConstants.CONTENT_TYPE_XML_VALUE);
		addMembersRequest.addHeader(HttpConstants.ATOM_SVC_CLIENT, HttpConstants.ATOM_CLIENT_VALUE);

		// Building the body can fail with three checked exceptions; each is wrapped in a
		// TaskException so runTask only ever throws its one declared type.
		StringEntity addMembersEntity = null;
		try {
			addMembersEntity = new StringEntity(createAddMemberRequestBody(input.getMemberUris()), HTTP.UTF_8);
		} catch (ParserConfigurationException e) {
			throw new TaskException(e);
		} catch (TransformerException e) {
			throw new TaskException(e);
		} catch (UnsupportedEncodingException e) {
			throw new TaskException(e);
		}
		// The XML content type is set on the entity as well as in the request header added above.
		addMembersEntity.setContentType(HttpConstants.CONTENT_TYPE_XML_VALUE);
		addMembersRequest.setEntity(addMembersEntity);

		// The last two arguments are null here, while the other tasks pass status codes in those
		// places, so success is judged only by the 200 check below.
		HttpResponse addMembersResponse = HttpResponseUtil.send(
				fHttpClient,
				addMembersRequest,
				input.getAdminHttpContext(),
				new HttpHost(input.getHostName(), input.getHostPort(), input.getScheme()),
				null,
				null);
		// Only 200 counts as success. The message fills in the project URI and the member set
		// printed as an array, for example [u1, u2].
		if (HttpStatus.SC_OK != addMembersResponse.getStatusLine().getStatusCode()) {
			throw new TaskException(new MessageFormat(Messages.getString("AddMembersToProjectTask_ERROR_ADD_MEMBERS")).format(new Object[]{input.getProjectUri(), Arrays.toString(input.getMemberUris().toArray())})); //$NON-NLS-1$
		}
	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskInput(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new AddMembersToProjectTaskInput(context.getTaskConfiguration(getId()));
	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskOutput(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return new AddMembersToProjectTaskOutput(context.getTaskOutput(getId()));
	}

	/**
	 * Creates the XML body string for the add members request.
	 * 
	 * @param memberUris
	 * @return the XML body of the request
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	private String createAddMemberRequestBody(Set<String> memberUris) throws ParserConfigurationException, TransformerException {
		// Builds a fresh DOM document with an activity root element. The root declares the default
		// Atom namespace and the lpa prefix as plain attributes. Under the root sits one action
		// element that holds one object element per member, and each object element wraps a link
		// whose href is that member's URI. An empty set leaves the action element with no
		// children.
		Document xmlDoc = DocumentBuilderFactory
				.newInstance()
				.newDocumentBuilder()
				.newDocument();
		Element rootElement = xmlDoc.createElement(JazzLPAXmlConstants.XML_NODE_ACTIVITY);
		rootElement.setAttribute(JazzLPAXmlConstants.XMLNS, JazzLPAXmlConstants.NAMESPACE_ATOM);
		rootElement.setAttribute(JazzLPAXmlConstants.XMLNS_LPA, JazzLPAXmlConstants.NAMESPACE_LPA);
		xmlDoc.appendChild(rootElement);
		Element childElement = xmlDoc.createElement(JazzLPAXmlConstants.XML_NODE_LPA_ACTION);
		rootElement.appendChild(childElement);
		// Members are visited in the set's own iteration order. For members {a, b}, the action
		// element gets two object children, each holding one link with href a or b.
		for (String memberUri : memberUris) {
			Element objectElement = xmlDoc.createElement(JazzLPAXmlConstants.XML_NODE_LPA_OBJECT);
			childElement.appendChild(objectElement);
			Element linkElement = xmlDoc.createElement(JazzLPAXmlConstants.XML_NODE_LINK);
			linkElement.setAttribute(JazzLPAXmlConstants.XML_NODE_HREF, memberUri);
			objectElement.appendChild(linkElement);
		}

		// A default transformer writes the DOM into the StringWriter. No output properties are set
		// here, so the declaration and formatting are whatever the platform transformer produces.
		StringWriter stringWriter = new StringWriter();
		StreamResult streamResult = new StreamResult(stringWriter);
		TransformerFactory.newInstance().newTransformer().transform(
				new DOMSource(xmlDoc),
				streamResult);

		return stringWriter.toString();
	}

}
