package com.ibm.team.repository.service.internal.util;

import com.ibm.team.repository.service.internal.nls.Messages;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.jar.JarFile;

import javax.imageio.ImageIO;

/**
 * Helper class for enforcing image policies
 */
public class ImageHelper {
	public static interface ITempFileCreationHelper {
		File createTempFile() throws IOException;
	}
	
    public static final int MAX_HEADER_LENGTH = 10;
    /* JFIF and EXIF */
    public static final byte[] JPEG_SIGNATURE = new byte[] { (byte)0xFF, (byte)0xD8, (byte)0xFF, (byte)0xE0 };
    public static final byte[] JPEG_EXIF_SIGNATURE = new byte[] { (byte)0xFF, (byte)0xD8, (byte)0xFF, (byte)0xE1 };
    public static final byte[] BITMAP_SIGNATURE = new byte[] { (byte)0x42, (byte)0x4D };
    public static final byte[] GIF_SIGNATURE = new byte[] { (byte)0x47, (byte)0x49, (byte)0x46, (byte)0x38 };
    public static final byte[] PNG_SIGNATURE = new byte[] { (byte)0x89, (byte)0x50, (byte)0x4E, (byte)0x47 };
    /* Big-endian TIFF */
    public static final byte[] TIFF_BE_SIGNATURE = new byte[] { (byte)0x4D, (byte)0x4D, (byte)0x00, (byte)0x2A };
    /* Little-endian TIFF */
    public static final byte[] TIFF_LE_SIGNATURE = new byte[] { (byte)0x49, (byte)0x49, (byte)0x2A, (byte)0x00 };
    
    /**
     * compareSignature checks these in order and stops at the first match. Every signature has 2
     * or 4 bytes, within MAX_HEADER_LENGTH.
     */
    public static final byte[][] IMAGE_SIGNATURES = new byte[][] {
    	JPEG_SIGNATURE, 
    	JPEG_EXIF_SIGNATURE, 
    	BITMAP_SIGNATURE, 
    	GIF_SIGNATURE, 
    	PNG_SIGNATURE, 
    	TIFF_BE_SIGNATURE, 
    	TIFF_LE_SIGNATURE};
	
	/**
	 * A file passes only if it starts with one of IMAGE_SIGNATURES and cannot be opened as a jar
	 * archive.
	 */
	public static boolean validate(File file) throws IOException {
		byte[] header = readHeader(file);
		boolean valid = compareSignature(header);
		if (valid) { // Only validate the contents, if the signature matched.
			valid = validateContents(file);
		}
		return valid;
	}

	private static boolean validateContents(File file) {
		JarFile jar = null;
		boolean valid = false;
		try {
			// Any file that opens as a jar is rejected, so a file that both starts with an image
			// signature and opens as a jar fails.
			jar = new JarFile(file);
			// If we get here, the file is a valid jar file. Invalid this
			valid = false;
		} catch (@SuppressWarnings("unused") IOException e) {
			valid = true; // exception --> jar invalid 
		} finally {
			if (jar != null) {
				try {
					jar.close();
				} catch (@SuppressWarnings("unused") IOException e1) {
					// Can't close -> what can we do?
				}
			}
		}
		return valid;
	}

	public static boolean validate(byte[] contents, ITempFileCreationHelper fileHelper) throws IOException {
		// Only the jar check is applied to these bytes. The temp file is removed in finally, and
		// deleteOnExit covers the case where delete fails.
		File file = fileHelper.createTempFile();
		file.deleteOnExit();
		FileOutputStream fout = new FileOutputStream(file);
		try {
			fout.write(contents); /* If the array has a length of 0 then that will never throw an exception. */
			return validateContents(file);
		} finally {
			fout.close();
			file.delete();
		}
	}

	private static boolean compareSignature(byte[] header) {
		for (byte[] sig : IMAGE_SIGNATURES) {
			if (compareSignature(header, sig))
				return true;
		}
		return false;
	}
	
	private static boolean compareSignature(byte[] header, byte[] sig) {
		boolean equals = false;
		// A header shorter than the signature never matches. For example, a 3-byte file can match
		// only the 2-byte BITMAP_SIGNATURE.
		if (header.length >= sig.length) {
			byte[] temp = new byte[sig.length];
			System.arraycopy(header, 0, temp, 0, sig.length);
			equals = Arrays.equals(temp, sig);
		}
		return equals;
	}
	
	/**
	 * Only read the bytes, which are sufficient for the check.
	 * That way in an malicious attack with huge files only few bytes are read
	 * and therefore the probability of a OufOfMemoryException is much lower.
	 */
	private static byte[] readHeader(File file) throws IOException {
		byte[] header = null;
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
		// Reads at most MAX_HEADER_LENGTH bytes. A shorter file yields a header of its own length,
		// and an empty file yields a zero-length header that matches no signature.
		int numBytesToRead = (file.length() < MAX_HEADER_LENGTH) ? (int) file.length() : MAX_HEADER_LENGTH;
		header = new byte[numBytesToRead];
		in.read(header, 0, numBytesToRead);
		if (in != null)
			in.close();
		return header;
	}
	
	public static File resizeImage(File imageFile, String formatHint, int width, int height, ITempFileCreationHelper helper) throws IOException, InvalidImageException {
		// With no format hint the input file is returned unchanged and not deleted.
		if (formatHint == null) return imageFile; // Don't resize or crop if we don't have a format hint
		
		BufferedImage originalBi = ImageIO.read(imageFile);
		if (originalBi == null) { // Unkwown format or invalid image? --> We won't resize/crop
			throw new InvalidImageException(Messages.getClientString("ImageHelper.invalidImage")); //$NON-NLS-1$
		}
		
		// Here a resize/crop is necessary
		Image resizedImage = null;
		
		// Ratios are height over width. For example, a 400x200 image fitted to 100x100 has ratio
		// 0.5, below 1.0, so it is cropped to 200x200 starting at x=100 and then scaled to
		// 100x100.
		float imageRatio = (float) originalBi.getHeight() / originalBi.getWidth();
		float fitToRatio = (float) height / width;

		int precropWidth;
		int precropHeight;
		if (imageRatio < fitToRatio) {
			precropWidth = (int) (originalBi.getHeight() / fitToRatio);
			precropHeight = originalBi.getHeight();
		} else {
			precropWidth = originalBi.getWidth();
			precropHeight = (int) (fitToRatio * originalBi.getWidth());
		}
		
		BufferedImage precroppedBi = originalBi.getSubimage(
				(originalBi.getWidth() - precropWidth) / 2,
				(originalBi.getHeight() - precropHeight) / 2,
				precropWidth,
				precropHeight);
		
		float precroppedRatio = (float) precroppedBi.getHeight() / precroppedBi.getWidth();
		if (precroppedRatio < fitToRatio) {
			// A -1 dimension lets getScaledInstance derive it from the other one, keeping the
			// aspect ratio.
			resizedImage = precroppedBi.getScaledInstance(-1, height, Image.SCALE_SMOOTH);
		} else {
			resizedImage = precroppedBi.getScaledInstance(width, -1, Image.SCALE_SMOOTH);
		}
		
		BufferedImage bi = new BufferedImage(width, height, originalBi.getType());
		Graphics2D g = bi.createGraphics();
		// Centers the scaled image on the target canvas. Any gap left by rounding stays unpainted.
		g.drawImage(
				resizedImage, 
				(width - resizedImage.getWidth(null)) / 2, 
				(height - resizedImage.getHeight(null)) / 2, 
				null);
		g.dispose();
		
		File newImage = helper.createTempFile();
		ImageIO.write(bi, formatHint, newImage);
		
		// On success the input file is deleted, and the caller owns the new temp file.
		imageFile.delete();
		
		return newImage;
	}

	
}
