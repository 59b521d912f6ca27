package com.ibm.team.build.internal.ui.junit;

import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.IDeferredBuildTreeNode;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.build.internal.java.ui.JdtWorkspaceHelper;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.junit.launcher.JUnitLaunchShortcut;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Executes a JUnit launch for the test class selected in a build tree node.
 *
 */
public abstract class AbstractJUnitLaunchActionDelegate extends
		ActionDelegate implements IEditorActionDelegate {

	/**
	 * Set on each selection change from the first selected build tree node; null or empty leaves
	 * the action disabled.
	 */
	private String fTestClassName;

	public static final String LAUNCH_MODE_RUN = "run"; //$NON-NLS-1$
	public static final String LAUNCH_MODE_DEBUG = "debug"; //$NON-NLS-1$

	/**
	 * Return the mode with which to launch.
	 *
	 * @return Name of launch mode, one of run or debug
	 */
	abstract public String getLaunchMode();

	/**
	 * Create the type of launch short cut, eg: JUnit and JUnit Plugin
	 *
	 * @return {@link JUnitLaunchShortcut}
	 */
	abstract public JUnitLaunchShortcut getLaunchShortcut();

	/**
	 * Launches the type found for the most recently selected name. A missing type and a lookup
	 * failure both end in an error dialog, but only the failure is logged and passed to it.
	 */
	public void run(IAction action) {
		try {
			IType declaringType = findJavaType(fTestClassName);
			if (declaringType != null) {
				JUnitLaunchShortcut shortcut = getLaunchShortcut();
				// The shortcut launches from a selection, so the single type is wrapped in one.
				shortcut.launch(new StructuredSelection(declaringType), getLaunchMode());
			} else {
				showErrorDialog(
						Messages.AbstractJUnitLaunchActionDelegate_ERROR_TITLE,
						NLS.bind(
								Messages.AbstractJUnitLaunchActionDelegate_TYPE_NOT_FOUND,
								fTestClassName),
								null);
			}
		} catch (JavaModelException e) {
			BuildUIPlugin.log(e);
			showErrorDialog(
					Messages.AbstractJUnitLaunchActionDelegate_ERROR_TITLE,
					NLS.bind(
							Messages.AbstractJUnitLaunchActionDelegate_ERROR_OPENING_TYPE,
							fTestClassName),
							e);
		}
	}

	/**
	 * Look up the type.
	 *
	 * @param testClassName
	 * @throws JavaModelException
	 */
	protected IType findJavaType(String testClassName)
			throws JavaModelException {
		return JdtWorkspaceHelper.findJavaType(testClassName);
	}

	/**
	 * Show error dialog if there was an issue.
	 *
	 * @param title
	 * @param message
	 * @param e
	 */
	protected void showErrorDialog(String title, String message, Exception e) {
		BuildUIHelper.showErrorDialog(message, title, e);
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// The name is stored before the null check on action, so run always sees the latest
		// selection even when no action is given.
		fTestClassName = getTestClassNameFromSelection(selection);

		if (action != null) {
			if ((fTestClassName != null) && (fTestClassName.length() > 0)) {
				action.setEnabled(true);
			} else {
				action.setEnabled(false);
			}
		}
	}


	/**
	 * Only the first element of a structured selection counts, and only when it is a build tree
	 * node; anything else yields null.
	 */
	private String getTestClassNameFromSelection(ISelection selection) {
		String testClassName = null;
		Object nodeElement = null;

		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			nodeElement = structuredSelection.getFirstElement();
			if (nodeElement instanceof IDeferredBuildTreeNode) {
				IDeferredBuildTreeNode deferredNode = (IDeferredBuildTreeNode) nodeElement;
				testClassName = deferredNode.getNodeName();
			}
		}
		return testClassName;
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// no-op
	}

}
