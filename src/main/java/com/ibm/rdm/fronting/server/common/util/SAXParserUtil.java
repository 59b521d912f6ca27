/*
 * Pools SAX parsers keyed by namespace awareness, validation and schema, handing out an idle
 * parser when one exists and building a new one otherwise. Two Guava caches share the key type:
 * one holds a lock-free queue of idle parsers per configuration, and the other holds a factory
 * made once per configuration with external entities off and secure processing on. Callers take a
 * parser with getSAXParser and hand it back with returnSAXParser, passing the same schema they
 * asked with, because the key is rebuilt from the parser's flags plus that schema.
 */
package com.ibm.rdm.fronting.server.common.util;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Queues;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;

import org.apache.commons.logging.LogFactory;

public final class SAXParserUtil {

	/**
	 * Creates an empty queue the first time a configuration is requested; the cache keeps it, so
	 * later lookups share one queue.
	 */
	private static class QueueLoader extends
			CacheLoader<SAXParserSpec, ConcurrentLinkedQueue<SAXParser>> {

		@Override
		public ConcurrentLinkedQueue<SAXParser> load(SAXParserSpec key)
				throws Exception {
			return Queues.newConcurrentLinkedQueue();
		}
	}

	private static class FactoryLoader extends
			CacheLoader<SAXParserSpec, SAXParserFactory> {

		@Override
		public SAXParserFactory load(SAXParserSpec key) throws Exception {

			// The context class loader is switched to this class's loader while
			// SAXParserFactory.newInstance finds an implementation, and restored in finally even
			// if setting a feature throws.
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			try {
				Thread.currentThread().setContextClassLoader(
						SAXParserUtil.class.getClassLoader());
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(key.namespaceaware);
				factory.setValidating(key.validating);
				factory.setFeature(JAXP_FEATURE_EXTERNAL_GENERAL_ENTITIES,
						false);
				factory.setFeature(JAXP_FEATURE_EXTERNAL_PARAMETER_ENTITIES,
						false);
				factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
				factory.setSchema(key.schema);
				return factory;
			} finally {
				Thread.currentThread().setContextClassLoader(loader);
			}
		}

	}

	/**
	 * Read on every return; false makes returnSAXParser drop parsers instead of queueing them, so
	 * each get then builds a new parser.
	 */
	public volatile static boolean RECYCLE_SAXPARSER = true;

	public static final String JAXP_FEATURE_EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
	public static final String JAXP_FEATURE_EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";

	/**
	 * Cache key for one parser configuration, shared by both caches.
	 */
	private static class SAXParserSpec {

		private boolean namespaceaware;
		private boolean validating;
		private Schema schema;

		@Override
		public String toString() {
			return Objects.toStringHelper(getClass())
					.add("namespaceaware", namespaceaware)
					.add("validating", validating)
					.add("schema", schema != null).toString();
		}

		/**
		 * Schema is left out of the hash, so specs differing only by schema share a bucket and are
		 * told apart by equals; equal specs therefore always hash alike.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (namespaceaware ? 1231 : 1237);
			result = prime * result + (validating ? 1231 : 1237);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			SAXParserSpec other = (SAXParserSpec) obj;
			if (namespaceaware != other.namespaceaware) {
				return false;
			}
			// Schemas match only when both are null or both are the same instance, so two distinct
			// Schema objects give separate pools and factories.
			if (schema == null) {
				if (other.schema != null) {
					return false;
				}
			} else if (schema != other.schema) {
				return false;
			}
			if (validating != other.validating) {
				return false;
			}
			return true;
		}

	}

	private static LoadingCache<SAXParserSpec, ConcurrentLinkedQueue<SAXParser>> saxParsers = CacheBuilder
			.newBuilder().build(new QueueLoader());
	private static LoadingCache<SAXParserSpec, SAXParserFactory> factories = CacheBuilder
			.newBuilder().build(new FactoryLoader());

	public static SAXParser getSAXParser() {
		return getSAXParser(true);
	}

	public static SAXParser getSAXParser(boolean namespaceAware) {
		return getSAXParser(namespaceAware, false);
	}

	public static SAXParser getSAXParser(boolean namespaceAware,
			boolean validating) {

		return getSAXParser(namespaceAware, validating, null);

	}

	public static SAXParser getSAXParser(boolean namespaceAware, Schema schema) {
		return getSAXParser(namespaceAware, false, schema);
	}

	public static SAXParser getSAXParser(boolean namespaceAware,
			boolean validating, Schema schema) {
		SAXParserSpec spec = new SAXParserSpec();
		spec.namespaceaware = namespaceAware;
		spec.validating = validating;
		spec.schema = schema;

		try {
			// The queue loader creates an empty queue on first use, so poll returns null when no
			// idle parser exists, and that is the cue to build one.
			ConcurrentLinkedQueue<SAXParser> parsers = saxParsers.get(spec);
			SAXParser parser = parsers.poll();
			if (parser == null) {
				SAXParserFactory saxParserFactory = factories.get(spec);
				// The same three features the factory loader set are applied again to the shared
				// factory before each new parser is built.
				saxParserFactory.setFeature(
						JAXP_FEATURE_EXTERNAL_GENERAL_ENTITIES, false);
				saxParserFactory.setFeature(
						JAXP_FEATURE_EXTERNAL_PARAMETER_ENTITIES, false);
				saxParserFactory.setFeature(
						XMLConstants.FEATURE_SECURE_PROCESSING, true);
				ClassLoader loader = Thread.currentThread()
						.getContextClassLoader();
				try {
					Thread.currentThread().setContextClassLoader(
							SAXParserUtil.class.getClassLoader());
					parser = saxParserFactory.newSAXParser();
				} finally {
					Thread.currentThread().setContextClassLoader(loader);
				}
			}

			return parser;
		} catch (Exception e) {
			// Checked exceptions from either cache or from parser construction are rethrown
			// unchecked.
			throw Throwables.propagate(e);
		}
	}

	public static void returnSAXParser(SAXParser saxParser) {
		// This overload files the parser under a null schema, so a parser that has a schema is
		// rejected here instead of landing in the no-schema pool.
		Preconditions.checkArgument(saxParser.getSchema() == null,
				"Can not return parser with schema using this method");
		returnSAXParser(saxParser, null);
	}

	public static void returnSAXParser(SAXParser saxParser, Schema schema) {

		if (RECYCLE_SAXPARSER) {

			SAXParserSpec spec = new SAXParserSpec();
			// The key comes from the parser's own flags plus the schema argument; a schema other
			// than the one used at creation files the parser under a different configuration.
			spec.namespaceaware = saxParser.isNamespaceAware();
			spec.validating = saxParser.isValidating();
			spec.schema = schema;

			try {
				// reset clears state left by the previous parse before queueing; if reset or the
				// cache lookup throws, the error is logged and the parser is not pooled.
				saxParser.reset();
				ConcurrentLinkedQueue<SAXParser> parsers = saxParsers.get(spec);
				parsers.offer(saxParser);
			} catch (Exception ignore) {
				LogFactory.getLog(SAXParserUtil.class).error("Error", ignore);
			}
		}
	}

}
