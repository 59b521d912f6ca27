/*
 * Holds localizable taskboard strings; the Story label titles the story column.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.taskboard;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

	public static final String TASKBOARD_StoryColumnLabel = "Story";

}
