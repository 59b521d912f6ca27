/*
 * Orders two lists of colour tags by the tag in each list with the smallest priority value. A list
 * with no tag, including an empty list, sorts after a list that has one, and two lists without
 * tags compare equal.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.ide.ui.common.quickquery.ColorizeTag;
import com.ibm.team.apt.internal.ide.ui.common.structure.PartialViewerSorter;

import java.util.List;

public class ColorTagComparer extends PartialViewerSorter.TagComparer<ColorizeTag> {

    public ColorTagComparer() {
        super(ColorizeTag.class);
    }
    
    public int compare(List<ColorizeTag> o1, List<ColorizeTag> o2) {
        ColorizeTag t1 = getColorizeTag(o1);
        ColorizeTag t2 = getColorizeTag(o2);
        if (t1 != null || t2 != null) {
            // Puts a missing tag last: with t1 null and t2 present, the result is 1 - 0 = 1, so o1
            // sorts after o2. Priorities are compared only when both tags exist.
            int result = ((t1 == null) ? 1 : 0) - ((t2 == null) ? 1 : 0);
            if (result == 0) {
                result = t1.getPriority() - t2.getPriority();
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
    
    private ColorizeTag getColorizeTag(List<ColorizeTag> colorTags) {
        ColorizeTag highestPriorityTag = null;
        for (ColorizeTag colorTag : colorTags) {
            // Keeps the tag whose getPriority() is smallest; on a tie, the first one found stays.
            if (highestPriorityTag == null || highestPriorityTag.getPriority() > colorTag.getPriority()) {
                highestPriorityTag = colorTag;
            }
        }
        return highestPriorityTag;
    }
    
}
