package com.ibm.team.enterprise.ibmi.internal.langdef.ui.jobs;

import org.eclipse.swt.widgets.Shell;

/**
 * The listener that this package's LongRunningJob takes: the system definition editors' listener,
 * which runs onEnd in the user interface thread of the given shell once the job is done.
 */
public abstract class LongRunningJobListener extends
		com.ibm.team.enterprise.systemdefinition.ui.jobs.LongRunningJobListener {

	/**
	 * @param shell
	 *            the shell whose display runs onEnd
	 */
	public LongRunningJobListener(Shell shell) {
		super(shell);
	}
}
