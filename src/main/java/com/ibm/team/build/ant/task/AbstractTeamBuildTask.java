package com.ibm.team.build.ant.task;

import com.ibm.team.build.ant.listener.TeamBuildListener;
import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.client.ITeamBuildRequestClient;
import com.ibm.team.build.internal.PasswordHelper;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.build.internal.scm.RepositoryManager;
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
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * This is the base class for all "team*" ant tasks in this package. It
 * provides all helper methods to log into the Team Repository.
 */
public abstract class AbstractTeamBuildTask extends Task {

    /**
     * Sub-classes must implement this method to contribute their ant task
     * attributes.
     * 
     * @param antAttributes
     *            may be added to
     */
    protected abstract void collectAntAttributes(List antAttributes);

    /**
     * Sub-classes must implement this method to handle Ant task execution.
     * 
     * @throws Exception
     *             if something went wrong
     */
    protected abstract void doExecute() throws Exception;

    /**
     * <p>
     * Valid values are "smartCard", "userId+password", "certificateFile", or
     * "repositoriesFile".
     * </p>
     */
    public enum AuthenticationPolicy {
        /**
         * UNKNOWN is both the starting value and the result when no combination of attributes
         * matches. getAuthenticationPolicy recalculates whenever it sees it.
         */
        USERNAME_PASSWORD_POLICY, CERTIFICATE_FILE_POLICY, SMART_CARD_POLICY, REGISTRY_POLICY, UNKNOWN
    }

    /**
     * models private attributes so as to validate then and raise BuildException
     * if invalid.
     */
    protected static class AntAttribute {
        private String fName = null;
        private String fValue = null;
        private boolean fRequired = false;

        /**
         * @param attributeName
         *            is the name of the ant attribute
         * @param attributeValue
         *            is the value of the ant attribute
         * @param attributeRequired
         *            is a boolean flag telling whether the attribute is
         *            required or not
         */
        public AntAttribute(String attributeName, String attributeValue, boolean attributeRequired) {
            setName(attributeName);
            setValue(attributeValue);
            setRequired(attributeRequired);
        }

        /**
         * @return a non-null string containing the attribute's name
         */
        public String getName() {
            return fName;
        }

        /**
         * @param attributeName
         *            must not be null
         */
        public void setName(String attributeName) {
            this.fName = attributeName;
        }

        /**
         * @return a boolean flag telling whether the attribute is required or
         *         not
         */
        public boolean isRequired() {
            return fRequired;
        }

        /**
         * 
         * @param attributeRequired
         *            is a boolean flag telling whether the attribute is
         *            required or not
         */
        public void setRequired(boolean attributeRequired) {
            this.fRequired = attributeRequired;
        }

        /**
         * 
         * @return the string value for the attribute
         */
        public String getValue() {
            return fValue;
        }

        /**
         * 
         * @param attributeValue
         *            is the value of the attribute (as assigned by ant).
         */
        public void setValue(String attributeValue) {
            this.fValue = attributeValue;
        }

        /**
         * Validator for the attribute. Throws
         * {@link IllegalAntAttributeException} if the attribute is badly
         * defined.
         * 
         * @throws IllegalAntAttributeException
         */
        public void validate() throws IllegalAntAttributeException {
            // A required attribute fails only when it is null. Any non-null value, required or
            // not, fails when it is empty or only whitespace, e.g. "  ".
            if (isRequired() && getValue() == null) {
                handleMissingRequiredAttribute(getName());
            } else if (getValue() != null && getValue().trim().length() == 0) {
                handleIllegalAttributeValue(getName(), getValue());
            }
        }

        /**
         * Replaces typical exception which occurs when a missing required
         * attribute is found.
         * 
         * @throws IllegalAntAttributeException
         *             with localized message
         */
        protected final void handleMissingRequiredAttribute(String attributeName) throws IllegalAntAttributeException {
            String message = NLS.bind(AntMessages.AbstractTeamBuildTask_MISSING_REQUIRED_ATTRIBUTE, attributeName);
            throw new IllegalAntAttributeException(message);
        }

        /**
         * Replaces typical exception which occurs when badly formatted value is
         * found.
         * 
         * @throws IllegalAntAttributeException
         *             with localized message
         */
        protected final void handleIllegalAttributeValue(String attributeName, String attributeValue)
                throws IllegalAntAttributeException {
            String message = NLS.bind(AntMessages.AbstractTeamBuildTask_ILLEGAL_ATTRIBUTE_VALUE,
                    attributeName, attributeValue);
            throw new IllegalAntAttributeException(message);
        }

    }

    /**
     * utility class for creating and validating ant attributes for file
     * objects.
     */
    protected static class FileAntAttribute extends AntAttribute {
        private boolean fFileMustExist = false;

        /**
         * @param attributeName
         *            must not be null
         * @param attributeValue
         *            may be null
         * @param attributeRequired
         *            indicates if this attribute value must be specified. Note
         *            there is an additional restriction regarding file
         *            existence.
         * @param fileMustExist
         *            if this is true then the file specified for the
         *            attributeValue must exist
         */
        public FileAntAttribute(String attributeName, File attributeValue, boolean attributeRequired,
                boolean fileMustExist) {
            // Only the path string is kept, as given; a relative path is not resolved here.
            super(attributeName, attributeValue == null ? null : attributeValue.getPath(), attributeRequired);
            this.fFileMustExist = fileMustExist;
        }

        /**
         * {@inheritDoc}
         */
        public void validate() throws IllegalAntAttributeException {
            super.validate();
            // This runs after super.validate(), so a blank path is reported as an illegal value
            // before any existence check.
            if (getValue() != null && !isValidFile()) {
                String message = NLS.bind(AntMessages.AbstractTeamBuildTask_PATH_TO_NON_EXISTENT_FILE,
                        getName(), getValue());
                throw new IllegalAntAttributeException(message);
            }
        }

        private boolean isValidFile() {
            // If there is no file specified or we allow non-existent files,
            // then accept.
            if (fFileMustExist) {
                // A relative path is resolved against the JVM's working directory, as java.io.File
                // does.
                File file = new File(getValue());
                if (!file.exists()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * utility class for creating and validating ant attributes for
     * String-encoded UUIDs.
     */
    protected static class UUIDAntAttribute extends AntAttribute {

        /**
         * @param attributeName
         *            must not be null
         * @param attributeValue
         *            may be null
         * @param attributeRequired
         *            indicates if this attribute value must be specified
         */
        public UUIDAntAttribute(String attributeName, String attributeValue, boolean attributeRequired) {
            super(attributeName, attributeValue, attributeRequired);
        }

        /**
         * {@inheritDoc}
         */
        public void validate() throws IllegalAntAttributeException {
            super.validate();
            if (getValue() != null) {
                try {
                    // The parsed result is discarded. The call is made only for the
                    // IllegalArgumentException it throws on a malformed value.
                    UUID.valueOf(getValue());
                } catch (IllegalArgumentException e) {
                    handleIllegalAttributeValue(getName(), getValue());
                }
            }
        }
    }

    /**
     * utility class for creating and validating ant attributes for
     * String-encoded UUIDs.
     */
    protected static class UUIDListAntAttribute extends AntAttribute {
        private List<String> fUUIDValues;
        private String fDelimiter;

        /**
         * @param attributeName
         *            must not be null
         * @param attributeValue
         *            may be null
         * @param attributeRequired
         *            indicates if this attribute value must be specified
         * @param delimiter
         *            specifies how UUIDs will be separated in
         *            <code>attributeValue</code>
         */
        public UUIDListAntAttribute(String attributeName, String attributeValue, boolean attributeRequired,
                String delimiter) {
            super(attributeName, attributeValue, attributeRequired);

            setDelimiter(delimiter);
            // The list is parsed once here, so a later setValue does not change getValues().
            setValues(parseAttributeValue());
        }

        /**
         * @return an empty list if no UUIDs were found
         */
        public List<String> getValues() {
            return fUUIDValues;
        }

        private void setValues(List<String> uuids) {
            this.fUUIDValues = uuids;
        }

        /**
         * @return a non-null delimiter that will separate individual UUID
         *         values
         */
        public String getDelimiter() {
            if (this.fDelimiter != null) {
                return fDelimiter;
            }
            // A null delimiter means a single space.
            return " ";
        }

        private void setDelimiter(String delimiter) {
            this.fDelimiter = delimiter;
        }

        private List<String> parseAttributeValue() {
            List<String> uuids = new ArrayList<String>();

            String attributeValue = getValue();
            if (attributeValue != null) {
                // StringTokenizer treats every character of the delimiter as a separator and drops
                // empty tokens. So "a,,b" with "," gives [a, b], and a value made only of
                // delimiters gives an empty list.
                StringTokenizer st = new StringTokenizer(getValue(), getDelimiter());
                while (st.hasMoreTokens()) {
                    uuids.add(st.nextToken());
                }

                return uuids;
            }

            return uuids;
        }

        /**
         * {@inheritDoc}
         */
        public void validate() throws IllegalAntAttributeException {
            super.validate();
            if (getValues() != null) {
                // Every token is checked before throwing, so one message lists every bad value.
                ArrayList<String> invalidUUIDs = new ArrayList<String>();

                // add invalid uuids to a list
                for (String uuidValue : getValues()) {
                    try {
                        UUID.valueOf(uuidValue);
                    } catch (IllegalArgumentException e) {
                        invalidUUIDs.add(uuidValue);
                    }
                }

                // create exception message if there are any invalid uuids
                if (!invalidUUIDs.isEmpty()) {
                    // This builds a quoted, comma-separated list; bad tokens x and y give "x",
                    // "y".
                    StringBuffer invalidUUIDsString = new StringBuffer();
                    for (int i = 0; i < invalidUUIDs.size(); i++) {
                        if (i != 0) {
                            invalidUUIDsString.append(", ");
                        }
                        invalidUUIDsString.append("\"");
                        invalidUUIDsString.append(invalidUUIDs.get(i));
                        invalidUUIDsString.append("\"");
                    }

                    // One invalid token selects the singular message, two or more the plural one.
                    if (invalidUUIDs.size() == 1) {
                        throw new IllegalAntAttributeException(NLS.bind(
                                AntMessages.TeamFetchTask_ONLY_ONE_INVALID_COMPONENT_TO_EXCLUDE_UUID,
                                invalidUUIDsString.toString()));
                    } else {
                        throw new IllegalAntAttributeException(NLS.bind(
                                AntMessages.TeamFetchTask_MORE_THAN_ONE_INVALID_COMPONENT_TO_EXCLUDE_UUID,
                                invalidUUIDsString.toString()));
                    }
                }
            }
        }
    }

    /**
     * utility class for creating and validating boolean attributes.
     */
    protected static class BooleanAntAttribute extends AntAttribute {

        /**
         * @param attributeName
         *            must not be null
         * @param attributeValue
         *            may be null
         * @param attributeRequired
         *            indicates if this attribute value must bespecified.
         */
        public BooleanAntAttribute(String attributeName, boolean attributeValue, boolean attributeRequired) {
            // The value is never null and never blank, so this attribute's own validate() never
            // fails. The same holds for the int and long variants.
            super(attributeName, Boolean.toString(attributeValue), attributeRequired);
        }
    }

    /**
     * utility class for creating and validating int attributes.
     */
    protected static class IntAntAttribute extends AntAttribute {

        /**
         * @param attributeName
         *            must not be null
         * @param attributeValue
         *            may be null
         * @param attributeRequired
         *            indicates if this attribute value must bespecified.
         */
        public IntAntAttribute(String attributeName, int attributeValue, boolean attributeRequired) {
            super(attributeName, Integer.toString(attributeValue), attributeRequired);
        }
    }

    /**
     * utility class for creating and validating long attributes.
     */
    protected static class LongAntAttribute extends AntAttribute {

        /**
         * @param attributeName
         *            must not be null
         * @param attributeValue
         *            may be null
         * @param attributeRequired
         *            indicates if this attribute value must bespecified.
         */
        public LongAntAttribute(String attributeName, long attributeValue, boolean attributeRequired) {
            super(attributeName, Long.toString(attributeValue), attributeRequired);
        }
    }

    /**
     * {@link Exception} class that signals Ant attributes were badly defined by
     * users.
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

    // Ant attribute constants
    public static final String REPOSITORY_ADDRESS = "repositoryAddress"; //$NON-NLS-1$
    public static final String REPOSITORIES_FILE = "repositoriesFile"; //$NON-NLS-1$
    public static final String PASSWORD = "password"; //$NON-NLS-1$
    public static final String PASSWORD_FILE = "passwordFile"; //$NON-NLS-1$
    public static final String CERTIFICATE_FILE = "certificateFile"; //$NON-NLS-1$
    public static final String SMART_CARD = "smartCard"; //$NON-NLS-1$
    public static final String USER_ID = "userId"; //$NON-NLS-1$
    public static final String VERBOSE = "verbose"; //$NON-NLS-1$
    public static final String FAIL_ON_ERROR = "failOnError"; //$NON-NLS-1$

    private ITeamBuildClient fTeamBuildClient = null;
    private ITeamBuildRequestClient fTeamBuildRequestClient = null;
    private ITeamRepository fTeamRepository = null;
    private String fRepositoryAddress = null;
    private String fUserId = null;
    private String fPassword = null;
    private File fPasswordFile = null;
    private File fCertificateFile = null;
    private boolean fSmartCard = false;
    /**
     * This stays UNKNOWN until getAuthenticationPolicy computes it or a caller sets it.
     */
    private AuthenticationPolicy fAuthenticationPolicy = AuthenticationPolicy.UNKNOWN;
    private boolean fVerbose = false;
    /**
     * Failures abort the build unless failOnError is set to false.
     */
    private boolean fFailOnError = true;

    private File fRepositoriesFile;

    private RepositoryManager fRepositoryManager;

    static {
        // This runs once, when the class is loaded, so the platform is up before any repository is
        // created. The check avoids starting it twice.
        if (!TeamPlatform.isStarted()) {
            TeamPlatform.startup();
        }
    }

    /**
     * @return the ITeamBuildClient for the team repository
     * @throws TeamRepositoryException
     */
    protected ITeamBuildClient getTeamBuildClient() throws TeamRepositoryException {
        // The client is created on first use and cached. The first call may log in through
        // getTeamRepository.
        if (fTeamBuildClient == null) {
            fTeamBuildClient = ClientFactory.getTeamBuildClient(getTeamRepository());
        }
        return fTeamBuildClient;
    }

    /**
     * @return the ITeamBuildRequestClient, a client to communicate with the
     *         Team Build Request service
     * @throws TeamRepositoryException
     */
    protected ITeamBuildRequestClient getTeamBuildRequestClient() throws TeamRepositoryException {
        if (fTeamBuildRequestClient == null) {
            fTeamBuildRequestClient = ClientFactory.getTeamBuildRequestClient(getTeamRepository());
        }
        return fTeamBuildRequestClient;
    }

    /**
     * The progress monitor used to report slow processing in the API.
     * 
     * @return An implementation of <code>IProgressMonitor</code>. The default
     *         returns a <code>NullProgressMonitor</code>
     */
    protected IProgressMonitor getProgressMonitor() {
        // A new monitor is returned on every call. Subclasses may override this to report
        // progress, including for the login in initializeRepositoryManager.
        return new NullProgressMonitor();
    }

    /**
     * The first call builds the repository manager and logs in. Later calls reuse the repository
     * until execute clears it.
     */
    protected ITeamRepository getTeamRepository() throws TeamRepositoryException {
        if (fTeamRepository == null) {
            initializeRepositoryManager();
        }

        return fTeamRepository;
    }

    /**
     * This shares initializeRepositoryManager with getTeamRepository, so either getter may trigger
     * the login.
     */
    protected RepositoryManager getRepositoryManager() throws TeamRepositoryException {
        if (fRepositoryManager == null) {
            initializeRepositoryManager();
        }
        return fRepositoryManager;
    }

    private void initializeRepositoryManager() throws TeamRepositoryException {
        // Repository manager output reaches the Ant log only in verbose mode.
        RepositoryManager.IConsole console = new RepositoryManager.IConsole() {

            public void print(String message) {
                if (isVerbose()) {
                    log(message);
                }
            }
        };

        // Each known policy assigns the manager and UNKNOWN throws, so the manager is set before
        // the login below.
        switch (getAuthenticationPolicy()) {
        case USERNAME_PASSWORD_POLICY:
            fRepositoryManager = RepositoryManager.createForUsernameAndPassword(getRepositoryAddress(), getUserId(),
                    getProvidedPassword(), console);
            break;
        case CERTIFICATE_FILE_POLICY:
            fRepositoryManager = RepositoryManager.createForCertificateFile(getRepositoryAddress(), getCertificateFile(),
                    getProvidedPassword(), console);
            break;
        case SMART_CARD_POLICY:
            fRepositoryManager = RepositoryManager.createForSmartCard(getRepositoryAddress(), getUserId(), console);
            break;
        case REGISTRY_POLICY:
            fRepositoryManager = RepositoryManager.createFromRegistryFile(getRepositoriesFile(), console);
            break;
        case UNKNOWN:
            throw new TeamRepositoryException(NLS.bind(AntMessages.AbstractTeamBuildTask_ILLEGAL_AUTHENTICATION_ATTRIBUTES,
                    new String[] { USER_ID, PASSWORD, PASSWORD_FILE, CERTIFICATE_FILE, PASSWORD, PASSWORD_FILE, SMART_CARD,
                            USER_ID, REPOSITORIES_FILE }));
        }

        // The address attribute is read here under every policy, including the repositories-file
        // one.
        fTeamRepository = fRepositoryManager.getRepository(getRepositoryAddress(), true);
        // Any getter that reaches initializeRepositoryManager opens a session here; execute's
        // finally block logs it out.
        fRepositoryManager.login(fTeamRepository, getProgressMonitor());
    }

    /**
     * A password file takes precedence over the password attribute, and validation rejects setting
     * both. Any failure reading or decrypting the file, runtime exceptions included, is rethrown
     * with the file's absolute path.
     */
    protected String getProvidedPassword() throws TeamRepositoryException {
        // See if a password was specified using passwordFile.
        File passwordFile = getPasswordFile();
        if (passwordFile != null) {
            try {
                return decryptPassword(passwordFile);
            } catch (Exception exception) {
                throw new TeamRepositoryException(NLS.bind(AntMessages.AbstractTeamBuildTask_CANT_GET_PASSWORD_FROM_FILE,
                        passwordFile.getAbsolutePath()), exception);
            }
        }

        // If no password file is specified, use the password,
        // if any, specified through the ant attributes.
        return getPassword();
    }

    /**
     * The checks run in fixed precedence: repositories file, then smart card with a user id, then
     * certificate file with a password or password file, then user id with a password or password
     * file. A smart card without a user id, or a certificate file without any password, ends as
     * UNKNOWN.
     */
    protected void calculateAuthenticationPolicy() {
        if (getRepositoriesFile() != null) {
            this.fAuthenticationPolicy = AuthenticationPolicy.REGISTRY_POLICY;
        } else if (isSmartCard() && getUserId() != null) {
            this.fAuthenticationPolicy = AuthenticationPolicy.SMART_CARD_POLICY;
        } else if (getCertificateFile() != null && (getPassword() != null || getPasswordFile() != null)) {
            this.fAuthenticationPolicy = AuthenticationPolicy.CERTIFICATE_FILE_POLICY;
        } else if (getUserId() != null && (getPassword() != null || getPasswordFile() != null)) {
            this.fAuthenticationPolicy = AuthenticationPolicy.USERNAME_PASSWORD_POLICY;
        } else {
            this.fAuthenticationPolicy = AuthenticationPolicy.UNKNOWN;
        }
    }

    /**
     * This is protected so subclasses can change how the file is read; getProvidedPassword wraps
     * whatever it throws.
     */
    protected String decryptPassword(File passwordFile) throws GeneralSecurityException, IOException {
        return PasswordHelper.getPassword(passwordFile);
    }

    /**
     * This assumes a repository exists. execute calls it only when one is logged in.
     */
    protected void logout() {
        fTeamRepository.logout();
    }

    /**
     * @param userId
     *            The userId used to connect to the Team Repository.
     */
    public void setUserId(String userId) {
        this.fUserId = userId;
    }

    /**
     * @return the userId used to connect to the Team Repository.
     */
    public String getUserId() {
        return fUserId;
    }

    /**
     * @param password
     *            The password used to connect to the Team Repository.
     */
    public void setPassword(String password) {
        this.fPassword = password;
    }

    /**
     * @return the password used to connect to the Team Repository. May also
     *         be null.
     */
    public String getPassword() {
        return fPassword;
    }

    /**
     * Password file contains the password in encrypted format.
     * 
     * @param passwordFile
     *            the file which contains the password. May be null.
     */
    public void setPasswordFile(File passwordFile) {
        this.fPasswordFile = passwordFile;
    }

    /**
     * Password file contains the password in encrypted format.
     * 
     * @return the file which contains the password. May be null.
     */
    public File getPasswordFile() {
        return fPasswordFile;
    }

    public void setCertificateFile(File certificateFile) {
        this.fCertificateFile = certificateFile;
    }

    public File getCertificateFile() {
        return fCertificateFile;
    }

    /**
     * If flag is true, a smart card is used to establish client identity to
     * the server.
     * 
     * @param smartCard
     *            indicates whether or not a smart card should be used
     */
    public void setSmartCard(boolean smartCard) {
        this.fSmartCard = smartCard;
    }

    /**
     * @return true if authentication is done via smart card.
     */
    public boolean isSmartCard() {
        return fSmartCard;
    }

    /**
     * Default is AuthenticationPolicy.UNKNOWN.
     * 
     * @param policy
     *            to use during authentication
     */
    public void setAuthenticationPolicy(AuthenticationPolicy policy) {
        this.fAuthenticationPolicy = policy;
    }

    /**
     * @return authenticatin policy being used.
     */
    public AuthenticationPolicy getAuthenticationPolicy() {
        // If we still don't know the authentication policy,
        // figure it out.
        if (fAuthenticationPolicy == AuthenticationPolicy.UNKNOWN) {
            // Because UNKNOWN triggers recalculation, a policy that still matches nothing is
            // recomputed on every call. A policy set explicitly to something else is never
            // recalculated.
            calculateAuthenticationPolicy();
        }

        return fAuthenticationPolicy;
    }

    /**
     * Address of repository.
     * 
     * @param repositoryAddress
     *            address
     */
    public void setRepositoryAddress(String repositoryAddress) {
        this.fRepositoryAddress = repositoryAddress;
    }

    /**
     * @return address of repository
     */
    public String getRepositoryAddress() {
        return fRepositoryAddress;
    }

    public void setRepositoriesFile(File file) {
        this.fRepositoriesFile = file;
    }

    public File getRepositoriesFile() {
        return fRepositoriesFile;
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
        return this.fFailOnError;
    }

    /**
     * Order matters here. Subclass defaults are applied, then every attribute is validated, and
     * only then does doExecute run, so a bad attribute stops the task before any repository work.
     */
    public final void execute() throws BuildException {
        long startTime = System.currentTimeMillis();
        configureTaskAttributes();
        try {
            // Validation stops at the first failing attribute, in the order getAntAttributes
            // builds them.
            validateAntTaskAttributes(getAntAttributes());
            doExecute();
        } catch (Exception exception) {
            if (shouldFailOnError()) {
                if (isVerbose()) {
                    // Attribute errors are logged by message only; other failures are logged with
                    // a stack trace.
                    if (exception instanceof IllegalAntAttributeException) {
                        log(exception.toString(), Project.MSG_ERR);
                    } else {
                        logException(exception, Project.MSG_ERR);
                    }
                }
                // A BuildException, including IllegalAntAttributeException, passes through
                // unchanged; anything else is wrapped.
                if (exception instanceof BuildException) {
                    throw (BuildException) exception;
                }
                throw new BuildException(exception);
            } else {
                // With failOnError off, the exception is swallowed and only warnings are logged.
                // The stack trace is shown only when verbose and the failure is not an attribute
                // error.
                log(AntMessages.AbstractTeamBuildTask_IGNORING_FAILURE, Project.MSG_WARN);
                if (isVerbose() && !(exception instanceof IllegalAntAttributeException)) {
                    logException(exception, Project.MSG_WARN);
                } else {
                    log(exception.toString(), Project.MSG_WARN);
                }
            }
        } finally {
            // This runs on success and failure alike, so elapsed time always counts toward the
            // toolkit total.
            TeamBuildListener.incrementBuildToolkitTime(System.currentTimeMillis() - startTime);

            // The inner finally clears the field even if logout throws, so a later
            // getTeamRepository builds and logs in again rather than returning this instance.
            if (fTeamRepository != null && fTeamRepository.loggedIn()) {
                try {
                    logout();
                } finally {
                    fTeamRepository = null;
                }
            }
        }
    }

    /**
     * Write an Exception to the Ant log
     *
     * @param exception
     * @param logLevel
     */
    protected final void logException(Exception exception, int logLevel) {
        // The whole stack trace goes to the log as a single message.
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        exception.printStackTrace(printWriter);
        log(stringWriter.toString(), logLevel);
    }

    /**
     * This hook runs before validation, so attributes a subclass fills in here are validated like
     * user-supplied ones.
     */
    protected void configureTaskAttributes() {
        // Do nothing.
    }

    /**
     * Common attributes come first and subclass attributes after them, and validation follows this
     * order. Among the common ones, only the repository address is required.
     */
    protected final AntAttribute[] getAntAttributes() {
        LinkedList antAttributes = new LinkedList();

        // Add applicable, common ant attributes.
        antAttributes.add(new AntAttribute(REPOSITORY_ADDRESS, getRepositoryAddress(), true));
        // The repositories, password and certificate files must exist when given.
        antAttributes.add(new FileAntAttribute(REPOSITORIES_FILE, getRepositoriesFile(), false, true));
        antAttributes.add(new AntAttribute(USER_ID, getUserId(), false));
        // Validation is skipped so the secret value is never bound into an illegal-value message.
        // The cross-attribute checks in validateAttribute still apply to it.
        antAttributes.add(new AntAttribute(PASSWORD, getPassword(), false) {
            public void validate() throws IllegalAntAttributeException {
                // Secret property, do not validate.
            }
        });
        antAttributes.add(new FileAntAttribute(PASSWORD_FILE, getPasswordFile(), false, true));
        antAttributes.add(new FileAntAttribute(CERTIFICATE_FILE, getCertificateFile(), false, true));
        antAttributes.add(new BooleanAntAttribute(SMART_CARD, isSmartCard(), false));
        antAttributes.add(new BooleanAntAttribute(VERBOSE, isVerbose(), false));
        antAttributes.add(new BooleanAntAttribute(FAIL_ON_ERROR, shouldFailOnError(), false));

        // Allow sub-tasks to append to the list of ant attributes.
        collectAntAttributes(antAttributes);

        // Now turn into AntAttribute[] for return.
        AntAttribute[] theAttributes = new AntAttribute[antAttributes.size()];
        return (AntAttribute[]) antAttributes.toArray(theAttributes);
    }

    private void validateAntTaskAttributes(final AntAttribute[] antAttributes) throws IllegalAntAttributeException {
        for (int i = 0; i < antAttributes.length; i++) {
            validateAttribute(antAttributes[i]);
        }
    }

    /**
     * Basic validation to see if attribute is well-defined
     * 
     * @param theAttribute
     * @throws IllegalAntAttributeException
     */
    protected void validateAttribute(AntAttribute theAttribute) throws IllegalAntAttributeException {
        // Can't specify both the password and a password file.
        if ((isAttribute(theAttribute, PASSWORD) || isAttribute(theAttribute, PASSWORD_FILE)) && getPassword() != null
                && getPasswordFile() != null)
            throw new IllegalAntAttributeException(NLS.bind(AntMessages.AbstractTeamBuildTask_CANT_SPECIFY_BOTH_PASSWORD_AND_PASSWORD_FILE,
                    PASSWORD, new String[] { PASSWORD_FILE }));

        // The password check above fires on whichever of the two attributes is validated first.
        // The checks below each look only at the attribute being validated, but together they
        // reject mixing attributes of different policies, e.g. certificateFile with userId.
        boolean illegalAuthenticationAttributes = false;
        // While validating each attribute, make sure attributes for a specific authentication
        // policy are being used together and not others. Also, make sure that values for all
        // those attributes are being provided.
        if (isAttribute(theAttribute, REPOSITORY_ADDRESS)) {
            if (getRepositoryAddress() != null) {
                // This may compute and cache the policy; a non-UNKNOWN result is what
                // initializeRepositoryManager later uses.
                if (getAuthenticationPolicy() == AuthenticationPolicy.UNKNOWN) {
                    illegalAuthenticationAttributes = true;
                }
            }
        } else if (isAttribute(theAttribute, REPOSITORIES_FILE)) {
            if (getRepositoriesFile() != null) {
                if (getUserId() != null || getPassword() != null || getPasswordFile() != null
                        || getCertificateFile() != null || isSmartCard()) {
                    illegalAuthenticationAttributes = true;
                }
            }
        } else if (isAttribute(theAttribute, SMART_CARD)) {
            if (isSmartCard()) {
                if (getRepositoriesFile() != null || getPassword() != null || getPasswordFile() != null
                        || getCertificateFile() != null) {
                    illegalAuthenticationAttributes = true;
                }
            }
        } else if (isAttribute(theAttribute, CERTIFICATE_FILE)) {
            if (getCertificateFile() != null) {
                if (getRepositoriesFile() != null || getUserId() != null || isSmartCard()) {
                    illegalAuthenticationAttributes = true;
                }
            }
        } else if (isAttribute(theAttribute, USER_ID)) {
            if (getUserId() != null) {
                if (getRepositoriesFile() != null || getCertificateFile() != null) {
                    illegalAuthenticationAttributes = true;
                }
            }
        } else if (isAttribute(theAttribute, PASSWORD)) {
            if (getPassword() != null) {
                if (getRepositoriesFile() != null || isSmartCard()) {
                    illegalAuthenticationAttributes = true;
                }
            }
        } else if (isAttribute(theAttribute, PASSWORD_FILE)) {
            if (getPasswordFile() != null) {
                if (getRepositoriesFile() != null || isSmartCard()) {
                    illegalAuthenticationAttributes = true;
                }
            }
        }

        if (illegalAuthenticationAttributes) {
            // When attributes specified don't match any authentication policy,
            // raise exception.
            throw new IllegalAntAttributeException(NLS.bind(AntMessages.AbstractTeamBuildTask_ILLEGAL_AUTHENTICATION_ATTRIBUTES,
                    new String[] { USER_ID, PASSWORD, PASSWORD_FILE, CERTIFICATE_FILE, PASSWORD, PASSWORD_FILE,
                            SMART_CARD, USER_ID, REPOSITORIES_FILE }));
        }

        // The attribute's own checks run only after the cross-attribute checks pass.
        theAttribute.validate();
    }

    /**
     * Names are compared exactly and case-sensitively; a null name would throw.
     */
    protected final boolean isAttribute(AntAttribute theAttribute, String attributeName) {
        return theAttribute.getName().equals(attributeName);
    }

    /**
     * Create properties file.
     * 
     * @param key
     *            is the key to be used to for the property
     * @param propertyValue
     *            is the property's value
     * @throws IOException
     */
    protected void createPropertiesFile(File file, String key, String propertyValue) throws IOException {
        Properties properties = new Properties();
        properties.put(key, propertyValue);
        // This replaces any existing file at that path.
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            properties.store(outputStream, null);
        } finally {
            try {
                // A failure on close is ignored; an exception from store still propagates.
                outputStream.close();
            } catch (IOException e) {
                // Not a lot we can do...
            }
        }
    }
}
