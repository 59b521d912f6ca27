package com.ibm.team.enterprise.deployment.taskdefs;

import com.ibm.team.enterprise.deployment.toolkit.util.CheckDeploymentVersions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * The task <code>GenerateDeployStatus</code> is used to generate a
 * <code>deployStatus.properties</code> file holding the deploy timestamps.
 * 
 */
public class GenerateDeployStatusTask extends Task {
	/**
	 * The properties file.
	 */
	private String deployStatusFile;

	private String statusLocation;

	/**
	 * The entry point for the task that will generate the <code>deployStatus.properties</code>
	 * file.
	 */
	public void execute() throws BuildException {

		Project proj = getProject();

		// Attributes set on the task take precedence over the project properties.
		if (statusLocation == null) {
			statusLocation = proj
					.getProperty(IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_DEPLOY_STATUS_LOCATION);
		}

		if (deployStatusFile == null) {
			deployStatusFile = proj
					.getProperty(IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_DEPLOY_STATUS_FILE);
		}

		// Only statusLocation is created; deployStatusFile is resolved on its own, so its parent
		// must already exist for createNewFile to succeed.
		File statusLocationDir = new File(statusLocation);
		if (!statusLocationDir.exists()) {
			statusLocationDir.mkdirs();
		}

		// The stored timestamps are read before the FileWriter opens statusFile, because
		// FileWriter truncates it; reversing the order would lose the history.
		try {
			File statusFile = new File(deployStatusFile);
			// Create deployStatus.properties files if it doesn't exist
			if (!statusFile.exists()) {
				statusFile.createNewFile();
			}

			// *********** BEGIN READ properties ***********
			String timestamps = getTimestamps(deployStatusFile);
			// *********** END READ properties ***********

			PrintWriter writer = new PrintWriter(new BufferedWriter(
					new FileWriter(statusFile)));

			// *********** BEGIN WRITE properties ***********
			String newUpdateDeployTimestamp = proj
					.getProperty(IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_NEW_UPDATE_DEPLOY_TIMESTAMP);
			// Unset timestamps are written as "key=" rather than "key=null".
			if (newUpdateDeployTimestamp == null)
				newUpdateDeployTimestamp = "";

			String newDeployTimestamp = proj
					.getProperty(IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_NEW_DEPLOY_TIMESTAMP);
			if (newDeployTimestamp == null)
				newDeployTimestamp = "";

			writer
					.println(IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_LAST_DEPLOY_TIMESTAMP
							+ "=" + newDeployTimestamp);
			writer
					.println(IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_LAST_UPDATE_DEPLOY_TIMESTAMP
							+ "=" + newUpdateDeployTimestamp);

			// check definition_version
			if (CheckDeploymentVersions.isDefinitionVersionGreaterThan30(proj)) {

				// prepend the new timestamp to the stored timestamps
				StringBuffer strbf = new StringBuffer();
				strbf
						.append(IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_DEPLOY_TIMESTAMPS);
				strbf.append("=");
				// The update timestamp is preferred over the deploy timestamp and prepended, so
				// the history stays newest first. For stored "T2,T1" and new "T3" the line becomes
				// "T3,T2,T1".
				if (timestamps != null && timestamps.length() > 0) {
					String newTimeStamp = proj
							.getProperty(IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_NEW_UPDATE_DEPLOY_TIMESTAMP);
					if (newTimeStamp == null) {
						newTimeStamp = proj
								.getProperty(IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_NEW_DEPLOY_TIMESTAMP);
					}
					if (newTimeStamp != null) {
						strbf.append(newTimeStamp);
						strbf.append(",");
					}
					strbf.append(timestamps);
				} else {
					// With no history only the new deploy timestamp is written; the update
					// timestamp is not consulted on this path.
					strbf
							.append(proj
									.getProperty(IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_NEW_DEPLOY_TIMESTAMP));
				}

				writer.println(strbf.toString());

				// Update rollback deployStatus.properties with rollback time
				String rollbackDeployStatusFileName = new StringBuilder(String.valueOf(proj
						.getProperty(IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_COMMON_ROLLBACK_DIR)))
						.append("/deployStatus.properties").toString();
				File rollbackDeployStatusFile = new File(
						rollbackDeployStatusFileName);
				// The rollback status file is only updated when it already exists; it is never
				// created here. Its path always uses "/" as the separator.
				if (rollbackDeployStatusFile.exists()) {
					Properties deployProperties = new Properties();
					deployProperties.load(new FileInputStream(
							rollbackDeployStatusFileName));
					String newTimeStamp = proj
							.getProperty(IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_NEW_UPDATE_DEPLOY_TIMESTAMP);
					if (newTimeStamp == null) {
						newTimeStamp = proj
								.getProperty(IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_NEW_DEPLOY_TIMESTAMP);
					}
					// Uses the same update-then-deploy fallback as the history line, so both files
					// record the same time.
					deployProperties
							.setProperty(
									IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_LAST_ROLLBACK_TIMESTAMP,
									newTimeStamp);
					deployProperties.store(new FileOutputStream(
							rollbackDeployStatusFileName), null);
				}
			}
			// *********** END WRITE properties ***********
			writer.flush();
			writer.close();
		} catch (BuildException e) {
			throw e;
		} catch (Exception e) {
			throw new BuildException(e);
		}

	}

	/**
	 * Get timestamps from deployStatus.properties file
	 * 
	 * @param deployStatusFile
	 *            The properties file to be read.
	 * @return the stored timestamps, or null if none are found
	 */
	public static String getTimestamps(String deployStatusFile)
			throws FileNotFoundException, IOException {
		String timeStamps = null;
		File statusFile = new File(deployStatusFile);
		// Returns null when the file is missing or has no deployTimestamps line.
		if (statusFile.exists()) { // following processes only when
			// deployStatus.properties
			// exists
			BufferedReader in = null;
			try {
				String line = null;
				in = new BufferedReader(new FileReader(statusFile));
				while ((line = in.readLine()) != null) {
					// Trim surrounding whitespace
					line = line.trim();
					// Splitting on "=" keeps only the text between the first and second "=";
					// comma-separated timestamps are unaffected.
					StringTokenizer tokens = new StringTokenizer(line, "=");
					if (tokens.hasMoreTokens()) {
						String propertyName = tokens.nextToken().trim();
						if (propertyName.equals(IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_DEPLOY_TIMESTAMPS)) {
							timeStamps = tokens.nextToken().trim();
							// The first matching line wins; any later duplicates are ignored.
							break;
						}
					}
				}
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}
		return timeStamps;
	}

	/**
	 * Set the location of deployStatus.properties file
	 * 
	 * @param deployStatusFile
	 *            The location of deployStatus.properties file.
	 */
	public void setDeployStatusFile(String deployStatusFile) {
		this.deployStatusFile = deployStatusFile;
	}

	/**
	 * Get the location of deployStatus.properties file
	 * 
	 */
	public String getDeployStatusFile() {
		return deployStatusFile;
	}

	/**
	 * Set deployStatusLocation attribute
	 * 
	 * @param statusLocation
	 *            The deployStatusLocation
	 */
	public void setStatusLocation(String statusLocation) {
		this.statusLocation = statusLocation;
	}

	/**
	 * Get deployStatusLocation attribute
	 * 
	 */
	public String getStatusLocation() {
		return statusLocation;
	}
}
