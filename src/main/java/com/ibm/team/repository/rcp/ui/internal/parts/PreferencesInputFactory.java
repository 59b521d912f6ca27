package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopyFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Produces a preference working copy for various scopes and paths
 */
public final class PreferencesInputFactory implements IWorkingCopyFactory, IPersistableElement, IAdaptable {
	
	/**
	 * Simple name for the root 
	 */
	public static final String NAME = "name";  //$NON-NLS-1$
	
	/**
	 * Preferences path identifying the root node of the preferences to edit
	 */
	public static final String PATH = "path";  //$NON-NLS-1$
	
	/**
	 * Preferences scope identifier
	 */
	public static final String SCOPE = "scope";  //$NON-NLS-1$

	private IScopeContext context;
	private String path;
	private String name;
	
	/**
	 * Returns an {@link IWorkingCopyFactory} for a preferences node.
	 * 
	 * @param scope
	 * @param path - path to the node, assumed to be an absolute path and not a relative path.
	 * @param readableName for use by title bars.
	 * @return
	 */
	public static IWorkingCopyFactory getPreferencesWorkingCopy(String scope, String path, String readableName) {
		return new PreferencesInputFactory(scope, path, readableName);
	}
	
	/**
	 * Construct a new factory.  Assumes that the path is an absolute path and not a relative path (under the node).
	 * 
	 * @param scope - a scope ID
	 * @param path - preferences path
	 * @param name - readable name for headers, tabs and the like.
	 */
	public PreferencesInputFactory(String scope, String path, String name) {
		// Only the configuration, instance and default scope IDs are accepted; any other ID throws
		// here. A null scope fails inside getContext.
		context = getContext(scope);
		if (context == null) {
			throw new IllegalArgumentException(NLS.bind("Unknown scope ID: {0}", scope));
		}
		this.path = path;
		this.name = name;
	}

	private static IScopeContext getContext(String id) {
		if(id.equals(ConfigurationScope.SCOPE)) {
			return new ConfigurationScope();
		} else if(id.equals(InstanceScope.SCOPE)) {
			return new InstanceScope();
		} else if(id.equals(DefaultScope.SCOPE)) {
			return new DefaultScope();
		}
		return null;
	}
	
	public IWorkingCopy createWorkingCopy() throws CoreException {
		try {
			
			// The path is taken as absolute within the scope's root node.
			return new PreferencesWorkingCopy(name, context.getNode(path));

		} catch (BackingStoreException e) {
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PreferencesInputFactory) {
			PreferencesInputFactory factory = (PreferencesInputFactory) obj;
			// Equality uses the path and scope name only; the readable name is ignored. hashCode
			// uses the same two values.
			if (factory.path.equals(path) && factory.context.getName().equals(context.getName())) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return path.hashCode() + context.getName().hashCode();
	}

	@Override
	public String getFactoryId() {
		return "com.ibm.team.repository.rcp.ui.preferenceFactory"; //$NON-NLS-1$
	}

	@Override
	public void saveState(IMemento memento) {
		// Writes the scope, path and name under the public keys, which is enough to rebuild an
		// equal factory.
		memento.putString(SCOPE, context.getName());
		memento.putString(PATH, path);
		memento.putString(NAME, name);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Class adapter) {
		// Returns this for any class this object can be assigned to, such as its interfaces or
		// Object; otherwise null.
		if(adapter.isAssignableFrom(this.getClass())) {
			return this;
		} else {
			return null;
		}
	}
}
