/*
 * Supplies Eclipse text-editor documents, annotation models and snippet models for translator
 * elements so that an Ant snippet can be shown and checked in a viewer. Through the
 * AbstractDocumentProvider connect cycle, createElementInfo builds a document from the
 * translator's snippet text and partitions it into XML tag, comment, CDATA and DTD regions. It
 * pairs that document with an AntSnippetAnnotationModel and, for translator elements, attaches an
 * AntSnippetClientModel that reports problems into that annotation model. getModel and
 * getAnnotationModel read these back from the stored info. disposeElementInfo detaches the snippet
 * model under the document lock before the base class handles the rest, and saving writes nothing
 * back.
 */
package com.ibm.team.enterprise.systemdefinition.ui.viewers;

import com.ibm.team.enterprise.systemdefinition.common.model.ISnippetProblemCollector;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.ui.IAntSnippetClientModel;

import org.eclipse.ant.internal.ui.editor.text.AntEditorPartitionScanner;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ISynchronizable;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;

/**
 * Document provider for Ant snippets.
 */
public class AntSnippetDocumentProvider extends AbstractDocumentProvider {
	
	
	/**
	 * Element info that also carries the snippet model and the translator it was built for. While
	 * a translator is set, equals delegates to it, so the info compares equal to its own element;
	 * hashCode follows the same rule to keep the two consistent.
	 */
	protected class AntSnippetInfo extends AbstractDocumentProvider.ElementInfo {

		IAntSnippetClientModel fAntModel;
		ITranslator fTranslator;

		public AntSnippetInfo(IDocument document, IAnnotationModel model) {
			super(document, model);
		}
		
		public boolean equals(Object o) {
			if (fTranslator != null) {
				return fTranslator.equals(o);
			}
			return super.equals(o);
		}
		
		public int hashCode() {
			if (fTranslator != null) {
				return fTranslator.hashCode();
			}
			return super.hashCode();
		}
	}

	/**
	 * <Code>ANT_SNIPPET_PARTITIONING</code> is the id for the Xml document partitioning.
	 */
	public final static String ANT_SNIPPET_PARTITIONING = "com.ibm.team.enterprise.systemdefinition.antSnippetPartitioning";

	/** The configured document partitioner type ids */
	public static final String[] CONTENT_TYPES = new String[] {
			"__xml_tag", "__xml_comment", "__xml_cdata", "__xml_dtd", IDocument.DEFAULT_CONTENT_TYPE};
	

	/**
	 * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#createDocument(java.lang.Object)
	 */
	
	public IDocument createDocument(Object element) throws CoreException {
		// A new, detached document is made on every call, so a caller comparing it with a document
		// already shown always gets a distinct instance.
		IDocument doc = new Document();
		
		
		if(element instanceof ITranslator) {
			ITranslator tl = (ITranslator)element;
			doc.set(tl.getAntSnippet());		
		}
		// otherwise the document stays empty
		
		IDocumentPartitioner partitioner = createDocumentPartitioner();
		// The partitioner is registered under ANT_SNIPPET_PARTITIONING instead of as the default
		// partitioning, because that is the name the viewer and its configuration ask for; connect
		// comes after registration so partitions are computed over the text already set.
		if (doc instanceof IDocumentExtension3) {
			IDocumentExtension3 extension3 = (IDocumentExtension3) doc;
			extension3.setDocumentPartitioner(ANT_SNIPPET_PARTITIONING, partitioner);
		} else {
			doc.setDocumentPartitioner(partitioner);
		}
		partitioner.connect(doc);
		return doc;
		
	}
	
	
	/**
	 * Scans for the four XML partition types; text outside them falls into the default content
	 * type, which is why CONTENT_TYPES lists five entries.
	 */
	private IDocumentPartitioner createDocumentPartitioner() {
		return new FastPartitioner(
			new AntEditorPartitionScanner(), 
				new String[] {
					"__xml_tag",
					"__xml_comment",
					"__xml_cdata",
					"__xml_dtd"});
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#createAnnotationModel(java.lang.Object)
	 */
	protected IAnnotationModel createAnnotationModel(Object element) {	
		// Each element gets its own annotation model; createElementInfo uses it as the problem
		// collector when it implements ISnippetProblemCollector, so the snippet model reports
		// parse problems into it.
		return new AntSnippetAnnotationModel();
	}

	/**
	 * Does nothing; snippets are not saved through this provider.
	 * 
	 * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#doSaveDocument(org.eclipse.core.runtime.IProgressMonitor, java.lang.Object, org.eclipse.jface.text.IDocument, boolean)
	 */
	protected void doSaveDocument(IProgressMonitor monitor, Object element,
			IDocument document, boolean overwrite) throws CoreException {

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#getOperationRunner(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IRunnableContext getOperationRunner(IProgressMonitor monitor) {
		return null;
	}

	/**
	 * Returns the snippet model connected to the given element, or <code>null</code> if none.
	 */
	public IAntSnippetClientModel getModel(Object element) {
		// Returns null when the element is not connected, and also for a connected element that is
		// not a translator, because createElementInfo attaches a snippet model only to translator
		// elements.
		ElementInfo info = getElementInfo(element);
		if (info instanceof AntSnippetInfo) {
			AntSnippetInfo xmlInfo = (AntSnippetInfo) info;
			return xmlInfo.fAntModel;
		}
		
		return null;
	}

	/**
	 * Returns the annotation model connected to the given element, or <code>null</code> if none.
	 */
	public IAnnotationModel getAnnotationModel(Object element) {
		ElementInfo info = getElementInfo(element);
		if (info instanceof AntSnippetInfo) {
			AntSnippetInfo xmlInfo = (AntSnippetInfo) info;
			return xmlInfo.fModel;
		}
		
		return null;
	}
	
	/**
	 * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#createElementInfo(java.lang.Object)
	 */
	protected ElementInfo createElementInfo(Object element) throws CoreException {
		// Delegates with no document, so a fresh one is built from the element by createDocument.
		return createElementInfo(element, null);
	}
	
	/**
	 * Creates the element info, attaching a snippet model for translator elements.
	 */
	protected ElementInfo createElementInfo(Object element, IDocument document) throws CoreException {
		
		AntSnippetInfo snippetInfo = null;
		if(document != null){
			snippetInfo = new AntSnippetInfo(document,createAnnotationModel(element));
		} else {
			snippetInfo = new AntSnippetInfo(createDocument(element), createAnnotationModel(element));
		}
			
		if (snippetInfo != null && 
				snippetInfo instanceof AntSnippetInfo) {
			// Only translator elements get a snippet model and a stored translator; other elements
			// keep a plain info whose equals and hashCode fall back to the base class.
			if (element instanceof ITranslator) {
				IAnnotationModel aModel = ((AntSnippetInfo)snippetInfo).fModel;
				if (aModel == null) {
					aModel = new AntSnippetAnnotationModel();
					snippetInfo.fModel = aModel;
				}
				
				ISnippetProblemCollector collector = null;
				if(aModel instanceof ISnippetProblemCollector){
					collector = (ISnippetProblemCollector)aModel;
				} 
			
				// The model ends up with two document listeners, one added by its constructor and
				// one by install, both marking it dirty so the next reconcile re-parses; with a
				// null collector, parse errors are not reported anywhere.
				IAntSnippetClientModel model = new AntSnippetClientModel(snippetInfo.fDocument, collector);
				model.install();
				((AntSnippetInfo)snippetInfo).fAntModel = model;
				((AntSnippetInfo)snippetInfo).fTranslator = (ITranslator) element; 
			}
			return snippetInfo;
		}
		
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#disposeElementInfo(java.lang.Object, org.eclipse.ui.texteditor.AbstractDocumentProvider.ElementInfo)
	 */
	protected void disposeElementInfo(Object element, ElementInfo info) {
		if (info instanceof AntSnippetInfo) {
			AntSnippetInfo snippetInfo = (AntSnippetInfo) info;
			if (snippetInfo.fAntModel != null) {
				// The lock chosen here is the document's lock when the document is synchronizable,
				// else the model itself, which matches the lock the client model takes in
				// reconcile; a synchronizable document that returns no lock leads to disposal
				// without any lock.
				IDocument doc = snippetInfo.fDocument;
				Object lock= null;
				if (doc instanceof ISynchronizable) {
					lock= ((ISynchronizable) doc).getLockObject();
				} else {
					lock= snippetInfo.fAntModel;
				}
				if (lock == null) {
					snippetInfo.fAntModel.dispose();
					snippetInfo.fAntModel = null;
				} else {
					synchronized (lock) {
						snippetInfo.fAntModel.dispose();
						snippetInfo.fAntModel = null;
					}
				}
			}
		}
		super.disposeElementInfo(element, info);
	}
	
	/**
	 * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#getElementInfo(java.lang.Object)
	 */
	public ElementInfo getElementInfo(Object element) {		
		// Overridden as public so AntSnippetViewer can read the info's document after connecting a
		// translator.
		return super.getElementInfo(element);
	}
}
