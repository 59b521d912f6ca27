/*
 * Reads and changes the member collections of projects over HTTP. getMembers GETs a Members
 * document and unmarshals it. addMembersToProject resolves each project's members URI through
 * getMembersCollectionUri, merges the existing members with the new users, and POSTs each merged
 * collection back to its href only after every project has been read. deleteMembers issues one
 * DELETE per member URI. Failures become TaskException or HttpInternalServerErrorException, and
 * null or empty input arrays are rejected with HttpBadRequestException before any request is sent.
 */
package com.ibm.team.lpa.clients;

import com.ibm.team.lpa.automation.TaskException;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.eclipse.osgi.util.NLS;

import unnamed.BindingFactory;
import unnamed.DataBindingContext;
import unnamed.HttpBadRequestException;
import unnamed.HttpContext;
import unnamed.HttpInternalServerErrorException;
import unnamed.HttpResponse;
import unnamed.HttpResponseUtil;
import unnamed.IRequiredAttributeException;
import unnamed.JfsDelete;
import unnamed.JfsGet;
import unnamed.JfsPost;

public class MemberClient {
	
	private static final String NLS_ERROR_ADDING_MEMBERS = "MemberClient.UnexpectedErrorAdding"; //$NLS-1$;
	private static final String NLS_ERROR_FETCHING_MEMBERS = "MemberClient.UnexpectedErrorFetching"; //$NLS-1$;

	/**
	 * Follows the same 200-only rule as the other handlers: a body is unmarshalled as Members,
	 * while a missing body or any other status throws.
	 */
	protected static ResponseHandler<Members> _membersHandler = new ResponseHandler<Members>() {

		@Override
		public Members handleResponse(final HttpResponse response)
				throws ClientProtocolException, IOException {

			Members members = null;

			int scode = response.getStatusLine().getStatusCode();

			switch (scode) {
			case HttpStatus.SC_OK: {

				HttpEntity entity = response.getEntity();

				if (entity == null) {

					throw new HttpInternalServerErrorException(
							HttpResponseUtil.toErrorString(response));

				} else {

					DataBindingContext dataBindingContext = BindingFactory.createBindingContext(BindingFactory.BINDING_CONTEXT_URLBASE);
					
					members = (Members) dataBindingContext.createFactory(
							Members.class).createFromXML(entity.getContent());
				}

				break;

			}
			default: {

				throw new HttpInternalServerErrorException(
						HttpResponseUtil.toErrorString(response));
			}

			}

			return members;
		}

	};
	
	public MemberClient(){}
	
	public Members getMembers(String membersUrl, final HttpContext context) throws IOException{
	
		Members members = null;
		
		try{
			
			JfsGet get = new JfsGet(membersUrl, context);
			
			members = get.execute(_membersHandler); 
			
		} catch (Exception e){
			
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getString(NLS_ERROR_FETCHING_MEMBERS), e.toString()), e);
		}

		return members;
	}

	public void addMembersToProject(String[] projectUris, String[] userUris, final HttpContext httpContext)
			throws TaskException, HttpBadRequestException, HttpInternalServerErrorException
	{
		final String action = "addMembersToProjectArea";
		
		// Both arrays must be non-empty. The check runs before any request, so a bad call sends
		// nothing over the network.
		if (projectUris == null || projectUris.length == 0 || userUris == null || userUris.length == 0)
		{
			throw new HttpBadRequestException(NLS.bind(Messages.getString(IRequiredAttributeException.PROPERTY_NLS), action, "projectUris/userUris"));
		}
		
		// Collects every merged collection so that all reads finish before the first write. A
		// failure while reading any project aborts the call with nothing posted.
		List<Members> membersList = new ArrayList<Members>();
		
		for (String projectUri : projectUris)
		{
			try
			{
				// Each project costs two GETs: the project document yields the members collection
				// URI, which is then fetched.
				URI memberURI = getMembersCollectionUri(URI.create(projectUri), httpContext);
				Members members = null;
				// fetch the members first, build the list from the existing users if any
				members = getMembers(memberURI.toString(), httpContext);
				
				// A null result is replaced by an empty collection so the merge below still runs.
				if (members == null)	members = new MembersImpl();
				
				// build list of users based on existing users as well as new users being added
				List<Member> memberList = new ArrayList<Member>();
				List<Member> existingMembers = members.getMembers();
				if (existingMembers != null && existingMembers.size() > 0)
				{
					memberList.addAll(existingMembers);
				}
				
				// New users are appended after the existing ones and nothing removes duplicates.
				// For example, 2 existing members plus 3 userUris give a list of 5, even if one of
				// the new users was already a member.
				for (String userUri : userUris)
				{
					Member newUser = new MemberImpl();
					newUser.setMember(URI.create(userUri));
					memberList.add(newUser);
				}
				
				// The merged list replaces the collection's members, so the POST sends the full
				// set rather than only the additions.
				members.setMembers(memberList);
				membersList.add(members);
				
			}
			catch (Exception e)
			{
				throw new TaskException(Messages.getString(TaskException.UNEXPECTED_ERROR, action, e.toString()), e);
			}
		}
		
		// One binding context is reused to serialize all collections.
		DataBindingContext dataBindingContext = BindingFactory.createBindingContext(BindingFactory.BINDING_CONTEXT_URLBASE);
		
		for (Members members : membersList)
		{
			// set up data to be written out
			StringWriter writer = new StringWriter();
			// Serialization runs outside the try, so its exceptions propagate unchanged instead of
			// being wrapped in TaskException.
			dataBindingContext.createFactory(Members.class).serialize(writer, members);
	
			HttpEntity data = new StringEntity(writer.toString(), ContentType.create(MediaType.APPLICATION_XML, "UTF-8"));
			// The POST goes to the href carried by the fetched collection, not to the URI resolved
			// from the project.
			URI memberURI = members.getHref();
	
			try
			{
				JfsPost post = new JfsPost(memberURI.toString(), data, httpContext);
				
				// The response is not inspected; only an exception from execute stops the loop.
				// Collections posted before that exception stay written.
				@SuppressWarnings("unused")
				HttpResponse response = post.execute();
				
			}
			catch (Exception e)
			{
				throw new TaskException(Messages.getString(TaskException.UNEXPECTED_ERROR, action, e.toString()), e);
			}
		}
	}
	
	public void deleteMembers(String[] memberUris, final HttpContext httpContext) throws TaskException, HttpBadRequestException, HttpInternalServerErrorException {
		final String action = "deleteProject";
		
		// Validates before any request. The error names Project.P_URI as the missing attribute.
		if (memberUris == null || memberUris.length == 0)
		{
			throw new HttpBadRequestException(NLS.bind(Messages.getString(IRequiredAttributeException.PROPERTY_NLS), action, Project.P_URI));
		}
		
		// Deletes run one at a time in array order. The first failure throws, so later URIs are
		// not deleted while earlier deletes stay done.
		for (String memberUri : memberUris)
		{
			try
			{
				JfsDelete delete = new JfsDelete(memberUri, httpContext);
	
				@SuppressWarnings("unused")
				HttpResponse response = delete.execute();
			}
			catch (Exception e)
			{
				throw new TaskException(Messages.getString(TaskException.UNEXPECTED_ERROR, action, e.toString()), e);
			}
		}
		
	}

	/**
	 * Resolves a project's members collection URI by GETting the project document and reading its
	 * members link.
	 */
	private URI getMembersCollectionUri(URI projectUri, final HttpContext context) throws HttpInternalServerErrorException
	{
		final String action = "getMembersUri";
			
		URI membersUri = null;
		
		try
		{
			JfsGet checkRequest = new JfsGet(projectUri.toString(), context);
	
			ResponseHandler<Project> testAlreadyExistsHandler = new ResponseHandler<Project>()
			{
				public Project handleResponse(final HttpResponse response) throws ClientProtocolException, IOException
				{
					Project project = null;
					
					int scode = response.getStatusLine().getStatusCode();
					
					switch (scode)
					{
		
						case HttpStatus.SC_OK :
	
							HttpEntity entity = response.getEntity();
		
							if (entity != null) 
							{
								DataBindingContext dataBindingContext = BindingFactory.createBindingContext(BindingFactory.BINDING_CONTEXT_URLBASE);
								
								project = (Project) dataBindingContext.createFactory(Project.class).createFromXML(entity.getContent());
							} 
							else 
							{
								throw new HttpInternalServerErrorException(HttpResponseUtil.toErrorString(response));
							}
		
							break;
		
						default :
		
							// A non-200 reply produces a message built from the action and the
							// status, e.g. getMembersUri/HttpStatusCode=404.
							throw new HttpInternalServerErrorException(Messages.getString(HttpResponseUtil.HTTP_RESPONSE_ERROR, action + "/HttpStatusCode=" + scode));
					}
		
					return project;
				}
			};
				
			Project project = checkRequest.execute(testAlreadyExistsHandler);
			
			membersUri = project.getMembers();
			
		}
		catch (Exception e)
		{
			// Every failure, including the handler's own, is rethrown with the project URI
			// appended to the action, e.g. getMembersUri/URI= followed by the URI.
			throw new HttpInternalServerErrorException(Messages.getString(TaskException.UNEXPECTED_ERROR, action + MessageFormat.format("/URI={0}", projectUri ), e.toString()), e);
		}
		
		return membersUri;
	
	}
}
