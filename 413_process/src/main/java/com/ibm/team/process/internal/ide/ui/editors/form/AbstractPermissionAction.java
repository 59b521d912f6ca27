/*
 * Base for actions that clear the permissions held by process aspects. A subclass gathers aspects
 * with collectPermissionAspects, which walks the aspect tree depth first, and passes the list to
 * revokeAllPermissions. For each aspect that method builds and initializes a PermissionsModel,
 * revokes its permissions, and serializes the result to XML using the line delimiter of the
 * process document. It then posts the update to the UI thread through the shell's display. The
 * selection provider is kept for subclasses.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.ide.ui.ProcessAspect;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

/**
 * Base class for actions that change permissions.
 */
public abstract class AbstractPermissionAction extends Action {
    
    protected final ISelectionProvider fSelectionProvider;
    protected final Shell fShell;

    public AbstractPermissionAction(String text, ISelectionProvider selectionProvider, Shell shell) {
        super(text);
        fSelectionProvider = selectionProvider;
        fShell = shell;
    }
    
    /**
     * Every element of aspects must be an AbstractPermissionsAspect, or the cast below throws
     * ClassCastException.
     */
    protected void revokeAllPermissions(List aspects, String explanation, IProgressMonitor progressMonitor) {
        Iterator it = aspects.iterator();
        String lineDelimiter = null;
        while(it.hasNext()) {
            final AbstractPermissionsAspect permissionAspect = (AbstractPermissionsAspect)it.next();
            
            // get line delimiter used in document
            if (lineDelimiter == null) {
                // The delimiter is taken from the first aspect's document and reused for all later
                // aspects.
                lineDelimiter = getLineDelimiter(permissionAspect);
            }

            PermissionsModel model = new PermissionsModel(permissionAspect);
            model.initialize(progressMonitor);
            
            // A blank explanation is turned into null; for example "  " becomes null, so an aspect
            // is then updated only when its model has role aspects.
            explanation = (explanation != null && explanation.trim().length() == 0) ? null : explanation;
            
            // Aspects with no explanation and no role aspects are skipped, and their XML is left
            // untouched.
            if (explanation != null || model.hasRoleAspects()) {
                model.revokeAllPermisions(explanation);

                String xmlTag = permissionAspect.getXmlTag();
                XMLMemento memento = XMLMemento.createWriteRoot(xmlTag);
                model.saveState(memento);
                String xmlString = XMLUtil.asXMLString(memento, lineDelimiter);
                // This literal matches only an empty element whose tag is permissions; in that
                // case the aspect receives an empty string rather than an empty tag.
                if (xmlString.startsWith("<permissions/>")) { //$NON-NLS-1$
                    xmlString = ""; //$NON-NLS-1$
                }
                
                final String finalXmlString = xmlString;
                // asyncExec queues the update for the UI thread, so the loop finishes before any
                // update runs. The disposed check skips updates that arrive after the shell has
                // closed.
                fShell.getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        if (fShell.isDisposed()) {
                            return;
                        }
                        permissionAspect.update(finalXmlString, true);
                    }
                });
            }
        }
    }
    
    /**
     * Recursion goes into every child whatever its type, so permissions aspects nested under other
     * aspects are found too. Matches are appended in pre-order to the caller's list.
     */
    protected void collectPermissionAspects(ProcessAspect parentAspect, List permissionAspects) {
        ProcessAspect[] childAspects = parentAspect.getChildAspects();
        for (int i = 0; i < childAspects.length; i++) {
            ProcessAspect childAspect = childAspects[i];
            if (childAspect instanceof AbstractProcessAspect) {
                AbstractProcessAspect processAspect = (AbstractProcessAspect)childAspect;
                if (processAspect.isPermissionsAspect()) {
                    permissionAspects.add(childAspect);
                }
            }
            
            collectPermissionAspects(childAspect, permissionAspects);
        }
    }
    
    /**
     * Uses the process area's customization document when there is one, otherwise the process
     * specification, and returns the delimiter that document reports for its first line.
     */
    protected final String getLineDelimiter(AbstractPermissionsAspect aspect) {
        IProcessContainerWorkingCopy processContainer = aspect.getProcessContainerWorkingCopy();
        IDocument document = null;
        if (processContainer instanceof IProcessAreaWorkingCopy) {
            document = ((IProcessAreaWorkingCopy)processContainer).getProcessCustomization();
        }
        if (document == null) {
            document = processContainer.getProcessSpecification();
        }
        
        if (document != null && document.getNumberOfLines() >= 1) {
            try {
                return document.getLineDelimiter(0);
            } catch (BadLocationException e) {
            }
        }
        
        return "\n"; //$NON-NLS-1$
    }
}
