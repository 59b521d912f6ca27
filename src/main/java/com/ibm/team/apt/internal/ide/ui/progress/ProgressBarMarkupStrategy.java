/*
 * Builds HTML for a progress bar from the values that an IProgressLabelProvider reports for one
 * input object. generateHead puts a shared style block into a head map at most once per map.
 * generateBody writes either a plain message box or a bar whose div classes match those style
 * rules. The bar has two stacked rows, one for not-estimated and one for estimated work, and each
 * row splits into completed, difference and open segments whose widths and offsets come from the
 * provider's ranges. The body relies on the head's CSS to place and color its segments.
 */
package com.ibm.team.apt.internal.ide.ui.progress;

import static com.ibm.team.apt.internal.ide.ui.util.Html.*;

import com.ibm.team.apt.internal.ide.ui.widgets.outliner.IProgressLabelProvider;
import com.ibm.team.jface.itemview.MarkupUtil;

import java.util.Map;

public class ProgressBarMarkupStrategy {

    /**
     * Key under which the style block is stored in the head map; if the key is already present, an
     * earlier call has added the CSS.
     */
    private static final String GENERAL_BAR_CSS = "__general_bar_css";

    private Object fInput;
    private IProgressLabelProvider fLabelProvider;

    public ProgressBarMarkupStrategy(IProgressLabelProvider labelProvider, Object input) {
        fInput = input;
        fLabelProvider = labelProvider;
    }
    
    public void generateHead(Map<String, String> head) {
        // Returning early keeps several bars that share one head map from emitting the same
        // stylesheet twice.
        if (head.containsKey(GENERAL_BAR_CSS)) {
            return;
        }
        
        StringBuilder css = new StringBuilder();
        
        // STYLE.open and STYLE.close bracket the rules, so the value stored in the head map
        // carries its own style tags; table text takes its font from MarkupUtil.getFont().
        STYLE.open(css, new Attribute("type", "text/css"));
        
        css.append(
        "body {overflow: auto;}\n" +
        "table {").append(MarkupUtil.getFont()).append("}" +
        "h5 {margin-bottom: 0px;}" +
        "a:link {color: #0000FF; text-decoration: none;}" +
        "a:visited {color: #0000FF; text-decoration: none;}" +
        "a:hover {color: #000080; text-decoration: underline;}" +
        
        ".noWorkEstimatedLabel {" +
            "height: 1.3em; " +
            "width: 100%; " +
            "border:1pt solid #cccccc; " +
            "overflow:hidden; " +
            "position:relative; " +
            "z-index:0; " +
            "background-color: #ffffff; " +
            "text-align: center; " +
            "vertical-align: middle; " +
            "color: gray;" +
        "}" +
        "div {margin: 0pt; padding: 0pt;}" +
        ".bar {" +
        "padding: 1pt; " +
        "background-color:white; " +
        "border:1pt solid #cccccc; " +
        "height: 1.3em; " +
        "}" +
        ".barContainer {" +
        "background-color:white; " +
        "height: 100%; " +
        "width: 100%; " +
        "overflow:hidden; " +
        "position:relative; " +
        "z-index:0;" +
        "}" +
        ".barContainer .barPart {" +
        "overflow:hidden; " +
        "position:absolute; " +
        "z-index:-1;}" +
        ".barContainer .barPartTitle {" +
        "bottom:0pt; " +
        "height:auto; " +
        "left:0pt; margin:0pt; " +
        "overflow:hidden; " +
        "padding:0pt; " +
        "position:absolute; " +
        "right:0pt; " +
        "top:0pt; " +
        "width:100%;" +
        "}" +
        ".barContainer .completed .barPartTitle {" +
        "border-right: 1pt solid white;" +
        "}" +
        ".barContainer .completed {" +
        "left: 0pt;" +
        "background-color: #9ebf9e;" +
        "}" +
        ".barContainer .difference.none {" +
        "display: none;" +
        "}" + 
        ".barContainer .estimated.difference.ahead {" +
        "background-color: #b9d6b9;" +
        "}" +
        ".barContainer .estimated.difference.behind {" +
        "background-color: #de9c9c;" +
        "}" +
        ".barContainer .notEstimated { top: 0pt; background-color: #e0e0e0;}" +
        ".barContainer .estimated { bottom: 0pt;}" +
        ".barContainer .open { right: 0pt; background-color: #ffffff;}"
        );
        
        STYLE.close(css);
        
        head.put(GENERAL_BAR_CSS, css.toString());
    }
    
    public <T extends CharSequence & Appendable> void generateBody(T body) {
        String message = fLabelProvider.getMessage(fInput);
        // A non-null message replaces the whole bar with one box styled by noWorkEstimatedLabel,
        // and no progress values are read.
        if (message != null) {
            DIV.open(body, classAttribute("noWorkEstimatedLabel"));
            append(body, message);
            DIV.close(body);
        } else {
            float direction = fLabelProvider.getDeltaDirection(fInput);
            float fillLevel = fLabelProvider.getFillLevel(fInput);
            float[] doneRange = fLabelProvider.getDoneRange(fInput);
            float[] projectionRange = fLabelProvider.getProjectionRange(fInput);
            
            // Only the second value of each range sets a width. Work counts as done only when the
            // done range ends at exactly 1f, and projection needs unfinished work with neither
            // projection bound equal to -1f.
            boolean isDone = doneRange[1] == 1f;
            boolean canProject = !isDone && projectionRange[0] != -1f && projectionRange[1] != -1f;
    
            // The cast truncates: a fill level of 0.666 gives an estimated row height of 66 and a
            // not-estimated height of 34, so the two row heights always add up to 100.
            int heightEstimated = (int) (100 * fillLevel);
            int heightNotEstimated = 100 - heightEstimated;
            
            StringBuilder buffer = new StringBuilder();
            String heightAttr="height: ";
            String widthAttr="width: ";
            String leftAttr="left: ";
            String invisible="visible: none;";
            String percent="%;";
            
            // One buffer is cleared and reused for each declaration, producing strings such as
            // "height: 34%;".
            buffer.setLength(0);
            buffer.append(heightAttr).append(heightNotEstimated).append(percent);
            String cssHeightNotEstimated = buffer.toString();
            
            buffer.setLength(0);
            buffer.append(heightAttr).append(heightEstimated).append(percent);
            String cssHeightEstimated = buffer.toString();
            
            int widthProjection = (int) (100 * projectionRange[1]);
            buffer.setLength(0);
            buffer.append(widthAttr).append(widthProjection).append(percent);
            // When the work is done or no projection is possible, the invisible declaration is
            // appended after the difference width.
            if (isDone || !canProject) {
                buffer.append(invisible);
            }
            String cssWidthDifference = buffer.toString();
    
            int widthCompleted = (int) (100 * doneRange[1]);
            buffer.setLength(0);
            buffer.append(widthAttr).append(widthCompleted).append(percent);
            String cssWidthCompleted = buffer.toString();
            
            // The open segment covers what lies past the projection end when projecting, and
            // otherwise what lies past the done end. With done 0.3 and projection end 0.5,
            // completed is 30 wide, difference is 50 wide starting at left 30, and open is 50
            // wide; without a projection, open becomes 70 wide.
            int widthOpen = 100 - (canProject ? widthProjection : widthCompleted);
            buffer.setLength(0);
            buffer.append(widthAttr).append(widthOpen).append(percent);
            // Open gets the invisible declaration only when the work is done, since completed then
            // spans the whole width.
            if (isDone) {
                buffer.append(invisible);
            }
            String cssWidthOpen = buffer.toString();
            
            buffer.setLength(0);
            buffer.append(leftAttr).append(widthCompleted).append(percent);
            String cssLeftDifference = buffer.toString();
            
            StringBuilder style = new StringBuilder();
            
            // Both rows share the completed, difference and open widths and differ only in height
            // and class, so each segment lines up vertically across the two rows.
            DIV.open(body, classAttribute("bar"));
             DIV.open(body, classAttribute("barContainer"));
              // not estimated part:
              style.setLength(0);
              renderProgressBarPart(body, classAttribute("barPart notEstimated completed"), styleAttribute(style.append(cssHeightNotEstimated).append(cssWidthCompleted).toString()));
              style.setLength(0);
              renderProgressBarPart(body, classAttribute("barPart notEstimated difference"), styleAttribute(style.append(cssHeightNotEstimated).append(cssWidthDifference).append(cssLeftDifference).toString()));
              style.setLength(0);
              renderProgressBarPart(body, classAttribute("barPart notEstimated open"), styleAttribute(style.append(cssHeightNotEstimated).append(cssWidthOpen).toString()));
              // estimated part:
              style.setLength(0);
              renderProgressBarPart(body, classAttribute("barPart estimated completed"), styleAttribute(style.append(cssHeightEstimated).append(cssWidthCompleted).toString()));
              style.setLength(0);
              // The sign of direction picks the ahead, behind or none class; a zero or NaN value
              // fails both comparisons and yields none, which the stylesheet hides.
              renderProgressBarPart(body, classAttribute(new StringBuilder("barPart estimated difference ").append(direction > 0 ? "ahead" : direction < 0 ? "behind" : "none").toString()), styleAttribute(style.append(cssHeightEstimated).append(cssWidthDifference).append(cssLeftDifference).toString()));
              style.setLength(0);
              renderProgressBarPart(body, classAttribute("barPart estimated open"), styleAttribute(style.append(cssHeightEstimated).append(cssWidthOpen).toString()));
             DIV.close(body);
            DIV.close(body);
        }
    }
    
    /**
     * Each segment is an outer div carrying the class and style attributes, with an empty
     * barPartTitle div inside that the CSS stretches over the whole segment.
     */
    private static <T extends Appendable & CharSequence> void renderProgressBarPart(T body, Attribute... attributes) {
        DIV.open(body, attributes);
         DIV.open(body, classAttribute("barPartTitle"));
         DIV.close(body);
        DIV.close(body);
    }
    
    private static Attribute classAttribute(String value) {
        return new Attribute("class", value);
    }
    
    private static Attribute styleAttribute(String value) {
        return new Attribute("style", value);
    }
}
