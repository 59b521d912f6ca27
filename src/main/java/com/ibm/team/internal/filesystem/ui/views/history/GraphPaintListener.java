package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;

import java.util.HashSet;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * This listener is updated with information about the lines to draw from a particular node
 * so that they can be set up. It is specified in terms of the number of lines
 * descending from the node and the MergeInfo for that node. 
 */
public abstract class GraphPaintListener implements Listener {
    /**
     * Static, so once antialiasing fails with the code checked below, no listener tries again.
     * Clipping is set in the same block, so it is skipped from then on too.
     */
    private static boolean antialiasPermitted= true;
    /**
     * Candidate palette from the last rebuild. Its length is compared with the line count to
     * decide whether the colours must be rebuilt.
     */
    private RGB[] currentColors= new RGB[0];
    /**
     * Column colours, indexed by line column. Null until the first setTotalLinesOfDescent call, so
     * getColorFor falls back to the default colour until then.
     */
    private Color[] allocatedColors;
    private Color conflictColor; // the colour used to mark conflict nodes in the graph
    private int totalLinesOfDescent= 0;
    private boolean hasConflict= false; // does we know that there are conflicts in the graph we are rendering?
    private Control control;
    private ResourceManager resources;

    public GraphPaintListener(Control control, ResourceManager resources) {
        super();
        this.control = control;
        this.resources = resources;
    }

    /**
     * Call this method to update the listener with the total lines going to and from this point in the
     * history. The listener will then set up an appropriate colour map for drawing the lines
     */
    public void setTotalLinesOfDescent(int totalLinesOfDescent) {
        setTotalLinesOfDescent(totalLinesOfDescent, false);
    }

    /**
     * Call this method to update the listener with the total lines going to and from this point in the
     * history. The listener will then set up an appropriate colour map for drawing the lines. Further, if
     * it is known that there are conflicts in the graph being rendered, we need to know this in order to
     * create a suitable range of contrasting colours.
     */
    public void setTotalLinesOfDescent(int totalLinesOfDescent, boolean hasConflict) {
   
        // Rebuilds the palette only when the line count or the conflict flag changes. Repeated
        // calls with the same values do nothing past this point.
        this.totalLinesOfDescent = totalLinesOfDescent;

        // Created once on first use and kept for the life of the listener.
        if (this.conflictColor == null) {
            this.conflictColor = resources.createColor(new RGB(255, 0, 0));
        }

        RGB[] oldContrastingColors = currentColors;
        boolean changeColors = false;
     
        // check if the last render of the graph withe same number of lines had conflicts or not
        if (this.hasConflict != hasConflict) {
            this.hasConflict= hasConflict;
            changeColors= true;
        }
        
        // check if we have had a change in either in the total lines descent on the node we are
        // painting or if we have generated a colour map for it yet
        if ((oldContrastingColors.length != this.totalLinesOfDescent) || changeColors) {

            RGB backgroundColor= control.getBackground().getRGB();
            // Conflict rendering is passed on so the palette can avoid clashing with the red
            // conflict marker.
            RGB[] newContrastingColors= SWTUtil.chooseContrastingColors(backgroundColor, this.totalLinesOfDescent, this.hasConflict);

            HashSet<RGB> unselectedColors= new HashSet<RGB>();
            
            for (int idx= 0; idx < newContrastingColors.length; idx++) {
                unselectedColors.add(newContrastingColors[idx]);
            }

            // now set the colours up
            RGB currentColor= backgroundColor;
            // If fewer candidates come back than there are lines, the set empties early.
            // pickFarthestColor then returns the previous colour, so later columns repeat it.
            Color[] colors= new Color[this.totalLinesOfDescent];
            
            // iterate round allocating colours, starting with the background colour
            for(int idx= 0; idx < this.totalLinesOfDescent; idx++) {
                // Greedy ordering starting from the background: each column takes the remaining
                // candidate farthest from the one before. This keeps neighbouring columns apart in
                // colour.
                RGB nextColor= pickFarthestColor(unselectedColors, currentColor);
                unselectedColors.remove(nextColor);
                currentColor= nextColor;
                colors[idx]= resources.createColor(nextColor);
            }
            
            // update the colour map
            allocatedColors= colors;
            // The new colours are created and swapped in before the old ones are released. The
            // resource manager is reference counted, so a colour in both sets stays allocated.
            currentColors= newContrastingColors;
            // and redraw the control to display
            control.redraw();
            // dispose of the old colours
            for(int idx= 0; idx < oldContrastingColors.length; idx++) {
                resources.destroyColor(oldContrastingColors[idx]);
            }
        }
    }

    /**
     * Picks the colour from the unselected set that is farthest from the current colour.
     */
    protected RGB pickFarthestColor(HashSet<RGB> unselectedColors, RGB currentColor) {
        // With an empty set no loop pass runs, and the current colour itself is returned.
        RGB farthest= currentColor;
        int farthestDistance= 0;
        
        for(RGB next: unselectedColors) {
                // Squared RGB distance. The largest value is 3 * 255 * 255 = 195075, from black to
                // white, so it fits in an int.
                int distance= sqr(currentColor.red - next.red) + 
                              sqr(currentColor.green - next.green) +
                              sqr(currentColor.blue - next.blue);
                // Ties go to the candidate seen last. A candidate at distance 0 is still chosen
                // over returning the current colour.
                if (distance >= farthestDistance) {
                    farthestDistance= distance;
                    farthest= next;
                }
            }
            return farthest;
    }
    
    private int sqr(int i) {
        return i * i;
    }

    /**
     * Return a colour to use to render the passed node based on the information in
     * that node.  Provide a default colour so that is one is in short supply a suitable
     * fall back.
     * 
     * @param defaultColour   the fall back colour
     * @param column              the index of the colour to find
     * @return the colour to use for that node.
     */
    private Color getColorFor(Color defaultColour, int column) {
        // Columns past the end of the palette get the fall-back colour. The column must not be
        // negative.
        if (allocatedColors != null && allocatedColors.length > column) {
            return allocatedColors[column];
        } else {
            return defaultColour;
        }
    }

    protected abstract MergeInfo getMergeInfo(Object data);

    public void handleEvent(Event event) {
        // Nothing to draw with no lines. The guard also keeps drawLowerLines from dividing the
        // width by zero.
        if (totalLinesOfDescent < 1) {
            return;
        }
        
        boolean forwards= true;

        Widget item= event.item;
        Object data= item.getData();
        // this code is environment specific
        MergeInfo mergeInfo= getMergeInfo(data);
        // paranoid checks
        if (mergeInfo != null) {
            // get some attributes
            TableItem ti= (TableItem) item;
            Table table= ti.getParent();
            TableColumn tc= table.getColumn(event.index);
            int maxSpacing= table.getItemHeight();
            // work out whether extended above the first visible row
            int tableItemTopHidden= ti.getBounds().y < 0 ? ti.getBounds().y : 0;
            // get a drawing rectangole the width of the column and the height of the row
            Rectangle rect= new Rectangle(event.x, event.y, tc.getWidth(), event.height);

            // get a graphics context
            GC gc= event.gc;

            // set up some environment stuff
            // antialising if we can. if we get an unspported operation set a flag so we don't try again
            if (antialiasPermitted) {
                try {
                    gc.setClipping(rect.x, rect.y - tableItemTopHidden, rect.width, rect.height);
                    gc.setAntialias(SWT.ON);
                }
                catch (SWTException e) {
                    // Only this code disables antialiasing. Any other SWT failure propagates to
                    // the table.
                    if (e.code == 16)
                        antialiasPermitted= false;
                    else
                        throw e;
                }
            }
            // use a fixed line width
            gc.setLineWidth(2);
            // start with a normal line style
            gc.setLineStyle(SWT.LINE_SOLID);
            
            // draw the lines of the row above so they continue into this one
            MergeInfo upperRow= mergeInfo.getNextInHistory();
            // Lines from the row above reach into this row, down to the middle of this row plus
            // one pixel. Repainting them one row height up keeps them from being lost when only
            // this row is drawn.
            if (upperRow != null) {
                Rectangle rect2= new Rectangle(rect.x, rect.y - maxSpacing, rect.width, rect.height);
                drawLowerLines(gc, upperRow, rect2, forwards, maxSpacing);
            }

           
            // draw the lines to the child nodes in the graph
            drawLowerLines(gc, mergeInfo, rect, forwards, maxSpacing);

            // tell the table we've done it
            event.detail &= ~SWT.FOREGROUND;
        }
    }

    private void drawLowerLines(GC gc, MergeInfo mergeInfo, Rectangle rect, boolean forwards, int maxSpacing) {
        // nice border
        int leadIn= 0;
        // work out the line spacing
        int availableWidth= rect.width - leadIn;
        // Each column's spacing is capped at the row height. Example: width 100, 4 lines, row
        // height 18 gives min(25, 18) = 18, and column k is centred at x + 9 + 18k.
        int separation= Math.min(availableWidth / totalLinesOfDescent, maxSpacing);

        // the y of the point the lines converge at
        int ymiddle= rect.y + rect.height / 2;
        // ystart and yend are the points to draw the lines from and to - the top of the current rect
        // and the bottom of the next set
        int ystart= rect.y;
        // add 1 to the hieght in order to get the line to join with the rest in the next row. presume all rows are the same height!
        int yend= ymiddle + rect.height + 1;
        
        // if drawing backwards swap the start and end values
        if (!forwards) {
            int oldYStart= ystart;
            ystart= yend;
            yend= oldYStart;
            // Mirrors the node's height within the row. With height 21, an offset of 10 becomes
            // 11.
            ymiddle= rect.y + rect.height - (ymiddle - rect.y);
        }

        // record the current colors
        Color oldBackground= gc.getBackground();
        Color oldForeground= gc.getForeground();

        // the x position of the left hand most line + half a line width
        // where the first line in the selection is drawn 
        int firstColumnStart= rect.x + leadIn + separation / 2;
        
        // get the current branch (the col this node is being drawn in) and work out the x of the node
        // and that of the branchpoint
        int nodeIdx= mergeInfo.getCurrentBranch();
        int nodex= firstColumnStart + (separation * nodeIdx);
        int branchx= firstColumnStart + (separation * nodeIdx);

        // make an entry for the ntode making the first parent the same as the current node
        int sameMerge= mergeInfo.getUnchangedMerge();
        int[] merges= mergeInfo.getMerges();
        int[] branches= mergeInfo.getBranches();

        // iterate up the lines joining the node to its parents
        if (nodeIdx != -1) {
            for (int i= 0; i < merges.length; i++) {
                int merge= merges[i];
                int mergex= firstColumnStart + (separation * merge);
                // use dotted lines for non straight branches
                if (sameMerge != -1 && merge != sameMerge) {
                    gc.setLineStyle(SWT.LINE_DOT);
                }
                else {
                    gc.setLineStyle(SWT.LINE_SOLID);
                }
                // use the next colour in the chain for multiple paths and the same as the current
                // for a single one
                if (merges.length == 1) {
                    gc.setForeground(getColorFor(oldForeground, nodeIdx));
                }
                else {
                    gc.setForeground(getColorFor(oldForeground, merge));
                }
                // draw the line
                gc.drawLine(mergex, yend, nodex, ymiddle);
            }
        }

// do the branches down from this node to children so they get drawn over the parent lines
        
        gc.setLineStyle(SWT.LINE_SOLID);

        // now go through the branches and draw them, but where the branch destination is any point other than the node
        // draw it - we already did the lines to the node
        for(int i= 0; i < branches.length; i++) {
            // Index i is the column a line starts in. The value is the column it ends in, and -1
            // means no line from that column.
            int direct= branches[i];
            if(direct != -1) {
                int endx= firstColumnStart + (separation * direct);
                int startx= firstColumnStart + (separation * i);
                gc.setForeground(getColorFor(oldForeground, i));
                gc.drawLine(startx, ymiddle, endx, yend);
            }
        }

        // mark the node with a filled square; conflict points get an extra
        // square in the conflict colour with a smaller one in the node colour over it
        if (nodeIdx != -1) {
            int circleRadius= 3;
            if (mergeInfo.isConflictPoint()) {
                gc.setBackground(this.conflictColor);
            } else {
                gc.setBackground(getColorFor(oldForeground, nodeIdx));
            }
            // Plain node: a 7x7 square centred on the node, since 2 * 3 + 1 = 7.
            gc.fillRectangle(branchx - circleRadius, ymiddle - circleRadius, (circleRadius * 2) + 1, (circleRadius * 2) + 1);
            if (mergeInfo.isConflictPoint()) {
                gc.setBackground(this.conflictColor);
                // The second conflict square is also 7x7 but shifted 2 pixels up and left. The
                // node-colour square drawn next is 5x5 at the original corner.
                gc.fillRectangle(branchx - circleRadius -2, ymiddle - circleRadius -2, (circleRadius * 2) + 1, (circleRadius * 2) + 1);
                gc.setBackground(getColorFor(oldForeground, nodeIdx));
                circleRadius= 3;
                gc.fillRectangle(branchx - circleRadius, ymiddle - circleRadius, (circleRadius * 2) - 1, (circleRadius * 2) - 1);
            }
            // and reset the color
            gc.setBackground(oldBackground);
        }
    }
}
