package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.workingcopies.IUpdateContext;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.internal.common.util.XMLUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection.Response;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProcessDescriptionWorkingCopy extends PropertyWorkingCopy {
	
	/* Process Description Namespace */
	private static final String PROCESS_AUTHORING_PREFIX = "process-authoring:"; //$NON-NLS-1$
	private static final String TITLE_TAG = "dc:title";
	private static final String DESCRIPTION_TAG = "dc:description";

	private ITeamRepository fTeamRepository;
	private String fItemID;
	private String fURLRoot;
	private String fProjectAreaItemID;
	private HashMap fProcessDescriptionMap;
	protected String fProcessDescriptionOpenURL;
	private boolean fProcessDescriptionDeleted;

	public ProcessDescriptionWorkingCopy (IProcessArea processArea) {

		fTeamRepository = (ITeamRepository) processArea.getItemHandle().getOrigin();
		fItemID = processArea.getItemHandle().getItemId().getUuidValue();
		fProjectAreaItemID = processArea.getProjectArea().getItemId().getUuidValue();
		
		/* Getting repository URL base */
		fURLRoot = fTeamRepository.publicUriRoot();
		// The public URI root can be null, so the repository URI is used instead.
		if (fURLRoot == null) {	
			fURLRoot = fTeamRepository.getRepositoryURI();
		}
		
		/* Remove trailing slashes from the end */ 
		while (fURLRoot.endsWith("/")) { //$NON-NLS-1$
			fURLRoot = fURLRoot.substring(0, fURLRoot.length() - 1);
		}		
	}
	
	@Override
	public void dispose() {
		// isDisposed() tests this field, so nulling it marks the copy disposed. Pending async
		// requests check this and return without touching the repository.
		fTeamRepository = null;
		super.dispose();
	}
	
	/**
	 * Processing the user's choice of keeping/deleting the process description for this area
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	public void syncSave (IProgressMonitor monitor) throws TeamRepositoryException {
		/* If the user had deleted the process description link, delete the process description as well */
		if (fProcessDescriptionDeleted) {
			deleteProcessDescription(monitor);
			// The flag is cleared only after the delete call returns. If it throws, the flag stays
			// set, isDirty() stays true, and a later save retries the delete.
			fProcessDescriptionDeleted = false;
			
			/* Now after the process description has been deleted, the user has a choice to create a new one
			 * The new URL would be in the authoring tab */
			fProcessDescriptionOpenURL = getNewProcessDescriptionURL();
			// A fresh map makes getName() and getSummary() return null until the next asyncUpdate
			// fills it.
			fProcessDescriptionMap = new HashMap();
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "processDescription", null, null)); //$NON-NLS-1$
		}
		/* Do nothing for the case where the user decides to keep the existing process description */

	}
	
	
	/**
	 * Deleting the process description document for the given area (project/team area)
	 * 
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	private void deleteProcessDescription(IProgressMonitor monitor) throws TeamRepositoryException {   
		
    	/* deleting the document */
        String url;
        if (isTeamArea()) {
        	// Deletion targets the area's own item id, under the team-area or project-area path
        	// chosen by isTeamArea().
        	url = fURLRoot + "/process-authoring/team-area/" + fItemID + "/description"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        else {
        	url = fURLRoot + "/process-authoring/project-area/" + fItemID + "/description"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        /* Preparing the request */
        IServiceRunnable runnable =  new IServiceRunnable() {
			public Object run(IProgressMonitor monitor)	throws TeamRepositoryException {
				try {
					ITeamRawRestServiceClient serviceClient = fTeamRepository.getRawRestServiceClient();
					ITeamRawRestServiceClient.IRawRestClientConnection conn = serviceClient.getConnection(new URI(url)); 
					Response response = conn.doDelete();
					return response;
				}
				catch (URISyntaxException e) {
					throw new TeamRepositoryException(e); 
				}
				finally { 
					// The monitor is completed whether the request succeeds or throws.
					monitor.done(); 
				} 
			}
		};
		/* Handling the server response */
        Response response = (Response)((IClientLibraryContext)fTeamRepository).callCancelableService( runnable, monitor);
        handleResponse(response, Messages.getString("ProcessDescriptionWorkingCopy.0")); //$NON-NLS-1$
	}
	
	/**
	 * Retrieving the XML process description document from the server for the given area (project/team area)
	 * 
	 * @param teamRepository
	 * @param url - REST service URL to get the document from
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	private void getAuthoringProcessDescription (final ITeamRepository teamRepository, final String url, IProgressMonitor monitor) throws TeamRepositoryException {
		
        IServiceRunnable runnable =  new IServiceRunnable() {
			public Object run(IProgressMonitor monitor)	throws TeamRepositoryException {
				try {
					ITeamRawRestServiceClient serviceClient = teamRepository.getRawRestServiceClient();
					ITeamRawRestServiceClient.IRawRestClientConnection conn = serviceClient.getConnection(new URI(url));
					/* Adding Accept header with XML type */
					conn.addRequestHeader("Accept", "application/xml"); //$NON-NLS-1$ //$NON-NLS-2$
					Response response = conn.doGet();
					return response;
				}
				catch (URISyntaxException e) {
					throw new TeamRepositoryException(e); 
				}
				finally { 
					// The monitor is completed whether the request succeeds or throws.
					monitor.done(); 
				} 
			}
		};
        Response response = (Response)((IClientLibraryContext)teamRepository).callCancelableService( runnable, monitor);
        handleResponse(response, Messages.getString("ProcessDescriptionWorkingCopy.1")); //$NON-NLS-1$
        // The body is parsed only after handleResponse has accepted the status.
        InputStream inputStream = response.getResponseStream();
        Document doc = XMLUtil.getXmlDocument(inputStream);
        // The document's first child must be the root element. Anything before it, such as a
        // comment or processing instruction, would make this cast fail.
        Element root = (Element) doc.getFirstChild();
        NodeList list = root.getChildNodes();
        
        // Only direct element children of the root are recorded, keyed by qualified node name such
        // as "dc:title". If a name repeats, the last one wins.
        for (int i=0; i< list.getLength(); i++) {
        	Node node = list.item(i);
			if (node instanceof Element) {
				Element element = (Element) node;		
				if (element.getTextContent() != null){
					fProcessDescriptionMap.put(element.getNodeName(), element.getTextContent());
				}
			}
        }

	}
	
	/**
	 * Handling the server response for delete/get operation on the process description document
	 * 
	 * @param response
	 * @param failureMessage
	 * @throws TeamRepositoryException
	 */
	private void handleResponse(Response response, String failureMessage) throws TeamRepositoryException {
		// Any status other than 200, 201 or 202 fails with the given message. The response body is
		// not inspected.
		if (response.getStatusCode() != 200 && 
				response.getStatusCode() != 201 &&
				response.getStatusCode() != 202) {
			throw new TeamRepositoryException(failureMessage);
		}
	}

	/**
	 * Calling asyncExec for getAuthoringProcessDescription method
	 */
	public void asyncUpdate(final String contentPath, IUpdateContext context, final IProgressMonitor monitor) {
		if (isDisposed()) {
			return;
		}
		
		// State is reset before each update, so a title or URL from an earlier content path cannot
		// survive. When the path lacks the prefix, no request is made.
		fProcessDescriptionDeleted = false;
		fProcessDescriptionOpenURL = null;
		fProcessDescriptionMap = new HashMap();
		
		/* If there is a process-authoring link in the pa-xml */
		if ((null != contentPath) && (contentPath.startsWith(PROCESS_AUTHORING_PREFIX))) {
			IUpdateRequest request = new UpdateRequest(Messages.getString("ProcessDescriptionWorkingCopy.2")) { //$NON-NLS-1$
				public IStatus execute(IUpdateContext context, 	IProgressMonitor monitor) {
					// The copy may be disposed between scheduling and execution. In that case the
					// request quietly reports OK.
					if (ProcessDescriptionWorkingCopy.this.isDisposed()) {
						return Status.OK_STATUS;
					}
					try {
				        /* Preparing the URL to open Description document (in order to edit, either create or delete) in the authoring tab */
						if (isTeamArea()) {
							// This is the same editor URL that getNewProcessDescriptionURL builds.
							// The same tab serves both editing an existing description and
							// creating a new one.
							fProcessDescriptionOpenURL = fURLRoot + "/admin#action=com.ibm.team.process.editTeamArea&itemId=" + fItemID + "&projectAreaItemId=" + fProjectAreaItemID + "&tabId=com.ibm.team.process.authoring.jfs.web.ProcessDescriptionEditor";//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						}
						else {
							fProcessDescriptionOpenURL = fURLRoot + "/admin#action=com.ibm.team.process.editProjectArea&itemId=" + fItemID + "&tabId=com.ibm.team.process.authoring.jfs.web.ProcessDescriptionEditor";
						}

				        String processDescriptionURL = contentPath.substring(PROCESS_AUTHORING_PREFIX.length(), contentPath.length());
				        getAuthoringProcessDescription(fTeamRepository, processDescriptionURL + "?view=overview", monitor); //$NON-NLS-1$
				        fireWorkingCopyChanged(new WorkingCopyChangeEvent(ProcessDescriptionWorkingCopy.this, "processDescription", null, null)); //$NON-NLS-1$
				        return Status.OK_STATUS;
					}
					catch (TeamRepositoryException e) {
						// A failure that happens after disposal is swallowed rather than reported
						// as an error.
						if (ProcessDescriptionWorkingCopy.this.isDisposed()) {
							return Status.OK_STATUS;
						}
						return new Status(IStatus.ERROR, "com.ibm.team.process.client", 0, getName(), e); //$NON-NLS-1$
					}
					finally { 
						monitor.done(); 
					}					
				}
			};
			ExecUtil.asyncExec(request, context, monitor);
		}
		else {
		/* If the description document doesn't exist... */
			 /* Preparing the URL to create a new Description document in the authoring tab */
			fProcessDescriptionOpenURL = getNewProcessDescriptionURL();
		}
	}
	
	public String getName() {
		if (fProcessDescriptionMap != null) {
			return (String) fProcessDescriptionMap.get(TITLE_TAG);
		}
		return ""; //$NON-NLS-1$
	}
	
	public String getSummary() {
		if (fProcessDescriptionMap != null) {
			return (String) fProcessDescriptionMap.get(DESCRIPTION_TAG);
		}
		return ""; //$NON-NLS-1$
	}
	
	public boolean isDisposed() {
		if (fTeamRepository == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Specifies if the area is a team or project area
	 * 
	 * @return true if the area is a team area
	 */
	public boolean isTeamArea() {
		// A project area's own project area has the same item id, so differing ids mean this is a
		// team area. The REST paths and editor URLs below depend on this test.
		return !fItemID.equals(fProjectAreaItemID);
	}

	/**
	 * Return valid URL according to the case:
	 * Create / delete / open operation
	 * @return String
	 */
	public String getProcessDescriptionURL() {
		return fProcessDescriptionOpenURL;
	}
	/**
	 * Returns the URL for creating a new description document in the authoring tab
	 * @return String
	 */
	public String getNewProcessDescriptionURL() {
		if (isTeamArea()) {
			return fURLRoot + "/admin#action=com.ibm.team.process.editTeamArea&itemId=" + fItemID + "&projectAreaItemId=" + fProjectAreaItemID + "&tabId=com.ibm.team.process.authoring.jfs.web.ProcessDescriptionEditor";//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		else {
			return fURLRoot + "/admin#action=com.ibm.team.process.editProjectArea&itemId=" + fItemID + "&tabId=com.ibm.team.process.authoring.jfs.web.ProcessDescriptionEditor";
		}
	}
	
	/**
	 * Preparing the UI for the change of the link to the process description under the process area 
	 */
	public void deleteProcessDescription() {
		fProcessDescriptionDeleted = true;
		// Marking the copy dirty makes a save run, and syncSave then performs the actual server
		// delete.
		setDirty(true, true);
		
		fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "processDescription", null, null)); //$NON-NLS-1$
	}
	
	/**
	 * Determines whether the working copy is dirty.
	 * 
	 * @return <code>true</code> if the working copy is dirty; false otherwise.
	 */
	@Override
	public boolean isDirty() {
		// A pending deletion keeps the copy dirty even if the superclass reports it clean.
		if (fProcessDescriptionDeleted) {
			return true;
		}
		return super.isDirty();
	}
	
	/**
	 * Returns whether the process description has been marked for deletion.
	 * @return true if the process description is marked as deleted
	 */
	public boolean isProcessDescriptionDeleted() {
		return fProcessDescriptionDeleted;
	}

}
