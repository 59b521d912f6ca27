package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.XMLMemento;

/**
 * Helpers of the process configuration editor for the XML of its aspects.
 */
public class XMLUtil {

	private XMLUtil() {
	}

	/**
	 * The memento's document as XML to put into the source, each line ending with the given
	 * delimiter (none after the last).
	 */
	public static String asXMLString(XMLMemento memento, String lineDelimiter) {
		return com.ibm.team.process.internal.common.util.XMLUtil.asXMLString(memento, lineDelimiter);
	}
}
