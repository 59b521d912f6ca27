/*
 * Base for an action that works both as a JFace Action and as a workbench window action delegate.
 * Either constructor sets the text, description, tooltip and image. The delegate entry point
 * run(IAction) forwards to the subclass's run(). init stores the window so subclasses can reach it
 * through getWorkbenchWindow, which returns null until init has been called.
 */
package com.ibm.team.jface.internal;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class GlobalModelAction extends Action implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow fWorkbenchWindow;

	/**
	 * Resolves the image from the com.ibm.team.jface plug-in, with imageFilePath taken relative to
	 * that plug-in's root.
	 */
	public GlobalModelAction(String text, String description, String toolTipText, String imageFilePath) {
		this(
				text,
				description,
				toolTipText,
				AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.jface", imageFilePath)); //$NON-NLS-1$
	}

	public GlobalModelAction(String text, String description, String toolTipText, ImageDescriptor imageDescriptor) {
		setText(text);
		setDescription(description);
		setToolTipText(toolTipText);
		setImageDescriptor(imageDescriptor);
	}

	@Override
	public abstract void run();

	@Override
	public void run(IAction action) {
		run();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
		fWorkbenchWindow = window;
	}

	protected IWorkbenchWindow getWorkbenchWindow() {
		return fWorkbenchWindow;
	}

}
