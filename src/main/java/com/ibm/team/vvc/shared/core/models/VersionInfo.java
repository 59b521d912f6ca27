/*
 * Carries metadata about one version of a concept: its URI, creation and completion times,
 * creator, and the change set it belongs to along with that change set's title and state.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;
import com.ibm.team.vvc.shared.common.rdf.RdfResourceId;

import java.math.BigInteger;

/**
 * This class represents a version info.
 */
public class VersionInfo {

    private static final String DELETED_VERSION = "vvc:deleted";

    @RdfResourceId
    public String uri;

    @RdfPersistent("http://galbenia.net/ns/vvc#concept")
    public String concept;

    @RdfPersistent("http://purl.org/dc/terms/created")
    public String created;

    @RdfPersistent("http://galbenia.net/ns/vvc#completionTime")
    public String completed;

    @RdfPersistentUri("http://purl.org/dc/terms/creator")
    public String creator;

    @RdfPersistent("http://galbenia.net/ns/vvc#changeset")
    public String changeset;

    @RdfPersistent("http://purl.org/dc/terms/title")
    public String changesetTitle;

    @RdfPersistent("http://galbenia.net/ns/vvc#state")
    public String changesetState;

    /**
     * Unlike the other fields this one has no RDF annotation, and it stays null until assigned.
     */
    public BigInteger timeOrd;

    public VersionInfo(String uri) {
        // A null URI is replaced by the DELETED_VERSION marker, so uri is never null right after
        // construction; for example, new VersionInfo(null).uri is "vvc:deleted".
        this.uri = uri == null ? DELETED_VERSION : uri;
    }
}
