package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * A key and the value it stands for: an element of a dictionary or lookup table, or a pair of
 * consecutive elements (first and second) from a PairwiseIterator.
 */
public class Association {

	private Object key;
	private Object value;

	public Association(Object aKey, Object aValue) {
		super();
		this.key = aKey;
		this.value = aValue;
	}

	public Object key() {
		return key;
	}

	public Object value() {
		return value;
	}

	/**
	 * Replaces the value; the key stays.
	 */
	public void value(Object aValue) {
		this.value = aValue;
	}

	/**
	 * The key, read as the first of a pair.
	 */
	public Object first() {
		return key;
	}

	/**
	 * The value, read as the second of a pair.
	 */
	public Object second() {
		return value;
	}

	/**
	 * Appends the association as key->value.
	 */
	public void assocToStringOn(StringBuffer buf) {
		buf.append(key);
		buf.append("->"); //$NON-NLS-1$
		buf.append(value);
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		assocToStringOn(buf);
		return buf.toString();
	}
}
