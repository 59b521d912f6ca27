/*
 * Resolves a hyperlink's workspace file from a Java type name that subclasses supply, passing that
 * name to the JDT workspace lookup.
 */
package com.ibm.team.build.internal.java.ui;

import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.hyperlink.AbstractWorkspaceFileHyperlink;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ui.IEditorSite;

public abstract class AbstractJavaSourceHyperlink extends
        AbstractWorkspaceFileHyperlink {

    public AbstractJavaSourceHyperlink(IEditorSite site) {
        super(site);
    }

    @Override
    public IFile getWorkspaceFile() {
        IFile javaFile = null;
        try {
            javaFile = JdtWorkspaceHelper.findJavaFile(getTypeName());
        } catch (JavaModelException e) {
            BuildUIPlugin.log(e);
        }    
        return javaFile;
    }

    /**
     * Subclasses supply the type name the lookup resolves.
     */
    public abstract String getTypeName();

}
