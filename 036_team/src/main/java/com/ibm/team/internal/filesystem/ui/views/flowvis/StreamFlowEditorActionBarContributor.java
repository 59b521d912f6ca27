/*
 * Adds four toolbar buttons that re-lay out the active stream flow editor with a tree, horizontal
 * tree, spring or radial CanvasEditPart.LayoutType. Each button takes its label from Messages and
 * its icon from ZestImagePool. The buttons are created once, but they read the editor field only
 * when pressed, so they act on whichever editor setActiveEditor recorded last.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.CanvasEditPart;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorActionBarContributor;

public class StreamFlowEditorActionBarContributor extends
		EditorActionBarContributor {

	/**
	 * Null until setActiveEditor is first called; the toolbar actions read it at run time rather
	 * than capturing it.
	 */
	private StreamFlowEditor editor;

	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		toolBarManager.add(new Action(
				Messages.StreamFlowEditorActionBarContributor_0,
				ZestImagePool.TREE_LAYOUT) {
			@Override
			public void run() {
				editor.applyLayout(CanvasEditPart.LayoutType.TREE);
			}
		});
		toolBarManager.add(new Action(
				Messages.StreamFlowEditorActionBarContributor_1,
				ZestImagePool.TREE_LAYOUT_HORIZONTAL) {
			@Override
			public void run() {
				editor.applyLayout(CanvasEditPart.LayoutType.H_TREE);
			}
		});
		toolBarManager.add(new Action(
				Messages.StreamFlowEditorActionBarContributor_2,
				ZestImagePool.SPRING_LAYOUT) {
			@Override
			public void run() {
				editor.applyLayout(CanvasEditPart.LayoutType.SPRING);
			}
		});
		toolBarManager.add(new Action(
				Messages.StreamFlowEditorActionBarContributor_3,
				ZestImagePool.RADIAL_LAYOUT) {
			@Override
			public void run() {
				editor.applyLayout(CanvasEditPart.LayoutType.RADIAL);
			}
		});
	}

	@Override
	public void setActiveEditor(IEditorPart targetEditor) {
		// The cast treats every editor this contributor serves as a StreamFlowEditor; any other
		// editor type throws ClassCastException, while null is stored as is.
		this.editor = (StreamFlowEditor) targetEditor;
	}

}
