/*
 * Base for history inputs that cover a whole configuration namespace instead of one item. The
 * static factory picks a workspace or baseline subclass by the namespace's runtime type, and for
 * any other namespace it logs the namespace and returns an anonymous instance of this class. The
 * input name is the namespace name, with the repository label added when more than one repository
 * is registered. The flow-target, all-states and bigger-input methods all return null.
 */
package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.adapters.ChangeSetSelectionTester;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.osgi.util.NLS;

public abstract class AbstractConfigurationHistoryViewInput extends AbstractHistoryViewInput {


    /**
     * Convenience method for defining history input for objects in repository/baseline/workspace namepaces
     */
    public static AbstractConfigurationHistoryViewInput newConfigurationHistoryViewInput(ItemNamespace namespace, ItemId<IChangeSet> changeSet) {

        // A selection tester exists only when a change set ID is given, so a null ID gives an
        // input that preselects nothing.
        ChangeSetSelectionTester selection =  changeSet == null?null:new ChangeSetSelectionTester(changeSet);
        if (namespace instanceof WorkspaceNamespace) {
            WorkspaceNamespace workspaceNamespace = (WorkspaceNamespace) namespace;
            return new WorkspaceConfigurationHistoryViewInput(workspaceNamespace, selection);
        } else if (namespace instanceof BaselineNamespace) {
            BaselineNamespace baselineNamespace = (BaselineNamespace) namespace;
            return new BaselineConfigurationHistoryViewInput(baselineNamespace, selection);
        } else {
            // A null namespace fails both instanceof tests and reaches this line, where toString
            // throws a NullPointerException.
            StatusUtil.log(AbstractConfigurationHistoryViewInput.class, namespace.toString());
            // An empty anonymous body is enough because this class implements all the abstract
            // methods it inherits.
            return new AbstractConfigurationHistoryViewInput(namespace, selection) {};
        }
    }

    protected AbstractConfigurationHistoryViewInput(ItemNamespace context) {
        this(context, null);
    }

    protected AbstractConfigurationHistoryViewInput(ItemNamespace context, IFilter selectionTester) {
        super(context, selectionTester);
    }

    @Override
    public String computeInputName(IProgressMonitor monitor) throws TeamRepositoryException {
        // For example, with two repositories registered the result is the
        // VersionableHistoryInput_1 message bound to the namespace name and repository label; with
        // one it is the namespace name alone.
        if (getRepository() != null && TeamPlatform.getTeamRepositoryService().getTeamRepositories().length > 1) {
            return NLS.bind(Messages.VersionableHistoryInput_1, getNamespaceName(monitor), RepositoryUtils.getLabel(getRepository()));
        }
        return getNamespaceName(monitor);
    }

    /**
     * @return null
     */
    @Override
    public AbstractHistoryViewInput getHistoryInputForCurrentFlowTarget(ItemNamespace flowTargetNamespace) {
        // Configuration histories offer no flow-target input, so callers get null here.
        return null;
    }

    @Override
    public AbstractHistoryViewInput getAllStatesInput() {
        // Null tells callers that no all-states history exists for configuration inputs.
        return null;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput#getBiggerInputDescription()
     */
    @Override
    public String getBiggerInputDescription() {
        // Together with getBiggerInput, null means no wider history is offered.
        return null;
    }

    
    /* (non-Javadoc)
     * @see com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput#getBiggerInput()
     */
    @Override
    public AbstractHistoryViewInput getBiggerInput() {
        return null;
    }

}
