/*
 * Defines the wikis list with five views: public wikis, the user's wikis, and three update feeds.
 * The two wiki views build REST paths against the connector's wikis component. A tag that is
 * already a full wikis URL is turned back into a relative path plus paging. getWikiPreviewMarkup
 * fetches a page through the connector, unwraps the XML around the preview, makes links open in a
 * new window, rebases relative image sources onto the wikis API URL and keeps only the body
 * content.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.common.contentlibrary.social.ISocialSite;
import com.ibm.team.social.common.contentlibrary.social.IViewDescriptor;
import com.ibm.team.social.common.contentlibrary.social.IWikiManager;
import com.ibm.team.social.common.contentlibrary.social.PageArguments;
import com.ibm.team.social.common.contentlibrary.social.QueryArguments;
import com.ibm.team.social.common.contentlibrary.utils.log.LogEnum;
import com.ibm.team.social.common.contentlibrary.utils.log.Logger;
import com.ibm.team.social.lotus.connections.nls.Messages;
import com.ibm.team.social.lotus.connections.xml.XmlDocument;
import com.ibm.team.social.lotus.connections.xml.XmlNodeList;

import java.net.URLEncoder;

public class LCWikisList extends LCSpecialSearchListBase implements
		IWikiManager {

	public LCWikisList(ISocialSite siteP) throws Exception {
		super(siteP);
	}

	/**
	 * Factory method for creating the supported views for this list type
	 */
	@Override
	protected IViewDescriptor[] createViews() {
		// Each update view gets a source title derived from this list's id, which UpdatesBase
		// turns into a "&source=" filter on its queries.
		return new IViewDescriptor[] {
				new PublicWikis(site.connector),
				new MyWikis(site.connector),
				new PublicUpdates(site.connector, LCUtil.getFeatureTitleFromListId(getId())),
				new TopUpdates(site.connector, LCUtil.getFeatureTitleFromListId(getId())),
				new MyUpdates(site.connector, LCUtil.getFeatureTitleFromListId(getId())),
		};
	}

	@Override
	public String getName() {

		return Messages.LCWikisList_Name;

	}

	@Override
	protected String getSearchListId() {

		return "com.ibm.social.list.wikis.search";

	}

	@Override
	protected String getListId() {

		return "com.ibm.social.list.wikis";

	}

	@Override
	protected String getEntryType() {

		return "wiki";

	}

	private static class PublicWikis extends PublicSpecialSearch {

		public PublicWikis(LCConnector connector) {

			super(connector);

		}

		@Override
		public String getName() {
			return Messages.LCWikisList_PublicWikis_Name;
		}

		@Override
		public String getId() {
			return "PublicWikis";
		}

		@Override
		protected String getComponent() {
			return "wikis";
		}

		@Override
		public String getListServicePathAndQuery(QueryArguments query,
				PageArguments page) throws Exception {
			// Treats a tag that begins with the connector's wikis feature URL as a ready-made
			// path. It strips that prefix and appends paging with "?" or "&", depending on whether
			// the path already has a query.
			if (!JTextUtil.IsNullOrEmpty(query.getTag())) {
				String path = query.getTag();
				String pattern = connector.getFeatureUrl("wikis", true);
				// indexOf returning 0 means the tag starts with the feature URL; a URL found later
				// in the tag does not count.
				if (0 == path.indexOf(pattern)) {
					int indexOfQuestionMark = path.indexOf("?");
					String delimiter = indexOfQuestionMark < 0 ? "?" : "&";
					// Example: a tag of featureUrl + "/basic/api/x/feed?a=1" with page start 20
					// and size 10 gives "/basic/api/x/feed?a=1&page=3&pageSize=10".
					return path.substring(pattern.length()) + delimiter
							+ getPageParams(page);
				}
			}
			return super.getListServicePathAndQuery(query, page);
		}

		@Override
		protected String getNonSearchListServicePathAndQuery(
				QueryArguments query, PageArguments page) throws Exception {
			// With a tag, the authenticated "tagged" endpoint is used and the tag is URL-encoded
			// as UTF-8. Without one, the anonymous feed is used.
			if (!JTextUtil.IsNullOrEmpty(query.getTag())) {
				return "/basic/api/" + getComponent() + "/tagged?includeTags=true&"
						+ getPageParams(page) + "&tag="
						+ URLEncoder.encode(query.getTag(), "UTF-8");
			} else {
				return "/basic/anonymous/api/" + getComponent() + "/feed?includeTags=true&"
						+ getPageParams(page);
			}
		}
	}

	private static class MyWikis extends MySpecialSearch {

		public MyWikis(LCConnector connector) {

			super(connector);

		}

		@Override
		public String getName() {
			return Messages.LCWikisList_MyWikis_Name;
		}

		@Override
		public String getId() {
			return "MyWikis";
		}

		@Override
		protected String getComponent() {
			return "wikis";
		}

		@Override
		public String getListServicePathAndQuery(QueryArguments query,
				PageArguments page) throws Exception {
			if (!JTextUtil.IsNullOrEmpty(query.getTag())) {
				String path = query.getTag();
				String pattern = connector.getFeatureUrl("wikis", true);
				if (0 == path.indexOf(pattern)) {
					int indexOfQuestionMark = path.indexOf("?");
					String delimiter = indexOfQuestionMark < 0 ? "?" : "&";
					return path.substring(pattern.length()) + delimiter
							+ getPageParams(page);
				}
			}
			return super.getListServicePathAndQuery(query, page);
		}

		@Override
		protected String getNonSearchListServicePathAndQuery(
				QueryArguments query, PageArguments page) throws Exception {
			// Same shape as the public view, but always on the fixed "mywikis" path, and it has no
			// anonymous variant.
			if (!JTextUtil.IsNullOrEmpty(query.getTag())) {
				return "/basic/api/mywikis/tagged?includeTags=true&"
						+ getPageParams(page) + "&tag="
						+ URLEncoder.encode(query.getTag(), "UTF-8");
			} else {
				return "/basic/api/mywikis/feed?includeTags=true&"
						+ getPageParams(page);
			}
		}
	}

	/**
	 * Get the HTML content of this object
	 * @param uri
	 */
	public final String getWikiPreviewMarkup(String uri)
			throws Exception {

		String respUri[] = new String[1];
		String markup = site.connector.InternalReadFeedXml(uri, respUri);

		// If the markup cannot be parsed as XML, it passes on unchanged and the failure is only
		// logged at debug level.
		try {
			// modify markup to remove surplus div's etc.
			XmlDocument xmlDoc = new XmlDocument();			
			xmlDoc.LoadXml(markup);
			// Expect:
			// <xml version=''>
			//    </xml>
			//    <div>&lt;p&gt;Preview of Content&lt;/p> - 
			//       OR
			//    <div><p>Preview of Content</p>
			// See if we have 2 nodes
			XmlNodeList lst = xmlDoc.getChildNodes();
			// Exactly two top-level children means the preview div follows the declaration. Its
			// own serialized form is used so that nested tags stay as markup rather than escaped
			// text.
			if (lst.getCount() ==2) {
				// want node 1 ... could get value(), but would have &lt;p&gt;, very odd 
				markup = lst.getItem(1).toStringNoXmlHeader();
			}

		} catch (Exception ex) {
			Logger.Write(LogEnum.Debug,
					"getWikiPreviewMarkup (for Popup hover"
							+ "Failed to extract Extract first childnode - should be the div containing the real markup (inside xml doc)",
					ex);
		}
		// Now set link target=_blank - if the markup contains a href
		markup = markup.replace("<a ", "<a target=\"_blank\"");
		// check for img src="/xyz/... when we really need http://server:9080/abc
		// <img height="16" width="16" alt="" src="/wikis/homepage/images/icons/myprofileicon16_16.gif">
		 // First convert image relative img src to "full server" base.
	     // Need full server variant of <component>/basic/api
	     String imgSrcPrefix =  site.connector.getFeatureUrl("wikis", true) +"/basic/api";

		// construct the img's for the markup
		int indexOfImg = markup.indexOf("<img");
			
			// Only an "<img" found after position 0 is processed, so a tag at the very start of
			// the markup is left as is.
			while (indexOfImg>0){
				final String SRCEQUALS = "src=\"";
				int indexOfSrc = markup.indexOf(SRCEQUALS,indexOfImg);
				if (indexOfSrc > 0)
				{	
					// The markup is split just after src="; the URL part, with leading spaces
					// ignored, gets the prefix unless it starts with "http". Example:
					// src="/wikis/i.gif" becomes src=featureUrl + "/basic/api/wikis/i.gif".
					String markupPrefix = markup.substring(0, indexOfSrc + SRCEQUALS.length());
					String markupSuffix =  markup.substring(indexOfSrc + SRCEQUALS.length());
					String strImgUrl = JTextUtil.trimLeft(markupSuffix," ");
					if (!strImgUrl.startsWith("http"))
					{
						markup = markupPrefix + imgSrcPrefix + markupSuffix; 
					}
					// Searching on from the src position, which lies past this tag's "<img", moves
					// to a later tag.
					indexOfImg = markup.indexOf("<img",indexOfSrc);
					
				}  else {
					// With no src=" after this tag, the scan steps one character on so the same
					// tag is not found again.
					indexOfImg = markup.indexOf("<img",indexOfImg+1);
				}
			}

			// Finally...get Markup for HTML 
			//  <html>
			//  <head>
			//  <body>
			//  WARNING: 
			//  If the <body> tag has attributes <body     > the body is not stripped
			if (markup.indexOf("<body>") > 0) {
				// Applies only when a bare "<body>" tag appears after position 0; 6 is its length,
				// so the cut starts right after the tag and ends at "</body>".
				markup = markup.substring(markup.indexOf("<body>") + 6);
				// cut off at the closing </body>
				markup = markup.substring(0,markup.indexOf("</body>"));
			}
			return markup;
	
	}
}
