/*
 * Gives parts a base control site that wraps a caller-supplied composite and builds its helpers
 * lazily on first use: a toolkit, a mnemonic generator, a resource manager, two job runners and an
 * ErrorHandlingPart. The error part installs a stack layout on the wrapped composite. getParent,
 * getOperationRunner, getShell and setMargins all go through it, so the first of them to run
 * creates it. A dispose listener on the wrapped composite releases these helpers when the
 * composite goes away. A traverse listener turns the Return key into a simulated space press on a
 * registered default button. Several IControlSite and INameable setters are empty hooks left for
 * subclasses.
 */
package com.ibm.team.reports.rcp.ui.internal.parts;

import com.ibm.team.reports.rcp.ui.internal.operations.JobRunner;
import com.ibm.team.reports.rcp.ui.internal.utils.MnemonicGenerator;
import com.ibm.team.reports.rcp.ui.internal.utils.WidgetFactoryContext;
import com.ibm.team.reports.rcp.ui.operations.IOperationRunner;
import com.ibm.team.reports.rcp.ui.parts.IControlSite;
import com.ibm.team.reports.rcp.ui.parts.INameable;
import com.ibm.team.reports.rcp.ui.parts.WidgetToolkit;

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

public abstract class AbstractControlSite implements IControlSite, INameable {
	/**
	 * Built by getErrorHandlingPart on first request; null before that and again after dispose.
	 */
	private ErrorHandlingPart errorPart = null;

	private Composite parentControl = null;

	private ResourceManager resources;

	/**
	 * Runner created by getParentOperationRunner with flag false; setName forwards names to it
	 * only once it exists.
	 */
	private JobRunner jobRunner = null;
	
	private Button defaultButton = null;

	/**
	 * Fires when the wrapped composite is disposed. It disposes the error part's nested composite
	 * before dispose() disposes the error part itself and the other helpers.
	 */
	private DisposeListener disposeListener = new DisposeListener() {
		public void widgetDisposed(DisposeEvent e) {
			if (errorPart != null) {
				errorPart.getNestedControl().dispose();
			}
			
			dispose();
		}
	

	};

	private WidgetToolkit toolkit;
	/**
	 * Acts only when setDefaultButton has registered a button and the focused control is not
	 * itself a button.
	 */
	private TraverseListener traverseListener = new TraverseListener() {
		public void keyTraversed(TraverseEvent e) {
			// only keep going if we know the default button
			if (defaultButton == null) {
				return;
			}

			// a focused button handles the key press itself,
			// so we should go no further.
			if (Display.getCurrent().getFocusControl() instanceof Button) {
				return;
			}

			// this maps to ctrl-m in an edit box
			if (e.character == SWT.CR) {
				Display d = Display.getCurrent();
				Point center = Geometry.centerPoint(defaultButton.getBounds());
				center = d
						.map(defaultButton.getParent(), null, center);
				defaultButton.setFocus();

				// Press space on the button
				Event clickEvent = new Event();
				// Both KeyDown and KeyUp are posted so the focused default button receives a
				// complete space keystroke.
				clickEvent.type = SWT.KeyDown;
				clickEvent.character = ' ';
				Display.getCurrent().post(clickEvent);

				// Release space on the button
				clickEvent = new Event();
				clickEvent.type = SWT.KeyUp;
				clickEvent.character = ' ';
				Display.getCurrent().post(clickEvent);

				// When the ctrl-m is pressed, change the focus to
				// the default button then simulate a key press on the button
			}
		}
	};

	private MnemonicGenerator mnemonicGenerator;

	private JobRunner userJobRunner;

	/**
	 * Only the two listeners are attached here; the toolkit, error part and runners wait until a
	 * getter asks for them.
	 */
	public AbstractControlSite(Composite theControl) {
		theControl.addDisposeListener(disposeListener);
		theControl.addTraverseListener(traverseListener);
		parentControl = theControl;
	}

	/**
	 * Created once through the overridable createMnemonicGenerator and then reused. Being final,
	 * it leaves the factory method as the only point of customisation.
	 */
	public final MnemonicGenerator getMnemonicGenerator() {
		if (mnemonicGenerator == null) {
			mnemonicGenerator = createMnemonicGenerator();
		}
		return mnemonicGenerator;
	}

	/**
	 * Subclasses may override this to supply a different generator; the default passes true.
	 */
	protected MnemonicGenerator createMnemonicGenerator() {
		return new MnemonicGenerator(true);
	}

	/**
	 * Sets an additional rectangle indicating insets to this control site.
	 * 
	 * @param margins
	 *            the margins to display
	 */
	public void setMargins(Rectangle margins) {
		// Creates the error part if needed and hands the margins to its stack layout.
		getErrorHandlingPart().setMargins(margins);
	}

	public WidgetToolkit getToolkit() {
		if (toolkit == null) {
			toolkit = createToolkit();
		}
		return toolkit;
	}

	/**
	 * Called by getToolkit whenever no toolkit is cached, including again after dispose has
	 * cleared it.
	 */
	protected WidgetToolkit createToolkit() {
		WidgetToolkit result = WidgetToolkit.createSwtToolkit();
		return result;
	}

	public void setBusy(boolean isBusy) {
	}

	public final INameable getNameable() {
		return this;
	}

	public void setContentDescription(String contentDescription) {
	}

	public void setImage(ImageDescriptor theImage) {
	}

	/**
	 * A name set before getParentOperationRunner has run is not stored anywhere, so it is lost.
	 */
	public void setName(String newName) {
		if (jobRunner != null) {
			jobRunner.setName(newName);
		}
	}

	public void setTooltip(String toolTip) {
	}

	/**
	 * Returns the error part's retry queue, so failures of operations run through it can raise the
	 * error panel.
	 */
	public final IOperationRunner getOperationRunner() {
		return getErrorHandlingPart().getOperationRunner(); 
	}

	/**
	 * Content must be created in the nested composite, not the wrapped one, because the wrapped
	 * composite's stack layout shows either the content or the error panel.
	 */
	public final Composite getParent() {
		return getErrorHandlingPart().getNestedControl();
	}

	/**
	 * Disposes the error part first, then the resource manager, then both job runners. Fields set
	 * to null here are rebuilt by their getters if asked for again.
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
	 * This runner, created with false, becomes the background runner behind the error part's retry
	 * queue.
	 */
	protected IOperationRunner getParentOperationRunner() {
		if (jobRunner == null) {
			jobRunner = new JobRunner(false);
		}
		return jobRunner;
	}

	/**
	 * Created with true and handed to part code through getContext.
	 */
	protected IOperationRunner getUserOperationRunner() {
		if (userJobRunner == null) {
			userJobRunner = new JobRunner(true);
		}
		return userJobRunner;
	}

	private ErrorHandlingPart getErrorHandlingPart() {
		// Later calls return the same part until dispose clears the field.
		if (errorPart == null) {
			/*
			 * This creates a new nested control underneath the parent control,
			 * so the parent may find out where to attach nested parts.
			 */
			errorPart = new ErrorHandlingPart(parentControl, WidgetFactoryContext.create(getToolkit(),
					getMnemonicGenerator(), getParentOperationRunner(), new JobRunner(true)));
		}
		return errorPart;
	}

	/**
	 * Goes through getParent, so asking for the shell also creates the error part.
	 */
	public final Shell getShell() {
		return getParent().getShell();
	}

	public abstract void close();

	public void setSelectionProvider(ISelectionProvider selectionProvider) {
	}

	public boolean hasPreferenceStore() {
		return false;
	}

	/**
	 * Derives from the global JFace resources; anything allocated through it is released when
	 * dispose disposes the manager.
	 */
	public final ResourceManager getResources() {
		if (resources == null) {
			resources = new LocalResourceManager(JFaceResources.getResources());
		}
		return resources;
	}

	public void setStatus(IStatus statusMessage) {
	}

	public void setDefaultButton(Button defaultButton) {
		this.defaultButton = defaultButton;
	}
	
	public WidgetFactoryContext getContext() {
		// Builds a new context on each call, pairing the error part's retry queue with the user
		// job runner.
		return WidgetFactoryContext.create(toolkit, getMnemonicGenerator(), getOperationRunner(), getUserOperationRunner());
	}

	public IMemento getMemento() {
		// Returns a fresh, empty write root named "temp" on every call, so nothing persists
		// between calls.
		return XMLMemento.createWriteRoot("temp"); //$NON-NLS-1$
	}
}
