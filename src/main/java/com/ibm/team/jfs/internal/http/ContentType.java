package com.ibm.team.jfs.internal.http;

/**
 * A content type (MIME type, or a range such as "text/*", with its parameters): a
 * {@link com.ibm.team.jrs.service.internal.util.ContentType}.
 */
public class ContentType extends com.ibm.team.jrs.service.internal.util.ContentType {

	public ContentType(String value) {
		super(value);
	}
}
