/*
 * Renders the editing cell for a tree-view configuration element of a plan mode. After the base
 * cell content, it asynchronously loads the project area's link type descriptors and then adds two
 * combo boxes: one picks the reference attribute that links parents to children, the other picks
 * how deep children from other plans are included. A change in either box builds a copy of fItem
 * with ResolvedPlanMode.newInstance, sets its parameters and replaces fItem in fInput.planMode.
 * The lookup maps built from fInput.configurationElements at the start of
 * fillCellContentWithLinkTypes are read later by the filter, decorator and listener closures, so
 * they must be filled first.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.NLS;
import com.ibm.jdojox.util.IList;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.IViewModeDescription;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.repository.Endpoint;
import com.ibm.team.apt.api.common.repository.IEndpointDescriptor;
import com.ibm.team.apt.api.common.repository.ILinkType;
import com.ibm.team.apt.web.ui.internal.widgets.ComboBox;
import com.ibm.team.apt.web.ui.internal.widgets.FutureLabel;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.model.IProjectConfiguration;
import com.ibm.team.workitem.web.model.ProjectConfigurationRegistry;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;

public class TreeViewCell extends ConfigurationElementCell {

  public TreeViewCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
    super(column, rowEntry, viewer);
  }

  /**
   * True when the given endpoint of the link type references a change request. The link type must
   * have a descriptor for that endpoint, since it is dereferenced at once.
   */
  private static boolean isChangeRequestEndPoint(Endpoint endpoint, ILinkType linkType) {
    if (linkType.getEndpointDescriptor(endpoint).getReferencedItemType() == ItemType.CmChangeRequest)
      return true;

    return false;
  }

  /**
   * Same test as isChangeRequestEndPoint, but for the work item type.
   */
  private static boolean isWorkItemEndPoint(Endpoint endpoint, ILinkType linkType) {
    if (linkType.getEndpointDescriptor(endpoint).getReferencedItemType() == ItemType.WorkItem)
      return true;

    return false;
  }

  @Override
  protected void doFillCellContent(final HTMLElement container) {
    // The base content is written at once; the combo boxes are appended only when the link type
    // promise resolves.
    super.doFillCellContent(container);

    Promise.IDeferredHandler<IList<IEndPointDescriptor>> handler = new Promise.IDeferredHandler<IList<IEndPointDescriptor>>() {
      public IList<IEndPointDescriptor> handle(IList<IEndPointDescriptor> descriptors) {
        // Returns the list it received, so the promise chain's value passes through unchanged.
        fillCellContentWithLinkTypes(container, listToMap(descriptors));
        return descriptors;
      }
    };
    
    fetchProjectLinkTypes(handler);
  }
  
  
  /**
   * Keys each descriptor by its link type id. The resulting map is only used for the membership
   * check in fillCellContentWithLinkTypes.
   */
  private JSMap<IEndPointDescriptor> listToMap(IList<IEndPointDescriptor> descriptors) {
    JSMap<IEndPointDescriptor> descriptorMap = new JSMap<IEndPointDescriptor>();
    for (IEndPointDescriptor descriptor : descriptors) {
      descriptorMap.put(descriptor.getLinkTypeId(), descriptor);
    }
    return descriptorMap;
  }

  private void fetchProjectLinkTypes(Promise.IDeferredHandler<IList<IEndPointDescriptor>> successHandler) {
    // The plan model's project area attribute is cast to IProjectArea, and its item id selects the
    // cached project configuration.
    IProjectArea projectArea = (IProjectArea) fInput.planModel.getAttributeValue(IPlanItem.PROJECT_AREA);
    ProjectConfigurationRegistry configurationRegistry = ProjectConfigurationRegistry.getInstance();
    IProjectConfiguration projectConfiguration = configurationRegistry.getConfiguration(projectArea.getItemId());
    Promise<IList<IEndPointDescriptor>> projectLinkTypes = projectConfiguration.getLinkTypes();
    
    Promise.IDeferredHandler<JSError> errorHandler = new Promise.IDeferredHandler<JSError>() {
      public JSError handle(JSError object) {
        Console.error(object);
        return object;
      }
    };
    // If the link types fail to load, the error is logged to the console and the cell keeps only
    // the base content, because the success handler never runs.
    projectLinkTypes.then(successHandler).otherwise(errorHandler);
  }
  
  private void fillCellContentWithLinkTypes(final HTMLElement container, final JSMap<IEndPointDescriptor> projectEndpointDescriptors) {
    // Maps a link type id to its target flag: 1 for a work item target, 2 for a change request
    // target and 0 otherwise. Only link types known to the project and with a work item source are
    // entered.
    final JSMap<Integer> linkTypes2 = new JSMap<Integer>();
    // Holds the same link types as linkTypes2, so the icon listener can find an endpoint's icon
    // from an attribute's link type parameter.
    final JSMap<ILinkType> linkTypes = new JSMap<ILinkType>();
    // Groups every planning attribute description under its linkType parameter. A group of exactly
    // two is treated as the two directions of one link, used for the arrow label and for
    // inversedAttribute.
    final JSMap<IPlanningAttributeDescription[]> referenceAttributePairs = new JSMap<IPlanningAttributeDescription[]>();
    for (IUIItem element : fInput.configurationElements) {
      if (element instanceof ILinkType) {
        final ILinkType linkType = (ILinkType) element;
        // Link types missing from the project's descriptors are skipped, so their reference
        // attributes never pass the filter below.
        if (projectEndpointDescriptors.contains(linkType.getItemId())) {
          if (isWorkItemEndPoint(Endpoint.Source, linkType)) {
            linkTypes.put(linkType.getItemId(), linkType);
            // 1: work item target, 2: change request target, 0: other
            int flag = isWorkItemEndPoint(Endpoint.Target, linkType) ? 1
                : isChangeRequestEndPoint(Endpoint.Target, linkType) ? 2 : 0;
            // Example: a link with a work item source and a change request target is stored with
            // flag 2.
            linkTypes2.put(linkType.getItemId(), flag);
          }
        }        
      } else if (element instanceof IPlanningAttributeDescription) {
        IPlanningAttributeDescription description = (IPlanningAttributeDescription) element;
        String linkTypeId = description.getParameter(PARAM_LINK_TYPE);
        IPlanningAttributeDescription[] descriptions = referenceAttributePairs.get(linkTypeId);
        // The first description for a link type creates an empty array and stores it in the map.
        // Later pushes change that same array, so the map sees every entry.
        if (descriptions == null) {
          descriptions = new IPlanningAttributeDescription[0];
          referenceAttributePairs.put(linkTypeId, descriptions);
        }

        JSArrays.push(descriptions, description);
      }
    }

    // Create UI Items
    IUIItem[] referenceAttributes = dojo.filter(fInput.configurationElements, new dojo.Selector<IUIItem>() {
      public boolean select(IUIItem element, int index, IUIItem[] array) {
        if (!(element instanceof IPlanningAttributeDescription))
          return false;
        IPlanningAttributeDescription attributeDesc = (IPlanningAttributeDescription) element;
        if (attributeDesc.getAttributeType() != PlanningAttributeType.REFERENCE)
          return false;
        Integer type = linkTypes2.get(attributeDesc.getParameter(PARAM_LINK_TYPE));
        // Flag 1 keeps the attribute in either direction. Flag 2 keeps it only when its isSource
        // parameter is "false". Flag 0, or a link type absent from linkTypes2, drops it.
        if (type != 1 && (type != 2 || attributeDesc.getParameter(PARAM_IS_SOURCE) != String.valueOf(false)))
          return false;
        return true;
      }});
    // Create combo box to select relation type
    final ComboBox.ComboBoxParameters params = new ComboBox.ComboBoxParameters();
    // Sorts by link type id followed by label, so both directions of one link type end up next to
    // each other in the list.
    params.comparator = new JSArrays.IComparator<IUIItem>() {
      public int compare(IUIItem left, IUIItem right) {
        String leftString = new StringBuilder(String.valueOf(((IPlanningAttributeDescription) left).getParameter(PARAM_LINK_TYPE))).append(
            left.getLabel()).toString();
        String rightString = new StringBuilder(String.valueOf(((IPlanningAttributeDescription) right).getParameter(PARAM_LINK_TYPE))).append(
            right.getLabel()).toString();
        return leftString.compareTo(rightString);
      }
    };
    final HTMLElement depthLabelElement;
    final ComboBox treeLevelBox;
    params.labelDecorator = new FutureLabel.IDecorator<IUIItem>() {
      public Node decorate(IUIItem item) {
        IPlanningAttributeDescription attrDesc = (IPlanningAttributeDescription) item;
        IPlanningAttributeDescription[] referencePair = referenceAttributePairs.get(attrDesc.getParameter(PARAM_LINK_TYPE));
        String result = item.getLabel();
        // Paired attributes show both ends. Example: a group [A "Parent", B "Children"] labels A
        // as "Parent → Children" and B as "Children → Parent". Internet Explorer gets "›" instead
        // of the arrow.
        if (referencePair.length == 2) {
          int otherIndex = (referencePair[0].getId() == attrDesc.getId()) ? 1 : 0;
          if (dojo.isIE()) {
            result = new StringBuilder(String.valueOf(result)).append(" \u203A ").append(referencePair[otherIndex].getLabel()).toString();
          } else {
            result = new StringBuilder(String.valueOf(result)).append(" \u2192 ").append(referencePair[otherIndex].getLabel()).toString();
          }
        }
        return dojo.doc.createTextNode(result);
      }};
    // The icon div is placed before the combo box inside the container, and the first selection
    // listener adds the endpoint icon's sprite class to it.
    final HTMLElement imgContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("inline linkTypeIcon"), container); //$NON-NLS-1$

    final ComboBox linkTypeBox = new ComboBox(params);
    linkTypeBox.add(referenceAttributes);
      
    // Set selection
    IUIItem[] selection = dojo.filter(referenceAttributes, new dojo.Selector<IUIItem>() {
      // Matches the attribute id stored in fItem's "attribute" parameter. When nothing matches,
      // the box is left without a selection.
      public boolean select(IUIItem element, int index, IUIItem[] array) {
        if (((IPlanningAttributeDescription) element).getId() == ((IConfigurationElement) fItem).getParameter("attribute")) //$NON-NLS-1$
          return true;
        return false;
      }});
      
    linkTypeBox.getListener().addListener(new ComboBox.ISelectionListener() {
      public void onSelection(IUIItem entry) {
        IPlanningAttributeDescription attributeDesc = (IPlanningAttributeDescription) entry;
        ILinkType linkType = linkTypes.get(attributeDesc.getParameter(PARAM_LINK_TYPE));
        // An isSource parameter of "true" selects the Source endpoint's icon, and any other value
        // selects the Target endpoint's icon.
        boolean isSource = (attributeDesc.getParameter(PARAM_IS_SOURCE) == String.valueOf(true));
        
        IEndpointDescriptor endpoint = linkType.getEndpointDescriptor(isSource ? Endpoint.Source : Endpoint.Target);
        dojo.addClass(imgContainer, Sprites.cssClassName(ImageSource.fromIconUri(endpoint.getIconUri())));
      }
    });
      
    // Sits between the two addListener calls: the icon listener is already registered, while the
    // listener that replaces fItem is not.
    if (selection.length != 0)
      linkTypeBox.setSelected(selection[0]);

    // Add the link type box
    container.appendChild(linkTypeBox.domNode);
    linkTypeBox.getListener().addListener(new ComboBox.ISelectionListener() {
      public void onSelection(IUIItem entry)
      {
        // Builds a copy of fItem with the chosen attribute and its inverse, then swaps it into the
        // plan mode in place of fItem.
        IViewModeDescription newItem = (IViewModeDescription) ResolvedPlanMode.newInstance(fItem);
        IPlanningAttributeDescription attributeDesc = (IPlanningAttributeDescription) entry;
        
        newItem.setParameter("attribute", attributeDesc.getId()); //$NON-NLS-1$
        // Set inverse relation attribute to the paired one, or none without a pair
        IPlanningAttributeDescription[] referencePair = referenceAttributePairs.get(attributeDesc.getParameter(PARAM_LINK_TYPE));
        // With a pair, the inverse is the other entry of the group. Example: choosing B from [A,
        // B] stores A's id. A group of one or of three or more stores "none".
        if (referencePair.length == 2) {
          int otherIndex = (referencePair[0].getId() == attributeDesc.getId()) ? 1 : 0;
          newItem.setParameter("inversedAttribute", referencePair[otherIndex].getId()); //$NON-NLS-1$
        } else {
          newItem.setParameter("inversedAttribute", "none"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        fInput.planMode.replaceConfigurationElement(fItem, newItem);
      }
    });

    // Create combo box to select the depth
    depthLabelElement = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("labelHeader"), container); //$NON-NLS-1$
    // The text node is placed inside the labelHeader span, which sits between the link type box
    // and the depth box.
    dojo.place(dojo.doc.createTextNode("Include children from other plans: "), depthLabelElement); //$NON-NLS-1$
    treeLevelBox = new ComboBox(new ComboBox.ComboBoxParameters());
    final IUIItem[] depths = createDepths();
    treeLevelBox.add(depths);
    // Get the current level
    final String currentDepth = ((IConfigurationElement) fItem).getParameter("depth"); //$NON-NLS-1$
    // Without a stored depth, the first entry, id "2" shown as "1 Level", is selected.
    if (currentDepth != null) {
      IUIItem[] selectedLevels = dojo.filter(depths, new dojo.Selector<IUIItem>() {
        public boolean select(IUIItem element, int index, IUIItem[] array) {
          if (element.getItemId() == ((IConfigurationElement) fItem).getParameter("depth")) //$NON-NLS-1$
            return true;
          else
            return false;
        }
      });
      // Takes the first depth whose id equals the stored depth parameter.
      treeLevelBox.setSelected(selectedLevels[0]);
    } else {
      treeLevelBox.setSelected(depths[0]);
    }

    // Copies attribute and inversedAttribute from the current fItem and sets depth to the chosen
    // entry's id. Each change replaces fItem in the plan mode.
    treeLevelBox.getListener().addListener(new ComboBox.ISelectionListener() {
      public void onSelection(IUIItem entry) {
        String attributeDescId = ((IConfigurationElement) fItem).getParameter("attribute"); //$NON-NLS-1$
        String inverseAttributeId = ((IConfigurationElement) fItem).getParameter("inversedAttribute"); //$NON-NLS-1$
        IConfigurationElement newElement = (IConfigurationElement) ResolvedPlanMode.newInstance(fItem);
        newElement.setParameter("attribute", attributeDescId); //$NON-NLS-1$
        newElement.setParameter("inversedAttribute", inverseAttributeId); //$NON-NLS-1$
        newElement.setParameter("depth", entry.getItemId()); //$NON-NLS-1$
        fInput.planMode.replaceConfigurationElement(fItem, newElement);
      }
    });
    container.appendChild(treeLevelBox.domNode);
  }  

  /**
   * Depth ids run one above the level count in each label: "2" is labelled 1 Level, and so on up
   * to "5" for 4 Levels. "all" stands for any depth, and each id is what gets stored in the
   * "depth" parameter.
   */
  private IUIItem[] createDepths() {
    return new TreeLevelUIItem[] { new TreeLevelUIItem("2", NLS.bind("${0} Level", "1")), //$NON-NLS-1$ //$NON-NLS-2$
        new TreeLevelUIItem("3", NLS.bind("${0} Levels", "2")), //$NON-NLS-1$ //$NON-NLS-2$
        new TreeLevelUIItem("4", NLS.bind("${0} Levels", "3")), //$NON-NLS-1$ //$NON-NLS-2$
        new TreeLevelUIItem("5", NLS.bind("${0} Levels", "4")), //$NON-NLS-1$ //$NON-NLS-2$
        new TreeLevelUIItem("all", "Any depth") }; //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Parameter keys read from planning attribute descriptions: the id of the link type an attribute
   * follows, and whether it is the source side.
   */
  private static final String PARAM_LINK_TYPE = "linkType"; //$NON-NLS-1$
  private static final String PARAM_IS_SOURCE = "isSource"; //$NON-NLS-1$

  /**
   * A minimal IUIItem for the depth combo box. The item id is the depth string and the label is
   * its display text. Every other member returns a fixed value: an unknown item type, a null state
   * id and icon, and not new or archived.
   */
  public static class TreeLevelUIItem extends DojoObject implements IUIItem {
    private final String fDepth;
    private final String fLabel;

    public TreeLevelUIItem(String depth, String label) {
      fDepth = depth;
      fLabel = label;
    }

    public String getItemId() {
      return fDepth;
    }

    public String getLabel() {
      return fLabel;
    }

    public ItemType getItemType() {
      return ItemType.$UNKNOWN;
    }

    public String getStateId() {
      return null;
    }

    public boolean isNew() {
      return false;
    }

    public boolean isArchived() {
      return false;
    }

    public String getIconUri() {
      return null;
    }
  }
}
