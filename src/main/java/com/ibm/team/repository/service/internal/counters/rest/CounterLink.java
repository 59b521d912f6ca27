/*
 * Pairs a display title with a URI; the HtmlLink annotation names title and link as the properties
 * for the link text and href. getComparator orders links by title, ignoring case.
 */
package com.ibm.team.repository.service.internal.counters.rest;

import com.ibm.juno.core.html.HtmlLink;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Comparator;
import java.util.Locale;

@HtmlLink(nameProperty="title", hrefProperty = "link")
public class CounterLink {
	private String title;
	private URI link;

	public CounterLink(String title, String link) {
		this.title = title;
		try {
			// A string that is not valid URI syntax surfaces as an unchecked RuntimeException, so
			// callers such as CounterFacet pass URL-encoded paths.
			this.link = new URI(link);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

	public String getTitle() {
		return title;
	}

	public URI getLink() {
		return link;
	}

	public static Comparator<CounterLink> getComparator() {
		return new Comparator<CounterLink>() {
			public int compare(CounterLink object1, CounterLink object2) {
				// Uppercasing with Locale.ROOT gives a case-insensitive order that does not depend
				// on the default locale.
				return object1.getTitle().toUpperCase(Locale.ROOT).compareTo(
						object2.getTitle().toUpperCase(Locale.ROOT));
			}
		};
	}
}
