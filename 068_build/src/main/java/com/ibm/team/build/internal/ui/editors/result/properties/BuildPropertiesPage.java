/*
 * Shows a build result's properties as a form page in the additions group. The constructor
 * requires a non-null property list. doCreatePageContent lays out a titled section and a
 * description, followed by either a no-properties label or a BuildPropertyControl. When the
 * control exists it owns the viewer, the context menu and copy handling, and each method that uses
 * it first checks it is not null.
 */
package com.ibm.team.build.internal.ui.editors.result.properties;

import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildPropertyControl;
import com.ibm.team.build.internal.ui.editors.result.BuildResultPage;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class BuildPropertiesPage extends BuildResultPage {

	public static final String CONTEXT_MENU_ID = "com.ibm.team.build.ui.buildPropertiesPageContextMenu"; //$NON-NLS-1$
	private List<IBuildProperty> fBuildProperties;
	private BuildPropertyControl fControl;

	public BuildPropertiesPage(FormEditor editor, String extensionId, String pageTitle, String[] extended_ids,
			IBuildResultContext buildResultContext, List<IBuildProperty> buildProperties) {
		super(editor, extensionId, pageTitle, extended_ids, buildResultContext);
		// Fails at construction on a null list, so addPropertiesControl can call size() without a
		// check.
		ValidationHelper.validateNotNull("buildProperties", buildProperties); //$NON-NLS-1$
		fBuildProperties = buildProperties;
	}

	protected void doCreatePageContent(Composite parent) {
		FormToolkit toolkit = getManagedForm().getToolkit();
		toolkit.setBorderStyle(SWT.BORDER);
		// Zero margins and one pixel of vertical spacing stack the section header, description and
		// property table tightly.
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 1).applyTo(parent);
		addPropertiesControl(parent, toolkit);

		// the control only exists when there are properties to show
		if (fControl != null) {
			// These calls sit behind the null check because fControl is only created for a
			// non-empty list.
			fControl.createAndRegisterDefaultContextMenu(getSite());
			fControl.replaceGlobalActionsOnFocus(getEditorSite());
		}

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
				"com.ibm.team.build.ui.editorpage_buildresultproperties"); //$NON-NLS-1$
	}

	protected boolean copyFirstColumnOnly(Control tableOrTree) {
		return false;
	}

	protected Viewer getViewer() {
		// Returns null when there were no properties and so no control was built.
		if (fControl == null) {
			return null;
		}
		return fControl.getViewer();
	}

	private void addPropertiesControl(Composite body, FormToolkit toolkit) {
		// The section supplies only the title bar; the description and the property control are
		// created on body as siblings below it.
		Section section = toolkit.createSection(body, Section.TITLE_BAR | Section.DESCRIPTION);
		section.setText(Messages.BuildPropertiesPage_SECTION_TITLE);
		// Fills horizontally with a minimum width of 400 pixels, without grabbing extra vertical
		// space.
		GridDataFactory.fillDefaults().grab(true, false).minSize(400, -1).applyTo(section);

		GridLayoutFactory.fillDefaults().applyTo(section);

		Label descriptionLabel = toolkit.createLabel(body, Messages.BuildPropertiesPage_DESCRIPTION);
		GridDataFactory.swtDefaults().indent(8, -1).applyTo(descriptionLabel);

		// An empty list shows a message instead of the table, leaving fControl null.
		if (fBuildProperties.size() == 0) {
			Label noPropertiesLabel = toolkit.createLabel(body, Messages.BuildPropertiesPage_NO_PROPERTIES);
			GridDataFactory.fillDefaults().indent(0, 10).applyTo(noPropertiesLabel);
		} else {
			fControl = new BuildPropertyControl(body, getEditor().getToolkit(), fBuildProperties, getTeamRepository(),
					false, BuildPropertyControl.LayoutSize.FULL, true);
			// Grabs space in both directions with a 250 by 150 size hint, so the table takes the
			// remaining page area.
			GridDataFactory.fillDefaults().indent(0, 10).grab(true, true).hint(250, 150)
					.applyTo(fControl.getComposite());
		}
	}

	protected ITeamRepository getTeamRepository() {
		return getBuildResultContext().getTeamRepository();
	}

	public AbstractBuildResultPage.PageGroup getPageGroup() {

		return AbstractBuildResultPage.PageGroup.ADDITIONS;
	}

	@Override
	protected String getContextHelpId() {
		return "com.ibm.team.build.ui.editorpage_buildresultproperties"; //$NON-NLS-1$
	}

	public boolean performGlobalAction(String id) {
		Control focusControl = getFocusControl();
		// Copy is handled by the control only when focus is on its own table; other actions, or
		// focus elsewhere, fall through to the superclass.
		if (focusControl instanceof Table && fControl != null) {
			Table table = (Table) focusControl;
			if (table.equals(fControl.getViewer().getControl())) {
				if (ActionFactory.COPY.getId().equals(id)) {
					fControl.performCopy();
					return true;
				}
			}
		}
		return super.performGlobalAction(id);
	}
}
