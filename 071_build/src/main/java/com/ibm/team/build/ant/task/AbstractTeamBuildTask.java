package com.ibm.team.build.ant.task;

import com.ibm.team.build.ant.listener.TeamBuildListener;
import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.client.ITeamBuildRequestClient;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.internal.PasswordHelper;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.build.internal.client.ProxyHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Defines common behaviors of all Team Build tasks for Ant. All extending
 * classes must override {@link #collectAntAttributes(List)} and
 * {@link #doExecute()}. Optionally, extending classes can override
 * {@link #configureTaskAttributes()} and {@link #getProgressMonitor()} as
 * needed.
 */
public abstract class AbstractTeamBuildTask extends Task {

	/*
	 **************************************************************
	 * [START] Generic task attributes
	 **************************************************************
	 */
	public static final String REPOSITORY_ADDRESS = "repositoryAddress"; //$NON-NLS-1$
	public static final String PASSWORD = "password"; //$NON-NLS-1$
	public static final String PASSWORD_FILE = "passwordFile"; //$NON-NLS-1$
	public static final String USER_ID = "userId"; //$NON-NLS-1$
	public static final String VERBOSE = "verbose"; //$NON-NLS-1$
	public static final String FAIL_ON_ERROR = "failOnError"; //$NON-NLS-1$
	/*
	 **************************************************************
	 * [END] Generic task attributes
	 **************************************************************
	 */

	/*
	 **************************************************************
	 * [START] Static initialization of the Jazz Platform
	 **************************************************************
	 */
	static {
		// Runs once when this class is loaded, so the build package is initialized and the
		// platform is started before any task instance executes.
		BuildItemFactory.initializeBuildPackage();
		/*
		 * The platform may already have been started by another class sharing
		 * this class loader, in which case starting it again is skipped.
		 */
		if (!TeamPlatform.isStarted()) {
			TeamPlatform.startup();
		}
	}
	/*
	 **************************************************************
	 * [END] Static initialization of the Jazz Platform
	 **************************************************************
	 */

	private ITeamBuildClient fTeamBuildClient = null;
	private ITeamBuildRequestClient fTeamBuildRequestClient = null;
	private ITeamRepository fTeamRepository = null;
	private String fRepositoryAddress = null;
	private String fUserId = null;
	/**
	 * Returned by getPassword when no password attribute was set, so getPassword never returns
	 * null.
	 */
	private static final String DEFAULT_PASSWORD = ""; //$NON-NLS-1$
	private String fPassword = null;
	private File fPasswordFile = null;
	private boolean fVerbose = false;
	private boolean fFailOnError = true;

	/**
	 * Created lazily once per task run; the first call goes through getTeamRepository and so logs
	 * in.
	 */
	protected ITeamBuildClient getTeamBuildClient() throws TeamRepositoryException {
		if (fTeamBuildClient == null) {
			fTeamBuildClient = ClientFactory.getTeamBuildClient(getTeamRepository());
		}
		return fTeamBuildClient;
	}

	/**
	 * Same lazy pattern as getTeamBuildClient; both clients share the one repository connection of
	 * this run.
	 */
	protected ITeamBuildRequestClient getTeamBuildRequestClient() throws TeamRepositoryException {
		if (fTeamBuildRequestClient == null) {
			fTeamBuildRequestClient = ClientFactory.getTeamBuildRequestClient(getTeamRepository());
		}
		return fTeamBuildRequestClient;
	}

	/**
	 * Returns the default progress monitor for use by the Team Repository Client API.
	 * 
	 * @return an instance of {@link IProgressMonitor}.
	 */
	protected IProgressMonitor getProgressMonitor() {
		return new NullProgressMonitor();
	}

	/**
	 * Login using the authentication information the user gave us, if not
	 * already logged in.
	 * 
	 * @return an instance of {@link ITeamRepository}
	 * @throws TeamRepositoryException
	 */
	protected ITeamRepository getTeamRepository() throws TeamRepositoryException {
		// The repository, login handler and proxy are set up only once per run, because execute's
		// finally resets this field after logout. The user id and password are captured here, so
		// later setter calls are not seen by the handler.
		if (fTeamRepository == null) {
			fTeamRepository = TeamPlatform.getTeamRepositoryService().getUnmanagedRepository(getRepositoryAddress());
			final String userId = getUserId();
			final String password = getProvidedPassword();
			fTeamRepository.registerLoginHandler(new ITeamRepository.ILoginHandler() {
				public ILoginInfo challenge(ITeamRepository repo) {
					return new ITeamRepository.ILoginHandler.ILoginInfo() {
						public String getUserId() {
							return userId;
						}

						public String getPassword() {
							return password;
						}
					};
				}
			});
			// The proxy is given the same user id and password as the repository login.
			String host = ProxyHelper.getProxyHost(getRepositoryAddress());
			if (host != null) {
				int port = ProxyHelper.getProxyPort(getRepositoryAddress());
				fTeamRepository.setProxy(host, port, userId, password);
				if (isVerbose()) {
					log(NLS.bind(AntMessages.AbstractTeamBuildTask_USING_PROXY, host, new Object[] { Integer.valueOf(port), getRepositoryAddress() }));
				}
			} else if (isVerbose()) {
				log(NLS.bind(AntMessages.AbstractTeamBuildTask_NOT_USING_PROXY, getRepositoryAddress(), new Object[0]));
			}

		}
		// Checked on every call, not only on first creation, so a session that is no longer logged
		// in is logged in again.
		if (!fTeamRepository.loggedIn())
			fTeamRepository.login(getProgressMonitor());

		return fTeamRepository;
	}

	/**
	 * A password file takes precedence over the password attribute. Validation rejects setting
	 * both, so the precedence only matters when validation is bypassed. Any failure while reading
	 * or decrypting is rethrown with the file's absolute path in the message.
	 */
	protected String getProvidedPassword() throws TeamRepositoryException {
		// grab the password either directly or from a file
		File passwordFile = getPasswordFile();
		if (passwordFile != null) {
			try {
				return decryptPassword(passwordFile);
			} catch (Exception exception) {
				throw new TeamRepositoryException(NLS.bind(AntMessages.AbstractTeamBuildTask_CANT_GET_PASSWORD_FROM_FILE,
					passwordFile.getAbsolutePath(), new Object[0]), exception);
			}
		} else
			return getPassword();
	}

	/**
	 * Decrypts the password stored in the file.
	 * 
	 * @param passwordFile
	 *            a file that contains an encrypted password
	 * @return the decrypted password as a {@link String}
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	protected String decryptPassword(File passwordFile) throws GeneralSecurityException, IOException {
		return PasswordHelper.getPassword(passwordFile);
	}

	/**
	 * Requires that getTeamRepository has already been called; the field is null before that.
	 */
	protected void logout() {
		fTeamRepository.logout();
	}

	public void setUserId(String userId) {
		this.fUserId = userId;
	}

	public String getUserId() {
		return fUserId;
	}

	public void setPassword(String password) {
		this.fPassword = password;
	}

	/**
	 * Never returns null, which lets the login handler and proxy setup pass the value on without a
	 * null check.
	 */
	public String getPassword() {
		if (fPassword == null)
			return DEFAULT_PASSWORD;
		else
			return fPassword;
	}

	public void setPasswordFile(File passwordFile) {
		this.fPasswordFile = passwordFile;
	}

	public File getPasswordFile() {
		return fPasswordFile;
	}

	public void setRepositoryAddress(String repositoryAddress) {
		this.fRepositoryAddress = repositoryAddress;
	}

	public String getRepositoryAddress() {
		return fRepositoryAddress;
	}

	public void setVerbose(boolean verbose) {
		this.fVerbose = verbose;
	}

	public boolean isVerbose() {
		return fVerbose;
	}

	public void setFailOnError(boolean failOnError) {
		this.fFailOnError = failOnError;
	}

	public boolean shouldFailOnError() {
		return fFailOnError;
	}

	/**
	 * Adds the class-specific Ant task attributes to the given {@link List}.
	 * This method should never be invoked directly. For each class-specific
	 * attribute declared in this task, clients should add an
	 * {@link AntAttribute} to the list.
	 * 
	 * @see AntAttribute
	 * @see FileAntAttribute
	 * @see UUIDAntAttribute
	 */
	protected abstract void collectAntAttributes(List antAttributes);

	/**
	 * @throws Exception
	 */
	protected abstract void doExecute() throws Exception;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public final void execute() throws BuildException {
		// The order is: configure, collect and validate attributes, then doExecute.
		// configureTaskAttributes runs outside the try, so an exception thrown there is not
		// subject to failOnError.
		long executionStartTime = System.currentTimeMillis();

		configureTaskAttributes();
		try {
			validateAntTaskAttributes(getAntAttributes());
			doExecute();
		} catch (Exception exception) {
			// With failOnError set, a BuildException (including an attribute error) is rethrown
			// unchanged and anything else is wrapped. Stack traces are logged only when verbose,
			// and attribute errors are logged by message only.
			if (shouldFailOnError()) {
				if (isVerbose()) {
					if (exception instanceof IllegalAntAttributeException) {
						log(exception.toString(), Project.MSG_ERR);
					} else {
						logException(exception, Project.MSG_ERR);
					}
				}
				if (exception instanceof BuildException) {
					throw (BuildException) exception;
				}
				throw new BuildException(exception);
			} else {
				// With failOnError cleared, the failure is only logged as a warning and the build
				// continues. A stack trace is added only in verbose mode and never for attribute
				// errors.
				log(AntMessages.AbstractTeamBuildTask_IGNORING_FAILURE, Project.MSG_WARN);
				if (isVerbose() && !(exception instanceof IllegalAntAttributeException)) {
					logException(exception, Project.MSG_WARN);
				} else {
					log(exception.toString(), Project.MSG_WARN);
				}
			}
		} finally {
			// always record the amount of time taken
			TeamBuildListener.incrementBuildToolkitTime(System.currentTimeMillis() - executionStartTime);
			// The elapsed time is recorded whether the task succeeded or failed. The repository is
			// dropped even if logout throws, but only when it was logged in.
			if (fTeamRepository != null) {
				if (fTeamRepository.loggedIn()) {
					try {
						logout();
					} finally
					{
						// Reset the repository instance, causing a fresh login next
						// time we execute
						fTeamRepository = null;
					}
				}
			}
		}
	}

	/**
	 * Logs the full stack trace as a single message at the given priority.
	 */
	protected final void logException(Exception exception, int messagePriorty) {
		StringWriter stringWriter = new StringWriter();
		exception.printStackTrace(new PrintWriter(stringWriter));
		log(stringWriter.toString(), messagePriorty);
	}

	/**
	 * Configures attribute values for the task after the Ant task is first
	 * created. This method is invoked by the {@link #execute()} method before
	 * any of the task's attributes are validated.
	 */
	protected void configureTaskAttributes() {
		// do nothing
	}

	/**
	 * <b><font color="red">This method should never be called except by the
	 * {@link #execute()} method</font></b>
	 * <p>
	 * This method collects Ant task attributes as an array of
	 * {@link AntAttribute}. For each class-specific attribute declared, a new
	 * {@link AntAttribute} of the appropriate type must be added to the list
	 * in {@link #collectAntAttributes(List)}.
	 * </p>
	 * 
	 * @return an array of {@link AntAttribute}.
	 */
	protected final AntAttribute[] getAntAttributes() {
		// The generic attributes come before the subclass ones, so they are validated first and
		// their errors are reported first.
		List antAttributes = new LinkedList();

		antAttributes.add(new AntAttribute(REPOSITORY_ADDRESS, getRepositoryAddress(), true));
		antAttributes.add(new AntAttribute(USER_ID, getUserId(), true));
		// no need to check that passwords are specified
		antAttributes.add(new AntAttribute(PASSWORD, getPassword(), false) {
		    @Override
		    public void validate() throws IllegalAntAttributeException {
		        // no need to validate
		    }
		});
		// A password file is optional, but when given it must exist at validation time.
		antAttributes.add(new FileAntAttribute(PASSWORD_FILE, getPasswordFile(), false, true));
		// Boolean attributes always hold "true" or "false", so their validation always passes.
		antAttributes.add(new BooleanAntAttribute(VERBOSE, isVerbose(), false));
		antAttributes.add(new BooleanAntAttribute(FAIL_ON_ERROR, shouldFailOnError(), false));
		// Place extending class's attributes in list
		collectAntAttributes(antAttributes);

		AntAttribute[] theAttributes = new AntAttribute[antAttributes.size()];
		theAttributes = (AntAttribute[]) antAttributes.toArray(theAttributes);
		return theAttributes;
	}

	/**
	 * Validates all the {@link AntAttribute}s in the array, throwing an
	 * {@link IllegalAntAttributeException} at the first invalid attribute.
	 * 
	 * @see AntAttribute
	 * @param antAttributes
	 *            an array of {@link AntAttribute} being validated.
	 * @throws IllegalAntAttributeException
	 */
	private void validateAntTaskAttributes(AntAttribute[] antAttributes) throws IllegalAntAttributeException {

		for (int i = 0; i < antAttributes.length; i++)
			validateAttribute(antAttributes[i]);
	}

	/**
	 * Validates the Ant attribute
	 * 
	 * @param theAttribute
	 *            the Ant attribute to be validated
	 * @throws IllegalAntAttributeException
	 */
	protected void validateAttribute(AntAttribute theAttribute) throws IllegalAntAttributeException {
		// The fields are checked rather than the attribute values, because getPassword substitutes
		// a default and cannot tell "unset" from "set". The error is raised on whichever of the
		// two attributes is validated first.
		if ((isAttribute(theAttribute, PASSWORD) || isAttribute(theAttribute, PASSWORD_FILE)) && fPassword != null && fPasswordFile != null)
			// both password and password file attributes cannot be specified for
			// this
			// task
			throw new IllegalAntAttributeException(NLS.bind(AntMessages.AbstractTeamBuildTask_CANT_SPECIFY_BOTH_PASSWORD_AND_PASSWORD_FILE, PASSWORD, new Object[] { PASSWORD_FILE }));

		// Overriding methods should still call this to keep the password conflict check.
		theAttribute.validate();
	}

	/**
	 * Checks whether an attribute is of a particular type
	 * 
	 * @param theAttribute
	 *            the {@link AntAttribute} representing an Ant attribute.
	 * @param attributeName
	 *            the string representing the name of the attribute.
	 * @return true if theAttribute's name matches attributeName; false
	 *         otherwise
	 */
	protected final boolean isAttribute(AntAttribute theAttribute, String attributeName) {
		return theAttribute.getName().equals(attributeName);
	}

	/**
	 * Creates a property file for one of the task attributes. The file will not
	 * be validated for warnings or errors.
	 * 
	 * @param file
	 *            The values for the task attribute will be stored in this file.
	 * @param name
	 *            the name of the task attribute
	 * @param value
	 *            the value of the task attribute
	 * @throws IOException
	 *             if a property file cannot be written to the local file system
	 */
	protected void createPropertiesFile(File file, String name, String value) throws IOException {
		// Writes one key and value with Properties escaping; with a null comment only the
		// timestamp header line precedes it.
		Properties properties = new Properties();
		properties.put(name, value);
		FileOutputStream outputStream = new FileOutputStream(file);
		try {
			properties.store(outputStream, null);
		} finally {
			// The stream is closed even when store fails.
			outputStream.close();
		}
	}

	/**
	 * The footprint of the Ant attribute is represented by its name and
	 * value pair.
	 */
	protected static class AntAttribute {
		private String fName = null;
		private String fValue = null;
		private boolean fRequired = false;

		public AntAttribute(String attributeName, String attributeValue, boolean attributeRequired) {
			setName(attributeName);
			setValue(attributeValue);
			setRequired(attributeRequired);
		}

		public String getName() {
			return fName;
		}

		public void setName(String attributeName) {
			fName = attributeName;
		}

		public boolean isRequired() {
			return fRequired;
		}

		public void setRequired(boolean attributeRequired) {
			fRequired = attributeRequired;
		}

		public String getValue() {
			return fValue;
		}

		public void setValue(String attributeValue) {
			fValue = attributeValue;
		}

		/**
		 * Validates given attribute value according to set of rules; raises
		 * {@link IllegalAntAttributeException} if an illegal state exists.
		 * 
		 * @throws IllegalAntAttributeException
		 */
		public void validate() throws IllegalAntAttributeException {
			// A required attribute must be non-null. Any non-null value that is whitespace only,
			// such as "  ", is rejected even when the attribute is optional, while null passes for
			// optional attributes.
			if (isRequired() && getValue() == null) {
				handleMissingRequiredAttribute(getName());
			} else if ((getValue() != null) && (getValue().trim().length() == 0)) {
				handleIllegalAttributeValue(getName(), getValue());
			}
		}

		/**
		 * Raises {@link IllegalAntAttributeException} on missing value for an
		 * attribute.
		 * 
		 * @param attributeName
		 *            the name of the attribute missing a value
		 * @throws IllegalAntAttributeException
		 */
		protected final void handleMissingRequiredAttribute(String attributeName) throws IllegalAntAttributeException {
			String message = NLS.bind(AntMessages.AbstractTeamBuildTask_MISSING_REQUIRED_ATTRIBUTE, attributeName, new Object[0]);
			throw new IllegalAntAttributeException(message);
		}

		/**
		 * Raises {@link IllegalAntAttributeException} on illegal value for
		 * attribute.
		 * 
		 * @param attributeName
		 *            the name of the attribute with an illegal value
		 * @param attributeValue
		 *            the illegal value
		 * @throws IllegalAntAttributeException
		 */
		protected final void handleIllegalAttributeValue(String attributeName, String attributeValue) throws IllegalAntAttributeException {
			String message = NLS.bind(AntMessages.AbstractTeamBuildTask_ILLEGAL_ATTRIBUTE_VALUE, attributeName, new Object[] { attributeValue });
			throw new IllegalAntAttributeException(message);
		}
	}

	/**
	 * Represents an Ant attribute whose value should be of type {@link UUID}.
	 * 
	 * @see AntAttribute
	 */
	protected static class UUIDAntAttribute extends AntAttribute {

		public UUIDAntAttribute(String attributeName, String attributeValue, boolean attributeRequired) {
			super(attributeName, attributeValue, attributeRequired);
		}

		/*
		 * @see AntAttribute#validate()
		 */
		public void validate() throws IllegalAntAttributeException {
			// The base checks run first, so a null or blank value never reaches the parse.
			super.validate();

			if (getValue() != null) {
				try {
					// Only the parse is needed; a value UUID.valueOf rejects is reported as an
					// illegal value.
					UUID.valueOf(getValue());
				} catch (IllegalArgumentException e) {
					handleIllegalAttributeValue(getName(), getValue());
				}
			}
		}
	};

	/**
	 * Represents an Ant attribute whose value should be of type
	 * {@link Boolean}.
	 * 
	 * @see AntAttribute
	 */
	protected static class BooleanAntAttribute extends AntAttribute {
		public BooleanAntAttribute(String attributeName, boolean attributeValue, boolean attributeRequired) {
			// Always yields "true" or "false", never null or blank.
			super(attributeName, Boolean.toString(attributeValue), attributeRequired);
		}
	}

	/**
	 * Represents an Ant attribute whose value should be of type {@link Long}.
	 * 
	 * @see AntAttribute
	 */
	protected static class LongAntAttribute extends AntAttribute {
		public LongAntAttribute(String attributeName, long attributeValue, boolean attributeRequired) {
			// The value is stored as decimal text, for example 42 becomes "42", so it always
			// passes the blank check.
			super(attributeName, Long.toString(attributeValue), attributeRequired);
		}
	}

	/**
	 * Represents an Ant Attribute whose value should be of type {@link File}.
	 * 
	 * @see AntAttribute
	 */
	protected static class FileAntAttribute extends AntAttribute {

		private boolean fFileMustExist = false;

		public FileAntAttribute(String attributeName, File attributeValue, boolean attributeRequired, boolean fileMustExist) {
			// A null file stays null, so an unset optional file skips every check. getPath keeps a
			// relative path relative.
			super(attributeName, attributeValue == null ? null : attributeValue.getPath(), attributeRequired);
			this.fFileMustExist = fileMustExist;
		}

		/*
		 * @see AntAttribute#validate()
		 */
		public void validate() throws IllegalAntAttributeException {
			super.validate();
			if (getValue() != null) {
				if (!isValidFile()) {
					String message = NLS.bind(AntMessages.AbstractTeamBuildTask_PATH_TO_NON_EXISTENT_FILE, getName(), new Object[] { getValue() });
					throw new IllegalAntAttributeException(message);
				}
			}
		}

		/**
		 * When existence is not required, any path is accepted. A relative path is resolved
		 * against the JVM working directory.
		 */
		private boolean isValidFile() {
			if (fFileMustExist) {
				File file = new File(getValue());
				if (!file.exists()) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Raised when an illegal value is specified for an Ant attribute.
	 * 
	 * @see BuildException
	 */
	protected static class IllegalAntAttributeException extends BuildException {

		private static final long serialVersionUID = 1L;

		public IllegalAntAttributeException(String message) {
			super(message);
		}
		
		public IllegalAntAttributeException(String message, Throwable cause) {
			super(message, cause);
		}

	}

}
