package com.ibm.team.repository.common.transport;

import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Describes a configuration element of an extension. Making a descriptor reads the element: first
 * {@link #initialize()} (where subclasses read the attributes), then {@link #processChild(IConfigurationElement)}
 * for each child element, and last {@link #checkElement()}, which checks what was read. An element
 * that is not valid raises IllegalArgumentException.
 */
public abstract class AbstractElementDescriptor {

	private final IConfigurationElement element;

	private final String elementName;

	/**
	 * @param element the configuration element described
	 * @param name the name the kind of element is known by
	 * @throws IllegalArgumentException if the element is not valid
	 */
	protected AbstractElementDescriptor(IConfigurationElement element, String name) {
		if (element == null) {
			throw new IllegalArgumentException("A <" + name + "> element must be given"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		this.element = element;
		this.elementName = element.getName();
		initialize();
		for (IConfigurationElement child : element.getChildren()) {
			processChild(child);
		}
		checkElement();
	}

	private static String bundleOf(IConfigurationElement element) {
		return element.getContributor() == null ? null : element.getContributor().getName();
	}

	/**
	 * Reads the attributes of the element. Subclasses that override it call this first.
	 */
	protected void initialize() {
		// nothing to read here
	}

	/**
	 * Reads a child element. Children that a subclass does not know are passed here and left
	 * out.
	 */
	protected void processChild(IConfigurationElement child) {
		// a child no subclass knows is left out
	}

	/**
	 * Checks what was read. Subclasses that override it call this first.
	 *
	 * @throws IllegalArgumentException if the element is not valid
	 */
	protected void checkElement() {
		// nothing to check here
	}

	/**
	 * @return the element described
	 */
	public IConfigurationElement getElement() {
		return element;
	}

	/**
	 * @return the name of the element described
	 */
	public String getElementName() {
		return elementName;
	}

	/**
	 * @return the symbolic name of the bundle that contributes the element
	 */
	public String getBundleSymbolicName() {
		return bundleOf(element);
	}

	/**
	 * @return the context of the bundle that contributes the element, or null when no started
	 *         bundle can be found for it
	 */
	public BundleContext getBundleContext() {
		Bundle bundle = getContributingBundle();
		return bundle == null ? null : bundle.getBundleContext();
	}

	/**
	 * @return the value of the attribute, or null if the element has none
	 */
	protected String getAttribute(String name) {
		return element.getAttribute(name);
	}

	/**
	 * @return the value of the attribute, or the default value if the element has none
	 */
	protected String getAttribute(String name, String defaultValue) {
		String value = element.getAttribute(name);
		return value == null ? defaultValue : value;
	}

	/**
	 * @param value the value read of the attribute
	 * @param name the name of the attribute
	 * @throws IllegalArgumentException if the attribute has no value, or an empty one
	 */
	protected void checkAttributeIsSet(String value, String name) {
		checkAttributeIsSet(value, name, false);
	}

	/**
	 * @param value the value read of the attribute
	 * @param name the name of the attribute
	 * @param emptyAllowed whether an empty value will do
	 * @throws IllegalArgumentException if the attribute has no value (or an empty one where that
	 *             will not do)
	 */
	protected void checkAttributeIsSet(String value, String name, boolean emptyAllowed) {
		if (value == null || (!emptyAllowed && value.trim().length() == 0)) {
			throw new IllegalArgumentException(String.format("The bundle '%s' has a <%s> element without a value for its attribute '%s'", //$NON-NLS-1$
					getBundleSymbolicName(), elementName, name));
		}
	}

	/**
	 * @param value the value read of the attribute
	 * @param name the name of the attribute
	 * @param nullAllowed whether the attribute may be left out
	 * @param legalValues the values the attribute may have
	 * @throws IllegalArgumentException if the value is none of the legal values (or is missing
	 *             where it may not be)
	 */
	protected void checkAttributeIsLegal(String value, String name, boolean nullAllowed, String[] legalValues) {
		if (value == null && nullAllowed) {
			return;
		}
		for (String legalValue : legalValues) {
			if (legalValue.equals(value)) {
				return;
			}
		}
		throw new IllegalArgumentException(String.format("The bundle '%s' has a <%s> element whose attribute '%s' has the value '%s', which is none of %s", //$NON-NLS-1$
				getBundleSymbolicName(), elementName, name, value, java.util.Arrays.toString(legalValues)));
	}

	/**
	 * @return the number of child elements of the element
	 */
	protected int getNumberOfChildren() {
		return element.getChildren().length;
	}

	/**
	 * @return the capacity a hash map or set needs to hold the number of entries without growing
	 */
	protected static int estimateHashedCollectionSize(int entries) {
		return (int) (entries / 0.75f) + 1;
	}

	/**
	 * @return whether the element has child elements
	 */
	protected boolean hasChildren() {
		return getNumberOfChildren() > 0;
	}

	/**
	 * @throws IllegalArgumentException if the element has no child elements
	 */
	protected void checkHasChildren() {
		if (getNumberOfChildren() == 0) {
			throw new IllegalArgumentException(String.format("The bundle '%s' has a <%s> element without child elements", //$NON-NLS-1$
					getBundleSymbolicName(), elementName));
		}
	}

	/**
	 * @return the nearest element above this one that has the name, or null
	 */
	protected IConfigurationElement getAncestor(String name) {
		Object parent = element.getParent();
		while (parent instanceof IConfigurationElement) {
			IConfigurationElement ancestor = (IConfigurationElement) parent;
			if (name.equals(ancestor.getName())) {
				return ancestor;
			}
			parent = ancestor.getParent();
		}
		return null;
	}

	/**
	 * Creates the object that the attribute names: an instance of its class, made by the bundle
	 * that contributes the element.
	 *
	 * @throws CoreException if the class can not be loaded or instantiated
	 */
	protected Object createInstance(String attributeName) throws CoreException {
		return element.createExecutableExtension(attributeName);
	}

	/**
	 * Loads a class through the bundle that contributes the element (through this class's loader
	 * when no bundle can be found for it).
	 */
	protected Class<?> loadClass(String className) throws ClassNotFoundException {
		if (className == null) {
			throw new ClassNotFoundException("No class name given in the bundle '" + getBundleSymbolicName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Bundle bundle = getContributingBundle();
		if (bundle != null) {
			return bundle.loadClass(className);
		}
		return Class.forName(className, false, AbstractElementDescriptor.class.getClassLoader());
	}

	/**
	 * Loads an interface through the bundle that contributes the element.
	 *
	 * @throws ClassNotFoundException if the class can not be loaded or is no interface
	 */
	protected Class<?> loadInterface(String interfaceName) throws ClassNotFoundException {
		Class<?> loaded = loadClass(interfaceName);
		if (!loaded.isInterface()) {
			throw new ClassNotFoundException(String.format("The bundle '%s' names %s in a <%s> element, which is not an interface", //$NON-NLS-1$
					getBundleSymbolicName(), interfaceName, elementName));
		}
		return loaded;
	}

	private Bundle getContributingBundle() {
		if (element.getContributor() == null) {
			return null;
		}
		try {
			return ContributorFactoryOSGi.resolve(element.getContributor());
		} catch (RuntimeException e) {
			// not running in a framework, or a contributor that is no bundle
			return null;
		}
	}

	/**
	 * Logs a warning about the element.
	 */
	protected void logWarning(String message) {
		LogFactory.getLog(getClass()).warn(message);
	}

	/**
	 * Logs an error about the element.
	 */
	protected void logError(String message, Throwable throwable) {
		LogFactory.getLog(getClass()).error(message, throwable);
	}

	/**
	 * Writes what the descriptor holds, one field a line. Subclasses that override it call this
	 * first.
	 */
	protected void printOn(StringBuffer buffer) {
		basicPrintOn(buffer);
		printBundleSymbolicNameOn(buffer);
	}

	/**
	 * Writes the name of the element.
	 */
	protected void basicPrintOn(StringBuffer buffer) {
		printOn(buffer, "element", elementName); //$NON-NLS-1$
	}

	/**
	 * Writes the symbolic name of the bundle that contributes the element.
	 */
	protected void printBundleSymbolicNameOn(StringBuffer buffer) {
		printOn(buffer, "bundle", getBundleSymbolicName()); //$NON-NLS-1$
	}

	/**
	 * Writes a field: a line with its name and value.
	 */
	protected void printOn(StringBuffer buffer, String name, Object value) {
		buffer.append("\n\t").append(name).append('=').append(value); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer(getClass().getSimpleName());
		buffer.append(" {"); //$NON-NLS-1$
		printOn(buffer);
		buffer.append("\n}"); //$NON-NLS-1$
		return buffer.toString();
	}
}
