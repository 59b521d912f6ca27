package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.jis.lqe.config.IVersion;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A comparator class that compares two IVersion objects for ordering.
 *
 */
public final class VersionComparator implements Comparator<IVersion> {

    /**
     * A release is two or more dot-separated digit groups, such as "6.0.2"; a bare "6" does not
     * match and is rejected.
     */
    private static final String VERSION_REGEX = "^(\\d+\\.)+(\\d+)$";
    private static final Pattern VERSION_CHECK = Pattern.compile(VERSION_REGEX);

    private static final String MILESTONE_REGEX = "^(S|RC)(\\d+)$";
    private static final Pattern MILESTONE_CHECK = Pattern.compile(MILESTONE_REGEX);

    private static final String BUILD_REGEX = "^\\D*(\\d+)-(\\d+)$";
    private static final Pattern BUILD_CHECK = Pattern.compile(BUILD_REGEX);

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public int compare(IVersion left, IVersion right) {
        if (left == null) {
            throw new IllegalArgumentException("left side version to compare can not be null"); //$NON-NLS-1$
        }
        if (right == null) {
            throw new IllegalArgumentException("right version to compare can not be null"); //$NON-NLS-1$
        }

        String[] leftQualifiers = toQualifiers(left.getRelease());
        String[] rightQualifiers = toQualifiers(right.getRelease());

        // Comparing up to the longer length, with missing positions read as 0, makes "6.0" equal
        // to "6.0.0".
        int max = Math.max(leftQualifiers.length, rightQualifiers.length);

        for (int i = 0; i < max; i++) {
            // Qualifiers compare as numbers, not text, so "6.10" sorts after "6.9".
            int cmp = getQualifier(leftQualifiers, i).compareTo(getQualifier(rightQualifiers, i));
            if (cmp != 0) {
                return cmp;
            }
        }

        // release is the same so check milestone
        int cmp = toMilestone(left.getMilestone()).compareTo(toMilestone(right.getMilestone()));
        if (cmp != 0) {
            return cmp;
        }

        // if it gets to this point then compare the builds
        return toBuild(left.getBuildId()).compareTo(toBuild(right.getBuildId()));
    }

    // If the milestone is empty it represents a final release,
    // treat it as a go like object and so set it as an arbitrarily high number
    private static Integer toMilestone(String text) {
        if (text == null) {
            throw new IllegalArgumentException("The milestone string can not be null"); //$NON-NLS-1$
        }
        if (text.isEmpty()) {
            // An empty milestone sorts after S and RC milestones whose number is under 100. For
            // example, S2 is 102, RC1 is 201 and the final release is 300.
            return 300;
        }
        Matcher m = MILESTONE_CHECK.matcher(text);
        if (!m.matches()) {
            throw new IllegalArgumentException("The milestone string is invalid."); //$NON-NLS-1$
        }
        String letter = m.group(1);
        int value = 0;
        if (letter.equals("S")) { //$NON-NLS-1$
            value += 100;
        } else if (letter.equals("RC")) { //$NON-NLS-1$
            value += 200;
        }
        // everything must be Sn or RCn, so no need if/else
        value += Integer.parseInt(m.group(2));

        return value;
    }

    // Expects an optional non-digit prefix followed by <digits>-<digits>; anything else counts as 0
    private static Long toBuild(String text) {
        if (text == null) {
            throw new IllegalArgumentException("The build string can not be null"); //$NON-NLS-1$
        }
        if (text.isEmpty()) {
            // An empty or unmatched build id sorts before every parsed build, whereas a bad
            // milestone or release throws.
            return 0L;
        }
        Matcher m = BUILD_CHECK.matcher(text);
        if (!m.matches()) {
            return 0L;
        }

        // The two digit groups are joined into one number, so "I20140512-1530" becomes
        // 201405121530. A result beyond the long range throws NumberFormatException.
        return Long.parseLong(m.group(1) + m.group(2));
    }

    private static String[] toQualifiers(String text) {
        if (text == null) {
            throw new IllegalArgumentException("The release string can not be null"); //$NON-NLS-1$
        }
        Matcher m = VERSION_CHECK.matcher(text);
        if (!m.matches()) {
            throw new IllegalArgumentException("The release string is invalid."); //$NON-NLS-1$
        }
        String[] list = text.split("\\."); //$NON-NLS-1$
        // Five or more qualifiers are rejected even when they are well formed.
        if (list.length > 4) {
            throw new IllegalArgumentException("The release string has more then 4 qualifiers."); //$NON-NLS-1$
        }
        return list;
    }

    private static Integer getQualifier(String[] qualifiers, int idx) {
        return idx >= qualifiers.length ? 0 : Integer.parseInt(qualifiers[idx]);
    }
}
