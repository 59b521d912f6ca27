/*
 * Fails the build when the integer held in the project property named by rcName is greater than
 * maxRC, and reports both values in decimal and in hex. A missing name only logs a warning, and an
 * unset or blank value is only logged. A value that is not a decimal integer fails the build with
 * the parse error.
 */
package com.ibm.team.enterprise.zos.build.ant.tasks;

import com.ibm.team.enterprise.zos.build.ant.internal.messages.Messages;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

/**
 * CheckRC Task. Check for return code problem in a Macro Translator, by
 * comparing a Return Code with a max RC
 */
public class CheckRCTask extends Task {

	private int maxRC;
	private String translatorName;
	private String rcName;
	
	public void execute() throws BuildException {
		if (rcName == null || rcName.isEmpty()) {
			log(Messages.RC_VAR_NOT_FOUND, Project.MSG_WARN);
		} else {
			String rcValue = getProject().getProperty(rcName);
			if (rcValue != null && !rcValue.trim().isEmpty()) {
				try {
					int rc = Integer.parseInt(rcValue);
					// maxRC stays 0 unless setMaxrc is called, so any positive rc then fails.
					// Because equal values pass, rc 4 with maxrc 4 continues, while rc 8 fails.
					if (rc > maxRC) {
						throw new BuildException(NLS.bind(Messages.RC_EXCEEDS_MAXRC, new Object[] {
								translatorName == null ? "" : translatorName,
								Integer.valueOf(rc),
								Integer.toString(rc, 16), // in hex
								Integer.valueOf(maxRC),
								Integer.toString(maxRC, 16) })); // in hex
					}
				} catch (NumberFormatException e) {
					throw new BuildException(e);
				}
			} else {
				log(Messages.RC_NOT_SET, Project.MSG_VERBOSE);
			}
		}
	}

	public void setMaxrc(int maxRC) {
		this.maxRC = maxRC;
	}

	public void setTranslatorName(String translatorName) {
		this.translatorName = translatorName;
	}
	
	public void setRcName(String rcName) {
		if (rcName == null) {
			this.rcName = null;
		} else {
			this.rcName = rcName.trim();
		}
	}

}
