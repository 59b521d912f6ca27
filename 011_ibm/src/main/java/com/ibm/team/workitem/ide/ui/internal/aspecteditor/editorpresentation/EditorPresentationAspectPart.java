/*
 * Builds the form part that edits one editor presentation's tree of tabs, sections and
 * presentation descriptors. The tree can be changed through buttons, a context menu, Ctrl+Alt
 * arrow keys and drag and drop. All structure lives in a caller-owned map from element id to child
 * list (editor presentation id to tabs, tab id to sections, section id to presentations); adds,
 * moves, duplicates and removals edit those lists in place, then mark the tracker dirty and
 * refresh the viewer. Two caches count how many tabs hold each section and how many editor
 * presentations hold each tab; a count above one makes the item shared, and editing inside shared
 * content first opens a dialog that either unlocks it or duplicates it under new ids. Parent
 * lookups use maps that the content provider fills as the tree asks for children, and
 * setRequiredListsAndMaps must run before setInput because the providers read what it installs.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.AttributeTypePresentationIdBindingManager;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IDirtyStateTracker;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.AddCustomAttributeWizard;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.IProcessConfigurationDataProvider;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorLabels;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorTabs;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.KindAttributeDescriptor;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationsManager;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Has no save step of its own: it edits the supplied collections and descriptors directly, and its
 * owner learns of changes only through the dirty tracker.
 */
public class EditorPresentationAspectPart extends TeamFormPart {

    /**
     * Theme colour key that getCellForeground uses for rows inside shared content that the user
     * has unlocked.
     */
    private static final String SHAREDUNLOCKED_COLOR = "com.ibm.team.workitem.ide.ui.SHAREDUNLOCKED"; //$NON-NLS-1$

    /**
     * Child lists by parent element id: the editor presentation id maps to its tabs, a tab id to
     * its sections, and a section id to its presentation descriptors. The map and its lists are
     * the caller's own objects from setRequiredListsAndMaps, so every list edit here changes the
     * caller's model.
     */
    private Map<String, List<AbstractPresentationDescriptor>> fPresentationsMap;
    /**
     * Section id to the set of tabs that list the section; two or more tabs make the section
     * shared (see isAShared). initializeDependencyCache rebuilds it, and adds, duplicates and
     * removals keep it current.
     */
    private Map<String, Set<TabDescriptor>> fSectionDependencyCache = new HashMap<String, Set<TabDescriptor>>();
    /**
     * Tab id to the ids of the editor presentations whose tab lists contain it; more than one id
     * marks the tab as shared across editors.
     */
    private Map<String, Set<String>> fEditorDependencyCache = new HashMap<String, Set<String>>();
    /**
     * Holds section ids whose presentations may be edited although the section is shared:
     * unlockASharing adds a section's own id, and isInUnlocked looks up a presentation's parent
     * section id here.
     */
    private Set<String> fUnlockedPresentations = new HashSet<String>();
    /**
     * Holds tab ids whose sections may be edited although the tab is shared; unlockASharing adds a
     * tab's id and unlockInSharing adds a section's parent tab id.
     */
    private Set<String> fUnlockedSections = new HashSet<String>();
    private TreeViewer fPresentationViewer;
    protected EditorPresentation fEPresentation;
    private IDirtyStateTracker fTracker;
    /**
     * Section to the tab it was last listed under, written by the content provider each time it
     * computes a tab's children. A section shown under several tabs keeps whichever tab was
     * computed last, and a section whose tabs were never queried has no entry.
     */
    protected Map<SectionDescriptor, TabDescriptor> fSectionParents = new HashMap<SectionDescriptor, TabDescriptor>();
    /**
     * Presentation to its section, filled the same way as fSectionParents from the section
     * children that the content provider computes.
     */
    private Map<PresentationDescriptor, SectionDescriptor> fPresentationParents = new HashMap<PresentationDescriptor, SectionDescriptor>();

    /**
     * Returns null until the viewer has asked for the children of a tab that lists this section.
     */
    final TabDescriptor getParentTabDescriptor(SectionDescriptor descriptor) {
        return fSectionParents.get(descriptor);
    }

    private SectionDescriptor getParentSectionDescriptor(PresentationDescriptor descriptor) {
        return fPresentationParents.get(descriptor);
    }

    /**
     * Tabs and any other type have no recorded parent and give null; getSiblingEntries treats null
     * as "use the editor presentation's top-level tab list".
     */
    private AbstractPresentationDescriptor getParentDescriptor(AbstractPresentationDescriptor childDescriptor) {
        if (childDescriptor instanceof SectionDescriptor) {
            return getParentTabDescriptor((SectionDescriptor) childDescriptor);
        }

        if (childDescriptor instanceof PresentationDescriptor) {
            return getParentSectionDescriptor((PresentationDescriptor) childDescriptor);
        }

        return null;
    }

    /**
     * Creates and stores an empty set on first request. Callers may therefore add to the returned
     * set directly, and the result is never null.
     */
    private Set<String> getContainingEditorPresentationIds(TabDescriptor tabDescriptor) {
        String tabDescriptorId = tabDescriptor.getElementId();
        Set<String> editorIds = fEditorDependencyCache.get(tabDescriptorId);

        if (editorIds == null) {
            editorIds = new HashSet<String>();
            fEditorDependencyCache.put(tabDescriptorId, editorIds);
        }

        return editorIds;
    }

    /**
     * Same lazy pattern as getContainingEditorPresentationIds. The key is the section's element
     * id, so equal ids share one set even across distinct descriptor objects.
     */
    private Set<TabDescriptor> getContainingTabDescriptors(SectionDescriptor sectionDescriptor) {
        String sectionDescriptorId = sectionDescriptor.getElementId();
        Set<TabDescriptor> containingTabs = fSectionDependencyCache.get(sectionDescriptorId);

        if (containingTabs == null) {
            containingTabs = new HashSet<TabDescriptor>();
            fSectionDependencyCache.put(sectionDescriptorId, containingTabs);
        }

        return containingTabs;
    }

    /**
     * Placed first in each combo of the dialogs below, and compared with the selected text to mean
     * that nothing is chosen.
     */
    static final String NONE = Messages.EditorPresentationAspectPart_NONE;
    /**
     * KEY_LABEL and VALUE_LABEL serve three roles: the properties table's column titles, the cell
     * modifier's property names, and the placeholder pair that the "+" button inserts.
     */
    private static final String KEY_LABEL = Messages.EditorPresentationAspectPart_KEY_LABEL;
    private static final String VALUE_LABEL = Messages.EditorPresentationAspectPart_VALUE_LABEL;

    /**
     * Passed to the dialogs this part opens, and released in dispose.
     */
    ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    /**
     * Attributes offered in presentation dialogs. setRequiredListsAndMaps filters them,
     * openAddAttributeDialog extends them, and findAttribute searches them.
     */
    private List<EditorPresentation.Attribute> fAttributes;
    /**
     * Known section and tab ids, shared with the caller. Id dialogs check new ids against them,
     * and adds and duplicates append to them.
     */
    private List<String> fSectionIds;
    private List<String> fTabIds;
    /**
     * Tab id to layout id. The layout value internalHeader is what makes a tab the header tab, and
     * the layout also decides which slots the section dialog offers.
     */
    private Map<String, String> fTabLayouts;
    private Button fAddTab;
    private List<String> fEditorIds;
    /**
     * fShowIds is set from code around dialogs, and fIdToggle follows the Show IDs check box;
     * labels include ids while either is true.
     */
    private boolean fShowIds;
    private boolean fIdToggle;
    private Button fIdToobleButton;
    private Button fAddHeader;
    private IProcessConfigurationDataProvider fProcessProvider;
    /**
     * Operation last reported by dragOperationChanged. dragOver copies it into event.detail for
     * accepted targets, and a drop that runs to its end resets it to move.
     */
    private int fEventDetail = DND.DROP_MOVE;

    /**
     * Only stores the collaborators. createContent builds the widgets later, and
     * setRequiredListsAndMaps supplies the model.
     */
    protected EditorPresentationAspectPart(IDirtyStateTracker tracker, IProcessConfigurationDataProvider processProvider) {
        fTracker = tracker;
        fProcessProvider = processProvider;
    }

    private void setDirty() {
        fTracker.setDirty();
    }

    private boolean isDirty() {
        return fTracker.isDirty();
    }

    public Map<String, Set<String>> getEditorDependencyCache() {
        return fEditorDependencyCache;
    }

    public Map<String, Set<TabDescriptor>> getSectionDependencyCache() {
        return fSectionDependencyCache;
    }

    public Map<String, List<AbstractPresentationDescriptor>> getPresentationsMap() {
        return fPresentationsMap;
    }

    /**
     * Lays out a two-column grid: the tree fills the left cell and a button column sits on the
     * right. Drag and drop, mouse listeners and key listeners are added after createViewer because
     * they attach to the tree viewer it creates.
     */
    public void createContent(final Composite parent) {
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        parent.setLayout(layout);

        final FormToolkit toolkit = getSite().getToolkit();
        final Composite viewer = toolkit.createComposite(parent, SWT.NONE);
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        viewer.setLayoutData(data);

        final Composite buttonBar = toolkit.createComposite(parent, SWT.NONE);
        final GridData data2 = new GridData(SWT.LEFT, SWT.BEGINNING, false, false);
        buttonBar.setLayoutData(data2);

        createViewer(viewer, buttonBar);
        addDragAndDropSupport();
        addMouseListenerSupport();
        addKeyListenerSupport();
    }

    /**
     * Maps the two oldpresentation kind ids to their current counterparts. Any other value,
     * including null, comes back unchanged.
     */
    protected static String getNonOldKind(String kind) {
        String result = kind;
        if ("com.ibm.team.workitem.kind.internal.description.oldpresentation".equals(kind)) { //$NON-NLS-1$
            result = "com.ibm.team.workitem.kind.internal.description"; //$NON-NLS-1$
        } else if ("com.ibm.team.workitem.kind.html.oldpresentation".equals(kind)) { //$NON-NLS-1$
            result = "com.ibm.team.workitem.kind.html"; //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Checks a presentation's kind against its attribute and returns OK, an INFO note, a WARNING
     * or an ERROR. With both set, the attribute type must match a type the kind supports. With
     * only an attribute, the type's default kind is reported, or the possible kinds when it has
     * none. With only a kind, an error is raised when the kind needs an attribute. Both null give
     * OK.
     */
    static IStatus isValid(String kind, EditorPresentation.Attribute attribute) {
        if (kind != null && attribute != null) {
            // Normalises the kind first, so an old kind is checked against the type list of its
            // current counterpart.
            List<KindAttributeDescriptor> supportedTypeDesc = PresentationsManager.getAttributeTypes(getNonOldKind(kind));
            if (!supportedTypeDesc.isEmpty()) {
                boolean supported = false;
                boolean deprecated = false;
                // Each matching descriptor overwrites deprecated, so the last match in list order
                // decides. Matches [deprecated A, current B] end as not deprecated, while [current
                // B, deprecated A] end as deprecated.
                for (KindAttributeDescriptor desc : supportedTypeDesc) {
                    if (PresentationsManager.isValidForAttribute(desc.getAttributeType(), attribute.getAttributeType())) {
                        supported = true;
                        deprecated = desc.isDeprecated();
                    }
                }
                if (!supported || deprecated) {
                    String attributeTypeNames = getSupportedTypeNames(supportedTypeDesc);
                    String name = PresentationsManager.getDisplayName(kind);
                    String message = NLS.bind(Messages.EditorPresentationAspectPart_KIND_DOES_NOT_SUPPORT_ATTRIBUTE, name, new Object[] { attribute.getDisplayName(), attribute.getAttributeType(), attributeTypeNames });
                    // An unsupported type is an ERROR; a type supported only through a deprecated
                    // entry is a WARNING.
                    return new Status(!supported ? IStatus.ERROR : IStatus.WARNING, "com.ibm.team.workitem.ide.ui", message); //$NON-NLS-1$
                }
            }
            // Reached when the type check passes or the kind lists no types. This call uses the
            // kind as given, not its normalised form.
            if (!PresentationsManager.needsAttribute(kind)) {
                String name = PresentationsManager.getDisplayName(kind);
                return new Status(IStatus.INFO, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                    NLS.bind(Messages.EditorPresentationAspectPart_KIND_DOES_NOT_NEED_ATTRIBUTE, name, new Object[] {}));
            }
        }
        // Attribute without a kind: if the attribute type has a bound default presentation, the
        // result is an INFO status naming it.
        if (kind == null && attribute != null) {
            String aKind = AttributeTypePresentationIdBindingManager.getAttributeTypePresentationId(attribute.getAttributeType());
            if (aKind != null) {
                String name = PresentationsManager.getDisplayName(aKind);
                return new Status(IStatus.INFO, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                    NLS.bind(Messages.EditorPresentationAspectPart_ATTRIBUTE_USES_DEFAULT_KIND, attribute.getDisplayName(), new Object[] { name }));
            }
            Map<String, KindAttributeDescriptor> possibleKinds = PresentationsManager.getPossibleKinds(attribute.getAttributeType());
            String kindNames = ""; //$NON-NLS-1$
            // Joins presentation names through the list message: the first name stands alone and
            // each later one is bound onto the text built so far. With no possible kinds the error
            // message gets an empty list.
            for (KindAttributeDescriptor k : possibleKinds.values()) {
                if (!kindNames.equals("")) //$NON-NLS-1$
                {
                    kindNames = NLS.bind(Messages.EditorPresentationAspectPart_LIST_POSSIBLE_KINDS, kindNames, new Object[] { k.getPresentationName() });
                } else {
                    kindNames = k.getPresentationName();
                }
            }
            String message = NLS.bind(Messages.EditorPresentationAspectPart_ATTRIBUTE_NO_DEFAULT_KIND, attribute.getDisplayName(), new Object[] { kindNames });
            return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", message); //$NON-NLS-1$
        }
        // A kind without an attribute is an error only when the kind needs one; otherwise the
        // method falls through to OK.
        if (kind != null && attribute == null && PresentationsManager.needsAttribute(kind)) {// check if kind needs attribute because, if it does, we warn the user of that fact
            String name = PresentationsManager.getDisplayName(kind);
            List<KindAttributeDescriptor> supportedTypeDesc = PresentationsManager.getAttributeTypes(kind);
            String attributeTypeNames = getSupportedTypeNames(supportedTypeDesc);
            String message = NLS.bind(Messages.EditorPresentationAspectPart_KIND_NEEDS_ATTRIBUTE_OF_TYPE, name, new Object[] { attributeTypeNames });
            return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", message); //$NON-NLS-1$
        }
        return Status.OK_STATUS;
    }

    /**
     * Joins the non-deprecated attribute types with the list message, as isValid does for kind
     * names. An empty list, or one with only deprecated entries, gives an empty string.
     */
    private static String getSupportedTypeNames(Collection<KindAttributeDescriptor> supportedTypeDesc) {
        String attributeTypeNames = ""; //$NON-NLS-1$
        for (KindAttributeDescriptor desc : supportedTypeDesc) {
            if (!desc.isDeprecated()) {
                if (!attributeTypeNames.equals("")) //$NON-NLS-1$
                {
                    attributeTypeNames = NLS.bind(Messages.EditorPresentationAspectPart_LIST_ATTRIBUTE_NAMES, attributeTypeNames, new Object[] { desc.getAttributeType() });
                } else {
                    attributeTypeNames = desc.getAttributeType();
                }
            }
        }
        return attributeTypeNames;
    }

    /**
     * Does nothing before createViewer has built the viewer; otherwise selects the given path and
     * reveals it.
     */
    public void select(TreeSelection selection) {
        if (fPresentationViewer != null) {
            fPresentationViewer.setSelection(selection, true);
        }
    }

    /**
     * Builds the tree and its label and content providers, then the tooltips, the button column,
     * the selection and double-click handlers and the context menu. Buttons start disabled; the
     * selection listener and updateEnablement switch them on.
     */
    private void createViewer(final Composite viewer, Composite buttonBar) {
        final FormToolkit toolkit = getSite().getToolkit();

        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        viewer.setLayout(layout);

        final Tree t = new Tree(viewer, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);

        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Six rows minimum and twelve rows preferred, measured in the tree's own item height.
        data.minimumHeight = (t.getItemHeight() * 6);
        data.heightHint = t.getItemHeight() * 12;
        t.setLayoutData(data);
        // Gives screen readers a name for the tree control itself; child items keep their default
        // names.
        t.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                if (e.childID == ACC.CHILDID_SELF) {
                    e.result = Messages.EditorPresentationAspectEditor_EDITOR_PRESENTATION;
                }
            }
        });
        fPresentationViewer = new TreeViewer(t);
        // Builds each row's text by descriptor type. Shared items get a count suffix, and the
        // element id is appended while ids are shown.
        fPresentationViewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                if (element instanceof TabDescriptor) {
                    TabDescriptor tab = (TabDescriptor) element;
                    String name = tab.getElementId();
                    // The header tab shows a fixed label instead of its generated id.
                    if (isHeaderTab(tab)) {
                        name = Messages.EditorPresentationAspectPart_HEADER_TAB;
                    }
                    String result = NLS.bind(Messages.EditorPresentationAspectPart_TAB_LABEL, name);
                    if (tab.getTitle() != null) {
                        result = NLS.bind(Messages.EditorPresentationAspectPart_TAB_LABEL_WITH_TITLE, name, new Object[] { tab.getTitle() });
                    }
                    Set<String> editorIds = getContainingEditorPresentationIds(tab);
                    // A tab used by three editor presentations gets the suffix " [3x]"; a tab used
                    // by one gets none.
                    if (editorIds != null && editorIds.size() > 1) {
                        result = result + " [" + editorIds.size() + "x]";
                    }


                    // The id suffix comes after the sharing count for tabs, but before it for
                    // sections.
                    if (showIds()) {
                        result += " [" + tab.getElementId() + "]";
                    }
                    return result;
                }
                if (element instanceof SectionDescriptor) {
                    SectionDescriptor section = (SectionDescriptor) element;
                    String title = Messages.EditorPresentationAspectPart_NO_TITLE;
                    if (section.getTitle() != null && section.getTitle().length() > 0) {
                        title = NLS.bind(Messages.EditorPresentationAspectPart_TITLE_NAME, section.getTitle());
                    }
                    String slot = Messages.EditorPresentationAspectPart_NO_SLOT;
                    if (section.getSlot() != null && section.getSlot().length() > 0) {
                        slot = NLS.bind(Messages.EditorPresentationAspectPart_SLOT_NAME, section.getSlot());
                    }
                    String info = NLS.bind(Messages.EditorPresentationAspectPart_SECTION_LABEL, title, slot);
                    if (showIds()) {
                        info += " [" + section.getElementId() + "]";
                    }
                    // A section listed in two tabs gets " [2x]", counted from the section cache
                    // just as tabs are counted from the editor cache.
                    Set<TabDescriptor> tabIds = getContainingTabDescriptors(section);
                    if (tabIds != null && tabIds.size() > 1) {
                        info = info + " [" + tabIds.size() + "x]";
                    }
                    return info;
                }
                if (element instanceof PresentationDescriptor) {
                    PresentationDescriptor desc = (PresentationDescriptor) element;
                    // The row label prefers the descriptor's own label, then the display name of
                    // its attribute, then a message built from the presentation id.
                    EditorPresentation.Attribute att = findAttribute(desc);
                    String label = NLS.bind(Messages.EditorPresentationAspectPart_PRESENTATION_LABEL, desc.getId());
                    if (desc.getLabel() != null) {
                        label = desc.getLabel();
                    } else if (att != null) {
                        label = NLS.bind(Messages.EditorPresentationAspectPart_PRESENTATION_ATTRIBUTE_LABEL, att.getDisplayName());
                    }
                    String kind = Messages.EditorPresentationAspectPart_NO_KIND;
                    if (desc.getKind() != null) {
                        kind = PresentationsManager.getDisplayName(desc.getKind());
                    }
                    String result = NLS.bind(Messages.EditorPresentationAspectPart_PRESENTATION_INFO, label, kind);
                    if (showIds()) {
                        result += " [" + desc.getId() + "]";
                    }
                    // Any status other than OK, INFO included, puts a warning prefix in front of
                    // the row text.
                    IStatus status = isValid(desc.getKind(), att);
                    if (!status.isOK()) {
                        String warn = NLS.bind(Messages.EditorPresentationAspectPart_WARNING_MESSAGE, status.getMessage());
                        return warn + " " + result;
                    }
                    return result;
                }
                return ""; //$NON-NLS-1$
            }
        });
        // Derives children by filtering the parent's map list by type, so entries of any other
        // type in that list are skipped.
        fPresentationViewer.setContentProvider(new ITreeContentProvider() {
            public Object[] getChildren(Object parentElement) {
                if (parentElement instanceof TabDescriptor) {
                    TabDescriptor desc = (TabDescriptor) parentElement;
                    List<SectionDescriptor> children = new ArrayList<SectionDescriptor>();
                    List<AbstractPresentationDescriptor> list = fPresentationsMap.get(desc.getElementId());
                    if (list != null) {
                        for (AbstractPresentationDescriptor d : list) {
                            if (d instanceof SectionDescriptor) {
                                children.add((SectionDescriptor) d);
                                // Recording the parent here is what makes getParentTabDescriptor
                                // work: a section can only be looked up after some tab that lists
                                // it has had its children computed.
                                fSectionParents.put((SectionDescriptor) d, desc);
                            }
                        }
                    }
                    return children.toArray();
                }
                if (parentElement instanceof SectionDescriptor) {
                    SectionDescriptor desc = (SectionDescriptor) parentElement;
                    List<PresentationDescriptor> children = new ArrayList<PresentationDescriptor>();
                    List<AbstractPresentationDescriptor> list = fPresentationsMap.get(desc.getElementId());
                    if (list != null) {
                        for (AbstractPresentationDescriptor d : list) {
                            if (d instanceof PresentationDescriptor) {
                                children.add((PresentationDescriptor) d);
                                // Same parent bookkeeping for presentations under a section, used
                                // by getParentSectionDescriptor.
                                fPresentationParents.put((PresentationDescriptor) d, desc);
                            }
                        }
                    }
                    return children.toArray();
                }
                return new Object[0];
            }

            // The viewer gets no parents from here. Code in this class looks parents up in
            // fSectionParents and fPresentationParents instead.
            public Object getParent(Object element) {
                return null;
            }

            // Computes the full child list, which also records the parents of those children as a
            // side effect.
            public boolean hasChildren(Object element) {
                if (getChildren(element).length > 0) {
                    return true;
                }
                return false;

            }

            // Ignores the input argument and reads the tabs of fEPresentation from the map, so it
            // relies on setInput having stored the editor presentation first.
            public Object[] getElements(Object inputElement) {
                List<TabDescriptor> elements = new ArrayList<TabDescriptor>();
                List<AbstractPresentationDescriptor> list = fPresentationsMap.get(fEPresentation.getIdentifier());
                if (list != null) {
                    for (AbstractPresentationDescriptor d : list) {
                        if (d instanceof TabDescriptor) {
                            elements.add((TabDescriptor) d);
                        }
                    }
                }
                // With no tabs at all, focus moves to the Add Header button. asyncExec defers this
                // until the current viewer update has finished.
                if (elements.size() == 0) {
                    Display.getDefault().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            fAddHeader.setFocus();
                        }
                    });
                }
                return elements.toArray();
            }

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }
        });

        // Tooltips appear only over presentation rows and only for ERROR or WARNING statuses; INFO
        // notes show only as the row's warning prefix.
        new TooltipSupport(fPresentationViewer.getControl(), false, false) {
            @Override
            protected Object mapElement(int x, int y) {
                TreeItem item = fPresentationViewer.getTree().getItem(new Point(x, y));
                if (item != null) {
                    Object data = item.getData();
                    if (data instanceof PresentationDescriptor) {
                        return data;
                    }
                }
                return null;
            }

            @Override
            protected String getMarkup(Object element, boolean isFocus) {
                if (element instanceof PresentationDescriptor) {
                    IStatus status = isValid(((PresentationDescriptor) element).getKind(), findAttribute((PresentationDescriptor) element));
                    if (status.getSeverity() == IStatus.ERROR || status.getSeverity() == IStatus.WARNING) { // if kind does not need attribute and no attribute selected then don't produce tooltip
                        return status.getMessage();
                    }
                }
                return null;
            }
        };
        layout = new GridLayout();
        buttonBar.setLayout(layout);

        // Edit is enabled only for a single selection that is not the header tab; the selection
        // listener below applies this rule.
        Button editEntry = toolkit.createButton(buttonBar, Messages.EditorPresentationAspectPart_EDIT, SWT.FLAT);
        editEntry.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        editEntry.setEnabled(false);
        editEntry.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                editEntry();
            }
        });
        // Fillers add vertical gaps between groups of buttons.
        AspectEditorUtil.createFiller(buttonBar, toolkit, 0);

        Button addPresentation = toolkit.createButton(buttonBar, Messages.EditorPresentationAspectPart_ADD_PRESENTATION, SWT.FLAT);
        addPresentation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        addPresentation.setEnabled(false);
        addPresentation.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addPresentation();
            }
        });

        Button addSection = toolkit.createButton(buttonBar, Messages.EditorPresentationAspectPart_ADD_SECTION, SWT.FLAT);
        addSection.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        addSection.setEnabled(false);
        addSection.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addSection();
            }
        });
        // Add Tab depends only on whether an editor presentation is loaded; updateEnablement sets
        // it.
        fAddTab = toolkit.createButton(buttonBar, Messages.EditorPresentationAspectPart_ADD_TAB, SWT.FLAT);
        fAddTab.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        fAddTab.setEnabled(false);
        fAddTab.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addTab();
            }
        });
        // Add Header is enabled only while the current editor presentation has no header tab.
        // addHeader disables it and removeDescriptor enables it again.
        fAddHeader = toolkit.createButton(buttonBar, Messages.EditorPresentationAspectPart_ADD_HEADER, SWT.FLAT);
        fAddHeader.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        enableSetHeaderButton(false);
        fAddHeader.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addHeader();
            }
        });

        AspectEditorUtil.createFiller(buttonBar, toolkit, 0);

        Button duplicateEntry = toolkit.createButton(buttonBar, Messages.EditorPresentationAspectPart_DUPLICATE, SWT.FLAT);
        duplicateEntry.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        duplicateEntry.setEnabled(false);
        duplicateEntry.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                duplicateEntry(false);
            }
        });
        final Button removeEntry = toolkit.createButton(buttonBar, Messages.EditorPresentationAspectPart_REMOVE, SWT.FLAT);
        removeEntry.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        removeEntry.setEnabled(false);
        removeEntry.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                removeEntry();
            }
        });

        AspectEditorUtil.createFiller(buttonBar, toolkit, 6);

        final Button moveUpButton = toolkit.createButton(buttonBar, Messages.EditorPresentationAspectPart_MOVE_UP, SWT.FLAT);
        moveUpButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        moveUpButton.setEnabled(false);

        final Button moveDownButton = toolkit.createButton(buttonBar, Messages.EditorPresentationAspectPart_MOVE_DOWN, SWT.FLAT);
        moveDownButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        moveDownButton.setEnabled(false);

        // Both move handlers act only when the first selected element is a descriptor. Afterwards
        // they recompute both buttons, because the item's new position changes what is possible.
        moveUpButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (fPresentationViewer.getSelection() instanceof IStructuredSelection) {
                    Object o = ((IStructuredSelection) fPresentationViewer.getSelection()).getFirstElement();
                    if (o instanceof AbstractPresentationDescriptor) {
                        moveSelectedItemsUpOrDownOne(true);
                        setDirty();
                        updateMoveButtons(moveUpButton, moveDownButton);
                    }
                }
            }
        });

        moveDownButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (fPresentationViewer.getSelection() instanceof IStructuredSelection) {
                    Object o = ((IStructuredSelection) fPresentationViewer.getSelection()).getFirstElement();
                    if (o instanceof AbstractPresentationDescriptor) {
                        moveSelectedItemsUpOrDownOne(false);
                        setDirty();
                        updateMoveButtons(moveUpButton, moveDownButton);
                    }
                }
            }
        });

        fIdToobleButton = toolkit.createButton(buttonBar, Messages.EditorPresentationAspectPart_SHOW_IDS, SWT.CHECK);
        fIdToobleButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        fIdToobleButton.setEnabled(false);
        fIdToobleButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The check box drives fIdToggle; showIds() ORs it with the flag set from code.
                fIdToggle = fIdToobleButton.getSelection();
                fPresentationViewer.refresh();
            }
        });
        // Recomputes every button's enablement from the new selection, using the same rules the
        // context menu uses.
        fPresentationViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                removeEntry.setEnabled(!fPresentationViewer.getSelection().isEmpty());

                boolean isHeaderTab = false;
                // True only for a single selected tab whose layout is the header layout.
                if (((IStructuredSelection) fPresentationViewer.getSelection()).size() == 1 && ((IStructuredSelection) fPresentationViewer.getSelection()).getFirstElement() instanceof TabDescriptor
                        && isHeaderTab((TabDescriptor) ((IStructuredSelection) fPresentationViewer.getSelection()).getFirstElement())) {
                    isHeaderTab = true;
                }
                //Don't allow editing a header tab
                editEntry.setEnabled(!isHeaderTab && ((IStructuredSelection) fPresentationViewer.getSelection()).size() == 1);
                addPresentation.setEnabled(validAddPresentationSelection());

                boolean isHeaderSection = false;
                // True for a single selected section whose recorded parent tab is the header tab.
                if (((IStructuredSelection) fPresentationViewer.getSelection()).size() == 1 && ((IStructuredSelection) fPresentationViewer.getSelection()).getFirstElement() instanceof SectionDescriptor
                        && isHeaderTab(getParentTabDescriptor((SectionDescriptor) ((IStructuredSelection) fPresentationViewer.getSelection()).getFirstElement()))) {
                    isHeaderSection = true;
                }
                //Don't allow adding a section if they have selected a section of the header tab
                addSection.setEnabled(validAddSectionSelection());
                // Only allow duplicate if they have selected a section not in the header tab or the section is shared
                duplicateEntry.setEnabled((!isHeaderSection || isAShared((AbstractPresentationDescriptor) ((IStructuredSelection) fPresentationViewer.getSelection()).getFirstElement()))
                        // Only allow duplicate if they have selected a tab that is not the header tab
                        && !isHeaderTab && validDuplicateSelection());
                updateMoveButtons(moveUpButton, moveDownButton);
            }

        });
        // Double-clicking a single row edits it, except for the header tab.
        fPresentationViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                if (((IStructuredSelection) fPresentationViewer.getSelection()).size() == 1) {
                    if (isHeaderTab((AbstractPresentationDescriptor) ((IStructuredSelection) fPresentationViewer.getSelection()).getFirstElement())) {
                        return;
                    }
                    editEntry();
                }
            }

        });
        // updateEnablement runs before any input exists, so the tree, Add Tab and Show IDs start
        // disabled until setInput. showIds(false) syncs the check box and refreshes.
        updateEnablement();
        showIds(false);
        createContextMenu();
    }

    /**
     * setRemoveAllWhenShown makes the menu rebuild each time it opens, so the actions offered
     * match the selection at that moment.
     */
    private void createContextMenu() {
        final MenuManager contextMenuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        contextMenuMgr.setRemoveAllWhenShown(true);
        contextMenuMgr.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager manager) {
                final IStructuredSelection selection = (IStructuredSelection) fPresentationViewer.getSelection();

                boolean isHeaderTab = false;
                if (selection.size() == 1 && (selection.getFirstElement() instanceof TabDescriptor && isHeaderTab((AbstractPresentationDescriptor) selection.getFirstElement()))) {
                    isHeaderTab = true;
                }

                // Edit follows the Edit button rule: exactly one row, and not the header tab.
                if (!isHeaderTab && selection.size() == 1) {

                    final Action edit = new Action(Messages.EditorPresentationAspectPart_EDIT) {
                        @Override
                        public void run() {
                            editEntry();
                        }
                    };
                    contextMenuMgr.add(edit);
                    contextMenuMgr.add(new Separator());
                }

                if (validAddPresentationSelection()) {
                    final Action addPresentation = new Action(Messages.EditorPresentationAspectPart_ADD_PRESENTATION) {
                        @Override
                        public void run() {
                            addPresentation();
                        }
                    };
                    contextMenuMgr.add(addPresentation);
                }

                if (validAddSectionSelection()) {
                    final Action addSection = new Action(Messages.EditorPresentationAspectPart_ADD_SECTION) {
                        @Override
                        public void run() {
                            addSection();
                        }
                    };
                    contextMenuMgr.add(addSection);
                }

                // Add Tab is offered whatever is selected.
                final Action addTab = new Action(Messages.EditorPresentationAspectPart_ADD_TAB) {
                    @Override
                    public void run() {
                        addTab();
                    }
                };
                contextMenuMgr.add(addTab);

                boolean hasHeader = false;
                // The labelled block stops scanning at the first header tab in the editor's tab
                // list, as updateEnablement does.
                search: {
                    if (fEPresentation != null && fPresentationsMap.get(fEPresentation.getIdentifier()) != null) {
                        for (AbstractPresentationDescriptor desc : fPresentationsMap.get(fEPresentation.getIdentifier())) {
                            if (isHeaderTab(desc)) {
                                hasHeader = true;
                                break search;
                            }
                        }
                    }
                }

                if (!hasHeader) {

                    final Action addHeader = new Action(Messages.EditorPresentationAspectPart_ADD_HEADER) {
                        @Override
                        public void run() {
                            addHeader();
                        }
                    };
                    contextMenuMgr.add(addHeader);
                }

                contextMenuMgr.add(new Separator());

                boolean isHeaderSection = false;
                if (selection.size() == 1 && selection.getFirstElement() instanceof SectionDescriptor
                        && isHeaderTab(getParentTabDescriptor((SectionDescriptor) selection.getFirstElement()))) {
                    isHeaderSection = true;
                }
                // Duplicate follows the button rule: a single section or tab, never the header
                // tab, and a section of the header tab only when that section is shared.
                if ((!isHeaderSection || isAShared((AbstractPresentationDescriptor) selection.getFirstElement())) && !isHeaderTab && validDuplicateSelection()) {
                    final Action duplicate = new Action(Messages.EditorPresentationAspectPart_DUPLICATE) {
                        @Override
                        public void run() {
                            duplicateEntry(false);
                        }
                    };
                    contextMenuMgr.add(duplicate);
                }

                if (!selection.isEmpty()) {
                    final Action remove = new Action(Messages.EditorPresentationAspectPart_REMOVE) {
                        @Override
                        public void run() {
                            removeEntry();
                        }
                    };
                    contextMenuMgr.add(remove);
                }
            }
        });

        fPresentationViewer.getTree().setMenu(contextMenuMgr.createContextMenu(fPresentationViewer.getControl()));
    }

    /**
     * Sets the flag used by code and refreshes so the labels pick it up. Callers wrap their
     * dialogs in showIds(true) and showIds(false) so ids are visible while choosing new ones.
     */
    private void showIds(boolean show) {
        fShowIds = show;
        fIdToobleButton.setSelection(showIds());
        fPresentationViewer.refresh();
    }

    /**
     * Ids are shown if either the code flag or the user's check box asks for them.
     */
    final boolean showIds() {
        if (fShowIds || fIdToggle) {
            return true;
        }
        return false;
    }

    /**
     * The header is recognised by its entry in fTabLayouts, not by its id: any tab whose layout is
     * internalHeader counts.
     */
    final boolean isHeaderTab(AbstractPresentationDescriptor descriptor) {
        if (descriptor instanceof TabDescriptor && "internalHeader".equals(fTabLayouts.get(descriptor.getElementId()))) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    /**
     * A section counts only if its recorded parent tab is the header; with no recorded parent the
     * answer is false.
     */
    private boolean isHeaderTabOrSectionOfHeaderTab(AbstractPresentationDescriptor descriptor) {
        if (descriptor instanceof TabDescriptor && isHeaderTab(descriptor)) {
            return true;
        }
        if (descriptor instanceof SectionDescriptor && isHeaderTab(getParentTabDescriptor((SectionDescriptor) descriptor))) {
            return true;
        }
        return false;
    }

    /**
     * Valid only for exactly one selected section or tab.
     */
    private boolean validDuplicateSelection() {
        if (((IStructuredSelection) fPresentationViewer.getSelection()).size() != 1) {
            return false;
        }

        Object entry = (Object) ((IStructuredSelection) fPresentationViewer.getSelection()).getFirstElement();

        if (!(entry instanceof SectionDescriptor) && !(entry instanceof TabDescriptor)) {
            return false;
        }

        return true;
    }

    /**
     * Valid for exactly one selected presentation or section; a selected presentation means the
     * new one is inserted after it in the same section.
     */
    private boolean validAddPresentationSelection() {
        if (((IStructuredSelection) fPresentationViewer.getSelection()).size() != 1) {
            return false;
        }

        Object entry = (Object) ((IStructuredSelection) fPresentationViewer.getSelection()).getFirstElement();

        if (!(entry instanceof PresentationDescriptor) && !(entry instanceof SectionDescriptor)) {
            return false;
        }

        return true;
    }

    /**
     * Valid for exactly one selected tab. For the header tab this holds only while its section
     * list is absent or empty, so this route gives the header at most one section.
     */
    private boolean validAddSectionSelection() {
        if (((IStructuredSelection) fPresentationViewer.getSelection()).size() != 1) {
            return false;
        }

        Object entry = (Object) ((IStructuredSelection) fPresentationViewer.getSelection()).getFirstElement();

        if (entry instanceof TabDescriptor && (!isHeaderTab((AbstractPresentationDescriptor) entry) || fPresentationsMap.get(((TabDescriptor) entry).getElementId()) == null
                || fPresentationsMap.get(((TabDescriptor) entry).getElementId()).isEmpty())) {
            return true;
        }
        return false;
    }

    /**
     * True when the item itself is shared: a section listed in more than one tab, or a tab listed
     * in more than one editor presentation.
     */
    final boolean isAShared(AbstractPresentationDescriptor desc) {
        if (desc instanceof SectionDescriptor) {
            if (getContainingTabDescriptors((SectionDescriptor) desc).size() > 1) {
                return true;
            }
            return false;
        } else if (desc instanceof TabDescriptor) {
            if (getContainingEditorPresentationIds((TabDescriptor) desc).size() > 1) {
                return true;
            }
            return false;
        }

        return false;
    }

    /**
     * True when the item sits inside shared content. For a presentation that means its section is
     * in several tabs, or else that section's tab is in several editor presentations; for a
     * section it means its tab is shared. Relies on recorded parents, so it only answers for rows
     * whose parents the viewer has computed.
     */
    private boolean isInShared(AbstractPresentationDescriptor desc) {
        if (desc instanceof PresentationDescriptor) {
            //check section
            SectionDescriptor section = getParentSectionDescriptor((PresentationDescriptor) desc);
            if (getContainingTabDescriptors(section).size() > 1) {
                return true;
            }
            // Switches the check to the section, so the tab test below runs for presentations too.
            desc = section;
        }

        if (desc instanceof SectionDescriptor) {
            //check tab
            TabDescriptor presentationDescriptor = getParentTabDescriptor((SectionDescriptor) desc);
            if (getContainingEditorPresentationIds(presentationDescriptor).size() > 1) {
                return true;
            }
            return false;
        }

        return false;
    }

    /**
     * Unlocks are recorded on the container. A presentation checks its parent section's id in
     * fUnlockedPresentations, and a section checks its parent tab's id in fUnlockedSections.
     */
    private boolean isInUnlocked(AbstractPresentationDescriptor desc) {
        if (desc instanceof PresentationDescriptor) {
            return fUnlockedPresentations.contains(getParentSectionDescriptor((PresentationDescriptor) desc).getElementId());
        }

        if (desc instanceof SectionDescriptor) {
            return fUnlockedSections.contains(getParentTabDescriptor((SectionDescriptor) desc).getElementId());
        }

        return false;
    }

    /**
     * Asks whether this container has been unlocked for its children, using the same two sets
     * keyed by its own id.
     */
    private boolean isAUnlocked(AbstractPresentationDescriptor desc) {
        if (desc instanceof SectionDescriptor) {
            return fUnlockedPresentations.contains(desc.getElementId());
        }

        if (desc instanceof TabDescriptor) {
            return fUnlockedSections.contains(desc.getElementId());
        }

        return false;
    }

    /**
     * Returns null when the viewer's selection is not structured; callers treat null like an empty
     * selection.
     */
    private IStructuredSelection getSelection() {
        if (fPresentationViewer.getSelection() instanceof IStructuredSelection) {
            return (IStructuredSelection) fPresentationViewer.getSelection();
        }
        return null;
    }

    /**
     * Ctrl+Alt+Up and Ctrl+Alt+Down move the single selected row, with the same rules as the Move
     * buttons.
     */
    private void addKeyListenerSupport() {
        fPresentationViewer.getTree().addListener(SWT.KeyDown, new Listener() {
            public void handleEvent(Event event) {
                // CTRL + ALT
                if ((event.stateMask & SWT.CTRL) != 0 && (event.stateMask & SWT.ALT) != 0) {
                    if (event.keyCode == SWT.ARROW_UP) {
                        moveSelectedItemsUpOrDownOne(true);
                    } else if (event.keyCode == SWT.ARROW_DOWN) {
                        moveSelectedItemsUpOrDownOne(false);
                    }
                }
            }
        });
    }

    /**
     * Moves the single selected row one place. Tabs move only within the editor's tab list. A
     * section or presentation at either end of its list crosses into the neighbouring parent
     * instead.
     */
    private synchronized void moveSelectedItemsUpOrDownOne(boolean isMoveUp) {
        IStructuredSelection selection = getSelection();

        if (selection == null || selection.isEmpty() || !(selection.size() == 1)) {
            return;
        }

        AbstractPresentationDescriptor selected = (AbstractPresentationDescriptor) selection.getFirstElement();

        List<AbstractPresentationDescriptor> entries = getSiblingEntries(selected);

        int currentIndex = entries.indexOf(selected);
        int moveToIndex = isMoveUp ? currentIndex - 1 : currentIndex + 1;

        if (selected instanceof TabDescriptor) {
            // Keeps the header at the top. With tabs [Header, A, B], moving A up targets index 0
            // and moving Header down starts at index 0, so both are refused.
            if ((moveToIndex == 0 || currentIndex == 0) && isHeaderTabOrSectionOfHeaderTab(entries.get(0))) {
                return;
            }
            // The last tab cannot move down. A first tab that is not the header, moving up,
            // targets -1, which moveItemWithinSiblings rejects.
            if (moveToIndex == entries.size())
                return;

            moveItemWithinSiblings(selected, entries, moveToIndex);
        } else if (selected instanceof SectionDescriptor) {
            // Index -1 or the list size means the section is at an edge of its tab, so it has to
            // move into the neighbouring tab.
            if (moveToIndex == -1 || moveToIndex == entries.size()) {
                moveItemBetweenParents(selected, entries, isMoveUp);
            } else {
                moveItemWithinSiblings(selected, entries, moveToIndex);
            }
        } else if (selected instanceof PresentationDescriptor) {
            // At an edge a presentation moves into a neighbouring section, which may lie in the
            // neighbouring tab.
            if (moveToIndex == -1 || moveToIndex == entries.size()) {
                movePresentationBetweenSectionsAndTabs(selected, entries, isMoveUp);
            } else {
                moveItemWithinSiblings(selected, entries, moveToIndex);
            }
        }
    }

    /**
     * Moves a section or presentation from its parent into the parent's neighbour: appended when
     * moving up, inserted at the front when moving down. Example: tabs T1 [s1, s2] and T2 [s3];
     * moving s3 up gives T1 [s1, s2, s3]. Both the moved item and the target pass the shared-item
     * checks first, and cancelling any dialog leaves everything unchanged.
     */
    private void moveItemBetweenParents(AbstractPresentationDescriptor selected, List<AbstractPresentationDescriptor> selectedsSiblings, boolean isMoveUp) {
        if (!canMoveItemBetweenParents(selected, selectedsSiblings, isMoveUp)) {
            return;
        }

        AbstractPresentationDescriptor parent = getParentDescriptor(selected);

        List<AbstractPresentationDescriptor> parentsSiblings = getSiblingEntries(parent);

        int parentIndex = parentsSiblings.indexOf(parent);
        int siblingIndexForMove = isMoveUp ? parentIndex - 1 : parentIndex + 1;

        // For a section or presentation this is the in-sharing check, which returns the same
        // object or null on cancel.
        selected = handleItemDependencyChecks(selected);
        if (selected == null)
            return;

        // canMoveItemBetweenParents has already confirmed that this index lies inside the list.
        AbstractPresentationDescriptor parentSibling = parentsSiblings.get(siblingIndexForMove);

        // return if siblings child is not Moveable
        List<AbstractPresentationDescriptor> relatedsChildren = fPresentationsMap.get(parentSibling.getElementId());
        // A target with children is checked through its first child, which asks whether the target
        // itself lies in shared content. An empty target is checked directly; a tab checked that
        // way may come back as a duplicate.
        if (relatedsChildren != null && !relatedsChildren.isEmpty()) {

            AbstractPresentationDescriptor child = relatedsChildren.get(0);
            child = handleItemDependencyChecks(child);
            if (child == null)
                return;
        } else {
            parentSibling = handleItemDependencyChecks(parentSibling);
            if (parentSibling == null)
                return;
        }

        // remove from selected's list of siblings
        selectedsSiblings.remove(selected);

        // A target with no map entry gets a new list, registered under the id of the target
        // (possibly a duplicate).
        if (relatedsChildren == null) {
            relatedsChildren = new ArrayList<AbstractPresentationDescriptor>();
            relatedsChildren.add(selected);

            fPresentationsMap.put(parentSibling.getElementId(), relatedsChildren);

        } else if (isMoveUp) {
            // insert at the end if moving into parents sibling that occurs
            // before parent
            relatedsChildren.add(selected);
        } else {
            // insert at the front if moving into parents sibling that occurs
            // after parent
            relatedsChildren.add(0, selected);
        }

        setDirty();
        fPresentationViewer.refresh();

        // make sure parent is expanded to get to the selected item
        if (selected instanceof PresentationDescriptor) {
            // for presentation discriptors expand all the way down to the list
            // of presentation descriptors
            fPresentationViewer.expandToLevel(parentSibling, 3);

        } else if (selected instanceof SectionDescriptor) {
            // for section discriptors expand down one level so that sections
            // list of presentation descriptors will not be expanded
            fPresentationViewer.expandToLevel(parentSibling, 1);
        }

        // select
        fPresentationViewer.setSelection(new StructuredSelection(selected), true);

    }

    /**
     * Moves a presentation past the edge of its section. If the section is also at the edge of its
     * tab, the presentation goes into a section of the neighbouring tab: the last section when
     * moving up, the first when moving down. Otherwise the presentation goes to the adjacent
     * section in the same tab through moveItemBetweenParents.
     */
    private void movePresentationBetweenSectionsAndTabs(AbstractPresentationDescriptor selected, List<AbstractPresentationDescriptor> selectedsSiblings, boolean isMoveUp) {
        if (!canMovePresentationBetweenSectionsAndTabs(selected, selectedsSiblings, isMoveUp)) {
            return;
        }

        AbstractPresentationDescriptor parentSection = getParentDescriptor(selected);
        List<AbstractPresentationDescriptor> parentsSiblings = getSiblingEntries(parentSection);

        // Position of the parent section among its tab's sections, used to tell whether it sits at
        // the edge of that tab.
        int parentIndex = parentsSiblings.indexOf(parentSection);

        // parent is first child in parents list and moving UP OR parent is last
        // child in parents list and moving DOWN
        if ((isMoveUp && parentIndex == 0) || (!isMoveUp && parentIndex == (parentsSiblings.size() - 1))) {

            // From here the target lies in another tab, reached through the section's recorded
            // parent tab.
            AbstractPresentationDescriptor grandParentTab = getParentDescriptor(parentSection);
            List<AbstractPresentationDescriptor> grandParentsSiblings = getSiblingEntries(grandParentTab);

            int grandParentIndex = grandParentsSiblings.indexOf(grandParentTab);
            int grandParentIndexForMove = isMoveUp ? grandParentIndex - 1 : grandParentIndex + 1;

            // canMovePresentationBetweenSectionsAndTabs has already confirmed that this neighbour
            // tab exists and has children.
            AbstractPresentationDescriptor moveToTab = grandParentsSiblings.get(grandParentIndexForMove);
            List<AbstractPresentationDescriptor> moveToTabsChildren = fPresentationsMap.get(moveToTab.getElementId());

            // Example: T1 [a] and T2 [b, c]; a presentation at the top of b moving up lands in a,
            // the last section of T1.
            AbstractPresentationDescriptor moveToSection = isMoveUp ? moveToTabsChildren.get(moveToTabsChildren.size() - 1) : moveToTabsChildren.get(0);
            List<AbstractPresentationDescriptor> moveToSectionsChildren = fPresentationsMap.get(moveToSection.getElementId());

            // Same pattern as moveItemBetweenParents: the moved presentation is checked, then the
            // target section through its first child or directly when it is empty.
            selected = handleItemDependencyChecks(selected);
            if (selected == null)
                return;

            if (moveToSectionsChildren != null && !moveToSectionsChildren.isEmpty()) {
                AbstractPresentationDescriptor child = moveToSectionsChildren.get(0);
                child = handleItemDependencyChecks(child);
                if (child == null)
                    return;
            } else {
                moveToSection = handleItemDependencyChecks(moveToSection);
                if (moveToSection == null)
                    return;
            }

            // remove selected from its list of siblings
            selectedsSiblings.remove(selected);

            // A target section with no map entry gets a new list containing only the moved
            // presentation.
            if (moveToSectionsChildren == null) {
                moveToSectionsChildren = new ArrayList<AbstractPresentationDescriptor>();
                moveToSectionsChildren.add(selected);

                fPresentationsMap.put(moveToSection.getElementId(), moveToSectionsChildren);

            } else {
                // Moving up inserts at the list size, which appends; moving down inserts at 0.
                int moveToIndex = isMoveUp ? moveToSectionsChildren.size() : 0;

                if (isMoveUp) {
                    // insert at the end if moving into parents sibling that
                    // occurs before parent
                    moveToSectionsChildren.add(moveToIndex, selected);
                } else {
                    // insert at the front if moving into parents sibling that
                    // occurs after parent
                    moveToSectionsChildren.add(0, selected);
                }
            }

            setDirty();
            fPresentationViewer.refresh();

            // Opens the target tab and then the target section so the moved row is visible when
            // selected.
            fPresentationViewer.expandToLevel(moveToTab, 1);
            fPresentationViewer.expandToLevel(moveToSection, 2);

            fPresentationViewer.setSelection(new StructuredSelection(selected), true);
        } else {
            // The parent section has a neighbour inside its own tab, so this is an ordinary move
            // between sibling parents.
            moveItemBetweenParents(selected, selectedsSiblings, isMoveUp);
        }
    }

    /**
     * Reorders an item inside its own list after the in-sharing check, which may open a dialog
     * before the range test below.
     */
    private void moveItemWithinSiblings(AbstractPresentationDescriptor selected, List<AbstractPresentationDescriptor> entries, int moveToLocation) {
        selected = handleInDependency(selected);
        if (selected == null || moveToLocation == -1 || moveToLocation == entries.size()) {
            /* don't move if selected is a shared item and the dialog is cancled or */
            /* trying to move to the beginning */
            /* trying to move to the end */
            return;
        }

        // Removal shifts later items, so the target index needs no correction. [A, B, C] moving A
        // down: remove gives [B, C], insert at 1 gives [B, A, C]. Moving C up: remove gives [A,
        // B], insert at 1 gives [A, C, B].
        entries.remove(selected);
        entries.add(moveToLocation, selected);
        setDirty();
        fPresentationViewer.refresh();
        fPresentationViewer.setSelection(new StructuredSelection(selected), true);
    }

    /**
     * Mirrors moveSelectedItemsUpOrDownOne's decisions without opening dialogs or changing
     * anything, so it can drive Move button enablement on every selection change.
     */
    private boolean canSelectedItemsBeMoved(IStructuredSelection selection, boolean isMoveUp) {
        if (selection == null || selection.isEmpty() || !(selection.size() == 1)) {
            return false;
        }

        AbstractPresentationDescriptor selected = (AbstractPresentationDescriptor) selection.getFirstElement();

        List<AbstractPresentationDescriptor> entries = getSiblingEntries(selected);

        int currentIndex = entries.indexOf(selected);
        int moveToIndex = isMoveUp ? currentIndex - 1 : currentIndex + 1;

        if (selected instanceof TabDescriptor) {
            if ((moveToIndex == 0 || currentIndex == 0) && isHeaderTabOrSectionOfHeaderTab(entries.get(0)))
                return false;
            if (moveToIndex == entries.size())
                return false;

            return true;
        } else if (selected instanceof SectionDescriptor) {
            if (moveToIndex == -1 || moveToIndex == entries.size()) {
                return canMoveItemBetweenParents(selected, entries, isMoveUp);
            } else {
                return true;
            }
        } else if (selected instanceof PresentationDescriptor) {
            if (moveToIndex == -1 || moveToIndex == entries.size()) {
                return canMovePresentationBetweenSectionsAndTabs(selected, entries, isMoveUp);
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Decides whether a section or presentation may leave its parent for the parent's neighbour.
     * It only checks that such a neighbour exists and, for sections moving up, that the neighbour
     * is not the header tab.
     */
    private boolean canMoveItemBetweenParents(AbstractPresentationDescriptor selected, List<AbstractPresentationDescriptor> selectedsSiblings, boolean isMoveUp) {
        // Sections of the header tab never move between tabs.
        if (selected instanceof SectionDescriptor && isHeaderTabOrSectionOfHeaderTab(selected)) {
            return false;
        }
        AbstractPresentationDescriptor parent = getParentDescriptor(selected);

        List<AbstractPresentationDescriptor> parentsSiblings = getSiblingEntries(parent);

        int parentIndex = parentsSiblings.indexOf(parent);
        int siblingIndexForMove = isMoveUp ? parentIndex - 1 : parentIndex + 1;

        boolean canMove = false;

        // Moving up needs an earlier sibling of the parent; index -1 means there is none.
        if (isMoveUp) {
            if (selected instanceof PresentationDescriptor) {
                // found a sibling of parent
                if (siblingIndexForMove != -1) {
                    canMove = true;
                }
            } else if (selected instanceof SectionDescriptor) {
                // found a sibling of parent && parent's sibling is not the
                // header tab
                if (siblingIndexForMove != -1 && !isHeaderTabOrSectionOfHeaderTab(parentsSiblings.get(siblingIndexForMove))) {
                    canMove = true;
                }
            }
        } else {
            // Moving down needs a later sibling of the parent; an index equal to the list size
            // means there is none.
            if (selected instanceof PresentationDescriptor) {
                // found a sibling of parent
                if (siblingIndexForMove != parentsSiblings.size()) {
                    canMove = true;
                }
            } else if (selected instanceof SectionDescriptor) {
                // found a sibling of parent
                if (siblingIndexForMove != parentsSiblings.size()) {
                    canMove = true;
                }
            }
        }

        return canMove;
    }

    /**
     * Checks whether a presentation at the edge of its section can continue into another tab. This
     * fails when the tab has no neighbour in that direction or the neighbour tab has no sections.
     * In every other case the answer is true, and moveItemBetweenParents applies its own check
     * later.
     */
    private boolean canMovePresentationBetweenSectionsAndTabs(AbstractPresentationDescriptor selected, List<AbstractPresentationDescriptor> selectedsSiblings, boolean isMoveUp) {
        AbstractPresentationDescriptor parentSection = getParentDescriptor(selected);
        List<AbstractPresentationDescriptor> parentsSiblings = getSiblingEntries(parentSection);

        int parentIndex = parentsSiblings.indexOf(parentSection);

        // parent is first child in parents list and moving UP OR parent is last
        // child in parents list and moving DOWN
        if ((isMoveUp && parentIndex == 0) || (!isMoveUp && parentIndex == (parentsSiblings.size() - 1))) {
            // Reached only when the parent section is itself at the edge of its tab.
            AbstractPresentationDescriptor grandParentTab = getParentDescriptor(parentSection);
            List<AbstractPresentationDescriptor> grandParentsSiblings = getSiblingEntries(grandParentTab);

            int grandParentIndex = grandParentsSiblings.indexOf(grandParentTab);
            int grandParentIndexForMove = isMoveUp ? grandParentIndex - 1 : grandParentIndex + 1;

            // found a sibling of parents parent
            if ((isMoveUp && grandParentIndexForMove == -1) || (!isMoveUp && grandParentIndexForMove == grandParentsSiblings.size())) {
                return false;
            }

            // sibling of parents parent has no children
            AbstractPresentationDescriptor moveToTab = grandParentsSiblings.get(grandParentIndexForMove);
            List<AbstractPresentationDescriptor> moveToTabsChildren = fPresentationsMap.get(moveToTab.getElementId());
            // An empty neighbour tab offers no section to receive the presentation.
            if (moveToTabsChildren == null || moveToTabsChildren.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    /**
     * The cursor is updated on mouse move and mouse up, so it follows both pointer motion and
     * selection changes made by clicking.
     */
    private void addMouseListenerSupport() {
        fPresentationViewer.getTree().addListener(SWT.MouseMove, new Listener() {
            public void handleEvent(Event event) {
                updateMouseCursor(event);
            }
        });

        fPresentationViewer.getTree().addListener(SWT.MouseUp, new Listener() {
            public void handleEvent(Event event) {
                updateMouseCursor(event);
            }
        });
    }

    /**
     * Selected rows that are not header rows get a different system cursor from the arrow; header
     * rows, unselected rows and empty space give the arrow or leave the cursor as it was.
     */
    private void updateMouseCursor(Event event) {
        Point point = new Point(event.x, event.y);
        Tree tree = (Tree) event.widget;

        TreeItem item = tree.getItem(point);
        if (item == null)
            return;

        // Compares the hovered item with each selected item; a multiple selection is checked the
        // same way even though only single selections can be dragged.
        TreeItem[] selectedItems = tree.getSelection();
        boolean itemIsSelected = false;
        for (TreeItem selectedItem : selectedItems) {
            if (selectedItem.equals(item)) {
                itemIsSelected = true;
                break;
            }
        }

        // update the cursor if the current item under the cursor is selected
        // else set it back to the default cursor
        //
        if (itemIsSelected) {
            // if the item under the mouse is the header tab or one of its
            // sections, use the default cursor, otherwise the hand cursor
            //
            AbstractPresentationDescriptor descriptor = (AbstractPresentationDescriptor) item.getData();
            // Header rows cannot be dragged (see dragStart), so they keep the arrow even when
            // selected.
            if (isHeaderTabOrSectionOfHeaderTab(descriptor)) {
                tree.setCursor(tree.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
            } else {
                tree.setCursor(tree.getDisplay().getSystemCursor(21));
            }
        } else {
            // set the cursur back to the arrow
            tree.setCursor(tree.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
        }
    }

    /**
     * LocalSelectionTransfer carries the selection in-process, so drag and drop works only within
     * this workbench.
     */
    private void addDragAndDropSupport() {
        Transfer[] transfers = new Transfer[] { LocalSelectionTransfer.getTransfer() };
        addDragSupport(transfers);
        addDropSupport(transfers);

    }

    private void addDragSupport(Transfer[] transfers) {
        // Move and copy are both registered. dragOver later decides which one applies from the
        // operation the user has chosen.
        fPresentationViewer.addDragSupport(DND.DROP_MOVE | DND.DROP_COPY, transfers, new DragSourceAdapter() {
            public void dragStart(DragSourceEvent event) {
                IStructuredSelection selection = getSelection();

                // only enable dragging if a single selection is made
                //
                if (selection != null && !selection.isEmpty() && selection.size() == 1) {
                    AbstractPresentationDescriptor descriptor = (AbstractPresentationDescriptor) selection.getFirstElement();
                    AbstractPresentationDescriptor parent = getParentDescriptor(descriptor);
                    // Refuses the header tab and its sections. A presentation under a header
                    // section has a section as parent, which isHeaderTab rejects, so that
                    // presentation can still be dragged.
                    if (!isHeaderTab(descriptor) && !(parent != null && isHeaderTab(parent))) {
                        // set the selection on the LocalSelectionTransfer
                        LocalSelectionTransfer.getTransfer().setSelection(selection);
                        event.doit = true;
                    } else {
                        event.doit = false;
                    }
                } else {
                    event.doit = false;
                }
            }

            public void dragFinished(DragSourceEvent event) {
            }

            // Hands back the selection stored in dragStart as the drag payload.
            public void dragSetData(DragSourceEvent event) {
                event.data = LocalSelectionTransfer.getTransfer().getSelection();
            }
        });
    }

    private void addDropSupport(Transfer[] transfers) {
        fPresentationViewer.addDropSupport(DND.DROP_MOVE | DND.DROP_COPY, transfers, new DropTargetAdapter() {
            // Accepts only a single dragged descriptor over a descriptor row and dispatches by
            // type pair: tab onto tab, section onto section or tab, presentation onto presentation
            // or section. Other pairs are ignored.
            public void drop(DropTargetEvent event) {

                // only drop if the current transfer is the valid selection type
                //
                if (!LocalSelectionTransfer.getTransfer().isSupportedType(event.currentDataType)) {
                    return;
                }

                // only accept structured selections
                //
                if (!(event.data instanceof IStructuredSelection)) {
                    return;
                }

                IStructuredSelection selection = (IStructuredSelection) event.data;

                // only accept the selection if a single item is selected
                // that is all we allow dragging from
                if (selection == null || selection.isEmpty() || !(selection.size() == 1)) {
                    return;
                }

                // only accept the selection if the mouse was on top of an item
                // that
                // is an AbstractPresentationDescriptor
                //
                if (event.item == null || event.item.getData() == null || !(event.item.getData() instanceof AbstractPresentationDescriptor)) {
                    return;
                }

                // The row under the pointer is the drop target; the dragged row comes from the
                // transfer data.
                AbstractPresentationDescriptor mouseOverDescriptor = (AbstractPresentationDescriptor) event.item.getData();
                AbstractPresentationDescriptor selectedDescriptor = (AbstractPresentationDescriptor) selection.getFirstElement();

                if (selectedDescriptor instanceof TabDescriptor) {
                    if (!(mouseOverDescriptor instanceof TabDescriptor)) {
                        return;
                    }

                    handleTabDescriptionDrop((TabDescriptor) selectedDescriptor, (TabDescriptor) mouseOverDescriptor, event);
                } else if (selectedDescriptor instanceof SectionDescriptor) {
                    // A section dropped on a presentation has no sensible place, so the drop is
                    // ignored.
                    if (mouseOverDescriptor instanceof PresentationDescriptor) {
                        return;
                    }

                    if (mouseOverDescriptor instanceof SectionDescriptor || mouseOverDescriptor instanceof TabDescriptor) {
                        handleSectionAndPresentationDrop(selectedDescriptor, mouseOverDescriptor, event);
                    }
                } else if (selectedDescriptor instanceof PresentationDescriptor) {
                    if (mouseOverDescriptor instanceof TabDescriptor) {
                        return;
                    }

                    if (mouseOverDescriptor instanceof SectionDescriptor || mouseOverDescriptor instanceof PresentationDescriptor) {
                        handleSectionAndPresentationDrop(selectedDescriptor, mouseOverDescriptor, event);
                    }
                }

                fEventDetail = DND.DROP_MOVE; // set the default dragging event detail
            }

            // Remembers the operation the user switched to, so later dragOver events report it.
            public void dragOperationChanged(DropTargetEvent event) {
                fEventDetail = event.detail;
            }

            // Sets insert feedback and the allowed operation for each hover. Targets that would be
            // refused get DROP_NONE, sometimes with expand feedback so the tree still opens under
            // the pointer.
            public void dragOver(DropTargetEvent event) {
                event.feedback = DND.FEEDBACK_NONE;
                if (LocalSelectionTransfer.getTransfer().isSupportedType(event.currentDataType)) {
                    // Decides from the viewer's selection instead of the transfer data; during an
                    // in-tree drag the selection is the dragged row.
                    final IStructuredSelection selection = getSelection();
                    if (selection == null || selection.isEmpty() || !(selection.size() == 1)) {
                        event.feedback = DND.FEEDBACK_NONE;
                        event.detail = DND.DROP_NONE;
                        return;
                    }

                    if (event.item != null && event.item.getData() != null && event.item.getData() instanceof AbstractPresentationDescriptor) {
                        AbstractPresentationDescriptor mouseOverDescriptor = (AbstractPresentationDescriptor) event.item.getData();
                        AbstractPresentationDescriptor selectedDescriptor = (AbstractPresentationDescriptor) selection.getFirstElement();

                        if (selectedDescriptor instanceof TabDescriptor) {
                            // A tab may go after any other tab; hovering over itself or a non-tab
                            // is refused but still scrolls and expands.
                            if ((mouseOverDescriptor instanceof TabDescriptor && !mouseOverDescriptor.getElementId().equals(selectedDescriptor.getElementId()))) {
                                // allow cursor to insert between tabs
                                event.feedback = DND.FEEDBACK_INSERT_AFTER | DND.FEEDBACK_SCROLL;
                                event.detail = fEventDetail;
                            } else {
                                event.feedback = DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
                                event.detail = DND.DROP_NONE;
                            }
                        } else if (selectedDescriptor instanceof SectionDescriptor) {
                            // A section may go after another section outside the header tab, or
                            // into any tab other than the header.
                            if (mouseOverDescriptor instanceof SectionDescriptor && !mouseOverDescriptor.getElementId().equals(selectedDescriptor.getElementId())
                                    && !isHeaderTabOrSectionOfHeaderTab(mouseOverDescriptor)) {
                                // prevent dropping onto section in header tab
                                // allow cursor to insert between sections
                                event.feedback = DND.FEEDBACK_INSERT_AFTER | DND.FEEDBACK_SCROLL;
                                event.detail = fEventDetail;
                            } else if (mouseOverDescriptor instanceof TabDescriptor && !isHeaderTab(mouseOverDescriptor)) {
                                // allow cursor to move to a different tab
                                event.feedback = DND.FEEDBACK_INSERT_AFTER | DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
                                event.detail = fEventDetail;
                            } else {
                                event.feedback = DND.FEEDBACK_SCROLL;
                                event.detail = DND.DROP_NONE;
                            }
                        } else if (selectedDescriptor instanceof PresentationDescriptor) {
                            // A presentation may go after another presentation or into a section,
                            // provided the target's id differs from its own.
                            if ((mouseOverDescriptor instanceof PresentationDescriptor || mouseOverDescriptor instanceof SectionDescriptor)
                                    && !mouseOverDescriptor.getElementId().equals(selectedDescriptor.getElementId())) {
                                // allow cursor to insert between presentations or allow cursor to insert between sections
                                event.feedback = DND.FEEDBACK_INSERT_AFTER | DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
                                event.detail = fEventDetail;
                            } else {
                                // expand the tree over a Tab or a selection is made on itself
                                event.feedback = DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
                                event.detail = DND.DROP_NONE;
                            }
                        }
                    } else {
                        event.feedback = DND.FEEDBACK_NONE;
                        event.detail = DND.DROP_NONE;
                    }
                }
            }

            // Makes the local selection type the current data type; if several offered types
            // match, the last one is used.
            public void dragEnter(DropTargetEvent event) {
                for (TransferData transferData : event.dataTypes) {
                    if (LocalSelectionTransfer.getTransfer().isSupportedType(transferData)) {
                        event.currentDataType = transferData;
                    }
                }
            }
        });
    }

    /**
     * Reorders tabs within the editor's tab list. A move removes the dragged tab and inserts it at
     * the target's index, one place further when the feedback value equals insert-after or select.
     * Example: [A, B, C] with A dropped on C gives [B, C] after removal; with the bump A goes to
     * 2, giving [B, C, A], and without it to 1, giving [B, A, C].
     */
    private void handleTabDescriptionDrop(TabDescriptor selectedDescriptor, TabDescriptor mouseOverDescriptor, DropTargetEvent event) {
        List<AbstractPresentationDescriptor> siblings = getSiblingEntries(selectedDescriptor);

        // drag and drop modes
        //
        if (event.detail == DND.DROP_MOVE) {
            // remove existing items from siblings list
            siblings.remove(selectedDescriptor);
            // The target's index is taken after removal, so it already accounts for the shift.
            int index = siblings.indexOf(mouseOverDescriptor);

            if (event.feedback == DND.FEEDBACK_INSERT_AFTER || event.feedback == DND.FEEDBACK_SELECT) {
                index++;
            }

            // If the bumped index passes the end of the list, the tab is appended instead of
            // inserted.
            if (index > siblings.size()) {
                siblings.add(selectedDescriptor);
            } else {
                siblings.add(index, selectedDescriptor);
            }

            setDirty();
            fPresentationViewer.refresh();

            fPresentationViewer.setSelection(new StructuredSelection(selectedDescriptor), true);

        } else if (event.detail == DND.DROP_COPY) {
            // duplicate the selected item and get its index plus one
            //
            if (!duplicateEntry(false)) {
                return;
            }
            // duplicateEntry places the copy right after the original, so original index + 1 finds
            // it. The refresh flag is false because this handler refreshes after repositioning the
            // copy.
            int indexOfDup = siblings.indexOf((TabDescriptor) selectedDescriptor) + 1;
            AbstractPresentationDescriptor duplicate = siblings.get(indexOfDup);

            // remove the duplicated item from its current location
            //
            siblings.remove(duplicate);

            // Same placement rule as the move branch, applied to the copy.
            int index = siblings.indexOf(mouseOverDescriptor);

            if (event.feedback == DND.FEEDBACK_INSERT_AFTER || event.feedback == DND.FEEDBACK_SELECT) {
                index++;
            }

            if (index > siblings.size()) {
                siblings.add(duplicate);
            } else {
                siblings.add(index, duplicate);
            }

            setDirty();
            fPresentationViewer.refresh();

            fPresentationViewer.setSelection(new StructuredSelection(duplicate), true);
        }
    }

    /**
     * Handles drops of sections and presentations. The target is checked first; a shared tab
     * target may be replaced by its duplicate, and cancel aborts. The dragged item is checked only
     * for a move, because a copy leaves the source in place.
     */
    private void handleSectionAndPresentationDrop(AbstractPresentationDescriptor selectedDescriptor, AbstractPresentationDescriptor mouseOverDescriptor, DropTargetEvent event) {
        // A tab target goes through the shared-tab check; a section or presentation target goes
        // through the in-sharing check.
        mouseOverDescriptor = handleItemDependencyChecks(mouseOverDescriptor);
        if (mouseOverDescriptor == null)
            return;

        // if we are moving the item then check if selected item is a shared item
        if (event.detail == DND.DROP_MOVE) {
            // Moving out of shared content needs an unlock or a duplicate first; cancel aborts the
            // drop.
            selectedDescriptor = handleInDependency(selectedDescriptor);
            if (selectedDescriptor == null) {
                return;
            }
        }

        // The dragged item's recorded parent, compared below with the target or with the target's
        // parent.
        AbstractPresentationDescriptor selectParent = getParentDescriptor(selectedDescriptor);

        // Dropped onto a container: a section onto a tab, or a presentation onto a section.
        if ((mouseOverDescriptor instanceof TabDescriptor && selectedDescriptor instanceof SectionDescriptor)
                || (mouseOverDescriptor instanceof SectionDescriptor && selectedDescriptor instanceof PresentationDescriptor)) {
            // Dropping onto its own parent puts the item first in that parent's list.
            if (selectParent.equals(mouseOverDescriptor)) {

                // same parent
                handleSelectionDropOnParentItem(selectedDescriptor, mouseOverDescriptor, event);

            } else {

                // check to see if 1st child of mouseOver item is not null and is
                // a shared item
                List<AbstractPresentationDescriptor> children = fPresentationsMap.get(mouseOverDescriptor.getElementId());

                // A non-empty target container is checked through its first child, which asks
                // whether the container lies in shared content; cancel aborts.
                if (children != null && children.size() != 0) {
                    AbstractPresentationDescriptor childDescriptor = children.get(0);
                    childDescriptor = handleInDependency(childDescriptor);
                    if (childDescriptor == null)
                        return;
                }
                // Otherwise the item goes to the front of the other container's list.
                handleSelectionDropOnAnotherPerentItem(selectedDescriptor, mouseOverDescriptor, event);
            }

        } else if ((mouseOverDescriptor instanceof SectionDescriptor && selectedDescriptor instanceof SectionDescriptor)
                || (mouseOverDescriptor instanceof PresentationDescriptor && selectedDescriptor instanceof PresentationDescriptor)) {

            // insert within parent's children
            AbstractPresentationDescriptor mouseOverParent = getParentDescriptor(mouseOverDescriptor);

            // Dropped onto a sibling of the same type: both items are placed in the same list, or
            // the item moves into the target's list after the target.
            if (mouseOverParent.equals(selectParent)) {

                // same parents
                handleSelectionDropWithinSameParent(selectedDescriptor, mouseOverDescriptor, event);

            } else {

                // different parents
                handleSelectionDropWithinDifferentParent(selectedDescriptor, mouseOverDescriptor, event);
            }
        }
    }

    /**
     * Puts the dragged item first in its own parent. A move, or a copy of a presentation, just
     * repositions it; a copy of a section creates a duplicate and puts that first.
     */
    private void handleSelectionDropOnParentItem(AbstractPresentationDescriptor selectedDescriptor, AbstractPresentationDescriptor mouseOverDescriptor, DropTargetEvent event) {
        List<AbstractPresentationDescriptor> siblings = getSiblingEntries(selectedDescriptor);

        // drag and drop modes
        //
        if (event.detail == DND.DROP_MOVE || (event.detail == DND.DROP_COPY && selectedDescriptor instanceof PresentationDescriptor)) {
            // remove existing items from siblings list
            siblings.remove(selectedDescriptor);

            // always insert first
            siblings.add(0, selectedDescriptor);
            // A copy request for a presentation is treated exactly like a move.
            setDirty();
            fPresentationViewer.refresh();

            fPresentationViewer.setSelection(new StructuredSelection(selectedDescriptor), true);

        } else if (event.detail == DND.DROP_COPY && (!(selectedDescriptor instanceof PresentationDescriptor))) {
            // duplicate the selected item and get its index plus one
            //
            if (!duplicateEntry(false)) {
                return;
            }
            // duplicateEntry inserts the copy directly after the original, so original index + 1
            // finds it.
            int indexOfDup = siblings.indexOf(selectedDescriptor) + 1;
            AbstractPresentationDescriptor duplicate = siblings.get(indexOfDup);

            // remove the duplicated item from its current location
            //
            siblings.remove(duplicate);

            // always insert first
            siblings.add(0, duplicate);
            setDirty();
            fPresentationViewer.refresh();

            fPresentationViewer.setSelection(new StructuredSelection(duplicate), true);
        }
    }

    /**
     * Moves the dragged item to the front of another container's child list. A copy of a
     * presentation is treated as a move; a copy of a section duplicates it and then moves the
     * duplicate.
     */
    private void handleSelectionDropOnAnotherPerentItem(AbstractPresentationDescriptor selectedDescriptor, AbstractPresentationDescriptor mouseOverDescriptor, DropTargetEvent event) {
        List<AbstractPresentationDescriptor> selectedItemSiblings = getSiblingEntries(selectedDescriptor);

        // Only tabs and sections hold child lists.
        if (!(mouseOverDescriptor instanceof TabDescriptor) && !(mouseOverDescriptor instanceof SectionDescriptor)) {
            return;
        }

        // The target's own child list, which may be absent in the map.
        List<AbstractPresentationDescriptor> mousedOverItemSiblings = fPresentationsMap.get(mouseOverDescriptor.getElementId());

        // drag and drop modes
        //
        if (event.detail == DND.DROP_MOVE || (event.detail == DND.DROP_COPY && selectedDescriptor instanceof PresentationDescriptor)) {
            // remove existing items from either list
            //
            selectedItemSiblings.remove(selectedDescriptor);

            // A target with no entry gets a new list containing only the dropped item.
            if (mousedOverItemSiblings == null) {
                mousedOverItemSiblings = new ArrayList<AbstractPresentationDescriptor>();
                mousedOverItemSiblings.add(selectedDescriptor);

                fPresentationsMap.put(mouseOverDescriptor.getElementId(), mousedOverItemSiblings);
            } else {
                // always insert at the beginning
                mousedOverItemSiblings.add(0, selectedDescriptor);
            }
            setDirty();
            fPresentationViewer.refresh();

            fPresentationViewer.setSelection(new StructuredSelection(selectedDescriptor), true);

        } else if (event.detail == DND.DROP_COPY && (!(selectedDescriptor instanceof PresentationDescriptor))) {
            // duplicate the selected item and get its index plus one
            //
            if (!duplicateEntry(false)) {
                return;
            }
            // The copy sits directly after the original in the source list; it is taken from there
            // and put at the front of the target list.
            int indexOfDup = selectedItemSiblings.indexOf(selectedDescriptor) + 1;
            AbstractPresentationDescriptor duplicate = selectedItemSiblings.get(indexOfDup);

            // remove the duplicated item from its current location
            //
            selectedItemSiblings.remove(duplicate);

            // always insert at the begining
            mousedOverItemSiblings.add(0, duplicate);

            setDirty();
            fPresentationViewer.refresh();

            fPresentationViewer.setSelection(new StructuredSelection(duplicate), true);
        }
    }

    /**
     * Reorders within one parent by placing the dragged item right after the target. Example: [A,
     * B, C] with A dropped on B: removal gives [B, C], B is at 0, so A goes to 1, giving [B, A,
     * C].
     */
    private void handleSelectionDropWithinSameParent(AbstractPresentationDescriptor selectedDescriptor, AbstractPresentationDescriptor mouseOverDescriptor, DropTargetEvent event) {
        // siblings list either the sections or pesentations
        List<AbstractPresentationDescriptor> siblings = getSiblingEntries(selectedDescriptor);

        // drag and drop modes
        //
        if (event.detail == DND.DROP_MOVE || (event.detail == DND.DROP_COPY && selectedDescriptor instanceof PresentationDescriptor)) {
            // remove existing items from siblings list
            //
            siblings.remove(selectedDescriptor);
            // Taken after removal, so the + 1 always means directly after the target.
            int index = siblings.indexOf(mouseOverDescriptor) + 1;

            if (index > siblings.size()) {
                siblings.add(selectedDescriptor);
            } else {
                siblings.add(index, selectedDescriptor);
            }
            setDirty();
            fPresentationViewer.refresh();

            fPresentationViewer.setSelection(new StructuredSelection(selectedDescriptor), true);

        } else if (event.detail == DND.DROP_COPY && (!(selectedDescriptor instanceof PresentationDescriptor))) {
            // duplicate the selected item and get its index plus one
            //
            if (!duplicateEntry(false)) {
                return;
            }
            // duplicateEntry placed the copy right after the original; it is taken from there and
            // moved after the target.
            int indexOfDup = siblings.indexOf(selectedDescriptor) + 1;
            AbstractPresentationDescriptor duplicate = siblings.get(indexOfDup);

            // remove the duplicated item from its current location
            //
            siblings.remove(duplicate);

            // The target index is read after the copy is removed, so the insert lands directly
            // after the target.
            int index = siblings.indexOf(mouseOverDescriptor) + 1;

            if (index > siblings.size()) {
                siblings.add(duplicate);
            } else {
                siblings.add(index, duplicate);
            }
            setDirty();
            fPresentationViewer.refresh();

            fPresentationViewer.setSelection(new StructuredSelection(duplicate), true);
        }
    }

    /**
     * Moves or copies an item into another parent's list, directly after the target sibling.
     * Unlike the other drop handlers, the copy branch applies to presentations too.
     */
    private void handleSelectionDropWithinDifferentParent(AbstractPresentationDescriptor selectedDescriptor, AbstractPresentationDescriptor mouseOverDescriptor, DropTargetEvent event) {
        List<AbstractPresentationDescriptor> selectedItemSiblings = getSiblingEntries(selectedDescriptor);

        List<AbstractPresentationDescriptor> mousedOverItemSiblings = getSiblingEntries(mouseOverDescriptor);

        // drag and drop modes
        //
        if (event.detail == DND.DROP_MOVE) {
            // /remove existing items from siblings list
            //
            selectedItemSiblings.remove(selectedDescriptor);
            // Placement is right after the target in its own list, the same rule as drops within
            // one parent.
            int index = mousedOverItemSiblings.indexOf(mouseOverDescriptor) + 1;

            if (index > mousedOverItemSiblings.size()) {
                mousedOverItemSiblings.add(selectedDescriptor);
            } else {
                mousedOverItemSiblings.add(index, selectedDescriptor);
            }
            setDirty();
            fPresentationViewer.refresh();

            fPresentationViewer.setSelection(new StructuredSelection(selectedDescriptor), true);

        } else if (event.detail == DND.DROP_COPY) {
            // duplicate the selected item and get its index plus one
            //
            if (!duplicateEntry(false)) {
                return;
            }

            // The copy is found next to the original in the source list before moving into the
            // target list.
            int indexOfDup = selectedItemSiblings.indexOf(selectedDescriptor) + 1;
            AbstractPresentationDescriptor duplicate = selectedItemSiblings.get(indexOfDup);

            // remove the duplicated item from its current location
            //
            selectedItemSiblings.remove(duplicate);

            int index = mousedOverItemSiblings.indexOf(mouseOverDescriptor) + 1;
            if (index > mousedOverItemSiblings.size()) {
                mousedOverItemSiblings.add(duplicate);
            } else {
                mousedOverItemSiblings.add(index, duplicate);
            }
            setDirty();
            fPresentationViewer.refresh();

            fPresentationViewer.setSelection(new StructuredSelection(duplicate), true);
        }
    }

    /**
     * Returns the index of the next entry of exactly the same class after desc, or the list size
     * when none follows. The loop starts at current + 1 and current is at least -1, so the result
     * is never below 0. Example: [Header, A, B] with desc A gives 2; [A] with desc A gives 1,
     * which appends.
     */
    private int getNextIndex(List<AbstractPresentationDescriptor> entries, AbstractPresentationDescriptor desc) {
        int current = entries.indexOf(desc);
        int next = -1;

        // find the next occurrence
        //
        for (next = current + 1; next < entries.size(); next++) {
            // Exact class equality: subclasses of the descriptor's class do not count as the same
            // kind.
            if (!entries.get(next).getClass().equals(desc.getClass()))
                continue;
            break;
        }

        // After a full scan next equals entries.size(), so callers that insert at this index
        // append.
        return next;
    }

    /**
     * Tabs are checked for being shared themselves; sections and presentations are checked for
     * lying inside shared content.
     */
    private AbstractPresentationDescriptor handleItemDependencyChecks(AbstractPresentationDescriptor selected) {
        // tabs are checked for being shared themselves
        //
        if (selected instanceof TabDescriptor) {
            return handleADependency(selected);
        }

        // everything else will handle IN dependencies
        return handleInDependency(selected);
    }

    /**
     * Asks the user about an item inside shared content that has not been unlocked: unlock the
     * container, or duplicate it under new ids and drop the original from its parent. Returns null
     * on cancel and the given item otherwise, so callers stop on null.
     */
    private AbstractPresentationDescriptor handleInDependency(AbstractPresentationDescriptor selected) {
        // An item not inside shared content, or already unlocked, passes through without a dialog.
        if (isInShared(selected) && !isInUnlocked(selected)) {
            if (selected instanceof PresentationDescriptor) {
                SectionDescriptor section = getParentSectionDescriptor((PresentationDescriptor) selected);
                TabDescriptor tab = getParentTabDescriptor(section);

                boolean tabShared = isAShared(tab);
                String currentTabId = tab.getElementId();
                String currentSectionId = section.getElementId();

                // The section dialog asks for a new tab id only when the tab is shared too; its
                // defaults are the current ids with "_duplicate" appended.
                SharedSectionDialog d = new SharedSectionDialog(Display.getCurrent().getActiveShell(), Messages.EditorPresentationAspectPart_LOCKED_SECTION, fTabIds, fSectionIds, fResourceManager, tabShared,
                        currentSectionId, currentTabId);
                if (d.open() != Window.OK) {
                    return null;
                }
                // override the sharing
                if (d.shouldUnlockSharing()) {
                    // Unlock records the section's id only when the section itself is shared.
                    unlockASharing(section);
                    return selected;
                }
                // duplicate
                else if (!d.shouldUnlockSharing()) {
                    // handle a shared tab
                    if (tabShared) {
                        // Removing sharing duplicates a shared tab first, then the section, each
                        // under the entered id, and removes each original from its current parent.
                        duplicateEntry(tab, d.getTabId());
                        removeDescriptor(tab);
                        setDirty();
                        fPresentationViewer.refresh();
                    }
                    // The duplicated section's list holds the same presentation objects, so the
                    // returned presentation is still a valid row.
                    duplicateEntry(section, d.getSectionId());
                    removeDescriptor(section);
                    setDirty();
                    fPresentationViewer.refresh();
                    // The presentation itself is returned, not a copy.
                    return selected;
                }

            } else if (selected instanceof SectionDescriptor) {
                // For a section whose tab is shared, the dialog offers unlocking the tab or
                // duplicating it.
                showIds(true);
                TabDescriptor sharedTab = getParentTabDescriptor((SectionDescriptor) selected);
                String currentTabId = sharedTab.getElementId();

                // The tab dialog's default new id is the current tab id with "_duplicate"
                // appended.
                SharedTabDialog d = new SharedTabDialog(Display.getCurrent().getActiveShell(), Messages.EditorPresentationAspectPart_LOCKED_TAB, fTabIds, fResourceManager, currentTabId);
                if (d.open() != Window.OK) {
                    return null;
                }
                // override the sharing
                if (d.shouldUnlockSharing()) {
                    // Unlock records the parent tab's id in fUnlockedSections.
                    unlockInSharing(selected);
                    return selected;
                }
                // duplicate
                else if (!d.shouldUnlockSharing()) {
                    // The duplicate tab takes the same section objects and replaces the original
                    // in this editor's tab list.
                    duplicateEntry(sharedTab, d.getTabId());
                    removeDescriptor(sharedTab);
                    setDirty();
                    fPresentationViewer.refresh();
                    return selected;
                }
                showIds(false);
            }
        }

        return selected;
    }

    /**
     * Asks about an item that is shared itself, that is a section in several tabs or a tab in
     * several editors, unless it has been unlocked. The return value matters: after duplication
     * callers get the new section or tab and must work on that; cancel gives null.
     */
    private AbstractPresentationDescriptor handleADependency(AbstractPresentationDescriptor selected) {
        if (isAShared(selected) && !isAUnlocked(selected)) {
            if (selected instanceof SectionDescriptor) {
                showIds(true);
                // The section dialog also asks for a new tab id when the section's tab is shared.
                boolean tabShared = isInShared(selected);
                String currentSectionId = selected.getElementId();
                TabDescriptor sharedTab = getParentTabDescriptor((SectionDescriptor) selected);
                String currentTabId = sharedTab.getElementId();

                SharedSectionDialog d = new SharedSectionDialog(Display.getCurrent().getActiveShell(), Messages.EditorPresentationAspectPart_LOCKED_SECTION, fTabIds, fSectionIds, fResourceManager, tabShared,
                        currentSectionId, currentTabId);
                if (d.open() != Window.OK) {
                    return null;
                }
                // override the sharing
                if (d.shouldUnlockSharing()) {
                    // Unlock records the section's own id, opening its presentations for editing.
                    unlockASharing(selected);
                    return selected;
                }
                // duplicate
                else if (!d.shouldUnlockSharing()) {
                    // handle a shared tab
                    if (tabShared) {
                        duplicateEntry(sharedTab, d.getTabId());
                        removeDescriptor(sharedTab);
                        setDirty();
                        fPresentationViewer.refresh();
                    }
                    // The new section is inserted next to the original and the original is removed
                    // from its parent.
                    AbstractPresentationDescriptor newSection = duplicateEntry(selected, d.getSectionId());
                    removeDescriptor(selected);
                    setDirty();
                    fPresentationViewer.refresh();
                    // The duplicate is returned so the caller continues with the unshared copy.
                    return newSection;
                }
                showIds(false);
            } else if (selected instanceof TabDescriptor) {
                String currentTabId = selected.getElementId();

                SharedTabDialog d = new SharedTabDialog(Display.getCurrent().getActiveShell(), Messages.EditorPresentationAspectPart_LOCKED_TAB, fTabIds, fResourceManager, currentTabId);
                if (d.open() != Window.OK) {
                    return null;
                }
                // override the sharing
                if (d.shouldUnlockSharing()) {
                    // For a tab the unlock branch returns the tab unchanged; unlockInSharing
                    // records entries only for presentations and sections.
                    unlockInSharing(selected);
                    return selected;
                }
                // duplicate
                else if (!d.shouldUnlockSharing()) {
                    // The duplicate tab takes the original's place in this editor, and the
                    // original leaves only this editor's list.
                    AbstractPresentationDescriptor newTab = duplicateEntry(selected, d.getTabId());
                    removeDescriptor(selected);
                    setDirty();
                    fPresentationViewer.refresh();
                    return newTab;
                }
            }
        }
        return selected;
    }

    /**
     * Adds a presentation to the selected section, or after the selected presentation in its
     * section. A shared section is first unlocked or duplicated, and the dialog offers the
     * available kinds and the attributes not yet used.
     */
    private void addPresentation() {
        AbstractPresentationDescriptor selected = (AbstractPresentationDescriptor) ((IStructuredSelection) fPresentationViewer.getSelection()).getFirstElement();
        AbstractPresentationDescriptor section;
        int index = -1;
        if (selected instanceof PresentationDescriptor) {
            section = getParentSectionDescriptor((PresentationDescriptor) selected);
            // Position of the selected presentation; the new one goes at index + 1.
            index = fPresentationsMap.get(section.getElementId()).indexOf(selected);
        } else {
            section = selected;
        }
        // If the section is replaced by a duplicate, the duplicate's list holds the same
        // presentations in the same order, so the index still fits.
        section = handleADependency(section);
        if (section == null) {
            return;
        }
        showIds(true);
        // The null arguments open the dialog in add mode with empty fields.
        AddEditPresentationDialog d = new AddEditPresentationDialog(Display.getCurrent().getActiveShell(), Messages.EditorPresentationAspectPart_ADD_PRESENTATION_TITLE, null, null, null, null, null,
                new HashMap<String, String>(), getKinds(), computeAlreadyExistingAttributes(), fAttributes, fProcessProvider, fResourceManager, this);
        if (d.open() == Window.OK) {
            String id = d.getId();
            EditorPresentation.Attribute att = d.getAttribute();
            String kind = d.getKind();
            String label = d.getLabel();
            String description = d.getDescription();
            Identifier<IAttribute> ident = null;
            if (att != null) {
                ident = att.getIdentifier();
            }

            // The section's id is passed as the new descriptor's first argument.
            PresentationDescriptor desc = new PresentationDescriptor(section.getElementId(), id, kind, label, description, ident, d.getProperties());

            // A section without a list gets one, and its id is registered if unknown.
            if (fPresentationsMap.get(section.getElementId()) == null) {
                fPresentationsMap.put(section.getElementId(), new ArrayList<AbstractPresentationDescriptor>());
                if (!fSectionIds.contains(section.getElementId())) {
                    fSectionIds.add(section.getElementId());
                }
            }
            // Inserted after the selected presentation, or appended when a section was selected.
            if (index > -1) {
                fPresentationsMap.get(section.getElementId()).add(index + 1, desc);
            } else {
                fPresentationsMap.get(section.getElementId()).add(desc);
            }

            setDirty();
            fPresentationViewer.refresh();
            // Expanding the new row's path makes it visible before it is selected.
            fPresentationViewer.expandToLevel(desc, 3);
            fPresentationViewer.setSelection(new StructuredSelection(desc), true);
        }
        showIds(false);
    }

    /**
     * Compute the list of attributes that are not yet used by a presentation of
     * the current editor presentation
     */
    private List<EditorPresentation.Attribute> computeAlreadyExistingAttributes() {
        // Walks this editor presentation's tabs, their sections and their presentations,
        // collecting every attribute id in use; other editor presentations are not considered.
        Set<Identifier<IAttribute>> configuredAttributeIds = new HashSet<Identifier<IAttribute>>();
        List<AbstractPresentationDescriptor> tabs = fPresentationsMap.get(fEPresentation.getIdentifier());

        if (tabs != null) {
            for (AbstractPresentationDescriptor tab : tabs) {
                if (tab instanceof TabDescriptor) {
                    List<AbstractPresentationDescriptor> sections = fPresentationsMap.get(tab.getElementId());

                    if (sections != null) {
                        for (AbstractPresentationDescriptor section : sections) {
                            if (section instanceof SectionDescriptor) {
                                List<AbstractPresentationDescriptor> presentations = fPresentationsMap.get(section.getElementId());

                                if (presentations != null) {
                                    for (AbstractPresentationDescriptor presentation : presentations) {
                                        if (presentation instanceof PresentationDescriptor) {
                                            Identifier<IAttribute> attributeId = ((PresentationDescriptor) presentation).getAttributeId();

                                            if (attributeId != null) {
                                                configuredAttributeIds.add(attributeId);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Keeps fAttributes in order, dropping those already configured; the result feeds the
        // presentation dialog.
        List<EditorPresentation.Attribute> preferred = new ArrayList<EditorPresentation.Attribute>();
        for (EditorPresentation.Attribute a : fAttributes) {
            if (configuredAttributeIds.contains(a.getIdentifier())) {
                continue;
            }
            preferred.add(a);
        }
        return preferred;
    }

    /**
     * Adds a new or reused section to the selected tab and returns whether one was added. A shared
     * tab is first unlocked or duplicated, and the new section then goes into the tab that check
     * returns.
     */
    private boolean addSection() {
        TabDescriptor tab;
        AbstractPresentationDescriptor descriptor = null;
        Object object = ((IStructuredSelection) fPresentationViewer.getSelection()).getFirstElement();
        if (object instanceof AbstractPresentationDescriptor) {
            descriptor = (AbstractPresentationDescriptor) object;
            // May replace the tab with a duplicate, or give null on cancel, which fails the type
            // test below.
            descriptor = handleADependency(descriptor);
        }
        // Anything but a tab, or a cancelled check, adds nothing.
        if (!(descriptor instanceof TabDescriptor)) {
            return false;
        }
        tab = (TabDescriptor) descriptor;
        showIds(true);
        boolean created = false;
        // The header tab opens the dialog in header mode, which hides title and slot and fixes the
        // title to none.
        boolean isHeader = isHeaderTab(tab);
        // The slot choices come from the slots of the tab's layout.
        AddEditExistingCreateNewSectionDialog d = new AddEditExistingCreateNewSectionDialog(Display.getCurrent().getActiveShell(),
                isHeader ? Messages.EditorPresentationAspectPart_ADD_HEADER_SECTION : Messages.EditorPresentationAspectPart_ADD_SECTION_TITLE, null, null, null, null, fSectionIds,
                WorkItemEditorTabs.getLayoutSlots(fTabLayouts.get(tab.getElementId())), fResourceManager);
        if (isHeader) {
            d.setHeader(true);
        }
        if (d.open() == Window.OK) {
            // The id is either newly typed or an existing section id; reusing an existing id lists
            // that section in one more tab, which makes it shared.
            SectionDescriptor desc = new SectionDescriptor(d.getSectionId(), isHeader ? "none" : d.getTitel(), d.getSlot(), d.getProperties()); //$NON-NLS-1$
            // A new id is registered with an empty presentation list. A reused id keeps its
            // existing list, so the reused section brings its presentations with it.
            if (d.isCreate()) {
                fSectionIds.add(desc.getElementId());
                if (fPresentationsMap.get(desc.getElementId()) == null) {
                    fPresentationsMap.put(desc.getElementId(), new ArrayList<AbstractPresentationDescriptor>());
                }
            }
            // A tab without a list gets one, and its id is registered if unknown.
            if (fPresentationsMap.get(tab.getElementId()) == null) {
                fPresentationsMap.put(tab.getElementId(), new ArrayList<AbstractPresentationDescriptor>());
                if (!fTabIds.contains(tab.getElementId())) {
                    fTabIds.add(tab.getElementId());
                }
            }
            fPresentationsMap.get(tab.getElementId()).add(desc);
            // Records the new containment, so a reused section counts this tab as well.
            getContainingTabDescriptors(desc).add(tab);

            setDirty();
            fPresentationViewer.refresh();

            fPresentationViewer.expandToLevel(desc, 2);

            fPresentationViewer.setSelection(new StructuredSelection(desc), true);
            created = true;
        }
        showIds(false);
        return created;
    }

    /**
     * Creates the header tab at the top of the tab list, then asks for its section; if that dialog
     * is cancelled the new header is removed again.
     */
    private void addHeader() {
        // The id is the editor presentation id plus ".internalHeader"; for editor "myEditor" it is
        // "myEditor.internalHeader", and the title is none.
        TabDescriptor header = new TabDescriptor(fEPresentation.getIdentifier() + "." + "internalHeader", "none", new HashMap<String, String>()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The internalHeader layout is what marks this tab as the header.
        fTabLayouts.put(header.getElementId(), "internalHeader"); //$NON-NLS-1$
        fTabIds.add(header.getElementId());

        if (fPresentationsMap.get(header.getElementId()) == null) {
            fPresentationsMap.put(header.getElementId(), new ArrayList<AbstractPresentationDescriptor>());
        }

        if (fPresentationsMap.get(fEPresentation.getIdentifier()) == null) {
            fPresentationsMap.put(fEPresentation.getIdentifier(), new ArrayList<AbstractPresentationDescriptor>());
        }
        // The header always goes first in the editor's tab list.
        fPresentationsMap.get(fEPresentation.getIdentifier()).add(0, header);
        // Registers this editor as a user of the header, so removing it later can tell when no
        // editor uses it.
        getContainingEditorPresentationIds(header).add(fEPresentation.getIdentifier());
        setDirty();
        // removeDescriptor enables the button again if the header is removed.
        enableSetHeaderButton(false);
        fPresentationViewer.refresh();

        fPresentationViewer.setSelection(new StructuredSelection(header), true);

        // addSection works on the viewer selection, which now is the header. If the user cancels,
        // removeEntry removes that still-selected header, whose section list is empty.
        if (!addSection()) {
            removeEntry();
        }
    }

    /**
     * Adds a new or reused tab at the end of the editor's tab list, after any header.
     */
    private void addTab() {
        showIds(true);
        AddEditExistingCreateNewTabDialog d = new AddEditExistingCreateNewTabDialog(Display.getCurrent().getActiveShell(), Messages.EditorPresentationAspectPart_ADD_TAB_TITLE, null, null, null, null,
                fTabIds, fResourceManager);
        if (d.open() == Window.OK) {
            TabDescriptor tab = new TabDescriptor(d.getTabId(), d.getTitle(), d.getProperties());
            // The layout is stored by tab id, so reusing an existing tab replaces its layout
            // wherever that tab appears.
            this.fTabLayouts.put(tab.getElementId(), d.getTabLayout());
            // A new id is registered with an empty section list. A reused id keeps its list, so
            // the tab brings its sections and becomes shared once this editor joins its set.
            if (d.isCreate()) {
                fTabIds.add(tab.getElementId());
                if (fPresentationsMap.get(tab.getElementId()) == null) {
                    fPresentationsMap.put(tab.getElementId(), new ArrayList<AbstractPresentationDescriptor>());
                }
            }
            if (fPresentationsMap.get(fEPresentation.getIdentifier()) == null) {
                fPresentationsMap.put(fEPresentation.getIdentifier(), new ArrayList<AbstractPresentationDescriptor>());
            }
            // Appended after the existing tabs.
            fPresentationsMap.get(fEPresentation.getIdentifier()).add(tab);

            // Adds this editor to the tab's users; a reused tab now counts two or more and shows
            // the [Nx] suffix.
            getContainingEditorPresentationIds(tab).add(fEPresentation.getIdentifier());

            setDirty();
            fPresentationViewer.refresh();

            fPresentationViewer.expandToLevel(tab, 1);

            fPresentationViewer.setSelection(new StructuredSelection(tab), true);
        }
        showIds(false);
    }

    /**
     * Edits the single selected row in the dialog for its type. Content inside shared content is
     * first unlocked or duplicated, and changed fields are written back one by one.
     */
    private void editEntry() {
        AbstractPresentationDescriptor selected = (AbstractPresentationDescriptor) ((IStructuredSelection) fPresentationViewer.getSelection()).getFirstElement();

        // Cancelling the shared-item dialog aborts the edit.
        selected = handleInDependency(selected);
        if (selected == null)
            return;

        showIds(true);
        if (selected instanceof PresentationDescriptor) {
            PresentationDescriptor desc = (PresentationDescriptor) selected;
            // The dialog gets the normalised kind, so an old kind appears as its current
            // counterpart.
            AddEditPresentationDialog d = new AddEditPresentationDialog(Display.getCurrent().getActiveShell(), Messages.EditorPresentationAspectPart_EDIT_PRESENTATION_TITLE, desc.getId(), findAttribute(desc),
                    getNonOldKind(desc.getKind()), desc.getLabel(), desc.getDescription(), desc.getProperties(), getKinds(), computeAlreadyExistingAttributes(), fAttributes, fProcessProvider, fResourceManager,
                    this);
            if (d.open() == Window.OK) {
                // Each field is compared and written only when it changed, so confirming the
                // dialog unchanged leaves a clean editor clean.
                if (!AspectEditorUtil.equals(desc.getId(), d.getId())) {
                    desc.setId(d.getId());
                    setDirty();
                }
                EditorPresentation.Attribute att = d.getAttribute();
                Identifier<IAttribute> ident = null;
                if (att != null) {
                    ident = att.getIdentifier();
                }
                if (!AspectEditorUtil.equals(desc.getAttributeId(), ident)) {
                    desc.setAttributeId(ident);
                    setDirty();
                }
                if (!AspectEditorUtil.equals(desc.getLabel(), d.getLabel())) {
                    desc.setLabel(d.getLabel());
                    setDirty();
                }
                if (!AspectEditorUtil.equals(desc.getDescription(), d.getDescription())) {
                    desc.setDescription(d.getDescription());
                    setDirty();
                }
                Map<String, String> properties = d.getProperties();
                if (!AspectEditorUtil.equalMaps(properties, desc.getProperties())) {
                    desc.setProperties(properties);
                    setDirty();
                }
                // A kind difference can come from the dialog's normalisation alone, not from a
                // real choice.
                if (!AspectEditorUtil.equals(desc.getKind(), d.getKind())) {
                    // Once the editor is dirty, any kind difference is written, which also
                    // upgrades an old kind. While clean, the old-to-current switch produced by
                    // normalisation is skipped, so confirming an unchanged dialog does not make
                    // the editor dirty.
                    if (this.isDirty()) {
                        // do transition
                        desc.setKind(d.getKind());
                        setDirty();
                    } else {
                        // are we only switching from an old kind to its non-old counterpart?
                        if (!("com.ibm.team.workitem.kind.internal.description.oldpresentation".equals(desc.getKind()) && "com.ibm.team.workitem.kind.internal.description".equals(d.getKind())) //$NON-NLS-1$ //$NON-NLS-2$
                                && !("com.ibm.team.workitem.kind.html.oldpresentation".equals(desc.getKind()) && "com.ibm.team.workitem.kind.html".equals(d.getKind()))) { //$NON-NLS-1$ //$NON-NLS-2$
                            // only change the kind and mark as dirty for a
                            // real transition
                            desc.setKind(d.getKind());
                            setDirty();
                        }
                    }
                }
                fPresentationViewer.refresh();
            }
        } else if (selected instanceof SectionDescriptor) {
            SectionDescriptor desc = (SectionDescriptor) selected;
            // The recorded parent tab decides header mode and which slots are offered.
            TabDescriptor tab = getParentTabDescriptor((SectionDescriptor) selected);
            boolean isHeader = isHeaderTab(tab);
            AddEditExistingCreateNewSectionDialog d = new AddEditExistingCreateNewSectionDialog(Display.getCurrent().getActiveShell(),
                    isHeader ? Messages.EditorPresentationAspectPart_EDIT_HEADER_SECTION : Messages.EditorPresentationAspectPart_EDIT_SECTION_TITLE, desc.getElementId(), desc.getTitle(), desc.getSlot(),
                    desc.getProperties(), fSectionIds, WorkItemEditorTabs.getLayoutSlots(fTabLayouts.get(tab.getElementId())), fResourceManager);
            if (isHeader) {
                d.setHeader(true);
            }
            if (d.open() == Window.OK) {
                // Ordinary sections write a changed title and mark the editor dirty.
                if (!isHeader && !AspectEditorUtil.equals(d.getTitel(), desc.getTitle())) {
                    desc.setTitle(d.getTitel());
                    setDirty();
                } else if (isHeader) {
                    // Header sections always get the title none, without a dirty mark.
                    desc.setTitle("none"); //$NON-NLS-1$
                }
                // The slot of a header section is never changed here.
                if (!isHeader && !AspectEditorUtil.equals(d.getSlot(), desc.getSlot())) {
                    desc.setSlot(d.getSlot());
                    setDirty();
                }
                Map<String, String> properties = d.getProperties();
                if (!AspectEditorUtil.equalMaps(properties, desc.getProperties())) {
                    desc.setProperties(properties);
                    setDirty();
                }
                fPresentationViewer.refresh();
            }
        } else if (selected instanceof TabDescriptor) {
            TabDescriptor desc = (TabDescriptor) selected;
            // Opens the tab dialog in edit mode: the id is shown read-only, while title, layout
            // and properties are editable.
            AddEditExistingCreateNewTabDialog d = new AddEditExistingCreateNewTabDialog(Display.getCurrent().getActiveShell(), Messages.EditorPresentationAspectPart_EDIT_TAB_TITLE, desc.getElementId(),
                    desc.getTitle(), fTabLayouts.get(desc.getElementId()), desc.getProperties(), fTabIds, fResourceManager);
            if (d.open() == Window.OK) {
                if (!AspectEditorUtil.equals(d.getTitle(), desc.getTitle())) {
                    desc.setTitle(d.getTitle());
                    setDirty();
                }
                // The layout is stored by tab id, so the change applies wherever this tab is used.
                if (!AspectEditorUtil.equals(fTabLayouts.get(desc.getElementId()), d.getTabLayout())) {
                    fTabLayouts.put(desc.getElementId(), d.getTabLayout());
                    setDirty();
                }
                Map<String, String> properties = d.getProperties();
                if (!AspectEditorUtil.equalMaps(properties, desc.getProperties())) {
                    desc.setProperties(properties);
                    setDirty();
                }
                fPresentationViewer.refresh();
            }
        }
        showIds(false);
    }

    /**
     * Removes every selected row. Removing the header tab removes its sections first. Removing any
     * header section also removes the header tab. Other rows pass the in-sharing check first. A
     * single selection's parent is selected afterwards.
     */
    private void removeEntry() {
        AbstractPresentationDescriptor single = null;
        AbstractPresentationDescriptor parent = null;
        // The parent is remembered only for a single selection, so there is one row to select
        // afterwards.
        if (((IStructuredSelection) fPresentationViewer.getSelection()).size() == 1) {
            single = (AbstractPresentationDescriptor) ((IStructuredSelection) fPresentationViewer.getSelection()).getFirstElement();
        }
        TabDescriptor affectedHeaderTab = null;
        List<AbstractPresentationDescriptor> list = new ArrayList<AbstractPresentationDescriptor>(((IStructuredSelection) fPresentationViewer.getSelection()).toList());
        // Cancelling an in-sharing dialog returns at once: rows handled earlier stay removed, with
        // no dirty mark or refresh.
        for (AbstractPresentationDescriptor selected : list) {
            // handle removing multiple header sections here, or else wait and
            // verify removing the first HeaderSection verifies the rest
            if (isHeaderTab(selected)) {
                // Copies the header's section list because removeDescriptor removes each section
                // from that same list during the loop.
                List<AbstractPresentationDescriptor> sList = new ArrayList<AbstractPresentationDescriptor>(fPresentationsMap.get(selected.getElementId()));
                if (sList != null && sList.size() > 0) {
                    for (AbstractPresentationDescriptor hs : sList) {
                        removeDescriptor(hs);
                    }
                }
            } else if (selected instanceof SectionDescriptor) {
                // The header tab itself is removed after the loop, once every selected row has
                // been handled.
                TabDescriptor tab = getParentTabDescriptor((SectionDescriptor) selected);
                if (isHeaderTab(tab)) {
                    affectedHeaderTab = tab;
                }
            } else {
                // Tabs and presentations take this path. For a tab it never opens a dialog, since
                // isInShared answers only for presentations and sections.
                if (handleInDependency(selected) == null) {
                    return;
                }
            }
            // The parent is read before removal, while the item is still in its list.
            if (single != null && getParentDescriptor(selected) != null) {
                parent = getParentDescriptor(selected);
            }
            removeDescriptor(selected);
        }
        // Removing a header section always takes the header tab with it.
        if (affectedHeaderTab != null) {
            removeDescriptor(affectedHeaderTab);
        }

        setDirty();
        fPresentationViewer.refresh();

        // Nothing is selected afterwards for a multiple selection, or when the single row had no
        // recorded parent.
        if (parent != null) {
            fPresentationViewer.setSelection(new StructuredSelection(parent), true);
        }
    }

    /**
     * Removes a descriptor from its current parent's list and updates the sharing caches. Ids and
     * the map entries of non-header items stay, so they remain available for reuse in the dialogs.
     */
    protected void removeDescriptor(AbstractPresentationDescriptor descriptor) {
        // The list is found through the recorded parent, so the item leaves only the parent it was
        // last shown under.
        List<AbstractPresentationDescriptor> entries = getSiblingEntries(descriptor);

        entries.remove(descriptor);
        String descriptorId = descriptor.getElementId();
        if (descriptor instanceof SectionDescriptor) {
            // Drops this tab from the section's set, so a section left in one tab stops counting
            // as shared.
            getContainingTabDescriptors((SectionDescriptor) descriptor).remove(getParentTabDescriptor((SectionDescriptor) descriptor));
        } else if (descriptor instanceof TabDescriptor) {
            TabDescriptor tab = (TabDescriptor) descriptor;
            Set<String> ePresentationIds = getContainingEditorPresentationIds(tab);
            // The tab leaves only the current editor presentation; other editors keep it.
            ePresentationIds.remove(fEPresentation.getIdentifier());
            if (isHeaderTab(descriptor)) {
                // When no editor presentation uses the header any more, its id, layout, cache
                // entry and section list are discarded, and its sections forget it.
                if (ePresentationIds.isEmpty()) {
                    fTabIds.remove(descriptorId);
                    fTabLayouts.remove(descriptorId);
                    fEditorDependencyCache.remove(descriptorId);
                    // Remove header from contained section's tab list
                    List<AbstractPresentationDescriptor> containedSections = fPresentationsMap.get(descriptorId);
                    if (containedSections != null) {
                        for (AbstractPresentationDescriptor section : containedSections) {
                            if (section instanceof SectionDescriptor) {
                                getContainingTabDescriptors((SectionDescriptor) section).remove(descriptor);
                            }
                        }
                        // Remove the whole list
                        fPresentationsMap.remove(descriptorId);
                    }
                }
                // Re-enabled even when another editor still uses the header, because this editor
                // presentation no longer lists it.
                enableSetHeaderButton(true);
            }
        }
    }

    /**
     * Creates a copy of a section or tab under newID for the shared-item handlers and returns it,
     * or null for other types. Copies get a fresh properties map and the same child objects, not
     * copies of them.
     */
    private AbstractPresentationDescriptor duplicateEntry(AbstractPresentationDescriptor selected, String newID) {
        if (selected instanceof SectionDescriptor) {
            SectionDescriptor sec = (SectionDescriptor) selected;
            TabDescriptor tab = getParentTabDescriptor(sec);
            // A section of the header tab is replaced rather than copied: the copy goes into the
            // header's list and the original leaves it, so the header keeps one section, now under
            // newID.
            if (isHeaderTab(tab)) {
                // copy entire section
                SectionDescriptor desc = new SectionDescriptor(newID, sec.getTitle(), sec.getSlot(), sec.getProperties() != null ? new HashMap<String, String>(sec.getProperties())
                    : new HashMap<String, String>());
                fSectionIds.add(newID);
                if (fPresentationsMap.get(desc.getElementId()) == null) {
                    fPresentationsMap.put(desc.getElementId(), new ArrayList<AbstractPresentationDescriptor>());
                }
                List<AbstractPresentationDescriptor> toDuplicate = fPresentationsMap.get(sec.getElementId());
                if (toDuplicate != null) {
                    List<AbstractPresentationDescriptor> toFill = fPresentationsMap.get(desc.getElementId());
                    for (AbstractPresentationDescriptor a : toDuplicate) {
                        if (a instanceof PresentationDescriptor) {
                            // The copy's list gets the same presentation objects, so an edit to
                            // one presentation shows in both sections.
                            toFill.add(a);
                        }
                    }
                }
                // getNextIndex gives the position of the next section after the original, so the
                // copy lands directly after it; with no later section the copy is appended.
                int index = getNextIndex(fPresentationsMap.get(tab.getElementId()), sec);
                if (index > -1) {
                    fPresentationsMap.get(tab.getElementId()).add(index, desc);
                } else {
                    fPresentationsMap.get(tab.getElementId()).add(desc);
                }
                getContainingTabDescriptors(desc).add(tab);
                setDirty();
                // Removing the original from the header also removes the header from the
                // original's set of tabs.
                List<AbstractPresentationDescriptor> entries = getSiblingEntries(sec);
                entries.remove(sec);
                getContainingTabDescriptors(sec).remove(tab);
                fPresentationViewer.refresh();

                fPresentationViewer.expandToLevel(desc, 2);
                fPresentationViewer.setSelection(new StructuredSelection(desc), true);
                return desc;
            }
            // An ordinary section copy sits next to the original, which stays; the shared-item
            // handlers then remove the original.
            SectionDescriptor desc = new SectionDescriptor(newID, sec.getTitle(), sec.getSlot(), sec.getProperties() != null ? new HashMap<String, String>(sec.getProperties())
                : new HashMap<String, String>());
            fSectionIds.add(newID);
            if (fPresentationsMap.get(desc.getElementId()) == null) {
                fPresentationsMap.put(desc.getElementId(), new ArrayList<AbstractPresentationDescriptor>());
            }
            List<AbstractPresentationDescriptor> toDuplicate = fPresentationsMap.get(sec.getElementId());
            if (toDuplicate != null) {
                List<AbstractPresentationDescriptor> toFill = fPresentationsMap.get(desc.getElementId());
                for (AbstractPresentationDescriptor a : toDuplicate) {
                    if (a instanceof PresentationDescriptor) {
                        // Shares presentation objects rather than copying them, as in the header
                        // branch.
                        toFill.add(a);
                    }
                }
            }
            // Placed directly after the original section in the same tab.
            int index = getNextIndex(fPresentationsMap.get(tab.getElementId()), sec);
            if (index > -1) {
                fPresentationsMap.get(tab.getElementId()).add(index, desc);
            } else {
                fPresentationsMap.get(tab.getElementId()).add(desc);
            }

            // The copy counts its tab as its container, so it is not shared on its own.
            getContainingTabDescriptors(desc).add(tab);
            setDirty();
            fPresentationViewer.refresh();

            fPresentationViewer.expandToLevel(desc, 2);
            fPresentationViewer.setSelection(new StructuredSelection(desc), true);
            return desc;
        } else if (selected instanceof TabDescriptor) {
            TabDescriptor tab = (TabDescriptor) selected;
            // A tab copy keeps the title, gets a fresh properties map and inherits the original's
            // layout entry when there is one.
            TabDescriptor desc = new TabDescriptor(newID, tab.getTitle(), tab.getProperties() != null ? new HashMap<String, String>(tab.getProperties()) : new HashMap<String, String>());
            fTabIds.add(newID);
            // Copying the layout keeps a header copy marked as a header.
            String tabLayout = fTabLayouts.get(tab.getElementId());
            if (tabLayout != null) {
                fTabLayouts.put(desc.getElementId(), tabLayout);
            }

            if (fPresentationsMap.get(desc.getElementId()) == null) {
                fPresentationsMap.put(newID, new ArrayList<AbstractPresentationDescriptor>());
            }
            List<AbstractPresentationDescriptor> toDuplicate = fPresentationsMap.get(tab.getElementId());
            if (toDuplicate != null) {
                List<AbstractPresentationDescriptor> toFill = fPresentationsMap.get(desc.getElementId());
                for (AbstractPresentationDescriptor a : toDuplicate) {
                    if (a instanceof SectionDescriptor) {
                        // Sections are added by reference.
                        toFill.add(a);
                        // Each copied section records the new tab as one more container, which
                        // makes those sections shared.
                        getContainingTabDescriptors((SectionDescriptor) a).add(desc);
                    }
                }
            }

            // Placed directly after the original tab in this editor's tab list.
            int index = getNextIndex(fPresentationsMap.get(fEPresentation.getIdentifier()), tab);
            if (index > -1) {
                fPresentationsMap.get(fEPresentation.getIdentifier()).add(index, desc);
            } else {
                fPresentationsMap.get(fEPresentation.getIdentifier()).add(desc);
            }

            // Only this editor uses the new tab so far.
            getContainingEditorPresentationIds(desc).add(fEPresentation.getIdentifier());
            setDirty();
            fPresentationViewer.refresh();

            fPresentationViewer.expandToLevel(desc, 1);
            fPresentationViewer.setSelection(new StructuredSelection(desc), true);
            return desc;
        }
        return null;
    }

    /**
     * The Duplicate action for the selected section or tab: asks for a new id, builds the copy and
     * places it after the original. performRefresh decides whether this method refreshes and
     * selects the copy. Returns false on cancel and true otherwise.
     */
    private boolean duplicateEntry(boolean performRefresh) {
        AbstractPresentationDescriptor selected = (AbstractPresentationDescriptor) ((IStructuredSelection) fPresentationViewer.getSelection()).getFirstElement();
        // For a section inside shared content this may open the unlock-or-duplicate dialog first;
        // a tab passes straight through.
        selected = handleInDependency(selected);
        if (selected == null)
            return false;

        if (selected instanceof SectionDescriptor) {
            SectionDescriptor sec = (SectionDescriptor) selected;
            TabDescriptor tab = getParentTabDescriptor(sec);
            // A section of the header tab is swapped for its copy, leaving the header with one
            // section.
            if (isHeaderTab(tab)) {
                showIds(true);
                // The new id is checked against all known section ids.
                DuplicateEntryIdSelectionDialog d = new DuplicateEntryIdSelectionDialog(Display.getCurrent().getActiveShell(), Messages.EditorPresentationAspectPart_DUP_HEADER,
                        Messages.EditorPresentationAspectPart_SECTION_ID_EXISTS, Messages.EditorPresentationAspectPart_ENTER_ID, fSectionIds, fResourceManager);
                if (d.open() != Window.OK) {
                    return false;
                }
                String id = (String) d.getId();

                // move section out of the header tab
                //
                SectionDescriptor desc = new SectionDescriptor(id, sec.getTitle(), sec.getSlot(), sec.getProperties() != null ? new HashMap<String, String>(sec.getProperties())
                    : new HashMap<String, String>());
                // The new id is registered, and its list is filled with the original's
                // presentation objects.
                fSectionIds.add(id);
                if (fPresentationsMap.get(desc.getElementId()) == null) {
                    fPresentationsMap.put(desc.getElementId(), new ArrayList<AbstractPresentationDescriptor>());
                }
                List<AbstractPresentationDescriptor> toDuplicate = fPresentationsMap.get(sec.getElementId());
                if (toDuplicate != null) {
                    List<AbstractPresentationDescriptor> toFill = fPresentationsMap.get(desc.getElementId());
                    for (AbstractPresentationDescriptor a : toDuplicate) {
                        if (a instanceof PresentationDescriptor) {
                            toFill.add(a);
                        }
                    }
                }

                // Same placement rule as the other duplicates: directly after the original
                // section.
                int index = getNextIndex(fPresentationsMap.get(tab.getElementId()), sec);
                if (index > -1) {
                    fPresentationsMap.get(tab.getElementId()).add(index, desc);
                } else {
                    fPresentationsMap.get(tab.getElementId()).add(desc);
                }
                getContainingTabDescriptors(desc).add(tab);

                setDirty();

                // remove section from header tab
                List<AbstractPresentationDescriptor> entries = getSiblingEntries(sec);
                // Only the header list loses the original; its id and presentation list stay in
                // the map.
                entries.remove(sec);

                getContainingTabDescriptors(sec).remove(tab);

                // When performRefresh is false, refresh and selection are left to the caller; the
                // drag-and-drop handlers use this to reposition the copy before refreshing.
                if (performRefresh) {
                    fPresentationViewer.refresh();

                    fPresentationViewer.expandToLevel(desc, 2);
                    fPresentationViewer.setSelection(new StructuredSelection(desc), true);
                }

                showIds(false);
            } else {
                // Ordinary sections keep the original and add the copy right after it, so both
                // appear in the tab.
                showIds(true);
                DuplicateEntryIdSelectionDialog d = new DuplicateEntryIdSelectionDialog(Display.getCurrent().getActiveShell(), Messages.EditorPresentationAspectPart_DUPLICATE_SECTION,
                        Messages.EditorPresentationAspectPart_SECTION_ID_EXISTS, Messages.EditorPresentationAspectPart_ENTER_DUP_SECTION_ID, fSectionIds, fResourceManager);
                if (d.open() != Window.OK) {
                    return false;
                }
                String id = (String) d.getId();
                SectionDescriptor desc = new SectionDescriptor(id, sec.getTitle(), sec.getSlot(), sec.getProperties() != null ? new HashMap<String, String>(sec.getProperties())
                    : new HashMap<String, String>());
                fSectionIds.add(id);
                if (fPresentationsMap.get(desc.getElementId()) == null) {
                    fPresentationsMap.put(desc.getElementId(), new ArrayList<AbstractPresentationDescriptor>());
                }
                List<AbstractPresentationDescriptor> toDuplicate = fPresentationsMap.get(sec.getElementId());
                if (toDuplicate != null) {
                    List<AbstractPresentationDescriptor> toFill = fPresentationsMap.get(desc.getElementId());
                    for (AbstractPresentationDescriptor a : toDuplicate) {
                        if (a instanceof PresentationDescriptor) {
                            toFill.add(a);
                        }
                    }
                }

                // Placed directly after the original section.
                int index = getNextIndex(fPresentationsMap.get(tab.getElementId()), sec);
                if (index > -1) {
                    fPresentationsMap.get(tab.getElementId()).add(index, desc);
                } else {
                    fPresentationsMap.get(tab.getElementId()).add(desc);
                }

                getContainingTabDescriptors(desc).add(tab);
                setDirty();

                if (performRefresh) {
                    fPresentationViewer.refresh();

                    fPresentationViewer.expandToLevel(desc, 2);
                    fPresentationViewer.setSelection(new StructuredSelection(desc), true);
                }

                showIds(false);
            }
        } else if (selected instanceof TabDescriptor) {
            TabDescriptor tab = (TabDescriptor) selected;
            showIds(true);
            // Tab duplication checks the new id against all known tab ids.
            DuplicateEntryIdSelectionDialog d = new DuplicateEntryIdSelectionDialog(Display.getCurrent().getActiveShell(), Messages.EditorPresentationAspectPart_DUPLICATE_TAB,
                    Messages.EditorPresentationAspectPart_TAB_ID_EXISTS, Messages.EditorPresentationAspectPart_ENTER_DUP_TAB_ID, fTabIds, fResourceManager);
            if (d.open() != Window.OK) {
                return false;
            }

            String id = (String) d.getId();

            TabDescriptor desc = new TabDescriptor(id, tab.getTitle(), tab.getProperties() != null ? new HashMap<String, String>(tab.getProperties()) : new HashMap<String, String>());
            // The copy takes the original's layout, title, a copy of its properties and its
            // section objects, as in duplicateEntry(selected, newID).
            fTabIds.add(id);
            String tabLayout = fTabLayouts.get(tab.getElementId());
            if (tabLayout != null) {
                fTabLayouts.put(desc.getElementId(), tabLayout);
            }

            if (fPresentationsMap.get(desc.getElementId()) == null) {
                fPresentationsMap.put(id, new ArrayList<AbstractPresentationDescriptor>());
            }
            List<AbstractPresentationDescriptor> toDuplicate = fPresentationsMap.get(tab.getElementId());
            if (toDuplicate != null) {
                List<AbstractPresentationDescriptor> toFill = fPresentationsMap.get(desc.getElementId());
                for (AbstractPresentationDescriptor a : toDuplicate) {
                    if (a instanceof SectionDescriptor) {
                        toFill.add(a);
                        // Each inherited section now also counts the new tab, which makes it
                        // shared.
                        getContainingTabDescriptors((SectionDescriptor) a).add(desc);
                    }
                }
            }
            int index = getNextIndex(fPresentationsMap.get(fEPresentation.getIdentifier()), tab);
            if (index > -1) {
                fPresentationsMap.get(fEPresentation.getIdentifier()).add(index, desc);
            } else {
                fPresentationsMap.get(fEPresentation.getIdentifier()).add(desc);
            }

            getContainingEditorPresentationIds(desc).add(fEPresentation.getIdentifier());
            setDirty();

            if (performRefresh) {
                fPresentationViewer.refresh();

                fPresentationViewer.expandToLevel(desc, 1);
                fPresentationViewer.setSelection(new StructuredSelection(desc), true);
            }

            showIds(false);
        }

        // Also true when a presentation is selected, although nothing is duplicated for
        // presentations.
        return true;
    }

    /**
     * Records the unlock on the container: a presentation's parent section id or a section's
     * parent tab id, and only when the item really lies inside shared content. Other types record
     * nothing but still refresh.
     */
    private void unlockInSharing(AbstractPresentationDescriptor desc) {
        if (desc instanceof PresentationDescriptor) {
            if (isInShared(desc)) {
                fUnlockedPresentations.add(getParentSectionDescriptor((PresentationDescriptor) desc).getElementId());
            }
        } else if (desc instanceof SectionDescriptor) {
            if (isInShared(desc)) {
                fUnlockedSections.add(getParentTabDescriptor((SectionDescriptor) desc).getElementId());
            }
        }

        fPresentationViewer.refresh();
    }

    /**
     * Records an unlock keyed by the shared container's own id: a section id opens its
     * presentations, a tab id opens its sections.
     */
    private void unlockASharing(AbstractPresentationDescriptor desc) {
        if (desc instanceof SectionDescriptor) {
            if (isAShared(desc)) {
                fUnlockedPresentations.add(desc.getElementId());
            }
        } else if (desc instanceof TabDescriptor) {
            if (isAShared(desc)) {
                fUnlockedSections.add(desc.getElementId());
            }
        }

        fPresentationViewer.refresh();
    }

    /**
     * Lists every registered presentation kind available for the process item's repository. Ids
     * without a presentation part are kept too.
     */
    private List<String> getKinds() {
        // The repository is the origin of the process item from the provider.
        ITeamRepository repository = (ITeamRepository) fProcessProvider.getProcessItem().getOrigin();
        Set<String> presentations = PresentationsManager.getPresentations();
        List<String> result = new ArrayList<String>(presentations.size());
        for (String id : presentations) {
            PresentationPart part = PresentationsManager.getPresentation(id);
            // A missing part cannot be asked for availability, so its id is offered anyway.
            if (part == null || part.isAvailable(repository)) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Enables each Move button exactly when canSelectedItemsBeMoved allows that direction.
     */
    private void updateMoveButtons(Button moveUp, Button moveDown) {
        IStructuredSelection selection = getSelection();

        boolean isMoveUpEnablement = canSelectedItemsBeMoved(selection, true);
        boolean isMoveDownEnablement = canSelectedItemsBeMoved(selection, false);

        moveUp.setEnabled(isMoveUpEnablement);
        moveDown.setEnabled(isMoveDownEnablement);
    }

    /**
     * Returns the live list that holds desc: its parent's child list, or the editor presentation's
     * tab list when there is no recorded parent. Callers edit this list directly; it is null when
     * the map has no entry.
     */
    private List<AbstractPresentationDescriptor> getSiblingEntries(AbstractPresentationDescriptor desc) {
        AbstractPresentationDescriptor p = getParentDescriptor(desc);
        List<AbstractPresentationDescriptor> entries = null;
        if (p != null) {
            entries = fPresentationsMap.get(p.getElementId());
        } else {
            entries = fPresentationsMap.get(fEPresentation.getIdentifier());
        }

        return entries;
    }

    /**
     * Enables the tree, Add Tab and Show IDs only when an editor presentation is loaded, and Add
     * Header only when that presentation has no header tab.
     */
    private void updateEnablement() {
        if (fPresentationViewer != null && !fPresentationViewer.getControl().isDisposed()) {
            // Does nothing after the control is disposed.
            fPresentationViewer.getControl().setEnabled(fEPresentation != null);
            fAddTab.setEnabled(fEPresentation != null);
            boolean hasHeader = false;
            search: {
                if (fEPresentation != null && fPresentationsMap.get(fEPresentation.getIdentifier()) != null) {
                    for (AbstractPresentationDescriptor desc : fPresentationsMap.get(fEPresentation.getIdentifier())) {
                        if (isHeaderTab(desc)) {
                            hasHeader = true;
                            break search;
                        }
                    }
                }
            }
            // With no editor presentation loaded, hasHeader stays false, so Add Header is enabled.
            enableSetHeaderButton(!hasHeader);
            fIdToobleButton.setEnabled(fEPresentation != null);
        }
    }

    protected void enableSetHeaderButton(boolean enable) {
        fAddHeader.setEnabled(enable);
    }

    /**
     * Replaces both caches and clears both unlock sets, then recounts containment from every known
     * editor presentation. Unlocks chosen earlier therefore do not survive a reload.
     */
    private void initializeDependencyCache() {
        fSectionDependencyCache = new HashMap<String, Set<TabDescriptor>>();
        fEditorDependencyCache = new HashMap<String, Set<String>>();
        fUnlockedPresentations = new HashSet<String>();
        fUnlockedSections = new HashSet<String>();

        // Counts tabs and sections from every editor presentation, not just the one shown, so
        // sharing across editors is visible.
        for (String editorId : fEditorIds) {
            initializeEditorDependency(editorId);
        }
    }

    /**
     * Adds one editor presentation's tabs and their sections to the caches. Because the caches are
     * sets, calling it twice for the same editor changes nothing.
     */
    void initializeEditorDependency(String editorId) {
        List<AbstractPresentationDescriptor> tabs = fPresentationsMap.get(editorId);
        if (tabs != null) {
            for (AbstractPresentationDescriptor tab : tabs) {
                if (tab instanceof TabDescriptor) {
                    // Records the editor as a user of this tab.
                    getContainingEditorPresentationIds((TabDescriptor) tab).add(editorId);

                    List<AbstractPresentationDescriptor> sections = fPresentationsMap.get(tab.getElementId());

                    if (sections != null) {
                        for (AbstractPresentationDescriptor section : sections) {
                            if (section instanceof SectionDescriptor) {
                                // Records the tab as a container of this section.
                                getContainingTabDescriptors((SectionDescriptor) section).add((TabDescriptor) tab);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the editor id from each tab's set of editors. Emptied sets stay in the map, and the
     * section cache is not touched.
     */
    void cleanUpEditorDependency(String editorId) {
        for (Map.Entry<String, Set<String>> entry : fEditorDependencyCache.entrySet()) {
            if (entry.getValue().contains(editorId)) {
                entry.getValue().remove(editorId);
            }
        }
    }

    /**
     * Installs the caller's collections by reference, builds a filtered copy of the attribute list
     * and rebuilds the sharing caches. Must run before setInput, because the providers read these
     * fields.
     */
    public void setRequiredListsAndMaps(Map<String, List<AbstractPresentationDescriptor>> presentationsMap, List<String> editorIds, List<String> tabIds, Map<String, String> tabLayouts,
            List<String> sectionIds, List<EditorPresentation.Attribute> attributes) {
        // Stored, not copied, so the caller's map and lists receive every change made here.
        fPresentationsMap = presentationsMap;
        fEditorIds = editorIds;
        fTabIds = tabIds;
        fTabLayouts = tabLayouts;
        fSectionIds = sectionIds;
        fAttributes = new ArrayList<EditorPresentation.Attribute>();
        for (EditorPresentation.Attribute a : attributes) {
            // State, resolution and start date are left out of the attribute choices, so
            // findAttribute returns null for presentations bound to them.
            if (WorkItemAttributes.STATE.equals(a.getIdentifier()) || WorkItemAttributes.RESOLUTION.equals(a.getIdentifier()) || WorkItem.START_DATE_PROPERTY.equals(a.getIdentifier().getStringIdentifier())) {
                // exclude the attributes
            } else {
                fAttributes.add(a);
            }
        }
        // Rebuilding here also clears any earlier unlock choices.
        initializeDependencyCache();
    }

    public boolean stretchHorizontally() {
        return true;
    }

    public boolean stretchVertically() {
        return true;
    }

    /**
     * Any input other than an EditorPresentation clears the part.
     */
    public void setInput(Object input) {
        if (input instanceof EditorPresentation) {
            fEPresentation = (EditorPresentation) input;
            fPresentationViewer.setInput(fEPresentation);
        } else {
            // With no input, updateEnablement disables the tree and the add buttons.
            fEPresentation = null;
            fPresentationViewer.setInput(null);
        }
        updateEnablement();
        // Expanding two levels lists the tabs and computes their sections, which records the
        // section parents that later lookups need.
        fPresentationViewer.expandToLevel(2);
    }

    @Override
    public void dispose() {
        if (fResourceManager != null) {
            fResourceManager.dispose();
            fResourceManager = null;
        }
        super.dispose();
    }

    /**
     * Linear search of the filtered attribute list. Returns null when the descriptor has no
     * attribute id or its attribute was filtered out.
     */
    final EditorPresentation.Attribute findAttribute(PresentationDescriptor desc) {
        EditorPresentation.Attribute attribute = null;
        if (desc.getAttributeId() != null) {
            for (EditorPresentation.Attribute a : fAttributes) {
                if (a.getIdentifier().equals(desc.getAttributeId())) {
                    attribute = a;
                    break;
                }
            }
        }
        return attribute;
    }

    /**
     * Grey for rows inside shared content that is still locked, the theme colour for unlocked
     * ones, and the normal list colour otherwise.
     */
    final Color getCellForeground(AbstractPresentationDescriptor desc) {
        return isInShared(desc) ? (isInUnlocked(desc) ? PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().get(SHAREDUNLOCKED_COLOR) : Display.getDefault().getSystemColor(
                SWT.COLOR_WIDGET_NORMAL_SHADOW)) : Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
    }

    /**
     * Tab dialog for adding and editing. A null tab id gives add mode with radios for creating a
     * new id or reusing an existing tab; otherwise the id is shown read-only. Title, layout and
     * properties are always editable.
     */
    static class AddEditExistingCreateNewTabDialog extends ProcessAttachmentIconSelectionDialog {
        DecoratedCombo fTabsCombo;
        List<String> fTabs;

        String fTitle;
        String fLayout;
        String fTabId;
        String fCreateId;
        private Map<String, String> fProperties = new HashMap<String, String>();
        boolean fCreate;
        Text fIdField;
        private Button fExistingButton;
        private Button fNewButton;

        /**
         * Sorts a copy of the tab ids and copies the properties, so the caller sees changes only
         * by reading getProperties after OK.
         */
        protected AddEditExistingCreateNewTabDialog(Shell parentShell, String title, String tabId, String tabTitle, String tabLayout, Map<String, String> properties, List<String> tabs,
                ResourceManager resourceManager) {
            super(parentShell, title, null, null, resourceManager);
            fTitle = tabTitle;
            fLayout = tabLayout;
            fTabId = tabId;
            if (tabs == null) {
                fTabs = new ArrayList<String>();
            } else {
                fTabs = new ArrayList<String>(tabs);
                Collections.sort(fTabs);
            }
            if (properties == null) {
                fProperties = new HashMap<String, String>();
            } else {
                fProperties = new HashMap<String, String>(properties);
            }
            // The validator below decides the dialog's error state.
            setValidator(new IDialogValidator() {
                public IStatus validate() {
                    // In add mode an empty id field is an error; so is choosing reuse while the
                    // combo shows NONE. Edit mode has no error state.
                    if (fTabId == null && fIdField != null && fIdField.getText().trim().length() == 0) {
                        return WorkItemEditorTabs.IValidator.ERROR;
                    } else if (fTabId == null && fExistingButton.getSelection() && fTabsCombo.getStyledTextValue().equals(NONE)) {
                        return WorkItemEditorTabs.IValidator.ERROR;
                    }
                    return WorkItemEditorTabs.IValidator.OK;
                }
            });
        }

        public String getTabLayout() {
            return fLayout;
        }

        public String getTitle() {
            return fTitle;
        }

        /**
         * Returns the typed id in create mode, and the id passed to the constructor otherwise.
         */
        public String getTabId() {
            if (fCreate) {
                return fCreateId;
            }

            return fTabId;
        }

        public boolean isCreate() {
            return fCreate;
        }

        public Map<String, String> getProperties() {
            return fProperties;
        }

        @Override
        protected void createUpperDialogPart(Composite parent) {
            // Title and layout rows come first; the create/reuse group follows only in add mode.
            Label l = new Label(parent, SWT.NONE);
            l.setText(Messages.EditorPresentationAspectPart_TITLE_LABEL);
            l.setLayoutData(new GridData());
            Text titleField = new Text(parent, SWT.BORDER);
            if (fTitle != null) {
                titleField.setText(fTitle);
            }
            titleField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            titleField.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    // fTitle follows every keystroke, so getTitle needs no widget access after the
                    // dialog closes.
                    fTitle = ((Text) e.getSource()).getText();
                }
            });
            l = new Label(parent, SWT.NONE);
            l.setText(Messages.EditorPresentationAspectPart_LAYOUT_LABEL);
            l.setLayoutData(new GridData());
            DecoratedCombo layoutCombo = new DecoratedCombo(parent, SWT.READ_ONLY, SWT.FILL);
            AspectEditorUtil.adaptCombo(layoutCombo.getCombo());
            layoutCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            layoutCombo.setLabelProvider(new LabelProvider() {
                public String getText(Object element) {
                    if (element instanceof String) {
                        String layout = (String) element;
                        if (WorkItemEditorTabs.getTabLayout(layout) != null) {
                            return WorkItemEditorTabs.getTabLayout(layout).getName();
                        }

                        return NONE;
                    }
                    return ""; //$NON-NLS-1$
                }

            });
            // Choosing NONE stores a null layout, meaning the tab has none.
            layoutCombo.addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent evt) {
                    String layout = getStringSelection(layoutCombo);
                    if (layout.equals(NONE)) {
                        fLayout = null;
                    } else {
                        fLayout = layout;
                    }

                }
            });
            // Layout ids are sorted before display.
            List<String> layoutIds = new ArrayList<String>(WorkItemEditorTabs.getTabLayouts());
            Collections.sort(layoutIds);
            // The combo holds NONE followed by the sorted ids; layouts {b, a} give [NONE, a, b].
            Object[] valueSet = new Object[WorkItemEditorTabs.getTabLayouts().size() + 1];
            valueSet[0] = NONE;
            for (int i = 1; i <= layoutIds.size(); i++) {
                valueSet[i] = layoutIds.get(i - 1);
            }
            layoutCombo.setValueSet(valueSet);
            // A null layout shows as NONE.
            if (fLayout == null) {
                layoutCombo.setValue(NONE);
            } else {
                layoutCombo.setValue(fLayout);
            }
            // Only add mode builds the radio group, id field and combo, so updateSelection may
            // only run in this mode.
            if (fTabId == null) {
                Group g = new Group(parent, SWT.NONE);
                g.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
                GridLayout layout = new GridLayout(2, false);
                g.setLayout(layout);
                g.setText(Messages.EditorPresentationAspectPart_TAB);
                fNewButton = new Button(g, SWT.RADIO);
                fNewButton.setText(Messages.EditorPresentationAspectPart_CREATE_TAB);
                fNewButton.setLayoutData(new GridData());
                fNewButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        fCreate = true;
                        updateSelection(fCreate);
                        // Switching to create takes whatever id is already typed.
                        fCreateId = fIdField.getText();
                    }
                });
                fIdField = new Text(g, SWT.BORDER);
                fIdField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
                fIdField.addModifyListener(new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                        // Typing updates fCreateId and calls updateOkStatus.
                        fCreateId = ((Text) e.getSource()).getText();
                        updateOkStatus();
                    }
                });
                fExistingButton = new Button(g, SWT.RADIO);
                fExistingButton.setText(Messages.EditorPresentationAspectPart_REUSE_TAB);
                fExistingButton.setLayoutData(new GridData());
                fExistingButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        fCreate = false;
                        updateSelection(fCreate);
                        String id = getStringSelection(fTabsCombo);
                        // Switching to reuse takes the combo's current id unless it is NONE.
                        if (!id.equals(NONE)) {
                            fCreateId = id;
                        }
                    }
                });
                fTabsCombo = new DecoratedCombo(g, SWT.READ_ONLY, SWT.FILL);
                AspectEditorUtil.adaptCombo(fTabsCombo.getCombo());
                fTabsCombo.getCombo().getAccessible().addAccessibleListener(new AccessibleAdapter() {
                    public void getName(AccessibleEvent e) {

                        if (e.childID == ACC.CHILDID_SELF) {
                            e.result = Messages.EditorPresentationAspectPart_REUSE_TAB;
                        }
                    }

                });
                fTabsCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
                fTabsCombo.setLabelProvider(new LabelProvider() {
                    public String getText(Object element) {
                        if (element instanceof String) {
                            return (String) element;
                        }
                        return ""; //$NON-NLS-1$
                    }

                });
                // Picking NONE in the combo clears fCreateId.
                fTabsCombo.addSelectionChangedListener(new ISelectionChangedListener() {
                    public void selectionChanged(SelectionChangedEvent evt) {
                        String tabId = getStringSelection(fTabsCombo);
                        if (tabId.equals(NONE)) {
                            fCreateId = null;
                        } else {
                            fCreateId = tabId;
                        }
                    }
                });
                // Same NONE-first layout of the value set as the layout combo, over the sorted tab
                // ids.
                valueSet = new Object[fTabs.size() + 1];
                valueSet[0] = NONE;
                for (int i = 1; i <= fTabs.size(); i++) {
                    valueSet[i] = fTabs.get(i - 1);
                }
                fTabsCombo.setValueSet(valueSet);

                if (fTabId == null) {
                    fTabsCombo.setValue(NONE);
                } else {
                    fTabsCombo.setValue(fTabId);
                }
                // Starts with reuse selected, since fCreate stays false until the user picks
                // create.
                updateSelection(fCreate);
            } else {
                // Edit mode shows the tab id as a plain label, so the id cannot change.
                l = new Label(parent, SWT.NONE);
                l.setText(Messages.EditorPresentationAspectPart_TAB_LABEL);
                l.setLayoutData(new GridData());
                l = new Label(parent, SWT.BORDER);
                l.setText(fTabId);
                l.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            }

            // The properties table edits this dialog's map copy in place.
            createPropertiesControl(parent, fProperties);
        }

        /**
         * Enables the id field or the combo and keeps the two radios in step with the chosen mode.
         */
        final void updateSelection(boolean create) {
            fTabsCombo.getCombo().setEnabled(!create);
            fExistingButton.setSelection(!create);
            fIdField.setEnabled(create);
            fNewButton.setSelection(create);
        }

        /**
         * Empty override: this dialog adds nothing to that part.
         */
        protected void createIconDialogPart(Composite parent) {
        }
    }

    /**
     * Dialog shown for locked shared content. It offers to unlock, which is the default, or to
     * remove sharing by duplicating under new ids. When the containing tab is shared too, it asks
     * for a new tab id as well as a section id.
     */
    static class SharedSectionDialog extends ProcessAttachmentIconSelectionDialog {
        List<String> fTabs;
        List<String> fSections;

        private Label fCreateTabIdLabel;
        String fCreateTabId;
        Text fTabIdField;

        private Label fCreateSectionIdLabel;
        String fCreateSectionId;
        Text fSectionIdField;

        /**
         * True for unlock, false for duplicate; read through shouldUnlockSharing after OK.
         */
        boolean fUnlockSharing;

        private Button fRemoveSharing;
        private Button fUnlock;
        /**
         * Set when the section's tab is shared too; decides whether the tab id field exists and is
         * validated.
         */
        boolean fIsInShared;

        private String fCurrentSectionId;
        private String fCurrentTabId;

        protected SharedSectionDialog(Shell parentShell, String title, List<String> tabs, List<String> sections, ResourceManager resourceManager, boolean isInShared, String currentSectionId,
                String currentTabId) {
            super(parentShell, title, null, null, resourceManager);
            fIsInShared = isInShared;
            // Unlock starts selected, so OK without changes means unlock.
            fUnlockSharing = true;
            fCurrentSectionId = currentSectionId;
            fCurrentTabId = currentTabId;
            if (tabs == null) {
                fTabs = new ArrayList<String>();
            } else {
                fTabs = new ArrayList<String>(tabs);
                Collections.sort(fTabs);
            }

            if (sections == null) {
                fSections = new ArrayList<String>();
            } else {
                fSections = new ArrayList<String>(sections);
                Collections.sort(fSections);
            }

            // Duplicate mode requires new ids that are set, differ from the current ids after
            // trimming, and are not already in use. Unlock mode always passes.
            setValidator(new IDialogValidator() {
                public IStatus validate() {
                    if (!fUnlockSharing) {
                        if (!fIsInShared) {
                            if (fCreateSectionId == null) {
                                return WorkItemEditorTabs.IValidator.ERROR;
                            }

                            // Example: current "details" and typed " details " trim to the same id
                            // and give the equivalence error.
                            if (fCreateSectionId != null && fCurrentSectionId.equals(fCreateSectionId.trim())) {
                                return WorkItemEditorTabs.IValidator.SECTION_ID_EQUIVALENT_ERROR;
                            }

                            if (fCreateSectionId != null && fSections.contains(fCreateSectionId.trim())) {
                                return WorkItemEditorTabs.IValidator.SECTION_ID_EXISTS_ERROR;
                            }
                        } else {
                            // With a shared tab, both ids are checked, the tab id before the
                            // section id.
                            if (fCreateTabId == null || fCreateSectionId == null) {
                                return WorkItemEditorTabs.IValidator.ERROR;
                            }

                            if (fCreateTabId != null && fCurrentTabId.equals(fCreateTabId.trim())) {
                                return WorkItemEditorTabs.IValidator.TAB_ID_EQUIVALENT_ERROR;
                            }

                            if (fCreateTabId != null && fTabs.contains(fCreateTabId.trim())) {
                                return WorkItemEditorTabs.IValidator.TAB_ID_EXISTS_ERROR;
                            }

                            if (fCreateSectionId != null && fCurrentSectionId.equals(fCreateSectionId.trim())) {
                                return WorkItemEditorTabs.IValidator.SECTION_ID_EQUIVALENT_ERROR;
                            }

                            if (fCreateSectionId != null && fSections.contains(fCreateSectionId.trim())) {
                                return WorkItemEditorTabs.IValidator.SECTION_ID_EXISTS_ERROR;
                            }
                        }
                    }
                    return WorkItemEditorTabs.IValidator.OK;

                }

            });

        }

        /**
         * Returns the text as typed, untrimmed, or null when the tab field was never created.
         */
        public String getTabId() {
            return fCreateTabId;
        }

        public String getSectionId() {
            return fCreateSectionId;
        }

        public boolean shouldUnlockSharing() {
            return fUnlockSharing;
        }

        /**
         * Builds the explanation, the two radio choices with their explanations, and the id fields
         * under the duplicate choice.
         */
        @Override
        protected void createUpperDialogPart(Composite parent) {
            GridLayout layout = new GridLayout();
            layout.numColumns = 2;
            parent.setLayout(layout);
            GridData gd = new GridData();
            gd.horizontalSpan = 2;
            // The explanation width of 479 plus its 21-pixel indent matches the 500-pixel width of
            // the message.
            gd.widthHint = 500;

            GridData explanationData = new GridData();
            explanationData.horizontalIndent = 21;
            explanationData.horizontalSpan = 2;
            explanationData.widthHint = 479;

            Label msg = new Label(parent, SWT.WRAP);
            msg.setText(Messages.EditorPresentationAspectPart_SECTION_LOCKED);
            msg.setLayoutData(gd);

            GridData gd2 = new GridData();
            gd2.horizontalSpan = 2;
            Group g = new Group(parent, SWT.NONE);
            g.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            GridLayout layout2 = new GridLayout(2, false);
            g.setLayout(layout2);

            Composite radioComp = new Composite(g, SWT.NONE);
            GridLayout radioLayout = new GridLayout(2, false);
            radioLayout.marginWidth = 0;
            radioComp.setLayout(radioLayout);
            radioComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            g.getAccessible().addAccessibleListener(new AccessibleAdapter() {
                public void getName(AccessibleEvent e) {
                    if (e.childID == ACC.CHILDID_SELF) {
                        e.result = Messages.EditorPresentationAspectPart_SHARED_SECTION;
                    }
                }
            });

            // The unlock radio switches the id fields off.
            fUnlock = new Button(radioComp, SWT.RADIO);
            fUnlock.setText(Messages.EditorPresentationAspectPart_SHARED_SECTION_UNLOCK);
            fUnlock.setLayoutData(gd2);
            fUnlock.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent event) {
                    fUnlockSharing = true;
                    updateSelection(fUnlockSharing);
                }
            });

            Composite unlockComp = new Composite(radioComp, SWT.NONE);
            GridLayout unlockLayout = new GridLayout(2, false);
            unlockLayout.marginWidth = 0;
            unlockComp.setLayout(unlockLayout);
            unlockComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            Label unlockExplanation = new Label(unlockComp, SWT.WRAP);
            unlockExplanation.setText(Messages.EditorPresentationAspectPart_SHARED_SECTION_UNLOCK_EXPLANATION);
            unlockExplanation.setLayoutData(explanationData);

            GridData explanationData2 = new GridData();
            explanationData2.horizontalIndent = 21;
            explanationData2.horizontalSpan = 2;

            // The duplicate radio's text and explanation depend on whether the tab is shared too.
            fRemoveSharing = new Button(radioComp, SWT.RADIO);
            Composite removeComp = new Composite(radioComp, SWT.NONE);
            GridLayout removeLayout = new GridLayout(2, false);
            removeLayout.marginWidth = 0;
            removeComp.setLayout(removeLayout);
            removeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            Label removeSharingExplanation = new Label(removeComp, SWT.WRAP);
            // Wording covers duplicating the tab as well as the section.
            if (fIsInShared) {
                fRemoveSharing.setText(Messages.EditorPresentationAspectPart_SHARED_SECTION_TAB_REMOVE_SHARING);
                removeSharingExplanation.setText(Messages.EditorPresentationAspectPart_SHARED_SECTION_TAB_REMOVE_SHARING_EXPLANATION);
            } else {
                fRemoveSharing.setText(Messages.EditorPresentationAspectPart_SHARED_SECTION_REMOVE_SHARING);
                removeSharingExplanation.setText(Messages.EditorPresentationAspectPart_SHARED_SECTION_REMOVE_SHARING_EXPLANATION);
            }
            fRemoveSharing.setLayoutData(gd2);
            removeSharingExplanation.setLayoutData(explanationData);
            fRemoveSharing.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent event) {
                    fUnlockSharing = false;
                    updateSelection(fUnlockSharing);
                }
            });

            GridData data = new GridData();
            data.horizontalIndent = 21;
            data.widthHint = 200;
            data.horizontalAlignment = GridData.END;

            // The tab id row exists only when the tab is shared too.
            if (fIsInShared) {
                fCreateTabIdLabel = new Label(removeComp, SWT.WRAP);
                fCreateTabIdLabel.setText(Messages.EditorPresentationAspectPart_SHARED_TAB_REMOVE_SHARING_TAB);
                fCreateTabIdLabel.setLayoutData(data);

                fTabIdField = new Text(removeComp, SWT.BORDER);
                // Field and value start as the current id plus "_duplicate", so "details" becomes
                // "details_duplicate" and OK works without typing.
                fTabIdField.setText(fCurrentTabId + "_duplicate"); //$NON-NLS-1$
                fCreateTabId = fCurrentTabId + "_duplicate"; //$NON-NLS-1$
                fTabIdField.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
                fTabIdField.addModifyListener(new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                        fCreateTabId = ((Text) e.getSource()).getText();
                        updateOkStatus();
                    }
                });
            }

            fCreateSectionIdLabel = new Label(removeComp, SWT.WRAP);
            fCreateSectionIdLabel.setText(Messages.EditorPresentationAspectPart_SHARED_SECTION_REMOVE_SHARING_SECTION);
            fCreateSectionIdLabel.setLayoutData(data);

            fSectionIdField = new Text(removeComp, SWT.BORDER);
            fSectionIdField.setText(fCurrentSectionId + "_duplicate"); //$NON-NLS-1$
            // Same default for the section id.
            fCreateSectionId = fCurrentSectionId + "_duplicate"; //$NON-NLS-1$
            fSectionIdField.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
            fSectionIdField.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    fCreateSectionId = ((Text) e.getSource()).getText();
                    updateOkStatus();
                }
            });

            // Applies the initial unlock choice, which disables the id fields.
            updateSelection(fUnlockSharing);

        }

        /**
         * Checks the chosen radio and enables the id fields only for duplicating; the tab fields
         * are touched only when they exist.
         */
        final void updateSelection(boolean unlock) {
            fUnlock.setSelection(unlock);
            fRemoveSharing.setSelection(!unlock);
            if (fIsInShared) {
                fCreateTabIdLabel.setEnabled(!unlock);
                fTabIdField.setEnabled(!unlock);
            }
            fCreateSectionIdLabel.setEnabled(!unlock);
            fSectionIdField.setEnabled(!unlock);
        }

        /**
         * Empty override: this dialog adds nothing to that part.
         */
        protected void createIconDialogPart(Composite parent) {
        }
    }

    /**
     * Tab counterpart of SharedSectionDialog: unlock the shared tab, which is the default, or
     * duplicate it under a new tab id.
     */
    static class SharedTabDialog extends ProcessAttachmentIconSelectionDialog {
        List<String> fTabs;

        private Label fCreateTabIdLabel;
        String fCreateTabId;
        Text fTabIdField;

        boolean fUnlockSharing;

        private Button fRemoveSharing;
        private Button fUnlock;

        private String fCurrentTabId;

        /**
         * Sorts a copy of the known tab ids for the existence check.
         */
        protected SharedTabDialog(Shell parentShell, String title, List<String> tabs, ResourceManager resourceManager, String currentTabId) {
            super(parentShell, title, null, null, resourceManager);
            // Unlock starts selected.
            fUnlockSharing = true;
            fCurrentTabId = currentTabId;
            if (tabs == null) {
                fTabs = new ArrayList<String>();
            } else {
                fTabs = new ArrayList<String>(tabs);
                Collections.sort(fTabs);
            }
            // Duplicate mode requires a new tab id that is set, differs from the current one after
            // trimming, and is not already in use.
            setValidator(new IDialogValidator() {
                public IStatus validate() {
                    if (!fUnlockSharing) {
                        if (fCreateTabId == null) {
                            return WorkItemEditorTabs.IValidator.ERROR;
                        }

                        // A typed " tab1 " for current "tab1" is rejected as equivalent.
                        if (fCreateTabId != null && fCurrentTabId.equals(fCreateTabId.trim())) {
                            return WorkItemEditorTabs.IValidator.TAB_ID_EQUIVALENT_ERROR;
                        }

                        // Existing ids are compared after trimming the typed text.
                        if (fCreateTabId != null && fTabs.contains(fCreateTabId.trim())) {
                            return WorkItemEditorTabs.IValidator.TAB_ID_EXISTS_ERROR;
                        }
                    }
                    return WorkItemEditorTabs.IValidator.OK;
                }

            });
        }

        public String getTabId() {
            return fCreateTabId;
        }

        public boolean shouldUnlockSharing() {
            return fUnlockSharing;
        }

        @Override
        protected void createUpperDialogPart(Composite parent) {
            GridLayout layout = new GridLayout();
            layout.numColumns = 2;
            parent.setLayout(layout);
            GridData gd = new GridData();
            gd.horizontalSpan = 2;
            gd.widthHint = 500;

            GridData explanationData = new GridData();
            explanationData.horizontalIndent = 21;
            explanationData.horizontalSpan = 2;
            explanationData.widthHint = 479;

            Label msg = new Label(parent, SWT.WRAP);
            msg.setText(Messages.EditorPresentationAspectPart_TAB_LOCKED);
            msg.setLayoutData(gd);

            GridData gd2 = new GridData();
            gd2.horizontalSpan = 2;
            Group g = new Group(parent, SWT.NONE);
            g.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            GridLayout layout2 = new GridLayout(2, false);
            g.setLayout(layout2);

            Composite radioComp = new Composite(g, SWT.NONE);
            GridLayout radioLayout = new GridLayout(2, false);
            radioLayout.marginWidth = 0;
            radioComp.setLayout(radioLayout);
            radioComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            g.getAccessible().addAccessibleListener(new AccessibleAdapter() {
                public void getName(AccessibleEvent e) {
                    if (e.childID == ACC.CHILDID_SELF) {
                        e.result = Messages.EditorPresentationAspectPart_SHARED_SECTION;
                    }
                }
            });

            fUnlock = new Button(radioComp, SWT.RADIO);
            fUnlock.setText(Messages.EditorPresentationAspectPart_SHARED_TAB_UNLOCK);
            fUnlock.setLayoutData(gd2);
            fUnlock.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent event) {
                    fUnlockSharing = true;
                    updateSelection(fUnlockSharing);
                }
            });

            Composite unlockComp = new Composite(radioComp, SWT.NONE);
            GridLayout unlockLayout = new GridLayout(2, false);
            unlockLayout.marginWidth = 0;
            unlockComp.setLayout(unlockLayout);
            unlockComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            Label unlockExplanation = new Label(unlockComp, SWT.WRAP);
            unlockExplanation.setText(Messages.EditorPresentationAspectPart_SHARED_TAB_UNLOCK_EXPLANATION);
            unlockExplanation.setLayoutData(explanationData);

            // The duplicate choice, with its explanation and the tab id row below it.
            fRemoveSharing = new Button(radioComp, SWT.RADIO);
            Composite removeComp = new Composite(radioComp, SWT.NONE);
            GridLayout removeLayout = new GridLayout(2, false);
            removeLayout.marginWidth = 0;
            removeComp.setLayout(removeLayout);
            removeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            fRemoveSharing.setText(Messages.EditorPresentationAspectPart_SHARED_TAB_REMOVE_SHARING);
            fRemoveSharing.setLayoutData(gd2);
            fRemoveSharing.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent event) {
                    fUnlockSharing = false;
                    updateSelection(fUnlockSharing);
                }
            });

            GridData explanationData2 = new GridData();
            explanationData2.horizontalIndent = 21;
            explanationData2.horizontalSpan = 2;
            Label removeSharingExplanation = new Label(removeComp, SWT.WRAP);
            removeSharingExplanation.setText(Messages.EditorPresentationAspectPart_SHARED_TAB_REMOVE_SHARING_EXPLANATION);
            removeSharingExplanation.setLayoutData(explanationData2);

            GridData data = new GridData();
            data.horizontalIndent = 21;
            data.widthHint = 200;
            data.horizontalAlignment = GridData.END;

            fCreateTabIdLabel = new Label(removeComp, SWT.WRAP);
            fCreateTabIdLabel.setText(Messages.EditorPresentationAspectPart_SHARED_TAB_REMOVE_SHARING_TAB);
            fCreateTabIdLabel.setLayoutData(data);

            fTabIdField = new Text(removeComp, SWT.BORDER);
            // Starts as the current id plus "_duplicate", so OK works without typing.
            fTabIdField.setText(fCurrentTabId + "_duplicate"); //$NON-NLS-1$
            fCreateTabId = fCurrentTabId + "_duplicate"; //$NON-NLS-1$
            fTabIdField.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
            fTabIdField.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    fCreateTabId = ((Text) e.getSource()).getText();
                    updateOkStatus();
                }
            });

            // Applies the initial unlock choice, disabling the id row.
            updateSelection(fUnlockSharing);

        }

        /**
         * Checks the chosen radio and enables the id row only for duplicating.
         */
        final void updateSelection(boolean unlock) {
            fUnlock.setSelection(unlock);
            fRemoveSharing.setSelection(!unlock);
            fCreateTabIdLabel.setEnabled(!unlock);
            fTabIdField.setEnabled(!unlock);
        }

        protected void createIconDialogPart(Composite parent) {
        }
    }

    /**
     * Section dialog for adding and editing, with the same create-or-reuse and read-only-id
     * pattern as the tab dialog. Header mode hides title and slot.
     */
    static class AddEditExistingCreateNewSectionDialog extends ProcessAttachmentIconSelectionDialog {
        DecoratedCombo fSectionsCombo;
        Text fTitleField;
        List<String> fSections;

        String fTitle;
        String fSlot;
        String fSectionId;
        String fCreateId;
        private Map<String, String> fProperties = new HashMap<String, String>();

        private List<String> fSlots;
        boolean fCreate;
        Text fIdField;
        private Button fExistingButton;
        private Button fNewButton;
        boolean fIsHeader = false;

        /**
         * Copies and sorts the section ids, copies the properties, and keeps the slots in the
         * order of the given set.
         */
        protected AddEditExistingCreateNewSectionDialog(Shell parentShell, String title, String sectionid, String sectionTitle, String slot, Map<String, String> properties, List<String> sections,
                Set<String> slots, ResourceManager resourceManager) {
            super(parentShell, title, null, null, resourceManager);
            fTitle = sectionTitle;
            fSlot = slot;
            fSectionId = sectionid;
            if (sections == null) {
                fSections = new ArrayList<String>();
            } else {
                fSections = new ArrayList<String>(sections);
                Collections.sort(fSections);
            }
            if (properties == null) {
                fProperties = new HashMap<String, String>();
            } else {
                fProperties = new HashMap<String, String>(properties);
            }
            // A null slot set leaves only NONE in the slot combo.
            if (slots == null) {
                fSlots = new ArrayList<String>();
            } else {
                fSlots = new ArrayList<String>(slots);
            }
            // Same rules as the tab dialog: in add mode a blank id field, or reuse with NONE, is
            // an error.
            setValidator(new IDialogValidator() {
                public IStatus validate() {
                    if (fSectionId == null && fIdField != null && fIdField.getText().trim().length() == 0) {
                        return WorkItemEditorTabs.IValidator.ERROR;
                    } else if (fSectionId == null && fExistingButton.getSelection() && fSectionsCombo.getStyledTextValue().equals(NONE)) {
                        return WorkItemEditorTabs.IValidator.ERROR;
                    }
                    return WorkItemEditorTabs.IValidator.OK;
                }
            });
        }

        public void setHeader(boolean header) {
            fIsHeader = true;
        }

        public String getSlot() {
            return fSlot;
        }

        /**
         * Returns the title as typed, or the constructor's title if the field was never built or
         * edited.
         */
        public String getTitel() {
            return fTitle;
        }

        public boolean isCreate() {
            return fCreate;
        }

        /**
         * The typed or chosen id in create mode, the id passed to the constructor otherwise.
         */
        public String getSectionId() {
            if (fCreate) {
                return fCreateId;
            }

            return fSectionId;
        }

        public Map<String, String> getProperties() {
            return fProperties;
        }

        /**
         * Builds title and slot rows unless in header mode, then the create/reuse group in add
         * mode or a read-only id in edit mode, then the properties table.
         */
        @Override
        protected void createUpperDialogPart(Composite parent) {
            Label l = null;
            // In header mode fTitleField stays null and no slot combo exists, so the title and
            // slot passed to the constructor come back unchanged.
            if (!fIsHeader) {
                l = new Label(parent, SWT.NONE);
                l.setText(Messages.EditorPresentationAspectPart_TITLE_LABEL);
                l.setLayoutData(new GridData());
                fTitleField = new Text(parent, SWT.BORDER);
                if (fTitle != null) {
                    fTitleField.setText(fTitle);
                }
                fTitleField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
                fTitleField.addModifyListener(new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                        fTitle = fTitleField.getText();
                    }
                });
                l = new Label(parent, SWT.NONE);
                l.setText(Messages.EditorPresentationAspectPart_SLOT_LABEL);
                l.setLayoutData(new GridData());
                // Slot labels come from WorkItemEditorLabels; choosing NONE stores a null slot.
                DecoratedCombo slotCombo = new DecoratedCombo(parent, SWT.READ_ONLY, SWT.FILL);
                AspectEditorUtil.adaptCombo(slotCombo.getCombo());
                slotCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
                slotCombo.setLabelProvider(new LabelProvider() {
                    public String getText(Object element) {
                        if (element instanceof String) {
                            String slot = (String) element;
                            return WorkItemEditorLabels.getSlotLabel(slot);
                        }
                        return ""; //$NON-NLS-1$
                    }
                });
                slotCombo.addSelectionChangedListener(new ISelectionChangedListener() {
                    public void selectionChanged(SelectionChangedEvent event) {
                        String slot = getStringSelection(slotCombo);
                        if (slot.equals(NONE)) {
                            fSlot = null;
                        } else {
                            fSlot = slot;
                        }
                    }
                });
                // NONE first, then the layout's slots in the set's iteration order, unsorted.
                Object[] valueSet = new Object[fSlots.size() + 1];
                valueSet[0] = NONE;
                for (int i = 1; i <= fSlots.size(); i++) {
                    valueSet[i] = fSlots.get(i - 1);
                }
                slotCombo.setValueSet(valueSet);
                if (fSlot == null) {
                    slotCombo.setValue(NONE);
                } else {
                    slotCombo.setValue(fSlot);
                }
            }

            // Only add mode builds the radio group, so updateSelection may only run here.
            if (fSectionId == null) {
                Group g = new Group(parent, SWT.NONE);
                g.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
                GridLayout layout = new GridLayout(2, false);
                g.setLayout(layout);
                g.setText(Messages.EditorPresentationAspectPart_SECTION);
                fNewButton = new Button(g, SWT.RADIO);
                fNewButton.setText(Messages.EditorPresentationAspectPart_CREATE_SECTION);
                fNewButton.setLayoutData(new GridData());
                fNewButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        fCreate = true;
                        updateSelection(fCreate);
                        fCreateId = fIdField.getText();
                    }
                });
                fIdField = new Text(g, SWT.BORDER);
                fIdField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
                fIdField.addModifyListener(new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                        fCreateId = ((Text) e.getSource()).getText();
                        updateOkStatus();
                    }
                });
                fExistingButton = new Button(g, SWT.RADIO);
                fExistingButton.setText(Messages.EditorPresentationAspectPart_REUSE_SECTION);
                fExistingButton.setLayoutData(new GridData());
                fExistingButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        fCreate = false;
                        updateSelection(fCreate);
                        // Switching to reuse takes the combo's id unless it is NONE.
                        String id = getStringSelection(fSectionsCombo);
                        if (!id.equals(NONE)) {
                            fCreateId = id;
                        }
                    }
                });
                fSectionsCombo = new DecoratedCombo(g, SWT.READ_ONLY, SWT.FILL);
                AspectEditorUtil.adaptCombo(fSectionsCombo.getCombo());
                fSectionsCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
                fSectionsCombo.setLabelProvider(new LabelProvider() {
                    public String getText(Object element) {
                        if (element instanceof String) {
                            return (String) element;
                        }
                        return ""; //$NON-NLS-1$
                    }

                });
                // Picking NONE clears fCreateId.
                fSectionsCombo.addSelectionChangedListener(new ISelectionChangedListener() {
                    public void selectionChanged(SelectionChangedEvent evt) {
                        String id = getStringSelection(fSectionsCombo);
                        if (id.equals(NONE)) {
                            fCreateId = null;
                        } else {
                            fCreateId = id;
                        }
                    }
                });
                Object[] valueSet = new Object[fSections.size() + 1];
                valueSet[0] = NONE;
                for (int i = 1; i <= fSections.size(); i++) {
                    valueSet[i] = fSections.get(i - 1);
                }
                fSectionsCombo.setValueSet(valueSet);
                if (fSectionId == null) {
                    fSectionsCombo.setValue(NONE);
                } else {
                    fSectionsCombo.setValue(fSectionId);
                }
                // Starts with reuse selected, since fCreate is false.
                updateSelection(fCreate);
            } else {
                // Edit mode shows the section id as a plain label.
                l = new Label(parent, SWT.NONE);
                l.setText(Messages.EditorPresentationAspectPart_SECTION_LABEL);
                l.setLayoutData(new GridData());
                l = new Label(parent, SWT.BORDER);
                l.setText(fSectionId);
                l.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            }

            createPropertiesControl(parent, fProperties);
        }

        /**
         * Enables the id field or the combo to match the chosen mode and syncs both radios.
         */
        final void updateSelection(boolean create) {
            fSectionsCombo.getCombo().setEnabled(!create);
            fExistingButton.setSelection(!create);
            fIdField.setEnabled(create);
            fNewButton.setSelection(create);
        }

        protected void createIconDialogPart(Composite parent) {
        }
    }

    /**
     * Asks for one new id and rejects ids already in the given list; used for duplicating sections
     * and tabs.
     */
    public static class DuplicateEntryIdSelectionDialog extends ProcessAttachmentIconSelectionDialog {

        Text fIdField;
        String fId;
        List<String> fAllElements;
        private String fEnterIdMessage;

        /**
         * The existing-id message is kept by the validator; the enter-id message is shown above
         * the field.
         */
        public DuplicateEntryIdSelectionDialog(Shell parentShell, String title, String idExistsMessage, String enterIdMessage, List<String> allElements, ResourceManager resourceManager) {
            super(parentShell, title, null, null, resourceManager);
            // Copies the list, so ids added to the caller's list while the dialog is open do not
            // affect the check.
            fAllElements = new ArrayList<String>(allElements);
            fEnterIdMessage = enterIdMessage;

            setValidator(new IDialogValidator() {

                public IStatus validate() {
                    // fId stays null until the field is edited, so the dialog starts in the error
                    // state.
                    if (fId == null) {
                        return WorkItemEditorLabels.EditorSectionSelectionDialog.ERROR;
                    }

                    // The typed text is trimmed before the existence check.
                    if (fId != null && fAllElements.contains(fId.trim())) {
                        IStatus status = new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", idExistsMessage); //$NON-NLS-1$
                        return status;
                    }

                    return WorkItemEditorLabels.EditorSectionSelectionDialog.OK;
                }
            });
        }

        /**
         * Trims the entered text; fId is null until the field has been edited.
         */
        public String getId() {
            return fId.trim();
        }

        /**
         * A message row across both columns, then the id label and text field.
         */
        protected void createUpperDialogPart(Composite parent) {
            Composite message = new Composite(parent, SWT.NONE);
            GridLayout layout = new GridLayout();
            layout.marginWidth = 0;
            message.setLayout(layout);
            message.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            Label msg = new Label(message, SWT.WRAP);
            msg.setText(fEnterIdMessage);
            msg.setLayoutData(new GridData());

            Label l = new Label(parent, SWT.NONE);
            l.setText(Messages.EditorPresentationAspectPart_ID_LABEL);
            l.setLayoutData(new GridData());

            fIdField = new Text(parent, SWT.BORDER);
            if (fId != null) {
                fIdField.setText(fId);
            }

            fIdField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

            // Each edit stores the raw text and calls updateOkStatus.
            fIdField.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    fId = ((Text) e.getSource()).getText();
                    updateOkStatus();
                }
            });
        }

        protected void createIconDialogPart(Composite parent) {
        }
    }

    /**
     * Builds a key/value table that edits the given map in place. Rows are the map's entries; they
     * can be edited inline, through a dialog on open or F2, or with the "+" and "-" buttons.
     */
    private static void createPropertiesControl(Composite parent, final Map<String, String> properties) {
        Composite props = new Composite(parent, SWT.NONE);

        // Spans both columns of the dialog's grid and fills the remaining space.
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        data.verticalIndent = 5;
        props.setLayoutData(data);

        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        props.setLayout(layout);

        Label l = new Label(props, SWT.NONE);
        l.setText(Messages.EditorPresentationAspectPart_PROPERTIES_LABEL);
        l.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        // Allows multiple selection so "-" can remove several properties at once.
        Table t = new Table(props, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        t.setHeaderVisible(true);
        data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.minimumHeight = (t.getItemHeight() * 6);
        data.widthHint = 280;
        t.setLayoutData(data);

        TableColumn c = new TableColumn(t, SWT.NONE);
        c.setWidth(140);
        c.setResizable(true);
        c.setText(KEY_LABEL);
        c = new TableColumn(t, SWT.NONE);
        c.setWidth(140);
        c.setResizable(true);
        c.setText(VALUE_LABEL);

        // Two columns, key and value, each starting 140 pixels wide.
        final TableViewer propertiesViewer = new TableViewer(t);
        propertiesViewer.setColumnProperties(new String[] { KEY_LABEL, VALUE_LABEL });
        // Shows the key in column 0 and the value in column 1 for Map.Entry rows; anything else
        // gets no text.
        propertiesViewer.setLabelProvider(new ITableLabelProvider() {

            public String getColumnText(Object element, int columnIndex) {
                if (element instanceof Map.Entry<?, ?>) {
                    if (columnIndex == 0) {
                        return (String) ((Map.Entry<?, ?>) element).getKey();
                    }
                    if (columnIndex == 1) {
                        return (String) ((Map.Entry<?, ?>) element).getValue();
                    }
                }
                return null;
            }

            public Image getColumnImage(Object element, int columnIndex) {
                return null;
            }

            public void addListener(ILabelProviderListener listener) {
            }

            public void dispose() {
            }

            public boolean isLabelProperty(Object element, String property) {
                return false;
            }

            public void removeListener(ILabelProviderListener listener) {
            }
        });
        // Only a Set input yields rows; any other input returns null.
        propertiesViewer.setContentProvider(new IStructuredContentProvider() {

            public Object[] getElements(Object inputElement) {
                if (inputElement instanceof Set<?>) {
                    return ((Set<?>) inputElement).toArray();
                }
                return null;
            }

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }
        });
        // The entry set is a live view of the map, so a refresh after each put or remove shows the
        // change.
        propertiesViewer.setInput(properties.entrySet());

        // Opening a row edits it in KeyValuePairDialog, seeded with the selected entry.
        propertiesViewer.addOpenListener(new IOpenListener() {
            @SuppressWarnings("unchecked")
            public void open(OpenEvent event) {
                KeyValuePairDialog dialog = new KeyValuePairDialog(new SameShellProvider(propertiesViewer.getControl().getShell()));

                // Stays null for an empty selection, so the dialog then only adds.
                Map.Entry<String, String> firstElement = null;
                if (propertiesViewer.getSelection() instanceof IStructuredSelection) {
                    IStructuredSelection structured = (IStructuredSelection) propertiesViewer.getSelection();
                    firstElement = (Map.Entry<String, String>) structured.getFirstElement();
                    dialog.setInitialKeyValue(firstElement);
                }
                dialog.create();
                dialog.getShell().setText(Messages.EditorPresentationAspectPart_EDIT_PROPERTIES);
                dialog.open();
                // On OK the old key is removed first, so renaming works. Example: ("a", "1")
                // edited to ("b", "1") leaves only b.
                if (dialog.getReturnCode() == Window.OK) {
                    String key = dialog.getKey();
                    // The old entry is removed even if the new key is null.
                    if (firstElement != null) {
                        properties.remove(firstElement.getKey());
                    }
                    // A null value becomes an empty string; a pair whose key and value are both
                    // empty is not stored, so blanking both fields deletes the property.
                    if (key != null) {
                        String value = dialog.getValue();
                        if (value == null) {
                            value = ""; //$NON-NLS-1$
                        }
                        if (key.length() > 0 || value.length() > 0) {
                            properties.put(key, value);
                        }
                    }
                    propertiesViewer.refresh();
                }
            }
        });

        // F2 runs the same edit dialog as opening a row.
        t.addKeyListener(new KeyAdapter() {
            @SuppressWarnings("unchecked")
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.F2) {
                    KeyValuePairDialog dialog = new KeyValuePairDialog(new SameShellProvider(propertiesViewer.getControl().getShell()));

                    Map.Entry<String, String> firstElement = null;
                    if (propertiesViewer.getSelection() instanceof IStructuredSelection) {
                        IStructuredSelection structured = (IStructuredSelection) propertiesViewer.getSelection();
                        firstElement = (Map.Entry<String, String>) structured.getFirstElement();
                        dialog.setInitialKeyValue(firstElement);
                    }
                    dialog.create();
                    dialog.getShell().setText(Messages.EditorPresentationAspectPart_EDIT_PROPERTIES);
                    dialog.open();
                    if (dialog.getReturnCode() == Window.OK) {
                        String key = dialog.getKey();
                        if (firstElement != null) {
                            properties.remove(firstElement.getKey());
                        }
                        if (key != null) {
                            String value = dialog.getValue();
                            if (value == null) {
                                value = ""; //$NON-NLS-1$
                            }
                            if (key.length() > 0 || value.length() > 0) {
                                properties.put(key, value);
                            }
                        }
                        propertiesViewer.refresh();
                    }
                }

            }
        });

        // The "+" and "-" buttons sit in a column to the right of the table.
        Composite buttonBar = new Composite(props, SWT.NONE);
        data = new GridData(SWT.FILL, SWT.FILL, false, true);
        // Indented by the header height so the buttons line up with the first row.
        data.verticalIndent = t.getHeaderHeight();
        buttonBar.setLayoutData(data);
        layout = new GridLayout();
        buttonBar.setLayout(layout);

        Button addButton = new Button(buttonBar, SWT.FLAT);
        addButton.setText("+"); //$NON-NLS-1$
        addButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // "+" stores the placeholder pair of the two column titles and starts editing its
                // key. Because put replaces an existing placeholder, repeated clicks keep a single
                // one.
                properties.put(KEY_LABEL, VALUE_LABEL);
                propertiesViewer.refresh();
                // Finds the placeholder entry among the map's entries so the cell editor opens on
                // the right row.
                for (Map.Entry<String, String> entry : properties.entrySet()) {
                    if (KEY_LABEL.equals(entry.getKey()) && VALUE_LABEL.equals(entry.getValue())) {
                        propertiesViewer.editElement(entry, 0);
                        break;
                    }
                }
            }
        });
        final Button removeButton = new Button(buttonBar, SWT.FLAT);
        removeButton.setText("-"); //$NON-NLS-1$
        removeButton.setEnabled(false);
        removeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        removeButton.addSelectionListener(new SelectionAdapter() {
            @SuppressWarnings("unchecked")
            public void widgetSelected(SelectionEvent e) {
                // "-" removes every selected key; the button is enabled only while something is
                // selected.
                for (Map.Entry<String, String> entry : (List<Map.Entry<String, String>>) ((IStructuredSelection) propertiesViewer.getSelection()).toList()) {
                    properties.remove(entry.getKey());
                }
                propertiesViewer.refresh();
            }
        });
        propertiesViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                removeButton.setEnabled(!propertiesViewer.getSelection().isEmpty());
            }
        });

        // Both columns use text cell editors, and the column property names match the modifier's
        // property names.
        propertiesViewer.setCellEditors(new CellEditor[] { new TextCellEditor(t), new TextCellEditor(t) });
        propertiesViewer.setColumnProperties(new String[] { KEY_LABEL, VALUE_LABEL });
        ICellModifier modifier = new ICellModifier() {

            // Every cell can be edited.
            public boolean canModify(Object element, String property) {
                return true;
            }

            public Object getValue(Object element, String property) {
                if (element instanceof Map.Entry<?, ?>) {
                    if (property.equals(KEY_LABEL)) {
                        return ((Map.Entry<?, ?>) element).getKey();
                    }
                    if (property.equals(VALUE_LABEL)) {
                        return ((Map.Entry<?, ?>) element).getValue();
                    }
                }
                return null;
            }

            @SuppressWarnings("unchecked")
            public void modify(Object element, String property, Object value) {
                // The viewer passes the table item, so the entry is taken from its data.
                if (element instanceof Item) {
                    element = ((Item) element).getData();
                }
                if (element instanceof Map.Entry<?, ?> && value instanceof String) {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) element;
                    if (property.equals(KEY_LABEL)) {
                        // Renaming a key removes the old key and puts the value under the new one;
                        // renaming onto an existing key overwrites that entry's value.
                        properties.remove(entry.getKey());
                        properties.put((String) value, (String) entry.getValue());
                    } else if (property.equals(VALUE_LABEL)) {
                        // A value edit replaces the value under the same key.
                        properties.put((String) entry.getKey(), (String) value);
                    }
                    propertiesViewer.refresh();
                }
            }

        };
        propertiesViewer.setCellModifier(modifier);
        // Column widths are adjusted by the utility on every platform except gtk, where the fixed
        // 140-pixel widths stay.
        if (!"gtk".equals(SWT.getPlatform())) { //$NON-NLS-1$
            Utils.updateColumnWidths(propertiesViewer.getTable(), new int[] { 1, 1 });
        }
    }

    /**
     * Creates a custom attribute through a wizard and adds it to the attribute choices. The wizard
     * is scoped to the work item type bound to this editor presentation, if one is found. Returns
     * the new attribute, or null when the wizard is cancelled.
     */
    protected EditorPresentation.Attribute openAddAttributeDialog() {
        // Reads the work item types and then the editor-id bindings from the process configuration
        // data.
        List<EditorIdBinding.ReadOnlyType> types = WorkitemTypeEditorIdBindingManager.readWorkItemTypes(fProcessProvider
                .getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes")); //$NON-NLS-1$
        List<EditorIdBinding> bindings = WorkitemTypeEditorIdBindingManager.readEditorIdBindings(fProcessProvider.getConfigurationData("com.ibm.team.workitem.editor.configuration.workitemTypeEditorIdBinding"), types); //$NON-NLS-1$
        String type = null;
        // The first binding whose editor id matches this editor presentation decides the type;
        // with no match the type stays null.
        for (EditorIdBinding editorIdBinding : bindings) {
            if (editorIdBinding.getEditorId().equals(fEPresentation.getIdentifier())) {
                type = editorIdBinding.getType().getIdentifier();
                break;
            }
        }
        // The wizard gets the process provider, the resource manager and the type, which may be
        // null.
        AddCustomAttributeWizard wiz = new AddCustomAttributeWizard(fProcessProvider, fResourceManager, type);
        WizardDialog wdlg = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wiz);
        wdlg.create();
        int rc = wdlg.open();
        if (rc == Window.OK) {
            TypeCategory.CustomAttribute customAttribute = wiz.getCreated();
            // The custom attribute's id becomes a work item property identifier.
            Identifier<IAttribute> ident = WorkItemAttributes.getPropertyIdentifier(customAttribute.getId());
            setDirty();
            // The new attribute is appended to fAttributes, so later dialogs offer it, and the
            // editor is marked dirty.
            EditorPresentation.Attribute attr = new EditorPresentation.Attribute(ident, customAttribute.getAttributeType(), customAttribute.getName(), true, true);
            fAttributes.add(attr);
            return attr;
        }
        // Cancel leaves fAttributes and the dirty state unchanged.
        return null;
    }

}
