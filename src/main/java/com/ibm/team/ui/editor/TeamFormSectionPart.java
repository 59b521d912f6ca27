package com.ibm.team.ui.editor;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Implements a standard part that contains a title and holds a set of
 * subparts. Subparts can be added in two ways:
 * <ul>
 * <li>Passing them as a part of the constructor</li>
 * <li>Overriding the <code>getParts</code> method</li>
 * </ul>
 * <p>
 * Clients may create or subclass this class.
 * </p>
 */
public class TeamFormSectionPart extends TeamSectionPart {
	/**
	 * Site handed to every subpart; it routes focus passing back to this section.
	 */
	private ITeamFormPartSite fSite = new TeamFormPartSite(this);

	private TeamFormPart[] fParts;

	/**
	 * Creates the part using the provided pre-created section.
	 * 
	 * @param managedForm
	 *            the managed form this part belongs to
	 * @param section
	 *            pre-created section. This is generally used when
	 *            nesting section parts
	 * @param title
	 *            the section title bar text
	 */
	public TeamFormSectionPart(IManagedForm managedForm, Section section, String title, TeamFormPart[] parts) {
		super(section);
		init(managedForm, title, parts);
	}

	/**
	 * Creates the section as a child of the section form's body with the title
	 * bar and EXPANDED state.
	 * 
	 * @param managedForm
	 * @param title
	 */
	public TeamFormSectionPart(IManagedForm managedForm, String title, TeamFormPart[] parts) {
		// Default style: a title bar, expanded, with no toggle.
		this(managedForm, Section.TITLE_BAR | Section.EXPANDED, title, parts);
	}

	/**
	 * Creates the section as a child of the section form's body with the title
	 * bar and/or expansion toggle as defined by the style flags.
	 * <p>
	 * If the <code>TWISTIE</code> flag is not used, the section will be always
	 * expanded and the decoration will not be visible.
	 * </p>
	 * 
	 * @param managedForm
	 * @param style
	 * @param title
	 */
	public TeamFormSectionPart(IManagedForm managedForm, int style, String title, TeamFormPart[] parts) {
		this(managedForm, managedForm.getForm().getBody(), style, title, parts);
	}

	/**
	 * Creates the section as a child of the given parent with the title
	 * bar and/or expansion toggle as defined by the style flags.
	 * <p>
	 * If the <code>TWISTIE</code> flag is not used, the section will be always
	 * expanded and the decoration will not be visible.
	 * </p>
	 * 
	 * @param managedForm
	 * @param parent
	 *            parent widget to use instead of the body
	 * @param style
	 * @param title
	 */
	public TeamFormSectionPart(IManagedForm managedForm, Composite parent, int style, String title,
			TeamFormPart[] parts) {
		super(parent, managedForm.getToolkit(), style);
		init(managedForm, title, parts);
	}

	/**
	 * Order matters: initialize sets the managed form, and fParts must be set before createContent
	 * reads it through getParts. The section gets its client and title last.
	 */
	private void init(IManagedForm managedForm, String title, TeamFormPart[] parts) {
		initialize(managedForm);
		fParts = parts;
		Control control = createContent(managedForm);
		getSection().setClient(control);
		getSection().setText(title);
	}

	/**
	 * Wraps the client parts in a parent control.
	 * 
	 * @param managedForm
	 * @return the wrapper control
	 */
	protected Control createContent(IManagedForm managedForm) {
		FormToolkit toolkit = managedForm.getToolkit();
		Composite container = toolkit.createComposite(getSection());
		createPartContents(container, toolkit, getParts(), false, false);
		return container;
	}

	protected void createPartContents(Composite parent, FormToolkit toolkit, TeamFormPart[] parts,
			boolean isHorizontalLayout, boolean isBackgroundInherited) {
		// The vertical case installs a label/content team layout, which createPartContent then
		// detects.
		if (!isHorizontalLayout) {
			TeamFormLayouts.createLayout(parent, ITeamFormConfiguration.LABEL_CONTENT_CONFIGURATION);
		} else {
			// Only reached for a horizontal layout, so the column count is always parts.length: 3
			// parts give one row of 3 unmargined columns.
			GridLayout layout = new GridLayout(isHorizontalLayout ? parts.length : 1, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			parent.setLayout(layout);
		}
		for (int i = 0; i < parts.length; i++) {
			TeamFormPart part = parts[i];
			createPartContent(parent, toolkit, part, isBackgroundInherited);
		}
	}

	/**
	 * Helper factory method to create part controls
	 * 
	 * @param parent
	 * @param toolkit
	 * @param part
	 * @param isBackgroundInherited
	 */
	protected void createPartContent(Composite parent, FormToolkit toolkit, TeamFormPart part,
			boolean isBackgroundInherited) {
		part.init(fSite);
		// Inside a team layout the part adds to it and nextGuide moves on. Otherwise it gets its
		// own composite that fills its grid cell and grabs space only as the part's stretch flags
		// ask.
		ITeamFormLayout formLayout = TeamFormLayouts.getLayout(parent);
		if (formLayout != null) {
			part.createContent(formLayout);
			formLayout.nextGuide();
		} else {
			Composite container = toolkit.createComposite(parent);
			GridData gd = new GridData(GridData.FILL, GridData.FILL, part.stretchHorizontally(), part.stretchVertically());
			container.setLayoutData(gd);
			part.createContent(container);
			// Clears the background the toolkit gave the wrapper.
			if (isBackgroundInherited)
				container.setBackground(null);
		}
	}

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
					// With 3 parts, the last (index 2) wraps to (2+1)%3 = 0 when the form is not
					// on a TeamFormPage.
					subSections[(i + 1) % subSections.length].setFocus();
				}
				return;
			}
		}
	}

	public boolean setFormInput(Object input) {
		TeamFormPart[] sections = getParts();
		for (int i = 0; i < sections.length; i++) {
			// Parts with no site were never initialized or are already disposed; they get no
			// input.
			if (sections[i].getSite() != null)
				sections[i].setInput(input);
		}
		return false;
	}

	public void commit(boolean onSave) {
		TeamFormPart[] sections = getParts();
		for (int i = 0; i < sections.length; i++) {
			sections[i].commit();
		}
		super.commit(onSave);
	}

	public void dispose() {
		TeamFormPart[] sections = getParts();
		for (int i = 0; i < sections.length; i++) {
			sections[i].dispose();
		}
		super.dispose();
	}

	/**
	 * Overrides must return the same part instances on each call. passFocus matches by identity,
	 * and commit and dispose must reach the parts that were created.
	 */
	protected TeamFormPart[] getParts() {
		return fParts;
	}

}
