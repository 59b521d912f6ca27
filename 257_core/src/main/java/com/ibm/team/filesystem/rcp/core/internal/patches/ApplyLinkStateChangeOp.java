/*
 * Describes a link state change whose after-target is a fixed string held by the op rather than
 * looked up, plus whether the change creates the link. The op can be rebuilt from saved
 * preferences or built directly from before and after state ids and known path segments. save
 * writes the superclass state first, then the target and creation flag under the same keys the
 * restoring constructor reads. copy rebuilds an equal op from the same fields, and equality and
 * hashing extend the superclass's with the target string.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.Preferences;

public class ApplyLinkStateChangeOp extends AbstractLinkStateChangeOp {
    
    /**
     * These keys are used by save to write the target and creation flag and by the restoring
     * constructor to read them back, so renaming them stops earlier saved ops from reading back.
     */
    private static final String ATTR_TARGET = "target"; //$NON-NLS-1$
    private static final String ATTR_CREATION = "creation"; //$NON-NLS-1$
    private final String target;
    private final boolean isCreation;

    public ApplyLinkStateChangeOp(SerializationContext ctxt, IProgressMonitor monitor) throws CoreException {
        super(ctxt);
        
        // The superclass constructor has already read its own fields from ctxt; the target and
        // creation flag come from the same preference node.
        Preferences savedState = ctxt.getPrefs();
        this.target = PreferencesUtil.getString(savedState, ATTR_TARGET);
        this.isCreation = PreferencesUtil.getBoolean(savedState, ATTR_CREATION);
    }
    
    public ApplyLinkStateChangeOp(String target, boolean isCreation, StateId beforeState, StateId afterState, VersionablePath knownPathSegments) {
        super(beforeState, afterState, knownPathSegments);
        this.target = target;
        this.isCreation = isCreation;
    }

    @Override
    public void save(SerializationContext context, IProgressMonitor monitor) throws CoreException {
        SubMonitor progress = SubMonitor.convert(monitor, 110);
        // The superclass writes its state into the same context first, taking 10 of the 110 ticks.
        super.save(context, progress.newChild(10));
        Preferences whereToSave = context.getPrefs();
        whereToSave.put(ATTR_TARGET, this.target);
        whereToSave.putBoolean(ATTR_CREATION, this.isCreation);
    }

    @Override
    public String getAfterLinkTarget(SubMonitor monitor) throws TeamRepositoryException {
        return this.target;
    }

    @Override
    public boolean isCreate() {
        return this.isCreation;
    }

    @Override
    public PatchOp copy() {
        return new ApplyLinkStateChangeOp(this.target, this.isCreation, this.getBeforeState(), this.getAfterState(), this.getKnownPathSegments());
    }

    @Override
    public void dispose() {}

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // A null target contributes 0, matching equals, where two null targets compare equal.
        result = prime * result + ((this.target == null) ? 0 : this.target.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // super.equals runs before the class check, so a null obj is rejected there before
        // obj.getClass() is reached.
        if (!super.equals(obj)) return false;
        if (getClass() != obj.getClass()) return false;
        ApplyLinkStateChangeOp other = (ApplyLinkStateChangeOp) obj;
        if (this.target == null) {
            if (other.target != null) return false;
        } else if (!this.target.equals(other.target)) return false;
        return true;
    }
}
