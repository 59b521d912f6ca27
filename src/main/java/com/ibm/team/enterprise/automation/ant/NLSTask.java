package com.ibm.team.enterprise.automation.ant;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Reads property key names from a NLS file and returns the value.
 */
public class NLSTask extends Task {

	private List<MessageType> messageTypes = new ArrayList<MessageType>();
	private String bundle;

	public void addMessage(MessageType message) {
		this.messageTypes.add(message);
	}

	/**
	 * @param bundle the NLS fully qualified name of the properties file to read from
	 */
	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	@Override
	public void execute() throws BuildException {
		// Any failure, such as a missing bundle or key, is only printed and does not fail the
		// build. Properties set before the failure stay set.
		try {
			ResourceBundle resourceBundle = ResourceBundle.getBundle(bundle);
			for (MessageType messageType : messageTypes) {
				// Each message maps one bundle key to one Ant property. Keys are read in the order
				// the messages were nested.
				String message = resourceBundle.getString(messageType.getKey());
				getProject().setProperty(messageType.getProperty(), message);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
