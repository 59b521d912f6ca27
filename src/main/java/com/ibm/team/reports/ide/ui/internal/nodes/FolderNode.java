package com.ibm.team.reports.ide.ui.internal.nodes;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.internal.FolderDescriptor;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;

/**
 * A folder node 
 */
public class FolderNode extends CoreNode {

    /**
     * The project area containing the folder
     */
    private final IProjectAreaHandle projectArea;
    
    /** The well known ID of the root report templates folder */
    public final static UUID REPORT_TEMPLATES_FOLDER_ITEMID = UUID.valueOf("_mDaPAPHWEdyPeoXAxlrtYw"); //$NON-NLS-1$
    
    /**
     * Creates a new folder node
     * 
     * @param projectArea the project area containing the folder
     * @param folder the folder
     */
    public FolderNode(IProjectAreaHandle projectArea, IFolderDescriptor folder) {
        super(folder);
        // A null project area is rejected because hashCode and equals use it without checks.
        if (projectArea == null)
            throw new IllegalArgumentException();
        this.projectArea = projectArea;
    }
    
    /**
     * Constructs a virtual node for the report templates folder
     * 
     * @param repository the repository to be used
     * @return a virtual folder for the report templates
     */
    public static IFolderDescriptor getReportTemplatesFolder(ITeamRepository repository) {
        // Builds a descriptor in memory with fixed item and state IDs. Nodes built from separate
        // calls therefore compare equal under the same project area.
        IFolderDescriptor folder = (IFolderDescriptor)IFolderDescriptor.ITEM_TYPE.createItem(repository);
        ((FolderDescriptor)folder).setItemId(REPORT_TEMPLATES_FOLDER_ITEMID);
        ((FolderDescriptor)folder).setStateId(UUID.valueOf("_vRo5IPHWEdyPeoXAxlrtYw")); //$NON-NLS-1$
        folder.setName(Messages.getString("FolderNode.0")); //$NON-NLS-1$
        // The description mirrors the localized name.
        folder.setDescription(folder.getName());
        ((Item)folder).setWorkingCopy(false);
        return folder;
    }
    
    /**
     * @return the project area containing the folder
     */
    public IProjectAreaHandle getProjectArea() {
        return this.projectArea;
    }
    
    @Override
    public IFolderDescriptor getDescriptor() {
        return (IFolderDescriptor)super.getDescriptor();
    }
    
    @Override
    public int hashCode() {
        // Both IDs are combined, so the same folder under two project areas gives two distinct
        // nodes. This matches equals.
        return getDescriptor().getItemId().hashCode() + 
               this.projectArea.getItemId().hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof FolderNode) {
            FolderNode other = (FolderNode)obj;
            // Equal only when both the project area and the folder item IDs match.
            if (other.getProjectArea().sameItemId(this.projectArea) &&
                other.getDescriptor().sameItemId(getDescriptor()))
                return true;
            else
                return false;
        } else {
            return false;
        }
    }
    
}
