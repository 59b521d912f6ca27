/*
 * Builds a myBlog entry, then derives posting and blog addresses from the href of the collection
 * whose category term is entries. It takes id and uuid from that collection's atom:id.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;

public class LCMyBlogEntry extends LCListEntry
{
	private String					_uuid;
	private String					_postUri;

	public LCMyBlogEntry(XmlNode entry, XmlNamespaceManager nsmng)
			throws Exception
	{
		super(entry, nsmng, "myBlog"); //$NON-NLS-1$

		XmlNode ndCollection = entry.selectSingleNode("app:collection/atom:category[@term='entries']/..", nsmng); //$NON-NLS-1$
		if (ndCollection == null) return;

		String href = ndCollection.getAttribute("href"); //$NON-NLS-1$

		if(!JTextUtil.IsNullOrEmpty(href))
		{
			String postfix;
			String postUri;

			int indexOfFirstSlash =  href.indexOf('/', href.indexOf("blogs")); //$NON-NLS-1$
			if (indexOfFirstSlash < 0) {
				throw new Exception("Failed to find a slash in collection \"href\" in blog service document"); //$NON-NLS-1$
			}

			postUri =href.substring(0, indexOfFirstSlash);
			postfix = href.substring(indexOfFirstSlash);

			this._postUri = postUri + "/roller-ui/rendering/api" + postfix; //$NON-NLS-1$

			addProperty("postUri", _postUri); //$NON-NLS-1$

			int indexOfSecondSlash = href.indexOf('/', indexOfFirstSlash+1);
			if (indexOfSecondSlash < 0) {
				throw new Exception("Failed to find a slash in collection \"href\" in blog service document"); //$NON-NLS-1$
			}

			addProperty("url", href.substring(0,indexOfSecondSlash)); //$NON-NLS-1$
			// Records type blogpost after the base constructor recorded myBlog.
			addProperty("type", "blogpost"); //$NON-NLS-1$ //$NON-NLS-2$

			String containerId = href.substring(indexOfFirstSlash+1, (indexOfFirstSlash+1)+indexOfSecondSlash-(indexOfFirstSlash+1));
			addProperty("containerId", containerId); //$NON-NLS-1$
		}

		XmlNode ndId = ndCollection.selectSingleNode("atom:id", nsmng); //$NON-NLS-1$
		if(ndId != null)
		{
			this.setID( ndId.getInnerText() );
			// uuid is the id text after its first hyphen, or the whole id when it has none.
			_uuid = this.getID().substring(this.getID().indexOf('-') + 1);
		}
	}
	
	public final String getUuid()
	{
		return _uuid;
	}

	public final String getPostUri()
	{
		return _postUri;
	}
}
