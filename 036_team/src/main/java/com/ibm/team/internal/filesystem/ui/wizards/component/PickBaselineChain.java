/*
 * Assembles the wizard pages for choosing a baseline: a component selection page only when no
 * component is given, a baseline selection page, and an optional baseline hierarchy page. init
 * creates the pages and wires listeners that keep the selected baseline and the traverse-hierarchy
 * checkbox in step between the baseline page and the hierarchy page. getPageOrder is recomputed on
 * demand; it feeds the chosen component and its repository into the baseline page and includes the
 * hierarchy page only while traversal is selected. getBaseline and traverseBaselineHierarchy read
 * the outcome from the baseline page.
 */
package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.adapters.WrapperUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.wizards.PageChain;
import com.ibm.team.repository.rcp.ui.wizards.PageChainSite;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Chain that allows a user to choose a baseline from a selected component.
 */
public class PickBaselineChain extends PageChain {

	// Input
	private ITeamRepository repo;
	/**
	 * Both workspace handles are passed unchanged to the baseline page context.
	 */
	private IWorkspaceHandle workspace1;
	private IWorkspaceHandle workspace2;
	/**
	 * Null means the user must pick the component, which makes init add the component selection
	 * page.
	 */
	private IComponentHandle component;
	private ComponentConfigurationPickerWizard.ConfigurationPickerInput baselinePickerInput;
	
	// Pages
	private ComponentSelectionPage selectComponentPage;
	private BaselineSelectionPage baselinePage;
	private String baselinePageDescription;

	private BaselineHierarchyPage baselineHierarchyPage;
	private String baselineHierarchyPageDescription;
	/**
	 * Must be settled before init, because init creates baselineHierarchyPage only when this is
	 * true and getPageOrder uses that page whenever the flag is set.
	 */
	boolean showBaselineHierarchyPage;
	

	public PickBaselineChain(ComponentConfigurationPickerWizard.ConfigurationPickerInput baselinePickerInput,ITeamRepository repo, 
			IWorkspaceHandle workspace1, IWorkspaceHandle workspace2, IComponentHandle component) {
		baselinePageDescription = Messages.PickBaselineChain_pickBaselinePageDescription;
		baselineHierarchyPageDescription = Messages.BaselineHierarchyPage_PageDescription;
		showBaselineHierarchyPage = false;
		
		this.baselinePickerInput = baselinePickerInput;
		this.repo = repo;
		this.workspace1 = workspace1;
		this.workspace2 = workspace2;
		this.component = component;
		
		// By default the hierarchy page is shown only for hierarchy-aware input that adds or
		// replaces a component.
		if (baselinePickerInput.isHierarchyAware() && 
				(baselinePickerInput.isAddComponent() || baselinePickerInput.isReplaceComponent())) {
			showBaselineHierarchyPage = true;
		}
	}
	
	/**
	 * Descriptions are applied in init, so these setters only take effect when called before it.
	 */
	public void setBaselinePageDescription(String baselinePageDescription) {
		this.baselinePageDescription = baselinePageDescription;	
	}
	
	public void showBaselineHierarchyPage(boolean showBaselineHierarchyPage) {
		this.showBaselineHierarchyPage = showBaselineHierarchyPage;
	}
	
	public void setBaselineHierarchyPageDescription(String baselinePageDescription) {
		this.baselineHierarchyPageDescription = baselinePageDescription;	
	}
	
	@Override
	public void init(PageChainSite site) {
		super.init(site);
		
		// Whether this page exists is what getPageOrder later uses to tell if the component comes
		// from the user.
		if (component == null) {
			this.selectComponentPage = new ComponentSelectionPage(repo);
			this.selectComponentPage.setDescription(Messages.PickBaselineChain_selectComponentPageDescription);
			
			site.addPage(this.selectComponentPage);
		}
		
		this.baselinePage = new BaselineSelectionPage(baselinePickerInput);
		this.baselinePage.setDescription(this.baselinePageDescription);
		site.addPage(this.baselinePage);
		
		//Hook up the traverse baseline selection buttons to be in sync before
		//the hierarchy page is showing up.
		if (showBaselineHierarchyPage) {
			// The hierarchy page is seeded with whatever baseline the baseline page holds at
			// creation time.
			this.baselineHierarchyPage = new BaselineHierarchyPage(this.baselinePickerInput,this.baselinePage.getBaseline());
			this.baselineHierarchyPage.setDescription(baselineHierarchyPageDescription);
				
			baselinePage.addBaselineSelectionChangeListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					// Any selection other than exactly one BaselineWrapper leaves this null, which
					// clears the hierarchy page's baseline.
					BaselineWrapper selectedBaseline = null;
					if (event.getSelection() instanceof IStructuredSelection) {
						IStructuredSelection selection = (IStructuredSelection)event.getSelection();
						if (selection.size() == 1 && selection.getFirstElement() instanceof BaselineWrapper) {
							 selectedBaseline = (BaselineWrapper)selection.getFirstElement();
						}
					}
					
					PickBaselineChain.this.baselineHierarchyPage.setBaseline(selectedBaseline);				
				}
			});

			// The checkbox on the baseline page is mirrored onto the hierarchy page.
			baselinePage.addTraverseBaselineHierarchyButtonSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(e.widget instanceof Button) {
						Button button = (Button)e.widget;
						PickBaselineChain.this.baselineHierarchyPage.setTraverseBaselineHierarchy(button.getSelection());
					}
				}
			});

			// The reverse direction: toggling on the hierarchy page updates the baseline page and
			// shows the baseline page again.
			baselineHierarchyPage.addTraverseBaselineHierarchyButtonSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(e.widget instanceof Button) {
						Button button = (Button)e.widget;
						boolean isSelected = button.getSelection();
						PickBaselineChain.this.baselinePage.setTraverseBaselineHierarchy(isSelected);
						PickBaselineChain.this.baselinePage.getWizard().getContainer().showPage(PickBaselineChain.this.baselinePage);						
						if(!isSelected) {		
							IWizard wizard = PickBaselineChain.this.baselinePage.getWizard();
							if(wizard != null) {
								IWizardContainer container = wizard.getContainer();
								if(container != null) {
									container.showPage(PickBaselineChain.this.baselinePage);
								}
							}
						}
					}
				}
			});
			site.addPage(this.baselineHierarchyPage);
		}
	}
	
	/**
	 * For example, with no component given and none picked yet the order is just the selection
	 * page; with a component given and traversal off it is only the baseline page.
	 */
	public List<IWizardPage> getPageOrder() {
		List<IWizardPage> result = new ArrayList<IWizardPage>();
		IComponentHandle selectedComponent = component;
		ITeamRepository contextRepo = repo;
		if (selectComponentPage != null) {
			result.add(selectComponentPage);
			selectedComponent = selectComponentPage.getSelection();
			
			// Adopts the repository chosen on the selection page and stores it, so later calls
			// compare against the new repository.
			if (!repo.equals(selectComponentPage.getRepository())) {
				contextRepo = selectComponentPage.getRepository();
				repo = contextRepo;
			}
		}
		
		if (selectedComponent != null) {
			baselinePage.setContext(contextRepo, selectedComponent, workspace1, workspace2);
			result.add(baselinePage);
	
			if (showBaselineHierarchyPage) {
				// The hierarchy page's baseline is refreshed each time the order is computed, even
				// when the page is left out.
				this.baselineHierarchyPage.setBaseline(baselinePage.getBaseline());
				if (baselinePage.traverseBaselineHierarchy()) {
					result.add(this.baselineHierarchyPage);
				}				
			}	
		}

		
		return result;
	}
	
	/**
	 * Returns null when the namespace for the selected baseline is not a BaselineNamespace.
	 */
	public BaselineNamespace getBaseline() {
		ItemNamespace namespace = WrapperUtil.getNamespaceFor(baselinePage.getBaseline());
		if (namespace instanceof BaselineNamespace)
			return (BaselineNamespace) namespace;
		return null;
	}
	
	public boolean traverseBaselineHierarchy() {
		return baselinePage.traverseBaselineHierarchy();
	}
}
