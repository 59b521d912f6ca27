package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Goes through the keys of a dictionary's associations, in the order of its
 * hash table.
 */
public class DictionaryKeyEnumerator extends DictionaryEnumerator {

	public DictionaryKeyEnumerator(StDictionary aDictionary) {
		super(aDictionary);
	}

	@Override
	protected Object answer(Association anAssociation) {
		return anAssociation.key();
	}
}
