package com.ibm.team.connector.scm.cli;

import com.ibm.team.connector.scm.cc.syncviabuild.BuildClientForCcSync;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.operations.BuildResultUpdater;
import com.ibm.team.connector.scm.operations.TaskDetailedFeedback;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.util.ConnectionInfo;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.wvcm.WvcmException;

/**
 * Syncs the given location. It connects with a username and a password read from a file, and can
 * take an optional build properties file.
 */
public class SyncSubcommand extends AbstractCcConnectorSubCommand {

    @Override
    public void run() throws FileSystemException {
        ICommandLine subargs = config.getSubcommandCommandLine();

        // An IOException or GeneralSecurityException from anywhere below, including reading the
        // password or properties file, is reported as a sync failure.
        try {
            String uriString = subargs.getOption(CommonOptions.OPT_URI, null);
            // A missing URI gives a syntax error with an empty message. The other required options
            // name the missing option instead.
            if (uriString == null) {
                throw StatusHelper.argSyntax(EMPTY_STRING);
            }
            String pwFileString = subargs.getOption(SyncSubcommandOptions.OPT_PASSWORD_FILE, null);
            if (pwFileString == null) {
                throw StatusHelper
                    .argSyntax(NLS.bind(CliMessages.SyncSubcommand_ERROR_OPTION_WAS_NOT_SPECIFIED_WITH_LONG_OPTION_STRING,
                        "--passwordFile", ((Object[])new String[] {}))); //$NON-NLS-1$
            }
            String usernameString = subargs.getOption(CommonOptions.OPT_USERNAME, null);
            if (usernameString == null) {
                throw StatusHelper
                    .argSyntax(NLS.bind(CliMessages.SyncSubcommand_ERROR_OPTION_WAS_NOT_SPECIFIED_WITH_LONG_OPTION_STRING,
                        CommonOptions.OPT_USERNAME.getLongOpt(), ((Object[])new String[] {}))); //$NON-NLS-1$
            }

            // The provider is created before --location is checked, so the password file is read
            // even when the location is missing.
            setProvider(createProvider(config, uriString, usernameString, pwFileString));

            // Optional. When it is absent no build properties are read and no build result updater
            // is created.
            String propsString = subargs.getOption(SyncSubcommandOptions.OPT_PROPS_FILE, null);

            String resourceLocation = subargs.getOption(SyncSubcommandOptions.OPT_LOC_STRING, null);
            if (resourceLocation == null) {
                throw StatusHelper
                    .argSyntax(NLS.bind(CliMessages.SyncSubcommand_ERROR_OPTION_WAS_NOT_SPECIFIED_WITH_LONG_OPTION_STRING,
                        "--location", ((Object[])new String[] {}))); //$NON-NLS-1$
            }
            try {
                executeOperation(resourceLocation, propsString);
                return;
            } catch (WvcmException e) {
                // The message lists this exception, its nested exceptions and its causes, one per
                // line. The exception itself is not passed on as the cause.
                StringBuffer buf = new StringBuffer();
                collectExceptionMessage(e, buf);
                throw StatusHelper.failure(
                    NLS.bind(CliMessages.SyncSubcommand_ERROR_SYNC_BLOCKED, buf.toString(), ((Object[])new String[] {})), null);
            }
        } catch (IOException e) {
            throw StatusHelper.failure(CliMessages.SyncSubcommand_ERROR_SYNC_FAILED, e);
        } catch (GeneralSecurityException e) {
            throw StatusHelper.failure(CliMessages.SyncSubcommand_ERROR_SYNC_FAILED, e);
        }

    }

    /**
     * Concatenates messages from the exception and all sub-exceptions
     * 
     * @param e
     * @param buf
     */
    private void collectExceptionMessage(Throwable e, StringBuffer buf) {
        // Every entry starts with a newline, so the text always begins with one.
        buf.append('\n');
        buf.append(e.toString());
        if (e instanceof WvcmException) {
            WvcmException we = (WvcmException)e;
            // Nested exceptions are walked depth first, before the cause.
            if (we.getNestedExceptions() != null) {
                Throwable nestedExceptions[];
                int length = (nestedExceptions = we.getNestedExceptions()).length;
                for (int i = 0; i < length; i++) {
                    Throwable nestedE = nestedExceptions[i];
                    collectExceptionMessage(nestedE, buf);
                }

            }
        }
        if (e.getCause() != null) {
            collectExceptionMessage(e.getCause(), buf);
        }
    }

    private void executeOperation(String resourceLocation, String propsString) throws WvcmException, FileSystemException, IOException {

        ITeamRepository repo = getProvider().getRepo();

        // The map is null without a properties file. A missing buildResultUUID entry then leaves
        // the updater null.
        Map<String, String> buildProps = (propsString == null) ? null : getBuildProperties(repo, propsString);
        String buildResultUuid = (buildProps != null) ? buildProps.get("buildResultUUID") : null;

        BuildResultUpdater buildResultUpdater = (buildResultUuid == null) ? null : new BuildResultUpdater(repo, buildResultUuid);
        // The feedback is built even when the updater is null.
        TaskDetailedFeedback fb = new TaskDetailedFeedback(buildResultUpdater);
        executeOperation(resourceLocation, buildProps, buildResultUpdater, fb);
    }

    /**
     * Reads the build properties file into a map of property names to values.
     * 
     * @param teamRepository
     * @param buildPropsFilename
     * @return the properties as a map
     */
    private Map<String, String> getBuildProperties(ITeamRepository teamRepository, String buildPropsFilename)
        throws FileNotFoundException, IOException {
        Properties buildProps = new Properties();
        // The stream is closed even if load fails. A missing file raises FileNotFoundException.
        try (InputStream buildPropsStream = new FileInputStream(buildPropsFilename)) {
            buildProps.load(buildPropsStream);
        }

        // Copies every loaded entry into a plain String map.
        Map<String, String> props = new HashMap<String, String>(buildProps.size());
        for (Object key : buildProps.keySet()) {
            props.put(key.toString(), buildProps.getProperty(key.toString()));
        }
        return props;
    }

    /**
     * Creates a provider connected to the repository, reading the password from the given file.
     * 
     * @param config
     * @param repoUri
     * @param username
     * @param pwFileString
     * @return the connected provider
     * @throws IOException
     * @throws FileNotFoundException
     * @throws GeneralSecurityException
     * @throws FileSystemException
     */
    private JzProvider createProvider(IScmClientConfiguration config, String repoUri, String username, String pwFileString)
        throws FileNotFoundException, IOException, GeneralSecurityException, FileSystemException {
        // The password is read from the file here, before any connection is made.
        ConnectionInfo info = new ConnectionInfo(repoUri, username, BuildClientForCcSync.getPassword(new File(pwFileString)));
        JzProvider provider = createProvider(config, info);
        return provider;
    }

}
