/*
 * Presents a sync rule's definition as editable text for an Eclipse text editor. createDocument
 * and updateDocument fill a document by exporting the rule's definition into a string, and
 * commitDocument imports the document text back into the same rule. doSaveDocument commits the
 * text and then has the editor input persist the rule. Elements that are not a SyncRuleEditorInput
 * get no document and are reported read-only.
 */
package com.ibm.team.interop.ide.ui.internal.editors;

import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;

public class SyncRuleDocumentProvider extends AbstractDocumentProvider {

	protected IAnnotationModel createAnnotationModel(Object element) throws CoreException {
		// No annotation model is supplied, so the editor shows no markers for this document.
		return null;
	}

	protected IDocument createDocument(Object element) throws CoreException {
		if (!(element instanceof SyncRuleEditorInput)) {
			return null;
		}

		Document doc = new Document();
		// Fills the new document through the same path used for later refreshes, so both produce
		// identical text.
		updateDocument(element, doc);
		return doc;
	}

	public void updateDocument(Object element, IDocument document) throws CoreException {
		if (!(element instanceof SyncRuleEditorInput)) {
			return;
		}

		try {
			SyncRuleEditorInput input = (SyncRuleEditorInput) element;
			final ISyncRule syncRule = input.getSyncRule();

			final StringWriter writer = new StringWriter();
			syncRule.exportDefinition(writer);
			String text = writer.toString();
			// Rewrites each self-closing element whose name is only word characters into an
			// explicit pair, e.g. "<rules/>" becomes "<rules></rules>"; elements with attributes,
			// such as "<a x='1'/>", are left unchanged.
			text = text.replaceAll("<(\\w+)/>", "<$1></$1>");
			document.set(text);
		} catch (TeamRepositoryException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.interop.ide.ui",
					Messages.SyncRuleDocumentProvider_ERROR_CREATING_DOCUMENT, e));
		}
	}

	public void commitDocument(Object element, IDocument document) throws CoreException {
		if (!(element instanceof SyncRuleEditorInput)) {
			return;
		}

		final SyncRuleEditorInput input = (SyncRuleEditorInput) element;
		final ISyncRule syncRule = input.getSyncRule();

		final StringReader reader = new StringReader(document.get());
		try {
			// Replaces the rule's definition with the whole current text; import errors surface as
			// CoreException to the save or page switch.
			syncRule.importDefinition(reader);
		} catch (TeamRepositoryException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.interop.ide.ui", Messages.SyncRuleDocumentProvider_ERROR_UPDATING_SYNC_RULE, e));
		}
	}

	public boolean isModifiable(Object element) {
		return element instanceof SyncRuleEditorInput;
	}

	public boolean isReadOnly(Object element) {
		return !isModifiable(element);
	}

	protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite)
			throws CoreException {
		if (!(element instanceof SyncRuleEditorInput)) {
			return;
		}

		final SyncRuleEditorInput input = (SyncRuleEditorInput) element;
		// Commit must come first so the persisted rule holds the edited text, not the last
		// exported state.
		commitDocument(element, document);
		input.saveSyncRule(monitor);	
	}

	protected IRunnableContext getOperationRunner(IProgressMonitor monitor) {
		return new IRunnableContext() {
			public void run(final boolean fork, final boolean cancelable, final IRunnableWithProgress runnable)
					throws InvocationTargetException, InterruptedException {
				// Runs the runnable directly in the calling thread, ignoring fork and cancelable
				// and passing a monitor that reports nothing.
				runnable.run(new NullProgressMonitor());
			}
		};
	}
	
}
