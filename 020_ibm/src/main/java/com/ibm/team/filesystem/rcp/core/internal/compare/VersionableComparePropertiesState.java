/*
 * Abstract compare-properties state tied to a versionable and always editable; subclasses supply
 * the versionable and decide how updateState applies the changes.
 */
package com.ibm.team.filesystem.rcp.core.internal.compare;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionable;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class VersionableComparePropertiesState extends ComparePropertiesState {

    public VersionableComparePropertiesState(FileState original, FileState left, FileState right, FileState ancestor) {
        super(original, left, right, ancestor);
    }

    /**
     * Subclasses return the versionable whose properties this state shows.
     */
    public abstract IVersionable getVersionable();

	@Override
    public boolean isEditable() {
        return true;
    }
    
	/**
	 * Kept abstract so each subclass defines how the changes are applied to its versionable.
	 */
	@Override
    public abstract void updateState(Boolean executable, String contentType, FileLineDelimiter lineDelimiter, String linkTarget, boolean directoryLink, Map<String, String> properties, ChangePropertiesDilemmaHandler dilemmaHandler, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException;
}
