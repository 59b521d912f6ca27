/*
 * Loads classes and resources for code packed in a ZIP held in memory as a byte array, resolving
 * its dependencies against an OSGi framework that is reached only by reflection. The constructor
 * finds the ZIP's manifest and parses its Require-Bundle and Import-Package headers with the
 * framework's own parser. From them it fills several maps from package name to candidate bundles,
 * split by whether the declared version and bundle constraints matched. findClass walks those maps
 * in a fixed priority order, with the ZIP's own class entries in the middle, and falls back to
 * every installed bundle. Resources are served only from the ZIP, through URLs built with a
 * handler that holds the ZIP bytes. The PackageAdmin service object is fetched and released around
 * each use, while only its reference is kept.
 */
package com.ibm.team.scm.admin.server;

import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedByteArrayInputStream;
import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A Class loader that can load classes from a ZIP file.
 * <p>
 * The Require-Bundle and Import-Package headers of the ZIP file's Manifest.MF are resolved against the installed bundles. Classes are then searched in:
 * <ul>
 *   <li>The bundles exporting the imported packages (if the version and bundle match)</li>
 *   <li>The exported packages of each required bundle (if the version matches)</li>
 *   <li>The loaded ZIP file.</li>
 *   <li>The imported packages whose bundle does not match</li>
 *   <li>The imported packages whose version does not match</li>
 *   <li>The exported packages of each required bundle whose version does not match.</li>
 *   <li>All the bundles exporting the package.</li>
 *   <li>The required bundles, then all installed bundles.</li>
 * </ul>
 */
public class UniversalZIPClassLoader extends ClassLoader {

    /**
     * Raw ZIP bytes; every resource lookup and class lookup rescans them from the start with a
     * fresh ZipInputStream.
     */
    final byte[] zipFile;
    /**
     * Reflective Bundle.loadClass(String), invoked on each candidate bundle during class lookup.
     */
    final Method loadClass;
    /**
     * Every bundle installed when this loader was built, used as the last bundle-based fallback in
     * findClass.
     */
    final Object[] bundles;
    /**
     * Bundles named in Require-Bundle that have no bundle-version attribute, or whose version lies
     * in the stated range.
     */
    final Object[] versionedRequiredBundles;
    /**
     * Bundles named in Require-Bundle whose version lies outside the stated range.
     */
    final Object[] unversionedRequiredBundles;
    /**
     * Package name to the bundles in the versioned required list that export that package.
     */
    final HashMap<String,Object[]> versionedExportedPackages;
    /**
     * Package name to the required bundles whose version fell outside the range and that export
     * that package.
     */
    final HashMap<String,Object[]> unversionedExportedPackages;
    /**
     * Package name to the exporting bundles of an imported package where the package version range
     * and any bundle-symbolic-name and bundle-version constraints all matched, in comparator
     * order.
     */
    final HashMap<String,Object[]> versionedImportedPackages;
    /**
     * Like the versioned map, but for exports whose package version matched while the exporting
     * bundle's name or bundle version did not.
     */
    final HashMap<String,Object[]> unversionedBundleImportedPackages;
    /**
     * Like the versioned map, but for exports whose package version failed while the bundle
     * constraints held.
     */
    final HashMap<String,Object[]> unversionedImportedPackages;
    /**
     * Service reference to PackageAdmin, looked up once; the service object itself is obtained per
     * use and released in a finally block.
     */
    final Object pkgAdminRef;
    final Method getServiceMethod;
    final Method ungetServiceMethod;
    /**
     * The BundleContext, typed as Object because all OSGi calls go through reflection.
     */
    final Object ctx;
    final Method getExportedPackages;
    final Method getExportingBundle;

    /**
     * Returns a bundle's Version using one of two strategies set up by the constructor:
     * Bundle.getVersion when the framework's Bundle interface declares it, otherwise the
     * Bundle-Version header parsed with Version.parseVersion. Callers pass null for whichever
     * methods the other strategy uses.
     */
    static Object getVersion(Object bundle, Method getVersionMethod, Method getHeadersMethod, Method parseVersionMethod) throws InvocationTargetException, IllegalAccessException {
        if (getVersionMethod != null) {
            return getVersionMethod.invoke(bundle);
        } else {
            Dictionary headers = (Dictionary) getHeadersMethod.invoke(bundle);
            Object version = headers.get("Bundle-Version");
            return parseVersionMethod.invoke(null, version);
        }
    }
    
    /**
     * Finds the bundle context by taking the class loader that loaded LogFactory, loading the
     * transport Activator through it and calling its static getBundleContext; any failure surfaces
     * as the constructor's Exception.
     */
    private static Object getBundleCtx() throws Exception {
        Class activator = UniversalZIPClassLoader.class.getClassLoader().loadClass("com.ibm.team.repository.common.LogFactory").getClassLoader().loadClass("com.ibm.team.repository.common.transport.internal.Activator");
        Method getcontext = activator.getDeclaredMethod("getBundleContext");
        return getcontext.invoke(null);
    }
    
    /**
     * Constructor.
     * 
     * @param zipFile the contents of the ZIP file in a byte array
     * @param parent the parent class loader to use
     * @throws Exception if there is a reflection problem
     */
    public UniversalZIPClassLoader(byte[] zipFile, ClassLoader parent) throws Exception {
        this(zipFile, getBundleCtx(), parent);
    }

    /**
     * Constructor.
     * 
     * @param zipFile the contents of the ZIP file in a byte array
     * @param bundleCtx The bundle context.
     * @param parent the parent class loader to use
     * @throws Exception if there is a reflection problem
     */
    public UniversalZIPClassLoader(byte[] zipFile, Object bundleCtx, ClassLoader parent) throws Exception {
        super(parent);
        this.zipFile = zipFile;
        this.ctx = bundleCtx;
        // OSGi types are loaded through the context object's own class loader so the Method
        // objects match the framework's classes; nothing in this class refers to them at compile
        // time.
        Class bundleContextCl = ctx.getClass().getClassLoader().loadClass("org.osgi.framework.BundleContext");
        Method getBundles = bundleContextCl.getDeclaredMethod("getBundles");
        // Snapshot of the installed bundles; bundles installed later are not seen by the final
        // fallback.
        bundles = (Object[]) getBundles.invoke(ctx);
        Class bundleCl = ctx.getClass().getClassLoader().loadClass("org.osgi.framework.Bundle");
        loadClass = bundleCl.getDeclaredMethod("loadClass", String.class);
        Method getServiceReferenceMethod = bundleContextCl.getDeclaredMethod("getServiceReference", String.class);
        Class pkgAdminCls = ctx.getClass().getClassLoader().loadClass("org.osgi.service.packageadmin.PackageAdmin");
        getExportedPackages = pkgAdminCls.getDeclaredMethod("getExportedPackages", String.class);
        pkgAdminRef = getServiceReferenceMethod.invoke(ctx, pkgAdminCls.getName());
        // getService and ungetService take whatever type getServiceReference returns, so that
        // return type is used for the parameter lookup.
        getServiceMethod = bundleContextCl.getDeclaredMethod("getService", getServiceReferenceMethod.getReturnType());
        ungetServiceMethod = bundleContextCl.getDeclaredMethod("ungetService", getServiceReferenceMethod.getReturnType());
        Class exportedPackageCls = pkgAdminCls.getClassLoader().loadClass("org.osgi.service.packageadmin.ExportedPackage");
        getExportingBundle = exportedPackageCls.getDeclaredMethod("getExportingBundle");
        // All five maps start empty and stay empty when the ZIP has no manifest or the headers are
        // absent, so findClass finds no entries there.
        versionedImportedPackages = new HashMap<String, Object[]>();
        unversionedBundleImportedPackages = new HashMap<String, Object[]>();
        unversionedImportedPackages = new HashMap<String, Object[]>();
        versionedExportedPackages = new HashMap<String, Object[]>();
        unversionedExportedPackages = new HashMap<String, Object[]>();
        UnsynchronizedByteArrayInputStream bIn = new UnsynchronizedByteArrayInputStream(zipFile);
        ZipInputStream zIn = new ZipInputStream(bIn);
        ZipEntry entry;
        // Stops at the first entry whose name equals META-INF/MANIFEST.MF ignoring case. zIn is
        // left positioned on that entry, which parseManifest below relies on to read only the
        // manifest bytes. If no entry matches, entry ends as null.
        while ((entry = zIn.getNextEntry()) != null) {
            if (! entry.getName().toUpperCase(Locale.ENGLISH).equals("META-INF/MANIFEST.MF")) {
                continue;
            }
            break;
        }
        if (entry != null) {
            // Held until the finally block releases it, so the service is released even when one
            // of the reflective calls below throws.
            Object packageAdmin = getServiceMethod.invoke(ctx, pkgAdminRef);
            try {
                Method getBundlesMethod = pkgAdminCls.getDeclaredMethod("getBundles", String.class, String.class);
                // Uses the first bundle named org.eclipse.osgi to load the Equinox helper classes
                // Headers, ManifestElement and VersionRange, plus Version.
                Object osgiBundle = ((Object[])getBundlesMethod.invoke(packageAdmin, "org.eclipse.osgi", null))[0];
                Class headersCl = (Class) loadClass.invoke(osgiBundle, "org.eclipse.osgi.framework.util.Headers");
                Method parseManifestMethod = headersCl.getDeclaredMethod("parseManifest", new Class[] {InputStream.class});
                Dictionary<String,String> headers = (Dictionary<String, String>) parseManifestMethod.invoke(null, zIn);
                Class manifestElementCl = (Class) loadClass.invoke(osgiBundle, "org.eclipse.osgi.util.ManifestElement");
                Method parseHeaderMethod = manifestElementCl.getDeclaredMethod("parseHeader", String.class, String.class);
                Method getValueMethod = manifestElementCl.getDeclaredMethod("getValue");
                Method getValueComponentsMethod = manifestElementCl.getDeclaredMethod("getValueComponents");
                Method getAttributeMethod = manifestElementCl.getDeclaredMethod("getAttribute", String.class);
                Class versionCl = (Class) loadClass.invoke(osgiBundle, "org.osgi.framework.Version");
                Class versionRangeCl = (Class) loadClass.invoke(osgiBundle, "org.eclipse.osgi.service.resolver.VersionRange");
                Constructor versionRangeCons = versionRangeCl.getConstructor(String.class);
                Method isIncludedMethod = versionRangeCl.getDeclaredMethod("isIncluded", versionCl);
                // The catch sets up the header-parsing strategy only when Bundle does not declare
                // getVersion.
                Method getVersionMethod = null, getHeadersMethod = null, parseVersionMethod = null;
                try {
                    getVersionMethod = bundleCl.getDeclaredMethod("getVersion");
                } catch (NoSuchMethodException e) {
                    getHeadersMethod = bundleCl.getDeclaredMethod("getHeaders");
                    parseVersionMethod = versionCl.getDeclaredMethod("parseVersion", String.class);
                }
                Method getSymbolicNameMethod = bundleCl.getDeclaredMethod("getSymbolicName");
                Method exportedPackagegetVersionMethod = exportedPackageCls.getDeclaredMethod("getVersion");
                Method exportedPackaggetNameMethod = exportedPackageCls.getDeclaredMethod("getName");
                Method getExportedPackagesForBundleMethod = pkgAdminCls.getDeclaredMethod("getExportedPackages", bundleCl);
                ArrayList<Object> versionedList = new ArrayList<Object>();
                ArrayList<Object> unversionedList = new ArrayList<Object>();
                String requires = headers.get("Require-Bundle");
                // parseHeader yields one element per comma-separated bundle clause; when it
                // returns null the maps stay empty, but the required arrays are still set from the
                // empty lists below.
                Object header[] = (Object[]) parseHeaderMethod.invoke(null, "Require-Bundle", requires);
                if (header != null) {
                    // Lists are built per package and turned into arrays only after all clauses,
                    // so a package exported by several required bundles keeps them in clause
                    // order, and a bundle named in two clauses appears twice.
                    HashMap<String,ArrayList<Object>> versionedMap = new HashMap<String, ArrayList<Object>>();
                    HashMap<String,ArrayList<Object>> unVersionedMap = new HashMap<String, ArrayList<Object>>();
                    for (Object requiredBundle : header) {
                        String bundleId = (String) getValueMethod.invoke(requiredBundle);
                        String versionRange = (String) getAttributeMethod.invoke(requiredBundle, "bundle-version");
                        // All installed bundles with this symbolic name; a name with no installed
                        // bundle contributes nothing.
                        Object[] bundles = (Object[]) getBundlesMethod.invoke(packageAdmin, bundleId, null);
                        if (bundles != null) {
                            // With no bundle-version attribute, every matching bundle counts as
                            // versioned. Example: Require-Bundle: a.b with a.b 1.0 and 2.0
                            // installed puts both bundles in versionedList and both bundles'
                            // exports in versionedMap.
                            if (versionRange == null) {
                                for (Object b : bundles) {
                                    versionedList.add(b);
                                    Object packages[] = (Object[]) getExportedPackagesForBundleMethod.invoke(packageAdmin, b);
                                    if (packages != null) {
                                        for (Object pkg : packages) {
                                            String pkgName = (String) exportedPackaggetNameMethod.invoke(pkg);
                                            ArrayList<Object> existingExportingBundles = versionedMap.get(pkgName);
                                            if (existingExportingBundles == null) {
                                                existingExportingBundles = new ArrayList<Object>();
                                                versionedMap.put(pkgName, existingExportingBundles);
                                            }
                                            existingExportingBundles.add(b);
                                        }
                                    }
                                }
                            } else {
                                // With a range, each bundle is tested separately. Example:
                                // bundle-version="[1.0,2.0)" with 1.5 and 2.3 installed sends 1.5
                                // to the versioned list and map and 2.3 to the unversioned ones;
                                // no bundle is dropped.
                                Object vr = versionRangeCons.newInstance(versionRange);
                                for (Object b : bundles) {
                                    boolean versionMatches = ((Boolean)isIncludedMethod.invoke(vr, getVersion(b, getVersionMethod, getHeadersMethod, parseVersionMethod))).booleanValue();
                                    if (versionMatches) {
                                        versionedList.add(b);
                                    } else {
                                        unversionedList.add(b);
                                    }
                                    Object packages[] = (Object[]) getExportedPackagesForBundleMethod.invoke(packageAdmin, b);
                                    if (packages != null) {
                                        for (Object pkg : packages) {
                                            String pkgName = (String) exportedPackaggetNameMethod.invoke(pkg);
                                            ArrayList<Object> existingExportingBundles;
                                            if (versionMatches) {
                                                existingExportingBundles = versionedMap.get(pkgName);
                                                if (existingExportingBundles == null) {
                                                    existingExportingBundles = new ArrayList<Object>();
                                                    versionedMap.put(pkgName, existingExportingBundles);
                                                }
                                            } else {
                                                existingExportingBundles = unVersionedMap.get(pkgName);
                                                if (existingExportingBundles == null) {
                                                    existingExportingBundles = new ArrayList<Object>();
                                                    unVersionedMap.put(pkgName, existingExportingBundles);
                                                }
                                            }
                                            existingExportingBundles.add(b);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    for (Map.Entry<String, ArrayList<Object>> e : versionedMap.entrySet()) {
                        versionedExportedPackages.put(e.getKey(), e.getValue().toArray());
                    }
                    for (Map.Entry<String, ArrayList<Object>> e : unVersionedMap.entrySet()) {
                        unversionedExportedPackages.put(e.getKey(), e.getValue().toArray());
                    }
                }
                // Assigned here as well as in the else branch, so both final fields are set on
                // every path that returns normally.
                versionedRequiredBundles = versionedList.toArray();
                unversionedRequiredBundles = unversionedList.toArray();
                
                String imports = headers.get("Import-Package");
                header = (Object[]) parseHeaderMethod.invoke(null, "Import-Package", imports);
                if (header != null) {
                    HashMap<String, ArrayList<Object>> vImportedPackages = new HashMap<String, ArrayList<Object>>();
                    HashMap<String, ArrayList<Object>> unVImportedPackages = new HashMap<String, ArrayList<Object>>();
                    HashMap<String, ArrayList<Object>> unVBundleImportedPackages = new HashMap<String, ArrayList<Object>>();
                    for (Object importedPackage : header) {
                        // Each clause may carry a package version range and optional
                        // bundle-symbolic-name and bundle-version attributes; these apply to every
                        // package name the clause lists.
                        String versionRange = (String) getAttributeMethod.invoke(importedPackage, "version");
                        Object vr = versionRange == null ? null : versionRangeCons.newInstance(versionRange);
                        String bundleId = (String) getAttributeMethod.invoke(importedPackage, "bundle-symbolic-name");
                        String bundleVersionRange = (String) getAttributeMethod.invoke(importedPackage, "bundle-version");
                        Object bundleVR = bundleVersionRange == null ? null : versionRangeCons.newInstance(bundleVersionRange);
                        // A clause such as "p.a;p.b;version=1.0" lists two names that share one
                        // set of attributes.
                        String[] packageNames = (String[]) getValueComponentsMethod.invoke(importedPackage);
                        for (String packageName : packageNames) {
                            // An entry is created in all three maps for every imported name, even
                            // if nothing exports it, so findClass may meet an empty array, which
                            // findClassInBundles passes over.
                            ArrayList<Object> versionedImportedPackages = vImportedPackages.get(packageName);
                            if (versionedImportedPackages == null) {
                                versionedImportedPackages = new ArrayList<Object>();
                                vImportedPackages.put(packageName, versionedImportedPackages);
                            }
                            ArrayList<Object> unversionedBundleImportedPackages = unVBundleImportedPackages.get(packageName);
                            if (unversionedBundleImportedPackages == null) {
                                unversionedBundleImportedPackages = new ArrayList<Object>();
                                unVBundleImportedPackages.put(packageName, unversionedBundleImportedPackages);
                            }
                            ArrayList<Object> unversionedImportedPackages = unVImportedPackages.get(packageName);
                            if (unversionedImportedPackages == null) {
                                unversionedImportedPackages = new ArrayList<Object>();
                                unVImportedPackages.put(packageName, unversionedImportedPackages);
                            }
                            // Every export of this package known to PackageAdmin, from any bundle.
                            Object[] exportedPackages = (Object[]) getExportedPackages.invoke(packageAdmin, packageName);
                            if (exportedPackages != null) {
                                for (Object exportedPackage : exportedPackages) {
                                    // Unset constraints count as matched. bundleVersionMatches
                                    // also folds in the bundle name: a different exporting bundle
                                    // sets it false whatever that bundle's version is.
                                    boolean versionMatches = true;
                                    boolean bundleMatches = true;
                                    boolean bundleVersionMatches = true;
                                    if (vr != null) {
                                        Object version = exportedPackagegetVersionMethod.invoke(exportedPackage);
                                        versionMatches = ((Boolean)isIncludedMethod.invoke(vr, version)).booleanValue();
                                    }
                                    if (bundleId != null) {
                                        Object exportingBundle = getExportingBundle.invoke(exportedPackage);
                                        bundleMatches = getSymbolicNameMethod.invoke(exportingBundle).equals(bundleId);
                                        if (bundleMatches) {
                                            if (bundleVR != null) {
                                                Object ver = getVersion(exportingBundle, getVersionMethod, getHeadersMethod, parseVersionMethod);
                                                bundleVersionMatches = ((Boolean)isIncludedMethod.invoke(bundleVR, ver)).booleanValue();
                                            }
                                        } else {
                                            bundleVersionMatches = false;
                                        }
                                    }
                                    // Example: import p;version="[1,2)";bundle-symbolic-name=x. An
                                    // export of p 1.5 from x goes to the versioned list, p 3.0
                                    // from x to the unversioned list, p 1.5 from y to the
                                    // unversioned-bundle list, and p 3.0 from y matches neither
                                    // and is left out of all three.
                                    if (versionMatches && bundleVersionMatches) {
                                        versionedImportedPackages.add(exportedPackage);
                                    } else if ((!versionMatches)  && bundleVersionMatches) {
                                        unversionedImportedPackages.add(exportedPackage);
                                    } else if (versionMatches  && (!bundleVersionMatches)) {
                                        unversionedBundleImportedPackages.add(exportedPackage);
                                    }
                                }
                            }
                        }
                    }
                    // Each list is sorted with ExportedPackageComparator, which is given the
                    // version and exporting-bundle accessors, before being turned into bundle
                    // arrays, so findClass tries exporters in that sorted order.
                    ExportedPackageComparator c = new ExportedPackageComparator(exportedPackageCls, exportedPackagegetVersionMethod, getExportingBundle, getVersionMethod, getHeadersMethod, parseVersionMethod);
                    sortExportedPackagesAndAddToMap(vImportedPackages, versionedImportedPackages, getExportingBundle, c);
                    sortExportedPackagesAndAddToMap(unVImportedPackages, unversionedImportedPackages, getExportingBundle, c);
                    sortExportedPackagesAndAddToMap(unVBundleImportedPackages, unversionedBundleImportedPackages, getExportingBundle, c);
                } 
            } finally  {
                // Released on both normal and exceptional exit; the reference itself is kept for
                // later lookups in findClass.
                ungetServiceMethod.invoke(ctx, pkgAdminRef);
            }
        } else {
            // Without a manifest, findClass skips every manifest-based map and goes through the
            // ZIP, the current exporters of the package, and the installed bundles.
            versionedRequiredBundles = new Object[0];
            unversionedRequiredBundles = new Object[0];
        }
    }

    /**
     * Sorts each package's list of ExportedPackage objects in place, then maps each one to its
     * exporting bundle at the same index and stores that bundle array under the package name.
     */
    private static void sortExportedPackagesAndAddToMap(HashMap<String, ArrayList<Object>> importedPackages, HashMap<String,Object[]> bundleMap, Method getExportingBundleMethod, ExportedPackageComparator c) throws Exception {
        for (Map.Entry<String, ArrayList<Object>> e : importedPackages.entrySet()) {
            ArrayList<Object> packages = e.getValue();
            Collections.sort(packages, c);
            Object[] bundles = new Object[packages.size()];
            int i = 0;
            for (Object importedPackage : packages) {
                bundles[i] = getExportingBundleMethod.invoke(importedPackage);
                i++;
            }
            bundleMap.put(e.getKey(), bundles);
        }
    }
    
    /**
     * Returns the first URL from findResources, or null when the ZIP has no entry of that exact
     * name or scanning fails with an IOException.
     */
    @Override
    protected URL findResource(String name) {
        try {
            Enumeration<URL> e = findResources(name);
            if (! e.hasMoreElements()) {
                return null;
            }
            return e.nextElement();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected Enumeration<URL> findResources(String name) throws IOException {
        // Holds at most one URL, because the scan stops at the first entry whose name equals name
        // exactly, case included.
        Vector<URL> result = new Vector<URL>();
        UnsynchronizedByteArrayInputStream bIn = new UnsynchronizedByteArrayInputStream(zipFile);
        ZipInputStream zIn = new ZipInputStream(bIn);
        ZipEntry entry;
        while ((entry = zIn.getNextEntry()) != null) {
            if (! entry.getName().equals(name)) {
                continue;
            }
            // The name is URL-encoded in UTF-8, so "META-INF/a b.txt" becomes
            // "META-INF%2Fa+b.txt"; the handler is constructed with the whole ZIP byte array.
            result.add(new URL(null, "myzipfile:" + URLEncoder.encode(name, "UTF-8"), new ZIPFileURLStreamHandler(zipFile)));
            break;
        }
        return result.elements();
    }

    /**
     * Tries loadClass on each bundle in order and returns the first class found. It returns null
     * when every bundle fails with IllegalStateException or ClassNotFoundException, or when the
     * array is empty. Any other failure stops the search as a ClassNotFoundException that wraps
     * the reflection exception.
     */
    private Class findClassInBundles(Object[] bundles, String name) throws ClassNotFoundException {
        for (Object bundle : bundles) {
            try {
                return (Class) loadClass.invoke(bundle, name);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof IllegalStateException || cause instanceof ClassNotFoundException) {
                    continue;
                }
                throw new ClassNotFoundException(name, e);
            } catch (IllegalAccessException e) {
                throw new ClassNotFoundException(name, e);
            } 
        }
        return null;
    }

    /**
     * ClassLoader.loadClass calls this only after the parent loader has failed. The first source
     * that yields the class wins, so a versioned import or versioned required export shadows a
     * same-named class in the ZIP.
     */
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        String pkgName;
        // Example: "com.x.Foo" gives pkgName "com.x"; a name with no dot, or with its only dot at
        // index 0, uses the key ".".
        int index = name.lastIndexOf('.');
        if (index > 0) {
            pkgName = name.substring(0, index);
        } else {
            pkgName = ".";
        }
        Object[] imported = versionedImportedPackages.get(pkgName);
        if (imported != null) {
            Class result = findClassInBundles(imported, name);
            if (result != null) {
                return result;
            }
        }
        imported = versionedExportedPackages.get(pkgName);
        if (imported != null) {
            Class result = findClassInBundles(imported, name);
            if (result != null) {
                return result;
            }
        }
        UnsynchronizedByteArrayInputStream bIn = new UnsynchronizedByteArrayInputStream(zipFile);
        ZipInputStream zIn = new ZipInputStream(bIn);
        ZipEntry entry;
        // Example: "com.x.Foo" is looked up as the entry "com/x/Foo.class", and the name must
        // match exactly.
        String fn = name.replace('.', '/') + ".class";
        try {
            while ((entry = zIn.getNextEntry()) != null) {
                if (! entry.getName().equals(fn)) {
                    continue;
                }
                // Reads the matching entry's bytes from zIn into a buffer and defines the class
                // from the first size() bytes. Because this loader defines it, the class's own
                // references are resolved through this loader's loadClass and findClass again.
                UnsynchronizedByteArrayOutputStream bOut = new UnsynchronizedByteArrayOutputStream(32768);
                bOut.readFrom(zIn);
                return defineClass(name, bOut.getBuffer(), 0, bOut.size());
            }
        } catch (IOException e) {
            // A read error ends the whole lookup here instead of moving on to the remaining
            // sources.
            throw new ClassNotFoundException(name, e);
        }
        imported = unversionedBundleImportedPackages.get(pkgName);
        if (imported != null) {
            Class result = findClassInBundles(imported, name);
            if (result != null) {
                return result;
            }
        }
        imported = unversionedImportedPackages.get(pkgName);
        if (imported != null) {
            Class result = findClassInBundles(imported, name);
            if (result != null) {
                return result;
            }
        }
        imported = unversionedExportedPackages.get(pkgName);
        if (imported != null) {
            Class result = findClassInBundles(imported, name);
            if (result != null) {
                return result;
            }
        }
        // Asks PackageAdmin again at lookup time, so exporters not named in the manifest are tried
        // too.
        try {
            Object packageAdmin = getServiceMethod.invoke(ctx, pkgAdminRef);
            try {
                Object[] packages = (Object[]) getExportedPackages.invoke(packageAdmin, pkgName);
                if (packages != null) {
                    for (Object pkg : packages) {
                        // A null exporting bundle is skipped; failures other than
                        // IllegalStateException or ClassNotFoundException end the search.
                        Object bundle = getExportingBundle.invoke(pkg);
                        if (bundle != null) {
                            try {
                                return (Class) loadClass.invoke(bundle, name);
                            } catch (InvocationTargetException e) {
                                Throwable cause = e.getCause();
                                if (cause instanceof IllegalStateException || cause instanceof ClassNotFoundException) {
                                   continue;
                                }
                                throw new ClassNotFoundException(name, e);
                            }
                        }
                    }
                }
            } finally {
                // The service is released even when a class is returned from inside the loop.
                ungetServiceMethod.invoke(ctx, pkgAdminRef);
            }
        } catch (InvocationTargetException e) {
            throw new ClassNotFoundException(name, e);
        } catch (IllegalAccessException e) {
            throw new ClassNotFoundException(name, e);
        }
        // Required bundles are tried here as whole bundles, not only through their exported
        // packages as in the earlier steps.
        Class result = findClassInBundles(versionedRequiredBundles, name);
        if (result != null) {
            return result;
        }
        result = findClassInBundles(unversionedRequiredBundles, name);
        if (result != null) {
            return result;
        }
        // Last bundle source: every bundle installed at construction time, in the order getBundles
        // returned them.
        result = findClassInBundles(bundles, name);
        if (result != null) {
            return result;
        }
        // ClassLoader.findClass throws ClassNotFoundException, so reaching this line means no
        // source had the class.
        return super.findClass(name);
    }
}
