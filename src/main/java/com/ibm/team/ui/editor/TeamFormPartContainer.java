/*
 * Builds a lazily created array of TeamFormPart children, gives each of them one shared site, and
 * passes the form's input, commit and dispose calls on to every child before running the
 * AbstractFormPart behaviour. setup initializes the part with the managed form before any content
 * is created, because createPartContent can fall back to that form's toolkit. Focus returns to the
 * last control that held focus inside a tracked control, and focus traversal moves between
 * children or up to the enclosing TeamFormPage.
 */
package com.ibm.team.ui.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IManagedForm;

abstract public class TeamFormPartContainer extends AbstractFormPart {

	/**
	 * One site is shared by every child part; it points back to this container, so a child's
	 * passFocus and toolkit lookups route through it.
	 */
	private ITeamFormPartSite fSite = new TeamFormPartSite(this);

	private TeamFormPart[] fParts;
	
	private Control fLastFocusControl = null;

	private Listener fFocusTracker;

	/**
	 * On Deactivate, the display's focus control is remembered only if it lies inside the widget
	 * that raised the event, so a focus control elsewhere is not recorded.
	 */
	private class FocusTracker implements Listener {
		public void handleEvent(Event event) {			
			Display display= event.widget.getDisplay();
			Control focusControl= display.getFocusControl();
			if (isParent((Control)event.widget, focusControl))
				fLastFocusControl= focusControl;
		}
		/**
		 * Walks up from child through getParent until it meets parent or runs out; a null child
		 * (no focus control) yields false.
		 */
		private boolean isParent(Control parent, Control child) {
			while (parent != child && child != null)
				child= child.getParent();
			if (parent == child)
				return true;
			return false;
		}
	}

	/**
	 * initialize must come before createContent, since createPartContent may ask the managed form
	 * for its toolkit; the returned composite fills parent through FillLayout.
	 */
	public static Control setup(TeamFormPartContainer partContainer, IManagedForm managedForm, Composite parent) {
		partContainer.initialize(managedForm);
		Composite container = managedForm.getToolkit().createComposite(parent);
		container.setLayout(new FillLayout());
		partContainer.createContent(container);
		return container;
	}

	public abstract void createContent(Composite parent);
	
	/**
	 * The part is bound to the site first because TeamFormPart.createContent(ITeamFormLayout)
	 * reads the toolkit from its site. If parent already has a team form layout, the part is
	 * placed in it, the layout moves to its next guide and null is returned; otherwise the part
	 * gets its own filled composite, which is returned.
	 */
	protected Control createPartContent(Composite parent, TeamFormPart part) {
		part.init(fSite);
		ITeamFormLayout formLayout = TeamFormLayouts.getLayout(parent);
		if (formLayout != null) {
			part.createContent(formLayout);
			formLayout.nextGuide();
			return null;
		}
		Composite container = getManagedForm().getToolkit().createComposite(parent);
		container.setLayout(new FillLayout());
		part.createContent(container);
		return container;
	}
	
	/**
	 * One tracker is created and reused, so all tracked controls share one listener and one
	 * remembered control.
	 */
	protected void installFocusTracking(Control control) {
		if (fFocusTracker == null)
			fFocusTracker = new FocusTracker();
		control.addListener(SWT.Deactivate, fFocusTracker);
	}
	
	public void setFocus() {
		Control control = getLastFocusControl();
		if (control != null) {
			control.setFocus();
		} else {
			super.setFocus();
		}
	}
	
	/**
	 * A disposed control is dropped here, so setFocus falls back to the base behaviour.
	 */
	protected Control getLastFocusControl() {
		if (fLastFocusControl!= null && fLastFocusControl.isDisposed())
			fLastFocusControl = null;
		return fLastFocusControl;
	}
	
	protected ITeamFormPartSite getSite() {
		return fSite;
	}
	
	/**
	 * Finds part by identity. From the last child, focus moves to the page's next container when
	 * the managed form's container is a TeamFormPage; otherwise the index wraps, e.g. with 3
	 * parts, i = 2 gives (2 + 1) % 3 = 0, the first part. A part that is not a child is ignored.
	 */
	public void passFocus(TeamFormPart part) {

		// get all sub sections
		TeamFormPart[] subSections = getParts();

		for (int i = 0; i < subSections.length; i++) {
			if (part == subSections[i]) {
				// case: last section of the container
				// ==> move to the next container within the page
				if (i + 1 >= subSections.length && getManagedForm().getContainer() instanceof TeamFormPage) {
					((TeamFormPage)getManagedForm().getContainer()).passFocus(this);
				} else {
					subSections[(i + 1) % subSections.length].setFocus();
				}
				return;
			}
		}
	}
	
	/**
	 * Every child receives the same input, and false is returned whatever the children do.
	 */
	public boolean setFormInput(Object input) {
		TeamFormPart[] sections = getParts();
		for (int i = 0; i < sections.length; i++) {
			sections[i].setInput(input);
		}
		return false;
	}

	/**
	 * Children commit before the base class commit runs.
	 */
	public void commit(boolean onSave) {
		TeamFormPart[] sections = getParts();
		for (int i = 0; i < sections.length; i++) {
			sections[i].commit();
		}
		super.commit(onSave);
	}

	/**
	 * If the parts were never requested, getParts creates them here just to dispose them.
	 */
	public void dispose() {
		TeamFormPart[] sections = getParts();
		for (int i = 0; i < sections.length; i++) {
			sections[i].dispose();
		}
		fFocusTracker = null;
		super.dispose();
	}
	
	/**
	 * Parts are created on first request and cached; createParts runs again only while it returns
	 * null.
	 */
	protected TeamFormPart[] getParts() {
		if (fParts == null)
			fParts = createParts();
		return fParts;
	}
	
	protected abstract TeamFormPart[] createParts();
}
