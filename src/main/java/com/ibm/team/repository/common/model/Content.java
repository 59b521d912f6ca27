/*
 * Declares the fields that describe one stored content: its content id, content type, character
 * encoding, length, check sum, line delimiter and the number of delimiters, and a delta
 * predecessor id. Each field has a getter, a setter, an unset method and an isSet test. The
 * length, check sum and delimiter count are primitive longs, so their getters return a number even
 * where isSet reports false.
 */
package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.UUID;

/**
 * The description of a stored content: its id, type, encoding, length and check sum.
 */
public interface Content extends Helper, IContent {
	UUID getContentId();

	void setContentId(UUID value);

	void unsetContentId();

	boolean isSetContentId();

	String getContentType();

	void setContentType(String value);

	void unsetContentType();

	boolean isSetContentType();

	String getCharacterEncoding();

	void setCharacterEncoding(String value);

	void unsetCharacterEncoding();

	boolean isSetCharacterEncoding();

	long getContentLength();

	void setContentLength(long value);

	void unsetContentLength();

	boolean isSetContentLength();

	long getChecksum();

	void setChecksum(long value);

	void unsetChecksum();

	boolean isSetChecksum();

	LineDelimiter getLineDelimiter();

	void setLineDelimiter(LineDelimiter value);

	void unsetLineDelimiter();

	boolean isSetLineDelimiter();

	long getLineDelimiterCount();

	void setLineDelimiterCount(long value);

	void unsetLineDelimiterCount();

	boolean isSetLineDelimiterCount();

	UUID getDeltaPredecessor();

	void setDeltaPredecessor(UUID value);

	void unsetDeltaPredecessor();

	boolean isSetDeltaPredecessor();

}
