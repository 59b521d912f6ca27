package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessItem;

import java.util.Date;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;

/**
 * Create new iteration action.
 * 
 */
public class CreateNewIterationAction extends ProcessIterationStructureAction {

	/**
	 * Create a new create new iteration action.
	 * 
	 * @param treeViewer the tree viewer
	 * @param workingCopyProvider the working copy provider
	 */
	public CreateNewIterationAction(TreeViewer treeViewer, IIterationStructureWorkingCopyProvider workingCopyProvider) {
		super(Messages.CreateNewIterationAction_0, treeViewer, workingCopyProvider);
		setToolTipText(Messages.CreateNewIterationAction_1);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		// The selected item becomes the parent of the new iteration; the initial id and name
		// suggested in the dialog are unique only among its existing children.
		IProcessItem selection = getSelectedItem();
		String initialName = computeInitialName(selection);
		String initialIdentifier = computeInitialId(selection);
		IterationPropertiesDialog dialog = new IterationPropertiesDialog(getShell(), Messages.CreateNewIterationAction_2, initialIdentifier, initialName, "com.ibm.team.process.ide.ui.csh_create_iteration" );  //$NON-NLS-1$
		dialog.showMessage(Messages.CreateNewIterationAction_5);
		dialog.showDates(new Date(), null);
		dialog.showToggle(Messages.CreateNewIterationAction_6, true);
		dialog.setIterationsWorkingCopy(getWorkingCopy());
	
		if (dialog.open() == Window.OK) {
			String identifier = dialog.getIdentifier();
			// After trimming, a null or blank identifier creates nothing, even when the dialog was
			// closed with OK.
			identifier = (identifier != null) ? identifier.trim() : null; 
			if (identifier != null && identifier.trim().length() > 0) {
				String name = dialog.getName();
				name = (name != null) ? name.trim() : null; 
				// A blank name falls back to the trimmed identifier, so the iteration always gets
				// a non-empty name.
				if (name == null || name.trim().length() == 0) {
					name = identifier;
				}
				IIteration iteration = getWorkingCopy().createIteration(selection, dialog.getIterationType(),identifier, name, dialog.getStartDate(), dialog.getEndDate(), dialog.getToggleState());			
				selectAndReveal(iteration);
			}
		}
	}
	
	/**
	 * Compute the initial name to use. This is a name that doesn't conflict with any siblings.
	 * 
	 * @param selection the parent of the iteration to be created
	 * @return the initial name
	 */
	private String computeInitialName(IProcessItem selection) {
		String initialName = Messages.CreateNewIterationAction_4;
		String name = initialName;
		IIteration[] iterations;
		IIterationStructureWorkingCopy workingCopy = getWorkingCopy();
		if (selection instanceof IDevelopmentLine) {
			iterations = workingCopy.getIterations((IDevelopmentLine) selection);
		} else if (selection instanceof IIteration) {
			iterations = workingCopy.getChildIterations((IIterationHandle) selection);
		} else {
			// A parent that is neither a development line nor an iteration has no siblings to
			// check, so the base name is returned unchanged.
			return initialName;
		}
		int uniquifier = 1;
		// The base name is tried first, then numbered variants from 1 upward. If the base and
		// variant 1 are taken, variant 2 is returned. The loop ends because the sibling array is
		// finite.
		while (containsName(name, iterations)) {
			name = NLS.bind(Messages.CreateNewIterationAction_3, Integer.valueOf(uniquifier++));
		}
		return name;
	}

	/**
	 * Whether names that occur in iterations includes the supplied name.
	 * 
	 * @param name name to check for
	 * @param iterations array of iterations with names to check
	 * @return true of the name occurs
	 */
	private boolean containsName(String name, IIteration[] iterations) {
		for (int i = 0; i < iterations.length; i++) {
			// Siblings with a null name never match.
			if (name.equals(iterations[i].getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compute the initial id to use. This is an id that doesn't conflict with any siblings.
	 * 
	 * @param selection the parent of the iteration to be created
	 * @return the initial id
	 */
	private String computeInitialId(IProcessItem selection) {
		String initialId = Messages.CreateNewIterationAction_7;
		String id = initialId;
		IIteration[] iterations;
		IIterationStructureWorkingCopy workingCopy = getWorkingCopy();
		if (selection instanceof IDevelopmentLine) {
			iterations = workingCopy.getIterations((IDevelopmentLine) selection);
		} else if (selection instanceof IIteration) {
			iterations = workingCopy.getChildIterations((IIterationHandle) selection);
		} else {
			return initialId;
		}
		int uniquifier = 1;
		// Uses the same numbering scheme as computeInitialName, applied to sibling ids.
		while (containsId(id, iterations)) {
			id = NLS.bind(Messages.CreateNewIterationAction_8, Integer.valueOf(uniquifier++));
		}
		return id;
	}

	/**
	 * Whether id's that occur in iterations includes the supplied id.
	 * 
	 * @param id id to check for
	 * @param iterations array of iterations with name's to check
	 * @return true of the id occurs
	 */
	private boolean containsId(String id, IIteration[] iterations) {
		for (int i = 0; i < iterations.length; i++) {
			if (id.equals(iterations[i].getId())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void selectedItemsChanged(IProcessItem[] items) {
		// Enabled only for exactly one selected, non-archived item, because that item becomes the
		// parent.
		setEnabled(items.length == 1 && !isArchived(items));
	}
	
}
