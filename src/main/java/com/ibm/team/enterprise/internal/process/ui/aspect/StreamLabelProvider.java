/*
 * Labels SCM workspaces for list viewers, showing the name and, when present, the description.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.jface.viewers.LabelProvider;

public class StreamLabelProvider extends LabelProvider {
	
	@Override
	public String getText(Object element) {
		if (element instanceof IWorkspace) {	
			IWorkspace workspace = (IWorkspace) element;
			StringBuilder buffer = new StringBuilder();
			if (workspace != null) {
				buffer.append(workspace.getName());
				// An empty or null description adds nothing; otherwise a workspace named A with
				// description B shows as "A (B)".
				if (workspace.getDescription() != null && workspace.getDescription().length() > 0)
					buffer.append(new StringBuilder(" (").append(workspace.getDescription()).append(")")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return buffer.toString();
		}
		else {
			return super.getText(element);	
		}
	}
}
