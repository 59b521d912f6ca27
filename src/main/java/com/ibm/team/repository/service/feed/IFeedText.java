package com.ibm.team.repository.service.feed;

/**
 * A text element of a feed (a title, a summary, ...): plain text or markup,
 * with the type that tells which.
 */
public interface IFeedText {

	/**
	 * The kinds of text a feed element can hold; the name of each is the value
	 * of the element's type attribute.
	 */
	public enum Type {
		/** Plain text. */
		TEXT("text"), //$NON-NLS-1$
		/** HTML markup, escaped in the element. */
		HTML("html"), //$NON-NLS-1$
		/** XHTML markup, in an XHTML div. */
		XHTML("xhtml"); //$NON-NLS-1$

		private final String attributeValue;

		private Type(String attributeValue) {
			this.attributeValue = attributeValue;
		}

		@Override
		public String toString() {
			return attributeValue;
		}
	}

	public Type getType();

	/**
	 * @throws IllegalArgumentException if the type is null
	 */
	public void setType(Type type);

	public String getText();

	/**
	 * @throws IllegalArgumentException if the text is null
	 */
	public void setText(String text);
}
