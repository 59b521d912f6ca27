/*
 * Backs tree-viewer actions that edit a process XML source document, both state and specification,
 * through the model handles from the model provider. Each viewer selection change is reduced to
 * the selected AbstractElements, and by default the action is enabled only for a single one.
 * Attribute helpers scan an element's start tag in the IDocument and return ReplaceEdit or
 * InsertEdit objects without applying them. The find-or-create helpers address nested
 * timeline/iteration elements by a path of attribute values, insert any missing ones as indented
 * XML straight into the document, and call reconcile so the element tree matches the new text
 * before it is searched again.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLineState;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.client.workingcopies.ProcessStateModelHandle;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationElement;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

public class ProcessSourceAction extends Action {

    /**
     * Source of selections and of the shell; the selection listener is registered on it once, in
     * the constructor.
     */
    private final TreeViewer fViewer;
    /**
     * Supplies the specification and state models whose documents the helpers edit.
     */
    private final IProcessModelProvider fModelProvider;

    /**
     * Seed text for an empty state document; new timelines are inserted just before its closing
     * process-state tag.
     */
    private static final String PROCESS_STATE_ELEMENT_PATTERN =
    	"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + //$NON-NLS-1$
    	"<process-state xmlns=\"http://com.ibm.team.process\">\n" + //$NON-NLS-1$
    	"</process-state>"; //$NON-NLS-1$

    /**
     * Seed text for an empty specification document; it holds an empty team-configuration so the
     * search for its end tag always finds an insertion point.
     */
    private static final String PROCESS_SPECIFICATION_ELEMENT_PATTERN =
    	"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + //$NON-NLS-1$
    	"<process-specification xmlns=\"http://com.ibm.team.process\">\n" + //$NON-NLS-1$
    	"\t<team-configuration>\n" + //$NON-NLS-1$
    	"\t</team-configuration>\n" + //$NON-NLS-1$
    	"</process-specification>"; //$NON-NLS-1$

    private class SelectionChangedListener implements ISelectionChangedListener {

        public void selectionChanged(SelectionChangedEvent event) {
            // Re-reads the elements from the event's selection rather than the viewer, then hands
            // them to the overridable hook.
            selectedElementsChanged(extractElements(event.getSelection()));
        }
    }

    public ProcessSourceAction(String label, TreeViewer viewer, IProcessModelProvider modelProvider)
    {
        super(label);
        fViewer = viewer;
        fModelProvider = modelProvider;
        // Starts disabled until a selection change arrives, since nothing is selected yet.
        setEnabled(false);
        fViewer.addSelectionChangedListener(new SelectionChangedListener());
    }

    protected Shell getShell()
    {
        return fViewer.getControl().getShell();
    }

    protected AbstractElement[] getSelectedElements()
    {
        return extractElements(fViewer.getSelection());
    }

    /**
     * Returns null when zero or several elements are selected, not just when the selection is
     * empty.
     */
    protected AbstractElement getSelectedElement()
    {
        AbstractElement[] elements = extractElements(fViewer.getSelection());
        if (elements.length == 1)
            return elements[0];
        return null;
    }

    /**
     * Non-tree and empty selections give an empty array, never null; for each tree path only the
     * last segment is kept, and only if it is an AbstractElement, so the result can be shorter
     * than the selection.
     */
    private AbstractElement[] extractElements(ISelection s)
    {
        if (!(s instanceof ITreeSelection) || s.isEmpty())
            return new AbstractElement[0];
        ITreeSelection selection = (ITreeSelection) s;
        TreePath[] paths = selection.getPaths();
        ArrayList elements = new ArrayList(paths.length);
        for (int i = 0; i < paths.length; i++)
        {
            TreePath path = paths[i];
            Object element = path.getLastSegment();
            if (element instanceof AbstractElement)
                elements.add(element);
        }
        return (AbstractElement[]) elements.toArray(new AbstractElement[elements.size()]);
    }

	protected ProcessSpecificationEditorModel getSettingsModelHandle() {
		return fModelProvider.getProcessSettingsEditorModel();
    }

    /**
     * Returns null when the editor model or its root is absent; callers that search under it need
     * a non-null result.
     */
    protected TeamConfigurationElement getTeamConfigurationElement() {
		ProcessSpecificationEditorModel modelHandle = getSettingsModelHandle();
		if (modelHandle != null) {
			ProcessSpecificationElement root = modelHandle.getRoot();
			if (root != null) {
				return root.getTeamConfiguration();
			}
		}
		return null;
	}
	
	protected ProcessStateModelHandle getStateModelHandle() {
		return fModelProvider.getProcessStateEditorModel();
	}

    protected final void setImageFile(String imageFile)
    {
        setImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor(imageFile));
    }

    protected final void setDisabledImageFile(String imageFile)
    {
        setDisabledImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor(imageFile));
    }

    /**
     * Default rule, which subclasses may override: enabled exactly when one element is selected.
     */
    protected void selectedElementsChanged(AbstractElement[] elements)
    {
        setEnabled(elements.length == 1);
    }

    protected final TextEdit changeAttribute(IDocument document, AbstractElement element, String attribute, String newAttributeValue, boolean createAttribute)
            throws BadLocationException {
        MultiTextEdit textEdit = new MultiTextEdit();
        changeAttribute(document, element, attribute, newAttributeValue, createAttribute, textEdit);
        // Returns null rather than an empty edit, so callers can test for null to tell that the
        // document already holds the wanted value.
        if (textEdit.hasChildren())
        	return textEdit;
        return null;
    }
    
    /**
     * Changes or creates an attribute for the given element.
     * 
     * @param document
     *          the document
     * @param element
     *          the element
     * @param attribute
     *          the name of the attribute to add/change
     * @param newAttributeValue
     *          the value of the attribute
     * @param createAttribute
     *          flag indicating if the attribute should be created if cannot find one
     * @param textEdit
     *          the edit to which the text edit required to change/add the attribute
     *          is added, if the attribute is changed/added
     *          
     * @throws BadLocationException
     *          thrown if the element is a child of the given document and references illegal lines/offsets in
     *          that document
     */
    protected final void changeAttribute(IDocument document, AbstractElement element, String attribute, String newAttributeValue, boolean createAttribute, MultiTextEdit textEdit)
            throws BadLocationException {
    	// Offsets come from the parsed element and must still match the document text, or the scan
    	// below reads the wrong characters.
    	int startOffset = element.getStartOffset();
    	int endOffset = element.getEndOffset();
        
        int elementStartEndOffset = startOffset;
        // Walks forward to the first '>' after the start offset, bounded by the element's end, to
        // find where the start tag closes.
        while (elementStartEndOffset < endOffset && '>' != document.getChar(elementStartEndOffset))
            ++elementStartEndOffset;
       
        // The following conditional accounts for self-closing tags (e.g. <tag />)
        if (elementStartEndOffset > startOffset && '/' == document.getChar(elementStartEndOffset - 1))
        	--elementStartEndOffset;
        
        // The attribute name is used as a regex fragment as given; group 1 captures a quoted value
        // holding no quote, '<' or '>', so values with those characters are not matched.
        Pattern pattern = Pattern.compile(attribute + "\\s*=\\s*\"([^\"<>]*)\"", Pattern.MULTILINE); //$NON-NLS-1$
        // Matching runs only on the start tag text, so attributes of child elements are never
        // touched.
        Matcher matcher = pattern.matcher(document.get(startOffset, elementStartEndOffset - startOffset));
        // Only the first match counts; when the attribute is found, nothing is ever inserted, and
        // no edit is added if the value is already equal.
        if (matcher.find()) {
            String oldAttributeValue = matcher.group(1);
            if (!oldAttributeValue.equals(newAttributeValue)) {
                // Match positions are relative to the extracted substring, so startOffset converts
                // them to document offsets.
                int attributeValueStart = startOffset + matcher.start(1);
                int attributeValueEnd = startOffset + matcher.end(1);
                textEdit.addChild(new ReplaceEdit(attributeValueStart, attributeValueEnd - attributeValueStart, newAttributeValue));
            }
            return;
        }
        // Creation needs the flag and a non-blank value. Example: "current" and "true" on
        // <iteration id="a"/> inserts ' current="true"' at 17, giving <iteration id="a"
        // current="true"/>.
        if (createAttribute && newAttributeValue != null && newAttributeValue.trim().length() > 0) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(" "); //$NON-NLS-1$
            buffer.append(attribute);
            buffer.append("=\""); //$NON-NLS-1$
            buffer.append(newAttributeValue);
            buffer.append("\""); //$NON-NLS-1$
            textEdit.addChild(new InsertEdit(elementStartEndOffset, buffer.toString()));
        }
    }

    /**
     * Returns one unapplied ReplaceEdit that deletes the whole name="value" declaration, or null
     * when the start tag lacks it; the start tag is found as in changeAttribute.
     */
    protected final TextEdit removeAttribute(IDocument document, AbstractElement element, String attribute) throws BadLocationException {
    	int startOffset = element.getStartOffset();
    	int endOffset = element.getEndOffset();
        
        int elementStartEndOffset = startOffset;
        while (elementStartEndOffset < endOffset && '>' != document.getChar(elementStartEndOffset))
            ++elementStartEndOffset;
        // The following conditional accounts for self-closing tags (e.g. <tag />)
        if (elementStartEndOffset > startOffset && '/' == document.getChar(elementStartEndOffset - 1))
        	--elementStartEndOffset;
        
        // Unlike changeAttribute, this pattern allows '>' inside the value and captures no group,
        // because the whole match is deleted.
        Pattern pattern = Pattern.compile(attribute + "\\s*=\\s*\"[^\"<]*\"", Pattern.MULTILINE);//$NON-NLS-1$ 
        Matcher matcher = pattern.matcher(document.get(startOffset, elementStartEndOffset - startOffset));
        if (matcher.find()) {
            int attributeDeclarationStart = startOffset + matcher.start();
            int attributeDeclarationEnd = startOffset + matcher.end();
            // Also deletes one space before the name, so removing current from <a current="x">
            // leaves <a>.
            if (document.getChar(attributeDeclarationStart - 1) == ' ')
            	attributeDeclarationStart--;
            return new ReplaceEdit(attributeDeclarationStart, attributeDeclarationEnd - attributeDeclarationStart, ""); //$NON-NLS-1$
        }
        return null;
    }

    /**
     * Computes the path of the element from the root. Note that
     * the given element is included in the path and must have a non-null
     * value for the given attribute.
     * 
     * @param element the element whose path is computed
     * @param attribute the attribute whose value is found for each element in the path. May not be <code>null</code>
     * @return the attribute path
     */
    protected final IPath computeAttributePath(AbstractElement element, String attribute) {
        // Builds the path from the element upward, prepending each ancestor's attribute value.
        // Example: iteration m1 inside iteration r1 inside timeline main gives main/r1/m1.
        IPath attributePath = new Path(""); //$NON-NLS-1$
        while (element != null) {
            attributePath = new Path(element.getAttribute(attribute)).append(attributePath);
            // The walk stops after including the first IDevelopmentLineState, so elements above it
            // never contribute segments; without one it runs to the root.
            if (element instanceof IDevelopmentLineState)
            	break;
            element = element.getParentElement();
        }
        return attributePath;
    }

    /**
     * Appends the new segment to the given path and returns the resulting path.
     * 
     * @param attributePath
     *          the path
     * @param newSegment
     *          the new segment
     * @return
     *          the composite path
     */
    protected final IPath appendToAttributePath(IPath attributePath, String newSegment) {
        return attributePath.append(newSegment);
    }

    /**
     * Replaces the last segment of the given attribute path with the
     * replacement segment.
     * 
     * @param attributePath
     *          the attribute path whose last segment is replaced
     * @param replacementSegment
     *          the replacement segment
     * @return
     *          the resulting path
     */
    protected final IPath replaceLastAttributePathSegment(IPath attributePath, String replacementSegment) {
        // Paths of zero or one segment collapse to just the replacement. Example: main/r1 with r2
        // gives main/r2, and main gives r2.
        int count = attributePath.segmentCount();
        if (count > 1)
            return attributePath.removeLastSegments(1).append(replacementSegment);
        return new Path(replacementSegment);
    }
    
    /**
     * Finds the <code>AbstractElement</code> that is the descendant of <code>root</code> 
     * corresponding the given value attribute. Returns <code>null</code> if the element cannot be 
     * found.
     * 
     * @param root
     *          the root of the search
     * @param attributePath
     *          the path of the element
     * @param attribute
     *          the attribute associated with the path
     * @return
     *          the element, or <code>null</code> if it does not exist
     */
    protected final AbstractElement findElement(AbstractElement root, IPath attributePath, String attribute) {
    	// The first segment is matched against root's children, not root itself, so paths from
    	// computeAttributePath fit when root is the parent of the timeline.
    	return findElement0(root.getChildElements(), attributePath, attribute);
    }

    /**
     * Needs a path with at least one segment; it resolves the first segment in the list, then
     * recurses into the match's children with the rest, returning null at the first segment that
     * has no match.
     */
    private AbstractElement findElement0(List elements, IPath path, String attribute) {
    	AbstractElement element = findElement0(elements, path.segment(0), attribute);
    	if (path.segmentCount() == 1)
    		return element;
    	if (element != null) {
    		path = path.removeFirstSegments(1);
    		return findElement0(element.getChildElements(), path, attribute);
    	}
    	return null;
    }
   
    /**
     * Returns the first child in list order whose attribute equals the value, so with duplicates
     * the earliest wins; children lacking the attribute never match.
     */
    private AbstractElement findElement0(List elements, String attributeValue, String attribute) {
    	for (Iterator e = elements.iterator(); e.hasNext();) {
    		AbstractElement element = (AbstractElement) e.next();
    		if (attributeValue.equals(element.getAttribute(attribute)))
    			return element;
    	}
  		return null;
    }
    
    /**
     * Descends through existing elements; at the first missing segment, the whole remaining chain
     * is created in one insertion inside the last existing container.
     */
    private void ensureElementExists0(ProcessModelHandle modelHandle, AbstractElement containerElement, IPath attributePath, String attribute) throws BadLocationException {
    	if (attributePath == null || attributePath.isEmpty())
    		return;
    	AbstractElement element = findElement0(containerElement.getChildElements(), attributePath.segment(0), attribute);
    	if (element == null) {
    		createIterationElement(modelHandle.getDocument(), containerElement, attribute, attributePath);
    		// The insertion bypasses the model, so reconcile must follow before any element or
    		// offset is read again.
    		modelHandle.reconcile();
    	}
    	else
    		ensureElementExists0(modelHandle, element, attributePath.removeFirstSegments(1), attribute);
    }
    
    /**
     * Appends one iteration element per remaining segment, each nested inside the previous one and
     * indented one more tab.
     */
    private void insertIterationElement(StringBuffer insertBuffer, String attribute, IPath attributePath, String lineIndent, String lineDelimiter) {
    	if (attributePath == null || attributePath.isEmpty())
    		return;
    	String attributeValue = attributePath.segment(0);
   		// NLS.bind fills {0} with the attribute name and {1} with its value in the start tag
   		// template.
   		insertBuffer.append(NLS.bind(createElementStart("iteration", lineIndent, lineDelimiter), attribute, attributeValue)); //$NON-NLS-1$ 
   		insertIterationElement(insertBuffer, attribute, attributePath.removeFirstSegments(1), incrementLineIndent(lineIndent), lineDelimiter);
   		insertBuffer.append(createElementEnd("iteration", lineIndent, lineDelimiter)); //$NON-NLS-1$ 
    }
    
    /**
     * Inserts before the container's end tag and applies the edit to the document at once.
     * Example: indent "\t", attribute id, path a/b gives lines "\t\t<iteration id="a">",
     * "\t\t\t<iteration id="b">", "\t\t\t</iteration>", "\t\t</iteration>", then "\t" before the
     * container's end tag.
     */
    private void createIterationElement(IDocument document, AbstractElement containerElement, String attribute, IPath attributePath) throws MalformedTreeException, BadLocationException {
    	int offset = computeEndTagStartOffset(document, containerElement);
		String lineDelimiter = TextUtilities.getDefaultLineDelimiter(document);
    	String lineIndent = computeLineIndent(document, offset);
    	StringBuffer insertBuffer = new StringBuffer();
		insertBuffer.append(NLS.bind(createElementStart("iteration", lineIndent, lineDelimiter), attribute, attributePath.segment(0))); //$NON-NLS-1$ 
		insertIterationElement(insertBuffer, attribute, attributePath.removeFirstSegments(1), incrementLineIndent(lineIndent), lineDelimiter);
		insertBuffer.append(createElementEnd("iteration", lineIndent, lineDelimiter)); //$NON-NLS-1$
		InsertEdit insertEdit = new InsertEdit(offset, insertBuffer.toString());				
		insertEdit.apply(document);
    }
    
    /**
     * The leading tab indents the new tag beyond the indent that already precedes the insertion
     * point; the trailing delimiter, indent and tab place whatever follows on a new, deeper line.
     */
    private String createElementStart(String tag  , String lineIndent, String lineDelimiter) {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("\t<"); //$NON-NLS-1$
    	buffer.append(tag);
    	buffer.append(" "); //$NON-NLS-1$
    	buffer.append("{0}"); //$NON-NLS-1$
    	buffer.append("=\"{1}\""); //$NON-NLS-1$
    	buffer.append(">"); //$NON-NLS-1$
    	buffer.append(lineDelimiter);
    	buffer.append(lineIndent);
    	buffer.append("\t"); //$NON-NLS-1$
        return buffer.toString();
    }
    
    /**
     * Ends with a delimiter and the given indent, so the text that follows, such as the
     * container's own end tag, keeps its original indentation.
     */
    private String createElementEnd(String tag, String lineIndent, String lineDelimiter) {
    	StringBuffer buffer = new StringBuffer();
		buffer.append("</"); //$NON-NLS-1$
		buffer.append(tag);
		buffer.append(">"); //$NON-NLS-1$
		buffer.append(lineDelimiter);
		buffer.append(lineIndent);
        return buffer.toString();
    }
    
    private String incrementLineIndent(String lineIndent) {
    	return "\t" + lineIndent;  //$NON-NLS-1$
    }
    
    /**
     * Scans backward from the last character of the element to the nearest '<', the start of its
     * end tag; if the scan leaves the document, getChar throws and the offset just after the start
     * tag's end offset is used instead.
     */
    private int computeEndTagStartOffset(IDocument document, AbstractElement element) {
    	try {
    		int endTagStartOffset = element.getEndOffset() - 1;
    		char ch = document.getChar(endTagStartOffset);
    		while (ch != '<')
    			ch = document.getChar(--endTagStartOffset);
    		return endTagStartOffset;
    	} catch (BadLocationException e) {
    		return element.getStartTagEndOffset() + 1;
    	}
    }
    
    /**
     * The text between line start and offset is the indent only if it is all whitespace. Example:
     * "\t</team-configuration>" gives "\t", while "<a></a>" at the offset of "</a>" gives "".
     */
    private String computeLineIndent(IDocument document, int offset) throws BadLocationException {
		int lineOffset = document.getLineOffset(document.getLineOfOffset(offset));
		String indent = document.get(lineOffset, offset - lineOffset);
		if (indent.trim().length() != 0) 
			return ""; //$NON-NLS-1$
		return indent;
    }
    
    /**
     * Moves the offset back over whatever characters lie between it and the preceding '>', so it
     * lands just after that tag. Example: for "<a>  \n  <b", offset 8 becomes 3; with no '>'
     * before it, 0 is returned.
     */
    protected final int eatPrecedingWhitespace(IDocument document, int offset) {
    	try {
			char ch = document.getChar(offset - 1);
			while (ch != '>') {
				ch = document.getChar(--offset - 1);
			}
		} catch (BadLocationException e) {
		}
		return offset;
    }

    /**
     * The ensure step must run first, because findElement only sees elements present after
     * reconcile; it is given a clone of the path.
     */
    protected final AbstractElement findOrCreateStateElement(ProcessStateModelHandle modelHandle, IPath attributePath, String attribute) throws BadLocationException {
    	ensureStateElementExists0(modelHandle, (IPath)attributePath.clone(), attribute);
        return findElement(modelHandle.getModelRoot(), attributePath, attribute);
    }
    
    /**
     * The first segment names a timeline directly under the state root; if it is missing, the
     * timeline and all its iterations are created in one insertion.
     */
    private void ensureStateElementExists0(ProcessStateModelHandle modelHandle, IPath attributePath, String attribute) throws BadLocationException {
    	AbstractElement element = null;
    	AbstractElement root = modelHandle.getModelRoot();
    	if (root != null)
    		element = findElement0(root.getChildElements(), attributePath.segment(0), attribute);
    	if (element == null) {
    		createDevelopmentLineStateElement(modelHandle.getDocument(), attribute, attributePath.segment(0), attributePath.removeFirstSegments(1));
    		modelHandle.reconcile();
    	}
    	else
    		ensureElementExists0(modelHandle, element, attributePath.removeFirstSegments(1), attribute);
    }
    
    private void createDevelopmentLineStateElement(IDocument document, String attribute, String attributeValue, IPath attributePath) throws BadLocationException {
    	String documentContent = document.get();
    	// An empty or whitespace-only document is first replaced by the seed template, so the
    	// closing tag searched for below exists.
    	if (documentContent == null || documentContent.trim().length() == 0)
    		document.set(PROCESS_STATE_ELEMENT_PATTERN);
    	
    	Pattern pattern = Pattern.compile("(</process-state>)"); //$NON-NLS-1$
    	Matcher matcher = pattern.matcher(document.get());
    	
    	// Inserts before the first closing process-state tag; if there is none, nothing is
    	// inserted, and the reconcile and lookup that follow find no element.
    	if (matcher.find()) {
    		int offset = matcher.start(1);
    		String lineDelimiter = TextUtilities.getDefaultLineDelimiter(document);
    		String lineIndent = computeLineIndent(document, offset);

    		StringBuffer insertBuffer = new StringBuffer();
    		insertBuffer.append(NLS.bind(createElementStart("timeline", lineIndent, lineDelimiter), attribute, attributeValue)); //$NON-NLS-1$ 
    		insertIterationElement(insertBuffer, attribute, attributePath, incrementLineIndent(lineIndent), lineDelimiter);
    		insertBuffer.append(createElementEnd("timeline", lineIndent, lineDelimiter)); //$NON-NLS-1$

    		InsertEdit insertEdit = new InsertEdit(offset, insertBuffer.toString());				
    		insertEdit.apply(document);
    	}    	
    }
    
    /**
     * Same order as the state variant: create any missing elements, then look the path up under
     * the team configuration.
     */
    protected final AbstractElement findOrCreateSpecificationElement(IPath attributePath, String attribute) throws BadLocationException {
    	ensureSpecificationElementExists0((IPath) attributePath.clone(), attribute);
        return findElement(getTeamConfigurationElement(), attributePath, attribute);
    }
    
    /**
     * The first segment names a timeline directly under team-configuration; if it is missing, the
     * timeline and all its iterations are created.
     */
    private void ensureSpecificationElementExists0(IPath attributePath, String attribute) throws BadLocationException {
    	AbstractElement element = null;
        TeamConfigurationElement teamConfiguration = getTeamConfigurationElement();
        if (teamConfiguration != null)
        	element = findElement0(teamConfiguration.getChildElements(), attributePath.segment(0), attribute);
        ProcessSpecificationEditorModel modelHandle = getSettingsModelHandle();
    	if (element == null) {
    		createDevelopmentLineSpecificationElement(modelHandle.getDocument(), attribute, attributePath.segment(0), attributePath.removeFirstSegments(1));
    		modelHandle.reconcile();
    	}
    	else
    		ensureElementExists0(modelHandle, element, attributePath.removeFirstSegments(1), attribute);
    }
    
    private void createDevelopmentLineSpecificationElement(IDocument document, String attribute, String attributeValue, IPath attributePath) throws BadLocationException {

    	
    	String documentContent = document.get();
    	if (documentContent == null || documentContent.trim().length() == 0)
    		document.set(PROCESS_SPECIFICATION_ELEMENT_PATTERN);
    	
    	// Inserts before the first closing team-configuration tag, indented to match that line.
    	Pattern pattern = Pattern.compile("(</team-configuration>)"); //$NON-NLS-1$
    	Matcher matcher = pattern.matcher(document.get());
    	
    	if (matcher.find()) {
    		int offset = matcher.start(1);
    		String lineDelimiter = TextUtilities.getDefaultLineDelimiter(document);
    		String lineIndent = computeLineIndent(document, offset);

    		StringBuffer insertBuffer = new StringBuffer();
    		insertBuffer.append(NLS.bind(createElementStart("timeline", lineIndent, lineDelimiter), attribute, attributeValue)); //$NON-NLS-1$ 
    		insertIterationElement(insertBuffer, attribute, attributePath, incrementLineIndent(lineIndent), lineDelimiter);
    		insertBuffer.append(createElementEnd("timeline", lineIndent, lineDelimiter)); //$NON-NLS-1$

    		InsertEdit insertEdit = new InsertEdit(offset, insertBuffer.toString());				
    		insertEdit.apply(document);
    	}
    }
    
    /**
     * Collects every removal across the subtree first and applies them as one MultiTextEdit, so
     * all offsets refer to the same unchanged text.
     */
    protected void removeProjectDevelopmentLineSetting(IDocument document, AbstractElement element) throws MalformedTreeException, BadLocationException {
        MultiTextEdit textEdit = new MultiTextEdit();
        removeProjectDevelopmentLineSetting(document, element, textEdit);
        if (textEdit.getChildrenSize() > 0)
        	textEdit.apply(document);
    }
       
    
    /**
     * Recurses through the element and all its descendants, adding a removal for each one that
     * declares projectTimeline; a null element or null child list ends that branch.
     */
    protected void removeProjectDevelopmentLineSetting(IDocument document, AbstractElement element, MultiTextEdit multiTextEdit) throws BadLocationException {
		if (element == null)
			return;
    	TextEdit edit = removeAttribute(document, element, "projectTimeline"); //$NON-NLS-1$
		if (edit != null)
			multiTextEdit.addChild(edit);
		List children = element.getChildElements();
    	if (children == null)
    		return;
    	for (Iterator e = children.iterator(); e.hasNext();) {
    		removeProjectDevelopmentLineSetting(document, (AbstractElement) e.next(), multiTextEdit);
    	}
    }

    /**
     * Applies the collected edits only when at least one element needed a change.
     */
    protected void removeCurrentIterationSetting(IDocument document, AbstractElement element) throws MalformedTreeException, BadLocationException {
        MultiTextEdit textEdit = new MultiTextEdit();
        removeCurrentSetting(document, element, textEdit);
        if (textEdit.getChildrenSize() > 0)
        	textEdit.apply(document);
    }
       
    private void removeCurrentSetting(IDocument document, AbstractElement element, MultiTextEdit multiTextEdit) throws BadLocationException {
		if (element == null)
			return;
	    // Rewrites only existing current attributes, never creates them, and adds nothing where
	    // the value is already "false"; each edit is a MultiTextEdit nested into the shared one.
	    TextEdit edit = changeAttribute(document, element, "current", "false", false); //$NON-NLS-1$ //$NON-NLS-2$
		if (edit != null)
			multiTextEdit.addChild(edit);
		List children = element.getChildElements();
    	if (children == null)
    		return;
    	for (Iterator e = children.iterator(); e.hasNext();) {
    		removeCurrentSetting(document, (AbstractElement) e.next(), multiTextEdit);
    	}
    }
}
