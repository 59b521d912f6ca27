/*
 * Builds a contributor avatar image. It uses the contributor's stored photo when their details
 * carry one. Otherwise it takes a mask template from this bundle and tints it with a color picked
 * from the contributor's item id. Either raw image then goes through the same two steps: a stretch
 * onto a fixed 100 by 100 canvas, then a crop to a circle with transparent corners. All
 * configuration is static, so one instance can serve any number of calls. The nested wrapper
 * carries the image between steps, and the crop step replaces the image inside the wrapper it was
 * given.
 */
package com.ibm.team.rtc.common.service;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ContributorImageProvider {

	/**
	 * Symbolic name of the bundle that holds the avatar mask icon; the mask is looked up inside
	 * this bundle each time an avatar is generated.
	 */
	private static final String ICON_PLUGIN_ID= "com.ibm.team.rtc.common.service"; //$NON-NLS-1$
	/**
	 * Item id that marks the unassigned contributor, which gets the gray UNASSIGNED_COLOR instead
	 * of a palette color.
	 */
	private static final String NULL_CONTRIBUTOR_ITEM_ID= "_YNh4MOlsEdq4xpiOKg5hvA"; //$NON-NLS-1$

	// image dimension
	private static final int IMAGE_HEIGHT= 100;
	private static final int IMAGE_WIDTH= 100;

	// color used for the unassigned (null) contributor
	private static Color UNASSIGNED_COLOR= new Color(0x66, 0x66, 0x66);

	/**
	 * Ten colors indexed by the hash of the contributor's id string, so a given contributor id
	 * always maps to the same color.
	 */
	private static Color[] PALLETTE= {
		new Color(0xB2, 0x51, 0x40),
		new Color(0xB0, 0x5E, 0x22),
		new Color(0xBA, 0x92, 0x0F),
		new Color(0x9A, 0x93, 0x29),
		new Color(0x00, 0x84, 0x71),
		new Color(0x4C, 0xA6, 0xAF),
		new Color(0x00, 0x81, 0x9B),
		new Color(0x54, 0x55, 0xB2),
		new Color(0x78, 0x53, 0xB3),
		new Color(0xB5, 0x53, 0x86) };

	public ContributorImageProvider() {
	}

	/**
	 * Fetches or generates the raw image, then resizes and crops it; repository and I/O errors go
	 * straight to the caller.
	 */
	public ContributorImage getImage(IContributor member, IContributorDetails details, IContentService service) throws TeamRepositoryException, IOException {
		return adaptImage(getRawImage(member, details, service));
	}

	/**
	 * Returns the decoded photo when the details hold one, else the tinted mask, and throws when
	 * the mask resource cannot be found in the bundle.
	 */
	private ContributorImage getRawImage(IContributor member, IContributorDetails details, IContentService service) throws TeamRepositoryException, IOException {
		boolean hasPhoto= false;

		if (details != null) {
			IContent photoContent= details.getPhoto();
			if (photoContent != null) {
				ByteArrayOutputStream outputStream= new ByteArrayOutputStream();
				// The photo content is copied into memory first so ImageIO can decode it from a
				// byte array.
				service.retrieveContent(photoContent, outputStream);
				return new ContributorImage(ImageIO.read(new ByteArrayInputStream(outputStream.toByteArray())));
			}
		}

		if (!hasPhoto) {
			Bundle bundle= Platform.getBundle(ICON_PLUGIN_ID);
			Color userColor= _getUserColor(member);

			// generate a colored avatar from the mask template
			URL url= FileLocator.find(bundle, new Path("icons/avatars/squareMask.png"), null); //$NON-NLS-1$
			if (url != null) {
				InputStream inputStream= url.openStream();
				try {
					return new ContributorImage(applyColor(ImageIO.read(inputStream), userColor));
				} finally {
					// A failure while closing the resource stream is swallowed, so it cannot
					// replace the returned image or an earlier read error.
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		throw new TeamRepositoryException("Could not find photo for the contributor"); //$NON-NLS-1$
	}

	private Color _getUserColor(IContributor member) {
		String userId= member.getItemId().getUuidValue();
		if (!NULL_CONTRIBUTOR_ITEM_ID.equals(userId)) {
			// The remainder of a hash by 10 lies between -9 and 9, so abs always yields a valid
			// index; for example a hash of -23 gives -3 and then index 3.
			return PALLETTE[Math.abs(userId.hashCode() % PALLETTE.length)];
		}

		return UNASSIGNED_COLOR;
	}

	/**
	 * Resizing before cropping means the circle is always cut from a 100 by 100 canvas.
	 */
	private ContributorImage adaptImage(ContributorImage contributorImage) {
		return cropImage(resize(contributorImage));
	}

	private ContributorImage resize(ContributorImage contributorImage) {
		BufferedImage image= contributorImage.getImage();
		BufferedImage resized= new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, BufferedImage.TYPE_INT_ARGB);

		Graphics2D g= resized.createGraphics();
		// Scales the source to fill the whole canvas whatever its aspect ratio, so a photo that is
		// not square gets stretched.
		g.drawImage(image, 0, 0, IMAGE_WIDTH, IMAGE_HEIGHT, null);
		g.dispose();

		return new ContributorImage(resized);
	}

	/**
	 * Keeps only the pixels inside the inscribed circle. The canvas is cleared to transparent and
	 * an antialiased white disc is drawn. The photo is then drawn with SrcAtop, so it lands only
	 * where the disc is, and its transparent parts show white.
	 */
	private ContributorImage cropImage(ContributorImage contributorImage) {
		BufferedImage originalImage= contributorImage.getImage();

		int width= originalImage.getWidth();
		int height= originalImage.getHeight();

		// This represents the final image that will be available to
		// the caller of this function.
		BufferedImage adaptedImage= new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		Graphics2D g= adaptedImage.createGraphics();

		// Clear everything
		g.setComposite(AlphaComposite.Clear);
		g.fillRect(0, 0, width, height);

		// All pixels in the circle are white
		g.setColor(Color.WHITE);

		// Src writes the white disc straight over the cleared pixels instead of blending with
		// them.
		g.setComposite(AlphaComposite.Src);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.fillOval(0, 0, width, height);

		// Draw the contributor photo on the clean circle surface
		g.setComposite(AlphaComposite.SrcAtop);
		g.drawImage(originalImage, 0, 0, null);

		g.dispose();

		// The wrapper passed in is updated and returned; no new wrapper is made.
		contributorImage.setImage(adaptedImage);
		return contributorImage;
	}

	/**
	 * Tints the mask using three layers the size of the mask. The first is a full disc in the
	 * color. The second is an inner disc, inset by the border width, with the mask drawn SrcAtop
	 * over the same color. These two are stacked so an outer ring of solid color frames the tinted
	 * mask.
	 */
	private BufferedImage applyColor(BufferedImage image, Color backgroundColor) {
		// size of the border
		int borderWidth= 5;

		int width= image.getWidth();
		int height= image.getHeight();

		// Step 1: create the colored background circle
		BufferedImage background= new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		Graphics2D backgroundGraphics= background.createGraphics();
		backgroundGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		backgroundGraphics.setComposite(AlphaComposite.Src);

		// draw the circle shape
		backgroundGraphics.fillOval(0, 0, width, height);

		// fill background color
		backgroundGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 1.0f));
		// Under SrcAtop the color only lands where the disc already has alpha, leaving the corners
		// transparent.
		backgroundGraphics.setColor(backgroundColor);
		backgroundGraphics.fillRect(0, 0, width, height);

		backgroundGraphics.dispose();

		// Step 2: create user color area with inner circle
		BufferedImage user= new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		Graphics2D userGraphics= user.createGraphics();
		userGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		userGraphics.setComposite(AlphaComposite.Src);

		//make a circle filled with color
		userGraphics.setColor(backgroundColor);
		// For a 100 by 100 mask the inner disc starts at (5,5) and measures 90 by 90, leaving a 5
		// pixel ring that only the background layer covers.
		userGraphics.fillOval(borderWidth, borderWidth, width - (borderWidth * 2), height - (borderWidth * 2));

		// merge image on background
		userGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 1.0f));
		// SrcAtop keeps only the mask pixels that fall over the inner disc, blended onto the
		// color.
		userGraphics.drawImage(image, 0, 0, null);
		userGraphics.dispose();

		// Step 3: merge together the background and user layers
		BufferedImage result= new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D resultGraphics= result.createGraphics();
		// Background goes down first, then the user layer over it with the default SrcOver
		// composite.
		resultGraphics.drawImage(background, 0, 0, null);
		resultGraphics.drawImage(user, 0, 0, null);
		resultGraphics.dispose();

		return result;
	}

	/**
	 * Mutable holder for the image as it passes through the provider's steps; the crop step swaps
	 * a new image into it.
	 */
	public static class ContributorImage {

		private BufferedImage fImage;

		public ContributorImage(BufferedImage image) {
			fImage= image;
		}

		public BufferedImage getImage() {
			return fImage;
		}

		public void setImage(BufferedImage image) {
			fImage= image;
		}
	}

}
