/*
 * Declares what a compare editor input exposes to an object that delegates to it. That covers the
 * compare result, creating the left element from a workspace file, the calls that create the
 * composite and save changes, the dirty state, the editor input and firing property change events.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.client.FileSystemException;

import org.eclipse.compare.ITypedElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public interface IDelegatingCompareEditorInput {

    public Object getCompareResult();

    public ITypedElement createLeftElement(IFile file) throws FileSystemException;

    public Control superCreateComposite(Composite parent);

    public void superSaveChanges(IProgressMonitor monitor) throws CoreException;

    public boolean isDirty();

    public IEditorInput getEditorInput();

    public void firePropertyChange(PropertyChangeEvent event);
}
