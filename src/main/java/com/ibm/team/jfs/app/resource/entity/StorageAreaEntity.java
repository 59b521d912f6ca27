package com.ibm.team.jfs.app.resource.entity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.AbstractHttpEntity;

import com.ibm.team.jfs.app.xml.util.XmlUtil;

/**
 * The RDF/XML description of a storage area, as the storage service takes it when a storage area
 * is created: a StorageArea of the foundation namespace with its label (rdfs:label), front side
 * URL, indexer and history mode. A value that is not set is left out. The content is written in
 * the given character set from the values set when it is written.
 */
public class StorageAreaEntity extends AbstractHttpEntity {

	private static final String CONTENT_TYPE = "application/rdf+xml"; //$NON-NLS-1$

	private final String charset;
	private String label;
	private String frontsideUrl;
	private String indexer;
	private String historyMode;

	/**
	 * @param charset the character set of the content
	 */
	public StorageAreaEntity(String charset) {
		if (charset == null) {
			throw new IllegalArgumentException("Argument charset must not be null"); //$NON-NLS-1$
		}
		this.charset = charset;
		setContentType(CONTENT_TYPE + ";charset=" + charset); //$NON-NLS-1$
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setFrontsideUrl(String frontsideUrl) {
		this.frontsideUrl = frontsideUrl;
	}

	/**
	 * @param indexer the indexer's literal, as the storage service names it
	 */
	public void setIndexer(String indexer) {
		this.indexer = indexer;
	}

	/**
	 * @param historyMode the history mode's literal, as the storage service names it
	 */
	public void setHistoryMode(String historyMode) {
		this.historyMode = historyMode;
	}

	/**
	 * @return the RDF/XML text of the storage area
	 */
	public String toXml() {
		StringBuilder xml = new StringBuilder();
		xml.append("<StorageArea xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\"\n"); //$NON-NLS-1$
		xml.append("      xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n"); //$NON-NLS-1$
		xml.append("      xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\"\n"); //$NON-NLS-1$
		xml.append("      rdf:about=\"\">\n"); //$NON-NLS-1$
		appendElement(xml, "rdfs:label", label); //$NON-NLS-1$
		appendElement(xml, "frontsideURL", frontsideUrl); //$NON-NLS-1$
		appendElement(xml, "indexer", indexer); //$NON-NLS-1$
		appendElement(xml, "historyMode", historyMode); //$NON-NLS-1$
		xml.append("</StorageArea>\n"); //$NON-NLS-1$
		return xml.toString();
	}

	private static void appendElement(StringBuilder xml, String name, String value) {
		if (value != null) {
			xml.append('<').append(name).append('>').append(XmlUtil.xmlSafe(value)).append("</").append(name).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private byte[] getBytes() throws UnsupportedEncodingException {
		return toXml().getBytes(charset);
	}

	public InputStream getContent() throws IOException {
		return new ByteArrayInputStream(getBytes());
	}

	public long getContentLength() {
		try {
			return getBytes().length;
		} catch (UnsupportedEncodingException e) {
			return -1;
		}
	}

	public boolean isRepeatable() {
		return true;
	}

	public boolean isStreaming() {
		return false;
	}

	public void writeTo(OutputStream out) throws IOException {
		if (out == null) {
			throw new IllegalArgumentException("Argument out must not be null"); //$NON-NLS-1$
		}
		out.write(getBytes());
		out.flush();
	}
}
