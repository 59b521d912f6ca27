/*
 * Draws feed channels in the navigator. The icon depends on the channel's category and error
 * state, the font on its unread and loading state, and the text is the title plus the unread
 * count. All images and the four fonts come from one local resource manager created with the
 * provider. A single dispose call releases them together, after which the cached fonts are no
 * longer valid.
 */
package com.ibm.team.process.internal.rcp.ui.teamnavigator.feeds;

import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.ui.internal.ImagePool;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class FeedLabelProvider extends TypeLabelProvider implements ITreePathLabelProvider {

	/**
	 * Parentheses handed to TextProcessor as segment delimiters, so the title and the appended
	 * unread count part keep their order in bidirectional text.
	 */
	private static final String FEEDS_SEGMENTS = "()"; //$NON-NLS-1$
	private ResourceManager fResources = new LocalResourceManager(JFaceResources.getResources());
    private Font fBoldItalicFont;
    private Font fItalicFont;
    private Font fBoldFont;
    private Font fDefaultFont;
    
	public FeedLabelProvider() {
		super();
		// The four fonts are derived once from the default JFace font and reused for every label;
		// getFont only chooses among them.
		FontDescriptor defaultFont= JFaceResources.getFontRegistry().getDescriptor(JFaceResources.DEFAULT_FONT);
        fBoldItalicFont = (Font) fResources.get(defaultFont.withStyle(SWT.BOLD | SWT.ITALIC));
        fItalicFont     = (Font) fResources.get(defaultFont.withStyle(SWT.ITALIC));
        fBoldFont       = (Font) fResources.get(defaultFont.withStyle(SWT.BOLD));
        fDefaultFont    = (Font) fResources.get(defaultFont);
	}

	public ImageDescriptor getImageDescriptor(Object element) {
		if (element instanceof Channel) {
			Channel channel = (Channel)element;
			// Channels whose category equals the system feed id get the event icon; every other
			// channel gets the news icon.
			boolean eventFeed = "com.ibm.team.feed.core.SystemFeed".equals(channel.getCategory());
			if (channel.getLastError() != null) {
				Image baseImage = JazzResources.getImageWithDefault(fResources, eventFeed ? ImagePool.RSS_EVENT : ImagePool.RSS_NEWS);
				// When a last error is recorded, the chosen base icon is returned with an error
				// tick overlaid in a 16 by 16 image. The first overlay slot is left empty.
				OverlayIcon icon = new OverlayIcon(
						ImagePool.RSS_NEWS,
						baseImage,
						new ImageDescriptor[] { null, ImagePool.ERROR_TICK },
						new Point(16, 16),
						17408
				);
				return icon;
			}
			return eventFeed ? ImagePool.RSS_EVENT : ImagePool.RSS_NEWS;
		}
		// Non-channel elements, including the feed manager root, fall back to the news icon.
		return ImagePool.RSS_NEWS;
	}

	public Font getFont(Object element) {
		if (element instanceof Channel) {
			Channel channel = (Channel)element;
	        // Bold marks unread news and italic marks a load in progress, with bold italic for
	        // both. For example, 3 unread while loading gives fBoldItalicFont, while 0 unread and
	        // idle gives fDefaultFont.
	        boolean containsUnread = channel.getUnreadCount() > 0;
	        if (containsUnread && channel.isLoading()) {
	        	return fBoldItalicFont;
	        }
	        if (containsUnread) {
	        	return fBoldFont;
	        }
	        if (channel.isLoading()) {
	        	return fItalicFont;
	        }
	        return fDefaultFont;
		}
		return null;
	}

	public void dispose() {
		fResources.dispose();
	}

	public void updateLabel(ViewerLabel label, TreePath elementPath) {
		Object element = elementPath.getLastSegment();
		updateLabel(label, element);
	}

	public void updateLabel(ViewerLabel label, Object element) {
		// The image is set for every element. Text is set only for channels and left as it was for
		// other elements.
		label.setImage(JazzResources.getImageWithDefault(fResources, getImageDescriptor(element)));
		if (element instanceof Channel) {
			StringBuffer str = new StringBuffer();
			Channel channel = (Channel)element;
			str.append(channel.getTitle());
			int unreadCount = channel.getUnreadCount();
			// The localized suffix is bound and appended only for a positive count, so 0 unread
			// leaves just the title.
			if (unreadCount > 0) {
				str.append(NLS.bind(Messages.FeedLabelProvider_UNREAD_COUNT,
						Integer.valueOf(unreadCount)));
			}
        	label.setText(TextProcessor.process(str.toString(), FEEDS_SEGMENTS));
		}
	}

}
