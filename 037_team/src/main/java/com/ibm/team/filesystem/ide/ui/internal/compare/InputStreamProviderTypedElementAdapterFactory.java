package com.ibm.team.filesystem.ide.ui.internal.compare;

import com.ibm.team.filesystem.rcp.ui.internal.compare.InputStreamProviderTypedElement;

import org.eclipse.compare.ISharedDocumentAdapter;
import org.eclipse.compare.SharedDocumentAdapter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * An adapter factory that provides a shared document adapter for the
 * InputStreamProviderTypedElement.
 * 
 * This allows such elements to serve as input to a structure
 * merge viewer that obtains document providers from a shared document
 * adapter. 
 */
public class InputStreamProviderTypedElementAdapterFactory implements IAdapterFactory {

	public Object getAdapter(final Object adaptableObject, Class adapterType) {
		// Answers only ISharedDocumentAdapter requests for an InputStreamProviderTypedElement.
		// Every other type or object gets null.
		if (adapterType == ISharedDocumentAdapter.class && adaptableObject instanceof InputStreamProviderTypedElement) {
			return new SharedDocumentAdapter() {
				public IEditorInput getDocumentKey(Object element) {
					// A document key is produced only for the element this adapter was created
					// for. Any other element gets null.
					if (element == adaptableObject) {
						return new StorageEditorInputImpl((InputStreamProviderTypedElement)element);
					}
					return null;
				}
				// The content is read from a stream provider and is never written back, so
				// flushing is a no-op.
				public void flushDocument(IDocumentProvider provider,
						IEditorInput documentKey, IDocument document,
						boolean overwrite) throws CoreException {
						// nothing to flush
				}
			};
		}
		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] { ISharedDocumentAdapter.class };
	}
}
