package com.ibm.team.collaboration.internal.core.provider;

import com.ibm.team.collaboration.core.provider.ICollaborationProvider;
import com.ibm.team.collaboration.core.session.CollaborationSession;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.core.CollaborationCorePlugin;
import com.ibm.team.collaboration.internal.core.CollaborationMessages;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The {@link CollaborationProviderProxy} class provides a proxy
 * for a collaboration provider.  This allows the collaboration provider
 * to be lazy loaded only when the collaboration provider is used.
 */
public final class CollaborationProviderProxy implements ICollaborationProvider {
	
	/**
	 * Every proxy the registry builds comes from an element where all six of these attributes are
	 * present and non-empty. The registry rejects any element missing one of them.
	 */
	static final String ATTRIBUTE_AUTO = "auto"; //$NON-NLS-1$
	static final String ATTRIBUTE_CAPABILITIES = "capabilities"; //$NON-NLS-1$
	static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
	static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
	static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
	static final String ATTRIBUTE_SINGLETON = "singleton"; //$NON-NLS-1$
	static final String ELEMENT_PROVIDER = "provider"; //$NON-NLS-1$
	
	/**
	 * The capabilities mask
	 */
	private int fCapabilities = -1;
	/**
	 * The collaboration provider's configuration element
	 */
	private final IConfigurationElement fElement;
	/**
	 * The collaboration provider once it has been loaded.  Until the
	 * collaboration provider is loaded, this is <code>null</code>.
	 */
	private ICollaborationProvider fProvider = null;
	
	/**
	 * Constructs a collaboration provider proxy using the specified collaboration provider's
	 * configuration element.
	 * @param element The collaboration provider's configuration element.  Cannot be <code>null</code>.
	 */
	CollaborationProviderProxy(IConfigurationElement element) {
		Assert.isNotNull(element);
		fElement = element;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.provider.ICollaborationProvider#dispose()
	 */
	public void dispose() {
		// Only a provider that is already loaded is disposed. Disposing never triggers loading.
		if (fProvider != null) {
			fProvider.dispose();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object object) {
		// Once the provider is loaded, equality is delegated to it. Before that, two proxies match
		// by their id attribute.
		if (fProvider != null) {
			return fProvider.equals(object);
		}
		if (object instanceof ICollaborationProvider) {
			final ICollaborationProvider provider = (ICollaborationProvider)object;
			final String id = getId();
			// A proxy with a missing or empty id equals nothing, not even itself.
			if (id == null || "".equals(id)) { //$NON-NLS-1$
				return false;
			}
			return id.equals(provider.getId());
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.provider.ICollaborationProvider#getCapabilities()
	 */
	public int getCapabilities() {
		// The -1 initial value means the attribute has not been read yet. The parsed value is
		// cached after the first call.
		if (fCapabilities < 0) {
			try {
				fCapabilities = Integer.valueOf(fElement.getAttribute(ATTRIBUTE_CAPABILITIES)).intValue();
			} catch (NumberFormatException exception) {
				// A missing attribute also ends up here, because Integer.valueOf(null) throws
				// NumberFormatException. Missing and non-numeric values both become 0. A negative
				// value such as "-5" is returned, but it is parsed again on every call.
				fCapabilities = 0;
			}
		}
		return fCapabilities;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.provider.ICollaborationProvider#getDisplayName()
	 */
	public String getDisplayName() {
		return fElement.getAttribute(ATTRIBUTE_NAME);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.provider.ICollaborationProvider#getId()
	 */
	public String getId() {
		return fElement.getAttribute(ATTRIBUTE_ID);
	}
	
	/**
	 * Obtains the collaboration provider for this proxy.  The collaboration provider will be created
	 * if it does not already exist.
	 * @return The collaboration provider instance for this proxy, or <code>null</code> if it
	 * could not be loaded.
	 */
	public ICollaborationProvider getProvider() {
		lazyLoadProvider();
		return fProvider;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.provider.ICollaborationProvider#getSession(com.ibm.team.collaboration.core.session.CollaborationUser, java.lang.String)
	 */
	public CollaborationSession getSession(CollaborationUser user, String accountId) {
		Assert.isNotNull(user);
		Assert.isNotNull(accountId);
		lazyLoadProvider();
		if (fProvider != null) {
			return fProvider.getSession(user, accountId);
		}
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.provider.ICollaborationProvider#getSession(java.lang.String)
	 */
	public CollaborationSession getSession(String accountId) {
		Assert.isNotNull(accountId);
		lazyLoadProvider();
		if (fProvider != null) {
			return fProvider.getSession(accountId);
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// The hash follows the same switch as equals, so it can change when the provider is first
		// loaded.
		if (fProvider != null) {
			return fProvider.hashCode();
		}
		final String id = getId();
		if (id == null || "".equals(id)) { //$NON-NLS-1$
			return super.hashCode();
		}
		return id.hashCode();
	}
	
	public boolean hasSingletonAccounts() {
		// Only "true", in any letter case, yields true. A missing or other value yields false.
		return Boolean.valueOf(fElement.getAttribute(ATTRIBUTE_SINGLETON)).booleanValue();
	}
	
	/**
	 * Indicates whether the collaboration provider will automatically create its collaboration
	 * accounts.
	 * @return Returns <code>true</code> if the collaboration provider will automatically create
	 * its collaboration accounts.  Otherwise, returns <code>false</code>.
	 */
	public boolean isAutoCreate() {
		return Boolean.valueOf(fElement.getAttribute(ATTRIBUTE_AUTO)).booleanValue();	
	}
	
	/**
	 * Lazy loads the collaboration provider.
	 */
	private void lazyLoadProvider() {
		// If creation fails, fProvider stays null, so every later call tries again and logs again.
		// If the created object is not an ICollaborationProvider, it is dropped without a log
		// entry.
		if (fProvider == null) {
			try {
				final Object object = fElement.createExecutableExtension(ATTRIBUTE_CLASS);
				if (object instanceof ICollaborationProvider) {
					fProvider = (ICollaborationProvider)object;
				}
			} catch (CoreException exception) {
				final CollaborationCorePlugin plugin = CollaborationCorePlugin.getInstance();
				plugin.log(MessageFormat.format(CollaborationMessages.CollaborationProviderProxy_2, getId()));
				plugin.log(exception);
			}
		}
	}
	
}
