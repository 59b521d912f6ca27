/*
 * Builds the property panel for one baseline. It shows read-only id, creator, creation date and
 * modification date, lets BaselineEditPart handle the name and comment fields, and adds a
 * hierarchy tree, a tags field and a collapsible section of UUIDs. The creator's name is fetched
 * by a background Job and posted back to the UI thread into a placeholder label. getName and
 * getComment delegate to the BaselineEditPart created in createContents, so they work only after
 * createContents has run. getTags reads a field that a modify listener keeps in step with the tags
 * text box.
 */
package com.ibm.team.filesystem.ide.ui.internal.properties;

import com.ibm.team.filesystem.ide.ui.internal.dialogs.BaselineEditPart;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.BaselineLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.scm.common.IBaseline;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.IOpenEventListener;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class BaselinePropertyEditPart {

	/** The repository from where this baseline is from */
	private final ITeamRepository repo;
	
	/** The baseline wrapper data */
	private final BaselineWrapper baselineWrapper;
	
	/** The baseline edit part */
	private BaselineEditPart baselineEditPart;
	
	/**
	 * Holds the tag text. It starts as the constructor value and is then overwritten on every
	 * edit, so getTags never has to read the widget.
	 */
	private String tags = "";
	private Text tagsText;
	/**
	 * Handed to BaselineEditPart unchanged. It is not null-checked, unlike repo and baseline.
	 */
	private final IOpenEventListener openListener;
	
	/**
	 * repo and baseline are asserted non-null, while currentTags and openListener are stored as
	 * given.
	 */
	public BaselinePropertyEditPart(ITeamRepository repo, BaselineWrapper baseline, String currentTags, IOpenEventListener openListener) {
		Assert.isNotNull(repo, "repo cannot be null."); //$NON-NLS-1$
		Assert.isNotNull(baseline, "baseline cannot be null."); //$NON-NLS-1$
		
		this.repo = repo;
		this.baselineWrapper = baseline;
		this.openListener = openListener;
		this.tags = currentTags;
	}
	
	/**
	 * Creates the edit part control
	 * 
	 * @param top New controls should be created in this parent composite. must not be null.
	 * @return The resulting edit part control
	 */
	public Control createContents(final Composite top) {
		// Controls are added as caption/value pairs so that the two-column grid generated at the
		// end of this method puts each caption beside its value. The layout must be generated
		// after all children exist, because generateLayout only gives layout data to the children
		// present at that moment.
		final Composite parent = new Composite(top, SWT.NONE);

		final IBaseline baseline = baselineWrapper.getBaseline();

		Label label;
		label = new Label(parent, SWT.NONE);
		label.setText(Messages.BaselineEditPart_2); 
		label = new Label(parent, SWT.NONE);
		// Concatenating with the empty string turns the id into label text.
		label.setText(baseline.getId() + ""); //$NON-NLS-1$

		label = new Label(parent, SWT.NONE);
		label.setText(Messages.BaselineEditPart_4); 
		
		final Label creatorLabel = new Label(parent, SWT.NONE);
		// Placeholder text shown until the background job replaces it with the fetched creator
		// name.
		creatorLabel.setText(Messages.BaselineEditPart_5); 
		//Required to ensure property page layout is correct when this is updated below:
		GridDataFactory.defaultsFor(creatorLabel).grab(true, false).applyTo(creatorLabel);
		
		label = new Label(parent, SWT.NONE);
		label.setText(Messages.BaselineEditPart_6); 
		label = new Label(parent, SWT.NONE);
		label.setText(BaselineLabelProvider.getDate(baseline
				.getCreationDate()));

		label = new Label(parent, SWT.NONE);
		label.setText(Messages.BaselineEditPart_7); 
		label = new Label(parent, SWT.NONE);
		label
				.setText(BaselineLabelProvider.getDate(baseline.modified()));

		// The display is captured here because the job runs off the UI thread and needs it to post
		// the label update back.
		final Display display = top.getDisplay();
		new Job(Messages.BaselineEditPart_8) { 
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				// Fallback text that stays in place if fetching the contributor fails.
				String contributorName = Messages.BaselineEditPart_9; 
				try {
					IContributor contributor = (IContributor) repo.itemManager()
							.fetchCompleteItem(baseline.getCreator(),
									0, monitor);
					// Formats the contributor's name together with the user id.
					contributorName = NLS.bind(Messages.BaselineEditPart_1, contributor.getName(), new Object[] {contributor.getUserId()}); 
				} catch (TeamRepositoryException e) {
					StatusUtil.log(this,
							"Error fetching baseline creator", e); //$NON-NLS-1$
				}
				final String contributorLabel = contributorName;
				// Widget changes must happen on the UI thread, so the update is posted to the
				// display. The disposed check covers a page that was closed before the fetch
				// finished.
				SWTUtil.greedyExec(display, new Runnable() {
					public void run() {
						if (creatorLabel != null
								&& !creatorLabel.isDisposed()) {
							creatorLabel.setText(contributorLabel);
						}
					}
				});
				return Status.OK_STATUS;
			}
		}.schedule();
		
		// The nested edit part owns the name and comment fields. Its control spans both grid
		// columns so it is not squeezed into one.
		baselineEditPart = new BaselineEditPart( openListener );
		Control baselineEditPartControl = baselineEditPart
		        .createContents(parent);
		GridDataFactory.defaultsFor(baselineEditPartControl).grab(true, false).span(2,1).applyTo(
		        baselineEditPartControl);

		baselineEditPart.setNameText(baseline.getName());
		baselineEditPart.setCommentText(baseline.getComment());

		// baseline hierarchy
		label = new Label(parent, SWT.NONE);
        label.setText(Messages.BaselineEditPart_BASELINE_HIERARCHY); 
        GridDataFactory.generate(label, 2, 1);
        
        // The content provider is set before setInput so the viewer can ask it for roots.
        // expandAll runs last, after the provider, label provider and comparator are in place, so
        // the whole hierarchy shows sorted.
        final TreeViewer treeViewer = new TreeViewer(parent, SWT.MULTI|SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);
        treeViewer.setContentProvider(new BaselineHierarchyTreeContentProvider());
        Tree tree = treeViewer.getTree();
        GridDataFactory.defaultsFor(tree).hint(200, 70).grab(true, true).span(2, 1).applyTo(tree);
        treeViewer.setInput(baselineWrapper.getHierarchyData());
        ILabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();
        // Wraps the tree labels with the workbench decorators.
        ILabelProvider labelProvider = new DecoratingLabelProvider(new BaselinePropertyTreeLabelProvider(), decorator);
        treeViewer.setLabelProvider(labelProvider);
        treeViewer.setComparator(new BaselineHierarchyTreeComparator());
        treeViewer.expandAll();
        
		//Tag text
		label = new Label(parent, SWT.NONE);
		label.setText(Messages.BaselinePropertyPage_TAG_LABEL);
		tagsText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		tagsText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				tags = tagsText.getText();
			}
		});
		// Because the listener is already attached, this setText fires it once, which just assigns
		// the same value to tags again.
		tagsText.setText(tags);
		
		// The UUID section starts collapsed. On each expand or collapse, both the outer panel and
		// the client are laid out again so the grid makes room for the section or reclaims it.
		ExpandableComposite showUUIDs = new ExpandableComposite(parent, ExpandableComposite.COMPACT|ExpandableComposite.TWISTIE);
		showUUIDs.setText(Messages.SourceControlPropertyPage_27);
		
		final Composite uuidComposite = new Composite(showUUIDs, SWT.NONE);
		showUUIDs.setClient(uuidComposite);
		showUUIDs.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				parent.layout();
				uuidComposite.layout();
			}
		});
		createLabel(uuidComposite, Messages.BaselinePropertyEditPart_BASELINE_UUID);
		// Shows the baseline's item id as a string in a selectable read-only field.
		createReadOnlyText(uuidComposite, baselineWrapper.getItem().getItemId().toString());
		createLabel(uuidComposite, Messages.SourceControlPropertyPage_COMPONENT_ID);
		createReadOnlyText(uuidComposite, baselineWrapper.getComponent().getItemId().toString());
		Dialog.applyDialogFont(showUUIDs);
		GridDataFactory.fillDefaults().grab(true,false).span(2,1).applyTo(showUUIDs);
		// Gives the UUID section its own two-column caption/value grid.
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(uuidComposite);
		
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).generateLayout(parent);
		
		return parent;
	}

	/**
	 * Returns the baseline name
	 *
	 * @return The baseline name
	 */
	public String getName() {
		return baselineEditPart.getName();
	}

	/**
	 * Returns the baseline comment
	 *
	 * @return The baseline comment
	 */
	public String getComment() {
		return baselineEditPart.getComment();
	}
	/**
	 * Returns the latest text typed, or the constructor value if the field was never edited.
	 */
	public String getTags() {
		return tags;
	}
	
	/**
	 * Top-aligned so the caption lines up with a value that wraps onto several lines.
	 */
	public static Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		GridDataFactory.defaultsFor(label).align(SWT.FILL, SWT.BEGINNING).applyTo(label);
		return label;
	}
	/**
	 * A read-only wrapping Text is used instead of a Label so the value can be selected. Setting
	 * the widget background color makes it blend in like a label.
	 */
	public static Text createReadOnlyText(Composite parent, String text) {
		Text textWidget = new Text(parent, SWT.WRAP | SWT.READ_ONLY | SWT.NO_BACKGROUND);
		textWidget.setText(text);
		GridDataFactory.defaultsFor(textWidget).align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(textWidget);
		textWidget.setBackground(textWidget.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		return textWidget;
	}
}
