/*
 * Supplies the image, font and text for feed channels shown in a tree viewer. The constructor
 * derives four fonts from the default JFace font and obtains them through a local resource
 * manager; images fetched for labels come through the same manager, and dispose releases
 * everything it holds. updateLabel combines getImageDescriptor for the icon with the channel title
 * and its unread count for the text. getFont marks unread channels bold and loading channels
 * italic.
 */
package com.ibm.team.workitem.rcp.ui.internal.feed;

import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class FeedLabelProvider extends TypeLabelProvider implements IFontProvider, ITreePathLabelProvider {

	private Font fBoldItalicFont; 
	private Font fItalicFont;
	private Font fBoldFont;
    private Font fDefaultFont;
    /**
     * Owns the fonts and label images created for this provider; they stay valid only until
     * dispose.
     */
    private ResourceManager fResources = new LocalResourceManager(JFaceResources.getResources());

    /**
     * Fonts are built here, before any getFont call, so getFont only picks among existing
     * instances.
     */
    public FeedLabelProvider() {
    	FontDescriptor defaultDescriptor = JFaceResources.getFontRegistry().getDescriptor(JFaceResources.DEFAULT_FONT);
        
    	fBoldItalicFont = (Font) fResources.get(defaultDescriptor.withStyle(SWT.ITALIC | SWT.BOLD));
    	fItalicFont = (Font) fResources.get(defaultDescriptor.withStyle(SWT.ITALIC ));
    	fBoldFont = (Font) fResources.get(defaultDescriptor.withStyle(SWT.BOLD ));
    	fDefaultFont = (Font) fResources.get(defaultDescriptor);
	}
    
	/**
	 * A channel in the system feed category gets the event icon, any other channel the news icon;
	 * a channel with a last error gets that icon with an error tick overlaid. Non-channel elements
	 * always get the news icon.
	 */
	public ImageDescriptor getImageDescriptor(Object element) {
		if (element instanceof Channel) {
			Channel channel = (Channel) element;
			boolean eventFeed = "com.ibm.team.feed.core.SystemFeed".equals(channel.getCategory()); //$NON-NLS-1$
			if (channel.getLastError() != null) {
				Image baseImage = JazzResources.getImageWithDefault(fResources,eventFeed ? ImagePool.RSS_EVENT : ImagePool.RSS_NEWS);
				// The null entry leaves one overlay slot empty and the error tick fills the other,
				// on a 16×16 canvas.
				OverlayIcon icon = new OverlayIcon(ImagePool.RSS_NEWS, baseImage,new ImageDescriptor[] { null, ImagePool.ERROR_TICK }, new Point(16, 16), 17408);
				return icon;
			}
			return eventFeed ? ImagePool.RSS_EVENT : ImagePool.RSS_NEWS;
		}
		return ImagePool.RSS_NEWS;
	}

	/**
	 * Unread and loading gives bold italic, unread alone bold, loading alone italic, neither the
	 * default font. For example, 3 unread items while not loading gives bold. Non-channel elements
	 * return null.
	 */
	public Font getFont(Object element) {
		if (element instanceof Channel) {
			Channel channel = (Channel) element;
			boolean hasUnread = channel.getUnreadCount() > 0;
			if (hasUnread && channel.isLoading()) {
				return fBoldItalicFont;
			}
			
			if (hasUnread) {
				return fBoldFont;
			}
			
			if (channel.isLoading()) {
				return fItalicFont;
			} 
			return fDefaultFont;
		}
		return null;
	}
	
	@Override
	public void dispose() {
		// Frees all four fonts and any images fetched through fResources, so labels must not be
		// painted after this.
		fResources.dispose();
	}
	
    /**
     * Only the last path segment matters, so labels do not depend on where the element sits in the
     * tree.
     */
    public void updateLabel(ViewerLabel label, TreePath elementPath) {
        Object element = elementPath.getLastSegment();
        updateLabel(label, element);
    }
	
	public void updateLabel(ViewerLabel label, Object element) {
		// Every element gets an image, but only channels get text.
		label.setImage(JazzResources.getImageWithDefault(fResources, getImageDescriptor(element)));
		if (element instanceof Channel) {
			StringBuffer str = new StringBuffer();
			Channel channel = (Channel) element;
			str.append(channel.getTitle());
			int count = channel.getUnreadCount();
			if (count > 0) {
				// The unread count is bound into a localized suffix, for example a count of 5
				// appended after the title.
				str.append(NLS.bind(Messages.FeedLabelProvider_UNREAD_COUNT, new Object[] {Integer.valueOf(count)}));
			}
			label.setText(str.toString());
		}
	}
}
