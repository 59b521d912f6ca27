/*
 * Shows a checkbox tree of the given work items and the work items reachable from them through
 * children, dependsOn and related links, beside name and description fields. setInput first walks
 * every link to learn which items are link targets, then builds the roots, and _createTreeNode and
 * _createChildNodes recurse into each other: one node per work item and one grouping node per link
 * type. The _tree, _selectedItems and the uniqueId counter are shared by this recursion. Edits to
 * the name, space presses in the tree and the select buttons publish the wizard onChange topic,
 * and the getters read the selection and the fields back.
 */
package com.ibm.team.workitem.web.ui.internal.view.template.editor;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.client.dtos.ContentDTO;
import com.ibm.team.workitem.web.client.dtos.DTOUtil;
import com.ibm.team.workitem.web.client.dtos.LinkTypeDTO;
import com.ibm.team.workitem.web.client.dtos.WorkItemDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.ui.internal.view.editor.EditorUtil;
import com.ibm.team.workitem.web.ui.internal.view.queryeditor.Messages;
import com.ibm.team.workitem.web.ui2.internal.presentation.model.LinkDTO;

public class WorkItemTreeView extends _Widget implements _Templated
{
  @InitializeInPrototype
  private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web",
      "ui/internal/view/template/editor/templates/WorkItemTreeView.html");

  @InitializeInPrototype
  private final Class<Messages> _messages = Messages.class;

  private HTMLElement _treeNode;
  private HTMLInputElement _nameTextbox;
  private HTMLInputElement _descriptionTextbox;
  private HTMLButtonElement _selectAllButton;
  private HTMLButtonElement _deselectAllButton;
  private CheckboxTree _tree;
  /**
   * Holds the itemIds of the input work items. A node starts checked only when its work item's id
   * is in this list.
   */
  private String[] _selectedItems;
  /**
   * Never reset, so node ids stay distinct across setInput calls and across repeats of the same
   * work item in the tree.
   */
  private int uniqueId = 0;

  @Override
  public void postCreate()
  {
    _connectHandles();
  }

  /**
   * Must run before getSelectedWorkItems or getSelectedWorkItemsNames, which read _tree. Each call
   * replaces the tree and the selection list.
   */
  public void setInput(WorkItemDTO[] input)
  {
    _selectedItems = JSArrays.create();
    _tree = new CheckboxTree();

    // collect all work items reachable through links of the input work items
    JSMap<WorkItemDTO> allItems = new JSMap<WorkItemDTO>();
    for (WorkItemDTO cur : input)
    {
      JSArrays.push(_selectedItems, cur.itemId, new String[0]);
      _collectionLinkedItems(allItems, _getLinkTypes(cur));
    }

    for (WorkItemDTO cur : input)
    {
      // input work items are selected and become root nodes, as do work items not linked from others
      if (JSArrays.indexOf(_selectedItems, cur.itemId) != -1 || !allItems.contains(cur.itemId))
      {
        _createTreeNode(null, cur);
      }
    }

    connect(_selectAllButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>()
    {
      public void handle(MouseEvent event)
      {
        _tree.selectAll();
        dojo.publish("com/ibm/team/workitems/template/wizard/onChange", null);
      }
    });

    connect(_deselectAllButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>()
    {
      public void handle(MouseEvent event)
      {
        _tree.deselectAll();
        dojo.publish("com/ibm/team/workitems/template/wizard/onChange", null);
      }
    });

    _treeNode.appendChild(_tree.domNode);
  }

  private void _connectHandles()
  {
    connect(_nameTextbox, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>()
    {
      public void handle(KeyboardEvent evt)
      {
        dojo.publish("com/ibm/team/workitems/template/wizard/onChange", null);
        dojo.stopEvent(evt);
      }
    });

    connect(_treeNode, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>()
    {
      public void handle(KeyboardEvent evt)
      {
        // 32 is the space key, which toggles a checkbox
        if (evt.keyCode == 32)
        {
          dojo.publish("com/ibm/team/workitems/template/wizard/onChange", null);
          dojo.stopEvent(evt);
        }
      }
    });
  }

  public void getOnClick(MouseEvent event)
  {
    dojo.stopEvent(event);
  }

  /**
   * Maps each checked node back to its id with the node's suffix taken off, so repeats of one work
   * item in the tree give the same id.
   */
  public String[] getSelectedWorkItems()
  {
    return dojo.map(_tree.getSelectedElements(), new dojo.Mapper<CheckboxTreeNode, String>()
    {
      @Override
      public String map(CheckboxTreeNode element, int index, CheckboxTreeNode[] array)
      {
        return element.getItemIdWithoutSuffix();
      }
    });
  }

  public String[] getSelectedWorkItemsNames()
  {
    return dojo.map(_tree.getSelectedElements(), new dojo.Mapper<CheckboxTreeNode, String>()
    {
      @Override
      public String map(CheckboxTreeNode element, int index, CheckboxTreeNode[] array)
      {
        return element.getSummary();
      }
    });
  }

  public String getName()
  {
    return _nameTextbox.value;
  }

  public String getDescription()
  {
    return _descriptionTextbox.value;
  }

  public void focus()
  {
    _nameTextbox.focus();
  }

  /**
   * Builds the node for one work item and then its link subtree. The same work item can appear
   * many times, once under each link that reaches it.
   */
  private CheckboxTreeNode _createTreeNode(CheckboxTreeNode parent, WorkItemDTO dto)
  {
    CheckboxTreeNode.CheckboxTreeItemParameters parms = new CheckboxTreeNode.CheckboxTreeItemParameters();
    JSMap<Object> attr = DTOUtil.getAttributeMap(dto);

    String id = ((UIItemDTO) attr.get("id")).id;
    parms.workitemId = id;
    // The counter suffix keeps node ids unique. For example, itemId "_a" with uniqueId 3 gives
    // "_a|3" and moves the counter to 4, so the next repeat of "_a" gets "_a|4".
    parms.itemId = dto.itemId + "|" + uniqueId++;
    parms.summary = EditorUtil.restoreTags(((ContentDTO) attr.get("summary")).content);
    parms.iconUrl = ((UIItemDTO) attr.get("workItemType")).iconUrl;
    // A work item with id 42 and summary "Fix login" is labelled "42: Fix login".
    parms.label = id + ": " + parms.summary;
    parms.isSelected = JSArrays.indexOf(_selectedItems, dto.itemId) != -1;
    parms.tree = _tree;

    CheckboxTreeNode result = new CheckboxTreeNode(parms);
    _tree.addNode(parent, result);
    _createChildNodes(result, _getLinkTypes(dto));
    return result;
  }

  /**
   * Keeps only the three link endpoints the tree shows. A null linkTypes gives an empty array, so
   * callers can loop over the result without a check.
   */
  private LinkTypeDTO[] _getLinkTypes(WorkItemDTO dto)
  {
    if (dto.linkTypes == null)
      return JSArrays.create();

    dojo.Selector<LinkTypeDTO> callback = new dojo.Selector<LinkTypeDTO>()
    {
      public boolean select(LinkTypeDTO element, int index, LinkTypeDTO[] array)
      {
        if ("children".equals(element.endpointId) || "dependsOn".equals(element.endpointId)
            || "related".equals(element.endpointId))
        {
          return true;
        }
        return false;
      }
    };

    return dojo.filter(dto.linkTypes, callback);
  }

  /**
   * Depth-first walk that records every link target, keyed by itemId. A target reached twice is
   * simply stored again under the same key.
   */
  protected void _collectionLinkedItems(JSMap<WorkItemDTO> allItems, LinkTypeDTO[] linkTypes)
  {
    if (linkTypes == null)
      return;

    for (LinkTypeDTO linkType : linkTypes)
    {
      if (linkType.linkDTOs == null)
        return;

      for (LinkDTO link : linkType.linkDTOs)
      {
        WorkItemDTO cur = link.target;
        allItems.put(cur.itemId, cur);
        _collectionLinkedItems(allItems, _getLinkTypes(cur));
      }
    }
  }

  /**
   * Adds one unchecked grouping node per link type under the work item's node. The link's targets
   * are then built beneath that grouping node through _createTreeNode.
   */
  protected void _createChildNodes(CheckboxTreeNode parent, LinkTypeDTO[] linkTypes)
  {
    for (LinkTypeDTO linkType : linkTypes)
    {
      CheckboxTreeNode.CheckboxTreeItemParameters parms = new CheckboxTreeNode.CheckboxTreeItemParameters();
      // Combines the parent node's id with the endpoint, so a parent node with id "n1" and
      // endpoint "children" gives "n1-children".
      parms.workitemId = parent.id + "-" + linkType.endpointId;
      parms.itemId = linkType.endpointId + "|" + uniqueId++;
      parms.summary = linkType.displayName;
      parms.iconUrl = linkType.iconUrl;
      parms.label = linkType.displayName;
      parms.isSelected = false;
      parms.tree = _tree;

      CheckboxTreeNode source = new CheckboxTreeNode(parms);
      _tree.addNode(parent, source);

      for (LinkDTO link : linkType.linkDTOs)
      {
        _createTreeNode(source, link.target);
      }
    }
  }
}
