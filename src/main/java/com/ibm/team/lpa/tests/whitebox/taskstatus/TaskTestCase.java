/*
 * Exercises the task automation classes by running plain, asynchronous (wrapped in AsyncTask) and
 * monitored tasks that record into a shared event list. Each test then checks the list size or the
 * TaskStatus read back from TaskStatusStorage.STORE. setUp points CompositeTask at that same
 * store, so the tests read the status objects the tasks write. Asynchronous tests poll with wait
 * until the list reaches an expected size, and monitored tests poll a status with monitor until it
 * reports finished. Monitored tests call setupMonitoring first to get a status URI and fetch the
 * status before the run starts, so it can be watched while the task executes.
 */
package com.ibm.team.lpa.tests.whitebox.taskstatus;

import com.ibm.team.lpa.automation.AsyncTask;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.MonitoredTaskResultHandler;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.automation.taskstorage.SubTaskStatus;
import com.ibm.team.lpa.automation.taskstorage.SubTaskStatus.Resolution;
import com.ibm.team.lpa.automation.taskstorage.SubTaskStatus.State;
import com.ibm.team.lpa.automation.taskstorage.TaskStatus;
import com.ibm.team.lpa.automation.taskstorage.TaskStatusStorage;
import com.ibm.team.lpa.tests.util.TestCasePlus;

import java.util.ArrayList;
import java.util.List;

public class TaskTestCase extends TestCasePlus
{
	/**
	 * Fixed result strings returned by MyResultHandler and compared against the stored TaskStatus
	 * and SubTaskStatus values in the success and error tests.
	 */
	public static final String TASK_SUCCESS_RESULT_MSG = "got 'er done!";
	public static final String TASK_SUCCESS_RESULT = "my big fat result";
	public static final String SUBTASK_ERROR_RESULT_MSG = "this step failed...";
	public static final String SUBTASK_ERROR_RESULT = "failure";
	public static final String TASK_ERROR_RESULT_MSG = "something failed....";
	public static final String TASK_ERROR_RESULT = "warning warning";

	/**
	 * CYCLES and SLEEP together bound wait to 500 polls of 100 ms, about 50 seconds, before it
	 * throws; monitor reuses SLEEP as its poll interval.
	 */
	public static final int CYCLES = 500;
	public static final int SLEEP = 100;

	/**
	 * Holds nothing: both getters return null for every id and setAttribute discards its value, so
	 * tasks run against an empty context.
	 */
	class MyExecutionContext implements IExecutionContext
	{

		public Object getAttribute(String id)
		{
			return null;
		}

		public Object removeAttribute(String id)
		{
			return null;
		}

		public void setAttribute(String id, Object obj)
		{

		} }

	/**
	 * Runs before each test so that CompositeTask writes status into the same store that
	 * getTaskStatus and TestMonitor read from.
	 */
	@Override
	public void setUp()
	{
		CompositeTask.setStore( TaskStatusStorage.STORE );
	}

	private TaskStatus getTaskStatus( String uri ) throws TaskException
	{
		return TaskStatusStorage.STORE.getTaskStatus( uri );
	}

	/**
	 * Boolean.getBoolean reads the system property, so output shows only when the JVM is started
	 * with -DTaskTestCase.showdata=true.
	 */
	public TaskTestCase()
	{
		showData( Boolean.getBoolean( "TaskTestCase.showdata" ) );
	}


	private void updateResult(String uri, String arg) {
	}




	/**
	 * A TestTask run directly, without any monitoring setup, is expected to have no status URI
	 * afterwards; a TaskException from run is printed rather than failing the test.
	 */
	public void testVanillaTask(){
		header( "test vanilla" );
		List<String> events = new ArrayList<String>(  );
		ITask aTask = new TestTask( events, isShowing() );
		try
		{
			aTask.run( new MyExecutionContext() );
		}
		catch ( TaskException e )
		{
			print( e );
		}

		assertTrue(((TestTask)aTask).getTaskStatusUri() == null );
	}



	public void testMonitoredTask() throws TaskException {
		header( "test monitored task no names" );
		List<String> events = new ArrayList<String>(  );
		MonitoredTestTask aTask = new MonitoredTestTask( events, isShowing() );
		// The monitor thread is started before run so it can print the status while the task
		// executes on this thread.
		launchMonitor( aTask.getTaskStatusUri() );
		try
		{
			aTask.run( new MyExecutionContext() );
		}
		catch ( TaskException e )
		{
			print( e );
		}

		print(getTaskStatus( aTask.getTaskStatusUri() ).toDisplayString() );
		print("done with testcase" );
		assertTrue(events.size() == 5);

	}



	public void testMonitoredTask2() throws TaskException {
		header( "test monitored task with names" );
		List<String> events = new ArrayList<String>(  );
		MonitoredTestTaskWithNames aTask = new MonitoredTestTaskWithNames( events, isShowing() );
		launchMonitor( aTask.getTaskStatusUri() );
		try
		{
			aTask.run( new MyExecutionContext() );
		}
		catch ( TaskException e )
		{
			print( e );
		}

		print(getTaskStatus( aTask.getTaskStatusUri() ).toDisplayString() );
		print("done with testcase" );
		assertTrue(events.size() == 5);

	}





	/**
	 * The first assertion expects AsyncTask.run to return before the wrapped task has recorded any
	 * event; the second waits for all five.
	 */
	public void testAysnchTask() throws InterruptedException {
		header( "test async" );
		List<String> events = new ArrayList<String>(  );
		ITask aTask = new AsyncTask(new TestTask( events, isShowing() ));
		try
		{
			aTask.run( new MyExecutionContext() );
		}
		catch ( TaskException e )
		{
			print( e );
		}
		assertTrue(events.size() == 0);

		wait(events, 5);
		assertTrue(events.size() == 5);

		print("done with async testcase" );

	}





	public void testAysnchTaskTwo() throws InterruptedException {
		header( "test async 2" );
		List<String> events = new ArrayList<String>(  );
		ITask aTask = new TestTaskTwo( events, isShowing() );
		try
		{
			aTask.run( new MyExecutionContext() );
		}
		catch ( TaskException e )
		{
			print( e );
		}
		// The five events are polled for rather than asserted right after run returns.
		wait(events, 5);
		assertTrue(events.size() == 5);

		print("done with asynch testcase" );

	}





	public void testAysnchTaskWaitTillFinishedThree() throws InterruptedException {
		header( "test async 3" );
		List<String> events = new ArrayList<String>(  );
		ITask aTask = new AsyncTask(new TestTaskTwo( events, isShowing() ));
		((AsyncTask)aTask).setFinishedSignal();
		try
		{
			aTask.run( new MyExecutionContext() );
		}
		catch ( TaskException e )
		{
			print( e );
		}
		wait(events, 5);

		print(events);

		assertTrue(events.size() == 5);

		print("done with asynch testcase" );

	}





	public void testAysnchTaskWaitToStartFour() throws InterruptedException {
		header( "test async 4" );
		List<String> events = new ArrayList<String>(  );
		ITask aTask = new AsyncTask(new TestTaskTwo( events, isShowing() ));
		((AsyncTask)aTask).waitToStart();
		try
		{
			aTask.run( new MyExecutionContext() );
		}
		catch ( TaskException e )
		{
			print( e );
		}
		print(events);
		((AsyncTask)aTask).release();
		wait(events, 5);
		assertTrue(events.size() == 5);
		print("done with asynch testcase" );

	}





	public void testAysnchTaskNoSignalsFive() throws InterruptedException {
		header( "test async 5" );
		List<String> events = new ArrayList<String>(  );
		ITask aTask = new AsyncTask(new TestTaskTwo( events, isShowing() ));
		try
		{
			aTask.run( new MyExecutionContext() );
		}
		catch ( TaskException e )
		{
			print( e );
		}
		print("done with asynch testcase" );
		print(events);
		wait(events, 5);
		assertTrue(events.size() == 5);
		print("done with asynch testcase" );

	}





	public void testAsyncMonitoredTask() throws TaskException {
		header( "test aysnc monitored task with names" );
		List<String> events = new ArrayList<String>(  );
		MonitoredTestTaskWithNames aTask = new MonitoredTestTaskWithNames( events, isShowing() );
		//this step allocates the task status object but does not start processing
		String uri = aTask.setupMonitoring();
		TaskStatus t = getTaskStatus( uri );
		ITask finalTask = new AsyncTask( aTask );
		try
		{
			finalTask.run( new MyExecutionContext() );
		}
		catch ( TaskException e )
		{
			print( e );
		}
		// Added after run returns, so its place in the list shows whether the task had already
		// recorded events.
		events.add( "done" );
		if(t == null)
			print("no task status");

		monitor(t);
		print(t.toDisplayString());
		print("done with testcase" );
	}


	/**
	 * The success pair matches what testAsyncMonitoredTaskNoNames asserts on the finished status;
	 * the error pair is what the error tests compare with.
	 */
	private class MyResultHandler extends MonitoredTaskResultHandler {
		@Override
		public String result()
		{
			return TASK_SUCCESS_RESULT;
		}

		@Override
		public String resultMessage()
		{
			return TASK_SUCCESS_RESULT_MSG;
		}

		@Override
		public String resultMessageOnError()
		{
			return TASK_ERROR_RESULT;
		}

		@Override
		public String resultOnError()
		{
			return TASK_ERROR_RESULT_MSG;
		}
	}

	public void testAsyncMonitoredTaskNoNames() throws TaskException {
		header( "test aysnc monitored task with no names" );
		List<String> events = new ArrayList<String>(  );
		MonitoredTestTaskNoNames aTask = new MonitoredTestTaskNoNames( events, isShowing() );
		//this step allocates the task status object but does not start processing
		String uri = aTask.setupMonitoring();
		TaskStatus t = getTaskStatus( uri );
		aTask.setResultHandler( new MyResultHandler() );
		// Adds an extra monitored step that only idles via TestTask.doNothingFor(2), with its own
		// result handler.
		aTask.addMonitoredTask( new ITask() {
			public void run( IExecutionContext context )
					throws TaskException
			{
				print("\n>running test task six");
				TestTask.doNothingFor(2);

			}
		} , new MyResultHandler() );

		ITask finalTask = new AsyncTask( aTask );
		try
		{
			finalTask.run( new MyExecutionContext() );
		}
		catch ( TaskException e )
		{
			print( e );
		}
		events.add( "done" );
		if(t == null)
			print("no task status");
		// monitor blocks until the status is finished, so the assertions below see final values.
		monitor( t );
		assertTrue(t.getResolution().equals( Resolution.SUCCESS ));
		assertTrue(t.getState().equals( State.FINISHED ));
		assertTrue(t.getResult().equals(TASK_SUCCESS_RESULT));
		assertTrue(t.getResultMessage().equals(TASK_SUCCESS_RESULT_MSG));

		SubTaskStatus s = t.getSubTask( 3 );
		assertTrue(s.getState().equals( State.FINISHED  ));
		assertTrue(s.getResolution().equals( Resolution.SUCCESS ));

		s = t.getSubTask( 4 );

		assertTrue(s.getResolution().equals( Resolution.SUCCESS ));
		assertTrue(s.getState().equals( State.FINISHED  ));
		print(t.toDisplayString());
		print("done with testcase" );
	}


	public void testAsyncMonitoredTaskWithError() throws TaskException {
		header( "test aysnc monitored task with names" );
		List<String> events = new ArrayList<String>(  );
		MonitoredTestTaskWithNames aTask = new MonitoredTestTaskWithNames( events, isShowing() );
		// SubTaskSix is added as a monitored step with its own handler; the catch block expects
		// its failure to surface as a TaskException with message "bad error, dude".
		aTask.addMonitoredTask( new SubTaskSix( events, isShowing() ), new MyResultHandler() );
		aTask.setResultHandler( new MyResultHandler() );
		//this step allocates the task status object but does not start processing
		String uri = aTask.setupMonitoring();
		TaskStatus t = getTaskStatus( uri );
		ITask finalTask = new AsyncTask( aTask );
		try
		{
			finalTask.run( new MyExecutionContext() );
			events.add( "done" );
			if(t == null)
				print("no task status");

			// Index 0 being "done" means AsyncTask.run returned before the wrapped task recorded
			// any event.
			assertTrue(events.get( 0 ).equals( "done" ));
			monitor(t);
			print(t.toDisplayString());

		}
		catch ( TaskException e )
		{
			print( e );
			assertTrue(e.getMessage().equals( "bad error, dude" ));
			assertTrue(t.getResolution().equals( Resolution.ERROR ));
			assertTrue(t.getState().equals( State.FINISHED ) );
			assertTrue(t.getResult().equals( TASK_ERROR_RESULT));
			assertTrue(t.getResultMessage().equals( TASK_ERROR_RESULT_MSG));

			SubTaskStatus s = t.getSubTask( 3 );
			assertTrue(s.getState().equals( State.FINISHED  ));
			assertTrue(s.getResolution().equals( Resolution.SUCCESS ));

			s = t.getSubTask( 4 );
			assertTrue(s.getResult().equals( SUBTASK_ERROR_RESULT));
			assertTrue(s.getResultMessage().equals( SUBTASK_ERROR_RESULT_MSG));
			assertTrue(s.getResolution().equals( Resolution.ERROR ));
			assertTrue(s.getState().equals( State.FINISHED  ));
			print("done with testcase" );

		}

	}



	public void testAsyncMonitoredTaskWithError2() throws TaskException {
		header( "test aysnc monitored task with names and default handler" );
		List<String> events = new ArrayList<String>(  );
		MonitoredTestTaskWithNames aTask = new MonitoredTestTaskWithNames( events, isShowing() );
		// Unlike the previous test, SubTaskSix is added without a handler and no result handler is
		// set on the outer task, yet the catch block checks the same error strings.
		aTask.addMonitoredTask( new SubTaskSix( events, isShowing() ) );
		//this step allocates the task status object but does not start processing
		String uri = aTask.setupMonitoring();
		TaskStatus t = getTaskStatus( uri );
		ITask finalTask = new AsyncTask( aTask );
		try
		{
			finalTask.run( new MyExecutionContext() );
			events.add( "done" );
			if(t == null)
				print("no task status");

			assertTrue(events.get( 0 ).equals( "done" ));
			monitor(t);
			print(t.toDisplayString());

		}
		catch ( TaskException e )
		{
			print( e );
			assertTrue(e.getMessage().equals( "bad error, dude" ));
			assertTrue(t.getResolution().equals( Resolution.ERROR ));
			assertTrue(t.getState().equals( State.FINISHED ) );
			assertTrue(t.getResult().equals( TASK_ERROR_RESULT));
			assertTrue(t.getResultMessage().equals( TASK_ERROR_RESULT_MSG));

			SubTaskStatus s = t.getSubTask( 3 );
			assertTrue(s.getState().equals( State.FINISHED  ));
			assertTrue(s.getResolution().equals( Resolution.SUCCESS ));

			s = t.getSubTask( 4 );
			assertTrue(s.getResult().equals( SUBTASK_ERROR_RESULT));
			assertTrue(s.getResultMessage().equals( SUBTASK_ERROR_RESULT_MSG));
			assertTrue(s.getResolution().equals( Resolution.ERROR ));
			assertTrue(s.getState().equals( State.FINISHED  ));
			print("done with testcase" );

		}

	}




	public void testAsyncMonitoredTaskWithErrorInNonMonitoredTask() throws TaskException {
		header( "test aysnc monitored task with names" );
		List<String> events = new ArrayList<String>(  );
		MonitoredTestTaskWithNames aTask = new MonitoredTestTaskWithNames( events, isShowing() );
		// SubTaskSix is added with addTask rather than addMonitoredTask, and the result handler is
		// set after setupMonitoring has allocated the status.
		aTask.addTask( new SubTaskSix( events, isShowing() ) );
		//this step allocates the task status object but does not start processing
		String uri = aTask.setupMonitoring();
		aTask.setResultHandler( new MyResultHandler() );
		TaskStatus t = getTaskStatus( uri );
		ITask finalTask = new AsyncTask( aTask );
		try
		{
			finalTask.run( new MyExecutionContext() );
			events.add( "done" );
			if(t == null)
				print("no task status");

			assertTrue(events.get( 0 ).equals( "done" ));
			monitor(t);
			print(t.toDisplayString());

		}
		catch ( TaskException e )
		{
			print( e );
			assertTrue(e.getMessage().equals( "bad error, dude" ));
			assertTrue(t.getResolution().equals( Resolution.ERROR ));
			assertTrue(t.getState().equals( State.FINISHED ) );
			assertTrue(t.getResult().equals( TASK_ERROR_RESULT));
			assertTrue(t.getResultMessage().equals( TASK_ERROR_RESULT_MSG));

			SubTaskStatus s = t.getSubTask( 3 );
			assertTrue(s.getState().equals( State.FINISHED  ));
			assertTrue(s.getResolution().equals( Resolution.SUCCESS ));

			s = t.getSubTask( 4 );
			assertTrue(s.getResult().equals( SUBTASK_ERROR_RESULT));
			assertTrue(s.getResultMessage().equals( SUBTASK_ERROR_RESULT_MSG));
			assertTrue(s.getResolution().equals( Resolution.ERROR ));
			assertTrue(s.getState().equals( State.FINISHED  ));

			print("done with testcase" );

		}

	}



	/**
	 * Polls every SLEEP ms until isFinished, with no timeout; a sleep interruption is printed and
	 * polling continues. A null current subtask is skipped. If the running subtask is unchanged a
	 * dot is appended; on a change the previous one's duration is printed, then the new name. For
	 * a sequence A, A, B it prints "now running -> A", ".", A's duration, then "now running -> B".
	 */
	private void monitor( TaskStatus t )
	{
		print("start monitoring....");
		SubTaskStatus last = null;
		while(!t.isFinished()) {
			try {
				Thread.sleep( SLEEP );
			}
			catch ( Exception e )
			{
				print( e );
			}
			SubTaskStatus current = t.getCurrentRunningSubTask();
			if(current != null) {
				if(last != null && current.equals( last )) {
					append(".");
				} else {
					if(last != null) {
						print( "\n", last.getDurationInSec() );

					}
					last = current;
					print("\nnow running -> ",last.getName());

				}
			}
		}
		print("\nfinished monitoring....");
	}


	/**
	 * Returns at once; the monitor runs on its own thread, which is never joined.
	 */
	private void launchMonitor( String uri )
	{
		TestMonitor m = new TestMonitor(uri, isShowing() );
		m.launch();
	}


	/**
	 * Sleeps before each check, so at least one SLEEP passes even when the list is already full.
	 * The test is equality, so a list that grows past size keeps polling. With size 5 and no match
	 * after 500 polls, it throws "list never reached final size of 5 after 500".
	 */
	private void wait( List<String> aList, int size ) throws InterruptedException
	{
		int i = 0;
		do {
			Thread.sleep( SLEEP );
			i++;
			append( "." );
			if(aList.size() == size)
				return;
		} while(i != CYCLES);

		throw new RuntimeException(msg("list never reached final size of ", size, " after ", CYCLES ));
	}

    /**
     * Joins the string forms of args in order with no separator; zero arguments give an empty
     * string.
     */
    private String msg(Object... args){
    	if(args.length == 0)
    		return new String();

        StringBuilder b = new StringBuilder();
        for(int i=0; i< args.length; i++){
               b.append(args[i]);
        }
        return b.toString();
    };

}
