/*
 * Wraps an OSGi registry strategy so an Eclipse extension registry keeps its usual behaviour with
 * two changes: keys are returned untranslated, and the SAX parser factory it hands out has
 * external entities switched off. The constructor builds the inner strategy once from the given
 * key, and every other callback forwards to it unchanged.
 */
package com.ibm.team.repository.service.internal.registry;

import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.core.runtime.spi.RegistryStrategy;

public class ClientLocalizingRegistryStrategy extends RegistryStrategy {
	
	/**
	 * Inner strategy that receives every call this class does not handle itself; it is set once in
	 * the constructor.
	 */
	private final RegistryStrategy fInternalStrategy;

	public ClientLocalizingRegistryStrategy(Object key) {
		// The base class gets no storage locations; cache questions go to the inner strategy
		// through cacheUse and cacheLazyLoading instead.
		super (null, null);
		// The caller's key is passed straight through as the token for the OSGi strategy, with no
		// storage locations given.
		fInternalStrategy = RegistryFactory.createOSGiStrategy(null, null, key);
	}
	
	@Override
	public String translate(String key, ResourceBundle bundle) {
		// Ignores the bundle and returns the key as given, so no localization is applied when the
		// registry asks for translated text.
		return key;
	}
	
	@Override
	public boolean cacheLazyLoading() {
		return fInternalStrategy.cacheLazyLoading();
	}

	@Override
	public boolean cacheUse() {
		return fInternalStrategy.cacheUse();
	}

	@Override
	public Object createExecutableExtension(RegistryContributor defaultContributor, String className, String overridenContributorName) throws CoreException {
		return fInternalStrategy.createExecutableExtension(defaultContributor, className, overridenContributorName);
	}

	@Override
	public boolean debug() {
		return fInternalStrategy.debug();
	}

	@Override
	public boolean debugRegistryEvents() {
		return fInternalStrategy.debugRegistryEvents();
	}

	@Override
	public long getContainerTimestamp() {
		return fInternalStrategy.getContainerTimestamp();
	}

	@Override
	public long getContributionsTimestamp() {
		return fInternalStrategy.getContributionsTimestamp();
	}

	@Override
	public SAXParserFactory getXMLParser() {
		// The factory from the inner strategy is changed in place and then returned, so the
		// features set below apply to the same object.
		SAXParserFactory xmlParser = fInternalStrategy.getXMLParser();
		try {
			/**
			 * Disable external entities so that extension registry XML cannot
			 * declare an external entity (XXE) and read files accessible by
			 * the process.
			 */
			xmlParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// setFeature throws checked exceptions when a parser does not support a feature;
			// wrapping them makes that case fail loudly instead of returning a factory that still
			// allows external entities.
			throw new RuntimeException(e);
		}
		return xmlParser;
	}

	@Override
	public void log(IStatus status) {
		fInternalStrategy.log(status);
	}

	@Override
	public void onStart(IExtensionRegistry registry) {
		fInternalStrategy.onStart(registry);
	}

	@Override
	public void onStart(IExtensionRegistry registry, boolean loadedFromCache) {
		fInternalStrategy.onStart(registry, loadedFromCache);
	}

	@Override
	public void onStop(IExtensionRegistry registry) {
		fInternalStrategy.onStop(registry);
	}

	@Override
	public void scheduleChangeEvent(Object[] listeners, Map deltas, Object registry) {
		fInternalStrategy.scheduleChangeEvent(listeners, deltas, registry);
	}	
}
