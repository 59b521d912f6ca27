/*
 * Object action that copies a link to the selected iteration plan to the clipboard, both as the
 * plain URL and as an HTML anchor whose text is the plan name. selectionChanged records the plan
 * and setActivePart records the workbench part; run needs both. run builds the item location from
 * the repository's public URI root, falling back to the repository URI when that root is null.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.util.Html;
import com.ibm.team.foundation.rcp.ui.internal.util.Utils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class CopyIterationPlanURLAction implements IObjectActionDelegate {
	private IWorkbenchPart fWorkbenchPart;
	private IIterationPlanRecord fCurrentIterationPlan;
	
	public void run(IAction action) {
		// Does nothing until a plan has been selected.
		if (fCurrentIterationPlan == null) {
			return;
		}
		ITeamRepository teamRepository = PlanningClientPlugin.getTeamRepository(fCurrentIterationPlan);
		// The public URI root is preferred, so the copied link uses the public address when one is
		// set.
		String repositoryURI = teamRepository.publicUriRoot();
		if (repositoryURI == null) {
			repositoryURI = teamRepository.getRepositoryURI();
		}
		Location location = Location.itemLocation(fCurrentIterationPlan, repositoryURI);
		Display display = fWorkbenchPart.getSite().getShell().getDisplay();
		Clipboard cb = new Clipboard(display);
		String name = fCurrentIterationPlan.getName();
		String url = location.toAbsoluteUri().toString();
		
		StringBuffer html = new StringBuffer();
		Html.ANCHOR.open(html, new Html.Attribute("href", url));
		Html.append(html, name);
		Html.ANCHOR.close(html);
		// The data and transfer arrays pair up by position: the raw URL goes to TextTransfer and
		// the escaped HTML to HTMLTransfer.
		cb.setContents(new Object[] {url, Utils.escapeForHTMLTransfer(html.toString())}, new Transfer[] {TextTransfer.getInstance(), HTMLTransfer.getInstance()});
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fWorkbenchPart = targetPart;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object object = ((IStructuredSelection) selection).getFirstElement();
			// Selections that are not iteration plans leave the previously stored plan and the
			// enabled state unchanged.
			if (object instanceof IIterationPlanRecord) {
				fCurrentIterationPlan = (IIterationPlanRecord) object;
				action.setEnabled(true);
			}
		}
	}
	

}
