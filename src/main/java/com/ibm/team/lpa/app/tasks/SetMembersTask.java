/*
 * Applies membership changes to a team area's members collection over HTTP. runTask reads the
 * input and runs up to three steps in fixed order: adding members, then removing them, then
 * replacing role assignments. It skips any step whose input is null. Each step sends its requests
 * through the authenticating client service and checks the status code inside a response callback.
 * A status other than the one the step expects goes to handleError, whose TaskException is wrapped
 * in a TeamRepositoryException to leave the callback and surfaces as a TaskException from the
 * step. Role updates first read the roles collection to turn role ids into role URIs, then clear
 * and re-post each listed member's assignments.
 */
package com.ibm.team.lpa.app.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.tasks.io.SetMembersTaskInput;
import com.ibm.team.lpa.automation.ClientExecutionContext;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Add, remove, and change roles of project members.
 */
public class SetMembersTask extends AbstractTask  {
	/**
	 * Client context kept only for its locales, which localize the role-not-found message in
	 * updateRoles.
	 */
	private final ClientExecutionContext fContext;
		
	public SetMembersTask(ClientExecutionContext context)
	{
		super();
		fContext=context;
	}
	@Override
	public void runTask(IExecutionContext context) throws TaskException {
		// All inputs are read up front; a null set or map leaves that step out, while an empty one
		// still runs it.
		SetMembersTaskInput input=new SetMembersTaskInput(context);
		final URI membersCollectionUri=input.getMembersCollectionUri();
		URI rolesCollectionUri=input.getRolesCollectionUri();
		Set<URI> addedMembers=input.getAddedMembers();
		Set<URI> removedMembers=input.getRemovedMembers();
		Map<URI,Set<String>> roleIdMap=input.getRoles();
		try {
			if (addedMembers!=null)
			{
				addMembers(membersCollectionUri, addedMembers, context);
			}
			if(removedMembers!=null)
			{
				removeMembers(membersCollectionUri, removedMembers, context);
			}
			if(roleIdMap!=null)
			{
				// Role URIs are fetched only when roles are to be changed, and the whole id-to-URI
				// map is built before any member's roles are touched.
				Map<String,URI> roleIdToUriMap=mapRoleIdsToUris(rolesCollectionUri);
				updateRoles(membersCollectionUri,roleIdMap,roleIdToUriMap, context);
			}
		} catch (Exception e) {	
			// The step methods already turn their failures into TaskException, so those pass
			// through unchanged and only other exceptions are wrapped here.
			if (e instanceof TaskException)
			{
				throw (TaskException)e;
			}
			throw new TaskException(e);
		} 
	}
	
	/**
	 * Add new project members.
	 * @param membersCollectionUri URI of the team area member collection.
	 * @param addedMembers Set of URIs of new members to add.
	 */
	private void addMembers(URI membersCollectionUri, Set<URI> addedMembers, final IExecutionContext executionContext) throws TaskException
	{
		final IExecutionContext ctx=executionContext;
		try{
			LPAServiceContext serviceContext=LPAServiceContext.getCurrent();
			IAuthenticatingClientService authenticatingClientService=serviceContext.getAuthenticatingClientService();
			// One POST to the members collection carries all new members at once; the host is
			// taken from the same URI.
			final HttpPost req = createPostRequest(membersCollectionUri.toString());
			HttpHost host=new HttpHost(membersCollectionUri.getHost(), membersCollectionUri.getPort(),membersCollectionUri.getScheme());
			//build an XML document to represent the new members
			Document xmlDoc=XmlUtil.getNewXMLDoc();
			// The root element declares the jp06 prefix as an explicit attribute so the serialized
			// text binds it; the child elements only set the prefix and rely on this declaration.
			Element membersElem=xmlDoc.createElementNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "members");
			membersElem.setPrefix("jp06");
			membersElem.setAttribute("xmlns:jp06", "http://galbenia.net/xmlns/prod/jazz/process/0.6/");
			// Each URI becomes a member element holding one user-url, so two URIs give two member
			// children; an empty set still posts a members element with no children.
			Iterator<URI> addedMembersIt=addedMembers.iterator();
			while (addedMembersIt.hasNext())
			{
				Element memberElem=xmlDoc.createElementNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "member");
				memberElem.setPrefix("jp06");
				Element userUrlElem=xmlDoc.createElementNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "user-url");
				userUrlElem.setPrefix("jp06");
				userUrlElem.appendChild(xmlDoc.createTextNode(addedMembersIt.next().toString()));
				memberElem.appendChild(userUrlElem);
				membersElem.appendChild(memberElem);
			}
			xmlDoc.appendChild(membersElem);
			StringEntity entity=new StringEntity(XmlUtil.xmlDocToString(xmlDoc),"UTF-8");
			entity.setContentType("application/xml");
			req.setEntity(entity);
			addPreventCSRFHeader(req);		

			authenticatingClientService.send(host, req, false, new IResponseProcessor() {
				@Override
				public void processResponse(HttpResponse response)
						throws IOException, TeamRepositoryException {
					int sc=response.getStatusLine().getStatusCode();
					// Only 201 Created counts as success here; any other status, including 200, is
					// passed to handleError.
					if (sc!= 201)
					{
						try {
							handleError(req, response, ctx);
						} catch (TaskException e) {
							// processResponse may only throw IOException or
							// TeamRepositoryException, so the TaskException is wrapped to leave
							// the callback; the outer catch then wraps it again as a
							// TaskException.
							throw new TeamRepositoryException(e);
						}
					}
				}			
			});
		}
		catch (Exception e)
		{
			throw new TaskException(e);
		}
	}

	/**
	 * Removes a set of members from a team area.
	 * @param membersCollectionUri The URI of the members collection to remove members from.
	 * @param removedMembers The URIs of the users to remove membership for.
	 * @throws TaskException if the members were not successfully removed.
	 */
	private void removeMembers(final URI membersCollectionUri, final Set<URI> removedMembers, final IExecutionContext executionContext) throws TaskException
	{
		final IExecutionContext ctx=executionContext;
		LPAServiceContext serviceContext=LPAServiceContext.getCurrent();
		IAuthenticatingClientService authenticatingClientService=serviceContext.getAuthenticatingClientService();
		try {
			// Removal needs each member's own URL, so the members collection is read first and
			// matching members are deleted one by one from inside this response callback.
			HttpGet req=createGetRequest(membersCollectionUri.toString());
			HttpHost host=new HttpHost(membersCollectionUri.getHost(), membersCollectionUri.getPort(), membersCollectionUri.getScheme());
			authenticatingClientService.send(host, req, false, new IResponseProcessor() {
				@Override
				public void processResponse(HttpResponse response)
						throws IOException, TeamRepositoryException {
					
					try {
						Document xmlDoc=XmlUtil.parse(response.getEntity().getContent());
						NodeList members=xmlDoc.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "member");
						for (int i=0;i<members.getLength();i++)
						{
							Element curMemberElem=(Element)members.item(i);
							NodeList userUrls=curMemberElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "user-url");
							// Only the first user-url of a member is compared, and members without
							// one are skipped.
							if (userUrls.getLength()>0)
							{
								String userUrl=userUrls.item(0).getTextContent();
								// Matching uses URI equality, so a user URI written in another
								// textual form, such as a differently cased path, does not match
								// and that member stays.
								if (removedMembers.contains(URI.create(userUrl)))
								{
									//get URL of member for delete
									NodeList memberUrl=curMemberElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "url");
									// A matched member with no url element is left in place
									// without any error.
									if (memberUrl.getLength()>0)
									{
										URI memberUri=URI.create(memberUrl.item(0).getTextContent());
										// The DELETE targets the member's own URL and its host,
										// which can differ from the collection's host.
										final HttpRequest deleteMemberRequest=new BasicHttpRequest(HttpConstants.HttpMethod.DELETE.toString(), memberUri.toString(), HttpVersion.HTTP_1_1);
										HttpHost memberHost=new HttpHost(memberUri.getHost(), memberUri.getPort(), memberUri.getScheme());
										addPreventCSRFHeader(req); //TODO not sure if this is required?
										authenticatingClientService.send(memberHost, deleteMemberRequest,false, new IResponseProcessor() {
											@Override
											public void processResponse(HttpResponse response)
													throws IOException, TeamRepositoryException {
												int sc=response.getStatusLine().getStatusCode();
												// Any status other than 200 OK for the DELETE is
												// passed to handleError.
												if (sc!=200) //TODO check if 200 is correct status code
												{
													try {
														handleError(deleteMemberRequest, response, ctx);
													} catch (TaskException e) {
														throw new TeamRepositoryException(e);
													}
												}
											}											
										});	
									}
								}
							}
						}
					} catch (Exception e) {
						// Parse errors and malformed URIs from the response text also land here
						// and leave the callback as a TeamRepositoryException.
						throw new TeamRepositoryException(e);
					}				
				}			
			});
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	/**
	 * Maps the role IDs to their URIs.
	 * @param rolesCollectionUri The URI of the roles collection.
	 * @return A map of role IDs to their URIs.
	 */
	private Map<String,URI> mapRoleIdsToUris(URI rolesCollectionUri) throws TaskException
	{
		LPAServiceContext serviceContext=LPAServiceContext.getCurrent();
		IAuthenticatingClientService authenticatingClientService=serviceContext.getAuthenticatingClientService();
		// Filled by the callback below and returned after send; it is final so the anonymous class
		// can write into it.
		final Map<String,URI> roleIdToUriMap=new HashMap<String, URI>();
		try {
			HttpGet req=createGetRequest(rolesCollectionUri.toString());
			HttpHost host=new HttpHost(rolesCollectionUri.getHost(), rolesCollectionUri.getPort(), rolesCollectionUri.getScheme());
			authenticatingClientService.send(host, req, false, new IResponseProcessor() {
				@Override
				public void processResponse(HttpResponse response)
						throws IOException, TeamRepositoryException {
					try {
						Document rolesDoc=XmlUtil.parse(response.getEntity().getContent());
						NodeList roleNodes=rolesDoc.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "role");
						for(int i=0;i<roleNodes.getLength();i++)
						{
							Element roleElem=(Element)roleNodes.item(i);
							NodeList idNodes=roleElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "id");
							NodeList urlNodes=roleElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "url");
							// Only roles with both an id and a url are kept, using the first of
							// each; a repeated id keeps the URL of the later role.
							if (idNodes.getLength()>0 && urlNodes.getLength()>0)
							{
								roleIdToUriMap.put(idNodes.item(0).getTextContent(), URI.create(urlNodes.item(0).getTextContent()));
							}
						}	
					} catch (Exception e) {
						throw new TeamRepositoryException(e);
					}
				}
			});
		} catch (Exception e) {
			throw new TaskException(e);
		} 
		return roleIdToUriMap;
	}
	
	/**
	 * Update existing project members roles.
	 * @param membersCollectionUri URI of the team area member collection.
	 * @param roleIdMap Mapping of user URIs to the role ids to assign
	 * @param roleIdToUriMap Mapping of role ids to role URI's (needed to create the XML doc)
	 */
	private void updateRoles(final URI membersCollectionUri, final Map<URI,Set<String>> roleIdMap, final Map<String,URI> roleIdToUriMap, final IExecutionContext executionContext) throws TaskException
	{
		final IExecutionContext ctx=executionContext;
		LPAServiceContext serviceContext=LPAServiceContext.getCurrent();
		IAuthenticatingClientService authenticatingClientService=serviceContext.getAuthenticatingClientService();
		try {
			// As in removal, the members collection is read first, and each member whose first
			// user-url is a key of roleIdMap has its assignments rewritten inside the callback.
			HttpGet req=createGetRequest(membersCollectionUri.toString());
			HttpHost host=new HttpHost(membersCollectionUri.getHost(), membersCollectionUri.getPort(), membersCollectionUri.getScheme());
			authenticatingClientService.send(host, req, false, new IResponseProcessor() {
				@Override
				public void processResponse(HttpResponse response)
						throws IOException, TeamRepositoryException {
					try {
						Document xmlDoc=XmlUtil.parse(response.getEntity().getContent());
						NodeList members=xmlDoc.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "member");
						for (int i=0;i<members.getLength();i++)
						{
							Element curMemberElem=(Element)members.item(i);
							NodeList userUrls=curMemberElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "user-url");
							if (userUrls.getLength()>0)
							{
								//Map each user URI to the roleIDs
								String userUrl=userUrls.item(0).getTextContent();
								if (roleIdMap.containsKey(URI.create(userUrl)))
								{
									//Update the roleAssignments
									NodeList roleAssignmentsUrlNodes=curMemberElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "role-assignments-url");
									// A member without a role-assignments-url is skipped without
									// error.
									if (roleAssignmentsUrlNodes.getLength()>0)
									{
										URI roleAssignmentsUri=URI.create(roleAssignmentsUrlNodes.item(0).getTextContent());
										HttpHost roleAssignmentsHost=new HttpHost(roleAssignmentsUri.getHost(), roleAssignmentsUri.getPort(), roleAssignmentsUri.getScheme());
										// Roles are replaced, not merged: the member's whole
										// role-assignments resource is deleted first, expecting
										// 200, and then the requested set is posted to the same
										// URI.
										final HttpRequest clearRolesRequest=new BasicHttpRequest(HttpConstants.HttpMethod.DELETE.toString(),roleAssignmentsUri.toString(), HttpVersion.HTTP_1_1);
										addPreventCSRFHeader(req); //TODO probably not required?									
										authenticatingClientService.send(roleAssignmentsHost,clearRolesRequest, false,
												new IResponseProcessor() {
											@Override
											public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
												int sc=response.getStatusLine().getStatusCode();
												if (sc!=200)	//TODO not sure what code should be expected here
												{
													try {
														handleError(clearRolesRequest, response, ctx);
													} catch (TaskException e) {															
														throw new TeamRepositoryException(e);
													}
												}											
											}											
										});
										// For example, role ids {a, b} produce two role-assignment
										// elements holding the role URIs that roleIdToUriMap gives
										// for a and b.
										final BasicHttpEntityEnclosingRequest request=new BasicHttpEntityEnclosingRequest(HttpConstants.HttpMethod.POST.toString(), roleAssignmentsUri.toString(), HttpVersion.HTTP_1_1); 
										Document rolesDoc=XmlUtil.getNewXMLDoc();
										Element roleAssignmentsElem=rolesDoc.createElementNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "role-assignments");
										roleAssignmentsElem.setPrefix("jp06");
										roleAssignmentsElem.setAttribute("xmlns:jp06", "http://galbenia.net/xmlns/prod/jazz/process/0.6/");
										Iterator<String> curRoleIdIt=roleIdMap.get(URI.create(userUrl)).iterator();
										while(curRoleIdIt.hasNext())
										{
											String curRoleId=curRoleIdIt.next();
											URI curRoleUri=roleIdToUriMap.get(curRoleId);
											// An id missing from the roles collection stops the
											// update with a localized message, after the DELETE
											// above was already sent for this member. The catch
											// below wraps it as a TeamRepositoryException.
											if (curRoleUri==null)
											{
												throw new TaskException(NLS.bind(Messages.getClientString("SetMembersTask.ROLE_NOT_FOUND",fContext.getLocales()),curRoleId));
											}
											Element roleAssignmentElem=rolesDoc.createElementNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "role-assignment");
											roleAssignmentElem.setPrefix("jp06");
											Element roleUrlElem=rolesDoc.createElementNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "role-url");
											roleUrlElem.setPrefix("jp06");
											roleUrlElem.appendChild(rolesDoc.createTextNode(curRoleUri.toString()));
											roleAssignmentElem.appendChild(roleUrlElem);
											roleAssignmentsElem.appendChild(roleAssignmentElem);
										}
										// The root is attached only after the loop, so an empty
										// role set posts an empty role-assignments element.
										rolesDoc.appendChild(roleAssignmentsElem);												
										StringEntity entity=new StringEntity(XmlUtil.xmlDocToString(rolesDoc),"UTF-8");
										entity.setContentType("application/xml");
										((HttpEntityEnclosingRequest)request).setEntity(entity);
										addPreventCSRFHeader(req);	
										authenticatingClientService.send(roleAssignmentsHost,(HttpRequest)request, false, new IResponseProcessor() {
											@Override
											public void processResponse(HttpResponse response)throws IOException, TeamRepositoryException {
												int sc=response.getStatusLine().getStatusCode();
												// For the POST, only 201 counts as success.
												if (sc!=201)	//TODO not sure about this status code
												{
													try {
														handleError(request, response, ctx);
													} catch (TaskException e) {															
														throw new TeamRepositoryException(e);
													}
												}											
											}											
										});
									}
								}
							}
						}
					} catch (Exception e) {
						throw new TeamRepositoryException(e);
					}					
				}				
			});
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}	
	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new SetMembersTaskInput(context);
	}
	/**
	 * This task yields no output object.
	 */
	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}
	
}
