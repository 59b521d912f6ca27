package com.ibm.team.enterprise.zos.build.ant.types;

import com.ibm.jzos.RcException;
import com.ibm.jzos.ZFileException;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.toolkit.ant.DebuggerAnt;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.SubProcessManager;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.ZOS;
import com.ibm.teamz.build.ant.zos.utils.AllocInfo;

import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.DataType;

/**
 * A superclass for any DD datatype.
 */
public abstract class AbstractDD extends DataType {

	/**
	 * ':'.
	 */
	protected static final String COLON = ":"; //$NON-NLS-1$
	/**
	 * ','.
	 */
	protected static final String COMMA = ","; //$NON-NLS-1$
	/**
	 * "".
	 */
	protected static final String EMPTY = "";
	/**
	 * ' '.
	 */
	protected static final String SPACE = " "; //$NON-NLS-1$
	/**
	 * "STEPLIB".
	 */
	protected static final String STEPLIB = "STEPLIB"; //$NON-NLS-1$

	/**
	 * "TMPSLY0".
	 */
	protected static final String STEPLIB0 = "TMPSLY0"; //$NON-NLS-1$

	/**
	 * "@stepLib@".
	 */
	protected static final String STEPLIB_ENV = "@stepLib@";//$NON-NLS-1$

	/**
	 * "TASKLIB".
	 */
	protected static final String TASKLIB = "TASKLIB"; //$NON-NLS-1$

	/**
	 * "TMPSLY".
	 */
	protected static final String TEMP_STEPLIB = "TMPSLY"; //$NON-NLS-1$

	/**
	 * "alloc dd(%1$s) dsn(%2$s) shr"
	 */
	protected static final String CMD_ALLOCD = "alloc dd(%1$s) dsn(%2$s) shr"; //$NON-NLS-1$

	/**
	 * "alloc dd(%1$s) path('%2$s')"
	 */
	protected static final String CMD_ALLOCP = "alloc dd(%1$s) path('%2$s')"; //$NON-NLS-1$

	/**
	 * "concat ddlist(%s)"
	 */
	protected static final String CMD_CONCAT = "concat ddlist(%s)"; //$NON-NLS-1$

	/**
	 * "concat ddlist(%s) permc"
	 */
	protected static final String CMD_CONCATP = "concat ddlist(%s) permc"; //$NON-NLS-1$

	/**
	 * Initial size of an array list containing allocation information.
	 */
	protected static final int INITIAL_SIZE = 4;

	/**
	 * Debugger instance.
	 */
	protected final IDebugger dbg;

	/**
	 * Simple name.
	 */
	protected final String simpleName;

	/**
	 * Flag for "STEPLIB" allocated means "STEPLIB" should be allocated
	 * concatenating "steplib0"..."steplibN".
	 */
	private boolean steplib;

	/**
	 * Dataset/file allocated with a task.
	 */
	private String dd;

	/**
	 * Property's name.
	 */
	private String ifProp;

	/**
	 * Property's name.
	 */
	private String unless;

	/**
	 * Instantiates an empty instance. Needs to set 'dd' attribute should be
	 * used by the containing task before it can be used.
	 * @param project The 'project' instance.
	 */
	public AbstractDD(final Project project) {
		// dbg is bound to the task running on the constructing thread, so instances should be
		// created on the build thread that uses them.
		super();
        setProject(project);
		dbg = new DebuggerAnt(project.getThreadTask(Thread.currentThread()));
		simpleName = getClass().getSimpleName();
	}

	/**
	 * Allocates 'dd' attribute.
	 * @param task
	 *            a Task instance
	 * @return an "information" instance about allocated information. Full path
	 *         to the file that has been allocated, regardless if the allocation
	 *         was created.
	 * @throws BuildException
	 *             in case of a problem.
	 */
	public abstract AllocInfo allocate(final Task task)
			throws BuildException;

	/**
	 * Gets the list of parts that are allocated depending on the allocation
	 * type.
	 * @param task
	 *            a Task instance
	 * @return the list of allocations that has been actually created.
	 * @throws BuildException
	 *             if a failure has been encountered in free this element.
	 */
	public abstract List<AllocInfo> getAllocInfoList(final Task task)
			throws BuildException;

	/**
	 * Gets the list of parts that are allocated depending on the allocation
	 * type.
	 * @param task
	 *            a Task instance
	 * @param allocate
	 *            <code>true</code> if DD allocation should be initiated if not
	 *            yet allocated.
	 * @return the list of allocations that has been actually created.
	 * @throws BuildException
	 *             if a failure has been encountered in free this element.
	 */
	public abstract List<AllocInfo> getAllocInfoList(final Task task,
			final boolean allocate) throws BuildException;

	/**
	 * Frees this instance.
	 * @param task
	 *            a Task instance
	 * @throws BuildException
	 *             if a failure has been encountered in freeing this element.
	 */
	public abstract void free(final Task task) throws BuildException;

	/**
	 * Allocate a DD for use with Groovy and other tools that do not directly
	 * support the STEPLIB concept.
	 * @param task
	 *            Context of the task allocating the STEPLIB
	 * @param dd
	 *            the DD name to be allocated, normally STEPLIB or TASKLIB
	 */
	public final void allocateSteplib(final Task task, final String dd) {
		// cache
		final String mnm = dbg.isOn() ? new Mnm() {
		}.get() : null;

		// The check below uses the dd parameter, not the field. Only a TASKLIB request builds the
		// concatenation, and the steplib flag stops a second build until freeSteplib runs.
		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, mnm);
		}

		// only TASKLIB gets the STEPLIB concatenation, and only once
		if (!steplib && dd.equals(TASKLIB)) {
			// STEPLIB is read from the process environment as a colon-separated dataset list. The
			// literal @stepLib@ is treated as unset.
			String steplibList = System.getenv(STEPLIB);

			// replacing every whitespace with nothing
			if (steplibList != null) {
				steplibList = steplibList.replaceAll("\\s", ""); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// nothing to do if the string is null or empty or @steplib@
			if (steplibList != null && steplibList.length() > 0
					&& !steplibList.equals(STEPLIB_ENV)) {
				// now we split the list into single dsns
				final String[] steplibDsn = steplibList.split(COLON);

				// the dd's that will be concatenated into STEPLIB
				String ddList = EMPTY;

				// a comma to separate dd's
				String separator = EMPTY;

				// how many steplib's
				int count = 0;

				// For example, STEPLIB="A.LOAD:B.LOAD" allocates TMPSLY0 to A.LOAD and TMPSLY1 to
				// B.LOAD. It then issues "concat ddlist(TMPSLY0,TMPSLY1) permc" and finally
				// "concat ddlist(TASKLIB,TMPSLY0)".
				for (int i = 0; i < steplibDsn.length; i++) {
					// temporary dd name for this steplib dataset
					final String steplibDd = TEMP_STEPLIB + i;

					// COMMAND1: allocating a dataset
					final String cmdAlloc = String
									.format(CMD_ALLOCD, steplibDd, steplibDsn[i]);

					// do the allocation
					ZOS.bpxwdyn(task, cmdAlloc,
										SubProcessManager.getSubProcessMacroExec(task));

					// adding dd name for COMMAND2
					ddList = ddList + separator + steplibDd;

					// The separator becomes a comma only after the first name, so the list has no
					// leading comma.
					separator = COMMA;

					count++;
				}

				// checking if more than one dataset was allocated, then concatenate
				// them into one
				if (count > 1) {
					// command for concatenation
					final String cmdConcat = String.format(CMD_CONCATP, ddList);
					// do the concatenation
					ZOS.bpxwdyn(task, cmdConcat,
										SubProcessManager.getSubProcessMacroExec(task));
				}

				// checking if at least one was allocated, then points STEPLIB to
				// it
				if (count > 0) {
					// command for concatenation
					final String cmdConcat = String.format(CMD_CONCAT, dd + COMMA
							+ STEPLIB0);
					// do the concatenation
					ZOS.bpxwdyn(task, cmdConcat,
										SubProcessManager.getSubProcessMacroExec(task));
					// The flag is set only once TASKLIB has actually been concatenated, so
					// freeSteplib frees nothing when STEPLIB was empty.
					steplib = true;
				}
			}
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, mnm, LogString.valueOf(steplib));
		}
	}

	/**
	 * Frees 'steplib'.
	 * @param task
	 *            a Task instance
	 */
	public final void freeSteplib(final Task task) {
		// Only TMPSLY0 is freed: the permanent concatenation carries the first DD name of its
		// list.
		if (steplib) {
			free(task, STEPLIB0);

			steplib = false;
		}
	}

	/**
	 * Free the DD.
	 * @param task
	 *            a Task instance
	 * @param dd
	 *            the DD name to free
	 */
	protected final void free(final Task task, final String dd) {
		// Both checked z/OS exceptions are rethrown as BuildException so callers only deal with
		// Ant's exception type.
		try {
			ZOS.free(task, dd, SubProcessManager.getSubProcessMacroExec(task));
		} catch (final ZFileException e) {
			throw new BuildException(e);
		} catch (final RcException e) {
			throw new BuildException(e);
		}
	}

	/**
	 * Returns the flag for "STEPLIB" allocated.
	 * @return "STEPLIB" allocated
	 */
	protected final boolean isSteplib() {
		return steplib;
	}

	/**
	 * Returns the name of the dataset/file allocated with a task.
	 */
	public final String getDd() {
		return dd;
	}

	/**
	 * DD needs to be set with a file/dataset name. Can be called by a subclass.
	 * @param dd
	 *            the dd to set
	 */
	public final void setDd(final String dd) {
		this.dd = dd;

		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName, new Mnm() {
			}.get(), LogString.valueOf(dd));
		}
	}

	/**
	 * Returns the property's name.
	 */
	public String getIf() {
		return ifProp;
	}

	/**
	 * Property should be set as a condition for allocation. Can be called by
	 * subclass or by one of its parents. If property is not set, allocation
	 * will not happen.
	 * @param ifProp
	 *            the name of the property
	 */
	public void setIf(final String ifProp) {
		this.ifProp = ifProp;

		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName, new Mnm() {
			}.get(), LogString.valueOf(ifProp));
		}
	}

	/**
	 * Returns the property's name.
	 */
	public String getUnless() {
		return unless;
	}

	/**
	 * Property should be set as a condition for skipping allocation. Can be
	 * called by subclass or by one of its parents. If property is set,
	 * allocation will not happen.
	 * @param unless
	 *            the name of the property
	 */
	public void setUnless(final String unless) {
		this.unless = unless;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName, new Mnm() {
			}.get(), LogString.valueOf(unless));
		}
	}
}
