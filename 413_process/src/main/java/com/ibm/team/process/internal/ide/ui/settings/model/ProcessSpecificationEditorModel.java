/*
 * Keeps a parsed process specification model in step with an editor document and reports parse
 * problems back to the editor. Each reconcile asks the extension registry for schema locations,
 * then parseDocument builds a fresh ErrorForwardingEditorModel over the document. Its error
 * callbacks wrap ModelParsingException values as ModelParsingProblem objects for the problem
 * requestor, between beginReporting and endReporting. After each parse the new model replaces the
 * old one and registered change listeners are notified. ModelParsingProblem and the offset lookups
 * map parser line and column positions onto document offsets and the element tree.
 */
package com.ibm.team.process.internal.ide.ui.settings.model;

import com.ibm.team.process.internal.client.workingcopies.IProblem;
import com.ibm.team.process.internal.client.workingcopies.IProblemRequestor;
import com.ibm.team.process.internal.client.workingcopies.IProcessModelChangeListener;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelChangeEvent;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractModel;
import com.ibm.team.process.internal.common.model.ElementBuilderDirectives;
import com.ibm.team.process.internal.common.model.ModelGenerator;
import com.ibm.team.process.internal.common.model.ModelParsingException;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.extension.IProcessExtensionRegistry;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.osgi.util.NLS;

public class ProcessSpecificationEditorModel extends ProcessModelHandle {
	
	/**
	 * Parser messages starting with this prefix are rewritten by ModelParsingProblem.getMessage
	 * into a message naming the unknown namespace, when one can be found.
	 */
	private static final String INVALID_TYPE_ERROR_PREFIX= "cvc-complex-type.2.4.a"; //$NON-NLS-1$

	/**
	 * Specification model whose error and fatal error callbacks also hand ModelParsingException
	 * values to the outer handleParsingError, so parse errors reach the problem requestor while
	 * parsing runs.
	 */
	private final class ErrorForwardingEditorModel extends ProcessSpecificationModel {
		
		/**
		 * Extra schema location text from the extension registry; null means the generator gets no
		 * schema directive at all.
		 */
		private final String fLocationInformation;

		public ErrorForwardingEditorModel(String locationInformation) {
			fLocationInformation= locationInformation;
		}
			
		@Override
		public void error(Exception x) {
			if (x instanceof ModelParsingException) {
				handleParsingError((ModelParsingException) x);
			}
			super.error(x);
		}

		@Override
		public void fatalError(Exception x) {
			if (x instanceof ModelParsingException) {
				handleParsingError((ModelParsingException) x);
			}
			super.fatalError(x);
		}

		/**
		 * Warnings are passed on unchanged and never reach the problem requestor.
		 */
		@Override
		public void warning(Exception x) {
			super.warning(x);
		}
		
		/**
		 * Builds the generator used by initialize. The built-in specification schema is joined
		 * with the registry's locations, separated by a space, only when location text exists.
		 * Element offsets are requested in every case, because problem offsets and
		 * getElementForOffset read start, end and start tag end offsets from the parsed elements.
		 */
		protected ModelGenerator createModelGenerator() {
			ModelGenerator generator= new ModelGenerator(this);
			if (fLocationInformation != null) {
				StringBuffer schemaLocations = new StringBuffer("http://com.ibm.team.process platform:/plugin/com.ibm.team.process.common/schema/ProcessSpecification.xsd");  //$NON-NLS-1$
				schemaLocations.append(' ');
				schemaLocations.append(fLocationInformation);
				generator.setDirective(ElementBuilderDirectives.USE_SCHEMA, schemaLocations.toString());
			}
			generator.setDirective(ElementBuilderDirectives.COMPUTE_ELEMENT_OFFSETS, Boolean.TRUE);
			return generator;
		}	
	}

	/**
	 * Wraps one listener call so SafeRunner can run it, so a listener that throws does not stop
	 * the remaining listeners from being notified.
	 */
	private static final class ListenerRunner implements ISafeRunnable {
		private final IProcessModelChangeListener fListener;
		private final ProcessModelChangeEvent fEvent;

		public ListenerRunner(IProcessModelChangeListener listener, ProcessModelChangeEvent event) {
			fListener = listener;
			fEvent = event;
		}
	
		public void handleException(Throwable exception) {
		
		}

		public void run() throws Exception {
			if (fListener != null) {
				fListener.modelChanged(fEvent);
			}
		}
	}
	
	/**
	 * Problem built from one ModelParsingException. It is always an error. Its offset and length
	 * are computed from the document on first request and cached in the Integer fields, where null
	 * means not yet computed.
	 */
	private final class ModelParsingProblem implements IProblem { 
		private final ModelParsingException fException;
		private Integer fOffset;
		private Integer fLength;

		private static final int TRIM_LEADING= 1;
		private static final int TRIM_TRAILING= -1;

		private ModelParsingProblem(ModelParsingException e) {
			fException = e;
		}
	
		public int getLineNumber() {
			return fException.getLineNumber() > 0 ? fException.getLineNumber() - 1 : 0;
		}
	
		@Override
		public String getMessage() {
			String msg= fException.getMessage();
			if (msg != null && msg.startsWith(INVALID_TYPE_ERROR_PREFIX)) {
				msg= computeInvalidTypeErrorMessage();
			}
			return msg;
		}

		/**
		 * Finds the innermost parsed element at the reported position. If that element's namespace
		 * URI does not occur in the registry's schema location text, it returns the bound Messages
		 * text naming that namespace. A position the document rejects, or no matching element,
		 * falls back to the raw parser message.
		 */
		private String computeInvalidTypeErrorMessage() {
			try {
				AbstractElement element= getElementForOffset(fException.getElement(), getDocumentOffset(fException.getLineNumber(), fException.getColumnNumber()));
				if (element != null) {
					String locations= fProcessExtensionRegistry.computeSchemaLocationInformation(null);
					String nsURI= element.getNamespaceURI();
					if (nsURI != null && !locations.contains(element.getNamespaceURI())) {
						// namespace for the element is not among the known schema locations
						return NLS.bind(Messages.ProcessSpecificationEditorModel_1, element.getNamespaceURI());
					}
				}
			} catch (BadLocationException e) {
				// silently ignored
			}
			return fException.getMessage();
		}
	
		public String getUnmodifiedMessage() {
			return fException.getMessage();
		}
	
		@Override
		public boolean isError() {
			return true;
		}
	
		@Override
		public boolean isWarning() {
			return false;
		}
	
		@Override
		public int getLength() {
			if (fLength == null) {
				try {
					// Length runs from the trimmed start offset to the reported column, clamped to
					// its line. With a start of 120 and a reported position of 135 the length is
					// 15. A position the document rejects is logged and gives length 0.
					fLength= getDocumentOffset(getLineNumber(), fException.getColumnNumber()) - getOffset();
				} catch (BadLocationException e) {
					ProcessIdeUIPlugin.getDefault().log(e);
					fLength= Integer.valueOf(0);
				}
			}
			return fLength;
		}
	
		@Override
		public int getOffset() {
			if (fOffset == null) {
				try {
					// Steps back over whitespace before the reported position, then looks for
					// where the problem starts inside the element carried by the exception.
					int offset= getProblemStartOffset(
							fException.getElement(), 
							trimWhitespace(getDocumentOffset(getLineNumber(), fException.getColumnNumber()), TRIM_TRAILING));
					if (offset != -1) {
						// trim the offset to point to the begin of the containing element
						offset= trimWhitespace(offset, TRIM_LEADING);
					} else {
						// With no element to search, the problem starts at the first
						// non-whitespace character of its line.
						offset= trimWhitespace(fDocument.getLineOffset(getLineNumber()), TRIM_LEADING);
					}
					fOffset= Integer.valueOf(offset);
				} catch (BadLocationException e) {
					ProcessIdeUIPlugin.getDefault().log(e);
					// A position outside the document is logged and the offset becomes 0, which is
					// then cached like any other value.
					fOffset= Integer.valueOf(0);
				}
			}
			return fOffset;
		}

		/**
		 * Moves from offset by direction, one forward or one back, until the character there is
		 * not whitespace, and returns where it stopped.
		 */
		private int trimWhitespace(int offset, int direction) {
			try {
				char c= fDocument.getChar(offset);
				while (Character.isWhitespace(c)) {
					offset+= direction;
					c= fDocument.getChar(offset);
				}
				return offset;
			} catch (BadLocationException e) {
				// do not trim
			}
			return offset;
		}	

		/**
		 * Start is inclusive and end exclusive. An end of -1 counts as open ended, while a start
		 * of -1 means the element has no offsets and contains nothing.
		 */
		private boolean containsOffset(AbstractElement element, int offset) {
			if (element != null) {
				int start= element.getStartOffset();
				int end= element.getEndOffset();
				if (start != -1 && start <= offset && (end == -1 || end > offset)) { 
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Returns where the text leading to the problem begins. That is just after the start tag
		 * when the offset lies past it, or the element start otherwise, then moved past each child
		 * that ends before the offset. A child containing the offset takes over the search.
		 * Example: a start tag ending at 40, one child ending at 60 and offset 75 give 61. Returns
		 * -1 only for a null element.
		 */
		private int getProblemStartOffset(AbstractElement containingElement, int offset) {
			if (containingElement != null) {
				int startTagEnd= containingElement.getStartTagEndOffset();
				int startOffset;
				if (startTagEnd != -1 && offset > startTagEnd) {
					startOffset= startTagEnd + 1;
				} else {
					startOffset= containingElement.getStartOffset();
				}
				List childElements= containingElement.getChildElements();
				for (Iterator iterator = childElements.iterator(); iterator.hasNext();) {
					AbstractElement child = (AbstractElement) iterator.next();
					if (containsOffset(child, offset)) {
						return getProblemStartOffset(child, offset);
					} else {
						int endOffset= child.getEndOffset();
						// Only a child ending after the current start can move it, so children are
						// walked in document order.
						if (endOffset > startOffset && offset > endOffset) {
							startOffset= endOffset + 1;
						}
					}
				}
				return startOffset;
			}
			return -1;
		}
	}

	/**
	 * Document being edited; every offset computed here refers to it.
	 */
	private IDocument fDocument;
	private IProblemRequestor fProblemRequestor;
	private IProcessExtensionRegistry fProcessExtensionRegistry;
	/**
	 * Latest parsed model, replaced after each parse even when parsing threw; null until the first
	 * parse.
	 */
	private ErrorForwardingEditorModel fModel;
	/**
	 * Created on the first add, so removal and notification do nothing before that.
	 */
	private ListenerList fModelChangeListeners;


	public ProcessSpecificationEditorModel(IDocument document, IProblemRequestor requestor, IProcessExtensionRegistry registry) {
		fDocument= document;
		fProblemRequestor= requestor;
		fProcessExtensionRegistry= registry;
	}
	
	/**
	 * Synchronized so overlapping reconciles, including the one the registry starts later, parse
	 * one at a time. The finally block ends reporting, installs the new model and notifies
	 * listeners even when initialize throws, so a set requestor always gets endReporting after
	 * beginReporting.
	 */
	protected synchronized void parseDocument(String locationInformation) {
		ProcessSpecificationEditorModel.ErrorForwardingEditorModel model= new ErrorForwardingEditorModel(locationInformation);
		try {
			if (fProblemRequestor != null) {
				fProblemRequestor.beginReporting();
			}
			model.initialize(fDocument);
		} finally {
			if (fProblemRequestor != null) {
				fProblemRequestor.endReporting();
			}
			fModel= model;
			notifyModelChangeListeners(new ProcessModelChangeEvent(this));
		}
	}
	
	@Override
	public void reconcile() {
		String locationInformation= null;
		if (fProcessExtensionRegistry != null) {
			// The listener makes the registry start another full reconcile once its information is
			// available, so the document is parsed again. The value returned now, or null without
			// a registry, is used for this parse.
			locationInformation= fProcessExtensionRegistry.computeSchemaLocationInformation(new IProcessExtensionRegistry.SchemaLocationInformationListener() {
				@Override
				public void informationAvailable() {
					ProcessSpecificationEditorModel.this.reconcile();
				}
			});
		}
		parseDocument(locationInformation);
	}
	
	@Override
	public void initialReconcile() {
		reconcile();
	}
	
	private void handleParsingError(ModelParsingException e) {
		if (fProblemRequestor != null) {
			fProblemRequestor.acceptProblem(new ModelParsingProblem(e));
		}
	}
	
	/*
	 * Translates the given line number, column number to the offset in the
	 * document.
	 */
	protected int getDocumentOffset(int lineNumber, int columnNumber) throws BadLocationException {
		int lineOffset = fDocument.getLineOffset(lineNumber);
		int maxColumnOffset = fDocument.getLineLength(lineNumber);
		// A column beyond the line is clamped to the line length: line offset 100, length 20 and
		// column 35 give 120. A line outside the document throws BadLocationException.
		int columnOffset = columnNumber > maxColumnOffset ? maxColumnOffset : columnNumber;
		return lineOffset + columnOffset;
	}
	
	@Override
	public void addModelChangeListener(IProcessModelChangeListener listener) {
		if (fModelChangeListeners == null) {
			fModelChangeListeners = new ListenerList();
		}
		if (listener != null) {
			fModelChangeListeners.add(listener);
		}
	}
	
	@Override
	public void removeModelChangeListener(IProcessModelChangeListener listener) {
		if (listener != null && fModelChangeListeners != null) {
			fModelChangeListeners.remove(listener);
		}
	}
	
	protected void notifyModelChangeListeners(ProcessModelChangeEvent event) {
		if (fModelChangeListeners != null) {
			// Listeners are copied to an array first, so adding or removing listeners during
			// notification does not affect this round.
			Object[] listeners= fModelChangeListeners.getListeners();
			for (int i= 0; i < listeners.length; ++i) {
				IProcessModelChangeListener listener = (IProcessModelChangeListener) listeners[i];
				SafeRunner.run(new ListenerRunner(listener, event));
			}
		}
	} 
	
	@Override
	public AbstractElement getElementForOffset(int offset) {
		return getElementForOffset(getModelRoot(), offset);
	}
	
	/**
	 * Returns the deepest element whose start is strictly before offset and whose end, if known,
	 * lies after it. Children are tried in order and the first match wins. An offset at or before
	 * the root's start, at or past its end, or a null root gives null.
	 */
	protected AbstractElement getElementForOffset(AbstractElement containingElement, int offset) {
		if (containingElement != null) {
			int start= containingElement.getStartOffset();
			if (start != -1 && start < offset) {
				int end= containingElement.getEndOffset();
				if (end == -1 || end > offset) { 
					List childElements= containingElement.getChildElements();
					for (Iterator iter = childElements.iterator(); iter.hasNext();) {
						AbstractElement child = (AbstractElement) iter.next();
						AbstractElement childContainer= getElementForOffset(child, offset);
						if (childContainer != null) {
							return childContainer;
						}
					}
					return containingElement;
				}
			}
		}
		return null;
	}
	
	/**
	 * Null until the first parse has finished.
	 */
	public ProcessSpecificationModel getProcessSettingsModel() {
		return fModel;
	}

	@Override
	public AbstractModel getModel() {
		return getProcessSettingsModel();
	}

	public ProcessSpecificationElement getRoot() {
		if (fModel != null) {
			return fModel.getRoot();
		}
		return null;
	}
	
	@Override
	public AbstractElement getModelRoot() {
		return getRoot();
	}

	/**
	 * Nothing happens before the first parse; only the current model is disposed.
	 */
	public void dispose() {
		if (fModel != null) {
			fModel.dispose();
		}
	}

	@Override
	public IDocument getDocument() {
		return fDocument;
	}

	/**
	 * Takes effect from the next parse on; problems from earlier parses are not sent again.
	 */
	public void setProblemRequestor(IProblemRequestor problemRequestor) {
		fProblemRequestor= problemRequestor;
	}
}
