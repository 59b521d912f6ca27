/*
 * Builds an Eclipse compare editor input for two repository file states, each supplied as a remote
 * function that is computed when prepareInput runs. The static createFrom overloads all lead to
 * the private constructor, turning state ids, paths, plain FileState values or a FileChange into
 * functions and display names. prepareInput computes both states, buffers their contents into
 * typed elements, records whether either side is deleted and captures file property differences.
 * createContents later reads those fields to decide whether to show the property pane, and
 * handleDispose releases the buffers held by the compare result.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConstantFunction;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class FileChangeExternalCompareEditorInput extends CompareEditorInput{
	/**
	 * Optional suffixes set by setLabels; null means the pane label is just the element name.
	 */
	private String leftLabel= null;
	private String rightLabel= null;
	private IRemoteFunction<FileState> left;
	private IRemoteFunction<FileState> right;
	private String leftFilename;
	private String rightFilename;
	/**
	 * Set in prepareInput and read by createContents, so it is null until the input has been
	 * prepared.
	 */
	private  CompareFilePropertiesState fileProperties;
	private boolean fileStreamChanges;
	/**
	 * True when either computed state is deleted; createContents then leaves out the property
	 * pane.
	 */
	private boolean isCreateOrDelete = false;
	/**
	 * Cached root control, so repeated createContents calls return the same composite.
	 */
	private Composite top;
	private CompareFilePropertiesViewerPane compareFilePropertiesViewerPane;

	private FileChangeExternalCompareEditorInput(IRemoteFunction<FileState> left,
			IRemoteFunction<FileState> right,
			String leftFilename,
			String rightFilename) {
		super(new CompareConfiguration());
		this.left= left;
		this.right= right;
		this.leftFilename = leftFilename;
		this.rightFilename = rightFilename;
	}

	public static FileChangeExternalCompareEditorInput createFrom(ITeamRepository repo,
			StateId<IFileItem> left,
			IPath leftPath,
			StateId<IFileItem> right,
			IPath rightPath) {
		// Reduces each path to its last segment, so two paths keep distinct names only when their
		// final segments differ.
		return createFrom(repo, left, getFilename(leftPath), right, getFilename(rightPath));
	}

	public static FileChangeExternalCompareEditorInput createFrom(ITeamRepository repo,
			StateId<IFileItem> left,
			String leftFilename,
			StateId<IFileItem> right,
			String rightFilename) {
		// FileStateComputer turns the two state ids into the remote functions that prepareInput
		// later computes.
		FileStateComputer comp= new FileStateComputer(repo, left, right);
		
		return createFrom(comp.getLeft(), comp.getRight(), leftFilename, rightFilename);
	}

	public static String getFilename(IPath path) {
		String result = path.lastSegment();
		// lastSegment is null for a path with no segments, and a fixed message is used as the name
		// instead.
		if (result == null) {
			return Messages.FileChangeEditorInput_0;
		}
		return result;
	}
	
	public static FileChangeExternalCompareEditorInput createFrom(IRemoteFunction<FileState> left,
			IRemoteFunction<FileState> right,
			String leftFilename,
			String rightFilename) {
		return new FileChangeExternalCompareEditorInput(left, right, leftFilename, rightFilename);
	}

	public static FileChangeExternalCompareEditorInput createFrom(FileState left, FileState right) {
		// Wraps already known states in ConstantFunction so prepareInput can compute them like
		// remote ones; names come from getName, so a deleted state gets the deleted message rather
		// than its path name.
		return createFrom(new ConstantFunction(left),
				new ConstantFunction(right),
				getName(left), getName(right));
	}
	
	public static FileChangeExternalCompareEditorInput createFrom(FileChange theChange) {
		// The final state goes on the left and the initial state on the right, so the after side
		// of the change is shown on the left.
		return createFrom(theChange.getFinal(), theChange.getInitial());
	}

	/**
	 * The right filename is treated as the before name and the left as the after name; for example
	 * right a.txt and left b.txt are both bound into the rename message, while equal names return
	 * just that name. rightFilename must be non-null.
	 */
	public String getTitle(){
		String beforeName = rightFilename;
		String afterName = leftFilename;
		
		boolean sameFile = beforeName.equals(afterName);
		if(sameFile){
			return afterName;
		}
		return NLS.bind(Messages.FileChangeEditorInput_1, beforeName, afterName);
	}

	public void setLabels(String leftLabel, String rightLabel) {
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
	}

	@Override
	public Object prepareInput(IProgressMonitor pm)
			throws InvocationTargetException {
		// Converts the caller's monitor so each step below can take a child share of the work.
		SubMonitor progress = SubMonitor.convert(pm, 100);
		CompareConfiguration cc = getCompareConfiguration();
		ITypedElement left;
		ITypedElement right;
		try {
			final FileState leftState = this.left.compute(progress.newChild(25));
			final FileState rightState = this.right.compute(progress.newChild(25));

			// Must be set here, before createContents runs, because it decides whether the
			// property pane is built.
			isCreateOrDelete = leftState.isDeleted() || rightState.isDeleted();
			left = getTypedElement((FileState) leftState,progress.newChild(50));
			right = getTypedElement((FileState) rightState,progress.newChild(50));
			// The property comparison works on the raw states, separately from the content
			// buffers.
			fileProperties = new CompareFilePropertiesState(leftState, rightState);
		} catch (IOException e) {
			throw new InvocationTargetException(e);
		} catch (TeamRepositoryException e) {
			throw new InvocationTargetException(e);
		}

		// With a label set, the element name and the label are bound into a message; without one
		// the element name alone is shown.
		cc.setLeftLabel(leftLabel==null ? left.getName() : NLS.bind(Messages.FileChangeEditorInput_2, left.getName(), leftLabel));
		cc.setRightLabel(rightLabel==null ? right.getName() : NLS.bind(Messages.FileChangeEditorInput_3, right.getName(), rightLabel));
		// Two-way content comparison with no ancestor; findDifferences returns null when the
		// contents are equal.
		Object diff = new Differencer().findDifferences(false, pm, null, null, left, right);
		this.fileStreamChanges = diff != null;
		// Equal contents with different properties still yield a DiffNode marked as a left change,
		// so the editor opens and shows the property differences; when both match, null is
		// returned and no changes are reported.
		if (diff == null && ! this.fileProperties.isLeftSameAsRight()) {
			return new DiffNode(Differencer.LEFT | Differencer.CHANGE, null, left, right);
		}
		return diff;
	}

	/**
	 * Copies the state's contents into a local disposable buffer, derives the encoding from the
	 * stored character encoding and the buffered bytes, and wraps both with the name and extension
	 * in a SimpleTypedElement; the buffer is released later through dispose.
	 */
	public static ITypedElement getTypedElement(FileState state, IProgressMonitor monitor) throws IOException {
		DisposableInputStreamProvider buffer = TemporaryOutputStream.createLocalBuffer(state.getContents(), monitor);
		String encoding = AbstractConflictCompareEditorInput.getEncoding(state.getCharacterEncoding(), buffer, monitor);
		return new SimpleTypedElement(buffer, getName(state), getExtension(state), encoding);
	}

	private static String getExtension(FileState state) {
		return state.getPath().getFileExtension();
	}

	/**
	 * A deleted state always gets the deleted message in place of its path name; a null name falls
	 * back to a second message.
	 */
	private static String getName(FileState state) {
		String title= state.getPath().getName();
		if (state.isDeleted()) {
			title= Messages.FileChangeEditorInput_4;
		}
		if (title == null) {
			return Messages.FileChangeEditorInput_5;
		}
		return title;
	}

	@Override
	public Control createContents(Composite parent) {
		// Returns the cached composite so the control tree is built only once.
		if(top != null) return top; // already created the control
		top = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(top);
		// A created or deleted file has no property pair to compare, so only the empty top
		// composite is returned.
		if(isCreateOrDelete == true)
			return top;
		compareFilePropertiesViewerPane = new CompareFilePropertiesViewerPane(top, 
				getCompareConfiguration(), fileProperties, getWorkbenchPart().getSite()) {
			// Re-fires the pane's events from this input so listeners registered on the input
			// receive them.
			@Override
			protected void firePropertyChange(PropertyChangeEvent event) {
				FileChangeExternalCompareEditorInput.this.firePropertyChange(event);
			}
		};
		// The pane takes the full width but only its preferred height; the composite below grabs
		// the remaining space.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(compareFilePropertiesViewerPane);
		Composite streamChanges = createNoStreamChangesLabel(top);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(streamChanges);

		return top;
	}
	
	/**
	 * Creates an empty wrapping composite with the standard horizontal margin and no vertical
	 * margin; no children are added here.
	 */
	public Composite createNoStreamChangesLabel(Composite parent) {
		Composite composite = new Composite(parent, SWT.WRAP);
		Point margins = LayoutConstants.getMargins();
		GridLayoutFactory.fillDefaults().margins(margins.x, 0).applyTo(composite);
	
		return composite;
	}
	

	/**
	 * The hash depends only on the two remote functions, matching equals; labels and filenames are
	 * ignored. With both functions null the result is 31 * (31 * 1 + 0) + 0 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((left == null) ? 0 : left.hashCode());
		result = prime * result
				+ ((right == null) ? 0 : right.hashCode());
		return result;
	}
	
	/**
	 * Two inputs are equal when they have the same class and their left and right functions are
	 * equal or both null; filenames and labels take no part.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FileChangeExternalCompareEditorInput other = (FileChangeExternalCompareEditorInput) obj;
		if (left == null) {
			if (other.left != null)
				return false;
		} else if (!left.equals(other.left))
			return false;
		if (right == null) {
			if (other.right != null)
				return false;
		} else if (!right.equals(other.right))
			return false;
		return true;
	}
	
	
	@Override
	public boolean canRunAsJob() {
		// Allows prepareInput, including the remote computations, to run in a background job.
		return true;
	}

	/*
	 * @see org.eclipse.compare.CompareEditorInput#handleDispose()
	 */
	@Override
	protected void handleDispose() {
		super.handleDispose();
		// The compare result is the object prepareInput returned; only an ICompareInput result
		// holds elements to release, and a null result does nothing.
		Object compareResult= getCompareResult();
		if (compareResult instanceof ICompareInput) {
			ICompareInput ci= (ICompareInput)compareResult;
			dispose(ci.getLeft());
			dispose(ci.getRight());
			dispose(ci.getAncestor());
		}
	}
	
	/**
	 * Releases the temporary content buffer behind an element when it adapts to
	 * DisposableInputStreamProvider; null elements and other types are skipped, and IO failures
	 * during release are ignored.
	 */
	private void dispose(ITypedElement element) {
		if (element instanceof IAdaptable) {
			Object adapter= ((IAdaptable)element).getAdapter(DisposableInputStreamProvider.class);
			if (adapter instanceof DisposableInputStreamProvider) {
				DisposableInputStreamProvider disp= (DisposableInputStreamProvider) adapter;
				try {
					disp.dispose();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

}
