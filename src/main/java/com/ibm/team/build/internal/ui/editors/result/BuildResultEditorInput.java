/*
 * Editor input for one build result, wrapping its result record and team repository. The name and
 * tooltip come from the build result's label, the name falling back to the build definition id.
 * Equality and hashing use the build result's item UUID, so two inputs for the same result are
 * equal and the workbench can match the already open editor.
 */
package com.ibm.team.build.internal.ui.editors.result;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class BuildResultEditorInput implements IEditorInput {
    private IBuildResultRecord fResultRecord; 
    private ITeamRepository fTeamRepository;
    /**
     * Cached on first use by getResultUUIDValue.
     */
    private String fUUIDValue = null;
    
    public BuildResultEditorInput(IBuildResultRecord resultRecord, ITeamRepository teamRepository) {
        fResultRecord = resultRecord;
        fTeamRepository = teamRepository;
    }

    public IBuildResult getResult() {
        return fResultRecord.getBuildResult();
    }
    
    public IBuildResultRecord getResultRecord() {
        return fResultRecord;
    }

    public ITeamRepository getTeamRepository() {
        return fTeamRepository;
    }
    
    public boolean exists() {
        // Always reported as existing.
        return true;
    }

    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    public String getName() {
        String name = null;
        if (fResultRecord != null) {
            name = fResultRecord.getBuildResult().getLabel();
            // An empty or missing label falls back to the definition id, e.g. no label and
            // definition "nightly" gives the name "nightly".
            if (name==null || name.equals(""))  //$NON-NLS-1$
                name = fResultRecord.getBuildDefinition().getId();
        }
        return (name != null) ? name : ""; //$NON-NLS-1$
    }

    public IPersistableElement getPersistable() {
        return null;
    }

    public String getToolTipText() {
        String toolTip = null;
        if (fResultRecord != null) {
            // The tooltip has no fallback, so a result without a label gets an empty tooltip.
            toolTip = fResultRecord.getBuildResult().getLabel();
        }
        return (toolTip != null) ? toolTip : ""; //$NON-NLS-1$
    }

    public Object getAdapter(Class adapter) {
        return null;
    }
    
    public boolean equals(Object obj) {
        if (!(obj instanceof BuildResultEditorInput)) return false;
        BuildResultEditorInput input = (BuildResultEditorInput)obj;
        // Compares only the result UUIDs; the repository is not part of equality.
        return getResultUUIDValue().equals(input.getResultUUIDValue());
    }
    
    public int hashCode() {
        return getResultUUIDValue().hashCode();
    }
    
    public String getResultUUIDValue() {
        // Read once from the result's item id and reused; a result record must be present.
        if (fUUIDValue == null) {
            fUUIDValue = fResultRecord.getBuildResult().getItemId().getUuidValue();
        }
        return fUUIDValue;
    }

}
