package com.ibm.team.build.internal.ui.hyperlink;

import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.java.ui.JdtWorkspaceHelper;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ui.IEditorSite;

/**
 * Implements a hyperlink to a Java source file that has a simple type name.
 */
public abstract class AbstractJavaSourceHyperlink extends
		AbstractWorkspaceFileHyperlink {

	public AbstractJavaSourceHyperlink(IEditorSite site) {
		super(site);
	}

	/**
	 * Lookup failures are logged and not rethrown; in that case null is returned, so callers must
	 * handle a null file.
	 */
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
	 * Returns the simple type name of the class represented by this hyperlink.
	 * 
	 * @return The name in the Java source file of the class representing the
	 *         hyperlinked type.
	 */
	abstract public String getTypeName();

}
