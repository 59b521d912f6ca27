/*
 * Same five-step composite as MonitoredTestTask, but only step two is added with addTask; steps
 * one, three, four and five go through addMonitoredTask, none of them with a name. Each step
 * appends its log entry before calling TestTask.doNothingFor(3), so the entry is already in the
 * log while the step is still waiting.
 */
package com.ibm.team.lpa.tests.whitebox.taskstatus;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;

import java.util.List;

public class MonitoredTestTaskNoNames extends AbstractTestTask {

	private class SubTaskFive implements ITask {
		public void run(IExecutionContext context) throws TaskException {
			print("\n>running test task five");
			log().add("task 5");
			TestTask.doNothingFor(3);
		}
	}

	public MonitoredTestTaskNoNames(List<String> aLog, boolean showDataFlag) throws TaskException {
		super(aLog,showDataFlag);
		addMonitoredTask(new SubTaskOne(aLog,showDataFlag));
		// The only step here that is added without monitoring.
		addTask(new SubTaskTwo(aLog,showDataFlag));
		addMonitoredTask(new ITask() {
			public void run(IExecutionContext context) throws TaskException {
				print("\n>running test task three");
				log().add("task 3");
				TestTask.doNothingFor(3);
			}
		});
		addMonitoredTask(new ITask() {
			public void run(IExecutionContext context) throws TaskException {
				print("\n>running test task four");
				log().add("task 4");
				TestTask.doNothingFor(3);
			}
		});
		addMonitoredTask(new SubTaskFive());
	}

	@Override
	public void run(IExecutionContext context) throws TaskException{
		try{
			super.run(context);
			setResultMessage("got 'er done!");
			setResult("my big fat result");
		}catch(TaskException e){
			// Error results are set first and the exception is then rethrown, so the failure still
			// reaches the caller.
			setStepResultMessageOnError("this step failed..."); //$NON-NLS-1$
			setStepResultOnError("failure"); //$NON-NLS-1$
			setResultMessage("something failed...."); //$NON-NLS-1$
			setResult("warning warning"); //$NON-NLS-1$
			throw e;
		}
	}
}
