package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * What a reader gives, in place of an element, when asked to read past the end of its input.
 */
public class ReadBeyondEnd {

	public ReadBeyondEnd() {
		super();
	}
}
