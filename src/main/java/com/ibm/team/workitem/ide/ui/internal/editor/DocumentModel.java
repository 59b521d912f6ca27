package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.text.IStyledDocument;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ISynchronizable;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;

/**
 * A convenience class to coordinate a work item model's document and document
 * model.
 * <p>
 * Clients are allowed to subclass.
 * </p>
 */
public class DocumentModel {

    /**
     * Any change to the document, including programmatic ones, marks the model dirty until
     * markClean.
     */
    private class InternalDocumentListener implements IDocumentListener {

        /*
         * @see org.eclipse.jface.text.IDocumentListener#documentAboutToBeChanged(org.eclipse.jface.text.DocumentEvent)
         */
        public void documentAboutToBeChanged(DocumentEvent event) {
        }

        /*
         * @see org.eclipse.jface.text.IDocumentListener#documentChanged(org.eclipse.jface.text.DocumentEvent)
         */
        public void documentChanged(DocumentEvent event) {
            fDirty = true;
        }

    }

    private final IStyledDocument fDocument;
    /**
     * Created lazily by getAnnotationModel.
     */
    private IAnnotationModel fAnnotationModel= null;
    /**
     * Occurrence annotations currently in the model, so the next search or removal can take them
     * out. Null when none are shown.
     */
    private Annotation[] fOccurrenceAnnotations= null;
    private boolean fDirty = false;

    /**
     * Constructs an empty work item document model.
     */
    public DocumentModel() {
        this(new StyledDocument());
    }

    /**
     * Constructs the work item document model with some initial content.
     *
     * @param initialContent non-null
     */
    public DocumentModel(XMLString initialContent) {
        this(new StyledDocument(initialContent));
    }

    /**
     * Constructs the work item document model by a given document.
     *
     * @param document non-null
     */
    public DocumentModel(IStyledDocument document) {
        fDocument = document;
        fDocument.addDocumentListener(new InternalDocumentListener());
    }

    /**
     * Returns the work item model's document for the given work item's available rich text attribute.
     *
     * @return an instance of IStyledDocument
     */
    public IStyledDocument getDocument() {
        return fDocument;
    }

    /**
     * Returns the corresponding document's annotation model, creating it on first use.
     *
     * @return an instance of IAnnotationModel
     */
    public IAnnotationModel getAnnotationModel() {
        if (fAnnotationModel == null) {
            fAnnotationModel = new AnnotationModel();
        }
        return fAnnotationModel;
    }

    /**
     * Returns whether a document contains unsaved changes or not.
     *
     * @return true if the document has unsaved changes, false otherwise.
     */
    public boolean isDirty() {
        return fDirty;
    }

    /**
     * Resets the dirty flag to false. Clients should call it after saving the
     * document.
     */
    public void markClean() {
        fDirty = false;
    }

    /**
     * Performs an in document search and marks matching occurrences.
     *
     * @param findString non-null
     * @param caseSensitive boolean: case sensitive search.
     * @param wholeWord boolean whole word match.
     * @param regExSearch boolean: use regular expression search.
     */
    public void markOccurrences(String findString, boolean caseSensitive,
            boolean wholeWord, boolean regExSearch) {
        // An empty search string clears earlier marks instead of searching.
        if (findString.length() == 0) {
            removeOccurrences();
            return;
        }

        Map<Annotation, Position> annotationMap= new HashMap<Annotation, Position>();

        try {
            FindReplaceDocumentAdapter adapter= new FindReplaceDocumentAdapter(getDocument());
            int offset= 0;
            IRegion find;
            // Each search starts at the end of the previous match. The loop stops at the document
            // end or when nothing more is found.
            while (offset < getDocument().getLength() && (find = adapter.find(offset, findString, true, caseSensitive, wholeWord, regExSearch)) != null) {
                offset= find.getOffset() + find.getLength();
                String message= getDocument().get(find.getOffset(), find.getLength());
                String ANNOTATION_TYPE= "org.eclipse.jdt.ui.occurrences";//$NON-NLS-1$
                // The matched text becomes the annotation message. For a regular expression or
                // case-insensitive search, it can differ from findString.
                Annotation annotation= new Annotation(ANNOTATION_TYPE, false, message);
                Position position= new Position(find.getOffset(), find.getLength());
                annotationMap.put(annotation, position);
            }
        } catch (BadLocationException x) {
            // Should not happen
            throw new RuntimeException(x);
        }

        // Old marks are replaced by the new ones in one step. The new keys are then kept for the
        // next replacement or removal.
        replaceAnnotations(getAnnotationModel(), fOccurrenceAnnotations, annotationMap);
        fOccurrenceAnnotations= annotationMap.keySet().toArray(new Annotation[annotationMap.keySet().size()]);
    }

    /**
     * Removes all found occurrences.
     */
    public void removeOccurrences() {
        // Removes the current marks and adds none.
        replaceAnnotations(getAnnotationModel(), fOccurrenceAnnotations, null);
        fOccurrenceAnnotations= null;
    }

    /**
     * Holds the model's lock object while replacing. Models with IAnnotationModelExtension replace
     * in one call; others remove the old marks first, then add the new ones one by one.
     */
    private void replaceAnnotations(final IAnnotationModel annotationModel, final Annotation[] existingAnnotations, Map<Annotation, Position> annotationMap) {
        synchronized (getLockObject(annotationModel)) {
            if (annotationModel instanceof IAnnotationModelExtension) {
                ((IAnnotationModelExtension) annotationModel).replaceAnnotations(existingAnnotations, annotationMap);
            } else {
                if (existingAnnotations != null) {
                    for (int i= 0; i < existingAnnotations.length; i++) {
                        annotationModel.removeAnnotation(existingAnnotations[i]);
                    }
                }
                if (annotationMap != null) {
                    for (Map.Entry<Annotation, Position> entry : annotationMap.entrySet()) {
                        annotationModel.addAnnotation(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }

    /**
     * Falls back to the model itself as the monitor when it offers no lock object.
     */
    private Object getLockObject(Object annotationModel) {
        if (annotationModel instanceof ISynchronizable) {
            return ((ISynchronizable) annotationModel).getLockObject();
        }
        return annotationModel;
    }
}
