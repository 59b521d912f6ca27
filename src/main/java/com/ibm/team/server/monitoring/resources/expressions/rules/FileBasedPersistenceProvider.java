/*
 * Resolves where the issue rules XML lives once, at construction, then reads, writes or serializes
 * rule sets through IssueRuleSetSerializer. The location comes from a system property, else from
 * the monitor's configuration location joined with the file name. If neither yields a valid URL,
 * fileURL stays null, so save does nothing and read returns null. serialize writes to memory and
 * needs no location.
 */
package com.ibm.team.server.monitoring.resources.expressions.rules;

import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.SystemMonitor;
import com.ibm.team.server.monitoring.nls.Messages;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;

/**
 * File-based persistence of issue rule sets.
 * 
 *
 */
@SuppressWarnings("restriction")
public class FileBasedPersistenceProvider implements IIssueRulePersistenceProvider {
	
	private static final String ISSUE_RULES_PROP_NAME = "com.ibm.team.server.monitoring.issueRulesURL";
	private static final String ISSUE_RULES_FILE_NAME = "issueRules.xml";
	private URL fileURL = null;
	
	private static final Log LOGGER = Activator.getLog(FileBasedPersistenceProvider.class);

	public FileBasedPersistenceProvider() {
		
		String location = System.getProperty(ISSUE_RULES_PROP_NAME);
		if (location == null) {
			String configLocation = SystemMonitor.aspectOf().getConfigurationLocation();
			if (configLocation != null) {
				// The configuration location goes through HttpUtil.trimTrailingSlash before "/"
				// and the file name are appended, so the file sits directly inside that location.
				location = new StringBuilder(String.valueOf(HttpUtil.trimTrailingSlash(configLocation.toString()))).append("/").append(ISSUE_RULES_FILE_NAME).toString(); //$NON-NLS-1$
			}
		}	
				
		if (location != null) {
			try {
				// The location must be a full URL with a scheme; a bare path such as
				// "/conf/issueRules.xml" throws MalformedURLException, which is logged and leaves
				// fileURL null.
				fileURL = new URL(location);
				LOGGER.debug(MessageFormat.format(Messages.getString("Using issue rules at location: {0}"), fileURL));
			} catch (MalformedURLException e) {
				LOGGER.error(Messages.getString("SmarterServerConfigurationProperties.1"), e);
			}
		}
	}

	public void save(IssueRuleSet ruleSet) throws JAXBException, FileNotFoundException {
		
		if (fileURL != null) {
			try {
				IssueRuleSetSerializer.write(ruleSet, fileURL);
			} catch (MalformedURLException ex) {
				// We already know this to be okay.
			}
		}
		
	}

	public IssueRuleSet read() throws JAXBException {

		// A missing file is not an error here: read falls through to null, and ExpressionFactory
		// installs nothing when it gets null.
		if (fileURL != null) {
			try {
				return IssueRuleSetSerializer.parse(fileURL);
			} catch (FileNotFoundException ex) {
				// Assume that this is okay.
	 		}  catch (MalformedURLException ex) {
				// We already know this to be okay.
			}
		}
		
		return null;
	}

	public String serialize(IssueRuleSet ruleSet) throws JAXBException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		IssueRuleSetSerializer.write(ruleSet, new StreamResult(stream));
		// The bytes are decoded with the platform default charset.
		return new String(stream.toByteArray());
	}
}
