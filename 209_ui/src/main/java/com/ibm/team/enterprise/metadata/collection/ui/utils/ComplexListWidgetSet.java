/*
 * Builds a tabbed editor for a list of complex transport properties and reads the edited values
 * back as transport values. createWidgets lays out a section composite and a CTabFolder with one
 * tab per property. Each tab's control holds widget sets generated for that property's nested
 * values, and the list of those sets is stored as the tab's data. Listener registration and
 * getPropertyValue walk the folder's items and read that data, so they only act once createWidgets
 * has built the folder. Nested ComplexListWidgetSet instances are read recursively and receive
 * this set's namespace.
 */
package com.ibm.team.enterprise.metadata.collection.ui.utils;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;
import com.ibm.team.enterprise.metadata.collection.ui.nls.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Shows a list of complex properties in a tab folder, one tab per property, each tab holding the widgets for the
 * property's nested values.
 */
public class ComplexListWidgetSet extends AbstractComplexWidgetSet {

    private boolean dirtyFlag = false;

    /**
     * Namespace given to every rebuilt TransportProperty; taken from the first
     * getPropertyValue(String) call, and read through getNamespace so that null becomes an empty
     * string.
     */
    private String listNamespace;

    /**
     * Cached by getPropertyName on first use.
     */
    private String propertyName;

    private Section listSection;

    private Composite sectionComposite;

    private CTabFolder tabFolder;

    /**
     * One tab per entry of the property list, in list order; allocated on the first createTabs
     * call and sized to that list.
     */
    private CTabItem[] tabItems;

    private List<IWidgetSet> widgetList;

    public ComplexListWidgetSet(FormToolkit toolkit, Composite parent, List<TransportProperty> property) {
        super(toolkit, parent, property);
    }

    @Override
    protected void createWidgets() {
        // The composite spans all three columns of the parent's grid so the folder gets the full
        // row width.
        sectionComposite = toolkit.createComposite(parentComposite);
        GridData sectionData = new GridData(GridData.FILL_HORIZONTAL);
        sectionData.horizontalSpan = 3;
        sectionComposite.setLayoutData(sectionData);
        GridLayout sectionLayout = new GridLayout(3, false);
        sectionLayout.marginLeft = 0;
        sectionComposite.setLayout(sectionLayout);
        createTabFolder(sectionComposite, toolkit);
        // An empty label spanning three columns adds a spacer row below the tab folder.
        Label spaceLabel = toolkit.createLabel(parentComposite, ""); //$NON-NLS-1$
        GridData spaceData = new GridData(GridData.FILL_HORIZONTAL);
        spaceData.horizontalSpan = 3;
        spaceLabel.setLayoutData(spaceData);
    }

    private void createTabFolder(Composite parent, FormToolkit toolkit) {
        // Replaces the three-column layout set in createWidgets with a single-column grid, so the
        // folder sits alone in the section.
        parent.setLayout(new GridLayout());
        tabFolder = new CTabFolder(parent, SWT.TOP);
        GridData folderData = new GridData(GridData.FILL_HORIZONTAL);
        // FILL_HORIZONTAL lets the folder stretch, while the hint sets its preferred width to 480
        // pixels.
        folderData.widthHint = 480;
        tabFolder.setLayoutData(folderData);
        tabFolder.setLayout(new GridLayout());
        tabFolder.setSimple(false);
        toolkit.adapt(tabFolder, true, true);
        toolkit.paintBordersFor(tabFolder);
        // Tabs are created before the first one is selected, so index 0 refers to the first
        // property's tab.
        createTabs(getProperty(), tabFolder, toolkit);
        tabFolder.setSelection(0);
        tabFolder.setSelectionBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    }

    private void createTabs(List<TransportProperty> propertyList, CTabFolder folder, FormToolkit toolkit) {
        if (tabItems == null) {
            tabItems = new CTabItem[propertyList.size()];
        }
        for (int i = 0; i < propertyList.size(); i++) {
            TransportProperty prop = propertyList.get(i);
            // Each tab is titled with the property's local name; for example, three properties
            // give three tabs in list order.
            tabItems[i] = createTab(prop.getLocalName());
            // A fresh list per tab is filled by createTabWidgets and then attached as tab data,
            // which is how the listener methods and getPropertyValue later find that tab's widget
            // sets.
            List<IWidgetSet> widgetList = new ArrayList<IWidgetSet>();
            tabItems[i].setControl(createTabWidgets(prop, folder, toolkit, widgetList));
            tabItems[i].setData(widgetList);
            if (widgetList == null) {
                widgetList = new ArrayList<IWidgetSet>();
            }
        }
    }

    private CTabItem createTab(String title) {
        CTabItem item = new CTabItem(tabFolder, SWT.NONE);
        item.setText(title);
        return item;
    }

    @SuppressWarnings("unchecked")
    private Composite createTabWidgets(TransportProperty tabProperty, Composite folderParent, FormToolkit toolkit,
                                       List<IWidgetSet> widgetList) {
        Composite tabItemParent = new Composite(folderParent, SWT.NONE);
        tabItemParent.setLayout(new GridLayout(3, false));
        tabItemParent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        // The nested properties of the tab's value are sorted in place before widgets are
        // generated. The sorted order fixes both the on-screen order and the order of properties
        // rebuilt in internalGetPropertyValue.
        List<TransportProperty> propertyList = tabProperty.getValue().getPropertyList();
        Collections.sort(propertyList, new MetadataCollectionComparator());
        for (TransportProperty currProp : propertyList) {
            if (widgetList == null) {
                widgetList = new ArrayList<IWidgetSet>();
            }
            // The generator receives the tab's property as well as the nested one, and each
            // resulting widget set is appended to the caller's list.
            widgetList.add(CollectionWidgetGenerator.getCollectionWidgetGenerator().generateCollectionWidgets(tabProperty, currProp,
                    tabItemParent, toolkit));
        }
        return tabItemParent;
    }

    @Override
    protected void initializeWidgets() {

    }

    @Override
    public boolean isDirty() {
        return dirtyFlag;
    }

    @Override
    public void registerCellEditorListener(ICellEditorListener listener) {

    }

    @Override
    public void registerFocusListener(FocusListener listener) {
        if (tabFolder != null) {
            // Items are read from the folder rather than the tabItems field. A tab whose data is
            // not a List is skipped.
            CTabItem[] tabItems = tabFolder.getItems();
            for (CTabItem tabItem : tabItems) {
                Object tabData = tabItem.getData();
                if (tabData instanceof List) {
                    List<IWidgetSet> setList = (List<IWidgetSet>) tabData;
                    for (IWidgetSet set : setList) {
                        set.registerFocusListener(listener);
                    }
                }
            }

        }
    }

    @Override
    public void registerModifyListener(ModifyListener listener) {
        // Same walk as registerFocusListener: the listener is passed to every widget set in every
        // tab.
        if (tabFolder != null) {
            CTabItem[] tabItems = tabFolder.getItems();
            for (CTabItem tabItem : tabItems) {
                Object tabData = tabItem.getData();
                if (tabData instanceof List) {
                    List<IWidgetSet> setList = (List<IWidgetSet>) tabData;
                    for (IWidgetSet set : setList) {
                        set.registerModifyListener(listener);
                    }
                }
            }
        }
    }

    @Override
    public void registerSelectionListener(SelectionListener listener) {
        // Same walk again, this time for selection listeners.
        if (tabFolder != null) {
            CTabItem[] tabItems = tabFolder.getItems();
            for (CTabItem tabItem : tabItems) {
                Object tabData = tabItem.getData();
                if (tabData instanceof List) {
                    List<IWidgetSet> setList = (List<IWidgetSet>) tabData;
                    for (IWidgetSet set : setList) {
                        set.registerSelectionListener(listener);
                    }
                }
            }

        }
    }

    @Override
    protected void validateWidgets() {

    }

    /**
     * Get the complexListProperty name
     * 
     * @return the complexListProperty name
     */
    @Override
    public String getPropertyName() {
        // Computed once. It uses the first property's local name, or the error message when the
        // list is empty, and later calls return the cached value.
        if (propertyName == null) {
            List<TransportProperty> propList = getProperty();
            if (!propList.isEmpty()) {
                propertyName = propList.get(0).getLocalName();
            } else {
                propertyName = Messages.ComplexListWidgetSet_ERROR_NONAME;
            }
        }
        return propertyName;
    }

    /**
     * Get the list namespace
     * 
     * @return the list property namespace value
     */
    private String getNamespace() {
        // An unset namespace is treated as an empty string so TransportProperty always receives a
        // non-null namespace.
        if (listNamespace == null) {
            return ""; //$NON-NLS-1$
        }
        return listNamespace;
    }

    public List<TransportPropertyValue> getPropertyValue(String namespace) {
        // The first namespace supplied wins. Later calls with a different namespace leave the
        // stored value unchanged.
        if (listNamespace == null) {
            listNamespace = namespace;
        }
        return getPropertyValue();
    }

    @Override
    public List<TransportPropertyValue> getPropertyValue() {
        // Stays empty when the folder has not been created yet, so callers get an empty list
        // rather than null.
        List<TransportPropertyValue> folderValueList = new ArrayList<TransportPropertyValue>();
        if (tabFolder != null) {
            CTabItem[] tabItems = tabFolder.getItems();
            for (CTabItem tabItem : tabItems) {
                Object tabData = tabItem.getData();
                if (tabData instanceof List) {
                    List<IWidgetSet> setList = (List<IWidgetSet>) tabData;
                    // One TransportPropertyValue per tab, in tab order.
                    folderValueList.add(internalGetPropertyValue(setList));
                }
            }
            return folderValueList;
        }
        return folderValueList;
    }

    private TransportPropertyValue internalGetPropertyValue(List<IWidgetSet> tabSet) {
        List<TransportProperty> propertyList = new ArrayList<TransportProperty>();
        for (IAbstractWidgetSet currWidgetSet : tabSet) {
            TransportProperty currProperty = null;
            // A nested list contributes one property per tab, all sharing the nested set's name; a
            // nested set with two tabs yields two properties. This set's namespace is handed down
            // and is adopted only if the nested set has none yet.
            if (currWidgetSet instanceof ComplexListWidgetSet) {
                List<TransportPropertyValue> nestedList = ((ComplexListWidgetSet) currWidgetSet).getPropertyValue(getNamespace());
                for (TransportPropertyValue nestedValue : nestedList) {
                    currProperty = new TransportProperty(getNamespace(), currWidgetSet.getPropertyName(), nestedValue);
                    if (currProperty != null) {
                        propertyList.add(currProperty);
                    }
                }
            } else {
                // Every other widget set contributes exactly one property built from its name and
                // its current value.
                if (currWidgetSet instanceof IWidgetSet) {
                    currProperty = new TransportProperty(getNamespace(), currWidgetSet.getPropertyName(),
                            ((IWidgetSet)currWidgetSet).getPropertyValue());
                    if (currProperty != null) {
                        propertyList.add(currProperty);
                    }
                }
            }
        }
        // The properties gathered from one tab are wrapped as that tab's single value.
        TransportPropertyValue listValue = new TransportPropertyValue(propertyList);
        return listValue;
    }

}
