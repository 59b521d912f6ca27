/*
 * Renders one NewsItem as preview HTML in two parts. createControl builds the body from nested
 * containers, labels and a link. In embedded mode it shows only the description; otherwise it
 * shows a teaser with the item's linked title, a publish-date line and the description.
 * generateHead puts a single stylesheet into the shared head map under a fixed key, so several
 * generators writing into the same map add it only once. The date format is static, so every
 * instance shares it.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.repository.common.util.NLS;

import java.util.HashMap;

public class NewsHTMLGenerator extends HTMLGenerator {
	
	/**
	 * A title such as "* Release notes" loses this leading marker and its surrounding spaces,
	 * becoming "Release notes".
	 */
	private static final String NEW_ITEM_INDICATOR= "*"; //$NON-NLS-1$
	private static DateFormat fDateTimeFormat= DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT);
	
	/**
	 * The key's presence in the head map marks that the stylesheet has already been added.
	 */
	private static final String GENERAL_CSS= "GENERAL_NEWS_CSS"; //$NON-NLS-1$
	
	private final NewsItem fNewsItem;
	
	public NewsHTMLGenerator(NewsItem newsItem) {
		this.fNewsItem= newsItem;
	}
	
	protected void createControl(Composite composite) {
		Container teaser;
		// Embedded mode shows only the description, with no title link or date.
		if (getInfo().isEmbeddeble) {
			teaser= new Container(composite);
			teaser.setCSSClass("item"); //$NON-NLS-1$
			// A null description is replaced by a localized placeholder message.
			new Label(teaser, fNewsItem.getDescription() == null ? Messages.NewsHTMLGenerator_NEWS_EMPTY_DESCRIPTION : fNewsItem.getDescription());
		} else {
			teaser= new Container(composite);
			teaser.setCSSClass("teaser"); //$NON-NLS-1$
			
			// Display the title 
			if (!getInfo().isHoverTooltip) {
				Link link = new Link(teaser, fNewsItem.getLink());
				String titleVal= fNewsItem.getTitle();
				// remove modifier 
				if (titleVal != null && titleVal.startsWith(NEW_ITEM_INDICATOR)) {
					titleVal= titleVal.substring(NEW_ITEM_INDICATOR.length()).trim();
				}
				Label title = new Label(link, !getInfo().isHoverTooltip ? titleVal : NLS.bind("<strong>{0}</strong>", titleVal)); //$NON-NLS-1$
				title.setFont(null, -1, false, true);
			}
			// The date and description go in their own container, which is styled as "item" while
			// the outer one is styled as "teaser".
			Container items= new Container(teaser);
			// Display date
			new Label(items, NLS.bind(Messages.NewsHTMLGenerator_ON_DATE, fDateTimeFormat.format(fNewsItem.getPublishDate())));
			
			// Display description 
			new Label(items, fNewsItem.getDescription() == null ? Messages.NewsHTMLGenerator_NEWS_EMPTY_DESCRIPTION : fNewsItem.getDescription());
			items.setCSSClass("item"); //$NON-NLS-1$
		}
	}
	
	protected void generateHead(HashMap map) {
		// Returns early so that repeated calls with the same map leave the first stylesheet in
		// place.
		if (map.containsKey(GENERAL_CSS))
			return;
		
		StringBuffer css= new StringBuffer();
		css.append("<style type=\"text/css\">"); //$NON-NLS-1$
		css.append("body { overflow: auto; margin: 5; }\n"); //$NON-NLS-1$
		css.append(".{ ").append(MarkupUtil.getGlobalFont()).append(" } "); //$NON-NLS-1$ //$NON-NLS-2$
		css.append("div.item { margin: 0px; padding-top: 2px; padding-bottom: 2px; ").append(MarkupUtil.getDefaultFont()).append(" } "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		css.append("div.teaser { ").append(MarkupUtil.getDefaultFont()).append(" } "); //$NON-NLS-1$ //$NON-NLS-2$
		css.append("table { ").append(MarkupUtil.getDefaultFont()).append(" border-collapse: collapse; }"); //$NON-NLS-1$ //$NON-NLS-2$
		css.append("td { padding-left: 10px; padding-right: 10px; }"); //$NON-NLS-1$
		css.append("th { padding-left: 10px; padding-right: 10px; text-align: left; }"); //$NON-NLS-1$
		css.append("table.changes { border: 1px solid rgb(200,200,200);").append(MarkupUtil.getDefaultFont()).append(" border-collapse: collapse; margin-top: 3px;}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		css.append("table.changes td { border: 1px solid rgb(200,200,200); vertical-align: top; padding: 3px; }"); //$NON-NLS-1$
		css.append("table.changes th { border: 1px solid rgb(200,200,200); padding: 3px; text-align: left; }"); //$NON-NLS-1$
		// In hover tooltips, links are black without underline so they read as plain text;
		// elsewhere they are blue.
		if (getInfo().isHoverTooltip) {
			css.append("a:link { text-decoration: none; color: black; } "); //$NON-NLS-1$
			css.append("a:visited { color: black; text-decoration: none; } "); //$NON-NLS-1$
		} else {
			css.append("a:link { color: #0000FF; text-decoration: none; }"); //$NON-NLS-1$
			css.append("a:visited { color: #0000FF; text-decoration: none; }\n"); //$NON-NLS-1$
		}
		css.append("a:hover { color: #000080; text-decoration: underline; } "); //$NON-NLS-1$
		// These rules tint deleted text light red and inserted text light green.
		css.append("del {\n"); //$NON-NLS-1$
		css.append("  background-color: rgb(255,229,229);\n"); //$NON-NLS-1$
		css.append("}\n"); //$NON-NLS-1$
		css.append("ins {\n"); //$NON-NLS-1$
		css.append("  background-color: rgb(229,242,229);\n"); //$NON-NLS-1$
		css.append("}\n"); //$NON-NLS-1$
		css.append("</style>"); //$NON-NLS-1$
		// Stored under the same key that the early-return check above looks for.
		map.put(GENERAL_CSS, css.toString());
	}

}
