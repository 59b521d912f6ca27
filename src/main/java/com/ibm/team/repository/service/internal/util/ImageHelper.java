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

public class ImageHelper {

    public interface ITempFileCreationHelper {

        public File createTempFile() throws IOException;

    }

    public static final int MAX_HEADER_LENGTH = 10;
    // Constants used when checking an image's signature.
    public static final byte[] JPEG_SIGNATURE = new byte[] { -1, -40, -1, -32 };
    public static final byte[] JPEG_EXIF_SIGNATURE = new byte[] { -1, -40, -1, -31 };
    public static final byte[] BITMAP_SIGNATURE = new byte[] { 66, 77 };
    // Matches GIF87a & GIF89a
    public static final byte[] GIF_SIGNATURE = new byte[] { 71, 73, 70, 56 };
    public static final byte[] PNG_SIGNATURE = new byte[] { -119, 80, 78, 71 };
    public static final byte[] TIFF_BE_SIGNATURE = new byte[] { 77, 77, 0, 42 };
    public static final byte[] TIFF_LE_SIGNATURE = new byte[] { 73, 73, 42, 0 };

    public static final byte[][] IMAGE_SIGNATURES = { JPEG_SIGNATURE, JPEG_EXIF_SIGNATURE, BITMAP_SIGNATURE,
            GIF_SIGNATURE, PNG_SIGNATURE, TIFF_BE_SIGNATURE, TIFF_LE_SIGNATURE };

    /**
     * The signature check runs on at most the first 10 bytes. The archive check runs only when a
     * signature matches.
     */
    public static boolean validate(File file) throws IOException {
        byte[] header = readHeader(file);
        boolean valid = compareSignature(header);
        if (valid)
            valid = validateContents(file);
        return valid;
    }

    // Verifies that the image does not contain invalid content
    private static boolean validateContents(File file) {
        try {
            // Check for JAR files appended to images
            JarFile jar = new JarFile(file);
            // If we succeeded, this is a JAR file. Do not store it
            try {
                jar.close();
            } catch (IOException e) {
            }
        } catch (IOException e) {
            // We failed to open the JAR, so store the file
            return true;
        }
        // Opening succeeded, so the content is rejected.
        return false;
    }

    // Verifies that the image does not contain invalid content
    public static boolean validate(byte[] contents, ImageHelper.ITempFileCreationHelper fileHelper) throws IOException {
        // JarFile needs a file on disk, so the bytes are written to a temporary file. It is
        // deleted in finally, and deleteOnExit covers a failed delete.
        File file = fileHelper.createTempFile();
        file.deleteOnExit();
        FileOutputStream fout = new FileOutputStream(file);
        try {
            fout.write(contents);
            // FileOutputStream has no buffer, so the written bytes are visible to JarFile before
            // the stream is closed.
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
        // A header shorter than the signature never matches, e.g. a 3-byte file can match only a
        // 2-byte signature.
        if (header.length >= sig.length) {
            byte[] temp = new byte[sig.length];
            System.arraycopy(header, 0, temp, 0, sig.length);
            equals = Arrays.equals(temp, sig);
        }

        return equals;
    }

    private static byte[] readHeader(File file) throws IOException {
        byte[] header = (byte[]) null;
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            // Reads min(file length, 10) bytes, so files shorter than 10 bytes give a shorter
            // header.
            int numBytesToRead = file.length() < MAX_HEADER_LENGTH ? (int) file.length() : MAX_HEADER_LENGTH;
            header = new byte[numBytesToRead];
            in.read(header, 0, numBytesToRead);
        } finally {
            in.close();
        }
        return header;
    }

    /**
     * Resizes a given image by center-cropping the image to fit the dimension ratio and then stretching it to cover
     * the desired dimensions.
     * 
     * @param imageFile
     *            the {@link File} location of the image to crop
     * @param formatHint
     *            a hint as to what image format would best suit the image. corresponds to one of IImageInfoService.
     *            IMAGE_FORMAT_*
     * @param width
     *            the desired width of the stretched cropped image.
     * @param height
     *            the desired height of the stretched cropped image.
     * @return a {@link File} object that contains the resized image. This could be the original file if no formatHint
     *         was provided.
     * @throws InvalidImageException
     */
    public static File resizeImage(File imageFile, String formatHint, int width, int height,
            ITempFileCreationHelper helper) throws IOException, InvalidImageException {
        // Without a format hint nothing is resized, written or deleted.
        if (formatHint == null)
            return imageFile;

        BufferedImage originalBi = ImageIO.read(imageFile);
        if (originalBi == null)
            throw new InvalidImageException(Messages.getClientString("ImageHelper.invalidImage")); //$NON-NLS-1$
        Image resizedImage = null;
        BufferedImage precroppedBi;

        // We preform a smart crop to best fit inside the target image. This uses a number of steps.

        // 1. centre crop the original image to fit the ratio perfectly.
        float imageRatio = (float) originalBi.getHeight() / (float) originalBi.getWidth();
        float fitToRatio = (float) height / (float) width;

        int precropWidth;
        int precropHeight;

        // E.g. a 400x300 image for a 100x100 target: ratio 0.75 < 1.0, so the width is cropped to
        // 300 starting at x = 50.
        if (imageRatio < fitToRatio) { // crop width to fit
            precropWidth = (int) (originalBi.getHeight() / fitToRatio);
            precropHeight = originalBi.getHeight();
        } else { // crop height to fit
            precropWidth = originalBi.getWidth();
            precropHeight = (int) (fitToRatio * originalBi.getWidth());
        }

        precroppedBi = originalBi.getSubimage((originalBi.getWidth() - precropWidth) / 2, // x
                (originalBi.getHeight() - precropHeight) / 2, // y
                precropWidth, precropHeight);

        // 2. scale the image down to fit in at least one dimension
        float precroppedRatio = (float) precroppedBi.getHeight() / (float) precroppedBi.getWidth();

        // A -1 dimension keeps the aspect ratio. In the example the 300x300 crop scales to 100x100
        // and is drawn at offset 0.
        if (precroppedRatio < fitToRatio) { // scale width to fit
            resizedImage = precroppedBi.getScaledInstance(-1, height, Image.SCALE_SMOOTH);
        } else { // scale height to fit
            resizedImage = precroppedBi.getScaledInstance(width, -1, Image.SCALE_SMOOTH);
        }

        // 3. draw the final image on top of a black image
        BufferedImage bi = new BufferedImage(width, height, originalBi.getType());
        Graphics2D g = bi.createGraphics();
        // Any size left over from rounding stays unpainted around the centred image.
        g.drawImage(resizedImage, (width - resizedImage.getWidth(null)) / 2, (height - resizedImage.getHeight(null)) / 2, null);
        g.dispose();

        File newImage = helper.createTempFile();
        ImageIO.write(bi, formatHint, newImage);
        // The original file is removed, so callers must use the returned file from then on.
        imageFile.delete();

        return newImage;
    }
}
