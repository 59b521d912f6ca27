/*
 * Provides the iteration plan editor page that lists the plan's links in a tree, with add, open
 * and remove actions. setInput must run before the form content is built, because it stores the
 * plan record that building needs. It also registers a listener that mirrors reference additions
 * and removals from the editor's plan data into the tree. Building the content creates a linking
 * cache for the plan's item type and project area and fills it under a progress dialog. It then
 * wires the tree to the tool panel through double-click, the Delete key and a context menu whose
 * selection swaps references for item handles where they can be resolved.
 */
package com.ibm.team.apt.internal.ide.ui.editor.pages;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.ide.core.IResolvedIterationPlanRecord;
import com.ibm.team.apt.ide.ui.editor.IterationPlanEditorPage;
import com.ibm.team.apt.internal.client.IPlanReferenceListener;
import com.ibm.team.apt.internal.ide.ui.editor.IterationPlanEditor;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.calm.foundation.client.linking.CALMLinkingCache;
import com.ibm.team.jface.util.ConvertingSelectionProvider;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;
import com.ibm.team.workitem.client.internal.util.ClientUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IInputSelectionProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("restriction")
public class PlanLinksPage extends IterationPlanEditorPage {

	/**
	 * Stored by setInput, then used during content creation for the project area and as the tree's
	 * input.
	 */
	private IResolvedIterationPlanRecord fPlanRecord;
	private PlanLinksTree fPlanLinksTree;
	/**
	 * Created in PlanLinksPart.createContent and handed to the tool panel, which builds its add
	 * actions from it.
	 */
	private CALMLinkingCache fCALMLinkingCache;

	public PlanLinksPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	@Override
	public void setInput(IResolvedIterationPlanRecord record) {
		this.fPlanRecord= record;
		((IterationPlanEditor)getEditor()).getIterationPlanData().addPlanReferenceListener(new IPlanReferenceListener() {

			public void referencesRemoved(ILinkType linkType, IReference[] removedReferences) {
				fPlanLinksTree.removeReferences(linkType, removedReferences);
			}

			public void referencesAdded(ILinkType linkType, IReference[] addedReferences) {
				fPlanLinksTree.addNewReferences(linkType, addedReferences);
			}
		});
	}

	@Override
	protected void createFormContent(IManagedForm form) {
		UI.hookHelpListener(getManagedForm().getForm(), "com.ibm.team.apt.ide.ui.tab_plan_links");
		
		Composite body = form.getForm().getBody();
		body.setLayout(new GridLayout(1, false));
		
		// Vertical sash holding just the links section; it grabs all free space in the one-column
		// body.
		SashForm tab = new SashForm(body, SWT.VERTICAL);
		tab.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		form.getToolkit().adapt(tab);

		PlanLinksPart linksPart = new PlanLinksPart();

		// Title bar, expanded at start, with the text client placed to the left of the title.
		int style = 0;
		style= ExpandableComposite.TITLE_BAR;
		style|= ExpandableComposite.EXPANDED;
		style|= ExpandableComposite.LEFT_TEXT_CLIENT_ALIGNMENT;
		final TeamFormSectionPart teamForm = new TeamFormSectionPart(
				form,
				tab,
				style,
				Messages.PlanLinks_Links,
				new TeamFormPart[] { linksPart }
		);

		// setWeights needs one entry per sash child; the links section is the only child, so it
		// gets all the space.
		tab.setWeights(new int[] { 1 });
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint= 100;
		teamForm.getSection().setLayoutData(data);
		
		// Hands the plan stored by setInput to the tree; with no earlier setInput, this is null.
		linksPart.setInput(fPlanRecord);
	}

	private class PlanLinksPart extends TeamFormPart {

		/**
		 * Local manager over the shared JFace registry, passed to the tree for the images it
		 * creates.
		 */
		private ResourceManager fResourceManager= new LocalResourceManager(JFaceResources.getResources());

		@Override
		public void createContent(Composite parent) {
			FormToolkit toolkit= getSite().getToolkit();
			toolkit.setBorderStyle(SWT.NULL);

			GridLayout layout = new GridLayout(2, false);
			layout.marginHeight = 1;
			layout.marginWidth = 1;
			parent.setLayout(layout);
			// The cache must exist before it is initialized and before the tool panel that takes
			// it is built.
			fCALMLinkingCache = new CALMLinkingCache(IIterationPlanRecord.ITEM_TYPE, fPlanRecord.getProjectArea());
			initializeCALMLinkingCache();
			final PlanLinksToolPanel toolPanel= new PlanLinksToolPanel(fPlanRecord, fCALMLinkingCache);
			fPlanLinksTree= new PlanLinksTree(parent, toolkit, fResourceManager);

			// Double-click runs the open action, whose own run checks the selection again, so
			// opening a non-reference element does nothing.
			fPlanLinksTree.getTreeViewer().addOpenListener(new IOpenListener() {
				public void open(OpenEvent event) {
					toolPanel.getOpenLinkAction(fPlanLinksTree.getTreeViewer()).run();
				}
			});
			fPlanLinksTree.getTreeViewer().getControl().addKeyListener(new KeyListener() {
				public void keyReleased(KeyEvent e) {
					// The Delete key acts on release; the delete action checks again that every
					// selected element is a removable reference.
					if (e.keyCode == SWT.DEL) {
						toolPanel.getDeleteLinkAction(fPlanLinksTree.getTreeViewer()).run();
					}
				}
				public void keyPressed(KeyEvent e) {
				}
			});
			// Makes the tree's selection visible to the editor site, so the selection follows
			// focus on the tree control.
			getSite().registerSelectionProvider(fPlanLinksTree.getTreeViewer(), fPlanLinksTree.getTreeViewer().getControl());
			toolPanel.createToolPanel(getSite().getWorkbenchPage(), parent, toolkit, fPlanLinksTree.getTreeViewer());
			createContextMenu(fPlanLinksTree.getTreeViewer(), fPlanLinksTree.getTreeViewer().getControl(), toolPanel);
			toolkit.paintBordersFor(parent);
		}

		@Override
		public void setInput(Object input) {
			fPlanLinksTree.setInput(input);
		}

		@Override
		public boolean stretchHorizontally() {
			return true;
		}

		@Override
		public boolean stretchVertically() {
			return true;
		}

		private void initializeCALMLinkingCache() {
			try {
				// Forked and cancelable, so the cache fills on another thread while the caller
				// waits behind a progress dialog. Repository errors are wrapped in
				// InvocationTargetException to cross the runnable boundary. They are then printed,
				// and page building goes on.
				getSite().getWorkbenchPage().getWorkbenchWindow().run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor progressMonitor) throws InvocationTargetException {
						try {
							performCALMLinkingCacheInit(progressMonitor);
						} catch (TeamRepositoryException e) {
							throw new InvocationTargetException(e);
                        }
					}
				});
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		private void performCALMLinkingCacheInit(IProgressMonitor monitor) throws TeamRepositoryException {

			fCALMLinkingCache.initialize(monitor);
		}

	/**
	 * Create context menu.
	 */
	private void createContextMenu(TreeViewer treeViewer, Control control, final PlanLinksToolPanel toolPanel) {
		// setRemoveAllWhenShown empties the menu before each showing, so menuAboutToShow rebuilds
		// it from the current selection every time.
		final MenuManager menuMgr= new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				addSelectionActions(getSite().getWorkbenchPage(), manager, fPlanLinksTree.getTreeViewer(), toolPanel);
			}
		});
		// Contributions registered under the page id see the converted selection, in which
		// references become item handles.
		getSite().registerContextMenu(getId(), menuMgr, new InternalConvertingSelectionProvider(fPlanLinksTree.getTreeViewer()));
		Menu menu= menuMgr.createContextMenu(control);
		control.setMenu(menu);
	}

		/**
		 * An empty selection gets the add actions. Otherwise the distinct link types of the
		 * selected references are collected: for example, three references of two types give a
		 * list of two. The panel then builds actions for those types. A selection with no
		 * references adds nothing.
		 */
		private void addSelectionActions(IWorkbenchPage page, IMenuManager manager, IInputSelectionProvider inputProvider, PlanLinksToolPanel toolPanel) {
			if (inputProvider.getSelection().isEmpty()) {
				toolPanel.addEmptySelectionActions(page, manager);
				return;
			}
			IStructuredSelection selection= (IStructuredSelection)inputProvider.getSelection();
			List<ILinkType> selectedLinkTypes= null;
			Object next;
			for (Iterator iter= selection.iterator(); iter.hasNext();) {
				next= iter.next();
				if (next instanceof IReference) {
					ILinkType linkType= ((IReference)next).getLink().getLinkType();
					if (selectedLinkTypes == null) {
						selectedLinkTypes= new ArrayList<ILinkType>();
					}
					if (!selectedLinkTypes.contains(linkType)) {
						selectedLinkTypes.add(linkType);
					}
				}
			}
			if (selectedLinkTypes != null) {
				toolPanel.addEndpointActions(page, manager, selectedLinkTypes, inputProvider);
			}
		}
	}

	/**
	 * Selection provider from the tree viewer that replaces instances of {@link IReference} with the
	 * corresponding links' end points.
	 */
	public static class InternalConvertingSelectionProvider extends ConvertingSelectionProvider {
		private Viewer fViewer;

		public InternalConvertingSelectionProvider(Viewer viewer) {
			super(viewer);
			this.fViewer= viewer;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected ISelection convertFrom(ISelection viewerSelection) {
			if (!(viewerSelection instanceof IStructuredSelection)) {
				return viewerSelection;
			}
			Object input= fViewer.getInput();
			if (!(input instanceof IResolvedIterationPlanRecord)) {
				return viewerSelection;
			}
			IStructuredSelection selection= (IStructuredSelection)viewerSelection;
			List<Object> result= new ArrayList<Object>(selection.size());
			// Each IReference that ClientUtils maps to an item handle in the plan's repository is
			// replaced by that handle. Other elements and unresolved references are kept, so order
			// and size stay the same.
			for (Iterator iter= selection.iterator(); iter.hasNext();) {
				Object element= (Object)iter.next();
				Object adapter= null;
				if (element instanceof IReference) {
					adapter= ClientUtils.findItemHandle(((IResolvedIterationPlanRecord)input).getTeamRepository().getRepositoryURI(), (IReference)element);
				}
				if (adapter != null) {
					result.add(adapter);
				} else {
					result.add(element);
				}
			}
			return new StructuredSelection(result);
		}
	}
}
