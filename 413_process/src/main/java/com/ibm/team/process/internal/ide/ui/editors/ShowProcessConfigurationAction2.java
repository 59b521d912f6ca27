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

/**
 * Action that asks the edit support to select and reveal the selected development line or
 * iteration. It does this by passing the chain of proxies that leads to that item.
 */
public class ShowProcessConfigurationAction2 extends ProcessModelAction2 {

    private final IProcessConfigurationEditSupport fEditSupport;

    public ShowProcessConfigurationAction2(TreeViewer treeViewer, IIterationStructureWorkingCopyProvider workingCopyProvider, IProcessConfigurationEditSupport editSupport) {
		super(Messages.ShowProcessConfigurationAction2_0, treeViewer, workingCopyProvider);
		fEditSupport= editSupport;
		setImageFile("icons/obj16/processspec_obj.gif"); //$NON-NLS-1$
		setToolTipText(Messages.ShowProcessConfigurationAction2_1);
	}
	
    @Override
	public void run() {
		IProcessItem selectedItem= getSelectedItem();
		// The path is ordered from the development line proxy down to the selected iteration
		// proxy. The edit support receives it in that order.
		ArrayList proxyPath = new ArrayList();
    	IIterationStructureWorkingCopy iterationStructureWorkingCopy = getWorkingCopy();
		IIterationStructureProxy proxy = new IterationStructureWorkingCopyProxy(iterationStructureWorkingCopy);		
		if (selectedItem instanceof IDevelopmentLine) {
			proxyPath.add(proxy.getDevelopmentLineProxy((IDevelopmentLine)selectedItem));
		} else if (selectedItem instanceof IIteration){
			IIteration iteration= (IIteration)selectedItem;
			IDevelopmentLine line= iterationStructureWorkingCopy.getDevelopmentLine(iteration);			
			IDevelopmentLineProxy developmentLineProxy= proxy.getDevelopmentLineProxy(line);
			List iterationProxyPath = new ArrayList();
			List iterationPath = ProcessModelUtilities.computeIterationPath(iteration, iterationStructureWorkingCopy);
			// The line proxy is added only if every iteration on the path was matched, so a
			// partial path is never passed on.
			if (constructIterationProxyPath(iterationProxyPath, iterationPath, developmentLineProxy.getIterations())) {
				proxyPath.add(developmentLineProxy);
				proxyPath.addAll(iterationProxyPath);
			}
		}
		// Any other selection type, or an iteration that could not be matched, leaves the path
		// empty, and nothing is revealed.
		if (!proxyPath.isEmpty()) {
			fEditSupport.selectAndReveal(proxyPath);			
		}

	}
	
	/**
	 * recursively construct a path of iteration proxies to represent the given iterationPath
	 * @param proxyPath  list to contain proxies
	 * @param iterationPath path of iterations to determine what proxies should be contained in proxyPath
	 * @param iterations an array of proxy iterations
	 * @return true if able to construct the proxy path based on iterations; 
	 * false if unable to find the element from iterationPath as a proxy in the iterations list.
	 */
	private boolean constructIterationProxyPath(List proxyPath, List iterationPath, IIterationProxy[] iterations) {
		if (iterationPath == null || iterationPath.isEmpty()) {
			return true;
		}
		// A path that still has entries but has no proxies left to search cannot be matched.
		if (iterations == null || iterations.length <= 0) return false;
		// This removes the head of iterationPath, so the caller's list is consumed as matching
		// proceeds. Each call matches one level by id. For example, the path [release, sprint]
		// matches release among the top-level proxies, then sprint among the children of release.
		IIteration wanted = (IIteration)iterationPath.remove(0);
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
