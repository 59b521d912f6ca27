package com.ibm.team.enterprise.internal.promotion.client;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.build.common.promotion.util.PromotionBuildUtil;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.internal.promotion.common.PromotableFile;
import com.ibm.team.enterprise.internal.promotion.common.PromotableResource;
import com.ibm.team.enterprise.promotion.common.IPromotableFile;
import com.ibm.team.enterprise.promotion.common.IPromotableResource;
import com.ibm.team.enterprise.promotion.common.report.IXmlPreflightReportConstants;
import com.ibm.team.enterprise.promotion.common.report.info.BuildDefinitionInfo;
import com.ibm.team.enterprise.promotion.common.report.info.BuildMapValidationInfo;
import com.ibm.team.enterprise.promotion.common.report.info.ChangeSetInfo;
import com.ibm.team.enterprise.promotion.common.report.info.ChangeSetValidationInfo;
import com.ibm.team.enterprise.promotion.common.report.info.ErrorInfo;
import com.ibm.team.enterprise.promotion.common.report.info.GapChangeSetInfo;
import com.ibm.team.enterprise.promotion.common.report.info.InputsInfo;
import com.ibm.team.enterprise.promotion.common.report.info.PreconditionInfo;
import com.ibm.team.enterprise.promotion.common.report.info.ReportInfo;
import com.ibm.team.enterprise.promotion.common.report.info.ValidationInfo;
import com.ibm.team.enterprise.promotion.common.report.info.WorkItemInfo;
import com.ibm.team.enterprise.promotion.common.util.PromotionInfo;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the XML preflight report that the promotion service hands back (see
 * IXmlPreflightReportConstants for its elements) into report info. The items the report names by
 * UUID (build definition, work items, change sets) and the build maps it names by location are
 * fetched from the repository.
 */
class ReportConversion implements IXmlPreflightReportConstants {

	private final ITeamRepository fRepository;

	ReportConversion(ITeamRepository repository) {
		fRepository = repository;
	}

	/**
	 * @param reportXml the report as the promotion service wrote it
	 * @return the report info it holds
	 * @throws TeamRepositoryException if the XML cannot be read or a named item cannot be fetched
	 */
	public ReportInfo toReportInfo(String reportXml) throws TeamRepositoryException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setExpandEntityReferences(false);
			doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(reportXml)));
		} catch (Exception e) {
			throw new TeamRepositoryException(e.getLocalizedMessage());
		}

		ReportInfo reportInfo = new ReportInfo();
		// The validation entries name their work item by number only; the inputs, which come first
		// in the report, give the work items for those numbers.
		Map<Integer, IWorkItem> workItemsById = new HashMap<Integer, IWorkItem>();
		for (Element section : children(doc.getDocumentElement(), null)) {
			String tag = name(section);
			if (TAG_INPUTS.equals(tag)) {
				readInputs(section, reportInfo.getInputsInfo(), workItemsById);
			} else if (TAG_GENERAL_ERRORS.equals(tag)) {
				for (Element error : children(section, TAG_ERROR)) {
					reportInfo.addGeneralError(error.getAttribute(ATTR_VALUE));
				}
			} else if (TAG_GENERAL_MESSAGES.equals(tag)) {
				for (Element message : children(section, TAG_MESSAGE)) {
					reportInfo.addGeneralInfoMessage(message.getAttribute(ATTR_VALUE));
				}
			} else if (TAG_PRECONDITIONS.equals(tag)) {
				for (Element precondition : children(section, TAG_PRECONDITION)) {
					reportInfo.addPreconditionInfo(readPrecondition(precondition));
				}
			} else if (TAG_VALIDATION.equals(tag)) {
				readValidation(section, reportInfo.getValidationInfo(), workItemsById);
			} else if (TAG_PROMOTE_OUTPUT.equals(tag)) {
				for (Element datasets : children(section, TAG_DATASETS)) {
					reportInfo.setPromotionInfo(readDatasets(datasets, promotionBuildType(reportInfo.getInputsInfo())));
				}
			}
		}
		return reportInfo;
	}

	private void readInputs(Element inputs, InputsInfo inputsInfo, Map<Integer, IWorkItem> workItemsById)
			throws TeamRepositoryException {
		for (Element buildDefinition : children(inputs, TAG_BUILD_DEFINITION)) {
			inputsInfo.setBuildDefinitionInfo(new BuildDefinitionInfo(
					(IBuildDefinition) fetch(IBuildDefinition.ITEM_TYPE, buildDefinition)));
		}
		for (Element workItems : children(inputs, TAG_WORK_ITEMS)) {
			for (Element workItemElement : children(workItems, TAG_WORK_ITEM)) {
				IWorkItem workItem = (IWorkItem) fetch(IWorkItem.ITEM_TYPE, workItemElement);
				workItemsById.put(Integer.valueOf(workItem.getId()), workItem);
				WorkItemInfo workItemInfo = new WorkItemInfo(workItem);
				for (Element changeSetElement : children(workItemElement, TAG_CHANGESET)) {
					ChangeSetInfo changeSetInfo = new ChangeSetInfo((IChangeSet) fetch(IChangeSet.ITEM_TYPE, changeSetElement));
					changeSetInfo.setAlreadyDelivered(Boolean.parseBoolean(changeSetElement.getAttribute(ATTR_ALREADY_PROMOTED)));
					workItemInfo.addChangeSetInfo(changeSetInfo);
				}
				inputsInfo.addWorkItemInfo(workItemInfo);
			}
		}
		for (Element options : children(inputs, TAG_OPTIONS)) {
			for (Element option : children(options, TAG_OPTION)) {
				inputsInfo.setOption(option.getAttribute(ATTR_NAME), option.getAttribute(ATTR_VALUE));
			}
		}
	}

	private PreconditionInfo readPrecondition(Element precondition) throws TeamRepositoryException {
		List<IWorkItem> badWorkItems = null;
		IBuildDefinition badBuildDefinition = null;
		for (Element param : children(precondition, TAG_PARAM)) {
			String type = param.getAttribute(ATTR_TYPE);
			if (PARAM_TYPE_BUILDDEFINITION.equals(type)) {
				badBuildDefinition = (IBuildDefinition) fetch(IBuildDefinition.ITEM_TYPE, param);
			} else if (PARAM_TYPE_WORKITEM.equals(type)) {
				if (badWorkItems == null) {
					badWorkItems = new ArrayList<IWorkItem>();
				}
				badWorkItems.add((IWorkItem) fetch(IWorkItem.ITEM_TYPE, param));
			}
		}
		return new PreconditionInfo(precondition.getAttribute(ATTR_ERROR), badWorkItems, badBuildDefinition);
	}

	private void readValidation(Element validation, ValidationInfo validationInfo, Map<Integer, IWorkItem> workItemsById)
			throws TeamRepositoryException {
		for (Element error : children(validation, TAG_ERROR)) {
			String type = error.getAttribute(ATTR_TYPE);
			if (VALIDATION_TYPE_CHANGESET.equals(type)) {
				// An entry written without a change set carries only its message.
				IChangeSet changeSet = error.hasAttribute(ATTR_UUID) ? (IChangeSet) fetch(IChangeSet.ITEM_TYPE, error) : null;
				validationInfo.addChangeSetValidationInfo(new ChangeSetValidationInfo(changeSet,
						workItem(error, workItemsById), new ErrorInfo(error.getAttribute(ATTR_VALUE))));
			} else if (VALIDATION_TYPE_GAP.equals(type)) {
				List<IWorkItem> workItems = new ArrayList<IWorkItem>();
				for (Element workItemElement : children(error, TAG_WORK_ITEM)) {
					workItems.add((IWorkItem) fetch(IWorkItem.ITEM_TYPE, workItemElement));
				}
				validationInfo.addGapChangeSetInfo(new GapChangeSetInfo((IChangeSet) fetch(IChangeSet.ITEM_TYPE, error), workItems));
			} else if (VALIDATION_TYPE_BUILDMAP.equals(type)) {
				// The report names the build map by its location; the buildable file is the one the
				// build map was made for. Without a build map the report holds only the file's name.
				IBuildMap buildMap = null;
				IVersionable buildableFile = null;
				if (error.hasAttribute(ATTR_TARGET)) {
					buildMap = (IBuildMap) fRepository.itemManager().fetchCompleteItem(
							Location.location(URI.create(error.getAttribute(ATTR_TARGET))), IItemManager.DEFAULT, null);
					if (buildMap.getBuildableFile() != null) {
						buildableFile = SCMPlatform.getWorkspaceManager(fRepository).versionableManager()
								.fetchCompleteState(buildMap.getBuildableFile(), null);
					}
				}
				validationInfo.addBuildMapValidationInfo(new BuildMapValidationInfo(buildMap, buildableFile,
						new ErrorInfo(error.getAttribute(ATTR_VALUE)), workItem(error, workItemsById)));
			}
		}
	}

	/**
	 * The report does not name the kind of promotion that wrote its data sets; the promotion
	 * definition among its inputs does: an IBM i promotion definition, or else a z/OS one.
	 */
	private static PromotionInfo.PromotionBuildType promotionBuildType(InputsInfo inputsInfo) {
		BuildDefinitionInfo buildDefinitionInfo = inputsInfo.getBuildDefinitionInfo();
		if (buildDefinitionInfo != null && buildDefinitionInfo.getBuildDefinition() != null
				&& PromotionBuildUtil.isIBMiPromotionBuild(buildDefinitionInfo.getBuildDefinition())) {
			return PromotionInfo.PromotionBuildType.ibmi;
		}
		return PromotionInfo.PromotionBuildType.zos;
	}

	private PromotionInfo readDatasets(Element datasets, PromotionInfo.PromotionBuildType buildType) {
		Map<String, IPromotableResource> promotableResources = new LinkedHashMap<String, IPromotableResource>();
		for (Element dataset : children(datasets, TAG_DATASET)) {
			String sourcePDS = null;
			String targetPDS = null;
			List<IPromotableFile> files = new ArrayList<IPromotableFile>();
			for (Element part : children(dataset, null)) {
				String tag = name(part);
				if (TAG_SOURCE_PDS.equals(tag)) {
					sourcePDS = part.getAttribute(ATTR_NAME);
				} else if (TAG_TARGET_PDS.equals(tag)) {
					targetPDS = part.getAttribute(ATTR_NAME);
				} else if (TAG_MEMBERS.equals(tag)) {
					for (Element member : children(part, TAG_MEMBER)) {
						// The report gives a member its name, timestamp and (when it has one) type;
						// nothing about deployment or its location in the repository.
						String memberType = member.hasAttribute(ATTR_TYPE) ? member.getAttribute(ATTR_TYPE) : null;
						files.add(new PromotableFile(member.getAttribute(ATTR_NAME), false,
								Long.parseLong(member.getAttribute(ATTR_TIMESTAMP)), memberType, null));
					}
				}
			}
			promotableResources.put(sourcePDS, new PromotableResource(files, sourcePDS, targetPDS));
		}
		// The report carries no temporary build maps.
		return new PromotionInfo(promotableResources, new ArrayList<String>(), buildType);
	}

	/**
	 * @return the work item of the entry's work item number among the report's inputs, or null
	 */
	private IWorkItem workItem(Element error, Map<Integer, IWorkItem> workItemsById) {
		if (!error.hasAttribute(ATTR_WORKITEM_ID)) {
			return null;
		}
		return workItemsById.get(Integer.valueOf(error.getAttribute(ATTR_WORKITEM_ID)));
	}

	/**
	 * Fetches the item of the given type that the element names by its uuid attribute.
	 */
	private IItem fetch(IItemType type, Element element) throws TeamRepositoryException {
		UUID itemId = UUID.valueOf(element.getAttribute(ATTR_UUID));
		return fRepository.itemManager().fetchCompleteItem(type.createItemHandle(itemId, null), IItemManager.DEFAULT, null);
	}

	/**
	 * @return the child elements of the parent, those with the given local name only when a name is
	 *         given
	 */
	private static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && (tag == null || tag.equals(name((Element) child)))) {
				result.add((Element) child);
			}
		}
		return result;
	}

	/**
	 * The report's elements are read by local name, whatever namespace the writer gave them.
	 */
	private static String name(Element element) {
		String localName = element.getLocalName();
		return localName != null ? localName : element.getTagName();
	}
}
