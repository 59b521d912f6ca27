package com.ibm.team.enterprise.automation.internal.ui.wizards;

import com.ibm.team.enterprise.automation.common.summary.IChangeSetNode;
import com.ibm.team.enterprise.automation.common.summary.INode;
import com.ibm.team.enterprise.automation.common.summary.ISummaryNode;
import com.ibm.team.enterprise.automation.common.summary.IWorkItemNode;
import com.ibm.team.enterprise.automation.internal.ui.nls.Messages;
import com.ibm.team.enterprise.automation.ui.AutomationUIPlugin;
import com.ibm.team.enterprise.automation.ui.AutomationUtil;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

/**
 * Base class for wizard pages showing a summary tree of work items and their
 * change sets. The appearance of the summaryTree can be shaped to the needs of
 * the concrete wizard.
 */
public abstract class AbstractAutomationWorkItemSummaryWizardPage extends WizardPage implements SelectionListener {

	/**
	 * Handles the filter drop-down tool item. Each added entry is a check menu item that toggles
	 * its filter in the page's shared filter list. A click on the arrow part pops the menu up.
	 */
	class AbstractToolBarSelectionListener extends SelectionAdapter {
		
		private ToolItem menuItem;
		private Menu menu;
		
        public AbstractToolBarSelectionListener(ToolItem menuItem) {
        	this.menuItem = menuItem;
        	// The menu's parent is the tool bar's shell, so the menu is disposed with that shell,
        	// not with the tool item.
        	this.menu=new Menu(menuItem.getParent().getShell());
        }
        
        public void addItem(String itemName, final ViewerFilter filter) {
        	MenuItem newItem = new MenuItem(menu, SWT.CHECK);
    		newItem.setText(itemName);
    		newItem.addSelectionListener(new SelectionAdapter(){
    			public void widgetSelected(SelectionEvent event) {
    				// The menu item's check state is never read; membership in currentFilters is
    				// the state, so a second selection removes the filter the first one added.
    				final boolean containsFilter = currentFilters.contains(filter);
					if (containsFilter) {
						currentFilters.remove(filter);
					} else {
						currentFilters.add(filter);
					}

					// A new array is built on each toggle, so later edits to currentFilters reach
					// the tree only through another setFilters call.
					summaryTree.setFilters(currentFilters.toArray(new ViewerFilter[] {}));
					summaryTree.refresh();
    			}
    		});
        }
        
        public void widgetSelected(SelectionEvent event) {
            // Only the arrow part of the drop-down item opens the menu; a click on the button body
            // does nothing here.
            if (event.detail == SWT.ARROW) {
                ToolItem item = (ToolItem) event.widget;
                Rectangle rect = item.getBounds();
                Point pt = item.getParent().toDisplay(new Point(rect.x, rect.y));
                // Converts the item bounds from tool bar to display coordinates and places the
                // menu just below the item.
                menu.setLocation(pt.x, pt.y + rect.height);
                menu.setVisible (true);
            }
        }
    }
	
	private IAutomationWizardConfiguration configuration;

	protected TreeViewer summaryTree;

	/**
	 * Filters switched on from the drop-down menu. The list starts empty, so the tree opens
	 * unfiltered.
	 */
	private List<ViewerFilter> currentFilters; 
	
	public AbstractAutomationWorkItemSummaryWizardPage(Shell parent, IAutomationWizardConfiguration config) {
		super("Work Item Summary Page");
		configuration = config;
		currentFilters = new ArrayList<ViewerFilter>();
	}

	/**
	 * @param parent
	 * @see WizardPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		setTitle(Messages.AbstractAutomationWorkItemSummaryWizardPage_PAGE_TITLE);
		setDescription(Messages.AbstractAutomationWorkItemSummaryWizardPage_PAGE_DESCRIPTION);
		Composite dialogAreaComposite = new Composite(parent, SWT.NONE);
		dialogAreaComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		dialogAreaComposite.setLayoutData(GridDataFactory.fillDefaults().hint(400, SWT.DEFAULT).grab(true, false)
				.create());

		// Summary content is created first, so subclass widgets appear below the tree in the
		// single-column layout.
		createSummaryContent(dialogAreaComposite);
		createCustomContent(dialogAreaComposite);

		setControl(dialogAreaComposite);
	}

	private void createSummaryContent(Composite parent) {

		Composite treeComposite = new Composite(parent, SWT.NONE);
		// Two columns: the label from setMessageText on the left, the tool bar on the right, and
		// the tree below spanning both.
		treeComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).margins(5, 5).create());
		treeComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// An override should add exactly one control here, or the tool bar moves out of the second
		// grid column.
		setMessageText(treeComposite);
				
		Composite treeButtonComposite = new Composite(treeComposite, SWT.NONE);
		treeButtonComposite.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).create());
		treeButtonComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false)
				.create());
		
		ToolBar treeToolBar = new ToolBar(treeButtonComposite, SWT.FLAT | SWT.HORIZONTAL);
		
		if (provideViewChangeSetOption()) {
			
			ToolItem exploreChangeSets = new ToolItem(treeToolBar, SWT.FLAT | SWT.PUSH);
			exploreChangeSets.setImage(AutomationUIPlugin.getImage("icons/obj16/assocchgset_obj.gif")); //$NON-NLS-1$
			exploreChangeSets.setToolTipText(Messages.AbstractAutomationWorkItemSummaryWizardPage_SUMMARYTREE_TOOLBAR_VIEWCHANGESET);
			exploreChangeSets.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					viewChangeSetsInChangeExplorer();
				}			
			});
		}
		
		ToolItem expandItem = new ToolItem(treeToolBar, SWT.FLAT | SWT.PUSH);
		expandItem.setImage(AutomationUIPlugin.getImage("icons/obj16/expandall_small.gif")); //$NON-NLS-1$
		expandItem.setToolTipText(Messages.AbstractAutomationWorkItemSummaryWizardPage_SUMMARYTREE_TOOLBAR_EXPANDALL);
		
		expandItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				summaryTree.expandAll();
			}
		});

		ToolItem collapseItem = new ToolItem(treeToolBar, SWT.FLAT | SWT.PUSH);
		collapseItem.setImage(AutomationUIPlugin.getImage("icons/obj16/collapseall_small.gif")); //$NON-NLS-1$
		collapseItem.setToolTipText(Messages.AbstractAutomationWorkItemSummaryWizardPage_SUMMARYTREE_TOOLBAR_COLLAPSEALL);
		collapseItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				summaryTree.collapseAll();
			}
		});
		
		ToolItem treeToolItem = new ToolItem(treeToolBar, SWT.FLAT | SWT.DROP_DOWN);
		treeToolItem.setImage(AutomationUIPlugin.getImage("icons/obj16/filter_ps.gif")); //$NON-NLS-1$
		treeToolItem.setToolTipText(Messages.AbstractAutomationWorkItemSummaryWizardPage_SUMMARYTREE_TOOLBAR_FILTER);
		AbstractToolBarSelectionListener dropDownListener = new AbstractToolBarSelectionListener(treeToolItem);
		
		// One menu entry per filter. With the default empty list, the drop-down opens with no
		// entries.
		for (AutomationViewerFilter f : getSummaryFilters()) {
			dropDownListener.addItem(f.getFilterName(), f.getViewerFilter());
		}

		treeToolItem.addSelectionListener(dropDownListener);
		
		// summaryTree is assigned only here, so the tool bar listeners, setVisible and
		// collectChangeSets rely on createControl having run first.
		summaryTree = new TreeViewer(treeComposite);
		summaryTree.getTree().setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, true).create());

		summaryTree.setContentProvider(getContentProvider());
		summaryTree.setLabelProvider(getLabelProvider());
		// Placeholder input until setVisible sets the root node. collectChangeSets casts the input
		// to ISummaryNode, so it works only after the page has been shown.
		summaryTree.setInput("root");
		
		// currentFilters is still empty here, so no filter is installed yet.
		summaryTree.setFilters(currentFilters.toArray(new ViewerFilter[] {}));
	}
	
	/**
	 * Opens the change sets collected from the tree currently shown, using the configuration's
	 * team repository.
	 */
	protected void viewChangeSetsInChangeExplorer() {
		AutomationUtil.openInChangeExplorer(collectChangeSets(), null, configuration.getTeamRepository(), getShell());
	}
	
	/**
	 * Implementation of this method can return special summary filters. By
	 * default, an empty list of filters is returned.
	 * 
	 * @return the list of special summary filters
	 */
	protected List<AutomationViewerFilter> getSummaryFilters() {
		final ArrayList<AutomationViewerFilter> commonFilters  = new ArrayList<AutomationViewerFilter>();

		return commonFilters;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// The root node is fetched again each time the page becomes visible, so the tree
			// reflects the latest summary.
			summaryTree.setInput(getSummaryNode());
			summaryTree.refresh();
			String helpText = getHelpText();
            // Help is registered only when a subclass supplies a help context id.
            if (helpText != null) {
                PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getHelpText());
            }
		}
	}

	/**
	 * Gets the {@link ITreeContentProvider content provider} to use when
	 * displaying the hierarchical overview of work items and their associated
	 * change sets.
	 * <p>
	 * Subclasses may override to provide their own content provider.
	 * </p>
	 * 
	 * @return the {@link ITreeContentProvider content provider}
	 */
	protected ITreeContentProvider getContentProvider() {
		return new SummaryTreeContentProvider();
	}

	/**
	 * Gets the {@link ILabelProvider label provider} to use when displaying the
	 * hierarchical overview of work items and their associated change sets.
	 * <p>
	 * Subclasses may override to provide their own label provider.
	 * </p>
	 * 
	 * @return the {@link ILabelProvider label provider}
	 */
	protected ILabelProvider getLabelProvider() {
		return new SummaryTreeLabelProvider();
	}
	
	/**
	 * Indicates, if a tree button item for initiating the viewing of change sets in the change explorer should be generated or not.
	 *  
	 * @return Returns <code>true</code> to generate the individual tree button item for viewing the change sets in the change explorer or <code>false</code> not to, respectively 
	 */
	protected boolean provideViewChangeSetOption() {
		return true;
	}
	
	
	/**
	 * Creates the label displayed above the summary tree. Shows a default text that shortly explains the purpose of the summary tree, may be overridden to provide custom text 
	 */
	public void setMessageText(Composite parent) {
		final Label treeLabel = new Label(parent, SWT.NONE);
		treeLabel.setText(Messages.AbstractAutomationWorkItemSummaryWizardPage_SUMMARYTREE_LABEL);
		treeLabel.setLayoutData(GridDataFactory.fillDefaults().create());
	}

	/**
	 * Returns the help text to be displayed in the Eclipse help system.
	 * This requires the help text itself being provided by an extension.
	 * Override this method to provide a wizard specific help text.
	 * 
     * @see org.eclipse.ui.help.IWorkbenchHelpSystem
     * 
	 * @return wizard specific help text or null
	 */
	protected String getHelpText() {
		return null;
	}
	
	public void performHelp() {
        String helpText = getHelpText();
        if (helpText != null) {
            PlatformUI.getWorkbench().getHelpSystem().displayHelp(helpText);
        }
	}

	/**
	 * Subclasses should create custom wizard UI content ((buttons, links,  etc.) 
    * @param parent  
    */
	public abstract void createCustomContent(Composite parent);
	
	public void widgetDefaultSelected(SelectionEvent arg0) {
		// empty default implementation
	}

	public void widgetSelected(SelectionEvent arg0) {
		// empty default implementation
	}
	
	/**
	 * Initializes the reference to the tree root node
	 * 
	 * @return the tree root node
	 */
	protected abstract ISummaryNode getSummaryNode();
	
	/**
	 * Only work item children of the root are walked; other top-level node types are ignored.
	 * Change sets come back in tree order, and duplicates are kept.
	 */
	protected List<IChangeSetHandle> collectChangeSets() {
		List<IChangeSetHandle> changeSets = new ArrayList<IChangeSetHandle>();
		ISummaryNode summaryNode = (ISummaryNode)summaryTree.getInput();
		List<INode> childrenNodes = summaryNode.getChildren();
		for (INode childNode : childrenNodes) {
			if (childNode.getType() == INode.Type.WORKITEM) {
				collectChangeSets((IWorkItemNode)childNode, changeSets);
			}
		}
		
		return changeSets;
	}
	
	/**
	 * Recurses through nested work items. Nodes that are neither work items nor change sets are
	 * skipped without descending into them.
	 */
	private void collectChangeSets(IWorkItemNode workItemNode, List<IChangeSetHandle> changeSets) {
		final List<INode> childrenNodes = workItemNode.getChildren();
		for (INode childNode : childrenNodes) {
			if (childNode.getType() == INode.Type.WORKITEM) {
				collectChangeSets((IWorkItemNode)childNode, changeSets);
			} else if (childNode.getType() == INode.Type.CHANGESET) {
				// Builds a handle from the node id only; nothing is fetched from the repository
				// here.
				final IChangeSetHandle changeSetHandle = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(configuration.getTeamRepository(), ((IChangeSetNode)childNode).getNodeId(), null);
				changeSets.add(changeSetHandle);
			}
		}
	}
	
}
