package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Goes through the entries of a lookup table, in the order of its slots,
 * answering each as an association of its key and value.
 */
public class LookupTableAssociationEnumerator extends LookupTableEnumerator {

	public LookupTableAssociationEnumerator(StLookupTable aTable) {
		super(aTable);
	}

	@Override
	protected Object answer(Object key, Object value) {
		return new Association(key, value);
	}
}
