package com.ibm.team.feed.ui.internal.itemview;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.feed.core.ClientFeedUtils;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.feed.ui.internal.ColorDefinitions;
import com.ibm.team.feed.ui.internal.FeedUIPlugin;
import com.ibm.team.feed.ui.internal.ImagePool;
import com.ibm.team.foundation.common.internal.util.Dates;
import com.ibm.team.foundation.rcp.core.IDateProvider;
import com.ibm.team.foundation.rcp.core.ILinkProvider;
import com.ibm.team.foundation.rcp.core.IReadStateTracker;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.internal.JFacePlugin;
import com.ibm.team.jface.itemview.IItemViewerLabelProvider;
import com.ibm.team.jface.itemview.ItemViewerLabel;
import com.ibm.team.jface.itemview.MarkupItemView;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

public class DefaultItemViewLabelProvider implements
		IItemViewerLabelProvider {
	
    /**
     * Full date with short time. Only renderTimelineDateBox formats with it.
     */
    private final DateFormat fDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);

	public void updateLabel(ItemViewerLabel label, Object element) {
		// For a bin, its most recent item drives the title, link, date, images and styling, while
		// all its items feed the description.
		final GenericAggregationBin bin = element instanceof GenericAggregationBin ? (GenericAggregationBin) element : null;
		final Object firstChild = element instanceof GenericAggregationBin ? ((GenericAggregationBin) element).getMostRecent() : element;
		
		IDomainAdapter domainAdapter = DomainAdapterUtils.getDomainAdapter(firstChild);
		IDomainAdapter.Info info = new IDomainAdapter.Info();
		info.isEmbeddeble = true;
		// With no adapter only a fallback title naming the element is set. Link, date, images,
		// description and font are left unset.
		if (domainAdapter == null) {
			JFacePlugin.getDefault().log("Could not find a DomainAdapter for: " + firstChild, null);
			label.setTitle(NLS.bind(Messages.DefaultItemViewLabelProvider_MISSING_DOMAINADAPTER, firstChild));
			return;
		}
		String title = domainAdapter.generateTitle(firstChild);
		// A bin with more than one item gets its count folded into the title, e.g. three items
		// bind 3 and the newest item's title into NEWS_BIN. A one-item bin keeps the plain title.
		if (bin != null && bin.getSize() > 1) {
			title = NLS.bind(Messages.DefaultItemViewLabelProvider_NEWS_BIN, bin.getSize(), title);
		}
		label.setTitle(title);
		

		ILinkProvider linkProvider = MarkupItemView.getLinkProvider(firstChild);
		String link = linkProvider != null ? linkProvider.getLink() : null;
		label.setLink(link);
		
		IDateProvider dateProvider = MarkupItemView.getDateProvider(firstChild);
		Date date = dateProvider != null ? dateProvider.getDate() : null;
		label.setDate(date);

		ImageDescriptor id = null;
		String categoryName = null;
		// A news item gets its category's image, falling back to ImagePool.NEWS. Other objects ask
		// the plugin, and a null result means no image is set.
		if (firstChild instanceof NewsItem) {
			NewsItem item = (NewsItem) firstChild;
			categoryName = item.getCategory();
			id = FeedUIPlugin.getCategoryImageDescriptor(categoryName);
			if (id == null) {
				id = ImagePool.NEWS;
			}
			
		} else {
			id = FeedUIPlugin.getObjectImageDescriptor(firstChild);
		}
		
		if (id != null) {
			URL url = FeedUIPlugin.createURL (id);
			// convert a bundleentry URL to a file URL
			if (url != null && "bundleentry".equals(url.getProtocol())) { //$NON-NLS-1$
				try {
					url = FileLocator.toFileURL(url);
				} catch(IOException e) {
					// no update
				}
			}
			label.setImage(url);
		}
		// categoryName is non-null only for a news item with a category.
		if (categoryName != null)
			label.setImageTooltip(NLS.bind(Messages.DefaultItemViewLabelProvider_CATEGORY, categoryName)); 
		
		if (firstChild instanceof NewsItem) {
			NewsItem item = (NewsItem) firstChild;
			String relation = ClientFeedUtils.getInstance().getRelation(item);
			id = FeedUIPlugin.getSubjectRelationShipImageDescriptor(relation);
			// The descriptor lookup receives the raw relation, possibly null. The "unknown"
			// substitution below affects only the tooltip text.
			label.setSecondaryImage(FeedUIPlugin.createURL(id));
			if (relation == null)
				relation = "unknown"; //$NON-NLS-1$
			label.setSecondaryImageTooltip(NLS.bind(Messages.DefaultItemViewLabelProvider_RELATION, relation));
		}
		
		String description = getDescription(domainAdapter, bin, firstChild, label, info);
		label.setDescription(description);
		
		// Text starts bold and loses bold only when the element is known to be read.
		int fontStyle = SWT.BOLD;
		// Do Labels
		if (firstChild instanceof NewsItem) {
			RGB rgb = getLabel((NewsItem)firstChild);
			if (rgb != null) {
				label.setColor(rgb);
			}
		}
		
		// The adapter path is also tried when the element implements IReadStateTracker but reports
		// unread, since the else branch runs whenever the first condition is false.
		if (firstChild instanceof IReadStateTracker && ((IReadStateTracker) firstChild).isMarkedRead()) {
			fontStyle &= ~SWT.BOLD;
		} else if (firstChild instanceof IAdaptable){
			IAdaptable adaptable = (IAdaptable) firstChild;
			IReadStateTracker tracker = (IReadStateTracker) adaptable.getAdapter(IReadStateTracker.class);
			if (tracker != null && tracker.isMarkedRead())
				fontStyle &= ~SWT.BOLD;
		}
		
		label.setFontStyle(fontStyle);
		
	}

	/**
	 * Color precedence is an "r,g,b" custom field, then ColorDefinitions.fgMyColor for the owner
	 * relation, then the channel color, else null. E.g. "255,0,0" splits into three parts and
	 * yields RGB(255,0,0). A string with another part count falls through to the relation check.
	 */
	private RGB getLabel(NewsItem firstChild) {
		Object label = firstChild.getCustomField("com.ibm.team.feed.core.LabelNewsNotifier"); //$NON-NLS-1$
		if (label != null) {
			String labelString = (String) label;
			String[] split = labelString.split(","); //$NON-NLS-1$
			if (split.length == 3) {
				return new RGB(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
			}
		}
		String relation = ClientFeedUtils.getInstance().getRelation(firstChild);
		if ("owner".equals(relation)) { //$NON-NLS-1$
			return ColorDefinitions.fgMyColor;
		}
		
		Channel channel = firstChild.getChannel();
		if (channel != null) {
			return ColorDefinitions.convertToRGB(channel.getColor());
		}
		return null;
	}

	private String getDescription(IDomainAdapter domainAdapter, GenericAggregationBin bin,
			final Object firstChild, ItemViewerLabel label, IDomainAdapter.Info info) {
		StringBuffer buffer = new StringBuffer();
		List<Object> all = new ArrayList<Object>();
		if (bin != null) {
			all.addAll(bin.getItems());
		} else {
			all.add(firstChild);
		}
		
		Object[] allChildren = all.toArray();
		// Sorts newest first by comparing d2 against d1. Every element must have a date provider,
		// because the result is dereferenced directly.
		Arrays.sort(allChildren, new Comparator() {
			public int compare(Object o1, Object o2) {
				Date d1 = MarkupItemView.getDateProvider(o1).getDate();
				Date d2 = MarkupItemView.getDateProvider(o2).getDate();
				return Dates.compareTo(d2, d1);
			}	
		});
		
		// A single element renders only its content. With several, each gets a date box, and a
		// <br/> is placed before every entry after the first.
		for (int i = 0; i < allChildren.length; i++) {
			Object child = allChildren[i];
			if (allChildren.length > 1) {
				buffer.append(i > 0 ? "<br/>" : ""); //$NON-NLS-1$  //$NON-NLS-2$
				Date date = MarkupItemView.getDateProvider(child).getDate();
				renderTimelineDateBox(buffer, date);
			}
			// Every child is rendered by the representative's adapter, with the same info
			// (embeddable set) and the label's CSS.
			domainAdapter.generateContentAsHTML (label.getCSS(), buffer, child, info);
		}
		String desc = buffer.toString();
		return desc;
	}

	/**
	 * Appends a bold date subtitle, then two separator divs, each holding a one-pixel-high spacer
	 * image from the com.ibm.team.jface bundle.
	 */
	private void renderTimelineDateBox(StringBuffer strBuf, Date d) {
		strBuf.append("<div class=\"timelineBoxSubTitle\" style=\"font-weight: bold;\">").append(fDateTimeFormat.format(d)).append("</div>"); //$NON-NLS-1$ //$NON-NLS-2$

		strBuf.append("<div class=\"timelineBoxSeparator1\" style=\"margin-left: 0px;\"><img src=\"") //$NON-NLS-1$
		.append(JazzResources.createResourceURL("com.ibm.team.jface", "icons/html/spacer.gif")) //$NON-NLS-1$ //$NON-NLS-2$
		.append("\" height=\"1\" /></div>\n"); //$NON-NLS-1$ 
		strBuf.append("<div class=\"timelineBoxSeparator2\" style=\"margin-left: 0px;\"><img src=\"") //$NON-NLS-1$
		.append(JazzResources.createResourceURL("com.ibm.team.jface", "icons/html/spacer.gif")) //$NON-NLS-1$ //$NON-NLS-2$
		.append("\" height=\"1\" /></div>\n"); //$NON-NLS-1$
	}


}
