/*
 * Serves extension registry lookups translated into the locales of the current request's client.
 * Every IExtensionRegistry method goes through getRegistry(), which answers the registry built by
 * start() or, when none is running, the platform's. Lookups wrap what they return, so navigation
 * from a result (children, parent, declaring extension) stays wrapped, and removals unwrap their
 * arguments before handing them on. The wrappers translate only when a label, attribute or value
 * is read, by passing the raw text to translate. translate reads the static localization set
 * through setBundleLocalization; until that is set, "%key" values come back as their default text.
 */
package com.ibm.team.repository.service.internal.registry;

import com.ibm.team.repository.service.ClientMessages;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.IRegistryEventListener;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.osgi.service.localization.BundleLocalization;
import org.osgi.framework.Bundle;

/**
 * The extension registry of the server seen in the locale of the client of the current request.
 * <p>
 * {@link #start()} builds a registry over the bundles with a {@link ClientLocalizingRegistryStrategy},
 * which keeps the translation keys ("%key") of the contributions as they are. Extension points,
 * extensions and configuration elements handed out by this registry are wrapped: their labels,
 * attributes and values are translated when read, through the localization of the contributing
 * bundle ({@link BundleLocalization}), into the first of the client's locales
 * ({@link ClientMessages#getLocales()}) that the bundle's localization gives the key for.
 * </p>
 */
public class ClientLocalizingExtensionRegistry implements IExtensionRegistry {

	/**
	 * The single shared instance; the constructor is private, so getDefault is the only way to
	 * reach it.
	 */
	private static final ClientLocalizingExtensionRegistry DEFAULT = new ClientLocalizingExtensionRegistry();

	/**
	 * Volatile so that a localization set on one thread is seen by translate on request threads.
	 */
	private static volatile BundleLocalization bundleLocalization;

	/**
	 * Passed to createRegistry as the master token and given back to the registry's stop by
	 * stop().
	 */
	private final Object key = new Object();

	/**
	 * Null while not started. Guarded by this instance's monitor, since start, stop and
	 * getRegistry are synchronized.
	 */
	private IExtensionRegistry registry;

	private ClientLocalizingExtensionRegistry() {
	}

	public static IExtensionRegistry getDefault() {
		return DEFAULT;
	}

	/**
	 * @param localization the localization service that translates the keys, or <code>null</code>
	 *        (keys are then answered with their default text)
	 */
	public static void setBundleLocalization(BundleLocalization localization) {
		bundleLocalization = localization;
	}

	/**
	 * Builds the registry over the bundles. A second start while started does nothing.
	 */
	public synchronized void start() {
		if (registry == null) {
			// No user token is given, only the master token key.
			registry = RegistryFactory.createRegistry(new ClientLocalizingRegistryStrategy(key), key, null);
		}
	}

	/**
	 * Stops the registry built by {@link #start()}. A stop while stopped does nothing.
	 */
	public synchronized void stop() {
		if (registry != null) {
			IExtensionRegistry stopped = registry;
			// The field is cleared before the registry is stopped, so it is already null even if
			// that stop throws.
			registry = null;
			stopped.stop(key);
		}
	}

	/**
	 * The registry built by start; before start (or after stop), the platform's registry.
	 */
	private synchronized IExtensionRegistry getRegistry() {
		if (registry != null) {
			return registry;
		}
		// Results from here are still wrapped by the callers, so translation also applies before
		// start and after stop.
		return RegistryFactory.getRegistry();
	}

	/*
	 * Translation
	 */

	/**
	 * Translates a value of a contribution. A value not starting with '%' is answered as is; "%%"
	 * escapes a leading '%'. Otherwise the value is "%key" or "%key default text": the key is
	 * looked up in the contributor's localization for each of the given locales in turn; when none
	 * has it, the default text (or, without one, the value) is answered.
	 */
	static String translate(String value, IContributor contributor, Enumeration<Locale> locales) {
		// A null value, a value shorter than two characters (a lone "%" included), or one without
		// a leading '%' is answered unchanged.
		if (value == null || value.length() < 2 || value.charAt(0) != '%') {
			return value;
		}
		// A leading "%%" escapes the '%', so "%%off" gives "%off".
		if (value.charAt(1) == '%') {
			return value.substring(1);
		}
		String messageKey;
		String defaultText;
		// Only the first space splits the value: "%title Plan of work" gives key "title" and
		// default "Plan of work", while "%title" gives key "title" and, as the default, the whole
		// "%title".
		int space = value.indexOf(' ');
		if (space == -1) {
			messageKey = value.substring(1);
			defaultText = value;
		} else {
			messageKey = value.substring(1, space);
			defaultText = value.substring(space + 1);
		}
		// The volatile field is read once, so a concurrent setBundleLocalization cannot change the
		// service partway through this call.
		BundleLocalization localization = bundleLocalization;
		if (localization == null || contributor == null) {
			return defaultText;
		}
		// A contributor that resolves to no bundle has no localization, so its default text is
		// answered.
		Bundle bundle = ContributorFactoryOSGi.resolve(contributor);
		if (bundle == null) {
			return defaultText;
		}
		// The locales are tried in order and the first that has the key wins. The enumeration is
		// consumed in the process.
		if (locales != null) {
			while (locales.hasMoreElements()) {
				Locale locale = locales.nextElement();
				String text = getText(localization, bundle, locale.toString(), messageKey);
				if (text != null) {
					return text;
				}
			}
		}
		// When no client locale has the key, the localization for a null locale is asked last,
		// before the default text is used.
		String text = getText(localization, bundle, null, messageKey);
		return text != null ? text : defaultText;
	}

	private static String getText(BundleLocalization localization, Bundle bundle, String locale, String messageKey) {
		// A missing resource bundle and a missing key both give null, so the caller moves on to
		// the next locale.
		ResourceBundle resources = localization.getLocalization(bundle, locale);
		if (resources == null) {
			return null;
		}
		try {
			return resources.getString(messageKey);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	/**
	 * Uses the locales of the current request's client from ClientMessages.
	 */
	static String translate(String value, IContributor contributor) {
		return translate(value, contributor, ClientMessages.getLocales());
	}

	/**
	 * An explicit locale, as from getLabel(String) or getAttribute(String, String), replaces the
	 * client's locales. A null locale falls back to them.
	 */
	static String translate(String value, IContributor contributor, String locale) {
		if (locale == null) {
			return translate(value, contributor);
		}
		// A one-element enumeration; translate still tries the null-locale lookup if this locale
		// lacks the key.
		Locale[] one = new Locale[] { toLocale(locale) };
		return translate(value, contributor, Collections.enumeration(Arrays.asList(one)));
	}

	private static Locale toLocale(String locale) {
		// The limit of 3 keeps further underscores in the variant: "en_US_A_B" gives language
		// "en", country "US", variant "A_B", and "de" gives language "de" alone.
		String[] parts = locale.split("_", 3); //$NON-NLS-1$
		if (parts.length == 1) {
			return new Locale(parts[0]);
		}
		if (parts.length == 2) {
			return new Locale(parts[0], parts[1]);
		}
		return new Locale(parts[0], parts[1], parts[2]);
	}

	/*
	 * Wrapping
	 */

	static IExtensionPoint wrap(IExtensionPoint point) {
		// A new wrapper is made on each call; equals and hashCode compare the delegates, so two
		// wrappers of one point are equal.
		return point == null ? null : new LocalizingExtensionPoint(point);
	}

	static IExtensionPoint[] wrap(IExtensionPoint[] points) {
		if (points == null) {
			return null;
		}
		// The array is wrapped element by element; null entries stay null through the
		// single-object wrap.
		IExtensionPoint[] result = new IExtensionPoint[points.length];
		for (int i = 0; i < points.length; i++) {
			result[i] = wrap(points[i]);
		}
		return result;
	}

	static IExtension wrap(IExtension extension) {
		return extension == null ? null : new LocalizingExtension(extension);
	}

	static IExtension[] wrap(IExtension[] extensions) {
		if (extensions == null) {
			return null;
		}
		IExtension[] result = new IExtension[extensions.length];
		for (int i = 0; i < extensions.length; i++) {
			result[i] = wrap(extensions[i]);
		}
		return result;
	}

	static IConfigurationElement wrap(IConfigurationElement element) {
		return element == null ? null : new LocalizingConfigurationElement(element);
	}

	static IConfigurationElement[] wrap(IConfigurationElement[] elements) {
		if (elements == null) {
			return null;
		}
		IConfigurationElement[] result = new IConfigurationElement[elements.length];
		for (int i = 0; i < elements.length; i++) {
			result[i] = wrap(elements[i]);
		}
		return result;
	}

	/*
	 * IExtensionRegistry
	 */

	public void addRegistryChangeListener(IRegistryChangeListener listener, String namespace) {
		// Listeners are registered directly on the current registry, so the objects they receive
		// are not wrapped by this class.
		getRegistry().addRegistryChangeListener(listener, namespace);
	}

	public void addRegistryChangeListener(IRegistryChangeListener listener) {
		getRegistry().addRegistryChangeListener(listener);
	}

	public IConfigurationElement[] getConfigurationElementsFor(String extensionPointId) {
		// The elements are wrapped so that their attributes and values are translated when read.
		return wrap(getRegistry().getConfigurationElementsFor(extensionPointId));
	}

	public IConfigurationElement[] getConfigurationElementsFor(String namespace, String extensionPointName) {
		return wrap(getRegistry().getConfigurationElementsFor(namespace, extensionPointName));
	}

	public IConfigurationElement[] getConfigurationElementsFor(String namespace, String extensionPointName, String extensionId) {
		return wrap(getRegistry().getConfigurationElementsFor(namespace, extensionPointName, extensionId));
	}

	public IExtension getExtension(String extensionId) {
		return wrap(getRegistry().getExtension(extensionId));
	}

	public IExtension getExtension(String extensionPointId, String extensionId) {
		return wrap(getRegistry().getExtension(extensionPointId, extensionId));
	}

	public IExtension getExtension(String namespace, String extensionPointName, String extensionId) {
		return wrap(getRegistry().getExtension(namespace, extensionPointName, extensionId));
	}

	public IExtensionPoint getExtensionPoint(String extensionPointId) {
		return wrap(getRegistry().getExtensionPoint(extensionPointId));
	}

	public IExtensionPoint getExtensionPoint(String namespace, String extensionPointName) {
		return wrap(getRegistry().getExtensionPoint(namespace, extensionPointName));
	}

	public IExtensionPoint[] getExtensionPoints() {
		return wrap(getRegistry().getExtensionPoints());
	}

	public IExtensionPoint[] getExtensionPoints(String namespace) {
		return wrap(getRegistry().getExtensionPoints(namespace));
	}

	public IExtensionPoint[] getExtensionPoints(IContributor contributor) {
		return wrap(getRegistry().getExtensionPoints(contributor));
	}

	public IExtension[] getExtensions(String namespace) {
		return wrap(getRegistry().getExtensions(namespace));
	}

	public IExtension[] getExtensions(IContributor contributor) {
		return wrap(getRegistry().getExtensions(contributor));
	}

	public String[] getNamespaces() {
		// Namespaces are identifiers and are not translated.
		return getRegistry().getNamespaces();
	}

	public void removeRegistryChangeListener(IRegistryChangeListener listener) {
		getRegistry().removeRegistryChangeListener(listener);
	}

	public boolean addContribution(InputStream is, IContributor contributor, boolean persist, String name, ResourceBundle translationBundle, Object token) throws IllegalArgumentException {
		// Passed through as is; any token check is left to the current registry.
		return getRegistry().addContribution(is, contributor, persist, name, translationBundle, token);
	}

	public boolean removeExtension(IExtension extension, Object token) throws IllegalArgumentException {
		// Unwrapped so that the registry receives the extension object it created rather than the
		// wrapper.
		return getRegistry().removeExtension(unwrap(extension), token);
	}

	public boolean removeExtensionPoint(IExtensionPoint extensionPoint, Object token) throws IllegalArgumentException {
		return getRegistry().removeExtensionPoint(unwrap(extensionPoint), token);
	}

	public void stop(Object token) throws IllegalArgumentException {
		// Forwards the caller's token to the current registry. Unlike stop(), this leaves the
		// field unchanged.
		getRegistry().stop(token);
	}

	public void addListener(IRegistryEventListener listener) {
		getRegistry().addListener(listener);
	}

	public void addListener(IRegistryEventListener listener, String extensionPointId) {
		getRegistry().addListener(listener, extensionPointId);
	}

	public void removeListener(IRegistryEventListener listener) {
		getRegistry().removeListener(listener);
	}

	public boolean isMultiLanguage() {
		return getRegistry().isMultiLanguage();
	}

	private static IExtension unwrap(IExtension extension) {
		// An argument that is not a wrapper is passed through unchanged.
		return extension instanceof LocalizingExtension ? ((LocalizingExtension) extension).delegate : extension;
	}

	private static IExtensionPoint unwrap(IExtensionPoint point) {
		return point instanceof LocalizingExtensionPoint ? ((LocalizingExtensionPoint) point).delegate : point;
	}

	/**
	 * An extension point whose label is read in the client's locale.
	 */
	private static final class LocalizingExtensionPoint implements IExtensionPoint {

		/**
		 * Package-visible so the enclosing class's unwrap can reach it.
		 */
		final IExtensionPoint delegate;

		LocalizingExtensionPoint(IExtensionPoint delegate) {
			this.delegate = delegate;
		}

		public IConfigurationElement[] getConfigurationElements() {
			// Wrapped, so that translation carries on through navigation from this point.
			return wrap(delegate.getConfigurationElements());
		}

		@SuppressWarnings("deprecation")
		public String getNamespace() {
			return delegate.getNamespace();
		}

		public String getNamespaceIdentifier() {
			return delegate.getNamespaceIdentifier();
		}

		public IContributor getContributor() {
			return delegate.getContributor();
		}

		public IExtension getExtension(String extensionId) {
			return wrap(delegate.getExtension(extensionId));
		}

		public IExtension[] getExtensions() {
			return wrap(delegate.getExtensions());
		}

		public String getLabel() {
			// The delegate's label is translated through the delegate's contributor into the
			// client's locales.
			return translate(delegate.getLabel(), delegate.getContributor());
		}

		public String getLabel(String locale) {
			// Only the given locale is tried, then the null-locale lookup and the default text.
			return translate(delegate.getLabel(), delegate.getContributor(), locale);
		}

		public String getSchemaReference() {
			return delegate.getSchemaReference();
		}

		public String getSimpleIdentifier() {
			return delegate.getSimpleIdentifier();
		}

		public String getUniqueIdentifier() {
			return delegate.getUniqueIdentifier();
		}

		public boolean isValid() {
			return delegate.isValid();
		}

		@Override
		public boolean equals(Object o) {
			// Equality compares the delegates, so a wrapper never equals the unwrapped object
			// itself.
			if (o instanceof LocalizingExtensionPoint) {
				return delegate.equals(((LocalizingExtensionPoint) o).delegate);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return delegate.hashCode();
		}
	}

	/**
	 * An extension whose label is read in the client's locale.
	 */
	private static final class LocalizingExtension implements IExtension {

		/**
		 * Package-visible so the enclosing class's unwrap can reach it.
		 */
		final IExtension delegate;

		LocalizingExtension(IExtension delegate) {
			this.delegate = delegate;
		}

		public IConfigurationElement[] getConfigurationElements() {
			// Wrapped, so the elements' attributes and values are translated when read.
			return wrap(delegate.getConfigurationElements());
		}

		@SuppressWarnings("deprecation")
		public String getNamespace() {
			return delegate.getNamespace();
		}

		public String getNamespaceIdentifier() {
			return delegate.getNamespaceIdentifier();
		}

		public IContributor getContributor() {
			return delegate.getContributor();
		}

		public String getExtensionPointUniqueIdentifier() {
			return delegate.getExtensionPointUniqueIdentifier();
		}

		public String getLabel() {
			// Translated through the contributor of the wrapped extension, which is where the
			// label was declared.
			return translate(delegate.getLabel(), delegate.getContributor());
		}

		public String getLabel(String locale) {
			return translate(delegate.getLabel(), delegate.getContributor(), locale);
		}

		public String getSimpleIdentifier() {
			return delegate.getSimpleIdentifier();
		}

		public String getUniqueIdentifier() {
			return delegate.getUniqueIdentifier();
		}

		public boolean isValid() {
			return delegate.isValid();
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof LocalizingExtension) {
				// Equality compares the delegates, as with the extension point wrapper.
				return delegate.equals(((LocalizingExtension) o).delegate);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return delegate.hashCode();
		}
	}

	/**
	 * A configuration element whose attributes and value are read in the client's locale.
	 */
	private static final class LocalizingConfigurationElement implements IConfigurationElement {

		final IConfigurationElement delegate;

		LocalizingConfigurationElement(IConfigurationElement delegate) {
			this.delegate = delegate;
		}

		public Object createExecutableExtension(String propertyName) throws CoreException {
			// Runs on the delegate, so the executable is built from the delegate's own attribute
			// and not from a translated one.
			return delegate.createExecutableExtension(propertyName);
		}

		public String getAttribute(String name) {
			// Reads the raw attribute through getAttributeAsIs, so translation starts from the
			// "%key" text as contributed.
			return translate(delegate.getAttributeAsIs(name), delegate.getContributor());
		}

		public String getAttribute(String attrName, String locale) {
			return translate(delegate.getAttributeAsIs(attrName), delegate.getContributor(), locale);
		}

		@SuppressWarnings("deprecation")
		public String getAttributeAsIs(String name) {
			// Gives the untranslated text, as stored by the registry strategy.
			return delegate.getAttributeAsIs(name);
		}

		public String[] getAttributeNames() {
			// Attribute names are identifiers and are not translated.
			return delegate.getAttributeNames();
		}

		public IConfigurationElement[] getChildren() {
			return wrap(delegate.getChildren());
		}

		public IConfigurationElement[] getChildren(String name) {
			return wrap(delegate.getChildren(name));
		}

		public IExtension getDeclaringExtension() {
			// Wrapped, so the declaring extension's label is translated too.
			return wrap(delegate.getDeclaringExtension());
		}

		public String getName() {
			return delegate.getName();
		}

		public Object getParent() {
			// A parent is either a configuration element or an extension; each is wrapped, and
			// anything else is returned as it is.
			Object parent = delegate.getParent();
			if (parent instanceof IConfigurationElement) {
				return wrap((IConfigurationElement) parent);
			}
			if (parent instanceof IExtension) {
				return wrap((IExtension) parent);
			}
			return parent;
		}

		public String getValue() {
			// Reads the raw value, like getAttribute, before translating it.
			return translate(delegate.getValueAsIs(), delegate.getContributor());
		}

		public String getValue(String locale) {
			// Only the given locale is tried, then the null-locale lookup and the default text.
			return translate(delegate.getValueAsIs(), delegate.getContributor(), locale);
		}

		@SuppressWarnings("deprecation")
		public String getValueAsIs() {
			// Gives the untranslated text.
			return delegate.getValueAsIs();
		}

		@SuppressWarnings("deprecation")
		public String getNamespace() {
			return delegate.getNamespace();
		}

		public String getNamespaceIdentifier() {
			return delegate.getNamespaceIdentifier();
		}

		public IContributor getContributor() {
			return delegate.getContributor();
		}

		public boolean isValid() {
			return delegate.isValid();
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof LocalizingConfigurationElement) {
				// Equality compares the delegates, so wrappers made on separate calls for one
				// element are equal.
				return delegate.equals(((LocalizingConfigurationElement) o).delegate);
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Matches equals by hashing the delegate.
			return delegate.hashCode();
		}
	}
}
