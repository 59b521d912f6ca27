/*
 * Collects the configuration elements contributed to the enterpriseExtensionsNodeAction extension
 * point and instantiates their IMenuAction classes. The list is filled lazily on the first call of
 * any public method and is not reloaded afterwards.
 */
package com.ibm.team.enterprise.internal.common.ui;

import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.enterprise.common.ui.IMenuAction;
import com.ibm.team.enterprise.common.ui.nls.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Registry of <code>IMenuAction</code> contributors.
 *
 */
public class ActionsContributionsRegistry {

	private boolean initialized = false;

	private final List<IConfigurationElement> contributions = new ArrayList<IConfigurationElement>();

	/**
	 * Singleton.
	 */
	public static final ActionsContributionsRegistry singleton = new ActionsContributionsRegistry();

	private void initialize() {
		// The flag is set before loading, so initialize runs at most once per registry even if
		// loading throws.
		initialized = true;
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] conf = reg.getConfigurationElementsFor("com.ibm.team.enterprise.common.ui.enterpriseExtensionsNodeAction"); //$NON-NLS-1$
		for (int i = 0; i < conf.length; i++) {
			IConfigurationElement currentConf = conf[i];
			contributions.add(currentConf);
		}
	}

	public List<IConfigurationElement> getContributions() {

		if (!initialized) {
			initialize();
		}
		// The list itself is returned, not a copy, so callers see and can change the registry's
		// contents.
		return contributions;

	}

	public List<IConfigurationElement> getContributionsFor(String actionsFor) {
		if (!initialized) {
			initialize();
		}

		ArrayList<IConfigurationElement> matchedElements = new ArrayList<IConfigurationElement>();
		for (IConfigurationElement currentElement : contributions) {
			// Keeps elements whose actionFor attribute equals the argument exactly; compareTo
			// returns zero only for equal strings.
			if (currentElement.getAttribute("actionFor").compareTo(actionsFor) == 0) { //$NON-NLS-1$
				matchedElements.add(currentElement);
			}
		}
		return matchedElements;
	}

	/**
	 * Create an object from a contribution.
	 *
	 * @param contribution
	 * @return the initialized object.
	 */
	public IMenuAction getAction(IConfigurationElement contribution) {
		if (!initialized) {
			initialize();
		}
		IMenuAction result = null;

		try {
			// Each call builds a new instance from the class attribute.
			result = (IMenuAction) contribution.createExecutableExtension("class"); //$NON-NLS-1$
		} catch (Exception exc) {
			// On failure the error is logged and null is returned, so callers must check the
			// result.
			Activator.log(new InvocationTargetException(exc,
					Messages.ActionsContributionsRegistry_INITIALIZATION_FAILURE));
		}

		return result;

	}

}
