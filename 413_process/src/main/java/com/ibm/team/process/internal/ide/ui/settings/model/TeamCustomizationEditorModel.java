/*
 * Parses an editor document into a team customization model, reports parse errors to a problem
 * requestor as located problems, and notifies listeners after each parse. reconcile asks the
 * extension registry for extra schema locations, passing a callback that re-runs reconcile when
 * more become available, and then parseDocument builds a fresh ErrorForwardingEditorModel over the
 * document. During parsing, error and fatalError turn each ModelParsingException into a
 * ModelParsingProblem, which later computes its offset and length from the document and the parsed
 * element tree. The new model replaces the previous one even when parsing throws, and each
 * listener runs through SafeRunner.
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
import com.ibm.team.process.internal.common.model.customization.TeamCustomizationElement;
import com.ibm.team.process.internal.common.model.customization.TeamCustomizationModel;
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

public class TeamCustomizationEditorModel extends ProcessModelHandle {

	/**
	 * XML Schema validation code for unexpected element content; messages starting with it may be
	 * rewritten to name an unregistered namespace.
	 */
	private static final String INVALID_TYPE_ERROR_PREFIX = "cvc-complex-type.2.4.a"; //$NON-NLS-1$
	
	/**
	 * Most recently parsed model; null until the first parseDocument completes.
	 */
	private ErrorForwardingEditorModel fModel;

	private IDocument fDocument;
	private IProblemRequestor fProblemRequestor;
	private IProcessExtensionRegistry fProcessExtensionRegistry;
	/**
	 * Created lazily by the first addModelChangeListener, so notification is skipped while it is
	 * null.
	 */
	private ListenerList fModelChangeListeners;

	/**
	 * Model subclass that reports parse exceptions to the outer problem requestor before its
	 * superclass handles them.
	 */
	private final class ErrorForwardingEditorModel extends
			TeamCustomizationModel {
		private final String fLocationInformation;

		public ErrorForwardingEditorModel(String locationInformation) {
			fLocationInformation = locationInformation;
		}

		public void error(Exception x) {
			// Only ModelParsingException carries the line, column and element needed to locate a
			// problem; other exceptions go to the superclass alone.
			if (x instanceof ModelParsingException)
				handleParsingError((ModelParsingException) x);
			super.error(x);
		}

		public void fatalError(Exception x) {
			if (x instanceof ModelParsingException)
				handleParsingError((ModelParsingException) x);
			super.fatalError(x);
		}
		
		/**
		 * Warnings are not forwarded, so they never appear as problems.
		 */
		public void warning(Exception x) {
			super.warning(x);
		}

		protected ModelGenerator createModelGenerator() {
			ModelGenerator generator = new ModelGenerator(this);
			// Without location information no schema directive is set; with it the value lists the
			// team customization namespace and its bundled schema, then the registry's extra pairs
			// after a space.
			if (fLocationInformation != null) {
				StringBuffer schemaLocations = new StringBuffer(
						"http://com.ibm.team.process platform:/plugin/com.ibm.team.process.common/schema/TeamCustomization.xsd"); //$NON-NLS-1$
				schemaLocations.append(' ');
				schemaLocations.append(fLocationInformation);
				generator.setDirective(ElementBuilderDirectives.USE_SCHEMA,
						schemaLocations.toString());
			}
			// Element offsets are required by getElementForOffset and getProblemStartOffset to map
			// errors onto the element tree.
			generator.setDirective(
					ElementBuilderDirectives.COMPUTE_ELEMENT_OFFSETS, Boolean.TRUE);
			return generator;
		}
	}

	private static final class ListenerRunner implements ISafeRunnable {

		private final IProcessModelChangeListener fListener;
		private final ProcessModelChangeEvent fEvent;

		public ListenerRunner(IProcessModelChangeListener listener,
				ProcessModelChangeEvent event) {
			fListener = listener;
			fEvent = event;
		}

		/**
		 * Exceptions thrown by a listener are swallowed so the remaining listeners still run.
		 */
		public void handleException(Throwable exception) {
		}

		public void run() throws Exception {
			if (fListener != null)
				fListener.modelChanged(fEvent);
		}
	}

	/**
	 * Offset and length are computed on first request and cached in the Integer fields, whose null
	 * means not yet computed.
	 */
	private final class ModelParsingProblem implements IProblem {
		private final ModelParsingException fException;
		private Integer fOffset;
		private Integer fLength;

		private ModelParsingProblem(ModelParsingException e) {
			fException = e;
		}

		public int getLineNumber() {
			return fException.getLineNumber() > 0 ? fException.getLineNumber() - 1 : 0; // line numbers are 0-based
		}

		public String getMessage() {
			String msg = fException.getMessage();
			if (msg != null && msg.startsWith(INVALID_TYPE_ERROR_PREFIX)) {
				msg = computeInvalidTypeErrorMessage();
			}
			return msg;
		}

		private String computeInvalidTypeErrorMessage() {
			try {
				// Finds the deepest element at the error position; the registry is queried with no
				// listener, so no re-parse is scheduled from here.
				AbstractElement element = getElementForOffset(fException.getElement(),
						getDocumentOffset(fException.getLineNumber(),
								fException.getColumnNumber()));
				if (element != null) {
					String locations = fProcessExtensionRegistry
					.computeSchemaLocationInformation(null);
					String nsURI = element.getNamespaceURI();
					if( nsURI != null && !locations.contains(element
							.getNamespaceURI()) ) {
						return NLS.bind(Messages.TeamCustomizationEditorModel_1, element
								.getNamespaceURI());
					}
				}
			} catch (BadLocationException e) {
			}
			// Reached when the position is invalid, no element is found, or the namespace appears
			// in the registered locations.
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

		/**
		 * Length runs from the problem's start offset to the error position, e.g. a line at offset
		 * 90 with column 25 gives 115, and a start of 100 gives length 15.
		 */
		public int getLength() {
			if( fLength == null ) {
				try {
					fLength = getDocumentOffset(getLineNumber(), fException
							.getColumnNumber())
							- getOffset();
				} catch (BadLocationException e) {
					ProcessIdeUIPlugin.getDefault().log(e);
					fLength = 0;
				}
			}
			return fLength;
		}

		/**
		 * Steps back over whitespace from the error position, finds where the problem begins in
		 * the element tree, then skips forward over whitespace; with no root element it falls back
		 * to the start of the error line.
		 */
		public int getOffset() {
			if (fOffset == null) {
				try {
					int offset = getProblemStartOffset(fException.getElement(),
							trimWhitespace(getDocumentOffset(getLineNumber(),
									fException.getColumnNumber()), -1));
					if( offset != -1 ) {
						offset = trimWhitespace(offset, 1);
					} else {
						offset = trimWhitespace(fDocument.getLineOffset(getLineNumber()), 1);
					}
					fOffset = offset;
				} catch (BadLocationException e) {
					ProcessIdeUIPlugin.getDefault().log(e);
					fOffset = 0;
				}
			}
			return fOffset;
		}
		
		/**
		 * Moves in the given direction while characters are whitespace; at a document boundary
		 * getChar throws and the offset reached so far is returned.
		 */
		private int trimWhitespace(int offset, int direction) {
			try {
				char c = fDocument.getChar(offset);
				while (Character.isWhitespace(c)) {
					offset += direction;
					c = fDocument.getChar(offset);
				}
			} catch (BadLocationException e) {
			}
			return offset;
		}

		/**
		 * Treats an element as the range from start inclusive to end exclusive; an end of -1 is
		 * open-ended and a start of -1 never matches.
		 */
		private boolean containsOffset(AbstractElement element, int offset) {
			if (element != null) {
				int start = element.getStartOffset();
				int end = element.getEndOffset();
				if (start != -1 && start <= offset) {
					if (end == -1 || end > offset) {
						return true;
					}
				} 
			}
			return false;
		}

		private static final int TRIM_LEADING = 1;
		private static final int TRIM_TRAILING = -1;

		/**
		 * Starts just after the element's start tag when the offset lies beyond it, then either
		 * descends into the child containing the offset or moves past each child that ends before
		 * it, e.g. tag end 40 and a child ending at 70 with offset 90 give 71.
		 */
		private int getProblemStartOffset(AbstractElement containingElement,
				int offset) {
			if (containingElement != null) {
				int startOffset;
				int startTagEnd = containingElement.getStartTagEndOffset();
				if (startTagEnd != -1 && offset > startTagEnd) {
					startOffset = startTagEnd + 1;
				} else {
					startOffset = containingElement.getStartOffset();
				}

				List childElements = containingElement.getChildElements();
				for (Iterator iterator = childElements.iterator(); iterator.hasNext();) {
					AbstractElement child = (AbstractElement) iterator.next();
					if (containsOffset(child, offset)) {
						startOffset = getProblemStartOffset(child, offset);
						break;
					}
					int endOffset = child.getEndOffset();
					if( endOffset > startOffset && offset > endOffset ) {
						startOffset = endOffset + 1; // start after the end of this element
					}
				}
				return startOffset;
			}
			return -1;
		}

	}

	public TeamCustomizationEditorModel(IDocument document,
			IProblemRequestor requestor, IProcessExtensionRegistry registry) {
		fDocument = document;
		fProblemRequestor = requestor;
		fProcessExtensionRegistry = registry;
	}

	/**
	 * Synchronized so two parses cannot interleave their beginReporting and endReporting calls on
	 * the shared requestor.
	 */
	protected synchronized void parseDocument(String locationInformation) {
		ErrorForwardingEditorModel model = new ErrorForwardingEditorModel(
				locationInformation);
		try {
			if (fProblemRequestor != null)
				fProblemRequestor.beginReporting();
			// Problems raised while initializing arrive through error and fatalError, inside the
			// reporting session opened above.
			model.initialize(fDocument);
		} finally {
			if (fProblemRequestor != null)
				fProblemRequestor.endReporting();
			// Set in finally so getRoot and listeners see the new model even if initialize throws.
			fModel = model;
			notifyModelChangeListeners(new ProcessModelChangeEvent(this));
		}
	}

	/**
	 * The registry may return location information now and call informationAvailable later, which
	 * triggers a complete re-parse; with no registry the document is parsed without a schema
	 * directive.
	 */
	public void reconcile() {
		String locationInformation = null;
		if (fProcessExtensionRegistry != null)
			locationInformation = fProcessExtensionRegistry
					.computeSchemaLocationInformation(new IProcessExtensionRegistry.SchemaLocationInformationListener() {
						public void informationAvailable() {
							reconcile(); // re-parse the model
						}
					});
		parseDocument(locationInformation);
	}

	public void initialReconcile() {
		reconcile();
	}

	private void handleParsingError(ModelParsingException e) {
		if (fProblemRequestor != null) {
			fProblemRequestor.acceptProblem(new ModelParsingProblem(e));
		}
	}

	/**
	 * Clamps the column to the line's length, e.g. a line at offset 200 with length 30 and column
	 * 45 yields 230.
	 */
	protected int getDocumentOffset(int lineNumber, int columnNumber)
			throws BadLocationException {
		int lineOffset = fDocument.getLineOffset(lineNumber);
		int maxColumnOffset = fDocument.getLineLength(lineNumber);
		int columnOffset = columnNumber > maxColumnOffset ? maxColumnOffset : columnNumber;
		return lineOffset + columnOffset;
	}

	public void addModelChangeListener(IProcessModelChangeListener listener) {
		if (fModelChangeListeners == null)
			fModelChangeListeners = new ListenerList();
		if (listener != null)
			fModelChangeListeners.add(listener);
	}

	public void removeModelChangeListener(IProcessModelChangeListener listener) {
		if (listener != null && fModelChangeListeners != null)
			fModelChangeListeners.remove(listener);
	}

	protected void notifyModelChangeListeners(ProcessModelChangeEvent event) {
		if (fModelChangeListeners == null)
			return;
		// getListeners returns an array, so listeners added or removed during notification do not
		// disturb this loop.
		Object[] listeners = fModelChangeListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			IProcessModelChangeListener listener = (IProcessModelChangeListener) listeners[i];
			SafeRunner.run(new ListenerRunner(listener, event));
		}
	}

	public AbstractElement getElementForOffset(int offset) {
		return getElementForOffset(getModelRoot(), offset);
	}

	/**
	 * Returns the deepest element containing the offset, taking the first matching child; because
	 * start must be strictly less than offset, an offset exactly at an element's start does not
	 * match it.
	 */
	protected AbstractElement getElementForOffset(
			AbstractElement containingElement, int offset) {
		if (containingElement != null) {
			int start = containingElement.getStartOffset();
			if (start != -1 && start < offset) {
				int end = containingElement.getEndOffset();
				if (end == -1 || end > offset) {
					List childElements = containingElement.getChildElements();
					for (Iterator iter = childElements.iterator(); iter.hasNext();) {
						AbstractElement child = (AbstractElement) iter.next();
						AbstractElement childContainer = getElementForOffset(
								child, offset);
						if (childContainer != null)
							return childContainer;
					}
					return containingElement;
				}
			}
		}
		return null;
	}

	public TeamCustomizationModel getTeamCustomizationModel() {
		return fModel;
	}
	
	public AbstractModel getModel() {
		return getTeamCustomizationModel();
	}

	public TeamCustomizationElement getRoot() {
		return fModel != null ? fModel.getRoot() : null;
	}

	public AbstractElement getModelRoot() {
		return getRoot();
	}

	/**
	 * Disposes only the current model; the document and requestor are left as they are.
	 */
	public void dispose() {
		if( fModel != null ) {
			fModel.dispose();
		}
	}

	public IDocument getDocument() {
		return fDocument;
	}

	/**
	 * Takes effect for the next parse, since parseDocument reads the field on each call.
	 */
	public void setProblemRequestor(IProblemRequestor problemRequestor) {
		fProblemRequestor = problemRequestor;
	}
}
