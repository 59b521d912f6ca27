/*
 * Holds the blocked-attribute setup chosen in a process editor and writes it into the process
 * configuration. Callers set the array of all types and the list of selected types, then call
 * saveIfAvailable. It adds two custom attributes, a boolean blocked flag and a medium-string
 * reason, to each selected work item type, and rewrites the work item types aspect as XML with the
 * merged type list. It then rewrites the planning attributes aspect with one planning attribute
 * per custom attribute. The selected list and the all-types array are reached through synchronized
 * accessors, while the two boolean flags are plain fields that callers read and set.
 */
package com.ibm.team.apt.internal.ide.ui.aspect.estimates.blocked;

import com.ibm.team.apt.internal.common.PlanItemAttributes;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IConfigurationElement;
import com.ibm.team.apt.internal.common.plantype.IParameter;
import com.ibm.team.apt.internal.common.process.ConfigurationElementFactory;
import com.ibm.team.apt.internal.common.process.INode;
import com.ibm.team.apt.internal.common.util.Collections2;
import com.ibm.team.apt.internal.ide.ui.aspect.estimates.Messages;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.common.util.XMLUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.CustomAttribute;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("restriction")
public class BlockedConfiguration {

	/**
	 * Wrapped in a synchronized list and also reached through synchronized accessors; the getter
	 * hands out this same list object, so changes made through it alter what saveIfAvailable
	 * writes.
	 */
	private final List<TypeCategory> fSelectedWorkItemTypes = Collections
	.synchronizedList(new ArrayList<TypeCategory>());
	/**
	 * Null until setAllWorkItemTypes is called; createWorkItemAttributes reads its length, so it
	 * must be set before saving.
	 */
	private TypeCategory[] fTypes;

	private boolean fCanActivate = false;
	private boolean fShowProcessSharingWarning = false;

	/**
	 * Replaces the contents rather than the list object, so references already returned by
	 * getSelectedWorkItemTypes see the new selection.
	 */
	public synchronized void setSelectedWorkItemTypes(List<TypeCategory> types) {
		fSelectedWorkItemTypes.clear();
		fSelectedWorkItemTypes.addAll(types);
	}

	/**
	 * @return the selected list
	 */
	public synchronized List<TypeCategory> getSelectedWorkItemTypes() {
		return fSelectedWorkItemTypes;
	}

	/**
	 * @param types the types defined for the current processes
	 */
	public synchronized void setAllWorkItemTypes(TypeCategory[] types) {
		fTypes = types;
	}

	/**
	 * @return the values
	 */
	public synchronized TypeCategory[] getAllTypes() {
		return fTypes;
	}

	public boolean canActivate() {
		return fCanActivate;
	}

	public void setCanActivate(boolean canActivate) {
		fCanActivate = canActivate;
	}

	/**
	 * @param site
	 * @param planInfoAspect
	 * @param lineDelimiter
	 * @return whether or not the configuration was set.
	 */
	public boolean saveIfAvailable(IProcessAspectEditorSite site,
			ProcessAspect planInfoAspect, String lineDelimiter) {
		// With nothing selected, no aspect is touched and the caller learns that nothing was
		// saved.
		if (fSelectedWorkItemTypes.isEmpty()) {
			return false;
		}
		// Activation is cleared before either aspect is written.
		setCanActivate(false);
		TypeCategory.CustomAttribute[] customAttributes = createWorkItemAttributes(planInfoAspect, site, lineDelimiter);
		// Runs second because the planning attributes are built from the custom attributes
		// returned by the first step.
		createPlanningAttributes(lineDelimiter, planInfoAspect, customAttributes);
		return true;
	}

	public void setShowProcessSharingWarning(boolean showProcessSharingWarning) {
		this.fShowProcessSharingWarning = showProcessSharingWarning;
	}

	public boolean isShowProcessSharingWarning() {
		return this.fShowProcessSharingWarning;
	}

	private CustomAttribute[] createWorkItemAttributes(ProcessAspect planInfoAspect,
			IProcessAspectEditorSite site, String lineDelimiter) {
		ModelElement workItemTypesModel = BlockedHelper
				.getWorkItemTypesModel(site);
		// The same two attribute objects are added to every selected type and are also returned
		// for the planning side.
		CustomAttribute[] toActivate = new TypeCategory.CustomAttribute[] {
				new TypeCategory.CustomAttribute(
						"com.ibm.team.apt.attribute.planitem.blocked", //$NON-NLS-1$
						Messages.BlockedConfiguration_BLOCKED_ATT, "boolean", //$NON-NLS-1$
						true, true, false, workItemTypesModel),

						new TypeCategory.CustomAttribute(
								"com.ibm.team.apt.attribute.planitem.blockedReason", //$NON-NLS-1$
								Messages.BlockedConfiguration_BLOCKED_REASON_ATT, "mediumString", //$NON-NLS-1$
								true, true, false, workItemTypesModel) };
		for (TypeCategory typeCategory : fSelectedWorkItemTypes) {
			for (CustomAttribute attribute : toActivate) {
				typeCategory.addCustomAttribute(attribute);
			}
		}
		// The rebuilt XML replaces the whole work item types aspect, so every type has to be
		// written, whether or not it is selected.
		ProcessAspect workItemTypeAspect = getTypeManagerAspect(planInfoAspect);
		String xmlTag = workItemTypeAspect.getXmlTag();

		XMLMemento wfMemento = XMLMemento.createWriteRoot(xmlTag);
		wfMemento.putString("id", //$NON-NLS-1$
				"com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$

		String namespace = workItemTypeAspect.getSchemaNamespaceURI();
		// The xmlns attribute is written only when the aspect declares a schema namespace.
		if (namespace != null)
			wfMemento.putString("xmlns", namespace); //$NON-NLS-1$

		TypeCategory[] all = getAllTypes();

		// we need to preserve the original order
		List<TypeCategory> merged = new ArrayList<TypeCategory>(all.length);
		Map<String, TypeCategory> byId = Collections2.createMap(fSelectedWorkItemTypes,
				new Collections2.IKeyFactory<TypeCategory, String>() {
			public String createKey(TypeCategory element) {
				return ((TypeCategory) element).getIdentifier();
			}
		});

		// Walks all types in their existing order and swaps in the selected instance wherever the
		// identifiers match; for example, all = [A, B, C] with B selected gives [A, B carrying the
		// two attributes, C].
		for (TypeCategory typeCategory : all) {
			if (byId.containsKey(typeCategory.getIdentifier())) {
				merged.add(byId.get(typeCategory.getIdentifier()));
			} else {
				merged.add(typeCategory);
			}
		}

		writeWorkItemTypeCategories(wfMemento, merged);
		String xmlString = XMLUtil.asXMLString(wfMemento, lineDelimiter);
		workItemTypeAspect.update(xmlString, true);
		return toActivate;
	}

	/**
	 * Protected so a subclass can change how the merged list is serialized; the null third
	 * argument is passed to the type manager as it stands.
	 */
	protected void writeWorkItemTypeCategories(XMLMemento memento, List<TypeCategory> typeCategories) {
		TypeManager.writeTypeCategories(
				memento,
				typeCategories,
				null);
	}

	private void createPlanningAttributes(String lineDelimiter,
			ProcessAspect planInfoAspect,
			TypeCategory.CustomAttribute... attributes) {
		ProcessAspect planAttributesAspect = getPlanAttributesAspect(planInfoAspect);

		ModelElement element = planAttributesAspect.getConfigurationElement();
		// When the planning attributes aspect has no configuration element, nothing is written and
		// the new attributes get no planning counterpart.
		if (element != null) {
			INode node = INode.FACTORY.createNode(element, null);

			// Existing attribute descriptors read from the aspect are gathered first and the
			// proxies added after; because this is a HashSet, the serialization order below
			// follows hashing, not insertion order.
			Set<IAttributeDefinitionDescriptor> processSpecAttributes = new HashSet<IAttributeDefinitionDescriptor>();
			processSpecAttributes
			.addAll(ConfigurationElementFactory.allInstances(
					IAttributeDefinitionDescriptor.class, node));

			for (TypeCategory.CustomAttribute customAttribute : attributes) {
				processSpecAttributes.add(createProxy(customAttribute));
			}

			XMLMemento planAttsMemento = XMLMemento.createWriteRoot(planAttributesAspect
					.getXmlTag());
			planAttsMemento.putString("id", //$NON-NLS-1$
			"com.ibm.team.apt.configuration.attributes"); //$NON-NLS-1$

			String namespace = planAttributesAspect.getSchemaNamespaceURI();
			if (namespace != null)
				planAttsMemento.putString("xmlns", namespace); //$NON-NLS-1$

			for (IConfigurationElement planAtt : processSpecAttributes) {
				ConfigurationElementFactory.serializeIntoRoot(
						planAtt, planAttsMemento);
			}

			// The complexity attribute is written after the attribute descriptors, and only when
			// the node holds one.
			serializeComplexityAttributeIfExists(node, planAttsMemento);
			planAttributesAspect.update(
					XMLUtil.asXMLString(planAttsMemento, lineDelimiter), true);
		}
	}

	private void serializeComplexityAttributeIfExists(INode node,
			XMLMemento planAttsMemento) {
		IComplexityAttribute complexityAttribute = getComplexityAttribute(node);
		if (complexityAttribute != null)
			ConfigurationElementFactory.serializeIntoRoot(
					complexityAttribute, planAttsMemento);
	}

	/**
	 * The caller treats a null result as meaning there is no complexity attribute.
	 */
	protected IComplexityAttribute getComplexityAttribute(INode node) {
		return (IComplexityAttribute) ConfigurationElementFactory.singleInstance(
				IComplexityAttribute.class, node);
	}

	private IAttributeDefinitionDescriptor createProxy(
			CustomAttribute customAttribute) {
		IAttributeDefinitionDescriptor result = (IAttributeDefinitionDescriptor) ConfigurationElementFactory
				.emptyInstance(IAttributeDefinitionDescriptor.class);
		result.setDisplayName(customAttribute.getName());
		// The planning id is the fixed prefix followed by the custom attribute id, while the
		// attribute parameter below keeps the bare id, so each planning attribute links back to
		// its work item attribute.
		result.setId("com.ibm.team.apt.attributes._" + customAttribute.getId()); //$NON-NLS-1$
		result.setImplementationName("com.ibm.team.apt.client.WorkItemAttribute"); //$NON-NLS-1$
		result.setParameters(new IParameter[] { IParameter.FACTORY.create(
				"attribute", customAttribute.getId()) }); //$NON-NLS-1$
		// The planning type is derived from the work item attribute type, which is boolean or
		// mediumString for the two blocked attributes.
		result.setType(PlanItemAttributes.getPlanningAttributeType(customAttribute
				.getAttributeType()));

		return result;
	}

	/**
	 * Protected delegate to BlockedHelper, so a subclass can supply the aspect another way.
	 */
	protected ProcessAspect getPlanAttributesAspect(ProcessAspect planInfoAspect) {
		return BlockedHelper.getPlanAttributesAspect(planInfoAspect);
	}

	protected ProcessAspect getTypeManagerAspect(ProcessAspect planInfoAspect) {
		return BlockedHelper.getTypeManagerAspect(planInfoAspect);
	}
}
