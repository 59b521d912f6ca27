/*
 * Orders development lines for display. The default line, matched by item id, sorts first in
 * ascending mode and last in descending mode. All other lines sort by locale collation of their
 * label, which is the name, or the id when the name is null or empty. Descending mode reverses
 * both rules.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.apt.internal.common.util.SortMode;
import com.ibm.team.process.common.IDevelopmentLine;

import java.text.Collator;
import java.util.Comparator;

public class DevelopmentLineUIComparator implements Comparator<IDevelopmentLine> {
    
    private final SortMode fMode;
    private final IDevelopmentLine fDefaultDevelopmentLine;

    public DevelopmentLineUIComparator(SortMode mode, IDevelopmentLine defaultDevelopmentLine) {
        fMode = mode;
        fDefaultDevelopmentLine = defaultDevelopmentLine;
    }

    @Override
    public int compare(IDevelopmentLine line1, IDevelopmentLine line2) {
        // Identical references short-circuit. Two distinct objects that both match the default
        // fall through to the label comparison.
        if (line1 == line2) {
            return 0;
        }
        // Any mode other than ASC, including null, is treated as descending.
        boolean ascending = fMode == SortMode.ASC;

        boolean line1IsDefault = isDefaultDevelopmentLine(line1);
        boolean line2IsDefault = isDefaultDevelopmentLine(line2);

        if (line1IsDefault && !line2IsDefault) {
            return ascending ? -1 : 1;
        } else if (!line1IsDefault && line2IsDefault) {
            return ascending ? 1 : -1;
        }

        String label1 = getLabel(line1);
        String label2 = getLabel(line2);

        // Collator.getInstance() uses the default locale, so the order can differ between locales.
        return ascending ? Collator.getInstance().compare(label1, label2) : Collator.getInstance().compare(label1, label2) * -1;
    }

    private boolean isDefaultDevelopmentLine(IDevelopmentLine line) {
        if (fDefaultDevelopmentLine == null) {
            return false;
        } else {
            return fDefaultDevelopmentLine.sameItemId(line);
        }
    }

    private String getLabel(IDevelopmentLine line) {
        return line.getName() != null && !"".equals(line.getName()) ? line.getName() : line.getId(); //$NON-NLS-1$ //$NON-NLS-2$
    }

}
