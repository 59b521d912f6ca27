/*
 * Builds a compare editor input that sets a local shareable on the left against a remote file
 * state on the right, with an optional common ancestor. Remote states arrive as remote functions,
 * so plain FileState values are wrapped in constant functions. Each side is computed when the
 * compare runs. Remote file content is converted to the shareable's line delimiter before it is
 * compared. Equality and hashing use only the shareable and the two functions.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.compare.ComparePropertiesState;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConstantFunction;

import java.io.IOException;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class LocalFileCompareEditorInput extends AbstractCompareEditorInput {

    private IShareable shareable;
    private IRemoteFunction<FileState> rightFunction;
    /**
     * Null when there is no ancestor, in which case computeAncestor returns a null element, label
     * and state.
     */
    private IRemoteFunction<FileState> ancestorFunction;

    public LocalFileCompareEditorInput(CompareConfiguration configuration, IShareable left, FileState ancestor, FileState right, boolean isExternal) {
        // A null ancestor stays null rather than being wrapped, which gives a two-way compare,
        // while the right state is always wrapped.
        this(configuration, left, ancestor == null ? null : new ConstantFunction<FileState>(ancestor), new ConstantFunction<FileState>(right), isExternal);
    }

    public LocalFileCompareEditorInput(CompareConfiguration configuration, IShareable left, IRemoteFunction<FileState> right, boolean isExternal) {
        this(configuration, left, null, right, isExternal);
    }

    public LocalFileCompareEditorInput(CompareConfiguration configuration, IShareable left, IRemoteFunction<FileState> ancestor, IRemoteFunction<FileState> right, boolean isExternal) {
        super(configuration, isExternal);
        this.shareable = left;
        this.rightFunction = right;
        this.ancestorFunction = ancestor;
    }

    @Override
    public String getTitle() {
        // Titles the editor with the local file name when there is a shareable, and otherwise with
        // the inherited title.
        if (shareable != null)
            return shareable.getLocalPath().getName();
        return super.getTitle();
    }

    @Override
    public boolean canRunAsJob() {
        return true;
    }

    @Override
    protected TypedElementAndData computeLeft(IProgressMonitor monitor) throws CoreException, TeamRepositoryException, IOException {
        // The left label is just the element's name, and the shareable travels with it for the
        // property compare.
        ITypedElement element = createLeftElement(shareable, monitor);
        String label = element.getName();
        return new TypedElementAndData(element, label, shareable);
    }

    @Override
    protected TypedElementAndData computeAncestor(IProgressMonitor monitor) throws CoreException, TeamRepositoryException, IOException {
        // Three progress units: reading the local delimiter, computing the remote state, and
        // building the element.
        final SubMonitor progress = SubMonitor.convert(monitor, 3);
        FileLineDelimiter localLineDelimeter = null;
        // Without a shareable the delimiter stays null, which leaves the remote content
        // unconverted.
        if (shareable != null) {
            localLineDelimeter = shareable.getLineDelimiter(progress.newChild(1));
        }
        ITypedElement element = null;
        FileState fileState = null;
        if (ancestorFunction != null) {
            fileState = ancestorFunction.compute(progress.newChild(1));
            // Only file items get content elements, and any other item type is shown as a folder
            // element carrying just its name.
            if (fileState.getStateId().getItemType().equals(IFileItem.ITEM_TYPE)) {
                element = InputStreamProviderTypedElement.createTypedElement(fileState, localLineDelimeter, progress.newChild(1));
            } else {
                element = new FolderTypedElement(FileChangeEditorInput.getName(fileState));
            }
        }
        String label = null;
        return new TypedElementAndData(element, label, fileState);
    }

    @Override
    protected TypedElementAndData computeRight(IProgressMonitor monitor) throws CoreException, TeamRepositoryException, IOException {
        final SubMonitor progress = SubMonitor.convert(monitor, 3);
        FileLineDelimiter localLineDelimeter = null;
        if (shareable != null) {
            localLineDelimeter = shareable.getLineDelimiter(progress.newChild(1));
        }
        // The right function is required here, unlike the ancestor function.
        FileState fileState = rightFunction.compute(progress.newChild(1));
        ITypedElement element;
        if (fileState.getStateId().getItemType().equals(IFileItem.ITEM_TYPE)) {
            element = InputStreamProviderTypedElement.createTypedElement(fileState, localLineDelimeter, progress.newChild(1));
        } else {
            element = new FolderTypedElement(FileChangeEditorInput.getName(fileState));
        }
        // A deleted state gets a fixed message as its label, and otherwise the label is built from
        // the state and the element name.
        String label = fileState.isDeleted() ? Messages.LocalFileCompareEditorInput_1 : getLabelWithVersion(fileState, element.getName());
        return new TypedElementAndData(element, label, fileState);
    }

    @Override
    protected ComparePropertiesState createFilePropertyState(TypedElementAndData left, TypedElementAndData right, TypedElementAndData ancestor, IProgressMonitor monitor) throws FileSystemException {
        // Properties compare the left shareable with the right state only, with null passed in
        // place of an ancestor state.
        return ComparePropertiesState.createFor(left.getShareable(), right.getFileState(), null, monitor);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal inputs hash alike, and the
        // configuration and external flag take no part.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((ancestorFunction == null) ? 0 : ancestorFunction.hashCode());
        result = prime * result + ((rightFunction == null) ? 0 : rightFunction.hashCode());
        result = prime * result + ((shareable == null) ? 0 : shareable.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LocalFileCompareEditorInput other = (LocalFileCompareEditorInput) obj;
        // Two inputs match when they share the shareable and have equal ancestor and right
        // functions, whatever their configuration, so for wrapped states this rests on how
        // ConstantFunction defines equality.
        if (ancestorFunction == null) {
            if (other.ancestorFunction != null)
                return false;
        } else if (!ancestorFunction.equals(other.ancestorFunction))
            return false;
        if (rightFunction == null) {
            if (other.rightFunction != null)
                return false;
        } else if (!rightFunction.equals(other.rightFunction))
            return false;
        if (shareable == null) {
            if (other.shareable != null)
                return false;
        } else if (!shareable.equals(other.shareable))
            return false;
        return true;
    }

}
