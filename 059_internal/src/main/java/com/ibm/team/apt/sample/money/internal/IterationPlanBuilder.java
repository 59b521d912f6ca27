/*
 * Builds one iteration plan record with its wiki pages and saves them together. Settings are
 * collected through chained calls that each return the builder. doBuild then creates the plan item
 * and attaches a configuration store with explicit ranking as plain-text content. It creates an
 * overview page, lets each AttachedPageBuilder add its own page, and saves the plan with every
 * collected page in one service call. Pages gather in the shared fPages list, which the outer
 * doBuild and the inner builders both append to, and a process area must be set before building.
 */
package com.ibm.team.apt.sample.money.internal;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.common.IStore;
import com.ibm.team.apt.internal.common.PlanConfigurationStore;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.calm.foundation.sample.money.constants.User;
import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.workitem.sample.money.internal.builder.AbstractItemBuilder;
import com.ibm.team.workitem.sample.money.internal.builder.IPredefinedArtifact;
import com.ibm.team.workitem.sample.money.internal.builder.IPredefinedSampleContext;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

public class IterationPlanBuilder extends AbstractItemBuilder<IIterationPlanRecord> {

	public static IterationPlanBuilder create(IPredefinedSampleContext context) {
		return new IterationPlanBuilder(context);
	}
	
	private String fName = null;
	private IIterationHandle fIteration = null;
	private IProcessAreaHandle fProcessArea = null;
	/**
	 * Holds the plan type id string rather than the enum; it stays null unless planType is called.
	 */
	private String fPlanType;
	private XMLString fOverviewPageContent = null;
	/**
	 * Created lazily on the first attachedPage call and keyed by wiki id; it stays null when no
	 * attached pages are requested, which doBuild checks.
	 */
	private Map<String, AttachedPageBuilder> fAttachedPages = null;
	/**
	 * Collects the overview page and every attached page during doBuild; the inner builders append
	 * here too, and the whole list is handed to the save.
	 */
	private List<IWikiPage> fPages = new ArrayList<IWikiPage>();
	
	
	public IterationPlanBuilder(IPredefinedSampleContext context) {
		super(context);
	}

	/**
	 * Marks the builder as predefined and copies the artifact's name; a later name call replaces
	 * that name.
	 */
	public IterationPlanBuilder predefined(IPredefinedArtifact<IIterationPlanRecord> artifact) {
		setPredefined(artifact);
		name(artifact.getName());
		return this;
	}
	
	public IterationPlanBuilder name(String name) {
		fName = name;
		return this;
	}
	
	public IterationPlanBuilder iteration(IIterationHandle iteration) {
		fIteration = iteration;
		return this;
	}

	/**
	 * Resolves the predefined iteration through the context and casts the result to a handle
	 * before delegating to the handle overload.
	 */
	public IterationPlanBuilder iteration(IPredefinedArtifact<IIteration> iteration) throws TeamRepositoryException {
		return iteration((IIterationHandle) resolve(iteration));
	}

	public IterationPlanBuilder processArea(IProcessAreaHandle processArea) {
		fProcessArea = processArea;
		return this;
	}

	/**
	 * Resolves the identifier to a process area handle the same way, then delegates to the handle
	 * overload.
	 */
	public IterationPlanBuilder processArea(IArtifactIdentifier<? extends IProcessArea> processArea) throws TeamRepositoryException {
		return processArea((IProcessAreaHandle) resolve(processArea));
	}

	public IterationPlanBuilder planType(PlanType planType) {
		fPlanType = planType.getId();
		return this;
	}
	
	public IterationPlanBuilder overviewPage(XMLString content) {
		fOverviewPageContent = content;
		return this;
	}
	
	/**
	 * Keeps a single builder per wiki id, so two calls with the same id configure one page rather
	 * than adding a second; call done on the result to continue with this builder.
	 */
	public AttachedPageBuilder attachedPage(String wikiId) {
		if (fAttachedPages == null) {
			fAttachedPages = new HashMap<String, AttachedPageBuilder>();
		}
		AttachedPageBuilder result = fAttachedPages.get(wikiId);
		if (result == null) {
			result = new AttachedPageBuilder(wikiId);
			fAttachedPages.put(wikiId, result);
		}
		return result;
	}


	@Override
	public IIterationPlanRecord doBuild(IProgressMonitor monitor) throws TeamRepositoryException {
		// The work total is the attached-page count plus one, or 2 when none were requested; for
		// example, three attached pages give 4.
		monitor.beginTask("Creating plan...", fAttachedPages != null ? fAttachedPages.size()+1 : 2);
		try {
			IIterationPlanRecord plan = (IIterationPlanRecord) IIterationPlanRecord.ITEM_TYPE.createItem();
			
			// Fails with an assertion error when no process area was given, since it becomes both
			// the plan's owner and the area the plan is saved under.
			Assert.isNotNull(fProcessArea);
			
			if (fName != null) {
				plan.setName(fName);
			}
			plan.setOwner(fProcessArea);
			plan.setIteration(fIteration);
			if (fPlanType != null) {
				plan.setPlanType(fPlanType);
			}
			
			IContentService contentService = (IContentService) getContext().getService(IContentService.class);
			// An empty store is wrapped in a plan configuration and set to explicit ranking before
			// its string form is stored as plain-text content and attached as the plan's auxiliary
			// data.
			IStore store = IStore.FACTORY.createEmptyStore();
			PlanConfigurationStore planConfigurationStore = new PlanConfigurationStore(store);
			planConfigurationStore.setRankingMode("explicit");
			IContent content = contentService.storeText("text/plain", store.toString(), null);
			plan.setAuxiliaryData(content);
			
			IWikiPage overviewPage = (IWikiPage) IWikiPage.ITEM_TYPE.createItem();
			overviewPage.setName("");
			overviewPage.setWikiID("overview");
			// The overview page is always credited to the sample user BOB, unlike attached pages,
			// which fall back to the authenticated contributor.
			overviewPage.setCreator((IContributorHandle) getContext().getArtifact(User.BOB));
			overviewPage.setOwner(plan);
			// Without overview content the page gets an empty body; the length passed is the UTF-8
			// byte count, so "é" counts as 2, not 1.
			String xmlText = fOverviewPageContent != null ? fOverviewPageContent.getXMLText() : "";
			overviewPage.setContent(contentService.storeContent("text/plain","UTF-8", 
					new ByteArrayInputStream(xmlText.getBytes(StandardCharsets.UTF_8)), xmlText.getBytes(StandardCharsets.UTF_8).length));
			fPages.add(overviewPage);
			
			if (fAttachedPages != null) {
				// HashMap order is unspecified, so attached pages follow the overview page in
				// fPages in no fixed order.
				for (AttachedPageBuilder attachedPageBuilder : fAttachedPages.values()) {
					attachedPageBuilder.doBuild(plan);
				}
			}
			
			IIterationPlanService service = (IIterationPlanService) getContext().getService(IIterationPlanService.class);
			
			// Saves the plan under the process area together with every collected page.
			service.save(fProcessArea, plan, fPages.toArray(new IWikiPage[fPages.size()]));
			
			return plan;
		} finally {
			monitor.done();
		}
	}

	
	/**
	 * A non-static inner class, so each page builder can reach the outer builder's context and its
	 * fPages list.
	 */
	public class AttachedPageBuilder {

		private final String fWikiId;
		
		private String fName;
		private IContributorHandle fCreator;
		private String fContent;
		
		public AttachedPageBuilder(String WikiID) {
			fWikiId = WikiID;
		}

		public AttachedPageBuilder name(String name) {
			fName = name;
			return this;
		}

		public AttachedPageBuilder creator(IContributorHandle creator) {
			fCreator = creator;
			return this;
		}

		public AttachedPageBuilder content(String content) {
			fContent = content;
			return this;
		}
		
		/**
		 * Returns the owning plan builder so chained calls can go on after a page is configured.
		 */
		public IterationPlanBuilder done() {
			return IterationPlanBuilder.this;
		}
		
		/**
		 * Called from the outer doBuild with the new plan; the page is owned by that plan and
		 * queued in fPages rather than saved here.
		 */
		public void doBuild(IIterationPlanRecord plan) throws TeamRepositoryException {
			IWikiPage wikiPage = (IWikiPage) IWikiPage.ITEM_TYPE.createItem();
			if (fName != null) {
				wikiPage.setName(fName);
			}
			wikiPage.setWikiID(fWikiId);
			// Falls back to the authenticated contributor when no creator was set.
			wikiPage.setCreator(fCreator != null ? fCreator : getContext().getAuthenticatedContributor());
			wikiPage.setOwner(plan);
			// Missing content becomes an empty body; the stored length is the UTF-8 byte count of
			// the same text.
			String pageContent = fContent != null ? fContent : "";
			IContentService contentService = (IContentService) getContext().getService(IContentService.class);
			IContent content = contentService.storeContent("text/plain", "UTF-8", new ByteArrayInputStream(pageContent.getBytes(StandardCharsets.UTF_8)), pageContent.getBytes(StandardCharsets.UTF_8).length);
			wikiPage.setContent(content);
			fPages.add(wikiPage);
		}
		
	}
}
