package com.ibm.team.build.extensions.toolkit.ant;

import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugLogMsg;
import com.ibm.team.build.extensions.common.debug.IDebugger;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * A {@link Debugger} for an Ant task: the levels are those of the class debugger (system properties,
 * environment, class and group entries), and the messages that would go to System.out are written
 * to the Ant log of the task instead.
 */
public class DebuggerAnt extends Debugger {

	/**
	 * Debugger for the class of the given task, writing to the task's log.
	 * 
	 * @param task
	 *            the task whose log receives the messages
	 */
	public DebuggerAnt(final Task task) {
		this(task, task.getClass());
	}

	/**
	 * Debugger for the given class, writing to the log of the given task.
	 * 
	 * @param task
	 *            the task whose log receives the messages
	 * @param clazz
	 *            the class whose debug settings apply
	 */
	public DebuggerAnt(final Task task, final Class<?> clazz) {
		super(clazz);

		setLogMsg(new AntLogMsg(task, this));
	}

	/**
	 * Writes the debug messages to the Ant log of a task. A message given with a level is written
	 * only when the debugger's log level reaches it, as the default message writer does.
	 */
	private static final class AntLogMsg implements IDebugLogMsg {

		private final Task task;
		private final IDebugger dbg;

		AntLogMsg(final Task task, final IDebugger dbg) {
			this.task = task;
			this.dbg = dbg;
		}

		@Override
		public void log(final String message) {
			task.log(message, Project.MSG_INFO);
		}

		@Override
		public void log(final String message, final int level) {
			if (dbg.getLogLevel() >= level) {
				log(message);
			}
		}

		@Override
		public void log(final Throwable throwable) {
			task.log(throwable, Project.MSG_ERR);
		}

		@Override
		public void log(final Throwable throwable, final int level) {
			if (dbg.getLogLevel() >= level) {
				log(throwable);
			}
		}

		@Override
		public void log(final String message, final Throwable throwable) {
			log(message);
			log(throwable);
		}

		@Override
		public void log(final String message, final Throwable throwable, final int level) {
			log(message, level);
			log(throwable, level);
		}
	}
}
