/*
 * Logs into the repository and dumps process areas, stream component histories and baselines as
 * newline-delimited JSON into processAreas.json, streams.json and baselines.json in the working
 * directory. run opens the three writers and hands them on. fetchProjectAreas writes the project
 * and team areas and returns them as an owner list. fetchStreamsAndBaselines searches for streams
 * owned by those areas and loads them in pages, keeping components in a map shared by all streams.
 * dump writes one record per stream component; each baseline it meets is queued once, by UUID, in
 * BaselinePagerAndWriter, which fetches and writes baselines in batches until the final flush.
 */
package com.ibm.team.filesystem.cli.tools;

import com.ibm.team.filesystem.cli.client.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.util.ConnectionInfo;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IOptionSource;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.PositionalOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.WorkspaceManager;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.HistoricBasis;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subcommand that takes the repository location options plus one optional positional project area
 * name.
 */
public class DumpStreamsAndComponentsCmd extends AbstractSubcommand implements IOptionSource {

    /**
     * Positional project area name; when it is not given, run passes null on and every project
     * area is dumped.
     */
    private final static PositionalOptionDefinition OPT_PROJECT_AREA = new PositionalOptionDefinition("pa", 0, 1);
    /**
     * Shared batch size: the number of stream handles fetched per page and the number of queued
     * baselines that triggers a baseline fetch.
     */
    private final static int MY_FETCH_PAGE_SIZE = 500;
    
    /**
     * Logs in, opens the three output files, writes process areas first because their list of
     * owners drives the stream search, then writes streams and baselines.
     */
    public void run() throws FileSystemException {
        ICommandLine subargs = config.getSubcommandCommandLine(); 
        final String projectAreaName = subargs.getOption(OPT_PROJECT_AREA, null);
        final ConnectionInfo connection = config.getConnectionInfo();
        final ITeamRepository repo = RepoUtil.login(config, connection);
        final BufferedWriter processAreas;
        final BufferedWriter streams;
        final BufferedWriter baselines;
        try {
            // Each file is created in the current working directory, and an existing file of the
            // same name is overwritten.
            processAreas = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("processAreas.json")));
            streams = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("streams.json")));
            baselines = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("baselines.json")));
        } catch (FileNotFoundException e) {
            throw new FileSystemException(e);
        }
        
        try {
            final List<IProcessAreaHandle> owners;
            try {
                owners = fetchProjectAreas(processAreas, projectAreaName, repo);   
            } catch (RuntimeException e) {
                System.out.println(e.getMessage());
                return;
            }
            fetchStreamsAndBaselines(streams, baselines, owners, repo);
        } catch (Exception e) {
            throw new FileSystemException(e);
        } finally {
            try {
                processAreas.close();
            } catch (IOException e) {
                throw new FileSystemException(e);
            }
            try {
                streams.close();
            } catch (IOException e) {
                throw new FileSystemException(e);
            }
            try {
                baselines.close();
            } catch (IOException e) {
                throw new FileSystemException(e);
            }
        }
    }

    /**
     * Loads every project area with all properties, narrows them to one when a name is given,
     * writes one JSON line per project area followed by one per team area, and returns the project
     * area and then its team areas as the owners for the stream search.
     */
    private List<IProcessAreaHandle> fetchProjectAreas(BufferedWriter processAreas, final String rootProcessAreaName, final ITeamRepository repo) throws TeamRepositoryException, IOException {
        
        System.out.println("Fetch project areas");
        final IProcessItemService process = (IProcessItemService) repo.getClientLibrary(IProcessItemService.class);
        List<IProjectArea> allProjectAreas = process.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);

        // The name must match exactly, and the first project area that matches is used.
        if (rootProcessAreaName != null) {
            IProjectArea foundRoot = null;
            for (IProjectArea pa : allProjectAreas) {
                if (rootProcessAreaName.equals(pa.getName())) {
                    foundRoot = pa;
                    break;
                }
            }
            
            // With no match, the known names are printed to help the user, and the
            // RuntimeException is caught in run rather than wrapped.
            if (foundRoot == null) {
                System.out.println("Known project areas:");
                for (IProcessArea pa : allProjectAreas) {
                    System.out.println("  " + pa.getName());
                }
                throw new RuntimeException ("Unable to find project area named "+rootProcessAreaName);
            }
            allProjectAreas = Collections.singletonList(foundRoot);
            System.out.println("Found project area " + rootProcessAreaName);
        }
        
        System.out.println("Recording project areas");
        final List<IProcessAreaHandle> owners = new ArrayList<IProcessAreaHandle>();
        for (IProjectArea pa : allProjectAreas) {
            // The project area only holds team area handles, so they are resolved to full items
            // before their names are read.
            List<ITeamArea> teamAreas = repo.itemManager().fetchCompleteItems(pa.getTeamAreas(), 0, null);
            
            final JSONObject paJSON = new JSONObject();
            paJSON.put("paName", pa.getName());
            paJSON.put("paUuid", pa.getItemId().getUuidValue());
            paJSON.serialize(processAreas);
            processAreas.write("\n");
            owners.add(pa);
            
            final ITeamAreaHierarchy hier = pa.getTeamAreaHierarchy();
            for (ITeamArea ta : teamAreas) {
                owners.add(ta);
                final JSONObject taJSON = new JSONObject();
                taJSON.put("taName", ta.getName());
                taJSON.put("taUuid", ta.getItemId().getUuidValue());
                // Top-level team areas have no parent in the hierarchy, so their line has no
                // taParent key.
                if (hier.getParent(ta) != null) {
                    taJSON.put("taParent", hier.getParent(ta).getItemId().getUuidValue());                    
                }
                taJSON.put("paUuid", pa.getItemId().getUuidValue());
                taJSON.serialize(processAreas);
                processAreas.write("\n");
            }
        }
        // Closed here so the process area output is flushed before the long stream dump begins.
        processAreas.close();
        

        return owners;
    }
    
    /**
     * Finds the streams, loads them MY_FETCH_PAGE_SIZE at a time, records each stream's components
     * and history through dump, and at the end flushes any baselines still queued.
     */
    private void fetchStreamsAndBaselines(final BufferedWriter streams, final BufferedWriter baselines, List<IProcessAreaHandle> owners, final ITeamRepository repo) throws TeamRepositoryException, IOException {        
        IWorkspaceSearchCriteria search = IWorkspaceSearchCriteria.FACTORY.newInstance();
        // search for streams
        search.setKind(1);
        // When an owner list is given, only streams owned by one of those process areas are
        // returned.
        if (owners != null) {
            search.getFilterByOwnerOptional().addAll(owners);
        }
       
        // Both collections live across all streams: comps lets each component be fetched once, and
        // baselineUuids lets each baseline be written to baselines.json once.
        Map<UUID, IComponent> comps = new HashMap<UUID, IComponent>();
        Set<UUID> baselineUuids = new HashSet<UUID>();
        
        System.out.println("Fetching stream list");
        final IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(repo);
        // Integer.MAX_VALUE as the result limit returns every matching handle at once; only the
        // fetch of full items is paged.
        final List<IWorkspaceHandle> workspaces = manager.findWorkspaces(search, Integer.MAX_VALUE, null);            
        System.out.println(workspaces.size() + " streams to query");

        final IScmService scmService = ((WorkspaceManager) manager).getServerConfigurationService();
        int cur = 0;
        int written = 0;
        final BaselinePagerAndWriter blPagerAndWriter = new BaselinePagerAndWriter(repo, baselines);
        // Pages are cut from the handle list by index; for 1200 streams the pages are 0–499,
        // 500–999 and 1000–1199.
        while (cur < workspaces.size()) {
            final ArrayList<IWorkspaceHandle> currentPage = new ArrayList<IWorkspaceHandle>(MY_FETCH_PAGE_SIZE);
            int endOfPage = cur + MY_FETCH_PAGE_SIZE;
            while (cur < endOfPage && cur < workspaces.size()) {
                currentPage.add(workspaces.get(cur++));
            }
            
            final List<IWorkspace> fullWorkspaces = repo.itemManager().fetchCompleteItems(currentPage, 0, null);
            for (IWorkspace ws : fullWorkspaces) {
                // Null entries in the fetch result are skipped, and the written counter does not
                // count them.
                if (ws == null) {
                    continue;
                }
                // The component entries are loaded first so that updateComponentList can put every
                // component into comps before dump looks up their names.
                final Collection<ComponentEntry> entries = ((WorkspaceManager) manager).getComponentEntries(ws, null);                
                updateComponentList(repo, entries, comps);
                System.out.println("Dumping stream " + ws.getName() + " [" + (written++) + "/" + workspaces.size() + "]");
                final IWorkspaceConnection conn = manager.getWorkspaceConnection(ws, null);
                dump(streams, blPagerAndWriter, repo, scmService, ws, conn, entries, baselineUuids, comps);
                ((WorkspaceManager) manager).clearCaches();
            }
        }
        
        // finish any pending fetches
        blPagerAndWriter.doFetch();
    }

    /**
     * Collects the handles of components not yet in comps, fetches them in one call and adds every
     * non-null result under its item id.
     */
    private void updateComponentList(ITeamRepository repo, Collection<ComponentEntry> entries, Map<UUID, IComponent> comps) throws TeamRepositoryException {
        List <IComponentHandle> toFetch = new ArrayList<IComponentHandle>(entries.size());
        for (ComponentEntry ce : entries) {
            IComponentHandle comp = ce.getComponent();
            if (comps.containsKey(comp.getItemId())) {
                continue;
            }
            toFetch.add(comp);
        }
        List<IComponent> fetched = repo.itemManager().fetchCompleteItems(toFetch, 0, null);
        for (IComponent f : fetched) {
            if (f == null) {
                continue;
            }
           comps.put(f.getItemId(), f);
        }
    }
    
    /**
     * For each component entry of the stream, reads the whole component history in chunks, writes
     * one compHistory line for that stream component and queues each baseline not seen before.
     */
    private void dump(final Writer stream, final BaselinePagerAndWriter blPagerAndWriter, final ITeamRepository repo, final IScmService scmService, IWorkspace ws, 
                      IWorkspaceConnection conn, Collection<ComponentEntry> entries, Set<UUID> baselineUuids, Map<UUID, IComponent> comps) throws TeamRepositoryException, IOException {
        
        int ct = 0;
        for (ComponentEntry ce : entries) {
            // The component must already be in comps, filled by updateComponentList for these same
            // entries.
            IComponent comp = comps.get(ce.getComponent().getItemId());
            System.out.println("  Dumping " + ws.getName() + " / " + comp.getName() + " [" + (ct++) + "/" + entries.size() + "]");
            final JSONArray compBaselines = new JSONArray();
            int componentOffset = 0;
            // The expected history length comes from the workspace connection and sets when paging
            // stops.
            long totalBasis = conn.getComponentInfo(ce.getComponent()).numBasisInHistory();
            while (compBaselines.size() < totalBasis) {
                // Each call asks for whatever remains from the current offset; for a total of 250
                // where the first call returns 100, the offset becomes 100 and the next call asks
                // for 150.
                HistoricBasis[] historicBasis = scmService.getComponentHistory(ws, ce.getComponent(), componentOffset, totalBasis - componentOffset, null, null);
                if (historicBasis.length == 0) {
                    break; // protect ourselves from an infinite loop
                }
                componentOffset += historicBasis.length;
                for (HistoricBasis hb : historicBasis) {
                    final JSONObject hbJSON = new JSONObject();
                    hbJSON.put("deliveredBy", hb.getDeliveredBy().getItemId().getUuidValue());
                    // An entry with no basis is still recorded, only without a basis key.
                    if (hb.getBasis() == null) {
                        System.out.println("null basis");
                    } else {
                        hbJSON.put("basis", hb.getBasis().getItemId().getUuidValue());
                        // Only the first sighting of a baseline in any stream queues it, so
                        // baselines.json holds one line per baseline.
                        if (!baselineUuids.contains(hb.getBasis().getItemId())) {
                            blPagerAndWriter.record(hb.getBasis());
                            baselineUuids.add(hb.getBasis().getItemId());
                        }
                    }
                    // The delivery date is written as a GMT string.
                    hbJSON.put("deliveredDate", hb.getDeliveryDate().toGMTString());
                    hbJSON.put("isReplace", hb.isReplace());
                    compBaselines.add(hbJSON);
                }
                System.out.println("    Recorded " + componentOffset + "/" + totalBasis + " baselines");
            }
    
            // One line per stream and component, holding the stream's owner and the whole history
            // array gathered above.
            final JSONObject wsJSON = new JSONObject();
            wsJSON.put("type", "compHistory");
            wsJSON.put("workspaceName", ws.getName());                           
            wsJSON.put("workspaceUuid", ws.getItemId().getUuidValue());
            wsJSON.put("ownerUuid", ws.getOwner().getItemId().getUuidValue());
            wsJSON.put("componentUuid", ce.getComponent().getItemId().getUuidValue());
            wsJSON.put("componentName", comp.getName());
            wsJSON.put("baselines", compBaselines);
            wsJSON.serialize(stream);
            stream.write("\n");
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IOptionSource#getOptions()
     */
    public Options getOptions() throws ConflictingOptionException {
        Options options = new Options(false, true);
        // Adds the repository location options that run reads through config.getConnectionInfo.
        SubcommandUtil.addRepoLocationToOptions(options);
        options.addOption(OPT_PROJECT_AREA, "Optional project area name. If specified, only streams in that project area will be queried.");
        return options;
    }
 
    /**
     * Queues baseline handles and writes them to the baseline writer in batches; callers must call
     * doFetch once at the end, or a partly filled batch is never written.
     */
    public static class BaselinePagerAndWriter {
        private final ITeamRepository repo;
        private final Writer stream;
        private List<IBaselineHandle> toFetch;
        
        public BaselinePagerAndWriter(ITeamRepository repo, Writer stream) {
            this.repo = repo;
            this.stream = stream;
            this.toFetch = new ArrayList<IBaselineHandle>(MY_FETCH_PAGE_SIZE + 100);
        }
        
        public void record(IBaselineHandle toWrite) throws IOException, TeamRepositoryException {
            toFetch.add(toWrite);
            // The 500th queued handle triggers a fetch, so a batch never grows past
            // MY_FETCH_PAGE_SIZE.
            if (toFetch.size() >= MY_FETCH_PAGE_SIZE) {
                doFetch();
            }
        }
        
        public void doFetch() throws IOException, TeamRepositoryException {
            final List<IBaseline> fullBaselines = repo.itemManager().fetchCompleteItems(toFetch, 0, null);
            for (IBaseline bl : fullBaselines) {
                if (bl == null) {
                    continue;
                }
                 
                final JSONObject blJSON = new JSONObject();
                blJSON.put("blNumber", bl.getId());
                blJSON.put("blName", bl.getName());
                blJSON.put("blUuid", bl.getItemId().getUuidValue());
                blJSON.put("componentUuid", bl.getComponent().getItemId().getUuidValue());
                // The history and graph node are read through a cast to the internal Baseline
                // class, since IBaseline does not expose them.
                blJSON.put("historyUuid", ((Baseline)bl).getHistory().getItemId().getUuidValue());
                blJSON.put("graphNode", ((Baseline)bl).getHistoryGraphNode());
                blJSON.serialize(stream);
                stream.write("\n");
            }
            // A new list replaces the batch just written, so the next record starts a fresh batch.
            toFetch = new ArrayList<IBaselineHandle>(MY_FETCH_PAGE_SIZE + 100);
            // The printed count includes any null entries that were skipped.
            System.out.println("    Wrote " + fullBaselines.size() + " baselines");
        }
    }
}
