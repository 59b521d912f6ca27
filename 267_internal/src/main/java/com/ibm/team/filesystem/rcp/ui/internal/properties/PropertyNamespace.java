package com.ibm.team.filesystem.rcp.ui.internal.properties;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.rcp.ui.IPropertyEntry;
import com.ibm.team.filesystem.rcp.ui.PropertyNamespaceProvider;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

/**
 * Represents a property namespace.
 * 
 */
public class PropertyNamespace {

	/**
	 * Every lookup except the prefix is passed straight to this provider.
	 */
	private final PropertyNamespaceProvider provider;
	private final String prefix;

	/**
	 * @param provider the PropertyNamespaceProvider who knows how to provide information about names in this namespace
	 * @param prefix the prefix used in this namespace
	 */
	public PropertyNamespace(PropertyNamespaceProvider provider, String prefix) {
		this.provider = provider;
		this.prefix = prefix;
	}

	/***
	 * @param name the fully qualified name of a property in this namespace
	 * @return the display label for the name, as given by the provider
	 */
	public String getDisplayLabel(String name) {
		return provider.getDisplayLabel(name);
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * @param shell the current shell
	 * @param shareable the shareable
	 * @param entry the entry to edit
	 * @return the resulting property entry, as given by the provider
	 */
	public IPropertyEntry editProperty(Shell shell, IShareable shareable,
			IPropertyEntry entry) {
		return provider.editProperty(shell, shareable, entry);
	}

	/**
	 * @return the ids of any property pages provided by this namespace
	 */
	public Collection<String> getPropertyPageIds() {
		return provider.getPropertyPageIds();
	}
	
	/**
	 * The answer depends only on the provider's class, so it is the same for every name in this
	 * namespace; the name is not used.
	 */
	public boolean hasDisplayValue(String name) {
		return PropertyNamespaceProvider.DisplayValueProvider.class.isAssignableFrom(provider.getClass());
	}
	
	public String getDisplayValue(String name, String value, ITeamRepository repo, IProgressMonitor monitor) {
		// This is null when the provider does not implement DisplayValueProvider; the cast runs
		// only after hasDisplayValue passes.
		return hasDisplayValue(name) ? ((PropertyNamespaceProvider.DisplayValueProvider) provider).getDisplayValue(name, value, repo, monitor) : null;
	}
}
