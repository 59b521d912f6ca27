/*
 * Stores a byte array as a URL-safe Base64 string literal, decoding it back on read; null removes
 * the property and reads as null.
 */
package com.ibm.team.jis.lqe.config.entities.fields;

import com.hp.hpl.jena.rdf.model.Resource;

import org.apache.commons.codec.binary.Base64;

public class BlobField extends AbstractField<byte[]> {

	public BlobField(final Resource entity, final Resource type, final String name) {
		super(entity, type, name);
	}

	@Override
	public byte[] get() {
		return this.subject.hasProperty(this.predicate) ?
			Base64.decodeBase64(this.subject.getProperty(this.predicate).getString()) :
			null ;
	}

	@Override
	public void set(final byte[] value) {
		// Removing first keeps at most one encoded value under the predicate.
		this.subject.removeAll(this.predicate);
		if (value != null) {
			this.subject.addProperty(this.predicate, Base64.encodeBase64URLSafeString(value));
		}
	}
}
