/*
 * Base for styled cell label providers in the build result editors. Subclasses supply text,
 * images, tooltips and the test for which elements are links, while update picks at most one
 * styling per cell. Two column sets given at construction decide which columns may be drawn as
 * blue underlined links and which get qualifier styling.
 */
package com.ibm.team.enterprise.build.ui.editors.result;

import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;

import java.util.Set;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractBuildStyledLabelProvider extends StyledCellLabelProvider {
    
    protected StyledString.Styler fHyperLinkStyler = null;
    /**
     * Column indexes that may show as links. A null set means no column qualifies.
     */
    protected Set<Integer> fUnderLineSet = null;
    /**
     * Column indexes that get qualifier styling. A null set means none do.
     */
    protected Set<Integer> fQualifierSet = null;
    
    protected class UnderLineLinkStyler extends StyledString.Styler {
        public void applyStyles(TextStyle textStyle) {
            textStyle.underline = true;
            // Uses the display's system blue, so SWT owns the color and it is not disposed here.
            textStyle.foreground = Display.getDefault().getSystemColor(SWT.COLOR_BLUE);
        }
    }
    
    
    public AbstractBuildStyledLabelProvider(Set<Integer> underLineSet, Set<Integer> qualifierSet) {
        fHyperLinkStyler = new UnderLineLinkStyler();
        this.fUnderLineSet = underLineSet;
        this.fQualifierSet = qualifierSet;
    }
    
    /**
     * Display the text link with underline and blue text
     */
    public void update(ViewerCell cell) {
        Object element = cell.getElement();
        int column = cell.getColumnIndex();
        String columnText = getColumnText(element, column);
        StyledString styledStr = null;
        // The checks run in a fixed order and only the first that applies is used. Link styling
        // comes before qualifier styling, which comes before the resolved-to suffix for build
        // files in column 0. A null column text skips all styling.
        if (columnText != null && isLinkStyledElement(element) && isLinkStyledColumn(element, column)) {
            styledStr = new StyledString(columnText, fHyperLinkStyler);
        } else if (columnText != null && isQualifierStyledElement(element, column)) {
            // The default getQualifierStyledText returns null. Unless a subclass overrides it, a
            // qualifier column falls back to plain text in the else branch below.
            styledStr = getQualifierStyledText(element, column);
        } else if (columnText != null && column == 0 && element instanceof IBuildFile ) {
            String resolvedTo = ((IBuildFile)element).getResolvedTo();
            // Only a non-empty resolved-to value adds the suffix. Otherwise column 0 of a build
            // file shows its plain column text.
            if (resolvedTo != null && resolvedTo.length() > 0) {
                styledStr = BuildReportUtil.getQualifierSourceString(((IBuildFile)element).getBuildFile(), 
                                                                     NLS.bind(Messages.BuildMapEditor_INPUTS_RESOLVED_TO_LABEL, resolvedTo));
            }
        }
        
        // The style ranges are set together with the text they were computed for, so they line up
        // with its characters.
        if (styledStr != null) {
            cell.setText(styledStr.getString());
            cell.setStyleRanges(styledStr.getStyleRanges());
        } else {
            cell.setText(columnText);
        }
        cell.setImage(getColumnImage(element, column));
        super.update(cell);
    }
    
    protected boolean isLinkStyledColumn(Object element, int column) {
        // The element is ignored here; only whether the column is in the underline set counts.
        if (fUnderLineSet == null || !fUnderLineSet.contains(column)) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns whether the given column is rendered with qualifier styling.
     * @param element
     * @param columnIndex
     * @return
     */
    protected boolean isQualifierStyledElement(Object element, int columnIndex) {
        // Only the column decides. A subclass override can narrow this by element.
        boolean result = (fQualifierSet != null && fQualifierSet.contains(columnIndex));
        return result;
        
    }
    protected abstract boolean isLinkStyledElement(Object element);
    
    protected StyledString getQualifierStyledText(Object element, int columnIndex) {
        return null;
    }
    public abstract Image getColumnImage(Object element, int columnIndex);
    
    public abstract String getColumnText(Object element, int columnIndex);
    
    /**
     * Returns the tooltip text for the element in the given column.
     */
    public abstract String getToolTipText(Object element, int columnIndex);
    
    public abstract Image getToolTipImage(Object element, int columnIndex);

}
