/*
 * Answers configuration-selection queries for the OSLC SCM layer. It lists non-archived project
 * areas, searches streams or snapshots by name within a process area, and lists a stream's
 * snapshots, a component's baselines and a process area's components matched by name. Each search
 * builds a criteria object and runs it on the SCM query service. It then fetches the full items
 * for the returned handles through the repository item service and copies the name, plus a URI or
 * item ID, into DTOs. Name searches return empty results when the query fails on an unsupported
 * backslash escape, and unusable stream URIs or component IDs become IllegalArgumentException.
 */
package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.util.Factories;
import com.ibm.team.rtc.service.oslc.util.ResourceUtils;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;
import com.ibm.team.scm.oslc.common.internal.IScmConfigSelectionService;
import com.ibm.team.scm.oslc.common.internal.ItemKind;
import com.ibm.team.scm.oslc.common.internal.dto.OslcProcessAreaDTO;
import com.ibm.team.scm.oslc.common.internal.dto.OslcScmComponentDTO;
import com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO;
import com.ibm.team.scm.oslc.common.internal.dto.ScmOslcDtoFactory;
import com.ibm.team.scm.service.internal.oslc.utils.ScmUtils;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.regex.Pattern;

public final class ScmConfigSelectionService extends AbstractService implements IScmConfigSelectionService {

    // Matches search values with a backslash that does not escape '%' or '_'
    private static final Pattern BAD_SEARCH_ESCAPE_SEQUENCE = Pattern.compile(".*\\\\([^%_]|\\z).*"); //$NON-NLS-1$

    @Override
    public OslcProcessAreaDTO[] getProjectAreas() throws TeamRepositoryException {
        // Lists non-archived project areas in ascending name order as DTOs that hold each area's
        // name and item ID.
        final BaseProjectAreaQueryModel.ProjectAreaQueryModel queryModel = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;

        final IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);

        query.filter(queryModel.archived()._isFalse());
        // Without distinct, one project area could appear in more than one row.
        query.distinct();
        query.orderByAsc(queryModel.name());

        // Columns are numbered in select order, so getString(0) below reads the name and
        // getString(1) reads the item ID.
        query.select(queryModel.name());
        query.select(queryModel.itemId());

        final IDataQueryPage currentDataPage = getRepositoryQueryService().queryData(query, IQueryService.EMPTY_PARAMETERS, 512);

        final int resultCount = currentDataPage.getResultSize();

        // The array is sized from the page's result size, so each index of the loop below fills
        // one slot.
        final OslcProcessAreaDTO[] results = new OslcProcessAreaDTO[resultCount];

        for (int currentIndex = 0; currentIndex < resultCount; currentIndex++) {
            final IDataRow currentRow = currentDataPage.getRow(currentIndex);

            OslcProcessAreaDTO processArea = ScmOslcDtoFactory.eINSTANCE.createOslcProcessAreaDTO();

            processArea.setName(currentRow.getString(0));
            processArea.setItemID(currentRow.getString(1));

            results[currentIndex] = processArea;
        }

        return results;
    }

    @Override
    public OslcScmConfigurationDTO[] getSearch(final ParmsSearch params) throws TeamRepositoryException {
        // Only Stream and Snapshot are searchable; any other kind throws IllegalArgumentException
        // before a query runs.
        final ItemKind kind = ItemKind.fromEValue(params.itemKind);

        final Collection<OslcScmConfigurationDTO> results;

        switch (kind) {
        case Stream:
            results = searchStreams(params);
            break;

        case Snapshot:
            results = searchSnapshots(params);
            break;

        default:
            throw new IllegalArgumentException("Only searching for streams or snapshots is allowed");
        }

        // Both helpers return collections, so they are copied into the array the interface
        // returns; a search with no hits yields a zero-length array.
        return results.toArray(new OslcScmConfigurationDTO[results.size()]);
    }

    @Override
    public OslcScmConfigurationDTO[] getSnapshots(final ParmsSnapshotSearch params) throws TeamRepositoryException {
        // Lists snapshots owned by the stream that the URI names; an OslcException from turning
        // the URI into a handle is rethrown as IllegalArgumentException quoting the URI, while a
        // string URI.create cannot parse throws IllegalArgumentException itself.
        try {
            final IWorkspaceHandle stream = (IWorkspaceHandle) ScmUtils.getItemHandle(URI.create(params.stream),
                    IWorkspace.ITEM_TYPE);

            final IBaselineSetSearchCriteria criteria = IBaselineSetSearchCriteria.FACTORY.newInstance();
            // Only the owning workspace is set, so snapshots are filtered by that stream alone,
            // with no name filter.
            criteria.setOwnerWorkspaceOptional(stream);

            final ItemQueryResult result = getScmQueryService().findBaselineSets(criteria, 512, null);

            // The query returns handles only, and fetching the full items supplies the names
            // needed for the DTOs.
            final Collection<IBaselineSet> snapshots = ScmUtils.fetchItems(IBaselineSet.class, result.getItemHandles(),
                    getRepositoryItemService());

            final Collection<OslcScmConfigurationDTO> results = Factories.arrayList(snapshots.size());
            for (final IBaselineSet s : snapshots) {
                // Each DTO carries a configuration URI built from the public repository URL and
                // the Snapshot kind, so it can serve as a link to that snapshot.
                final URI uri = ScmUtils.createResourceUri(getPublicRepositoryURL(), ConfigResourceType.Configuration,
                        RtcResourceKind.Snapshot, s);

                final OslcScmConfigurationDTO config = ScmOslcDtoFactory.eINSTANCE.createOslcScmConfigurationDTO();
                config.setName(s.getName());
                config.setUri(uri.toString());
                config.setItemKind(ItemKind.Snapshot.getEValue());

                results.add(config);
            }

            return results.toArray(new OslcScmConfigurationDTO[results.size()]);
        } catch (OslcException e) {
            throw new IllegalArgumentException(String.format("Invalid stream URI \"%s\"", params.stream));
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.scm.oslc.common.internal.IScmConfigSelectionService#getBaselines(com.ibm.team.scm.oslc.common.internal.IScmConfigSelectionService.ParmsBaselineComponentSearch)
     */
    @Override
    public OslcScmConfigurationDTO[] getBaselines(final ParmsBaselineComponentSearch params)
            throws TeamRepositoryException {
        // Lists the baselines of one component given by its ID; an OslcException from turning the
        // ID into a handle is rethrown as IllegalArgumentException naming the ID.
        try {
            final IBaselineSearchCriteria criteria = IBaselineSearchCriteria.FACTORY.newInstance();

            final IComponentHandle component = (IComponentHandle) ResourceUtils.getHandle(IComponent.ITEM_TYPE,
                    params.component);
            // Marking the component as required limits the results to baselines of that component.
            criteria.setComponentRequired(component);

            final ItemQueryResult result = getScmQueryService().findBaselines(criteria, 512, null);

            final Collection<IBaseline> baselines = ScmUtils.fetchItems(IBaseline.class, result.getItemHandles(),
                    getRepositoryItemService());

            final Collection<OslcScmConfigurationDTO> results = Factories.arrayList(baselines.size());
            for (final IBaseline b : baselines) {
                final URI uri = ScmUtils.createResourceUri(getPublicRepositoryURL(), ConfigResourceType.Configuration,
                        RtcResourceKind.Baseline, b);

                final OslcScmConfigurationDTO config = ScmOslcDtoFactory.eINSTANCE.createOslcScmConfigurationDTO();
                config.setName(b.getName());
                config.setUri(uri.toString());
                config.setItemKind(ItemKind.Baseline.getEValue());

                results.add(config);
            }

            return results.toArray(new OslcScmConfigurationDTO[results.size()]);
        } catch (OslcException e) {
            throw new IllegalArgumentException(String.format("Invalid component ID \"%s\"", params.component));
        }
    }

    @Override
    public OslcScmComponentDTO[] getScmComponents(final ParmsComponentSearch params) throws TeamRepositoryException {
        // The process area string is parsed by UUID.valueOf into a project-area handle with a null
        // state, outside any try, so a parse failure propagates unchanged.
        final IProcessAreaHandle processArea = (IProcessAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
                UUID.valueOf(params.processArea), null);
        final IComponentSearchCriteria criteria = IComponentSearchCriteria.FACTORY.newInstance();
        criteria.getFilterByOwnerOptional().add(processArea);
        // The value is prefixed with the % wildcard, so a search for core becomes %core; the value
        // is otherwise passed unescaped, so any backslash in it reaches the query as typed.
        criteria.setPartialNameIgnoreCase(new StringBuilder("%").append(params.searchValue).toString());

        final ItemQueryResult result;
        try {
            result = getScmQueryService().findComponents(criteria, 512, null);
        } catch (final TeamRepositoryException e) {
            // When the query fails and the value holds a backslash not followed by % or _, such as
            // a\b, the search answers with no components; any other failure, including one for
            // a\%, is rethrown.
            if (BAD_SEARCH_ESCAPE_SEQUENCE.matcher(params.searchValue).matches()) {
                return new OslcScmComponentDTO[0];
            } else {
                throw e;
            }
        }
        final Collection<IComponent> components = ScmUtils.fetchItems(IComponent.class, result.getItemHandles(),
                getRepositoryItemService());

        final Collection<OslcScmComponentDTO> results = Factories.arrayList(components.size());
        for (final IComponent c : components) {
            final OslcScmComponentDTO config = ScmOslcDtoFactory.eINSTANCE.createOslcScmComponentDTO();
            config.setName(c.getName());
            // Components are identified by UUID string, not by a resource URI as the configuration
            // DTOs are.
            config.setItemID(c.getItemId().getUuidValue());

            results.add(config);
        }

        return results.toArray(new OslcScmComponentDTO[results.size()]);
    }

    /**
     * Works like the component search but over workspaces: setKind(1) and the owning process area
     * filter the criteria, each hit becomes a Stream configuration URI, and an escape-related
     * query failure returns an empty set.
     */
    private Collection<OslcScmConfigurationDTO> searchStreams(final ParmsSearch params) throws TeamRepositoryException {
        final IProcessAreaHandle processArea = (IProcessAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
                UUID.valueOf(params.processArea), null);

        final IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance();
        criteria.setKind(1);
        criteria.getFilterByOwnerOptional().add(processArea);
        criteria.setPartialNameIgnoreCase(new StringBuilder("%").append(params.searchValue).toString());

        final ItemQueryResult result;
        try {
            result = getScmQueryService().findWorkspaces(criteria, 512, null);
        } catch (final TeamRepositoryException e) {
            if (BAD_SEARCH_ESCAPE_SEQUENCE.matcher(params.searchValue).matches()) {
                // The empty set is immutable, which is enough because getSearch only copies it
                // into an array.
                return Collections.emptySet();
            } else {
                throw e;
            }
        }

        final Collection<IWorkspace> streams = ScmUtils.fetchItems(IWorkspace.class, result.getItemHandles(),
                getRepositoryItemService());

        final Collection<OslcScmConfigurationDTO> results = Factories.arrayList(streams.size());
        for (final IWorkspace s : streams) {
            final URI uri = ScmUtils.createResourceUri(getPublicRepositoryURL(), ConfigResourceType.Configuration,
                    RtcResourceKind.Stream, s);

            final OslcScmConfigurationDTO config = ScmOslcDtoFactory.eINSTANCE.createOslcScmConfigurationDTO();
            config.setName(s.getName());
            config.setUri(uri.toString());
            config.setItemKind(ItemKind.Stream.getEValue());

            results.add(config);
        }

        return results;
    }

    private Collection<OslcScmConfigurationDTO> searchSnapshots(final ParmsSearch params)
            throws TeamRepositoryException {
        // Filters baseline sets by process area and case-insensitive name, whereas getSnapshots
        // filters by owning stream; failures are handled the same way as in searchStreams.
        final IProcessAreaHandle processArea = (IProcessAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
                UUID.valueOf(params.processArea), null);

        final IBaselineSetSearchCriteria criteria = IBaselineSetSearchCriteria.FACTORY.newInstance();
        criteria.setProcessArea(processArea);
        criteria.setPartialNameIgnoreCase(new StringBuilder("%").append(params.searchValue).toString());

        final ItemQueryResult result;
        try {
            result = getScmQueryService().findBaselineSets(criteria, 512, null);
        } catch (final TeamRepositoryException e) {
            if (BAD_SEARCH_ESCAPE_SEQUENCE.matcher(params.searchValue).matches()) {
                return Collections.emptySet();
            } else {
                throw e;
            }
        }

        final Collection<IBaselineSet> snapshots = ScmUtils.fetchItems(IBaselineSet.class, result.getItemHandles(),
                getRepositoryItemService());

        final Collection<OslcScmConfigurationDTO> results = Factories.arrayList(snapshots.size());
        for (final IBaselineSet s : snapshots) {
            final URI uri = ScmUtils.createResourceUri(getPublicRepositoryURL(), ConfigResourceType.Configuration,
                    RtcResourceKind.Snapshot, s);

            final OslcScmConfigurationDTO config = ScmOslcDtoFactory.eINSTANCE.createOslcScmConfigurationDTO();
            config.setName(s.getName());
            config.setUri(uri.toString());
            config.setItemKind(ItemKind.Snapshot.getEValue());

            results.add(config);
        }

        return results;
    }

    /**
     * This getter and the two below look their service up through getService on every call and
     * keep no reference to it.
     */
    private IQueryService getRepositoryQueryService() {
        return (IQueryService) getService(IQueryService.class);
    }

    private IRepositoryItemService getRepositoryItemService() {
        return (IRepositoryItemService) getService(IRepositoryItemService.class);
    }

    private IScmQueryService getScmQueryService() {
        return (IScmQueryService) getService(IScmQueryService.class);
    }

}
