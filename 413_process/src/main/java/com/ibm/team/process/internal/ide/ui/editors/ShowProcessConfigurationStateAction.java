/*
 * Maps the tree's selected development line or iteration state onto matching proxies in an
 * iteration-structure proxy built from the state model handle, then asks the edit support to
 * select and reveal that proxy path. A development line is matched by id directly. An iteration is
 * first expanded into its chain from development line down to itself. The line is then matched,
 * and each iteration in turn is matched by id among the child proxies of the one before it. If any
 * step fails to match, the path stays empty and nothing is revealed.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLineState;
import com.ibm.team.process.common.IIterationState;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.editors.form.IDevelopmentLineProxy;
import com.ibm.team.process.internal.ide.ui.editors.form.IIterationProxy;
import com.ibm.team.process.internal.ide.ui.editors.form.IIterationStructureProxy;
import com.ibm.team.process.internal.ide.ui.editors.form.ProcessStateModelIterationStructureProxy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

public class ShowProcessConfigurationStateAction extends ProcessSourceAction {
	private final IProcessConfigurationEditSupport fEditSupport;
	
	public ShowProcessConfigurationStateAction(TreeViewer viewer, IProcessModelProvider editorModelProvider, IProcessConfigurationEditSupport editSupport) {
		super(Messages.ShowProcessConfigurationStateAction_0, viewer, editorModelProvider);
		fEditSupport = editSupport;
		setImageFile("icons/obj16/processspec_obj.gif"); //$NON-NLS-1$
		setToolTipText(Messages.ShowProcessConfigurationStateAction_1);
	}
	
	public void run() {
		final AbstractElement element = getSelectedElement();
		final List proxyPath = new ArrayList();
		final IIterationStructureProxy proxy = new ProcessStateModelIterationStructureProxy(getStateModelHandle());
		
		if (element instanceof IDevelopmentLineState) {
			final IDevelopmentLineState line = (IDevelopmentLineState) element;
			final IDevelopmentLineProxy lineProxy = findDevelopmentLine(line, proxy);
			if (lineProxy != null)
				proxyPath.add(lineProxy);
		}
		else if (element instanceof IIterationState) {
			final IIterationState iteration = (IIterationState) element;
			final List iterationProxyPath = new ArrayList();
			final List iterationPath = computeIterationsPath(iteration);
			// computeIterationsPath puts the development line at index 0, so removing it leaves
			// only iterations ordered root first, which is what constructIterationProxyPath
			// consumes.
			final IDevelopmentLineState line = (IDevelopmentLineState) iterationPath.remove(0);
			final IDevelopmentLineProxy lineProxy = findDevelopmentLine(line, proxy);
			if (lineProxy != null) {
				// The line proxy is added only after the whole iteration chain matched, so a
				// partial path is never revealed; iterationProxyPath may hold partial matches on
				// failure but is then discarded.
				if (constructIterationProxyPath(iterationProxyPath, iterationPath, lineProxy.getIterations())) {
					proxyPath.add(lineProxy);
					proxyPath.addAll(iterationProxyPath);
				}
			}
		}
		if (!proxyPath.isEmpty()) {
			fEditSupport.selectAndReveal(proxyPath);
		}
	}
	
	/**
	 * Linear search by id equality over the structure's development lines; returns null when no
	 * proxy has the line's id.
	 */
	private IDevelopmentLineProxy findDevelopmentLine(IDevelopmentLineState line, IIterationStructureProxy iterationStructure) {
		final IDevelopmentLineProxy[] developmentLines = iterationStructure.getDevelopmentLines();
		for (int i = 0; i < developmentLines.length; i++) {
			if (line.getId().equals(developmentLines[i].getId()))
				return developmentLines[i];
		}
		return null;
	}
	/**
	 * Walks up the parent chain, inserting each state at index 0, then prepends the development
	 * line of the topmost iteration; e.g. iteration C under B under A yields [line, A, B, C]. A
	 * null iteration yields an empty list.
	 */
	private List computeIterationsPath(IIterationState iteration) {
		final List path = new ArrayList();
		IIterationState state;
		if (iteration != null) {
			state = iteration;
			while (state != null) {
				path.add(0, state);
				state = state.getParentIteration();
			}
			state = (IIterationState)path.get(0);
			path.add(0, state.getDevelopmentLine());
		}
		return path;
	}
	/**
	 * Recursive and destructive: it removes the first entry of iterationPath on each call and
	 * appends the matching proxy to proxyPath. It returns true once iterationPath is exhausted. It
	 * returns false when there are no candidate proxies left or no id matches, even though earlier
	 * matches remain in proxyPath.
	 */
	private boolean constructIterationProxyPath(List proxyPath, List iterationPath, IIterationProxy[] iterations) {
		if (iterationPath == null || iterationPath.isEmpty())
			return true;
		if (iterations == null || iterations.length == 0)
			return false;
		final IIterationState wanted = (IIterationState) iterationPath.remove(0);
		for (int i = 0; i < iterations.length; i++) {
			final IIterationProxy iterationProxy = iterations[i];
			if (wanted.getId().equals(iterationProxy.getId())) {
				proxyPath.add(iterationProxy);
				return constructIterationProxyPath(proxyPath, iterationPath, iterationProxy.getChildIterations());
			}
		}
		return false;
	}
}
