/*
 * Renders the rows of a full-text search result tree. update fills the name, details and type
 * columns from each ResultItem's URIReference, while paint owner-draws column 1 as a score bar,
 * optionally followed by a percentage label. Colors and icons come from one LocalResourceManager
 * that the constructor creates and dispose releases, so images made in update stay alive until the
 * provider is disposed. The show-score flag is set through setShowScore, restored by loadFrom and
 * written by saveTo, and it changes both the bar width and whether the percentage is drawn.
 */
package com.ibm.team.fulltext.ide.ui.internal.search;

import com.ibm.icu.text.NumberFormat;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.model.IScoredResult;
import com.ibm.team.fulltext.ide.ui.internal.ArtifactType;
import com.ibm.team.fulltext.ide.ui.internal.FulltextUIPlugin;
import com.ibm.team.fulltext.ide.ui.internal.ResultItem;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IMemento;

public class ResultLabelProvider extends OwnerDrawLabelProvider {

    /**
     * Memento key under which the show-score flag is stored as the string "true" or "false".
     */
    private static final String PREF_SHOW_SCORE = "com.ibm.team.fulltext.ide.ui.internal.search.PrefShowScore"; //$NON-NLS-1$

    private LocalResourceManager fResources;
    private Color fScoreColorFill;
    private Color fColorWhite;
    private Color fScoreEmptyColorFill;
    private Color fTextColorFg;
    private Color fBorderColorFg;


    /**
     * One percent formatter serves two jobs: it sizes the widest label ("100%") and it formats
     * each drawn label.
     */
    private final NumberFormat fCachedFormat = NumberFormat.getPercentInstance();

    private boolean fShowScore;
    /**
     * Width of the formatted 1.0 label plus a 5-pixel gap. It is measured lazily on the first
     * paint because measuring needs a GC, and it is reserved right of the bar when scores are
     * shown.
     */
    private Point fMaxTextExtent;


    public ResultLabelProvider() {
        // Layered on the shared JFace registry, so disposing this manager frees only the colors
        // and images created here.
        fResources=new LocalResourceManager(JFaceResources.getResources());
        createResources();
    }

    private void createResources() {
        fScoreColorFill=fResources.createColor(new RGB(200, 200, 200));
        fScoreEmptyColorFill=fResources.createColor(new RGB(245, 245, 245));
        fColorWhite=fResources.createColor(new RGB(255, 255, 255));
        fTextColorFg=fResources.createColor(new RGB(140, 140, 140));
        fBorderColorFg=fResources.createColor(new RGB(170, 170, 170));
    }

    public boolean isScoreShown() {
        return fShowScore;
    }

    public void setShowScore(boolean showScore) {
        fShowScore=showScore;
    }

    public void loadFrom(IMemento memento) {
        if (memento == null)
            return;
        String showScoreStr = memento.getString(PREF_SHOW_SCORE);
        // A missing key turns the score off. A null memento returns early and keeps the current
        // setting.
        fShowScore=(showScoreStr!=null)?Boolean.parseBoolean(showScoreStr):false;
    }

    public void saveTo(IMemento memento) {
        memento.putString(PREF_SHOW_SCORE, String.valueOf(fShowScore));
    }


    public void dispose() {
        super.dispose();
        fResources.dispose();
    }

    public void update(ViewerCell cell) {
    	// Column 1 has no case below because paint draws it. A result-less item leaves the cell
    	// unchanged.
    	IScoredResult result = ((ResultItem)cell.getElement()).getResult();
    	if (result == null) {
    		return;
    	}
    	URIReference ref = result.getResult();
        ArtifactType artifactType = FulltextUIPlugin.getDefault().getArtifactType(ref.getType());
        switch (cell.getColumnIndex()) {
            case 0:
                cell.setText(ref.getName());
                if (artifactType != null) {
                	cell.setImage(fResources.createImage(artifactType.getIcon()));
                } else {
                	// Types the plugin does not know get a generic icon.
                	cell.setImage(fResources.createImage(FulltextUIPlugin.getDefault().createDescriptor("icons/obj16/generic.gif"))); //$NON-NLS-1$
                }
                break;
            case 2:
                if (ref.getDetails() != null && ref.getDetails().length() > 0) {
                    cell.setText(ref.getDetails());
                } else {
                	// Null or empty details show as "-" so the cell is never blank.
                	cell.setText("-"); //$NON-NLS-1$
                }
                break;
            case 3:
            	if (artifactType != null) {
                    cell.setText(artifactType.getName());
            	} else {
                    // Falls back to the raw type string when no ArtifactType is registered for it.
                    cell.setText(ref.getType());
            	}
                break;
        }
    }

    protected void measure(Event event, Object element) {
        // nothing to measure
    }

    protected void paint(Event event, Object element) {
        int index = event.index;
        if (element == null)
            return;
        if (index == 1) { // draw the match percents
            Tree tree= (Tree) event.widget;
            GC gc= event.gc;
            gc.setAdvanced(true);
            ResultItem result = (ResultItem) element;
            // The score is divided by 1000 and truncated, e.g. 72500 gives 72.
            int percentage= (int)(result.getResult().getScore() / 1000f);
            int left= event.x + 5;
            int colWidth= tree.getColumn(index).getWidth();
            // Leaves a 5-pixel margin on each side of the column, e.g. a 110-pixel column gives a
            // 100-pixel bar.
            int width = colWidth - 10;

            if (fMaxTextExtent == null) {
                String maxText= fCachedFormat.format(1.0).intern();
                fMaxTextExtent= gc.textExtent(maxText);
                fMaxTextExtent.x= fMaxTextExtent.x + 5;
            }
            if (fShowScore)
                width-= fMaxTextExtent.x;
            Color background= gc.getBackground();
            boolean selected= (event.detail & SWT.SELECTED) != 0;
            // On selected rows the selection background is kept; other rows are cleared to white
            // first.
            if (!selected) {
                gc.setBackground(fColorWhite);
                gc.fillRectangle(event.x, event.y, colWidth, event.height);
            }
            // With scores hidden, a minimum of 8 keeps a visible sliver, e.g. 3 becomes 8. With
            // scores shown, the true value is used and the label carries the hint.
            int percentageNorm= Math.max(percentage, fShowScore ? 0 : 8);
            int y= event.y + 5;
            int height= event.height - 10;
            // For example, a 100-pixel bar at 45 gives an offset of 45, and the filled part is 43
            // pixels after the border adjustment.
            int offset= width * percentageNorm / 100;
            gc.setBackground(fScoreEmptyColorFill);
            gc.fillRectangle(left, y, width - 2, height);
            gc.setBackground(fScoreColorFill);
            gc.fillRectangle(left, y, offset -2, height);
            gc.setForeground(fBorderColorFg);
            gc.drawRectangle(left, y, width - 2, height);

            if (fShowScore) {
                boolean focused= (event.detail & SWT.FOCUSED) != 0;
                String text= fCachedFormat.format(Math.max(percentage, 1) / 100.0).intern(); // make sure that at least "1 %" is shown in order to have a visual hint
                Point extent= gc.textExtent(text);
                gc.setBackground(background);
                // White text only on a row that is both selected and focused; otherwise the gray
                // text color.
                gc.setForeground(selected && focused ? fColorWhite : fTextColorFg);
                gc.drawString(text, left + width + 5, event.y + (event.height - extent.y) / 2, true);
                gc.setBackground(background);
            }
        }
    }

    protected void erase(Event event, Object element) {
        // Clearing SWT.FOREGROUND stops the tree from drawing its own foreground in the score
        // column, leaving that column to paint.
        if (event.index == 1) { // the foreground is drawn in paint
            event.detail&= ~SWT.FOREGROUND;
        }
    }
}
