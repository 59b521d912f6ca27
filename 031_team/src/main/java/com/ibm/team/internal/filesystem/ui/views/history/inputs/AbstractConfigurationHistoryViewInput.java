package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.adapters.ChangeSetSelectionTester;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.history.queries.ConfigurationHistoryViewQuery;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.osgi.util.NLS;

/**
 * Abstract implementation for configuration.  In this class, "configuration" means
 * a baseline or workspace, not a component configuration.
 * 
 *
 */
public abstract class AbstractConfigurationHistoryViewInput extends AbstractHistoryViewInput {


	
	/**
	 * Picks the concrete input by namespace type. A selection filter is created only when a change
	 * set is given.
	 */
	public static AbstractConfigurationHistoryViewInput newConfigurationHistoryViewInput(ItemNamespace namespace, ItemId<IChangeSet> changeSet) {
		// A null changeSet means no row is preselected.
		ChangeSetSelectionTester selection = changeSet == null ? null : new ChangeSetSelectionTester(changeSet);
		if (namespace instanceof WorkspaceNamespace) {
			WorkspaceNamespace workspaceNamespace = (WorkspaceNamespace)namespace;
			return new WorkspaceConfigurationHistoryViewInput(workspaceNamespace, selection);
		}
		if (namespace instanceof BaselineNamespace) {
			BaselineNamespace baselineNamespace = (BaselineNamespace)namespace;
			return new BaselineConfigurationHistoryViewInput(baselineNamespace, selection);
		}
		// Unknown namespace types are logged and still get a usable input, with this class's
		// default behaviour.
		StatusUtil.log(AbstractConfigurationHistoryViewInput.class, namespace.toString());
		// fall back to a generic input for unknown namespaces
		return new AbstractConfigurationHistoryViewInput(namespace, selection) {};
	}
	
	/**
	 * Creates an input with no selection tester.
	 */
	protected AbstractConfigurationHistoryViewInput(ItemNamespace context) {
		this(context, null);
	}
	
	protected AbstractConfigurationHistoryViewInput(ItemNamespace context, IFilter selectionTester) {
		super(context, selectionTester);
	}
	
	/**
	 * Computes the human-readable representation of this input.
	 * 
	 * @return a string, requires a Team Repository service to be running.
	 * @throws TeamRepositoryException 
	 */
	public String computeInputName(IProgressMonitor monitor) throws TeamRepositoryException {
		// The repository name is added only when more than one repository is known. A null
		// repository skips it.
		if (getRepository() != null && TeamPlatform.getTeamRepositoryService().getTeamRepositories().length > 1) {
			// more than one repository, show the repository name to avoid ambiguity
			return NLS.bind(Messages.VersionableHistoryInput_1,
					getNamespaceName(monitor), RepositoryUtils.getLabel(getRepository()));
		}
		return getNamespaceName(monitor);
	}
	

	/* (non-Javadoc)
	 * @see com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput#getHistoryInputForCurrentFlowTarget(com.ibm.team.filesystem.client.internal.namespace.ItemNamespace)
	 */
	@Override
	public AbstractHistoryViewInput getHistoryInputForCurrentFlowTarget(
			ItemNamespace namespace) {
		// do nothing
		return null;
	}

	/**
	 * Returns a view input for all repositories in the system.
	 * 
	 * @return a view input, or null if not applicable.
	 */
	public AbstractHistoryViewInput getAllStatesInput() {
		// do nothing
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput#getBiggerInputDescription()
	 */
	@Override
	public String getBiggerInputDescription() {
		// do nothing
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput#getBiggerInput()
	 */
	@Override
	public AbstractHistoryViewInput getBiggerInput() {
		// A configuration has no more general input.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput#createQuery(com.ibm.team.repository.rcp.ui.operations.IOperationRunner, int)
	 */
	@Override
	public ISetWithListeners createQuery(IOperationRunner runner, int maxResults) {
		// The query covers the whole namespace, not a single item, and is capped at maxResults.
		return new ConfigurationHistoryViewQuery(getRepository(), getNamespace(), runner, maxResults);
	}
}
