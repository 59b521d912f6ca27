package com.ibm.team.jis.lqe.maintenance.upgrade;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compares two versions.
 */
public final class VersionComparator implements Comparator<IVersion> {

    /**
     * Format of the release string, e.g. 1.2.3.4.
     */
    private static final String VERSION_REGEX = "^(\\d+\\.)+(\\d+)$"; //$NON-NLS-1$
    /**
     * The release needs at least two dot-separated numeric parts, so "1" alone is rejected.
     */
    private static final Pattern VERSION_CHECK = Pattern.compile(VERSION_REGEX);

    private static final String MILESTONE_REGEX = "^(S|RC)(\\d+)$"; //$NON-NLS-1$
    /**
     * Only an uppercase S or RC followed by digits is accepted.
     */
    private static final Pattern MILESTONE_CHECK = Pattern.compile(MILESTONE_REGEX);

    // LQE*-<any character><digits>-<digits>
    private static final String BUILD_REGEX = "^LQE.*-.(\\d+)-(\\d+)$"; //$NON-NLS-1$
    /**
     * For example, "LQE-x12-34" matches with groups "12" and "34".
     */
    private static final Pattern BUILD_CHECK = Pattern.compile(BUILD_REGEX);

    @Override
    public int compare(IVersion left, IVersion right) {
        if (left == null) {
            throw new IllegalArgumentException("left side version to compare can not be null");
        }

        if (right == null) {
            throw new IllegalArgumentException("right version to compare can not be null");
        }

        // Do the release comparison
        String[] l = toQualifiers(left.getRelease());
        String[] r = toQualifiers(right.getRelease());

        // Missing trailing parts count as 0, so 1.2 equals 1.2.0.0.
        int max = Math.max(l.length, r.length);
        for (int i = 0; i < max; i++) {
            // Parts compare as integers, so 1.10 is greater than 1.9.
            int cmp = getQualifier(l, i).compareTo(getQualifier(r, i));
            if (cmp != 0) {
                return cmp;
            }
        }

        // Now do the milestone comparison
        Integer lm = toMilestone(left.getMilestone());
        Integer rm = toMilestone(right.getMilestone());

        // Milestones rank S1 = 101 < RC1 = 201 < final (empty) = 300.
        int cmp = lm.compareTo(rm);
        if (cmp != 0) {
            return cmp;
        }

        // Now do the build comparison
        Long lb = toBuild(left.getBuildId());
        Long rb = toBuild(right.getBuildId());

        // Build ids that do not match the pattern all count as 0 and compare equal.
        return lb.compareTo(rb);
    }

    /**
     * Compares two versions but will ignore the build value.  This is useful to find upgrade handlers as they only
     * need to consider release and milestone values.
     *
     * @param left The left side version to compare.
     * @param right The right side to compare.
     * @return The result of the comparison.
     */
    public int compareIgnoreBuild(IVersion left, IVersion right) {
        if (left == null) {
            throw new IllegalArgumentException("left side version to compare can not be null");
        }

        if (right == null) {
            throw new IllegalArgumentException("right version to compare can not be null");
        }

        // Do the release comparison
        String[] l = toQualifiers(left.getRelease());
        String[] r = toQualifiers(right.getRelease());

        int max = Math.max(l.length, r.length);
        for (int i = 0; i < max; i++) {
            int cmp = getQualifier(l, i).compareTo(getQualifier(r, i));
            if (cmp != 0) {
                return cmp;
            }
        }

        // Now do the milestone comparison
        Integer lm = toMilestone(left.getMilestone());
        Integer rm = toMilestone(right.getMilestone());

        // Two builds of the same release and milestone compare as 0 here.
        return lm.compareTo(rm);
    }

    /**
     * Convert the milestone qualifier to a numeric version.  This is done by:
     * <pre>
     * S means + 100
     * RC means + 200
     * the number after the letter is added
     * an empty milestone is 300
     * </pre>
     *
     * @param text The milestone label.
     * @return The converted milestone.
     */
    private static Integer toMilestone(String text) {
        if (text == null) {
            throw new IllegalArgumentException("The milestone string can not be null");
        }

        // An empty milestone counts as 300
        if (text.isEmpty()) {
           return 300;
       }

        Matcher m = MILESTONE_CHECK.matcher(text);
        if (!m.matches()) {

            throw new IllegalArgumentException("The milestone string is invalid.");
        }

        String letter = m.group(1);
        int value = 0;
        if (letter.equals("S")) { //$NON-NLS-1$
            value += 100;
        } else if (letter.equals("RC")) { //$NON-NLS-1$
            value += 200;
        }

        // The regex limits the letter to S or RC. For example, RC2 gives 202 and S3 gives 103.
        return value + Integer.parseInt(m.group(2));
    }

    private static Long toBuild(String text) {
        if (text == null) {

            throw new IllegalArgumentException("The build string can not be null");
        }

        // An empty build counts as 0
        if (text.isEmpty()) {
            return 0L;
        }

        Matcher m = BUILD_CHECK.matcher(text);
        if (m.matches() == false) {

            // The build is not in the right form, so treat it as 0
            return 0L;
        }

        // The digit groups are joined, not added: "LQE-x12-34" gives 1234. A run of digits too
        // long for a long throws NumberFormatException.
        return Long.parseLong(m.group(1) + m.group(2));
    }

    /**
     * Parses out the release string into an array of qualifiers.
     * Example: 1.2.3.4 will be broken in to the array [1, 2, 3, 4].
     *
     * @param text
     * @return The array of qualifiers.
     * @throws IllegalArgumentException When the version is improperly formatted.
     */
    private static String[] toQualifiers(String text) {
        if (text == null) {
            throw new IllegalArgumentException("The release string can not be null");
        }

        Matcher m = VERSION_CHECK.matcher(text);
        if (m.matches() == false) {

            throw new IllegalArgumentException("The release string is invalid.");
        }

        // Splitting happens only after the regex check, so every element is numeric.
        String[] list = text.split("\\."); //$NON-NLS-1$
        if (list.length > 4) {
            throw new IllegalArgumentException("The release string has more then 4 qualifiers.");
        }

        return list;
    }

    /**
     * Gets the integer value of the numeric value at the specified location.
     * Example: 1.2.3.4 if 2 is specified the value returned is 3.
     *
     * @param qualifiers The segments of the release string.
     * @param idx The index to retrieve.
     * @return The value or 0 if the index is greater than the length of the qualifiers.
     */
    private static Integer getQualifier(String[] qualifiers, int idx) {
        // A part beyond the int range throws NumberFormatException.
        return ((idx >= qualifiers.length) ? 0 : Integer.parseInt(qualifiers[idx]));
    }
}
