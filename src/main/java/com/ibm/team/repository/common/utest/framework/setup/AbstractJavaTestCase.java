package com.ibm.team.repository.common.utest.framework.setup;

import com.ibm.team.repository.common.utest.framework.utils.ClassUtils;
import com.ibm.team.repository.common.utest.framework.utils.Config;
import com.ibm.team.repository.common.utest.framework.utils.FileUtils;
import com.ibm.team.repository.common.utest.framework.utils.IConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public abstract class AbstractJavaTestCase extends AbstractTestCase {
	
	private final static String JAVA_FILE_EXTENSION = "java";
	private final static String PROPERTIES_FILE_EXTENSION = "properties";
	private String rootProject;
	
	public AbstractJavaTestCase() {
		super();
	}
	
	public AbstractJavaTestCase(String testCaseName) {
		super(testCaseName);
	}
    
    protected void setUp() throws Exception {
    	// The input tree is read only when needsAdditionalInput() returns true. Subclasses
    	// returning false skip all file processing here.
    	if (needsAdditionalInput()) {
    		setRootProject(retrieveRootProject());
    		File f = new File(getTestBase(), getRootProject());
    		if (!f.exists()){
    			// Creates the source folder for the root package if it is missing. For example,
    			// root "a.b" gives <test base>/a.b/src/a/b.
    			File fp = new File(getTestBase(), getRootProject() + File.separatorChar + "src" + File.separatorChar + getRootProject().replace('.', File.separatorChar));
    			fp.mkdirs();
    		}
    		// The input tree is read from the package test directory, then the short class name,
    		// then the root package directory.
    		File fDir = new File(getPackageTestDirectory(), ClassUtils.shortName(getClass()) + File.separatorChar + getRootProject());
    		processAllFiles("", fDir);
    	}
    }
    
    protected boolean needsAdditionalInput(){
    	return true;
    }
    
	/**
	 * Check TEST_BASE/package/Test to retrieve the root package name. Expected
	 * will be of the form TEST_BASE/package/Test/a.b.c where a.b.c is the root
	 * package
	 * 
	 * @return root package name, or an empty string if there is not exactly
	 *         one directory
	 */
	private String retrieveRootProject() {
		String rootPackage = "";
		File fDir = new File(getPackageTestDirectory(), ClassUtils.shortName(getClass()));
		File[] files = fDir.listFiles();
		if (files != null && files.length == 1 && files[0].isDirectory()) {
			rootPackage = files[0].getName();
		}
		return rootPackage;
	}
	
	/**
	 * Processes the files with the supported extensions in a tree, descending
	 * into sub directories while a directory holds no such files.
	 * 
	 * @param parent
	 *            The parent package.
	 * @param fDir
	 *            The file in which we start.
	 * @throws Exception 
	 */
	private void processAllFiles(String parent, File fDir) throws Exception {
		// Descent stops at the first directory that holds matching files; that directory's
		// subdirectories are not visited.
		File[] files = fDir.listFiles(new FileUtils.MultiExtensionFilenameFilter(getExtensions()));
		// listFiles returns null when fDir is not a readable directory, and that fails the test.
		assertNotNull(files);
		if (files.length == 0) {
			// We don't have files in the package find a package
			files = fDir.listFiles();
			assertNotNull(files);
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					String path = files[i].getAbsolutePath();
					int idx = path.lastIndexOf(File.separatorChar);
					
					// Builds the dotted package name relative to the root directory. For example,
					// root/x/y gives "x", then "x.y".
					if (idx != -1 && parent.length() > 0)
						path = parent + "." + path.substring(idx + 1, path.length());
					else if (idx != -1 && parent.length() == 0){
						path = path.substring(idx + 1, path.length());
					}
					processAllFiles(path, files[i]);
				}
			}
			return;
		}
		
		// listFiles gives no fixed order, so properties files are added to the config in no
		// defined order.
		for (int i = 0; i < files.length; i++) {
			if (PROPERTIES_FILE_EXTENSION.equals(FileUtils.getExtention(files[i]))) {
				processPropertyFile(files[i]);
			}
			if (JAVA_FILE_EXTENSION.equals(FileUtils.getExtention(files[i]))) {
				processJavaFile(files[i], parent);
			}
			// Called for every matched file, after its type-specific hook.
			processFile(files[i]);
		}
	}

	protected String [] getExtensions(){
		return new String[]{JAVA_FILE_EXTENSION, PROPERTIES_FILE_EXTENSION};
	}
	/**
	 * Process a java file. Does nothing by default.
	 * 
	 * @param file
	 *            The java file.
	 * @param parent
	 * 			  Full package name
	 */
	protected void processJavaFile(File file, String parent) {
	}

	/**
	 * Process generic File. Does nothing by default.
	 * @param file
	 */
	protected void processFile(File file){
	}
	
	private void processPropertyFile(File file) throws FileNotFoundException,IOException {
   		Properties prop = new Properties();
		// The stream is closed even when load fails. Properties.load(InputStream) reads ISO
		// 8859-1.
		try (FileInputStream in = new FileInputStream(file)) {
			prop.load(in);
		}
		config.add(prop);
	}

	
    protected boolean hasEqualsSemantics() {
        return false;
    }
	
    protected void tearDown() throws Exception {
    }
    
	public String getRootProject() {
		return rootProject;
	}

	public void setRootProject(String rootProject) {
		this.rootProject = rootProject;
	}

	public IConfig getConfig() {
		return config;
	}

	public void setConfig(IConfig config) {
		this.config = config;
	}

	private IConfig config = new Config();
}
