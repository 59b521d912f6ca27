/*
 * Orders elements by the text their label provider gives, ignoring case, with null sorting before
 * any non-null element.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.NullUtil;

import java.util.Comparator;

import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.widgets.Display;

/**
 * A comparison based on the supplied label provider
 */
public class LabelComparator<T> implements Comparator<T> {

    private IViewerLabelProvider labelProvider;

    public LabelComparator(IViewerLabelProvider labelProvider) {
        this.labelProvider = labelProvider;
    }

    @Override
    public int compare(T o1, T o2) {
        if (o1 == null) {
            if (o2 == null) {
                return 0;
            }
            return -1;
        } else {
            if (o2 == null) {
                return 1;
            } else {
                // Labels are computed only on a thread with a current Display; on any other
                // thread, any two non-null elements compare as equal. For example, the labels
                // apple and Banana give a negative result, so apple sorts first.
                if (Display.getCurrent() != null) {
                    ViewerLabel label1 = new ViewerLabel("", null); //$NON-NLS-1$
                    labelProvider.updateLabel(label1, o1);
                    String label1String = NullUtil.safeString(label1.getText());
                    ViewerLabel label2 = new ViewerLabel("", null); //$NON-NLS-1$
                    labelProvider.updateLabel(label2, o2);
                    String label2String = NullUtil.safeString(label2.getText());
                    return label1String.compareToIgnoreCase(label2String);
                }
            }
        }
        return 0;
    }
}
