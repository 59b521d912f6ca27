/*
 * Fluent test-data builder that collects work item field values, custom attributes and links, then
 * either fills an existing working copy in memory (doBuild) or creates and stores a new work item
 * through the proxy client (doSave). Setter calls record values under ValueKeys in the base class,
 * or in the attribute and link maps, and return this so calls can be chained. During a save a
 * SyncRunner chain creates and initializes a proxy, loads link types once into a static cache,
 * copies fields and links onto the working copy and stores it. It then saves any builders
 * registered through the reverse link methods, after first handing each of them the stored work
 * item. The shared BuildContext carries the project area, iteration and category defaults between
 * builders.
 */
package com.ibm.team.workitem.web.internal.setup.workitem.builders;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.rtc.foundation.web.api.model.Contributor;
import com.ibm.team.rtc.foundation.web.api.process.model.Iteration;
import com.ibm.team.rtc.foundation.web.text.XMLString;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.web.cache.internal.ItemProxyClient;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxyClient;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxyFactory;
import com.ibm.team.workitem.web.client.dtos.AttributeEntry;
import com.ibm.team.workitem.web.client.dtos.LinkTypeDTO;
import com.ibm.team.workitem.web.client.dtos.ParmsGetLinkTypes;
import com.ibm.team.workitem.web.client.dtos.WorkItemDTO;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.internal.setup.builders.AbstractArtifactBuilder;
import com.ibm.team.workitem.web.internal.setup.builders.BuildContext;
import com.ibm.team.workitem.web.internal.setup.builders.IArtifactBuilderContext;
import com.ibm.team.workitem.web.internal.setup.builders.ValueKey;
import com.ibm.team.workitem.web.model.Category;
import com.ibm.team.workitem.web.model.links.EndPointDescriptor;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;
import com.ibm.team.workitem.web.model.links.WorkItemEndpoints;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;
import com.ibm.team.workitem.web.ui2.internal.presentation.model.LinkDTO;
import com.ibm.team.workitem.web.util.async.AsyncCallback;
import com.ibm.team.workitem.web.util.async.CallArguments;
import com.ibm.team.workitem.web.util.async.IAsyncCall;
import com.ibm.team.workitem.web.util.async.IAsyncCallback;
import com.ibm.team.workitem.web.util.async.SyncRunner;

/**
 * Generic type is WorkItemWorkingCopy, so both doBuild and the save callback yield a working copy.
 */
public class WorkItemBuilder extends AbstractArtifactBuilder<WorkItemWorkingCopy>
{
	/**
	 * Static, so one map of link types is shared by every builder instance; after the first fetch
	 * no later save requests link types again, whatever its project area.
	 */
	static private TypedJSMap<IEndPointDescriptor, LinkTypeDTO> _linkTypeDtos;

	/**
	 * Each key is prefixed with the class name so these builder values stay distinct from other
	 * keys held by the base class.
	 */
	private static final ValueKey<ProcessClient.ProjectAreaDTO> PROJECT_AREA = new ValueKey<ProcessClient.ProjectAreaDTO>(WorkItemBuilder.class.getName() + ".projectArea");
	private static final ValueKey<String> TYPE = new ValueKey<String>(WorkItemBuilder.class.getName() + ".stringType");
	private static final ValueKey<Integer> ID = new ValueKey<Integer>(WorkItemBuilder.class.getName() + ".id");
	private static final ValueKey<XMLString> SUMMARY = new ValueKey<XMLString>(WorkItemBuilder.class.getName() + ".summary");
	private static final ValueKey<XMLString> DESCRIPTION = new ValueKey<XMLString>(WorkItemBuilder.class.getName() + ".description");
	private static final ValueKey<String> WORKFLOW_ACTION = new ValueKey<String>(WorkItemBuilder.class.getName() + ".workflowAction");
	private static final ValueKey<String> STATE = new ValueKey<String>(WorkItemBuilder.class.getName() + ".state");
	private static final ValueKey<String> RESOLUTION = new ValueKey<String>(WorkItemBuilder.class.getName() + ".resolution");
	private static final ValueKey<Category> FILED_AGAINST = new ValueKey<Category>(WorkItemBuilder.class.getName() + ".category");
	private static final ValueKey<Contributor> OWNER = new ValueKey<Contributor>(WorkItemBuilder.class.getName() + ".owner");
	private static final ValueKey<Contributor> CREATOR = new ValueKey<Contributor>(WorkItemBuilder.class.getName() + ".creator");
	private static final ValueKey<Iteration> PLANNED_FOR = new ValueKey<Iteration>(WorkItemBuilder.class.getName() + ".target");
	private static final ValueKey<JSDate> CREATION_DATE = new ValueKey<JSDate>(WorkItemBuilder.class.getName() + ".creationDate");
	private static final ValueKey<JSDate> DUE_DATE = new ValueKey<JSDate>(WorkItemBuilder.class.getName() + ".dueDate");
	private static final ValueKey<Duration> DURATION = new ValueKey<Duration>(WorkItemBuilder.class.getName() + ".duration");
	private static final ValueKey<String> PRIORITY = new ValueKey<String>(WorkItemBuilder.class.getName() + ".priority");
	private static final ValueKey<String> SEVERITY = new ValueKey<String>(WorkItemBuilder.class.getName() + ".severity");
	private static final ValueKey<String[]> TAGS = new ValueKey<String[]>(WorkItemBuilder.class.getName() + ".tags");

	/**
	 * Raw attribute id to value pairs, written onto the work item after all named fields, so an
	 * entry here overrides a named field with the same id.
	 */
	private JSMap<Object> _attributesMap = new JSMap<Object>();
	/**
	 * Existing working copies this builder links to, grouped by endpoint; each entry becomes one
	 * LinkDTO when the item is saved.
	 */
	private TypedJSMap<IEndPointDescriptor, WorkItemWorkingCopy[]> _linksMap = new TypedJSMap<IEndPointDescriptor, WorkItemWorkingCopy[]>();
	/**
	 * Other builders to save after this item, keyed by the endpoint method to call on them with
	 * this item's working copy.
	 */
	private TypedJSMap<IEndPointDescriptor, WorkItemBuilder[]> _reverseLinkBuildersMap = new TypedJSMap<IEndPointDescriptor, WorkItemBuilder[]>();
	/**
	 * Endpoint to bound link method of this instance, so another builder's doSave can add a link
	 * here without knowing which method to call.
	 */
	private TypedJSMap<IEndPointDescriptor, LinkBuilderMethod> _endpointBuilderMethodsMap;

	public WorkItemBuilder(IArtifactBuilderContext buildContext) {
		super(buildContext);
		_endpointBuilderMethodsMap = new TypedJSMap<IEndPointDescriptor, LinkBuilderMethod>();

		// getFunction binds by method name, so renaming any of the five link methods breaks this
		// lookup without a compile error.
		_endpointBuilderMethodsMap.put(WorkItemEndpoints.CHILD_WORK_ITEMS, Functions.<LinkBuilderMethod>getFunction(this, "childWorkItem"));
		_endpointBuilderMethodsMap.put(WorkItemEndpoints.PARENT_WORK_ITEM, Functions.<LinkBuilderMethod>getFunction(this, "parentWorkItem"));
		_endpointBuilderMethodsMap.put(WorkItemEndpoints.RELATED_WORK_ITEM, Functions.<LinkBuilderMethod>getFunction(this, "relatedWorkItem"));
		_endpointBuilderMethodsMap.put(WorkItemEndpoints.DUPLICATE_WORK_ITEM, Functions.<LinkBuilderMethod>getFunction(this, "duplicateWorkItem"));
		_endpointBuilderMethodsMap.put(WorkItemEndpoints.BLOCKS_WORK_ITEM, Functions.<LinkBuilderMethod>getFunction(this, "blocksWorkItem"));
	}

	public WorkItemBuilder projectArea(ProcessClient.ProjectAreaDTO projectArea) {
		this.setBuilderValue(PROJECT_AREA, projectArea);
		return this;
	}

	public WorkItemBuilder type(String type) {
		this.setBuilderValue(TYPE, type);
		return this;
	}

	public WorkItemBuilder id(Integer id) {
		this.setBuilderValue(ID, id);
		return this;
	}

	public WorkItemBuilder summary(XMLString summary) {
		this.setBuilderValue(SUMMARY, summary);
		return this;
	}

	public WorkItemBuilder description(XMLString description) {
		this.setBuilderValue(DESCRIPTION, description);
		return this;
	}

	public WorkItemBuilder state(String state) {
		this.setBuilderValue(STATE, state);
		return this;
	}

	public WorkItemBuilder workflowAction(String workflowAction) {
		this.setBuilderValue(WORKFLOW_ACTION, workflowAction);
		return this;
	}

	public WorkItemBuilder resolution(String resolution) {
		this.setBuilderValue(RESOLUTION, resolution);
		return this;
	}

	/**
	 * Stores a fresh Category holding only the given category's item id and label; the argument
	 * must be non-null because its id is read at once.
	 */
	public WorkItemBuilder filedAgainst(Category category) {
		this.setBuilderValue(FILED_AGAINST, (Category) new Category.CategoryBuilder(category.getItemId()).label(category.getLabel()).build());
		return this;
	}

	public WorkItemBuilder owner(Contributor owner) {
		this.setBuilderValue(OWNER, owner);
		return this;
	}

	public WorkItemBuilder plannedFor(Iteration target) {
		this.setBuilderValue(PLANNED_FOR, target);
		return this;
	}

	public WorkItemBuilder creator(Contributor creator) {
		this.setBuilderValue(CREATOR, creator);
		return this;
	}

	public WorkItemBuilder creationDate(JSDate creationDate) {
		this.setBuilderValue(CREATION_DATE, creationDate);
		return this;
	}

	public WorkItemBuilder dueDate(JSDate dueDate) {
		this.setBuilderValue(DUE_DATE, dueDate);
		return this;
	}

	/**
	 * The raw long is wrapped in a Duration here, so doSave and doBuild see a Duration value.
	 */
	public WorkItemBuilder duration(long duration) {
		this.setBuilderValue(DURATION, new Duration(duration));
		return this;
	}

	public WorkItemBuilder priority(String priority) {
		this.setBuilderValue(PRIORITY, priority);
		return this;
	}

	public WorkItemBuilder severity(String severity) {
		this.setBuilderValue(SEVERITY, severity);
		return this;
	}

	/**
	 * Repeated calls with the same id keep only the last value.
	 */
	public WorkItemBuilder attribute(String attributeId, Object value) {
		this._attributesMap.put(attributeId, value);
		return this;
	}

	/**
	 * Validates before writing anything: two ids with one value throw and leave the map unchanged.
	 * Pairs are applied in array order.
	 */
	public WorkItemBuilder attributes(String[] attributes, Object[] values) {
		if (attributes != null && values != null && attributes.length == values.length) {
			for (int i = 0; i < values.length; i++) {
				this.attribute(attributes[i], values[i]);
			}
		} else {
			throw new JavaScriptException("attributes and values must be non-null and of same length");
		}
		return this;
	}

	public WorkItemBuilder tags(String[] tags) {
		this.setBuilderValue(TAGS, tags);
		return this;
	}

	/**
	 * Records a forward link to an existing working copy; duplicates are not filtered, so adding
	 * one item twice makes two link entries.
	 */
	public WorkItemBuilder childWorkItem(WorkItemWorkingCopy workItem) {
		_addWorkItemLink(_linksMap, workItem, WorkItemEndpoints.CHILD_WORK_ITEMS);
		return this;
	}

	public WorkItemBuilder parentWorkItem(WorkItemWorkingCopy workItem) {
		_addWorkItemLink(_linksMap, workItem, WorkItemEndpoints.PARENT_WORK_ITEM);
		return this;
	}

	public WorkItemBuilder relatedWorkItem(WorkItemWorkingCopy workItem) {
		_addWorkItemLink(_linksMap, workItem, WorkItemEndpoints.RELATED_WORK_ITEM);
		return this;
	}

	public WorkItemBuilder duplicateWorkItem(WorkItemWorkingCopy workItem) {
		_addWorkItemLink(_linksMap, workItem, WorkItemEndpoints.DUPLICATE_WORK_ITEM);
		return this;
	}

	public WorkItemBuilder blocksWorkItem(WorkItemWorkingCopy workItem) {
		_addWorkItemLink(_linksMap, workItem, WorkItemEndpoints.BLOCKS_WORK_ITEM);
		return this;
	}

	/**
	 * Does not link now: the other builder is queued under PARENT_WORK_ITEM and, after this item
	 * is stored, its parentWorkItem method receives this item before it is saved itself.
	 */
	public WorkItemBuilder child(WorkItemBuilder workItem) {
		_addWorkItemLink(_reverseLinkBuildersMap, workItem, WorkItemEndpoints.PARENT_WORK_ITEM);
		return this;
	}

	public WorkItemBuilder parent(WorkItemBuilder workItem) {
		_addWorkItemLink(_reverseLinkBuildersMap, workItem, WorkItemEndpoints.CHILD_WORK_ITEMS);
		return this;
	}

	public WorkItemBuilder related(WorkItemBuilder workItem) {
		_addWorkItemLink(_reverseLinkBuildersMap, workItem, WorkItemEndpoints.RELATED_WORK_ITEM);
		return this;
	}

	public WorkItemBuilder duplicate(WorkItemBuilder workItem) {
		_addWorkItemLink(_reverseLinkBuildersMap, workItem, WorkItemEndpoints.DUPLICATE_OF_WORK_ITEM);
		return this;
	}

	public WorkItemBuilder blocks(WorkItemBuilder workItem) {
		_addWorkItemLink(_reverseLinkBuildersMap, workItem, WorkItemEndpoints.DEPENDS_ON_WORK_ITEM);
		return this;
	}

	/**
	 * A new work item needs a project area from the builder or the context, while an existing
	 * artifact can supply its own. The project area is written into saveContext before any step
	 * runs, so the copies handed to linked builders carry it as well.
	 */
	@Override
	protected void doSave(final BuildContext saveContext, final IAsyncCallback<WorkItemWorkingCopy> saveCallback) throws JavaScriptException {
		if (!this.artifactExists() && !this.isBuilderValueSet(PROJECT_AREA) && !saveContext.isPropertySet(BuildContext.PROJECT_AREA)) {
			throw new JavaScriptException("Cannot create a work item without specifying the project area");
		}
		// Stored back as a builder value, so _createWorkItem and chooseValue4 see "defect" instead
		// of an unset type.
		if (!this.isBuilderValueSet(TYPE)) {
			this.setBuilderValue(TYPE, "defect");
		}

		//always set the project area
		if (!saveContext.isPropertySet(BuildContext.PROJECT_AREA)) {
			// With an existing artifact this empty DTO gets its project area id and serves as the
			// fallback when no builder value was set.
			ProcessClient.ProjectAreaDTO projectArea = new ProcessClient.ProjectAreaDTO();
			if (this.artifactExists()) {
				projectArea.itemId = this.getExistingArtifact().getProjectAreaItemId();
			}
			saveContext.setProperty(BuildContext.PROJECT_AREA, this.getBuilderValue2(PROJECT_AREA, projectArea));
		}

		// Created up front and shared with the third step, which attaches the success and error
		// callbacks before storing.
		final WorkItemProxyClient.SaveArgs saveArgs = new WorkItemProxyClient.SaveArgs();
		saveArgs.applyDelta = true;
		saveArgs.operationMsg = "Saving from test...";

		// Steps queued on this runner run in order only once execute is called at the end; each
		// one gets the previous step's result through CallArguments.
		final SyncRunner<WorkItemWorkingCopy> syncRunner = new SyncRunner<WorkItemWorkingCopy>();
		syncRunner.runAsync(new IAsyncCall<WorkItemProxy>() {
			public void invoke(CallArguments args, IAsyncCallback<WorkItemProxy> stepNext) {
				_createWorkItem(saveContext, stepNext);
			}
		}).runAsync(new IAsyncCall<Undefined>() {
			public void invoke(CallArguments args, final IAsyncCallback<Undefined> stepNext) throws Exception {
				// Keeps the proxy under the name "workItemProxy" so the third step can read it
				// after this step's own result replaces it.
				args.terminateIfError();
				WorkItemProxy workItemProxy = args.getResult();
				args.storeResult("workItemProxy");
				// Link types are fetched only when the static cache is empty and this builder has
				// at least one forward or reverse link; otherwise the step moves on at once.
				if (_linkTypeDtos == null && (_linksMap.keys().length != 0 || _reverseLinkBuildersMap.keys().length != 0)) {
					ParmsGetLinkTypes parms = new ParmsGetLinkTypes();
					parms.projectAreaItemId = workItemProxy.getProjectAreaItemId();
					// A failed request goes to stepNext's fail method, so the chain stops before
					// fields are set or anything is stored.
					WorkItemClient.getLinkTypes(new ServiceResponseHandler<LinkTypeDTO[]>(new ServiceResponseHandler.IServiceResponseCallback<LinkTypeDTO[]>() {
						public void invoke(LinkTypeDTO[] result) {
							_linkTypeDtos = new TypedJSMap<IEndPointDescriptor, LinkTypeDTO>();
							for (LinkTypeDTO linkTypeDTO : result) {
								// Keyed by a descriptor made from link type id and isSource flag,
								// matching the endpoint keys used in _linksMap.
								_linkTypeDtos.put(new EndPointDescriptor(linkTypeDTO.id, linkTypeDTO.isSource), linkTypeDTO);
							}
							stepNext.next(Undefined.VALUE());
						}
					}, AsyncCallback.failMethod(stepNext)), parms);
				} else {
					stepNext.next(Undefined.VALUE());
				}
			}
		}).runAsync(new IAsyncCall<WorkItemWorkingCopy>() {
			public void invoke(CallArguments args, final IAsyncCallback<WorkItemWorkingCopy> stepNext) throws Exception {
				args.terminateIfError();
				// The cast is needed because stored values come back untyped.
				final WorkItemProxy workItemProxy = (WorkItemProxy) args.getStored("workItemProxy");
				final WorkItemWorkingCopy workItem = workItemProxy.getWorkingCopy();
				// Saved under "workItem" so the reverse link steps and the final step can reach
				// this item after later steps produce other results.
				args.setStored("workItem", workItem);
				// Fields go in before links, and both before storeWorkItem, so the single store
				// call sends them together.
				_setWorkItemFields(workItem, saveContext);
				_setWorkItemLinks(workItemProxy, saveContext);

				// stepNext advances only from the store callbacks, so the reverse link steps never
				// run before this item is stored.
				saveArgs.onSuccess = new WorkItemProxyClient.ISaveSuccessCallback() {
					public void invoke(Object resultParameters) {
						stepNext.next(workItem);
					}
				};
				saveArgs.onError = AsyncCallback.failMethod(stepNext);
				workItemProxy.storeWorkItem(saveArgs);
			}
		});

		// Queued while doSave runs but executed after the store step. Each linked builder gets its
		// own step, so they are saved one after another, in map and array order.
		dojo.forEach(_reverseLinkBuildersMap.keys(), new dojo.Iterator<String>() {
			public void apply(final String builderEndpoint, int index, String[] array) {
				WorkItemBuilder[] workItemBuilders = _reverseLinkBuildersMap.get(builderEndpoint);
				dojo.forEach(workItemBuilders, new dojo.Iterator<WorkItemBuilder>() {
					public void apply(final WorkItemBuilder linkedBuilder, int index, WorkItemBuilder[] array) {
						syncRunner.runAsync(new IAsyncCall<WorkItemWorkingCopy>() {
							public void invoke(CallArguments args, final IAsyncCallback<WorkItemWorkingCopy> stepNext) throws Exception {
								args.terminateIfError();
								WorkItemWorkingCopy workItem = (WorkItemWorkingCopy) args.getStored("workItem");
								// Looks up the method on the linked builder, not on this one, so
								// for child(b) the call is b.parentWorkItem with this item.
								LinkBuilderMethod linkBuilderMethod = linkedBuilder._endpointBuilderMethodsMap.get(builderEndpoint);
								linkBuilderMethod.addLinkedWorkItem(workItem);
								// Each linked builder gets its own copy of the context, so changes
								// it makes to the context do not reach this builder or its
								// siblings.
								linkedBuilder.save2(stepNext, BuildContext.copy(saveContext));
							}
						});
					}
				});
			}
		});

		// A linked builder's save leaves its own work item as the last result, so this step reads
		// this builder's stored item to hand to saveCallback.
		syncRunner.runAsync(new IAsyncCall<WorkItemWorkingCopy>() {
			public void invoke(CallArguments args, IAsyncCallback<WorkItemWorkingCopy> stepNext) throws Exception {
				args.rethrowIfError();
				WorkItemWorkingCopy workItem = (WorkItemWorkingCopy) args.getStored("workItem");
				stepNext.next(workItem);
			}
		});

		// Runs the whole queued chain; saveCallback receives the final step's working copy or the
		// error.
		syncRunner.execute(saveCallback);
	}

	/**
	 * Fills the existing artifact in memory with no server calls, so an existing artifact is
	 * required here.
	 */
	@Override
	protected WorkItemWorkingCopy doBuild(BuildContext buildContext) {
		WorkItemWorkingCopy workItem = getExistingArtifact();

		ProcessClient.ProjectAreaDTO projectArea = new ProcessClient.ProjectAreaDTO();
		// The work item's current project area is the last choice, after the builder value and
		// then the context property.
		projectArea.itemId = (String) workItem.getValue("projectArea");
		workItem.setValue("projectArea", this.getBuilderValue2(PROJECT_AREA, buildContext.isPropertySet(BuildContext.PROJECT_AREA) ? (ProcessClient.ProjectAreaDTO) buildContext
				.getProperty(BuildContext.PROJECT_AREA) : projectArea).itemId);
		// "task" is passed as the last choice here, while doSave and _createWorkItem use "defect"
		// for a missing type.
		workItem.setValue("workItemType", this.chooseValue2(TYPE, (String) workItem.getValue("workItemType"), "task"));
		workItem.setValue("id", this.chooseValue2(ID, (Integer) workItem.getValue("id"), 1));
		// State and resolution are set only here, not in _setWorkItemFields, so doSave never
		// copies them onto the saved item.
		workItem.setValue("internalState", this.chooseValue4(STATE, (String) workItem.getValue("internalState")));
		workItem.setValue("internalResolution", this.chooseValue4(RESOLUTION, (String) workItem.getValue("internalResolution")));

		this._setWorkItemFields(workItem, buildContext);
		return workItem;
	}

	/**
	 * Shared by doBuild and doSave: copies named builder values onto the working copy, then the
	 * iteration, then raw attributes last.
	 */
	private void _setWorkItemFields(WorkItemWorkingCopy workItem, BuildContext buildContext) {
		// Summary and description receive literal placeholder text and the creation date the
		// current time as their last choice; the optional fields below have no such value.
		workItem.setValue("summary", this.chooseValue2(SUMMARY, (XMLString) workItem.getValue("summary"), XMLString.createFromXMLText("default summary")));
		workItem.setValue("description", this.chooseValue2(DESCRIPTION, (XMLString) workItem.getValue("description"), XMLString.createFromXMLText("default description")));
		workItem.setValue("creationDate", this.chooseValue2(CREATION_DATE, (JSDate) workItem.getValue("creationDate"), new JSDate()));
		// chooseValue3 also consults the category in the build context, so one context category
		// can apply to every builder sharing it.
		workItem.setValue("category", this.<Category>chooseValue3(buildContext, FILED_AGAINST, WorkItemBuilderContext.CATEGORY, (Category) workItem.getValue("category")));
		// These optional fields go through chooseValue4 with only the work item's current value as
		// a second choice.
		_checkAndSetAttributeValue("owner", OWNER, workItem);
		_checkAndSetAttributeValue("creator", CREATOR, workItem);
		_checkAndSetAttributeValue("dueDate", DUE_DATE, workItem);
		_checkAndSetAttributeValue("duration", DURATION, workItem);
		_checkAndSetAttributeValue("internalPriority", PRIORITY, workItem);
		_checkAndSetAttributeValue("internalSeverity", SEVERITY, workItem);
		_checkAndSetAttributeValue("internalTags", TAGS, workItem);

		// Order of precedence: the builder's PLANNED_FOR, then the context iteration rebuilt from
		// its item id and name, then the work item's current target.
		Iteration existingIteration = ((Iteration) workItem.getValue("target"));
		ProcessClient.IterationDTO contextIterationDto = buildContext.<ProcessClient.IterationDTO> getProperty(BuildContext.ITERATION);
		Iteration iterationValue = this.isBuilderValueSet(PLANNED_FOR) ? (Iteration) this.getBuilderValue(PLANNED_FOR) : buildContext.isPropertySet(BuildContext.ITERATION) ? (Iteration) new Iteration.IterationBuilder(contextIterationDto.itemId).label(contextIterationDto.name).build() : existingIteration;
		workItem.setValue("target", iterationValue);

		// Applied last, so attribute("summary", x) wins over a value given through summary().
		for (String attribute : this._attributesMap.keys()) {
			workItem.setValue(attribute, this._attributesMap.get(attribute));
		}
	}

	/**
	 * Returns setValue's result, which the callers above ignore.
	 */
	private <T> boolean _checkAndSetAttributeValue(String attributeId, ValueKey<T> valueKey, WorkItemWorkingCopy workItem) {
		T chosenValue = this.chooseValue4(valueKey, (T) workItem.getValue(attributeId));
		return workItem.setValue(attributeId, chosenValue);
	}

	/**
	 * Reads _linkTypeDtos, so it must run after the second save step has filled that cache.
	 */
	private void _setWorkItemLinks(WorkItemProxy workItemProxy, BuildContext saveContext) {
		for (String descriptorIdentifier : this._linksMap.keys()) {
			// The cached type gives the link type id and direction; the returned DTO belongs to
			// the proxy's own link type list.
			LinkTypeDTO linkTypeDTO = _findOrAddWorkItemLinkType(workItemProxy, _linkTypeDtos.get(descriptorIdentifier));
			for (WorkItemWorkingCopy workItem : this._linksMap.get(descriptorIdentifier)) {
				// Concatenation turns the numeric id into a string, for example 42 becomes "42",
				// which is used both as the link id and in the target.
				String workItemId = workItem.getValue("id") + "";
				//create the linkDTO for the given workItem
				LinkDTO linkDto = new LinkDTO();
				linkDto._isNew = true;
				// The linked item's summary is used as the link comment.
				linkDto.comment = (String) workItem.getValue("summary");
				linkDto.id = workItemId;
				linkDto.itemId = workItem.getWorkItemItemId();

				//create the target and its attributes
				WorkItemDTO targetDto = new WorkItemDTO();
				AttributeEntry attributeEntry = new AttributeEntry();
				attributeEntry.key = "id";
				// The target carries only an id attribute, for example { id: "42" } for work item
				// 42.
				attributeEntry.value = _idMapping(workItemId);
				targetDto.attributes = new AttributeEntry[] {
						attributeEntry
				};
				linkDto.target = targetDto;

				//push the linkDTO onto the linkTypeDTO
				JSArrays.push(linkTypeDTO.linkDTOs, linkDto, new LinkDTO[0]);
			}
		}
	}

	/**
	 * Inline JavaScript that returns an object literal whose id property is the given string.
	 */
	@Inline("{ id: ${id}}")
	private native Object _idMapping(String id);

	/**
	 * Returns the proxy's existing entry for this link type if there is one, so new LinkDTOs are
	 * appended to it; otherwise adds a clone of the cached DTO.
	 */
	private LinkTypeDTO _findOrAddWorkItemLinkType(WorkItemProxy workItemProxy, LinkTypeDTO linkType) {
		LinkTypeDTO[] workItemLinkTypes = _getWorkingCopyLinkTypes(workItemProxy);
		boolean found = false;

		for (LinkTypeDTO workItemLink : workItemLinkTypes) {
			// A match needs equal ids and both entries flagged as source.
			if (linkType.id == workItemLink.id && linkType.isSource == true && workItemLink.isSource == true) {
				found = true;
				linkType = workItemLink;
			}
		}

		// Cloning keeps the shared static cache DTO from collecting link entries of one particular
		// work item.
		if (!found) {
			linkType = (LinkTypeDTO) dojo.clone(linkType);
			JSArrays.push(workItemLinkTypes, linkType, new LinkTypeDTO[0]);
		}
		// The cached or found DTO may have no link list, and the caller pushes into it straight
		// away.
		if (linkType.linkDTOs == null) {
			linkType.linkDTOs = JSArrays.<LinkDTO> create();
		}
		return linkType;
	}

	/**
	 * Inline JavaScript that reads the proxy's linkTypes value, with an empty array as the
	 * default.
	 */
	@Inline("${workItemProxy}.getValue({ path: ['linkTypes'], defaultValue: [] });")
	private native LinkTypeDTO[] _getWorkingCopyLinkTypes(WorkItemProxy workItemProxy);

	/**
	 * Always asks the factory for a proxy that is created if needed and not taken from the cache,
	 * then initializes it and passes the proxy to stepNext only once initialization succeeds.
	 */
	private void _createWorkItem(final BuildContext saveContext, final IAsyncCallback<WorkItemProxy> stepNext) {
		final WorkItemProxyFactory.ParmsGetWorkItemProxy args = new WorkItemProxyFactory.ParmsGetWorkItemProxy();
		args.createIfNeeded = true;
		args.doNotGetFromCache = true;
		args.id = (int) JSMath.random() % 10000;

		final WorkItemProxy workItemProxy = WorkItemProxyFactory.getWorkItemProxy(args);
		WorkItemProxyClient.InitializeArgs initArgs = new WorkItemProxyClient.InitializeArgs();
		ProcessClient.ProjectAreaDTO projectAreaDto = new ProcessClient.ProjectAreaDTO();
		projectAreaDto.itemId = this.artifactExists() ? (String) this.getExistingArtifact().getValue("projectArea") : "";
		initArgs.projectAreaItemId = this.getBuilderValue2(PROJECT_AREA, saveContext.isPropertySet(BuildContext.PROJECT_AREA) ? (ProcessClient.ProjectAreaDTO) saveContext.getProperty(BuildContext.PROJECT_AREA)
				: projectAreaDto).itemId;
		// Without a builder type and without an existing artifact, "defect" is the type, matching
		// the default set in doSave.
		initArgs.type = this.chooseValue4(TYPE, this.artifactExists() ? (String) this.getExistingArtifact().getValue("workItemType") : "defect");
		// Initialization errors go to stepNext's fail method, which stops the first save step.
		initArgs.onSuccess = new ItemProxyClient.IInitializeCallback() {
			public void invoke() {
				stepNext.next(workItemProxy);
			}
		};
		initArgs.onError = AsyncCallback.failMethod(stepNext);
		workItemProxy.initialize(initArgs);
	}

	/**
	 * Generic so one method serves both the working copy map and the builder map; an endpoint's
	 * array is created on first use.
	 */
	private <T> void _addWorkItemLink(TypedJSMap<IEndPointDescriptor, T[]> linksMap, T target, IEndPointDescriptor endPointDescriptor) {
		T[] workItemArray = linksMap.get(endPointDescriptor);
		if (workItemArray == null) {
			workItemArray = JSArrays.<T> create();
			linksMap.put(endPointDescriptor, workItemArray);
		}
		// Appends to the array already stored in the map, so no second put is needed.
		JSArrays.push(workItemArray, target);
	}

	/**
	 * Shape of the bound link methods stored in _endpointBuilderMethodsMap: each takes a working
	 * copy and returns its builder.
	 */
	private interface LinkBuilderMethod extends IJSFunction
	{
		WorkItemBuilder addLinkedWorkItem(WorkItemWorkingCopy workItem);
	}
}
