package com.ibm.team.ui.editor;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.editor.SharedHeaderFormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.internal.forms.widgets.BusyIndicator;

/**
 * A jazz form editor is a multi page form editor with a 
 * a header. The header takes over the title, the image and a busy
 * indicator, the pages are 'real' pages, which contain one part
 * each.
 */
public abstract class TeamFormEditor extends SharedHeaderFormEditor {

	public TeamFormEditor() {
		// Indexed inserts of null are dropped, so page loops never meet a null added that way.
		// Other add methods are not filtered.
		pages = new Vector() {
			private static final long serialVersionUID = -2767605614048989439L;

			public void add(int arg0, Object arg1) {
				if (arg1 != null)
					super.add(arg0, arg1);
			}
		};
	}
	
	/**
	 * Initializes the input and site of the team form editor.
	 */
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		
		setSite(site);
		setInput(input);
		// The site's selection provider is set here, before the pages exist. TeamFormPage.init
		// hands this provider to each page site.
		site.setSelectionProvider(new TeamFormSelectionProvider());
	}
	
	protected Composite createPageContainer(Composite parent) {

		Composite container = super.createPageContainer(parent);

		GridLayout layout;

		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;

		// The layout has zero margins and spacing so the header form fills the parent flush.
		parent.setLayout(layout);

		getHeaderForm().getForm().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));

		getToolkit().decorateFormHeading(getHeaderForm().getForm().getForm());

		if (getEditorInput() != null) {
			getHeaderForm().setInput(getEditorInput());
		}
		
		// The busy indicator is found by walking widgets inside the header. Any failure leaves the
		// field null, and dispose accepts null.
		try {
			fBusyIndicator = getBusyIndicator();
		} catch (Exception e) {
			// continue on if busy indicator is not found
		}
		
		return container;		
	}
	
	/**
	 * This goes down three levels through the first child of each Composite, then scans that last
	 * level for a BusyIndicator. It returns null if any level is missing, disposed or not a
	 * Composite.
	 */
	private BusyIndicator getBusyIndicator() {
		IManagedForm headerForm = getHeaderForm();
		if (headerForm != null) {
			ScrolledForm form = headerForm.getForm();
			if (form != null && !form.isDisposed()) {
				Control[] children = form.getChildren();
				if (children != null && children.length > 0) {
					Control child = children[0];
					if (child != null && !child.isDisposed() && child instanceof Composite) {
						children = ((Composite)child).getChildren();
						if (children != null && children.length > 0) {
							child = children[0];
							if (child != null && !child.isDisposed() && child instanceof Composite) {
								children = ((Composite)child).getChildren();
								if (children != null && children.length > 0) {
									child = children[0];
									if (child != null && !child.isDisposed() && child instanceof Composite) {
										children = ((Composite)child).getChildren();
										for (Control control: children) {
											if (control instanceof BusyIndicator) {
												return (BusyIndicator) control;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	protected void setInput(IEditorInput input) {
		super.setInput(input);
		// The header form may not exist yet when the input is first set.
		if (getHeaderForm() != null)
			getHeaderForm().setInput(input);
		if (pages != null) {
			for (Iterator iter = pages.iterator(); iter.hasNext();) {
				IFormPage formPage= (IFormPage)iter.next();
				IManagedForm managedForm = formPage.getManagedForm();
				if (managedForm != null)
					managedForm.setInput(input);
			}
		}
	}
	
	/**
	 * Save method. Propagates the save request to all parts
	 * of the actual model, before trying to commit and actually
	 * save the model to the input.
	 */
	public void doSave(IProgressMonitor monitor) {
		// The header commits first, then every page saves in page order.
		getHeaderForm().commit(true);
		if (pages != null) {
			for (Iterator iter = pages.iterator(); iter.hasNext();) {
				IFormPage formPage= (IFormPage)iter.next();
				formPage.doSave(monitor);
			}
		}
	}
	
	protected void createPages() {
		super.createPages();
		if (getActivePage() == -1) {
			super.setActivePage(0);
		}
	}
	
	/**
	 * The current page is removed last. Pages before it are removed at index 0. Pages after it are
	 * removed at index 1, because the current page has moved to index 0 by then. With 4 pages and
	 * current 2, the steps are remove(0), remove(0), remove(1), and then remove(0) for the current
	 * page.
	 */
	protected void removePages() {
		if (pages != null) {
			int size = pages.size();
			int currentPage = getCurrentPage();
			for (int i = 0; i < size; i++) {
				if (i < currentPage) {
					removePage(0);
				} else if (i > currentPage) {
					removePage(1);
				}
			}
			if (size > 0) {
				removePage(0);
			}
		}
	}

	protected FormToolkit createToolkit(Display display) {
		return new TeamFormToolkit(display);
	}
	
	/**
	 * Passes focus for the class that went through here
	 * to the next part in the editor. Set the focus to the
	 * active page, if is an editor part (has a method setfocus),
	 * otherwise sets the focus to the first editor page that has
	 * focus implemented. If there is not a single one, nothing is
	 * done. 
	 * @param adapter the source of the passing focus. If this value
	 * is null, the call will be interpreted as an regular (outside)
	 * focus coming into one of the pages, and for that reason,
	 * the focus is passed to the active page. If an active page
	 * does not implement the IEditorPart interface, the search
	 * for another part starts (from index 0) 
	 */
	public void passFocus(IFormPage adapter) {
		if (adapter != null) {
			for (int i = 0; i < pages.size(); i++) {
				if (pages.get(i) == adapter) {
					// Focus wraps around. With 3 pages, the page at index 2 passes focus to index
					// 0.
					this.setActivePage((i + 1) % pages.size());
					break;
				}
			}
		} else {
			// A null adapter means focus is coming from outside. The active page gets it,
			// otherwise the first page, and only if that page is an IEditorPart.
			int current = getCurrentPage();
			if (current != -1 && pages.get(current) instanceof IEditorPart) {
				((IEditorPart)pages.get(current)).setFocus();
			} else if (!pages.isEmpty() && pages.get(0) instanceof IEditorPart) {
				((IEditorPart)pages.get(0)).setFocus();
			}
		}
	}

	/** Internal flag which tracks if we are currently changing the
	 * page */
	private boolean fChangingPage = false;
	
	/**
	 *  Internal handle onto the busy raiser, which indictes when
	 *  the team form editor is being opened
	 */
	private BusyIndicator fBusyIndicator;

   	protected void pageChange(int newPageIndex) {
		try {
   			// The flag marks a page switch in progress so setFocus can skip it. finally clears the
   			// flag even if the switch throws.
   			fChangingPage = true;
   			super.pageChange(newPageIndex);
   		} finally {
   			fChangingPage = false;
   		}
   	}
	
	public void setFocus () {
		// avoid setting the focus on the editor when we are
		// switching pages and we didn't want the focus to change
		boolean isActivePart = getSite().getPage().getActivePart() == this;
   		// Focus is always applied while this editor is the active part. Otherwise it is skipped
   		// during a page switch.
   		if (isActivePart || !fChangingPage) {
   			super.setFocus();
   		}
	}
	
	public void dispose() {
		super.dispose();
		clearListeners();
		// Clearing the busy indicator may fail once its widget is gone. Errors are ignored, and
		// the field is released either way.
		try {
			if (fBusyIndicator != null && fBusyIndicator.isBusy()) {
				fBusyIndicator.setBusy(false);
			}
		} catch (Exception e) {
		}
		fBusyIndicator = null;
	}
}
