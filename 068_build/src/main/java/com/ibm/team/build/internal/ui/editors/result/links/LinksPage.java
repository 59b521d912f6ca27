package com.ibm.team.build.internal.ui.editors.result.links;

import com.ibm.icu.text.Collator;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.actions.OpenURLAction;
import com.ibm.team.build.internal.ui.actions.SaveURLAction;
import com.ibm.team.build.internal.ui.editors.result.BuildResultPage;
import com.ibm.team.build.internal.ui.editors.result.OpenURLHyperlinkListener;
import com.ibm.team.build.internal.ui.editors.result.StatusLineHyperlinkListener;
import com.ibm.team.build.internal.ui.editors.result.download.CopyToClipboardAction;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.jface.JazzResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A build result editor page to show links.
 */
public class LinksPage extends BuildResultPage {

	protected LocalResourceManager fResourceManager;
	private StatusLineHyperlinkListener fURLLinkListener;

	private FormEditor fEditor;

	public static final String LINK_ICON_IMAGE_FILENAME = "icons/obj16/extnal_artfct_obj.gif"; //$NON-NLS-1$
	public static final String LABEL_KEY = "LABEL";//$NON-NLS-1$

	FormToolkit fToolkit = null;

	public LinksPage(FormEditor editor, String pageId, String title, String[] extensionIds, IBuildResultContext buildResultContext) {
		super(editor, pageId, title, extensionIds, buildResultContext);
		fEditor = editor;
		// A single listener is shared by every hyperlink on the page for mouse enter, mouse exit
		// and activation.
		fURLLinkListener = new OpenURLHyperlinkListener(true, fEditor);
	}

	protected void doCreatePageContent(Composite parent) {
		fToolkit= getManagedForm().getToolkit();
		fToolkit.setBorderStyle(SWT.BORDER);
		// The manager is owned by parent, so colors taken through it for section title bars are
		// released when parent is disposed.
		fResourceManager= new LocalResourceManager(JFaceResources.getResources(), parent);

		GridLayoutFactory.fillDefaults().applyTo(parent);

		createLinksSections(parent);

		// Layout and reflow run after the sections exist, so the form sizes itself to the new
		// content.
		parent.layout(true);
		getManagedForm().reflow(true);
	}

	protected MenuManager createMenuManager() {
		return new MenuManager("#PopupMenu"); //$NON-NLS-1$
	}

	protected IMenuListener createMenuListener(final Hyperlink hyperlink) {
		// when requested to show, the popup menu for a hyperlink will add 3 actions:
		//  1.  an OpenURLAction (which opens the URL of the hyperlink via a browser)
		//  2.  a SaveURLAction (which pops up a file chooser for selecting a file
		//      location and then saves the resource at the URL of the hyperlink to the local
		//      file system)
		//  3.  a CopyToClipboardAction (which copies the URL of the
		//      hyperlink to the clipboard)
		return new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// Add a menu action to open the URL via a browser
				manager.add(new OpenURLAction((String)hyperlink.getHref(), getFormEditor().getEditorSite(), true));
				// Add a menu action to save the URL resource to a file
				manager.add(new SaveURLAction((String)hyperlink.getHref(), getFormEditor().getEditorSite().getShell()));
				// Add a menu action to copy the hyperlink's URL to the system clipboard
				manager.add(new CopyToClipboardAction((String)hyperlink.getHref(), true));
			}
		};
	}

	protected void createHyperlinkContextMenu(final Hyperlink hyperlink) {
		// create a context menu manager for this hyperlink
		MenuManager menuMgr = createMenuManager();
		// Items are cleared before every show and the listener adds three new actions, so the menu
		// never piles up duplicates and always uses the link's current href.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(createMenuListener(hyperlink));

		// add the context menu at the hyperlink
		Menu menu = menuMgr.createContextMenu(hyperlink);
		hyperlink.setMenu(menu);
	}

	protected void createLinksSections(Composite parent) {
		// organize the contributions into sections based on their component names
		Hashtable<String, LinkedList<IBuildResultContribution>> contributionsByComponent = new Hashtable<String, LinkedList<IBuildResultContribution>>();
		// Keeps each component name once, in first-seen order, for sorting, because a Hashtable
		// has no order; a null component name would throw NullPointerException at the Hashtable
		// lookup.
		final ArrayList<String> componentNames = new ArrayList<String>();
		IBuildResultContribution[] contributions = getContributions();

		final Collator collator = Collator.getInstance(Locale.getDefault());

		// first, bin the contributions by component name
		for (IBuildResultContribution contribution : contributions) {
			String componentName = contribution.getComponentName();
			if (!contributionsByComponent.containsKey(componentName)) {
				contributionsByComponent.put(componentName, new LinkedList<IBuildResultContribution>());
				componentNames.add(componentName);
			}
			// bin contributions into their assigned component section
			contributionsByComponent.get(componentName).add(contribution);
		}

		// sort the component names, placing the non-empty strings first
		Collections.sort(componentNames, new Comparator<String>() {
			// Non-empty names sort by the locale collator and empty names go last, e.g. "b", "",
			// "a" becomes "a", "b", "".
			public int compare(String s1, String s2) {
				if ((s1.length() > 0) && (s2.length() == 0)) {
					return -1;
				} else if (s1.length() == 0) {
					return (s2.length() > 0) ? 1 : 0;
				} else {
					return collator.compare(s1, s2);
				}
			}
		});

		// determine if we should display a single non-collapsable section
		boolean singleSection = (contributionsByComponent.size() == 1);

		// for those contributions with no component name assigned, define a default section title
		String noComponentSectionTitle = (contributionsByComponent.size() > 1) ? Messages.LinksContributionProvider_OTHER_SECTION_TITLE : Messages.LinksContributionProvider_PAGE_TITLE;

		// create sections based on their component names
		for (String componentName : componentNames) {
			String sectionTitle = (componentName.length() == 0) ? noComponentSectionTitle : componentName;
			// sort the section's contributions by their labels
			LinkedList<IBuildResultContribution> sortedContributions = contributionsByComponent.get(componentName);
			// Sorts the list held in the map in place, by label with the same collator.
			Collections.sort(sortedContributions, new Comparator<IBuildResultContribution>() {
				public int compare(IBuildResultContribution c1, IBuildResultContribution c2) {
					return collator.compare(c1.getLabel(), c2.getLabel());
				}
			});
			// create a section with the contributions and title
			createSection(parent, sectionTitle, sortedContributions, singleSection);
		}
	}

	protected Section createSection(final Composite parent, String sectionTitle, final LinkedList<IBuildResultContribution> contributions, boolean singleSection) {
		// if there is only a single section, make it non-collapsable
		int expansionStyle = (singleSection) ? SWT.NONE : Section.TWISTIE;
		final Section section= fToolkit.createSection(parent, expansionStyle | Section.TITLE_BAR);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(section);
		section.setText(sectionTitle);
		// A single section is always expanded, while multiple sections all start collapsed.
		section.setExpanded(singleSection);
		// compute overall status of page contribution and if more severe than INFO, then set the section's
		// title bar colors based on the highest severity encountered
		BuildStatus status= getStatus(contributions);
		// Title bar colors change only for severities above INFO; INFO and OK keep the toolkit
		// defaults.
		if (status.isMoreSevere(BuildStatus.INFO)) {
			// set the section's background title color
			section.setTitleBarBackground(getSectionBackgroundColor(status));
			section.setTitleBarForeground(getSectionForegroundColor(status));
		}
		final Composite outerComposite= fToolkit.createComposite(section);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(outerComposite);
		GridLayoutFactory.fillDefaults().applyTo(outerComposite);
		section.setClient(outerComposite);
		final Composite hyperlinkComposite = fToolkit.createComposite(outerComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(hyperlinkComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(hyperlinkComposite);
		createHyperlinks(hyperlinkComposite, contributions);
		return section;
	}

	private BuildStatus getStatus(List<IBuildResultContribution> contributions) {
		// Starts at OK, so an empty list yields OK; a later contribution replaces the result only
		// when strictly more severe.
		BuildStatus status=BuildStatus.OK;
		for (IBuildResultContribution buildResultContribution : contributions) {
			if (buildResultContribution.getStatus().isMoreSevere(status)) {
				status=buildResultContribution.getStatus();
			}
		}
		return status;
	}

	protected Color getSectionForegroundColor(BuildStatus buildstatus) {
		String key = "com.ibm.team.build.ui.SUCCESS_COLOR_FOREGROUND";  //$NON-NLS-1$
		// Statuses are compared by identity, and anything other than ERROR or WARNING falls back
		// to the success color keys.
		if (buildstatus==BuildStatus.ERROR) {
			key = "com.ibm.team.build.ui.ERROR_COLOR_FOREGROUND"; //$NON-NLS-1$
		} else if (buildstatus==BuildStatus.WARNING) {
			key = "com.ibm.team.build.ui.WARNING_COLOR_FOREGROUND"; //$NON-NLS-1$
		}
		return JazzResources.getColor(fResourceManager, getRGB(key));
	}

	protected Color getSectionBackgroundColor(BuildStatus buildstatus) {
		String key = "com.ibm.team.build.ui.SUCCESS_COLOR_BACKGROUND";  //$NON-NLS-1$
		if (buildstatus==BuildStatus.ERROR) {
			key = "com.ibm.team.build.ui.ERROR_COLOR_BACKGROUND"; //$NON-NLS-1$
		} else if (buildstatus==BuildStatus.WARNING) {
			key = "com.ibm.team.build.ui.WARNING_COLOR_BACKGROUND"; //$NON-NLS-1$
		}
		return JazzResources.getColor(fResourceManager, getRGB(key));
	}

	protected RGB getRGB(String key) {
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().getRGB(key);
	}

	protected Image getIconImage(IBuildResultContribution contribution) {
		// modify the link icon based on the contribution's status
		Image image = BuildUIPlugin.getImage(LINK_ICON_IMAGE_FILENAME);
		// Only OK keeps the plain icon; every other status, INFO included, gets a status overlay.
		if (contribution.getStatus() != BuildStatus.OK) {
			// decorate the contribution's icon with a status overlay icon
			image = BuildCompositeImageRegistry.getImage(image, contribution.getStatus());
		}
		return image;
	}

	protected void createHyperlinks(Composite composite, LinkedList<IBuildResultContribution> contributions) {
		for (IBuildResultContribution buildResultContribution : contributions) {
			// setup Component owned link contributions
			Label imageLabel = fToolkit.createLabel(composite, null);
			// create and set on the link's image label
			Image artImage = getIconImage(buildResultContribution);
			if (artImage != null) imageLabel.setImage(artImage);
			// This URL becomes the href that the context menu actions cast back to a String.
			String fileURL = buildResultContribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL);
			Hyperlink hyperlink = createHyperlink(composite, buildResultContribution.getLabel());
			// The contribution is stored as the default data and its label under LABEL_KEY, so
			// listeners can reach both from the widget.
			hyperlink.setData(buildResultContribution);
			hyperlink.setData(LABEL_KEY, buildResultContribution.getLabel());
			hyperlink.setHref(fileURL);
			hyperlink.addListener(SWT.MouseEnter, fURLLinkListener);
			hyperlink.addListener(SWT.MouseExit, fURLLinkListener);
			hyperlink.addHyperlinkListener(fURLLinkListener);
			// The 3-pixel horizontal indent separates the link from its icon in the column to the
			// left.
			GridDataFactory.fillDefaults().grab(true, false).indent(3, -1).applyTo(hyperlink);
			createHyperlinkContextMenu(hyperlink);
		}
	}

	protected Hyperlink createHyperlink(Composite composite, String fileName) {
		return getFormToolkit().createHyperlink(composite, fileName, SWT.NONE);
	}

	protected FormEditor getFormEditor() {
		return fEditor;
	}

	protected FormToolkit getFormToolkit() {
		return fToolkit;
	}

	/**
	 * This page has no viewer.
	 */
	protected Viewer getViewer() {
		return null;
	}

	@Override
	public AbstractBuildResultPage.PageGroup getPageGroup() {
		// Places the page in the downloads group of the build result editor.
		return AbstractBuildResultPage.PageGroup.DOWNLOADS;
	}

	/**
     * {@inheritDoc}
     */
	@Override
    public String getContextHelpId() {
        return "com.ibm.team.build.ui.editorpage_buildresultlink"; //$NON-NLS-1$
    }
}
