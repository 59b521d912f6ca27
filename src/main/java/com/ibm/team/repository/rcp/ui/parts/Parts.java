package com.ibm.team.repository.rcp.ui.parts;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;
import com.ibm.team.repository.rcp.ui.internal.parts.ConvertingPartSite;
import com.ibm.team.repository.rcp.ui.internal.parts.EditorHostInput;
import com.ibm.team.repository.rcp.ui.internal.parts.PageViewRegistry;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSearchQuery;
import com.ibm.team.repository.rcp.ui.internal.parts.ViewId;
import com.ibm.team.repository.rcp.ui.internal.parts.WizardPageHost;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

/**
 * <p>
 * This class contains some helper methods that make it easy to create run-time parts that are bound
 * to an existing source, or part that is creating a new source.
 * </p>
 * <p>
 * Most parts use an <code>IPartFactory</code> to convert a source object into some user interface.
 * This may be a single view or editor on a work bench page, or a dialog. In most cases, the
 * createXXX methods will help you create such parts.
 * </p>
 * <p>
 * <b>Error Handling.</b> Some methods in this class log problems with {@link StatusUtil} or the
 * plug-in log instead of throwing.
 * </p>
 */
public final class Parts {

	/**
	 * Open a search that will populate the first search view found in the 'where' page. This
	 * generates a new model query and kicks it off.
	 * 
	 * @param where
	 *            The workbench page that houses the search.
	 * @param _input
	 *            The input for the new search.
	 * @param factory
	 *            The factory for the search host.
	 * @param searchName
	 *            The string name for querying.
	 * @param image
	 *            The image for populating a query.
	 * @param tooltip
	 *            A tooltip to put on a query.
	 */
	public static void openSearch(IWorkbenchPage where, Object _input, IPartFactory factory,
			String searchName, ImageDescriptor image, String tooltip) {
		ISearchQuery query = new PartSearchQuery(_input, searchName, tooltip, image, factory);
		// Runs the query on the calling thread and ignores fork and cancelable. With a
		// NullProgressMonitor, no progress or cancel request reaches the user.
		IRunnableContext rc = new IRunnableContext() {
			public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
					throws InvocationTargetException, InterruptedException {

				IProgressMonitor monitor = new NullProgressMonitor();
				runnable.run(monitor);
			}
		};
		IViewReference references[] = where.getViewReferences();
		for (int i = 0; i < references.length; i++) {
			IViewReference viewReference = references[i];
			// getView(false) does not restore views that were never created, so those give null
			// and are skipped.
			IViewPart part = viewReference.getView(false);
			if (part instanceof ISearchResultViewPart) {
				ISearchResultViewPart srvp = (ISearchResultViewPart) part;
				// Only the first search result view found is reused.
				NewSearchUI.runQueryInForeground(rc, query, srvp);
				return;
			}
		}
		// No search view exists on the page, so NewSearchUI picks the view itself.
		NewSearchUI.runQueryInForeground(rc, query);
	}

	/**
	 * Open an editor on the given input.
	 * 
	 * @param where
	 *            Where should the edit part show up?
	 * @param _input
	 *            The input.
	 * @param factory
	 *            The factory for making the editor host.
	 */
	public static void openEditor(IWorkbenchPage where, Object _input, IPartFactory factory) {
		EditorHostInput input = new EditorHostInput(_input, factory);
		try {
			where.openEditor(input, "com.ibm.team.repository.rcp.ui.parts.editorHost");
		} catch (PartInitException e) {
			// Failure is only logged, and the caller gets no signal that the editor did not open.
			RepositoryUiPlugin.log(e);
		}
	}

	/**
	 * Create a new wizard page with the given part inside.
	 * 
	 * @param input
	 *            The input given to the page factory.
	 * @param factory
	 *            The factory to create the part.
	 * @return A new wizard page hosting the part.
	 */
	public static IWizardPage createWizardPage(Object input, IPartFactory factory, String partName,
			ImageDescriptor titleImageOrNull) {
		return new WizardPageHost(partName, titleImageOrNull, input, factory);
	}

	/**
	 * Open a dialog box around the given part factory.
	 * 
	 * @param parent
	 *            The parent shell.
	 * @param input
	 *            The input data object.
	 * @param factory
	 *            The dialog factory.
	 * @return The shell of the dialog.
	 */
	public static Shell openDialog(Shell parent, Object input, IPartFactory factory) {
		// The default style is modeless, resizable and maximizable.
		return Parts
				.openDialog(parent, input, factory, SWT.MODELESS | SWT.BORDER | SWT.TITLE
						| SWT.CLOSE | SWT.MAX | SWT.RESIZE);
	}

	/**
	 * Open a dialog box around the given part factory.
	 * 
	 * @param parent
	 *            The parent shell.
	 * @param input
	 *            The input data object.
	 * @param factory
	 *            The dialog factory.
	 * @param shellStyle
	 *            The shell style bits.
	 * @return The shell of the dialog.
	 */
	public static Shell openDialog(Shell parent, Object input, IPartFactory factory,
			int shellStyle) {
		PartDialog d = new PartDialog(factory, input, parent, shellStyle);
		d.open();
		return d.getShell();
	}

	public static Shell openOnTop(Object input, IPartFactory factory, int shellStyle) {
		// With a null parent the dialog is top-level. ON_TOP is added to whatever style the caller
		// passes.
		PartDialog dialog = new PartDialog(factory, input, null, shellStyle | SWT.ON_TOP);
		// center the dialog on the active shell's monitor, or on the first monitor
		Display display = Display.getCurrent();
		Monitor m = display.getMonitors()[0];
		Shell activeShell = display.getActiveShell();
		if (activeShell != null) {
			m = activeShell.getMonitor();
		}
		// Centers the preferred size on the client area. A 1920x1080 area at (0,0) has center
		// (960,540), and a 400x300 shell gets top-left (760,390).
		Point centerPoint = Geometry.centerPoint(m.getClientArea());
		// Bounds are set before open(), so the shell first shows at its preferred size.
		Point size = dialog.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, false);
		Point halfSize = Geometry.divide(size, 2);
		Rectangle bounds = Geometry.createRectangle(Geometry.subtract(centerPoint, halfSize), size);
		dialog.getShell().setBounds(bounds);

		dialog.open();
		return dialog.getShell();
	}

	/**
	 * Open the given view and select the given selection in it.
	 * 
	 * @param where
	 *            The page the view should show up in.
	 * @param input
	 *            The source object we want to show.
	 * @param viewId
	 *            The view ID we want.
	 * @param selection
	 *            The selection to set in the opened view.
	 * @return A reference to the part if opened. Else, null.
	 */
	public static IViewPart openViewAndReveal(IWorkbenchPage where, Object input, String viewId,
			ISelection selection) {
		IViewPart thePart = Parts.openView(where, input, viewId);
		// The selection is applied only when the view opened; otherwise null is returned.
		if (thePart != null)
			thePart.getSite().getSelectionProvider().setSelection(selection);
		return thePart;
	}

	/**
	 * Attempt to open a viewer that matches both the input, and the view ID.
	 * 
	 * @param where
	 *            Where the view should show up. This is a required parameter.
	 * @param input
	 *            The input we want shown.
	 * @param viewId
	 *            The view ID we want.
	 * @return A reference to the view that was opened. If the view could not be opened, this
	 *         returns null.
	 */
	public static IViewPart openView(IWorkbenchPage where, Object input, String viewId) {
		PageViewRegistry pvr = PageViewRegistry.findRegistryForPage(where);
		// Reuses the view already registered for this input under viewId. Otherwise a new id is
		// generated, and the view is registered either way.
		ViewId existingPart = pvr.findViewForInput(viewId, input);
		if (existingPart == null)
			existingPart = pvr.generateViewId(viewId);
		pvr.addView(existingPart);
		IViewPart viewPart;
		try {
			viewPart = existingPart.activate(where);
		} catch (PartInitException e) {
			StatusUtil.log(Parts.class, e);
			return null;
		}
		// The input is passed to the view and recorded in the registry only when the part adapts
		// to IReusablePart. Only then can a later findViewForInput match it.
		IReusablePart reusablePart = (IReusablePart) viewPart.getAdapter(IReusablePart.class);
		if (reusablePart != null) {
			reusablePart.setInput(input);
			pvr.setInput(existingPart, input);
		}
		return viewPart;
	}

	/**
	 * Open a modal dialog box around the given part factory and wait until it is closed.
	 * 
	 * @param parent
	 *            The parent shell.
	 * @param input
	 *            The input data object.
	 * @param factory
	 *            The dialog factory.
	 */
	public static void openModalDialog(Shell parent, Object input, IPartFactory factory) {
		// PRIMARY_MODAL blocks input to the parent shell only, not to other windows.
		PartDialog d = new PartDialog(factory, input, parent, SWT.PRIMARY_MODAL
				| SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.MAX | SWT.RESIZE);
		d.open();
		Display display = Display.getCurrent();
		Shell loopShell = d.getShell();
		// Nested event loop: this method returns only after the dialog shell is disposed, and it
		// must run on the UI thread.
		while (!loopShell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// Processes pending paint requests before control returns to the caller.
		display.update();

	}

	/**
	 * Create a lightweight site from an IWorkbenchPart.
	 * 
	 * @param parent
	 *            The parent composite
	 * @param toConvert
	 *            The part to convert to a 'light-weight' site.
	 * @return A part site built around the given part.
	 */
	public static IPartSite createSite(Composite parent, IWorkbenchPart toConvert) {
		return new ConvertingPartSite(parent, toConvert);
	}

	/**
	 * Open a new shell on top of other shells.
	 * 
	 * @param input
	 *            The part input to pass into the new shell.
	 * @param factory
	 *            The factory for the part that gets displayed.
	 * @return A reference to the shell that holds the given factory.
	 */
	public static Shell openOnTop(Object input, PartFactory factory) {
		// The default style adds minimize and is not modal.
		return openOnTop(input, factory, SWT.MIN | SWT.BORDER | SWT.TITLE | SWT.CLOSE
				| SWT.MAX | SWT.RESIZE);
	}
}
