/*
 * Gives process-configuration editors for dashboard data a tree on the master side and an editing
 * form on the details side. A DashboardModel holds a tree of DashboardElement nodes (viewlets,
 * mementos, memento properties and values), each with typed attributes. The setters on those nodes
 * report through the model to its observers, such as the tree content provider and the viewlet
 * details page. Details pages build PropertyEntry and BodyEntry widgets that load from the
 * selected node on refresh, write back on commit and mark the editor dirty. init must run before
 * createControl so the model exists; createControl then starts a background job whose UI-thread
 * callback reloads viewlet configurations and refreshes the tree, and saveState commits the open
 * page before writing the model to a memento.
 */
package com.ibm.team.dashboard.internal.rcp.ui.editor;

import com.ibm.icu.text.BreakIterator;
import com.ibm.team.dashboard.common.internal.dto.ConfigurationElement;
import com.ibm.team.dashboard.common.internal.service.IDashboardExtensionData;
import com.ibm.team.dashboard.internal.rcp.ui.client.IDashboardClientService;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.AbstractConfigurationDataAspectEditor;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Base aspect editor for dashboard configuration data.
 * 
 */
public abstract class AbstractDashboardAspectEditor extends AbstractConfigurationDataAspectEditor {

	/**
	 * Viewlet ids that make saveSelf add a queryCategory preference while saving contributor
	 * template content. The check is made against every non-null attribute value, not only the id
	 * attribute.
	 */
	private static final List<String> WORK_ITEM_VIEWLET_IDS = Arrays
			.asList(new String[] {"com.ibm.team.workitem.viewlet.statistics", //$NON-NLS-1$
					"com.ibm.team.workitem.viewlet.queryresults" }); //$NON-NLS-1$

	/**
	 * Attribute value that sets isdashBoardContributorTemplate when any element's saveSelf meets
	 * it. Nothing in this class sets the flag back to false, so it stays on for elements saved
	 * later, in this save and in later saves.
	 */
	private final String DASHBOARD_TEMPLATE_TYPE = "contributor"; //$NON-NLS-1$

	/**
	 * Base details page. It keeps the entries it creates and passes commit, refresh and selection
	 * changes to all of them. Subclasses build their widgets in createContents through
	 * createElementEntry and createBodyEntry, so each entry is registered here and takes part in
	 * those calls.
	 */
	abstract class DashboardDetailsPart extends AbstractFormPart implements
			IDetailsPage {

		/**
		 * PropertyEntry objects in the order they were created. commit, refresh and
		 * selectionChanged walk this list, and ViewletDetailsPart removes its preference entries
		 * from it when it rebuilds that tab.
		 */
		ArrayList entries = new ArrayList();

		/**
		 * Set by createBodyEntry. A second call replaces the earlier entry, so only the most
		 * recent body entry is committed, refreshed and rebound.
		 */
		BodyEntry bodyEntry;

		/**
		 * Red wrapping label for license warnings. It stays null until addMessage runs, and
		 * updateMessage does nothing while it is null.
		 */
		Label message;

		public DashboardDetailsPart() {
			super();
		}

		protected void markDetailsPart(Control control) {
			// Makes getData("part") on the control return this page.
			control.setData("part", this); //$NON-NLS-1$
		}

		protected void createSpacer(FormToolkit toolkit, Composite parent,
				int span) {
			// An empty label that only fills span grid cells, so the next control starts on a new
			// row.
			Label spacer = toolkit.createLabel(parent, ""); //$NON-NLS-1$
			GridData gd = new GridData();
			gd.horizontalSpan = span;
			spacer.setLayoutData(gd);
		}

		/**
		 * Creates the message label as the first grid row, spanning span + 1 columns: the label
		 * column plus the value columns the entries use. It starts hidden and excluded, so it
		 * takes no space. The width hint is the parent's width less the margins; for example, a
		 * 400 pixel parent with marginWidth 5 and zero left and right margins gives 390. The
		 * resize listener recomputes that hint so wrapped text reflows.
		 */
		protected void addMessage(final Composite parent, FormToolkit toolkit,
				int span, final GridLayout layout) {
			message = toolkit.createLabel(parent, "", SWT.WRAP); //$NON-NLS-1$
			message.setForeground(parent.getDisplay().getSystemColor(
					SWT.COLOR_RED));
			GridData gd = new GridData();
			gd.exclude = true;
			gd.horizontalSpan = span + 1;
			// A wrapping label needs a width hint, or it is laid out as one long line.
			gd.widthHint = parent.getBounds().width - 2 * layout.marginWidth
					- layout.marginLeft - layout.marginRight;
			parent.addControlListener(new ControlAdapter() {
				public void controlResized(ControlEvent e) {
					((GridData) message.getLayoutData()).widthHint = parent
							.getBounds().width
							- 2
							* layout.marginWidth
							- layout.marginLeft - layout.marginRight;
					parent.layout();
				}
			});
			message.setLayoutData(gd);
			message.setVisible(false);
		}

		
		/**
		 * Only template editors show messages. The loop climbs from the element through its
		 * parents and keeps the enclosing template and page elements. An invalid template wins
		 * over an invalid page; for example, a valid template holding an invalid page shows the
		 * no-tab-license text, and if both are valid the label is cleared and hidden.
		 */
		protected void updateMessage(DashboardElement e) {
			if (isTemplate() && message != null && e != null) {
				DashboardTemplatesAspectEditor.TemplateElement t = null;
				DashboardTemplatesAspectEditor.PageElement p = null;
				while (e != null) {
					if (e instanceof DashboardTemplatesAspectEditor.TemplateElement)
						t = (DashboardTemplatesAspectEditor.TemplateElement) e;
					if (e instanceof DashboardTemplatesAspectEditor.PageElement)
						p = (DashboardTemplatesAspectEditor.PageElement) e;
					e = e.getParent();
				}
				// Saved so the relayout can be skipped when the label was hidden and stays hidden,
				// since nothing in the grid moved.
				boolean wasVisible = message.isVisible();
				boolean hasMessage = true;
				if (t != null && !t.isValid())
					message.setText(Messages.DashboardTemplatesAspectEditor_noLicenseType);
				else if (p != null && !p.isValid())
					message.setText(Messages.DashboardTemplatesAspectEditor_noTabLicense);
				else {
					message.setText(""); //$NON-NLS-1$
					hasMessage = false;
				}
				// exclude is switched together with visibility, so a hidden label gives up its
				// grid space instead of leaving a blank row.
				if (hasMessage) {
					((GridData) message.getLayoutData()).exclude = false;
					message.setVisible(true);
				} else {
					((GridData) message.getLayoutData()).exclude = true;
					message.setVisible(false);
				}
				// Subclasses change their first row's indent here, before the layout below runs.
				messageUpdated(hasMessage);
				if (!wasVisible && !hasMessage)
					return;
				message.getParent().layout();
			}
		}
		
		/**
		 * Hook that lets subclasses move their first control down while a message shows. The
		 * default does nothing.
		 */
		protected void messageUpdated(boolean hasMessage) {
		}

		/**
		 * Throws away unsaved widget edits by reloading every entry from the model.
		 */
		public void cancelEdit() {
			refresh();
		}

		protected PropertyEntry createElementEntry(FormToolkit toolkit,
				Composite parent, DashboardAttributeDef def, int span) {
			// Default entry: commits when focus is lost, has no browse button and does not refresh
			// the tree after a commit.
			return createElementEntry(toolkit, parent, def, span, false, false,
					false);
		}

		protected PropertyEntry createElementEntry(FormToolkit toolkit,
				Composite parent, DashboardAttributeDef def, int span,
				boolean commitOnChange, boolean addBrowseButton) {
			return createElementEntry(toolkit, parent, def, span,
					commitOnChange, addBrowseButton, false);
		}

		/**
		 * Chooses the entry class from def.type. T_STRING gives a one-line text, T_BOOLEAN a
		 * blank/true/false combo, T_ENUM a combo of def.choices and T_TEXT a multi-line text.
		 * addBrowseButton applies only to the two text kinds. Any other type leaves entry null, so
		 * nothing is created or registered and the caller gets null.
		 */
		protected PropertyEntry createElementEntry(FormToolkit toolkit,
				Composite parent, DashboardAttributeDef def, int span,
				boolean commitOnChange, boolean addBrowseButton,
				boolean refreshOnCommit) {
			PropertyEntry entry = null;
			switch (def.type) {
			case DashboardAttributeDef.T_STRING:
				entry = new StringPropertyEntry(def, commitOnChange,
						addBrowseButton, refreshOnCommit);
				break;
			case DashboardAttributeDef.T_BOOLEAN:
				entry = new BooleanPropertyEntry(def, commitOnChange,
						refreshOnCommit);
				break;
			case DashboardAttributeDef.T_ENUM:
				entry = new EnumPropertyEntry(def, commitOnChange,
						refreshOnCommit);
				break;
			case DashboardAttributeDef.T_TEXT:
				entry = new TextPropertyEntry(def, commitOnChange,
						addBrowseButton, refreshOnCommit);
				break;
			}
			if (entry != null) {
				entry.createControl(toolkit, parent, span);
				entries.add(entry);
			}
			return entry;
		}

		protected BodyEntry createBodyEntry(FormToolkit toolkit,
				Composite parent, int span) {
			return createBodyEntry(toolkit, parent, span, false);
		}

		protected BodyEntry createBodyEntry(FormToolkit toolkit,
				Composite parent, int span, boolean commitOnChange) {
			// With commitOnChange true, the body text is written to the element on every keystroke
			// instead of when the text loses focus.
			bodyEntry = new BodyEntry();
			bodyEntry.createControl(toolkit, parent, span, commitOnChange);
			return bodyEntry;
		}

		/**
		 * Each entry writes only if the user changed it since the last refresh. The body entry
		 * goes after the property entries, and then AbstractFormPart clears the page's own dirty
		 * state.
		 */
		public void commit(boolean onSave) {
			for (int i = 0; i < entries.size(); i++) {
				PropertyEntry entry = (PropertyEntry) entries.get(i);
				entry.commit();
			}
			if (bodyEntry != null)
				bodyEntry.commit();
			super.commit(onSave);
		}

		/**
		 * Reloads every widget from its current binding. Entries set inRefresh while doing so, so
		 * the text changes made here do not mark anything dirty.
		 */
		public void refresh() {
			for (int i = 0; i < entries.size(); i++) {
				PropertyEntry entry = (PropertyEntry) entries.get(i);
				entry.refresh();
			}
			if (bodyEntry != null)
				bodyEntry.refresh();
			super.refresh();
		}

		public void selectionChanged(IFormPart part, ISelection selection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			// Pending edits are committed to the old element first; otherwise the refresh done
			// while rebinding would overwrite them.
			commit(false);
			DashboardElement el = null;
			// An empty or multiple selection leaves el null, and every entry is then bound to
			// nothing.
			if (ssel.size() == 1) {
				el = (DashboardElement) ssel.getFirstElement();
			}
			for (int i = 0; i < entries.size(); i++) {
				PropertyEntry entry = (PropertyEntry) entries.get(i);
				// Preference entries bind to the whole viewlet and read its preference table.
				// Attribute entries bind to the attribute with their definition's name, which is
				// null when the element has no such attribute. The cast expects the selection to
				// be a viewlet or null whenever preference entries exist.
				if (entry.preference) {
					entry.setElement((ViewletElement) el);
				} else {
					if (el != null)
						entry.setAttribute(el.getAttribute(entry.def.name));
					else
						entry.setAttribute(null);
				}
			}
			if (bodyEntry != null)
				bodyEntry.setElement(el);
			// The message is worked out for the same element the entries were just bound to.
			updateMessage(el);
			refresh();
		}

		/**
		 * Called on the UI thread once the background job has loaded extension data, so pages can
		 * re-check controls that depend on it. The default does nothing.
		 */
		public void extensionDataLoaded() {
		}
	}

	/**
	 * Master/details split that hands the master section and page registration to the enclosing
	 * editor's abstract methods, so each concrete editor supplies its own tree and pages.
	 */
	class DashboardBlock extends MasterDetailsBlock {

		protected void createMasterPart(IManagedForm managedForm,
				Composite parent) {
			createMasterSection(managedForm, parent);
		}

		protected void createToolBarActions(IManagedForm managedForm) {
		}

		protected void registerPages(DetailsPart detailsPart) {
			AbstractDashboardAspectEditor.this.registerPages(detailsPart);
		}
		
		protected IDetailsPage getCurrentPage() {
			// Gives the enclosing editor the active details page, which saveState commits and
			// extensionDataLoaded notifies.
			return detailsPart.getCurrentPage();
		}
	}

	/**
	 * Pairs the name shown in a combo with the value stored in the model. EnumPropertyEntry
	 * matches on value and keeps the array order.
	 */
	static class EnumChoice {
		String name;

		Object value;

		public EnumChoice(String name, Object value) {
			this.name = name;
			this.value = value;
		}
	}

	/**
	 * Describes one editable attribute. name is the model key and also the memento attribute name,
	 * type picks the widget in createElementEntry, and choices is read only for T_ENUM. The
	 * shorter constructors set choices to null and editable to true.
	 */
	static class DashboardAttributeDef {
		public static final int T_STRING = 0;

		public static final int T_BOOLEAN = 1;

		public static final int T_ENUM = 2;

		public static final int T_TEXT = 3;

		String name;

		String label;

		String description;

		int type;

		EnumChoice[] choices;

		/**
		 * Checked in PropertyEntry.setAttribute together with the owning element's editable flag;
		 * the widget accepts input only if both are true.
		 */
		boolean editable;

		DashboardAttributeDef(int type, String name, String label,
				String description) {
			this(type, name, label, description, (EnumChoice[]) null, true);
		}

		DashboardAttributeDef(int type, String name, String label,
				String description, boolean editable) {
			this(type, name, label, description, (EnumChoice[]) null, editable);
		}

		DashboardAttributeDef(int type, String name, String label,
				String description, EnumChoice[] choices) {
			this(type, name, label, description, choices, true);
		}

		DashboardAttributeDef(int type, String name, String label,
				String description, EnumChoice[] choices, boolean editable) {
			this.name = name;
			this.type = type;
			this.label = label;
			this.choices = choices;
			this.editable = editable;
			this.description = description;
		}
	}

	/**
	 * Keys and attribute definitions for viewlet nodes. ATT_ID and ATT_VIEWLET_ID share their
	 * label and tooltip; a viewlet reserves one or the other depending on whether it is an entry.
	 */
	static class ViewletElementDef {
		static final String ID = "id"; //$NON-NLS-1$

		static final String VIEWLET_ID = "viewlet-id"; //$NON-NLS-1$

		static final String TITLE = "title"; //$NON-NLS-1$

		static final String DESC = "desc"; //$NON-NLS-1$

		static final String ICON = "icon"; //$NON-NLS-1$

		static final String TRIM = "trim"; //$NON-NLS-1$

		static final String BACKGROUND = "background"; //$NON-NLS-1$

		static final DashboardAttributeDef ATT_ID = new DashboardAttributeDef(
				DashboardAttributeDef.T_STRING, ID,
				Messages.viewletIdentifierLabel, Messages.viewletIdTooltip);

		static final DashboardAttributeDef ATT_VIEWLET_ID = new DashboardAttributeDef(
				DashboardAttributeDef.T_STRING, VIEWLET_ID,
				Messages.viewletIdentifierLabel, Messages.viewletIdTooltip);

		static final DashboardAttributeDef ATT_TITLE = new DashboardAttributeDef(
				DashboardAttributeDef.T_STRING, TITLE,
				Messages.viewletTitleLabel, Messages.viewletTitleTooltip);

		/**
		 * T_TEXT, so saveSelf writes it as a description child element and load reads it back from
		 * one.
		 */
		static final DashboardAttributeDef ATT_DESC = new DashboardAttributeDef(
				DashboardAttributeDef.T_TEXT, DESC,
				Messages.viewletDescriptionLabel,
				Messages.viewletDescriptionTooltip);

		static final DashboardAttributeDef ATT_ICON = new DashboardAttributeDef(
				DashboardAttributeDef.T_STRING, ICON,
				Messages.viewletIconLabel, Messages.viewletIconTooltip);

		/**
		 * The model stores the lower-case value strings. A stored value that matches no choice
		 * shows as a blank combo.
		 */
		static final DashboardAttributeDef ATT_TRIM = new DashboardAttributeDef(
				DashboardAttributeDef.T_ENUM, TRIM,
				Messages.viewletTrimLabel, Messages.viewletTrimTooltip,
				new EnumChoice[] {
						new EnumChoice(Messages.viewletTrimGrayChoice, "gray"), //$NON-NLS-1$
						new EnumChoice(Messages.viewletTrimGoldChoice, "gold"), //$NON-NLS-1$
						new EnumChoice(Messages.viewletTrimGreenChoice, "green"), //$NON-NLS-1$
						new EnumChoice(Messages.viewletTrimTealChoice, "teal"), //$NON-NLS-1$
						new EnumChoice(Messages.viewletTrimBlueChoice, "blue"), //$NON-NLS-1$
						new EnumChoice(Messages.viewletTrimPurpleChoice, "purple"), //$NON-NLS-1$
						new EnumChoice(Messages.viewletTrimOrangeChoice,
								"orange"), //$NON-NLS-1$
						new EnumChoice(Messages.viewletTrimNoneChoice, "none") }); //$NON-NLS-1$

		/**
		 * Boolean choices come from BOOLEAN_CHOICES, whose values are strings, so this attribute
		 * holds "true", "false", an empty string or null. saveSelf leaves out the empty string.
		 */
		static final DashboardAttributeDef ATT_BACKGROUND = new DashboardAttributeDef(
				DashboardAttributeDef.T_BOOLEAN, BACKGROUND,
				Messages.viewletBackgroundLabel,
				Messages.viewletBackgroundTooltip);
	}

	/**
	 * Holds the current value of one attribute on one element. parent lets an entry write through
	 * the owning element, so the model fires a change event.
	 */
	static class DashboardAttribute {
		DashboardElement parent;

		DashboardAttributeDef def;

		Object value;

		DashboardAttribute(DashboardElement parent, DashboardAttributeDef def) {
			this.parent = parent;
			this.def = def;
		}
	}

	/**
	 * Tree node, loaded from the ModelElement it came from or created new with a null me, in which
	 * case it is saved under getKey. attributes and children are created on first use, so either
	 * may be null on a fresh node. setAttribute, setValue and the child methods report changes
	 * through the model; putAttribute is the variant that sends no event, used while loading.
	 */
	abstract class DashboardElement {

		protected ModelElement me;

		DashboardModel model;

		DashboardElement parent;

		String value;

		ArrayList attributes;

		ArrayList children;

		/**
		 * Checked by PropertyEntry.setAttribute; nothing in this class sets it to false.
		 */
		boolean editable = true;

		protected DashboardElement(DashboardModel model, ModelElement me) {
			this(model, null, me);
		}

		protected DashboardElement(DashboardModel model,
				DashboardElement parent, ModelElement me) {
			this.model = model;
			this.me = me;
			this.parent = parent;
		}

		/**
		 * Adds an attribute slot whose value is null. Only reserved names can be set later, and
		 * saveSelf writes the slots in the order they were reserved.
		 */
		protected void reserveAttribute(DashboardAttributeDef def) {
			if (attributes == null)
				attributes = new ArrayList();
			attributes.add(new DashboardAttribute(this, def));
		}

		/**
		 * Sets a reserved attribute without sending an event, for use while loading. Names that
		 * were not reserved are ignored.
		 */
		protected void putAttribute(String name, Object value) {
			DashboardAttribute att = this.getAttribute(name);
			if (att != null)
				att.value = value;
		}

		/**
		 * The event's property is the attribute name string here, while the overload below passes
		 * the DashboardAttribute itself. The viewlet details observer reacts only to the object
		 * form.
		 */
		public void setAttribute(String name, Object value) {
			DashboardAttribute att = this.getAttribute(name);
			if (att != null) {
				att.value = value;
				model.fireElementChanged(this, name);
			}
		}

		public void setAttribute(DashboardAttribute att, Object value) {
			// att is written even if it belongs to another element; the event names this element
			// and carries att.
			att.value = value;
			model.fireElementChanged(this, att);
		}

		/**
		 * Linear search by definition name that returns the first match, or null when nothing is
		 * reserved or the name is unknown.
		 */
		public DashboardAttribute getAttribute(String name) {
			if (attributes != null) {
				for (int i = 0; i < attributes.size(); i++) {
					DashboardAttribute att = (DashboardAttribute) attributes
							.get(i);
					if (att.def.name.equals(name))
						return att;
				}
				return null;
			} else
				return null;
		}

		/**
		 * Body text of the node. The event property is the fixed string "__body__", so observers
		 * can tell it apart from attribute changes.
		 */
		public void setValue(String value) {
			this.value = value;
			model.fireElementChanged(this, "__body__"); //$NON-NLS-1$
		}

		public String getValue() {
			return value;
		}

		public abstract String getKey();

		public DashboardElement getParent() {
			return parent;
		}

		/**
		 * Returns a new array, empty when no child was ever added, so callers cannot change the
		 * child list through it.
		 */
		public DashboardElement[] getChildren() {
			if (children == null)
				return new DashboardElement[0];
			return (DashboardElement[]) children
					.toArray(new DashboardElement[children.size()]);
		}

		public void addChild(DashboardElement de) {
			if (children == null)
				children = new ArrayList();
			children.add(de);
			// The ADDED event makes the content provider insert the node into the tree; the add
			// actions still refresh the parent afterwards.
			model.fireElementsAdded(this, new DashboardElement[] { de });
		}

		public void removeChild(DashboardElement de) {
			if (children == null)
				return;
			children.remove(de);
			model.fireElementsRemoved(this, new DashboardElement[] { de });
		}

		/**
		 * Sends one REMOVED event that lists every requested node, whether or not it was actually
		 * a child.
		 */
		public void removeChildren(DashboardElement[] de) {
			if (children == null)
				return;
			for (int i = 0; i < de.length; i++)
				children.remove(de[i]);
			model.fireElementsRemoved(this, de);
		}

		protected void propertyChanged(String property) {
			model.fireElementChanged(this, property);
		}

		public boolean hasChildren() {
			if (children != null && children.size() > 0)
				return true;
			return false;
		}

		/**
		 * Writes this node as a child memento named after the tag it was loaded from, or getKey
		 * for a new node, then its own data, then its children, one level at a time.
		 */
		public void save(IMemento memento) {
			IMemento childMemento = memento.createChild(me == null ? getKey()
					: me.getName());
			saveSelf(childMemento);
			saveChildren(childMemento);
		}

		/**
		 * Writes the body text, then every non-null attribute. T_TEXT values become a description
		 * child element; Boolean values and non-empty strings become attributes of the same name;
		 * empty strings are left out. A null attribute named "name" is written as an empty string,
		 * so the attribute appears even when unset.
		 */
		protected void saveSelf(IMemento memento) {
			if (value != null)
				memento.putTextData(value);
			if (attributes == null)
				return;
			for (int i = 0; i < attributes.size(); i++) {
				DashboardAttribute da = (DashboardAttribute) attributes.get(i);
				if (da.value != null) {
					if (da.value.equals(DASHBOARD_TEMPLATE_TYPE))
					{
						isdashBoardContributorTemplate = true;
					}
					// A text attribute goes into a child element instead of an XML attribute,
					// which is where ViewletElement.load looks for DESC.
					if (da.def.type == DashboardAttributeDef.T_TEXT) {
						IMemento dchild = memento.createChild("description"); //$NON-NLS-1$
						dchild.putTextData((String) da.value);
					} else {
						if (da.value instanceof Boolean)
							memento.putBoolean(da.def.name,
									((Boolean) da.value).booleanValue());
						else if (da.value instanceof String
								&& ((String) da.value).length() > 0)
							memento.putString(da.def.name, (String) da.value);
						// For one of the work item viewlet ids in contributor template content,
						// adds a queryCategory preference child whose value is the fixed
						// placeholder string shown.
						if (WORK_ITEM_VIEWLET_IDS.contains(da.value)
								&& isdashBoardContributorTemplate
								&& !attributes.contains("queryCategory")) //$NON-NLS-1$
						{
							IMemento preference = memento
									.createChild("preference"); //$NON-NLS-1$
							preference.putString("id", "queryCategory"); //$NON-NLS-1$ //$NON-NLS-2$
							preference.putString("value", "${project-item-id}"); //$NON-NLS-1$ //$NON-NLS-2$
						}

					}

				} else {
					// Only the "name" attribute gets an empty value written; other null attributes
					// are left out.
					if (da.def.name.equals("name")) //$NON-NLS-1$
						memento.putString(da.def.name, ""); //$NON-NLS-1$
				}
			}
		}

		/**
		 * Children are saved in list order, which is the order they were loaded or added.
		 */
		protected void saveChildren(IMemento memento) {
			if (children != null) {
				for (int i = 0; i < children.size(); i++) {
					DashboardElement child = (DashboardElement) children.get(i);
					child.save(memento);
				}
			}
		}
	}

	/**
	 * A viewlet node: in a template it is keyed by id (entry false), and under a category it is a
	 * viewlet entry keyed by viewlet-id (entry true). Besides its reserved attributes it keeps a
	 * preference table and the ConfigurationElement found for its id, which supplies a fallback
	 * title and the icon.
	 */
	class ViewletElement extends DashboardElement {

		static final String VIEWLET = "viewlet"; //$NON-NLS-1$

		static final String VIEWLET_ENTRY = "viewlet-entry"; //$NON-NLS-1$

		private boolean entry;

		ConfigurationElement config;

		/**
		 * A Hashtable, so keys and values must be non-null; load stores only preference children
		 * that have both an id and a value.
		 */
		private Hashtable preferences = new Hashtable();

		public ViewletElement(DashboardModel model, DashboardElement parent,
				ModelElement me, boolean entry) {
			super(model, parent, me);
			this.entry = entry;
			// Slots are reserved before load, so putAttribute has slots to fill. The key attribute
			// depends on whether this is an entry.
			if (entry)
				reserveAttribute(ViewletElementDef.ATT_VIEWLET_ID);
			else
				reserveAttribute(ViewletElementDef.ATT_ID);
			reserveAttribute(ViewletElementDef.ATT_TITLE);
			reserveAttribute(ViewletElementDef.ATT_DESC);
			reserveAttribute(ViewletElementDef.ATT_ICON);
			reserveAttribute(ViewletElementDef.ATT_TRIM);
			reserveAttribute(ViewletElementDef.ATT_BACKGROUND);
			if (me != null)
				load();
		}

		/**
		 * Builds a new, unsaved viewlet with only a title. The add-viewlet action passes an empty
		 * title, so the label falls back to the configuration or the id.
		 */
		public ViewletElement(DashboardModel model, DashboardElement parent,
				String title, boolean entry) {
			this(model, parent, (ModelElement) null, entry);
			putAttribute(ViewletElementDef.TITLE, title);
		}

		/**
		 * Uses a non-empty title attribute first. If there is none, the title from the
		 * configuration is returned whenever a configuration exists, even if that title is null.
		 * Otherwise the id is used, and null comes back only when that is missing too. For
		 * example, an empty title, no configuration and id "x" give "x".
		 */
		public String getPresentableTitle() {
			DashboardAttribute da = getAttribute(ViewletElementDef.TITLE);
			if (da != null && da.value != null
					&& da.value.toString().length() > 0) {
				return da.value.toString();
			}
			if (config != null) {
				return (String) config.getAttributes().get("title"); //$NON-NLS-1$
			}
			da = getAttribute(entry ? ViewletElementDef.VIEWLET_ID
					: ViewletElementDef.ID);
			if (da != null && da.value != null) {
				return da.value.toString();
			}
			return null;
		}

		/**
		 * Looks up the server icon declared by the configuration, using the repository URI and the
		 * configuration's namespace. It falls back to the generic viewlet image when there is no
		 * configuration, no icon attribute or no image.
		 */
		public Image getImage() {
			if (config != null) {
				String icon = (String) config.getAttributes().get("icon"); //$NON-NLS-1$
				if (icon != null) {
					ITeamRepository teamRepository = (ITeamRepository) getAspect()
							.getProcessContainerWorkingCopy()
							.getUnderlyingProcessItem().getOrigin();
					String repoUri = teamRepository.getRepositoryURI();
					Image image = DashboardImages.getServerImage(repoUri,
							config.getInternalNamespaceIdentifier(), icon);
					if (image != null) {
						return image;
					}
				}
			}
			return DashboardImages.getImage(DashboardImages.DESC_VIEWLET_OBJ);
		}

		public void loadConfig() {
			// Runs again after extension data arrives and whenever the viewlet details page
			// rebinds, so config follows the current id.
			config = findViewletDefinition((String) getAttribute(
					entry ? ViewletElementDef.VIEWLET_ID : ViewletElementDef.ID).value);
		}

		/**
		 * Copies the XML attributes into the reserved slots and looks up the configuration before
		 * reading child elements. A memento child becomes a MementoElement node, a preference
		 * child with both id and value goes into the table, and a description child fills DESC.
		 * Other child elements are not kept.
		 */
		private void load() {
			putAttribute(entry ? ViewletElementDef.VIEWLET_ID : ViewletElementDef.ID,
					me.getAttribute(entry ? ViewletElementDef.VIEWLET_ID : ViewletElementDef.ID));
			putAttribute(ViewletElementDef.TITLE, me
					.getAttribute(ViewletElementDef.TITLE));
			putAttribute(ViewletElementDef.ICON, me
					.getAttribute(ViewletElementDef.ICON));
			putAttribute(ViewletElementDef.TRIM, me
					.getAttribute(ViewletElementDef.TRIM));
			putAttribute(ViewletElementDef.BACKGROUND, me
					.getAttribute(ViewletElementDef.BACKGROUND));

			loadConfig();

			List children = me.getChildElements();
			for (int i = 0; i < children.size(); i++) {
				ModelElement child = (ModelElement) children.get(i);
				if (child.getName().equals(MementoElement.MEMENTO)) {
					addChild(new MementoElement(model, this, child));
				} else if (child.getName().equals("preference")) { //$NON-NLS-1$
					String pid = child.getAttribute("id"); //$NON-NLS-1$
					String value = child
							.getAttribute("value"); //$NON-NLS-1$
					if (pid != null && value != null) {
						this.putPreference(pid, value);
					}
				} else if (child.getName().equals("description")) { //$NON-NLS-1$
					putAttribute(
                            ViewletElementDef.DESC,
                            ((ProcessConfigurationElement) child).getCharacterData());
				}
			}
		}

		public Object getPreference(Object key) {
			return preferences.get(key);
		}

		/**
		 * The event property is "preference:" followed by the key; the content provider answers it
		 * by updating the node's label.
		 */
		public void setPreference(Object key, Object value) {
			putPreference(key, value);
			model.fireElementChanged(this, "preference:" + key); //$NON-NLS-1$
		}

		private void putPreference(Object key, Object value) {
			preferences.put(key, value);
		}

		public String getKey() {
			return entry ? VIEWLET_ENTRY : VIEWLET;
		}

		public boolean isEntry() {
			return entry;
		}

		/**
		 * An entry also writes its parent category's id as the category attribute, taken from the
		 * parent's "id" attribute.
		 */
		protected void saveSelf(IMemento memento) {
			super.saveSelf(memento);
			if (isEntry()) {
				DashboardElement category = getParent();
				if (category != null) {
					memento.putString("category", //$NON-NLS-1$
							(String) category.getAttribute("id").value); //$NON-NLS-1$
				}
			}
		}

		// Saves this element like save(), but with the category set
		// explicitly to the given id.
		public void preLoadSave(IMemento memento, String parentId) {
			// Same output as save, except that the category is written last from parentId instead
			// of being taken from the tree parent.
			IMemento childMemento = memento.createChild(me == null ? getKey()
					: me.getName());
			saveSelf(childMemento); // saves title, trim etc ...
			saveChildren(childMemento); // saves preferences & mementos
			childMemento.putString("category", parentId); //$NON-NLS-1$
		}

		protected void saveChildren(IMemento memento) {
			// Preferences are written before child nodes, and null or empty values are skipped.
			// Their order follows the Hashtable's iteration, not the order they were added.
			for (Iterator i = preferences.keySet().iterator(); i.hasNext();) {
				String id = (String) i.next();
				String value = (String) preferences.get(id);
				if (value != null && value.length() != 0) {
					IMemento preference = memento
							.createChild("preference"); //$NON-NLS-1$
					preference.putString("id", id); //$NON-NLS-1$
					preference.putString("value", value); //$NON-NLS-1$
				}
			}
			super.saveChildren(memento);
		}

		public boolean canAddMemento() {
			if (isEntry()) // mementos not allowed for viewlet entries
				return false;
			if (children != null) {
				for (Iterator i = children.iterator(); i.hasNext();) {
					Object child = i.next();
					if (child instanceof MementoElement) // viewlets can only
															// have one memento
						return false;
				}
			}
			return true; // viewlets without a memento
		}

	}

	/**
	 * Memento node. load keeps only child elements named property; other children of the XML
	 * element are not kept.
	 */
	class MementoElement extends DashboardElement {

		static final String MEMENTO = "memento"; //$NON-NLS-1$

		public MementoElement(DashboardModel model, DashboardElement parent,
				ModelElement me) {
			super(model, parent, me);
			if (me != null)
				load();
		}

		private void load() {
			List children = me.getChildElements();
			for (int i = 0; i < children.size(); i++) {
				ModelElement child = (ModelElement) children.get(i);
				if (child.getName().equals("property")) { //$NON-NLS-1$
					MementoPropertyElement property = new MementoPropertyElement(
							model, this, child);
					addChild(property);
				}
			}
		}

		public String getKey() {
			return MEMENTO;
		}

	}

	static class ViewletMementoPropertyDef {
		static final String NAME = "name"; //$NON-NLS-1$

		static final String TYPE = "type"; //$NON-NLS-1$

		static final DashboardAttributeDef ATT_NAME = new DashboardAttributeDef(
				DashboardAttributeDef.T_STRING, NAME,
				Messages.mementoPropertyNameLabel, Messages.propertyNameTooltip);

		static final DashboardAttributeDef ATT_TYPE = new DashboardAttributeDef(
				DashboardAttributeDef.T_ENUM, TYPE,
				Messages.mementoPropertyTypeLabel, Messages.propertyTypeTooltip,
				new EnumChoice[] {
						new EnumChoice(
								Messages.mementoPropertyTypeStringChoice,
								"xsd:string"), //$NON-NLS-1$
						new EnumChoice(Messages.mementoPropertyTypeIntChoice,
								"int"), //$NON-NLS-1$
						new EnumChoice(Messages.mementoPropertyTypeBooleanChoice,
								"boolean"), //$NON-NLS-1$
						new EnumChoice(Messages.mementoPropertyTypeDoubleChoice,
								"double") }); //$NON-NLS-1$
	}

	/**
	 * Property inside a memento: a name, a type, and either body text or children of one kind
	 * (values, nested mementos or properties). The can-add methods keep those kinds from mixing,
	 * judging only by the first child.
	 */
	class MementoPropertyElement extends DashboardElement {

		static final String PROPERTY = "property"; //$NON-NLS-1$

		public MementoPropertyElement(DashboardModel model,
				DashboardElement parent, ModelElement me) {
			super(model, parent, me);
			reserveAttribute(ViewletMementoPropertyDef.ATT_NAME);
			reserveAttribute(ViewletMementoPropertyDef.ATT_TYPE);
			if (me != null)
				load();
		}

		private void load() {
			putAttribute(ViewletMementoPropertyDef.NAME,
					me.getAttribute(ViewletMementoPropertyDef.NAME));
			putAttribute(ViewletMementoPropertyDef.TYPE,
					me.getAttribute(ViewletMementoPropertyDef.TYPE));
			List children = me.getChildElements();
			for (int i = 0; i < children.size(); i++) {
				ModelElement child = (ModelElement) children.get(i);
				if (child.getName().equals("value")) { //$NON-NLS-1$
					addChild(new MementoValueElement(model, this, child));
				} else if (child.getName().equals("memento")) { //$NON-NLS-1$
					addChild(new MementoElement(model, this, child));
				}
			}
			// Character data is read after the children, so any text in the element is kept as
			// value whether or not it has children.
			value = ((ProcessConfigurationElement) me).getCharacterData();
		}

		public String getKey() {
			return PROPERTY;
		}

		public boolean canAddBodyText() {
			// Body text is allowed only while the property has no children.
			if (children == null || children.size() == 0)
				return true;
			else
				return false;
		}

		public boolean canAddMemento() {
			// With no children, a memento may be added only while the body text is empty; with
			// children, only if the first child is already a memento. For example, a property with
			// text "5" and no children returns false.
			if (canAddBodyText()) {
				if (value != null && value.length() != 0)
					return false;
				return true;
			}
			if (children.get(0) instanceof MementoElement)
				return true;
			return false;
		}

		public boolean canAddValue() {
			// Same rule as canAddMemento, applied to value children.
			if (canAddBodyText()) {
				if (value != null && value.length() != 0)
					return false;
				return true;
			}
			if (children.get(0) instanceof MementoValueElement)
				return true;
			return false;
		}

		public boolean canAddProperty() {
			// Same rule as canAddMemento, applied to nested property children.
			if (canAddBodyText()) {
				if (value != null && value.length() != 0)
					return false;
				return true;
			}
			if (children.get(0) instanceof MementoPropertyElement)
				return true;
			return false;
		}

	}

	/**
	 * Leaf whose body text is the XML element's character data. It has no attributes.
	 */
	class MementoValueElement extends DashboardElement {

		static final String VALUE = "value"; //$NON-NLS-1$

		public MementoValueElement(DashboardModel model,
				DashboardElement parent, ModelElement me) {
			super(model, parent, me);
			if (me != null) {
				value = ((ProcessConfigurationElement) (Object) me)
						.getCharacterData();
			}
		}

		public String getKey() {
			return VALUE;
		}
	}

	/**
	 * Labels each node kind with a localized kind name in parentheses after its title. For
	 * example, a viewlet titled Builds reads "Builds (" plus labelViewlet plus ")", and a node
	 * without a title or name shows only the bracketed kind.
	 */
	class DashboardLabelProvider extends LabelProvider {

		public String getText(Object obj) {
			if (obj instanceof ViewletElement) {
				ViewletElement ve = (ViewletElement) obj;
				String vname = ve.getPresentableTitle();
				if (vname != null)
					return vname
							+ (ve.isEntry() ? " (" + Messages.labelViewletEntry + ")" //$NON-NLS-1$ //$NON-NLS-2$
									: " (" + Messages.labelViewlet + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				else
					return ve.isEntry() ? "(" + Messages.labelViewletEntry + ")" : //$NON-NLS-1$ //$NON-NLS-2$
							"(" + Messages.labelViewlet + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			} else if (obj instanceof MementoElement) {
				return "(" + Messages.labelMemento + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			} else if (obj instanceof MementoPropertyElement) {
				MementoPropertyElement mpe = (MementoPropertyElement) obj;
				DashboardAttribute da = mpe
						.getAttribute(ViewletMementoPropertyDef.NAME);
				if (da != null && da.value != null) {
					return da.value + " (" + Messages.labelProperty + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				} else
					return "(" + Messages.labelProperty + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			} else if (obj instanceof MementoValueElement) {
				return "(" + Messages.labelValue + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			return super.getText(obj);
		}

		public Image getImage(Object obj) {
			if (obj instanceof ViewletElement) {
				return ((ViewletElement) obj).getImage();
			}
			return super.getImage(obj);
		}
	}

	/**
	 * Event handed to model observers. CHANGED uses element and property, which is an attribute
	 * name, a DashboardAttribute, "__body__" or a "preference:" key. ADDED and REMOVED use element
	 * as the parent and children as the affected nodes.
	 */
	class DashboardModelChangedEvent {
		static final int ADDED = 1;

		static final int REMOVED = 2;

		static final int CHANGED = 3;

		int type;

		Object property;

		DashboardElement element;

		DashboardElement[] children;

		DashboardModelChangedEvent(DashboardElement element, Object property) {
			this.type = CHANGED;
			this.element = element;
			this.property = property;
		}

		DashboardModelChangedEvent(int type, DashboardElement element,
				DashboardElement[] children) {
			this.type = type;
			this.element = element;
			this.children = children;
		}
	}

	/**
	 * Root of the tree and the Observable that all element setters report through. Subclasses
	 * supply the top-level nodes, and init loads them from the configuration element; revert calls
	 * init again to reload.
	 */
	abstract class DashboardModel extends Observable {

		public DashboardModel() {
			super();
		}

		public void save(IMemento memento) {
			// Writes only the data id and namespace; subclasses add their elements after this.
			memento.putString("id", getConfigurationDataId()); //$NON-NLS-1$
			memento.putString("xmlns", getConfigurationDataNamespace()); //$NON-NLS-1$
		}

		protected abstract void init(ModelElement me);

		protected abstract String getConfigurationDataId();

		protected abstract String getConfigurationDataNamespace();

		protected void fireElementChanged(DashboardElement element,
				Object property) {
			DashboardModelChangedEvent event = new DashboardModelChangedEvent(
					element, property);
			// Observable notifies observers only after setChanged, so each fire method calls it
			// right before notifyObservers.
			setChanged();
			notifyObservers(event);
		}

		protected void fireElementsAdded(DashboardElement parent,
				DashboardElement[] elements) {
			DashboardModelChangedEvent event = new DashboardModelChangedEvent(
					DashboardModelChangedEvent.ADDED, parent, elements);
			setChanged();
			notifyObservers(event);
		}

		protected void fireElementsRemoved(DashboardElement parent,
				DashboardElement[] elements) {
			DashboardModelChangedEvent event = new DashboardModelChangedEvent(
					DashboardModelChangedEvent.REMOVED, parent, elements);
			setChanged();
			notifyObservers(event);
		}

		abstract DashboardElement[] getElements();
	}

	/**
	 * Fills the tree from the model and keeps it in step by observing model events. The observer
	 * registration moves with the viewer's input.
	 */
	class DashboardContentProvider implements ITreeContentProvider, Observer {

		private Viewer viewer;

		public Object[] getChildren(Object parentElement) {
			return ((DashboardElement) parentElement).getChildren();
		}

		public Object getParent(Object element) {
			return ((DashboardElement) element).getParent();
		}

		public boolean hasChildren(Object element) {
			return ((DashboardElement) element).hasChildren();
		}

		/**
		 * Takes either the model or a single element as input; any other input shows an empty
		 * tree.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof DashboardModel)
				return ((DashboardModel) inputElement).getElements();
			if (inputElement instanceof DashboardElement)
				return ((DashboardElement) inputElement).getChildren();
			return new Object[0];
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			this.viewer = viewer;
			if (oldInput != null && oldInput instanceof DashboardModel)
				((DashboardModel) oldInput).deleteObserver(this);
			if (newInput != null && newInput instanceof DashboardModel)
				((DashboardModel) newInput).addObserver(this);
		}

		public void update(Observable o, Object arg) {
			// Applies each event to the tree directly: ADDED inserts and REMOVED drops the listed
			// children under the parent, and anything else only updates the element's label and
			// image. The casts expect a TreeViewer and events of this class.
			DashboardModelChangedEvent e = (DashboardModelChangedEvent) arg;
			TreeViewer tviewer = (TreeViewer) viewer;
			if (e.type == DashboardModelChangedEvent.ADDED) {
				tviewer.add(e.element, e.children);
			} else if (e.type == DashboardModelChangedEvent.REMOVED) {
				tviewer.remove(e.element, e.children);
			} else
				tviewer.update(e.element, null);
		}
	}

	/**
	 * Null until the loading job succeeds; the browse button for the id is enabled only once it is
	 * set. The job writes it on a worker thread, and the UI thread reads it after the asyncExec
	 * callback.
	 */
	protected IDashboardExtensionData extensionData = null;

	/**
	 * Built on the first browse click and reused afterwards, so its list reflects the extension
	 * data present at that first click.
	 */
	protected ElementListSelectionDialog viewletChooser;

	/**
	 * Created in createControl and disposed and cleared in dispose.
	 */
	private ManagedForm mform;

	protected DashboardModel model;

	protected DashboardBlock block;

	protected boolean isdashBoardContributorTemplate = false;

	/**
	 * Edits a boolean with a combo of BOOLEAN_CHOICES in place of the definition's choices.
	 */
	class BooleanPropertyEntry extends EnumPropertyEntry {

		BooleanPropertyEntry(DashboardAttributeDef def) {
			super(def);
		}

		BooleanPropertyEntry(DashboardAttributeDef def, boolean commitOnChange,
				boolean refreshOnCommit) {
			super(def, commitOnChange, refreshOnCommit);
		}

		protected EnumChoice[] getChoices() {
			return BOOLEAN_CHOICES;
		}
	}

	/**
	 * The blank first choice lets an attribute stay unset; choosing it stores an empty string,
	 * which saveSelf leaves out.
	 */
	static final EnumChoice[] BOOLEAN_CHOICES = new EnumChoice[] {
			new EnumChoice("", ""), //$NON-NLS-1$ //$NON-NLS-2$
			new EnumChoice(Messages.booleanTrueChoice, "true"), //$NON-NLS-1$
			new EnumChoice(Messages.booleanFalseChoice, "false") }; //$NON-NLS-1$

	/**
	 * Registered as light gray (192, 192, 192) in createControl and used as the foreground of
	 * disabled hyperlinks.
	 */
	static final String DISABLED_LINK_COLOR_KEY = "DISABLED_LINK_COLOR"; //$NON-NLS-1$

	/**
	 * Hook for extra General-tab fields, placed between icon and trim. The default adds none.
	 */
	protected void addViewletDetailsFields(ViewletDetailsPart detailsPart,
			FormToolkit toolkit, Composite parent, int span) {
	}

	/**
	 * Used as the top margin of every details page's grid.
	 */
	protected abstract int getDescriptionHeight();

	/**
	 * Adds an empty property under a selected memento or property, selects it and marks the editor
	 * dirty. Any other selection is ignored.
	 */
	Action ACTION_ADD_MEMENTO_PROPERTY = new Action() {
		public void run() {
			DashboardElement element = getCurrentElement();
			if (element instanceof MementoElement
					|| element instanceof MementoPropertyElement) {
				MementoPropertyElement property = new MementoPropertyElement(
						model, element, null);
				element.addChild(property);
				getTreeViewer().refresh(element);
				getTreeViewer().setSelection(
						new StructuredSelection(property));
				setDirty();
			}
		}

		public String getText() {
			return Messages.actionAddPropertyLabel;
		}

		public ImageDescriptor getImageDescriptor() {
			return DashboardImages.DESC_MEMENTO_PROPERTY_OBJ;
		}
	};

	/**
	 * Adds an empty memento under a selected property or viewlet. This action does not check
	 * canAddMemento itself.
	 */
	Action ACTION_ADD_MEMENTO = new Action() {
		public void run() {
			DashboardElement element = getCurrentElement();
			if (element instanceof MementoPropertyElement
					|| element instanceof ViewletElement) {
				MementoElement memento = new MementoElement(model, element, null);
				element.addChild(memento);
				getTreeViewer().refresh(element);
				getTreeViewer().setSelection(
						new StructuredSelection(memento));
				setDirty();
			}
		}

		public String getText() {
			return Messages.actionAddMementoLabel;
		}

		public ImageDescriptor getImageDescriptor() {
			return DashboardImages.DESC_MEMENTO_OBJ;
		}
	};

	/**
	 * Adds an empty value under a selected property; any other selection is ignored.
	 */
	Action ACTION_ADD_MEMENTO_PROPERTY_VALUE = new Action() {
		public void run() {
			DashboardElement element = getCurrentElement();
			if (element instanceof MementoPropertyElement) {
				MementoPropertyElement property = (MementoPropertyElement) element;
				MementoValueElement value = new MementoValueElement(model,
						property, null);
				property.addChild(value);
				getTreeViewer().refresh(property);
				getTreeViewer().setSelection(
						new StructuredSelection(value));
				setDirty();
			}
		}

		public String getText() {
			return Messages.actionAddValeLabel;
		}

		public ImageDescriptor getImageDescriptor() {
			return DashboardImages.DESC_MEMENTO_VALUE_OBJ;
		}
	};

	/**
	 * Adds a viewlet under a selected category in the entries editor or column in the templates
	 * editor. The new node is an entry exactly when the editor is not a template. && binds tighter
	 * than ||, so the null test applies only to the category check; instanceof already returns
	 * false for null columns.
	 */
	Action ACTION_ADD_VIEWLET = new Action() {
		public void run() {
			DashboardElement parent = getCurrentElement();
			if (parent != null
					&& parent instanceof DashboardEntriesAspectEditor.CategoryElement
					|| parent instanceof DashboardTemplatesAspectEditor.ColumnElement) {
				ViewletElement element = new ViewletElement(model, parent, "", !isTemplate());//$NON-NLS-1$
				parent.addChild(element);
				getTreeViewer().refresh(parent);
				getTreeViewer().setSelection(
						new StructuredSelection(element));
				setDirty();
			}
		}

		public String getText() {
			return isTemplate() ? Messages.actionAddViewletLabel
					: Messages.actionAddViewletEntryLabel;
		}

		public ImageDescriptor getImageDescriptor() {
			return DashboardImages.DESC_VIEWLET_OBJ;
		}
	};

	/**
	 * Callers set expectedClass, and root for top-level nodes, right before each run, and run
	 * clears both afterwards, so a second run without that setup does nothing. A nested node is
	 * removed through its parent, which is then selected. A top-level node is removed from root,
	 * and the first remaining root element is selected.
	 */
	class RemoveAction extends Action {
		Class expectedClass;

		Collection root;

		public void setExpectedClass(Class expectedClass) {
			this.expectedClass = expectedClass;
		}

		public void setRoot(Collection root) {
			this.root = root;
		}

		public void run() {
			DashboardElement element = getCurrentElement();
			if (element != null && expectedClass != null
					&& expectedClass.isInstance(element)) {
				DashboardElement parent = element.getParent();
				if (parent != null) {
					parent.removeChild(element);
					getTreeViewer().refresh(parent);
					getTreeViewer().setSelection(
							new StructuredSelection(parent));
				} else {
					if (root != null) {
						if (root.remove(element)) {
							getTreeViewer().refresh();
							if (root.size() > 0)
								getTreeViewer().setSelection(
									new StructuredSelection(root.toArray()[0]));
						}
					}
				}
				setDirty();
			}
			expectedClass = null;
			root = null;
		}

		public String getText() {
			return Messages.actionRemoveLabel;
		}
	}

	RemoveAction ACTION_REMOVE = new RemoveAction();

	/**
	 * Creates and loads the model before any control exists; createControl and the details pages
	 * depend on it.
	 */
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
		model = createModel();
		model.init(inputAspect.getConfigurationElement());
	}

	/**
	 * Fetches extension data off the UI thread. On failure the job returns an error status and
	 * extensionDataLoaded never runs, so the browse button stays disabled. On success the callback
	 * goes to the display thread because it touches widgets.
	 */
	private void loadDashboardExtensionData(final Display display) {
		Job loadingJob = new Job(Messages.AbstractDashboardAspectEditor_LoadingJobMessage) {

			protected IStatus run(IProgressMonitor monitor) {
				ITeamRepository teamRepository = (ITeamRepository) getAspect()
						.getProcessContainerWorkingCopy()
						.getUnderlyingProcessItem().getOrigin();
				IDashboardClientService context = (IDashboardClientService) teamRepository
						.getClientLibrary(IDashboardClientService.class);
				try {
					extensionData = context.getDashboardExtensions(null);
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR,
							Messages.AbstractDashboardAspectEditor_LoadingJobFailed, 0, e
									.getLocalizedMessage(), e.getCause());
				}
				display.asyncExec(new Runnable() {

					public void run() {
						extensionDataLoaded();
					}
				});
				return Status.OK_STATUS;
			}
		};
		loadingJob.schedule();
	}

	/**
	 * Runs loadConfig again on every viewlet now that extension data is set, refreshes labels and
	 * icons if the tree still exists, and lets the current details page update.
	 */
	protected void extensionDataLoaded() {
		loadViewletConfigs(model.getElements());
		TreeViewer viewer = getTreeViewer();
		if (viewer != null && !viewer.getTree().isDisposed()) {
			viewer.refresh(true);
		}
		IDetailsPage page = block.getCurrentPage();
		if (page instanceof DashboardDetailsPart) {
			((DashboardDetailsPart)page).extensionDataLoaded();
		}
	}

	/**
	 * Recursion stops at viewlets, since loadConfig is all that is needed there; other nodes are
	 * searched through their children.
	 */
	private void loadViewletConfigs(final DashboardElement[] elements) {
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] instanceof ViewletElement) {
				((ViewletElement) elements[i]).loadConfig();
			} else {
				loadViewletConfigs(elements[i].getChildren());
			}
		}
	}

	/**
	 * Builds the scrolled form and the master/details block, registers the disabled link colour,
	 * and starts the loading job last, so that block exists when the callback calls
	 * block.getCurrentPage.
	 */
	public void createControl(Composite parent, FormToolkit toolkit) {
		FillLayout layout = new FillLayout();
		parent.setLayout(layout);

		ScrolledForm sform = toolkit.createScrolledForm(parent);
		mform = new ManagedForm(toolkit, sform);

		block = new DashboardBlock();
		GridLayout glayout = new GridLayout();
		sform.getBody().setLayout(glayout);
		block.createContent(mform);
		toolkit.getColors().createColor(DISABLED_LINK_COLOR_KEY, 192, 192, 192);
		loadDashboardExtensionData(parent.getDisplay());
	}

	protected abstract void createMasterSection(IManagedForm managedForm,
			Composite parent);

	protected abstract void registerPages(DetailsPart detailsPart);

	protected abstract DashboardModel createModel();

	protected abstract TreeViewer getTreeViewer();

	protected abstract void addViewletDetailsLinks(
			ViewletDetailsPart detailsPart, FormToolkit toolkit,
			Composite parent, int span);

	/**
	 * Keys pages by the selected node's runtime class, so each element type gets its own page.
	 * Classes not listed get no page.
	 */
	class ViewletPageProvider implements IDetailsPageProvider {
		public IDetailsPage getPage(Object key) {
			if (key.equals(ViewletElement.class))
				return new ViewletDetailsPart();
			if (key.equals(MementoPropertyElement.class))
				return new MementoPropertyDetailsPart();
			if (key.equals(MementoValueElement.class))
				return new MementoValueDetailsPart();
			if (key.equals(MementoElement.class))
				return new MementoElementDetailsPart();
			return null;
		}

		public Object getPageKey(Object object) {
			return object.getClass();
		}
	}

	class ViewletChooserLabelProvider extends LabelProvider {
		/**
		 * Uses a non-empty configuration title and otherwise the default toString text. The icon
		 * lookup is the same as ViewletElement.getImage.
		 */
		public String getText(Object element) {
			if (element instanceof ConfigurationElement) {
				String title = (String) ((ConfigurationElement) element)
						.getAttributes().get("title"); //$NON-NLS-1$
				if (title != null && title.length() > 0) {
					return title;
				}
			}
			return super.getText(element);
		}

		public Image getImage(Object element) {
			if (element instanceof ConfigurationElement) {
				ConfigurationElement config = (ConfigurationElement) element;
				if (config != null) {
					String icon = (String) config.getAttributes().get("icon"); //$NON-NLS-1$
					if (icon != null) {
						ITeamRepository teamRepository = (ITeamRepository) getAspect()
								.getProcessContainerWorkingCopy()
								.getUnderlyingProcessItem().getOrigin();
						String repoUri = teamRepository.getRepositoryURI();
						Image image = DashboardImages.getServerImage(repoUri,
								config.getInternalNamespaceIdentifier(), icon);
						if (image != null) {
							return image;
						}
					}
				}
			}
			return super.getImage(element);
		}
	}

	/**
	 * Edits an element's body text. inRefresh stops text set by code from marking the entry dirty,
	 * so commit writes only after a user edit. An empty field commits as null.
	 */
	class BodyEntry extends AbstractEntry implements FocusListener,
			ModifyListener {

		Text text;

		DashboardElement el;

		boolean dirty;

		boolean inRefresh;

		BodyEntry() {
		}

		void refresh() {
			inRefresh = true;
			updateValue(el != null ? el.getValue() : null);
			dirty = false;
			inRefresh = false;
		}

		void commit() {
			if (!dirty)
				return;
			if (el != null)
				el.setValue((String) getValue());
			dirty = false;
		}

		/**
		 * The editor is marked dirty only while an element is bound; with none bound, the edit is
		 * lost at the next refresh.
		 */
		void markDirty() {
			if (inRefresh)
				return;
			dirty = true;
			if (el != null)
				setDirty();
		}

		String getValue() {
			String svalue = text.getText();
			return svalue.length() > 0 ? svalue : null;
		}

		void updateValue(String value) {
			text.setText(value != null ? value : ""); //$NON-NLS-1$
		}

		void setElement(DashboardElement el) {
			this.el = el;
			refresh();
		}

		/**
		 * The label takes the first column and the text takes span columns, matching the property
		 * entries' layout.
		 */
		public void createControl(FormToolkit toolkit, Composite parent,
				int span, boolean commitOnChange) {
			Label l = toolkit.createLabel(parent, Messages.bodyTextLabel);
			l
					.setForeground(toolkit.getColors().getColor(
							IFormColors.TITLE));
			l.setToolTipText(wrapDescriptionText(Messages.bodyTextTooltip));
			createText(toolkit, parent, span, commitOnChange);
			refresh();
		}

		/**
		 * With commitOnChange, two modify listeners run per keystroke, in the order added: the
		 * first marks dirty, then the second commits. Reversing them would make commit see a clean
		 * entry and skip the write.
		 */
		protected void createText(FormToolkit toolkit, Composite parent,
				int span, boolean commitOnChange) {
			text = toolkit.createText(parent, null, SWT.MULTI | SWT.WRAP);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = span;
			gd.heightHint = 64;
			gd.horizontalIndent = 5;
			text.setLayoutData(gd);
			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					markDirty();
				}
			});
			if (commitOnChange) {
				text.addModifyListener(this);
			} else {
				text.addFocusListener(this);
			}
		}

		public void focusGained(FocusEvent e) {
		}

		public void focusLost(FocusEvent e) {
			commit();
		}

		public void modifyText(ModifyEvent e) {
			commit();
		}
	}

	/**
	 * One labelled widget bound either to a DashboardAttribute or, when preference is true, to a
	 * key in a viewlet's preference table. It follows the same dirty and inRefresh rules as
	 * BodyEntry; subclasses convert between widget state and model values in getValue and
	 * updateValue.
	 */
	abstract class PropertyEntry extends AbstractEntry implements FocusListener,
			ModifyListener {

		DashboardAttributeDef def;

		DashboardAttribute att;

		ViewletElement ve;

		boolean preference;

		boolean dirty;

		boolean inRefresh;

		boolean commitOnChange;

		boolean addBrowseButton;

		boolean refreshOnCommit;

		protected PropertyEntry(DashboardAttributeDef def) {
			this.def = def;
		}

		public PropertyEntry(DashboardAttributeDef def, boolean commitOnChange) {
			this(def);
			this.commitOnChange = commitOnChange;
		}

		public PropertyEntry(DashboardAttributeDef def, boolean commitOnChange,
				boolean addBrowseButton) {
			this(def);
			this.commitOnChange = commitOnChange;
			this.addBrowseButton = addBrowseButton;
		}

		public PropertyEntry(DashboardAttributeDef def, boolean commitOnChange,
				boolean addBrowseButton, boolean refreshOnCommit) {
			this(def);
			this.commitOnChange = commitOnChange;
			this.addBrowseButton = addBrowseButton;
			this.refreshOnCommit = refreshOnCommit;
		}

		/**
		 * The editor is marked dirty only if the entry is bound to a viewlet or an attribute.
		 */
		void markDirty() {
			if (inRefresh)
				return;
			dirty = true;
			if (ve != null)
				setDirty();
			else if (att != null)
				setDirty();
		}

		public void refresh() {
			inRefresh = true;
			if (preference) {
				updateValue(ve != null ? ve.getPreference(def.name) : null);
			} else {
				updateValue(att != null ? att.value : null);
			}
			inRefresh = false;
		}

		/**
		 * Refreshes before changing editability. The widget is editable only when an attribute is
		 * bound and both its element and its definition allow editing.
		 */
		void setAttribute(DashboardAttribute att) {
			this.att = att;
			refresh();
			setEditable(att != null && att.parent.editable && att.def.editable);
		}

		/**
		 * dirty is cleared after the refresh, so a value loaded from the preference table is not
		 * written back.
		 */
		void setElement(ViewletElement ve) {
			this.ve = ve;
			refresh();
			dirty = false;
			setEditable(ve != null && ve.editable);
		}

		protected abstract void setEditable(boolean editable);

		/**
		 * Writes through the owning element, so the model sends a change event. With
		 * refreshOnCommit, the tree refreshes the edited node's parent, or the whole tree for a
		 * top-level node, so labels built from this value, such as a title, are redrawn.
		 */
		public void commit() {
			if (!dirty)
				return;
			if (preference && ve != null) {
				ve.setPreference(def.name, getValue());
			} else if (att != null) {
				att.parent.setAttribute(att, getValue());
			}
			dirty = false;
			if (refreshOnCommit) {
				DashboardElement refreshNode = ve != null ? ve
						: (att == null ? getCurrentElement() : att.parent);
				if (refreshNode.getParent() != null)
					getTreeViewer().refresh(refreshNode.getParent());
				else
					getTreeViewer().refresh();
			}
		}

		abstract Object getValue();

		abstract void updateValue(Object value);

		public abstract void createControl(FormToolkit toolkit,
				Composite parent, int span);

		public void focusGained(FocusEvent e) {
		}

		public void focusLost(FocusEvent e) {
			commit();
		}

		public void modifyText(ModifyEvent e) {
			commit();
		}
	}

	abstract class AbstractEntry {

		// Wraps the text at line break opportunities after about 70 characters.
		protected String wrapDescriptionText(String input) {
			BreakIterator wb = BreakIterator.getLineInstance();
			StringBuffer result = new StringBuffer();
			int loc;
			int wrapLoc = 0;
			for (wb.setText(input), loc = wb.first(); loc != BreakIterator.DONE; loc = wb
					.next()) {
				// A line is emitted once the next break lies more than 70 characters past the last
				// wrap point, so a line can run past 70 by one word. For 100 characters with
				// breaks every 10, the break at 80 emits characters 0 to 80, and characters 80 to
				// 100 are appended after the loop.
				if (loc - wrapLoc > 70) {
					result.append(input.substring(wrapLoc, loc).trim());
					// No newline when the break is the end of the text, so the result has no
					// trailing empty line.
					if (loc != input.length())
						result.append("\n"); //$NON-NLS-1$
					wrapLoc = loc;
				}
			}
			result.append(input.substring(wrapLoc).trim());
			return result.toString();
		}
	}

	class StringPropertyEntry extends PropertyEntry {

		Label label;

		Text text;

		Button browse;

		StringPropertyEntry(DashboardAttributeDef def) {
			super(def);
		}

		public StringPropertyEntry(DashboardAttributeDef def,
				boolean commitOnChange, boolean addBrowseButton,
				boolean refreshOnCommit) {
			super(def, commitOnChange, addBrowseButton, refreshOnCommit);
		}

		Object getValue() {
			// An empty field gives null, so clearing the text clears the attribute.
			String svalue = text.getText();
			return svalue.length() > 0 ? svalue : null;
		}

		void updateValue(Object value) {
			text.setText(value != null ? value.toString() : ""); //$NON-NLS-1$
		}

		protected void setEditable(boolean editable) {
			// The text is set both read-only and disabled.
			text.setEditable(editable);
			text.setEnabled(editable);
		}

		public void createControl(FormToolkit toolkit, Composite parent,
				int span) {
			this.label = toolkit.createLabel(parent, def.label);
			label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
			if (def.description != null)
				label.setToolTipText(wrapDescriptionText(def.description));
			label.setLayoutData(new GridData());
			// The browse button takes one of the span columns, so rows with and without it keep
			// the same width.
			createText(toolkit, parent, addBrowseButton ? span - 1 : span);
			if (addBrowseButton) {
				browse = toolkit.createButton(parent,
						Messages.browseButtonText, SWT.PUSH);
				GridData gd = new GridData();
				// A GC measures the caption: the button is the larger of 75 pixels and the text
				// width plus 10. The GC is disposed because it holds a native resource.
				GC gc = new GC(parent);
				gd.widthHint = Math.max(75, gc.textExtent(
						Messages.browseButtonText).x + 10);
				browse.setLayoutData(gd);
				gc.dispose();
			}
			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					markDirty();
				}
			});
			if (commitOnChange) {
				text.addModifyListener(this);
			} else {
				text.addFocusListener(this);
			}
			refresh();
		}

		protected void createText(FormToolkit toolkit, Composite parent,
				int span) {
			text = toolkit.createText(parent, null);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = span;
			gd.horizontalIndent = 5;
			text.setLayoutData(gd);
		}
	}

	/**
	 * Same as StringPropertyEntry except the text is multi-line, wrapping and 64 pixels high.
	 */
	class TextPropertyEntry extends StringPropertyEntry {

		TextPropertyEntry(DashboardAttributeDef def) {
			super(def);
		}

		public TextPropertyEntry(DashboardAttributeDef def,
				boolean commitOnChange, boolean addBrowseButton,
				boolean refreshOnCommit) {
			super(def, commitOnChange, addBrowseButton, refreshOnCommit);
		}

		protected void createText(FormToolkit toolkit, Composite parent,
				int span) {
			text = toolkit.createText(parent, null, SWT.MULTI | SWT.WRAP);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = span;
			gd.heightHint = 64;
			gd.horizontalIndent = 5;
			text.setLayoutData(gd);
		}
	}

	/**
	 * Combo editor whose list comes from getChoices. The model holds the chosen value, not the
	 * shown name.
	 */
	class EnumPropertyEntry extends PropertyEntry {

		Combo combo;

		EnumPropertyEntry(DashboardAttributeDef def) {
			super(def);
		}

		EnumPropertyEntry(DashboardAttributeDef def, boolean commitOnChange,
				boolean refreshOnCommit) {
			super(def, commitOnChange, refreshOnCommit);
		}

		Object getValue() {
			// Maps the selected index back to a choice value; with no selection it gives null.
			int index = combo.getSelectionIndex();
			if (index == -1)
				return null;
			return getChoices()[index].value;
		}

		/**
		 * Selects the first choice whose value equals the given one. A null or unmatched value
		 * leaves the combo text blank.
		 */
		void updateValue(Object value) {
			if (value != null) {
				for (int i = 0; i < getChoices().length; i++) {
					Object cvalue = getChoices()[i].value;
					if ((cvalue != null && cvalue.equals(value))
							|| (cvalue == null && value == null)) {
						combo.select(i);
						return;
					}
				}
			}
			combo.setText(""); //$NON-NLS-1$
		}

		protected void setEditable(boolean editable) {
			combo.setEnabled(editable);
		}

		public void createControl(FormToolkit toolkit, Composite parent,
				int span) {
			Label l = toolkit.createLabel(parent, def.label);
			l.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
			if (def.description != null)
				l.setToolTipText(wrapDescriptionText(def.description));
			combo = new Combo(parent, SWT.DROP_DOWN | SWT.BORDER);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = span;
			gd.horizontalIndent = 5;
			combo.setLayoutData(gd);
			for (int i = 0; i < getChoices().length; i++)
				combo.add(getChoices()[i].name);
			// Selecting only marks the entry dirty; the write happens on the modify event or on
			// focus loss, depending on commitOnChange.
			combo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					markDirty();
				}
			});
			if (commitOnChange) {
				combo.addModifyListener(this);
			} else {
				combo.addFocusListener(this);
			}
			refresh();
		}

		protected EnumChoice[] getChoices() {
			return def.choices;
		}
	}

	/**
	 * Page for a memento property: its name (committed on every keystroke), its type, its body
	 * text and three add links whose enabled state follows the property's can-add rules.
	 */
	class MementoPropertyDetailsPart extends DashboardDetailsPart {

		BodyEntry bodyEntry;

		Hyperlink addProperty;

		Hyperlink addMemento;

		Hyperlink addValue;

		StringPropertyEntry name;

		MementoPropertyDetailsPart() {
		}

		public void createContents(Composite parent) {
			FormToolkit toolkit = getManagedForm().getToolkit();
			GridLayout layout = new GridLayout();
			layout.marginTop = getDescriptionHeight();
			parent.setLayout(layout);
			int span = 1;
			layout.numColumns = span + 1;
			addMessage(parent, toolkit, span, layout);
			name = (StringPropertyEntry) createElementEntry(toolkit, parent,
					ViewletMementoPropertyDef.ATT_NAME, span, true, false);
			createElementEntry(toolkit, parent,
					ViewletMementoPropertyDef.ATT_TYPE, span);
            // Added after the body entry's own listeners, so the text has already been committed
            // when the links are checked again. Typing text disables adding children, and clearing
            // it enables them again.
            bodyEntry = createBodyEntry(toolkit, parent, span, true);
            bodyEntry.text.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    updateFields(getCurrentElement());
                }
            });
			addProperty = toolkit.createHyperlink(parent,
					Messages.mementoPropertyAddPropertyLink, SWT.NONE);
			GridData gd = new GridData();
			gd.horizontalSpan = span + 1;
			addProperty.setLayoutData(gd);
			addProperty.addHyperlinkListener(new HyperlinkAdapter() {
				public void linkActivated(HyperlinkEvent e) {
					ACTION_ADD_MEMENTO_PROPERTY.run();
				}
			});
			addMemento = toolkit.createHyperlink(parent,
					Messages.mementoPropertyAddMementoLink, SWT.NONE);
			gd = new GridData();
			gd.horizontalSpan = span + 1;
			addMemento.setLayoutData(gd);
			addMemento.addHyperlinkListener(new HyperlinkAdapter() {
				public void linkActivated(HyperlinkEvent e) {
					ACTION_ADD_MEMENTO.run();
				}
			});
			addValue = toolkit.createHyperlink(parent,
					Messages.mementoPropertyAddValueLink, SWT.NONE);
			gd = new GridData();
			gd.horizontalSpan = span + 1;
			addValue.setLayoutData(gd);
			addValue.addHyperlinkListener(new HyperlinkAdapter() {
				public void linkActivated(HyperlinkEvent e) {
					ACTION_ADD_MEMENTO_PROPERTY_VALUE.run();
				}
			});
			toolkit.paintBordersFor(parent);
		}

		/**
		 * The links are updated before super binds the entries to the new selection.
		 */
		public void selectionChanged(IFormPart part, ISelection selection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			DashboardElement el = null;
			if (ssel.size() == 1) {
				el = (DashboardElement) ssel.getFirstElement();
			}
			updateFields(el);
			super.selectionChanged(part, selection);
		}

		/**
		 * Each link's enabled state and colour are set together, so a disabled link shows in the
		 * gray registered in createControl. Nodes other than properties leave the links as they
		 * were.
		 */
		private void updateFields(DashboardElement el) {
			if (el instanceof MementoPropertyElement) {
				MementoPropertyElement property = (MementoPropertyElement) el;
				bodyEntry.text.setEnabled(property.canAddBodyText());
				addProperty.setEnabled(property.canAddProperty());
				addMemento.setEnabled(property.canAddMemento());
				addValue.setEnabled(property.canAddValue());
				FormToolkit toolkit = getManagedForm().getToolkit();
				addProperty.setForeground(addProperty.isEnabled() ? toolkit
						.getHyperlinkGroup().getForeground() : toolkit
						.getColors().getColor(DISABLED_LINK_COLOR_KEY));
				addMemento.setForeground(addMemento.isEnabled() ? toolkit
						.getHyperlinkGroup().getForeground() : toolkit
						.getColors().getColor(DISABLED_LINK_COLOR_KEY));
				addValue.setForeground(addValue.isEnabled() ? toolkit
						.getHyperlinkGroup().getForeground() : toolkit
						.getColors().getColor(DISABLED_LINK_COLOR_KEY));
			}
		}
		
		/**
		 * While a message shows, the name row moves down 10 pixels; the other pages'
		 * messageUpdated methods do the same for their first control.
		 */
		protected void messageUpdated(boolean hasMessage) {
			((GridData)name.text.getLayoutData()).verticalIndent = (hasMessage ? 10 : 0);
			((GridData)name.label.getLayoutData()).verticalIndent = (hasMessage ? 10 : 0);
		}
	}

	/**
	 * Page for a memento value, showing only its body text, committed when focus is lost.
	 */
	class MementoValueDetailsPart extends DashboardDetailsPart {

		BodyEntry body;

		MementoValueDetailsPart() {
		}

		public void createContents(Composite parent) {
			FormToolkit toolkit = getManagedForm().getToolkit();
			GridLayout layout = new GridLayout();
			layout.marginTop = getDescriptionHeight();
			parent.setLayout(layout);
			int span = 1;
			layout.numColumns = span + 1;
			addMessage(parent, toolkit, span, layout);
			body = createBodyEntry(toolkit, parent, span);
			toolkit.paintBordersFor(parent);
		}
		
		protected void messageUpdated(boolean hasMessage) {
			((GridData)body.text.getLayoutData()).verticalIndent = (hasMessage ? 10 : 0);
		}
	}

	/**
	 * Page for a memento, with a single link that adds a property under it.
	 */
	class MementoElementDetailsPart extends DashboardDetailsPart {

		Hyperlink addProperty;

		MementoElementDetailsPart() {
		}

		public void createContents(Composite parent) {
			FormToolkit toolkit = getManagedForm().getToolkit();
			GridLayout layout = new GridLayout();
			layout.marginTop = getDescriptionHeight();
			parent.setLayout(layout);
			
			int span = 1;
			layout.numColumns = span + 1;
			addMessage(parent, toolkit, span, layout);
			
			addProperty = toolkit.createHyperlink(parent,
					Messages.mementoDetailsAddPropertyLink, SWT.NONE);
			GridData gd = new GridData();
			gd.horizontalSpan = span + 1;
			addProperty.setLayoutData(gd);
			addProperty.addHyperlinkListener(new HyperlinkAdapter() {
				public void linkActivated(HyperlinkEvent e) {
					ACTION_ADD_MEMENTO_PROPERTY.run();
				}
			});
			toolkit.paintBordersFor(parent);
		}
		
		protected void messageUpdated(boolean hasMessage) {
			((GridData)addProperty.getLayoutData()).verticalIndent = (hasMessage ? 10 : 0);
		}
	}

	/**
	 * Viewlet page with a General tab of fixed attributes and a Preferences tab rebuilt from the
	 * preference definitions in the viewlet's configuration. It observes the model, so a committed
	 * change to the key attribute clears the viewlet's preferences and rebuilds that tab.
	 */
	class ViewletDetailsPart extends DashboardDetailsPart {

		private ConfigurationElement config;

		private ArrayList preferenceDefs;

		private CTabItem preferenceTab = null;

		private CTabFolder tabFolder;

		private StringPropertyEntry idEntry;

		public ViewletDetailsPart() {
			super();
			// The configuration is taken from the tree selection when the page is built;
			// loadConfig needs that selection to be a viewlet.
			DashboardElement selected = getCurrentElement();
			ViewletElement ve = null;
			if (selected instanceof ViewletElement)
				ve = (ViewletElement) selected;
			loadConfig(ve);
		}

		private void loadConfig(ViewletElement ve) {
			ve.loadConfig();
			config = ve.config;
			createPreferenceDefinitions();
		}

		/**
		 * Turns each preference-def child of the configuration into an attribute definition.
		 * Entries with primeable "false" are skipped, required ones get a star on the label, and
		 * the first description child becomes the tooltip. Type boolean gives a boolean combo;
		 * list gives an enum with a leading blank choice plus one per option child; anything else,
		 * including a missing type, gives a string. preferenceDefs stays null with no
		 * configuration or no children, which hides the tab.
		 */
		private void createPreferenceDefinitions() {
			preferenceDefs = null;
			if (config == null)
				return;
			List children = config.getInternalChildren();
			if (children.size() == 0)
				return;
			preferenceDefs = new ArrayList();
			for (Iterator i = children.iterator(); i.hasNext();) {
				ConfigurationElement child = (ConfigurationElement) i.next();
				if (!child.getName().equals("preference-def")) //$NON-NLS-1$
					continue;
				String primeable = (String) child.getAttributes().get(
						"primeable"); //$NON-NLS-1$
				if ("false".equalsIgnoreCase(primeable)) //$NON-NLS-1$
					continue;
				String type = (String) child.getAttributes().get("type"); //$NON-NLS-1$
				String id = (String) child.getAttributes().get("id"); //$NON-NLS-1$
				String required = (String) child.getAttributes().get(
						"required"); //$NON-NLS-1$
				String name = (String) child.getAttributes().get("name"); //$NON-NLS-1$
				if ("true".equalsIgnoreCase(required)) //$NON-NLS-1$
					name += "*"; //$NON-NLS-1$
				// The name, with its star if required, is placed into the localized label pattern.
				name = MessageFormat.format(Messages.viewletPreferenceLabel0,
						name);
				List prefChildren = child.getInternalChildren();
				String description = null;
				for (int j = 0; j < prefChildren.size(); j++) {
					ConfigurationElement descriptionEle = (ConfigurationElement) prefChildren
							.get(j);
					if (descriptionEle.getName().equals("description")) { //$NON-NLS-1$
						description = descriptionEle.getValue();
						break;
					}
				}
				DashboardAttributeDef def = null;
				if (type == null)
					type = "string"; //$NON-NLS-1$
				if (type.equals("boolean")) //$NON-NLS-1$
					def = new DashboardAttributeDef(
							DashboardAttributeDef.T_BOOLEAN, id, name,
							description);
				else if (type.equals("list")) { //$NON-NLS-1$
					// A list with no child elements is skipped. One whose only child is a
					// description still gets a definition, with just the blank choice.
					if (prefChildren.size() == 0)
						continue;
					List choices = new ArrayList();
					choices.add(new EnumChoice("", "")); //$NON-NLS-1$ //$NON-NLS-2$
					for (int j = 0; j < prefChildren.size(); j++) {
						ConfigurationElement option = (ConfigurationElement) prefChildren
								.get(j);
						if (option.getName().equals("option")) //$NON-NLS-1$
							choices
									.add(new EnumChoice((String) option
											.getAttributes().get(
													"name"), //$NON-NLS-1$
											(String) option.getAttributes()
													.get("id"))); //$NON-NLS-1$
					}
					def = new DashboardAttributeDef(
							DashboardAttributeDef.T_ENUM, id, name, description,
							(EnumChoice[]) choices
									.toArray(new EnumChoice[choices.size()]));
				} else {
					def = new DashboardAttributeDef(
							DashboardAttributeDef.T_STRING, id, name,
							description);
				}
				preferenceDefs.add(def);
			}
		}

		public void createContents(Composite parent) {
			FormToolkit toolkit = getManagedForm().getToolkit();
			GridLayout layout = new GridLayout();
			layout.marginTop = getDescriptionHeight();
			parent.setLayout(layout);
			
			// A span of 0 makes the message cover one column, matching the one-column grid that
			// also holds the tab folder.
			addMessage(parent, toolkit, 0, layout);
			
			tabFolder = new CTabFolder(parent, SWT.FLAT | SWT.TOP);
			toolkit.adapt(tabFolder, true, true);
			GridData gd = new GridData(GridData.FILL_BOTH);
			tabFolder.setLayoutData(gd);
			toolkit.getColors().initializeSectionToolBarColors();
			Color selectedColor = toolkit.getColors().getColor(
					IFormColors.TB_BG);
			tabFolder.setSelectionBackground(new Color[] { selectedColor,
					toolkit.getColors().getBackground() }, new int[] { 100 },
					true);
			addGeneralTab(toolkit);
			updatePreferenceTab(toolkit);
			tabFolder.setSelection(0);
			// Reacts only to change events that carry an attribute object, which
			// PropertyEntry.commit produces, and only for the key attribute. The preferences are
			// cleared before reloading so settings of the old viewlet do not carry over to the new
			// one.
			model.addObserver(new Observer() {
				public void update(Observable o, Object arg) {
					if (arg instanceof DashboardModelChangedEvent) {
						DashboardModelChangedEvent event = (DashboardModelChangedEvent) arg;
						if (event.type == DashboardModelChangedEvent.CHANGED
								&& event.property instanceof DashboardAttribute
								&& event.element instanceof ViewletElement) {
							DashboardAttribute attribute = (DashboardAttribute) event.property;
							ViewletElement element = (ViewletElement) event.element;
							if (attribute.def.name.equals(element.isEntry() ? ViewletElementDef.VIEWLET_ID
									: ViewletElementDef.ID)) {
								element.preferences = new Hashtable();
								loadConfig(element);
								updatePreferenceTab(toolkit);
							}
						}
					}
				}
			});
			toolkit.paintBordersFor(parent);
		}

		/**
		 * Three columns: the label column plus a span of 2, so the id row has room for its text
		 * and browse button.
		 */
		private void addGeneralTab(final FormToolkit toolkit) {
			final Composite page = (Composite) createSubPage(toolkit,
					Messages.viewletDetailsGeneralTab).getControl();
			GridLayout layout = new GridLayout();
			page.setLayout(layout);
			int span = 2;
			layout.numColumns = span + 1;
			createGeneralViewletEntries(toolkit, page, span);
		}
		
		/**
		 * The id entry always has a browse button and commits on every keystroke; in the entries
		 * editor, id and title edits also refresh the tree so labels follow them. The browse
		 * handler writes the chosen id into the text, which then commits through its modify
		 * listener and fires the observer that rebuilds the Preferences tab.
		 */
		protected void createGeneralViewletEntries(final FormToolkit toolkit,
				final Composite parent, int span) {
			    idEntry = (StringPropertyEntry) createElementEntry(toolkit,
					parent, isTemplate() ? ViewletElementDef.ATT_ID : ViewletElementDef.ATT_VIEWLET_ID, span,
					true, true, !isTemplate());
			createElementEntry(toolkit, parent, ViewletElementDef.ATT_TITLE, span,
					true, false, !isTemplate());
			createElementEntry(toolkit, parent, ViewletElementDef.ATT_ICON, span);
			addViewletDetailsFields(ViewletDetailsPart.this, toolkit, parent,
					span);
			createElementEntry(toolkit, parent, ViewletElementDef.ATT_TRIM, span);
			createElementEntry(toolkit, parent, ViewletElementDef.ATT_BACKGROUND,
					span);
			addViewletDetailsLinks(ViewletDetailsPart.this, toolkit, parent,
					span);
			idEntry.browse
					.setEnabled(extensionData != null);
			idEntry.browse.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (extensionData != null) {
						// Built once, listing only viewlet elements from the viewlets extension
						// data that have a non-empty title and id.
						if (viewletChooser == null) {
							viewletChooser = new ElementListSelectionDialog(
									parent.getShell(),
									new ViewletChooserLabelProvider());
							viewletChooser.setBlockOnOpen(true);
							viewletChooser.setMultipleSelection(false);
							viewletChooser.setAllowDuplicates(false);
							viewletChooser
									.setMessage(Messages.viewletChooserMessage);
							viewletChooser
									.setImage(
										DashboardImages.getImage(DashboardImages.DESC_VIEWLET_CHOOSER));
							viewletChooser
									.setTitle(Messages.viewletChooserTitle);
							ArrayList items = new ArrayList();
							List elements = extensionData
									.getConfigurationElements("com.ibm.team.dashboard.common.viewlets"); //$NON-NLS-1$
							for (Iterator i = elements.iterator(); i.hasNext();) {
								ConfigurationElement element = (ConfigurationElement) i
										.next();
								if (!element.getName().equals("viewlet")) { //$NON-NLS-1$
									continue;
								}
								String title = (String) element.getAttributes()
										.get("title"); //$NON-NLS-1$
								String id = (String) element.getAttributes()
										.get("id"); //$NON-NLS-1$
								if (title != null && title.length() > 0
										&& id != null && id.length() > 0) {
									items.add(element);
								}
							}
							viewletChooser.setElements(items.toArray());
						}
						int status = viewletChooser.open();
						if (status == IDialogConstants.OK_ID) {
							ConfigurationElement result = (ConfigurationElement) viewletChooser
									.getFirstResult();
							if (result != null)
								idEntry.text
								.setText((String) result
										.getAttributes()
										.get("id")); //$NON-NLS-1$
						}
					}
				}
			});
		}

		/**
		 * Entries are collected first and removed afterwards, so the list is not changed while it
		 * is being iterated.
		 */
		private void removePreferenceEntries() {
			List toRemove = new ArrayList();
			for (Iterator i = entries.iterator(); i.hasNext();) {
				PropertyEntry entry = (PropertyEntry) i.next();
				if (entry.preference) {
					toRemove.add(entry);
				}
			}
			for (Iterator i = toRemove.iterator(); i.hasNext();) {
				entries.remove(i.next());
			}
		}

		/**
		 * Disposes the old tab contents and removes their entries. With no definitions it drops
		 * the tab; otherwise it creates the tab or gives the existing one a new composite, then
		 * adds one entry per definition, bound to the selected viewlet.
		 */
		private void updatePreferenceTab(FormToolkit toolkit) {
			if (preferenceTab != null) {
				if (preferenceTab.getControl() != null)
					preferenceTab.getControl().dispose();
				removePreferenceEntries();
			}
			if (preferenceDefs == null || preferenceDefs.size() == 0) {
				if (preferenceTab != null) {
					preferenceTab.dispose();
					preferenceTab = null;
				}
				return;
			}
			if (preferenceTab == null) {
				preferenceTab = createSubPage(toolkit,
						Messages.viewletDetailsPrefsTab);
			} else {
				Composite newPage = toolkit.createComposite(tabFolder);
				toolkit.paintBordersFor(newPage);
				preferenceTab.setControl(newPage);
			}
			Composite page = (Composite) preferenceTab.getControl();
			GridLayout layout = new GridLayout();
			page.setLayout(layout);
			int span = 1;
			layout.numColumns = span + 1;
			for (int i = 0; i < preferenceDefs.size(); i++) {
				DashboardAttributeDef pdef = (DashboardAttributeDef) preferenceDefs
						.get(i);
				PropertyEntry entry = createElementEntry(toolkit, page, pdef,
						span);
				// Marked as a preference after creation, so the setElement call below reads from
				// the viewlet's preference table.
				entry.preference = true;
				DashboardElement el = getCurrentElement();
				if (el instanceof ViewletElement)
					entry.setElement((ViewletElement) el);
			}
		}

		private CTabItem createSubPage(FormToolkit toolkit, String name) {
			Composite page = toolkit.createComposite(tabFolder);
			CTabItem tab = new CTabItem(tabFolder, SWT.NONE);
			tab.setText(name);
			tab.setControl(page);
			toolkit.paintBordersFor(page);
			return tab;
		}

		public void selectionChanged(IFormPart part, ISelection selection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			DashboardElement el = null;
			if (ssel.size() == 1) {
				el = (DashboardElement) ssel.getFirstElement();
			}
			// The Preferences tab is rebuilt before super runs, so super binds the new preference
			// entries to the selection.
			if (el instanceof ViewletElement) {
				updateUI((ViewletElement) el);
			}
			super.selectionChanged(part, selection);
		}

		public void extensionDataLoaded() {
			DashboardElement el = getCurrentElement();
			if (el instanceof ViewletElement) {
				updateUI((ViewletElement) el);
			}
		}

		/**
		 * Redraw is paused and the first tab selected while the Preferences tab is rebuilt, then
		 * the earlier tab index is selected again.
		 */
		private void updateUI(ViewletElement el) {
			if (idEntry != null) {
				idEntry
						.browse
						.setEnabled(extensionData != null);
			}
			int currentTab = tabFolder.getSelectionIndex();
			getManagedForm().getForm().setRedraw(false);
			tabFolder.setSelection(0);
			loadConfig(el);
			updatePreferenceTab(getManagedForm().getToolkit());
			tabFolder.setSelection(currentTab);
			getManagedForm().getForm().setRedraw(true);
		}
		
		protected void messageUpdated(boolean hasMessage) {
			((GridData)tabFolder.getLayoutData()).verticalIndent = (hasMessage ? 10 : 0);
		}
	}

	/**
	 * Returns null unless exactly one node is selected in the tree.
	 */
	public DashboardElement getCurrentElement() {
		IStructuredSelection ssel = (IStructuredSelection) getTreeViewer()
				.getSelection();
		DashboardElement el = null;
		if (ssel.size() == 1) {
			el = (DashboardElement) ssel.getFirstElement();
		}
		return el;
	}

	public void dispose() {
		// Disposes the managed form built in createControl; the null check lets a second call do
		// nothing.
		if (mform != null) {
			mform.dispose();
			mform = null;
		}
	}

	public boolean needsApplyAndRevertButtons() {
		// Asks for no separate Apply and Revert buttons for this aspect.
		return false;
	}

	/**
	 * Commits the visible page first, so edits still in widgets reach the model before it is
	 * written. Always returns true.
	 */
	protected boolean saveState(IMemento memento) {
		IDetailsPage currentPage = block.getCurrentPage();
		if (currentPage != null)
			block.getCurrentPage().commit(true);
		model.save(memento);
		return true;
	}

	/**
	 * Reloads the model from the aspect's configuration element and refreshes the form parts so
	 * the widgets show the reloaded values.
	 */
	public void revert() {
		model.init(getAspect().getConfigurationElement());
		mform.refresh();
	}

	/**
	 * Returns false here. A subclass that returns true makes new viewlets templates rather than
	 * entries, changes the add-viewlet label and id field, and turns on license messages.
	 */
	protected boolean isTemplate() {
		return false;
	}
}
