package com.ibm.team.repository.client.tests.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

/**
 * Loads a top level (vertical) ecore package, registers it and its
 * sub packages, and remaps their cross references to the registered
 * packages. <br>
 * 
 * The result is a package with all the sub packages nested beneath it,
 * which is saved back to its resource.
 */
public class EcoreTransformer extends TestCase {

    /*
     * Note that this is not a normal test and you will have to modify it to point to the correct file location on your own machine.
     */

    public static Test suite() {
        TestSuite ts = new TestSuite("Test for transforming ecore models");
        ts.addTestSuite(EcoreTransformer.class);
        return ts;
    }
    
    /**
     * Test the load of a package and the remapping of its cross references.
     * @throws IOException
     */
    public void testCreate() throws IOException {

        String ecoreFile = "C:/RSAWorkspace/com.ibm.team.repository.client/modelgen/TestV2.ecore";

        // Build the vertical package
        EPackage pkg = loadVerticalPackage(ecoreFile);

        // Register all the packages so they can be found.
        registerPkg(pkg);

        // Update cross references between compositions
        switchUri(pkg);

        // Write out the vertical model
        pkg.eResource().save(new HashMap());

    }

    /**
     * Recurses through all sub packages, keying each by nsURI in the global registry; a package
     * whose nsURI is already present replaces the earlier entry and stays registered after the
     * test.
     */
    private void registerPkg(EPackage pkg) {
        EPackage.Registry.INSTANCE.put(pkg.getNsURI(), pkg);
        for (Iterator iPkgs = pkg.getESubpackages().iterator(); iPkgs.hasNext();) {
            registerPkg((EPackage) iPkgs.next());
        }
    }

    /**
     * Only direct contents are visited here; an element's children are reached only through a
     * containment reference of its class, once for each such reference. Repeat visits change
     * nothing, since fixed references already point into registered packages.
     */
    private void switchUri(EObject eObject) {

        // For all elements ....
        EList contents = eObject.eContents();
        for (Iterator it = contents.iterator(); it.hasNext();) {
            EObject element = (EObject) it.next();

            // For all references ....
            for (Iterator it2 = element.eClass().getEAllReferences().iterator(); it2.hasNext();) {
                EReference r = (EReference) it2.next();
                if (!r.isContainment()) {

                    // Fix them
                    if (r.isMany()) {
                        for (Iterator it3 = ((List) element.eGet(r)).iterator(); it3.hasNext();) {
                            EObject o = (EObject) it3.next();
                            fixRef(element, r, o);
                        }
                    } else {

                        // Fix that one
                        EObject o = (EObject) element.eGet(r);
                        if (o != null) {
                            fixRef(element, r, o);
                        }
                    }
                }

                // Recurse through composed package
                else {
                    switchUri(element);
                }
            }
        }
    }

    private void fixRef(EObject element, EReference r, EObject object) {

        // If a reference to classifier ...
        if (object instanceof EClassifier) {

            // Check it out ...
            EClassifier c1 = (EClassifier) object;

            // If its not from the registered package ...
            EPackage p1 = c1.getEPackage();
            // A classifier whose package is already the registered one for its nsURI is left as
            // is; only those from another instance are swapped.
            EPackage p2 = EPackage.Registry.INSTANCE.getEPackage(p1.getNsURI());
            if (p1 != p2) {

                // Use class from registered package
                EClassifier c2 = p2.getEClassifier(c1.getName());
                if (c2 != null) {

                    // Replace reference
                    if (r.isMany()) {
                        List l = (List) element.eGet(r);
                        // indexOf finds the first match; because fixRef runs once per occurrence,
                        // repeated entries are each replaced in turn.
                        int index = l.indexOf(c1);
                        l.set(index, c2);
                    } else {
                        element.eSet(r, c2);
                    }
                }
            }
        }
    }

    /**
     * Load a top level package.
     * @param file
     * @return Root package to be saved
     * @throws IOException
     */
    private EPackage loadVerticalPackage(String file) throws IOException {
        URI fileURI = URI.createFileURI(file);
        ResourceSet resourceSet = new ResourceSetImpl();
        resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("ecore", new EcoreResourceFactoryImpl());
        // "ecore" files use the Ecore factory; every other extension falls back to XMI.
        resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
        Resource resource = resourceSet.createResource(fileURI);
        resource.load(new HashMap());
        // Only the first root object is used; any other roots in the resource are ignored.
        return (EPackage) resource.getContents().get(0);
    }
}
