/*
 * Answers the JDK's HTTP authentication challenges with credentials from one of three sources. If
 * the requesting URL maps to a known team repository, it uses that repository's saved login or a
 * per-repository cached login, and otherwise asks the login handler. For any other URL it reads
 * the Eclipse platform's stored authorization info. If that info is missing, empty or was already
 * handed out for this URL, it shows a modal dialog on the UI thread and writes what the user
 * enters back to platform storage.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.repository.client.ILoginHandler2;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.SavedPasswordNotObtainedException;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.login.UsernameAndPasswordLoginInfo;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

/**
 * Provides a default authorization handling used as a <code>java.net.Authenticator</code>.
 */
public class JazzAuthenticator extends Authenticator {
	
	/**
	 * Keys of the user id and password entries in the platform authorization-info map.
	 */
	private static final String PASSWORD = "com.ibm.team.foundation.authentication.password";
	private static final String USERID = "com.ibm.team.foundation.authentication.userid";
	
	/**
	 * Realm and scheme passed to every platform authorization-info call, so reads, flushes and
	 * adds all address the same stored entry.
	 */
	private static final String REALM = "";
	private static final String AUTHMETHOD = "Basic";
	
	
	/**
	 * Created on the first getInstance call and shared after that.
	 */
	private static JazzAuthenticator fgInstance;
	
	private ILoginHandler2 fLoginHandler = new RepositoryLoginHandler();
	
	/**
	 * URLs whose stored credentials have already been returned once; a later challenge for such a
	 * URL goes to the dialog, which then shows its error line.
	 */
	private Set fAlreadyProvidedAuth = new HashSet();
	/**
	 * Logins keyed by repository URI, reused for later challenges while the repository stays
	 * logged in as the same user; access is synchronized on the map itself.
	 */
	private Map fCachedRepositoryPasswords = new HashMap();
	
	private JazzAuthenticator() {}
	
	public static JazzAuthenticator getInstance() {
		if (fgInstance == null)
			fgInstance = new JazzAuthenticator();
		return fgInstance;
	}
	
	/**
	 * Sets the Jazz Authenticator as the default.
	 */
	public static void setAuthenticator() {
		// Installs the shared instance for the whole process, so every later JDK challenge reaches
		// getPasswordAuthentication.
		Authenticator.setDefault(JazzAuthenticator.getInstance());
	}

	/**
	 * Returns credentials, or null when the login is not username and password based; throws
	 * OperationCanceledException when the user cancels or a login cannot be obtained.
	 */
	protected PasswordAuthentication getPasswordAuthentication() throws OperationCanceledException {
		final URL url = getRequestingURL();
		
		ITeamRepository teamRepository = getTeamRepository(url);
		if (teamRepository != null) {
			ILoginInfo2 loginInfo;
			// With a saved password and an error state of 0, the login comes from the repository
			// itself, and a failure to read it cancels the request.
			if (teamRepository.getSavePassword() && teamRepository.getErrorState() == 0) {
				try {
					loginInfo = new RepositoryInfo(teamRepository).getLoginInfo();
				} catch (TeamRepositoryException e) {
					throw new OperationCanceledException();
				}
			} else {
				// The cached login is reused only if the repository is logged in and its
				// contributor's user id equals the cached "username" property, or "userId" when
				// "username" is absent. For example, cached alice and logged in as alice reuses
				// it, but logged in as bob triggers a new challenge.
				synchronized (fCachedRepositoryPasswords) {
					ILoginInfo2 cachedLoginInfo = (ILoginInfo2) fCachedRepositoryPasswords.get(teamRepository.getRepositoryURI());
					String usernameValue = null;
					if (cachedLoginInfo != null) {
						usernameValue = cachedLoginInfo.getLoginProperties().getProperty("username");
						if (usernameValue == null)
							usernameValue = cachedLoginInfo.getLoginProperties().getProperty("userId");
					}
										
					if (teamRepository.loggedIn() && 
							cachedLoginInfo != null &&
							teamRepository.loggedInContributor().getUserId().equals(usernameValue)) 
					{
							loginInfo = cachedLoginInfo;
					} else 
						loginInfo = fLoginHandler.challenge(teamRepository);					
					// A null challenge result drops the cache entry and cancels; any login
					// obtained replaces the cached one.
					if (loginInfo == null) {
						fCachedRepositoryPasswords.remove(teamRepository.getRepositoryURI());
						throw new OperationCanceledException(Messages.JazzAuthenticator_0);
					} else {
						fCachedRepositoryPasswords.put(teamRepository.getRepositoryURI(), loginInfo);
					}
				}
			}
			// Only username and password logins can become a PasswordAuthentication.
			if (loginInfo instanceof UsernameAndPasswordLoginInfo) {
				UsernameAndPasswordLoginInfo info = (UsernameAndPasswordLoginInfo) loginInfo;
				try {
					return new PasswordAuthentication(info.getUsername(), info.getPassword().toCharArray());
				} catch (SavedPasswordNotObtainedException e) {
					throw new OperationCanceledException();
				}
			} else {
				return null;
			}
		}
		
		Map authInfo = getAuthorizationInfo(url, REALM, AUTHMETHOD);
		if (authInfo != null &&
			authInfo.get(USERID) != null && ((String) authInfo.get(USERID)).length() > 0 &&
			authInfo.get(PASSWORD) != null && ((String) authInfo.get(PASSWORD)).length() > 0 &&
			/*
			 * Sanity check: If we're being challenged again at some point after already having provided 
			 * authorization info, then it "might" be because the information was incorrect, which means
			 * we should need to challenge.
			 */
			!fAlreadyProvidedAuth.contains(url))
		{
			// Recording the URL makes the next challenge for it skip this branch.
			fAlreadyProvidedAuth.add(url);
			return new PasswordAuthentication((String) authInfo.get(USERID), 
					((String) authInfo.get(PASSWORD)).toCharArray());
		}
		
		// Prefill values for the dialog: empty fields when nothing is stored, otherwise the stored
		// values.
		final String userId, password;
		if(authInfo == null) {
			userId = "";
			password = "";
		} else {
			userId = (String)authInfo.get(USERID);
			password = (String)authInfo.get(PASSWORD);
		}
		
		
		// One-element array so the anonymous job can hand the entered credentials back to this
		// thread.
		final PasswordAuthentication[] credentials = new PasswordAuthentication[1];
		// The dialog must run on the UI thread; schedule followed by join blocks the calling
		// thread until the user closes it.
		UIJob job = new UIJob(Messages.JazzAuthenticator_3) {
			public IStatus runInUIThread(IProgressMonitor monitor) {
				Shell activeShell = Display.getCurrent().getActiveShell();
				CredentialsPromptDialog dialog = new CredentialsPromptDialog(
						activeShell, 
						userId, password, url.toString(), 
						getRequestingPrompt(), fAlreadyProvidedAuth.contains(url));
				// OK yields the typed credentials; any other close ends the job with
				// CANCEL_STATUS.
				if (dialog.open() == Window.OK) {
					credentials[0] = new PasswordAuthentication(dialog.getUserid(), dialog.getPassword().toCharArray());
					return Status.OK_STATUS;
				}
				return Status.CANCEL_STATUS;
			}
		};
		
		job.schedule();
		try {
			job.join();
		} catch (InterruptedException e) {
			// Ignore
		}
		
		// A cancelled dialog becomes an exception rather than a null result.
		if (job.getResult().equals(Status.CANCEL_STATUS)) {
			throw new OperationCanceledException(Messages.JazzAuthenticator_4);
		}
		
		// The old stored entry is flushed and the typed values stored in its place. A storage
		// failure is only logged, and the credentials are still returned. Removing the URL lets
		// the next challenge use the newly stored values directly.
		if (credentials[0] != null) {
			Map newInfo = new HashMap();
			newInfo.put(USERID, credentials[0].getUserName());
			newInfo.put(PASSWORD, new String(credentials[0].getPassword()));
			try {
				flushAuthorizationInfo(url, REALM, AUTHMETHOD);
				addAuthorizationInfo(url, REALM, AUTHMETHOD, newInfo);
			} catch (CoreException e) {
				// Not a fatal error, log but continue
				ProcessRCPUIPlugin.getDefault().log(Messages.JazzAuthenticator_5, e);
			}
			fAlreadyProvidedAuth.remove(url);
			return credentials[0];
		}
		
		return null;
	}

	/**
	 * Returns null when the protocol, authority or path is missing, or when the URL cannot be
	 * parsed as a URI or the lookup fails. Otherwise it returns the repository found for the repo
	 * URI derived from the full URL.
	 */
	private static ITeamRepository getTeamRepository(URL url) {
		String protocol = url.getProtocol();
		if (protocol == null)
			return null;
		
		String authority = url.getAuthority();
		if (authority == null)
			return null;
		
		String path = url.getPath();
		if (path == null)
			return null;
		
		ITeamRepository teamRepository = null;
		try {
			Location location = Location.location(new URI(url.toString()));
			teamRepository = TeamPlatform.getTeamRepositoryService().getTeamRepository(location.getRepoUri(),
					4);
		} catch (TeamRepositoryException e) {
			// not interesting
		} catch (URISyntaxException e) {
			// not interesting
		}
		
		return teamRepository;
	}

	/**
	 * Thin wrappers over the platform's authorization-info store, all called with the same realm
	 * and scheme.
	 */
	private void flushAuthorizationInfo(URL url, String realm, String authScheme) throws CoreException {
		Platform.flushAuthorizationInfo(url, realm, authScheme);
	}
	
	private void addAuthorizationInfo(URL url, String realm, String authScheme, Map newInfo) throws CoreException {
		Platform.addAuthorizationInfo(url, realm, authScheme, newInfo);
	}

	private Map getAuthorizationInfo(URL url, String realm, String authMethod) {
		return Platform.getAuthorizationInfo(url, realm, authMethod);
	}
	
	/**
	 * Modal prompt with a key-lock image, an optional red error line, a message followed by the
	 * URL (shortened to fit), and prefilled user id and password fields.
	 */
	private static class CredentialsPromptDialog extends Dialog {

		private String fUrl;
		private String fMessage;
		private Text fUserText;
		private Text fPwdText;
		private String fUserid;
		private String fPassword;
		private boolean fIsError;

		/**
		 * isError adds a red line above the message; userid and password prefill the fields.
		 */
		public CredentialsPromptDialog(Shell parent, String userid, String password, String url, String message, boolean isError) {
			super(parent);
			fUrl = url;
			fMessage = message;
			fUserid = userid;
			fPassword = password;
			fIsError = isError;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
		 */
		protected void configureShell(Shell newShell) {
			newShell.setText(Messages.JazzAuthenticator_6);
			super.configureShell(newShell);
		}
		
		protected Control createDialogArea(Composite parent) {
			Composite composite = new Composite(parent, 0);
			GridLayout layout = new GridLayout(2, false);
			layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
			layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
			layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
			layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
			composite.setLayout(layout);
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));

			Composite imageComposite = new Composite(composite, 0);
			imageComposite.setLayout(new GridLayout());
			imageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			Label imageLabel = new Label(imageComposite, 0);
			// The manager is tied to the composite, so the image is released when the composite is
			// disposed.
			ResourceManager resourceMgr = new LocalResourceManager(JFaceResources.getResources(), composite);
			Image keyLockImage = resourceMgr.createImageWithDefault(ImagePool.KEYLOCK_IMAGE);
			imageLabel.setImage(keyLockImage);
			GridData data = new GridData(GridData.FILL_HORIZONTAL); 
			imageLabel.setLayoutData(data);
			Composite main = new Composite(composite, 0);
			main.setLayout(new GridLayout(2, false));
			main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			if (fIsError) {
				Label msg = new Label(main, 0);
				msg.setText(Messages.JazzAuthenticator_7);
				msg.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
				GridData msgData = new GridData(SWT.FILL, SWT.FILL, true, true);
				msgData.horizontalSpan = 2;
				msg.setLayoutData(msgData);
			}
			
			Label msg = new Label(main, 0);
			StringBuffer buf = new StringBuffer(fMessage);
			// The URL is appended only if at least 10 character widths remain. Characters are then
			// cut from the end until the text fits within maxWidth minus 4 reserved characters,
			// and JazzAuthenticator_14 and ")" are added. For example, at 7 px per character and
			// maxWidth 700, a 30-character message fits (210 < 630). With a 100-character URL the
			// text is 132 characters, and 36 are cut to reach 96 (672 px).
			int maxWidth = convertWidthInCharsToPixels(Messages.JazzAuthenticator_8.length()) + convertHorizontalDLUsToPixels(200) + 5;
			int widthForElipsesAndClosing = convertWidthInCharsToPixels(4);
			int minWidthForHost = convertWidthInCharsToPixels(10);
			if (convertWidthInCharsToPixels(buf.length()) < maxWidth - minWidthForHost) {
				buf.append(" ("); //$NON-NLS-1$
				buf.append(fUrl);
				boolean entered = false;
				while(true) {
					if (convertWidthInCharsToPixels(buf.length()) <= maxWidth - widthForElipsesAndClosing) {
						if (entered)
							buf.append(Messages.JazzAuthenticator_14);
						buf.append(")"); //$NON-NLS-1$
						break;
					} else {
						buf.deleteCharAt(buf.length() - 1);
						entered = true;
					}
				}
			}
			
			msg.setText(buf.toString());
			GridData msgData = new GridData(GridData.FILL_HORIZONTAL);
			msgData.horizontalSpan = 2;
			msg.setLayoutData(msgData);
			new Label(main, 0).setText(Messages.JazzAuthenticator_12);
			fUserText = new Text(main, SWT.BORDER | SWT.SINGLE);
			GridData userData = new GridData(GridData.FILL_HORIZONTAL);
			userData.widthHint = convertHorizontalDLUsToPixels(200);
			fUserText.setLayoutData(userData);
			fUserText.setText(fUserid);

			new Label(main, 0).setText(Messages.JazzAuthenticator_13);
			fPwdText = new Text(main, SWT.BORDER | SWT.PASSWORD);
			GridData pwdData = new GridData(GridData.FILL_HORIZONTAL);
			pwdData.widthHint = convertHorizontalDLUsToPixels(200);
			fPwdText.setLayoutData(pwdData);
			fPwdText.setText(fPassword);
			
			applyDialogFont(composite);

			return composite;
		}

		/**
		 * Values are read and trimmed before super.okPressed closes the dialog and disposes the
		 * widgets, so the getters still work after open returns.
		 */
		protected void okPressed() {
			fUserid = fUserText.getText().trim(); 
			fPassword = fPwdText.getText().trim(); 
			super.okPressed();
		}

		/**
		 * @return Returns the userid.
		 */
		public String getUserid() {
			return fUserid;
		}
		
		/**
		 * @return Returns the password.
		 */
		public String getPassword() {
			return fPassword;
		}
	}

}
