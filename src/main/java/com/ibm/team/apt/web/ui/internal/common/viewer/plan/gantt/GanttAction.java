/*
 * Base for Gantt actions. It sets name and icon, marks the action as able to handle, and uses the
 * runtime class name as its id, so each subclass gets a distinct id.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

abstract class GanttAction extends AbstractAction {
	public GanttAction(String name, ImageSource icon) {
		setName(name);
		setIcon(icon);
		setCanHandle(true);
	}

	public String getId() {
		return Types.getName(this.getClass());
	}

	public int getStyle() {
		return 1;
	}

}
