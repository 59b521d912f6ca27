/*
 * Sends authenticated HTTP requests for project membership and turns member changes into batches
 * of tasks. getMembers fetches a members collection as XML and hands the response to a
 * ProcessResponseHandler, which parses it into a Members resource. addMembersToProject and
 * deleteMembers each build a LoggingCompositeTask of paired steps, an anonymous step that prepares
 * the input on the execution context followed by the task that acts on it, and run the whole batch
 * once at the end. Server lookups and URI parsing happen while the batch is built, so a bad URI
 * stops the call before any task runs.
 */
package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.client.methods.JfsGet;
import com.ibm.team.lpa.automation.BasicExecutionContext;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.tasks.AddMembersToProjectTask;
import com.ibm.team.lpa.common.tasks.DeleteMemberTask;
import com.ibm.team.lpa.common.tasks.LoggingCompositeTask;
import com.ibm.team.lpa.common.tasks.io.AddMembersToProjectTaskInput;
import com.ibm.team.lpa.common.tasks.io.DeleteMemberTaskInput;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.NLS;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MemberClient {
	
	/**
	 * Message key used for every failure while reading the members URL out of a project document.
	 */
	private static final String NLS_ERROR_ADDING_MEMBERS = "MemberClient.UnexpectedErrorAdding"; //$NON-NLS-1$

	public Members getMembers(String membersUrl, HttpContext httpContext) throws IOException {
		return null;
	}
	
	/**
	 * Sends the GET as the application rather than as the current user and returns the parsed root
	 * resource, or null if the response processor never stores one. Both checked failures become
	 * an internal server error naming the URL.
	 */
	public Members getMembers(String membersUrl) throws IOException {

		// One-element array so the anonymous response processor can hand its result back to this
		// method.
		final Members[] memberArray = new Members[1];
		try {
			LPAServiceContext context = LPAServiceContext.getCurrent();
			IAuthenticatingClientService authenticatingClientService = context.getAuthenticatingClientService();
			URI uri = URI.create(membersUrl);

			final JfsGet get = new JfsGet(membersUrl, "application/xml"); //$NON-NLS-1$

			// Target host taken from the URL; when the URL has no explicit port, getPort gives -1,
			// which HttpHost treats as the scheme's default port.
			HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
			
			// The handler is built around the same request and parses the XML body into a Members
			// resource.
			final ProcessResponseHandler<Members> handler = new ProcessResponseHandler<>(get);
			
			authenticatingClientService.sendAsApplication(host, get, new IResponseProcessor() {				
				@Override
				public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
					memberArray[0] = handler.handleResponse(response);			
				}
			});
		} catch (URISyntaxException e) {
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString("MemberClient.InvalidMemberUri"), membersUrl), e); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString("MemberClient.InvalidMemberUri"), membersUrl), e); //$NON-NLS-1$
		}
		return memberArray[0];
	}

	/**
	 * Duplicate user URIs collapse in the set, and the same set is shared by the input for every
	 * project. For two projects the batch holds four tasks: prepare and add for the first, then
	 * prepare and add for the second, all run in that order by one call.
	 */
	public void addMembersToProject(final String[] projectUris, String[] userUris) 
			throws TaskException, IOException, TeamRepositoryException{
		final Set<String> memberUriSet = new HashSet<>();
		for (String userUri : userUris) {
			memberUriSet.add(userUri);
		}
		
		CompositeTask compositeTask = new LoggingCompositeTask(LoggingConcerns.MEMBERS);
		for (String projectUri : projectUris) {
			try {
				// Fetches the project document now, once per project, to find where its member
				// collection lives; an exception here leaves the batch unrun.
				final URI membersCollectionUri = getMembersCollectionUri(new URI(projectUri));
				// Preparation step, queued just ahead of the add task, that builds the task input
				// over the execution context with this project's collection URI and the shared
				// member set.
				compositeTask.addTask(new ITask() {						
					@Override
					public void run(IExecutionContext context) throws TaskException {
						AddMembersToProjectTaskInput input = new AddMembersToProjectTaskInput(context);
						input.setMemberCollectionUri(membersCollectionUri);
						input.setMemberUris(memberUriSet);
					}
				});
				
				compositeTask.addTask(new AddMembersToProjectTask());
			} catch (URISyntaxException e) {
				// A malformed project URI is reported as a bad request; no task has run yet,
				// though the documents of earlier projects have already been fetched.
				throw new HttpBadRequestException(NLS.bind(Messages.getServerString("MemberClient.InvalidProjectUri"), projectUri)); //$NON-NLS-1$		
			}
		}
				
		// Runs every queued step in order, all of them receiving the same fresh context.
		compositeTask.run(new BasicExecutionContext());
	}
	

	/**
	 * Empty strings in the array are skipped; each other URI gets a preparation step and a
	 * DeleteMemberTask, and the batch runs only after every URI has parsed.
	 */
	public void deleteMembers(String[] memberUris) throws TaskException, HttpBadRequestException, HttpInternalServerErrorException {
		CompositeTask compositeTask = new LoggingCompositeTask(LoggingConcerns.MEMBERS);

		for (String member : memberUris) {
			if(member.length() > 0){
				try {
					final URI memberUri = new URI(member);
	
					compositeTask.addTask(new ITask() {						
						@Override
						public void run(IExecutionContext context) throws TaskException {
							DeleteMemberTaskInput input = new DeleteMemberTaskInput(context);
							input.setMemberUri(memberUri);
						}
					});
					
					compositeTask.addTask(new DeleteMemberTask());
				} catch (URISyntaxException e) {
					// A malformed URI fails the whole call as a bad request before any deletion
					// runs.
					throw new HttpBadRequestException(NLS.bind(Messages.getServerString("MemberClient.InvalidMemberUri"), member)); //$NON-NLS-1$
				}
			}
		}
		
		compositeTask.run(new BasicExecutionContext());
	}

	/**
	 * Reads the project document and returns the text of its first members-url element in the
	 * process namespace as a URI. Parse, DOM and URI errors are rethrown as
	 * TeamRepositoryException with the adding-members message.
	 */
	private URI getMembersCollectionUri(URI projectUri) throws IOException, TeamRepositoryException {
		JfsGet getProjectRequest = new JfsGet(projectUri, "application/xml"); //$NON-NLS-1$
		HttpHost host = new HttpHost(projectUri.getHost(), projectUri.getPort(), projectUri.getScheme());
		
		LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
		IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();
		
		final URI[] membersCollectionUris = new URI[1];
		authenticatingClientService.send(host, getProjectRequest, false, new IResponseProcessor(){

			@Override
			public void processResponse(HttpResponse response) throws IOException,
					TeamRepositoryException {
				try {
					Document xmlDoc = XmlUtil.parse(response.getEntity().getContent());
					NodeList membersUrlNode = xmlDoc.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "members-url"); //$NON-NLS-1$ //$NON-NLS-2$
					// Only the first matching element is used; any further ones are ignored.
					membersCollectionUris[0] = new URI(membersUrlNode.item(0).getTextContent());
				} catch (IllegalStateException e) {
					throw new TeamRepositoryException(com.ibm.team.lpa.common.internal.nls.Messages.getServerString(NLS_ERROR_ADDING_MEMBERS), e);
				} catch (DOMException e) {
					throw new TeamRepositoryException(com.ibm.team.lpa.common.internal.nls.Messages.getServerString(NLS_ERROR_ADDING_MEMBERS), e);
				} catch (ParserConfigurationException e) {
					throw new TeamRepositoryException(com.ibm.team.lpa.common.internal.nls.Messages.getServerString(NLS_ERROR_ADDING_MEMBERS), e);
				} catch (SAXException e) {
					throw new TeamRepositoryException(com.ibm.team.lpa.common.internal.nls.Messages.getServerString(NLS_ERROR_ADDING_MEMBERS), e);
				} catch (URISyntaxException e) {
					throw new TeamRepositoryException(com.ibm.team.lpa.common.internal.nls.Messages.getServerString(NLS_ERROR_ADDING_MEMBERS), e);
				}
			}
		});
		return membersCollectionUris[0];
	}
}
