// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.core.custompanel.api;

/**
 * Styles of the widgets of a template panel.
 */
public class TemplateConstants {

	private TemplateConstants() {
	}

	/** How a label is shown: plain, bold, or as text with links (&lt;a&gt;...&lt;/a&gt;). */
	public enum LabelStyle {
		NONE, BOLD, LINK
	}

	/** How a text field is shown: plain, or with a button to choose a directory. */
	public enum TextStyle {
		NONE, DIRECTORY
	}
}
