/*
 * Helpers for exports. They name files and schemas from a query title, create scratch folders
 * under the system temp directory, and read and rewrite files as UTF-8 text with string
 * substitution. They also extract zip streams into folders and stream folder trees out as zips.
 * The recursive methods walk directories through listFiles, and reads and copies use 8192-byte
 * buffers.
 */
package com.ibm.team.integration.reporting.data.utils;

import com.ibm.team.integration.reporting.model.beans.QueryBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Utility class for temporary export folders, file substitution and zip handling
 *
 */
public class ExportUtil {
    
    public static String computeQuerySchemaName(QueryBean query){
        return Utils.computeSchemaName(query.getTitle());
    }
    
    public static String computeQueryFilename(QueryBean query, String extension){
        return Utils.computeSafeFilename(query.getTitle(), extension);
    }
    
    /**
     * Builds tmpdir/ReportBuilder/folderName, falling back to /tmp when java.io.tmpdir is unset or
     * empty. If the folder exists and useExisting is false, a numeric suffix is appended until a
     * free name is found. Example: with "exp" and "exp1" taken, "exp2" is created and marked for
     * deletion on JVM exit. Otherwise the folder is created if it is missing, and the path is
     * returned.
     */
    public static File createTempFolder(String folderName, boolean useExisting){
        StringBuilder buffer = new StringBuilder();
        String path = System.getProperty("java.io.tmpdir");
        if (path == null || path.length() == 0) path = "/tmp";
        buffer.append(path);
        if (!path.endsWith("/") && !path.endsWith("\\")) buffer.append('/');
        buffer.append(BASE_RB_TEMP_FOLDER).append('/');
        
        String basePath = buffer.append(folderName).toString();
        File folder = new File(basePath);
        
        int modifier = 0;
        
        // enter critical section
        synchronized(LOCK){
            if(folder.exists() && !useExisting){
                while(folder.exists()){
                    modifier++;
                    folder = new File(basePath+Integer.toString(modifier));
                }
                if(folder.mkdirs())
                    folder.deleteOnExit();
            }else if(!folder.exists()){
                folder.mkdirs();
            }
        } // end critical section
        
        return folder;
    }
    
    /**
     * Reads the whole file as UTF-8 and returns an empty string for a null, missing or unreadable
     * file.
     */
    public static String readFile(File file){
        String result = "";
        StringBuilder buf = new StringBuilder();
        if(file != null && file.exists()){
            FileInputStream in = null;
            try {
                in = new FileInputStream(file.getAbsolutePath());
                byte[] buffer = new byte[8192];
                int charsRead = in.read(buffer);
                while (charsRead != -1){
                    buf.append(new String(buffer,0,charsRead,UTF8_CHARSET));
                    charsRead = in.read(buffer);
                }
                in.close();
                result = buf.toString();
            } catch (Exception e) {
                result = "";
            }
            
        }
        return result;
    }
    
    /**
     * Recursively replaces each parameter key with its value in every file whose name is in
     * onlyFiles, or in every file when onlyFiles is null, and rewrites matching files in UTF-8.
     * Replacements run in the map's iteration order, so later keys also see text produced by
     * earlier ones.
     */
    public static void substituteFile(File file, Map<String, String> parameters, List<String> onlyFiles) throws IOException{
        if(file.isDirectory()){
            for(File childFile: file.listFiles())
                substituteFile(childFile, parameters, onlyFiles);
        }else{
            if(onlyFiles == null || onlyFiles.contains(file.getName())){
                String fileContent = readFile(file);
                for(Map.Entry<String, String> entry: parameters.entrySet()){
                    fileContent = fileContent.replace(entry.getKey(), entry.getValue());
                }
                FileOutputStream os = new FileOutputStream(file);
                byte [] newContent = fileContent.getBytes(UTF8_CHARSET);
                os.write(newContent);
                os.flush();
                os.close();
            }
            
        }
        
    }
    
    
    
    

    public static void unzip(String zipFilePath, String outputFolder) throws IOException {

        File zipFile = new File(zipFilePath);

        FileInputStream fInputStream = new FileInputStream(zipFile);
        unzip(fInputStream, outputFolder);
    }

    /**
     * Extracts every non-directory entry below outputFolder and creates parent folders as needed;
     * directory entries are skipped. Example: the entry "../x.txt" resolves outside the canonical
     * output path and aborts with an IOException.
     */
    public static void unzip(InputStream fileInputStream, String outputFolder) throws IOException {

        byte[] buffer = new byte[8192];

        File folder = new File(outputFolder);
        if (!folder.exists()) {
            folder.mkdir();
        }
        // The trailing separator stops a sibling such as "out2" from passing the prefix check for
        // "out".
        String outputPath = folder.getCanonicalPath() + File.separator;

        ZipInputStream zis = new ZipInputStream(fileInputStream);
        ZipEntry ze = zis.getNextEntry();

        while (ze != null) {

            String fileName = ze.getName();

            if (!ze.isDirectory()) {
                File newFile = new File(outputFolder + File.separator + fileName);
                // reject entries that would be written outside the output folder
                if (!newFile.getCanonicalPath().startsWith(outputPath)) {
                    zis.close();
                    throw new IOException("Zip entry outside of target folder: " + fileName);
                }
                new File(newFile.getParent()).mkdirs();
                FileOutputStream fos = new FileOutputStream(newFile);
                int len;
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
            }
            ze = zis.getNextEntry();
        }
        zis.closeEntry();
        zis.close();
    }
    
    /**
     * Streams a zip of the tree under file directly into the servlet response, with entry names
     * relative to file.
     */
    public static void createZipFromDirectory(HttpServletResponse response, File file) throws IOException{
        ZipOutputStream zos = new ZipOutputStream(response.getOutputStream());
        addFileToZip(file.toURI(), file, zos);
        zos.close();
        
    }
    
    private static void addFileToZip(URI root, File file, ZipOutputStream zos) throws IOException{
        if(file.isDirectory()){
            for(File childFile: file.listFiles()){
                addFileToZip(root, childFile, zos);
            }
        }else{
            // add file to zip
            
            URI fileURI = file.toURI();
            
            // Directory URIs end in "/", so relativizing file:/t/exp/a/b.txt against file:/t/exp/
            // yields "a/b.txt".
            String relativePath = root.relativize(fileURI).getPath(); 
            
            FileInputStream in = new FileInputStream(file.getAbsolutePath());
            zos.putNextEntry(new ZipEntry(relativePath));
            
            byte[] buffer = new byte[8192];
            
            int charsRead = in.read(buffer);
            
            while (charsRead != -1){
                zos.write(buffer, 0, charsRead);
                charsRead = in.read(buffer);
            }
            zos.closeEntry();
            in.close();
        }
    }
    
    private static final String BASE_RB_TEMP_FOLDER = "ReportBuilder";
    
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    
    private static Object LOCK = new Object();
    
    
}
