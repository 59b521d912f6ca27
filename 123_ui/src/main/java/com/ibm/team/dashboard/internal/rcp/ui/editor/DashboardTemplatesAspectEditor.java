/*
 * Edits a dashboard templates configuration in a master-details form. On the left is a tree of
 * templates, pages, columns and viewlets; on the right is a details page chosen by the type of the
 * selected element. TemplatesModel builds the tree from the configuration's child model elements.
 * It keeps the first template of each known type, groups any extra contributor templates under a
 * TemplateListElement, and adds placeholder templates for types that are missing. The actions
 * change the element tree, refresh the viewer, reselect the affected element and mark the editor
 * dirty. A background license check fills flags that the isValid methods read, then refreshes the
 * tree on the UI thread.
 */
package com.ibm.team.dashboard.internal.rcp.ui.editor;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.repository.client.ILicenseClient;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * The master side owns the TreeViewer and the context menu, and the details pages are supplied by
 * TemplatesPageProvider. The license flags are shared state: they are written by the job in
 * createControl and read by TemplateElement.isValid and PageElement.isValid.
 */
public class DashboardTemplatesAspectEditor extends AbstractDashboardAspectEditor {
	
	/**
	 * Attribute keys and type values for template elements. The three TYPE_ values are the only
	 * template types the model keeps. KEY_CONTRIBUTOR and KEY_OTHER are details-page keys used to
	 * pick a separate viewlet details page for contributor templates.
	 */
	static class TemplateElementDef {
		static final String TYPE = "type";
		static final String TITLE = "title";
		static final String ID = "id";
		static final String NAME = "name";
		static final String TYPE_CONTRIBUTOR = "contributor";
		static final String TYPE_PROJECT = "project";
		static final String TYPE_TEAM = "team";
		static final String KEY_CONTRIBUTOR = "contributorType";
		static final String KEY_OTHER = "otherType";

		static final DashboardAttributeDef ATT_TYPE = new DashboardAttributeDef(0, TYPE, Messages.templateTypeLabel, Messages.templateTypeTooltip, false);
		static final DashboardAttributeDef ATT_TITLE = new DashboardAttributeDef(0, TITLE, Messages.templateTitleLabel, Messages.templateTitleTooltip);
		static final DashboardAttributeDef ATT_ID = new DashboardAttributeDef(0, ID, Messages.templateIdLabel, Messages.templateIdTooltip);
		static final DashboardAttributeDef ATT_NAME = new DashboardAttributeDef(0, NAME, Messages.templateNameLabel, Messages.templateNameTooltip);
	}
	
	static class PageElementDef {
		static final String TITLE = "title";
		
		static final DashboardAttributeDef ATT_TITLE = new DashboardAttributeDef(0, TITLE, Messages.pageTitleLabel, Messages.pageTitleTooltip);
	}
	
	/**
	 * A grouping node with no model element of its own, used only when there are two or more
	 * contributor templates. save writes just its children, so no list node reaches the memento
	 * and init rebuilds the grouping from consecutive contributor templates on the next load.
	 */
	class TemplateListElement extends DashboardElement {

		public TemplateListElement(DashboardModel model) {
			super(model, null, null);
		}

		@Override
		public void save(IMemento memento) {
			saveChildren(memento);
		}

		@Override
		public String getKey() {
			return "template-list";
		}
	}
	
	/**
	 * A template of one type. exists is false for a placeholder that the model adds for a type
	 * with no saved template: a placeholder has an empty title and no pages, and it writes nothing
	 * on save.
	 */
	class TemplateElement extends DashboardElement {
		
		static final String TEMPLATE =  "dashboard-template"; //$NON-NLS-1$
		boolean exists = true;
		
		/**
		 * Loading constructor: with a non-null model element, init copies its attributes and
		 * pages; exists keeps its default of true, so a template with no pages gets a first page.
		 */
		public TemplateElement(DashboardModel model, DashboardElement parent, ModelElement me) {
			super(model, parent, me);
			init();
		}

		/**
		 * Creation constructor. init runs first, with me null, so nothing is loaded and, when
		 * exists is true, a default page is added. The type and title are then set explicitly:
		 * "${scope}" for a real template, an empty string for a placeholder.
		 */
		public TemplateElement(DashboardModel model, DashboardElement parent, ModelElement me, String type, boolean exists) {
			super(model, parent, me);
			this.exists = exists;
			init();
			
			putAttribute(TemplateElementDef.TYPE, type);
			// The title depends on exists because the label provider and the details page show a
			// placeholder with a blank title.
			if (exists)
				putAttribute(TemplateElementDef.TITLE, getDefaultTitle());
			else
				resetTitle();
			
		}

		/**
		 * All four attributes are reserved before load fills the ones present in the model
		 * element. This means a project or team template still carries id and name entries, even
		 * though load only fills them for contributor templates.
		 */
		private void init() {
			reserveAttribute(TemplateElementDef.ATT_TYPE);		
			reserveAttribute(TemplateElementDef.ATT_TITLE);
			reserveAttribute(TemplateElementDef.ATT_ID);		
			reserveAttribute(TemplateElementDef.ATT_NAME);		
			
			if (me != null) {
				load();
			}
			
			// Only real templates get a default page; placeholders must stay empty until
			// ACTION_CREATE_TEMPLATE turns them into templates.
			if (exists)
				validatePages();
		}

		/**
		 * Guarantees that an existing template has at least one page. The page title uses the
		 * editor-wide newPageCount: the third generated page gets defaultPageTitle plus "3", even
		 * if earlier pages were deleted. The tree viewer is null while the model is built before
		 * the tree exists, which is why expansion is guarded.
		 */
		private void validatePages() {
			if (getChildren() != null && getChildren().length == 0) {
				PageElement newPage = new PageElement(model, this, Messages.defaultPageTitle + (++newPageCount));
				addChild(newPage);
				if (getTreeViewer() != null)
					getTreeViewer().expandToLevel(newPage, 1);
			}
		}

		private void load() {
			
			// The type attribute is read first because it decides whether the contributor-only id
			// and name are copied.
			String type = me.getAttribute(TemplateElementDef.TYPE);
			putAttribute(TemplateElementDef.TYPE, type);
			putAttribute(TemplateElementDef.TITLE, me.getAttribute(TemplateElementDef.TITLE));
			if (type.equals(TemplateElementDef.TYPE_CONTRIBUTOR)) {
				putAttribute(TemplateElementDef.ID, me.getAttribute(TemplateElementDef.ID));
				putAttribute(TemplateElementDef.NAME, me.getAttribute(TemplateElementDef.NAME));
			}
			
			// Only children named "page" become PageElements; any other child element is ignored
			// and is therefore not written back by save.
			List children = me.getChildElements();
			for (int i=0; i<children.size(); i++) {
				ModelElement child = (ModelElement) children.get(i);
				if (child.getName().equals(PageElement.PAGE)) {
					PageElement pe = new PageElement(model, this, child);
					addChild(pe);
				}
			}
		}
		
		public void resetTitle() {
			putAttribute(TemplateElementDef.TITLE, ""); //$NON-NLS-1$
		}

		public String getKey() {
			return TEMPLATE;
		}
		
		/**
		 * A placeholder (exists false) contributes nothing to the saved configuration, so deleting
		 * the last real template of a type removes it from the output.
		 */
		public void save(IMemento memento) {
			if (exists)
				super.save(memento);
		}
		
		public String getDefaultTitle() {
			return "${scope}";
		}

		/**
		 * Returns false only once the license check has finished and the template's type is not
		 * viewable. Example: type "team" with viewTeam false makes all three clauses true, so the
		 * template is invalid; with viewTeam true the team clause is false and it is valid. A type
		 * outside the three makes every clause true, so it is invalid after the check. Before the
		 * check, every template is valid.
		 */
		public boolean isValid() {
			if (licenseCheckDone && ((!getAttribute(TemplateElementDef.TYPE).value.equals(TemplateElementDef.TYPE_CONTRIBUTOR) || !viewContributor)
					&& (!getAttribute(TemplateElementDef.TYPE).value.equals(TemplateElementDef.TYPE_TEAM) || !viewTeam)
					&& (!getAttribute(TemplateElementDef.TYPE).value.equals(TemplateElementDef.TYPE_PROJECT) || !viewProject)))
				return false;
			
			return true;
		}
	}
	
	/**
	 * A page of a template. Its title is reserved through the template's title definition; both
	 * definitions use the key "title". The constructor always ends with at least one column.
	 */
	class PageElement extends DashboardElement {

		static final String PAGE = "page"; //$NON-NLS-1$
		
		public PageElement(DashboardModel model, DashboardElement parent, ModelElement me) {
			super(model, parent, me);
			reserveAttribute(TemplateElementDef.ATT_TITLE);
			if (me != null) {
				load();
			}
			
			validateColumns();
			
		}

		

		/**
		 * Creates a new page with a given title. The delegated constructor has already added one
		 * empty column before the title is set.
		 */
		public PageElement(DashboardModel model, DashboardElement parent, String title) {
			this(model, parent, (ModelElement)null);
			putAttribute(PageElementDef.TITLE, title);
		}



		/**
		 * Ensures a page has at least one column, whether it came from a model element with no
		 * columns or was created empty.
		 */
		private void validateColumns() {
			if (getChildren() != null && getChildren().length == 0) {
				ColumnElement ce = new ColumnElement(model, this, null);
				addChild(ce);
				if (getTreeViewer() != null)
					getTreeViewer().expandToLevel(ce, 0);
			}
		}

		/**
		 * Only "column" children are loaded; any other child element of the page is dropped.
		 */
		private void load() {
			putAttribute(PageElementDef.TITLE, me.getAttribute(PageElementDef.TITLE));
			List children = me.getChildElements();
			for (int i=0; i<children.size(); i++) {
				ModelElement child = (ModelElement) children.get(i);
				if (child.getName().equals(ColumnElement.COLUMN)) {
					ColumnElement ce = new ColumnElement(model, this, child);
					addChild(ce);
				}
			}
		}

		public String getKey() {
			return PAGE;
		}
		
		/**
		 * A page may hold up to three columns: with 2 it returns true, with 3 it returns false.
		 * The context menu and PageDetailsPart use this to offer or enable adding a column.
		 */
		public boolean canAddColumn() {
			if (getChildren().length < 3)
				return true;
			return false;
		}

		/**
		 * A page can be removed only when its template has at least one other page, so removing
		 * through the menu never leaves a template without pages.
		 */
		public boolean canRemove() {
			if (getParent() != null && getParent().getChildren().length > 1)
				return true;
			return false;
		}

		/**
		 * Without the addTab license, only the first page of its template stays valid once the
		 * check is done. Example: addTab false and this page is the parent's second child, so the
		 * first child is not this and the page is invalid. A page with no parent is also invalid
		 * after the check.
		 */
		public boolean isValid() {
			if (licenseCheckDone && (!addTab && (getParent() == null || getParent().getChildren().length <= 0 || getParent().getChildren()[0] != this)))
				return false;
			
			return true;
		}
	}
	
	class ColumnElement extends DashboardElement {

		public static final String COLUMN = "column"; //$NON-NLS-1$
		
		/**
		 * A new column (me null) starts with no viewlets; a loaded one gets its viewlet children.
		 */
		public ColumnElement(DashboardModel model, DashboardElement parent, ModelElement me) {
			super(model, parent, me);
			if (me != null) {
				load();
			}

		}

		private void load() {
			List children = me.getChildElements();
			for (int i=0; i<children.size(); i++) {
				ModelElement child = (ModelElement) children.get(i);
				// Only children named "viewlet" become ViewletElements; other children are
				// skipped.
				if (child.getName().equals("viewlet")) { //$NON-NLS-1$
					ViewletElement ve = new ViewletElement(model, this, child, false);
					addChild(ve);
				}
			}
		}

		public String getKey() {
			return COLUMN;
		}
		
		/**
		 * Same rule as for pages: a column is removable only while its page keeps at least one
		 * other column.
		 */
		public boolean canRemove() {
			if (getParent() != null && getParent().getChildren().length > 1)
				return true;
			return false;
		}
	}

	/**
	 * Tree labels. Each element text is its title, if any, followed by its kind in parentheses.
	 */
	class TemplatesLabelProvider extends DashboardLabelProvider {

		public String getText(Object obj) {
			if (obj instanceof TemplateListElement) {
				return new StringBuilder().append(Messages.DashboardTemplatesAspectEditor_multipleTemplates).append(" (").append(Messages.labelContributor).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// Example: title "${scope}" on a team template gives "${scope} (" + labelTeam + ")". A
			// placeholder has an empty title, not null, so it shows " (" + label + ")". Any type
			// other than contributor or team gets the project label.
			if (obj instanceof TemplateElement) {
				TemplateElement te = (TemplateElement) obj;
				DashboardAttribute ta = te.getAttribute(TemplateElementDef.TITLE);
				DashboardAttribute typea = te.getAttribute(TemplateElementDef.TYPE);
				String text = null;
				if (ta != null && ta.value != null) {
					text = ta.value.toString();
				}

				if (typea != null) {
					String type = typea.value.toString();
					String label;
					if (type.equals(TemplateElementDef.TYPE_CONTRIBUTOR))
						label = Messages.labelContributor;
					else if (type.equals(TemplateElementDef.TYPE_TEAM))
						label = Messages.labelTeam;
					else
						label = Messages.labelProject;

					if (text != null) {
						text = new StringBuilder().append(text).append(" (").append(label).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						text = label;
					}
				}
				// A template with neither title nor type falls through the page and column checks
				// to the superclass label.
				if (text != null)
					return text;

			}
			if (obj instanceof PageElement) {
				PageElement pe = (PageElement) obj;
				DashboardAttribute ta = pe.getAttribute(PageElementDef.TITLE);
				if (ta != null && ta.value != null) {
					return new StringBuilder().append(ta.value.toString()).append(" (").append(Messages.labelPage).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return new StringBuilder().append("(").append(Messages.labelPage).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (obj instanceof ColumnElement) {
				return new StringBuilder().append("(").append(Messages.labelColumn).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return super.getText(obj);
		}

		/**
		 * Memento node types are checked first, then the template-level types; anything else goes
		 * to the superclass image.
		 */
		public Image getImage(Object obj) {
			if (obj instanceof MementoElement) {
				return DashboardImages.getImage(DashboardImages.DESC_MEMENTO_OBJ);
			}
			if (obj instanceof MementoPropertyElement) {
				return DashboardImages.getImage(DashboardImages.DESC_MEMENTO_PROPERTY_OBJ);
			}
			if (obj instanceof MementoValueElement) {
				return DashboardImages.getImage(DashboardImages.DESC_MEMENTO_VALUE_OBJ);
			}
			if (obj instanceof TemplateListElement) {
				return DashboardImages.getImage(DashboardImages.DESC_COLLECTION_OBJ);
			}

			if (obj instanceof TemplateElement) {
				return DashboardImages.getImage(DashboardImages.DESC_DASHBOARD_OBJ);
			}
			if (obj instanceof PageElement) {
				return DashboardImages.getImage(DashboardImages.DESC_PAGE_OBJ);
			}

			if (obj instanceof ColumnElement) {
				return DashboardImages.getImage(DashboardImages.DESC_COLUMN_OBJ);
			}
			return super.getImage(obj);
		}
	}

	/**
	 * The model behind the tree. templates maps each type value to its root element, and the
	 * LinkedHashMap keeps insertion order. That order is the order of the tree roots and of the
	 * saved templates: loaded types in file order, then missing types appended as contributor,
	 * project, team.
	 */
	class TemplatesModel extends DashboardModel {
		
		// keyed by template type; the contributor entry may hold a TemplateListElement
		LinkedHashMap templates;

		/**
		 * Builds the tree's root elements from the map: templates of the three known types and a
		 * contributor TemplateListElement, if present.
		 */
		@Override
		DashboardElement[] getElements() {
			List<DashboardElement> filtered = new ArrayList<DashboardElement>();
			Iterator i = templates.values().iterator();
			while (i.hasNext()) {
				Object element = i.next();
				if (element instanceof TemplateElement){
					TemplateElement te = (TemplateElement) element;
					if (te.getAttribute(TemplateElementDef.TYPE).value.equals(TemplateElementDef.TYPE_CONTRIBUTOR) 
							|| te.getAttribute(TemplateElementDef.TYPE).value.equals(TemplateElementDef.TYPE_TEAM) 
							|| te.getAttribute(TemplateElementDef.TYPE).value.equals(TemplateElementDef.TYPE_PROJECT))
						filtered.add(te);
				}
				else if (element instanceof TemplateListElement){
					filtered.add((DashboardElement)element);
				}
			}
			return filtered.toArray(new DashboardElement[filtered.size()]);
		}

		/**
		 * Scans the root's "dashboard-template" children. The first template of a known type
		 * becomes that type's entry. A second contributor template turns the entry into a
		 * TemplateListElement holding both. Later project or team duplicates and unknown types are
		 * dropped. Example: contributor, team, contributor gives {contributor: list[c1, c2], team:
		 * t1}, and validateTemplates then appends a project placeholder.
		 */
		protected void init(ModelElement root) {
			
			templates = new LinkedHashMap();
			if (root != null) {
				List cme = root.getChildElements();
				for (int i = 0;i<cme.size();i++) {
					ModelElement me  = (ModelElement) cme.get(i);
					if (me.getName().equals(TemplateElement.TEMPLATE)) {	
						String type = me.getAttribute(TemplateElementDef.TYPE);
						// A null type attribute here would throw on equals, so every saved
						// template element is expected to carry a type.
						if (!templates.containsKey(type) && (type.equals(TemplateElementDef.TYPE_CONTRIBUTOR) || type.equals(TemplateElementDef.TYPE_PROJECT) || type.equals(TemplateElementDef.TYPE_TEAM))) {
							TemplateElement te = new TemplateElement(this, null, me);
							templates.put(type, te);
						}
						else {
							if (type.equals(TemplateElementDef.TYPE_CONTRIBUTOR)){
								Object obj = templates.get(type);
								if (obj instanceof TemplateListElement) {
									TemplateListElement le = (TemplateListElement)obj;
									le.addChild(new TemplateElement(this, le, me));
								}
								else {
									TemplateListElement le = new TemplateListElement(this);
									TemplateElement te = (TemplateElement)obj;
									// The first contributor template was created with a null
									// parent as a root; its parent is re-pointed to the new list
									// so getParent and the move and delete actions see the
									// grouping.
									le.addChild(te); te.parent = le;
									le.addChild(new TemplateElement(this, le, me));
									templates.put(type, le);
								}
							}
						}					

						
					}
				}
			}
			// Runs even when root is null, so a fresh configuration shows all three template types
			// as placeholders.
			validateTemplates();
		}
		
		/**
		 * Adds a non-existing placeholder for each type with no entry. Afterwards the map always
		 * has all three keys, which the contributor actions rely on when they read the contributor
		 * entry without a null check.
		 */
		private void validateTemplates() {
			
			if (!templates.containsKey(TemplateElementDef.TYPE_CONTRIBUTOR)) {
				TemplateElement te = new TemplateElement(this, null, null, TemplateElementDef.TYPE_CONTRIBUTOR, false);
				templates.put(TemplateElementDef.TYPE_CONTRIBUTOR, te);
			}
			
			if (!templates.containsKey(TemplateElementDef.TYPE_PROJECT)) {
				TemplateElement te = new TemplateElement(this, null, null, TemplateElementDef.TYPE_PROJECT, false);
				templates.put(TemplateElementDef.TYPE_PROJECT, te);
			}
			
			if (!templates.containsKey(TemplateElementDef.TYPE_TEAM)) {
				TemplateElement te = new TemplateElement(this, null, null, TemplateElementDef.TYPE_TEAM, false);
				templates.put(TemplateElementDef.TYPE_TEAM, te);
			}
		}
	
		/**
		 * Writes the base configuration, then every map entry in insertion order. Lists write
		 * their children and placeholders write nothing. isdashBoardContributorTemplate is cleared
		 * after each entry is written.
		 */
		public void save(IMemento memento) {
			super.save(memento);
			Iterator i = templates.keySet().iterator();
			while (i.hasNext()) {
				DashboardElement element = (DashboardElement) templates.get(i.next());
				element.save(memento);
				isdashBoardContributorTemplate = false;
			}

		}

		/**
		 * Identifier and namespace for the configuration data this model reads and writes.
		 */
		protected String getConfigurationDataId() {
			return "com.ibm.team.dashboard.configuration.templates"; //$NON-NLS-1$
		}

		protected String getConfigurationDataNamespace() {
			return "http://com.ibm.team.dashboard/templates"; //$NON-NLS-1$
		}

	}

	

	/**
	 * Details for the contributor list node: a single wrapping message with no editable fields.
	 * The top margin matches the master section's description height so both sides line up.
	 */
	class TemplateListDetailsPart extends DashboardDetailsPart {
		public void createContents(Composite parent) {
			FormToolkit toolkit = getManagedForm().getToolkit();
			TableWrapLayout layout = new TableWrapLayout();
			layout.topMargin = getDescriptionHeight();
			parent.setLayout(layout);
	
			Label label = toolkit.createLabel(parent, Messages.DashboardTemplatesAspectEditor_mutipleDetailsMessage,SWT.WRAP);
			label.setLayoutData(new TableWrapData());
			
			toolkit.paintBordersFor(parent);
		}
		
	}
	
	/**
	 * Details for a template. A StackLayout switches between two composites: one for an existing
	 * template, with fields and links, and one for a placeholder, with its type, a message and a
	 * create link. The INDEX_ constants index pages[].
	 */
	class TemplateDetailsPart extends DashboardDetailsPart {
	
		static final int INDEX_DOES_EXIST = 0;
		static final int INDEX_DOES_NOT_EXIST = 1;

		StringPropertyEntry title;
		StringPropertyEntry id;
		StringPropertyEntry name;
		StackLayout stackLayout;
		Composite root;
		Composite stack;
		Hyperlink addSibling;
		Composite[] pages = new Composite[2];
		
		/**
		 * Builds both stacked composites up front and then shows the right one for the current
		 * element. ACTION_CREATE_TEMPLATE and ACTION_DELETE_TEMPLATE call updatePage directly to
		 * flip the stack without a selection change.
		 */
		public void createContents(Composite parent) {
			FormToolkit toolkit = getManagedForm().getToolkit();

			root = parent;

			GridLayout layout = new GridLayout();
			layout.marginTop = getDescriptionHeight();
			parent.setLayout(layout);

			int span = 1;
			addMessage(parent, toolkit, span, layout);

			stack = toolkit.createComposite(parent);
			stack.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
			this.stackLayout = new StackLayout();
			stack.setLayout(stackLayout);
			
			pages[INDEX_DOES_EXIST] = toolkit.createComposite(stack);
			pages[INDEX_DOES_NOT_EXIST] = toolkit.createComposite(stack);
			
			layout = new GridLayout();
			pages[INDEX_DOES_EXIST].setLayout(layout);

			// numColumns is set on the same layout object already installed, giving two columns
			// for the entry rows and letting the links span the full width with span+1.
			layout.numColumns = span+1;

			createElementEntry(toolkit, pages[INDEX_DOES_EXIST], TemplateElementDef.ATT_TYPE, span);

			title = (StringPropertyEntry)createElementEntry(toolkit, pages[INDEX_DOES_EXIST], TemplateElementDef.ATT_TITLE, span, true, false);

			id = (StringPropertyEntry)createElementEntry(toolkit, pages[INDEX_DOES_EXIST], TemplateElementDef.ATT_ID, span, true, false);
			name = (StringPropertyEntry)createElementEntry(toolkit, pages[INDEX_DOES_EXIST], TemplateElementDef.ATT_NAME, span, true, false);
			
			Hyperlink addPage = toolkit.createHyperlink(pages[INDEX_DOES_EXIST], Messages.templateDetailsAddPageLink,SWT.NONE);
			GridData gd = new GridData();
			gd.horizontalSpan = span+1;
			addPage.setLayoutData(gd);
			addPage.addHyperlinkListener(new HyperlinkAdapter(){
				public void linkActivated(HyperlinkEvent e) {
					ACTION_ADD_PAGE.run();
				}
			});
			
			// The sibling link reuses the add-contributor-template action's text, so the link and
			// the menu label match.
			this.addSibling = toolkit.createHyperlink(pages[INDEX_DOES_EXIST], ACTION_ADD_CONTIRBUTOR_TEMPLATE.getText(),SWT.NONE);
			gd = new GridData();
			gd.horizontalSpan = span+1;
			addSibling.setLayoutData(gd);
			addSibling.addHyperlinkListener(new HyperlinkAdapter(){
				public void linkActivated(HyperlinkEvent e) {
					ACTION_ADD_CONTIRBUTOR_TEMPLATE.run();
				}
			});
			
			layout = new GridLayout();
			pages[INDEX_DOES_NOT_EXIST].setLayout(layout);

			layout.numColumns = span+1;

			createElementEntry(toolkit, pages[INDEX_DOES_NOT_EXIST], TemplateElementDef.ATT_TYPE, span);
			
			Label label = toolkit.createLabel(pages[INDEX_DOES_NOT_EXIST], Messages.templateDetailsNoTemplate);
			gd = new GridData();
			gd.horizontalSpan = span+1;
			label.setLayoutData(gd);
			
			
			Hyperlink create = toolkit.createHyperlink(pages[INDEX_DOES_NOT_EXIST], Messages.templateDetailsCreateLink,SWT.NONE);
			gd = new GridData();
			gd.horizontalSpan = span+1;
			create.setLayoutData(gd);
			create.addHyperlinkListener(new HyperlinkAdapter(){
				public void linkActivated(HyperlinkEvent e) {
						ACTION_CREATE_TEMPLATE.run();
				}
			});	

			toolkit.paintBordersFor(parent);
			toolkit.paintBordersFor(pages[INDEX_DOES_NOT_EXIST]);
			toolkit.paintBordersFor(pages[INDEX_DOES_EXIST]);
			updatePage(getCurrentElement());
		}

		/**
		 * Only a single selection is shown; an empty or multiple selection passes null, which
		 * leaves the placeholder composite on top.
		 */
		public void selectionChanged(IFormPart part, ISelection selection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			DashboardElement el = null;
			if (ssel.size() == 1) {
				el = (DashboardElement) ssel.getFirstElement();
			}
			updatePage(el);
			super.selectionChanged(part, selection);
		}
		
		/**
		 * Any element that is not an existing template, including null, shows the placeholder
		 * composite. Both flags are false here, so the id and name rows and the sibling link are
		 * hidden. Setting exclude removes their space from the GridLayout and setVisible hides the
		 * widgets; root.layout() then recomputes the page.
		 */
		private void updatePage(DashboardElement element) {
			if (element instanceof TemplateElement && ((TemplateElement)element).exists) {
			
				boolean showLink = false;
	
				boolean showFields = false;
				((GridData)id.label.getLayoutData()).exclude = !showFields;
				((GridData)id.text.getLayoutData()).exclude = !showFields;
				((GridData)name.label.getLayoutData()).exclude = !showFields;
				((GridData)name.text.getLayoutData()).exclude = !showFields;
				
				((GridData)addSibling.getLayoutData()).exclude = !showLink;
						
				id.label.setVisible(showFields);
				id.text.setVisible(showFields);
				name.label.setVisible(showFields);
				name.text.setVisible(showFields);
				
				addSibling.setVisible(showLink);
						
				root.layout();
				// topControl only takes effect after stack.layout(), which runs for both branches
				// below.
				stackLayout.topControl = pages[INDEX_DOES_EXIST];	
			}
			else {
				stackLayout.topControl = pages[INDEX_DOES_NOT_EXIST];
			}
			stack.layout();
		}
		
		/**
		 * Pushes the stack 10 pixels down while a message is shown above it.
		 */
		protected void messageUpdated(boolean hasMessage) {
			((GridData)stack.getLayoutData()).verticalIndent = hasMessage ? 10 : 0;			
		}
	}
	
	/**
	 * Details for a page: the title and a link to add a column. The link is enabled and coloured
	 * from canAddColumn each time a page is selected.
	 */
	class PageDetailsPart extends DashboardDetailsPart {
		
		Hyperlink addColumn;
		Label noLicense;
		StringPropertyEntry title;
		
		public void createContents(Composite parent) {
			FormToolkit toolkit = getManagedForm().getToolkit();

			GridLayout layout = new GridLayout();
			layout.marginTop = getDescriptionHeight();
			parent.setLayout(layout);

			int span = 1;
			layout.numColumns = span+1;

			addMessage(parent, toolkit, span, layout);
			
			title = (StringPropertyEntry)createElementEntry(toolkit, parent, PageElementDef.ATT_TITLE, span, true, false);

			GridData gd = new GridData();
			gd.horizontalSpan = span+1;
			addColumn = toolkit.createHyperlink(parent, Messages.templateDetailsAddColumnLink,SWT.NONE);
			addColumn.setLayoutData(gd);
			addColumn.addHyperlinkListener(new HyperlinkAdapter(){
				public void linkActivated(HyperlinkEvent e) {
						ACTION_ADD_COLUMN.run();
				}
			});
			
			toolkit.paintBordersFor(parent);

		}

		/**
		 * As in TemplateDetailsPart, only a single selected element updates the link.
		 */
		public void selectionChanged(IFormPart part, ISelection selection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			DashboardElement el = null;
			if (ssel.size() == 1) {
				el = (DashboardElement) ssel.getFirstElement();
			}
			updatePage(el);
			super.selectionChanged(part, selection);
		}
		
		/**
		 * Selections that are not pages leave the link as it was. The colour is set by hand so a
		 * disabled link looks different from an active one.
		 */
		private void updatePage(DashboardElement el) {
			if (el instanceof PageElement) {
				PageElement page = (PageElement)el;
				addColumn.setEnabled(page.canAddColumn());
				FormToolkit toolkit = getManagedForm().getToolkit();
				addColumn.setForeground(addColumn.isEnabled() ? toolkit.getHyperlinkGroup().getForeground() : toolkit.getColors().getColor("DISABLED_LINK_COLOR")); //$NON-NLS-1$
			}
		}
			
		/**
		 * Both the title label and its text field get the same indent so the row stays aligned
		 * when a message appears.
		 */
		protected void messageUpdated(boolean hasMessage) {
			((GridData)title.text.getLayoutData()).verticalIndent = hasMessage ? 10 : 0;	
			((GridData)title.label.getLayoutData()).verticalIndent = hasMessage ? 10 : 0;
		}
	}
	
	/**
	 * Details for a column: only a link to add a viewlet, indented like the other pages when a
	 * message shows.
	 */
	class ColumnDetailsPart extends DashboardDetailsPart {
		
		Hyperlink addViewlet;
		
		public void createContents(Composite parent) {
			FormToolkit toolkit = getManagedForm().getToolkit();

			GridLayout layout = new GridLayout();
			layout.marginTop = getDescriptionHeight();
			parent.setLayout(layout);

			int span = 1;
			layout.numColumns = span+1;

			addMessage(parent, toolkit, span, layout);
			
			GridData gd = new GridData();
			gd.horizontalSpan = span+1;
			addViewlet = toolkit.createHyperlink(parent, Messages.columnDetailsAddViewletLink,SWT.NONE);
			addViewlet.setLayoutData(gd);
			addViewlet.addHyperlinkListener(new HyperlinkAdapter(){
				public void linkActivated(HyperlinkEvent e) {
						ACTION_ADD_VIEWLET.run();
				}
			});
			
			toolkit.paintBordersFor(parent);

		}
		
		protected void messageUpdated(boolean hasMessage) {
			((GridData)addViewlet.getLayoutData()).verticalIndent = hasMessage ? 10 : 0;
		}
	}
	
	/**
	 * Counter for generated page titles, shared by validatePages and ACTION_ADD_PAGE. It is never
	 * reset, so within one editor the numbers only grow.
	 */
	private int newPageCount = 0;

	/**
	 * Appends an empty column to the selected page, refreshes only that page's subtree and selects
	 * the new column. The action does not check the three-column limit itself; the context menu
	 * adds it only when canAddColumn is true.
	 */
	Action ACTION_ADD_COLUMN = new Action() {
		
		public void run() {
			DashboardElement element = getCurrentElement();
			if (element instanceof PageElement) {
				PageElement page = (PageElement)element;
				ColumnElement newColumn = new ColumnElement(model, page, null);
				page.addChild(newColumn);
				getTreeViewer().refresh(page);
				getTreeViewer().setSelection(new StructuredSelection(newColumn));
				setDirty();
			}
		}

		public String getText() {
			return Messages.actionAddColumn;
		}

		public ImageDescriptor getImageDescriptor() {
			return DashboardImages.DESC_COLUMN_OBJ;
		}
		
	};
	
	/**
	 * Turns a placeholder template into a real one. The default title is written into the details
	 * title field, a first page is added through validatePages, and the details stack is flipped
	 * to the existing-template composite. The title field is only set when the template details
	 * page is the current page.
	 */
	Action ACTION_CREATE_TEMPLATE = new Action(){
		
		public void run() {
			DashboardElement element = getCurrentElement();
			if (element instanceof TemplateElement) {
				TemplateElement template = (TemplateElement)element;
				((TemplateElement)element).exists = true;
				IDetailsPage page = block.getCurrentPage();
				if (page instanceof TemplateDetailsPart) {
					TemplateDetailsPart part = (TemplateDetailsPart)page;
					if (part.title != null) {
						part.title.text.setText(template.getDefaultTitle());
					}
					template.validatePages();
					part.updatePage(template);
				}
				setDirty();
			}
					
		}
		
		public String getText() {
			return Messages.actionCreateTemplate;
		}
		
	};
	
	/**
	 * Adds another contributor template. If the contributor entry is still a single template, it
	 * is wrapped in a new TemplateListElement that replaces the map entry, and the whole tree is
	 * refreshed because a root changed. Otherwise only the list is refreshed. The entry is never
	 * null because validateTemplates always adds one.
	 */
	Action ACTION_ADD_CONTIRBUTOR_TEMPLATE = new Action(){
		
		public void run() {
			TemplateElement te;
			TemplateListElement tl;
			boolean refreshAll = false;
			Object obj = ((TemplatesModel)model).templates.get(TemplateElementDef.TYPE_CONTRIBUTOR);
			if (obj instanceof TemplateListElement){
				tl = (TemplateListElement)obj;
			}
			else  {
				refreshAll = true;
				tl = new TemplateListElement(model);
				te = (TemplateElement)obj;
				te.parent = tl; tl.addChild(te);
				((TemplatesModel)model).templates.put(TemplateElementDef.TYPE_CONTRIBUTOR, tl);
			}
			// Created with exists true, so the new template gets the "${scope}" title and a first
			// page before it is added to the list.
			te = new TemplateElement(model, tl, null, TemplateElementDef.TYPE_CONTRIBUTOR, true);
			tl.addChild(te);
			
			if (refreshAll)
				getTreeViewer().refresh();
			else
				getTreeViewer().refresh(tl);
			
			getTreeViewer().setSelection(new StructuredSelection(te));
			setDirty();
					
		}
		
		public String getText() {
			return Messages.DashboardTemplatesAspectEditor_addAnotherTemplate;
		}
		
		public ImageDescriptor getImageDescriptor() {
			return DashboardImages.DESC_DASHBOARD_OBJ;
		}
		
	};
	
	/**
	 * Inside a contributor list, the template is removed outright. If exactly one template is
	 * left, the list is dissolved and that template becomes the root entry again. Example: a list
	 * of 2 drops to 1 and is unwrapped; a list of 3 drops to 2 and only the list is refreshed. A
	 * root template is instead reset to a placeholder: exists false, blank title, no pages.
	 */
	Action ACTION_DELETE_TEMPLATE = new Action(){
		
		public void run() {
			DashboardElement element = getCurrentElement();
			if (element instanceof TemplateElement) {
				TemplateElement template = (TemplateElement)element;
				if (template.getParent() != null && template.getParent() instanceof TemplateListElement) {
					TemplateListElement parent = (TemplateListElement)template.getParent();
					parent.removeChild(template);
					if (parent.getChildren().length > 1)
						getTreeViewer().refresh(parent);
					else{
						TemplateElement lastTemplate = (TemplateElement)parent.getChildren()[0];
						parent.removeChild(lastTemplate);
						lastTemplate.parent = null;
						((TemplatesModel)model).templates.put(TemplateElementDef.TYPE_CONTRIBUTOR, lastTemplate);
						// The survivor is selected before the full refresh, because the list node
						// it belonged to is no longer a root.
						getTreeViewer().setSelection(new StructuredSelection(lastTemplate));
						getTreeViewer().refresh();
					}
				}
				else {
					template.exists = false;
					template.resetTitle();
					template.children = new ArrayList<DashboardElement>();		
					IDetailsPage page = block.getCurrentPage();	
					if (page instanceof TemplateDetailsPart) {	
						((TemplateDetailsPart)page).updatePage(element);
					}
					getTreeViewer().refresh(template);
				}
				setDirty();
			}
					
		}
		
		public String getText() {
			return Messages.actionDeleteTemplate;
		}
		
	};
	
	/**
	 * Collapses the contributor list back to one placeholder: the first child is kept, detached
	 * and reset, and replaces the list in the map. The remaining children are discarded with the
	 * list.
	 */
	Action ACTION_DELETE_CONTRIBUTOR_TEMPLATES = new Action(){
		
		public void run() {
			TemplatesModel tm = ((TemplatesModel)model);
			Object obj = tm.templates.get(TemplateElementDef.TYPE_CONTRIBUTOR);
			if (obj instanceof TemplateListElement){
				TemplateListElement le = (TemplateListElement)obj;
				TemplateElement template = (TemplateElement)le.getChildren()[0];
				template.parent = null;
				template.exists = false;
				template.resetTitle();
				template.children = new ArrayList<DashboardElement>();		
				tm.templates.put(TemplateElementDef.TYPE_CONTRIBUTOR, template);
				getTreeViewer().setSelection(new StructuredSelection(template));
				getTreeViewer().refresh();
			}
						
		}
		
		public String getText() {
			return Messages.DashboardTemplatesAspectEditor_deleteAllTemplates;
		}
		
	};
	
	/**
	 * Adds a page to the selected template. The PageElement constructor gives it one empty column,
	 * and the title uses the shared counter, e.g. defaultPageTitle plus "4" after three generated
	 * pages.
	 */
	Action ACTION_ADD_PAGE = new Action(){
		
		public void run() {
			DashboardElement element = getCurrentElement();
			if (element instanceof TemplateElement) {
				TemplateElement template = (TemplateElement)element;
				PageElement newPage = new PageElement(model, template, Messages.defaultPageTitle + (++newPageCount));
				template.addChild(newPage);
				getTreeViewer().refresh(template);
				getTreeViewer().setSelection(new StructuredSelection(newPage));
				setDirty();
			}
					
		}
		
		public String getText() {
			return Messages.actionAddPage;
		}
		
		public ImageDescriptor getImageDescriptor() {
			return DashboardImages.DESC_PAGE_OBJ;
		}
		
	};
	
	/**
	 * Swaps the selected element with its previous sibling. Example: [A, B, C] with C selected
	 * becomes [A, C, B]. At index 0 nothing moves, but the tree is still refreshed and marked
	 * dirty. Root templates have no parent and are never moved.
	 */
	Action ACTION_MOVE_UP = new Action(){
		
		public void run() {
			DashboardElement element = getCurrentElement();
			if (element != null && element.getParent() != null && element.getParent().children.size() > 1) {
				DashboardElement parent = element.getParent();
				ArrayList<DashboardElement> children = parent.children;
				// Expansion state is captured before refresh and restored afterwards, and redraw
				// is suspended around both, so the tree repaints once with the same nodes open.
				Object[] expanded = getTreeViewer().getExpandedElements();
				int index = children.indexOf(element);
				if (index != 0) {
					children.set(index, children.get(index-1));
					children.set(index-1, element);
				}
				getTreeViewer().getTree().setRedraw(false);
				getTreeViewer().refresh(parent);
				getTreeViewer().setExpandedElements(expanded);
				getTreeViewer().getTree().setRedraw(true);
				getTreeViewer().setSelection(new StructuredSelection(element));
				setDirty();
			}
					
		}
		
		public String getText() {
			return Messages.moveUpActionLabel;
		}
		
		public ImageDescriptor getImageDescriptor() {
			return DashboardImages.DESC_MOVE_UP;
		}
		
	};
	
	/**
	 * Mirror of ACTION_MOVE_UP: swaps with the next sibling. Example: [A, B, C] with A selected
	 * becomes [B, A, C]; the last child stays in place.
	 */
	Action ACTION_MOVE_DOWN = new Action(){
		
		public void run() {
			DashboardElement element = getCurrentElement();
			if (element != null && element.getParent() != null && element.getParent().children.size() > 1) {
				DashboardElement parent = element.getParent();
				ArrayList<DashboardElement> children = parent.children;
				Object[] expanded = getTreeViewer().getExpandedElements();
				int index = children.indexOf(element);
				if (index != children.size()-1) {
					children.set(index, children.get(index+1));
					children.set(index+1, element);
				}
				getTreeViewer().getTree().setRedraw(false);
				getTreeViewer().refresh(parent);
				getTreeViewer().setExpandedElements(expanded);
				getTreeViewer().getTree().setRedraw(true);
				getTreeViewer().setSelection(new StructuredSelection(element));
				setDirty();
			}
					
		}
		
		public String getText() {
			return Messages.moveDownActionLabel;
		}
		
		public ImageDescriptor getImageDescriptor() {
			return DashboardImages.DESC_MOVE_DOWN;
		}
		
	};

	
	private TreeViewer viewer;
	private Section section;
	
	/**
	 * License flags written by the job in createControl. Until licenseCheckDone is true, isValid
	 * treats every template and page as valid.
	 */
	private boolean viewContributor;
	private boolean viewTeam;
	private boolean viewProject;
	private boolean addTab;
	private boolean licenseCheckDone;
	private Hyperlink addMemento;
	
	/**
	 * Used by the details parts for their top margin. It needs section, so createMasterSection
	 * must already have run.
	 */
	protected int getDescriptionHeight() {
		return section.getDescriptionControl().getBounds().height;
	}

	/**
	 * Builds the master side: a tree with a context menu and Move Up/Down buttons, and a
	 * SectionPart registered with the form whose refresh also refreshes the viewer. The tree's
	 * selection is forwarded to the managed form, which drives the details pages.
	 */
	protected void createMasterSection(IManagedForm mform, Composite parent) {

		final IManagedForm mform2 = mform;
		
		FormToolkit toolkit = mform.getToolkit();
		section = toolkit.createSection(parent, Section.DESCRIPTION|Section.NO_TITLE);
		section.setDescription(Messages.templateMasterSectionDescription);
		Composite sectionArea = toolkit.createComposite(section);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		sectionArea.setLayout(layout);
		toolkit.paintBordersFor(sectionArea);

		Tree tree = toolkit.createTree(sectionArea, SWT.NONE);

		GridData gd = new GridData(GridData.FILL_BOTH);
		tree.setLayoutData(gd);

		viewer = new TreeViewer(tree);

		viewer.setContentProvider(new DashboardContentProvider());
		viewer.setLabelProvider(new TemplatesLabelProvider());
		final MenuManager popupMenuManager = new MenuManager();
		popupMenuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mng) {
				fillContextMenu(mng);
			}
		});
		// The menu is emptied before each showing, so fillContextMenu rebuilds it for the current
		// selection every time.
		popupMenuManager.setRemoveAllWhenShown(true);
		tree.setMenu(popupMenuManager.createContextMenu(tree));
		
		Composite buttonArea = toolkit.createComposite(sectionArea);
		gd = new GridData(GridData.FILL_VERTICAL);
		buttonArea.setLayoutData(gd);
		buttonArea.setLayout(new GridLayout());
		
		final Button moveUp = toolkit.createButton(buttonArea, Messages.moveUpButtonLabel, SWT.PUSH);
		moveUp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The move buttons start disabled and are only updated by the selection listener below.
		moveUp.setEnabled(false);
		moveUp.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent e) {
				ACTION_MOVE_UP.run();
			}
			
		});
		final Button moveDown = toolkit.createButton(buttonArea, Messages.moveDownButtonLabel, SWT.PUSH);
		moveDown.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		moveDown.setEnabled(false);
		moveDown.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent e) {
				ACTION_MOVE_DOWN.run();
			}
			
		});
		
		section.setClient(sectionArea);
		
		final SectionPart spart = new SectionPart(section) {
			public void refresh() {
				viewer.refresh();
				super.refresh();
			}
		};
		mform.addPart(spart);

		// Up is enabled unless the element is first among its siblings, and down unless it is
		// last. Root elements have no parent, and empty or multiple selections also disable both
		// buttons.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				mform2.fireSelectionChanged(spart, event.getSelection());
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				if (selection.size() == 1) {
					DashboardElement element = (DashboardElement)selection.getFirstElement();
					moveUp.setEnabled(element.getParent() != null && element.getParent().children.indexOf(element) != 0);
					moveDown.setEnabled(element.getParent() != null && element.getParent().children.indexOf(element) != element.getParent().children.size()-1);
				}
				else {
					moveUp.setEnabled(false);
					moveDown.setEnabled(false);
				}

			}
		});

		// Setting the input last means the content provider reads the model only after the viewer
		// is fully configured.
		viewer.setInput(model);
	}
	
	/**
	 * Builds the context menu for the first selected element. Type-specific actions come first,
	 * then Move Up/Down, then Delete Template, then Remove. Separators are added only when the
	 * menu already holds items. With nothing selected, element is null and the menu stays empty.
	 */
	private void fillContextMenu(IMenuManager mng) {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		DashboardElement element = (DashboardElement) selection.getFirstElement();
		boolean canRemove = false;
		if (element instanceof TemplateListElement) {
			mng.add(ACTION_DELETE_CONTRIBUTOR_TEMPLATES);
		}
		else if (element instanceof TemplateElement) {
			TemplateElement template = (TemplateElement)element;
			if (template.exists)
				mng.add(ACTION_ADD_PAGE);
			else
				mng.add(ACTION_CREATE_TEMPLATE);
		} else if (element instanceof PageElement) {
			PageElement page = (PageElement) element;
			if (page.canAddColumn()){
				mng.add(ACTION_ADD_COLUMN);}			
			if (page.canRemove()) {
				// ACTION_REMOVE is shared by every element type, so its expected class is set to
				// the selected element's class before it is offered.
				ACTION_REMOVE.setExpectedClass(PageElement.class);
				canRemove = true;
			}
		} else if (element instanceof ColumnElement) {
			ColumnElement column = (ColumnElement) element;
			mng.add(ACTION_ADD_VIEWLET);
			if (column.canRemove()) {
				ACTION_REMOVE.setExpectedClass(ColumnElement.class);
				canRemove = true;
			}
		}
		 else if (element instanceof ViewletElement) {
				ViewletElement viewlet = (ViewletElement)element;
				if (viewlet.canAddMemento())
					mng.add(ACTION_ADD_MEMENTO);
				ACTION_REMOVE.setExpectedClass(ViewletElement.class);
				canRemove = true;
			}
			 else if (element instanceof MementoElement) {
					mng.add(ACTION_ADD_MEMENTO_PROPERTY);
					mng.add(new Separator());
					ACTION_REMOVE.setExpectedClass(MementoElement.class);
					canRemove = true;
				}
				else if (element instanceof MementoValueElement) {
					ACTION_REMOVE.setExpectedClass(MementoValueElement.class);
					canRemove = true;
				}
				else if (element instanceof MementoPropertyElement) {
					MementoPropertyElement property = (MementoPropertyElement)element;
					boolean canAddMemento = property.canAddMemento();
					boolean canAddProperty = property.canAddProperty();
					boolean canAddValue = property.canAddValue();
					if (canAddProperty)
						mng.add(ACTION_ADD_MEMENTO_PROPERTY);
					if (canAddMemento)
						mng.add(ACTION_ADD_MEMENTO);
					if (canAddValue)
						mng.add(ACTION_ADD_MEMENTO_PROPERTY_VALUE);
					if (canAddMemento || canAddValue || canAddProperty)
						mng.add(new Separator());
					ACTION_REMOVE.setExpectedClass(MementoPropertyElement.class);
					canRemove = true;
				}

		// Move actions are offered only to elements with a parent. Root templates and the
		// contributor list cannot be reordered.
		if (element != null && element.getParent() != null) {
			ArrayList<DashboardElement> children = element.getParent().children;
			boolean canMoveUp = false;
			boolean canMoveDown = false;
			canMoveUp = children.indexOf(element) != 0;
			canMoveDown = children.indexOf(element) != children.size()-1;
			if ((canMoveUp || canMoveDown) && !mng.isEmpty())
				mng.add(new Separator());
			if (canMoveUp)
				mng.add(ACTION_MOVE_UP);
			if (canMoveDown)
				mng.add(ACTION_MOVE_DOWN);
		}

		// Delete Template is offered only for real templates; placeholders get Create Template
		// instead.
		if (element instanceof TemplateElement) {
			TemplateElement template = (TemplateElement)element;
			if (template.exists){
				mng.add(new Separator());
				mng.add(ACTION_DELETE_TEMPLATE);
			}
		}
		
		if (canRemove) {
			if (!mng.isEmpty())
				mng.add(new Separator());
			mng.add(ACTION_REMOVE);
		}
	}
	
	/**
	 * After the control is built, a job checks five license ids against the repository the process
	 * item came from. Each view flag is true when the result entry for the general dashboard id or
	 * for the specific id is null. Example: result[0] non-null and result[2] null gives viewTeam
	 * true.
	 */
	@Override
	public void createControl(Composite parent, FormToolkit toolkit) {
		super.createControl(parent, toolkit);
		final Display display = parent.getDisplay();
		
		Job loadingJob = new Job(Messages.DashboardTemplatesAspectEditor_licenseCheckJob) {    	
			protected IStatus run(IProgressMonitor monitor) {
				ITeamRepository teamRepository = (ITeamRepository) getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem().getOrigin();
				ILicenseClient licenseClient = (ILicenseClient)teamRepository.getClientLibrary(ILicenseClient.class);
				List<String> list = new ArrayList<String>();
				list.add("com.ibm.team.dashboard.viewDashboard"); //$NON-NLS-1$
				list.add("com.ibm.team.dashboard.viewPersonalDashboard"); //$NON-NLS-1$
				list.add("com.ibm.team.dashboard.viewTeamDashboard"); //$NON-NLS-1$
				list.add("com.ibm.team.dashboard.viewProjectDashboard"); //$NON-NLS-1$
				list.add("com.ibm.team.dashboard.addTab"); //$NON-NLS-1$
		    	try {
					String[] result = licenseClient.checkLicenses(list, monitor);
					viewContributor = result[0] == null || result[1] == null;
					viewTeam = result[0] == null || result[2] == null;
					viewProject = result[0] == null || result[3] == null;
					addTab = result[0] == null || result[4] == null;
					licenseCheckDone = true;
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, Messages.DashboardTemplatesAspectEditor_licenseCheckError, 0, e.getLocalizedMessage(), e.getCause());
				}

				// The job runs off the UI thread, so widget work goes through asyncExec. The
				// display and tree are checked first because the editor may have closed while the
				// check ran. The current details page's message is updated and the tree refreshed
				// so both reflect the new flags.
				if (!display.isDisposed()) {	
					display.asyncExec(new Runnable() {
						public void run() {
							TreeViewer v = getTreeViewer();
							if (v != null && v.getTree() != null && !v.getTree().isDisposed()) {
								if (getCurrentElement() != null) {
									IDetailsPage page = block.getCurrentPage();
									if (page instanceof DashboardDetailsPart) {
										((DashboardDetailsPart)page).updateMessage(getCurrentElement());
									}
								}
								v.refresh();
							}
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		loadingJob.schedule();
	}

	protected DashboardModel createModel() {
		return new TemplatesModel();
	}

	/**
	 * Adds an "add memento" link to a viewlet details page. Its enabled state follows
	 * canAddMemento for each single selected viewlet and for the current element when the page is
	 * built.
	 */
	protected void addViewletDetailsLinks(ViewletDetailsPart detailsPart, FormToolkit toolkit, Composite parent, int span) {

		addMemento = toolkit.createHyperlink(parent, Messages.viewletDetailsAddMementoLink, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalSpan = span+1;
		addMemento.setLayoutData(gd);
		addMemento.addHyperlinkListener(new HyperlinkAdapter(){

			public void linkActivated(HyperlinkEvent e) {
				ACTION_ADD_MEMENTO.run();		
			}
			
		});
		getTreeViewer().addSelectionChangedListener(new ISelectionChangedListener(){

			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection ssel = (IStructuredSelection) event.getSelection();
				DashboardElement el = null;
				if (ssel.size() == 1) {
					el = (DashboardElement) ssel.getFirstElement();
				}
				if (el instanceof ViewletElement) {
					updateViewletDetailsLinks(el, toolkit);
				}
				
			}

		});

		updateViewletDetailsLinks(getCurrentElement(), toolkit);
	}

	/**
	 * Enables the link only when the viewlet can take another memento, and recolours it like the
	 * add-column link.
	 */
	private void updateViewletDetailsLinks(DashboardElement el, FormToolkit toolkit) {
		if (el != null && el instanceof ViewletElement) {
			addMemento.setEnabled(((ViewletElement)el).canAddMemento());
			addMemento.setForeground(addMemento.isEnabled() ? toolkit.getHyperlinkGroup().getForeground() : toolkit.getColors().getColor("DISABLED_LINK_COLOR")); //$NON-NLS-1$
		}
	}

	/**
	 * Maps tree elements to details pages: one class key per template-level type. Viewlets get a
	 * string key that depends on the type of their enclosing template, so contributor and
	 * non-contributor viewlets use separate ViewletDetailsPart instances.
	 */
	class TemplatesPageProvider extends ViewletPageProvider {

		public IDetailsPage getPage(Object key) {
			if (key.equals(TemplateListElement.class)) {
				return new TemplateListDetailsPart();
			}
			if (key.equals(TemplateElement.class)) {
				return new TemplateDetailsPart();
			}
			if (key.equals(PageElement.class)) {
				return new PageDetailsPart();
			}
			if (key.equals(ColumnElement.class)) {
				return new ColumnDetailsPart();
			}
			if (key.equals(TemplateElementDef.KEY_CONTRIBUTOR) || key.equals(TemplateElementDef.KEY_OTHER)) {
				return new ViewletDetailsPart();
			}
			return super.getPage(key);
		}

		/**
		 * The viewlet key is computed from the current selection's template rather than from the
		 * object passed in.
		 */
		public Object getPageKey(Object object) {
			if (object instanceof TemplateElement) {
				return TemplateElement.class;
			}
			else if (object instanceof PageElement) {
				return PageElement.class;
			}
			else if (object instanceof ColumnElement) {
				return ColumnElement.class;
			}
			if (object instanceof ViewletElement) {
				String type = getCurrentTemplateType();
				return (type != null && type.equals(TemplateElementDef.TYPE_CONTRIBUTOR)) ? TemplateElementDef.KEY_CONTRIBUTOR : TemplateElementDef.KEY_OTHER;
			}
			return super.getPageKey(object);
		}	
	}

	
	protected void registerPages(DetailsPart part) {
		part.setPageProvider(new TemplatesPageProvider());
	}

	protected TreeViewer getTreeViewer() {
		return viewer;
	}
	
	protected boolean isTemplate() {
		return true;
	}
	
	/**
	 * Walks up from the current element to its enclosing template and returns that template's
	 * type. Example: viewlet, column, page, then a template of type "team" gives "team". It
	 * returns null when nothing is selected or when there is no template on the parent chain, such
	 * as for the contributor list node.
	 */
	protected String getCurrentTemplateType() {
		DashboardElement element = getCurrentElement();
		for (; element != null; element = element.getParent()) {
			if (element instanceof TemplateElement) {
				break;
			}
		}
		if (element instanceof TemplateElement) {
			return (String)((TemplateElement)element).getAttribute(TemplateElementDef.TYPE).value;
			
		}
		return null;
	}
	
}
