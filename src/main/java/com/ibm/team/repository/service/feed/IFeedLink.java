package com.ibm.team.repository.service.feed;

/**
 * A link of a feed or a feed entry: the address it points to and what
 * describes it.
 */
public interface IFeedLink {

	/**
	 * How the linked resource relates to the feed or entry; the name of each is
	 * the value of the link's rel attribute.
	 */
	public enum Relation {
		/** Another version of the resource, such as a page that shows it. */
		ALTERNATE("alternate"), //$NON-NLS-1$
		/** A resource related to it. */
		RELATED("related"), //$NON-NLS-1$
		/** The resource itself. */
		SELF("self"), //$NON-NLS-1$
		/** A resource that may be large, such as a file. */
		ENCLOSURE("enclosure"), //$NON-NLS-1$
		/** The source of the information. */
		VIA("via"); //$NON-NLS-1$

		private final String attributeValue;

		private Relation(String attributeValue) {
			this.attributeValue = attributeValue;
		}

		@Override
		public String toString() {
			return attributeValue;
		}
	}

	public String getHref();

	public Relation getRelation();

	public void setRelation(Relation relation);

	public String getMediaType();

	public void setMediaType(String mediaType);

	public String getLanguage();

	public void setLanguage(String language);

	public String getTitle();

	public void setTitle(String title);

	public String getLength();

	public void setLength(String length);
}
