package com.ibm.team.enterprise.zos.build.ant.tasks;

import com.ibm.team.enterprise.build.ant.IBuildableResource;
import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.build.ant.internal.utils.AbstractMacroExec;
import com.ibm.team.enterprise.build.ant.tasks.AbstractCompileTask;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.GatewaySessionMgr;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.InteractiveISPFGatewayDebug;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.MacroExecZOS;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.SubProcessManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Resource;
import org.eclipse.osgi.util.NLS;

/**
 * ZOS compile task.
 * Allow for multiple Process to run macro asynchronously (depending on processCount parameter).
 */
public class CompileTask extends AbstractCompileTask {
	// default value for Number of Sub Process to create
	private static final int DEFAULT_NB_THREADS = 1;
	private List<Exception> exceptions;
	// Number of Sub Process currently active
	private int runningThreads;
	// Number of Sub Process to create during build
	private int processCount = DEFAULT_NB_THREADS;

	@Override
	public void init() {
		InteractiveISPFGatewayDebug.init(getProject());
		super.init();
	}

	/**
	 * This runs per task execution, so it resets the collected exceptions and the running count.
	 * The ProcessCount property overrides the attribute. A non-numeric value keeps the current
	 * count, and the timeout is passed on as the raw string.
	 */
	protected void initialize() {
		// exceptions collected from sub processes; the first one is reported
		exceptions = new ArrayList<Exception>();
		this.runningThreads = 0;
		String snbSubProcess = getProject().getProperty("team.enterprise.build.dependency.ProcessCount");
		String timeoutSubProcess = getProject().getProperty("team.enterprise.build.dependency.ProcessTimeout");
		if (snbSubProcess != null) {
			try {
				int nbSubProcess = Integer.parseInt(snbSubProcess);
				setProcessCount(nbSubProcess);
			} catch (NumberFormatException nfe) {
				// leave processCount unchanged
			}
		}
		// A count of zero or less takes the same single-session path as 1.
		if (getProcessCount() > 1) {
			SubProcessManager.getSubProcessManager(getProcessCount(),
					timeoutSubProcess, dbg).initTargetListener(getProject(),
					getOwningTarget());
		} else {
			GatewaySessionMgr
					.initTargetListener(getProject(), getOwningTarget());
		}
	}

	protected AbstractMacroExec getMacroExec(IBuildableResource res) {
		return new MacroExecZOS(this, res, preview);
	}

	/**
     * Compile selected resources.
	 * Parent method is called if no sub process should be run.
	 * Otherwise each resource is scheduled in a sub process and the results are collected.
	 * At the end of execution (or reaching timeout time) return the (first) exception if some was raised
     * @param isDependencyBasedBuild - Whether or not this task is part of a dependency build
     */
	protected void doCompile(boolean isDependencyBasedBuild, List<IBuildableResource> buildables) {
		// With one process, the parent does the whole compile synchronously and nothing below is
		// used.
		if (getProcessCount() <= 1) {
			super.doCompile(isDependencyBasedBuild, buildables);
			return;
		}
		SubProcessManager.getSubProcessManager().initialize();
		boolean isFirst = true;
		String languageDefinition = null;
		for (IBuildableResource res : buildables) {
			// The first resource's exec object is created only to read the language definition
			// name for the start message and the final summary. It is never run.
			if (isFirst) {
				AbstractMacroExec job = getMacroExec(res);
				languageDefinition = job.getLangDefName();
				log (NLS.bind(Messages.COMPILE_TASK_STARTED, languageDefinition), Project.MSG_INFO);
				isFirst = false;
			}
			String buildableResourceName = res.getName();
			if (buildableResourceName == null) {
				buildableResourceName = Messages.INSTREAM_SOURCE;
			}
			// The substituted name is written back onto the resource before preprocessing and
			// scheduling, so both see the final name.
			buildableResourceName = util.substituteSystemSymbols(buildableResourceName);
			((Resource)res).setName(buildableResourceName);
			if (preprocess(res) == false) {
				log("Preprocessor determined that the build is not required.",
						Project.MSG_DEBUG);
				continue;
			}
			// The current running count is passed as the slot index before it is incremented. If
			// scheduling throws IOException, the resource is dropped with only a verbose log and
			// is not counted.
			try {
				// Launch macroExec in a Sub Process And keep Exception if some
				SubProcessManager.getSubProcessManager().scheduleSubProcessMacroExec(this, res, preview, runningThreads);
				runningThreads++;
			} catch (IOException ioe) {
				log(ioe.getMessage(), Project.MSG_VERBOSE);
			}
		}
		// Wait until all Sub Process Get completed or timeout
		while (runningThreads > 0) {
			log("Check ended subProcess, runningThreads = " + runningThreads, Project.MSG_DEBUG);
			try {
				log("Before SubProcessManager.getSubProcessManager().getCompleted()",Project.MSG_DEBUG);
				Future<AbstractMacroExec> f =  SubProcessManager.getSubProcessManager().getCompleted();
				// A null future means the wait timed out. The rest is cancelled and the build
				// fails at once, without reporting the collected exceptions.
				if (f == null) {
					 // timeout reached, cancel remaining SubProcess (if some still running)
					log("Timeout when waiting completed subProcess",Project.MSG_DEBUG);
					SubProcessManager.getSubProcessManager().cancelRemaining();
					throw new BuildException("Timeout when waiting completed subProcess");
				} else if (f.isCancelled()) {
					// cancelled sub processes have no result
					continue;
				} else {
					AbstractMacroExec job = f.get();
		            if (job != null) {
		            	String langDefName = job.getLangDefName();
		            	IBuildableResource res = job.getBuildableResource();
		            	String buildableResourceName = res.getName();
		            	log("SubProcess for langdef " + langDefName + " res: " +  buildableResourceName + " Ended", Project.MSG_DEBUG);
		            	finalizeMacro();
		            	// The last flag is true only in a dependency build that does not fail on
		            	// error and has recorded no exception yet.
		            	Exception ex = handeException(job, isDependencyBasedBuild, isDependencyBasedBuild && !shouldFailOnError() && exceptions.isEmpty());
		            	if (ex != null) {
		            		exceptions.add(ex);
		            		// In a dependency build with fail-on-error, the first failure cancels
		            		// the remaining work. Their futures then come back cancelled and are
		            		// skipped above.
		            		if (isDependencyBasedBuild && shouldFailOnError()) {
		            			SubProcessManager.getSubProcessManager().cancelRemaining();
		            		}
		            	}
		            }
				}
			}
			catch(InterruptedException e) {
				log("Unexpected Interruption of SubProcess", e, Project.MSG_ERR);
				throw new BuildException(e);
			} catch (ExecutionException e) {
				log("Failure during Execution of SubProcess", e, Project.MSG_ERR);
				throw new BuildException(e);
			} finally {
				runningThreads--;
			}
		}
		// Only the first collected exception is reported; later ones are dropped.
		if (exceptions.size() > 0) {
			the_exception = exceptions.get(0);
		}
		// The summary is written only if the loop saw at least one resource, even if every one was
		// skipped by preprocessing.
		if (languageDefinition != null) {
			writelogSummary(languageDefinition);
		}
	}

	public int getProcessCount() {
		return processCount;
	}

	public void setProcessCount(int processCount) {
		this.processCount = processCount;
	}
	

}
