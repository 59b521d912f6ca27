/*
 * Base class for tree-viewer actions on development lines and iterations. A listener on the viewer
 * turns each selection into an array of process items, and selectedItemsChanged updates enablement
 * from it; by default the action is enabled only when exactly one item is selected. Subclasses
 * edit the process specification through findOrCreateConfiguration. It inserts any missing
 * timeline or iteration elements as XML text, reconciles the editor model, then looks the
 * configuration up again. The same iteration path list is passed down the creation helpers, and
 * each level removes its head, so callers must hand over a list they no longer need.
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
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;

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

public abstract class ProcessIterationStructureAction extends Action {
    
    private final TreeViewer fViewer;
    private final IIterationStructureWorkingCopyProvider fWorkingCopyProvider;

    /**
     * Every selection event is converted with extractItems, so subclasses overriding
     * selectedItemsChanged see only process items, never raw selection objects.
     */
    private class SelectionChangedListener implements ISelectionChangedListener {
        @Override
        public void selectionChanged(SelectionChangedEvent event) {
            selectedItemsChanged(extractItems(event.getSelection()));
        }
    }

    public ProcessIterationStructureAction(String text, TreeViewer viewer, IIterationStructureWorkingCopyProvider wcProvider) {
        super(text);
        fViewer = viewer;
        fWorkingCopyProvider = wcProvider;
        // Starts disabled; only selection events or forceSelectedItemChangeNotification can enable
        // it.
        setEnabled(false);
        fViewer.addSelectionChangedListener(new SelectionChangedListener());
    }
    
    protected Shell getShell() {
        return fViewer.getControl().getShell();
    }
    
    protected void selectAndReveal(Object item) {
    	fViewer.setSelection(new StructuredSelection(item));
        fViewer.reveal(item);
    }
    
    protected void fullRefresh() {
    	fViewer.refresh();
    }

    protected IProcessItem[] getSelectedItems() {
    	return extractItems(fViewer.getSelection());
    }
    
    /**
     * Returns null for both an empty selection and a selection of several items.
     */
    protected IProcessItem getSelectedItem() {
    	IProcessItem[] items = extractItems(fViewer.getSelection());
    	if (items.length == 1) {
    		return items[0];
    	}
    	return null;
    }
    
    /**
     * Takes only the last segment of each tree path and drops segments that are not process items.
     * A non-tree or empty selection gives an empty array.
     */
    private IProcessItem[] extractItems(ISelection selection) {
        if (!(selection instanceof ITreeSelection) || selection.isEmpty()) {
            return new IProcessItem[0];
        }
        ITreeSelection treeSelection = (ITreeSelection) selection;
        TreePath[] paths = treeSelection.getPaths();
        ArrayList items = new ArrayList(paths.length);
        for (int i = 0; i < paths.length; i++) {
            TreePath path = paths[i];
            Object segment = path.getLastSegment();
            if (segment instanceof IProcessItem) {
                items.add(segment);
            }
        }
        return (IProcessItem[]) items.toArray(new IProcessItem[items.size()]);
    }
    /**
     * Re-runs selectedItemsChanged on the viewer's current selection through DisplayHelper, for
     * use when enablement must be recomputed without a selection event.
     */
    protected final void forceSelectedItemChangeNotification() {
    	Control control = fViewer.getControl();
    	DisplayHelper.updateControl(control, new Runnable() {
			public void run() {
		        selectedItemsChanged(getSelectedItems());
			}
    	});
    }
    
    protected final void setImageFile(String file) {
        setImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor(file));
    }

    protected final void setDisabledImageFile(String file) {
        setDisabledImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor(file));
    }
    
    /**
     * Default rule: exactly one selected item enables the action; zero or several disable it.
     */
    protected void selectedItemsChanged(IProcessItem[] items) {
        setEnabled(items.length == 1);
    }
    
    protected IIterationStructureWorkingCopy getWorkingCopy() {
    	return fWorkingCopyProvider.getWorkingCopy();
    }
    
    protected IIterationStructureWorkingCopyProvider getWorkingCopyProvider() {
    	return fWorkingCopyProvider;
    }
    
    /**
     * Reads the process settings model, while ensureConfigurationExists reads getModel. Returns
     * null when no settings model is available.
     */
    protected final AbstractElement findConfiguration(ProcessSpecificationEditorModel stm, IProcessItem item) {
    	ProcessSpecificationModel p = (ProcessSpecificationModel) stm.getProcessSettingsModel();
    	return p != null ? ProcessModelUtilities.findConfiguration(p, item, getWorkingCopy()) : null;
    }
    
    /**
     * A development line gets its timeline ensured. An iteration gets its line's timeline plus
     * every iteration element on the computed path down to it. Other item types are only looked
     * up. The lookup runs after any reconcile, so it sees the inserted text.
     */
    protected final AbstractElement findOrCreateConfiguration(ProcessSpecificationEditorModel stm, IProcessItem item) throws BadLocationException  {
        if (item instanceof IDevelopmentLine) {
            ensureConfigurationExists(stm, (IDevelopmentLine) item, null);
        } else if (item instanceof IIteration) {
            IIteration iteration = (IIteration) item;
            ensureConfigurationExists(stm, getWorkingCopy().getDevelopmentLine(iteration), ProcessModelUtilities.computeIterationPath(iteration, getWorkingCopy()));
        }
        return (findConfiguration(stm, item));
    }

    /**
     * With no timeline for the line id, the whole timeline is inserted, including nested
     * iterations for the path, with a single reconcile. Otherwise the existing iterations are
     * searched level by level.
     */
    private void ensureConfigurationExists(ProcessSpecificationEditorModel stm, IDevelopmentLine line, List iterationPath) throws BadLocationException {
        ProcessSpecificationModel model = (ProcessSpecificationModel) stm.getModel();
        IDevelopmentLineConfiguration config = ProcessModelUtilities.findDevelopmentLineConfiguration(model, line.getId());
        if (config == null) {
            createDevelopmentLineConfiguration(stm.getDocument(), line.getId(), iterationPath);
            stm.reconcile();
        } else {
            ensureConfigurationExists(stm, (AbstractElement) config, config.getIterations(), iterationPath);
        }
    }

    /**
     * Matches the path head against the configs at this level by id, removes it and descends into
     * that config's children. At the first level with no match, the rest of the path is inserted
     * under the current parent. Example: path [A, B, C] where A and its child B exist gives one
     * insertion of C under B, then one reconcile. An empty or null path does nothing.
     */
    private void ensureConfigurationExists(ProcessSpecificationEditorModel stm, AbstractElement parentConfig, IIterationConfiguration[] configs, List iterationPath) throws BadLocationException {
        if (iterationPath == null || iterationPath.isEmpty()) {
            return;
        }
        IIteration nextIteration = (IIteration) iterationPath.get(0);
        if (configs != null && configs.length > 0) {
            for (int i = 0; i < configs.length; i++) {
                IIterationConfiguration config = configs[i];
                if (nextIteration.getId().equals(config.getId())) {
                    iterationPath.remove(0);
                    ensureConfigurationExists(stm, (AbstractElement) config, config.getChildIterations(), iterationPath);
                    return;
                }
            }
        }
        createIterationConfiguration(stm, parentConfig, iterationPath);
        stm.reconcile();
    }
    

    /**
     * A blank document is first seeded with the skeleton, so the team-configuration end tag is
     * then found. The new timeline goes before the first closing team-configuration tag. Otherwise
     * a new team-configuration wrapping it goes before the process-specification end tag. If
     * neither tag exists, nothing is inserted.
     */
    private void createDevelopmentLineConfiguration(IDocument doc, String devLineId, List iterationPath) throws BadLocationException {
        String docContent = doc.get();
        if (docContent == null || docContent.trim().length() == 0) {
            doc.set(PROCESS_SPECIFICATION_ELEMENT);
        }
        Pattern pattern = Pattern.compile("(</team-configuration>)");
        Matcher matcher = pattern.matcher(doc.get());
        if (matcher.find()) {
            int offset = matcher.start(1);
            String delimiter = TextUtilities.getDefaultLineDelimiter(doc);
            String indent = computeLineIndent(doc, offset);
            StringBuffer sb = new StringBuffer();
            // NLS.bind substitutes the line id for the {0} placeholder that createElementStart
            // emits.
            sb.append(NLS.bind(createElementStart("timeline", indent, delimiter, true), devLineId)); //$NON-NLS-1$
            insertIterationConfiguration(sb, iterationPath, incrementLineIndent(indent), delimiter);
            sb.append(createElementEnd("timeline", indent, delimiter)); //$NON-NLS-1$
            InsertEdit replaceEdit = new InsertEdit(offset, sb.toString());
            replaceEdit.apply(doc);
        } else {
            // try to insert after last element since the team-configuration might not exist yet
            pattern = Pattern.compile("(</process-specification>)");
            matcher = pattern.matcher(doc.get());
            if (matcher.find()) {
                int offset = matcher.start(1);
                String delimiter = TextUtilities.getDefaultLineDelimiter(doc);
                String indent = computeLineIndent(doc, offset);
                StringBuffer sb = new StringBuffer();
                sb.append(createElementStart("team-configuration", indent, delimiter, false)); //$NON-NLS-1$
                sb.append(NLS.bind(createElementStart("timeline", incrementLineIndent(indent), delimiter, true), devLineId)); //$NON-NLS-1$
                insertIterationConfiguration(sb, iterationPath, incrementLineIndent(incrementLineIndent(indent)), delimiter);
                sb.append(createElementEnd("timeline", incrementLineIndent(indent), delimiter)); //$NON-NLS-1$
                sb.append(createElementEnd("team-configuration", indent, delimiter)); //$NON-NLS-1$
                InsertEdit replaceEdit = new InsertEdit(offset, sb.toString());
                replaceEdit.apply(doc);
            }
        }
    }

    /**
     * Inserted text starts at the existing indent of the end tag's line, so the leading tab puts
     * the new tag one level deeper. The trailing delimiter, indent and tab start the next text at
     * that same deeper level. Example with indent "\t" and the id included: "\t<timeline
     * id=\"{0}\">" + delimiter + "\t\t".
     */
    private String createElementStart(String elementPattern, String indent, String delimiter, boolean includeId) {
    	StringBuffer sb = new StringBuffer();
        sb.append("\t"); //$NON-NLS-1$
        sb.append("<"); //$NON-NLS-1$
        sb.append(elementPattern);
        if (includeId) {
        	sb.append(" "); //$NON-NLS-1$
        	sb.append("id"); //$NON-NLS-1$
        	sb.append("=\"{0}\"");       	 //$NON-NLS-1$
        }
        sb.append(">"); //$NON-NLS-1$
        sb.append(delimiter);
        sb.append(indent);
        sb.append("\t"); //$NON-NLS-1$
        return sb.toString();
	}

    /**
     * The trailing delimiter and indent put whatever follows, such as the original end tag, back
     * at the caller's level.
     */
    private String createElementEnd(String elementPattern, String indent, String delimiter) {
    	StringBuffer sb = new StringBuffer();
        sb.append("</"); //$NON-NLS-1$
        sb.append(elementPattern);
        sb.append(">"); //$NON-NLS-1$
        sb.append(delimiter);
        sb.append(indent);
        return sb.toString();
	}

	/**
	 * Writes one nested iteration element per remaining path entry, each one tab deeper, and
	 * empties the list as it goes.
	 */
	private void insertIterationConfiguration(StringBuffer sb, List iterationPath, String indent, String delimiter) {
        if (iterationPath != null && !iterationPath.isEmpty()) {
            IIteration next = (IIteration) iterationPath.remove(0);
            sb.append(NLS.bind(createElementStart("iteration", indent, delimiter, true), next.getId())); //$NON-NLS-1$
            insertIterationConfiguration(sb, iterationPath, incrementLineIndent(indent), delimiter);
            sb.append(createElementEnd("iteration", indent, delimiter)); //$NON-NLS-1$
        }
    }
    
    /**
     * Adds one tab in front of the current indent.
     */
    private String incrementLineIndent(String indent) {
		return new StringBuilder("\t").append(indent).toString(); //$NON-NLS-1$
	}

	/**
	 * Inserts the remaining path as nested iteration elements just before the parent element's end
	 * tag, using that tag's line indent. Nothing happens for an empty or null path.
	 */
	private void createIterationConfiguration(ProcessSpecificationEditorModel stm, AbstractElement parentConfig, List iterationPath) throws MalformedTreeException, BadLocationException {
        if (iterationPath != null && !iterationPath.isEmpty()) {
            IDocument doc = stm.getDocument();
            int offset = computeEndTagStartOffset(doc, parentConfig);
            String delimiter = TextUtilities.getDefaultLineDelimiter(doc);
            String indent = computeLineIndent(doc, offset);
            StringBuffer sb = new StringBuffer();
            IIteration next = (IIteration) iterationPath.remove(0);
            sb.append(NLS.bind(createElementStart("iteration", indent, delimiter, true), next.getId())); //$NON-NLS-1$
            insertIterationConfiguration(sb, iterationPath, incrementLineIndent(indent), delimiter);
            sb.append(createElementEnd("iteration", indent, delimiter)); //$NON-NLS-1$
            InsertEdit replaceEdit = new InsertEdit(offset, sb.toString());
            replaceEdit.apply(doc);
        }
    }

	/**
	 * Scans backwards from the character before the element's end offset to the nearest '<', which
	 * starts its end tag. If the scan reaches an invalid position, it falls back to one past the
	 * start tag end offset.
	 */
	private int computeEndTagStartOffset(IDocument doc, AbstractElement config) {
        try {
            int offset = config.getEndOffset() - 1;
            char c = doc.getChar(offset);
            while (c != '<') {
                --offset;
                c = doc.getChar(offset);
            }
            return offset;
        } catch (BadLocationException e) {
        }
        return config.getStartTagEndOffset() + 1;
    }
    
    /**
     * The text from line start to offset is the indent only if it is all whitespace. For
     * "\t\t</timeline>" with the offset at '<', the indent is "\t\t"; for "<a></timeline>" it is
     * "".
     */
    private String computeLineIndent(IDocument doc, int offset) throws BadLocationException {
        int lineStartOffset = doc.getLineOffset(doc.getLineOfOffset(offset));
        String indent = doc.get(lineStartOffset, offset - lineStartOffset);
        if (indent.trim().length() != 0) {
            indent = ""; //$NON-NLS-1$
        }
        return indent;
    }
    
    /**
     * Moves the offset back over any characters, not only whitespace, until the previous character
     * is '>'. If the document start is reached first, the exception stops the loop and 0 is
     * returned.
     */
    protected final int eatPrecedingWhitespace(IDocument doc, int startOffset) {
        try {
            char c = doc.getChar(startOffset - 1);
            while (c != '>') {
                --startOffset;
                c = doc.getChar(startOffset - 1);
            }
        } catch (BadLocationException e) {
        }
        return startOffset;
    }

    /**
     * True if any item is archived; an empty array gives false.
     */
    protected final boolean isArchived(IProcessItem[] items) {
    	for (int i = 0; i < items.length; i++) {
			if (isArchived(items[i])) {
				return true;
			}
		}
    	return false;
    }

    /**
     * Only development lines and iterations carry an archived flag; every other item counts as not
     * archived.
     */
    private boolean isArchived(IProcessItem item) {
        if (item instanceof IDevelopmentLine) {
            IDevelopmentLine line = (IDevelopmentLine) item;
            return line.isArchived();
        } else if (item instanceof IIteration) {
            IIteration iter = (IIteration) item;
            return iter.isArchived();
        }
        return false;
    }
    
    /**
     * Contains an empty team-configuration element, so after seeding a blank document the first
     * insertion branch of createDevelopmentLineConfiguration applies.
     */
    private static final String PROCESS_SPECIFICATION_ELEMENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<process-specification xmlns=\"http://com.ibm.team.process\">\n" + "\t<team-configuration>\n" + "\t</team-configuration>\n" + "</process-specification>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
}
