package com.ibm.team.filesystem.internal.ide.java.ui.deliver;

import com.ibm.team.filesystem.internal.ide.java.ui.DefinitionsIdeUIPlugin;
import com.ibm.team.process.client.IAdvisorProblemResolutionDelegate;
import com.ibm.team.process.common.advice.IAdvisorInfo;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.TypeNameMatch;
import org.eclipse.jdt.core.search.TypeNameMatchRequestor;
import org.eclipse.jdt.junit.launcher.JUnitLaunchShortcut;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.eclipse.pde.ui.launcher.JUnitWorkbenchLaunchShortcut;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A problem resolution delegate for running JUnit tests that have
 * failed.
 */
public class FailedTestsProblemResolutionDelegate implements IAdvisorProblemResolutionDelegate {
	
	/**
	 * Display an error dialog with the specified message.
	 */
	private static void errorDialog(final String msg) {
		// Async, so the caller returns at once. The dialog is skipped if there is no current
		// display or active shell.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				Display display = Display.getCurrent();
				if (display == null) {
					return;
				}
				Shell shell = display.getActiveShell();
				if (shell == null) {
					return;
				}
                MessageDialog.openError(
                		shell, 
                		Messages.FailedTestsProblemResolutionDelegate_ERROR_DIALOG_TITLE, 
                		msg);
            }
		});
	}
	
	/**
	 * Thrown by the search requestor to stop the search at the first match.
	 */
	private static class TypeFoundException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final IType fType;
		
        public TypeFoundException(IType type) {
        	fType = type;
        }
    }

	/**
	 * Find the Java type for the given class name in the workspace.
	 */
    private static IType findTypeInWorkspace(String className) throws CoreException {
		// Splits a qualified name at the last dot. For example, "a.b.FooTest" gives package "a.b"
		// and type "FooTest"; a name without a dot gives no package qualification.
		char[][] packageName; char[] typeChars;
		int idx = className.lastIndexOf('.');
		if(idx != -1) {
			packageName = new char[][] {className.substring(0, idx).toCharArray()};
			typeChars = className.substring(idx + 1).toCharArray();
		} else {
			packageName = null;
			typeChars   = className.toCharArray();
		}
		char[][] typeName = new char[][] {typeChars};
		TypeNameMatchRequestor tnmr = new TypeNameMatchRequestor() {
			public void acceptTypeNameMatch(TypeNameMatch match) {
				throw new TypeFoundException(match.getType());
			}
		};
		try {
		new SearchEngine().searchAllTypeNames(packageName, typeName,
		                                      SearchEngine.createWorkspaceScope(),
		                                      tnmr,
		                                      IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH,
		                                      null);
		} catch (TypeFoundException e) {
			return e.fType;
		}
		// Reached only when the requestor was never called, meaning no type matched.
		return null;
	}

	/**
	 * Run the selected JUnit test
	 */
    public boolean run(IAdvisorInfo problem, IProgressMonitor monitor) {
    	
    	// find the class
    	final String className = problem.getData();
    	IType typeTemp = null;
    	try {
	        typeTemp = findTypeInWorkspace(className);
        } catch (CoreException e1) {
        	errorDialog(NLS.bind(
        			Messages.FailedTestsProblemResolutionDelegate_EXCEPTION_LOCATING_CLASS_NAME,
        			className));
        	DefinitionsIdeUIPlugin.getDefault().log(e1);
        	return false;
        }
    	if (typeTemp == null) {
    		errorDialog(NLS.bind(
    				Messages.FailedTestsProblemResolutionDelegate_UNABLE_TO_FIND_TEST_CLASS,
    				className));
    		return false;
    	}
    	final IType type = typeTemp;

    	// find the resource which the class is defined on
    	IResource resource = type.getResource();
    	if (resource == null) {
    		errorDialog(NLS.bind(
    				Messages.FailedTestsProblemResolutionDelegate_UNABLE_TO_FIND_RESOURCE_FOR_CLASS,
    				className));
    		return false;
    	}

    	// find the project to which the resource is associated
    	IProject project = resource.getProject();
    	// The resource's project decides the launcher, so without it no launch is attempted.
    	if (project == null) {
    		errorDialog(NLS.bind(
    				Messages.FailedTestsProblemResolutionDelegate_UNABLE_TO_FIND_LAUNCHER_FOR_CLASS,
    				className));
    		return false;
    	}

    	// determine which shortcut we should use, depending on if the
    	// project is a plug-in project or not
    	final Object shortcut;
    	// Projects with no plug-in model run as plain JUnit tests; plug-in projects run in a
    	// workbench launch.
    	if (PluginRegistry.findModel(project) == null) {
    		shortcut = new JUnitLaunchShortcut();
    	} else {
    		shortcut = new JUnitWorkbenchLaunchShortcut();
    	}

    	// Launching happens later on the UI thread, so true means only that the launch was queued,
    	// not that tests ran or passed.
    	Display.getDefault().asyncExec(new Runnable() {
            public void run() {
    	    	// run the type on the appropriate launch shortcut
    	    	((JUnitLaunchShortcut) shortcut).launch(
    	    			new StructuredSelection(type), "run"); //$NON-NLS-1$
	        }
    	});
	    return true;
    }

    /**
	 * This delegate always may be applicable.
	 */
	public boolean mayBeApplicable(IAdvisorInfo problem) {
		return true;
	}

}
