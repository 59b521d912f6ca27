/*
 * Keeps a parsed process-state model for the process-state document of a process definition
 * working copy and tells listeners when it is rebuilt. reconcile parses the current document into
 * a fresh ErrorForwardingModel and brackets the parse with beginReporting and endReporting on the
 * problem requestor. Parse errors from the model become ModelParsingProblem objects, which map the
 * parser's line and column onto a document range. After each reconcile, even one that throws, the
 * new model replaces the old one and each registered listener runs through SafeRunner.
 * getElementForOffset walks the model's element tree to find the innermost element around a
 * document offset.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessStateModelHandle;
import com.ibm.team.process.internal.client.InternalProcessClient;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractModel;
import com.ibm.team.process.internal.common.model.ElementBuilderDirectives;
import com.ibm.team.process.internal.common.model.ModelGenerator;
import com.ibm.team.process.internal.common.model.ModelParsingException;
import com.ibm.team.process.internal.common.model.state.ProcessStateModel;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class ProcessStateModelHandle extends ProcessModelHandle implements IProcessStateModelHandle {
	
	/**
	 * A parse model that also forwards parse errors and fatal errors to the handle's problem
	 * requestor; warnings only get the inherited handling.
	 */
	final class ErrorForwardingModel extends ProcessStateModel {
		
		public void error(Exception x) {
			if (x instanceof ModelParsingException) {
				handleParsingError((ModelParsingException)x);
			}
			super.error(x);
		}
		
		public void fatalError(Exception x) {
			if (x instanceof ModelParsingException) {
				handleParsingError((ModelParsingException)x);
			}
			super.fatalError(x);
		}
		
		public void warning(Exception x) {
			super.warning(x);
		}
		
		private void handleParsingError(ModelParsingException e) {
			if (fProblemRequestor != null) {
				fProblemRequestor.acceptProblem(new ModelParsingProblem(e, ProcessStateModelHandle.this.getDocument()));
			}
		}

		/**
		 * The generator validates against the process-state schema and records element offsets,
		 * which ModelParsingProblem and getElementForOffset rely on.
		 */
		protected ModelGenerator createModelGenerator() {
			ModelGenerator generator =  new ModelGenerator(this);
			generator.setDirective(ElementBuilderDirectives.USE_SCHEMA, "http://com.ibm.team.process platform:/plugin/com.ibm.team.process.common/schema/ProcessState.xsd"); //$NON-NLS-1$
			generator.setDirective(ElementBuilderDirectives.COMPUTE_ELEMENT_OFFSETS, Boolean.TRUE);
			return generator;
		}
		
	}
	
	/**
	 * The problem for one parse error; its offset and length are computed from the document on
	 * first request and then cached.
	 */
	private static final class ModelParsingProblem implements IProblem {
		
		private final ModelParsingException fException;
		private final IDocument fDocument;
		/**
		 * These stay null until first computed.
		 */
		private Integer fOffset;
		private Integer fLength;
		
		// the directions for adjusting an offset when trimming
		// whitespace
		private final static int TRIM_LEADING = 1;
		private final static int TRIM_TRAILING = -1;

		private ModelParsingProblem(ModelParsingException e, IDocument document) {
			fException = e;
			fDocument = document;
		}

		public int getLineNumber() {
			return fException.getLineNumber() > 0 ? fException.getLineNumber() -1 : 0;
		}

		public String getMessage() {
			return fException.getMessage();
		}

		public String getUnmodifiedMessage() {
			return fException.getMessage();
		}

		public boolean isError() {
			return true;
		}

		public boolean isWarning() {
			return false;
		}

		public int getLength() {
			if (fLength == null) {
				try {
					// The range runs from the problem start to the reported error position; for
					// example, a start of 120 and an error position of 135 give a length of 15.
					fLength = getDocumentOffset(getLineNumber(), fException.getColumnNumber()) - getOffset();
				} catch (BadLocationException e) {
					InternalProcessClient.log(e);
					fLength = 0;
				}
			}
			return fLength;
		}

		public int getOffset() {
			if (fOffset == null) {
				try {
					// The error position is first stepped back over whitespace, then the start is
					// searched for within the element the exception names; with no element, the
					// start falls back to the first non-whitespace character of the error line.
					int offset = getProblemStartOffset(fException.getElement(), trimWhitespace(getDocumentOffset(getLineNumber(), fException.getColumnNumber()), TRIM_TRAILING));
					if (offset != -1) {
						offset = trimWhitespace(offset, TRIM_LEADING);
					} else if (fDocument != null) {
						offset = trimWhitespace(fDocument.getLineOffset(getLineNumber()), TRIM_LEADING);
					}
					fOffset = offset;
				} catch (BadLocationException e) {
					InternalProcessClient.log(e);
					fOffset = 0;
				}
			}
			return fOffset;
		}

		private int trimWhitespace(int offset, int direction) {
			try {
				// Without a document the offset is returned unchanged.
				if (fDocument != null) {
					char c = fDocument.getChar(offset);
					while (Character.isWhitespace(c)) {
						offset = offset += direction;
						c = fDocument.getChar(offset);
					}
					return offset;
				}
			} catch (BadLocationException e) {
			}	
			return offset;
		}

		private boolean containsOffset(AbstractElement element, int offset) {
			if (element != null) {
				int start = element.getStartOffset();
				int end = element.getEndOffset();
				// An end of -1 means the element's end is unknown, so the element is treated as
				// extending past any offset.
				if (start != -1 && start <= offset && (end == -1 || end > offset)) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * The start is found after the start tag, or after the last child that ends before the
		 * offset, or recursively inside a child that contains the offset. Example: a start tag
		 * ending at 40 and a child spanning 41 to 60, with offset 75, give 61.
		 */
		private int getProblemStartOffset(AbstractElement containingElement, int offset) {
			if (containingElement != null) {
				int startOffset;
				int startTagEnd = containingElement.getStartTagEndOffset();
				if (startTagEnd != -1 && offset > startTagEnd) {
					startOffset = startTagEnd + 1;
				} else {
					startOffset = containingElement.getStartOffset();
				}
				List childElements = containingElement.getChildElements();	
				AbstractElement child;
				for (Iterator i = childElements.iterator(); i.hasNext();) {
					child = (AbstractElement)i.next();
					if (containsOffset(child, offset)) {
						startOffset = getProblemStartOffset(child, offset);
						break;
					}
					int endOffset = child.getEndOffset(); 
					if (endOffset > startOffset && offset > endOffset) {
						startOffset = endOffset + 1;
					}
				}
				return startOffset;
			}
			// -1 tells getOffset that no element was given.
			return -1;
		}

		private int getDocumentOffset(int lineNumber, int columnNumber) throws BadLocationException {
			if (fDocument != null) {
				int lineOffset = fDocument.getLineOffset(lineNumber);
				int maxColumnOffset = fDocument.getLineLength(lineNumber);
				// Columns past the end of the line are clamped to the line length; for example,
				// column 30 on a 12-character line gives the line offset plus 12.
				int columnOffset = columnNumber > maxColumnOffset ? maxColumnOffset : columnNumber;
				return lineOffset + columnOffset;
			}
			return -1;
		}
		
	}
	
	/**
	 * Wraps one listener call for SafeRunner, so an exception from one listener does not stop the
	 * others from being notified.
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
	
	ErrorForwardingModel fModel;
	IProcessDefinitionWorkingCopy fProcessDefinitionWorkingCopy;
	IProblemRequestor fProblemRequestor;
	/**
	 * A copy-on-write list lets listeners be added or removed while a notification iterates over
	 * it.
	 */
	CopyOnWriteArrayList fModelChangeListeners = new CopyOnWriteArrayList();
	
	public ProcessStateModelHandle(IProcessDefinitionWorkingCopy processDefinitionWorkingCopy) {
		super();
		fProcessDefinitionWorkingCopy = processDefinitionWorkingCopy;
	}

	public ProcessStateModel resolve(boolean reconcile) {
		// A model is parsed on first use even when reconcile is false; after that, calls reuse it
		// unless asked to reconcile.
		if (reconcile || fModel == null) {
			reconcile();
		}
		return fModel;
	}

	public void setProblemRequestor(IProblemRequestor problemRequestor) {
		fProblemRequestor = problemRequestor;
	}

	public void reconcile() {
		// Each call builds a new model instead of refreshing the old one.
		ErrorForwardingModel model = new ErrorForwardingModel();
		try {
			if (fProblemRequestor != null) {
				fProblemRequestor.beginReporting();
			}
			IDocument document = getDocument();
			// With no document the model is left uninitialized but still replaces the old one.
			if (document != null) {
				model.initialize(document);
			}
		} finally {
			if (fProblemRequestor != null) {
				fProblemRequestor.endReporting();
			}
			fModel = model;
			notifyModelChangeListeners(new ProcessModelChangeEvent(this));
		}
	}

	public void initialReconcile() {
		reconcile();
	}

	public IDocument getDocument() {
		return fProcessDefinitionWorkingCopy.getProcessState();
	}

	public AbstractModel getModel() {
		return fModel;
	}
	
	public ProcessStateModel getProcessStateModel() {
		return fModel;
	}
	
	public AbstractElement getModelRoot() {
		if (fModel != null) {
			return fModel.getRoot();
		} else {
			return null;
		}
	}

	private void notifyModelChangeListeners(ProcessModelChangeEvent event) {
		Iterator i = fModelChangeListeners.iterator();
		while (i.hasNext()) {
			IProcessModelChangeListener listener = (IProcessModelChangeListener) i.next();
			SafeRunner.run(new ListenerRunner(listener, event));
		}
	}

	public void addModelChangeListener(IProcessModelChangeListener listener) {
		if (listener != null) {
			fModelChangeListeners.addIfAbsent(listener);
		}
	}

	public void removeModelChangeListener(IProcessModelChangeListener listener) {
		if (listener != null) {
			fModelChangeListeners.remove(listener);
		}
	}
	
	protected AbstractElement getElementForOffset(AbstractElement containingElement, int offset) {
		if (containingElement != null) {
			int start = containingElement.getStartOffset();
			// The test start < offset is strict, so an offset exactly at an element's start
			// belongs to the enclosing element, not to this one.
			if (start != -1 && start < offset) {
				int end = containingElement.getEndOffset();
				if (end == -1 || end > offset) {
					List childElements = containingElement.getChildElements();	
					AbstractElement childContainer;
					for (Iterator iter = childElements.iterator(); iter.hasNext();) {
						AbstractElement child = (AbstractElement) iter.next();
						// Children are searched first so the deepest element containing the offset
						// wins; among children, the first match in order is taken.
						childContainer = getElementForOffset(child, offset);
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
	
	public AbstractElement getElementForOffset(int offset) {
		// Returns null when no model has been built yet or when the offset lies outside the root.
		return getElementForOffset(getModelRoot(), offset);
	}
	
}
