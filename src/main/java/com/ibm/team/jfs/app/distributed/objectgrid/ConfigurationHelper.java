package com.ibm.team.jfs.app.distributed.objectgrid;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Helper class used to manage the XML file required to start up an object grid
 * 
 */
class ConfigurationHelper {

    public static final String OBJECT_GRID_CONFIG_XML_RESOURCE = "objectgridconfig.template";

    public static final String DEPLOYMENT_XML_RESOURCE = "deployment.template";

    public static final String OBJECTGRIDDEPLOYMENT_XML_RESOURCE = "objectgriddeployment.template";

    public static final String OBJECT_GRID_XML_RESOURCE = "objectgrid.template";

    /**
     * Placeholders are literal text in the templates and are replaced with String.replace, not by
     * a template engine.
     */
    public static final String GRID_NAME_VAR = "@grid-name@";

    public static final String NUM_PARTITIONS_VAR = "@num-partitions@";

    public static final String USE_DEVELOPMENT_MODE_VAR = "@development-mode@";

    public static final String OBJECTGRIDDEPLOYMENT_VAR = "@objectgriddeployment@";

    public static final String OBJECT_GRID_VAR = "@objectgrid@";

    public static final String LOCK_TIMEOUT_VAR = "@lock-timeout@";

    public static final String NUM_BUCKETS_VAR = "@num-buckets@";

    /** XML attribute to turn off near caching */
    public static final String TURN_OFF_NEAR_CACHE = "numberOfBuckets=\"0\"";

    
    /**
     * @return a URL to an XML file representing the configuration for a {@link Container} that includes definitions for
     *         the {@link ObjectGrid} helper objects in this {@link Bundle}.
     */
    static URL getObjectGridXMLResource() {
        return ConfigurationHelper.class.getResource(OBJECT_GRID_XML_RESOURCE);
    }

    /**
     * @return a URL to an XML file representing the configuration for a {@link Container} that includes definitions for
     *         the {@link ObjectGrid} helper objects in this {@link Bundle}.
     */
    static URL getObjectGridDeploymentXMLResource() {
        return ConfigurationHelper.class.getResource(DEPLOYMENT_XML_RESOURCE);
    }

    /**
     * @param cacheServiceName the name associated to the root collection
     * @param lockTimeout the lock timeout value to set (in seconds)
     * @return a URL to an XML file representing the configuration for a {@link Container} that includes definitions for
     *         the {@link ObjectGrid} helper objects in this {@link Bundle}.
     */
    static URL getObjectGridXMLResourceForServer(String cacheServiceName, int lockTimeout) {
        try {
            // The server replaces the buckets placeholder with an empty string, so it adds no
            // attribute. The client puts TURN_OFF_NEAR_CACHE in its place.
            String og = populateTemplate(OBJECT_GRID_XML_RESOURCE, GRID_NAME_VAR, cacheServiceName, LOCK_TIMEOUT_VAR,
                    Integer.toString(lockTimeout), NUM_BUCKETS_VAR, ""); //$NON-NLS-1$
            // Two-stage fill: the populated grid fragment is substituted into the outer config
            // template at OBJECT_GRID_VAR.
            String output = populateTemplate(OBJECT_GRID_CONFIG_XML_RESOURCE, OBJECT_GRID_VAR, og);
            // Each call creates a new, uniquely named temp file, so calls with the same name do
            // not overwrite each other.
            File tempFile = File.createTempFile("server-" + "objectgrid-config-" + cacheServiceName, //$NON-NLS-2$//$NON-NLS-1$//$NON-NLS-3$
                    ".xml"); //$NON-NLS-1$
            copyStringToFile(output, tempFile);
            return tempFile.toURI().toURL();
        } catch (IOException e) {
            // IOException is wrapped unchecked so that callers in the start path need not declare
            // it.
            throw new RuntimeException(e);
        }
    }

    /**
     * @param cacheServiceName the name associated to the root collection
     * @param lockTimeout the lock timeout value to set (in seconds)
     * @return a URL to an XML file representing the configuration for a {@link Container} that includes definitions for
     *         the {@link ObjectGrid} helper objects in this {@link Bundle}.
     */
    static URL getObjectGridXMLResourceForClient(String cacheServiceName, int lockTimeout) {
        try {
            // Identical to the server variant except that numberOfBuckets="0" is inserted, which
            // turns off the near cache on the client.
            String og = populateTemplate(OBJECT_GRID_XML_RESOURCE, GRID_NAME_VAR, cacheServiceName, LOCK_TIMEOUT_VAR,
                    Integer.toString(lockTimeout), NUM_BUCKETS_VAR, TURN_OFF_NEAR_CACHE);
            String output = populateTemplate(OBJECT_GRID_CONFIG_XML_RESOURCE, OBJECT_GRID_VAR, og);
            File tempFile = File.createTempFile("client-" + "objectgrid-config-" + cacheServiceName, //$NON-NLS-2$//$NON-NLS-1$//$NON-NLS-3$
                    ".xml"); //$NON-NLS-1$
            copyStringToFile(output, tempFile);
            return tempFile.toURI().toURL();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param cacheServiceName
     *            the name associated to the root collection
     * @param numPartions
     *            the number of partions used for this grid
     * @param useDevelopmentMode
     *            value substituted for the development mode setting of the deployment policy
     * @return a URL to an XML file representing the deployment for a {@link Container} that includes definitions for
     *         the {@link ObjectGrid} helper objects in this {@link Bundle}.
     */
    static URL getObjectGridDeploymentXMLResource(String cacheServiceName, int numPartions, boolean useDevelopmentMode) {
        try {
            // The partition count and development mode go into the inner deployment fragment,
            // which is then nested into DEPLOYMENT_XML_RESOURCE.
            String ogDeployment = populateTemplate(OBJECTGRIDDEPLOYMENT_XML_RESOURCE, GRID_NAME_VAR, cacheServiceName,
                    NUM_PARTITIONS_VAR, Integer.toString(numPartions), USE_DEVELOPMENT_MODE_VAR, Boolean
                            .toString(useDevelopmentMode));
            String output = populateTemplate(DEPLOYMENT_XML_RESOURCE, OBJECTGRIDDEPLOYMENT_VAR, ogDeployment);
            File tempFile = File.createTempFile("ogDeployment-" + cacheServiceName, ".xml"); //$NON-NLS-1$//$NON-NLS-2$
            copyStringToFile(output, tempFile);
            return tempFile.toURI().toURL();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String populateTemplate(String template, String... parameters) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copyResourceToStream(template, output);
        // Templates are read as UTF-8, matching the encoding used by copyStringToFile.
        String templateString = new String(output.toByteArray(), "UTF-8"); //$NON-NLS-1$

        for (int i = 0; i < parameters.length; i += 2) {
            // Replaces every occurrence in order. A value that contains a later placeholder would
            // itself be replaced by the later pair.
            templateString = templateString.replace(parameters[i], parameters[i + 1]);
        }
        return templateString;
    }

    private static void copyStringToFile(String output, File targetFile) throws IOException {
        FileOutputStream fileOutput = new FileOutputStream(targetFile);
        try {
            fileOutput.write(output.getBytes("UTF-8")); //$NON-NLS-1$
        } finally {
            fileOutput.close();
        }
    }

    private static void copyResourceToStream(String template, OutputStream output) throws IOException {
        // The name resolves relative to this class's package. A missing template gives null here
        // and a NullPointerException on openStream.
        URL templateResource = ConfigurationHelper.class.getResource(template);
        InputStream input = templateResource.openStream();
        int count = 0;
        try {
            byte[] buf = new byte[500];
            // read may fill only part of the buffer, so only count bytes are written. -1 marks the
            // end of the stream.
            while ((count = input.read(buf)) != -1) {
                output.write(buf, 0, count);
            }
        } finally {
            input.close();
        }
    }

}
