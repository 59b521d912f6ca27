package com.ibm.team.enterprise.automation.ant;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Formats a message using {@link java.text.MessageFormat}.
 */
public class MessageFormatTask extends Task {
	
	private String message;
	private String property;
	private List<ParamType> params = new ArrayList<ParamType>();

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @param property the property to set
	 */
	public void setProperty(String property) {
		this.property = property;
	}

	public void addParam(ParamType param) {
		params.add(param);
	}

	@Override
	public void execute() throws BuildException {
		// Nested params fill placeholders in the order they were added, so {0} takes the first
		// param. Each param is passed as an object, not pre-formatted text.
		getProject().setProperty(property, MessageFormat.format(message, params.toArray()));
	}

}
