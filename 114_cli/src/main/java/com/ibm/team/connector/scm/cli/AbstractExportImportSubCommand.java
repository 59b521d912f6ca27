package com.ibm.team.connector.scm.cli;

import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.team.connector.scm.client.JzLocation;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.client.JzRepoComponent;
import com.ibm.team.connector.scm.importer.basecc.LoggingFeedback;
import com.ibm.team.filesystem.cli.core.util.CLIFileSystemClientException;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;
import com.ibm.team.scm.common.IComponentHandle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.wvcm.Component;
import javax.wvcm.Feedback;
import javax.wvcm.WvcmException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

/**
 * Base class for all export/import subcommands
 *
 */
public abstract class AbstractExportImportSubCommand extends AbstractCcConnectorSubCommand 
{
	 /**
     * qualified name of the default provider to use for server calls
     */
    public static final String CT_PROVIDER_PATH = "com.ibm.rational.wvcm.ct.CTProvider";

    /**
     * Default connection timeout in seconds: 3600 s is 60 minutes. It is used whenever the caller
     * gives no explicit timeout.
     */
    private static final int JZPROVIDER_CC_VERSION_IMPORTER_TIMEOUT = 3600; // 60 mins
    
    /**
     * Message text built by setTimeout for later reporting. It stays null until setTimeout has
     * run.
     */
    private String _timeoutInfo = null;
    
    @Override
    protected void setTimeout(ITeamRepository repo, Integer timeout)
    {	
    	// Both null and -1 mean "not specified" and fall back to the one-hour default. Any other
    	// value, including 0, is passed to the repository unchanged.
    	if (timeout != null && timeout != -1) {
    		repo.setConnectionTimeout(timeout);
    		_timeoutInfo = NLS.bind(CliMessages.AbstractCcConnectorSubCommand_INFO_SETTING_CONNECTION_TIMEOUT, String.valueOf(timeout));
    	} else {
    		repo.setConnectionTimeout(JZPROVIDER_CC_VERSION_IMPORTER_TIMEOUT);
    		_timeoutInfo = NLS.bind(CliMessages.AbstractCcConnectorSubCommand_INFO_SETTING_CONNECTION_TIMEOUT, JZPROVIDER_CC_VERSION_IMPORTER_TIMEOUT);
    	}
    }
    
    /**
     * Returns null if setTimeout has not been called yet.
     */
    protected String getTimeoutInfo()
    {
    	return _timeoutInfo;
    }
    
    /**
     * Returns the ordered, unique union of the collection of view tags supplied
     * via the -vt option of the config and the list of view tags supplied via
     * the -vf option of config.
     * 
     * @return Collection of view tags or empty collection
     * @throws IOException
     */
    protected List<String> getViewTagsOptions() throws IOException {
        ICommandLine subargs = config.getSubcommandCommandLine();

        // LinkedHashSet keeps first-seen order and drops duplicates, and -vt tags are added before
        // file tags. For example, -vt a b with a file holding b and c gives [a, b, c].
        LinkedHashSet<String> viewTags = new LinkedHashSet<String>();

        if (subargs.hasOption(CcConnectorCmdOptions.OPT_VIEW_TAGS)) {
            viewTags.addAll(subargs
                    .getOptions(CcConnectorCmdOptions.OPT_VIEW_TAGS));
        }

        if (subargs.hasOption(CcConnectorCmdOptions.OPT_VIEW_TAGS_FILE)) {
            File viewTagsFile = new File(subargs
                    .getOption(CcConnectorCmdOptions.OPT_VIEW_TAGS_FILE));
            // Each file line becomes one tag exactly as read: lines are not trimmed and blank
            // lines are kept.
            viewTags.addAll(getFileAsLines(viewTagsFile));
        }
        return new ArrayList<String>(viewTags);
    }

    /**
     * The full exception goes to the log, but the returned exception carries only the message and
     * status 3, not the cause. The caller must throw it.
     */
    protected CLIFileSystemClientException failure(String msgFormat, Throwable e) {
        final String msg = NLS.bind(msgFormat, e.getMessage());
        Log log = LogFactory.getLog("");
        log.error(msg, e);

        return StatusHelper.createException(msg, 3, null);
    }

    /**
     * Initializes the default logger
     * 
     * @param dataDir
     *            The directory to write the log into
     * @param logBaseName
     *            The name of the log file
     * @throws IOException
     */
    protected void initDefaultLogger(String dataDir, String logBaseName)
            throws IOException {
        LoggingFeedback.initDefaultLogger(dataDir, logBaseName);
    }

    /**
     * Reads the file as UTF-8, one list entry per line, without line terminators. A missing file
     * throws FileNotFoundException. The reader is closed in finally even if reading fails.
     */
    protected static List<String> getFileAsLines(File file)
            throws UnsupportedEncodingException, FileNotFoundException,
            IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader fileReader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), "UTF-8"));

        try {
            String line;
            while ((line = fileReader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            fileReader.close();
        }
        return lines;
    }	
	
    /**
     * Get baseline component
     * @param compHandle component handle
     * @param jzp provider used to look up the component
     * @param fb feedback
     * @return a WVCM component, or null if it does not exist
     * @throws WvcmException
     */
    protected Component getComponent(IComponentHandle compHandle, JzProvider jzp, Feedback fb) throws WvcmException {
		// Returns null both for a null handle and for a component that does not exist, so callers
		// cannot tell the two apart.
		Component comp = null;
		if (compHandle != null) {
			JzLocation compLoc = JzRepoComponent
					.createComponentLocation(compHandle);
			comp = jzp.component(compLoc);
			// ensure that we have a component that exists (before attempting to import into it).
			if (!InteropUtilities.exists(comp, fb)) {
				comp = null;
			}
		}
		return comp;
	}	
}
