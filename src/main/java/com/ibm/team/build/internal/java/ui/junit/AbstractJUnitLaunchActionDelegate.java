/*
 * Runs or debugs a test class named by the selected build result tree node. selectionChanged takes
 * the node name of a single selected node and enables the action only when that name is non-empty.
 * run looks up a workspace Java type with that name and launches it through the shortcut and mode
 * chosen by the subclass. A missing type or a Java model error shows an error dialog instead.
 */
package com.ibm.team.build.internal.java.ui.junit;

import com.ibm.team.build.internal.java.ui.JdtWorkspaceHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.IDeferredBuildTreeNode;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;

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

public abstract class AbstractJUnitLaunchActionDelegate extends ActionDelegate implements IEditorActionDelegate {

    /**
     * Set by selectionChanged; null when the selection is not a single tree node.
     */
    private String fTestClassName;

    public static final String LAUNCH_MODE_RUN = "run"; //$NON-NLS-1$

    public static final String LAUNCH_MODE_DEBUG = "debug"; //$NON-NLS-1$

    /**
     * Launch mode passed to the shortcut, one of the two constants above.
     */
    public abstract String getLaunchMode();

    public abstract JUnitLaunchShortcut getLaunchShortcut();
    /**
     * {@inheritDoc}
     */
    @Override
    public void run(IAction action) {
        try {
            // A null result means no workspace type matched the name, which is reported instead of
            // launching.
            IType type = findJavaType(fTestClassName);
            if (type != null) {
                JUnitLaunchShortcut shortcut = getLaunchShortcut();
                // The type is wrapped in a selection because the shortcut launches from a
                // selection plus a mode.
                shortcut.launch(new StructuredSelection(type), getLaunchMode());
            } else {
                showErrorDialog(Messages.AbstractJUnitLaunchActionDelegate_ERROR_TITLE, NLS.bind(Messages.AbstractJUnitLaunchActionDelegate_TYPE_NOT_FOUND, fTestClassName), null);
            }
        } catch (JavaModelException e) {
            // Logged as well as shown, so the stack trace is kept after the dialog closes.
            BuildUIPlugin.log(e);
            showErrorDialog(Messages.AbstractJUnitLaunchActionDelegate_ERROR_TITLE, NLS.bind(Messages.AbstractJUnitLaunchActionDelegate_ERROR_OPENING_TYPE, fTestClassName), e);
        }
    }

    /**
     * Overridable lookup; the parameter shadows the field of the same name.
     */
    protected IType findJavaType(String fTestClassName) throws JavaModelException {
        return JdtWorkspaceHelper.findJavaType(fTestClassName); 
    }

    protected void showErrorDialog(final String title, final String message, final Exception e) {
        // BuildUIHelper.showErrorDialog is given the message first and the title second.
        BuildUIHelper.showErrorDialog(message, title, e);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void selectionChanged(IAction action, ISelection sel) {
        // The name is stored even when action is null, so a later run still uses it.
        fTestClassName = getTestClassNameFromSelection(sel);
        if (action != null) {
            if (fTestClassName != null && fTestClassName.length() > 0) {
                action.setEnabled(true);
            } else {
                action.setEnabled(false);
            }
        }
    }

    private String getTestClassNameFromSelection(ISelection sel) {
        String testClassName = null;
        if (sel instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) sel;
            if (ss.size() == 1) {
                Object element = ss.getFirstElement();
                if(element instanceof IDeferredBuildTreeNode) {
                    IDeferredBuildTreeNode node = ((IDeferredBuildTreeNode)element);
                    // The node name is used directly as the class name to look up.
                    testClassName = node.getNodeName();
                }
            }
        }
        return testClassName;
    }
}
