package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.build.internal.ui.editors.result.compile.CompileSourceNode;
import com.ibm.team.build.internal.ui.helper.WorkspaceHelper;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Action that opens the selected compile source in the compile result view.
 * 
 *
 */
public class OpenCompileSourceActionDelegate extends ActionDelegate implements IObjectActionDelegate {

	/**
	 * Holds the last structured selection seen; a later non-structured selection leaves this value
	 * unchanged.
	 */
	private IStructuredSelection fSelection;
	private IWorkbenchPart fTargetPart;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 * 
	 * Listens to selection made. Selection is used to get link to type 
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Non-structured selections are ignored, so run keeps working on whatever was recorded
		// last.
		if (selection instanceof IStructuredSelection) {
			fSelection = (IStructuredSelection) selection;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 * 
	 * Records value of active part
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fTargetPart = targetPart;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {

		// Only the first selected element is used, so a multi-selection opens at most one editor.
		if (fSelection.getFirstElement() instanceof CompileSourceNode) {
			// get the compile source represented by the selected item in the build view
			// tree and open it in an editor for editing
			ICompileSource compileSource = ((CompileSourceNode)fSelection.getFirstElement()).getCompileSource();
			// A compile source node has no line of its own, so the editor opens at line 1.
			openCompileSource(compileSource, 1, fTargetPart.getSite().getPage());
		}

	}

	/**
	 * Get the action selection
	 * 
	 * @return fSelection
	 */
	protected IStructuredSelection getSelection() {
		return fSelection;
	}

	/**
	 * Get the active part
	 * 
	 * @return fTargetPart
	 */
	protected IWorkbenchPart getActivePart() {
		return fTargetPart;
	}

	/**
	 * Open the compile source in the workbench and specified line number.
	 * 
	 * @param compileSource, the source of the class to be opened
	 * @param lineNumber, the line number at which to open the editor
	 * @param workbenchPage, the workbench page in which to open the editor
	 */
	protected void openCompileSource(ICompileSource compileSource, int lineNumber, IWorkbenchPage workbenchPage) {

		// get the Java source file name and strip off the Java extension
		String javaFileName = compileSource.getSourceName();
		// The name is assumed to end in ".java" and five characters are cut from the end, so
		// "Foo.java" gives "Foo". A name shorter than five characters throws
		// StringIndexOutOfBoundsException.
		String javaTypeName = javaFileName.substring(0, javaFileName.length()-".java".length());

		// get the package name and generate a fully qualified type name
		String fullTypeName = new StringBuilder(String.valueOf(compileSource.getCompilePackage().getPackageName())).append(".").append(javaTypeName).toString();

		// open the source file in which to view the provided line number
		openJavaSourceFile(fullTypeName, lineNumber, workbenchPage);
		
	}

	/**
	 * Open the Java source file in the workbench and specified line number.
	 * 
	 * @param fullTypeName, the fully qualified type name to be opened
	 * @param lineNumber, the line number at which to open the editor
	 * @param workbenchPage, the workbench page in which to open the editor
	 */
	protected void openJavaSourceFile(String fullTypeName, int lineNumber, IWorkbenchPage workbenchPage) {

		// open the source file in which to view the provided line number
		WorkspaceHelper.openJavaSourceFile(fullTypeName, lineNumber, workbenchPage.getActiveEditor().getEditorSite());
		
	}
}
