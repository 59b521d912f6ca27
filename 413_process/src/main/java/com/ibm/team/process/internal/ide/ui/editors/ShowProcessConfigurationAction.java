/*
 * Reveals the selected development line or iteration in the process configuration editor. It
 * builds a path of proxy objects that mirrors the working copy's structure and hands it to the
 * edit support. For a development line the path has one entry. For an iteration, the path is the
 * owning line's proxy followed by the iteration proxies from the top level down to the selected
 * one. If the path cannot be matched, or the item is of another type, nothing is revealed.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.common.ProcessModelUtilities;
import com.ibm.team.process.internal.ide.ui.editors.form.IDevelopmentLineProxy;
import com.ibm.team.process.internal.ide.ui.editors.form.IIterationProxy;
import com.ibm.team.process.internal.ide.ui.editors.form.IIterationStructureProxy;
import com.ibm.team.process.internal.ide.ui.editors.form.IterationStructureWorkingCopyProxy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

public class ShowProcessConfigurationAction extends ProcessIterationStructureAction {

	private final IProcessConfigurationEditSupport fEditSupport;

	public ShowProcessConfigurationAction(TreeViewer viewer,IIterationStructureWorkingCopyProvider workingCopyProvider, IProcessConfigurationEditSupport editSupport) {
		super(Messages.ShowProcessConfigurationAction_0, viewer, workingCopyProvider);
		fEditSupport = editSupport;
		setImageFile("icons/obj16/processspec_obj.gif"); //$NON-NLS-1$
		setToolTipText(Messages.ShowProcessConfigurationAction_1);
	}

	@Override
	public void run() {
		IProcessItem item = getSelectedItem();
		// The path is passed on only if it is non-empty, so any other selected item type leaves it
		// empty and the action does nothing.
		ArrayList proxyPath = new ArrayList();
		IIterationStructureWorkingCopy iterationStructureWorkingCopy = getWorkingCopy();
		IIterationStructureProxy proxy = new IterationStructureWorkingCopyProxy(iterationStructureWorkingCopy);
		if (item instanceof IDevelopmentLine) {
			IDevelopmentLine developmentLine = (IDevelopmentLine)item;
			proxyPath.add(proxy.getDevelopmentLineProxy(developmentLine));
		}
		else if (item instanceof IIteration) {
			IIteration iteration = (IIteration)item;
			IDevelopmentLine developmentLine = iterationStructureWorkingCopy.getDevelopmentLine(iteration);
			IDevelopmentLineProxy developmentLineProxy = proxy.getDevelopmentLineProxy(developmentLine);
			List iterationProxyPath = new ArrayList();
			// This list is consumed by constructIterationProxyPath, which removes its head at each
			// level.
			List iterationPath = ProcessModelUtilities.computeIterationPath(iteration, iterationStructureWorkingCopy);
			// The line proxy and the iteration proxies are added only on a full match, so a
			// partially filled iterationProxyPath never reaches selectAndReveal.
			if (constructIterationProxyPath(iterationProxyPath, iterationPath, developmentLineProxy.getIterations())) {
				proxyPath.add(developmentLineProxy);
				proxyPath.addAll(iterationProxyPath);
			}
		}
		if (!proxyPath.isEmpty()) {
			fEditSupport.selectAndReveal(proxyPath);
		}
	}
	
	/**
	 * Recursively matches iterationPath, from its first entry, against one proxy level at a time
	 * by id, adding each match to proxyPath and descending into its children. For example, with
	 * path [A, B] and top-level proxies {A, C}, A matches, then B is looked up among A's children;
	 * if it is found, proxyPath becomes [A, B] and the result is true. An exhausted path counts as
	 * success. A remaining entry with no proxies at that level, or with no id match, counts as
	 * failure.
	 */
	private boolean constructIterationProxyPath(List proxyPath, List iterationPath, IIterationProxy[] iterations) {
		if (iterationPath == null || iterationPath.isEmpty()) {
			return true;
		}
		if (iterations == null || iterations.length <=0) {
			return false;
		}
		// remove(0) consumes the head in place, so the recursive call sees only the rest of the
		// path and the caller's list is changed.
		IIteration wanted = (IIteration) iterationPath.remove(0);
		for (int i = 0; i < iterations.length; i++) {
			IIterationProxy iterationProxy = iterations[i];
			if (wanted.getId().equals(iterationProxy.getId())) {
				proxyPath.add(iterationProxy);
				return constructIterationProxyPath(proxyPath, iterationPath, iterationProxy.getChildIterations());
			}
		}
		return false;
	}
	
}
