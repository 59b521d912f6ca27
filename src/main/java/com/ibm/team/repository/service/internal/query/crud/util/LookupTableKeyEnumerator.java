package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Goes through the keys of a lookup table, in the order of its slots.
 */
public class LookupTableKeyEnumerator extends LookupTableEnumerator {

	public LookupTableKeyEnumerator(StLookupTable aTable) {
		super(aTable);
	}

	@Override
	protected Object answer(Object key, Object value) {
		return key;
	}
}
