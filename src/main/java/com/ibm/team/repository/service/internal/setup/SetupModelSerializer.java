/*
 * Converts two kinds of setup records, a pending OAuth consumer and a friend server entry, to and
 * from RDF/XML strings. Each serialize method builds a fresh in-memory Jena model holding one
 * blank-node subject with a type plus one statement per field, writes it as RDF/XML and decodes
 * the bytes as UTF-8. The private deserialize parses a string back into a model. Each public
 * reader requires exactly one subject, walks its statements and matches predicates against the
 * shared static properties. The friend reader passes the gathered values to one of two friend
 * factories, chosen by whether a host key was stored.
 */
package com.ibm.team.repository.service.internal.setup;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.IFriendFactory;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendEx;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendFactoryEx;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SetupModelSerializer {

    public final static String JTS_KEY = "jtsKey"; //$NON-NLS-1$
    /**
     * Written by serialize(JtsFriend) and matched by deserializeFriend, so the host key survives a
     * round trip under this one predicate.
     */
    public final static Property JTS_KEY_PREDICATE = ResourceFactory.createProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", JTS_KEY);  //$NON-NLS-1$

    /**
     * Output language for model.write; the reader relies on model.read defaulting to the same
     * RDF/XML syntax.
     */
    final private static String RDF_XML_LANG = "RDF/XML"; //$NON-NLS-1$

    public final static String URI_CONSUMER = "http://galbenia.net/xmlns/foundation/1.0/OauthConsumer"; //$NON-NLS-1$
    public final static String URI_OAUTH_CONSUMER_KEY = "http://galbenia.net/xmlns/foundation/1.0/oauthConsumerKey"; //$NON-NLS-1$
    public final static String URI_OAUTH_CONSUMER_TRUSTED = "http://galbenia.net/xmlns/foundation/1.0/oauthConsumerTrusted"; //$NON-NLS-1$
    public final static String URI_OAUTH_CONSUMER_NAME = "http://galbenia.net/xmlns/foundation/1.0/oauthConsumerName"; //$NON-NLS-1$
    public final static String URI_OAUTH_CONSUMER_SECRET = "http://galbenia.net/xmlns/foundation/1.0/oauthConsumerSecret"; //$NON-NLS-1$
    public final static String URI_OAUTH_CONSUMER_PRE_AUTH_ID = "http://galbenia.net/xmlns/foundation/1.0/oauthConsumerPreAuthId"; //$NON-NLS-1$

    /**
     * Set once by the static block below and shared by the consumer writer and reader; their
     * matching works because Jena compares properties by URI, not by the model that created them.
     */
    public static Property CONSUMER_TYPE;
    public static Property CONSUMER_KEY_PREDICATE;
    public static Property CONSUMER_SECRET_PREDICATE;
    public static Property CONSUMER_TRUSTED_PREDICATE;
    public static Property CONSUMER_NAME_PREDICATE;
    public static Property CONSUMER_PRE_AUTH_ID_PREDICATE;

    static {
        // A throwaway model used only as a property factory; it is never written to or kept.
        Model model = ModelFactory.createMemModelMaker().createFreshModel();
        CONSUMER_TYPE = model.createProperty(URI_CONSUMER);
        CONSUMER_KEY_PREDICATE = model.createProperty(URI_OAUTH_CONSUMER_KEY);
        CONSUMER_SECRET_PREDICATE = model.createProperty(URI_OAUTH_CONSUMER_SECRET);
        CONSUMER_TRUSTED_PREDICATE = model
                .createProperty(URI_OAUTH_CONSUMER_TRUSTED);
        CONSUMER_NAME_PREDICATE = model.createProperty(URI_OAUTH_CONSUMER_NAME);
        CONSUMER_NAME_PREDICATE = model.createProperty(URI_OAUTH_CONSUMER_NAME);
        CONSUMER_PRE_AUTH_ID_PREDICATE = model
                .createProperty(URI_OAUTH_CONSUMER_PRE_AUTH_ID);
    }

    /**
     * Plain mutable holder passed into serialize and returned by deserializeConsumer; unset string
     * fields stay null.
     */
    public static class OauthConsumer {

        public String key;
        public String secret;
        public String name;
        public boolean trusted;
        public String preAuthId;

    };

    public static String serialize(OauthConsumer consumer) throws TeamRepositoryException {
        Model model = ModelFactory.createMemModelMaker().createFreshModel();
        Resource subject = model.createResource();
        // The type is stored as a URI resource, so the output has a single blank subject, which is
        // what deserializeConsumer checks for.
        subject.addProperty(RDF.type, model.createResource(CONSUMER_TYPE.getURI()));
        // A String object becomes a plain literal, which deserializeConsumer reads back with
        // asLiteral().getString().
        subject.addProperty(CONSUMER_KEY_PREDICATE, consumer.key);
        subject.addProperty(CONSUMER_SECRET_PREDICATE, consumer.secret);
        subject.addProperty(CONSUMER_TRUSTED_PREDICATE, Boolean.TRUE.toString());
        subject.addProperty(CONSUMER_NAME_PREDICATE, consumer.name);
        subject.addProperty(CONSUMER_PRE_AUTH_ID_PREDICATE, consumer.preAuthId);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The model must still be open while writing; it is closed only after the bytes are in the
        // buffer.
        model.write(os, RDF_XML_LANG);
        model.close();

        try {
            // UTF-8 here matches the encoding deserialize uses with getBytes, so a written string
            // parses back unchanged.
            return os.toString("UTF-8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            // can never happen as UTF-8 is a core charset (required to be supported by java)
            throw new InternalRepositoryException(e); // let's make the compiler happy -> not an expected code path
        }
    }

    private static Model deserialize(String content) throws IOException {
        Model model = ModelFactory.createMemModelMaker().createFreshModel();

        // The IOException in the signature comes from this encoding call and from closing the
        // stream.
        ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes("UTF-8")); //$NON-NLS-1$
        model.read(in, ""); //$NON-NLS-1$
        in.close();

        return model;
    }

    /**
     * Rebuilds a consumer from text written by serialize(OauthConsumer); fields whose predicates
     * are absent stay null.
     */
    public static OauthConsumer deserializeConsumer(String serializedConsumer) throws IOException {
        Model model = deserialize(serializedConsumer);

        // Distinct subjects are counted; one blank node is expected, so an empty model gives
        // "found 0" and two stored consumers give "found 2", both raising IllegalStateException.
        List<Resource> resources = model.listSubjects().toList();
        if (resources.size() != 1) {
            throw new IllegalStateException(NLS.bind(
                    "Invalid contents for the pending oauth consumer entry: expected 1 resource, but found {0}", //$NON-NLS-1$
                    resources.size()));
        }

        String consumerKey = null;
        String consumerSecret = null;
        // Unlike the friend reader, which starts from false, a consumer with no trusted statement
        // comes back trusted.
        boolean trusted = true; // trusted unless the entry says otherwise
        String name = null;
        String preAuthId = null;

        Resource resource = resources.get(0);
        StmtIterator stmtIter = resource.listProperties();

        // Predicates not listed below, such as rdf:type, are skipped; if a predicate occurs twice,
        // whichever statement the iterator yields last wins.
        while (stmtIter.hasNext()) {
            Statement stmt = stmtIter.nextStatement();
            Property predicate = stmt.getPredicate();
            RDFNode object = stmt.getObject();
            if (predicate.equals(CONSUMER_KEY_PREDICATE)) {
                consumerKey = object.asLiteral().getString();
            } else if (predicate.equals(CONSUMER_SECRET_PREDICATE)) {
                consumerSecret = object.asLiteral().getString();
            } else if (predicate.equals(CONSUMER_TRUSTED_PREDICATE)) {
                // Parses the literal stored under the trusted predicate, such as the "true" string
                // the writer produces, as a boolean.
                trusted = object.asLiteral().getBoolean();
            } else if (predicate.equals(CONSUMER_NAME_PREDICATE)) {
                name = object.asLiteral().getString();
            } else if (predicate.equals(CONSUMER_PRE_AUTH_ID_PREDICATE)) {
                preAuthId = object.asLiteral().getString();
            }
        }

        OauthConsumer consumer = new OauthConsumer();
        consumer.key = consumerKey;
        consumer.name = name;
        consumer.secret = consumerSecret;
        consumer.preAuthId = preAuthId;
        consumer.trusted = trusted;

        return consumer;
    }

    /**
     * Mutable holder filled in by callers and read field by field by serialize(JtsFriend); its
     * getters expose those fields through the IFriendEx interface.
     */
    public static class JtsFriend implements IFriendEx {

        public String jtsTitle = null;
        public String jtsRootServices = null;
        public String appKey = null;
        public String appSecret = null;
        public String appId = null;
        public String oauthDomains = null;
        public String jtsKey = null;

        public JtsFriend() { }


        public String getId() {
            return appId;
        }

        public String getOauthConsumerKey() {
            return appKey;
        }

        public String getOauthConsumerSecret() {
            return appSecret;
        }

        /**
         * Always returns a one-element list holding the raw field, which is null when no domains
         * were set.
         */
        public List<String> getOauthDomainURIs() {
            List<String> domains = new ArrayList<String>();
            domains.add(oauthDomains);
            return domains;
        }

        /**
         * Returns an immutable empty list for null; otherwise one entry that always ends in a
         * slash, so "x" becomes "x/" while "x/" is kept as is.
         */
        public List<String> getOAuthDomainUris() {
            if (oauthDomains == null) {
                return Collections.emptyList();
            }
            List<String> newList = new ArrayList<String>(1);
            if (!oauthDomains.endsWith("/")) //$NON-NLS-1$
                newList.add(oauthDomains + '/');
            else
                newList.add(oauthDomains);
            return newList;
        }

        public URI getRootServicesLocation() {
            // URI.create throws NullPointerException when the field is null and
            // IllegalArgumentException when it is malformed; normalize then drops dot segments, so
            // "a/./b/../c" becomes "a/c".
            return URI.create(jtsRootServices).normalize();
        }

        public String getTitle() {
            return jtsTitle;
        }

        /**
         * Fixed value that matches the false internal literal serialize(JtsFriend) writes.
         */
        public boolean isInternal() {
            return false;
        }

        /**
         * Fixed value that matches the true trusted literal serialize(JtsFriend) writes.
         */
        public boolean isTrustedConsumer() {
            return true;
        }

        public String getHostConsumerKey() {
            return jtsKey;
        }

        public URI getScrLocation() {
            return null;
        }

    }

    /**
     * Writes a JtsFriend as one blank subject typed with the friend type from FriendsConfig, using
     * the same RDF/XML and UTF-8 steps as the consumer writer.
     */
    public static String serialize(JtsFriend jtsFriend) throws TeamRepositoryException {

        Model model = ModelFactory.createMemModelMaker().createFreshModel();

        Resource subject = model.createResource();
        subject.addProperty(RDF.type,
                model.createResource(FriendsConfig.FRIEND_TYPE.getURI()));
        subject.addProperty(FriendsConfig.DC_TITLE_PREDICATE, jtsFriend.jtsTitle);
        // Root services is stored as a URI resource, not a literal, which is why deserializeFriend
        // reads it with asResource().
        subject.addProperty(FriendsConfig.ROOT_SERVICE_PREDICATE,
                model.createResource(jtsFriend.jtsRootServices));
        subject.addProperty(FriendsConfig.CONSUMER_KEY_PREDICATE, jtsFriend.appKey);
        subject.addProperty(FriendsConfig.CONSUMER_SECRET_PREDICATE, jtsFriend.appSecret);
        subject.addProperty(FriendsConfig.ID_PREDICATE, jtsFriend.appId);
        // default to be trusted
        subject.addProperty(FriendsConfig.TRUSTED_CONSUMER_PREDICATE, Boolean.TRUE.toString());
        // default to be the external
        subject.addProperty(FriendsConfig.INTERNAL_PREDICATE, Boolean.FALSE.toString());

        String oauthDomains = jtsFriend.oauthDomains;
        // The domain statement is written only when set, leaving deserializeFriend's domain list
        // null otherwise.
        if (oauthDomains != null) {
            subject.addProperty(FriendsConfig.OAUTH_DOMAIN_PREDICATE, oauthDomains);
        }

        String jtsKey = jtsFriend.jtsKey;
        // A null or empty key writes no statement, which makes deserializeFriend take the plain
        // factory path.
        if ((jtsKey != null) && (jtsKey.length() != 0)) {
            subject.addProperty(JTS_KEY_PREDICATE, jtsKey);
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        model.write(os, RDF_XML_LANG);
        model.close();

        try {
            return os.toString("UTF-8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            // can never happen as UTF-8 is a core charset (required to be supported by java)
            throw new InternalRepositoryException(e); // let's make the compiler happy -> not an expected code path
        }
    }

    /**
     * Rebuilds a friend from text written by serialize(JtsFriend), applying the same
     * single-subject check as deserializeConsumer.
     */
    public static IFriend deserializeFriend(String serializedFriend) throws IOException {
        Model model = deserialize(serializedFriend);

        List<Resource> resources = model.listSubjects().toList();
        if (resources.size() != 1) {
            throw new IllegalStateException(NLS.bind(
                    "Invalid contents for the pending Jazz Team Server friend entry: expected 1 resource, but found {0}", //$NON-NLS-1$
                    resources.size()));
        }

        String jtsTitle = null;
        URI jtsRootServices = null;
        String jtsKey = null;
        String appKey = null;
        String appSecret = null;
        String appId = null;
        // Without an internal or trusted statement the friend comes back as external and
        // untrusted.
        boolean internal = false;
        boolean trusted = false;
        List<String> jtsDomainList = null;

        Resource resource = resources.get(0);
        StmtIterator stmtIter = resource.listProperties();

        while (stmtIter.hasNext()) {
            Statement stmt = stmtIter.nextStatement();
            Property predicate = stmt.getPredicate();
            RDFNode object = stmt.getObject();

            if (predicate.equals(FriendsConfig.DC_TITLE_PREDICATE)) {
                jtsTitle = object.asLiteral().getString();
            } else if (predicate.equals(FriendsConfig.ROOT_SERVICE_PREDICATE)) {
                jtsRootServices = URI.create(object.asResource().getURI());
            } else if (predicate.equals(FriendsConfig.ID_PREDICATE)) {
                appId = object.asLiteral().getString();
            } else if (predicate.equals(FriendsConfig.CONSUMER_KEY_PREDICATE)) {
                appKey = object.asLiteral().getString();
            } else if (predicate.equals(FriendsConfig.CONSUMER_SECRET_PREDICATE)) {
                appSecret = object.asLiteral().getString();
            } else if (predicate.equals(FriendsConfig.OAUTH_DOMAIN_PREDICATE)) {
                // The stored string is split on commas without trimming, so "a,b" gives [a, b] and
                // "a, b" keeps the space before b; Arrays.asList yields a fixed-size list.
                String[] oauthDomains = object.asLiteral().getString().split(","); //$NON-NLS-1$
                jtsDomainList = Arrays.asList(oauthDomains);
            }
            else if (predicate.equals(JTS_KEY_PREDICATE)) {
                jtsKey = object.asLiteral().getString();
            }
            else if (predicate.equals(FriendsConfig.INTERNAL_PREDICATE)) {
                internal = object.asLiteral().getBoolean();
            }
            else if (predicate.equals(FriendsConfig.TRUSTED_CONSUMER_PREDICATE)) {
                trusted = object.asLiteral().getBoolean();
            }
        }

        // An absent or empty host key selects the plain factory, mirroring the writer, which omits
        // the key in that case.
        if ((jtsKey == null) || jtsKey.length() == 0) {
            return IFriendFactory.INSTANCE.createFriend(appId, jtsTitle, jtsDomainList,
                    jtsRootServices, appKey, appSecret, internal, trusted);
        }

        // Only entries that carry a host key reach the extended factory, which receives that key
        // alongside the other collected values.
        return IFriendFactoryEx.FACTORY.createFriend(appId, jtsTitle, jtsDomainList,
                jtsRootServices,
                null,
                appKey, appSecret, internal,
                jtsKey, trusted);
    }

}
