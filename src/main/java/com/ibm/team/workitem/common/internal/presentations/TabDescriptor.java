package com.ibm.team.workitem.common.internal.presentations;

import java.util.Map;

/**
 * A tab of a work item editor presentation.
 */
public class TabDescriptor extends AbstractPresentationDescriptor {

	private String fTitle;

	/**
	 * @param tabId the id of the tab
	 * @param title the title of the tab
	 * @param properties the properties of the tab
	 */
	public TabDescriptor(String tabId, String title, Map<String, String> properties) {
		super(tabId, properties);
		fTitle= title;
	}

	/**
	 * @return the title of the tab
	 */
	public String getTitle() {
		return fTitle;
	}

	/**
	 * @param title the title of the tab
	 */
	public void setTitle(String title) {
		fTitle= title;
	}
}
