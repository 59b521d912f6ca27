package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.ILoadOverlap;
import com.ibm.team.filesystem.ide.ui.internal.actions.load.LoadAction;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

/**
 * Holds all the information related to the load item as wizard
 */
public class LoadAsWizardInput extends LoadOperationInput {

	/** A local location property. Subject to change events. */
	public static final String LOCAL_LOCATION_PROPERTY = "com.ibm.team.filesystem.ide.ui.LocalLocationProperty"; //$NON-NLS-1$

	/** Path within sandbox. */
	public static final String PATH_WITHIN_SANDBOX_PROPERTY = "com.ibm.team.filesystem.ide.ui.PathWithinSandboxProperty"; //$NON-NLS-1$
	
	/**
	 * the currently chosen siloed item
	 */
	private final NamedSiloedItem namedSiloedItem;
	
	/**
	 * the component selected in the destination page
	 */
	private final IComponent component;

	/**
	 * The path within the sandbox to place the load.
	 */
	private String pathWithinSandbox;

	/**
	 * Ctor
	 * 
	 * @param workspace the workspace connection to load into
	 * @param component the component selected in the destination page
	 * @param namedSiloedItem  the currently chosen siloed item
	 */
	public LoadAsWizardInput(IWorkspaceConnection workspace, IComponent component, NamedSiloedItem namedSiloedItem) {
		super(workspace);
		this.component = component;
		this.namedSiloedItem = namedSiloedItem;
		
		ILocation sandboxPath = getSandboxPath();

		if (!"com.ibm.team.filesystem.hfs".equals(sandboxPath.getStorageId())) { //$NON-NLS-1$
			sandboxPath = new PathLocation(getWorkspaceRootPath()).getCanonicalForm();
		}
		
		// also use the NamedSiloedItem's name to set the default local path
		//
		String path = isLoadingComponentRoot() ? namedSiloedItem.getTargetProjectName() : namedSiloedItem.getFQName();
		pathWithinSandbox = path;

		if (!namedSiloedItem.isFolder()) {
			// turn off the Eclipse specific options when only a single file is being loaded
			//
			setEclipseSpecificOptions(0);
		}
		
		// Must run after the item and the default path are set, because it reads both.
		internalUpdateLoadRequest();
	}

	/**
	 * @return the currently chosen siloed item
	 */
	public NamedSiloedItem getItem() {
		return namedSiloedItem;
	}
	
	/**
	 * @return the component selected in the destination page
	 */
	public IComponent getComponent() {
		return component;
	}
	
	/**
	 * <p>
	 * Starts the LoadWizard using the specified Shell, and if the user finishes the Wizard, schedules the load in the specified operation runner.
	 * 
	 * @param shell the shell to use.
	 * @param operationRunner the operation runner used to schedule the load
	 */
	public void load(final Shell shell, final IOperationRunner operationRunner) {
		SWTUtil.greedyExec(shell.getDisplay(), shell, new Runnable() {
			@Override
			public void run() {
				initialize(); // do the heavy lifting up front
				final LoadAsWizard loadWizard = new LoadAsWizard(LoadAsWizardInput.this);
				final WizardDialog dialog = new WizardDialog(shell, loadWizard);
				dialog.open();
				// Only Finish shows the pending view and schedules the load. Cancel schedules
				// nothing.
				if (dialog.getReturnCode() == Window.OK) {
					// user clicked finish - load!
					LoadAction.requestShowPendingView(getWorkspaceConnection().getResolvedWorkspace());
					doLoad(operationRunner);
				}
			}
		});
	}

	/**
	 * @return the path within the Local sandbox to place the load.
	 */
	public IRelativeLocation getRelativeLocationWithinSandbox() throws IllegalArgumentException {
		// Splits on both '/' and '\\' and drops empty segments, so "a//b\\c/" gives [a, b, c]. ""
		// or "/" gives zero segments.
		char[] chars = pathWithinSandbox.toCharArray();
		StringBuffer current = new StringBuffer();
		List<String> segments = new ArrayList<String>();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '/' || chars[i] == '\\') {
				if (current.length() > 0) {
					segments.add(current.toString());
					current = new StringBuffer();
				}
			} else {
				current.append(chars[i]);
			}
		}
		if (current.length() > 0) {
			segments.add(current.toString());
		}
		return new RelativeLocation(segments);
	}

	/**
	 * @param newLocation the new path to place the load.
	 */
	public void setPathWithinSandbox(String newLocation) {
		// Fires only on a real change, after the field is updated, so listeners read the new
		// value. requiresValidationOnChange lists this property.
		if (!newLocation.equals(pathWithinSandbox)) {
			Object old = this.pathWithinSandbox;
			this.pathWithinSandbox = newLocation;
			firePropertyChange(PATH_WITHIN_SANDBOX_PROPERTY, old, newLocation);
		}
	}

	/**
	 * @return the path within the Local sandbox to place the load.
	 */
	public String getPathWithinSandbox() {
		return pathWithinSandbox;
	}
	
	public ILocation getLocalLocation() {
		// Propagates the IllegalArgumentException of getRelativeLocationWithinSandbox.
		return getSandboxPath().append(getRelativeLocationWithinSandbox());
	}
	
	/**
	 * @return true if the component root is being loaded
	 */
	public boolean isLoadingComponentRoot() {
		return namedSiloedItem.isComponentRoot();
	}

	@Override
	protected IStatus doValidate() {
		// A base error returns at once, so the local path is not checked and the load request is
		// left as it was.
		IStatus status = super.doValidate();
		if (status.getSeverity() == IStatus.ERROR) {
			return status;
		}
		IStatus localStatus = checkLocalPath();
		// On a local error every request is removed, so no request for a bad path remains.
		// Otherwise the request is rebuilt for the current path.
		if (localStatus.getSeverity() == IStatus.ERROR) {
			removeAllRequests();
		} else {
			internalUpdateLoadRequest();
		}
		// The dilemma handler is cleared on every validation and then given only the current
		// relative path, so earlier paths do not linger.
		getLoadDilemmaHandler().clearNewLoad();
		getLoadDilemmaHandler().clearRemoveShare();
		try {
			IRelativeLocation rel = getRelativeLocationWithinSandbox();
			getLoadDilemmaHandler().newLoad(rel.toString(), true);
		} catch (IllegalArgumentException e) {
			// have already reported this error - ignore
		}
		// A non-OK local status, even a warning, replaces the base status.
		if (localStatus.isOK()) {
			return status;
		} else {
			return localStatus;
		}
	}

	/**
	 * Rebuilds the request from scratch, so only the current path is ever requested. The path is
	 * not guarded here: doValidate calls this only after checkLocalPath reported no error, but the
	 * constructor calls it directly.
	 */
	private void internalUpdateLoadRequest() {
		removeAllRequests();
		ISandbox sandbox = FileSystemCore.getSharingManager().getSandbox(getSandboxPath(), false);
		IRelativeLocation rel = getRelativeLocationWithinSandbox();
		// The parent of the relative path is the folder to load into. If the last segment equals
		// the item's name, it is a plain load. Otherwise it is a load-as renamed to that segment.
		// For item "src", "proj/src" loads into "proj", and "proj/main" loads it as "main" under
		// "proj".
		IRelativeLocation relativeLoadPath = rel.getParent();
		if (namedSiloedItem.getName().equals(rel.getName())) {
			getLoadOperation().requestLoad(sandbox, relativeLoadPath, getWorkspaceConnection(), getComponent(), Collections.singletonList(getItem().toHandle()));
		} else {
			getLoadOperation().requestLoadAs(sandbox, relativeLoadPath, rel.getName(), getWorkspaceConnection(), component, getItem().toHandle());
		}
	}

	private IStatus checkLocalPath() {
		// Checked first. A path made only of separators is not empty and passes this check, but it
		// yields zero segments.
		if (pathWithinSandbox.isEmpty()) {
			return StatusUtil.newStatus(this, Messages.LoadAsWizardInput_MISSING_LOCAL_PATH);
		}
		IRelativeLocation rel;
		try {
			rel = getRelativeLocationWithinSandbox();
		} catch (IllegalArgumentException e) {
			return StatusUtil.newStatus(this, NLS.bind(Messages.LoadAsWizardInput_INVALID_LOAD_PATH, pathWithinSandbox));
		}
		ILocation loc;
		try {
			loc = getSandboxPath().append(rel);
		} catch (IllegalStateException e) {
			return StatusUtil.newStatus(this, NLS.bind(Messages.LoadAsWizardInput_UNSUPPORTED_PATH, pathWithinSandbox));
		}
		// A null result and an IllegalStateException from append are both reported as an
		// unsupported path.
		if (loc == null) {
			return StatusUtil.newStatus(this, NLS.bind(Messages.LoadAsWizardInput_UNSUPPORTED_PATH, pathWithinSandbox));
		}
		
		File sandboxRoot = new File(getSandboxPath().toOSString());
		// check if one of the parents is a file
		File walker = sandboxRoot;
		// Walks every parent of the target from the sandbox root, leaving out the last segment.
		// For "a/b/c" it checks root/a and root/a/b. The first existing non-directory found is an
		// error. The target itself is judged by analyzeLoadRootCollisions below.
		for (String segment : getRelativeLocationWithinSandbox().removeLastSegments(1).segments()) {
			walker = new File(walker, segment);
			if (walker.exists() && !walker.isDirectory()) {
				// there is a file in the parent path
				return StatusUtil.newStatus(this, NLS.bind(Messages.CopyFileAreaRelativePathField_FileAtPath, walker.getPath()));
			}
		}

		// With zero segments the load root is the sandbox root itself, so no collision analysis is
		// done.
		if (rel.segmentCount() > 0) {
			BadLoadRootReason reason = analyzeLoadRootCollisions(loc);
			// Only loading a file over a directory, or a directory over a file, is an error.
			// Existing children and file overwrite are warnings. An empty existing directory and
			// OK both fall through to OK.
			switch (reason) {
			case DIRECTORY_HAS_CHILDREN:
				return StatusUtil.newStatus(this, IStatus.WARNING, NLS.bind(Messages.LoadAsWizardInput_DIRECTORY_HAS_CONTENTS, rel.toPath().toOSString()));
			case CANNOT_LOAD_FILE_OVER_DIR:
				return StatusUtil.newStatus(this, IStatus.ERROR, NLS.bind(Messages.LoadAsWizardInput_LOAD_FILE_OVER_DIRECTORY, rel.toPath().toOSString()));
			case CANNOT_LOAD_DIR_OVER_FILE:
				return StatusUtil.newStatus(this, IStatus.ERROR, NLS.bind(Messages.LoadAsWizardInput_LOAD_DIRECTORY_OVER_FILE, rel.toPath().toOSString()));
			case FILE_OVERWRITE:
				return StatusUtil.newStatus(this, IStatus.WARNING, NLS.bind(Messages.LoadAsWizardInput_FileExistsWarningMessage, rel.toPath().toOSString()));
			default:
				break;
			}
		}
		
		return Status.OK_STATUS;
	}
	
	// the chosen item's folder is resolved to the item's fully qualified name
	@Override
	protected String findFolder(IComponentHandle component, IFolderHandle folderToLoad) {
		if (namedSiloedItem.toHandle().sameItemId(folderToLoad)) { 
			return namedSiloedItem.getFQName();
		}
		return super.findFolder(component, folderToLoad);
	}
	
	// the chosen item is resolved to the item's own name
	@Override
	protected String getName(IVersionableHandle handle) {
		// Folder items are matched by their folder handle and files by their plain handle.
		IVersionableHandle fileOrFolderHandle = namedSiloedItem.isFolder() ? namedSiloedItem.toFolderHandle() : namedSiloedItem.toHandle(); 
		if (handle.sameItemId(fileOrFolderHandle)) { // file or folder
			return namedSiloedItem.getName();
		}
		return super.getName(handle);
	}

	/**
	 * <p>
	 * Inspects the invalid load requests, load overlaps and collisions of the load operation, and if a collision was found, and the user intervenes, installs a dilemma handler if one
	 * is needed.
	 * 
	 * @param shell the shell to use.
	 * 
	 * @return <code>true</code> when there are no problems or the user solved the problems and should continue. <code>false</code> when the user abandoned the process.
	 */
	public boolean performPreLoadPrompt(final Shell shell) {
		// The stages run in order: invalid requests, then overlaps, then collisions. The first
		// stage that fails returns false, so later stages never prompt.
		final List<IStatus> invalidLoadRequestStatus = processInvalidLoadRequests();
		if (!invalidLoadRequestStatus.isEmpty()) {
			SWTUtil.greedyExec(shell.getDisplay(), new Runnable() {
				public void run() {
					ErrorDialog.openError(shell, Messages.LoadAsWizardInput_ProblemsTitle, null, StatusUtil.newStatus(this, Messages.LoadAsWizardInput_ProblemsMessage, invalidLoadRequestStatus));
				}
			});
			return false;
		}

		final Collection<ILoadOverlap> loadOverlaps = getLoadOperation().getLoadOverlaps();
		if (!loadOverlaps.isEmpty()) {
			final List<IStatus> loadOverlapStatus = new ArrayList<IStatus>();
			for (ILoadOverlap loadOverlap : loadOverlaps) {
				accumulateStatus(loadOverlap, loadOverlapStatus);
			}
			// Overlaps that produce no status do not stop the load.
			if (!loadOverlapStatus.isEmpty()) {
				SWTUtil.greedyExec(shell.getDisplay(), new Runnable() {
					public void run() {
						ErrorDialog.openError(shell, Messages.LoadAsWizardInput_OverlapErrorTitle, null, StatusUtil.newStatus(this, Messages.LoadAsWizardInput_OverlapErrorMessage,
								loadOverlapStatus));
					}
				});
				return false;
			}
		}

		Collection<ICollision> collisions = getLoadOperation().getCollisions();
		if (!collisions.isEmpty()) {
			// only the first collision is inspected
			final ICollision collision = collisions.iterator().next();

			// check what is in the way at the load root and ask or inform the user accordingly
			BadLoadRootReason reason = analyzeLoadRootCollisions(collision.getShareable().getFullPath());
			boolean response;
			switch (reason) {
			case DIRECTORY_HAS_CHILDREN:
				response = MessageDialog.openQuestion(shell, Messages.LoadAsWizardInput_CONFIRM_OVERWRITE_DIALOG_TITLE, NLS.bind(Messages.LoadAsWizardInput_DIRECTORY_HAS_CONTENTS_CONFIRMATION, collision
						.getShareable().getLocalPath().toPath().toOSString(), collision.getShareable().getLocalPath().getName()));
				if (response) {
					// Accepting records the collision's first location for the shareable's local
					// path in the dilemma handler.
					getLoadDilemmaHandler().setLocation(collision.getShareable().getLocalPath(), collision.getLocations().iterator().next());
				} else {
					return false;
				}
				break;
			case DIRECTORY_EXISTS_BUT_IS_EMPTY:
				// always accept
				getLoadDilemmaHandler().setLocation(collision.getShareable().getLocalPath(), collision.getLocations().iterator().next());
				break;
			case CANNOT_LOAD_FILE_OVER_DIR:
				MessageDialog.openError(shell, Messages.LoadAsWizardInput_COLLISION_DIALOG_TITLE, NLS.bind(Messages.LoadAsWizardInput_DIRECTORY_IN_WAY, collision.getShareable().getFullPath().toOSString()));
				return false;
			case CANNOT_LOAD_DIR_OVER_FILE:
				MessageDialog.openError(shell, Messages.LoadAsWizardInput_COLLISION_DIALOG_TITLE, NLS.bind(Messages.LoadAsWizardInput_FILE_IN_WAY, collision.getShareable().getFullPath().toOSString()));
				return false;
			case FILE_OVERWRITE:
				boolean result = MessageDialog.openQuestion(shell, Messages.LoadAsWizardInput_CONFIRM_OVERWRITE_DIALOG_TITLE, NLS.bind(
						Messages.LoadAsWizardInput_FILE_OVERWRITE_WARNING, collision.getShareable().getLocalPath().toPath().toOSString()));
				if (result) {
					getLoadDilemmaHandler().setLocation(collision.getShareable().getLocalPath(), collision.getLocations().iterator().next());
				} else {
					return false;
				}
				break;
			// OK lets the load continue without a prompt.
			default:
				break;
			}
		}

		return true;
	}

	private enum BadLoadRootReason {
		OK, DIRECTORY_HAS_CHILDREN, DIRECTORY_EXISTS_BUT_IS_EMPTY, CANNOT_LOAD_FILE_OVER_DIR, CANNOT_LOAD_DIR_OVER_FILE, FILE_OVERWRITE
	};

	/**
	 * Checks what is already present at the given location of the load root.
	 */
	private BadLoadRootReason analyzeLoadRootCollisions(ILocation loc) {
		File target = new File(loc.toOSString());
		// A target that does not exist is always OK.
		if (target.exists()) {
			// An item that is neither a folder nor a file yields OK even when the target exists.
			if (getItem().isFolder()) {
				// check the destination directory
				if (target.isDirectory()) {
					if (target.list().length == 0) {
						return BadLoadRootReason.DIRECTORY_EXISTS_BUT_IS_EMPTY;
					} else {
						return BadLoadRootReason.DIRECTORY_HAS_CHILDREN;
					}
				} else {
					return BadLoadRootReason.CANNOT_LOAD_DIR_OVER_FILE;
				}
			} else if (getItem().isFile()) {
				// check the destination file
				if (target.isFile()) {
					return BadLoadRootReason.FILE_OVERWRITE;
				} else {
					return BadLoadRootReason.CANNOT_LOAD_FILE_OVER_DIR;
				}
			}
		}
		return BadLoadRootReason.OK;
	}
	
	@Override
	public String getComponentName(UUID component) {
		// The UUID is ignored; the chosen item's component name is always returned.
		return namedSiloedItem.getComponentName();
	}
	
	@Override
	protected boolean requiresValidationOnChange(String property) {
		// True when the base class requires validation or the property is the path within the
		// sandbox.
		if (!super.requiresValidationOnChange(property)
				&& !property.equals(PATH_WITHIN_SANDBOX_PROPERTY)) {
			return false;
		}
		return true;
	}
}
