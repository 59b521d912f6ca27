package com.ibm.team.enterprise.automation.hfs;

import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestWriter;
import com.ibm.team.enterprise.automation.manifest.Resource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.taskdefs.Move;
import org.apache.tools.ant.taskdefs.Tar;
import org.apache.tools.ant.taskdefs.condition.AntVersion;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import org.apache.tools.tar.TarOutputStream;
import org.eclipse.osgi.util.NLS;

/**
 * Provides utility tasks for working with HFS files
 * 
 */
public class HFSUtil {

    private static final String Z_OS = "z/OS";
    private static final String OS_NAME = "os.name";
    public static final String HFS_SUBDIRECTORY = "HFS";
    private static final String XML_DECLARATION = "<?xml version=\"1.0\"?>\n";
    private static final Boolean POSIX_TAR_FORMAT = false;
    private static final Constructor tarOutputStreamConstructorAnt19x;
    private static final Constructor tarInputStreamConstructorAnt19x;
    static {
        Constructor output;
        try {
            output = TarOutputStream.class.getConstructor(OutputStream.class, String.class); //$NON-NLS-1$
                                                                                             // //$NON-NLS-2$
        }
        catch (Exception e) {
            output = null;
        }
        Constructor input;
        try {
            input = TarInputStream.class.getConstructor(InputStream.class, String.class); //$NON-NLS-1$
                                                                                          // //$NON-NLS-2$
        }
        catch (Exception e) {
            input = null;
        }
        tarOutputStreamConstructorAnt19x = output;
        tarInputStreamConstructorAnt19x = input;
    }

    private static boolean isZOS() {
        return Z_OS.equals(System.getProperty(OS_NAME));
    }

    /**
     * Serializes the specified {@link Manifest} instance to the specified destination file.
     * On z/OS, the file is created with 'IBM-1047' encoding.
     * 
     * @param manifest
     *            <code>Manifest</code> to be serialized. Must not be <code>null</code>.
     * @param destFile
     *            HFS file to contain the serialized manifest file.
     *            If the file exists, it is replaced.
     * @throws Exception
     *             if an error occurs while writing the manifest to the destination file
     */
    public static void serializeManifest(Manifest manifest, File destFile) throws Exception {
        if (isZOS()) {
            String encoding = "IBM-1047"; //$NON-NLS-1$
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            ManifestWriter.getInstance().write(os, encoding, manifest, true);
            try (FileOutputStream fos = new FileOutputStream(destFile)) {
                fos.write(XML_DECLARATION.getBytes(encoding));
                fos.write(os.toByteArray());
            }
        }
        else {
            ManifestWriter.getInstance().write(destFile, manifest);
        }
    }

    /**
     * Creates a local tar archive of HFS resources and merges it into an existing tar archive
     * 
     * @param fileSets
     *            <code>List of FileSet</code>
     * @param destFile
     *            <code>File</code> Destination file for tar output
     * @param tarSubDirectory
     *            The tar subdirectory to be used when creating or joining the tar file.
     * @param project
     *            <code>Project</code> Current project
     * @throws IOException
     */
    public static void createTar(List<FileSet> fileSets, File destFile, String tarSubDirectory,
            Project project) throws IOException {
        if (fileSets == null || fileSets.isEmpty()) {
            throw new IllegalArgumentException();
        }

        String destDir = destFile.getParent();
        File tempTar = new File(destDir, "tempHFS.tar"); //$NON-NLS-1$
        tempTar.delete();

        // do the tar
        Tar tarTask = (Tar) project.createTask("tar"); //$NON-NLS-1$
        tarTask.setDestFile(tempTar);
        Tar.TarLongFileMode mode = new Tar.TarLongFileMode();
        if (POSIX_TAR_FORMAT) {
            mode.setValue("posix"); //$NON-NLS-1$
        }
        else {
            mode.setValue("gnu"); //$NON-NLS-1$
        }
        tarTask.setLongfile(mode);
        for (FileSet fileSet : fileSets) {
            tarTask.add(fileSet);
        }

        tarTask.execute();

        // Ant 1.9.0+ writes tarfiles as EBCDIC on z/OS
        AntVersion version190 = new AntVersion();
        version190.setAtLeast("1.9.0"); // $NON-NLS-1$
        boolean createdAsEBCDIC = version190.eval();

        if (destFile.exists()) {
            File hfsTar = tempTar;
            tempTar = joinTarFiles(destFile, tempTar, destDir, null, tarSubDirectory, "UTF-8", //$N-NLS-1$
                    null);
            hfsTar.delete();
        } else if (createdAsEBCDIC || tarSubDirectory != null && !tarSubDirectory.isEmpty()) {
            // rewrite the temporary tar on its own
            File hfsTar = tempTar;
            tempTar = joinTarFiles(null, tempTar, destDir, null, tarSubDirectory, null, null);
            hfsTar.delete();
        }

        /*
         * Move the temporary tar file to the destination file.
         */
        move(tempTar, destFile, project, false);
    }

    public static void move(File sourceFile, File targetFile, Project project, boolean verbose) {
        Move move = (Move) project.createTask("move"); //$NON-NLS-1$
        move.setFile(sourceFile);
        move.setTofile(targetFile);
        move.setVerbose(verbose);
        move.setOverwrite(true);
        move.execute();
    }

    public static void copy(FileSet fileSet, File targetDir, Project project, boolean verbose) {
        if (project == null) {
            throw new IllegalArgumentException("project must not be null"); //$NON-NLS-1$
        }
        if (targetDir == null) {
            throw new IllegalArgumentException("targetDir must not be null"); //$NON-NLS-1$
        }
        if (fileSet == null) {
            throw new IllegalArgumentException("fileSet must not be null"); //$NON-NLS-1$
        }
        if (targetDir.exists() && !targetDir.isDirectory()) {
            throw new IllegalArgumentException("targetDir exists and is not a directory"); //$NON-NLS-1$
        }

        if (!targetDir.exists() && !targetDir.mkdirs()) {
            throw new BuildException("Failed to create targetDir: " + targetDir.getAbsolutePath()); //$NON-NLS-1$
        }

        Copy copy = (Copy) project.createTask("copy"); //$NON-NLS-1$
        copy.setTodir(targetDir);
        copy.setOverwrite(true);
        copy.setPreserveLastModified(true);
        copy.setVerbose(verbose);
        copy.addFileset(fileSet);
        copy.execute();
    }

    // Joins two tar files into one tar file.
    @SuppressWarnings("resource")
    public static File joinTarFiles(File file1, File file2, String tempDir,
            String file1TarSubDirectory, String file2TarSubDirectory, String tar1Encoding,
            String tar2Encoding) throws IOException {
        File tempFile = new File(tempDir, "joined.tar"); //$NON-NLS-1$
        TarOutputStream tos = createTarOutputStream(tempFile, "UTF-8"); //$NON-NLS-1$
        if (POSIX_TAR_FORMAT) {
            tos.setLongFileMode(TarOutputStream.LONGFILE_POSIX);
            tos.setBigNumberMode(TarOutputStream.BIGNUMBER_POSIX);
        }
        else {
            tos.setLongFileMode(TarOutputStream.LONGFILE_GNU);
            tos.setBigNumberMode(TarOutputStream.BIGNUMBER_STAR);
        }
        try {
            if (file1 != null) {
                append(file1, tos, file1TarSubDirectory, tar1Encoding);
            }
            if (file2 != null) {
                append(file2, tos, file2TarSubDirectory, tar2Encoding);
            }
        }
        finally {
            if (tos != null) {
                try {
                    tos.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tempFile;
    }

    public static void append(File tarFile, TarOutputStream out, String tarSubDirectory,
            String tarEncoding) throws IOException {
        if (tarSubDirectory != null && tarSubDirectory.isEmpty()) {
            tarSubDirectory = null;
        }
        if (tarSubDirectory != null && !tarSubDirectory.endsWith(File.separator)) {
            tarSubDirectory += File.separator;
        }
        TarInputStream tis = createTarInputStream(tarFile, tarEncoding);
        try {
            for (TarEntry next = tis.getNextEntry(); next != null; next = tis.getNextEntry()) {
                if (tarSubDirectory != null) {
                    // prefix the entry with the subdirectory
                    next.setName(tarSubDirectory + next.getName());
                }
                out.putNextEntry(next);
                byte[] buf = new byte[8192];
                int count = 0;
                do {
                    /*
                     * Copies the actual contents of a TAR entry.
                     */
                    out.write(buf, 0, count);
                    count = tis.read(buf, 0, buf.length);
                }
                while (count != -1);
                out.closeEntry();
            }
        }
        finally {
            if (tis != null) {
                try {
                    tis.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Add HFS containers from the specified List of Containers and add them
     * to the specified FileSet.
     * 
     * @param fileSet
     *            FileSet to which to add files specified by the containers
     * @param containers
     *            list of Containers, which contain the files to add to the FileSet
     * @return true if at least one container with resources was added to the fileSet
     */
    public static boolean addContainersToFileSet(FileSet fileSet, List<Container> containers,
            boolean isInclude) {
        boolean addedInclude = false;
        for (Container container : getHFSContainers(containers)) {
            Iterator<Resource> iter = container.getResourcesIterator();
            while (iter.hasNext()) {
                Resource resource = iter.next();
                String name = getNormalizedPath(container, resource);
                if (isInclude) {
                    fileSet.createInclude().setName(name);
                }
                else {
                    fileSet.createExclude().setName(name);
                }
            }
            addedInclude = true;
        }
        return addedInclude;
    }

    public static String getNormalizedPath(Container container, Resource resource) {
        String path = container.getName() + File.separator + resource.getName();

        // Before splitting the string, make sure the file separator is escaped properly for use
        // by regex.split().
        String delimiter = File.separator;
        if ("\\".equals(delimiter)) { //$NON-NLS-1$
            delimiter = "\\\\"; //$NON-NLS-1$
        }

        String[] segments = path.split(delimiter);
        LinkedList<String> resolved = new LinkedList<String>();

        for (String segment : segments) {
            // For this segment, if we begin with a period, check if it refers to the current
            // directory notation or the parent directory notation
            if (".".equals(segment)) { //$NON-NLS-1$
                // just skip over this segment
            }
            else if ("..".equals(segment)) { //$NON-NLS-1$
                if (resolved.isEmpty()) {
                    throw new BuildException(
                            NLS.bind(Messages.HFSUtil_INVALID_RELATIVE_PATH, path));
                }
                resolved.removeLast();
            }
            else {
                resolved.add(segment);
            }
        }

        // Re-assemble the normalized path into a string
        StringBuilder buf = new StringBuilder();
        for (String s : resolved) {
            if (buf.length() > 0 && buf.charAt(buf.length() - 1) != File.separatorChar) {
                buf.append(File.separatorChar);
            }
            buf.append(s);
        }

        return buf.toString();
    }

    public static void collectFileInformation(String directory, String filename, Date sinceTimestamp,
            HashMap<String, HashSet<Resource>> directoryToResourceMapping, Project project,
            Resource originalResource) {
        File file = new File(directory + File.separator + filename);
        if (!file.isFile()) {
            project.log(
                    NLS.bind(Messages.HFSUtil_FILE_NOT_FOUND_INFO_MSG,
                            directory + File.separator + filename));
            return;
        }

        Date fileTimestamp = new Date(file.lastModified());
        if (sinceTimestamp != null && fileTimestamp.before(sinceTimestamp)) {
            // file is older than the given timestamp
            return;
        }

        Resource fileResource = originalResource == null ? new Resource() : new Resource(
                originalResource);
        fileResource.setName(filename);
        fileResource.setLastModifiedTimestamp(Long.toString(fileTimestamp.getTime()));
        fileResource.setType("file"); //$NON-NLS-1$

        HashSet<Resource> resources = new HashSet<Resource>();
        if (directoryToResourceMapping.containsKey(directory)) {
            resources = directoryToResourceMapping.get(directory);
        }
        else {
            directoryToResourceMapping.put(directory, resources);
        }

        resources.add(fileResource);
    }

    /**
     * Returns HFS containers that are contained within the specified list of containers.
     * Empty containers are not returned.
     * 
     * @param containers
     *            list of containers from the specified type to filter from
     * @return a list of all HFS containers contained in {@code containers}
     */
    public static List<Container> getHFSContainers(List<Container> containers) {
        return getHFSContainers(containers, false);
    }

    /**
     * Returns HFS containers that are contained within the specified list of containers.
     * If {@code includeEmpty} is false, empty containers are not returned.
     * 
     * @param containers
     *            list of containers from the specified type to filter from
     * @param includeEmpty
     *            true if empty containers are to be included
     * @return a list of all HFS containers contained in {@code containers}
     */
    public static List<Container> getHFSContainers(List<Container> containers,
            boolean includeEmpty) {
        List<Container> hfsContainers = new ArrayList<Container>();
        for (Container container : containers) {
            if ("directory".equalsIgnoreCase(container.getType()) //$NON-NLS-1$
                    && (includeEmpty || container.getResourcesIterator().hasNext())) {
                hfsContainers.add(container);
            }
        }
        return hfsContainers;
    }

    public static TarOutputStream createTarOutputStream(File file, String encoding)
            throws IOException {
        BufferedOutputStream bos = new BufferedOutputStream(Files.newOutputStream(file.toPath()));
        if (tarOutputStreamConstructorAnt19x != null) {
            try {
                return (TarOutputStream) tarOutputStreamConstructorAnt19x.newInstance(bos, encoding);
            }
            catch (Exception e) {
                /* ignore and fallback to default constructor */
            }
        }
        return new TarOutputStream(bos);
    }

    private static TarInputStream createTarInputStream(File file, String encoding)
            throws IOException {
        BufferedInputStream bis = new BufferedInputStream(Files.newInputStream(file.toPath()));
        if (tarInputStreamConstructorAnt19x != null) {
            try {
                return (TarInputStream) tarInputStreamConstructorAnt19x.newInstance(bis, encoding);
            }
            catch (Exception e) {
                /* ignore and fallback to default constructor */
            }
        }
        return new TarInputStream(bis);
    }
}
