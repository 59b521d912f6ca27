/*
 * Labels a three-column table of orchestrator actions: the action, then its first and second
 * argument. Only the COPY action fills the argument columns, each with a data set icon and the
 * argument's name. Other actions show just their label in column 0, and missing actions or
 * arguments leave cells null.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.enterprise.smpe.common.IOrchestratorAction;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class OrchestratorActionLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {

		if (element instanceof IOrchestratorAction) {
			IOrchestratorAction action = (IOrchestratorAction)element;

			switch(columnIndex) {
			case 0: /* Column: Orchestrator Action */
				// The nested switch lists only COPY, so any other action falls through to break
				// and gets no image.
				if (action.hasAction()) {
					switch(action.getAction()) {
					case COPY:
						return SmpeUIPlugin.getImage("icons/obj16/copy_obj.gif"); //$NON-NLS-1$
					}
				}
				break;

			case 1: /* Column: Orchestrator Action - Argument 1 */
				if (action.hasAction()) {
					switch(action.getAction()) {
					case COPY:
						if (action.hasArgument1()) {
							return SmpeUIPlugin.getImage("icons/obj16/dsdef_obj.gif"); //$NON-NLS-1$
						}
					}
				}
				break;

			case 2: /* Column: Orchestrator Action - Argument 2 */
				if (action.hasAction()) {
					switch(action.getAction()) {
					case COPY:
						if (action.hasArgument2()) {
							return SmpeUIPlugin.getImage("icons/obj16/dsdef_obj.gif"); //$NON-NLS-1$
						}
					}
				}
				break;
			}
		}

		return null;
	}

	public String getColumnText(Object element, int columnIndex) {

		if (element instanceof IOrchestratorAction) {
			IOrchestratorAction action = (IOrchestratorAction)element;

			switch(columnIndex) {
			case 0: /* Column: Orchestrator Action */
				if (action.hasAction()) {
					// Column 0 text comes from the action's own label for every action kind,
					// unlike the image, which only COPY gets.
					return action.getAction().getLabel();
				}
				break;

			case 1: /* Column: Orchestrator Action - Argument 1 */
				if (action.hasAction()) {
					switch(action.getAction()) {
					case COPY:
						if (action.hasArgument1()) {
							// For COPY each argument is expected to be an IResourceDefinition; the
							// cast fails otherwise.
							return ((IResourceDefinition)action.getArgument1()).getName();
						}
					}
				}
				break;

			case 2: /* Column: Orchestrator Action - Argument 2 */
				if (action.hasAction()) {
					switch(action.getAction()) {
					case COPY:
						if (action.hasArgument2()) {
							return ((IResourceDefinition)action.getArgument2()).getName();
						}
					}
				}
				break;
			}
		}

		// Reached for elements that are not actions, for columns beyond 2, and for every case that
		// broke out above.
		return null;
	}
}
