/*
 * Builds a flat view of one configuration or change set for the UI, with each public field mapped
 * to an RDF property by its annotation. The main constructor copies the core fields from a Conf
 * and looks up the parent workspace and parent snapshot through ExplorerUtils. It then classifies
 * the configuration, fetches permissions from the request's SecurityService when asked, and fills
 * the dimension lists last through setDimensionValues. Every dimension entry passes through
 * addDimensionValue, so entries appear in the order they are met. The static wrap helper applies
 * the main constructor to each Conf of an iterable.
 */
package com.ibm.team.vvc.server.ui;

import com.google.common.collect.Lists;
import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.core.bundle.Messages;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.EnumValue;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.ExplorerUtils;
import com.ibm.team.vvc.server.core.services.internal.ChangeSetInfoImpl;
import com.ibm.team.vvc.server.core.services.internal.SecurityService;
import com.ibm.team.vvc.server.core.util.Tree;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentStringCollection;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;
import com.ibm.team.vvc.shared.common.rdf.RdfResourceId;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ConfInfo {
    private static final String TYPE_CONFIGURATION = "configuration";
    private static final String TYPE_CHANGESET = "changeset";
    private static final String TYPE_SNAPSHOT = "snapshot";
    private static final String TYPE_WORKSPACE = "workspace";

    /**
     * Separates a dimension name from its value inside each dimensionNameWithValues entry; for
     * example, a dimension URI ending in "#region" with value "EU" is stored as "region\nEU".
     */
    public static final String DIMENSION_NAME_VALUE_SEPARATOR = "\n";

    @RdfResourceId
    public String uri;

    @RdfPersistentUri("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
    public String rdfType;

    @RdfPersistentUri("http://galbenia.net/ns/vvc#point")
    public String point;

    @RdfPersistent("http://purl.org/dc/terms/title")
    public String title;

    @RdfPersistent("http://purl.org/dc/terms/description")
    public String description;

    @RdfPersistentUri("http://galbenia.net/ns/vvc#base")
    public String base;

    @RdfPersistent("http://galbenia.net/ns/vvc#mutable")
    public boolean mutable;

    @RdfPersistent("created")
    public String created;

    @RdfPersistent("creator")
    public String creator;

    @RdfPersistent("parentWorkspaceUri")
    public String parentWorkspaceUri;

    @RdfPersistent("parentWorkspaceName")
    public String parentWorkspaceName;

    @RdfPersistent("parentSnapshotUri")
    public String parentSnapshotUri;

    @RdfPersistent("parentSnapshotName")
    public String parentSnapshotName;

    @RdfPersistent("spaceUri")
    public String spaceUri;

    @RdfPersistent("spaceName")
    public String spaceName;

    @RdfPersistent("type")
    public String type;

    // Each entry is "<dimension name>" + DIMENSION_NAME_VALUE_SEPARATOR + "<value>"
    @RdfPersistentStringCollection("dimensions")
    public List<String> dimensionNameWithValues = new ArrayList<String>();

    @RdfPersistentStringCollection("dimensionUris")
    public List<String> dimensionUris = new ArrayList<String>();

    @RdfPersistentStringCollection("permissions")
    public List<String> permissions = new ArrayList<String>();

    @RdfPersistent("controllingAreaName")
    public String controllingAreaName;

    @RdfPersistent("controllingAreaUri")
    public String controllingAreaUri;

    public ConfInfo(RequestContext context, Conf conf, boolean includePermissions) {
        this.uri = conf.getUri();
        // Archived configurations get the archive type; every other state is typed as a plain
        // configuration.
        this.rdfType = conf.state == Conf.STATE.ARCHIVED ? "http://galbenia.net/ns/vvc#Archive"
                : "http://galbenia.net/ns/vvc#Configuration";
        this.point = conf.point.getUri();
        this.title = conf.title;
        this.description = conf.description;
        this.base = (conf.base == null) ? null : conf.base.toString();
        this.mutable = conf.mutable;
        // A missing creation date stays null; otherwise it is rendered in RFC 3339 form, unlike
        // the change set constructor, which uses the value's toString.
        this.created = (conf.created == null) ? null : DateUtil.formatTimeRFC3339(conf.created);
        this.creator = conf.creator;
        // The parent workspace adds a dimension entry but no URI to dimensionUris, so the two
        // dimension lists are not index-aligned.
        Conf parentWorkspace = ExplorerUtils.getParent(conf.getUri());
        if (parentWorkspace != null) {
            this.parentWorkspaceUri = parentWorkspace.getUri();
            this.parentWorkspaceName = parentWorkspace.title;
            addDimensionValue(Messages.DimensionService_oneGreaterThanDimensionTitle, parentWorkspace.title);
        }
        // Only workspaces look up a parent snapshot; the stored URI and name come from the loaded
        // snapshot Conf.
        if (ExplorerUtils.isWorkspace(conf)) {
            String parentSnapshotUri = ExplorerUtils.getParentSnapshotUri(conf.getUri());
            if (parentSnapshotUri != null) {
                Conf parentSnapshot = MetadataModelManager.getConf(parentSnapshotUri);
                this.parentSnapshotUri = parentSnapshot.getUri();
                this.parentSnapshotName = parentSnapshot.title;
            }
        }
        this.spaceUri = conf.space.getUri();
        this.spaceName = conf.space.title;
        // The checks run in this order, so a Conf matching several predicates takes the first type
        // that matches, and one matching none becomes "configuration".
        if (ExplorerUtils.isWorkspace(conf)) {
            this.type = TYPE_WORKSPACE;
        } else if (ExplorerUtils.isSnapshot(conf)) {
            this.type = TYPE_SNAPSHOT;
        } else if (ExplorerUtils.isChangesetConf(conf)) {
            this.type = TYPE_CHANGESET;
        } else {
            this.type = TYPE_CONFIGURATION;
        }
        // Without permissions, the permissions list stays empty and both controlling-area fields
        // stay null.
        if (includePermissions) {
            SecurityService.Permissions permissions = getPermissions(context, conf);
            this.controllingAreaName = permissions.getControllingAreaName();
            this.controllingAreaUri = permissions.getControllingAreaUri();
            this.permissions = permissions.getAllowedActions();
        }

        // Runs after the parent workspace entry was added, so that entry, when present, comes
        // first in dimensionNameWithValues.
        setDimensionValues(conf);
    }

    /**
     * Describes a change set that has no backing Conf; point, base, space, parents, dimensions and
     * permissions keep their defaults.
     */
    public ConfInfo(ChangeSetInfoImpl changeset) {
        this.uri = changeset.getUri();
        this.rdfType = "http://galbenia.net/ns/vvc#ChangeSet";
        this.title = changeset.title;
        this.description = changeset.description;
        this.creator = changeset.creator;
        this.created = changeset.created.toString();
        this.mutable = false;
        this.type = TYPE_CHANGESET;
    }

    /**
     * Works in two passes: every enum value node adds its dimension URI and an entry, then the
     * point's dimensions add entries only for the time order and for BigInteger values, skipping
     * values of any other type.
     */
    private void setDimensionValues(Conf conf) {
        for (Tree.Node<EnumValue> node : conf.enumValueNodes) {
            String dim = node.data.dimension.getUri();
            this.dimensionUris.add(dim);
            EnumValue val = node.data;
            // The purpose and change set dimensions get localized titles; any other dimension is
            // named from its URI by addUnknownEnumValue.
            if (dim.equals("http://galbenia.net/ns/vvc/ootb#purpose")) {
                addDimensionValue(Messages.DimensionService_purposeDimensionTitle, val.title);
            } else if (dim.equals("http://galbenia.net/ns/vvc/ootb#changeSet")) {
                addDimensionValue(Messages.DimensionService_changesetDimensionTitle, val.title);
            } else {
                addUnknownEnumValue(dim, val);
            }
        }
        for (Map.Entry<String, Object> entry : conf.point.getDimensionsAndValues().entrySet()) {
            String dim = entry.getKey();
            Object val = entry.getValue();
            // The time order value is cast to BigInteger and read as milliseconds since the epoch,
            // formatted in the server's default time zone; for example, 0 in UTC gives "1970/01/01
            // 00:00:00". A new formatter is made on each call, so no SimpleDateFormat instance is
            // shared between threads.
            if (dim.equals("http://galbenia.net/ns/vvc#timeOrder")) {
                // Feed the time dimension value
                SimpleDateFormat SHORT_DATE = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); //$NON-NLS-1$
                String timeString = SHORT_DATE.format(new Date(((BigInteger) val).longValue()));

                addDimensionValue(Messages.DimensionService_timeDimensionTitle, timeString);
                this.dimensionUris.add(dim);
            } else if (val instanceof BigInteger) {
                addUnknownDimValue(dim, val.toString());
                this.dimensionUris.add(dim);
            }
        }
    }

    /**
     * Falls back to the enum value's URI when it has no title.
     */
    private void addUnknownEnumValue(String dim, EnumValue val) {
        // convert dim to name
        addUnknownDimValue(dim, val.title != null ? val.title : val.getUri());
    }

    /**
     * Uses the text after the last '#' as the name, so a URI ending in "#region" gives "region". A
     * URI with no '#', or one that ends in '#', is used whole.
     */
    private void addUnknownDimValue(String dim, String val) {
        int i = dim.lastIndexOf('#');
        if (i != -1 && i < dim.length() - 1) {
            addDimensionValue(dim.substring(i + 1), val);
        } else {
            addDimensionValue(dim, val);
        }
    }

    /**
     * A null value becomes empty, giving an entry such as "region\n".
     */
    private void addDimensionValue(String dim, String val) {
        if (val == null) {
            val = ""; //$NON-NLS-1$
        }
        this.dimensionNameWithValues.add(dim + DIMENSION_NAME_VALUE_SEPARATOR + val);
    }

    /**
     * Permissions are checked against the base configuration when one is set, otherwise against
     * the configuration's own URI.
     */
    private SecurityService.Permissions getPermissions(RequestContext context, Conf conf) {
        final String configurationForPermission = (conf.base != null) ? conf.base.toString() : conf.getUri();
        SecurityService securityService = (SecurityService) context.getService(SecurityService.class);
        SecurityService.Permissions permissions = securityService.getPermissions(configurationForPermission);
        return permissions;
    }

    /**
     * Builds the list eagerly, one ConfInfo per Conf in iteration order, with the same permissions
     * flag for all; an empty iterable gives an empty list.
     */
    public static List<ConfInfo> wrap(final RequestContext context, final Iterable<Conf> iterable, final boolean includePermissions) {
        List<ConfInfo> res = Lists.newArrayList();
        for (Conf conf : iterable) {
            res.add(new ConfInfo(context, conf, includePermissions));
        }
        return res;
    }
}
