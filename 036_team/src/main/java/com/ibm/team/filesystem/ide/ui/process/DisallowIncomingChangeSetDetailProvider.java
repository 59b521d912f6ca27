/*
 * Turns one advisor problem about incoming change sets into HTML-style detail text and appends it
 * to the caller's buffer. appendProblem deserializes the problem's data into a description of the
 * source workspace or stream and its components, then picks one of three message shapes by
 * component count: none, one or several. Each name taken from the description passes through
 * escape before it is embedded, and the several-components shape adds a <ul> list of names.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.common.internal.process.DisallowIncomingChangeErrorDescription;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.advice.IAdvisorInfo;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Detail provider which will parse and display failures resulting from incoming change sets
 * 
 */
public class DisallowIncomingChangeSetDetailProvider extends AbstractSourceControlAdvisorDetailProvider {

    /**
     * The context is only handed on to the superclass; this class keeps no state of its own.
     */
    public DisallowIncomingChangeSetDetailProvider(Object context) {
        super(context);
    }

    /**
     * Writes only to detailsBuffer and never reads the monitor, so all output comes from the
     * problem's own data and description.
     */
    @Override
    protected void appendProblem(IAdvisorInfo problem, StringBuffer detailsBuffer, IProgressMonitor monitor) {
        DisallowIncomingChangeErrorDescription description;
        try {
            // A ParseException leaves nothing but the error text in the buffer, and the return
            // skips all three message shapes.
            description = DisallowIncomingChangeErrorDescription.deserialize(problem.getData());
        } catch (DisallowIncomingChangeErrorDescription.ParseException e) {
            // This error text is fixed English rather than a Messages key, and e.toString() is
            // appended without escape.
            StringBuilder message = new StringBuilder();
            message.append("Unable to parse error description: ").append(e.toString());
            detailsBuffer.append(message.toString());
            return;
        }
        
        // Only the word placed before the quoted source name depends on isSourceAStream; the name
        // itself is the same either way.
        String sourceWsOrStreamText = description.isSourceAStream ? Messages.DisallowIncomingChangeSetDetailProvider_STREAM_TEXT :
                             Messages.DisallowIncomingChangeSetDetailProvider_WORKSPACE_TEXT;
        
        String targetWsOrStreamText;
        // Example: with two components the default branch runs, giving a two-argument header plus
        // a two-item list; with one component the three-argument sentence is used instead.
        switch (description.components.size()) {
        // With no components there is no target to name, so only the quoted source is bound into
        // the message.
        case 0:
            StringBuilder source = new StringBuilder();
            source.append(sourceWsOrStreamText).append(" \"").append(escape(description.sourceName)).append("\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // The bound text is joined straight onto the problem's own description with no
            // separator, so any spacing must live in the message text.
            detailsBuffer.append(problem.getDescription() + NLS.bind(Messages.DisallowIncomingChangeSetDetailProvider_MISSING_COMPONENTS, 
                    source.toString()));
            break;
        case 1:
            // The target's kind comes from the first component, the only one present in this
            // branch.
            targetWsOrStreamText = description.components.get(0).isTargetAStream ? Messages.DisallowIncomingChangeSetDetailProvider_STREAM_TEXT :
                Messages.DisallowIncomingChangeSetDetailProvider_WORKSPACE_TEXT;
            StringBuilder source1 = new StringBuilder();
            source1.append(sourceWsOrStreamText).append(" \"").append(escape(description.sourceName)).append("\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            StringBuilder target1 = new StringBuilder();
            target1.append(targetWsOrStreamText).append(" \"").append(escape(description.components.get(0).targetName)).append("\"");     //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // Three arguments are bound in order: the quoted source, the escaped component name
            // and the quoted target.
            detailsBuffer.append(
                    NLS.bind(Messages.DisallowIncomingChangeSetDetailProvider_STREAM_HAS_CHANGES_IN_COMPONENT, 
                            new Object[]{source1.toString(), escape(description.components.get(0).name), target1.toString()}));
            break;
        default:
            // The target's kind and name are read from the first component only, even if later
            // components name other targets.
            targetWsOrStreamText = description.components.get(0).isTargetAStream ? Messages.DisallowIncomingChangeSetDetailProvider_STREAM_TEXT :
                Messages.DisallowIncomingChangeSetDetailProvider_WORKSPACE_TEXT;
            StringBuilder source2 = new StringBuilder();
            source2.append(sourceWsOrStreamText).append(" \"").append(escape(description.sourceName)).append("\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            StringBuilder target2 = new StringBuilder();
            target2.append(targetWsOrStreamText).append(" \"").append(escape(description.components.get(0).targetName)).append("\"");     //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            detailsBuffer.append(NLS.bind(Messages.DisallowIncomingChangeSetDetailProvider_STREAM_HAS_CHANGES_IN_COMPONENT_LIST, 
                    source2.toString(), target2.toString()));
            // output HTML list
            detailsBuffer.append("<ul>"); //$NON-NLS-1$
            // Every component, including the first, gets its own escaped <li> entry.
            for(DisallowIncomingChangeErrorDescription.DisallowedComponent comp : description.components) {
                detailsBuffer.append("<li>"); //$NON-NLS-1$
                detailsBuffer.append(escape(comp.name));
                detailsBuffer.append("</li>"); //$NON-NLS-1$
            }
            detailsBuffer.append("</ul>"); //$NON-NLS-1$
            break;
        }
    }

    /**
     * Converts plain text to XML text so that markup characters in names cannot break the
     * surrounding tags.
     */
    private static String escape(String s) {
        return XMLString.createFromPlainText(s).getXMLText();
    }
    
}
