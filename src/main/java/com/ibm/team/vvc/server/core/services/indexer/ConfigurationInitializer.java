/*
 * Builds a configuration's mappings from scratch: it queries every concept in the configuration
 * space and keeps, for each, the mapping that CFunctionService reports at the configuration's
 * point. It has no dependencies to wait for and ignores the previous-updaters queue. The checksum
 * is computed from the mapping objects themselves. The static init method restarts initialization
 * for each configuration left in the persisted unfinished list, handing each one to
 * ConfigurationManager.run.
 */
package com.ibm.team.vvc.server.core.services.indexer;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.core.cfunction.CFunctionService;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.internal.BinaryResourceService;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationSpaceService;
import com.ibm.team.vvc.server.core.services.internal.MappingService;
import com.ibm.team.vvc.server.core.util.Queries;
import com.ibm.team.vvc.server.core.util.Util;
import com.ibm.team.vvc.shared.core.models.ConfigurationSpace;
import com.ibm.team.vvc.shared.core.models.Point;
import com.ibm.team.vvc.shared.core.models.util.ChecksumUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.apache.log4j.Logger;

public class ConfigurationInitializer extends AbstractConfigurationInitializer {
    private static final Logger logger = Logger.getLogger(ConfigurationInitializer.class);
    /**
     * Must stay equal to the key in AbstractConfigurationInitializer, since init reads the list
     * that class writes.
     */
    private static final String UNINITIALIZED_CONFIGURATIONS = "ConfigurationIntializerList";

    private final RequestContext context = RequestContext.SYSTEM_CONTEXT;
    private final Point point;
    private final ConfigurationSpace space;

    /**
     * The shorter constructors default rememberConfigurations to true and mode to INIT.
     */
    public ConfigurationInitializer(String configuration, Point point, ConfigurationSpace space,
            boolean mutableConfiguration) {
        this(configuration, point, space, mutableConfiguration,  true);
    }

    public ConfigurationInitializer(String configuration, Point point, ConfigurationSpace space,
            boolean mutableConfiguration, Mode mode) {
        this(configuration, point, space, mutableConfiguration,  true, mode);
    }

    public ConfigurationInitializer(String configuration, Point point, ConfigurationSpace space, boolean mutableConfiguration, boolean rememberConfigurations) {
        this(configuration, point, space, mutableConfiguration, rememberConfigurations, Mode.INIT);
    }

    public ConfigurationInitializer(String configuration, Point point, ConfigurationSpace space, boolean mutableConfiguration, boolean rememberConfigurations, Mode mode) {
        super(configuration, mutableConfiguration, rememberConfigurations, mode);
        this.point = point;
        this.space = space;
    }

    @Override
    public void setPreviousUpdaters(Queue<IUpdater> previousUpdaters) {
        // do nothing
    }

    @Override
    protected void waitForDependenciesUpdates() {
    }

    @Override
    protected List<String> findMappings() {
        logger.debug(new StringBuilder().append("Initializing configuration: ").append(Util.id(conf.getUri())).toString());

        // find all the concepts in the configuration space
        List<String> conceptUris = findConceptUris(space);

        // Sized for the case where every concept has a mapping; concepts without one are skipped.
        List<String> mappings = new ArrayList<String>(conceptUris.size());

        // pick the mappings associated with the interesting point
        for (String concept : conceptUris) {
            CFunctionService.MappingAndVersion mav = CFunctionService.instance.getMappingAndVersion(context, concept, point);
            // A concept with no mapping at this point adds nothing, so the result may be shorter
            // than the concept list or empty.
            if (mav != null && mav.mapping != null)
                mappings.add(mav.mapping);
        }
        return mappings;
    }

    @Override
    protected BigInteger getChecksum(List<String> mappings) {
        final MappingService ms = context.getService(MappingService.class);
        // Loads the mapping objects for the given URIs and computes the checksum over them.
        return ChecksumUtil.getChecksum(ms.get(mappings));
    }

    private List<String> findConceptUris(ConfigurationSpace space) {
        // Binds the space URI to the query's confSpace parameter and reads the concept column of
        // each result row.
        final Query query = Query.of(Queries.conceptUrisQuery, "confSpace", space.getUri());
        final List<String> conceptUris = context.getQueryService().queryForValue(query, "concept");
        return conceptUris;
    }

    @SuppressWarnings("unchecked")
    public static void init() {
        final RequestContext context = RequestContext.SYSTEM_CONTEXT;
        final BinaryResourceService brs = context.getService(BinaryResourceService.class);
        final List<String> list = brs.loadBinaryResource(UNINITIALIZED_CONFIGURATIONS, new LinkedList());
        // make sure that we don't repeat any configuration twice
        final Set<String> set = new HashSet<String>(list);
        // HashSet iteration order is unspecified, so the configurations are resubmitted in no
        // particular order.
        for (String confUri : set) {
            confUri = Util.jpiToUrl(confUri);
            try {
                final Conf conf = MetadataModelManager.getConf(confUri);
                final ConfigurationSpaceService spaceService = context.getService(ConfigurationSpaceService.class);
                // Takes the first element returned for the space URI as the configuration space.
                final ConfigurationSpace space = (ConfigurationSpace) spaceService.get(conf.space.getUri()).get(0);
                // rememberConfigurations is false because the entry is already in the list; a
                // successful run removes it.
                ConfigurationManager.run(new ConfigurationInitializer(confUri, conf.point, space, conf.mutable, false));
            } catch (RuntimeException e) {
                logger.error(String.format("Error: configuration %s cannot be initialized and must be deleted.", confUri), e);
            }
        }
    }
}
