/*
 * Supplies the dashboard feed viewer with icons, text, bold fonts and foreground colors for news
 * items and aggregation bins. A bin is shown through its most recent item, and a bin of more than
 * one item also gets a bracketed count in its text. The constructor reads once whether the
 * workbench theme is the system default. That flag switches colors to the list foreground, turns
 * off custom owner draw and makes plain getText unstyled. Images, fonts and created colors are
 * allocated through one local resource manager, which dispose releases, so nothing returned
 * earlier may be used after dispose.
 */
package com.ibm.team.feed.ui.internal.dashboard;

import com.ibm.team.feed.core.ClientFeedUtils;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.feed.ui.internal.ColorDefinitions;
import com.ibm.team.feed.ui.internal.FeedUIPlugin;
import com.ibm.team.feed.ui.internal.ImagePool;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.HistoryBin;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.jface.itemview.MarkupUtil;

import java.util.Date;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;

/**
 * LabelProvider used to provide fonts and colors
 */
public class NewsLabelProvider extends LabelProvider implements ITableFontProvider, ITableColorProvider {
	
	/**
	 * Title prefix marking a new item: getImage adds a tick overlay for it and internalGetText
	 * strips it before display.
	 */
	private static final String NEW_ITEM_INDICATOR = "*"; //$NON-NLS-1$
	/**
	 * Resource manager
	 */
	private ResourceManager fResources;

	/**
	 * Default news icon
	 */
	private Image fDefaultNewsIcon;

	private final boolean fUseReducedColors;
	
	public NewsLabelProvider() {
		super();
		// Read only here, so a theme change after construction does not affect this provider.
		fUseReducedColors = "org.eclipse.ui.ide.systemDefault".equals(PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getId()); //$NON-NLS-1$

		// A local manager layered on the shared JFace resources, so disposing it frees only what
		// this provider allocated.
		fResources = new LocalResourceManager(JFaceResources.getResources());
		fDefaultNewsIcon = JazzResources.getImageWithDefault(fResources, ImagePool.NEWS);
	}

	public void dispose() {
		fResources.dispose();
	}

	public Color getBackground(Object element, int columnIndex) {
		return null;
	}

	public Font getFont(Object element, int columnIndex) {
		
		if (element == null) {
			return null;
		}
		
		GenericAggregationBin bin = null;
		if (element instanceof GenericAggregationBin) {
			bin = (GenericAggregationBin) element;
			element = ((GenericAggregationBin) element).getMostRecent();
		}
		
		// Elements must be news items or bins whose most recent entry is one; any other non-null
		// type throws ClassCastException here.
		NewsItem item = (NewsItem)element;
		
		boolean unread = !item.isIsRead() || (bin != null && bin.containsUnread()); 
		
		// If it is unread, bold the text
		if(unread){
			// The bold variant of the default font is cached by the manager, so repeated calls
			// reuse one Font.
			return (Font) (fResources.get(JFaceResources.getFontDescriptor("").withStyle(SWT.BOLD))); //$NON-NLS-1$
		}
		return null;
	}
	
	public Color getForeground(Object element, int columnIndex) {
		if (element instanceof GenericAggregationBin) {
			element = ((GenericAggregationBin) element).getMostRecent();
		}
		if (element instanceof NewsItem) {		
			NewsItem item = (NewsItem)element;		
			Color label = getLabel(item);			
			if(label != null)
				return label;					
		}
		return null;
	}

	/**
	 * @return color used to lighten gray text in the feed section (dates, aggregation counts)
	 */
	Color getDateForegroundColor() {

		if (fUseReducedColors) {
			return fResources.getDevice().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		}
		return fResources.getDevice().getSystemColor(SWT.COLOR_DARK_GRAY);
	}
	
	/**
	 * @return true if the dashboard section should use custom owner draw to render this label
	 */
	boolean useCustomOwnerDraw() {
		return !fUseReducedColors;
	}

	/**
	 * Precedence is reduced-colors system foreground, then an RGB custom field, then the owner
	 * color, then the channel color, else null for the viewer default.
	 */
	private Color getLabel(NewsItem item) {
		
		if (fUseReducedColors) {
			return fResources.getDevice().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		}
		
		Object object = item.getCustomField("com.ibm.team.feed.core.LabelNewsNotifier"); //$NON-NLS-1$
		if(object != null){
			String str = (String)object;
			// For example "255,0,0" gives red; any other part count falls through to the next
			// rule, and a non-numeric part throws NumberFormatException.
			String[] parts = str.split(","); //$NON-NLS-1$
			if(parts.length == 3) {
				return JazzResources.getColor(fResources, new RGB(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
			}
		}
		String relation = ClientFeedUtils.getInstance().getRelation(item);
		if("owner".equals(relation)){ //$NON-NLS-1$
			return JazzResources.getColor(fResources, ColorDefinitions.fgMyColor);			
		}
		Channel channel = item.getChannel();
		if(channel != null){
			return (Color)(fResources.createColor(ColorDefinitions.convertToRGB(channel.getColor())));
		}
		return null;
	}
	
	public Image getImage(Object element) {

		if (element instanceof GenericAggregationBin) {
			element = ((GenericAggregationBin) element).getMostRecent();
		}

		if (element instanceof NewsItem) {

			NewsItem item = (NewsItem) element;
			String title = item.getTitle();
			
			// If title starts with *, then tag it as a new news item
			if (title != null && title.startsWith(NEW_ITEM_INDICATOR)) {
				// The category icon with the tick in the second overlay slot, placed at the top
				// right.
				OverlayIcon overlayIcon = new OverlayIcon(FeedUIPlugin.getCategoryImageDescriptor(item.getCategory()), new ImageDescriptor[] { null, ImagePool.NEW_TICK }, SWT.TOP | SWT.RIGHT);
				// The default news icon is used when the overlay image cannot be created.
				return JazzResources.getImage(fResources, overlayIcon, fDefaultNewsIcon);				
			}
			
			return JazzResources.getImage(fResources, FeedUIPlugin.getCategoryImageDescriptor(((NewsItem) element).getCategory()), fDefaultNewsIcon);
		}
		
		return super.getImage(element);
	}

	/**
	 * Return the news text. 
	 * The title is followed by the time difference from now
	 */
	public String getText(Object element) {
		// Styled markup is used unless the reduced-colors theme is active.
		return internalGetText(element, !fUseReducedColors);
	}

	/**
	 * Return styled text true means the callee considers label styling as appropriate
	 * @return styled text: dates are greyed out and the aggregation count is prefixed for aggregated news items
	 */
	public String getText(Object element, boolean styled) {
		return internalGetText(element, styled);
	}

	private String internalGetText(Object element, boolean styled) {
		
		if (element instanceof GenericAggregationBin) {
			Object mostRecentElement = ((GenericAggregationBin) element).getMostRecent();
			int aggCount = ((GenericAggregationBin) element).getSize();
			
			if (aggCount > 1) {
				if (styled) {
					// A bin of 3 yields "<light>[3]</light> " plus the most recent item's text,
					// which comes from the one-argument getText, so its date styling follows the
					// theme rather than the styled argument.
					return new StringBuilder("<light>[").append(aggCount).append("]</light> ").append(getText(mostRecentElement)).toString(); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return new StringBuilder("[").append(aggCount).append("] ").append(getText(mostRecentElement)).toString(); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Bins of size 1 or less show the single item with the caller's styled choice and no
			// count.
			return getText(mostRecentElement, styled);
		}

		if (element instanceof NewsItem){

			NewsItem item = (NewsItem) element;
			
			Date itemDate = item.getPublishDate();
			StringBuilder itemText = new StringBuilder();
			
			String title = ((NewsItem) element).getTitle();
			if (title == null) {
				title = Messages.NewsLabelProvider_NO_TITLE;
			} else {
				if (title.startsWith(NEW_ITEM_INDICATOR)) {
					// Only one leading marker is removed, e.g. "*Build done" becomes "Build done".
					title = title.substring(NEW_ITEM_INDICATOR.length());
				}
				
				// Convert XML text to plain text so it won't be parsed into markup
				if (title.contains("<") || title.contains(">") || title.contains("&")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					XMLString xml = XMLString.createFromXMLText(title);
					title = xml.getPlainText();
				}

				title = MarkupUtil.normalizeString(title);
			}
			// TextProcessor handles bidirectional text, treating parentheses as delimiters.
			itemText.append(TextProcessor.process(title, "()")); //$NON-NLS-1$

			if (itemDate != null) {
				if (styled) {
					// Two spaces then a relative date such as the time since publishing, wrapped
					// in light tags so it renders greyed.
					itemText.append("  <light>").append(HistoryBin.formatDif(itemDate, false, true)).append("</light>"); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					itemText.append("  ").append(HistoryBin.formatDif(itemDate, false, true)); //$NON-NLS-1$
				}

			}
			return itemText.toString();
		}

		return super.getText(element);
	}
}
