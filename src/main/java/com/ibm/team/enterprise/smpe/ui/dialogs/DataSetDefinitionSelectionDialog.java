package com.ibm.team.enterprise.smpe.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for choosing a data set definition for packaging: it lists the data set definitions of
 * the given usage types that also pass the caller's filter.
 */
public class DataSetDefinitionSelectionDialog extends
		com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors.DataSetDefinitionSelectionDialog {

	/**
	 * @param parentShell the parent shell
	 * @param repository the repository of the definitions
	 * @param projectArea the project area of the definitions
	 * @param filter the caller's filter, or null
	 * @param moreHelpText help text shown below the description, or null
	 * @param usageTypes the usage types of the data set definitions listed
	 * @param doFullResolution whether the listed definitions are fetched complete
	 * @param cache the system definition cache, or null
	 * @throws TeamRepositoryException
	 */
	public DataSetDefinitionSelectionDialog(Shell parentShell, ITeamRepository repository, IProjectAreaHandle projectArea,
			ViewerFilter filter, String moreHelpText, List<Integer> usageTypes, boolean doFullResolution,
			ISystemDefinitionCache cache) throws TeamRepositoryException {
		super(parentShell, repository, projectArea, new UsageTypeFilter(filter, usageTypes), moreHelpText, doFullResolution,
				cache);
	}

	/**
	 * @return the chosen data set definition, or null when none is chosen.
	 */
	public IResourceDefinition getSelectedDataDefinition() {
		return (IResourceDefinition) getSelectedSystemDefinition();
	}

	/**
	 * Shows a data set definition only when its usage type is one of the given ones and the
	 * caller's filter, if any, shows it; other elements follow the caller's filter alone.
	 */
	private static final class UsageTypeFilter extends ViewerFilter {

		private final ViewerFilter filter;
		private final List<Integer> usageTypes;

		UsageTypeFilter(ViewerFilter filter, List<Integer> usageTypes) {
			this.filter = filter;
			this.usageTypes = usageTypes;
		}

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof IDataSetDefinition
					&& !usageTypes.contains(Integer.valueOf(((IDataSetDefinition) element).getUsageType()))) {
				return false;
			}
			return filter == null || filter.select(viewer, parentElement, element);
		}
	}
}
