/*
 * Lets a list attribute in the query editor take values picked in a security context dialog.
 * Opening the add dialog scopes the dialog to the current project area, with no preset context and
 * no work item. When the dialog closes with an access context, that context becomes one item entry
 * (id from contextId, label from name), which is appended to the widget's values before a
 * selection change is signalled.
 */
package com.ibm.team.workitem.web.ui.internal.view.queryeditor.widgets;

import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.workitem.web.client.dtos.AccessContextDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.ui.internal.view.editor.SecurityContextSelectionDialog;

public class SecurityContextAttributeWidget extends AbstractListAttributeWidget implements _Templated {

	public static class SecurityContextAttributeWidgetParams extends AbstractListAttributeWidget.AbstractListAttributeWidgetParams {
	}

    public SecurityContextAttributeWidget(final SecurityContextAttributeWidgetParams params) {
		super(params);
	}

	protected void _openAddDialog() {
		SecurityContextSelectionDialog.SecurityContextSelectionDialogParams params = new SecurityContextSelectionDialog.SecurityContextSelectionDialogParams();
		params.currentAccessContext = null;
		params.projectAreaItemId = _getProjectAreaItemId();
		params.workItemItemId = null;
		params.onCloseCallback = new SecurityContextSelectionDialog.IOnCloseCallback() {
			public void invoke(AccessContextDTO result) {
				// A null result means the dialog closed without a choice, so the values are left
				// untouched and no change is signalled.
				if (result != null) {
					JSArray<UIItemDTO> entries = JSArray.create();
					UIItemDTO item = new UIItemDTO();
					item.id = result.contextId;
					item.label = result.name;
					entries.push(item);
					SecurityContextAttributeWidget.this._addValues(entries.toArray(), true);
					SecurityContextAttributeWidget.this._onSelectionChange();
				}
			}
		};
		new SecurityContextSelectionDialog(params);
	}


}
