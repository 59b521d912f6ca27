/*
 * Watches a stored TaskStatus on its own thread: launch starts a thread whose runnable calls run.
 * run looks the status up by URI and prints it every 500 ms until its state is FINISHED, then
 * prints it once more. A missing status is printed and ends the run. A failed lookup, or any
 * throwable from run, is rethrown as RuntimeException on the monitor thread.
 */
package com.ibm.team.lpa.tests.whitebox.taskstatus;

import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.automation.taskstorage.SubTaskStatus.State;
import com.ibm.team.lpa.automation.taskstorage.TaskStatus;
import com.ibm.team.lpa.automation.taskstorage.TaskStatusStorage;

public class TestMonitor extends TestHelper
{
	private String taskStatusUri;

	private class MonitorRunner implements Runnable {

		private final TestMonitor fMonitor;

		public MonitorRunner( TestMonitor m ) {
			fMonitor = m;
		}



		public void run()
		{
			try
			{
				fMonitor.run();
			}
			catch ( Throwable e )
			{
				throw new RuntimeException( e );
			}

		}

	}

	public TestMonitor( String uri, boolean showDataFlag )
	{
		super( null, showDataFlag );
		taskStatusUri = uri;
	}


	private TaskStatus getTaskStatus( String uri ) throws TaskException
	{
		return TaskStatusStorage.STORE.getTaskStatus( uri );
	}

	public void run() {
		TaskStatus t;
		try
		{
			t = getTaskStatus( taskStatusUri );

			if(t == null) {
				print("no task status");
				return;
			}
		}
		catch ( TaskException e1 )
		{
			throw new RuntimeException(e1);
		}

		print("start monitoring....");
		// No timeout: the loop ends only when the state becomes FINISHED.
		while(!t.getState().equals( State.FINISHED )) {
			try {
				Thread.sleep( 500 );
			}
			catch ( Exception e )
			{
				print( e );
			}
			print(t.toDisplayString());
		}
		print("finished monitoring....");
		print(t.toDisplayString());


	}

	public void launch()
	{
		MonitorRunner w = new MonitorRunner(this);
		Thread t = new Thread(w);
		t.start();

	}

}
