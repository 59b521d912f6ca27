/*
 * Exercises FileLocator.find against a test bundle. Each of the first five tests resolves a path
 * to a URL, in some tests with $nl$, $os$ or $ws$ segments bound through a map. It then loads that
 * URL as an Ecore resource and searches it for an expected nested package. The last test checks
 * that an unknown bundle yields null, with expected log output filtered while it runs.
 */
package com.ibm.team.repository.client.tests.common;

import com.ibm.team.repository.common.FileLocator;
import com.ibm.team.repository.common.tests.utils.EliminateExpectedLogs;
import com.ibm.team.repository.internal.tests.TestsPackage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;

/**
 * Tests for FileLocator
 */

@SuppressWarnings({"unchecked","rawtypes"})
public class FileLocatorTest extends TestCase {
   
    public FileLocatorTest(String name) { super(name); }
    
    // Finds the main test model and expects a package named like TestsPackage somewhere below the
    // root package.
    public void testFileFind() {
        URL url = FileLocator.find("com.ibm.team.repository.tests.common", new Path("models/RepositoryTestModel.ecore"), null);
        assertNotNull(url);
        InputStream stream = null;
        try {
            // If opening or loading throws, fail() ends the test at once, so the stream is never
            // used while still null.
            stream = url.openStream();
        } catch (IOException e) {
            fail();
        }
        
        Resource resource = new EcoreResourceFactoryImpl().createResource(URI.createURI(url.toString()));
        
        try {
            // The stream is read with an empty options map, so the load uses the resource's
            // default settings.
            resource.load(stream, new HashMap());
        } catch (IOException e) {
            fail();
        }
        
        EPackage ePackage = null;
        
        // eAllContents walks every descendant of the root package but not the root itself, so the
        // match has to be a nested package; the loop stops at the first one found.
        TreeIterator it = ((EPackage) resource.getContents().get(0)).eAllContents();
        while (it.hasNext()) {
            EObject obj = (EObject)it.next();
            if (obj instanceof EPackage) {
                if (((EPackage)obj).getName().equals(TestsPackage.eINSTANCE.getName())) {
                    ePackage = (EPackage) obj;
                    break;
                }
            }
        }
        
        assertNotNull(ePackage);
    }
    
    // Same check as testFileFind, but on the fragment model, whose nested package name is the
    // TestsPackage name with a "fragment" prefix.
    public void testFragmentFileFind() {
        URL url = FileLocator.find("com.ibm.team.repository.tests.common", new Path("models/RepositoryFragmentTestModel.ecore"), null);
        assertNotNull(url);
        InputStream stream = null;
        try {
            stream = url.openStream();
        } catch (IOException e) {
            fail();
        }
        
        Resource resource = new EcoreResourceFactoryImpl().createResource(URI.createURI(url.toString()));
        
        try {
            resource.load(stream, new HashMap());
        } catch (IOException e) {
            fail();
        }
        
        EPackage ePackage = null;
        
        TreeIterator it = ((EPackage) resource.getContents().get(0)).eAllContents();
        while (it.hasNext()) {
            EObject obj = (EObject)it.next();
            if (obj instanceof EPackage) {
                // For example, if TestsPackage were named "tests", this would match a package
                // named "fragmenttests".
                if (((EPackage)obj).getName().equals("fragment"+TestsPackage.eINSTANCE.getName())) {
                    ePackage = (EPackage) obj;
                    break;
                }
            }
        }
        
        assertNotNull(ePackage);
    }
    
    // Resolves the fragment model through a $nl$ path segment bound to "en" instead of a literal
    // folder name.
    public void testNLFragmentFileFindWithArguments() {
        Map<String, String> binding = new HashMap<String, String>();
        binding.put("$nl$", "en");
        // The binding map is what supplies the value of the $nl$ segment in the path.
        URL url = FileLocator.find("com.ibm.team.repository.tests.common", new Path("$nl$/RepositoryFragmentTestModel.ecore"), binding);
        assertNotNull(url);
        InputStream stream = null;
        try {
            stream = url.openStream();
        } catch (IOException e) {
            fail();
        }
        
        Resource resource = new EcoreResourceFactoryImpl().createResource(URI.createURI(url.toString()));
        
        try {
            resource.load(stream, new HashMap());
        } catch (IOException e) {
            fail();
        }
        
        EPackage ePackage = null;
        
        TreeIterator it = ((EPackage) resource.getContents().get(0)).eAllContents();
        while (it.hasNext()) {
            EObject obj = (EObject)it.next();
            if (obj instanceof EPackage) {
                if (((EPackage)obj).getName().equals("fragment"+TestsPackage.eINSTANCE.getName())) {
                    ePackage = (EPackage) obj;
                    break;
                }
            }
        }
        
        assertNotNull(ePackage);
    }

    // Binds both $os$ and $arch$ but uses only $os$ in the path, then expects the same fragment
    // package as the other fragment tests.
    public void testOSFragmentFileFindWithArguments() {
        Map<String, String> binding = new HashMap<String, String>();
        binding.put("$os$", "dos");
        binding.put("$arch$", "x96");
        URL url = FileLocator.find("com.ibm.team.repository.tests.common", new Path("$os$/RepositoryFragmentTestModel.ecore"), binding);
        assertNotNull(url);
        InputStream stream = null;
        try {
            stream = url.openStream();
        } catch (IOException e) {
            fail();
        }
 
        Resource resource = new EcoreResourceFactoryImpl().createResource(URI.createURI(url.toString()));
 
        try {
            resource.load(stream, new HashMap());
        } catch (IOException e) {
            fail();
        }
  
        EPackage ePackage = null;
        TreeIterator it = ((EPackage) resource.getContents().get(0)).eAllContents();
        while (it.hasNext()) {
            EObject obj = (EObject)it.next();
            if (obj instanceof EPackage) {
                if (((EPackage)obj).getName().equals("fragment"+TestsPackage.eINSTANCE.getName())) {
                    ePackage = (EPackage) obj;
                    break;
                }
            }
        }
         
        assertNotNull(ePackage);
    }

    // Same pattern as the $os$ test, with the path's $ws$ segment bound through the map.
    public void testWSFragmentFileFindWithArguments() {
        Map<String, String> binding = new HashMap<String, String>();
        binding.put("$ws$", "mfc");
        URL url = FileLocator.find("com.ibm.team.repository.tests.common", new Path("$ws$/RepositoryFragmentTestModel.ecore"), binding);
        assertNotNull(url);
        InputStream stream = null;
        try {
            stream = url.openStream();
        } catch (IOException e) {
            fail();
        }
 
        Resource resource = new EcoreResourceFactoryImpl().createResource(URI.createURI(url.toString()));
 
        try {
            resource.load(stream, new HashMap());
        } catch (IOException e) {
            fail();
        }
  
        EPackage ePackage = null;
        TreeIterator it = ((EPackage) resource.getContents().get(0)).eAllContents();
        while (it.hasNext()) {
            EObject obj = (EObject)it.next();
            if (obj instanceof EPackage) {
                if (((EPackage)obj).getName().equals("fragment"+TestsPackage.eINSTANCE.getName())) {
                    ePackage = (EPackage) obj;
                    break;
                }
            }
        }
         
        assertNotNull(ePackage);
    }

    // An unknown bundle name must make find return null rather than throw.
    public void testBadBundle() {
        IPath libPath = new Path("models/RepositoryTestModel.ecore");
        String PLUGIN_SYMBOLIC_NAME = "com.ibm.team.repository.non-existent-bundle-name";
        // The filter hides log entries the failed lookup is expected to produce; uninstalling it
        // in finally keeps it from swallowing logs in later tests, even when the assertion fails.
        EliminateExpectedLogs.ILogFilter filter = EliminateExpectedLogs.filterByThread(null);
        EliminateExpectedLogs.installFilter(filter);
        try {
            URL url = FileLocator.find(PLUGIN_SYMBOLIC_NAME, libPath, null);
            assertNull(url);
        } finally {
            EliminateExpectedLogs.uninstallFilter(filter);
        }
    }
}
