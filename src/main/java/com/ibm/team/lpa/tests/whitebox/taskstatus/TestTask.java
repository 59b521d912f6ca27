/*
 * Composite test task whose five subtasks are added in a fixed order. Each of the three defined
 * here spins for 3 s and then appends its name, such as "task 3", to the shared log.
 */
package com.ibm.team.lpa.tests.whitebox.taskstatus;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.tests.util.Timer;

import java.util.List;

public class TestTask extends AbstractTestTask
{

	private class SubTaskFive implements ITask
	{

		public void run( IExecutionContext context )
				throws TaskException
		{
			print("\n>test task five");
			doNothingFor(3);
			log().add( "task 5" );
		}
	}

	public TestTask( List<String> aLog, boolean showDataFlag )
	{
		super( aLog, showDataFlag );
		addTask( new SubTaskOne(aLog, showDataFlag) );
		addTask( new SubTaskTwo(aLog, showDataFlag) );
		addTask( new ITask() {
			public void run( IExecutionContext context )
					throws TaskException
			{
				print("\n>test task three");
				doNothingFor(3);
				log().add( "task 3" );
			}
		} );
		addTask( new ITask() {
			public void run( IExecutionContext context )
					throws TaskException
			{
				print("\n>test task four");
				doNothingFor(3);
				log().add( "task 4" );
			}
		} );
		addTask( new SubTaskFive() );
	}

	/**
	 * Busy-waits instead of sleeping: it spins until Timer.now() has advanced past secs*1000. For
	 * example, doNothingFor(3) returns once the difference exceeds 3000, keeping its thread busy
	 * the whole time.
	 */
	public static void doNothingFor(int secs) {
		long t = Timer.now();
		while ((Timer.now() - t) <= secs * 1000) {
		}
	}

}
