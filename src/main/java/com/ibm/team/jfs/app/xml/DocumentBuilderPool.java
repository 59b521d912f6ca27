package com.ibm.team.jfs.app.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A pool of DOM document builders made by one factory, so that parsing threads reuse builders
 * instead of creating one per document. A builder that is borrowed must be returned once its
 * parse is done; the pool keeps at most its size of idle builders and drops the others.
 */
public class DocumentBuilderPool {

	/** The number of idle builders a pool made without a size keeps at most. */
	private static final int DEFAULT_SIZE = 25;

	private final int size;
	private final DocumentBuilderFactory factory;
	private final Deque<DocumentBuilder> idle = new ArrayDeque<DocumentBuilder>();

	/**
	 * @param size the number of idle builders kept at most
	 * @param factory the factory the builders are made with
	 */
	public DocumentBuilderPool(int size, DocumentBuilderFactory factory) {
		this.size = size;
		this.factory = factory;
	}

	/**
	 * A pool that keeps at most {@value #DEFAULT_SIZE} idle builders.
	 *
	 * @param factory the factory the builders are made with
	 */
	public DocumentBuilderPool(DocumentBuilderFactory factory) {
		this(DEFAULT_SIZE, factory);
	}

	/**
	 * @return an idle builder of the pool, or a new one when none is idle
	 */
	public DocumentBuilder getBuilder() throws ParserConfigurationException {
		synchronized (idle) {
			DocumentBuilder builder = idle.pollFirst();
			if (builder != null) {
				return builder;
			}
		}
		return createNewDocumentBuilder();
	}

	/**
	 * Gives back a builder taken with {@link #getBuilder()}: it is kept for reuse while the pool
	 * has room. It is not reset, which would drop what createNewDocumentBuilder set on it (an
	 * entity resolver, say); a builder parses one document after another as it is.
	 */
	public void returnBuilder(DocumentBuilder builder) {
		if (builder == null) {
			return;
		}
		synchronized (idle) {
			if (idle.size() < size) {
				idle.addFirst(builder);
			}
		}
	}

	/**
	 * Makes a builder for the pool; subclasses may set it up further, such as with an entity
	 * resolver.
	 */
	protected DocumentBuilder createNewDocumentBuilder() throws ParserConfigurationException {
		synchronized (factory) {
			return factory.newDocumentBuilder();
		}
	}

	/** Parses with a builder of the pool, which is given back afterwards. */
	public Document parse(InputSource inputSource) throws ParserConfigurationException, IOException, SAXException {
		DocumentBuilder builder = getBuilder();
		try {
			return builder.parse(inputSource);
		} finally {
			returnBuilder(builder);
		}
	}

	/** Parses with a builder of the pool, which is given back afterwards. */
	public Document parse(File file) throws ParserConfigurationException, IOException, SAXException {
		DocumentBuilder builder = getBuilder();
		try {
			return builder.parse(file);
		} finally {
			returnBuilder(builder);
		}
	}

	/** Parses with a builder of the pool, which is given back afterwards. */
	public Document parse(InputStream inputStream) throws ParserConfigurationException, IOException, SAXException {
		DocumentBuilder builder = getBuilder();
		try {
			return builder.parse(inputStream);
		} finally {
			returnBuilder(builder);
		}
	}

	/** Parses the document at the URI with a builder of the pool, which is given back afterwards. */
	public Document parse(String uri) throws ParserConfigurationException, IOException, SAXException {
		DocumentBuilder builder = getBuilder();
		try {
			return builder.parse(uri);
		} finally {
			returnBuilder(builder);
		}
	}

	/**
	 * Parses with a builder of the pool, which is given back afterwards; relative URIs of the
	 * document are resolved against the system id.
	 */
	public Document parse(InputStream inputStream, String systemId) throws ParserConfigurationException, IOException,
			SAXException {
		DocumentBuilder builder = getBuilder();
		try {
			return builder.parse(inputStream, systemId);
		} finally {
			returnBuilder(builder);
		}
	}
}
