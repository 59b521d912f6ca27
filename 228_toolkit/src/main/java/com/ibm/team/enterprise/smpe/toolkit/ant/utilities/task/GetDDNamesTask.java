package com.ibm.team.enterprise.smpe.toolkit.ant.utilities.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.teamz.build.ant.jni.SystemServices;

import org.apache.tools.ant.BuildException;

/**
 * Ant task to return a comma-separated list of known DD names.
 */
public class GetDDNamesTask extends AbstractExtensionsTask {

	/**
	 * The name of the property to receive the list of DD names.
	 */
	private String property;

	/* (non-Javadoc)
	 * 
	 * @see com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask#doExecute()
	 */
	protected void doExecute() throws BuildException {

		if (dbg.isFlow()) Debug.enter(dbg, new String[] {simpleName});
		
		if (!Verification.isNonBlank(property)) {
			throw new BuildException(Common.COMMON_REQUIRED_PROPERTY);
		}
		
		SystemServices systemServices = new SystemServices();
		
		/*
		 * Obtain the list of DD names from the 
		 * com.ibm.teamz.build.ant.jni.SystemServices class.
		 */
		String[] ddNames = systemServices.getDDNames();
		
		StringBuilder builder = new StringBuilder();
		
		// The separator starts empty, so no leading comma is written. {"SYSIN","SYSPRINT"} gives
		// "SYSIN,SYSPRINT", and an empty array gives an empty value.
		String separator = ""; //$NON-NLS-1$
		for (String ddName : ddNames) {
			builder.append(separator).append(ddName);
			separator = ","; //$NON-NLS-1$
		}
		
		// A user property replaces any earlier value of this property.
		getProject().setUserProperty(property, builder.toString());
		
		if (dbg.isFlow()) Debug.leave(dbg, new String[] {simpleName});
		
	}

	/**
	 * Get the property name associated with this ant task.
	 * @return A String containing the value of this task's property attribute.
	 */
	protected final String getProperty() {
		return property;
	}

	/**
	 * Set the name of the property.
	 * @param property The name of this task's <code>property</code> attribute.
	 */
	public final void setProperty(final String property) {
		this.property = property;
		if (dbg.isFlow()) Debug.inout(dbg, new String[] {simpleName, new MethodName() {}.getName(), this.property});
	}
	
}
