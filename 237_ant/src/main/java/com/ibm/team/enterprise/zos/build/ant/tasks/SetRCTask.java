/*
 * Stores a trimmed return code and, on execute, copies it into the project property whose name is
 * held in RTCReturnCodeForTranslator. A missing or blank rc is only logged at debug level, and a
 * missing or empty property name only logs a warning. When the project reference "job" is a
 * MacroExecZOS, the value is also logged along with that resource's component, project and name.
 */
package com.ibm.team.enterprise.zos.build.ant.tasks;

import com.ibm.team.enterprise.zos.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.MacroExecZOS;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * SetRC Task. Set RC for the Translator (only if Terminate on RC is defined)
 */
public class SetRCTask extends Task {

	private String rc;

	public void execute() throws BuildException {
		if (rc == null || rc.isEmpty()) {
			log(Messages.RC_NOT_SET, Project.MSG_DEBUG);
		} else {
			String rcPropName = getProject().getProperty(
					"RTCReturnCodeForTranslator");
			if (rcPropName == null || rcPropName.isEmpty()) {
				log(Messages.RC_VAR_NOT_FOUND, Project.MSG_WARN);
			} else {
				getProject().setProperty(rcPropName, rc);
				Object job = getProject().getReference("job");
				if (job instanceof MacroExecZOS) {
					MacroExecZOS zmacro = (MacroExecZOS) job;
					log("(return code) rc=" + rc 
							+ " component=" + zmacro.getBuildableResource().getComponentName()
							+ " project=" + zmacro.getBuildableResource().getProjectName()
							+ " dataset=" + zmacro.getBuildableResource().getName(), Project.MSG_DEBUG);
				}
			}
		}
	}

	public void setRc(String rc) {
		if (rc == null) {
			this.rc = null;
		} else {
			// Trimming makes " 8 " and "8" store the same value, and an all-blank value becomes
			// empty, which execute treats as not set.
			this.rc = rc.trim();
		}
	}
}
