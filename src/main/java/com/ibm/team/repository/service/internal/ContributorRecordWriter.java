/*
 * Turns contributor data into XML in one fixed namespace with a 'jfs' prefix, either as a single
 * contributor element or as a contributors element wrapping several. Each public entry point opens
 * an XmlWriter on a byte buffer or on a caller's stream, starts the document, and funnels into
 * doWriteContributor. That method writes the contributor's attributes, then its user id, identity,
 * details-extension and external-registry children, in that order. Email, name, user ids and
 * string extension values are URL encoded first. SAX errors are rethrown as
 * TeamRepositoryException at the public methods.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.xml.util.XmlWriter;
import com.ibm.team.jfs.app.xml.util.XmlWriter.Attribute;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.xml.sax.SAXException;

public class ContributorRecordWriter {
    /**
     * The public constants are the unprefixed local names of elements and attributes in the
     * output. The private *_QNAME constants below add the 'jfs:' prefix to the element names to
     * form the qualified names.
     */
    public static final String ARCHIVED_ATTRIBUTE_NAME = "archived"; //$NON-NLS-1$

    public static final String CONTRIBUTOR_ELEMENT_NAME = "contributor"; //$NON-NLS-1$

    public static final String CONTRIBUTORS_ELEMENT_NAME = "contributors"; //$NON-NLS-1$

    public static final String DETAILS_ELEMENT_NAME = "details"; //$NON-NLS-1$

    public static final String EMAIL_ATTRIBUTE_NAME = "email"; //$NON-NLS-1$

    public static final String ETAG_ATTRIBUTE_NAME = "eTag"; //$NON-NLS-1$

    public static final String HAS_PHOTO_ATTRIBUTE_NAME = "hasPhoto"; //$NON-NLS-1$

    public static final String IDENTIFIER_TAG_ATTRIBUTE_NAME = "identifierTag"; //$NON-NLS-1$

    public static final String IDENTITY_ID_ATTRIBUTE_NAME = "id"; //$NON-NLS-1$

    public static final String KEY_ATTRIBUTE_NAME = "key"; //$NON-NLS-1$

    public static final String LAST_UPDATED_ATTRIBUTE_NAME = "lastUpdated"; //$NON-NLS-1$

    public static final String NAME_ATTRIBUTE_NAME = "name"; //$NON-NLS-1$

    public static final String USER_ID_ELEMENT_NAME = "userId"; //$NON-NLS-1$

    public static final String RECORD_URI_ATTRIBUTE_NAME = "recordUri"; //$NON-NLS-1$

    public static final String EXTERNAL_USER_REGISTRY_DETAILS_ELEMENT_NAME = "extUserRegistryDetails"; //$NON-NLS-1$
    /**
     * Same text as USER_ID_ELEMENT_NAME, but within this class it is written only as an attribute
     * of the external user registry element.
     */
    public static final String EXTERNAL_USER_ID_ATTRIBUTE_NAME = "userId"; //$NON-NLS-1$
    public static final String EXTERNAL_USER_GROUPS_ATTRIBUTE_NAME = "groups"; //$NON-NLS-1$
    public static final String FULL_NAMES_ATTRIBUTE_NAME = "fullNames"; //$NON-NLS-1$
    public static final String EMAIL_ADDRESSES_ATTRIBUTE_NAME = "emailAddresses"; //$NON-NLS-1$
    public static final String PASSWORD_ATTRIBUTE_NAME = "password"; //$NON-NLS-1$
    public static final String OLD_PASSWORD_ATTRIBUTE_NAME = "oldPassword"; //$NON-NLS-1$
    public static final String NEW_PASSWORD_ATTRIBUTE_NAME = "newPassword"; //$NON-NLS-1$

    public static final String USER_IDENTITY_ELEMENT_NAME = "identity"; //$NON-NLS-1$

    /* ---- details extensions ---- */
    public static final String VALUE_ATTRIBUTE_NAME = "value"; //$NON-NLS-1$
    /**
     * Each extension element name matches one value type of IContributorDetails.
     * writeDetailsExtensions picks one element per key and puts the converted value in the
     * VALUE_ATTRIBUTE_NAME attribute.
     */
    public static final String STRING_EXTENSION_ELEMENT_NAME = "stringExtension"; //$NON-NLS-1$
    public static final String MEDIUM_STRING_EXTENSION_ELEMENT_NAME = "mediumStringExtension"; //$NON-NLS-1$
    public static final String LARGE_STRING_EXTENSION_ELEMENT_NAME = "largeStringExtension"; //$NON-NLS-1$
    public static final String INT_EXTENSION_ELEMENT_NAME = "intExtension"; //$NON-NLS-1$
    public static final String LONG_EXTENSION_ELEMENT_NAME = "longExtension"; //$NON-NLS-1$
    public static final String BIG_DECIMAL_EXTENSION_ELEMENT_NAME = "bigDecimalExtension"; //$NON-NLS-1$
    public static final String BOOLEAN_EXTENSION_ELEMENT_NAME = "booleanExtension"; //$NON-NLS-1$
    public static final String TIMESTAMP_EXTENSION_ELEMENT_NAME = "timestampExtension"; //$NON-NLS-1$

    private static final String CONTRIBUTOR_QNAME = "jfs:" + CONTRIBUTOR_ELEMENT_NAME; //$NON-NLS-1$

    private static final String CONTRIBUTORS_QNAME = "jfs:" + CONTRIBUTORS_ELEMENT_NAME; //$NON-NLS-1$

    private static final String DETAILS_QNAME = "jfs:" + DETAILS_ELEMENT_NAME; //$NON-NLS-1$

    private static final String USER_ID_QNAME = "jfs:" + ContributorRecordWriter.USER_ID_ELEMENT_NAME; //$NON-NLS-1$

    private static final String USER_IDENTITY_QNAME = "jfs:" + ContributorRecordWriter.USER_IDENTITY_ELEMENT_NAME; //$NON-NLS-1$
    private static final String EXTERNAL_USER_REGISTRY_DETAILS_QNAME = "jfs:" + ContributorRecordWriter.EXTERNAL_USER_REGISTRY_DETAILS_ELEMENT_NAME; //$NON-NLS-1$

    /**
     * Every element started here with an explicit namespace argument uses this URI, paired with
     * the 'jfs:' prefix in its qualified name.
     */
    private static final String NS_URI = "http://galbenia.net/xmlns/foundation/1.0/"; //$NON-NLS-1$

    /**
     * Extra data for the external user registry element. The registry user supplies the user id,
     * email addresses and full names, while password and groups come from the caller. extUser must
     * be non-null whenever this object is passed, because its getters are called directly.
     */
    public static class ExternalUserDetails {

        public IExternalUser extUser;
        public String password;
        public String[] groups;
    }

    /**
     * Pairs a contributor record with extra attributes for the batch writer; optionalAttributes
     * may be null.
     */
    public static class ContributorDataStruct {
        public ContributorRecord contrib;
        public Map<String, String> optionalAttributes;
    }

    /**
     * Writes every record under one contributors root element, with no details or external
     * registry data for any of them. An empty list gives a root element with no children. Closing
     * a ByteArrayOutputStream has no effect, so the finally block and its empty catch exist only
     * to handle the declared IOException.
     */
    public byte[] createBytesFromContributorRecords(List<ContributorDataStruct> contribs) throws TeamRepositoryException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(baos, false);
        try {
            writer.startDocument();
            writer.startElement(NS_URI, CONTRIBUTORS_ELEMENT_NAME, CONTRIBUTORS_QNAME);
            for (ContributorDataStruct contrib : contribs) {
                writeContributorRecordToXmlWriter(writer, contrib.contrib, null, null, contrib.optionalAttributes);
            }
            writer.endElement(CONTRIBUTORS_QNAME);
            writer.endDocument();
            byte[] buffer = baos.toByteArray();
            return buffer;
        } catch (SAXException e) {
            throw new TeamRepositoryException(e);
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                // not expected
            }
        }
    }

    /**
     * Writes a single contributor from a Contributor item plus separately supplied user ids and
     * identities, with no external registry section. Both lists must be non-null, because
     * doWriteContributor iterates them.
     */
    public byte[] createBytesFromContributor(Contributor contrib, IContributorDetails details, List<IContributorUserId> userIds, List<IContributorIdentity> identities, Map<String, String> optionalAttributes)
            throws TeamRepositoryException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(baos, false);
        try {
            writer.startDocument();
            doWriteContributor(writer, contrib.getEmailAddress(), contrib.getName(), contrib.isArchived(), contrib.getModified(), userIds, identities, details, null, optionalAttributes);
            writer.endDocument();
            byte[] buffer = baos.toByteArray();
            return buffer;
        } catch (SAXException e) {
            throw new TeamRepositoryException(e);
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                // not expected
            }
        }
    }

    /**
     * Buffers the output of writeContributorRecordToStream in memory and returns the bytes.
     */
    public byte[] createBytesFromContributorRecord(ContributorRecord contrib, IContributorDetails details, ExternalUserDetails userDetails, Map<String, String> optionalAttributes)
            throws TeamRepositoryException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeContributorRecordToStream(baos, contrib, details, userDetails, optionalAttributes);
        byte[] buffer = baos.toByteArray();
        return buffer;
    }

    /**
     * This method never calls close on the stream it is given; SAX failures surface as
     * TeamRepositoryException.
     */
    public void writeContributorRecordToStream(OutputStream stream, ContributorRecord contrib, IContributorDetails details, ExternalUserDetails userDetails, Map<String, String> optionalAttributes)
            throws TeamRepositoryException {
        XmlWriter writer = new XmlWriter(stream, false);
        try {
            writer.startDocument();
            writeContributorRecordToXmlWriter(writer, contrib, details, userDetails, optionalAttributes);
            writer.endDocument();
        } catch (SAXException e) {
            throw new TeamRepositoryException(e);
        }
    }

    private void writeContributorRecordToXmlWriter(XmlWriter writer, ContributorRecord contrib, IContributorDetails details, ExternalUserDetails userDetails, Map<String, String> optionalAttributes)
            throws SAXException {
        doWriteContributor(writer, contrib.getEmailAddress(), contrib.getName(), contrib.isArchived(), contrib.getModified(), contrib.getUserIds(), contrib.getIdentities(), details, userDetails,
                optionalAttributes);
    }

    /**
     * Attributes are written in a fixed order: email, name, archived, hasPhoto, then lastUpdated
     * only when modified is non-null, then each optional attribute. Children follow a fixed order
     * too: one userId element per user id, one identity element per identity, the details block
     * when details is non-null, and the external registry element when extUserDetails is non-null.
     */
    private void doWriteContributor(XmlWriter writer, String emailAddress, String name, boolean isArchived, Timestamp modified, List<IContributorUserId> userIds,
            List<IContributorIdentity> identities, IContributorDetails details, ExternalUserDetails extUserDetails, Map<String, String> optionalAttributes) throws SAXException {
        List<Attribute> attribs = new ArrayList<Attribute>(4);
        String escapedEmailAddress = escape(emailAddress);
        attribs.add(new Attribute(EMAIL_ATTRIBUTE_NAME, escapedEmailAddress));
        String escapedName = escape(name);
        attribs.add(new Attribute(NAME_ATTRIBUTE_NAME, escapedName));
        attribs.add(new Attribute(ARCHIVED_ATTRIBUTE_NAME, Boolean.toString(isArchived)));
        boolean hasPhoto = isPhotoPresent(details);
        attribs.add(new Attribute(HAS_PHOTO_ATTRIBUTE_NAME, Boolean.toString(hasPhoto)));
        if (modified != null) {
            // lastUpdated is the time in epoch milliseconds, so a modified time one second after
            // the epoch is written as 1000.
            String modifiedString = Long.toString(modified.getTime());
            attribs.add(new Attribute(ContributorRecordWriter.LAST_UPDATED_ATTRIBUTE_NAME, modifiedString));
        }
        // Optional attributes are copied as given, without the URL encoding used for email and
        // name, in the map's iteration order.
        if (optionalAttributes != null) {
            for (Entry<String, String> optionalEntry : optionalAttributes.entrySet()) {
                String key = optionalEntry.getKey();
                String value = optionalEntry.getValue();
                attribs.add(new Attribute(key, value));
            }

        }

        writer.startElement(NS_URI, CONTRIBUTOR_ELEMENT_NAME, CONTRIBUTOR_QNAME, attribs);
        for (IContributorUserId userId : userIds) {
            writer.startElement(USER_ID_QNAME);
            String userIdString = userId.getUserId();
            String escapedUserIdString = escape(userIdString);
            // The user id text is URL encoded like the email and name attributes, so 'a b' is
            // written as 'a+b'.
            writer.characters(escapedUserIdString);
            writer.endElement(USER_ID_QNAME);
        }
        for (IContributorIdentity identity : identities) {
            List<Attribute> identityAttribs = new ArrayList<Attribute>(1);
            // Each identity element is empty and carries only the identity's UUID value as its id
            // attribute.
            identityAttribs.add(new Attribute(IDENTITY_ID_ATTRIBUTE_NAME, identity.getId().getUuidValue()));
            writer.startElement(NS_URI, USER_IDENTITY_ELEMENT_NAME, USER_IDENTITY_QNAME, identityAttribs);
            writer.endElement(USER_IDENTITY_QNAME);
        }
        if (details != null) {
            writeDetailsExtensions(writer, details);
        }
        if (extUserDetails != null) {
            writeExternalUserRegistryInfo(writer, extUserDetails);
        }
        writer.endElement(CONTRIBUTOR_QNAME);

    }

    private String escape(String input) throws SAXException {
        if (input == null) {
            return null;
        }
        try {
            String output = URLEncoder.encode(input, "UTF-8"); //$NON-NLS-1$
            return output;
        } catch (UnsupportedEncodingException e) {
            throw new SAXException(e);
        }
    }

    /**
     * The batch writer passes null details, so every record it writes reports hasPhoto as false.
     */
    private boolean isPhotoPresent(IContributorDetails details) {
        if (details == null) {
            return false;
        }
        if (details.getPhoto() != null) {
            return true;
        }
        return false;
    }

    /**
     * Writes a details element only when there is at least one extension key. For each key, the
     * first type test in the chain below that matches decides the element name and how the value
     * is converted.
     */
    private void writeDetailsExtensions(XmlWriter writer, IContributorDetails details) throws SAXException {
        Set<String> extensionKeys = details.getExtensionKeys();
        if (!extensionKeys.isEmpty()) {
            writer.startElement(NS_URI, DETAILS_ELEMENT_NAME, DETAILS_QNAME);
            for (String extensionKey : extensionKeys) {
                List<Attribute> attribs = new ArrayList<Attribute>(2);
                attribs.add(new Attribute(KEY_ATTRIBUTE_NAME, extensionKey));
                String elementName = null;
                if (details.isStringExtensionSet(extensionKey)) {
                    elementName = STRING_EXTENSION_ELEMENT_NAME;
                    String stringValue = details.getStringExtension(extensionKey);
                    String escapedStringValue = escape(stringValue);
                    attribs.add(new Attribute(VALUE_ATTRIBUTE_NAME, escapedStringValue));
                } else if (details.isMediumStringExtensionSet(extensionKey)) {
                    elementName = MEDIUM_STRING_EXTENSION_ELEMENT_NAME;
                    String stringValue = details.getMediumStringExtension(extensionKey);
                    String escapedStringValue = escape(stringValue);
                    attribs.add(new Attribute(VALUE_ATTRIBUTE_NAME, escapedStringValue));
                } else if (details.isLargeStringExtensionSet(extensionKey)) {
                    elementName = LARGE_STRING_EXTENSION_ELEMENT_NAME;
                    String stringValue = details.getLargeStringExtension(extensionKey);
                    String escapedStringValue = escape(stringValue);
                    attribs.add(new Attribute(VALUE_ATTRIBUTE_NAME, escapedStringValue));
                } else if (details.isIntExtensionSet(extensionKey)) {
                    elementName = INT_EXTENSION_ELEMENT_NAME;
                    attribs.add(new Attribute(VALUE_ATTRIBUTE_NAME, Integer.toString(details.getIntExtension(extensionKey))));
                } else if (details.isLongExtensionSet(extensionKey)) {
                    elementName = LONG_EXTENSION_ELEMENT_NAME;
                    attribs.add(new Attribute(VALUE_ATTRIBUTE_NAME, Long.toString(details.getLongExtension(extensionKey))));
                } else if (details.isBigDecimalExtensionSet(extensionKey)) {
                    elementName = BIG_DECIMAL_EXTENSION_ELEMENT_NAME;
                    // BigDecimal.toString may use exponent notation, for example 1E+3.
                    attribs.add(new Attribute(VALUE_ATTRIBUTE_NAME, details.getBigDecimalExtension(extensionKey).toString()));
                } else if (details.isBooleanExtensionSet(extensionKey)) {
                    elementName = BOOLEAN_EXTENSION_ELEMENT_NAME;
                    attribs.add(new Attribute(VALUE_ATTRIBUTE_NAME, Boolean.toString(details.getBooleanExtension(extensionKey))));
                } else if (details.isTimestampExtensionSet(extensionKey)) {
                    elementName = TIMESTAMP_EXTENSION_ELEMENT_NAME;
                    // Written as epoch milliseconds, followed by a space and the nanosecond field
                    // when that field is non-zero. getTime 1000 with nanos 500000000 gives '1000
                    // 500000000', while nanos 0 gives just '1000'.
                    Timestamp ts = details.getTimestampExtension(extensionKey);
                    String value = Long.toString(ts.getTime());
                    if (ts.getNanos() != 0) {
                        value += (" " + ts.getNanos()); //$NON-NLS-1$
                    }
                    attribs.add(new Attribute(VALUE_ATTRIBUTE_NAME, value));
                }
                // The qualified name is built for each element from the chosen local name, with
                // the same 'jfs:' prefix as the constants.
                String elementQName = "jfs:" + elementName; //$NON-NLS-1$
                writer.startElement(NS_URI, elementName, elementQName, attribs);
                writer.endElement(elementQName);
            }
            writer.endElement(DETAILS_QNAME);
        }
    }

    /**
     * The user id attribute is always written. emailAddresses and fullNames are left out when
     * their joined list is empty. password is written as given, or as an empty string when null.
     * groups is written as a comma-joined list, or as an empty string when null. The element has
     * no children.
     */
    private void writeExternalUserRegistryInfo(XmlWriter writer, ExternalUserDetails details) throws SAXException {
        IExternalUser user = details.extUser;
        List<Attribute> attributes = new ArrayList<Attribute>(5);
        attributes.add(new Attribute(EXTERNAL_USER_ID_ATTRIBUTE_NAME, user.getUserId()));
        String emailAddresses = listToString(user.getEmailAddresses());
        if (!"".equals(emailAddresses)) { //$NON-NLS-1$
            attributes.add(new Attribute(EMAIL_ADDRESSES_ATTRIBUTE_NAME, emailAddresses));
        }
        String fullNames = listToString(user.getFullNames());
        if (!"".equals(fullNames)) { //$NON-NLS-1$
            attributes.add(new Attribute(FULL_NAMES_ATTRIBUTE_NAME, fullNames));
        }
        attributes.add(new Attribute(PASSWORD_ATTRIBUTE_NAME, details.password != null ? details.password : "")); //$NON-NLS-1$
        attributes.add(new Attribute(EXTERNAL_USER_GROUPS_ATTRIBUTE_NAME, details.groups == null ? "" : listToString(Arrays //$NON-NLS-1$
                .asList(details.groups))));
        writer.startElement(NS_URI, EXTERNAL_USER_REGISTRY_DETAILS_ELEMENT_NAME, EXTERNAL_USER_REGISTRY_DETAILS_QNAME, attributes);
        writer.endElement(EXTERNAL_USER_REGISTRY_DETAILS_QNAME);
    }

    /**
     * Joins the strings with commas and no spaces, so ['a', 'b'] becomes 'a,b' and an empty list
     * becomes an empty string.
     */
    private String listToString(List<String> array) {
        StringBuffer value = new StringBuffer();
        for (Iterator<String> ii = array.iterator(); ii.hasNext();) {
            value.append(ii.next()).append(ii.hasNext() ? "," : ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return value.toString();
    }
}
