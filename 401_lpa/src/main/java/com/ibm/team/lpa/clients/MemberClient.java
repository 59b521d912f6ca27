/*
 * Reads and changes project membership over HTTP. getMembers fetches a members document the same
 * way LinkClient fetches links. addMembersToProject and deleteMembers each fill a
 * LoggingCompositeTask with pairs of tasks: an anonymous task that builds the task input on the
 * execution context, followed by the task that does the work. The whole batch then runs in one new
 * BasicExecutionContext. A malformed URI throws HttpBadRequestException while the list is being
 * built, so no task of that call runs.
 */
package com.ibm.team.lpa.clients;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.client.methods.JfsGet;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.BasicExecutionContext;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.tasks.AddMembersToProjectTask;
import com.ibm.team.lpa.common.tasks.DeleteMemberTask;
import com.ibm.team.lpa.common.tasks.LoggingCompositeTask;
import com.ibm.team.lpa.common.tasks.io.AddMembersToProjectTaskInput;
import com.ibm.team.lpa.common.tasks.io.DeleteMemberTaskInput;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.NLS;
import com.ibm.team.lpa.common.util.XmlUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MemberClient {

	/**
	 * Every failure in getMembersCollectionUri reports this one message key.
	 */
	private static final String NLS_ERROR_ADDING_MEMBERS = "MemberClient.UnexpectedErrorAdding"; //$NON-NLS-1$
	
	public Members getMembers(String membersUrl, HttpContext context) throws IOException {
		try {
			JfsGet get = new JfsGet(membersUrl, "application/xml");
			get.addHeader("Cache-Control", "x-lpa-max-stale, x-lpa-local, x-lpa-shared");

			return (Members) CommonContextUtil.getHttpClient(context).execute(get, new ProcessResponseHandler(get),
					CommonContextUtil.getAdminContext(context));
		} catch (URISyntaxException e) {
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString("MemberClient.InvalidMemberUri"), //$NON-NLS-1$
					membersUrl), e);
		}
	}

	/**
	 * Makes one GET per project, while the task list is being built, to find that project's
	 * members collection. Any failure there aborts the call before any member is added.
	 */
	public void addMembersToProject(final String[] projectUris, String[] userUris, final HttpContext httpContext)
			throws TaskException, HttpBadRequestException,
			HttpInternalServerErrorException {
		// One set serves every project's task, so duplicate user URIs collapse: {a, a, b} sends a
		// and b.
		final Set<String> memberUriSet = new HashSet<String>();
		for (String userUri : userUris) {
			memberUriSet.add(userUri);
		}

		CompositeTask compositeTask = new LoggingCompositeTask(LoggingConcerns.MEMBERS);
		for (String projectUri : projectUris) {

			try {
				final URI membersCollectionUri = getMembersCollectionUri(new URI(projectUri), httpContext);

				// Builds the input on the shared execution context and fills it in. The
				// AddMembersToProjectTask queued right after runs against that same context, so
				// the two must stay paired and in this order.
				compositeTask.addTask(new ITask() {
					public void run(IExecutionContext context)
							throws TaskException {
						AddMembersToProjectTaskInput input = new AddMembersToProjectTaskInput(
								context);
						input.setHttpContext(httpContext);
						input.setMemberCollectionUri(membersCollectionUri);
						input.setMemberUris(memberUriSet);
					}
				});
				// Each project gets its own task instance, built with the context's HTTP client.
				compositeTask.addTask(new AddMembersToProjectTask(CommonContextUtil.getHttpClient(httpContext)));
			} catch (URISyntaxException e) {
				// The project URI isn't correct.
				throw new HttpBadRequestException(
						NLS.bind(Messages.getServerString("MemberClient.InvalidProjectUri"), projectUri)); //$NON-NLS-1$
			}
		}
		// No member is added until this point. Every queued task shares this single execution
		// context.
		compositeTask.run(new BasicExecutionContext());
	}

	public void deleteMembers(String[] memberUris, final HttpContext httpContext) throws TaskException, HttpBadRequestException, HttpInternalServerErrorException {
		CompositeTask compositeTask = new LoggingCompositeTask(LoggingConcerns.MEMBERS);
		for (String member : memberUris) {
			if (member.length() > 0) {
				try {
					final URI memberUri = new URI(member);
					compositeTask.addTask(new ITask() {
						public void run(IExecutionContext context)
								throws TaskException {
							DeleteMemberTaskInput input = new DeleteMemberTaskInput(
									context);
							input.setHttpContext(httpContext);
							input.setMemberUri(memberUri);
						}
					});
					// Unlike the add task, the delete task also receives the context's HTTP cache.
					compositeTask.addTask(new DeleteMemberTask(
							CommonContextUtil.getHttpClient(httpContext), CommonContextUtil.getHttpCache(httpContext)));
				} catch (URISyntaxException e) {
					throw new HttpBadRequestException(
							NLS.bind(Messages.getServerString("MemberClient.InvalidMemberUri"), member)); //$NON-NLS-1$
				}
			}
		}
		compositeTask.run(new BasicExecutionContext());
	}

	/**
	 * Get the URI of a project member collection.
	 */
	private URI getMembersCollectionUri(URI projectUri, HttpContext context)
			throws HttpInternalServerErrorException {
		try {

			String membersCollectionUri = ""; //$NON-NLS-1$

			// Get the members collection link from the
			// project document.
			JfsGet getProjectRequest = new JfsGet(projectUri,
					"application/xml"); //$NON-NLS-1$
			HttpResponse response = null;

			try {
				// Uses the caller's context as it is, not the admin context that getMembers uses.
				response = CommonContextUtil.getHttpClient(context).execute(getProjectRequest, context);

				Document xmlDoc = XmlUtil.parse(response.getEntity().getContent());
				NodeList membersUrlNode = xmlDoc.getElementsByTagNameNS(
						"http://galbenia.net/xmlns/prod/jazz/process/0.6/", "members-url"); //$NON-NLS-1$ //$NON-NLS-2$
				// Takes the first members-url element in the 0.6 process namespace.
				membersCollectionUri = membersUrlNode.item(0)
						.getTextContent();
				return new URI(membersCollectionUri);
			} finally {
				// Runs even when parsing throws. If execute itself threw, response is still null
				// here.
				HttpResponseUtil.finalize(response);
			}
		} catch (ClientProtocolException e) {
			throw new HttpInternalServerErrorException(
					Messages.getServerString(NLS_ERROR_ADDING_MEMBERS), e);
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(
					Messages.getServerString(NLS_ERROR_ADDING_MEMBERS), e);
		} catch (IllegalStateException e) {
			throw new HttpInternalServerErrorException(
					Messages.getServerString(NLS_ERROR_ADDING_MEMBERS), e);
		} catch (ParserConfigurationException e) {
			throw new HttpInternalServerErrorException(
					Messages.getServerString(NLS_ERROR_ADDING_MEMBERS), e);
		} catch (SAXException e) {
			throw new HttpInternalServerErrorException(
					Messages.getServerString(NLS_ERROR_ADDING_MEMBERS), e);
		} catch (URISyntaxException e) {
			throw new HttpInternalServerErrorException(
					Messages.getServerString(NLS_ERROR_ADDING_MEMBERS), e);
		}
	}

}
