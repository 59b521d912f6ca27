/*
 * Builds a master-details form editor for a tree of dashboard categories and the viewlet entries
 * filed under them. EntriesModel first loads categories and entries from a stored model element,
 * then merges predefined categories from extension data once extensionDataLoaded fires; an element
 * whose parent category is not known yet waits in needParents until a later pass. The tree viewer
 * shows the model's root categories, and its selection is forwarded to the managed form so the
 * details part picks a page by element key. The add and remove actions change the model, refresh
 * the viewer and mark the editor dirty, and saving writes editable categories, their children and
 * any element still waiting for a parent.
 */
package com.ibm.team.dashboard.internal.rcp.ui.editor;

import com.ibm.team.dashboard.common.internal.dto.ConfigurationElement;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Editor for dashboard entries (categories and viewlets) 
 *
 */

public class DashboardEntriesAspectEditor extends AbstractDashboardAspectEditor {

	/**
	 * Category element definitions
	 */
	static class CategoryElementDef {
		final static String ID = "id"; //$NON-NLS-1$
		final static String NAME = "name"; //$NON-NLS-1$
		/**
		 * Each CategoryElement reserves these two definitions, so both fields show in its details
		 * page even when no value is stored.
		 */
		final static DashboardAttributeDef ATT_ID = new DashboardAttributeDef(
				0, ID, Messages.categoryIdentifierLabel, Messages.categoryIdTooltip);
		final static DashboardAttributeDef ATT_NAME = new DashboardAttributeDef(
				0, NAME, Messages.categoryNameLabel, Messages.categoryNameTooltip);
	}
	
	/**
	 * A tree node for a category. The editable flag decides its key, its icon and whether save
	 * writes the category itself.
	 */
	class CategoryElement extends DashboardElement {
		public static final String KEY = "category"; //$NON-NLS-1$
		public static final String KEY_PRE = "category-pre"; //$NON-NLS-1$

		public CategoryElement(DashboardModel model, DashboardElement parent, ModelElement me) {
			super(model, parent, me);
			reserveAttribute(CategoryElementDef.ATT_ID);
			reserveAttribute(CategoryElementDef.ATT_NAME);
			// me is null when the id/name constructors delegate here, and they fill the attributes
			// themselves.
			if(me != null){
				putAttribute(CategoryElementDef.ID, me.getAttribute(CategoryElementDef.ID));
				putAttribute(CategoryElementDef.NAME, me.getAttribute(CategoryElementDef.NAME));
			}
		}
		public CategoryElement(DashboardModel model, DashboardElement parent, String id, String name) {
			this(model, parent, id, name, false);
		}
		public CategoryElement(DashboardModel model, DashboardElement parent, String id, String name, boolean editable) {
			this(model, parent, null);
			putAttribute(CategoryElementDef.ID, id);
			putAttribute(CategoryElementDef.NAME, name);
			// Set after the delegated constructor runs, because that constructor does not take the
			// flag; user-added categories pass true, while predefined ones and the built-in other
			// category use the four-argument form and get false.
			this.editable = editable;
		}
		
		@Override
		public String getKey() {
			// The key names both the memento child written by save and the details page chosen by
			// EntriesPageProvider.
			return editable ? KEY : KEY_PRE;
		}
		
		/**
		 * Searches only direct children, not deeper levels, and returns null when no child
		 * category has the given id.
		 */
		CategoryElement findCategory(String id){
			DashboardElement[] children = getChildren();
			for(int i=0; i<children.length; i++){
				if(children[i] instanceof DashboardEntriesAspectEditor.CategoryElement
						&& ((CategoryElement) children[i]).getAttribute(CategoryElementDef.ID).equals(id)){
					return (CategoryElement)children[i];
				}
			}
			return null;
		}

		@Override
		public void save(IMemento memento) {
			// A non-editable category is not written, but its children still are, so entries a
			// user files under a predefined category are kept.
			if (editable) {
				IMemento childMemento = memento.createChild(getKey());
				saveSelf(childMemento);
			}
			// Children are written flat into the same memento, not under childMemento, so the tree
			// is rebuilt on load from each element's parentCategory attribute.
			saveChildren(memento);
		}
		
		@Override
		protected void saveSelf(IMemento memento) {
			super.saveSelf(memento);
			// Records the parent's ID value; a root category gets no parentCategory and loads back
			// as a root.
			if(getParent() != null && getParent() instanceof CategoryElement){
				memento.putString("parentCategory", (String)getParent().getAttribute(CategoryElementDef.ID).value); //$NON-NLS-1$
			}
		}
		
		/**
		 * Used for elements still waiting for a parent: their parent field is unset, so saveSelf
		 * writes no parentCategory and the pending id is written explicitly instead.
		 */
		public void preLoadSave(IMemento memento, String parentId) {
			if (editable) {
				IMemento childMemento = memento.createChild(getKey());
				saveSelf(childMemento);
				childMemento.putString("parentCategory", parentId); //$NON-NLS-1$
			}
			saveChildren(memento);
		}
	}

	class EntriesLabelProvider extends DashboardLabelProvider {
		/**
		 * Falls back from the name to the id and then to a placeholder, so a category with neither
		 * value still has a label.
		 */
		public String getText(Object obj) {
			if (obj instanceof CategoryElement) {
				CategoryElement ce = (CategoryElement) obj;
				DashboardAttribute da = ce.getAttribute(CategoryElementDef.NAME);
				if (da != null && da.value != null)
					return da.value.toString();
				da = ce.getAttribute(CategoryElementDef.ID);
				if (da != null && da.value != null)
					return da.value.toString();
				return "(" + Messages.labelCategory + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			return super.getText(obj);
		}

		public Image getImage(Object obj) {
			if (obj instanceof CategoryElement) {
				// Editable and predefined categories get different icons.
				if (((CategoryElement) obj).editable)
					return DashboardImages.getImage(DashboardImages.DESC_CATEGORY_OBJ);
				return DashboardImages.getImage(DashboardImages.DESC_COLUMN_OBJ_DIS);
			}
			return super.getImage(obj);
		}
	}

	/**
	 * rootCategories holds only CategoryElements, which save relies on when it casts; categories
	 * maps every category id at any depth to its element; needParents maps an element to the
	 * parent id it still waits for.
	 */
	class EntriesModel extends DashboardModel {
		ArrayList rootCategories;
		Hashtable categories;
		private Hashtable needParents;

		public EntriesModel() {
			super();
		}

		DashboardElement[] getElements() {
			return (DashboardElement[]) rootCategories.toArray(new DashboardElement[rootCategories.size()]);
		}

		protected String getConfigurationDataId()
		{
			return "com.ibm.team.dashboard.configuration.entries"; //$NON-NLS-1$
		}
		
		@Override
		protected String getConfigurationDataNamespace()
		{
			return "http://com.ibm.team.dashboard/entries"; //$NON-NLS-1$
		}
		
		/**
		 * Rebuilds all three collections from scratch, so calling it again discards the previous
		 * tree.
		 */
		protected void init(ModelElement root) {
			rootCategories = new ArrayList();
			categories = new Hashtable();
			needParents = new Hashtable();
			List cme = root == null ? null : root.getChildElements();
			// The built-in other category is non-editable and never written, and it receives
			// entries whose category never turns up.
			CategoryElement other = new CategoryElement(this, null, "__OTHER__", Messages.otherCategoryName);
			rootCategories.add(other);
			categories.put("__OTHER__", other); //$NON-NLS-1$
			// With no stored root, the tree holds only the other category.
			if (cme == null) return;

			for (int i = 0; i < cme.size(); i++) {
				ModelElement me = (ModelElement) cme.get(i);
				if (me.getName().equals(CategoryElement.KEY)) {
					CategoryElement cat = new CategoryElement(DashboardEntriesAspectEditor.this.model, null, me);
					String parentCat = me.getAttribute("parentCategory"); //$NON-NLS-1$
					// A category with a parent id is deferred; otherwise it goes at size()-1, just
					// before other. Starting from [other], adding A then B gives [A, other] and
					// then [A, B, other].
					if (parentCat != null && parentCat.length() > 0)
						needParents.put(cat, parentCat);
					else
						rootCategories.add(rootCategories.size()-1, cat);
					// Registered by id so later categories and entries can find it whatever their
					// order in the memento.
					categories.put(cat.getAttribute(CategoryElementDef.ID).value, cat);
				}
				else if (me.getName().equals("viewlet-entry")) { //$NON-NLS-1$
					String id = me.getAttribute("category"); //$NON-NLS-1$
					// An entry whose category appears later in the memento, or is only predefined,
					// gets null here and is deferred.
					CategoryElement category = findCategory(id);
					ViewletElement ve = new ViewletElement(this, category, me, true);
					if (category == null)
						needParents.put(ve, id); 
					else
						category.addChild(ve);
				}
			}

			// A first pass that keeps unresolved elements for the predefined categories that
			// extension data may add.
			assignParents(false);
		}
		
		private CategoryElement findCategory(String id){
			if(id == null) return null;
			return (CategoryElement)categories.get(id);
		}
		

		/**
		 * Adds the category elements contributed in extension data as non-editable categories,
		 * then runs the final pass that places every pending element.
		 */
		private void loadPredefinedCategories(){
			// Without extension data, pending elements stay in needParents and are written back by
			// save.
			if(extensionData == null) return;
			List elements = extensionData.getConfigurationElements("com.ibm.team.dashboard.common.viewlets"); //$NON-NLS-1$
			for(Iterator i = elements.iterator(); i.hasNext();){
				ConfigurationElement element = (ConfigurationElement)i.next();
				if(element.getName().equals("category")){ //$NON-NLS-1$
					String id = (String)element.getAttributes().get(CategoryElementDef.ID);
					String name = (String)element.getAttributes().get(CategoryElementDef.NAME);
					CategoryElement ele = new CategoryElement(this, null, id, name);
					String parent = (String)element.getAttributes().get("parentCategory"); //$NON-NLS-1$
					if (parent != null && parent.length() > 0)
						needParents.put(ele, parent);
					else
						rootCategories.add(rootCategories.size()-1, ele);
					// A predefined category whose id matches a loaded one replaces it in the map,
					// so later lookups resolve to the predefined one; a null id makes
					// Hashtable.put throw NullPointerException.
					categories.put(id, ele);
				}
			}
			assignParents(true);
		}
		
		
		/**
		 * Every lookup goes to the categories map, which is complete before each pass, so
		 * Hashtable's iteration order does not change where elements land.
		 */
		private void assignParents(boolean addToDefault){
			Hashtable stillNeedParents = addToDefault ? null : new Hashtable();
			for(Iterator i = needParents.keySet().iterator(); i.hasNext();){
				DashboardElement current = (DashboardElement)i.next();
				String parentId = (String)needParents.get(current);
				CategoryElement parentElement = (CategoryElement)categories.get(parentId);
				if(parentElement != null){
					current.parent = parentElement;
					parentElement.addChild(current);
				}
				else if(addToDefault){ // put top level category, or viewlets in the 'other' category.
					if(current instanceof DashboardEntriesAspectEditor.CategoryElement){
						rootCategories.add(current);
					} else if(current instanceof ViewletElement){
						CategoryElement other = (CategoryElement)categories.get("__OTHER__"); //$NON-NLS-1$
						current.parent = other;
						other.addChild(current);
					}
				} else {
					stillNeedParents.put(current, parentId);
				}
			}
			// After the final pass this becomes null, which save checks for.
			needParents = stillNeedParents;
		}
		

		public void save(IMemento memento) {
			super.save(memento);
			for (int i = 0; i < rootCategories.size(); i++) {
				CategoryElement element = (CategoryElement) rootCategories.get(i);
				element.save(memento);
			}
			// Elements still waiting are written with their pending parent id, so they are not
			// lost when extension data never loaded.
			if(needParents != null){
				for(Iterator i=needParents.keySet().iterator(); i.hasNext();){
					DashboardElement current = (DashboardElement)i.next();
					String parentId = (String)needParents.get(current);
					if(current instanceof CategoryElement){
						((CategoryElement)current).preLoadSave(memento, parentId);
					} else if(current instanceof ViewletElement){
						((ViewletElement)current).preLoadSave(memento, parentId);
					}
				}
			}
		}
	}

	/**
	 * Details page for a category: id and name fields plus links that run the add-subcategory and
	 * add-entry actions on the current element.
	 */
	class CategoryDetailsPart extends DashboardDetailsPart {
		public void createContents(Composite parent) {
			FormToolkit toolkit = getManagedForm().getToolkit();
			GridLayout layout = new GridLayout();
			// Starts the fields below the master section's description, so this describes the same
			// height as that text.
			layout.marginTop = getDescriptionHeight();
			parent.setLayout(layout);
			final int span = 1;
			// One column for the label and span columns for the field; the links span the whole
			// row.
			layout.numColumns = span + 1;
			createElementEntry(toolkit, parent, CategoryElementDef.ATT_ID, span, true, false, true);
			createElementEntry(toolkit, parent, CategoryElementDef.ATT_NAME, span, true, false, true);
			Hyperlink addSubCat = toolkit.createHyperlink(parent, Messages.categoryDetailsAddSubCategoryLink, SWT.NULL);
			GridData gd = new GridData();
			gd.horizontalSpan = span + 1;
			addSubCat.setLayoutData(gd);
			addSubCat.addHyperlinkListener(new HyperlinkAdapter() {
				public void linkActivated(HyperlinkEvent e) {
					ACTION_ADD_SUB_CATEGORY.run();
				}
			});
			Hyperlink addEntry = toolkit.createHyperlink(parent, Messages.categoryDetailsAddViewletEntryLink, SWT.NULL);
			gd = new GridData();
			gd.horizontalSpan = span + 1;
			addEntry.setLayoutData(gd);
			addEntry.addHyperlinkListener(new HyperlinkAdapter() {
				public void linkActivated(HyperlinkEvent e) {
					ACTION_ADD_VIEWLET.run();
				}
			});
			toolkit.paintBordersFor(parent);
		}
	}
	
	/**
	 * Shared by both add actions, so generated ids and names stay unique within one editor
	 * session: the first new category uses the prefix plus 1, the next one 2.
	 */
	private int newCategoryCount = 0;
	private TreeViewer viewer;

	private Action ACTION_ADD_SUB_CATEGORY = new Action() {
		public void run() {
			DashboardElement parent = getCurrentElement();
			// Does nothing unless the current element is a category.
			if(parent != null 
					&& parent instanceof DashboardEntriesAspectEditor.CategoryElement){
				// The counter is incremented inside the id expression, so the name read next uses
				// the same new value.
				CategoryElement element = (new CategoryElement(model, parent, Messages.DashboardEntriesAspectEditor_defaultCategoryName + (++newCategoryCount), Messages.defaultCategoryName +newCategoryCount, true));
				parent.addChild(element);
				// Refreshes only the parent's subtree, then selects the new node so its details
				// page opens.
				viewer.refresh(parent);
				viewer.setSelection(new StructuredSelection(element));
				setDirty();
			}
		}
		
		public String getText() {
			return Messages.actionAddSubCategory;
		}

		public ImageDescriptor getImageDescriptor() {
			return DashboardImages.DESC_CATEGORY_OBJ;
		}
	};

	private Action ACTION_ADD_CATEGORY = new Action() {
		public void run() {
			CategoryElement element = (new CategoryElement(model, null, Messages.DashboardEntriesAspectEditor_defaultCategoryName + (++newCategoryCount), Messages.defaultCategoryName +newCategoryCount, true));
			((EntriesModel) model).rootCategories.add(element);
			viewer.refresh();
			viewer.setSelection(new StructuredSelection(element));
			setDirty();
		}

		public String getText() {
			return Messages.actionAddCategory;
		}

		public ImageDescriptor getImageDescriptor() {
			return DashboardImages.DESC_CATEGORY_OBJ;
		}
	};

	private Section section;
	
	/**
	 * Reads section, which createMasterSection sets, so that method must run first.
	 */
	protected int getDescriptionHeight() {
		return section.getDescriptionControl().getBounds().height;
	}
	
	protected void createMasterSection(IManagedForm mform, Composite parent) {
		FormToolkit toolkit = mform.getToolkit();
		section = toolkit.createSection(parent, 4224);
		section.setDescription(Messages.entriesMasterSectionDescription);
		Composite client = toolkit.createComposite(section);
		client.setLayout(new GridLayout());
		final Tree tree = toolkit.createTree(client, SWT.NULL);
		GridData treeData = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_FILL);
		treeData.grabExcessHorizontalSpace = true;
		treeData.grabExcessVerticalSpace = true;
		tree.setLayoutData(treeData);
		viewer = new TreeViewer(tree);
		viewer.setContentProvider(new DashboardContentProvider());
		LabelProvider labelProvider = new EntriesLabelProvider();
		viewer.setLabelProvider(labelProvider);
		toolkit.paintBordersFor(client);
		MenuManager popupMenuManager = new MenuManager();
		IMenuListener listener = new IMenuListener() {
			public void menuAboutToShow(IMenuManager mng) {
				fillContextMenu(mng);
			}
		};
		popupMenuManager.addMenuListener(listener);
		// Clears the menu before each showing so fillContextMenu rebuilds it for the current
		// selection.
		popupMenuManager.setRemoveAllWhenShown(true);
		Menu menu = popupMenuManager.createContextMenu(tree);
		tree.setMenu(menu);
		section.setClient(client);
		// Refreshing the form part also refreshes the tree.
		final SectionPart spart = new SectionPart(section) {
			public void refresh() {
				viewer.refresh();
				super.refresh();
			}
		};
		mform.addPart(spart);
		// Forwards tree selection to the managed form, which lets the details part switch pages.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				mform.fireSelectionChanged(spart, event.getSelection());
			}
		});
		Hyperlink addCat = toolkit.createHyperlink(client, Messages.masterSectionAddCategoryLink, SWT.NULL);
		addCat.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				ACTION_ADD_CATEGORY.run();
			}
		});
		// The sorter is installed before setInput, so the first display is already ordered.
		setupSorting(labelProvider);
		viewer.setInput(model);
	}

	private void setupSorting(final LabelProvider labelProvider) {
		viewer.setSorter(new ViewerSorter() {
			public int compare(Viewer viewer,
					Object e1, Object e2) {
				// Different classes: a category sorts first. Same class: labels compare
				// case-insensitively, so "Alpha" comes before "beta".
				if (!e1.getClass().isInstance(e2))
					return e1 instanceof CategoryElement ? -1 : 1;
				return labelProvider.getText(e1).toLowerCase().compareTo(labelProvider.getText(e2).toLowerCase());
			}
		});
	}

	/**
	 * The add-category action is always offered; a category selection adds the entry and
	 * subcategory actions, and an editable selection adds remove. An empty selection yields a null
	 * first element, so only add-category is shown.
	 */
	private void fillContextMenu(IMenuManager mng) {
		ISelection selectionVar = viewer.getSelection();
		IStructuredSelection structuredSelection = (IStructuredSelection) selectionVar;
		DashboardElement element = (DashboardElement) structuredSelection
				.getFirstElement();
		mng.add(ACTION_ADD_CATEGORY);
		if (element instanceof CategoryElement) {
			mng.add(new Separator());
			mng.add(ACTION_ADD_VIEWLET);
			mng.add(ACTION_ADD_SUB_CATEGORY);
		}
		if (element != null && element.editable) {
			mng.add(new Separator());
			if (element instanceof CategoryElement)
				ACTION_REMOVE.setRoot(((EntriesModel) model).rootCategories);
			ACTION_REMOVE.setExpectedClass(element.getClass());
			mng.add(ACTION_REMOVE);
		}
	}

	@Override
	protected DashboardModel createModel() {
		// The casts to EntriesModel elsewhere in this editor depend on this.
		return new EntriesModel();
	}

	@Override
	protected void addViewletDetailsFields(ViewletDetailsPart detailsPart,
			FormToolkit toolkit, Composite parent, int span) {
		// Viewlet details here show only the description field.
		detailsPart.createElementEntry(toolkit, parent, ViewletElementDef.ATT_DESC, span);
	}

	@Override
	protected void addViewletDetailsLinks(ViewletDetailsPart detailsPart,
			FormToolkit toolkit, Composite parent, int span) {
		// nop
	}

	
	@Override
	protected void extensionDataLoaded() {
		((EntriesModel)model).loadPredefinedCategories();
		super.extensionDataLoaded();
	}
	
	class EntriesPageProvider extends ViewletPageProvider {
		@Override
		public IDetailsPage getPage(Object key) {
			// Both category keys map to the category page; a new page is built on each call.
			if (key.equals(CategoryElement.KEY) || key.equals(CategoryElement.KEY_PRE))
				return new CategoryDetailsPart();
			return super.getPage(key);
		}

		@Override
		public Object getPageKey(Object object) {
			if (object instanceof CategoryElement)
				return ((CategoryElement) object).getKey();
			return super.getPageKey(object);
		}
	}

	@Override
	protected void registerPages(DetailsPart part) {
		part.setPageProvider(new EntriesPageProvider());
	}

	@Override
	protected TreeViewer getTreeViewer() {
		return viewer;
	}
}
