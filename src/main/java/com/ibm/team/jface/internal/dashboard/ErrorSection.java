/*
 * Stands in on the dashboard for a section whose class could not be created. Its content shows a
 * warning icon, a message naming the section class from the descriptor, and a link that removes
 * the section after the user confirms. Its teaser shows an error text while the section is
 * collapsed and is emptied when expanded, driven by the section events it subscribes to in init.
 * The size methods report the content's natural size once createContent has run, and SWT.DEFAULT
 * before that.
 */
package com.ibm.team.jface.internal.dashboard;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.dashboard.ISectionListener;
import com.ibm.team.jface.dashboard.ISectionSite;
import com.ibm.team.jface.dashboard.Section;
import com.ibm.team.jface.dashboard.SectionLabel;
import com.ibm.team.jface.internal.dashboard.views.SectionDescriptor;
import com.ibm.team.jface.internal.dashboard.views.SectionsManager;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IMemento;

public class ErrorSection extends Section implements ISectionListener {

	private static final String ERROR_TEASER = Messages.ErrorSection_ERROR_LOADING_SECTION;

	private Link fDeleteLink;
	private Composite fParent;
	/**
	 * Owns the list of sections; the delete link asks it to remove this section's descriptor.
	 */
	private SectionsManager fSectionAlignment;
	private SectionLabel fTeaserLabel;
	private SectionDescriptor fSectionDescriptor;

	public ErrorSection(SectionsManager sectionAlignment, SectionDescriptor sectionDescriptor) {
		fSectionAlignment = sectionAlignment;
		fSectionDescriptor = sectionDescriptor;
	}

	@Override
	public void createContent(Composite parent) {

		// Two columns: the icon and the message fill the first row, and because the message spans
		// two rows the delete link lands under the icon in the second row.
		GridLayout grid = new GridLayout(2, false);
		grid.marginHeight = 1;
		parent.setLayout(grid);

		fParent = parent;

		Label warningImgLabel = new Label(fParent, SWT.NONE);
		warningImgLabel.setBackground(parent.getBackground());
		warningImgLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		warningImgLabel.setImage(parent.getDisplay().getSystemImage(SWT.ICON_WARNING));

		StyledText warningMsg = new StyledText(fParent, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
		warningMsg.setBackground(parent.getBackground());
		warningMsg.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2));
		warningMsg.setText(NLS.bind(Messages.ErrorSection_ERROR_CREATING_SECTION, fSectionDescriptor.getSectionClassName()));

		fDeleteLink = new Link(parent, SWT.NONE);
		fDeleteLink.setText(NLS.bind("<a>{0}</a>", Messages.ErrorSection_DELETE_SECTION)); //$NON-NLS-1$
		fDeleteLink.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		fDeleteLink.setBackground(parent.getBackground());
		fDeleteLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The question names the section through its site, so init must have run before
				// the link is clicked; only a confirmed answer removes the section.
				boolean confirmed = MessageDialog.openQuestion(fParent.getShell(),
						Messages.ErrorSection_DELETE_SECTION, NLS.bind(Messages.ErrorSection_CONFIRM_DELETE_SECTION,
								getSectionSite().getName()));
				if (confirmed)
					fSectionAlignment.removeSection(fSectionDescriptor, true, true);
			}
		});

	}

	@Override
	public void createTeaser(Composite parent) {
		GridLayout grid = new GridLayout(1, false);
		grid.marginHeight = 0;
		grid.marginWidth = 1;
		grid.marginTop = 1;
		parent.setLayout(grid);
		fTeaserLabel = new SectionLabel(parent, SWT.RIGHT);
		fTeaserLabel.setLayoutData(new GridData(SWT.END, SWT.BEGINNING, true, false));
		fTeaserLabel.setBackground(parent.getBackground());
		fTeaserLabel.setText(ERROR_TEASER);

		// Tied to the teaser label, so the color and font it allocates are released when the label
		// is disposed.
		ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), fTeaserLabel);

		fTeaserLabel.setForeground(JazzResources.getColor(resourceManager, new RGB(0x50, 0x50, 0x50)));

		// Lowers the height of every entry of the default font by one, giving the teaser a
		// slightly smaller text.
		Font f = JFaceResources.getFontRegistry().defaultFont();
		FontData defFont[] = f.getFontData();
		for (int i = 0; i < defFont.length; ++i) {
			defFont[i].setHeight(defFont[i].getHeight() - 1);
		}
		fTeaserLabel.setFont(JazzResources.getFont(resourceManager, FontDescriptor.createFrom(defFont), f));

	}

	@Override
	public Point getDefaultContentSize() {
		// Before createContent, fParent is null, so SWT.DEFAULT is reported in both directions.
		if (fParent != null) {

			return fParent.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		} else
			return new Point(SWT.DEFAULT, SWT.DEFAULT);
	}

	@Override
	public Point getMinimalContentSize() {
		return new Point(SWT.DEFAULT, SWT.DEFAULT);
	}

	@Override
	public Point getPreferredContentSize(int width, int height) {
		if (fParent != null) {

			return fParent.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		} else
			return new Point(SWT.DEFAULT, SWT.DEFAULT);

	}

	@Override
	public void init(ISectionSite sectionSite, IMemento memento) {
		super.init(sectionSite, memento);
		// Listens to this section's own events so that sectionCollapsed and sectionExpanded keep
		// the teaser text in step.
		sectionSite.addSectionListener(this);
	}

	@Override
	public void setFocus() {
		// Requires createContent to have run, since the link is created there.
		fDeleteLink.setFocus();
	}

	/**
	 * Both handlers need createTeaser to have run; each lays out the teaser again because the
	 * label text changes width.
	 */
	public void sectionCollapsed() {
		fTeaserLabel.setText(ERROR_TEASER);
		getSectionSite().layoutTeaser();
	}

	public void sectionExpanded() {
		fTeaserLabel.setText(""); //$NON-NLS-1$
		getSectionSite().layoutTeaser();
	}

	/**
	 * These events need no change to the error display.
	 */
	public void sectionMaximized(boolean contentWasClipped) {
	}

	public void sectionOpened() {
	}

	public void sectionResized() {
	}
}
