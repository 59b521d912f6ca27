/*
 * Adapts a comment given as an XMLString to the importer's comment-text interface by parsing it
 * once into a StyledDocument and answering HTML, length and line queries from that document. Every
 * method forwards to the document. The offset-based methods turn the document's
 * BadLocationException into fallback values, null for an HTML range and 0 for line queries, so
 * callers never see a checked exception.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;
import com.ibm.team.workitem.common.importer.IWorkItemImporterCommentText;

import org.eclipse.jface.text.BadLocationException;

public class ClientWorkItemImporterCommentText implements
        IWorkItemImporterCommentText {

    /**
     * Built once in the constructor and never replaced, so every query reads the same parsed text.
     */
    private StyledDocument fDocument;
    
    public ClientWorkItemImporterCommentText(XMLString comment) {
        fDocument = new StyledDocument(comment);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterCommentText#getHTML()
     */
    public XMLString getHTML() {
        return fDocument.getHTML(); 
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterCommentText#getHTML(int, int)
     */
    public XMLString getHTML(int offset, int length) {
        try {
            return fDocument.getHTML(offset, length);
        } catch (BadLocationException e) {
            // An offset or length outside the document yields null instead of an exception, so
            // callers must check the result before using it.
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterCommentText#getLength()
     */
    public int getLength() {
        return fDocument.getLength();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterCommentText#getLineOffset(int)
     */
    public int getLineOffset(int offset) {
        try {
            return fDocument.getLineOffset(offset);
        } catch (BadLocationException e) {
            // A bad position returns 0, the same value a valid query for the first line gives, so
            // the two cases look alike to the caller.
            return 0;
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterCommentText#getLineOfOffset(int)
     */
    public int getLineOfOffset(int offset) {
        try {
            return fDocument.getLineOfOffset(offset);
        } catch (BadLocationException e) {
            // As with getLineOffset, an out-of-range offset maps to 0 rather than failing.
            return 0;
        }
    }

}
