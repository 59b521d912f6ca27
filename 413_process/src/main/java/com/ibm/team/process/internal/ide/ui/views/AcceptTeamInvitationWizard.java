/*
 * Lets the user paste a team invitation and joins the team it describes. The page's text is parsed
 * into key=value fields: repository URI, user id, project area name and team area path. A
 * background operation then logs in to that repository, reusing a registered connection with the
 * same URI if one exists. It then looks up and registers the project area and the optional team
 * area, and opens an editor on whichever was found. The parsed values and resolved items live in
 * fields, so doFinish must run parseInvitation, createRepositoryConnection and connectAreas in
 * that order before the UI step. Failures reach reportError as InvocationTargetException.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.internal.client.ProcessClientService;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroManager;

/**
 * The wizard that accepts a team invitation.
 */
public class AcceptTeamInvitationWizard extends Wizard implements INewWizard {

	/**
	 * Created in addPages; parseInvitation and reportError read it, so both need addPages to have
	 * run first.
	 */
	private AcceptTeamInvitationPage fInivitationPage;
	private String fTeamRepositoryURI;
	private String fUserId;
	private String fProjectAreaName;
	private String fTeamAreaName;
	/**
	 * Set by createRepositoryConnection and read by connectAreas and by the server notification at
	 * the end of doFinish.
	 */
	private ITeamRepository fTeamRepository;
	private IProjectArea fProjectArea;
	/**
	 * Stays null when the invitation names no team area; the UI step then opens the project area
	 * editor instead, and the server is not notified.
	 */
	private ITeamArea fTeamArea;
	/**
	 * Captured in init and later handed to the editor openers, which run after the wizard's work
	 * is done.
	 */
	private IWorkbenchPage fActivePage;
	
	/**
	 * Creates the wizard.
	 */
	public AcceptTeamInvitationWizard() {
		setWindowTitle(Messages.AcceptTeamInvitationWizard_0); 
		// Required so that getContainer().run in performFinish can show progress for doFinish.
		setNeedsProgressMonitor(true);	
		setDefaultPageImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor("icons/wizban/acceptinvite_wizban.gif")); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#createPageControls(org.eclipse.swt.widgets.Composite)
	 */
	public void createPageControls(Composite pageContainer) {
		HelpContextIds.hookHelpListener(pageContainer, "com.ibm.team.process.ide.ui.csh_accept_invitation"); //$NON-NLS-1$
		super.createPageControls(pageContainer);
	}	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
		fInivitationPage = new AcceptTeamInvitationPage();
		addPage(fInivitationPage);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		// A cancel raised by the team operation is swallowed here, so run returns normally and
		// performFinish still answers true, closing the wizard.
		IRunnableWithProgress op= new IRunnableWithProgress() {
			public void run(final IProgressMonitor monitor) throws InvocationTargetException {
				try {
					doFinish(monitor);
				}
				catch (TeamOperationCanceledException e) {
					// nothing to do, cancelled has been done.
				}
				catch (TeamRepositoryException e) {
					throw new InvocationTargetException(e);
				}
				catch (URISyntaxException e) {
					throw new InvocationTargetException(e);
				}
				finally {
					// Ends the monitor on success, cancel and failure alike.
					monitor.done();
				}
			}		
		};
		
		try {
			// Forked (first true) so doFinish runs off the UI thread, and cancelable (second
			// true); a user cancel arrives as InterruptedException.
			getContainer().run(true, true, op);
		} catch (InterruptedException x) {
			return false;
		} catch (InvocationTargetException x) {
			// Returning false keeps the wizard open, so the user can correct the invitation and
			// try again.
			reportError(x);
			return false;
		}
		
		return true;
	}
	
	protected void doFinish(final IProgressMonitor monitor) throws TeamRepositoryException, URISyntaxException, InvocationTargetException {
		// Of the 1000 units, 333 go to login, 333 to finding areas and 334 to accepting the
		// invitation; the last share is used only when a team area was found.
		monitor.beginTask("", 1000);
		
		// Must come first, because the connection and lookup steps read the fields it fills.
		parseInvitation();
		
		createRepositoryConnection(new SubProgressMonitor(monitor, 333));
		
		try {
			// Make sure the busy indicator will show while when we do the connect
			BusyIndicator.showWhile(null, new Runnable() {
				public void run() {
					try {
						connectAreas(new SubProgressMonitor(monitor, 333));
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});			
		}
		catch (RuntimeException e) {
			// Restores the original checked type. For example, a URISyntaxException from
			// connectAreas comes back out as itself, and performFinish's runnable then wraps it
			// for reportError. Any other cause is wrapped in an InvocationTargetException.
			Throwable cause = e.getCause();
			if (cause instanceof TeamRepositoryException) {
				throw (TeamRepositoryException)cause;
			} else if (cause instanceof URISyntaxException) {
				throw (URISyntaxException)cause;
			} else if (cause instanceof InvocationTargetException) {
				throw (InvocationTargetException)cause;
			}
			throw new InvocationTargetException(e);
		}
		// Editors and the intro must be touched on the UI thread, so this is queued on the shell's
		// display while the notification below continues on the worker thread.
		DisplayHelper.asyncExec(getContainer().getShell(), new Runnable() {
			public void run() {
				// just after the welcome page has been launched, so close it.
				IIntroManager introManager = PlatformUI.getWorkbench().getIntroManager();
				introManager.closeIntro(introManager.getIntro());
				
				if (fTeamArea == null) {
					EditorUtilities.openProjectAreaEditor(fActivePage, fProjectArea, "processAreaOverview"); //$NON-NLS-1$
				}
				else {
					EditorUtilities.openTeamAreaEditor(fActivePage, fTeamArea, "processAreaOverview"); //$NON-NLS-1$
				}
			}
		});
		
		// notify the server the invitation has been accepted
		if (fTeamArea != null) {
			// Casts to the implementation class to reach acceptTeamInvitation; this runs only when
			// a team area was resolved.
			ProcessClientService service = (ProcessClientService) fTeamRepository.getClientLibrary(IProcessItemService.class);
			service.acceptTeamInvitation(fTeamArea, new SubProgressMonitor(monitor, 334));
		}
	}
	
	protected void reportError(InvocationTargetException x) {
		// Errors built as InvocationTargetException(null, message) carry no cause, so the
		// exception itself is used and its bound message is shown.
		Throwable cause = x.getCause();
		if (cause == null) {
			cause = x;
		}
		final String message = Messages.AcceptTeamInvitationWizard_3;
		
		final Status status= new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", IStatus.ERROR, message, cause); //$NON-NLS-1$
		ErrorDialog.openError(
			getShell(),
			Messages.AcceptTeamInvitationWizard_1, 
			null, 
			status);
		ProcessIdeUIPlugin.getDefault().log(status);
		fInivitationPage.setErrorMessage(message);
		// Refreshes the Finish button, which follows the page's completeness through canFinish.
		getContainer().updateButtons();
	}
	
	/**
	 * get a repository connection
	 * @param monitor
	 * @throws TeamRepositoryException
	 * @throws InvocationTargetException
	 */
	private void createRepositoryConnection(IProgressMonitor monitor) throws TeamRepositoryException, InvocationTargetException
	{
		// see if we are already connected
		ITeamRepositoryService service = TeamPlatform.getTeamRepositoryService();
		// Compares URIs as exact strings; if several registered repositories match, the last one
		// wins. With no match the field keeps its value and a new connection is made below.
		ITeamRepository[] teamRepositories = service.getTeamRepositories();
		for (int i = 0; i < teamRepositories.length; i++) {
			ITeamRepository teamRepository = teamRepositories[i];
			if (teamRepository.getRepositoryURI().equals(fTeamRepositoryURI)) {
				fTeamRepository = teamRepository;
			}
		}
		
		// otherwise try to connect
		if (fTeamRepository == null) {
			// Registers the new repository with the platform, so later lookups find it.
			fTeamRepository = service.getTeamRepository(fTeamRepositoryURI);
			service.addTeamRepository(fTeamRepository);
		}
		
		// The suggested name is the URI's host part; for a URI whose host is server1 the name is
		// server1. It is null when there is no host or the URI does not parse.
		fTeamRepository.setName(getRepositorySuggestedName());
		fTeamRepository.setUserId(fUserId);
		
		// now login
		fTeamRepository.login(monitor);
	
		// check the result on the login
		if (!fTeamRepository.loggedIn()) {
			// login may return without being logged in; the message names the URI. There is no
			// cause, so reportError shows this message.
			throw new InvocationTargetException(null, NLS.bind(Messages.AcceptTeamInvitationWizard_4, fTeamRepositoryURI));
		
		}
	}
	
	/**
	 * Find and connect the Project or TeamArea set in the fProjectAreaName and fTeamAreaName fields
	 * @param monitor
	 * @throws TeamRepositoryException
	 * @throws URISyntaxException
	 * @throws InvocationTargetException
	 */
	private void connectAreas(IProgressMonitor monitor) throws TeamRepositoryException, URISyntaxException, InvocationTargetException
	{
		// 500 units for the project area lookup and 500 for the team area lookup.
		monitor.beginTask(Messages.AcceptTeamInvitationWizard_5, 1000);
		IProcessClientService processClientLibrary = (IProcessClientService)fTeamRepository.getClientLibrary(IProcessClientService.class);
		IProcessArea area = null;
		// search for the project area the user belongs to
		if (fProjectAreaName != null) {
			// The area is looked up by a URI made from the encoded project area name. Finding
			// nothing, or a result that is not a project area, leaves fProjectArea unset.
			area = processClientLibrary.findProcessArea(new URI(convertToURI(fProjectAreaName)), IProcessClientService.ALL_PROPERTIES,new SubProgressMonitor(monitor,500));
			if (area instanceof IProjectArea) {
				fProjectArea = (IProjectArea)area;
				ConnectedProjectAreaRegistry.getDefault().addConnectedProjectArea(fProjectArea);
				// search for the team that invited the user
				if (fTeamAreaName != null) {
					// A team is addressed by the project name followed by its path, encoded as one
					// segment; for example "My Project" plus "/Dev" gives "My%20Project%2FDev".
					URI uri = new URI(convertToURI(fProjectAreaName + fTeamAreaName));
					area = processClientLibrary.findProcessArea(uri, IProcessClientService.ALL_PROPERTIES,new SubProgressMonitor(monitor,500));
				
					if (area instanceof ITeamArea) {
						fTeamArea = (ITeamArea)area;
						ConnectedProjectAreaRegistry.getDefault().addSelectedTeamArea(fProjectArea, fTeamArea);
						
					}
					else {
						// A team path was given but did not resolve to a team area; the error
						// names that path.
						throw new InvocationTargetException(null, 
								NLS.bind(Messages.AcceptTeamInvitationWizard_6, fTeamAreaName));			
					}
				}
			}
		}
		// Reached with null when no project area name was parsed or none was found; the bound
		// message then holds that name, possibly null.
		if (area == null)
			throw new InvocationTargetException(null, 
				NLS.bind(Messages.AcceptTeamInvitationWizard_7, fProjectAreaName));
	}
	
	private String convertToURI(String path) throws InvocationTargetException {
		try {
			// We need to convert the path into a valid URI we must:
			// 1. encode it
			// 2. and replace all "+" with %20
			path = URLEncoder.encode(path, "UTF-8"); //$NON-NLS-1$
			// URLEncoder encodes spaces as "+" and a literal "+" as %2B, so this replacement only
			// touches encoded spaces: "A B" becomes "A+B" and then "A%20B".
			return path.replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (UnsupportedEncodingException e) {
			throw new InvocationTargetException(e);
		}
	}
	
	/**
	 * return the host name from the URI
	 */
	private String getRepositorySuggestedName() {
		try {
			URI uri = new URI(fTeamRepositoryURI);
			String hostnamePart= uri.getHost();
			if (hostnamePart == null)
				return null;
			return hostnamePart;
		} catch (URISyntaxException e) {
			return null;
		}
	}
	
	/**
	 * Blank or null text returns early and leaves the fields as they were. Each line is split at
	 * its first '='; the key is trimmed and the value is not. Unknown keys and lines without '='
	 * are ignored, and a repeated key keeps its last value.
	 */
	private void parseInvitation() {
		String inivitation = fInivitationPage.getInvitation();
		if (inivitation == null || inivitation.trim().length() <= 0)
			return;
		int lineStart = 0;
		LineEnd lineEnd = findLineEnd(inivitation, 0);
		// The loop stops once findLineEnd reports -1, which happens when lineStart has reached or
		// passed the end of the text.
		for ( ; lineEnd.endOffset != -1; lineEnd = findLineEnd(inivitation, lineStart)) {
			// The search may find an '=' on a later line, so it counts only when it lies before
			// this line's end.
			int equals = inivitation.indexOf('=',lineStart);
			if (equals > 0 && equals < lineEnd.endOffset) {
				String key = inivitation.substring(lineStart, equals).trim();
				String value = inivitation.substring(equals + 1, lineEnd.endOffset);
				if ("teamRepository".equals(key))
					fTeamRepositoryURI = value;
				else if ("userId".equals(key))
					fUserId = value;
				else if ("projectAreaName".equals(key))
					fProjectAreaName = value;
				else if ("teamAreaPath".equals(key))
					fTeamAreaName = value;
			}
			// Skips the terminator: 2 for CRLF and 1 otherwise. On a final line without a
			// terminator, endOffset is the text length, so lineStart goes past the end and the
			// next search ends the loop.
			lineStart = lineEnd.endOffset + lineEnd.endLength;
		}
		// the team area path may have been joined onto the project area line
		if (fTeamAreaName == null && fProjectAreaName != null && fProjectAreaName.contains("teamAreaPath=")) {
			// For example, a value "Proj teamAreaPath=/Dev" gives project "Proj" and team path
			// "/Dev"; the team part is not trimmed.
			String[] values = fProjectAreaName.split("teamAreaPath=");
			if (values[0] != null)
				fProjectAreaName = values[0].trim();
			if (values.length > 1 && values[1] != null)
				fTeamAreaName = values[1];
		}
		
	}
	
	/**
	 * endOffset is where the line's terminator starts, or -1 when no line is left; endLength is
	 * the terminator's character count.
	 */
	private class LineEnd {
		public int endOffset = -1;
		public int endLength = 1;
	}
	
	/**
	 * CRLF is searched first anywhere after startIndex, then a bare LF, then a bare CR. If none is
	 * found and text remains, the end of the text counts as the line end.
	 */
	private LineEnd findLineEnd(final String text, final int startIndex) {
		LineEnd end = new LineEnd();
		// first try to find a two character end of line
		end.endOffset = text.indexOf("\r\n",startIndex);
		if (end.endOffset != -1)
			end.endLength = 2;
		
		// lets try a one character end of line
		if (end.endOffset == -1)
			end.endOffset = text.indexOf((int)'\n',startIndex);
		if (end.endOffset == -1)
			end.endOffset = text.indexOf((int)'\r',startIndex);
		
		// at this point we are at the end of the document, just assume the end of the document is the end of line
		if (end.endOffset == -1 && text.length() > startIndex)
			end.endOffset = text.length();
		
		return end;
	}

	/*
	 * @see IWizard#canFinish
	 */
	public boolean canFinish() {
		// The invitation page is the only page, so its completeness alone decides whether Finish
		// is enabled.
		return getStartingPage().isPageComplete();
	}
	
	/**
	 * Method declared on IWorkbenchWizard.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		fActivePage = workbench.getActiveWorkbenchWindow().getActivePage();
	}
}
