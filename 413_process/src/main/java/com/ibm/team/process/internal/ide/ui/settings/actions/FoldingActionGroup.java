/*
 * Builds the editor's code-folding actions and keeps their enabled and checked state in step with
 * the viewer's projection mode. The constructor creates a toggle plus expand, expand-all, collapse
 * and collapse-all actions and registers each on the editor under a fixed id, but only when the
 * viewer supports projection. The projection listener and updateActionBars both lead to update,
 * which refreshes each action. After dispose detaches the listener and clears the viewer, update
 * does nothing.
 */
package com.ibm.team.process.internal.ide.ui.settings.actions;

import com.ibm.team.process.internal.ide.ui.settings.AbstractProcessSourceEditor;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.projection.IProjectionListener;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.texteditor.TextOperationAction;

public class FoldingActionGroup extends ActionGroup {

	private ProjectionViewer fViewer;

	private FoldingToggleAction fToggle;
	private TextOperationAction fCollapseAll;
	private TextOperationAction fCollapse;
	private TextOperationAction fExpandAll;
	private TextOperationAction fExpand;

	private IProjectionListener fProjectionListener;

	public FoldingActionGroup(AbstractProcessSourceEditor editor, ITextViewer viewer) {
		// Any other viewer leaves fViewer and every action null, and isEnabled then keeps update
		// and dispose from touching them.
		if (viewer instanceof ProjectionViewer) {
			fViewer = (ProjectionViewer) viewer;
			fProjectionListener = new IProjectionListener() {
				public void projectionEnabled() {
					update();
				}
				public void projectionDisabled() {
					update();
				}
			};
			fViewer.addProjectionListener(fProjectionListener);

			fToggle = new FoldingToggleAction(editor);
			editor.setAction("FoldingToggle", fToggle); //$NON-NLS-1$

			// Each text operation action reads its texts from the constructed bundle under the
			// given key prefix, and the final true lets it run on read-only editors.
			fExpand = new TextOperationAction(ProcessEditorActionMessages.getConstructedResourceBundle(), "Projection.Expand.", editor, ProjectionViewer.EXPAND, true); //$NON-NLS-1$
			fExpand.setActionDefinitionId("org.eclipse.ui.edit.text.folding.expand"); //$NON-NLS-1$
			editor.setAction("FoldingExpand", fExpand); //$NON-NLS-1$

			fExpandAll = new TextOperationAction(ProcessEditorActionMessages.getConstructedResourceBundle(), "Projection.ExpandAll.", editor, ProjectionViewer.EXPAND_ALL, true); //$NON-NLS-1$
			fExpandAll.setActionDefinitionId("org.eclipse.ui.edit.text.folding.expand_all"); //$NON-NLS-1$
			editor.setAction("FoldingExpandAll", fExpandAll); //$NON-NLS-1$

			fCollapse = new TextOperationAction(ProcessEditorActionMessages.getConstructedResourceBundle(), "Projection.Collapse.", editor, ProjectionViewer.COLLAPSE, true); //$NON-NLS-1$
			fCollapse.setActionDefinitionId("org.eclipse.ui.edit.text.folding.collapse"); //$NON-NLS-1$
			editor.setAction("FoldingCollapse", fCollapse); //$NON-NLS-1$

			fCollapseAll = new TextOperationAction(ProcessEditorActionMessages.getConstructedResourceBundle(), "Projection.CollapseAll.", editor, ProjectionViewer.COLLAPSE_ALL, true); //$NON-NLS-1$
			fCollapseAll.setActionDefinitionId("org.eclipse.ui.edit.text.folding.collapse_all"); //$NON-NLS-1$
			editor.setAction("FoldingCollapseAll", fCollapseAll); //$NON-NLS-1$
		}
	}

	/**
	 * True from construction with a projection viewer until dispose.
	 */
	private boolean isEnabled() {
		return null != fViewer;
	}

	/*
	 * @see org.eclipse.ui.actions.ActionGroup#dispose()
	 */
	public void dispose() {
		if (isEnabled()) {
			fViewer.removeProjectionListener(fProjectionListener);
			// Clearing the viewer turns later update calls, and a second dispose, into no-ops.
			fViewer= null;
		}
		super.dispose();
	}

	protected void update() {
		if (isEnabled()) {
			fToggle.update();
			// The toggle shows as checked whenever the viewer is in projection mode.
			fToggle.setChecked(fViewer.isProjectionMode());
			fExpand.update();
			fExpandAll.update();
			fCollapse.update();
			fCollapseAll.update();
		}
	}

	public void updateActionBars() {
		update();
	}
}
