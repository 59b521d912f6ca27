/*
 * Sets up an Eclipse compare editor for one named text property: an editable left value against a
 * read-only right value and an optional common ancestor. prepareInput wraps each string as a UTF-8
 * typed element. It then runs a Differencer that builds FireChangeDiffNode instances. When OK is
 * accepted, updateResult decodes the edited left buffer into result, and cancelPressed clears it,
 * so callers read the outcome through getResult.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.compare.BufferedContent;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.IEditableContent;
import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class PropertyCompareEditorInput extends CompareEditorInput {

	private final String left;
	private final String right;
	private final String ancestor;
	private final String propertyName;
	/**
	 * Stays null until an accepted OK copies the edited left text in; cancelPressed resets it to
	 * null.
	 */
	private String result;

	/**
	 * Read-only element for the right and ancestor sides. Unlike LeftElement it does not turn null
	 * into an empty string, so prepareInput only builds it from non-null values.
	 */
	private class TextElement implements ITypedElement,
			IStreamContentAccessor, IEncodedStreamContentAccessor {
		private final String value;

		public TextElement(String value) {
			this.value = value;
		}

		public String getName() {
			return propertyName;
		}

		public Image getImage() {
			return null;
		}

		public String getType() {
			return "txt"; //$NON-NLS-1$
		}

		public InputStream getContents() throws CoreException {
			try {
				return new ByteArrayInputStream(value.getBytes(getCharset()));
			} catch (UnsupportedEncodingException e) {
				throw new CoreException(StatusUtil.newStatus(this, e));
			}
		}

		public String getCharset() {
			return PropertyCompareEditorInput.this.getCharset();
		}

	}

	/**
	 * Editable side, built on BufferedContent so that updateResult can later read the edited bytes
	 * through getContent. A null input becomes an empty string, so the left element always exists
	 * even when the property has no local value.
	 */
	private class LeftElement extends BufferedContent implements ITypedElement,
			IEncodedStreamContentAccessor, IEditableContent {

		private final String value;

		public LeftElement(String value) {
			if (value == null) {
				this.value = ""; //$NON-NLS-1$
			} else {
				this.value = value;
			}
		}

		protected InputStream createStream() throws CoreException {
			try {
				return new ByteArrayInputStream(value.getBytes(getCharset()));
			} catch (UnsupportedEncodingException e) {
				throw new CoreException(StatusUtil.newStatus(this, e));
			}
		}

		public String getCharset() {
			return PropertyCompareEditorInput.this.getCharset();
		}

		public String getName() {
			return propertyName;
		}

		public Image getImage() {
			return null;
		}

		public String getType() {
			return "txt"; //$NON-NLS-1$
		}

		public boolean isEditable() {
			return true;
		}

		public ITypedElement replace(ITypedElement dest, ITypedElement src) {
			return null;
		}
	}

	public PropertyCompareEditorInput(String propertyName, String left, String right,
			String ancestor, CompareConfiguration configuration) {
		super(configuration);
		
		this.propertyName = propertyName;
		this.left = left;
		this.right = right;
		this.ancestor = ancestor;
	}

	protected Object prepareInput(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		ITypedElement leftElement = new LeftElement(left);
		ITypedElement rightElement = null;
		if (right != null) {
			rightElement = new TextElement(right);
		}
		ITypedElement ancestorElement = null;
		if (ancestor != null) {
			ancestorElement = new TextElement(ancestor);
		}

		Differencer d = new Differencer() {
			protected Object visit(Object parent, int description,
					Object ancestor, Object left, Object right) {
				return new FireChangeDiffNode((IDiffContainer) parent,
						description, (ITypedElement) ancestor,
						(ITypedElement) left, (ITypedElement) right);
			}
		};
		// The first argument turns on three-way comparison only when an ancestor element exists;
		// with a null ancestor this is a plain left/right diff. Passing a null parent makes the
		// returned node the root that updateResult later inspects.
		Object result = d.findDifferences(ancestorElement != null, monitor, null, ancestorElement, leftElement,
				rightElement);
		return result;
	}

	public String getResult() {
		return result;
	}
	
	public void cancelPressed(){
		result = null;
		super.cancelPressed();
	}	

	public boolean okPressed() {
		// The result is updated only when the superclass accepts OK, so a refused OK leaves the
		// previous result untouched.
		boolean okPressed = super.okPressed();
		if (okPressed) {
			updateResult();
		}
		return okPressed;
	}

	protected void updateResult() {
		Object compareResult = getCompareResult();
		if (compareResult instanceof DiffNode) {
			DiffNode dn = (DiffNode) compareResult;
			ITypedElement left = dn.getLeft();
			if (left instanceof BufferedContent) {
				BufferedContent bc = (BufferedContent) left;
				try {
					// Decodes with the same UTF-8 charset the elements used to encode, so the text
					// round-trips. If decoding fails, the error is only logged and result keeps
					// its earlier value.
					result = new String(bc.getContent(), getCharset());
				} catch (UnsupportedEncodingException e) {
					StatusUtil.log(this, e);
				}
			}
		}
	}

	/**
	 * Single charset shared by both element classes and updateResult; changing it here changes
	 * encoding and decoding together.
	 */
	private String getCharset() {
		return "UTF-8"; //$NON-NLS-1$
	}

	public String getOKButtonLabel() {
		return IDialogConstants.OK_LABEL;
	}

	public String getTitle() {
		return NLS.bind(Messages.PropertyCompareEditorInput_0, propertyName);
	}

}
