/*
 * Builds the summary tab of a build result editor and keeps its status part current.
 * doCreatePageContent fills a two-column grid in creation order: status, work items, contribution
 * summary, general info, then a release section when shouldShowReleaseSection allows it. Build
 * record events and result changes both go through updateStatusSection, which swaps only the
 * status content inside a kept container and keeps the chosen trend type. Contribution items
 * report completion through summaryItemDone, and the last one triggers a relayout. Disposing the
 * parent widget disposes the sections, and dispose() removes the record listener that creation
 * registered.
 */
package com.ibm.team.build.internal.ui.editors.result.summary;

import com.ibm.icu.text.Collator;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IExpectedContribution;
import com.ibm.team.build.internal.client.BuildRecordEventManager;
import com.ibm.team.build.internal.client.IBuildResultRecordListener;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildResultStatusTrend;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditor;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorInput;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;
import com.ibm.team.build.internal.ui.editors.result.BuildResultPage;
import com.ibm.team.build.internal.ui.editors.result.download.CopyToClipboardAction;
import com.ibm.team.build.internal.ui.editors.result.workitem.WorkItemSection;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Summary page for the build result editor.
 */
public class BuildResultSummaryPage extends BuildResultPage implements ISummaryItemListener, IBuildResultRecordListener {

	/**
	 * Only the presence of this property on the first request's build definition instance matters;
	 * its value is never read, and finding it hides the release section.
	 */
	private static final String INTERNAL_PROPERTY_RELEASE_NOT_SUPPORTED = "com.ibm.team.build.internal.release.not.supported"; //$NON-NLS-1$

	private GeneralInfoSummarySection fGeneralInfoSummarySection;
	private WorkItemSection fWorkItemSection;
	/**
	 * Rebuilt by createSummaryItems on each page creation; summaryItemDone also uses it as the
	 * lock for the finished counter.
	 */
	protected ArrayList<ContributionSummaryItem> fSummaryItems;
	protected AbstractBuildResultContributionProvider[] fContributionProviders;
	protected Composite fSummaryComposite;
	protected Composite fParent;
	private BuildResultEditor fBuildResultEditor;
	private Composite fStatusSectionContainer;
	private Composite fStatusSectionContent;
	protected BuildStatusSection fStatusSection;
	/**
	 * Reset to zero on each page creation and compared with fSummaryItems.size() to detect when
	 * every item has reported done.
	 */
	protected int fNumberOfSummaryItemsFinished;
	private ReleaseSection fReleaseSection;

	public BuildResultSummaryPage(BuildResultEditor buildResultEditor, String editorId, String title,
			AbstractBuildResultContributionProvider contributionProviders[], IBuildResultContext context) {
		super(buildResultEditor, editorId, title, new String[] {}, context);
		fBuildResultEditor = buildResultEditor;
		fContributionProviders = contributionProviders;
		fDoRefreshWorkaroundOnPageCreation = false;
	}

	@Override
	public AbstractBuildResultPage.PageGroup getPageGroup() {
		return AbstractBuildResultPage.PageGroup.SUMMARY;
	}

	@Override
	public ImageDescriptor getStatusImageDescriptor() {
		return null;
	}

	@Override
	protected void doCreatePageContent(final Composite parent) {
		fNumberOfSummaryItemsFinished = 0;
		fParent = parent;
		// Section cleanup is tied to the parent widget's disposal, separately from page dispose(),
		// so sections go away whenever their widgets do.
		fParent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				handleDispose();
			}
		});
		FormToolkit toolkit = getManagedForm().getToolkit();
		toolkit.setBorderStyle(SWT.BORDER);

		// Sections fill the two columns row by row in creation order: status and work items first,
		// then contributions and general info, then the release section alone.
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(20, 12).applyTo(parent);

		// Create the two columns
		BuildStatusSection statusSection;
		// A re-created page keeps the previous status section's trend type; otherwise a known,
		// non-personal build starts at type 1 and anything else, including no editor or no result,
		// at type 0.
		if (fStatusSection != null) {
			statusSection = new BuildStatusSection(getBuildResultRecord(), getBuildStatusTrends(), getWorkbenchPage(), fStatusSection.getCurrentTrendType());
		} else if (fBuildResultEditor != null && fBuildResultEditor.getBuildResult() != null && !fBuildResultEditor.getBuildResult().isPersonalBuild()) {
			statusSection = new BuildStatusSection(getBuildResultRecord(), getBuildStatusTrends(), getWorkbenchPage(), 1);
		} else {
			statusSection = new BuildStatusSection(getBuildResultRecord(), getBuildStatusTrends(), getWorkbenchPage(), 0);
		}
		// The container is kept in a field so updateStatusSection can dispose and replace just
		// this content without touching the other sections.
		fStatusSectionContent = statusSection.createContent(createStatusSectionContainer(parent, toolkit), toolkit);
		fStatusSection = statusSection;

		createReportedProblemsSection(parent, toolkit);
		createContributionSummarySection(parent, toolkit);
		GeneralInfoSummarySection generalInfoSection = createGeneralInfoSection(parent, toolkit);
		
		if (shouldShowReleaseSection()) {
			createReleaseSection(parent, toolkit, generalInfoSection);
		}
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.build.ui.editor_buildresultsummary"); //$NON-NLS-1$
		// Paired with removeListener in dispose(); without that removal the manager would keep
		// calling into a closed page.
		BuildRecordEventManager.getInstance().addListener(this);
	}

	protected IWorkbenchPage getWorkbenchPage() {
		return getEditorSite().getPage();
	}

	protected IBuildResultStatusTrend[] getBuildStatusTrends() {
		return fBuildResultEditor.getBuildStatusTrends();
	}
	
	private boolean shouldShowReleaseSection() {
		if (getBuildResult().isPersonalBuild()) {
			return false; // don't show release section for personal builds
		}
		
		if (isDisableReleasePropertyPresent()) {
			// see if the build definition instance has a property showing that releases are not supported for this build
			return false;
		}
		
		return true;
	}
	
	private boolean isDisableReleasePropertyPresent() {
		// Only the first build request is checked; with no requests the property counts as absent
		// and the release section is shown.
		IBuildRequest buildRequests[] = getBuildResultRecord().getBuildRequests();
		if (buildRequests.length > 0) {
			IBuildProperty buildProperty = buildRequests[0].getBuildDefinitionInstance().getProperty(INTERNAL_PROPERTY_RELEASE_NOT_SUPPORTED);
			if (buildProperty != null) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Each section is null-checked because the release section is skipped for personal builds and
	 * for definitions carrying the disable property.
	 */
	protected void handleDispose() {
		if (fGeneralInfoSummarySection != null) {
			fGeneralInfoSummarySection.dispose();
		}
		if (fWorkItemSection != null) {
			fWorkItemSection.dispose();
		}
		if (fReleaseSection != null) {
			fReleaseSection.dispose();
		}
    }	

	private Composite createStatusSectionContainer(Composite parent, FormToolkit toolkit) {
		// Zero margins and top alignment make this container hug the status content, and the field
		// lets later updates reuse it.
		fStatusSectionContainer = toolkit.createComposite(parent);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.verticalAlignment = SWT.BEGINNING;
		fStatusSectionContainer.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		fStatusSectionContainer.setLayout(gridLayout);
		return fStatusSectionContainer;
	}

	protected GeneralInfoSummarySection createGeneralInfoSection(Composite parent, FormToolkit toolkit) {
		Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.verticalAlignment = SWT.BEGINNING;
		section.setLayoutData(gridData);

		fGeneralInfoSummarySection = new GeneralInfoSummarySection(this, getBuildResultContext().getBuildResultRecord(), toolkit, getEditorSite(), getRepository(),
				getManagedForm());
		fGeneralInfoSummarySection.createContents(section);

		return fGeneralInfoSummarySection;
	}

	protected WorkItemSection createReportedProblemsSection(Composite parent, FormToolkit toolkit) {
		// DESCRIPTION in the style gives the section a description line under its title bar.
		Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR | Section.DESCRIPTION);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.verticalAlignment = SWT.BEGINNING;
		section.setLayoutData(gridData);

		fWorkItemSection = new WorkItemSection(fBuildResultEditor);
		fWorkItemSection.setTeamRepository(getRepository());
		fWorkItemSection.setEditorSite(getEditorSite());
		fWorkItemSection.setFormToolkit(toolkit);
		fWorkItemSection.setManagedForm(getManagedForm());
		fWorkItemSection.setBuildResultRecord(getBuildResultRecord());
		// Every setter above must run before createContents, since the section reads the
		// repository, site, toolkit, form and record while building its UI.
		fWorkItemSection.createContents(section);

		return fWorkItemSection;
	}

	protected Section createContributionSummarySection(Composite parent, FormToolkit toolkit) {
		Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.verticalAlignment = SWT.BEGINNING;
		section.setLayoutData(gridData);
		section.setText(BuildResultEditorMessages.BuildResultSummaryPage_CONTRIBUTION_SUMMARY_SECTION_TITLE);
		fSummaryComposite = toolkit.createComposite(section);
		// Each contribution item places its widgets in this three-column grid.
		fSummaryComposite.setLayout(new GridLayout(3, false));
		section.setClient(fSummaryComposite);
		createSummaryItems(fSummaryComposite, toolkit);
		return section;
	}

	protected ReleaseSection createReleaseSection(Composite parent, FormToolkit toolkit, GeneralInfoSummarySection generalInfoSection) {
		Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR | Section.DESCRIPTION);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 1;
		gridData.verticalAlignment = SWT.BEGINNING;
		section.setLayoutData(gridData);
		
		fReleaseSection = new ReleaseSection(this, generalInfoSection, getBuildResultContext().getBuildResultRecord(), toolkit, getEditorSite(), getRepository(), getManagedForm());
		fReleaseSection.createContents(section);
		return fReleaseSection;
	}

	protected List<IExpectedContribution> getExpectedContributions() {
		List<IExpectedContribution> expectedContributions = getBuildResultRecord().getBuildDefinition().getExpectedContributions();
		return expectedContributions;
	}

	protected void createSummaryItems(Composite parent, FormToolkit toolkit) {
		fSummaryItems = new ArrayList<ContributionSummaryItem>();
		// An empty provider array leaves the list empty; summaryItemDone then never reaches the
		// relayout branch.
		if (fContributionProviders.length == 0) {
			// there are no contributions to summarize
		} else {
			for (AbstractBuildResultContributionProvider provider : fContributionProviders) {
				// Every item built here is marked as not expected.
				boolean expected = false;
				fSummaryItems.add(createContributionSummaryItem(parent, toolkit, provider, expected));
			}
		}

		// Sorting happens before any createContents call, so item contents are created in title
		// order.
		sortSummaryItems(fSummaryItems);

		for (ContributionSummaryItem item : fSummaryItems) {
			// A failure in one item is logged and the loop goes on, so the other items still get
			// their contents.
			try {
				item.createContents();
			} catch (Exception exception) {
				BuildUIPlugin.log(exception);
			}
		}
	}

	protected ContributionSummaryItem createContributionSummaryItem(Composite parent, FormToolkit toolkit, AbstractBuildResultContributionProvider provider, boolean expected) {
		return new ContributionSummaryItem(parent, toolkit, provider, expected, this);
	}

	@Override
	public void summaryItemDone() {
		// The increment and compare are done under the list's lock. For example, with three items
		// the third call makes the count 3 and schedules one relayout; further calls push it past
		// the size and schedule nothing.
		synchronized (fSummaryItems) {
			fNumberOfSummaryItemsFinished++;
			if (fNumberOfSummaryItemsFinished == fSummaryItems.size()) {
				// Layout work is posted to the UI thread and checks disposal first, since the page
				// may close before the runnable runs.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (!fParent.isDisposed()) {
							// force relayout now that images can be displayed
							fSummaryComposite.getParent().getParent().pack(true);
							getManagedForm().reflow(true);
						}
					}
				});
			}
		}
	}

	private void sortSummaryItems(ArrayList<ContributionSummaryItem> successfulSummaryItems) {
		Collections.sort(fSummaryItems, new Comparator<ContributionSummaryItem>() {
			@Override
			public int compare(ContributionSummaryItem item1, ContributionSummaryItem item2) {
				// ICU Collator orders titles by locale rules rather than raw character codes.
				return Collator.getInstance().compare(item1.getTitle(), item2.getTitle());
			}
		});
	}

	protected void createHyperlinkContextMenu(final Hyperlink hyperlink, final boolean linkIsUrl) {
		MenuManager menuMgr = createMenuManager();
		// With remove-all-when-shown the menu is emptied before each display, and the listener
		// rebuilds it with a fresh copy action for the link's current href.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(createMenuListener(hyperlink, linkIsUrl));
		Menu menu = menuMgr.createContextMenu(hyperlink);
		hyperlink.setMenu(menu);
	}

	protected MenuManager createMenuManager() {
		return new MenuManager("#PopupMenu"); //$NON-NLS-1$
	}

	protected IMenuListener createMenuListener(final Hyperlink hyperlink, final boolean linkIsUrl) {
		return new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// The href is cast to String, so a hyperlink given a non-String href fails here
				// when its menu opens.
				manager.add(new CopyToClipboardAction((String) hyperlink.getHref(), linkIsUrl));
			}
		};
	}

	protected ITeamRepository getRepository() {
		// Assumes the editor input is a BuildResultEditorInput; any other input type throws
		// ClassCastException.
		return ((BuildResultEditorInput) getEditorInput()).getTeamRepository();
	}

	@Override
	protected void doHandleBuildResultChanged(IBuildResult oldResult) {
		// The status section is rebuilt from whatever record the page currently holds.
		updateStatusSection(getBuildResultRecord());
	}

	protected void updateStatusSection(IBuildResultRecord record) {
		// A disposed container means the page is gone, so nothing is rebuilt.
		if (!fStatusSectionContainer.isDisposed()) {
			fStatusSectionContent.dispose();
			// The trend type is read from the old fStatusSection before the field is replaced
			// below, so the user's chosen trend survives the rebuild.
			BuildStatusSection statusSection = new BuildStatusSection(record, fBuildResultEditor.getBuildStatusTrends(), getEditorSite().getPage(), fStatusSection.getCurrentTrendType());
			FormToolkit toolkit = getManagedForm().getToolkit();
			// Border style is set again so the new widgets match those made at page creation.
			toolkit.setBorderStyle(SWT.BORDER);
			fStatusSectionContent = statusSection.createContent(fStatusSectionContainer, toolkit);
			// Packing runs from the new content outward to the grid, then the form reflows so the
			// size change reaches the scrolled form.
			fStatusSectionContent.pack(true);
			fStatusSectionContainer.pack(true);
			fStatusSectionContainer.getParent().pack(true);
			fStatusSection = statusSection;
			getManagedForm().reflow(true);
			if (fGeneralInfoSummarySection != null) {
				// General info is refreshed as well, since it shows data from the same build
				// result.
				fGeneralInfoSummarySection.handleWorkingCopyUpdated();
			}
		}
	}

	@Override
	protected Viewer getViewer() {
		return null;
	}

	@Override
	public boolean validate() {
		// indicate the page is valid if the fields on the general info section validate
		if (fGeneralInfoSummarySection != null) {
			return fGeneralInfoSummarySection.validate();
		} else {
			// no description section, assume the page is valid
			return true;
		}
	}

	@Override
	public void postSave() {
		// After a save, general info reloads from the saved working copy and the release section
		// does its own post-save work when it exists.
		if (fGeneralInfoSummarySection != null) {
			fGeneralInfoSummarySection.handleWorkingCopyUpdated();
		}
		if (fReleaseSection != null) {
			fReleaseSection.postSave();
		}
	}

	protected void setGeneralInfoSummarySection(GeneralInfoSummarySection generalInfoSummarySection) {
		this.fGeneralInfoSummarySection = generalInfoSummarySection;
	}

	@Override
	protected String getContextHelpId() {
		return "com.ibm.team.build.ui.editor_buildresultsummary"; //$NON-NLS-1$
	}

	@Override
	public void dispose() {
		// The listener is removed before super.dispose() so no record event reaches a
		// half-disposed page.
		BuildRecordEventManager.getInstance().removeListener(this);
		super.dispose();
	}

	@Override
	public void recordsReceived(final IBuildResultRecord[] records) {
		// Records may arrive off the UI thread, so handling is posted to the display, and it is
		// skipped if the parent was disposed meanwhile.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!fParent.isDisposed()) {
					handleRecordsReceivedAsync(records);
				}
			}
		});
	}

	protected void handleRecordsReceivedAsync(IBuildResultRecord[] records) {
		// Records are matched by item id. For example, if the current record was last modified at
		// 100, a matching record at 120 rebuilds the status section and stops the loop, while one
		// at 100 is ignored; later records in the array are not looked at after the first update.
		for (IBuildResultRecord record : records) {
			if (record.getBuildResult().getItemId().equals(getBuildResult().getItemId())) {
				// this record is for the build result of this editor
				if (record.getLastModified() > getBuildResultRecord().getLastModified()) {
					// this is a more recent record
					updateStatusSection(record);
					return;
				}
			}
		}
	}
}
