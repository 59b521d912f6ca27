package com.ibm.team.mvs.packaging.taskdefs;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Ant task to calculate ZOS timestamp value from the package label specified
 * for the build.
 * 
 */
public class CalculateZOSTimestamp extends Task {

	public CalculateZOSTimestamp() {
	}

	public void execute() throws BuildException {

		Project project = getProject();

		String label = project.getProperty("team.package.common.packageBinariesSinceTimestamp");
		// Stays NONE when the label is absent, empty or unparseable, so the property is always
		// set.
		String webSphereTimestamp = "NONE";
		Date timestamp = null;
		DateFormat df = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		if (label != null && !label.equals("")) {
			try {
				// A label in the form yyyyMMdd-HHmmss has the character at index 8 dropped,
				// leaving the 14 digits the pattern expects. A dashed label shorter than 15
				// characters throws StringIndexOutOfBoundsException, which this catch does not
				// handle.
				if (label.indexOf("-") > 0)
					label = label.substring(0, 8) + label.substring(9, 15); 
				timestamp = df.parse(label);
				// timestamp is stored in seconds, so divide by 1000
				webSphereTimestamp = timestamp.getTime() / 1000 + "";
			} catch (ParseException e) {
				// log failure - this is non-fatal
				project.log("Failed to Parse timestamp", e, Project.MSG_ERR);
			}

		}
		project.setProperty("team.package.zos.timestamp",
				webSphereTimestamp);
	}

}
