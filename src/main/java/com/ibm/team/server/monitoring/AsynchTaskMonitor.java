/*
 * Monitors asynchronous tasks as a singleton AspectJ aspect. Before a task runs, it starts
 * recording a new active async-task resource named componentId.taskId and gives the current
 * activity that name. After the task runs, it stops recording. Each advice and overridden method
 * packs this and its arguments into an Object[] closure and passes it to ErrorHandling's around
 * method with a join point static part, or calls its static body method directly. The static
 * initializer builds the join point parts, then the singleton, and aspectOf reports any failure to
 * create it.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.server.monitoring.error.ErrorHandling;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.management.IResourceManagedMonitor;
import com.ibm.team.server.monitoring.management.ManagedMonitorFactory;
import com.ibm.team.server.monitoring.resources.IActiveAsynchTask;
import com.ibm.team.server.monitoring.resources.IActiveAsynchTaskRollup;
import com.ibm.team.server.monitoring.resources.IActivity;
import com.ibm.team.server.monitoring.resources.impl.ResourceFactory;
import com.ibm.team.server.monitoring.rollup.IManagedRollup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;
import org.aspectj.runtime.reflect.Factory;

@Aspect
@SuppressWarnings("nls")
public class AsynchTaskMonitor extends
		AbstractActiveResourceMonitor<IActiveAsynchTask> {
	/**
	 * Holds whatever ajc$postClinit threw, so aspectOf can attach it to the
	 * NoAspectBoundException.
	 */
	private static Throwable ajc$initFailureCause;
	public static AsynchTaskMonitor ajc$perSingletonInstance;
	/**
	 * Join point descriptions built once in ajc$preClinit and passed to ErrorHandling with each
	 * wrapped call.
	 */
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;

	static {
		// The static parts are built first so they exist before the singleton can be used. A
		// failure while creating the instance is stored rather than thrown, so the class still
		// loads.
		ajc$preClinit();
		try {
			ajc$postClinit();
		} catch (Throwable e) {
			ajc$initFailureCause = e;
		}
	}

	@Pointcut(value = "if(void java.lang.Object.if_())", argNames = "")
	protected void isMonitorEnabled() {}

	/**
	 * Always goes through ErrorHandling. The closure carries only this and ends in
	 * doGetManagedMonitorBody.
	 */
	@Override
	protected IResourceManagedMonitor doGetManagedMonitor() {
		ErrorHandling handling = ErrorHandling.aspectOf();
		Object[] args = new Object[1];
		args[0] = this;
		return (IResourceManagedMonitor) handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
				new AsynchTaskMonitorDoGetManagedMonitorClosure(args), ajc$tjp_0);
	}
	
	@SuppressAjWarnings("adviceDidNotMatch")
	@Before(value = "(baseAsyncTask(task) && monitorEnabled())", argNames = "task")
	public void ajc$before$com_ibm_team_server_monitoring_AsynchTaskMonitor$1$5abe4f5d(IAsynchronousTask task) {
		// When this ErrorHandling check holds, beforeBody runs inside the ErrorHandling around
		// call and the early return keeps it from running twice. Otherwise it runs directly.
		if (ErrorHandling.ajc$if$474a3967(ajc$tjp_1)) {
			ErrorHandling handling = ErrorHandling.aspectOf();
			Object[] args = new Object[2];
			args[0] = this;
			args[1] = task;
			handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
					new AsynchTaskMonitorBeforeClosure(args), ajc$tjp_1);
			return;
		}
		beforeBody(this, task);
	}
	
	@SuppressAjWarnings("adviceDidNotMatch")
	@After(value = "(baseAsyncTask(task) && monitorEnabled())", argNames = "task")
	public void ajc$after$com_ibm_team_server_monitoring_AsynchTaskMonitor$2$5abe4f5d(IAsynchronousTask task) {
		// Same routing as the before advice, ending in afterBody.
		if (ErrorHandling.ajc$if$474a3967(ajc$tjp_2)) {
			ErrorHandling handling = ErrorHandling.aspectOf();
			Object[] args = new Object[2];
			args[0] = this;
			args[1] = task;
			handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
					new AsynchTaskMonitorAfterClosure(args), ajc$tjp_2);
			return;
		}
		afterBody(this, task);
	}
	
	/**
	 * Wraps newChildRollupBody in ErrorHandling; the closure's state is this at index 0 and
	 * resource at index 1.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected IManagedRollup<IActiveAsynchTask> newChildRollup(IActiveAsynchTask resource) {
		ErrorHandling handling = ErrorHandling.aspectOf();
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = resource;
		return (IManagedRollup<IActiveAsynchTask>) handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
				new AsynchTaskMonitorNewChildRollupClosure(args), ajc$tjp_3);
	}
	
	/**
	 * Actual check if monitor is enabled.
	 * @return true if the async task monitoring is enabled.
	 */
	public static final boolean ajc$if$fc270658() {
		// Asked each time, so enabling or disabling the asynch task monitor affects the next task.
		return ManagedMonitorFactory.INSTANCE.getAsynchTaskMonitor().isEnabled();
	}

	public static AsynchTaskMonitor aspectOf() {
		// A null instance means the static initializer failed or has not finished; the stored
		// cause travels with the exception.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_team_server_monitoring_AsynchTaskMonitor", ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		return false;
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new AsynchTaskMonitor();
	}

	/**
	 * Ignores its monitor argument and returns the factory's asynch task monitor.
	 */
	static final IResourceManagedMonitor doGetManagedMonitorBody(AsynchTaskMonitor monitor) {
		return ManagedMonitorFactory.INSTANCE.getAsynchTaskMonitor();
	}

	static final void beforeBody(AsynchTaskMonitor monitor, IAsynchronousTask task) {
		ExecutionContext exeContext = ExecutionContext.aspectOf();

		// For componentId "repo" and taskId "cleanup" the name is "repo.cleanup"; the same string
		// names both the resource and the activity.
		String taskName = task.getComponentId() + "." + task.getTaskId();

		// For this case, we want to start a new activity - the basic need is a resource
		// in which activity will be put on behalf of
		monitor.startRecording(ResourceFactory.newActiveAsynchTask(taskName));
		
		// The resource is now on the stack - here we set the activity name.
		IActivity a = exeContext.getActivity();
		// With no current activity, only the resource carries the name.
		if (a != null) {
			a.setName(taskName);
		}
	}

	/**
	 * Pairs with the startRecording in beforeBody; the task itself is not used.
	 */
	static final void afterBody(AsynchTaskMonitor monitor, IAsynchronousTask task) {
		monitor.stopRecording();
	}

	@SuppressWarnings("rawtypes")
	static final IManagedRollup newChildRollupBody(AsynchTaskMonitor monitor, IActiveAsynchTask resource) {
		IActiveAsynchTaskRollup result = ResourceFactory.newActiveAsynchTaskRollup(resource);
		// The new rollup is handed to SmarterServerJMX before it is returned to the caller.
		SmarterServerJMX.aspectOf()
				.ajc$afterReturning$com_ibm_team_server_monitoring_jmx_SmarterServerJMX$1$a8e21eff(result);
		return result;
	}

	private static void ajc$preClinit() {
		// Describes the wrapped method and the two advice methods by name, declaring type,
		// parameter types and return type, keyed to the aspect's source file.
		Factory factory = new Factory("AsynchTaskMonitor.aj", AsynchTaskMonitor.class);
		ajc$tjp_0 = factory.makeSJP("method-execution",
				factory.makeMethodSig("4", "doGetManagedMonitor", "com.ibm.team.server.monitoring.AsynchTaskMonitor",
				"", "", "", "com.ibm.team.server.monitoring.management.IResourceManagedMonitor"), 30);
		ajc$tjp_1 = factory.makeSJP("adviceexecution",
				factory.makeAdviceSig("1", "ajc$before$com_ibm_team_server_monitoring_AsynchTaskMonitor$1$5abe4f5d",
				"com.ibm.team.server.monitoring.AsynchTaskMonitor", "com.ibm.team.repository.service.IAsynchronousTask",
				"task", "", "void"), 34);
		ajc$tjp_2 = factory.makeSJP("adviceexecution",
				factory.makeAdviceSig("1", "ajc$after$com_ibm_team_server_monitoring_AsynchTaskMonitor$2$5abe4f5d",
				"com.ibm.team.server.monitoring.AsynchTaskMonitor", "com.ibm.team.repository.service.IAsynchronousTask",
				"task", "", "void"), 51);
		ajc$tjp_3 = factory.makeSJP("method-execution",
				factory.makeMethodSig("4", "newChildRollup", "com.ibm.team.server.monitoring.AsynchTaskMonitor",
				"com.ibm.team.server.monitoring.resources.IActiveAsynchTask", "resource", "",
				"com.ibm.team.server.monitoring.rollup.IManagedRollup"), 56);
	}
}
