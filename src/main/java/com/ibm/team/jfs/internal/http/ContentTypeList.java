package com.ibm.team.jfs.internal.http;

/**
 * The content types that a handler serves: a
 * {@link com.ibm.team.jrs.service.internal.util.ContentTypeList}.
 */
public class ContentTypeList extends com.ibm.team.jrs.service.internal.util.ContentTypeList {

	private static final long serialVersionUID = 1L;
}
