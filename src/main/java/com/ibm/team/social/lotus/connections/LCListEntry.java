/*
 * Maps an Atom entry node into a property bag. The XML constructor first calls the plain
 * constructor to record type and an optional listType, then reads id, title, a URL, every link,
 * the categories, author and contributor details, content, summary, and the published and updated
 * dates. Each link goes through setLink, which subclasses override, so their overrides run inside
 * this constructor before their own constructor bodies. Categories become a tags array through
 * setCategories, and dates go through addDateTimeProperty.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.common.contentlibrary.social.ListEntryBase;
import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;
import com.ibm.team.social.lotus.connections.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LCListEntry extends ListEntryBase {

	public LCConnector connector;

	/**
	 * Delegates with no list type, so listType is never recorded.
	 */
	public LCListEntry(String entryType) throws Exception {
		this(entryType, null);
	}

	/**
	 * A null or empty entryType is rejected with an Exception whose message is entryType. An empty
	 * listEntryType is treated like null and leaves listType unset.
	 */
	public LCListEntry(String entryType, String listEntryType) throws Exception {
		if (JTextUtil.IsNullOrEmpty(entryType))
			throw new Exception("entryType"); //$NON-NLS-1$
		
		addProperty("type", entryType); //$NON-NLS-1$

		if (!JTextUtil.IsNullOrEmpty(listEntryType))
			addProperty("listType", listEntryType); //$NON-NLS-1$
	}

	/**
	 * Id of the content.
	 */
	public final String getID() {
		return getStringProperty("id"); //$NON-NLS-1$
	}

	/**
	 * Set Id to the content.
	 */
	public final void setID( String value ) {
		addProperty("id",value); //$NON-NLS-1$
	}

	/**
	 * Title of the content.
	 */
	public final String getTitle() {
		return getStringProperty("title"); //$NON-NLS-1$
	}

	/**
	 * Set Title to the content.
	 */
	public final void setTitle( String value ) {
		addProperty("title",value); //$NON-NLS-1$
	}

	/**
	 * An alternate link with a non-empty href supplies url when none is set yet. Otherwise it
	 * calls addProperty for url again, but only if its type is text/html or application/xhtml+xml.
	 * An edit link supplies entryUri. The XML constructor has usually set url from its XPath
	 * search before the link loop, so in practice only HTML-typed alternate links reach url here.
	 */
	protected void setLink( EntryLink link )
	{
		if ("alternate".equals(link.getRel()) && !JTextUtil.IsNullOrEmpty(link.getHref())) { //$NON-NLS-1$
			if (JTextUtil.IsNullOrEmpty(getStringProperty("url"))) { //$NON-NLS-1$
				addProperty("url", link.getHref()); //$NON-NLS-1$
			}
			else if ( "text/html".equals(link.getType()) || "application/xhtml+xml".equals(link.getType()))
			{
				addProperty("url", link.getHref()); //$NON-NLS-1$
			}
		}
		else if ("edit".equals(link.getRel()) && !JTextUtil.IsNullOrEmpty(link.getHref())) { //$NON-NLS-1$
			addProperty("entryUri", link.getHref()); //$NON-NLS-1$
		}
	}

	/**
	 * Only categories with a null or empty scheme become tags, kept in input order. For example,
	 * scheme X with term a, then no scheme with term b, gives tags [b]. Nothing is added when the
	 * input is null, empty, or has no such category.
	 */
	protected void setCategories( EntryCategory[] categories)
	{
		if(categories == null || categories.length == 0)
			return;

		List<String> tags = new ArrayList<String>();

		for(int i = 0; i < categories.length; i++)
		{
			EntryCategory cat = categories[i];

			if(!JTextUtil.IsNullOrEmpty(cat.getscheme()))
				continue;

			tags.add(cat.getterm());
		}

		if(tags.size() > 0)
		{
			addProperty("tags", tags.toArray(new String[0])); //$NON-NLS-1$
		}
	}

	protected final void addDateTimeProperty(XmlNode node, String propertyName) {
		// One-element holder that LCUtil.TryParse fills on success. On failure neither property is
		// added.
		Date[] dateTime = new Date[1];
		if (LCUtil.TryParse(node.getInnerText(), dateTime)) {
			addProperty(propertyName, dateTime);
			// With propertyName published, this yields published and publishedTimeStamp, the
			// latter in milliseconds since the epoch.
			addProperty(propertyName + "TimeStamp", dateTime[0].getTime()); //$NON-NLS-1$
		}
	}

	/**
	 * Reads name, email and user id below an author or contributor node into prefix plus Name,
	 * Email and Id, e.g. authorName. Only the name is trimmed, and empty values are skipped.
	 */
	protected final void readUserInfo(XmlNode node, XmlNamespaceManager nsmng, String prefix) {
		XmlNode node2 = node.selectSingleNode("./atom:name", nsmng); //$NON-NLS-1$
		if (node2 != null) {
			String name = node2.getInnerText().trim();
			if (!JTextUtil.IsNullOrEmpty(name))
				addProperty(prefix + "Name", name); //$NON-NLS-1$
		}
		node2 = node.selectSingleNode("./atom:email", nsmng); //$NON-NLS-1$
		if (node2 != null) {
			String email = node2.getInnerText();
			if (!JTextUtil.IsNullOrEmpty(email))
				addProperty(prefix + "Email", email); //$NON-NLS-1$
		}
		node2 = node.selectSingleNode("./snx:userid", nsmng); //$NON-NLS-1$
		if (node2 != null) {
			String userid = node2.getInnerText();
			if (!JTextUtil.IsNullOrEmpty(userid))
				addProperty(prefix + "Id", userid); //$NON-NLS-1$
		}
	}

	public LCListEntry(XmlNode entry, XmlNamespaceManager nsmng, String entryType)
			throws Exception {
		this(entry, nsmng, entryType, null);
	}

	public LCListEntry(XmlNode entry, XmlNamespaceManager nsmng, String entryType, String listEntryType)
			throws Exception {
		this(entryType, listEntryType);

		XmlNode node = entry.selectSingleNode("./atom:id", nsmng); //$NON-NLS-1$
		if (node != null) {
			String id = node.getInnerText();
			addProperty("id", id); //$NON-NLS-1$
		}
		node = entry.selectSingleNode("./atom:title", nsmng); //$NON-NLS-1$
		if (node != null) {
			String title = node.getInnerText();
			addProperty("title", title); //$NON-NLS-1$
		}
		// URL fallback order is the first text/html link, then the first application/xhtml+xml
		// link, then the first link of any type, regardless of rel.
		XmlNode urlAttr = entry.selectSingleNode("./atom:link[@type='text/html']/@href", nsmng); //$NON-NLS-1$
		if (urlAttr == null)
		{
			urlAttr = entry.selectSingleNode("./atom:link[@type='application/xhtml+xml']/@href", nsmng);  //$NON-NLS-1$
		}
		if (urlAttr == null)
		{
			urlAttr = entry.selectSingleNode("./atom:link/@href", nsmng); //$NON-NLS-1$
		}
		if (urlAttr != null) {
			String url = urlAttr.getValue();
			addProperty("url", url); //$NON-NLS-1$
		}
		
		// Each link is run through setLink after the fallback above, so a subclass override can
		// replace or add link-derived properties.
		XmlNodeList lstLnk = entry.selectNodes("./atom:link", nsmng); //$NON-NLS-1$
		for(int i = 0; i < lstLnk.getCount(); i++)
		{
			XmlNode elLnk = lstLnk.getItem(i);
			EntryLink lnk = new EntryLink();
			
			lnk.setHref( elLnk.getAttribute("href") ); //$NON-NLS-1$
			lnk.setRel( elLnk.getAttribute("rel") ); //$NON-NLS-1$
			lnk.setType( elLnk.getAttribute("type") ); //$NON-NLS-1$
			
			setLink(lnk);
		}
		
		XmlNodeList lstCat = entry.selectNodes("./atom:category", nsmng); //$NON-NLS-1$
		if(lstCat.getCount() > 0)
		{
			EntryCategory[] arrCat = new EntryCategory[lstCat.getCount()];
			for(int i = 0; i < lstCat.getCount(); i++)
			{
				XmlNode elCat = lstCat.getItem(i);
				
				arrCat[i] = new EntryCategory();
				arrCat[i].setcategory( elCat.getAttribute("category") ); //$NON-NLS-1$
				arrCat[i].setlabel( elCat.getAttribute("label") ); //$NON-NLS-1$
				arrCat[i].setscheme( elCat.getAttribute("scheme") ); //$NON-NLS-1$
				arrCat[i].setterm( elCat.getAttribute("term") ); //$NON-NLS-1$
			}
			setCategories(arrCat);
		}
		
		node = entry.selectSingleNode("./atom:author", nsmng); //$NON-NLS-1$
		if (node != null) {
			readUserInfo(node, nsmng, "author"); //$NON-NLS-1$
		}
		node = entry.selectSingleNode("./atom:contributor", nsmng); //$NON-NLS-1$
		if (node != null) {
			readUserInfo(node, nsmng, "contributor"); //$NON-NLS-1$
		}
		node = entry.selectSingleNode("./atom:content",nsmng); //$NON-NLS-1$
		if (node != null) {
			String content = node.getInnerText().trim();
			addProperty("content", content); //$NON-NLS-1$
		}
		node = entry.selectSingleNode("./atom:summary", nsmng); //$NON-NLS-1$
		if (node != null) {
			String summary = node.getInnerText().trim();
			addProperty("summary", summary); //$NON-NLS-1$
		}
		node = entry.selectSingleNode("./atom:published", nsmng); //$NON-NLS-1$
		if (node != null) {
			addDateTimeProperty(node, "published"); //$NON-NLS-1$
		}
		node = entry.selectSingleNode("./atom:updated", nsmng); //$NON-NLS-1$
		if (node != null) {
			addDateTimeProperty(node, "updated"); //$NON-NLS-1$
		}
	}
}
