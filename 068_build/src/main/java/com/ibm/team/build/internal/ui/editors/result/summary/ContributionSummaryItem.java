/*
 * Builds one row of three widgets (a title label, a fixed-width status image label and a summary
 * hyperlink) inside a shared summary container for a build result contribution provider, then
 * fills the row once the provider is initialized. Expected rows are created at once; other rows
 * are created only after provider initialization, and only if the contribution is present and not
 * hidden. When the provider is not yet initialized, a background system job waits for it and then
 * posts the UI work to the display thread, skipping that work if the container was disposed
 * meanwhile. Rows are inserted among their siblings in collator order by title, and the listener's
 * summaryItemDone is called once a row is placed or skipped. The hyperlink switches between an
 * enabled link style and a disabled label style, saving the link color so it can be restored.
 */
package com.ibm.team.build.internal.ui.editors.result.summary;

import com.ibm.icu.text.Collator;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJobHelper;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * A row in the build result summary showing a contribution's title, status
 * image and summary text.
 */
public class ContributionSummaryItem {
	
	private FormToolkit fToolkit;
	
	protected Composite fSummaryContainer;
	
	protected Label fImageLabel;
	
	protected Label fTitleLabel;
	
	protected Hyperlink fSummaryTextHyperlink;
	
	/**
	 * Holds the link color saved by setSummaryLabelText when it greys the link out, so that
	 * setSummaryHyperlinkText can restore it later.
	 */
	private Color fOriginalHyperlinkColor;
	
	private ISummaryItemListener fSummaryItemListener;
	
	/**
	 * When true, the row is created immediately, and a missing contribution shows a no-result icon
	 * and message instead of the row being dropped.
	 */
	private boolean fIsExpected;
	
	private AbstractBuildResultContributionProvider fProvider;
	
	// 16x16 width, this will get adjusted for real images
	static int fImageWidthHint = BuildUIPlugin.getImage("icons/obj16/success_ovr.gif") //$NON-NLS-1$
		.getBounds().width + 1;
	
	/**
	 * Creates no widgets; createContents must be called afterwards to build the row.
	 */
	public ContributionSummaryItem(Composite parent, FormToolkit toolkit, AbstractBuildResultContributionProvider provider,
			boolean expected, ISummaryItemListener listener) {
		fToolkit = toolkit;
		fProvider = provider;
		fSummaryContainer = parent;
		fIsExpected = expected;
		fSummaryItemListener = listener;
	}
	
	public String getTitle() {
		return fProvider.getSummaryTitle();
	}
	
	public AbstractBuildResultContributionProvider getProvider() {
		return fProvider;
	}
	
	protected void createContents() {
		// A null or disposed container returns without notifying the listener.
		if (fSummaryContainer == null || fSummaryContainer.isDisposed())
			return;
		
		if (fIsExpected) {
			createSummaryItemContents();
		} else {
			Runnable createSummaryItemContentsRunnable = new Runnable() {
				@Override
				public void run() {
					// If the contribution is not present or we shouldn't display it
					if (fProvider.initializationSucceeded() && (!fProvider.isContributionPresent()
							|| fProvider.shouldHideSummary())) {
						// The row is dropped only when initialization succeeded, so a provider
						// that failed still gets a row in which addSummaryText can show the error.
						fSummaryItemListener.summaryItemDone();
						return;
					}
					createSummaryItemContents();
				}
			};
			
			runAfterProviderInitialization(createSummaryItemContentsRunnable,
					BuildResultEditorMessages.ContributionSummaryItem_CREATE_ASYNC_CONTRIBUTION_ITEM_JOB_TITLE);
		}
	}
	
	protected void createSummaryItemContents() {
		String title = getTitle();
		// Title, image and hyperlink are created as consecutive children, so each row takes three
		// sibling slots; the insert sort below relies on that layout.
		fTitleLabel = fToolkit.createLabel(fSummaryContainer, title);
		fImageLabel = fToolkit.createLabel(fSummaryContainer, ""); //$NON-NLS-1$
		
		// images should have a fixed width
		GridData layoutData = new GridData();
		layoutData.horizontalAlignment = SWT.END;
		// For a 16-pixel-wide icon the hint is 17, which keeps the image column aligned before any
		// real image is set.
		layoutData.widthHint = fImageWidthHint;
		fImageLabel.setLayoutData(layoutData);
		
		fSummaryTextHyperlink = fToolkit.createHyperlink(fSummaryContainer, "", SWT.NONE); //$NON-NLS-1$
		fSummaryTextHyperlink.setLayoutData(new GridData(32, SWT.FILL, false, true));
		
		fSummaryTextHyperlink.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				// The accessible name joins the title and the current link text, so a screen
				// reader announces which row the text belongs to.
				e.result = getTitle() + " " + fSummaryTextHyperlink.getText(); //$NON-NLS-1$
			}
		});
		
		// insert sort based on label text
		Control[] summaryChildren = fSummaryContainer.getChildren();
		Collator compareHelper = Collator.getInstance();
		
		int maxChildren = summaryChildren.length;
		// Stepping by 3 keeps index i on a row's title label, which is why the cast to Label
		// holds. The new row sits last and compares equal to itself, so it stays at the end unless
		// an earlier title sorts after it. For example, with rows "Compile" and "Tests", a new
		// "JUnit" row is moved above the "Tests" title. Moving title, image and link above the
		// same child keeps the three widgets in order.
		for (int i = 0; i < maxChildren; i += 3) {
			String childTitle = ((Label) summaryChildren[i]).getText();
			if (compareHelper.compare(title, childTitle) < 0) {
				fTitleLabel.moveAbove(summaryChildren[i]);
				fImageLabel.moveAbove(summaryChildren[i]);
				fSummaryTextHyperlink.moveAbove(summaryChildren[i]);
				break;
			}
		}
		
		// The listener is told the row is placed before its text is filled, which may still be
		// pending.
		fSummaryItemListener.summaryItemDone();
		
		if (fProvider.isInitialized()) {
			addSummaryText();
		} else {
			// set label to pending while waiting for contribution
			setSummaryLabelText(BuildResultEditorMessages.BuildResultSummaryPage_PENDING_LABEL);
			
			Runnable addSummaryTextRunnable = new Runnable() {
				@Override
				public void run() {
					addSummaryText();
				}
			};
			runAfterProviderInitialization(addSummaryTextRunnable,
					BuildResultEditorMessages.ContributionSummaryItem_UPDATE_SUMMARY_JOB_TITLE);
		}
	}
	
	/**
	 * Runs the given {@link Runnable} when the team build provider has finished initialization.
	 * 
	 * @param runnable
	 * @param description
	 */
	protected void runAfterProviderInitialization(final Runnable runnable, String description) {
		// If the provider is already initialized, the runnable runs at once on the caller's
		// thread, with no job and no disposal check.
		if (fProvider.isInitialized()) {
			runnable.run();
			return;
		}
		
		// any UI updates after initialization need to be done on the UI thread
		TeamBuildJob job = new TeamBuildJob(description, false) {
			protected IStatus runProtected(IProgressMonitor monitor) {
				// Blocking here happens on the job thread, not the UI thread; the widget work is
				// then posted back through asyncExec.
				fProvider.waitForInitialization();
				
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// The container may have been disposed while waiting, so the runnable is
						// skipped to avoid touching disposed widgets.
						if (!fSummaryContainer.isDisposed()) {
							runnable.run();
						}
					}
				});
				
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true); // dont show in UI
		job.schedule();
	}
	
	/**
	 * Sets the summary item text and makes the item a hyperlink. If it is already a hyperlink it just sets the new value.
	 * 
	 * @param text
	 *            the text value
	 */
	protected void setSummaryHyperlinkText(String text) {
		// The link is restyled only when its state changes, so repeated calls keep the saved color
		// intact.
		if (!fSummaryTextHyperlink.isEnabled()) {
			fSummaryTextHyperlink.setEnabled(true);
			fSummaryTextHyperlink.setUnderlined(true);
			fSummaryTextHyperlink.setForeground(fOriginalHyperlinkColor);
		}

		fSummaryTextHyperlink.setText(text);
	}
	
	/**
	 * Sets a summary item text that has the same color and styling of the title label.
	 * 
	 * @param text
	 *            the text value
	 */
	protected void setSummaryLabelText(String text) {
		if (fSummaryTextHyperlink.isEnabled()) {
			// The current link color is saved before the link takes the title label's color.
			fOriginalHyperlinkColor = fSummaryTextHyperlink.getForeground();
			fSummaryTextHyperlink.setForeground(fTitleLabel.getForeground());
			fSummaryTextHyperlink.setEnabled(false);
			fSummaryTextHyperlink.setUnderlined(false);
		}
		
		fSummaryTextHyperlink.setText(text);
	}
	
	protected void addSummaryText() {
		// On failure, the row shows only an error message and no image. Exceptions classed as
		// expected have their status message bound into the text; any other exception gets the
		// generic message.
		if (!fProvider.initializationSucceeded()) {
			Exception exception = fProvider.getInitializationError();
			if (TeamBuildJobHelper.isExpectedException(exception)) {
				setSummaryLabelText(NLS.bind(
						BuildResultEditorMessages.ContributionSummaryItem_CONTRIBUTION_PROVIDER_ERROR,
						TeamBuildJobHelper.getStatusMessage(exception)));
			} else {
				setSummaryLabelText(BuildResultEditorMessages.ContributionSummaryItem_CONTRIBUTION_PROVIDER_UNEXPECTED_ERROR);
			}
			return;
		}

		Image image = getStatusImage();
		if (image != null) {
			// The real image width replaces the static width hint in the existing GridData.
			fImageLabel.setImage(image);
			((GridData) fImageLabel.getLayoutData()).widthHint = image.getBounds().width;
		}
		
		// An expected but missing contribution shows the missing-contribution text, matching the
		// no-result icon chosen by getStatusImage.
		if (fIsExpected && !fProvider.isContributionPresent()) {
			setSummaryLabelText(BuildResultEditorMessages.ContributionSummaryItem_MISSING_CONTRIBUTION);
		} else {
			
			if (fProvider.isSummaryLink()) {
				setSummaryHyperlinkText(fProvider.getSummaryText());
				// Clicks are forwarded to the provider through getHyperlinkListener, which
				// subclasses can override.
				fSummaryTextHyperlink.addHyperlinkListener(getHyperlinkListener());
				
				DragSourceAdapter dragAdapter = fProvider.getSummaryLinkDragAdapter();
				// The drag source offers copy and link operations through the local selection
				// transfer, and the provider's adapter supplies the dragged data.
				if (dragAdapter != null) {
					// Add drag and drop support.
					DragSource ds = new DragSource(fSummaryTextHyperlink, DND.DROP_COPY | DND.DROP_LINK
							| DND.DROP_DEFAULT);
					ds.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
					ds.addDragListener(dragAdapter);
				}
				
			} else {
				// Non-link summaries use the label style, so the text looks like the title and
				// cannot be clicked.
				setSummaryLabelText(fProvider.getSummaryText());
			}
		}
	}
	
	/**
	 * @return the hyper link listener to use when fProvider.isSummaryLink() is true.
	 */
	protected IHyperlinkListener getHyperlinkListener() {
		return new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				fProvider.summaryLinkActivated();
			}
		};
	}
	
	private Image getStatusImage() {
		// only want to set "no result" icon for expected contributions
		if (fIsExpected && !fProvider.isContributionPresent()) {
			return BuildUIPlugin
				.getImage("icons/obj16/no_result.gif"); //$NON-NLS-1$
		}
		
		BuildStatus status = fProvider.getStatus();
		// A null status is logged using the summary text and yields no image, so the label keeps
		// its static width hint.
		if (status == null) {
			BuildUIPlugin.log(NLS.bind(
					BuildResultEditorMessages.ContributionSummaryItem_NULL_CONTRIBUTION_STATUS_ERROR,
					fProvider.getSummaryText()));
			return null;
		}

		switch (status) {
		case OK:
			return BuildUIPlugin
				.getImage("icons/ovr16/success_ovr.gif"); //$NON-NLS-1$
		case INFO:
			// INFO status deliberately shows no icon.
			return null;
		case WARNING:
			return BuildUIPlugin
				.getImage("icons/ovr16/warn_ovr.gif"); //$NON-NLS-1$
		case ERROR:
			return BuildUIPlugin
				.getImage("icons/ovr16/failed_ovr.gif"); //$NON-NLS-1$
		}

		// Reached for any status value that is not handled by the switch.
		return null;
	}
}
