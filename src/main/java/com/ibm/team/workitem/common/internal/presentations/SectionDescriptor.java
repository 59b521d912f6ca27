package com.ibm.team.workitem.common.internal.presentations;

import java.util.Map;

/**
 * A section of a work item editor presentation, placed in a slot of its tab's layout.
 */
public class SectionDescriptor extends AbstractPresentationDescriptor {

	private String fTitle;

	private String fSlot;

	/**
	 * @param sectionId the id of the section
	 * @param title the title of the section
	 * @param slot the slot of the tab's layout the section is placed in
	 * @param properties the properties of the section
	 */
	public SectionDescriptor(String sectionId, String title, String slot, Map<String, String> properties) {
		super(sectionId, properties);
		fTitle= title;
		fSlot= slot;
	}

	/**
	 * @return the title of the section
	 */
	public String getTitle() {
		return fTitle;
	}

	/**
	 * @param title the title of the section
	 */
	public void setTitle(String title) {
		fTitle= title;
	}

	/**
	 * @return the slot of the tab's layout the section is placed in
	 */
	public String getSlot() {
		return fSlot;
	}

	/**
	 * @param slot the slot of the tab's layout the section is placed in
	 */
	public void setSlot(String slot) {
		fSlot= slot;
	}
}
