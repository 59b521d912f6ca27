/*
 * Checks that a project directory is an IBMi project by finding a required nature in its .project
 * file. It then sets the source and object library properties on the project root folder's
 * shareable. It gets each value by matching the sourcelibrary and objectlibrary attributes against
 * resource definitions from InitTask. The properties are rewritten only when a stored value is
 * missing or differs. Each non-hidden file in the root is then handed to processFileProperties.
 * The HFS-directory and per-folder hooks do nothing.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractResolveMetadataTask;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * See {@link AbstractResolveMetadataTask}.
 */
public class ResolveMetadataTask extends AbstractResolveMetadataTask {

    /**
     * Files whose names start with this are skipped when the root's files are processed.
     */
    private static final String DOT = ".";
    private static final String ZERO_LENGTH_STRING = "";

    /**
     * Element names and the nature value that validateProjectFile looks for in the .project XML.
     */
    private static final String PROJECT = ".project";
    private static final String PROJECT_DESCRIPTION = "projectDescription";
    private static final String NATURES = "natures";
    private static final String NATURE = "nature";
    private static final String COM_IBM_ETOOLS_ISERIES_PERSPECTIVE_NATURE = "com.ibm.etools.iseries.perspective.nature";

    /**
     * Library attributes default to empty, which skips the resource-definition lookup and leaves
     * the value null. The stored property is then removed.
     */
    private String sourcelibrary = ZERO_LENGTH_STRING;
    private String objectlibrary = ZERO_LENGTH_STRING;

    protected void processFolderMetadata(File dir) {
        // process a folder. Defaults to empty, can override if needed.
    }

    protected void validateProjectFile(String projectRootDir) {
        // validate that the project directory is for an IBMi Enterprise project.
        File projectFile = new File(new StringBuffer(projectRootDir).append(File.separator).append(PROJECT).toString());

        // does it exist?
        if (!projectFile.exists()) {
            // The message names the directory that has no .project file.
            throw new BuildException(NLS.bind(Messages.PROJECT_FILE_NOT_FOUND, projectRootDir));
        }
        if (!projectFile.canRead()) {
            throw new BuildException(Messages.PROJECT_FILE_NOT_READABLE);
        }

        // read a project file
        // First we need a doc builder factory instance
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        Document doc = null;
        // Turning off external general and parameter entities keeps the parser from loading
        // external content that the .project file refers to.
        try {
            // do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // create a new document builder
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            // configuration handed to the parser is invalid
            throw new BuildException(e);
        }

        // Parse and I/O failures both become BuildExceptions, so the build stops on any unreadable
        // XML.
        try {
            // read the project file
            doc = db.parse(projectFile);
        } catch (SAXException e) {
            throw new BuildException(e);
        } catch (IOException e) {
            throw new BuildException(e);
        }

        // get the project description tag
        NodeList descriptions = doc.getElementsByTagName(PROJECT_DESCRIPTION);
        // Only the first projectDescription element and its first natures element are examined.
        Element description = (Element) descriptions.item(0);

        // get the natures and loop through them to see if the ibm nature is listed
        NodeList naturesList = description.getElementsByTagName(NATURES);
        Element naturesElement = (Element) naturesList.item(0);
        NodeList natureList = naturesElement.getElementsByTagName(NATURE);

        int length = natureList.getLength();
        boolean antzBuild = false;
        for (int i = 0; i < length; i++) {
            Element nature = (Element) natureList.item(i);
            // Trimming lets a nature match even when the XML puts whitespace or line breaks around
            // its text.
            String text = nature.getTextContent().trim();
            if (COM_IBM_ETOOLS_ISERIES_PERSPECTIVE_NATURE.equals(text)) {
                antzBuild = true;
            }
        }

        // didn't find it...error
        if (!antzBuild) {
            // None of the listed natures matched the IBMi perspective nature.
            throw new BuildException(Messages.NOT_IBMI_PROJECT);
        }
    }

    /**
     * Resolves the root directory's shareable, syncs its two library properties, then processes
     * the root's own files. It returns the full listing, which still includes directories and dot
     * files.
     */
    protected File[] processProjectRootDir(String projectRootDir) {

        File projectRootCobolSrc = new File(projectRootDir);

        // process files within the Project directory
        String path = null;
        path = projectRootCobolSrc.getAbsolutePath();
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IPath sourceFilePath = new Path(path);
        IShareable sourceShareable;
        // Without a sandbox the folder is found through the Eclipse workspace by location.
        // Otherwise its location is made relative to rootLocation and looked up in the sandbox as
        // a folder.
        if (sandbox == null) {
            IResource eclipseResource = root.getContainerForLocation(sourceFilePath);
            sourceShareable = (IShareable) eclipseResource.getAdapter(IShareable.class);
        } else {
            ILocation location = new PathLocation(sourceFilePath);
            IRelativeLocation relativeLocation = location.getLocationRelativeTo(rootLocation);
            ResourceType typeHint = ResourceType.FOLDER;
            sourceShareable = sandbox.findShareable(relativeLocation, typeHint);
        }
        try {
            // Reads the folder's current versioned properties so they can be compared and carried
            // over.
            IMetadataProperties versionableProperties = sourceShareable.getMetadataProperties(new NullProgressMonitor());
            IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(new ChangePropertiesDilemmaHandler());

            Map<String, String> propertyMap = versionableProperties.getCurrentProperties();
            String currentSourceLibraryValue = propertyMap.get("team.enterprise.source.library");
            String currentObjectLibraryValue = propertyMap.get("team.enterprise.object.library");

            String sourceLibraryValue = null;
            String objectLibraryValue = null;

            // In clean mode both values are empty, so both library properties are removed.
            if (isClean()) {
                sourceLibraryValue = ZERO_LENGTH_STRING;
                objectLibraryValue = ZERO_LENGTH_STRING;
            } else {
                Set<IResourceDefinition> resDefs = null;
                try {
                    // Resource definitions come from the shared InitTask instance, and its lookup
                    // failures stop the build.
                    resDefs = ((InitTask) InitTask.getInstance()).getResourceDefinitions();
                } catch (IllegalArgumentException e) {
                    throw new BuildException(e);
                } catch (TeamRepositoryException e) {
                    throw new BuildException(e);
                }
                if (resDefs != null) {
                    boolean found;
                    if (sourcelibrary != null && sourcelibrary.length() > 0) {
                        found = false;
                        // The loop does not break. If several definitions share the name, the last
                        // one's UUID wins. The found flag only decides which message is logged.
                        for (IResourceDefinition resDef : resDefs) {
                            if (sourcelibrary.equals(resDef.getName())) {
                                found = true;
                                log(NLS.bind(Messages.RES_DEF_FOUND_FOR_SOURCE_LIB, sourcelibrary), Project.MSG_INFO);
                                String uuid = resDef.getUuid();
                                sourceLibraryValue = uuid;
                            }
                        }
                        if (!found) {
                            log(NLS.bind(Messages.RES_DEF_NOT_FOUND_FOR_SOURCE_LIB, sourcelibrary), Project.MSG_INFO);
                        }
                    }

                    if (objectlibrary != null && objectlibrary.length() > 0) {
                        found = false;
                        for (IResourceDefinition resDef : resDefs) {
                            if (objectlibrary.equals(resDef.getName())) {
                                found = true;
                                log(NLS.bind(Messages.RES_DEF_FOUND_FOR_OBJECT_LIB, objectlibrary), Project.MSG_INFO);
                                String uuid = resDef.getUuid();
                                objectLibraryValue = uuid;
                            }
                        }
                        if (!found) {
                            log(NLS.bind(Messages.RES_DEF_NOT_FOUND_FOR_OBJECT_LIB, objectlibrary), Project.MSG_INFO);
                        }
                    }
                }
            }

            // A write happens when either stored value is absent or differs from the new one. For
            // example, stored source "A" with new source "B" triggers it, and so does a missing
            // object property even when no object library was given.
            if (currentSourceLibraryValue == null || !currentSourceLibraryValue.equals(sourceLibraryValue) || currentObjectLibraryValue == null || !currentObjectLibraryValue.equals(objectLibraryValue)) {
                Map<String, String> newPropertyMap = new HashMap<String, String>();
                // Copying every current property first means keys other than the two library keys
                // are kept.
                newPropertyMap.putAll(propertyMap);
                // A null or empty value removes the key rather than storing an empty string.
                if (sourceLibraryValue == null || sourceLibraryValue.length() == 0) {
                    newPropertyMap.remove("team.enterprise.source.library");
                } else {
                    newPropertyMap.put("team.enterprise.source.library", sourceLibraryValue);
                }
                if (objectLibraryValue == null || objectLibraryValue.length() == 0) {
                    newPropertyMap.remove("team.enterprise.object.library");
                } else {
                    newPropertyMap.put("team.enterprise.object.library", objectLibraryValue);
                }

                operation.setProperties(sourceShareable, newPropertyMap);
                // The operation changes nothing until it is run.
                operation.run(new NullProgressMonitor());
            }
        } catch (FileSystemException e) {
            throw new BuildException(e);
        } catch (TeamRepositoryException e) {
            throw new BuildException(e);
        }

        // The listing is not recursive. Subdirectories are not processed here.
        File[] files = projectRootCobolSrc.listFiles();
        try {
            for (File file : files) {
                if (!file.isDirectory()) {
                    // Names starting with a dot, such as .project, are skipped.
                    if (!file.getName().startsWith(DOT))
                        processFileProperties(file, true);
                }
            }
        } catch (IllegalArgumentException e) {
            throw new BuildException(e);
        } catch (TeamRepositoryException e) {
            throw new BuildException(e);
        }

        return files;
    }

    /**
     * Returns an empty array, so no HFS files are processed.
     */
    protected File[] processProjectRootHFSDir(String hfsProjectRootDir) {
        // no action for an IBMi toolkit in the hfs dir.
        return new File[0];
    }

    public String getSourcelibrary() {
        return sourcelibrary;
    }

    /**
     * Ant calls this for the task's sourcelibrary attribute, matching by setter name.
     */
    public void setSourcelibrary(String sourcelibrary) {
        this.sourcelibrary = sourcelibrary;
    }

    public String getObjectlibrary() {
        return objectlibrary;
    }

    /**
     * Ant calls this for the objectlibrary attribute. An empty value clears the object library
     * property.
     */
    public void setObjectlibrary(String objectlibrary) {
        this.objectlibrary = objectlibrary;
    }
}
