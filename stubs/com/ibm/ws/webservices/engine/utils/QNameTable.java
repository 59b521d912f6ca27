// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.namespace.QName;

/**
 * A table of qualified names: each namespace and local part is made into one QName instance, so
 * the generated serializers may compare names by identity.
 */
public final class QNameTable {

	private static final ConcurrentMap<String, ConcurrentMap<String, QName>> TABLE = new ConcurrentHashMap<String, ConcurrentMap<String, QName>>();

	private QNameTable() {
	}

	/** The one QName of this namespace (null is taken as "") and local part. */
	public static QName createQName(String namespaceURI, String localPart) {
		String ns = namespaceURI == null ? "" : namespaceURI;
		ConcurrentMap<String, QName> names = TABLE.get(ns);
		if (names == null) {
			ConcurrentMap<String, QName> created = new ConcurrentHashMap<String, QName>();
			names = TABLE.putIfAbsent(ns, created);
			if (names == null) {
				names = created;
			}
		}
		QName name = names.get(localPart);
		if (name == null) {
			QName created = new QName(ns, localPart);
			name = names.putIfAbsent(localPart, created);
			if (name == null) {
				name = created;
			}
		}
		return name;
	}
}
