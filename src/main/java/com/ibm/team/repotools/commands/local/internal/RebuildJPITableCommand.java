/*
 * Rebuilds the queryable URL mapping table. When the JPI mapping service reports mappings, it
 * resolves the components to process, then inside one transaction removes all queryable mappings
 * and reloads the initial ones for those components. It returns 0 on success or when there is
 * nothing to rebuild, 1 if the transaction yields false, and 2 when no component is selected or
 * any exception occurs.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.IURLMappingMediator;
import com.ibm.team.repository.service.internal.util.EMFPackageUtil;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.osgi.util.NLS;

public class RebuildJPITableCommand extends AbstractImportUserMappingCommand {

	@Override
	protected int execute() throws Exception {
		logNewLine();

		try {
			IJPIMappingService jpiMappingService = getService(IJPIMappingService.class);
			// A missing service, or one with no mappings, is reported with the server-not-renamed
			// message and treated as success (0) without touching the table.
			if (jpiMappingService == null || !jpiMappingService.hasMappings()) {
				logInfo(Messages.getString("RebuildJPITableCommand_ServerNotRenamed")); //$NON-NLS-1$
				return 0;
			}
			
			final List<String> allComponents = getAllComponents();
			if (allComponents.isEmpty()) {
				logInfo(Messages.getString("RebuildJPITableCommand_NoComponentsSelected")); //$NON-NLS-1$
				return 2;
			}
			
			IInternalTransactionService transactionService = getService(IInternalTransactionService.class);
			// Removal and reload run through the same transaction mediator, so the table is
			// cleared and repopulated within that single transaction. Both calls cast the mediator
			// to IURLMappingMediator.
			Boolean result = transactionService.runInTransaction(false, new IRepositoryRunnable<Boolean>() {
			
				@Override
				public Boolean run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
					logInfo(Messages.getString("RebuildJPITableCommand.RemovingAllMappings")); //$NON-NLS-1$
					((IURLMappingMediator)txMediator).removeAllQueryableMappings();
					logInfo(Messages.getString("RebuildJPITableCommand.AddingMappings")); //$NON-NLS-1$
					((IURLMappingMediator)txMediator).loadInitialQueryableURLMappingsForComponents(allComponents);
					return Boolean.TRUE;
				}
			});
			return result.booleanValue() ? 0 : 1;
		} catch (Exception e) {
			logError(Messages.getString("RebuildJPITableCommand_UnexpectedError"), e); //$NON-NLS-1$
			return 2;
		}
	}

	/**
	 * The "component" parameter is a comma list of namespace URIs, with whitespace around the
	 * commas ignored. If it is absent, blank or "*", every component is selected. For " a , ,b "
	 * trimming and splitting give "a", "" and "b", and the empty entry is dropped. A list that
	 * matches no package yields an empty result.
	 */
	private List<String> getAllComponents() {
		Set<String> selectedComponents = null;
		String parameter = getParameter("component"); //$NON-NLS-1$
		if (parameter != null) {
			parameter = parameter.trim();
			if (parameter.length() > 0 && !"*".equals(parameter)) { //$NON-NLS-1$
				String[] components = parameter.split("\\s*,\\s*"); //$NON-NLS-1$
				if (components.length > 0) {
					selectedComponents = new HashSet<String>(components.length);
					for (String component : components) {
						if (component.length() > 0) {
							selectedComponents.add(component);
						}
					}
				}
			}
		}
		IComponentService componentService = getService(IComponentService.class);
		Collection<EPackage> ePackages = componentService.getComponentPackages();
		// Packages are sorted by dependency, so the returned URIs, and hence the mappings loaded,
		// follow that order. Packages that are not selected are logged as skipped.
		EPackage[] sortedEPackages = EMFPackageUtil.INSTANCE.asDependencySortedArray(ePackages.toArray(new EPackage[ePackages.size()]), true);
		List<String> packageStrings = new ArrayList<String>(sortedEPackages.length);
		for (EPackage ePackage : sortedEPackages) {
			String nsURI = ePackage.getNsURI();
			if (selectedComponents == null || selectedComponents.contains(nsURI)) {
				packageStrings.add(nsURI);
			} else {
				logInfo(NLS.bind(Messages.getString("RebuildJPITableCommand_SkippingComponent"), nsURI)); //$NON-NLS-1$
			}
		}
		return packageStrings;
	}

}
