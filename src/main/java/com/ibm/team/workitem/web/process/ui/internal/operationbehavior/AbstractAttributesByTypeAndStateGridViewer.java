/*
 * Builds a tree grid where each work item type, its workflow states and each state's resolutions
 * can carry a list of selected attributes, and converts that tree to and from a precondition
 * payload. The model first parses the payload into nested per-type and per-category configuration
 * maps. It then walks the types model to build type, state and resolution entries, merging the
 * type and category selections for each. Entries compute attributes inherited from their
 * ancestors. The transformer loads the tree into the grid, the factory renders cells, and the edit
 * action's dialog result returns through updateEntry before getPreconditionData serializes the
 * tree again.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractIdAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.LabelCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.TreeLabelCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.client.internal.WorkItemAttributes;
import com.ibm.team.workitem.web.process.ui.internal.ProcessImagePool;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesConfiguration;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.Workflow;

import java.util.List;

/**
 * Container for the model, entry, payload, rendering and action types; the outer class declares no
 * fields or methods of its own.
 */
@SuppressWarnings("nls")
public class AbstractAttributesByTypeAndStateGridViewer extends DojoObject {
	
	/**
	 * Level of a tree entry: TYPE at the root, STATE beneath a type and RESOLUTION beneath a
	 * state. The display name is a fixed English label.
	 */
	public static enum ConfigurationType {
		TYPE("Type"), 
		STATE("State"), 
		RESOLUTION("Resolution");
		
		private final String _displayName;
		
		private ConfigurationType( String value ) {
			_displayName = value;
		}
		
		public String getDisplayName() {
			return _displayName;
		}
	}
	
	/**
	 * Grid columns. getIdentifier returns the constant name, which the transformer uses as the
	 * column id, and the constant itself is registered as the column's property descriptor that
	 * the gadget factory switches on.
	 */
	public enum AttributesByTypeAndStateColumns implements IMappable {
		TYPE_OR_STATE( "Type or State" ),
		ATTRIBUTES( "Attributes" ),
		ACTIONS( "Actions" );

		private final String fLabel;

		private AttributesByTypeAndStateColumns( String label ) {
			this.fLabel = label;
		}

		public String getIdentifier() {
			return name();
		}

		public String getLabel() {
			return this.fLabel;
		}
	}
	
	/**
	 * Callback that markDirty fires so the hosting view can react to an edited entry.
	 */
	public interface IModelChangeHandler extends IJSFunction {
		public void modelChanged();
	}

	/**
	 * Owns the entry tree and the dirty flag. The tree is built once in the constructor and then
	 * edited in place through updateEntry; getPreconditionData reads it back out.
	 */
	public static abstract class AbstractAttributesByTypeAndStateModel extends DojoObject {
		/**
		 * Set only by markDirty; nothing in this class clears it again.
		 */
		private boolean _changesPending = false;
		/**
		 * Attributes offered in the edit dialog, keyed by type id; subclasses fill it in
		 * _initializeSupportedAttributes.
		 */
		protected JSMap<AttributeWrapper[]> _supportedAttributesForType = new JSMap<AttributeWrapper[]>();
		private AbstractAttributesByTypeAndStateModelEntry[] _rootElements;
		private IModelChangeHandler _modelChangeHandler;
		protected WorkItemTypesModel _workItemTypesModel;
		private AttributesByTypeAndStatePreconditionData _preconditionData;
		/**
		 * Parsed settings keyed by type id (and, in the next map, by category id). Each config's
		 * childConfigurations is keyed by state id, and each state config's children by resolution
		 * id.
		 */
		private JSMap<AttributeConfiguration> _typeAttributeConfigs;
		private JSMap<AttributeConfiguration> _categoryAttributeConfigs;
		/**
		 * Lookup from attribute id to Attribute. _getSelectedAttributes falls back to the internal
		 * id form when the id as given finds nothing.
		 */
		protected JSMap<Attribute> _attributeIdToObject;
		protected AttributeWrapper.AttributeComparator _attributeComparator = new AttributeWrapper.AttributeComparator();
		
		public AbstractAttributesByTypeAndStateModel( AttributesByTypeAndStateModelParams params ) {
			this._modelChangeHandler = params.modelChangeHandler;
			this._workItemTypesModel = params.workItemTypesModel;
			this._preconditionData = params.preconditionData;
			this._attributeIdToObject = params.attributeIdToObject;
			
			// The order matters. The precondition maps must exist before _initializeModelEntries
			// reads them, and the subclass hook runs last, after the tree has been built.
			_initializePreconditionData();
			_initializeModelEntries();
			_initializeSupportedAttributes();
		}
		
		/**
		 * Builds one TYPE root per usable type, with STATE children and RESOLUTION grandchildren.
		 * A type is skipped when it, its id or its wrapper lookup is null; states and resolutions
		 * with a null id are skipped. Children are attached only after their parent entry exists,
		 * so each entry's constructor can read its parent but not its children.
		 */
		private void _initializeModelEntries() {
			WorkItemTypesConfiguration.Type[] workItemTypes = _workItemTypesModel.getAllTypes();
			JSArray<AbstractAttributesByTypeAndStateModelEntry> rootElements = new JSArray<AbstractAttributesByTypeAndStateModelEntry>();
			for( WorkItemTypesConfiguration.Type type : workItemTypes ) {
				if( type == null || type.id == null || _workItemTypesModel.getWorkItemType( type.id ) == null ) {
					continue;
				}
				
				WorkItemTypesModel.WorkItemTypeWrapper workItemTypeWrapper = _workItemTypesModel.getWorkItemType( type.id );
				
				String[] selectedAttributesForType = _getSelectedAttributesForType( type.id, type.category );
				// The type entry has no parent. The type id is passed to every level so that
				// deeper entries can fetch their type's supported attributes in the edit dialog.
				AbstractAttributesByTypeAndStateModelEntry typeModelEntry = _getModelEntry( type.id, type.name, ConfigurationType.TYPE, workItemTypeWrapper.getIconUrl(), selectedAttributesForType, null, type.id );
				Workflow.State[] statesForType = workItemTypeWrapper.getStatesForType();
				// A type with no states keeps null children, and the tree walkers treat it as a
				// leaf.
				if( statesForType != null && statesForType.length > 0 ) {
					JSArray<AbstractAttributesByTypeAndStateModelEntry> stateElements = new JSArray<AbstractAttributesByTypeAndStateModelEntry>();
					for( Workflow.State state : statesForType ) {
						if( state == null || state.id == null ) {
							continue;
						}
						
						String[] selectedAttributesForState = _getSelectedAttributesForState( type.id, type.category, state.id );
						// Built with the type entry as parent, so its constructor already computes
						// inherited attributes from the type's merged selection.
						AbstractAttributesByTypeAndStateModelEntry stateModelEntry = _getModelEntry( state.id, state.name, ConfigurationType.STATE, workItemTypeWrapper.getIconUrlForState( state.id ), selectedAttributesForState, typeModelEntry, type.id );
						Workflow.Resolution[] resolutionsForState = workItemTypeWrapper.getResolutionsForState( state.id );
						if( resolutionsForState != null && resolutionsForState.length > 0 ) {
							JSArray<AbstractAttributesByTypeAndStateModelEntry> resolutionElements = new JSArray<AbstractAttributesByTypeAndStateModelEntry>();
							for( Workflow.Resolution resln : resolutionsForState ) {
								if( resln == null || resln.id == null ) {
									continue;
								}
								
								String[] selectedAttributesForResolution = _getSelectedAttributesForResolution( type.id, type.category, state.id, resln.id );
								// The resolution's parent is the state entry, which the resolution
								// reads in its constructor to compute inheritance.
								AbstractAttributesByTypeAndStateModelEntry resolutionModelEntry = _getModelEntry( resln.id, resln.name, ConfigurationType.RESOLUTION, workItemTypeWrapper.getIconUrlForResolution( resln.id ), selectedAttributesForResolution, stateModelEntry, type.id );
								resolutionElements.push( resolutionModelEntry );
							}
							
							stateModelEntry.setChildren( resolutionElements.toArray() );
						}
						
						stateElements.push( stateModelEntry );
					}
					
					typeModelEntry.setChildren( stateElements.toArray() );
				}
				
				rootElements.push( typeModelEntry );
			}
			
			this._rootElements = rootElements.toArray();
		}
		
		/**
		 * Fills the type and category maps from the parsed payload. Both maps are reset first, so
		 * a null payload leaves them empty and every entry starts without a selection. A plain
		 * record that names both a type and a category goes to the type map only.
		 */
		private void _initializePreconditionData() {
			this._typeAttributeConfigs = new JSMap<AttributeConfiguration>();
			this._categoryAttributeConfigs = new JSMap<AttributeConfiguration>();
			if( this._preconditionData == null ) {
				return;
			}
			
			if( this._preconditionData.properties != null ) {
				for( Properties typeOrCategoryProperties : this._preconditionData.properties ) {
					if( typeOrCategoryProperties != null ) {
						if( typeOrCategoryProperties.workItemType != null ) {
							this._addConfigurationToMap( typeOrCategoryProperties.workItemType, typeOrCategoryProperties.property, this._typeAttributeConfigs );
						} else if( typeOrCategoryProperties.workItemTypeCategory != null ) {
							this._addConfigurationToMap( typeOrCategoryProperties.workItemTypeCategory, typeOrCategoryProperties.property, this._categoryAttributeConfigs );
						}
					}
				}
			}
			
			// Workflow records are handled in two passes: first the state records (no resolution
			// id), then the resolution records. A resolution record therefore finds a state config
			// if its state had its own record.
			if( this._preconditionData.workflowProperties != null ) {
				for( WorkflowProperties stateOrResolutionProperties : this._preconditionData.workflowProperties ) {
					if( stateOrResolutionProperties == null ) {
						continue;
					}
					
					String typeId = stateOrResolutionProperties.workItemType;
					String categoryId = stateOrResolutionProperties.workItemTypeCategory;
					String stateId = stateOrResolutionProperties.stateId;
					String resolutionId = stateOrResolutionProperties.resolutionId;
					// This pass skips resolution records, and any record that lacks a state id or
					// lacks both a type and a category.
					if( resolutionId != null || (typeId == null && categoryId == null) || stateId == null ) {
						continue;
					}
					
					AttributeConfiguration typeOrCategoryConfig = null;
					if( typeId != null ) {
						// A type with workflow settings but no plain properties gets an empty
						// config, so its state children have a place in the map.
						if( this._typeAttributeConfigs.get( typeId ) == null ) {
							this._addConfigurationToMap( typeId, null, this._typeAttributeConfigs );
						}

						typeOrCategoryConfig = this._typeAttributeConfigs.get( typeId );
					} else if( categoryId != null ) {
						if( this._categoryAttributeConfigs.get( categoryId ) == null ) {
							this._addConfigurationToMap( categoryId, null, this._categoryAttributeConfigs );
						}

						typeOrCategoryConfig = this._categoryAttributeConfigs.get( categoryId );
					}

					if( typeOrCategoryConfig != null ) {
						// A second record for the same state replaces the earlier config, because
						// _addConfigurationToMap always stores a new object.
						this._addConfigurationToMap( stateId, stateOrResolutionProperties.property, typeOrCategoryConfig.childConfigurations );
					}
				}
				
				for( WorkflowProperties stateOrResolutionProperties : this._preconditionData.workflowProperties ) {
					if( stateOrResolutionProperties == null ) {
						continue;
					}
					
					String typeId = stateOrResolutionProperties.workItemType;
					String categoryId = stateOrResolutionProperties.workItemTypeCategory;
					String stateId = stateOrResolutionProperties.stateId;
					String resolutionId = stateOrResolutionProperties.resolutionId;
					// Only resolution records, with the same owner and state requirements as the
					// first pass.
					if( resolutionId == null || (typeId == null && categoryId == null) || stateId == null ) {
						continue;
					}
					
					AttributeConfiguration typeOrCategoryConfig = null;
					if( typeId != null ) {
						if( this._typeAttributeConfigs.get( typeId ) == null ) {
							this._addConfigurationToMap( typeId, null, this._typeAttributeConfigs );
						}

						typeOrCategoryConfig = this._typeAttributeConfigs.get( typeId );
					} else if( categoryId != null ) {
						if( this._categoryAttributeConfigs.get( categoryId ) == null ) {
							this._addConfigurationToMap( categoryId, null, this._categoryAttributeConfigs );
						}

						typeOrCategoryConfig = this._categoryAttributeConfigs.get( categoryId );
					}

					if( typeOrCategoryConfig != null && typeOrCategoryConfig.childConfigurations != null ) {
						// A resolution whose state had no record of its own gets an empty state
						// config to hang from; an existing state config is reused, not replaced.
						if( typeOrCategoryConfig.childConfigurations.get( stateId ) == null ) {
							this._addConfigurationToMap( stateId, null, typeOrCategoryConfig.childConfigurations );
						}

						AttributeConfiguration stateConfig = typeOrCategoryConfig.childConfigurations.get( stateId );
						if( stateConfig != null ) {
							this._addConfigurationToMap( resolutionId, stateOrResolutionProperties.property, stateConfig.childConfigurations );
						}
					}
				}
			}
		}
		
		/**
		 * Creates a new config with an empty child map and stores it under the id, replacing any
		 * config already there together with its children. Null or id-less properties are dropped.
		 * A null property list leaves selectedAttributes null, which the lookups read as no
		 * selection. A null id or map does nothing.
		 */
		private void _addConfigurationToMap( String id, Property[] selectedAttributes, JSMap<AttributeConfiguration> attributeConfigurationMap ) {
			if( id == null || attributeConfigurationMap == null ) {
				return;
			}
			
			AttributeConfiguration attributeConfiguration = new AttributeConfiguration();
			attributeConfiguration.id = id;
			attributeConfiguration.childConfigurations = new JSMap<AttributeConfiguration>();
			if( selectedAttributes != null ) {
				JSArray<String> selectedAttributeIds = new JSArray<String>();
				for( Property selectedAttribute : selectedAttributes ) {
					if( selectedAttribute == null || selectedAttribute.id == null) {
						continue;
					}
					
					selectedAttributeIds.push( selectedAttribute.id );
				}
				
				attributeConfiguration.selectedAttributes = selectedAttributeIds.toArray();
			}
			
			attributeConfigurationMap.put( id, attributeConfiguration );
		}
		
		/**
		 * Resolves the selected ids to sorted wrappers and picks the entry subclass by level. The
		 * parent must be supplied here, because the state and resolution constructors compute
		 * inheritance from it.
		 */
		private AbstractAttributesByTypeAndStateModelEntry _getModelEntry( String id, String name, ConfigurationType type, String iconUrl, String[] selectedAttributes, AbstractAttributesByTypeAndStateModelEntry parent, String typeId ) {
			AttributesByTypeAndStateModelEntryParams modelEntryParams = new AttributesByTypeAndStateModelEntryParams();
			modelEntryParams.id = id;
			modelEntryParams.name = name;
			modelEntryParams.configurationType = type;
			modelEntryParams.typeId = typeId;
			modelEntryParams.iconUrl = iconUrl;
			modelEntryParams.parent = parent;
			modelEntryParams.selectedAttributes = _getSelectedAttributes( selectedAttributes );
			
			AbstractAttributesByTypeAndStateModelEntry modelEntry = null;
			switch( type ) {
				case TYPE:
					modelEntry = new TypeModelEntry( modelEntryParams );
					break;
				
				case STATE:
					modelEntry = new StateModelEntry( modelEntryParams );
					break;
					
				case RESOLUTION:	
					modelEntry = new ResolutionModelEntry( modelEntryParams );
					break;
			}
			
			return modelEntry;
		}
		
		/**
		 * Union of the ids set on the type itself and on its category, deduplicated by the set.
		 * For example, type [a, b] and category [b, c] give the ids a, b and c. Returns an empty
		 * array when neither has a selection.
		 */
		private String[] _getSelectedAttributesForType( String typeId, String categoryId ) {
			JSSet selectedAttributeIds = new JSSet();
			
			if( typeId != null ) {
				AttributeConfiguration typeAttributeConfiguration = this._typeAttributeConfigs.get( typeId );
				if( typeAttributeConfiguration != null && typeAttributeConfiguration.selectedAttributes != null ) {
					for( String selectedAttribute : typeAttributeConfiguration.selectedAttributes ) {
						selectedAttributeIds.add( selectedAttribute );
					}
				}
			}
			
			if( categoryId != null ) {
				AttributeConfiguration categoryAttributeConfiguration = this._categoryAttributeConfigs.get( categoryId );
				if( categoryAttributeConfiguration != null && categoryAttributeConfiguration.selectedAttributes != null ) {
					for( String selectedAttribute : categoryAttributeConfiguration.selectedAttributes ) {
						selectedAttributeIds.add( selectedAttribute );
					}
				}
			}
			
			return selectedAttributeIds.keys();
		}
		
		/**
		 * The same union one level down, reading the state config under the type and under the
		 * category. Returns null, not an empty array, when the state id or both owners are
		 * missing.
		 */
		private String[] _getSelectedAttributesForState( String typeId, String categoryId, String stateId ) {
			if( stateId == null || (typeId == null && categoryId == null) ) {
				return null;
			}
			
			JSSet selectedAttributeIds = new JSSet();
			
			if( typeId != null ) {
				AttributeConfiguration typeAttributeConfiguration = this._typeAttributeConfigs.get( typeId );
				if( typeAttributeConfiguration != null && typeAttributeConfiguration.childConfigurations != null ) {
					AttributeConfiguration stateAttributeConfiguration = typeAttributeConfiguration.childConfigurations.get( stateId );
					if( stateAttributeConfiguration != null && stateAttributeConfiguration.selectedAttributes != null ) {
						for( String selectedAttribute : stateAttributeConfiguration.selectedAttributes ) {
							selectedAttributeIds.add( selectedAttribute );
						}
					}
				}
			}

			if( categoryId != null ) {
				AttributeConfiguration categoryAttributeConfiguration = this._categoryAttributeConfigs.get( categoryId );
				if( categoryAttributeConfiguration != null && categoryAttributeConfiguration.childConfigurations != null ) {
					AttributeConfiguration stateAttributeConfiguration = categoryAttributeConfiguration.childConfigurations.get( stateId );
					if( stateAttributeConfiguration != null && stateAttributeConfiguration.selectedAttributes != null ) {
						for( String selectedAttribute : stateAttributeConfiguration.selectedAttributes ) {
							selectedAttributeIds.add( selectedAttribute );
						}
					}
				}
			}
			
			return selectedAttributeIds.keys();
		}
		
		/**
		 * The same union for a resolution, nested under its state under the type or the category.
		 */
		private String[] _getSelectedAttributesForResolution( String typeId, String categoryId, String stateId, String resolutionId ) {
			if( resolutionId == null || (typeId == null && categoryId == null) || stateId == null ) {
				return null;
			}
			
			JSSet selectedAttributeIds = new JSSet();
			
			if( typeId != null ) {
				AttributeConfiguration typeAttributeConfiguration = this._typeAttributeConfigs.get( typeId );
				if( typeAttributeConfiguration != null && typeAttributeConfiguration.childConfigurations != null ) {
					AttributeConfiguration stateAttributeConfiguration = typeAttributeConfiguration.childConfigurations.get( stateId );
					if( stateAttributeConfiguration != null && stateAttributeConfiguration.childConfigurations != null ) {
						AttributeConfiguration resolutionAttributeConfiguration = stateAttributeConfiguration.childConfigurations.get( resolutionId );
						if( resolutionAttributeConfiguration != null && resolutionAttributeConfiguration.selectedAttributes != null ) {
							for( String selectedAttribute : resolutionAttributeConfiguration.selectedAttributes ) {
								selectedAttributeIds.add( selectedAttribute );
							}
						}
					}
				}
			}
			
			if( categoryId != null ) {
				AttributeConfiguration categoryAttributeConfiguration = this._categoryAttributeConfigs.get( categoryId );
				if( categoryAttributeConfiguration != null && categoryAttributeConfiguration.childConfigurations != null ) {
					AttributeConfiguration stateAttributeConfiguration = categoryAttributeConfiguration.childConfigurations.get( stateId );
					if( stateAttributeConfiguration != null && stateAttributeConfiguration.childConfigurations != null ) {
						AttributeConfiguration resolutionAttributeConfiguration = stateAttributeConfiguration.childConfigurations.get( resolutionId );
						if( resolutionAttributeConfiguration != null && resolutionAttributeConfiguration.selectedAttributes != null ) {
							for( String selectedAttribute : resolutionAttributeConfiguration.selectedAttributes ) {
								selectedAttributeIds.add( selectedAttribute );
							}
						}
					}
				}
			}
			
			return selectedAttributeIds.keys();
		}
		
		/**
		 * Wraps each id with its Attribute, looked up first by the id as given and then by
		 * WorkItemAttributes' internal id for it. An id with no match is still kept, wrapped with
		 * a null attribute. Null ids are skipped, and a null or empty input gives an empty array.
		 * The result is sorted with the shared comparator.
		 */
		private AttributeWrapper[] _getSelectedAttributes( String[] attributeIds ) {
			JSArray<AttributeWrapper> selectedAttributes = new JSArray<AttributeWrapper>();
			if( attributeIds != null && attributeIds.length > 0 ) {
				for( String attributeId : attributeIds ) {
					if( attributeId == null ) {
						continue;
					}
					
					Attribute attribute = this._attributeIdToObject.get( attributeId );
					if( attribute == null ) {
						String internalId = WorkItemAttributes.getInternalId( attributeId );
						if( internalId != null ) {
							attribute = this._attributeIdToObject.get( internalId );
						}
					}
					
					AttributeWrapper selectedAttribute = new AttributeWrapper( attributeId, attribute );
					selectedAttributes.push( selectedAttribute );
				}
			}
			
			selectedAttributes.sort( this._attributeComparator );
			return selectedAttributes.toArray();
		}

		/**
		 * Requires a change handler from the params. It is called on every mark, not only the
		 * first.
		 */
		public void markDirty() {
			_changesPending = true;
			_modelChangeHandler.modelChanged();
		}
		
		public boolean changesPending() {
			return _changesPending;
		}
		
		/**
		 * Returns null when the subclass left the map null or when the type id has no entry.
		 */
		public AttributeWrapper[] getSupportedAttributesForType( String typeId ) {
			if( _supportedAttributesForType == null ) {
				return null;
			}
			
			return _supportedAttributesForType.get( typeId );
		}
		
		public AbstractAttributesByTypeAndStateModelEntry[] getRootElements() {
			return this._rootElements;
		}
		
		/**
		 * Replaces the entry's selection with the dialog result, then recomputes inheritance for
		 * the entry and its descendants. A resolution has no descendants, so the walk is skipped
		 * for it. A null entry or result changes nothing and does not mark the model dirty.
		 */
		public void updateEntry( AbstractAttributesByTypeAndStateModelEntry modelEntry, EditAttributesDialog.EditAttributesInfo result ) {
			if( modelEntry == null || result == null ) {
				return;
			}
			
			modelEntry.setSelectedAttributes( result.selectedAttributes );
			if( ConfigurationType.RESOLUTION != modelEntry.getConfigurationType() ) {
				_refreshInheritedAttributesRecursively( modelEntry );
			}
			
			markDirty();
		}
		
		protected abstract void _initializeSupportedAttributes();
		public abstract String getSelectAttributesLabel();
		
		/**
		 * Recomputes top-down, so a state is refreshed before its resolutions, which read the
		 * state's newly computed inherited list. A TYPE entry has nothing to inherit and is
		 * skipped, but its children are still visited.
		 */
		private void _refreshInheritedAttributesRecursively( AbstractAttributesByTypeAndStateModelEntry modelEntry ) {
			if( ConfigurationType.TYPE != modelEntry.getConfigurationType() ) {
				modelEntry.determineAndSetInheritedAttributes();
			}
			
			AbstractAttributesByTypeAndStateModelEntry[] children = modelEntry.getChildren();
			if( children != null ) {
				for( AbstractAttributesByTypeAndStateModelEntry child : children ) {
					if( child != null ) {
						_refreshInheritedAttributesRecursively( child );
					}
				}
			}
		}

		/**
		 * Serializes the current tree. Type entries become plain property records; states and
		 * resolutions become workflow records keyed by their ancestors' ids. An array field is set
		 * only when it has at least one record.
		 */
		public String getPreconditionData() {
			AttributesByTypeAndStatePreconditionData preconditionData = new AttributesByTypeAndStatePreconditionData();
			JSArray<Properties> properties = new JSArray<Properties>();
			JSArray<WorkflowProperties> workflowProperties = new JSArray<WorkflowProperties>();
					
			if( this._rootElements != null ) {
				for( AbstractAttributesByTypeAndStateModelEntry rootElement : this._rootElements ) {
					if( rootElement != null ) {
						_collectPreconditionDataRecursively( rootElement, properties, workflowProperties );
					}
				}
			}
			
			if( properties.length > 0 ) {
				preconditionData.properties = properties.toArray();
			}
			
			if( workflowProperties.length > 0 ) {
				preconditionData.workflowProperties = workflowProperties.toArray();
			}
			
			// The false argument turns off pretty-printing.
			return dojo.toJson( preconditionData, false );
		}
		
		/**
		 * Pre-order walk: an entry is emitted before its children. An entry with a null id is not
		 * emitted, but its children are still walked. Entries without a selection return null from
		 * the getters and are left out.
		 */
		private void _collectPreconditionDataRecursively( AbstractAttributesByTypeAndStateModelEntry modelEntry, JSArray<Properties> properties, JSArray<WorkflowProperties> workflowProperties ) {
			if( modelEntry == null ) {
				return;
			}
			
			if( modelEntry.getId() != null ) {
				switch( modelEntry.getConfigurationType() ) {
					case TYPE:
						Properties propertiesPreconditionData = modelEntry.getProperties();
						if( propertiesPreconditionData != null ) {
							properties.push( propertiesPreconditionData );
						}
						break;
					
					case STATE:
					case RESOLUTION:
						WorkflowProperties workflowPropertiesPreconditionData = modelEntry.getWorkflowProperties();
						if( workflowPropertiesPreconditionData != null ) {
							workflowProperties.push( workflowPropertiesPreconditionData );
						}
						break;				
				}
			}
			
			AbstractAttributesByTypeAndStateModelEntry[] children = modelEntry.getChildren();
			if( modelEntry.getChildren() != null ) {
				for( AbstractAttributesByTypeAndStateModelEntry child : children ) {
					if( child != null ) {
						_collectPreconditionDataRecursively( child, properties, workflowProperties );
					}
				}
			}
		}
		
		/**
		 * One node of the parsed payload: the selected attribute ids for a type, category, state
		 * or resolution, plus the configs for the next level keyed by id.
		 */
		private static class AttributeConfiguration {
			public String id;
			public String[] selectedAttributes;
			public JSMap<AttributeConfiguration> childConfigurations;
		}
	}
	
	public static class AttributesByTypeAndStateModelParams extends DojoObject {

		/* callback to notify view when the model changes */
		public IModelChangeHandler modelChangeHandler;
		/**
		 * Source of the types, their states and resolutions, and their icon URLs.
		 */
		public WorkItemTypesModel workItemTypesModel;
		/**
		 * The parsed payload. It may be null, which leaves every entry without a selection.
		 */
		public AttributesByTypeAndStatePreconditionData preconditionData;
		/**
		 * Used when wrapping selected ids. It must be non-null whenever any selection is present.
		 */
		public JSMap<Attribute> attributeIdToObject;
	}
	
	/**
	 * One row of the tree. Inherited attributes are computed in the constructor and again when the
	 * model refreshes after an edit; children are set after construction.
	 */
	public static abstract class AbstractAttributesByTypeAndStateModelEntry extends DojoObject implements IMappable {
		protected String _id;
		protected String _name;
		protected ConfigurationType _configurationType;
		protected AttributeWrapper[] _selectedAttributes;
		protected AttributeWrapper[] _inheritedAttributes;
		protected AbstractAttributesByTypeAndStateModelEntry _parent;
		protected AbstractAttributesByTypeAndStateModelEntry[] _children;
		protected String _iconUrl;
		protected String _typeId;
		/**
		 * Shared across all entries. Each construction takes the next value, so row identifiers
		 * run "0", "1", "2" and so on and are never reused.
		 */
		private static int _idCounter = 0;
		private final static String BLANK_STRING = "";
		private String _identifier;
		
		public AbstractAttributesByTypeAndStateModelEntry( AttributesByTypeAndStateModelEntryParams params ) {
			_id = params.id;
			_name = params.name;
			// A missing name falls back to the id, so the row label and the name search still have
			// text.
			if( this._name == null) {
				this._name = _id;
			}
			_configurationType = params.configurationType;
			_selectedAttributes = params.selectedAttributes;
			_parent = params.parent;
			_iconUrl = params.iconUrl;
			_typeId = params.typeId;
			_identifier = new StringBuilder(String.valueOf( _idCounter++ )).toString();
			// Runs after _parent is set, because subclasses read the parent here.
			determineAndSetInheritedAttributes();
		}
		
		public String getIdentifier() {
			return _identifier;
		}
		
		public String getId() {
			return _id;
		}
		
		public String getName() {
			return _name;
		}
		
		public String getTypeId() {
			return _typeId;
		}
		
		public ConfigurationType getConfigurationType() {
			return _configurationType;
		}
		
		public AbstractAttributesByTypeAndStateModelEntry getParent() {
			return _parent;
		}
		
		public void setChildren( AbstractAttributesByTypeAndStateModelEntry[] children ) {
			this._children = children;
		}
		
		public AbstractAttributesByTypeAndStateModelEntry[] getChildren() {
			return this._children;
		}
		
		public String getIconUrl() {
			return _iconUrl;
		}
		
		/**
		 * Shows "None" for an empty selection. select also searches this text, so a lowercase
		 * search such as "non" matches every entry without a selection.
		 */
		public String getSelectedAttributesString() {
			if( this._selectedAttributes == null || this._selectedAttributes.length == 0 ) {
				return "None";
			}
			
			return AttributeWrapper.getAttributesString( this._selectedAttributes );
		}
		
		/**
		 * Returns an empty string rather than "None", so the cell omits the bracketed inherited
		 * part.
		 */
		public String getInheritedAttributesString() {
			if( this._inheritedAttributes == null || this._inheritedAttributes.length == 0 ) {
				return BLANK_STRING;
			}
			
			return AttributeWrapper.getAttributesString( this._inheritedAttributes );
		}
		
		public AttributeWrapper[] getSelectedAttributes() {
			return this._selectedAttributes;
		}
		
		public void setSelectedAttributes( AttributeWrapper[] selectedAttributes ) {
			this._selectedAttributes = selectedAttributes;
		}

		public AttributeWrapper[] getInheritedAttributes() {
			return this._inheritedAttributes;
		}
		
		/**
		 * Payload record for a type entry. It is null when nothing is selected, which leaves the
		 * type out of the saved data. Only the type id is written, never a category.
		 */
		public Properties getProperties() {
			if( this._selectedAttributes == null || this._selectedAttributes.length == 0 ) {
				return null;
			}
			
			Properties propertiesPreconditionData = new Properties();
			propertiesPreconditionData.workItemType = this._id;
			propertiesPreconditionData.property = _getSelectedAttributes();
			return propertiesPreconditionData;
		}
		
		/**
		 * For a state, the type is its parent. For a resolution, the state is its parent and the
		 * type its grandparent. This relies on the tree shape the model builds.
		 */
		public WorkflowProperties getWorkflowProperties() {
			if( this._selectedAttributes == null || this._selectedAttributes.length == 0 ) {
				return null;
			}
			
			WorkflowProperties workflowPropertiesPreconditionData = new WorkflowProperties();
			switch( this._configurationType ) {
				case STATE:
					workflowPropertiesPreconditionData.workItemType = this._parent.getId();
					workflowPropertiesPreconditionData.stateId = this._id;
					break;
				
				case RESOLUTION:
					workflowPropertiesPreconditionData.workItemType = this._parent.getParent().getId();
					workflowPropertiesPreconditionData.stateId = this._parent.getId();
					workflowPropertiesPreconditionData.resolutionId = this._id;
					break;
			}
			
			workflowPropertiesPreconditionData.property = _getSelectedAttributes();
			return workflowPropertiesPreconditionData;
		}
		
		/**
		 * Converts the wrappers back to payload properties using each wrapper's external id.
		 */
		private Property[] _getSelectedAttributes() {
			if( this._selectedAttributes == null || this._selectedAttributes.length == 0 ) {
				return null;
			}
			
			Property[] selectedAttributes = new Property[ this._selectedAttributes.length ];
			for( int i = 0; i < this._selectedAttributes.length; i++ ) {
				selectedAttributes[i] = new Property();
				selectedAttributes[i].id = this._selectedAttributes[i].getExternalAttributeId();
			}
			
			return selectedAttributes;
		}
		
		public abstract String getDialogTitle();
		public abstract void determineAndSetInheritedAttributes();
		
		/**
		 * Filter test. It matches when the search string occurs in the lowercased selected text,
		 * the lowercased inherited text, or the name of this entry or any ancestor. The search
		 * string itself is not lowercased here, so it must arrive lowercased for case-insensitive
		 * matching. A null or empty search matches everything.
		 */
		public boolean select( String searchString ) {
			if ( searchString == null || searchString.length() == 0) {
				return true;
			}

			String selectedAttributeString = getSelectedAttributesString();
			if ( JSStrings.indexOf( JSStrings.toLocaleLowerCase( selectedAttributeString ), searchString ) > -1) {
				return true;
			}
			
			String inheritedAttributeString = getInheritedAttributesString();
			if ( JSStrings.indexOf( JSStrings.toLocaleLowerCase( inheritedAttributeString ), searchString ) > -1) {
				return true;
			}
			
			return _selectName( searchString );
		}
		
		/**
		 * Climbing the parents lets a child match through an ancestor's name. For example,
		 * searching "defect" keeps every state and resolution under a type named Defect.
		 */
		protected boolean _selectName( String searchString ) {
			String name = JSStrings.toLocaleLowerCase( this._name );
			if ( JSStrings.indexOf( name, searchString ) > -1 ) {
				return true;
			}
			
			if ( _parent != null ) {
				return _parent._selectName( searchString );
			}
			
			return false;
		}
	}
	
	/**
	 * Constructor arguments for an entry; the model fills them in _getModelEntry.
	 */
	public static class AttributesByTypeAndStateModelEntryParams extends DojoObject {
		public String id;
		public String name;
		public ConfigurationType configurationType;
		public AttributeWrapper[] selectedAttributes;
		public AbstractAttributesByTypeAndStateModelEntry parent;
		public String iconUrl;
		public String typeId;
	}
	
	/**
	 * Root level of the tree. The dialog title is just the type name, for example Edit 'Task'.
	 */
	public static class TypeModelEntry extends AbstractAttributesByTypeAndStateModelEntry {
		
		public TypeModelEntry( AttributesByTypeAndStateModelEntryParams params ) {
			super( params );
		}
		
		@Override
		public String getDialogTitle() {
			String title = JSStrings.substitute( "Edit '${0}'", this._name );
			return title;
		}
		
		@Override
		public void determineAndSetInheritedAttributes() {
			//No inherited attributes for the type
		}
	}
	
	public static class StateModelEntry extends AbstractAttributesByTypeAndStateModelEntry {
		
		public StateModelEntry( AttributesByTypeAndStateModelEntryParams params ) {
			super( params );
		}
		
		@Override
		public String getDialogTitle() {
			// Produces a title such as Edit 'Defect': State 'New' from the parent type's name and
			// this state's name.
			String typeStateString = JSStrings.substitute( "Edit '${0}'", this._parent.getName() );
			String stateString = JSStrings.substitute( "${0} '${1}'", new String[] { "State", this._name } );
			String title = JSStrings.substitute( "${0}: ${1}", new String[] { typeStateString, stateString } );
			return title;
		}
		
		@Override
		public void determineAndSetInheritedAttributes() {
			// A state inherits only its type's own selection. It holds the same array object as
			// the type, so this must run again after the type's selection is replaced, which
			// updateEntry does. It is null when the type has no selection.
			this._inheritedAttributes = this._parent.getSelectedAttributes();
		}
	}
	
	public static class ResolutionModelEntry extends AbstractAttributesByTypeAndStateModelEntry {
		public ResolutionModelEntry( AttributesByTypeAndStateModelEntryParams params ) {
			super( params );
		}
		
		@Override
		public String getDialogTitle() {
			// Uses the parent state's name, giving a title such as Edit 'New': Resolution 'Fixed'.
			String resolutionStateString = JSStrings.substitute( "Edit '${0}'", this._parent.getName() );
			String resolutionString = JSStrings.substitute( "${0} '${1}'", new String[] { "Resolution", this._name } );
			String title = JSStrings.substitute( "${0}: ${1}", new String[] { resolutionStateString, resolutionString } );
			return title;
		}
		
		@Override
		public void determineAndSetInheritedAttributes() {
			// Starts from the state's own selection and appends each attribute the state inherited
			// from its type whose internal id is not already present. For example, state [A, B]
			// and type [B, C] give [A, B, C]. When the state has no selection, the state's
			// inherited list is used as it is.
			AbstractAttributesByTypeAndStateModelEntry stateModelEntry = this._parent;
			if( stateModelEntry.getSelectedAttributes() != null ) {
				this._inheritedAttributes = stateModelEntry.getSelectedAttributes();
				JSArray<String> inheritedAttributeIds = new JSArray<String>();
				for( AttributeWrapper inheritedAttribute : this._inheritedAttributes ) {
					if( inheritedAttribute != null ) {
						inheritedAttributeIds.push( inheritedAttribute.getInternalAttributeId() );
					}
				}
				
				String[] inheritedAttributeIdArr = inheritedAttributeIds.toArray();
				for( AttributeWrapper attributeInheritedFromType : stateModelEntry.getInheritedAttributes() ) {
					if( attributeInheritedFromType != null ) {
						int index = dojo.indexOf( inheritedAttributeIdArr, attributeInheritedFromType.getInternalAttributeId() );
						if( index == -1 ) {
							this._inheritedAttributes = JSArrays.concat( this._inheritedAttributes, attributeInheritedFromType, new AttributeWrapper[0] );
						}
					}
				}
			} else {
				this._inheritedAttributes = stateModelEntry.getInheritedAttributes();
			}
		}
	}
	
	public static class Properties {
		public String workItemType;
		public String workItemTypeCategory;
		public Property[] property;
	}
	
	/**
	 * Payload record for a state (resolutionId unset) or for a resolution, owned by a type or by a
	 * category.
	 */
	public static class WorkflowProperties {
		public String workItemType;
		public String workItemTypeCategory;
		public String resolutionId;
		public String stateId;
		public Property[] property;
	}
	
	public static class Property {
		public String id;
	}
	
	/**
	 * Root of the payload: parsed by the model constructor and produced by getPreconditionData.
	 */
	public static class AttributesByTypeAndStatePreconditionData {
		public Properties[] properties;
		public WorkflowProperties[] workflowProperties;
	}

	/**
	 * Creates the grid's gadgets. setGridViewer must be called before rows render, because every
	 * gadget receives the stored viewer.
	 */
	public static class AttributesByTypeAndStateGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {
		private GridViewer _gridViewer;
		
		@Override
		public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
			AbstractAttributesByTypeAndStateModelEntry element = ( AbstractAttributesByTypeAndStateModelEntry ) rowEntry.getElement();
			// The descriptors are the enum constants the transformer registered, so the cast
			// holds. Any other case falls through to return null.
			switch( ( AttributesByTypeAndStateColumns ) column.getPropertyDescriptor() ) {
				case TYPE_OR_STATE:
					return new TreeLabelCell( element.getName(), element.getIconUrl(), column, rowEntry, this._gridViewer );
			
				case ATTRIBUTES:
					// Passes both the selected and the inherited text; the cell shows the
					// inherited part in brackets only when it is non-empty.
					LabelCell cell = new AttributesLabelCell( element.getSelectedAttributesString(), element.getInheritedAttributesString(), null, column, rowEntry, this._gridViewer );
					cell.addDisplayClasses( new String[] { "attributesLabel" } );
					return cell;
					
				case ACTIONS:
					ToolbarCell toolbarCell = new ToolbarCell( column, rowEntry, this._gridViewer );
					// Each row gets its own Edit action, bound to that row's entry.
					toolbarCell.addAction( new EditAction( rowEntry ) );
					return toolbarCell;
			}
			
			return null;
		}

		public void setGridViewer( GridViewer gridViewer ) {
			this._gridViewer = gridViewer;
		}

		@Override
		public ColumnHeaderGadget newHeaderGadget( IColumn column, IViewEntry<? extends IMappable> viewEntry ) {
			return new ColumnHeaderGadget( column, this._gridViewer );
		}
		
		@Override
	    public ViewEntryGadget newEntryGadget( IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor ) {
	    	// Every row uses the same "item" display class, whatever its level.
	    	GridRow result = new GridRow( rowEntry, entryColumn, readAccessor, this, this._gridViewer );
	    	String displayClass = "item";
	    	result.setDisplayClasses( new String[] { displayClass } );
			return result;
		}
	}
	
	/**
	 * The constructor casts the row's view model input to the model, so the grid must be given an
	 * AbstractAttributesByTypeAndStateModel as input.
	 */
	public static class EditAction extends AbstractIdAction {
		final IViewEntry<? extends IMappable> _rowEntry;
		final AbstractAttributesByTypeAndStateModel _model;	
		final AbstractAttributesByTypeAndStateModelEntry _modelEntry;
		
		public EditAction( IViewEntry<? extends IMappable> item ) {
			super( "item.edit", 1 );
			setName( "Edit" );
			setIcon( ProcessImagePool.EDIT );
			setCanHandle( true );
			
			this._rowEntry = item;
			this._model = (AbstractAttributesByTypeAndStateModel)this._rowEntry.getModel().getInput();
			this._modelEntry = (AbstractAttributesByTypeAndStateModelEntry)this._rowEntry.getElement();
		}
		
		@Override
		public void handle() {
			EditAttributesDialog.EditAttributesDialogParams params = new EditAttributesDialog.EditAttributesDialogParams();
			params.selectAttributesLabel = this._model.getSelectAttributesLabel();
			params.title = this._modelEntry.getDialogTitle();
			params.selectedAttributes = this._modelEntry.getSelectedAttributes();
			params.inheritedAttributes = this._modelEntry.getInheritedAttributes();
			// Uses the entry's type id, so states and resolutions offer the same attributes as
			// their type.
			params.supportedAttributes = this._model.getSupportedAttributesForType( this._modelEntry.getTypeId() );
			params.okCallback = new TypeAndStateEditResultCallback( this );
			
			EditAttributesDialog dialog = new EditAttributesDialog( params );
			dialog.show();
		}
		
		/**
		 * Refreshes the given row through the updater, then each descendant row, depth-first.
		 */
		final void _recursiveUpdate( IViewEntry<?> viewEntry, IViewModelUpdater updateAccessor ) {
			updateAccessor.update( viewEntry, null );
			List<IViewEntry<?>> children = updateAccessor.getChildren( viewEntry );
			if ( children != null ) {
				for ( IViewEntry<?> childEntry : children ) {
					if ( childEntry != null ) {
						_recursiveUpdate( childEntry, updateAccessor );
					}
				}
			}
		}
	}
	
	/**
	 * Feeds the model into the grid. inputChanged stores the view model and the model;
	 * refreshModel declares the columns and then adds every entry under the path of its ancestors.
	 */
	public static class AttributesByTypeAndStateTransformer extends DojoObject implements IViewModelTransformer {
		private IViewModel _viewModel;
		private ColumnTag _itemColumnInfo;
		private AbstractAttributesByTypeAndStateModel _input;

		@Override
		public void inputChanged(IViewModel model, Object newInput) {
			this._viewModel = model;
			this._input = ( AbstractAttributesByTypeAndStateModel ) newInput;
			
		}

		@Override
		public void refreshModel(IViewModelUpdater updateAccessor) {
			// The header is declared even when there is no input, so the columns exist over an
			// empty grid.
			_doRefreshHeader( updateAccessor );
			if( this._input == null || this._input.getRootElements() == null ) {
				return;
			}
			
			for( AbstractAttributesByTypeAndStateModelEntry child : this._input.getRootElements() ) {
				_addChildren( new Object[0], child, updateAccessor );
			}
		}

		private void _doRefreshHeader(IViewModelUpdater updateAccessor) {
			IEntryColumn rootColumn = updateAccessor.getRootColumn();
			// A single property column list, named after the columns enum, holds all three
			// columns.
			IPropertyColumnList itemColumns = rootColumn.addPropertyColumnList( Types.getName( AttributesByTypeAndStateColumns.class ), updateAccessor );
			{
				// Pixel minimum widths with no maximum. The attributes column has the largest
				// relative weight (2) and the actions column the smallest (0.3).
				_addColumn( itemColumns, AttributesByTypeAndStateColumns.TYPE_OR_STATE, new IColumn.Size( 70, IColumn.Unit.px ), null, 1, updateAccessor );
				_addColumn( itemColumns, AttributesByTypeAndStateColumns.ATTRIBUTES, new IColumn.Size( 160, IColumn.Unit.px ), null, 2, updateAccessor );
				_addColumn( itemColumns, AttributesByTypeAndStateColumns.ACTIONS, new IColumn.Size( 30, IColumn.Unit.px ), null, 0.3, updateAccessor );
			}
			// This must be set before _addChildren runs, because each added entry is tagged with
			// it. provideColumnInfo returns the same tag for every entry.
			_itemColumnInfo = new ColumnTag( itemColumns, null );
			updateAccessor.setTag(
					updateAccessor.getRootEntry( IViewModel.Domain.Content ),
					new ColumnTag( null, new IColumnList[] { itemColumns } ) );
		}
		
		private void _addColumn( IPropertyColumnList columnList, AttributesByTypeAndStateColumns column, IColumn.Size min, IColumn.Size max, double weight, IViewModelUpdater updateAccessor ) {
			IPropertyColumn result = columnList.addColumn( column.getIdentifier(), column.getLabel(), null, column, updateAccessor );
			result.setSize( min, max, weight, updateAccessor );
		}

		/**
		 * path holds the ancestor elements from the root, so a resolution is added under [type,
		 * state]. A new array is built for the children, so sibling branches never share or extend
		 * one path.
		 */
		private void _addChildren(Object[] path, AbstractAttributesByTypeAndStateModelEntry element,IViewModelUpdater updateAccessor) {
			updateAccessor.setTag( updateAccessor.addEntry(IViewModel.Domain.Content, path, element ), _itemColumnInfo );
		    Object[] childPath = JSArrays.concat(JSArrays.concat(new Object[0], path), element);

		    AbstractAttributesByTypeAndStateModelEntry[] children = element.getChildren();
			if (children != null && children.length > 0 ) {
		    	for( AbstractAttributesByTypeAndStateModelEntry child : children ) {
		    		_addChildren( childPath, child, updateAccessor );
		    	}
		    }
		}

		@Override
		public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
			return _itemColumnInfo;
		}
		
		@Override
		public List<IViewEntry<?>> getElementsToExpandInitially() {
			return this._viewModel.readModel( new TypeAndStateReadFunction( this ) );
		}
	}
	
	/**
	 * Label cell that renders the selection text in one span and, when non-empty, the inherited
	 * text in a second span wrapped in brackets, for example "Owner [Priority, Severity]". The
	 * superclass also receives the selection text as its label.
	 */
	public static class AttributesLabelCell extends LabelCell implements IKeyboardHandler {

		private String _selectedAttributesString;
		private String _inheritedAttributesString;

		public AttributesLabelCell( String selectedAttributesString, String inheritedAttributesString, String iconUrl, IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer ) {
			super( selectedAttributesString, iconUrl, column, rowEntry, viewer );
			
			_selectedAttributesString = selectedAttributesString;
			_inheritedAttributesString = inheritedAttributesString;
		}

		@Override
		protected void doCreateCellContent(HTMLElement cellContainer) {
			HTMLElement textContainer = (HTMLElement) dojo.create( HTMLTags.DIV, null, cellContainer );
			dojo.addClass( textContainer, "attributesLabel" );
			HTMLElement selectedAttributesContainer = (HTMLElement) dojo.create( HTMLTags.SPAN, null, textContainer );
			// Text nodes are used rather than markup, so attribute names are shown literally.
			selectedAttributesContainer.appendChild(dojo.doc.createTextNode( this._selectedAttributesString ) );
			
			if ( this._inheritedAttributesString != null && this._inheritedAttributesString.length() > 0 ) {
				HTMLElement inheritedAttributesContainer = (HTMLElement) dojo.create( HTMLTags.SPAN, null, textContainer );
				dojo.addClass( inheritedAttributesContainer, "inheritedAttributesLabel" );
				// The leading space and the brackets separate the inherited text from the selected
				// text; the extra class lets it be styled apart.
				inheritedAttributesContainer.appendChild( dojo.doc.createTextNode( JSStrings.substitute( " [${0}]", this._inheritedAttributesString ) ) );
			}
		}

	}
}
