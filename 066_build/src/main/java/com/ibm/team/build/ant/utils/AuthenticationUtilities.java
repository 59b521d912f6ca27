/*
 * Builds a logged-in team repository from an authentication policy and credential inputs. The full
 * getLoggedInTeamRepository reads the password file, checks the inputs each policy needs, creates
 * a RepositoryManager through the matching factory, fetches the repository and logs in, wrapping a
 * login failure with a summary of every input. The short overload and setAuthenticationAttributes
 * take the policy, certificate file and registry file from env.JAZZ_* project properties; the
 * short overload also takes the smart card, Kerberos and Windows flags from there. All members are
 * static.
 */
package com.ibm.team.build.ant.utils;

import com.ibm.team.build.ant.task.AbstractTeamBuildTask;
import com.ibm.team.build.ant.task.AbstractTeamBuildTask.AuthenticationPolicy;
import com.ibm.team.build.internal.PasswordHelper;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.build.internal.scm.RepositoryManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.NullProgressMonitor;

public class AuthenticationUtilities {

	/**
	 * Private so the class cannot be instantiated; callers use the static methods only.
	 */
	private AuthenticationUtilities() {
	}

	public static ITeamRepository getLoggedInTeamRepository(final Project project, AuthenticationPolicy authenticationPolicy,
			String repositoryAddress, String userId, File passwordFile, File certificateFile, File repositoriesFile,
			boolean smartCard, boolean kerberos, boolean windows) throws TeamRepositoryException, FileNotFoundException,
			IOException {

		// Read before the switch, so a password file that cannot be read fails the call even for
		// policies that never use the password.
		String password = getPassword(passwordFile);

		RepositoryManager repositoryManager = null;
		ITeamRepository repository = null;

		// Wrap the project's console in our IConsole wrapper.
		RepositoryManager.IConsole console = new RepositoryManager.IConsole() {

			public void print(String message) {
				project.log(message, Project.MSG_VERBOSE);
			}
		};

		// Built before the switch so it can be logged here and reused in the login failure
		// message; it holds the password file path, never the password.
		String authenticationValues = NLS.bind(AntMessages.AuthUtils_AUTHENTICATION_ATTEMPTED_WITH_VALUES, new Object[] {
				authenticationPolicy, userId,
				(passwordFile != null ? passwordFile.getAbsolutePath() : "null"), //$NON-NLS-1$
				(certificateFile != null ? certificateFile.getAbsolutePath() : "null"), //$NON-NLS-1$
				Boolean.valueOf(smartCard),
				(repositoriesFile != null ? repositoriesFile.getAbsolutePath() : "null"), //$NON-NLS-1$
				Boolean.valueOf(kerberos), Boolean.valueOf(windows) }, new Object[0]);
		project.log(authenticationValues, Project.MSG_VERBOSE);

		switch (authenticationPolicy) {

		case USERNAME_PASSWORD_POLICY:

			// Both values must be non-empty; a null password file gives a null password and lands
			// here.
			if ((userId == null) || (userId.length() < 1) || (password == null) || (password.length() < 1)) {
				throw new TeamRepositoryException(NLS.bind(
						AntMessages.AuthUtils_AUTHENTICATION_PROBLEM_WITH_USERNAME_PASSWORD_POLICY,
						authenticationPolicy, new Object[0]));
			}

			repositoryManager = RepositoryManager.createForUsernameAndPassword(repositoryAddress, userId, password,
					console);

			break;

		case CERTIFICATE_FILE_POLICY:

			// The certificate file must exist and a password must be present; the user id is not
			// checked for this policy.
			if ((certificateFile == null) || !certificateFile.exists() || (password == null) || (password.length() < 1)) {
				throw new TeamRepositoryException(NLS.bind(
						AntMessages.AuthUtils_AUTHENTICATION_PROBLEM_WITH_CERTIFICATE_FILE_POLICY, authenticationPolicy,
						new Object[0]));
			}

			repositoryManager = RepositoryManager.createForCertificateFile(repositoryAddress, certificateFile, password,
					console);

			break;

		case REGISTRY_POLICY:

			// The registry file must exist; the repository address is not passed to this factory.
			if ((repositoriesFile == null) || !repositoriesFile.exists()) {
				throw new TeamRepositoryException(NLS.bind(
						AntMessages.AuthUtils_AUTHENTICATION_PROBLEM_WITH_REGISTRY_POLICY, authenticationPolicy,
						new Object[0]));
			}

			repositoryManager = RepositoryManager.createFromRegistryFile(repositoriesFile, console);

			break;

		case KERBEROS_POLICY:

			// Only the address is needed; the smartCard, kerberos and windows flags are used just
			// in the logged summary, and the policy alone picks the branch.
			repositoryManager = RepositoryManager.createForKerberos(repositoryAddress, console);

			break;

		case INTEGRATED_WINDOWS_POLICY:

			repositoryManager = RepositoryManager.createForIntegratedWindows(repositoryAddress, console);

			break;

		case SMART_CARD_POLICY:

			if ((userId == null) || (userId.length() < 1)) {
				throw new TeamRepositoryException(NLS.bind(
						AntMessages.AuthUtils_AUTHENTICATION_PROBLEM_WITH_SMART_CARD_POLICY, authenticationPolicy,
						new Object[0]));
			}

			repositoryManager = RepositoryManager.createForSmartCard(repositoryAddress, userId, console);

			break;

		// Reached by any other policy value, UNKNOWN included, and lists the six supported
		// policies in the message.
		default:
			throw new TeamRepositoryException(NLS.bind(AntMessages.AuthUtils_AUTHENTICATION_UNKNOWN_POLICY, new Object[] {
					AuthenticationPolicy.USERNAME_PASSWORD_POLICY, AuthenticationPolicy.CERTIFICATE_FILE_POLICY,
					AuthenticationPolicy.SMART_CARD_POLICY, AuthenticationPolicy.KERBEROS_POLICY,
					AuthenticationPolicy.REGISTRY_POLICY, AuthenticationPolicy.INTEGRATED_WINDOWS_POLICY }, new Object[0]));
		}

		repository = repositoryManager.getRepository(repositoryAddress, true);

		try {
			repositoryManager.login(repository, new NullProgressMonitor());
		} catch (TeamRepositoryException tre) {
			// Keeps the original exception as cause and adds the address and the input summary.
			throw new TeamRepositoryException(NLS.bind(AntMessages.AuthUtils_AUTHENTICATION_FAILED, repositoryAddress,
					new Object[] { authenticationValues }), tre);
		}

		return repository;
	}

	public static ITeamRepository getLoggedInTeamRepository(Project project,
			String repositoryAddress,
			String userId, File passwordFile) throws TeamRepositoryException, FileNotFoundException, IOException {
		// The policy, certificate file, registry file and the three flags all come from project
		// properties; only address, user id and password file come from the caller.
		return getLoggedInTeamRepository(project,
				getAuthenticationPolicy(project),
				repositoryAddress, userId, passwordFile,
				getCertificateFile(project),
				getRegistryFile(project),
				isSmartCard(project),
				isKerberos(project),
				isWindows(project));
	}

	/**
	 * Pull certificate file from environment.
	 * 
	 * @return <b>null</b> if file is not set.
	 */
	protected static File getCertificateFile(Project p) {
		// The path is not checked for existence here; the certificate policy checks it during
		// login.
		String value = p.getProperty("env.JAZZ_CERTIFICATE_FILE"); //$NON-NLS-1$
		return ((value == null) ? null : new File(value));
	}

	/**
	 * Pull registry file from environment.
	 * 
	 * @return <b>null</b> if file is not set.
	 */
	protected static File getRegistryFile(Project p) {
		String value = p.getProperty("env.JAZZ_REGISTRY"); //$NON-NLS-1$
		return ((value == null) ? null : new File(value));
	}

	/**
	 * Determine if smart card is to be used from environment.
	 * 
	 * @return A null value parses to false.
	 */
	protected static boolean isSmartCard(Project p) {
		// Boolean.valueOf gives true only for "true" in any letter case; any other text also gives
		// false.
		return Boolean.valueOf(p.getProperty("env.JAZZ_SMARTCARD")).booleanValue(); //$NON-NLS-1$
	}

	/**
	 * Determine if kerberos is to be used from environment.
	 * 
	 * @return A null value parses to false.
	 */
	protected static boolean isKerberos(Project p) {
		return Boolean.valueOf(p.getProperty("env.JAZZ_KERBEROS")).booleanValue(); //$NON-NLS-1$
	}

	/**
	 * Determine if integrated Windows authentication is to be used from environment.
	 * 
	 * @return A null value parses to false.
	 */
	protected static boolean isWindows(Project p) {
		return Boolean.valueOf(p.getProperty("env.JAZZ_WINDOWS")).booleanValue(); //$NON-NLS-1$
	}

	/**
	 * Determine AuthenticationPolicy to use from environment.
	 * 
	 * @return A null value parses to password authentication.
	 */
	protected static AuthenticationPolicy getAuthenticationPolicy(Project p) {
		String method = p.getProperty("env.JAZZ_AUTH_METHOD"); //$NON-NLS-1$
		// valueOf needs an exact constant name, so a lowercase or misspelled value throws
		// IllegalArgumentException.
		return AuthenticationPolicy.valueOf(method == null ? "USERNAME_PASSWORD_POLICY" : method); //$NON-NLS-1$
	}

	/**
	 * Given a Team Build Abstract Task programmatically attempt to setup common
	 * login properties from the environment variables. This method is
	 * appropriate to call from within your tasks init() or execute() method.
	 * 
	 * @param task
	 *            The abstract task object
	 */
	public static void setAuthenticationAttributes(AbstractTeamBuildTask task, String userId, File passwordFile) {
		Project p = task.getProject();
		// Unlike the login method, which rejects UNKNOWN, this maps it to username and password;
		// each branch sets only the attributes its policy uses.
		switch (getAuthenticationPolicy(p)) {
		case UNKNOWN:
		case USERNAME_PASSWORD_POLICY:
			task.setAuthenticationPolicy(AuthenticationPolicy.USERNAME_PASSWORD_POLICY);
			task.setPasswordFile(passwordFile);
			task.setUserId(userId);
			break;
		case CERTIFICATE_FILE_POLICY:
			task.setAuthenticationPolicy(AuthenticationPolicy.CERTIFICATE_FILE_POLICY);
			// May be null when the property is unset; it is passed on unchecked.
			task.setCertificateFile(getCertificateFile(p));
			task.setPasswordFile(passwordFile);
			break;
		case SMART_CARD_POLICY:
			task.setAuthenticationPolicy(AuthenticationPolicy.SMART_CARD_POLICY);
			task.setUserId(userId);
			break;
		case KERBEROS_POLICY:
			task.setAuthenticationPolicy(AuthenticationPolicy.KERBEROS_POLICY);
			task.setKerberos(true);
			break;
		case INTEGRATED_WINDOWS_POLICY:
			task.setAuthenticationPolicy(AuthenticationPolicy.INTEGRATED_WINDOWS_POLICY);
			task.setIntegratedWindows(true);
			break;
		case REGISTRY_POLICY:
			task.setAuthenticationPolicy(AuthenticationPolicy.REGISTRY_POLICY);
			task.setRepositoriesFile(getRegistryFile(p));
			break;
		}
	}

	/**
	 * A null file yields a null password, which the username/password and certificate policies
	 * reject later.
	 */
	protected static String getPassword(File passwordFile) throws TeamRepositoryException {
		if (passwordFile != null) {
			try {
				return PasswordHelper.getPassword(passwordFile);
			} catch (Exception e) {
				// Any failure while reading, of whatever exception type, is wrapped so callers
				// deal only with TeamRepositoryException.
				throw new TeamRepositoryException(e);
			}
		}
		return null;
	}
}
