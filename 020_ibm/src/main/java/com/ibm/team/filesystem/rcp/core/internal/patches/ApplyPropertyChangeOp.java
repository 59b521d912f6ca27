/*
 * Represents a patch step that changes only the properties of a versionable, reusing the property
 * delta kept by ApplyStateChangeOp. The two line-delimiter hooks check that delta before falling
 * back to the inherited lookup. The after delimiter comes from the delta's value when one is
 * present. The before delimiter is withheld when the delta marks the delimiter as changed.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.IProgressMonitor;

public class ApplyPropertyChangeOp extends ApplyStateChangeOp {

    public ApplyPropertyChangeOp(SerializationContext ctxt, IProgressMonitor monitor) throws FileSystemException {
        super(ctxt, monitor);
    }

    public ApplyPropertyChangeOp(SerializationContext ctxt) throws FileSystemException {
        super(ctxt);
    }

    public ApplyPropertyChangeOp(StateId beforeState, StateId afterState, VersionablePath knownPathSegments) {
        super(beforeState, afterState, knownPathSegments);
    }

    /**
     * Always true, so callers can treat this op as carrying no file content change.
     */
    @Override
	public boolean isPropertyChangeOnly() {
        return true;
    }

    public PatchOp copy() {
    	// The copy gets the same state ids and path segments, and setDelta stores this op's delta
    	// object by reference, so both ops share one delta instance.
    	ApplyPropertyChangeOp copy = new ApplyPropertyChangeOp(getBeforeState(), getAfterState(), getKnownPathSegments());
    	copy.setDelta(getDelta());
    	return copy;
    }
    
    @Override
    protected FileLineDelimiter getAfterLineDelimiter(IProgressMonitor monitor) throws TeamRepositoryException {
    	String lineDelimeterProperty = getDelta().getValue(" line_delimiter"); //$NON-NLS-1$
    	// A null value means the delta holds no delimiter, so the inherited lookup decides
    	// instead.
    	if (lineDelimeterProperty != null) {
    		return  FileLineDelimiter.fromString(lineDelimeterProperty);
    	}
    	return super.getAfterLineDelimiter(monitor);
    }
    @Override
    protected FileLineDelimiter getBeforeLineDelimiter(IProgressMonitor monitor) throws TeamRepositoryException {
    	// When the delimiter is part of the change, null is returned in place of the inherited
    	// before value.
    	if (getDelta().isChanged(" line_delimiter")) { //$NON-NLS-1$
    		return null;
    	}
    	return super.getBeforeLineDelimiter(monitor);
    }
}
