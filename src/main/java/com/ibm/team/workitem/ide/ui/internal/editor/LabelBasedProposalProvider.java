/*
 * Supplies content-assist proposals and text-to-value lookup for a control. Candidates come from a
 * pluggable value provider and are shown through a label provider. install attaches a proposal
 * adapter opened by Ctrl+Space. getProposals returns every label that starts with the text before
 * the caret, ignoring case. getValue maps typed text back to an element by exact label or by
 * longest case-insensitive common prefix. A label provider must be set whenever the value provider
 * returns elements, since both lookups call it without a check.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import java.util.ArrayList;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Control;

public class LabelBasedProposalProvider implements IContentProposalProvider {

    private static final String CONTENTASSIST_KEY= "Ctrl+Space"; //$NON-NLS-1$
    /**
     * Null means no auto-activation characters, so typing alone does not open the popup.
     */
    private static final char[] CONTENTASSIST_AUTOACTIVATIONCHARS=null;

    private ILabelProvider fLabelProvider;
    private IValueProvider fValueProvider;

    private static class StringProposal implements IContentProposal {
        
        private final String fProposal;

        public StringProposal(String proposal) {
            fProposal= proposal;
        }

        /*
         * @see org.eclipse.jface.fieldassist.IContentProposal#getContent()
         */
        public String getContent() {
            return fProposal;
        }

        /*
         * @see org.eclipse.jface.fieldassist.IContentProposal#getCursorPosition()
         */
        public int getCursorPosition() {
            return fProposal.length();
        }

        /*
         * @see org.eclipse.jface.fieldassist.IContentProposal#getDescription()
         */
        public String getDescription() {
            return null;
        }

        /*
         * @see org.eclipse.jface.fieldassist.IContentProposal#getLabel()
         */
        public String getLabel() {
            return fProposal;
        }

    }
    
    /**
     * Placeholder shown when nothing matches; its content is null and its label carries the
     * localized no-proposals message.
     */
    private static class NoProposal implements IContentProposal {

        /*
         * @see org.eclipse.jface.fieldassist.IContentProposal#getContent()
         */
        public String getContent() {
            return null;
        }

        /*
         * @see org.eclipse.jface.fieldassist.IContentProposal#getCursorPosition()
         */
        public int getCursorPosition() {
            return 0;
        }

        /*
         * @see org.eclipse.jface.fieldassist.IContentProposal#getDescription()
         */
        public String getDescription() {
            return null;
        }

        /*
         * @see org.eclipse.jface.fieldassist.IContentProposal#getLabel()
         */
        public String getLabel() {
            return Messages2.LabelBasedProposalProvider_NO_PROPOSALS;
        }
        
    }

    /**
     * Parses the key name; if parsing fails, a raw key-code constant is used instead. The adapter
     * attaches itself to the control, so no reference to it is kept here.
     */
    public void install(Control control, IControlContentAdapter contentAdapter) {
        KeyStroke keyStroke;
        try {
            keyStroke= KeyStroke.getInstance(CONTENTASSIST_KEY);
        } catch (ParseException e) {
            keyStroke= KeyStroke.getInstance(16777235);
        }
        new ContentProposalAdapter(control, contentAdapter, this, keyStroke, CONTENTASSIST_AUTOACTIVATIONCHARS);
    }

    public void setLabelProvider(ILabelProvider provider) {
        fLabelProvider= provider;
    }
    
    public ILabelProvider getLabelProvider() {
        return fLabelProvider;
    }

    public IValueProvider getValueProvider() {
        return fValueProvider;
    }
    
    public void setValueProvider(IValueProvider contentProvider) {
        fValueProvider= contentProvider;
    }
    
    /**
     * An exact label match returns at once. Otherwise the element sharing the longest
     * case-insensitive prefix wins, the earliest one on ties. Null comes back when no label shares
     * even its first character. Example: labels Alpha and Beta with text "alx" give Alpha, with 2
     * matching.
     */
    public Object getValue(String text) {
        if (text == null || getValueProvider() == null)
            return null;
        
        if (getValueProvider().getElements() == null)
            return null;
        
        Object closest= null;
        int closestMatch = 0;
        Object[] values = getValueProvider().getElements();
        for (int i = 0; i < values.length; i++) {
            String name= fLabelProvider.getText(values[i]);
            if (name.equals(text))
                return values[i];
            
            int matching= matchingCharacters(name, text);
            if (matching > closestMatch) {
                closestMatch= matching;
                closest= values[i]; 
            }
        }
        
        return closest;
    }

    /**
     * Counts leading characters that are equal after lower-casing, stopping at the end of the
     * shorter string.
     */
    private int matchingCharacters(String first, String second) {
        int matching= 0;
        while (matching < first.length() && matching < second.length() && 
                Character.toLowerCase(first.charAt(matching)) == Character.toLowerCase(second.charAt(matching))) {
            matching++;
        }
        return matching;
    }
    
    /*
     * Implements method from IContentProposalProvider
     */
    public IContentProposal[] getProposals(String contents, int position) {
        ArrayList proposals= new ArrayList();
        String toMatch = contents.substring(0, position).toLowerCase();
        if (getValueProvider() != null) {
            Object[] values = getValueProvider().getElements();
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    String text= fLabelProvider.getText(values[i]);
                    if (contents == null || text.toLowerCase().startsWith(toMatch))
                        proposals.add(new StringProposal(text));
                }
            }
        }
        if (proposals.isEmpty()) {
            proposals.add(new NoProposal());
        }            
        return (IContentProposal[]) proposals.toArray(new IContentProposal[proposals.size()]);
    }
    
    /**
     * Source of the candidate elements; getValue returns null and getProposals offers only the
     * placeholder when it yields null.
     */
    public interface IValueProvider {
        Object[] getElements();
    }

}
