/*
 * Tracks the interactive gateway's TSO and ISPF session strings for each subprocess and ends them
 * with a LOGOFF or DORMANT gateway request when a build finishes. Reads and writes go through a
 * resolver which, by default, uses the single static SubProcess when no SubProcessMacroExec is
 * given and the exec's own SubProcess otherwise. The default resolver dereferences the static
 * subprocess, so initSubProcess must have created it before single-process lookups.
 * initTargetListener registers one build listener, which stops the static subprocess's sessions,
 * removes itself and stops that subprocess. The pool variant of stop does the same session
 * shutdown for a list of subprocesses.
 */
package com.ibm.team.enterprise.zos.build.ant.internal.utils;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.DebugGroup;
import com.ibm.team.build.extensions.common.debug.DebuggerDummy;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogField;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.toolkit.ant.DebugTask;
import com.ibm.team.build.extensions.toolkit.ant.DebuggerAnt;
import com.ibm.team.enterprise.zos.build.ant.tasks.Executable;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.eclipse.osgi.util.NLS;

@DebugGroup("gateway")
public class GatewaySessionMgr {


	/**
	 * Simple class name, used as the debug task name and passed to every Mnm trace entry.
	 */
	private final static String                                 cls         = GatewaySessionMgr.class.getSimpleName();

	/**
	 * Debug plumbing shared by all static methods; the static block below initialises it.
	 */
	private static DebugTask                                    staticTsk   = new DebugTask();
	private static IDebugger                                    staticDbg;

	private static final String BLZSTOP = "BLZSTOP";


	/*
	 * Subprocess used by the gateway for single-process builds.
	 */
	private static SubProcess subProcess;

	/**
	 * Holds one ISPF and one TSO session string per subprocess; null means no open session of that
	 * kind.
	 */
	public static class Sessions
	{
		private String      sessionTSO        = null;
		private String      sessionISPF       = null;

		/**
		 * True when at least one of the two sessions is recorded.
		 */
		public boolean hasSessions()
		{
			if (sessionTSO == null && sessionISPF == null)
			{ return false; }
			return true;
		}

		// callMethod 1 is ISPF, 2 is TSO
		public void setSession(int callMethod, String session)
		{
			// Any callMethod other than 1 or 2 is ignored and nothing is stored.
			switch (callMethod)
			{
			case 1:
				this.sessionISPF = session;
				break;
			case 2:
				this.sessionTSO = session;
				break;
			}
		}

		/**
		 * Returns null for an unknown callMethod as well as for a session that is not recorded.
		 */
		public String getSession(int callMethod)
		{
			String result = null;
			switch (callMethod)
			{
			case 1:
				result = this.sessionISPF;
				break;
			case 2:
				result = this.sessionTSO;
				break;
			}
			return result;
		}

		@Override
		public String toString()
		{
			// The bar appears only when both are set: TSO "A" with ISPF "B" gives "A|B", TSO "A"
			// alone gives "A", and neither gives "".
			return (sessionTSO == null ? "" : sessionTSO) + (((sessionTSO != null) && (sessionISPF != null)) ? "|" : "")
					+ (sessionISPF == null ? "" : sessionISPF);
		}
	}

	static
	{
		staticTsk.setTaskName(cls);
		staticTsk.init();
		try
		{
			// If the Ant debugger cannot be built, a dummy debugger is used so that loading this
			// class never fails.
			staticDbg = new DebuggerAnt(staticTsk, GatewaySessionMgr.class);
		}
		catch (Exception e)
		{
			/* if debugging plumbing complains, don't break the task */
			staticDbg = new DebuggerDummy();
		}
		GatewaySessionMgr.subProcess = null;

		// Default resolver; setSessionsResolver can replace it from within the package.
		GatewaySessionMgr.sessionsResolver =
			(SubProcessMacroExec spme) -> GatewaySessionMgr.getSubProcess(spme).gatewaySessions;
	}

	public interface SessionsResolver { Sessions resolve(SubProcessMacroExec aSubProcessMacroExec); }

	private static SessionsResolver sessionsResolver;


	static void setSessionsResolver(SessionsResolver aSessionsResolver) { GatewaySessionMgr.sessionsResolver = aSessionsResolver; }

	/**
	 * create static subProcess for single process build<br/>
	 * - for a subprocess build, the subProcess is retrieved from a SubProcessMacroExec instance<br/>
	 * - for a single process build, it's this method that instantiate the only (static) subProcess of this JVM (of this VMM). if this method is called
	 * more than once, it's a no-op
	 */
	@SuppressWarnings("nls")
	static synchronized void initSubProcess(Project workspace, SubProcessMacroExec spme, IDebugger dbg) {
		// Runs only for builds without a SubProcessMacroExec and only while no subprocess exists,
		// so later calls do nothing; synchronized so that concurrent callers create at most one.
		if (spme == null && subProcess == null) { // build without subProcess
			try {
				workspace.log("Gateway setting up subprocess");
				subProcess = new SubProcess(workspace, "0", dbg);
				// Sent right after creation. A failure here or in the constructor is only logged,
				// and the field keeps whatever was assigned before the failure.
				String PREFIX_CMD = "prefix:SPME:";
				subProcess.sendReceive(PREFIX_CMD);
			} catch (Exception e) {
				dbg.log("Gateway could not instantiate a subprocess to use with single-process builds", e);
			}
		}
	}


	public static SubProcess getSubProcessForSingleProcessBuilds() { return subProcess; }


	/**
	 * pointer to the relevant gateway sessions properties - either from the SubProcess static instance for single process builds, or the SubProcess
	 * instance from SubProcessMacroExec instances for subprocess builds
	 */
	static SubProcess getSubProcess(SubProcessMacroExec spme) { return spme == null ? subProcess : spme.getSubProcess(); }

	/**
	 * Gives the subprocess name for trace messages, or "(null)" when no subprocess resolves.
	 */
	private static String getSubProcessId(SubProcessMacroExec spme) { SubProcess sp = getSubProcess(spme); return sp != null ? spme.getSubProcess().getName() : "(null)"; }

	static String getCurrentGatewaySession(int callMethod, SubProcessMacroExec spme)
	{
		String result = null;
		if (spme != null)
		{
			if (staticDbg.isFlow())
			{
				Debug.debug(staticDbg, "current session for subprocess " + getSubProcessId(spme) + " is " + result); //$NON-NLS-1$
			}
		} else if (staticDbg.isFlow())
		{
			Debug.debug(staticDbg, "current session is " + result); //$NON-NLS-1$
		}
		// Looks up the session through the resolver, so the result depends on whether spme is null
		// (static subprocess) or not (the exec's subprocess).
		result = GatewaySessionMgr.sessionsResolver.resolve(spme).getSession(callMethod);
		return result;
	}


	static void setCurrentGatewaySession(int callMethod, SubProcessMacroExec spme, String session)
	{
		if (spme != null)
		{
			if (staticDbg.isFlow())
			{
				Debug.debug(staticDbg, "setCurrentGatewaySession " + session + " to subprocess " + getSubProcessId(spme)); //$NON-NLS-1$
			}
		} else if (staticDbg.isFlow())
		{
			Debug.debug(staticDbg, "setCurrentGatewaySession " + session); //$NON-NLS-1$
		}
		// Stores the session on the resolved Sessions; passing null clears that session kind.
		GatewaySessionMgr.sessionsResolver.resolve(spme).setSession(callMethod, session);
	}


	/**
	 * Counters shared across all subprocesses in one stop pass: opened counts non-null sessions
	 * attempted, closed counts those whose stop call returned true.
	 */
	private static class SessionStopResult
	{
		int	sessionsOpened	= 0;
		int	sessionsClosed	= 0;
	}


	/**
	 * Stops the gateway sessions of every subprocess in the pool, if the interactive gateway is enabled.
	 *
	 * @param sessionsPoolOfSubProcessInstances - the subprocesses whose sessions are stopped
	 */
	public static void stop(Project workspace, List<SubProcess> sessionsPoolOfSubProcessInstances) {
		// When the interactive gateway is disabled nothing is stopped or logged.
		if (InteractiveISPFGateway.isInteractiveGatewayEnabled(workspace)) {
			Mnm mnm = new Mnm() {}.enter(staticDbg, cls);
				SessionStopResult stopResult = new SessionStopResult();
				mnm.inter("stopping sessions on subprocesses");
				for (SubProcess subprocess : sessionsPoolOfSubProcessInstances) {
					stop(workspace, stopResult, subprocess);
				}
				// Logs only when something was attempted; for example, 3 opened and 2 closed logs
				// "Closed 2 of 3 interactive gateway sessions."
				if (stopResult.sessionsOpened > 0) {
					logStopResult(workspace, stopResult);
				}
			mnm.leave();
		}
	}

	/**
	 * Skips logging when there is no project, as can happen at the end of the build.
	 */
	private static void logStopResult(Project workspace, SessionStopResult stopResult) { if (workspace != null) workspace.log(NLS.bind("Closed {0} of {1} interactive gateway sessions.", stopResult.sessionsClosed, stopResult.sessionsOpened)); }

	/**
	 *
	 * @param workspace - may be null when called at the end of the build
	 */
	private static void stop(Project workspace, SessionStopResult stopResult, SubProcess subprocess) {
		Mnm mnm = new Mnm() {}.enter(staticDbg, cls);
			// A null subprocess, for example when no single-process subprocess was ever created,
			// adds nothing to the counters.
			if (subprocess != null)
			{
				Sessions sessions = subprocess.gatewaySessions;
				if (sessions.hasSessions())
				{
					mnm.inter("stopping sessions for subprocess " + subprocess.getName());
					stop(workspace, subprocess, sessions, stopResult);
				}
			}
		mnm.leave();
	}


	private static void stop(Project workspace, SubProcess subprocess, Sessions sessions, SessionStopResult stopResult)
	{
		Mnm mnm = new Mnm() {}.enter(staticDbg, cls);
		// TSO is stopped before ISPF. Each field is cleared only on success, so a failed session
		// stays recorded and is attempted and counted again by a later stop.
		if (sessions.sessionTSO != null)
		{
			stopResult.sessionsOpened++;
			if ( stop(workspace,
						subprocess,
						2,
						sessions.sessionTSO,
						true) )
			{
				stopResult.sessionsClosed++;
				sessions.sessionTSO = null;
			}
		}
		if (sessions.sessionISPF != null)
		{
			stopResult.sessionsOpened++;
			if ( stop(workspace,
						subprocess,
						1,
						sessions.sessionISPF,
						true) )
			{
				stopResult.sessionsClosed++;
				sessions.sessionISPF = null;
			}
		}
		mnm.leave();
	}

	/**
	 * @param callMethod - 1 for ISPF, 2 for TSO
	 */
	static boolean stop(Project workspace, SubProcess subprocess, int callMethod, String session, boolean useSubprocess)
	{
		Mnm mnm = new Mnm() {}.enter(staticDbg, cls);

		// Stays false for a null session or when any step below throws.
		boolean result = false;
		GatewayResult gatewayResult = null;

		if (session != null)
		{
			File out = null;

			try
			{
				int loglevel = 2;
				// A null workspace throws here; the catch below turns that into a false result.
				boolean reuseIspfSession = InteractiveISPFGateway.isReuseISPFSession(workspace.getProperties());
				// The session string is appended directly after the request value. With loglevel 2
				// and reuse off this begins " &LOGLEVEL=2 &REQUEST=LOGOFF"; with reuse on, DORMANT
				// replaces LOGOFF.
				String gatewayCmd = " &LOGLEVEL=" + loglevel + //$NON-NLS-1$
						" &REQUEST=" + (reuseIspfSession ? "DORMANT" : "LOGOFF") + //$NON-NLS-1$ //$NON-NLS-2$
						session;
				gatewayCmd = InteractiveISPFGateway.formatGatewayCall(workspace, gatewayCmd);
				out = InteractiveISPFGateway.getTempFile(workspace, BLZSTOP);

				// Runs the gateway call either through the given subprocess or as a separate task
				// with the gateway environment.
				if (useSubprocess)
					Executable.execViaSubprocess(subprocess, workspace, out, gatewayCmd);
				else
					Executable.execViaTask(workspace, out, gatewayCmd, InteractiveISPFGateway.getEnv(workspace));

				gatewayResult = GatewayResult.getGatewayResult(out, false);

				int rc = gatewayResult.ispfRC;

				// True as soon as the output file parses, whatever return code it holds.
				result = true;
			}
			catch (Exception e)
			{
				if (staticDbg.isWarn())
				{
					Debug.warn(staticDbg, e, "Exception trying to stop session " + session); //$NON-NLS-1$
				}
			}
			finally
			{
				// The temporary output file is removed on both success and failure.
				if (out != null)
				{
					out.delete();
				}
			}
		}

		// Trace record of the outcome, tagged with the gateway trace id for this call method and
		// subprocess.
		mnm.leave(Debug.data("*GATEWAY", InteractiveISPFGateway.getGatewayTraceId(callMethod, subprocess), "result", LogField.valueOf(result), //$NON-NLS-1$ //$NON-NLS-2$
				"session", LogField.valueOf(session)), LogField.valueOf(gatewayResult)); //$NON-NLS-1$

		return result;
	}

	public static void initTargetListener(Project workspace, Target owningTarget)
	{
		Mnm mnm = new Mnm() {}.enter(staticDbg, cls);
		// Scans the project's listeners so that repeated calls register at most one gateway
		// listener per project.
		boolean alreadyListening = false;
		@SuppressWarnings("unchecked")
		Iterator<BuildListener> it = workspace.getBuildListeners().iterator();
		while (it.hasNext())
		{
			Object listener = it.next();
			if (listener instanceof InteractiveGatewayBuildListener)
			{
				alreadyListening = true;
				break;
			}
		}
		if (!alreadyListening)
		{
			mnm.debug("adding build listener");
			workspace.addBuildListener(new InteractiveGatewayBuildListener(staticDbg));
		}
		mnm.leave();
	}

	/**
	 * Listens only for the end of the build and for the end of a target named "all"; every other
	 * event is ignored.
	 */
	private final static class InteractiveGatewayBuildListener implements BuildListener {

		private IDebugger dbg;

		public InteractiveGatewayBuildListener(IDebugger dbg)
		{
			this.dbg = dbg;
		}

		@Override
		public void buildStarted(BuildEvent event) {}

		@Override
		public void buildFinished(BuildEvent event)
		{
			this.endOfBuild(event);
		}

		/**
		 * Unlike the pool variant, this logs the counts even when no session was open. The static
		 * subprocess is stopped only after its sessions, because stopping a session can run
		 * through that subprocess.
		 */
		private void endOfBuild(BuildEvent event) {
			Mnm mnm = new Mnm() {}.enter(this.dbg, cls);
			Project workspace = event.getProject();
			SessionStopResult stopResult = new SessionStopResult();
			stop(workspace, stopResult, subProcess);
			logStopResult(workspace, stopResult);
			if (workspace != null) {
				mnm.debug("removing build listener"); //$NON-NLS-1$
				// Removing itself keeps later build events from running the cleanup again on this
				// project.
				workspace.removeBuildListener(this);
			}
			stopSubProcess();
			mnm.leave();
		}

		@Override
		public void targetStarted(BuildEvent event)
		{
		}

		@Override
		public void targetFinished(BuildEvent event)
		{
			Mnm mnm = new Mnm() {}.enter(this.dbg, cls);
			// Finishing a target named "all" triggers the cleanup before the build ends. If
			// buildFinished still arrives, the cleanup repeats, finds no static subprocess and
			// only logs zero counts.
			if ("all".equals(event.getTarget().getName())) {
				this.endOfBuild(event);
			}
			mnm.leave();
		}

		@Override
		public void taskStarted(BuildEvent event) {}

		@Override
		public void taskFinished(BuildEvent event) {}

		@Override
		public void messageLogged(BuildEvent event) {}

	}

	@SuppressWarnings("nls")
	public static void stopSubProcess() {
		Mnm mnm = new Mnm() {}.enter(staticDbg, cls);
			// Clearing the field after stopping lets a later initSubProcess call create a fresh
			// subprocess.
			if (subProcess != null) {
				mnm.inter(staticDbg,"stopping gateway's subProcess");
				subProcess.stop();
				subProcess = null;
			}
		mnm.leave();
	}

	/**
	 * Resets static state by stopping the single-process build subprocess.
	 */
	public static void staticMemoryReset() {
		// Static state here is the single-process subprocess; the resolver and recorded sessions
		// are not touched.
		stopSubProcess();
	}

}
