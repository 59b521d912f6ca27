/*
 * Builds each row's label so that a news item gets one 32x16 image made of two 16-pixel icons side
 * by side: the decorated image from the main provider and the image from a second provider.
 * Combined images are cached by the hash codes of their two source images and disposed, along with
 * the wrapped providers, in dispose. Foreground and font come from column 0 of the main provider
 * when it supports table colors or fonts. A background color from the color registry is applied
 * except on carbon.
 */
package com.ibm.team.feed.ui.internal.dashboard;

import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.internal.dashboard.ColorRegistry;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class SecondColumnImageDecorator extends DecoratingLabelProvider {

	/**
	 * Maps a key built from the two source images' hash codes to the combined Image; entries are
	 * added only in updateForDecorationReady and disposed in dispose.
	 */
	private Hashtable fImgCache = new Hashtable();
	private ILabelDecorator fWrappedLabelDecorator;
	private ILabelProvider fWrappedSecondColumnImageProvider;
	private ILabelProvider fLabelProvider;
	private boolean isMac = "carbon".equals(SWT.getPlatform()); //$NON-NLS-1$
	private ResourceManager fResourceManager;
	
	public SecondColumnImageDecorator(ILabelProvider provider, ILabelProvider secondColumnImageProvider, ILabelDecorator decorator) {
		super(provider, decorator);
		fWrappedLabelDecorator = decorator;
		fLabelProvider = provider;
		fWrappedSecondColumnImageProvider = secondColumnImageProvider;
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	}
	
	public void dispose() {
		for(Enumeration e = fImgCache.elements(); e.hasMoreElements();) {
			Image element = (Image) e.nextElement();
			element.dispose();
		}
		fLabelProvider.dispose();
		fWrappedLabelDecorator.dispose();
		fWrappedSecondColumnImageProvider.dispose();
		fResourceManager.dispose();

	}

	/**
	 * Joins the two hash codes as decimal text; for example, 12 and 345 give the key "12345".
	 */
	private String toCacheEntry(final Image img1, final Image img2) {
		StringBuffer str = new StringBuffer();
		str.append(img1.hashCode());
		str.append(img2.hashCode());
		return str.toString();
	}

	protected void updateForDecorationReady(ViewerLabel settings, Object element) {
		Color background = null;
		// no background color is applied on the Mac
		if(!isMac) {
			 background = JazzResources.getColor(fResourceManager, ColorRegistry.getDefault().getColorDescriptor("TEAM_CENTRAL_BACKGROUND")); //$NON-NLS-1$
		}
		// Background stays null on carbon, and also when the registry yields no color; in both
		// cases the source images below keep their own background.
		if(!isMac && background != null ) {
			settings.setBackground(background);
		}

		if(fLabelProvider instanceof ITableColorProvider) {
			final ITableColorProvider colorProvider = (ITableColorProvider) fLabelProvider;
			settings.setForeground(colorProvider.getForeground(element, 0));
		}
		
		if(fLabelProvider instanceof ITableFontProvider) {
			settings.setFont(((ITableFontProvider)fLabelProvider).getFont(element, 0));
		}

		// Bins are unwrapped to their most recent item before the type check, so a bin is drawn
		// like its newest news item.
		if(element instanceof GenericAggregationBin) {
			element = ((GenericAggregationBin) element).getMostRecent();
		}
		// Anything that is not a NewsItem gets only the main provider's image, with no decorator
		// and no second column.
		if(!(element instanceof NewsItem)) {
			settings.setImage(fLabelProvider.getImage(element));
			return;
		}

		// Both source images get the row background before composing, so it shows through in the
		// combined image.
		final Image firstColImg = fWrappedLabelDecorator.decorateImage(fLabelProvider.getImage(element), element);
		if(background != null)
			firstColImg.setBackground(background);
		final Image secondColImg = fWrappedSecondColumnImageProvider.getImage(element);
		if(background != null)
			secondColImg.setBackground(background);

		String cacheKey = toCacheEntry(firstColImg, secondColImg);
		// A combined image is created only for a pair of source images not yet in the cache; later
		// rows with the same pair reuse the cached image.
		if(!fImgCache.containsKey(cacheKey)) {

			// Draws the first image at x 0 and the second at x 16 on a 32x16 canvas.
			CompositeImageDescriptor aggregatedImageDesc = new CompositeImageDescriptor() {
				protected void drawCompositeImage(int width, int height) {
					drawImage(firstColImg.getImageData(), 0, 0);
					drawImage(secondColImg.getImageData(), 16, 0);				
				}
				protected Point getSize() {
					return new Point(32, 16);
				}
			};

			Image aggregatedImage = aggregatedImageDesc.createImage();
			fImgCache.put(cacheKey, aggregatedImage);
		}

		settings.setImage((Image) fImgCache.get(cacheKey));	

	}

}
