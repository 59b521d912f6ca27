/*
 * Holds the property delta for a state-change patch op and persists it next to the state that
 * AbstractStateChangeOp saves. The deserializing constructors read the delta from the saved
 * preferences. The state-id constructor starts with the empty delta until setDelta is called.
 * Content change is always reported as false, and the external-links report is built only from
 * newly created link sets.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.gc.ExternalLinks;
import com.ibm.team.scm.common.internal.gc.LinkDiffReport;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public abstract class ApplyStateChangeOp extends AbstractStateChangeOp {
    
    /**
     * Starts as the shared empty delta, so getDelta and getPropertyDelta return a usable delta
     * even when nothing was loaded or set.
     */
    private PropertyDelta delta = PropertyDelta.getEmptyDelta();
    
    protected ApplyStateChangeOp(SerializationContext ctxt) throws FileSystemException {
    	super(ctxt);
    	final Preferences savedState = ctxt.getPrefs();  
        try {
            delta = PropertyDelta.load(savedState);
        } catch (BackingStoreException e) {
            // A preferences read failure is turned into the file system exception that this
            // constructor declares.
            throw new FileSystemStatusException(StatusUtil.newStatus(this, e));
        }
    }
    protected ApplyStateChangeOp(SerializationContext ctxt, IProgressMonitor monitor) throws FileSystemException{
        // The monitor is ignored, and loading runs exactly as in the single-argument constructor.
        this(ctxt);
    }
    protected ApplyStateChangeOp(StateId beforeState, StateId afterState, VersionablePath knownPathSegments) {
        super(beforeState, afterState, knownPathSegments);
    }

    @Override
	public void save(SerializationContext context, IProgressMonitor monitor) throws CoreException {
        super.save(context, monitor);
        // An empty delta writes nothing, so only ops that actually change properties add delta
        // entries to the saved preferences.
        if(!delta.isEmpty()){
        	Preferences savedState  = context.getPrefs();
            delta.save(savedState);
        }
    }

    @Override
    public void dispose() {
    }


    @Override
    public PropertyDelta getPropertyDelta(IProgressMonitor monitor) throws TeamRepositoryException {
        return delta;
    }

    @Override
    public LinkDiffReport getExternalLinksDelta(IProgressMonitor monitor) throws TeamRepositoryException {
        // Both sides are fresh ExternalLinks instances, so the report is not based on any stored
        // link state of this op.
        return ExternalLinks.create().makeDifferenceReport(ExternalLinks.create());
    }

    public PropertyDelta getDelta() {
        return delta;
    }

    public void setDelta(PropertyDelta delta) {
        this.delta = delta;
    }
	@Override
	public boolean hasContentChange(SubMonitor progress)
			throws TeamRepositoryException {
		// Always false, because these ops only carry state and property changes.
		return false;
	}

}
