/*
 * Pools DOM DocumentBuilders in two lock-free queues, one for namespace-aware builders and one for
 * the rest. Each queue is paired with a factory configured once in the static initializer with
 * entity-reference expansion and external entities off and secure processing on.
 * getDocumentBuilder polls the matching queue and builds a new builder from the matching factory
 * when the queue is empty. returnDocumentBuilder resets a builder and queues it according to its
 * own namespace flag.
 */
package com.ibm.rdm.fronting.server.common.util;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class XMLDocumentBuilderUtil {

	/**
	 * Read on every return; false makes returnDocumentBuilder discard builders, so every get
	 * builds a new one.
	 */
	public volatile static boolean RECYCLE_DOCUMENT_BUILDER = true;

	public static final String JAXP_FEATURE_EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
	public static final String JAXP_FEATURE_EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";

	private static ConcurrentLinkedQueue<DocumentBuilder> documentBuildersNamespaceAware = new ConcurrentLinkedQueue<DocumentBuilder>();
	private static DocumentBuilderFactory documentBuilderFactoryNamespaceAware;

	private static ConcurrentLinkedQueue<DocumentBuilder> documentBuildersNotNamespaceAware = new ConcurrentLinkedQueue<DocumentBuilder>();
	private static DocumentBuilderFactory documentBuilderFactoryNotNamespaceAware;
	static {

		// Factory lookup runs under this class's class loader, and the caller's loader is restored
		// in finally.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(
					XMLDocumentBuilderUtil.class.getClassLoader());

			documentBuilderFactoryNamespaceAware = DocumentBuilderFactory
					.newInstance();
			documentBuilderFactoryNamespaceAware.setNamespaceAware(true);
			documentBuilderFactoryNamespaceAware
					.setExpandEntityReferences(false);
			documentBuilderFactoryNamespaceAware.setFeature(
					JAXP_FEATURE_EXTERNAL_GENERAL_ENTITIES, false);
			documentBuilderFactoryNamespaceAware.setFeature(
					JAXP_FEATURE_EXTERNAL_PARAMETER_ENTITIES, false);
			documentBuilderFactoryNamespaceAware.setFeature(
					XMLConstants.FEATURE_SECURE_PROCESSING, true);

			documentBuilderFactoryNotNamespaceAware = DocumentBuilderFactory
					.newInstance();
			documentBuilderFactoryNotNamespaceAware.setNamespaceAware(false);
			documentBuilderFactoryNotNamespaceAware
					.setExpandEntityReferences(false);
			documentBuilderFactoryNotNamespaceAware.setFeature(
					JAXP_FEATURE_EXTERNAL_GENERAL_ENTITIES, false);
			documentBuilderFactoryNotNamespaceAware.setFeature(
					JAXP_FEATURE_EXTERNAL_PARAMETER_ENTITIES, false);
			documentBuilderFactoryNotNamespaceAware.setFeature(
					XMLConstants.FEATURE_SECURE_PROCESSING, true);

		} catch (ParserConfigurationException e) {
		} finally {
			Thread.currentThread().setContextClassLoader(loader);
		}

	}

	public static DocumentBuilder getDocumentBuilder(
			boolean namespaceAware) {
		if (namespaceAware) {
			DocumentBuilder documentBuilder = documentBuildersNamespaceAware
					.poll();
			// An empty queue makes poll return null, which triggers building a fresh builder; a
			// ParserConfigurationException is printed and the method returns null instead of
			// throwing.
			if (documentBuilder == null) {
				ClassLoader loader = Thread.currentThread()
						.getContextClassLoader();
				try {
					Thread.currentThread().setContextClassLoader(
							XMLDocumentBuilderUtil.class.getClassLoader());
					documentBuilder = documentBuilderFactoryNamespaceAware
							.newDocumentBuilder();
					return documentBuilder;
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					return null;
				} finally {
					Thread.currentThread().setContextClassLoader(loader);
				}
			}
			return documentBuilder;
		} else {
			// Same steps as the namespace-aware branch, using the other queue and factory.
			DocumentBuilder documentBuilder = documentBuildersNotNamespaceAware
					.poll();
			if (documentBuilder == null) {
				ClassLoader loader = Thread.currentThread()
						.getContextClassLoader();
				try {
					Thread.currentThread().setContextClassLoader(
							XMLDocumentBuilderUtil.class.getClassLoader());

					documentBuilder = documentBuilderFactoryNotNamespaceAware
							.newDocumentBuilder();
					return documentBuilder;
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					return null;
				} finally {
					Thread.currentThread().setContextClassLoader(loader);
				}
			}
			return documentBuilder;
		}

	}

	public static void returnDocumentBuilder(DocumentBuilder documentBuilder) {
		if (RECYCLE_DOCUMENT_BUILDER) {
			try {
				// reset returns the builder to its factory settings before reuse; if anything here
				// throws, the stack trace is printed and the builder is not queued.
				documentBuilder.reset();

				// The queue is chosen from the builder's own flag, so a builder from either
				// factory goes back to the queue of its kind.
				if (documentBuilder.isNamespaceAware()) {
					documentBuildersNamespaceAware.add(documentBuilder);
				} else {
					documentBuildersNotNamespaceAware.add(documentBuilder);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}
}
