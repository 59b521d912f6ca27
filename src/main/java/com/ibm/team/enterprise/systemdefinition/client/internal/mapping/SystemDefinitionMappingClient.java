package com.ibm.team.enterprise.systemdefinition.client.internal.mapping;

import com.ibm.team.enterprise.systemdefinition.client.mapping.ISystemDefinitionMappingClient;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMapping;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMappingService;
import com.ibm.team.enterprise.systemdefinition.common.mapping.SystemDefinitionMappingParser;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reads and stores the mappings through the server's {@link ISystemDefinitionMappingService}, as
 * the documents {@link SystemDefinitionMappingParser} reads and writes.
 */
public class SystemDefinitionMappingClient implements ISystemDefinitionMappingClient {

	private final IClientLibraryContext context;

	public SystemDefinitionMappingClient(IClientLibraryContext context) {
		this.context = context;
	}

	private ISystemDefinitionMappingService getService() {
		return (ISystemDefinitionMappingService) context.getServiceInterface(ISystemDefinitionMappingService.class);
	}

	public boolean hasPermission() {
		return getService().hasPermission();
	}

	public ISystemDefinitionMapping getSystemDefinitionMapping(IItemType type, IProgressMonitor monitor) throws TeamRepositoryException {
		return getSystemDefinitionMapping(type.getName(), monitor);
	}

	public ISystemDefinitionMapping getSystemDefinitionMapping(String type, IProgressMonitor monitor) throws TeamRepositoryException {
		String xmlContent = getService().getMapping(type);
		if (xmlContent == null) {
			return null;
		}
		List<ISystemDefinitionMapping> mappings;
		try {
			mappings = new SystemDefinitionMappingParser().parse(xmlContent, Collections.singletonList(type));
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		return mappings.isEmpty() ? null : mappings.get(0);
	}

	public void save(ISystemDefinitionMapping mapping, IProgressMonitor monitor) throws TeamRepositoryException {
		String xmlContent;
		try {
			xmlContent = new SystemDefinitionMappingParser().toXML(Collections.singletonList(mapping));
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		getService().saveMapping(xmlContent, mapping.getType());
	}
}
