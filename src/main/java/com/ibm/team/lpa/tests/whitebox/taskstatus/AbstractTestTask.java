/*
 * Gives composite test tasks print and log helpers by delegating to a TestHelper built from the
 * shared log list and display flag.
 */
package com.ibm.team.lpa.tests.whitebox.taskstatus;

import com.ibm.team.lpa.automation.CompositeTask;

import java.util.List;

public class AbstractTestTask extends CompositeTask {

	private TestHelper fHelper;

	public AbstractTestTask(List<String> aList, boolean showDataFlag) {
		fHelper= new TestHelper(aList, showDataFlag);
	}

	protected void print(Object... args) {
		fHelper.print(args);
	}
	
	protected List<String> log() {
		return fHelper.log();
	}
}
