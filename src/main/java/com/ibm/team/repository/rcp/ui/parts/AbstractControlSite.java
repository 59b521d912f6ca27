/*
 * Builds a control site's shared services lazily, on first request: an error-handling part that
 * wraps the given composite, a widget toolkit, a mnemonic generator, a resource manager and two
 * job runners. The constructor registers two listeners. Disposing the composite tears down
 * whatever has been created, and pressing Enter clicks the default button by posting a space key
 * press. Any call to getParent, getShell or getOperationRunner first creates the error part, and
 * that pulls in the toolkit, the mnemonic generator and the parent runner. Many interface methods
 * are no-ops or return fixed values, left for subclasses to override.
 */
package com.ibm.team.repository.rcp.ui.parts;

import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.repository.rcp.ui.internal.parts.ErrorHandlingPart;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.osgi.service.prefs.Preferences;

/**
 * A skeleton implementation of IControlSite which provides the core of a control site.
 * 
 */
public abstract class AbstractControlSite implements IControlSite, INameable {

	private ErrorHandlingPart errorPart = null;
	private Composite parentControl = null;
	private ResourceManager resources;
	private JobRunner jobRunner = null;
	private Button defaultButton = null;
	private JobRunner userJobRunner;

	/**
	 * The nested control is disposed before dispose() runs, because dispose() sets errorPart to
	 * null and the control could no longer be reached.
	 */
	private DisposeListener disposeListener = new DisposeListener() {

		public void widgetDisposed(DisposeEvent e) {
			if (errorPart != null)
				errorPart.getNestedControl().dispose();
			dispose();
		}
	};

	private WidgetToolkit toolkit;

	private TraverseListener traverseListener = new TraverseListener() {
		public void keyTraversed(TraverseEvent e) {
			if (defaultButton == null) {
				return;
			}

			// Enter is not redirected while a button has focus, so a focused button keeps its own
			// Enter handling.
			if (Display.getCurrent().getFocusControl() instanceof Button) {
				return;
			}

			if (e.character == SWT.CR) {
				Display d = Display.getCurrent();
				Point center = Geometry.centerPoint(defaultButton.getBounds());
				center = d.map(defaultButton.getParent(), null, center);

				// Press the default button by focusing it and posting a space key stroke
				defaultButton.setFocus();
				
				Event clickEvent = new Event();
				clickEvent.type = SWT.KeyDown;
				clickEvent.character = ' ';
				Display.getCurrent().post(clickEvent);
				
				clickEvent = new Event();
				clickEvent.type = SWT.KeyUp;
				clickEvent.character = ' ';
				Display.getCurrent().post(clickEvent);
			}
		}
	};

	private MnemonicGenerator mnemonicGenerator;

	public AbstractControlSite(Composite theControl) {
		theControl.addDisposeListener(disposeListener);
		theControl.addTraverseListener(traverseListener);
		parentControl = theControl;
	}

	/**
	 * The generator is created once, through the overridable factory method, and cached for every
	 * later call.
	 */
	public final MnemonicGenerator getMnemonicGenerator() {
		if (mnemonicGenerator == null) {
			mnemonicGenerator = createMnemonicGenerator();
		}
		return mnemonicGenerator;
	}
	
	protected MnemonicGenerator createMnemonicGenerator() {
		return new MnemonicGenerator(true);
	}

	/**
	 * Sets the margins on the reported control.
	 * 
	 * @param margins
	 */
	public void setMargins(Rectangle margins) {
		getErrorHandlingPart().setMargins(margins);
	}

	/*
	 * (non-Javadoc)
	 * @see IControlSite#getToolkit()
	 */
	public WidgetToolkit getToolkit() {
		if (toolkit == null) {
			toolkit = createToolkit();
		}
		return toolkit;
	}
	
	protected WidgetToolkit createToolkit() {
		WidgetToolkit result = WidgetToolkit.createSwtToolkit();
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see IControlSite#setBusy(boolean)
	 */
	public void setBusy(boolean isBusy) {
	}

	public void addInput(IWorkingCopy newInput) {
	}

	public boolean removeInput(IWorkingCopy toRemove, boolean force) {
		return true;
	}

	public final INameable getNameable() {
		return this;
	}

	public void setContentDescription(String contentDescription) {
	}

	public void setImage(ImageDescriptor theImage) {
	}

	/**
	 * Only a parent runner that already exists is renamed; a runner created later by
	 * getParentOperationRunner does not get this name.
	 */
	public void setName(String newName) {
		if (jobRunner != null) {
			jobRunner.setName(newName);
		}
	}

	public void setTooltip(String toolTip) {
	}

	public final IOperationRunner getOperationRunner() {
		return getErrorHandlingPart().getOperationRunner();
	}

	public final Composite getParent() {
		return getErrorHandlingPart().getNestedControl();
	}

	/**
	 * The toolkit reference is only dropped, not disposed, while the error part, the resource
	 * manager and both runners are disposed.
	 */
	protected void dispose() {
		if (errorPart != null) {
			errorPart.dispose();
			errorPart = null;
		}
		if (resources != null) {
			resources.dispose();
			resources = null;
		}
		if (toolkit != null) {
			toolkit = null;
		}
		if (jobRunner != null) {
			jobRunner.dispose();
		}
		if (userJobRunner != null) {
			userJobRunner.dispose();
		}
	}

	/**
	 * Created on demand with false, unlike getUserOperationRunner, which passes true; the error
	 * part also receives this runner as its parent.
	 */
	protected IOperationRunner getParentOperationRunner() {
		if (jobRunner == null) {
			jobRunner = new JobRunner(false);
		}
		return jobRunner;
	}
	
	protected IOperationRunner getUserOperationRunner() {
		if (userJobRunner == null) {
			userJobRunner = new JobRunner(true);
		}
		return userJobRunner;
	}

	/**
	 * The error part receives its own new JobRunner(true), which is not userJobRunner, and this
	 * class keeps no reference to it.
	 */
	private ErrorHandlingPart getErrorHandlingPart() {
		if (errorPart == null) {
			errorPart = new ErrorHandlingPart(
					parentControl,
					WidgetFactoryContext.create(getToolkit(), getMnemonicGenerator(), getParentOperationRunner(), new JobRunner(true)));
		}
		return errorPart;
	}

	public final Shell getShell() {
		return getParent().getShell();
	}

	/**
	 * Closes this site.
	 */
	public abstract void close();

	public void setSelectionProvider(ISelectionProvider selectionProvider) {
	}

	public Preferences getPreferences() {
		return PreferencesUtil.getEmptyPreferences();
	}

	public boolean hasPreferenceStore() {
		return false;
	}

	/**
	 * The local manager is backed by the shared JFace resources, so disposing it in dispose()
	 * frees only what this site allocated.
	 */
	public final ResourceManager getResources() {
		if (resources == null) {
			resources = new LocalResourceManager(JFaceResources.getResources());
		}
		return resources;
	}

	public void setStatus(IStatus statusMessage) {
	}

	/*
	 * (non-Javadoc)
	 * @see IControlSite#setDefaultButton(org.eclipse.swt.widgets.Button)
	 */
	public void setDefaultButton(Button defaultButton) {
		this.defaultButton = defaultButton;
	}

	/**
	 * The operation runner comes from the error part, creating it if needed, and the user runner
	 * is the lazily created userJobRunner.
	 */
	public WidgetFactoryContext getContext() {
		return WidgetFactoryContext.create(toolkit, getMnemonicGenerator(), getOperationRunner(), getUserOperationRunner());
	}

	public IMemento getMemento() {
		// Each call returns a fresh, empty write root, so nothing stored in it survives between
		// calls.
		return XMLMemento.createWriteRoot("temp"); //$NON-NLS-1$
	}
}
