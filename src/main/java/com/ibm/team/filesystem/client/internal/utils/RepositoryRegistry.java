package com.ibm.team.filesystem.client.internal.utils;

import com.ibm.team.filesystem.client.util.IRepositoryRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The repositories named in a registry file, with what to log in to each of them with. The file
 * is XML; each <code>repository</code> element names one repository by its attributes:
 * 
 * <pre>
 * &lt;repositories&gt;
 *     &lt;repository url="https://host:9443/ccm/" username="builder" password="secret"/&gt;
 *     &lt;repository url="https://other:9443/ccm/" certificateLocation="/home/builder/builder.p12" password="secret"/&gt;
 *     &lt;repository url="https://third:9443/ccm/" smartCard="true" username="alias"/&gt;
 * &lt;/repositories&gt;
 * </pre>
 * 
 * An attribute left out gives <code>null</code> (<code>false</code> for <code>smartCard</code>).
 * The file is read once, when the registry is made.
 */
public class RepositoryRegistry {

    private static final String REPOSITORY = "repository"; //$NON-NLS-1$
    private static final String URL = "url"; //$NON-NLS-1$
    private static final String USERNAME = "username"; //$NON-NLS-1$
    private static final String PASSWORD = "password"; //$NON-NLS-1$
    private static final String CERTIFICATE_LOCATION = "certificateLocation"; //$NON-NLS-1$
    private static final String SMART_CARD = "smartCard"; //$NON-NLS-1$

    private final List<IRepositoryRecord> records = new ArrayList<IRepositoryRecord>();

    /**
     * Reads the registry file.
     * 
     * @param registryFile the registry file
     * @throws IllegalArgumentException when the file cannot be read, is no XML or has a
     *             <code>repository</code> element without a <code>url</code>
     */
    public RepositoryRegistry(File registryFile) {
        NodeList elements;
        try {
            elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(registryFile)
                    .getElementsByTagName(REPOSITORY);
        } catch (IOException e) {
            throw new IllegalArgumentException(registryFile.getPath() + ": " + e.getMessage(), e); //$NON-NLS-1$
        } catch (SAXException e) {
            throw new IllegalArgumentException(registryFile.getPath() + ": " + e.getMessage(), e); //$NON-NLS-1$
        } catch (ParserConfigurationException e) {
            throw new IllegalArgumentException(registryFile.getPath() + ": " + e.getMessage(), e); //$NON-NLS-1$
        }
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            String url = attribute(element, URL);
            if (url == null) {
                throw new IllegalArgumentException(registryFile.getPath() + ": " + REPOSITORY + " " + (i + 1) + " has no " + URL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            records.add(new RepositoryRecord(url, attribute(element, USERNAME), attribute(element, PASSWORD),
                    attribute(element, CERTIFICATE_LOCATION), Boolean.parseBoolean(attribute(element, SMART_CARD))));
        }
    }

    /**
     * @return the records, in the order of the file; they cannot be removed
     */
    public Iterator<IRepositoryRecord> iterator() {
        return Collections.unmodifiableList(records).iterator();
    }

    private static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static class RepositoryRecord implements IRepositoryRecord {

        private final String url;
        private final String username;
        private final String password;
        private final String certificateLocation;
        private final boolean smartCard;

        RepositoryRecord(String url, String username, String password, String certificateLocation, boolean smartCard) {
            this.url = url;
            this.username = username;
            this.password = password;
            this.certificateLocation = certificateLocation;
            this.smartCard = smartCard;
        }

        public String getUrl() {
            return url;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public String getCertficiateLocation() {
            return certificateLocation;
        }

        public boolean isSmartCard() {
            return smartCard;
        }
    }
}
