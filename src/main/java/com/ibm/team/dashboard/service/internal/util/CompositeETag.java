/*
 * Packs a mappings ETag and a storage ETag into one quoted ETag and splits it back apart. The
 * composite form is a quoted string holding the unquoted length of the mappings part, a colon,
 * then the mappings and storage text run together. A length of -1 marks a composite that has no
 * mappings part.
 */
package com.ibm.team.dashboard.service.internal.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompositeETag {
	
	private static final char DELIMITER = ':';
	/**
	 * Matches a whole quoted value: a length prefix (-1 or digits), a colon, then everything up to
	 * the closing quote.
	 */
	private static final Pattern REGEX = Pattern.compile("^\"(-1|\\d*):(.*)\"$"); //$NON-NLS-1$
	
	private final String compositeETag;
	private final String mappingsETag;
	private final String storageETag;
	
	public CompositeETag(String value) {
		if (value == null) {
			throw new IllegalArgumentException("Composite ETag value must not be null"); //$NON-NLS-1$
		}
		this.compositeETag = value;
		
		Matcher matcher = REGEX.matcher(value);
		if (matcher.matches()) {
			final int len = Integer.parseInt(matcher.group(1));
			final String etags = matcher.group(2);
			// -1, or a length longer than the text after the colon, means there is no mappings
			// part, so all of that text is the storage ETag.
			if (len < 0 || len > etags.length()) {
				this.mappingsETag = null;
				this.storageETag = "\"" + etags + "\""; //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				this.mappingsETag = '"' + etags.substring(0, len) + '"';
				this.storageETag = '"' + etags.substring(len) + '"';
			}
		}
		else {
			// A value not in composite form is kept unchanged as the storage ETag.
			this.mappingsETag = null;
			this.storageETag = value;
		}
	}
	
	public CompositeETag(String mappingsETag, String storageETag) {
		if (storageETag == null) {
			throw new IllegalArgumentException("Storage ETag must not be null"); //$NON-NLS-1$
		}
		this.mappingsETag = mappingsETag;
		this.storageETag = storageETag;
		
		if (mappingsETag == null) {
			// For example, mappings "ab" and storage "xyz" give "2:abxyz" in quotes; with no
			// mappings, storage "xyz" gives "-1:xyz" in quotes.
			compositeETag = '"' + String.valueOf(-1) + DELIMITER + trimQuotes(storageETag) + '"';
		} else {
			mappingsETag = trimQuotes(mappingsETag);
			compositeETag = '"' + String.valueOf(mappingsETag.length()) + DELIMITER + mappingsETag + trimQuotes(storageETag) + '"';	
		}
	}
	
	public String getValue() {
		return compositeETag;
	}
	
	public String getMappingsETag() {
		return mappingsETag;
	}
	
	public String getStorageETag() {
		return storageETag;
	}
	
	private static String trimQuotes(String str) {
		// Removes the outer quotes only when the value both starts and ends with one.
		if (str.length() > 0 && str.charAt(0) == '"' && str.charAt(str.length() - 1) == '"') {
			return str.substring(1,str.length() - 1);
		} else {
			return str;
		}
	}
	
}
