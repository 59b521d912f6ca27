/*
 * Implements an Ant task base that deletes named system definitions of one item type from a
 * project area. Names reach the items list either through setName or through nested ItemType
 * elements passed to add. doProcess first checks that at least one item and a project area name
 * are set. It then resolves the repository, the project area and the model client. For each item
 * it looks the definition up by name and by the subclass's getItemType, and deletes it only if the
 * subclass's validate accepts it.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.client.util.CCMProcessArea;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.ItemType;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Project;

/**
 * Base task for deleting system definitions
 */
public abstract class AbstractDeleteSystemDefinitionTask extends AbstractExtensionsTeamTask {

    protected ITeamRepository repository;
    protected IProjectArea projectArea;
    protected ISystemDefinitionModelClient client;
    protected String name;
    protected String projectAreaName;
    
    /**
     * Holds every entry to delete, in the order added. setName and add both append here, so a name
     * given as an attribute and names given as nested elements are all processed in one run.
     */
    protected List<ItemType> items = new ArrayList<ItemType>();

    /**
     *  Returns the item type of the task
     */ 
    protected abstract IItemType getItemType();
    
    /**
     * Validates the item before it is deleted.
     * @param item
     * @return true if the item may be deleted
     */
    protected abstract boolean validate (ISystemDefinition item) throws TeamRepositoryException;
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask
     * #doProcess()
     */
    @Override
    protected void doProcess() throws TeamRepositoryException {

        // The method name used for trace output is computed only when debugging is on; otherwise
        // mnm stays null and is only passed to the trace calls, which are themselves guarded.
        String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null; //$NON-NLS-1$
        if (dbg.isTrace())
            Debug.enter(dbg, simpleName, mnm);

        // Verify the task attributes
        if (!Verification.isNonEmpty(items)) {
            // An empty item list is rejected before any repository access, so nothing is looked up
            // or deleted.
            throw new TeamRepositoryException(Messages.ADS_ITEM_REQUIRED);
        }
        if (!Verification.isNonBlank(projectAreaName)) {
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
        }

        // get the project area
        repository = getTeamRepository(); 
        // The project area is fetched and the client library obtained before the null check below,
        // so an unknown project area name fails only after both lookups.
        projectArea = CCMProcessArea.getProjectArea(repository, projectAreaName, monitor, dbg);

        // get the client library
        client = (ISystemDefinitionModelClient) repository
                .getClientLibrary(ISystemDefinitionModelClient.class);
        
        if (projectArea == null) {
            throw new TeamRepositoryException(NLS.bind(
                    Common.COMMON_NOTFOUND_PROJECTAREA, projectAreaName));
        }

        // Items are handled one by one in list order. An exception on a later item, such as a
        // blank name, stops the task after earlier items have already been deleted; those
        // deletions are not undone.
        for (ItemType item : items) {
            String itemName = item.getName(); 
            if (!Verification.isNonBlank(itemName)) {
                throw new TeamRepositoryException(Messages.ADS_ITEM_NULLNAME);
            }

            ISystemDefinition sysdef = client.findSystemDefinitionByName(itemName, getItemType(), monitor);
            // A name with no matching definition of this item type is only logged, and the loop
            // moves on, so missing items do not fail the task.
            if (sysdef == null) {
                log(NLS.bind(Messages.ADS_ITEM_NOTFOUND, itemName)); 
                continue;
            } 
            
            // The subclass decides per definition whether deletion is allowed; a rejected
            // definition is logged and left in the repository.
            if (validate(sysdef)) {
                client.deleteSystemDefinition(sysdef, monitor);
                log(NLS.bind(Messages.ADS_ITEM_DELETED, itemName), Project.MSG_INFO);
            } else {
                log(NLS.bind(Messages.ADS_ITEM_NOTVALID, itemName)); 
            }
        }
        
        if (dbg.isTrace())
            Debug.leave(dbg, simpleName, mnm);
    }

    /* ============================================== */
    /* Getters and Setters =========== */
    /* ============================================== */

    /**
     * Getter of this bean attribute
     * {@link AbstractDeleteSystemDefinitionTask#name}
     * 
     * @return String to get
     */
    public final String getName() {
        return name;
    }

    /**
     * Setter of this bean attribute
     * {@link AbstractDeleteSystemDefinitionTask#name}
     * 
     * @param name to set
     */
    public final void setName(final String name) {
        this.name = name;
        // Besides storing the name, each call wraps it in a new ItemType and appends it to items.
        // Calling the setter twice therefore queues two deletions, and getName returns only the
        // last name set.
        ItemType itemType = new ItemType(getProject());
        itemType.setName(this.name);
        this.add(itemType);
        Debug.inout(dbg, simpleName, new Mnm() {
        }.get(), LogString.valueOf(this.name));
    }

    /**
     * Getter of this bean attribute
     * {@link AbstractDeleteSystemDefinitionTask#projectAreaName}
     * 
     * @return String to get
     */
    public final String getProjectAreaName() {
        return projectAreaName;
    }

    /**
     * Setter of this bean attribute
     * {@link AbstractDeleteSystemDefinitionTask#projectAreaName}
     * 
     * @param projectAreaName to set
     */
    public final void setProjectAreaName(final String projectAreaName) {
        this.projectAreaName = projectAreaName;
        Debug.inout(dbg, simpleName, new Mnm() {
        }.get(), LogString.valueOf(this.projectAreaName));
    }
    
    /**
     * Ant adds nested item elements through this method; they join the same list that setName
     * fills.
     */
    public void add(ItemType itemType) {
        items.add(itemType);
    }
}
