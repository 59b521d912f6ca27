/*
 * Supplies the text and icon for team repositories in JFace viewers: the text is user@name plus an
 * error suffix, and the icon follows the connection and error states. Repositories handed to the
 * provider are subscribed to "state" and "error_state" changes through one shared listener. That
 * listener turns each batch of events into a single label-changed notification for the affected
 * repositories. Static helpers turn a repository's last error, or a given repository exception,
 * into a user-facing connection message, and the login error dialog reuses them. dispose purges
 * the shared listener from every repository the service knows.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.SavedPasswordNotObtainedException;
import com.ibm.team.repository.client.ServerStateCheckException;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.common.ServerVersionCheckException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.common.transport.HostUnknownException;
import com.ibm.team.repository.common.transport.VersionMismatchException;
import com.ibm.team.repository.transport.client.AuthenticationException;
import com.ibm.team.repository.transport.client.ClientCertificateNotAcceptedException;
import com.ibm.team.repository.transport.client.InsufficientRightsException;
import com.ibm.team.repository.transport.client.InvalidCertificateOrSmartcardException;
import com.ibm.team.repository.transport.client.InvalidUserCredentialsException;
import com.ibm.team.repository.transport.client.KerberosInvalidTicketException;
import com.ibm.team.repository.transport.client.NoKerberosTargetException;
import com.ibm.team.repository.transport.client.NoResponseException;
import com.ibm.team.repository.transport.client.NoUserCredentialsAcceptedException;
import com.ibm.team.repository.transport.client.WindowsLoginException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class RepositoryLabelProvider extends TypeLabelProvider {

	/**
	 * Three icons are built once in the constructor: logged out, logged in, and logged in combined
	 * with the error tick descriptor.
	 */
	private Image fRepositoryImage;
	private Image fLoggedInRepositoryImage;
	private Image fErrorLoggedInRepositoryImage;
	private IListener fEventListener;
	
	/**
	 * Example: a repository whose name is null or empty is shown by its repository URI instead.
	 */
	public static String getRepositoryText(ITeamRepository repo) {
		String name = repo.getName();
    	if (name == null || "".equals(name)) { //$NON-NLS-1$
   			name = repo.getRepositoryURI();
   		}
    	return name;
	}
	
	public RepositoryLabelProvider() {
		// The listener holds this provider so it can fire label-changed events on it.
		fEventListener = new RepositoryLabelProviderListener(this);
		fRepositoryImage = getImage(ImagePool.LOGGEDOUT_REPOSITORY);
		fLoggedInRepositoryImage = getImage(ImagePool.LOGGEDIN_REPOSITORY);
	    fErrorLoggedInRepositoryImage = getImage(
	    	new OverlayIcon(
	    		ImagePool.LOGGEDIN_REPOSITORY, 
	    		fLoggedInRepositoryImage,
	    		new ImageDescriptor[] {null, ImagePool.ERROR_TICK}, 
	    		new Point(16,16), 
	    		SWT.BOTTOM | SWT.LEFT));
	}

	/**
	 * Elements other than repositories are left untouched. Example: user id "u1" on a repository
	 * named "repo1" with no error gives "u1@repo1", with the logged-in or logged-out icon chosen
	 * by state. A null or empty user id is replaced by a placeholder message.
	 */
	public void updateLabel(ViewerLabel label, Object element) {
		if(!(element instanceof ITeamRepository)) {
			return;
		}
		ITeamRepository obj = (ITeamRepository) element;
		String userId = obj.getUserId();
		if (userId == null || "".equals(userId)) { //$NON-NLS-1$
			userId = Messages.RepositoryLabelProvider_0;
		}
		String name  = getRepositoryText(obj);

		StringBuffer result = new StringBuffer(userId);
		result.append('@').append(name);
		
		int state = obj.getState();
		int errorState = obj.getErrorState();
		// error states 1 and 2 are shown with the error overlay; state 1 is logged in
		if (errorState == 1 ||
		    errorState == 2 ) {
			// The suffix comes from toConnectionErrorString(ITeamRepository), which reads the
			// error state and last error again.
			result.append(NLS.bind(Messages.RepositoryLabelProvider_9,  toConnectionErrorString(obj) ));
			if (state == 1) {
				label.setImage(fErrorLoggedInRepositoryImage);
			} else {
				label.setImage(fErrorLoggedInRepositoryImage);
			}
		} else {
			if (state == 1) {
				label.setImage(fLoggedInRepositoryImage);
			} else {
				label.setImage(fRepositoryImage);
			}
		}
		label.setText(result.toString());
	}
	
	/**
	 * Subscribes to the two properties that updateLabel reads through getState and getErrorState,
	 * so a change to either triggers a relabel. The cast assumes only repositories reach this
	 * method.
	 */
	protected void elementAdded(Object element) {
		((ITeamRepository) element).addGenericListener("state", fEventListener); //$NON-NLS-1$
		((ITeamRepository) element).addGenericListener("error_state", fEventListener); //$NON-NLS-1$
	}

	/**
	 * Must name the same categories as elementAdded so the listener is fully unregistered.
	 */
	protected void elementRemoved(Object element) {
		((ITeamRepository) element).removeGenericListener("state", fEventListener); //$NON-NLS-1$
		((ITeamRepository) element).removeGenericListener("error_state", fEventListener); //$NON-NLS-1$
	}
	
	/**
	 * Returns an empty string when the error state is 0 or no last error is recorded. Repository
	 * exceptions get the type-specific text below. Any other throwable gets a generic text chosen
	 * by whether the error state is 1, joined with the throwable's message when it has one.
	 */
	public static String toConnectionErrorString(ITeamRepository repo) {
		String errorString = ""; //$NON-NLS-1$
		int errorState = repo.getErrorState();
		if( errorState != 0) {
    		Throwable e = repo.getLastError();
    		if( e != null ){
    			if(e instanceof TeamRepositoryException){
    				errorString = toConnectionErrorString((TeamRepositoryException) e, repo);
    			} else {
	    			errorString = (errorState == 1) ? Messages.RepositoryLabelProvider_1 : Messages.RepositoryLabelProvider_2;
	    			String message = e.getMessage();
	    			if( message != null ){
	    				errorString = NLS.bind(Messages.RepositoryLabelProvider_10, errorString, message); 
	    			}
    			}
    		}
		}
		return errorString;
	}
	
	/**
	 * Only the first matching instanceof branch applies, so a listed type that extends another
	 * listed type must stay above it. Most branches bind the repository text into a message, but
	 * host-unknown uses the raw URI and some branches reuse the exception's own message. An
	 * unmatched type keeps the generic message built first.
	 */
	public static String toConnectionErrorString(TeamRepositoryException exception, ITeamRepository repo) {
		String message = NLS.bind(Messages.RepositoryLabelProvider_3, getRepositoryText(repo));
		if (exception instanceof InvalidUserCredentialsException) {
   			message = NLS.bind(Messages.RepositoryLabelProvider_4, getRepositoryText(repo));
   		} else if (exception instanceof InvalidCertificateOrSmartcardException) {
   			message = NLS.bind(Messages.RepositoryLabelProvider_4_5, getRepositoryText(repo));
   		} else if (exception instanceof InsufficientRightsException) {
   			message = NLS.bind(Messages.RepositoryLabelProvider_4_6, getRepositoryText(repo));
   		} else if (exception instanceof KerberosInvalidTicketException) {
   			message = NLS.bind(Messages.RepositoryLabelProvider_4_4, getRepositoryText(repo));
   		} else if (exception instanceof NoKerberosTargetException) {
			message = NLS.bind(Messages.RepositoryLabelProvider_4_2, getRepositoryText(repo));
   		} else if (exception instanceof WindowsLoginException) {
   			message = exception.getLocalizedMessage();
   		} else if (exception instanceof NoUserCredentialsAcceptedException) {
   			message = NLS.bind(Messages.RepositoryLabelProvider_4_3, getRepositoryText(repo));
   		} else if (exception instanceof ClientCertificateNotAcceptedException) {
   			message = NLS.bind(Messages.RepositoryLabelProvider_4_8, getRepositoryText(repo));
   		} else if (exception instanceof AuthenticationException) {
   			message = NLS.bind(Messages.RepositoryLabelProvider_4_7, getRepositoryText(repo));
   		} else if (exception instanceof ConnectionException) {
   			message = NLS.bind(Messages.RepositoryLabelProvider_5, getRepositoryText(repo));
   		} else if (exception instanceof HostUnknownException) {
			message = NLS.bind(Messages.RepositoryLabelProvider_6, repo.getRepositoryURI());
   		} else if (exception instanceof NoResponseException) {
			message = NLS.bind(Messages.RepositoryLabelProvider_7, getRepositoryText(repo));
   		} else if (exception instanceof VersionMismatchException) {
			message = NLS.bind(Messages.RepositoryLabelProvider_8, getRepositoryText(repo));
   		} else if (exception instanceof ServerVersionCheckException) {
   			ServerVersionCheckException svce = (ServerVersionCheckException)exception;
   			// The client and server versions fill two placeholders; an empty server version still
   			// binds as an empty string.
   			message = NLS.bind(Messages.RepositoryLabelProvider_11, new String[] { svce.getClientVersion(), svce.getServerVersion() }); 
   		} else if (exception instanceof ServerStateCheckException) {
   			message = exception.getMessage();
   		} else if (exception instanceof SavedPasswordNotObtainedException) {
   			message = Messages.Password_CannotBeNull;
   		}
		return message;
	}
	
	/**
	 * The listener is purged from every repository the service currently lists, rather than
	 * removed per category as in elementRemoved.
	 */
	public void dispose() {
		super.dispose();
		ITeamRepository[] teamRepositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for(int i = 0; i < teamRepositories.length; i++) {
			teamRepositories[i].purgeGenericListener(fEventListener);
		}
	}

	/**
	 * A static nested class that reaches the provider only through the reference passed to its
	 * constructor.
	 */
	private static class RepositoryLabelProviderListener implements IListener {
		final RepositoryLabelProvider labelProvider;

		RepositoryLabelProviderListener(RepositoryLabelProvider provider) {
			labelProvider = provider;
		}
		
		/**
		 * Every event must be an IPropertyChangeEvent or the cast fails. Source objects are
		 * collected as they come, so a repository that changes both properties appears twice in
		 * the array; one event is then fired for the whole batch.
		 */
		public void handleEvents(List events) {
			List affectedRepos = new ArrayList();
			Iterator it = events.iterator();
			while (it.hasNext()) {
				IPropertyChangeEvent event = (IPropertyChangeEvent) it.next();
				affectedRepos.add(event.getObject());
			}
			labelProvider.fireLabelProviderChanged(
					new LabelProviderChangedEvent(labelProvider,
					affectedRepos.toArray()));
		}
	}
}
