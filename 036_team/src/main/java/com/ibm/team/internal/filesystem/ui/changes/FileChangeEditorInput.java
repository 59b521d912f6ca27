/*
 * Builds an Eclipse compare editor input for two repository file states that are only fetched when
 * the compare runs. Each side is an IRemoteFunction. prepareInput computes both sides, copies
 * their contents into local buffers wrapped as typed elements, records their file properties,
 * labels the panes and runs a two-way Differencer. createContents reads the fields prepareInput
 * set, so prepareInput must run first; it places a properties pane above either the content viewer
 * or a no-changes label. handleDispose releases the local buffers held by the compare result.
 */
package com.ibm.team.internal.filesystem.ui.changes;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.patches.actions.SimpleTypedElement;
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
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class FileChangeEditorInput extends CompareEditorInput {

	private String leftLabel = null;
	private String rightLabel = null;
	/**
	 * Deferred producers of the two states. equals and hashCode use only these two, so inputs
	 * whose functions are equal compare equal even when their labels or filenames differ.
	 */
	private IRemoteFunction<FileState> left, right;
	private String leftFilename, rightFilename;
	/**
	 * Set by prepareInput and read by createContents to choose the layout. fileStreamChanges
	 * records whether the content diff found anything.
	 */
	private CompareFilePropertiesState fileProperties;
	private boolean fileStreamChanges;
	/**
	 * True when either side is a deleted state, which makes createContents fall back to the plain
	 * compare viewer.
	 */
	private boolean isCreateOrDelete = false;

	private FileChangeEditorInput(IRemoteFunction<FileState> left, IRemoteFunction<FileState> right, String leftFilename, String rightFilename) {
		super(new CompareConfiguration());
		this.left = left;
		this.right = right;
		this.leftFilename = leftFilename;
		this.rightFilename = rightFilename;
	}
	
	public static FileChangeEditorInput createFrom(ITeamRepository repo, StateId<IFileItem> left, IPath leftPath, StateId<IFileItem> right, IPath rightPath) {
		return createFrom(repo, left, getFilename(leftPath), right, getFilename(rightPath));
	}

	/**
	 * Both functions come from one FileStateComputer, so computing either side fetches the two
	 * items together from the repository.
	 */
	public static FileChangeEditorInput createFrom(ITeamRepository repo, StateId<IFileItem> left, String leftFilename, StateId<IFileItem> right, String rightFilename) {
		FileStateComputer comp = new FileStateComputer(repo, left, right);
		return createFrom(comp.getLeft(), comp.getRight(), leftFilename, rightFilename); 
	}


	/**
	 * A path with no segments has no last segment, so the Messages fallback is returned instead of
	 * null.
	 */
	public static String getFilename(IPath path) {
		String result = path.lastSegment();
		if (result == null) return Messages.FileChangeEditorInput_0;
		return result;
	}


	public static FileChangeEditorInput createFrom(IRemoteFunction<FileState> left, IRemoteFunction<FileState> right, String leftFilename, String rightFilename) {
		return new FileChangeEditorInput(left, right, leftFilename, rightFilename);
	}

	/**
	 * Names come from the states themselves, so a deleted state is titled with the deleted-file
	 * message rather than its path.
	 */
	public static FileChangeEditorInput createFrom(FileState left, FileState right) {
		return createFrom(new ConstantFunction<FileState>(left), new ConstantFunction<FileState>(right), getName(left), getName(right));
	}

	/**
	 * The final state goes on the left and the initial state on the right, which is why getTitle
	 * treats the right filename as the before name.
	 */
	public static FileChangeEditorInput createFrom(FileChange theChange) {
		return createFrom(theChange.getFinal(), theChange.getInitial());
	}

	@Override
	public String getTitle() {
		String beforeName = rightFilename;
		String afterName = leftFilename;
		// Example: "A.java" on both sides gives just "A.java". A rename from "B.java" to "A.java"
		// formats both names, with the before name as the first argument.
		boolean sameFile = beforeName.equals(afterName);
		if (sameFile) return afterName;
		return NLS.bind(Messages.FileChangeEditorInput_1, beforeName, afterName);
	}

	/**
	 * Suffixes for the pane labels. They take effect only if set before prepareInput, which is
	 * where the labels are built.
	 */
	public void setLabels(String leftLabel, String rightLabel) {
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
	}

	@Override
	public Object prepareInput(IProgressMonitor pm) throws InvocationTargetException {
		SubMonitor progress = SubMonitor.convert(pm, 100);
		CompareConfiguration cc = (CompareConfiguration) getCompareConfiguration();
		ITypedElement left, right;
		try {
			// Both states are computed before buffering, because isCreateOrDelete and the
			// properties state need the two states together.
			FileState leftState = this.left.compute(progress.newChild(25));
			FileState rightState = this.right.compute(progress.newChild(25));
			isCreateOrDelete = leftState.isDeleted() || rightState.isDeleted();
			// Each state's full contents are read into a local buffer so the differencer and
			// viewers work on local copies. handleDispose later releases these buffers.
			left = getTypedElement(leftState, progress.newChild(50));
			right = getTypedElement(rightState, progress.newChild(50));
			fileProperties = new CompareFilePropertiesState(leftState, rightState);
		} catch (IOException e) {
			// Checked failures are wrapped because prepareInput may only throw
			// InvocationTargetException.
			throw new InvocationTargetException(e);
		} catch (TeamRepositoryException e) {
			throw new InvocationTargetException(e);
		}

		// With no label set, the pane shows just the element name, which getName derives from the
		// path or from the deleted or untitled messages.
		cc.setLeftLabel(leftLabel == null ? left.getName() : NLS.bind(Messages.FileChangeEditorInput_2, left.getName(), leftLabel));
		cc.setRightLabel(rightLabel == null ? right.getName() : NLS.bind(Messages.FileChangeEditorInput_3, right.getName(), rightLabel));

		
		Differencer d = new Differencer();
		// With threeWay false and no ancestor, findDifferences returns null when the two contents
		// are equal.
		Object diff = d.findDifferences(false, pm, null, null, left, right);
		fileStreamChanges = diff != null;
		
		// Identical contents with differing properties still need an input, so a synthetic
		// LEFT|CHANGE node is returned. Otherwise null would report no differences at all.
		if (diff == null && !fileProperties.isLeftSameAsRight()) {
			return new DiffNode(Differencer.LEFT | Differencer.CHANGE, null, left, right);
		}
		return diff;
	}

	/**
	 * The whole stream is buffered up front using the given monitor. The element carries the name,
	 * the extension as its type and the state's character encoding.
	 */
	public static ITypedElement getTypedElement(FileState state, IProgressMonitor monitor) throws IOException {
		DisposableInputStreamProvider buffer = TemporaryOutputStream.createLocalBuffer(state.getContents(), monitor);
		return new SimpleTypedElement(buffer, getName(state), getExtension(state), state.getCharacterEncoding());
	}

	private static String getExtension(FileState state) {
		return state.getPath().getFileExtension();
	}

	/**
	 * The deleted check runs before the null check, so a deleted state gets the deleted message
	 * whatever its path is.
	 */
	private static String getName(FileState state) {
		String title = state.getPath().lastSegment();
		if (state.isDeleted()) title = Messages.FileChangeEditorInput_4;
		if (title == null) return Messages.FileChangeEditorInput_5;
		return title;
	}
	
	@Override
	public Control createContents(Composite parent) {
		// Deleted sides and unchanged properties need no properties pane, so the default compare
		// contents are used directly.
		if (isCreateOrDelete || fileProperties.isLeftSameAsRight()) {
			return super.createContents(parent);
		} else {
			Composite composite = new Composite(parent, SWT.NONE);
			GridLayoutFactory.fillDefaults().applyTo(composite);
			
			CompareFilePropertiesViewerPane compareFilePropertiesViewerPane = new CompareFilePropertiesViewerPane(
					composite, getCompareConfiguration(), fileProperties, getWorkbenchPart().getSite()) {
				// Property events from the pane are re-fired from this input so listeners
				// registered on the input receive them.
				@Override
				protected void firePropertyChange(PropertyChangeEvent event) {
					FileChangeEditorInput.this.firePropertyChange(event);
				}
			};
			// The properties pane takes only the height it needs, while the viewer or label below
			// grabs the remaining space.
			GridDataFactory.fillDefaults().grab(true, false).applyTo(compareFilePropertiesViewerPane);
			// When fileStreamChanges is false, only the properties differ, so a label takes the
			// place of an empty content viewer.
			if(fileStreamChanges){
				Control c = super.createContents(composite);
				GridDataFactory.fillDefaults().grab(true, true).applyTo(c);
			} else {
				Composite c = CompareFilePropertiesViewerPane.createNoStreamChangesLabel(composite);
				GridDataFactory.fillDefaults().grab(true, true).applyTo(c);
			}
			return composite;
		}
	}

	/**
	 * Mirrors equals: only the two state functions contribute, combined with the usual 31
	 * multiplier.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((left == null) ? 0 : left.hashCode());
		result = prime * result + ((right == null) ? 0 : right.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FileChangeEditorInput other = (FileChangeEditorInput) obj;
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
	
	/**
	 * Lets the compare framework run prepareInput in a background job.
	 */
	@Override
	public boolean canRunAsJob() {
		return true;
	}

    @Override
    protected void handleDispose() {
    	super.handleDispose();
    	// The compare result is whatever prepareInput returned. Only ICompareInput results hold
    	// elements to release.
    	Object compareResult = getCompareResult();
		if (compareResult instanceof ICompareInput) {
    		ICompareInput ci = (ICompareInput) compareResult;
    		dispose(ci.getLeft());
    		dispose(ci.getRight());
    		// The ancestor is null in this two-way compare; dispose skips it because null fails
    		// the instanceof check.
    		dispose(ci.getAncestor());
    	}
    }

    /**
     * Only an element that adapts to DisposableInputStreamProvider is released. An IOException
     * from dispose is ignored, so the caller still goes on to the other elements.
     */
    private void dispose(ITypedElement element) {
		if (element instanceof IAdaptable) {
			Object adapter = ((IAdaptable) element).getAdapter(DisposableInputStreamProvider.class);
			if (adapter instanceof DisposableInputStreamProvider) {
				DisposableInputStreamProvider disp = (DisposableInputStreamProvider) adapter;
				try {
					disp.dispose();
				} catch (IOException e) {
				}
			}
		}
	}
}
