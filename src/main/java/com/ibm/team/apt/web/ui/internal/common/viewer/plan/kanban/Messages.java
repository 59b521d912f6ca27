/*
 * Localizable strings for the Kanban header, where ${0} and ${1} are filled by NLS.bind, for
 * example with the actual and expected counts.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.kanban;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {
	public static final String KanbanEntryColumnHeaderGadget_LABEL_PATTERN = "${0} / ${1}"; //$NON-NLS-1$
	public static final String KanbanEntryColumnHeaderGadget_LIMIT_EXCEEDED = "${0} limit is exceeded."; //$NON-NLS-1$
}
