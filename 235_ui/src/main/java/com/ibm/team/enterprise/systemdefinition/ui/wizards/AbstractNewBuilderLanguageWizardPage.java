/*
 * Base wizard page for builder language definitions that builds the "Build Options" panel: a
 * three-column group holding a subtitle, a seven-column options tree and a restore-defaults link.
 * The constructor fills the inherited subtitle fields and starts the page incomplete.
 * createControlBuildOptions then fills the inherited optionsTree, optionsTreeViewer and
 * optionsTreeNodes that the parent class works with. backupBuildOptions keeps a single copy of the
 * defaults' build options, taken on the first call.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.systemdefinition.ui.elements.BuilderBuildOptionsContentProvider;
import com.ibm.team.enterprise.systemdefinition.ui.elements.BuilderBuildOptionsLabelProvider;
import com.ibm.team.enterprise.systemdefinition.ui.elements.BuilderBuildOptionsListener;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public abstract class AbstractNewBuilderLanguageWizardPage extends AbstractLanguageWizardPage
{
	public AbstractNewBuilderLanguageWizardPage(String pageName) {
		super(pageName);
		// The page starts incomplete, so the wizard cannot finish or move on from it until other
		// code marks it complete.
		setPageComplete(false);
		// These inherited subtitle fields are set here so they are ready before any createControl
		// method reads them; Subtitle_BldOpts is the heading of the options panel below.
		Subtitle_BldOpts = Messages.AbstractNewBuilderLanguageWizardPage_Subtitle_BldOpts;
		Subtitle_Dataset = Messages.AbstractNewBuilderLanguageWizardPage_Subtitle_Dataset;
		Subtitle_Options = Messages.AbstractNewBuilderLanguageWizardPage_Subtitle_Options;
	}

	/**
	 * Because of the null check, the backup holds the build options as they were at the first
	 * call; only setting buildOptionsBackup back to null would let a new snapshot be taken.
	 */
	@Override
	protected void backupBuildOptions()
	{
		//Back up the current Build Options once
		if (buildOptionsBackup == null)
		{
			buildOptionsBackup = getOurDefaults().getBuildOptions().copy();
		}
	}

	/**
	 * Creates the "Build Options" control panel contents.
	 * This method sets the fields optionsTree and optionsTreeViewer
	 * and adds the build options tree node to optionsTreeNodes.
	 */
	@Override
	protected final void createControlBuildOptions(Composite parent)
	{
			//-------------------------------------------------------------------------------------
			// Build Options
			//-------------------------------------------------------------------------------------
			GridTools.createSeparator(parent);

			// The group has three grid columns; the subtitle, spacer and tree below each span all
			// three, so the restore link and placeholder share the last row.
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 3;
			gridLayout.horizontalSpacing = 10;
			gridLayout.verticalSpacing   =  2;
			Composite optionsGroup = new Composite(parent, SWT.NONE);
			optionsGroup.setLayout(gridLayout);
			optionsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			GridTools.createSubtitle(toolkit, optionsGroup, Subtitle_BldOpts, 3);
			GridTools.createSpacer(toolkit, optionsGroup, 1, 3, true);

			// TreeColumnLayout sizes the tree's columns from the weights registered below, which
			// is why the tree sits alone in its own composite.
			TreeColumnLayout treeLayout = new TreeColumnLayout();
			Composite treeComposite = new Composite(optionsGroup, SWT.NONE);
			treeComposite.setLayout(treeLayout);

			optionsTree = toolkit.createTree(treeComposite, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
			optionsTree.setLinesVisible(true);
			optionsTree.setHeaderVisible(true);
			optionsTree.setLayoutData(new GridData(GridData.FILL_BOTH));
			// The mouse-down listener is attached to the SWT tree itself rather than the viewer,
			// so it receives clicks on any cell in any column.
			optionsTree.addListener(SWT.MouseDown, new BuilderBuildOptionsListener());

			GridData optionsTreeLayoutData = new GridData(GridData.FILL_BOTH);
			optionsTreeLayoutData.widthHint = 600;
			// Reserves room for five and a half rows: an item height of 20 pixels gives 20 + 10 +
			// 80 = 110. Integer division drops the odd half pixel, so a height of 17 gives 17 + 8
			// + 68 = 93.
			optionsTreeLayoutData.heightHint = optionsTree.getItemHeight() + optionsTree.getItemHeight() / 2 + (optionsTree.getItemHeight() * 4);
			optionsTreeLayoutData.horizontalSpan = 3;
			treeComposite.setLayoutData(optionsTreeLayoutData);

			// Build Options TreeViewer
			optionsTreeNodes.add(getOurWizard().getLanguageWizard().getBuildOptionsTreeNode(
					getOurDefaults().getBuildOptions()
					));
			// The root node built from the defaults' build options was appended to
			// optionsTreeNodes just above, and that list becomes the viewer's input. JFace
			// requires the content provider to be set before setInput.
			optionsTreeViewer = new TreeViewer(optionsTree);
			optionsTreeViewer.setContentProvider(new BuilderBuildOptionsContentProvider());
			optionsTreeViewer.setInput(optionsTreeNodes);

			// Match the content providers in the columns to their corresponding labels:
			BuilderBuildOptionsLabelProvider labelProvider = new BuilderBuildOptionsLabelProvider();

			// Column #0: Options
			TreeViewerColumn column;
			// One label provider instance serves all seven columns. Widths come from weights: 30
			// for this column and 10 for each of the other six, so it takes 30 of 90, a third of
			// the tree's width.
			column = new TreeViewerColumn(optionsTreeViewer, SWT.LEFT, 0);
			column.getColumn().setText(Messages.NewBuilderLanguageWizardPage00_Viewer_Column_Options);
			column.setLabelProvider(labelProvider);
			Widget widget;
			widget = column.getColumn();
			ColumnWeightData weightData = new ColumnWeightData(30);  //wide column
			treeLayout.setColumnData(widget, weightData);

			// Column #1: Compile Options
			column = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 1);
			column.getColumn().setText(Messages.NewBuilderLanguageWizardPage00_Viewer_Column_Compile);
			column.setLabelProvider(labelProvider);
			widget = column.getColumn();
			weightData = new ColumnWeightData(10);
			treeLayout.setColumnData(widget, weightData);

			// Column #2: Initial Options
			column = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 2);
			column.getColumn().setText(Messages.NewBuilderLanguageWizardPage00_Viewer_Column_Initial);
			column.setLabelProvider(labelProvider);
			widget = column.getColumn();
			weightData = new ColumnWeightData(10);
			treeLayout.setColumnData(widget, weightData);

			// Column #3: Library Options
			column = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 3);
			column.getColumn().setText(Messages.NewBuilderLanguageWizardPage00_Viewer_Column_Library);
			column.setLabelProvider(labelProvider);
			widget = column.getColumn();
			weightData = new ColumnWeightData(10);
			treeLayout.setColumnData(widget, weightData);

			// Column #4: Refresh Options
			column = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 4);
			column.getColumn().setText(Messages.NewBuilderLanguageWizardPage00_Viewer_Column_Refresh);
			column.setLabelProvider(labelProvider);
			widget = column.getColumn();
			weightData = new ColumnWeightData(10);
			treeLayout.setColumnData(widget, weightData);

			// Column #5: Service Options
			column = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 5);
			column.getColumn().setText(Messages.NewBuilderLanguageWizardPage00_Viewer_Column_Service);
			column.setLabelProvider(labelProvider);
			widget = column.getColumn();
			weightData = new ColumnWeightData(10);
			treeLayout.setColumnData(widget, weightData);

			// Column #6: Testing Options
			column = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 6);
			column.getColumn().setText(Messages.NewBuilderLanguageWizardPage00_Viewer_Column_Testing);
			column.setLabelProvider(labelProvider);
			widget = column.getColumn();
			weightData = new ColumnWeightData(10);
			treeLayout.setColumnData(widget, weightData);

			// The columns were created after setInput, so refresh makes the viewer fill their
			// labels; expandAll then opens every level of the option nodes.
			optionsTreeViewer.refresh();
			optionsTreeViewer.expandAll();

			// pack sizes the group to the subtitle, spacer and tree, before the link row is added.
			optionsGroup.pack();

			// Reset/Restore options
			Hyperlink restoreDefaultsLink = toolkit.createHyperlink(optionsGroup, Messages.NewBuilderLanguageWizard_Options_RestoreDefaults, SWT.WRAP);
			restoreDefaultsLink.addHyperlinkListener(new HyperlinkAdapter()
			{
				@Override
				public void linkActivated(HyperlinkEvent e)
				{
					// Passes true whenever optionsTreeNodes holds a node, as it does once this
					// method has added the build options node above.
					resetOptions(optionsTreeNodes.size() > 0);
				}
			});
			restoreDefaultsLink.setLayoutData(new GridData(GridData.END));
			GridTools.createPlaceholder(optionsGroup);
	}
}
