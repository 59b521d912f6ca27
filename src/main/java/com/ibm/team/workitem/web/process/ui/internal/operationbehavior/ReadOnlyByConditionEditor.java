/*
 * Edits a configuration that makes work item attributes read-only while a condition holds,
 * converting between a JSON-ready precondition structure and the rows of a grid model. The
 * editor's _getInput builds a ReadOnlyByConditionModel from the stored content, whose
 * _initializeModelEntries turns each rule that has an id into one entry holding its condition
 * provider and sorted attributes. Dialog results become new entries through getModelEntry. On
 * save, the model's getPreconditionData gathers each entry's rule id and attribute ids back into
 * ReadOnlyByConditionPreconditionData and serializes it with dojo.toJson.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.model.types.AttributeTypes;
import com.ibm.team.workitem.web.process.ui.internal.ProcessSpecificationConstants;

public class ReadOnlyByConditionEditor extends AbstractAttributesByConditionEditor {

	/**
	 * Top of the serialized structure, with one element per condition rule; the field stays unset
	 * when the model has no entries.
	 */
	public static class ReadOnlyByConditionPreconditionData {
		public ReadOnlyAttributes[] readOnlyAttributes;
	}

	/**
	 * One rule: the condition id in ruleId and the attributes it makes read-only; attribute stays
	 * unset when the rule selects none.
	 */
	public static class ReadOnlyAttributes {
		public String ruleId;
		public ReadOnlyAttribute[] attribute;
	}

	public static class ReadOnlyAttribute {
		public String id;
	}

	public static class ReadOnlyByConditionModel extends AbstractAttributesByConditionGridViewer.AbstractAttributesByConditionModel {

		public static class ReadOnlyByConditionModelEntry extends AbstractAttributesByConditionModelEntry {

			public ReadOnlyByConditionModelEntry(AttributesByConditionModelEntryParams params) {
				super(params);
			}

			/**
			 * Rebuilds this entry's rule from the current selection, in the same shape
			 * _initializeModelEntries reads, so a save followed by a reload restores the entry.
			 */
			public ReadOnlyAttributes getPreconditionData() {
				ReadOnlyAttributes preconditionData = new ReadOnlyAttributes();
				// Requires a selected condition, since its conditionId is read without a null
				// check.
				preconditionData.ruleId = _selectedCondition.conditionId;

				if ((_selectedAttributes != null) && _selectedAttributes.length > 0) {

					AttributeWrapper[] selectedAttributes = _selectedAttributes;
					ReadOnlyAttribute[] readOnlyAttributes = new ReadOnlyAttribute[selectedAttributes.length];

					for (int i = 0; i < selectedAttributes.length; i++) {

						readOnlyAttributes[i] = new ReadOnlyAttribute();
						// The internal id written here is the id that _getSelectedAttributes later
						// looks up in _attributeIdToObject.
						readOnlyAttributes[i].id = selectedAttributes[i].getInternalAttributeId();
					}

					preconditionData.attribute = readOnlyAttributes;
				}

				return preconditionData;
			}
		}

		public ReadOnlyByConditionModel(AttributesByConditionModelParams params) {
			super(params);
		}

		@Override
		protected void _initializeModelEntries() {

			// Null data or a missing rule list produces no entries, so an empty configuration
			// starts with an empty grid.
			ReadOnlyByConditionPreconditionData preconditionData = (ReadOnlyByConditionPreconditionData) _preconditionData;

			if ((preconditionData != null) && (preconditionData.readOnlyAttributes != null)) {

				for (ReadOnlyAttributes ruleAttributes : preconditionData.readOnlyAttributes) {

					// Rules without an id are skipped; they get no entry and so are absent from
					// the next save.
					if (ruleAttributes.ruleId == null) {
						continue;
					}

					AttributesByConditionModelEntryParams modelEntryParams = new AttributesByConditionModelEntryParams();

					ConditionProviderWrapper selectedCondition = new ConditionProviderWrapper();
					selectedCondition.conditionId = ruleAttributes.ruleId;
					// The condition provider is resolved from the rule id, so each entry carries
					// both the id and the provider that id maps to.
					selectedCondition.conditionprovider = _workItemTypesModel.getConditionProvider(ruleAttributes.ruleId);
					modelEntryParams.selectedCondition = selectedCondition;

					modelEntryParams.selectedAttributes = _getSelectedAttributes(ruleAttributes);

					ReadOnlyByConditionModelEntry modelEntry = new ReadOnlyByConditionModelEntry(modelEntryParams);
					_rootElements.push(modelEntry);
				}
			}
		}

		/**
		 * Wraps every non-null attribute id together with its Attribute from _attributeIdToObject,
		 * keeping the id even when the map has no object for it, and returns the wrappers sorted
		 * by _attributeComparator; an absent attribute list yields an empty array.
		 */
		private AttributeWrapper[] _getSelectedAttributes(ReadOnlyAttributes readOnlyAttributes) {

			JSArray<AttributeWrapper> selectedAttributes = new JSArray<AttributeWrapper>();

			if (readOnlyAttributes.attribute != null) {

				for (ReadOnlyAttribute readOnlyAttribute : readOnlyAttributes.attribute) {

					if (readOnlyAttribute.id != null) {
						AttributeWrapper selectedAttribute = new AttributeWrapper(readOnlyAttribute.id,
								_attributeIdToObject.get(readOnlyAttribute.id));
						selectedAttributes.push(selectedAttribute);
					}
				}
			}

			selectedAttributes.sort(_attributeComparator);

			return (AttributeWrapper[]) selectedAttributes.toArray();
		}

		@Override
		protected void _initializeSupportedAttributes() {

			JSArray<AttributeWrapper> supportedAttributes = new JSArray<AttributeWrapper>();

			// Built-in ids are always offered, whether or not _attributeIdToObject holds an object
			// for them.
			String[] supportedAttributeIds = ProcessSpecificationConstants.SUPPORTED_BUILT_IN_ATTRIBUTES_FOR_READONLYNESS;

			for (String supportedAttributeId : supportedAttributeIds) {
				AttributeWrapper attributeWrapper = new AttributeWrapper(supportedAttributeId,
						_attributeIdToObject.get(supportedAttributeId));
				supportedAttributes.push(attributeWrapper);
			}

			// Custom attributes are offered only when the map knows them and AttributeTypes
			// accepts their type id.
			String[] customAttributeIds = _workItemTypesModel.getAllCustomAttributeIdsInProjectArea();

			if (customAttributeIds != null) {

				for (String customAttributeId : customAttributeIds) {

					Attribute attribute = _attributeIdToObject.get(customAttributeId);

					if (attribute != null) {

						String attributeType = attribute.getAttributeTypeId();

						if (AttributeTypes.isSupportedCustomAttributeType(attributeType)) {
							AttributeWrapper attributeWrapper = new AttributeWrapper(customAttributeId, attribute);
							supportedAttributes.push(attributeWrapper);
						}
					}

				}
			}

			// Sorting with the same comparator as the selected lists keeps both in one order.
			supportedAttributes.sort(_attributeComparator);

			_supportedAttributes = (AttributeWrapper[]) supportedAttributes.toArray();
		}

		/**
		 * Serializes all entries; null entries are skipped, and with no remaining entries
		 * readOnlyAttributes stays unset. For example, two entries give an array of two rules,
		 * each with its ruleId and attribute ids.
		 */
		public String getPreconditionData() {
			ReadOnlyByConditionPreconditionData preconditionData = new ReadOnlyByConditionPreconditionData();
			JSArray<ReadOnlyAttributes> readOnlyAttributes = new JSArray<ReadOnlyAttributes>();

			if (_rootElements != null) {
				AbstractAttributesByConditionModelEntry[] entries = (AbstractAttributesByConditionModelEntry[]) _rootElements
						.toArray();

				for (AbstractAttributesByConditionModelEntry entry : entries) {

					if (entry != null) {
						ReadOnlyAttributes readonlyattributes = (ReadOnlyAttributes) entry.getPreconditionData();
						readOnlyAttributes.push(readonlyattributes);
					}
				}

				if (readOnlyAttributes.length > 0) {
					preconditionData.readOnlyAttributes = (ReadOnlyAttributes[]) readOnlyAttributes.toArray();
				}
			}

			// The false argument turns off pretty-printing, giving compact JSON.
			return dojo.toJson(preconditionData, false);
		}

		@Override
		public String getEditDialogTitle() {
			return "Edit Read-Only Attributes";
		}

		@Override
		public String getAddDialogTitle() {
			return "Add Read-Only Attributes";
		}

		@Override
		public String getSelectAttributesLabel() {
			return "Select the read-only attributes:";
		}

		@Override
		public AbstractAttributesByConditionModelEntry getModelEntry(EditAttributesByConditionDialog.EditAttributesByConditionInfo result) {
			AttributesByConditionModelEntryParams modelEntryParams = new AttributesByConditionModelEntryParams();
			modelEntryParams.selectedCondition = result.selectedCondition;
			modelEntryParams.selectedAttributes = result.selectedAttributes;
			ReadOnlyByConditionModelEntry modelEntry = new ReadOnlyByConditionModelEntry(modelEntryParams);
			return modelEntry;
		}

	}

	public ReadOnlyByConditionEditor(AbstractOperationBehaviorCustomEditor.AbstractOperationBehaviorCustomEditorParams params) {
		super(params);
	}

	@Override
	protected String _getNoConfiguredAttributesText() {
		return "No read-only attributes are configured. To configure read-only attributes, click <b>Add</b>.";
	}

	@Override
	protected AbstractAttributesByConditionGridViewer.AbstractAttributesByConditionModel _getInput() {
		AbstractAttributesByConditionGridViewer.AbstractAttributesByConditionModel.AttributesByConditionModelParams params = new AbstractAttributesByConditionGridViewer.AbstractAttributesByConditionModel.AttributesByConditionModelParams();
		params.attributeIdToObject = _attributeIdToObject;
		params.modelChangeHandler = this;
		params.preconditionData = _content;
		params.workItemTypesModel = _workItemTypesModel;
		ReadOnlyByConditionModel model = new ReadOnlyByConditionModel(params);
		return model;
	}

}
