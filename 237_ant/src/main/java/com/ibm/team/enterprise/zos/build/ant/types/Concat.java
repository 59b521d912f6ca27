package com.ibm.team.enterprise.zos.build.ant.types;

import com.ibm.jzos.RcException;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.zos.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.SubProcessManager;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.ZOS;
import com.ibm.teamz.build.ant.zos.utils.AllocInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * A datatype containing DD names that should be allocated and concatenated.
 */
public class Concat extends AbstractDD {

	/**
	 * Dataset/file allocations.
	 */
	private final ArrayList<Alloc> allocs = new ArrayList<Alloc>(
			AbstractDD.INITIAL_SIZE);

	/**
	 * Instantiates an empty instance. Needs to set 'dd' attribute should be
	 * used by the containing task before it can be used.
	 * @param project The 'project' instance.
	 */
	public Concat(final Project project) {
		// The dd attribute must be set before allocate, free or getAllocInfoList, or they throw.
		super(project);
	}

	/**
	 * Adding an 'alloc' nested element.
	 * @param alloc
	 *            an 'alloc' nested element
	 */
	public void addAlloc(final Alloc alloc) {
		allocs.add(alloc);

		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName, new Mnm() {
			}.get(), LogString.valueOf(allocs));
		}
	}

	/**
	 * Returns a list of allocations.
	 * @return allocations
	 */
	public List<Alloc> getAllocs() {
		return allocs;
	}

	/**
	 * Allocates 'dd' attribute.
	 * @param task
	 *            a Task instance
	 * @return an "information" instance about allocated information. Full path
	 *         to the file that has been allocated.
	 * @throws BuildException
	 *             in case of a problem.
	 */
	public AllocInfo allocate(final Task task) throws BuildException {
		// cache
		final String mnm = dbg.isOn() ? new Mnm() {
		}.get() : null;

		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, mnm);
		}

		// check if dd is set
		if (getDd() == null) {
			throw new BuildException(Messages.DD_ATTRIBUTE_MUST_BE_SET);
		}

		// start with dd attribute
		String ddlist = getDd();

		// count allocations
		int allocations = 1;

		// looping over allocation and getting dd of each "alloc" and adding it
		// to ddlist
		for (final Alloc alloc : allocs) {
			// Every nested alloc is allocated first, even one that later reports itself skipped.
			alloc.allocate(task);

			// getDd should return a dd name
			final String dd = alloc.getDd();

			// Each nested alloc must have a dd name, or the equals call fails. An alloc that
			// reuses the concat's own dd is allocated but not listed twice.
			if (!alloc.isSkipped() && !dd.equals(getDd())) {
				// adding commma separated list of "dd#"
				ddlist = ddlist + COMMA + dd;
				allocations++;
			}
		}

		// checking if anything allocated
		if (allocations > 1) {
			final String cmd = String.format(CMD_CONCAT, ddlist);

			// perform concatenation
			ZOS.bpxwdyn(task, cmd,
								SubProcessManager.getSubProcessMacroExec(task));
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, mnm, LogString.valueOf(getDd()),
								LogString.valueOf(allocations));
		}

		// The result names the concat dd even when nothing was concatenated.
		return new AllocInfo(getDd());
	}

	/**
	 * Frees this instance.
	 * @param task
	 *            a Task instance
	 * @throws BuildException
	 *             if a failure has been encountered in freeing this element.
	 */
	public void free(final Task task) throws BuildException {
		// cache
		final String mnm = dbg.isOn() ? new Mnm() {
		}.get() : null;

		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, mnm);
		}

		if (getDd() == null) {
			throw new BuildException(Messages.DD_ATTRIBUTE_MUST_BE_SET);
		}

		// free allocations
		for (final Alloc alloc : allocs) {
			// Only the nested allocations are freed; the concatenation itself is not freed
			// separately.
			alloc.free(task);
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, mnm, LogString.valueOf(getDd()),
								LogString.valueOf(allocs));
		}
	}

	/**
	 * Gets the list of parts that are allocated depending on the allocation
	 * type.
	 * @param task
	 *            a Task instance
	 * @return the list of allocations that has been actually created.
	 * @throws BuildException
	 *             if a failure has been encountered in free this element.
	 * @throws RcException
	 */
	public List<AllocInfo> getAllocInfoList(final Task task)
			throws BuildException, RcException {
		// The one-argument form always allows allocation.
		return getAllocInfoList(task, true);
	}

	/**
	 * Gets the list of parts that are allocated depending on the allocation
	 * type.
	 * @param task
	 *            a Task instance
	 * @return the list of allocations that has been actually created.
	 * @throws BuildException
	 *             if a failure has been encountered in free this element.
	 * @throws RcException
	 */
	public List<AllocInfo> getAllocInfoList(final Task task,
			final boolean allocate)
			throws BuildException, RcException {
		// cache
		final String mnm = dbg.isOn() ? new Mnm() {
		}.get() : null;

		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, mnm);
		}

		// start building the list of dd's
		String ddlist = getDd();

		if (ddlist == null) {
			throw new BuildException(Messages.DD_ATTRIBUTE_MUST_BE_SET);
		}

		// count all allocations
		int allocations = 1;

		// preparing a list to return
		final ArrayList<AllocInfo> result = new ArrayList<AllocInfo>(1);

		// iterating over all allocations
		for (final Alloc alloc : allocs) {
			final String dd = alloc.getDd();

			// When allocate is true, this call may allocate the nested DD as a side effect.
			final List<AllocInfo> allocatedDD =
					alloc.getAllocInfoList(task, allocate);

			// A skipped alloc, or one that returns no entries, adds nothing to the concat list or
			// the result.
			if (!alloc.isSkipped() && !allocatedDD.isEmpty()) {
				if (!dd.equals(getDd())) {
					// adding commma separated list of "dd#"
					ddlist = ddlist + COMMA + dd;
					allocations++;
				}

				result.addAll(allocatedDD);
			}
		}

		// checking if anything allocated
		if (allocations > 1) {
			final String cmd = String.format(CMD_CONCAT, ddlist);

			// The concat command is only recorded, not run, as a trailing entry with only the
			// command set. It comes after all the nested entries so it is applied last.
			result.add(new AllocInfo(null, null, null, cmd, null));
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, mnm, LogString.valueOf(getDd()),
								LogString.valueOf(result));
		}

		return result;
	}

}
