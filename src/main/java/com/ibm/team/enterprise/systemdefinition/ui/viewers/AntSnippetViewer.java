/*
 * Shows a translator's Ant snippet in a source viewer and tracks whether the snippet currently has
 * problems. setInput connects the translator to the shared AntSnippetDocumentProvider, shows the
 * document from the resulting element info and listens to that element's annotation model. Each
 * annotation model change recomputes fIsValid from the snippet annotations and notifies the
 * script-change listeners. getModel hands the provider's snippet model to the reconciling
 * strategy, and dispose disconnects the translator and releases colors and decorations.
 */
package com.ibm.team.enterprise.systemdefinition.ui.viewers;

import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.IAntSnippetClientModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelListener;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;

/**
 * Source viewer for the Ant snippet of a translator.
 */
public class AntSnippetViewer extends SourceViewer implements IAnnotationModelListener {

	/**
	 * Colors are allocated through this manager, which is tied to the parent composite and
	 * released in dispose.
	 */
	private final LocalResourceManager fResources;
	private final SourceViewerDecorationSupport fDecorationSupport;
	/**
	 * Starts false, so isScriptValid reports invalid until the first modelChanged call.
	 */
	private volatile boolean fIsValid;
	private List<AntSnippetTranslatorListener> fListeners;
	private ITranslator fTranslator;
	private AntSnippetDocumentProvider fDocProvider;
	/**
	 * Colors come from fResources, so dispose here does nothing and the colors are freed with the
	 * manager.
	 */
	private final ISharedTextColors fSharedColors = new ISharedTextColors() {
		public Color getColor(RGB rgb) {
			return fResources.createColor(rgb);
		}

		public void dispose() {
		}
	};

	
	public AntSnippetViewer(Composite parent, int styles, AntSnippetDocumentProvider docProvider) {
		// No vertical ruler is passed to the base viewer.
		super(parent, null, styles);
		this.fDocProvider = docProvider;
		fResources = new LocalResourceManager(JFaceResources.getResources(), parent);
		fDecorationSupport = new SourceViewerDecorationSupport(this, null, new DefaultMarkerAnnotationAccess(), fSharedColors);
		// Decoration support is installed with no preference store.
		fDecorationSupport.install(null);
	}

	
	/**
	 * Must match the provider's partitioning name so the viewer reads the snippet partitions.
	 */
	protected String getDocumentPartitioning() {
		return AntSnippetDocumentProvider.ANT_SNIPPET_PARTITIONING;
	}
	
	public IAntSnippetClientModel getModel() {
		if (fTranslator != null) {
			// Null until setInput has received a translator, and also null when that translator is
			// not connected to the provider.
			return fDocProvider.getModel(fTranslator);
		}
		return null;
	}

	/**
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewer#setInput(java.lang.Object)
	 */
	public void setInput(Object input){
		IDocument inputDocument = null;
		try{
			boolean docChanged = false;	
			// Null or non-translator input is ignored, and the viewer keeps its current document
			// and translator.
			if((input == null) || !(input instanceof ITranslator)){
				return;
			}
			
			fTranslator = (ITranslator)input;
			
			
			IDocument currDocument = getDocument(); 		
			// This fresh document serves only the comparison below; the one finally shown is taken
			// from the element info after connecting.
			inputDocument = fDocProvider.createDocument(fTranslator); 
			if(currDocument == null){
				docChanged = true;
			} else {
				docChanged = inputDocument != null && !inputDocument.equals(currDocument); 
			}
			
			if(docChanged) {
				//Activate the annotation painter that underlines error annotations in the text.

				IAnnotationAccess annotationAccess = new IAnnotationAccess() {
					// Every annotation is reported as the single type this painter knows, so each
					// problem gets a red squiggle whatever its severity.
					public Object getType(Annotation annotation) {
						return "error.type";
					}
					public boolean isMultiLine(Annotation annotation) {
						return true;
					}
					public boolean isTemporary(Annotation annotation) {
						return true;
					}
				};
				AnnotationPainter xmlAnnotationPainter = new AnnotationPainter(this, annotationAccess);

				xmlAnnotationPainter.addAnnotationType("error.type");
				xmlAnnotationPainter.setAnnotationTypeColor("error.type", new Color(Display.getDefault(), new RGB(255, 0, 0))); 
				xmlAnnotationPainter.addTextStyleStrategy("error.type", new AnnotationPainter.UnderlineStrategy(SWT.UNDERLINE_SQUIGGLE));
				addPainter(xmlAnnotationPainter);

				// Disconnecting first drops this viewer's previous connection, so when no other
				// connection to the translator remains, connect builds a new element info, and
				// with it a new document, annotation model and snippet model, from the current
				// snippet.
				fDocProvider.disconnect(fTranslator);
				fDocProvider.connect(fTranslator);
				Object elemInfo = fDocProvider.getElementInfo(fTranslator);
				if(elemInfo instanceof AntSnippetDocumentProvider.AntSnippetInfo){
					// The info's document is the one the snippet model listens to, so it replaces
					// the comparison document before being shown.
					inputDocument = ((AntSnippetDocumentProvider.AntSnippetInfo)elemInfo).fDocument;					
				}
				IAnnotationModel annonModel = fDocProvider.getAnnotationModel(fTranslator);
				if(annonModel != null){
					// Registering here makes modelChanged run whenever this element's annotation
					// model changes.
					annonModel.addAnnotationModelListener(this);
				}
				super.setInput(inputDocument);
			}
		} catch(CoreException e){
			Activator.log(e);
		}
	}
	
	public void modelChanged(IAnnotationModel model) {
		fIsValid = true;
		// Any snippet annotation marks the script invalid; for other model types fIsValid stays
		// true and no listener is called.
		if (model instanceof AntSnippetAnnotationModel) {
			AntSnippetAnnotationModel antModel = (AntSnippetAnnotationModel) model;
			if (!antModel.getSnippetAnnotations().isEmpty()) {
				fIsValid = false;
			}
			if(fListeners != null){
				for (Iterator<AntSnippetTranslatorListener> iter = fListeners.iterator(); iter.hasNext(); ) {
					AntSnippetTranslatorListener listener = (AntSnippetTranslatorListener) iter.next();
					listener.antSnippetChanged();
				}
				return ;
			}
			
		}
	}	
	
	/**
	 * Get the annotation model for the viewer
	 * @return viewer annotation model
	 */
	public IAnnotationModel getAnnotationModel() {
		return fDocProvider.getAnnotationModel(fTranslator);
	}

	
	/**
	 * @return <code>true</code> if current script has no outstanding problem markers
	 * 			<code>false</code> otherwise
	 */
	public boolean isScriptValid() {
		return fIsValid;
	}
	
	
	/**
	 * Adds a listener notified when the script changes; duplicates are ignored.
	 * 
	 * @param listener the listener, not <code>null</code>
	 */
	public 	void addScriptChangeListener(AntSnippetTranslatorListener listener){
		Assert.isNotNull(listener);
		
		if(fListeners == null) {
			fListeners = new ArrayList<AntSnippetTranslatorListener>();
		} 
		
		// The contains check keeps each listener once, so antSnippetChanged is called at most once
		// per listener for each change.
		if(!fListeners.contains(listener)){
			fListeners.add(listener);
		}		
	}
	
	/**
	 * Removes a script change listener.
	 * 
	 * @param listener the listener to remove
	 */
	public void removeScriptChangeListener(AntSnippetTranslatorListener listener){
		if (fListeners != null && listener != null) {
			fListeners.remove(listener);
		}
	}
	
	/**
	 * Tidy up viewer related resources
	 */
	public void dispose() {
		// Disconnect runs while fDocProvider is still set; it releases this viewer's hold on the
		// translator's element info before the fields are cleared.
		fDocProvider.disconnect(fTranslator);
		fResources.dispose();
		fDecorationSupport.dispose();
		fTranslator = null;
		fDocProvider = null;
		
		if(fListeners != null){
			fListeners.clear();
			fListeners = null;
		}
	}
	

}
