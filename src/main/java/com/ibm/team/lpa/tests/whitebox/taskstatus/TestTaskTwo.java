/*
 * Same five-step layout as TestTask, but each subtask is wrapped in its own AsyncTask and logs at
 * once with no delay. Tests that run it poll the log until it holds five entries rather than
 * checking order.
 */
package com.ibm.team.lpa.tests.whitebox.taskstatus;

import com.ibm.team.lpa.automation.AsyncTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;

import java.util.List;

public class TestTaskTwo extends AbstractTestTask
{


	private class SubTaskFive implements ITask
	{

		public void run( IExecutionContext context ) throws TaskException
		{
			print("test task five.....");
			log( ).add( "task 5" );
		}
	}


	public TestTaskTwo( List<String> aLog, boolean showDataFlag )
	{
		super( aLog, showDataFlag );

		// Every step gets a separate AsyncTask wrapper, which is why the tests poll for entries
		// instead of reading them right after run.
		addTask( new AsyncTask(new SubTaskOne(aLog, showDataFlag)) );
		addTask( new AsyncTask(new SubTaskTwo(aLog, showDataFlag)) );
		addTask( new AsyncTask(new ITask() {
			public void run( IExecutionContext context )
					throws TaskException
			{
				print("test task three.....");
				log( ).add( "task 3" );
			}
		}) );
		addTask( new AsyncTask(new ITask() {
			public void run( IExecutionContext context )
					throws TaskException
			{
				print("test task four.....");
				log( ).add( "task 4" );
			}
		}) );
		addTask( new AsyncTask(new SubTaskFive()) );

	}
}
