package com.ibm.team.jfs.app.util.renameurlprovider;

/**
 * A URL that an administrator opens to verify a server rename, with its category and a label to
 * show. Two are equal when URL, category and label are.
 */
public class VerificationURL {

	private final String url;
	private final String category;
	private final String label;

	public VerificationURL(String url, String category, String label) {
		this.url = url;
		this.category = category;
		this.label = label;
	}

	public String getURL() {
		return url;
	}

	public String getCategory() {
		return category;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public int hashCode() {
		int result = 31 + (url == null ? 0 : url.hashCode());
		result = 31 * result + (category == null ? 0 : category.hashCode());
		return 31 * result + (label == null ? 0 : label.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof VerificationURL)) {
			return false;
		}
		VerificationURL other = (VerificationURL) obj;
		return same(url, other.url) && same(category, other.category) && same(label, other.label);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
