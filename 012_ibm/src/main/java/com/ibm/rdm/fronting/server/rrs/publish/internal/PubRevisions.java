/*
 * Renders the revision history and comments of one resource from a source DOM into publish output.
 * doContent picks the resource by its 1-based position index+1 and adds a revision:revision
 * element for each revisions entry, whose action is derived from the shape of the entry's content
 * and links, then one element for each comment entry with action COMMENT, in reverse document
 * order. addMoreNameSpaces declares the prefixes these element names use. doAggregatedContent adds
 * nothing, doTraceability returns the artifact document unchanged, and doCollaboration runs the
 * base collaboration step and then strips revisions elements from the collaboration section.
 */
package com.ibm.rdm.fronting.server.rrs.publish.internal;

import com.ibm.rdm.fronting.server.common.util.DateFormatUtil;
import com.ibm.rdm.fronting.server.rrs.publish.PublishService;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.PubUtils;

import java.text.ParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PubRevisions extends PubResourceBase {

	public PubRevisions() {
		super();
	}

	/**
	 * The ds and revision prefixes declared here are the ones used by element names such as
	 * "ds:content" and "revision:revision" in doContent.
	 */
	@Override
	public void addMoreNameSpaces(PubElement datasource) {
		datasource.addAttribute("xmlns:ds",
				"http://galbenia.net/xmlns/alm/rm/datasource/v0.1");
		datasource.addAttribute("xmlns:rrm",
				"http://www.ibm.com/xmlns/rrm/1.0/");
		datasource.addAttribute("xmlns:h",
				"http://www.w3.org/1999/xhtml");
		datasource.addAttribute("xmlns:revision", "http://galbenia.net/xmlns/alm/rm/revision/v0.1");
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void doAggregatedContent(PubElement artifact,
			PubResourceContext context, int index, Document srcDom, 
			String resourceId, String projectArea) {
		return;
	}

	@Override
	public void doContent(PubElement artifact,
			PubResourceContext context, int index, Document srcDom,
			String resourceId) {
		String titleString;
		String authorString;
		String idString;
		String updateString;
		String actionString;
		String versionLabelString;
		// content
		PubElement content = artifact.addPubElement("ds:content", null);
		// XPath positions are 1-based, hence index + 1; local-name() tests match elements whatever
		// their namespace prefix.
		NodeList entryNodeList = PublishServiceUtil.xPathQuery(srcDom,
				"/resources/resource[position()=" + (index + 1)
						+ "]/revisions/*[local-name()='entry']");

		// Each field is fetched by a fresh absolute path with the entry's 1-based position i + 1,
		// not relative to the entry node.
		for (int i = 0; i < entryNodeList.getLength(); i++) {
			// Values are reset for each entry so a field missing in one entry does not carry over
			// from the previous one.
			titleString = "";
			authorString = "";
			idString = "";
			updateString = "";
			actionString = "";
			versionLabelString = "";

			titleString = PublishServiceUtil.getNodeValue(srcDom,
					"/resources/resource[position()=" + (index + 1)
							+ "]/revisions/*[local-name()='entry'][position()="
							+ (i + 1)
							+ "]/*[local-name()='title']/node()");
			authorString = PublishServiceUtil
					.getNodeValue(
							srcDom,
							"/resources/resource[position()="
									+ (index + 1)
									+ "]/revisions/*[local-name()='entry'][position()="
									+ (i + 1)
									+ "]/*[local-name()='author']/*[local-name()='name']/node()");
			idString = PublishServiceUtil.getNodeValue(srcDom,
					"/resources/resource[position()=" + (index + 1)
							+ "]/revisions/*[local-name()='entry'][position()="
							+ (i + 1)
							+ "]/*[local-name()='id']/node()");
			updateString = PublishServiceUtil.getNodeValue(srcDom,
					"/resources/resource[position()=" + (index + 1)
							+ "]/revisions/*[local-name()='entry'][position()="
							+ (i + 1)
							+ "]/*[local-name()='updated']/node()");
			
		    // The version label is read only when the configuration shows version labels, and
		    // otherwise stays empty.
		    if( Config.getInstance().isShowingVersionLabel() ) {
	            versionLabelString = PublishServiceUtil.getNodeValue(srcDom,
	                    "/resources/resource[position()=" + (index + 1)
	                            + "]/revisions/*[local-name()='entry'][position()="
	                            + (i + 1)
	                            + "]/*[local-name()='versionLabel']/node()");
		    }
		             

            // Looks for a content element that has both a type and a src attribute.
            NodeList nodeList = PublishServiceUtil.xPathQuery(srcDom,
                    "/resources/resource[position()=" + (index + 1)
                            + "]/revisions/*[local-name()='entry'][position()="
                            + (i + 1)
                            + "]/*[local-name()='content'][@*[local-name()='type']][@*[local-name()='src']]");

			// An entry without such content is treated as a deletion.
			if (nodeList.getLength() == 0)
				actionString = "DELETE";

			else {
				// Otherwise the rel attributes of links that carry rel, type and href are counted.
				nodeList = PublishServiceUtil
						.xPathQuery(
								srcDom,
								"/resources/resource[position()="
										+ (index + 1)
										+ "]/revisions/*[local-name()='entry'][position()="
										+ (i + 1)
										+ "]/*[local-name()='link'][@*[local-name()='rel']][@*[local-name()='type']][@*[local-name()='href']]/@*[local-name()='rel']");
				// The greedy pattern keeps only the part after the last '#', so one link ending
				// "#successor" gives CREATE and one ending "#predecessor" gives MODIFY; two links
				// give MODIFY, and any other count leaves the action empty.
				if (nodeList.getLength() == 1 && nodeList.item(0)
						.getNodeValue().replaceAll(".*#", "").equals("successor"))
					actionString = "CREATE";
				else if (nodeList.getLength() == 1 && nodeList.item(0)
						.getNodeValue().replaceAll(".*#", "").equals("predecessor"))
					actionString = "MODIFY";
				else if (nodeList.getLength() == 2)
					actionString = "MODIFY";

			}
			// On a ParseException the event is logged at debug level and the raw date string is
			// kept.
			try {
				updateString = PubUtils.getInstance().convertDateToLocale(
						updateString);
			} catch (ParseException e) {
			    PublishService.logger.debug(new StringBuilder(
                                ).append("CRRRS04120I - Date "
                                ).append(updateString
                                ).append("could not be converted to a valid locale date").toString());
			}
			PubElement revision = content.addPubElement("revision:revision", null);
			revision.addAttribute("action", actionString);
			revision.addPubElement("revision:title", titleString);
			revision.addPubElement("revision:author", authorString);
			revision.addPubElement("revision:id", idString);
			revision.addPubElement("revision:updated", updateString);
			// The version label element is added only when enabled and non-empty.
			if( Config.getInstance().isShowingVersionLabel() && !PublishServiceUtil.isNullOrEmpty(versionLabelString) ) {
			    revision.addPubElement("revision:versionLabel", versionLabelString);
			}
		}
		
		// Comment entries are read from the resource's comments element with the same position
		// scheme.
		entryNodeList = PublishServiceUtil.xPathQuery(srcDom,
		             "/resources/resource[position()=" + (index + 1)
		                     + "]/comments/*[local-name()='entry']");

		// comments are added in reverse document order
		for (int i = entryNodeList.getLength(); i > 0; i--) {
		    titleString = "";
		    authorString = "";
		    idString = "";
		    updateString = "";
		    actionString = "";

		    // The loop runs from the count down to 1, so i is already the 1-based position.
		    titleString = PublishServiceUtil.getNodeValue(srcDom,
		            "/resources/resource[position()=" + (index + 1)
		                    + "]/comments/*[local-name()='entry'][position()="
		                    + (i)
		                    + "]/*[local-name()='title']/node()");
		    authorString = PublishServiceUtil.getNodeValue(srcDom,
		            "/resources/resource[position()=" + (index + 1)
		                    + "]/comments/*[local-name()='entry'][position()="
		                    + (i)
		                    + "]/*[local-name()='author']/*[local-name()='name']/node()");
		    // The comment id is the last path segment of the entry's link href.
		    idString = PublishServiceUtil.getNodeValue(srcDom,
		            "/resources/resource[position()=" + (index + 1)
		                    + "]/comments/*[local-name()='entry'][position()="
		                    + (i)
		                    + "]/*[local-name()='link']/@*[local-name()='href']").replaceFirst(".*/", "");
		    
		    updateString = PublishServiceUtil.getNodeValue(srcDom,
		            "/resources/resource[position()=" + (index + 1)
		                    + "]/comments/*[local-name()='entry'][position()="
		                    + (i)
		                    + "]/*[local-name()='updated']/node()");
		    
		    try {
		        // Formatted with a fixed pattern; any exception is logged at debug level and the
		        // raw string kept.
		        updateString = DateFormatUtil.format("yyyy-MM-dd'T'HH:mm:ssZ",
		                updateString);
		    } catch (Exception e) {
	            PublishService.logger.debug(new StringBuilder(
	                    ).append("CRRRS04120I - Date "
	                    ).append(updateString
	                    ).append("could not be converted to a valid locale date").toString());
		    }
		    actionString = "COMMENT";

		    PubElement revision = content.addPubElement("revision:revision", null);
		    revision.addAttribute("action", actionString);
		    revision.addPubElement("revision:title", titleString);
		    revision.addPubElement("revision:author", authorString);
		    revision.addPubElement("revision:id", idString);
		    revision.addPubElement("revision:updated", updateString);
		}
		// end content

	}

	/**
	 * Returns the artifact document unchanged.
	 */
	@Override
	protected Document doTraceability(PubElement artifact,
			PubResourceContext pubResourceContext, int index, Document srcDom, String resourceId) {
		return artifact.getDocument();
	}

	@Override
	protected void doCollaboration(PubElement artifact,
			PubResourceContext context, int index, Document srcDom,
			String resourceId, String projectArea, PubResourceContext.DescribeInfo moduleInfo) {
		try
		{
			// Module info is passed as null, and any exception from the base step is logged so the
			// revisions removal below still runs.
			super.doCollaboration(artifact, context, index, srcDom, resourceId, projectArea, null);
		}
		catch(Exception e)
		{
		    PublishService.logger.error(e.getMessage(), e);
		}
		// Selects every revisions element under dataSource/artifact/collaboration in the output
		// document and removes each from its parent.
		NodeList nodeList = PublishServiceUtil.xPathQuery(artifact.getDocument(),
				"/*[local-name()='dataSource']/*[local-name()='artifact']/*[local-name()='collaboration']/*[local-name()='revisions']");
		
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element element = (Element) nodeList.item(i);
			element.getParentNode().removeChild(element);
		}
	}

}
