/*
 * Parses the XML contributor records that ContributorRecordWriter produces into plain public
 * structs. A namespace-aware SAX parser drives a fresh ContributorRecordHandler per call. Between
 * events the handler keeps the record being filled in and, while inside a userId element, the text
 * gathered so far. startElement picks the work by the element's local name, and endElement
 * finishes user ids and closes the record. parse and parseMultiple both go through createParser;
 * parse just keeps the first record that parseMultiple finds.
 */
package com.ibm.team.repository.service.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the contributor records that ContributorRecordWriter writes: one contributor element, or
 * a contributors element holding several. The values the writer URL-encodes (email address, name,
 * user ids and the string extension values) are decoded again.
 */
public class ContributorRecordParser {

    /**
     * Only elements in this namespace are read; the handler passes over any other element and its
     * end tag.
     */
    private static final String NS_URI = "http://galbenia.net/xmlns/foundation/1.0/"; //$NON-NLS-1$

    /**
     * Charset name handed to URLDecoder. It has to match the encoding the writer used when it
     * URL-encoded the values.
     */
    private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

    /**
     * One contributor record. Each extension list stays null when the record carries no
     * extension of that type; externalUserDetails stays null when the record has no external
     * user registry details.
     */
    public static class ContributorRecordStruct {
        public String uri;
        public String eTag;
        public String identifierTag;
        public String emailAddress;
        public String name;
        public boolean isArchived;
        public boolean hasPhoto;
        /**
         * Unlike the extension lists, user ids and identities start out as empty lists, so a
         * record without them holds empty lists, never null.
         */
        public List<String> userIds = new ArrayList<String>();
        public List<String> identities = new ArrayList<String>();
        public List<ContributorDetailsExtensionStruct> stringExtensions;
        public List<ContributorDetailsExtensionStruct> mediumStringExtensions;
        public List<ContributorDetailsExtensionStruct> largeStringExtensions;
        public List<ContributorDetailsExtensionStruct> intExtensions;
        public List<ContributorDetailsExtensionStruct> longExtensions;
        public List<ContributorDetailsExtensionStruct> bigDecimalExtensions;
        public List<ContributorDetailsExtensionStruct> booleanExtensions;
        public List<ContributorDetailsExtensionStruct> timestampExtensions;
        public ExternalUserStruct externalUserDetails;
    }

    /**
     * One details extension. The value is a String, Integer, Long, BigDecimal, Boolean or
     * Timestamp, after the list the extension is in.
     */
    public static class ContributorDetailsExtensionStruct {
        public String key;
        public Object value;
    }

    /**
     * The external user registry details of a record. The email addresses and full names are
     * null when the record gives none; groups is empty when it gives none.
     */
    public static class ExternalUserStruct {
        public String userId;
        public List<String> emailAddresses;
        public List<String> fullNames;
        public String password;
        public String[] groups;
    }

    private static class ContributorRecordHandler extends DefaultHandler {

        /**
         * Records in the order their contributor elements open. This is what getRecords hands back
         * after the parse.
         */
        private final List<ContributorRecordStruct> records = new ArrayList<ContributorRecordStruct>();

        /**
         * The record that child elements are added to. It is null before the first contributor
         * element and after each one closes, and children seen then are ignored.
         */
        private ContributorRecordStruct current;

        /**
         * Non-null only between the start and end of a userId element inside a record. characters
         * appends text only while it is set.
         */
        private StringBuilder userIdText;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if (!NS_URI.equals(uri)) {
                super.startElement(uri, localName, qName, attributes);
                return;
            }
            // The record is added to the list as soon as its element opens, so its children fill
            // in an object that is already listed.
            if (ContributorRecordWriter.CONTRIBUTOR_ELEMENT_NAME.equals(localName)) {
                current = new ContributorRecordStruct();
                current.uri = attributes.getValue(ContributorRecordWriter.RECORD_URI_ATTRIBUTE_NAME);
                current.eTag = attributes.getValue(ContributorRecordWriter.ETAG_ATTRIBUTE_NAME);
                current.identifierTag = attributes.getValue(ContributorRecordWriter.IDENTIFIER_TAG_ATTRIBUTE_NAME);
                current.emailAddress = decode(attributes.getValue(ContributorRecordWriter.EMAIL_ATTRIBUTE_NAME));
                current.name = decode(attributes.getValue(ContributorRecordWriter.NAME_ATTRIBUTE_NAME));
                // parseBoolean gives false for a missing attribute or any value other than "true",
                // in any letter case. So a record without the flag counts as not archived and
                // without a photo.
                current.isArchived = Boolean.parseBoolean(attributes.getValue(ContributorRecordWriter.ARCHIVED_ATTRIBUTE_NAME));
                current.hasPhoto = Boolean.parseBoolean(attributes.getValue(ContributorRecordWriter.HAS_PHOTO_ATTRIBUTE_NAME));
                records.add(current);
            } else if (current == null) {
                super.startElement(uri, localName, qName, attributes);
            } else if (ContributorRecordWriter.USER_ID_ELEMENT_NAME.equals(localName)) {
                userIdText = new StringBuilder();
            } else if (ContributorRecordWriter.USER_IDENTITY_ELEMENT_NAME.equals(localName)) {
                // A userIdentity element without the id attribute still adds an entry, and that
                // entry is null.
                current.identities.add(attributes.getValue(ContributorRecordWriter.IDENTITY_ID_ATTRIBUTE_NAME));
            } else if (ContributorRecordWriter.EXTERNAL_USER_REGISTRY_DETAILS_ELEMENT_NAME.equals(localName)) {
                // If a record has several details elements, each one replaces the one before, so
                // the last one wins.
                current.externalUserDetails = readExternalUser(attributes);
            } else {
                // Every other element name in the namespace inside a record ends up here, the
                // details element included. readExtension keeps only the known extension element
                // names.
                readExtension(localName, attributes);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // The text of a userId element may come in several pieces.
            if (userIdText != null) {
                userIdText.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (!NS_URI.equals(uri)) {
                return;
            }
            // The null check skips a userId whose start tag came outside a record, where no text
            // was gathered and current is null.
            if (ContributorRecordWriter.USER_ID_ELEMENT_NAME.equals(localName) && userIdText != null) {
                current.userIds.add(decode(userIdText.toString()));
                userIdText = null;
            } else if (ContributorRecordWriter.CONTRIBUTOR_ELEMENT_NAME.equals(localName)) {
                // From here until the next contributor element starts, child elements have no
                // record and are passed over.
                current = null;
            }
        }

        private ExternalUserStruct readExternalUser(Attributes attributes) {
            ExternalUserStruct user = new ExternalUserStruct();
            user.userId = attributes.getValue(ContributorRecordWriter.EXTERNAL_USER_ID_ATTRIBUTE_NAME);
            // Each comma-separated attribute becomes a list, or null when the attribute is missing
            // or empty.
            user.emailAddresses = split(attributes.getValue(ContributorRecordWriter.EMAIL_ADDRESSES_ATTRIBUTE_NAME));
            user.fullNames = split(attributes.getValue(ContributorRecordWriter.FULL_NAMES_ATTRIBUTE_NAME));
            user.password = attributes.getValue(ContributorRecordWriter.PASSWORD_ATTRIBUTE_NAME);
            List<String> groups = split(attributes.getValue(ContributorRecordWriter.EXTERNAL_USER_GROUPS_ATTRIBUTE_NAME));
            // groups is never null. A missing or empty attribute gives an array of length zero.
            user.groups = groups == null ? new String[0] : groups.toArray(new String[groups.size()]);
            return user;
        }

        /**
         * Reads one extension element of the details element into the list of its type. The
         * details element itself adds nothing.
         */
        private void readExtension(String localName, Attributes attributes) throws SAXException {
            // The value and key are read before the element name is checked. For a name that
            // matches no extension type the struct is made and then dropped.
            String value = attributes.getValue(ContributorRecordWriter.VALUE_ATTRIBUTE_NAME);
            ContributorDetailsExtensionStruct extension = new ContributorDetailsExtensionStruct();
            extension.key = attributes.getValue(ContributorRecordWriter.KEY_ATTRIBUTE_NAME);
            // Integer.valueOf, Long.valueOf, new BigDecimal and the number parsing in toTimestamp
            // report bad text with NumberFormatException. Wrapping it lets callers see every parse
            // failure as a SAXException.
            try {
                if (ContributorRecordWriter.STRING_EXTENSION_ELEMENT_NAME.equals(localName)) {
                    extension.value = decode(value);
                    current.stringExtensions = add(current.stringExtensions, extension);
                } else if (ContributorRecordWriter.MEDIUM_STRING_EXTENSION_ELEMENT_NAME.equals(localName)) {
                    extension.value = decode(value);
                    current.mediumStringExtensions = add(current.mediumStringExtensions, extension);
                } else if (ContributorRecordWriter.LARGE_STRING_EXTENSION_ELEMENT_NAME.equals(localName)) {
                    extension.value = decode(value);
                    current.largeStringExtensions = add(current.largeStringExtensions, extension);
                } else if (ContributorRecordWriter.INT_EXTENSION_ELEMENT_NAME.equals(localName)) {
                    // A missing value attribute here makes Integer.valueOf(null) throw
                    // NumberFormatException, which the catch below turns into a SAXException.
                    extension.value = Integer.valueOf(value);
                    current.intExtensions = add(current.intExtensions, extension);
                } else if (ContributorRecordWriter.LONG_EXTENSION_ELEMENT_NAME.equals(localName)) {
                    extension.value = Long.valueOf(value);
                    current.longExtensions = add(current.longExtensions, extension);
                } else if (ContributorRecordWriter.BIG_DECIMAL_EXTENSION_ELEMENT_NAME.equals(localName)) {
                    extension.value = new BigDecimal(value);
                    current.bigDecimalExtensions = add(current.bigDecimalExtensions, extension);
                } else if (ContributorRecordWriter.BOOLEAN_EXTENSION_ELEMENT_NAME.equals(localName)) {
                    extension.value = Boolean.valueOf(value);
                    current.booleanExtensions = add(current.booleanExtensions, extension);
                } else if (ContributorRecordWriter.TIMESTAMP_EXTENSION_ELEMENT_NAME.equals(localName)) {
                    // For example, "1500 250" becomes a Timestamp at 1.5 s past the epoch whose
                    // nanosecond field is then set to 250.
                    extension.value = toTimestamp(value);
                    current.timestampExtensions = add(current.timestampExtensions, extension);
                }
            } catch (NumberFormatException e) {
                throw new SAXException(e);
            }
        }

        List<ContributorRecordStruct> getRecords() {
            return records;
        }
    }

    /**
     * Reads a single contributor record.
     *
     * @throws SAXException if the stream is not well formed or holds no contributor element
     */
    public ContributorRecordStruct parse(InputStream stream) throws SAXException, IOException {
        // The whole stream is parsed, and every record after the first is dropped.
        List<ContributorRecordStruct> records = parseMultiple(stream);
        if (records.isEmpty()) {
            throw new SAXException("No contributor record found"); //$NON-NLS-1$
        }
        return records.get(0);
    }

    /**
     * Reads every contributor record of the stream, in document order.
     */
    public List<ContributorRecordStruct> parseMultiple(InputStream stream) throws SAXException, IOException {
        ContributorRecordHandler handler = new ContributorRecordHandler();
        // The InputSource wraps the raw bytes, so the parser itself works out the character
        // encoding from the stream and its XML declaration.
        createParser().parse(new InputSource(stream), handler);
        return handler.getRecords();
    }

    /**
     * Creating the list only when the first extension of a type arrives keeps the other extension
     * lists null, as ContributorRecordStruct describes.
     */
    private static List<ContributorDetailsExtensionStruct> add(List<ContributorDetailsExtensionStruct> list, ContributorDetailsExtensionStruct extension) {
        if (list == null) {
            list = new ArrayList<ContributorDetailsExtensionStruct>();
        }
        list.add(extension);
        return list;
    }

    /**
     * The writer joins lists with commas and leaves out an empty list, or writes it as "".
     */
    private static List<String> split(String joined) {
        if (joined == null || joined.length() == 0) {
            return null;
        }
        // String.split drops trailing empty strings, so "a,b," gives [a, b]. The copy into an
        // ArrayList makes the list resizable.
        return new ArrayList<String>(Arrays.asList(joined.split(","))); //$NON-NLS-1$
    }

    /**
     * Epoch milliseconds, followed by a space and the nanoseconds of the second when these are
     * not zero.
     */
    private static Timestamp toTimestamp(String value) {
        // Without a space, parts has one element and the nanoseconds stay as the milliseconds gave
        // them.
        String[] parts = value.split(" "); //$NON-NLS-1$
        Timestamp timestamp = new Timestamp(Long.parseLong(parts[0]));
        if (parts.length > 1) {
            // setNanos replaces the whole fraction of the second, including the part the
            // milliseconds had set.
            timestamp.setNanos(Integer.parseInt(parts[1]));
        }
        return timestamp;
    }

    private static String decode(String value) throws SAXException {
        if (value == null) {
            return null;
        }
        try {
            // URLDecoder turns "+" into a space and each %XX sequence back into its UTF-8
            // character, so "a+b%2Cc" becomes "a b,c".
            return URLDecoder.decode(value, UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new SAXException(e);
        }
    }

    private static SAXParser createParser() throws SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness fills in the uri and localName arguments the handler checks. Without
        // it, uri would be empty and the NS_URI checks would skip every element.
        factory.setNamespaceAware(true);
        try {
            // no external entities (XXE)
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            // A new parser is built for each call, so no parser state is shared between parses.
            return factory.newSAXParser();
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }
}
