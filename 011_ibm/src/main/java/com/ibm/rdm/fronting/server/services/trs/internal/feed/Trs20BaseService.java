/*
 * Builds the TRS 2.0 base set: a full rebase reads every non-archived project area, gathers the
 * URIs of its workflow shapes, components, exposed configurations, their selections and their
 * versioned resources, and writes them out as base pages linked one after another.
 * performFullRebase runs the steps in a fixed order: erase storage, note the old base URL, capture
 * the cutoff event, collect and store members, record the first page with the cutoff, delete the
 * old base, then truncate the change log. performRebase does the same store-and-truncate steps for
 * a given member list. Running counters in the instance carry member and object totals between the
 * methods for the summary log.
 */
package com.ibm.rdm.fronting.server.services.trs.internal.feed;

import com.ibm.rdm.fronting.server.common.discovery.IJAFProjectArea;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.exception.TrsRebaseException;
import com.ibm.rdm.fronting.server.services.trs.internal.TrsEnvironment;
import com.ibm.rdm.fronting.server.services.trs.internal.TrsHelper;
import com.ibm.rdm.fronting.server.services.trs.internal.TrsLogger;
import com.ibm.rdm.fronting.server.services.trs.internal.TrsService;
import com.ibm.rdm.fronting.server.services.trs.internal.VersionedResourceCollector;
import com.ibm.rdm.fronting.server.services.trs.internal.VersionedShapeHelper;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.Tracer;
import com.ibm.rdm.fronting.server.util.VersionedMetrics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each rebase step goes through the base class hooks (initTrsRebase, releaseTrsRebase, the
 * per-project rebase bookkeeping), while pages are written by Trs20RebaseOperation instances built
 * with this service.
 */
public class Trs20BaseService extends TrsBaseServiceAbs {
	
	/**
	 * Class-wide perf logger, shared by every instance; it also backs the Tracer and is handed on
	 * to the versioned resource collector.
	 */
	protected static final PerfLog.Logger _logger = PerfLog.getLogger(Trs20BaseService.class);
	
	/**
	 * Created lazily by performFullRebase and performRebase; the private collect methods use it
	 * without a null check, so they are only reached after one of those two has run.
	 */
	private Tracer _tracer;
	/**
	 * Category loggers that let the per-run and per-project collection timings be switched on
	 * apart from the main base logger.
	 */
	private static final Log trsBaseCollectMembersLogger = LogFactory.getLog("trs2.base.collect.members");
	private static final Log trsBaseCollectMembersProjectLogger = LogFactory.getLog("trs2.base.collect.members.project");
	
	/**
	 * Count of members written to base pages. It is reset at the start of each full collection and
	 * grows by one page size after each stored page.
	 */
	private long totalMembers = 0;
	/**
	 * Summary counters shown in the final log line; projects holds the active project count, while
	 * components and configurations are added up inside collectBaseMembersByProject.
	 */
	private int projectsInBaseCount = 0;
	private int componentsInBaseCount = 0;
	private int configurationsInBaseCount = 0;
	
	/**
	 * Both collaborators go straight to the base class, which exposes them through
	 * getChangeLogService and getTrsController.
	 */
	public Trs20BaseService(TrsChangeLogService trsChangeLogService, TrsController trsController) {
		super(trsChangeLogService, trsController);
	}

	/**
	 * @see com.ibm.rdm.fronting.server.services.trs.internal.feed.TrsBaseServiceAbs#performFullRebase()
	 */
	@Override
	public void performFullRebase(){
		// The tracer has to exist before collectAndStoreBaseMembers is called, because that method
		// and the ones below it use _tracer directly.
		if(_tracer == null){
			_tracer = new Tracer(_logger, _logger);
		}
		String _source = Tracer.getSource( this, "performFullRebase");
		_tracer.call( _source);

		// Paired with releaseTrsRebase in the finally block, so the release runs even when a step
		// below throws.
		initTrsRebase();

		try {
			_tracer.info(new StringBuilder("Starting ").append(getTrsController().getTrsVersion()).append(" full rebase").toString());
			
			// create two perf log instances: one for general trs 2 summary timings and
			// another as detailed as possible
			PerfLog summaryLogger = PerfLog.getInstanceForLogger(TrsLogger.logTrs20SummaryBaseLogger, this, "performFullRebase ", false);
			summaryLogger.setShowMemoryUsage(true);
			summaryLogger.setSlowTaskThreshold(-1);
			
			PerfLog perfTrsBase = PerfLog.getInstanceForLogger(TrsLogger.logTrs20BaseLogger, this, "performFullRebase ", false);
			perfTrsBase.setShowMemoryUsage(true);
			perfTrsBase.setSlowTaskThreshold(-1);
			
			perfTrsBase.startTimingf("++++++++++++++++++++++ Start TRS 2.0 Full Rebase +++++++++++++++++++++++++");
			summaryLogger.log("TRS 2 full rebase started...");
			perfTrsBase.startTimingf("CM Selections storage erase");
			_tracer.info("Cleaning up TRS storage...");
			// Storage is cleared first so that pages and selections from earlier runs do not mix
			// with the ones written below.
			TrsService.instance().eraseTrs20Storages();

			perfTrsBase.startTimingf("finished finding the previous base");
			_tracer.info("Obtaining the current base URL");
			// Read before any new pages are written, so the URL still points at the old base that
			// is deleted once the new first page is in place.
			String previousBaseUrl = getCurrentBaseURL();
			_tracer.info(new StringBuilder("Current URL: ").append(previousBaseUrl).toString());
			if (perfTrsBase.isEnabled()) perfTrsBase.log("previous base url: <%s>", previousBaseUrl);
			
			// Before collecting data let's get the last event from changelog to use it
			// as the last event for the ChangeLog truncation at the end of the rebase cycle
			perfTrsBase.startTimingf("finished finding the latest cutoff event");
			// The cutoff is taken before collection starts. Events logged while members are being
			// gathered are newer than it, so the truncation at the end keeps them for the next
			// incremental cycle.
			final String latestEventInChangeLogSet = getChangeLogService().getLatestEvent();
			_tracer.info(new StringBuilder("Latest changelog event: ").append(latestEventInChangeLogSet).toString());
			if (perfTrsBase.isEnabled()) {
				perfTrsBase.log("latest cutoff event: <%s>", latestEventInChangeLogSet);
				perfTrsBase.log("about to collect and store base set members since <%s>", latestEventInChangeLogSet);
				perfTrsBase.startTimingf("finished collecting and storing base set members since <%s>", latestEventInChangeLogSet);
			}
			_tracer.info("Rebuilding the feed...");
			// Returns the URL of the last page written in the chain, or null when no page was
			// stored.
			final String nextPageUrl = collectAndStoreBaseMembers();
			if (perfTrsBase.isEnabled()) {
				perfTrsBase.log("collected and stored <%d> base set members since <%s>", getTotalMembers(), latestEventInChangeLogSet);
				perfTrsBase.startTimingf("finished setting the first page");
			}
			
			// The first page record links to the last stored page and carries the cutoff, which
			// makes the new base visible as a whole only after every page exists.
			_tracer.info(new StringBuilder("First page ").append(nextPageUrl).append(" with cutoff ").append(latestEventInChangeLogSet).toString());
			// record the 'first' page in storage together with the cutoff event
			storeFirstPage(nextPageUrl, latestEventInChangeLogSet);
			if (perfTrsBase.isEnabled()) {
				perfTrsBase.log("the first page is <%s> with cutoff event <%s>", nextPageUrl, latestEventInChangeLogSet);
				perfTrsBase.startTimingf("finished deleting the previous base set identified by url <%s>", previousBaseUrl);
			}

			// the previous base is not used anymore, remove its resources
			_tracer.info("Removing previous model...");
			// Done after the first page points at the new base, so readers are never left without
			// a base between the two steps.
			cleanupBaseResources(previousBaseUrl);
			if (perfTrsBase.isEnabled()) {
				perfTrsBase.startTimingf("finished truncating change log events before <%s>", latestEventInChangeLogSet);
			}

			// Prune the ChangeLog table in regarding the last event being added to the Base SET (before the rebase cycle started)
			// The only entries left in ChangeLog table will be the ones with event > lastEvent (i.e., current rebase cycle)
			_tracer.info(new StringBuilder("Truncating changelog to event: ").append(latestEventInChangeLogSet).toString());
			// Events up to and including the cutoff are now covered by the base; only later events
			// stay in the change log.
			getChangeLogService().truncateToEvent(latestEventInChangeLogSet);
			
			if (summaryLogger.isEnabled()) {
				summaryLogger.log("created base set with <%d> members, cutoff event <%s>", getTotalMembers(), latestEventInChangeLogSet);
				summaryLogger.log("TRS 2 full rebase finished");
			}
			
			if (perfTrsBase.isEnabled()) {
				perfTrsBase.startTimingf("------------------- End TRS 2 Full Rebase, base set members <%s> -------------------", getTotalMembers());
				perfTrsBase.endTiming();
			}
			
			_tracer.info(new StringBuilder(String.valueOf(getTrsController().getTrsVersion())).append(" full rebase complete").toString());
			_tracer.info(new StringBuilder("Full rebase summary [ Projects: ").append(projectsInBaseCount)
				.append(" Components: ").append(componentsInBaseCount)
				.append(" Configurations: ").append(configurationsInBaseCount)
				.append(" Resources: ").append(getTotalMembers()).append(" ]").toString());
			
			// Reset metrics after each full base rebase
			VersionedMetrics.resetMetrics();

			// On an exception this endCall is skipped, but the finally block still releases the
			// rebase.
			_tracer.endCall( _source);
		} finally {
			// Runs on both normal and failing paths, balancing initTrsRebase above.
			releaseTrsRebase();
		}
	}

	/**
	 * Number of members written to pages since the last full collection reset; performRebase adds
	 * to it without resetting.
	 */
	public long getTotalMembers() {
		return totalMembers;
	}

	@Override
	protected com.ibm.rdm.fronting.server.common.log.PerfLog.Logger logger() {
		return _logger;
	}

	@Override
	protected com.ibm.rdm.fronting.server.common.log.PerfLog.Logger getTrsBasePerfLogger() {
		return TrsLogger.logTrs20BaseLogger;
	}

	@Override
	protected void performRebase(Collection<String> listMembers, String sOriginalBaseSetUrl, String sNewCutoffEvent) {
		// performRebase can be the first entry point on an instance, so the tracer is created here
		// too.
		if(_tracer == null){
			_tracer = new Tracer(_logger, _logger);
		}

		_tracer.info("Updating the TRS base with new members...");

		// New pages are chained after sOriginalBaseSetUrl, and the returned URL is the tail of
		// that chain, or null if listMembers is empty.
		final String sNextBaseSetUrl = this.storeBaseSetMembers(listMembers, sOriginalBaseSetUrl);

		// The incremental cutoff is the new cutoff event in the ChangeLog 
		_tracer.info(new StringBuilder("First page ").append(sNextBaseSetUrl).append(" with incremental cutoff ").append(sNewCutoffEvent).toString());
		// record the 'first' page in storage together with the cutoff event
		storeFirstPage(sNextBaseSetUrl, sNewCutoffEvent);
			
		// Prune the ChangeLog table up to the new cutoff event
		// The only entries left in ChangeLog table will be the ones with event > cutoff event
		_tracer.info(new StringBuilder("Post incremental rebase truncation of changelog to event: ").append(sNewCutoffEvent).toString());
		// Same ordering as the full rebase: the first page is recorded with the new cutoff before
		// the change log is cut back to it.
		getChangeLogService().truncateToEvent(sNewCutoffEvent);
	}

	/**
	 * Called once per stored page with that page's member count, so the total only grows for pages
	 * that were written.
	 */
	private void addTotalMembers(long subTotal) {
		totalMembers += subTotal;
	}

	private void storeFirstPage(String nextPageUrl, String cutoffEvent){
		// No member list is passed and the trailing true flag is set, which builds the operation
		// for the first page rather than a member page; it points at nextPageUrl and stores the
		// cutoff event.
		Trs20RebaseOperation operationRebase = new Trs20RebaseOperation(this, null, nextPageUrl, cutoffEvent, true);
		boolean status = operationRebase.execute();
		// if there was a problem there's nothing we can do about it
		if (!status) {
			// An unchecked exception, so it leaves performFullRebase or performRebase through
			// their normal unwinding; in the full rebase, the finally block still releases the
			// rebase.
			throw new TrsRebaseException("Failed to create the 'first' trs base set page");
		}
	}

	/**
	 * Collects the base members of every active project and stores them as base pages.
	 * @return the url of the last stored base page
	 */
	private String collectAndStoreBaseMembers() {
		String _source = Tracer.getSource( this, "collectAndStoreBaseMembers");
		_tracer.call( _source);
		
		// create two perf log instances: one for general trs 2 summary timings and
		// another as detailed as possible
		PerfLog summaryLogger = PerfLog.getInstanceForLogger(TrsLogger.logTrs20SummaryBaseLogger, this, "collectBaseMembers ", false);
		summaryLogger.setShowMemoryUsage(true);
		summaryLogger.setSlowTaskThreshold(-1);
		
		PerfLog perf = PerfLog.getInstanceForLogger(trsBaseCollectMembersLogger, this, "collectBaseMembers ", false);
		perf.setShowMemoryUsage(true);
		perf.setSlowTaskThreshold(-1);
		
		// The total is cleared here, so after a full run getTotalMembers reports only the members
		// stored in this run.
		totalMembers = 0;
		
		// this collection holds the member resources (uris) of the current project
		Collection<String> members = new HashSet<String>();
		// url of the last stored base page
		String nextPageUrl = null;

		_tracer.info("Obtaining the projects list");
		
		// May return null; in that case no project is read, the method returns null, and the
		// summary log reports zero projects.
		final List<IJAFProjectArea> listProjectAreas = TrsEnvironment.instance().getProjectAreas();
		
		if (summaryLogger.isEnabled()) summaryLogger.log("about to collect base set members from <%d> projects", listProjectAreas != null ? listProjectAreas.size() : 0);
		
		if(listProjectAreas != null){
			
			int projectIndex = 1;
			_tracer.debug("Obtaining the projects number");
			// Counts the non-archived projects and, as a side effect, registers each one as active
			// with the base class before any is processed.
			final int projectTotal = this.getActiveProjects(listProjectAreas);
			
			if (perf.isEnabled()) perf.log("about to collect base set members from <%d> active projects", projectTotal);
			
			// Holds active projects, not only those collected without error.
			projectsInBaseCount = projectTotal;
			
			// Loop through all of the projects...
			for (IJAFProjectArea projectArea : listProjectAreas) {
	
				// archived projects are skipped
				if (!projectArea.isArchived()) {
		
					// Projects are processed in the list's order, and each project's pages are
					// appended to the chain left by the one before it.
					_tracer.info(new StringBuilder("Processing project ").append(projectArea.getName()).toString());
					
					if (perf.isEnabled()) {
						perf.log("about to collect project members: project <%s>, project url <%s>", projectArea.getName(), projectArea.getUrl());
						perf.startTimingf("finished collecting project members: project <%s>, project url <%s>", projectArea.getName(), projectArea.getUrl());
					}
					// Catching Throwable means any error from collection, including runtime
					// errors, goes through the failure bookkeeping below.
					try {
						members = this.collectBaseMembersByProject(projectArea.getUrl(), projectArea.getName());
						_tracer.info(new StringBuilder(String.valueOf(members.size())).append(" base members collected for ").append(projectArea.getName()).toString());
					} catch (Throwable t) {
						perf.logError(t);
						addFailedProjectInRebase(projectArea);
						_tracer.error(t.getMessage(), t);
						_tracer.traceError();
						// When the setting allows it, the failed project is recorded and left out
						// of the base, and the loop moves on; nextPageUrl keeps the tail from the
						// last stored project.
						if (Config.getInstance().continueIfErrorsDuringFullRebase()) {
							continue;
						}
						// Otherwise the same error propagates, which ends the full rebase.
						throw t;
					}
	
					if (perf.isEnabled()) {
						perf.log("about to store project members: size: <%s>, project <%s>, project url <%s>", members.size(), projectArea.getName(), projectArea.getUrl());
						perf.startTimingf("finished storing project members: project <%s>, project url <%s>", projectArea.getName(), projectArea.getUrl());
					}
					_tracer.info("Updating the TRS base with the project data");
					// Push this project's members to base pages.
					nextPageUrl = this.storeBaseSetMembers(members, nextPageUrl);
					// Marked complete only after its pages were stored without a
					// TrsRebaseException.
					addCompletedProjectInRebase(projectArea);
					if (perf.isEnabled()) perf.log("collected project members: size: <%s>, project <%s>, project url <%s>, next page url <%s>", members.size(), projectArea.getName(), projectArea.getUrl(), nextPageUrl);
					if (summaryLogger.isEnabled()) summaryLogger.log("collected <%d> members from project <%s/%s> <%s>", members.size(), projectIndex++, projectTotal, projectArea.getName());
				}
				else {
					// Archived projects were left out of the active count as well, so the two
					// tallies agree.
					_tracer.debug(new StringBuilder("Skipping archived project ").append(projectArea.getName()).toString());
					if (perf.isEnabled()) perf.startTimingf("skipping collecting base set members from archived project <%s>", projectArea.getName());
				}
			}
		} // if have project areas
		
		// members here is the set of the last project processed, not the whole base; the total
		// comes from getTotalMembers.
		if (perf.isEnabled()) {
			perf.startTimingf("finished collecting and storing project base set members: total project members size <%s>, current total base set size <%s>", members.size(), getTotalMembers());
			perf.endTiming();
		}

		_tracer.endCall( _source);
		// Tail of the page chain, used by performFullRebase as the link of the first page.
		return nextPageUrl;
	}

	/**
	 * Counts the projects where isArchived is false, e.g. five areas with two archived give 3, and
	 * registers each counted project as active.
	 */
	private int getActiveProjects(Collection<IJAFProjectArea> projectAreas) {
		int activeProjectTotal = 0;
		
		for(IJAFProjectArea project: projectAreas) {
			if (!project.isArchived()) {
				activeProjectTotal++;
				addActiveProjectInRebase(project);
			}
		}
		
		return activeProjectTotal;
	}

	/**
	 * Gathers one project's member URIs in this order: workflow type shapes, then for each
	 * component the component, its exposed configurations, their selections, extra creations and
	 * versioned resources. It also rewrites the stored selections of each configuration.
	 */
	private Collection<String> collectBaseMembersByProject(String sProjectUri, String projectName){
		String _source = Tracer.getSource( this, "collectBaseMembersByProject");
		_tracer.call( _source, sProjectUri, projectName);

		PerfLog perfForProjectMembers = PerfLog.getInstanceForLogger(trsBaseCollectMembersProjectLogger, this, "collectBaseMembersByProject ", true);
		perfForProjectMembers.setShowMemoryUsage(true);
		perfForProjectMembers.setSlowTaskThreshold(-1);

		// this collection will hold the members resources (uris) 
		Collection<String> members;
		
		// An opted-in project gets a HashSet, so a URI reached more than once is stored once;
		// other projects get an ArrayList that keeps duplicates and the order of insertion.
		if (TrsEnvironment.isProjectOptedIn(sProjectUri)) {
			members = new HashSet<String>();
		} else {
			members = new ArrayList<String>();
		}

		VersionedResourceCollector.InterimProjectData interimProjectData = null;

		// retrieve the trs environment instance (singleton) that provides
		// the required utility methods
		TrsEnvironment trsEnv = TrsEnvironment.instance();

		// start with the workflow types
		if (perfForProjectMembers.isEnabled()) {
			perfForProjectMembers.startTimingf("finished adding workflow types, project <%s>", projectName);
		}
		_tracer.info(new StringBuilder("Getting the workflow types for ").append(sProjectUri).toString(), sProjectUri);
		// Workflow shapes are added even when the project has no components, but in that case the
		// method returns null below and they are dropped.
		List<String> listWorkflowVersionedShapes = VersionedShapeHelper.getShapeUrisForWorkflowTypes(sProjectUri);
		if (listWorkflowVersionedShapes != null) {
			members.addAll(listWorkflowVersionedShapes);
		}

		// get all the components of the project area to publish
		// (as resources)
		_tracer.info(new StringBuilder("Getting the components for ").append(sProjectUri).toString());
		// Components are counted into componentsInBaseCount before any of their configurations are
		// checked.
		Collection<String> listComponents = trsEnv.getAllComponentsForProject(sProjectUri);
		if (listComponents != null && !listComponents.isEmpty())
		{
			componentsInBaseCount += listComponents.size();
			for (String sComponentUri : listComponents)
			{
				if (perfForProjectMembers.isEnabled()) {
					perfForProjectMembers.startTimingf("finished adding component uri: current stored base set size %d, project <%s>, component <%s>", getTotalMembers(), projectName, sComponentUri);
				}

				//add the component to the members list
				members.add(sComponentUri);
				
				// get all the configurations of the component to
				// publish (as resources)
				_tracer.info(new StringBuilder("Processing component ").append(sComponentUri).toString());
				// A component with no configurations still stays in members, since it was added
				// above.
				Collection<String> listConfigurations = trsEnv.getAllConfigurationsForComponent(sComponentUri);
				if (listConfigurations == null || listConfigurations.isEmpty())
				{
					// a component without configurations is reported and skipped
					_logger.errorf("[collectBaseMembersByProject] No configurations in component <%s> of project <%s>", sComponentUri, sProjectUri);
					// Only this component is skipped; the loop carries on with the next one.
					continue;
				}

				_tracer.info(new StringBuilder(String.valueOf(listConfigurations.size())).append(" configurations targeted for project ").append(projectName).toString());
								
				for (String sConfigurationUri : listConfigurations)
				{
					// Configurations not exposed for TRS 2.0 in this project add nothing, not even
					// their own URI.
					if (!trsEnv.isTrs20ExposedContext(sProjectUri, sConfigurationUri)) {
						continue;
					}
					
					_tracer.info(new StringBuilder("Processing configuration ").append(sConfigurationUri).toString());
					
					if (perfForProjectMembers.isEnabled()) {
						perfForProjectMembers.startTimingf("finished adding configuration uri: current stored base set size <%d>, project \"%s\", component <%s>, configuration uri <%s>", getTotalMembers(), projectName, sComponentUri, sConfigurationUri);
					}
					
					// The configuration URI is added even if it has no selections URI and so
					// yields no resources.
					members.add(sConfigurationUri);
					
					//get the selections URI for the current configuration and add it to the list of members
					String sSelectionsUri = trsEnv.configurationToSelectionsUri(sConfigurationUri);
					// Without a selections URI there is nowhere to keep the configuration's
					// members, so its resources are not collected.
					if (sSelectionsUri != null) {
						
						// Counts only configurations that have a selections URI, so this can be
						// lower than the number of exposed configurations.
						configurationsInBaseCount++;
						
						// add it to the members
						members.add(sSelectionsUri);

						if (perfForProjectMembers.isEnabled()) {
							perfForProjectMembers.startTimingf("finished adding configuration selection uri: new project members size %d, current stored base set size %d, project <%s>, selection uri <%s>", members.size(), getTotalMembers(), projectName, sSelectionsUri);
						}
						
						// Both lists are filled by the collector call below: the first with the
						// configuration's members, the second with extra created resources.
						ArrayList<String> listConfigMembers = new ArrayList<String>();
						
						ArrayList<String> listExtraCreations = new ArrayList<String>();

						if (perfForProjectMembers.isEnabled()) {
							perfForProjectMembers.startTimingf("finished populating configuration selection: project \"%s\", component <%s>, configuration <%s>, configuration selection <%s>", projectName, sComponentUri, sConfigurationUri, sSelectionsUri);
						}
						
						// prepare the project data once, if it is configured to be preserved
						if ((interimProjectData == null) 
						&&  (Config.getInstance().getRDMTRS20RebasePreserveInterimProjectData())){
							// Prepared at most once per project, on the first configuration that
							// reaches here, and only when the setting asks for it; otherwise null
							// is passed to the collector.
							_tracer.info("Preparing project data");
							interimProjectData = VersionedResourceCollector.prepareInterimProjectData(sProjectUri);
							_tracer.info(new StringBuilder("Project data size: ").append(interimProjectData.size()).toString());
						}
						_tracer.info(new StringBuilder("Collecting base members for ").append(sConfigurationUri).toString());
						// collect the versioned resources for this
						// configuration:
						VersionedResourceCollector.collectVersionedResourcesInConfiguration(_logger, listConfigMembers, listExtraCreations, null, sProjectUri, interimProjectData, sConfigurationUri);
						// reset the selections of the current configuration
						if (perfForProjectMembers.isEnabled()) {
							perfForProjectMembers.startTimingf("finished resetting configuration selection storage for project configuration members: configuration: <%s>, project \"%s\"", sConfigurationUri, projectName);
						}
						
						_tracer.info(new StringBuilder("Resetting selections for ").append(sConfigurationUri).toString());
						
						// Replaces the selections content stored for this configuration with
						// exactly the members just collected, so it must run after the collector
						// call.
						TrsService.instance().cmSelectionsService().resetSelectionsContent(sProjectUri, sSelectionsUri, listConfigMembers);
						
						if (perfForProjectMembers.isEnabled()) {
							perfForProjectMembers.startTimingf("finished adding configuration members: configuration: <%s>, project \"%s\"", sConfigurationUri, projectName);
						}
						
						_tracer.info("Updating base members with the configuration data");
						// Extra creations are added before the configuration members; with an
						// ArrayList this order carries over to the stored pages.
						members.addAll(listExtraCreations);
						members.addAll(listConfigMembers);
					}
				}
			}
		}
		else {
			// A project without components yields null instead of a collection.
			_logger.errorf("[collectBaseMembersByProject] No components in project <%s>", sProjectUri);
			return null;
		}
		
		if (perfForProjectMembers.isEnabled()) {
			perfForProjectMembers.log("added project members, project members size <%s>, current stored base set size <%s>, project <%s>", members.size(), getTotalMembers(), projectName);
			perfForProjectMembers.endTiming();
		}

		_tracer.endCall( _source);
		
		// The collection is owned by the caller after return and is passed straight on to
		// storeBaseSetMembers.
		return members;
	}

	/**
	 * Splits members into pages of at most the configured size, stores each page linked to the one
	 * before it, and returns the URL of the last page written, or null when members is empty.
	 */
	private String storeBaseSetMembers(Collection<String> members, String previousLastBasePageUrl){
		PerfLog perf = PerfLog.getInstanceForLogger(TrsLogger.logTrs20BasePagePrepLogger, this, "storeBaseSetMembers ", true, true, 1000);
	
		// totalPages just below uses this as divisor, e.g. 2500 members with a maximum of 1000
		// gives ceil(2.5) = 3 pages; it only feeds the log lines.
		int baseMembersPerPageMax = TrsHelper.getBaseMembersPerPageMax();

		// calculate the pages for storing base members
		int totalPages = (int)Math.ceil((double)members.size() / (double)baseMembersPerPageMax);
		
		// memberPageCount counts members in the page being filled, memberTotalCount counts members
		// seen across all pages.
		int pageCount = 0;
		int memberPageCount = 0;
		int memberTotalCount = 0;
		String lastBasePageUrl = null;
		// Replaced by a fresh list at the start of each page, so a page list handed to an
		// operation is not changed afterwards.
		List<String> currentPageMembers = new ArrayList<String>();
		if (perf.isEnabled()) {
			perf.startTiming();
			perf.log("about to store base set pages: page members size <%s>, current stored base set size <%s>, pages <%s>, previous base url <%s>", members.size(), getTotalMembers(), totalPages, previousLastBasePageUrl);
		}
		// Members are taken in the collection's iteration order, so a HashSet gives no fixed page
		// layout.
		for (String member : members) {
			// The first page links to previousLastBasePageUrl; each later page links to the page
			// stored just before it.
			String lastBaseUrl = lastBasePageUrl == null ? previousLastBasePageUrl : lastBasePageUrl;
			// memberPageCount is zero at the start and again right after each page is stored.
			if (memberPageCount == 0) {
				// start a new page
				currentPageMembers = new ArrayList<String>();
			}
			// With 2500 members and a maximum of 1000, pages are stored after members 1000 and
			// 2000 when the page is full, and after member 2500 because it is the last.
			currentPageMembers.add(member);
			memberPageCount++;
			memberTotalCount++;

			// store the page once it is full or the last member was added
			if ((memberPageCount < baseMembersPerPageMax) 
			&&  (memberTotalCount != members.size())){
				// Neither condition holds yet, so the member waits in the current page.
				continue;
			}
			// pageCount is 1-based and is used in the log and in the failure message.
			pageCount++;
			
			if (perf.isEnabled()) perf.startTimingf("finished storing a new base set page: page index <%d>, previous page url <%s>", pageCount, lastBaseUrl);
			
			// No cutoff is given, so this operation writes a member page and not the first page
			// record.
			Trs20RebaseOperation operationRebase = new Trs20RebaseOperation(this, currentPageMembers, lastBaseUrl, null);
			boolean status = operationRebase.execute();

			// if there was a problem there's nothing we can do about it
			if (!status) {
				
				if (perf.isEnabled())
					perf.log("Error storing the base set page <%s>, base url <%s>", pageCount, lastBasePageUrl);

				// Pages stored before this one stay in place, and the total has already counted
				// them.
				throw new TrsRebaseException(new StringBuilder("Failed to store page <").append(pageCount).append(">").toString());
			}
			
			// The new page becomes the link for the next page and, after the last page, the value
			// returned.
			lastBasePageUrl = operationRebase.getBasePageUrl();
			// Adds the real page size, e.g. 1000, 1000 and then 500 in the example above.
			this.addTotalMembers(memberPageCount);
			memberPageCount = 0;
		}
		
		if (perf.isEnabled()) {
			perf.log("finished storing members: members size <%s>, current stored base set size <%s>, total pages <%s>, base url <%s>", members.size(), getTotalMembers(), totalPages, lastBasePageUrl);
			perf.endTiming();
		}
		// Null when members was empty, since no page was written.
		return lastBasePageUrl;
	}

}
