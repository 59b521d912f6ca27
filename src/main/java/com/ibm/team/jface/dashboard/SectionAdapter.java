/*
 * Every ISectionListener callback is a no-op, so a listener can extend this class and override
 * only the events it cares about.
 */
package com.ibm.team.jface.dashboard;

public class SectionAdapter implements ISectionListener {

	@Override
	public void sectionCollapsed() {

	}

	@Override
	public void sectionExpanded() {

	}

	@Override
	public void sectionMaximized(boolean isContentClipped) {

	}

	@Override
	public void sectionOpened() {

	}

	@Override
	public void sectionResized() {

	}

}
