/*
 * Shows given work items as a checkbox tree in the template editor, next to name and description
 * inputs. setInput records the input item ids as preselected and walks their children, dependsOn
 * and related links. It then builds a root node for the input items, giving each work item node
 * one group node per link type, under which the linked items recurse. Select all, deselect all,
 * keystrokes in the name box and space in the tree publish the wizard onChange topic. The getters
 * read the checked nodes back as item ids or summaries.
 */
package com.ibm.team.workitem.web.ui.internal.view.template.editor;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojox.html.entities;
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

public class WorkItemTreeView extends _Widget implements _Templated {

	/**
	 * Resolved through dojo's module URL so the template loads relative to the web bundle.
	 */
	private @InitializeInPrototype final String templatePath =
	    com.ibm.jdojo.base.dojo.moduleUrl("com.ibm.team.workitem.web",
	        "ui/internal/view/template/editor/templates/WorkItemTreeView.html");
	
	private @InitializeInPrototype final Class<Messages> _messages = Messages.class;
	
    private HTMLElement _treeNode;
    private HTMLInputElement _nameTextbox;
    private HTMLInputElement _descriptionTextbox;
    
    private HTMLButtonElement _selectAllButton;
    private HTMLButtonElement _deselectAllButton;

    private CheckboxTree _tree;

    /**
     * Item ids of the input work items; any node whose work item has one of these ids starts
     * checked, including repeated occurrences reached through links.
     */
    private String[] _selectedItems;

    /**
     * Appended to node item ids so the same work item shown under several links gets distinct ids,
     * such as "abc|0" and "abc|1".
     */
    private int uniqueId = 0;

    @Override
    public void postCreate() {
        _connectHandles();
    }

    /**
     * Uses the template's tree node and buttons, so it runs after the widget is created; each call
     * replaces the tree and the preselected ids.
     */
    public void setInput(final WorkItemDTO[] input) {
        _selectedItems = JSArrays.create();
        _tree = new CheckboxTree();

        JSMap<WorkItemDTO> allItems = new JSMap<WorkItemDTO>();

        // collect linked workitems
        for (WorkItemDTO cur : input) {
            JSArrays.push(_selectedItems, cur.itemId);
            _collectionLinkedItems(allItems, _getLinkTypes(cur));
        }

        // create treeview
        for (WorkItemDTO cur : input) {
            if (JSArrays.indexOf(_selectedItems,cur.itemId) != -1 ||
                !allItems.contains(cur.itemId)) {

            	_createTreeNode(null, cur);
            }
        }

		connect(_selectAllButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() { 
				public void handle(MouseEvent event) {
					_tree.selectAll();
					// Selecting programmatically fires no key events, so the change is published
					// here for the wizard.
					com.ibm.jdojo.base.dojo.publish("com/ibm/team/workitems/template/wizard/onChange", null);
				}
		});
		connect(_deselectAllButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() { 
				public void handle(MouseEvent event) {
					_tree.deselectAll();
					com.ibm.jdojo.base.dojo.publish("com/ibm/team/workitems/template/wizard/onChange", null);
				}
		});
		
		
        this._treeNode.appendChild(_tree.domNode);
    }

    private void _connectHandles() {
        connect(this._nameTextbox, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
                public void handle(final KeyboardEvent evt) {
                    com.ibm.jdojo.base.dojo.publish("com/ibm/team/workitems/template/wizard/onChange", null);
                    dojo.stopEvent(evt);
                }
            });

        connect(this._treeNode, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
                public void handle(final KeyboardEvent evt) {
                    // Only the space key is handled; it publishes a change and stops the event,
                    // while other keys pass through.
                    switch (evt.keyCode) {
                    case 32: // space
                    	com.ibm.jdojo.base.dojo.publish("com/ibm/team/workitems/template/wizard/onChange", null);
                        dojo.stopEvent(evt);
                        break;
                    }
                }
            });
    }

    /**
     * Only stops the event's default action and propagation.
     */
    public void getOnClick(final MouseEvent event) {
        dojo.stopEvent(event);
    }

    public String[] getSelectedWorkItems() {
        return dojo.map(_tree.getSelectedElements(), 
        		new dojo.Mapper<CheckboxTreeNode, String>() {
        			public String map(CheckboxTreeNode element, int index,
        					CheckboxTreeNode[] array) {
        				return element.getItemIdWithoutSuffix();
        			}
				}
        );
    }

    public String[] getSelectedWorkItemsNames() {
        return dojo.map(_tree.getSelectedElements(),
        		new dojo.Mapper<CheckboxTreeNode, String>() {
        			public String map(CheckboxTreeNode element, int index,
        					CheckboxTreeNode[] array) {
        				return element.getSummary();
        			}
				}
        );
    }

    public String getName() {
        return this._nameTextbox.value;
    }

    public String getDescription() {
        return this._descriptionTextbox.value;
    }

    public void focus() {
        this._nameTextbox.focus();
    }

    private CheckboxTreeNode _createTreeNode(final CheckboxTreeNode parent, final WorkItemDTO dto) {
        CheckboxTreeNode.CheckboxTreeItemParameters parms = new CheckboxTreeNode.CheckboxTreeItemParameters();

        // Expects the attribute map to hold "id", "summary" and "workItemType" entries; each is
        // cast to its DTO type.
        JSMap<Object> attr = DTOUtil.getAttributeMap(dto);
        String id = ((UIItemDTO)attr.get("id")).id;

        parms.workitemId = id;
        parms.itemId = dto.itemId + "|" + (uniqueId++);
        parms.summary = EditorUtil.restoreTags(((ContentDTO)attr.get("summary")).content);
        parms.iconUrl = ((UIItemDTO)attr.get("workItemType")).iconUrl;
        // The summary is HTML-encoded only for the label: id 42 with summary "a<b" gives label
        // "42: a&lt;b", while parms.summary keeps the raw text.
        parms.label = id + ": " + entities.encode(parms.summary);
        parms.isSelected = JSArrays.indexOf(_selectedItems,dto.itemId) != -1;
        parms.tree = _tree;

        CheckboxTreeNode result = new CheckboxTreeNode(parms);
        this._tree.addNode(parent, result);

        // recursively create all descendents
        this._createChildNodes(result, this._getLinkTypes(dto));

        return result;
    }

    /**
     * Null link types give an empty array; otherwise only the children, dependsOn and related
     * endpoints are kept, so the tree and the link walk ignore every other link type.
     */
    private LinkTypeDTO[] _getLinkTypes(final WorkItemDTO dto) {
        if (dto.linkTypes == null) {
            return JSArrays.create();
        } 

        dojo.Selector<LinkTypeDTO> callback = new dojo.Selector<LinkTypeDTO>() {
											public boolean select(
													LinkTypeDTO element,
													int index,
													LinkTypeDTO[] array) {
												if ("children"
														.equals(element.endpointId)
														|| "dependsOn"
																.equals(element.endpointId)
														|| "related"
																.equals(element.endpointId)) {
													return true;
												}

												return false;
											}
						};
        return dojo.filter(
					dto.linkTypes,
					callback);
    }

    /**
     * Records every work item reachable through the filtered links, keyed by item id, by recursing
     * into each target. A link type whose linkDTOs is null ends the walk for that item, and the
     * remaining link types are not visited.
     */
    protected void _collectionLinkedItems(final JSMap<WorkItemDTO> allItems, final LinkTypeDTO[] linkTypes) {
        if (linkTypes == null) {
            return;
        }

        for (LinkTypeDTO linkType : linkTypes) {
            if (linkType.linkDTOs == null) {
                return;
            }

            for (LinkDTO link : linkType.linkDTOs) {
                WorkItemDTO cur = link.target;
                allItems.put(cur.itemId, cur);
                WorkItemTreeView.this._collectionLinkedItems(allItems, WorkItemTreeView.this._getLinkTypes(cur));
            }
        }
    }

    /**
     * Each link type becomes a group node labelled with its display name and never preselected;
     * its workitemId joins the parent id and endpoint, so "x" and "children" give "x-children".
     * The linked work items are then created under it, and that recursion continues through their
     * own links.
     */
    protected void _createChildNodes(final CheckboxTreeNode parent, final LinkTypeDTO[] linkTypes) {

        for (LinkTypeDTO linkType : linkTypes) {
            CheckboxTreeNode.CheckboxTreeItemParameters parms = new CheckboxTreeNode.CheckboxTreeItemParameters();
            parms.workitemId = parent.id + "-" + linkType.endpointId;
            parms.itemId = linkType.endpointId + "|" + (this.uniqueId++);
            parms.summary = linkType.displayName;
            parms.iconUrl = linkType.iconUrl;
            parms.label = linkType.displayName;
            parms.isSelected = false;
            parms.tree = this._tree;

            CheckboxTreeNode source = new CheckboxTreeNode(parms);
            this._tree.addNode(parent, source);

            for (LinkDTO link : linkType.linkDTOs) {
                WorkItemDTO cur = link.target;
                this._createTreeNode(source, cur);
            }
        }
    }
}
