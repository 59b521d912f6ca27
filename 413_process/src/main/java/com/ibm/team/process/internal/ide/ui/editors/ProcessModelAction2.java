/*
 * Provides a base JFace action for a tree of development lines and iterations, plus helpers for
 * editing the process specification XML. A listener on the viewer turns each selection's tree
 * paths into an IProcessItem array and passes it to selectedItemsChanged, which subclasses
 * override to set the enabled state. findOrCreateConfiguration makes sure configuration elements
 * exist for a development line and its iteration path, inserting indented XML text where needed.
 * After each insertion it reconciles the editor model, so the following lookup sees the new
 * elements.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineConfiguration;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationConfiguration;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.common.ProcessModelUtilities;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.util.DisplayHelper;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MalformedTreeException;

public class ProcessModelAction2 extends Action {
	
	/**
	 * Forwards every viewer selection change to selectedItemsChanged, which is the single place
	 * subclasses decide whether the action is enabled.
	 */
	private class SelectionChangedListener implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent event) {
			ProcessModelAction2.this.selectedItemsChanged(extractItems(event.getSelection()));			
		}
	}
	private final TreeViewer fViewer;
	private final IIterationStructureWorkingCopyProvider fWorkingCopyProvider;

	/**
	 * Default content for an empty process specification document
	 */
	private static final String PROCESS_SPECIFICATION_ELEMENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<process-specification xmlns=\"http://com.ibm.team.process\">\n\t<team-configuration>\n\t</team-configuration>\n</process-specification>"; //$NON-NLS-1$

	public ProcessModelAction2(String text, TreeViewer viewer, IIterationStructureWorkingCopyProvider workingCopyProvider) {
		super(text);
		fViewer = viewer;
		fWorkingCopyProvider = workingCopyProvider;
		// Stays disabled until the first selection event reaches selectedItemsChanged.
		setEnabled(false);
		fViewer.addSelectionChangedListener(new SelectionChangedListener());
	}

	protected Shell getShell() {
		return fViewer.getControl().getShell();
	}
	
	protected void selectAndReveal(IProcessItem item) {
		fViewer.setSelection(new StructuredSelection(item));
		fViewer.reveal(item);
	}
	
	protected IProcessItem[] getSelectedItems() {
		return extractItems(fViewer.getSelection());
	}
	
	/**
	 * Returns null when zero or several process items are selected.
	 */
	protected IProcessItem getSelectedItem() {
		IProcessItem[] elements = extractItems(fViewer.getSelection());
		if (elements.length == 1)
			return elements[0];
		return null;
	}

	private IProcessItem[] extractItems(ISelection selection) {
		// A non-tree or empty selection gives an empty array rather than null.
		if (selection instanceof ITreeSelection && !selection.isEmpty()) {
			ITreeSelection treeSelection = (ITreeSelection)selection;
			TreePath[] paths = treeSelection.getPaths();
			ArrayList items = new ArrayList(paths.length);
			for (int i = 0; i < paths.length; i++) {
				TreePath path = paths[i];
				// The last path segment is the selected element. Segments that are not
				// IProcessItem are dropped, so the array can hold fewer entries than there are
				// paths.
				Object segment = path.getLastSegment();
				if (segment instanceof IProcessItem)
					items.add(segment);
			}
			return (IProcessItem[])items.toArray(new IProcessItem[items.size()]);
		}
		return new IProcessItem[0];
	}

	/**
	 * Re-runs the enablement logic against the current selection when no selection event will
	 * fire, such as after the action itself changes the model.
	 */
	protected final void forceSelectedItemChangeNotification() {
		Control control = fViewer.getControl();
		DisplayHelper.updateControl(control, new Runnable() {
			public void run() {
				selectedItemsChanged(getSelectedItems());
			}
		});
	}

	protected final void setImageFile(String fileName) {
		setImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor(fileName));
	}

	protected final void setDisabledImageFile(String fileName) {
		setDisabledImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor(fileName));
	}

	/**
	 * Default rule: enabled for exactly one selected process item of any kind.
	 */
	protected void selectedItemsChanged(IProcessItem[] elements) {
		setEnabled(elements.length == 1);
	}
	
    protected IIterationStructureWorkingCopy getWorkingCopy() {
		return fWorkingCopyProvider.getWorkingCopy();
	}

    protected IIterationStructureWorkingCopyProvider getWorkingCopyProvider() {
		return fWorkingCopyProvider;
	}

	/**
     * Find the process model configuration element for the given item
     * 
     * @param editorModel the <code>ProcessSpecificationEditorModel</code>
     * @param item
     *            an <code>IDevelopmentLine</code> or an <code>IIteration</code>
     * @return the process model configuration element for the given item or
     *         <code>null</code> if not found
     */
    protected final AbstractElement findConfiguration(ProcessSpecificationEditorModel editorModel, IProcessItem item) {
    	// Returns null when the editor model has no parsed settings model.
    	ProcessSpecificationModel settingsModel = editorModel.getProcessSettingsModel();
    	if (settingsModel != null)
    		return ProcessModelUtilities.findConfiguration(settingsModel, item, getWorkingCopy());
    	return null;
    }
	
    /**
     * Find the process source model configuration element for the given item.
     * Creates the configuration if it does not currently exist.
     * 
     * @param editorModel the <code>ProcessSpecificationEditorModel</code>
     * @param target
     *            an <code>IDevelopmentLine</code> or an <code>IIteration</code>
     * @return the source model configuration element for the given item or
     *         <code>null</code> if not found
     * @throws BadLocationException if a problem occurs creating the configuration
     */
    protected final AbstractElement findOrCreateConfiguration(ProcessSpecificationEditorModel editorModel, IProcessItem target) throws BadLocationException {
		// A development line gets a null path, so only its line element is ensured. Items of other
		// types create nothing and are only looked up.
		if (target instanceof IDevelopmentLine) {
			// check if development line configuration element exists and create new one if not
			ensureConfigurationExists(editorModel, (IDevelopmentLine)target, null);
		} else if (target instanceof IIteration) {
			// check if iteration configuration element exists and create new one if not
			IIteration iteration = (IIteration)target;
			// The iteration path is consumed by the helpers below, which remove entries from the
			// front as they descend.
			ensureConfigurationExists(editorModel, 
					getWorkingCopy().getDevelopmentLine(iteration), 
					ProcessModelUtilities.computeIterationPath(iteration, getWorkingCopy()));
		}
		return findConfiguration(editorModel, target);
	}
    
    private void ensureConfigurationExists(ProcessSpecificationEditorModel editorModel, IDevelopmentLine developmentLine, List iterationPath) throws BadLocationException {
		// check if development line configuration element exists
		ProcessSpecificationModel model = (ProcessSpecificationModel) editorModel.getModel();
        String developmentLineId = developmentLine.getId();
        IDevelopmentLineConfiguration developmentLineConfiguration = ProcessModelUtilities
                .findDevelopmentLineConfiguration(model, developmentLineId);
        // A missing line element is created together with the whole iteration path in one
        // insertion, then reconciled so later lookups find it.
        if (developmentLineConfiguration == null) {
			// create dev line configuration
			createDevelopmentLineConfiguration(editorModel.getDocument(), developmentLineId, iterationPath);
			editorModel.reconcile();
        } else {
        	// ensure iteration path exists
        	ensureConfigurationExists(editorModel, (AbstractElement) developmentLineConfiguration, developmentLineConfiguration.getIterations(), iterationPath);
        }
	}
	
    private void ensureConfigurationExists(	ProcessSpecificationEditorModel editorModel,
    										AbstractElement containerElement,
											IIterationConfiguration[] iterationConfigurations, 
											List iterationPath) throws BadLocationException {
		if (iterationPath == null || iterationPath.isEmpty())
			return; // path is end of process hierarchy path
		IIteration iteration = (IIteration)iterationPath.get(0);
		if (iterationConfigurations != null && iterationConfigurations.length > 0) {
			for (int i = 0; i < iterationConfigurations.length; i++) {
				IIterationConfiguration iterationConfiguration = iterationConfigurations[i];
				// check if current iteration in path is the next one in the list
				if (iteration.getId().equals(iterationConfiguration.getId())) {
					iterationPath.remove(0);
					ensureConfigurationExists(editorModel, 
												(AbstractElement)iterationConfiguration, 
												iterationConfiguration.getChildIterations(), 
												iterationPath);
					return;
				}
			}
		}
		// if we got here the next iteration in the path doesn't exist so we create it
		createIterationConfiguration(editorModel, containerElement, iterationPath);
		editorModel.reconcile();
	}

	/**
	 * Inserts before the first closing team-configuration tag. If there is none, it wraps a new
	 * team-configuration before the closing process-specification tag. If neither tag is found,
	 * nothing is inserted.
	 */
	private void createDevelopmentLineConfiguration(IDocument document, String developmentLineId, List iterationPath) throws BadLocationException {
    	// create dev line configuration
		String documentContents = document.get();
		// 1st check if anything exists
		if (documentContents == null || documentContents.trim().length() == 0) {
			// start from an empty process specification
			document.set(PROCESS_SPECIFICATION_ELEMENT);
		}
		Pattern pattern = Pattern.compile("(</team-configuration>)"); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(document.get());
		if (matcher.find()) {
			// The new text goes in front of the closing tag and takes its indent from that tag's
			// line.
			int offset = matcher.start(1);
			String delimiter = TextUtilities.getDefaultLineDelimiter(document);
			String currentLineIndent = computeLineIndent(document, offset);
			StringBuffer buffer = new StringBuffer();
			// NLS.bind fills the {0} placeholder from createElementStart with the development line
			// id.
			buffer.append(NLS.bind(createElementStart("development-line", currentLineIndent, delimiter, true), developmentLineId)); //$NON-NLS-1$
			insertIterationConfiguration(buffer, iterationPath, incrementLineIndent(currentLineIndent), delimiter);
			buffer.append(createElementEnd("development-line", currentLineIndent, delimiter)); //$NON-NLS-1$
			InsertEdit insertEdit = new InsertEdit(offset, buffer.toString());
			insertEdit.apply(document);
		} else {
			// no team configuration yet; insert one before the end of the process specification
			pattern = Pattern.compile("(</process-specification>)"); //$NON-NLS-1$
			matcher = pattern.matcher(document.get());
			if (matcher.find()) {
				int offset = matcher.start(1);
				String delimiter = TextUtilities.getDefaultLineDelimiter(document);
				String currentLineIndent = computeLineIndent(document, offset);
				StringBuffer buffer = new StringBuffer();
				buffer.append(createElementStart("team-configuration", currentLineIndent, delimiter, false)); //$NON-NLS-1$
				buffer.append(NLS.bind(createElementStart("development-line", incrementLineIndent(currentLineIndent), delimiter, true), developmentLineId)); //$NON-NLS-1$
				// The iteration chain starts two levels below the closing tag's indent, inside
				// both the new team-configuration and development-line elements.
				insertIterationConfiguration(buffer, iterationPath, incrementLineIndent(incrementLineIndent(currentLineIndent)), delimiter);
				buffer.append(createElementEnd("development-line", incrementLineIndent(currentLineIndent), delimiter)); //$NON-NLS-1$
				buffer.append(createElementEnd("team-configuration", currentLineIndent, delimiter)); //$NON-NLS-1$
				InsertEdit insertEdit = new InsertEdit(offset, buffer.toString());
				insertEdit.apply(document);
			}
		}
	}

	/**
	 * Starts with one tab because the insertion point already has the parent's indent, and ends
	 * with the line break and one deeper indent, ready for a child or the closing tag. For
	 * example, indent "\t\t" gives "\t<iteration id=\"{0}\">", a line break, then three tabs.
	 */
	private String createElementStart(String elementType, String currentLineIndent, String delimiter, boolean addId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\t<").append(elementType); //$NON-NLS-1$
		if (addId)
			buffer.append(" ").append("id").append("=\"{0}\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buffer.append(">").append(delimiter).append(currentLineIndent).append("\t"); //$NON-NLS-1$ //$NON-NLS-2$
		return buffer.toString();
	}
	
	/**
	 * Ends with a line break and the given indent, so the text that followed the insertion point,
	 * usually the container's closing tag, keeps its original indent.
	 */
	private String createElementEnd(String elementType, String currentLineIndent, String delimiter) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("</").append(elementType).append(">").append(delimiter).append(currentLineIndent); //$NON-NLS-1$ //$NON-NLS-2$
		return buffer.toString();
	}

	/**
	 * Removes the head of the path and writes it, then recurses so that each later iteration is
	 * nested inside the one before it.
	 */
	private void insertIterationConfiguration(
			StringBuffer buffer, 
			List iterationPath, 
			String currentLineIndent, 
			String delimiter) {
		if (iterationPath == null || iterationPath.isEmpty())
			return; // path is end of process hierarchy path
		IIteration iteration = (IIteration)iterationPath.remove(0);
		buffer.append(NLS.bind(createElementStart("iteration", currentLineIndent, delimiter, true), iteration.getId())); //$NON-NLS-1$
		insertIterationConfiguration(buffer, iterationPath, incrementLineIndent(currentLineIndent), delimiter);
		buffer.append(createElementEnd("iteration", currentLineIndent, delimiter)); //$NON-NLS-1$		
	}

	private String incrementLineIndent(String currentLineIndent) {
		return new StringBuilder("\t").append(currentLineIndent).toString(); //$NON-NLS-1$
	}

	private void createIterationConfiguration(	ProcessSpecificationEditorModel editorModel,
												AbstractElement containerElement,
												List iterationPath) throws MalformedTreeException, BadLocationException {
		// Returns with no edit once the path is used up.
		if (iterationPath == null || iterationPath.isEmpty())
			return; // path is end of process hierarchy path
		IDocument document = editorModel.getDocument();
		// The new element goes in front of the container's end tag and so becomes its last child.
		int offset = computeEndTagStartOffset(document, containerElement);
		String delimiter = TextUtilities.getDefaultLineDelimiter(document);
		String currentLineIndent = computeLineIndent(document, offset);
		StringBuffer buffer = new StringBuffer();
		IIteration iteration = (IIteration)iterationPath.remove(0);
		buffer.append(NLS.bind(createElementStart("iteration", currentLineIndent, delimiter, true), iteration.getId())); //$NON-NLS-1$
		insertIterationConfiguration(buffer, iterationPath, incrementLineIndent(currentLineIndent), delimiter);
		buffer.append(createElementEnd("iteration", currentLineIndent, delimiter)); //$NON-NLS-1$
		InsertEdit insertEdit = new InsertEdit(offset, buffer.toString());
		insertEdit.apply(document);
	}

	/**
	 * Scans back from the container's last character to the '<' of its end tag. If the scan leaves
	 * the document, it falls back to just after the start tag.
	 */
	private int computeEndTagStartOffset(IDocument document, AbstractElement containerElement) {
		try {
			int offset = containerElement.getEndOffset() - 1;
			char currentCharacter = document.getChar(offset);
			while (currentCharacter != '<') {
				currentCharacter = document.getChar(--offset);
			}
			return offset;
		} catch (BadLocationException e) {
			// fall back to just after the start tag
		}
		return containerElement.getStartTagEndOffset() + 1;
	}

	/**
	 * Returns the whitespace between the line start and the offset, or "" if that text holds
	 * anything else. For example, "\t\t</x>" at the '<' gives "\t\t", and "<a></x>" gives "".
	 */
	private String computeLineIndent(
			IDocument document, 
			int offset)
			throws BadLocationException {
		int startOfLine = document.getLineOffset(document.getLineOfOffset(offset));
		String currentIndent = document.get(startOfLine, offset - startOfLine);
		if (currentIndent.trim().length() != 0) {
			currentIndent = "";  //$NON-NLS-1$
		}
		return currentIndent;
	}

	/**
	 * Walks back over every character, not only whitespace, until the one before is '>'. For
	 * "<a>", a line break, then "\t<b/>", starting at "<b" it stops just after "<a>". If the
	 * document start is reached, it returns the offset reached so far.
	 */
	protected final int eatPrecedingWhitespace(IDocument document, int offset) {
		try {
			char c = document.getChar(offset - 1);
			while (c != '>') {
				offset--;
				c = document.getChar(offset - 1);
			}
			return offset;
		} catch (BadLocationException e) {
			// ignore
		}
		return offset;
	}

	/**
	 * True as soon as any element is archived; an empty array gives false.
	 */
	protected final boolean isArchived(IProcessItem[] elements) {
		for (int i = 0; i < elements.length; i++) {
			if (isArchived(elements[i]))
				return true;
		}
		return false;
	}

	private boolean isArchived(IProcessItem iProcessItem) {
		if (iProcessItem instanceof IDevelopmentLine)
			return ((IDevelopmentLine)iProcessItem).isArchived();
		if (iProcessItem instanceof IIteration)
			return ((IIteration)iProcessItem).isArchived();
		// Items that are neither development lines nor iterations are never treated as archived.
		return false;
	}
}
