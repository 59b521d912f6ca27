/*
 * Maps a "TextContent" resource whose language, title and description use the Dublin Core terms
 * namespace, together with a default flag and NLS data.
 */
package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("TextContent")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class TextContentRepresentation extends BasicResourceRepresentation {

	@Element
	@Namespace(prefix = "dc", uri = "http://purl.org/dc/terms/")
	public String language;

	/**
	 * Written as the element "default" because Java does not allow that word as a field name.
	 */
	@Element("default")
	@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public boolean isDefault;

	@Element
	@Namespace(prefix = "dc", uri = "http://purl.org/dc/terms/")
	public String title;

	@Element
	@Namespace(prefix = "dc", uri = "http://purl.org/dc/terms/")
	public String description;

	@Element
	@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public NlsRepresentation nls;
}
