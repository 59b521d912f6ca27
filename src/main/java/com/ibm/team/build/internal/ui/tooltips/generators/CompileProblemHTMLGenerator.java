/*
 * Renders one compile problem as a single-column table: the source name in bold, a spacer, an
 * ERROR or WARNING line with the message, another spacer, then one cell holding the line number
 * and the source text. The source text is split so that only the problem span gets the red CSS
 * class. The hover and focus views are identical.
 */
package com.ibm.team.build.internal.ui.tooltips.generators;

import com.ibm.team.build.common.model.CompileProblemType;
import com.ibm.team.build.common.model.ICompileProblem;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.jface.preview.HTMLGenerator;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A HTML generator which generates html for an <code>ICompileProblem</code>.
 */
public class CompileProblemHTMLGenerator extends AbstractBuildHTMLGenerator {
    
    ICompileProblem fCompileProblem;
    
    public CompileProblemHTMLGenerator(ICompileProblem compileProblem) {
        ValidationHelper.validateNotNull("compileProblem", compileProblem); //$NON-NLS-1$
        fCompileProblem = compileProblem;
    }

    /**
     * @see com.ibm.team.build.internal.ui.tooltips.generators.AbstractBuildHTMLGenerator#createFocusControl(com.ibm.team.jface.preview.HTMLGenerator.Composite, org.eclipse.core.runtime.IProgressMonitor)
     */
    protected void createFocusControl(HTMLGenerator.Composite parent,
            IProgressMonitor monitor) {
        CustomTable table = new CustomTable(parent, 1);
        table.setCSSClass("results"); //$NON-NLS-1$
        table.setBorderCSSClass("borderless"); //$NON-NLS-1$
        table.setFirstRowCSSClass("bold"); //$NON-NLS-1$
        
        // problem input
        createLabel(table, fCompileProblem.getCompileSource().getSourceName());
        createLabel(table, ""); //$NON-NLS-1$
        String source = fCompileProblem.getSourceText();
        // Start and end are inclusive offsets into the source text, so end must be below the text
        // length or substring throws. For example, with text "int x = y;", start 8 and end 8 give
        // prefix "int x = ", problem "y" and suffix ";".
        String prefix = source.substring(0, fCompileProblem.getSourceStart());
        String problem = source.substring(fCompileProblem.getSourceStart(), fCompileProblem.getSourceEnd()+1);
        String suffix = source.substring(fCompileProblem.getSourceEnd()+1);
        // Any type other than ERROR is labelled WARNING.
        String type = fCompileProblem.getProblemType() == CompileProblemType.ERROR ? "ERROR" : "WARNING"; //$NON-NLS-1$ //$NON-NLS-2$
        // This text is parsed as markup with &nbsp; entities, so user text is escaped before being
        // joined in.
        createLabelFromXML(table, "&nbsp;&nbsp;" + type + " -&nbsp;&nbsp;" + escape(fCompileProblem.getMessageText())); //$NON-NLS-1$ //$NON-NLS-2$
        createLabel(table, ""); //$NON-NLS-1$
        // Putting the line number, prefix, problem and suffix in one cell keeps them on a single
        // row, with only the problem span styled red.
        Cell cell = new Cell(table);
        createLabelFromXML(cell, "&nbsp;&nbsp;" + fCompileProblem.getLineNumber() + ":"); //$NON-NLS-1$ //$NON-NLS-2$
        createLabelFromXML(cell, "&nbsp;&nbsp;&nbsp;" + escape(prefix)); //$NON-NLS-1$
        createLabel(cell, problem).setCSSClass("red"); //$NON-NLS-1$
        createLabel(cell, suffix);
    }

    /**
     * @see com.ibm.team.build.internal.ui.tooltips.generators.AbstractBuildHTMLGenerator#createHoverControl(com.ibm.team.jface.preview.HTMLGenerator.Composite, org.eclipse.core.runtime.IProgressMonitor)
     */
    protected void createHoverControl(HTMLGenerator.Composite parent,
            IProgressMonitor monitor) {
               
        // The hover view reuses the full focus layout, since there is nothing cheaper to show.
        createFocusControl(parent, monitor);
    }
}
