/*
 * Supplies the text, icon and tooltip for each cell of the parser outputs tree, taking cell text
 * from the node itself and adding extras for source rows. Output nodes fill columns 0 to 2 and
 * source nodes fill column 3; source rows also get a link icon in column 4 and, in column 3, a
 * tooltip built from their SCM location and component name. Link styling and tooltip images are
 * always off.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.editors.result.AbstractBuildStyledLabelProvider;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;

import java.util.Set;

import org.eclipse.swt.graphics.Image;

/**
 * Style provider that melds the functionality of the AbstractBuildStyledLabelProvider
 * with the local label provider for the ParserOutputs tree view of the buildmap editor.
 */
public class BuildMapParserOutputsStyledLabelProvider extends AbstractBuildStyledLabelProvider
{

    public BuildMapParserOutputsStyledLabelProvider(Set<Integer> underLineSet)
    {
        super(underLineSet,null);
    }

    public Image getColumnImage(Object element, int columnIndex) {
        Image result = null;
        // Only source rows in column 4 get the icon; every other element or column returns null,
        // meaning no image.
        if ((element != null)&&(element instanceof ParserOutputSourceNode) &&
             (4 == columnIndex)) {
             result =  Activator.getImage("icons/misc/externalLink.gif");
        }
        return result;
    }

    
    public boolean isLinkStyledElement(Object element) {
        return false;
    }

    
    public String getColumnText(Object element, int columnIndex) {
        String result = null;
        if (element instanceof IParserOutputNode) {
            IParserOutputNode parserOutput = (IParserOutputNode) element;
            result = parserOutput.getColumnText(columnIndex);
        }
        // Nodes return null for columns they don't fill. For example, a ParserOutputNode asked for
        // column 3 falls through its switch, and the empty string stands in so the viewer never
        // receives null text.
        if (result == null)
        {
            result = ""; //$NON-NLS-1$
        }
        return result;
    }

    
    public String getToolTipText(Object element, int columnIndex) {
        String result = null;
        if (element instanceof ParserOutputSourceNode) {
            ParserOutputSourceNode parserOutput = (ParserOutputSourceNode) element;
            // A tooltip is given only for column 3, the column source nodes fill with text;
            // elsewhere the null result means no tooltip.
            if (3 == columnIndex) {
                result = BuildReportUtil.getTooltipForSource(parserOutput.getSourceSCMLocation(), parserOutput.getComponentName());
            }
        }
        return result;
    }

    
    public Image getToolTipImage(Object element, int columnIndex) {
        return null;
    }
}
