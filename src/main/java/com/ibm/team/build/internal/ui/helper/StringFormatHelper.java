package com.ibm.team.build.internal.ui.helper;

import java.text.NumberFormat;

import org.eclipse.osgi.util.NLS;

/**
 * Formats values for display in the build UI.
 */
public class StringFormatHelper {

    private static final long KILOBYTE = 1024L;
    private static final long MEGABYTE = KILOBYTE * 1024L;
    private static final long GIGABYTE = MEGABYTE * 1024L;

    private StringFormatHelper() {
    }

    /**
     * Formats a file size in the largest unit (bytes, KB, MB, GB, each 1024 of the one before) in
     * which it is at least one, with at most one decimal in the number format of the default
     * locale: 512 gives "512 bytes", 1536 gives "1.5 KB", 5242880 gives "5 MB".
     * 
     * @param size the size in bytes
     * @return the size as text
     */
    public static String formatFileSize(long size) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        if (size < KILOBYTE) {
            return NLS.bind(BuildUIHelperMessages.StringFormatHelper_SIZE_BYTES, format.format(size));
        } else if (size < MEGABYTE) {
            return NLS.bind(BuildUIHelperMessages.StringFormatHelper_SIZE_KB, format.format((double) size / KILOBYTE));
        } else if (size < GIGABYTE) {
            return NLS.bind(BuildUIHelperMessages.StringFormatHelper_SIZE_MB, format.format((double) size / MEGABYTE));
        }
        return NLS.bind(BuildUIHelperMessages.StringFormatHelper_SIZE_GB, format.format((double) size / GIGABYTE));
    }
}
