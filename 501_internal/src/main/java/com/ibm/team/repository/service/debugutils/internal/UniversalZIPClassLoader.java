/*
 * Loads classes and resources from a ZIP archive held in memory, resolving its dependencies
 * against the running OSGi framework as the archive's own manifest declares them. The constructor
 * finds META-INF/MANIFEST.MF in the archive and reads its Require-Bundle and Import-Package
 * headers through reflective calls on framework classes. It then sorts the bundles that can supply
 * each package into versioned and unversioned lookup maps. findClass walks those maps, the archive
 * bytes, the package admin service and finally every installed bundle, in a fixed order. As a
 * result, a declared dependency whose version matches wins over a class defined from the archive,
 * and the archive wins over a mismatched version. Resources are served as URLs whose connection
 * reads the entry back out of the same byte array.
 */
package com.ibm.team.repository.service.debugutils.internal;

import com.ibm.team.repository.common.utils.UnsynchronizedByteArrayInputStream;
import com.ibm.team.repository.common.utils.UnsynchronizedByteArrayOutputStream;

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

public class UniversalZIPClassLoader extends ClassLoader
{
    /**
     * Raw archive bytes, never turned into an index, so the constructor, findResources and
     * findClass each open a fresh ZipInputStream over them and scan entries from the start.
     */
    final byte[] zipFile;

    /**
     * Reflective handle for Bundle.loadClass(String), invoked on bundle objects whose class is
     * known only through the context's class loader.
     */
    final Method loadClass;

    /**
     * All bundles installed when the loader was built; the last bundle search findClass makes
     * before deferring to the superclass.
     */
    final Object[] bundles;

    /**
     * Bundles named by Require-Bundle that either have no bundle-version attribute or have a
     * version inside the declared range; searched after the package admin fallback.
     */
    final Object[] versionedRequiredBundles;

    /**
     * Bundles named by Require-Bundle whose version falls outside the declared range; they are
     * still kept and searched, just after the matching ones.
     */
    final Object[] unversionedRequiredBundles;

    /**
     * Package name to the required bundles that export it, for bundles placed in
     * versionedRequiredBundles; consulted before the archive's own classes.
     */
    final HashMap<String, Object[]> versionedExportedPackages;

    /**
     * Same mapping for bundles placed in unversionedRequiredBundles; consulted only after the
     * archive and the import maps.
     */
    final HashMap<String, Object[]> unversionedExportedPackages;

    /**
     * Package name to exporting bundles for Import-Package entries whose package version and
     * bundle constraints both matched, ordered by ExportedPackageComparator.
     */
    final HashMap<String, Object[]> versionedImportedPackages;

    /**
     * Imports whose package version matched but whose bundle-symbolic-name or bundle-version did
     * not.
     */
    final HashMap<String, Object[]> unversionedBundleImportedPackages;

    /**
     * Imports whose bundle constraints matched but whose package version did not. Exporters that
     * fail both checks are left out of every map.
     */
    final HashMap<String, Object[]> unversionedImportedPackages;

    /**
     * PackageAdmin service reference obtained once; each use fetches the service with
     * getServiceMethod and releases it with ungetServiceMethod in a finally block.
     */
    final Object pkgAdminRef;

    final Method getServiceMethod;

    final Method ungetServiceMethod;

    /**
     * Bundle context that all framework lookups go through; its own class loader is used to load
     * the OSGi interface classes.
     */
    final Object ctx;

    /**
     * PackageAdmin.getExportedPackages(String), used both while building the import maps and in
     * the findClass fallback for packages that no map covers.
     */
    final Method getExportedPackages;

    final Method getExportingBundle;

    /**
     * Returns a bundle's Version object, either from Bundle.getVersion when the framework has it,
     * or by parsing the Bundle-Version header with Version.parseVersion. The constructor sets up
     * exactly one of these paths: either getVersionMethod is non-null, or the other two are.
     */
    static Object getVersion(Object bundle, Method getVersionMethod, Method getHeadersMethod, Method parseVersionMethod) throws InvocationTargetException, IllegalAccessException {
        if (getVersionMethod != null) {
            return getVersionMethod.invoke(bundle);
        } else {
            @SuppressWarnings("unchecked")
            Dictionary<String, String> headers = (Dictionary<String, String>)getHeadersMethod.invoke(bundle);
            Object version = headers.get("Bundle-Version");
            return parseVersionMethod.invoke(null, version);
        }
    }

    /**
     * Finds the bundle context without a caller supplying one: it loads the transport Activator
     * through the class loader that defined LogFactory and calls its static getBundleContext.
     */
    private static Object getBundleCtx() throws Exception {
        Class activator = UniversalZIPClassLoader.class.getClassLoader().loadClass("com.ibm.team.repository.common.LogFactory").getClassLoader()
                .loadClass("com.ibm.team.repository.common.transport.internal.Activator");
        Method getContext = activator.getDeclaredMethod("getBundleContext");
        return getContext.invoke(null);
    }

    /**
     * Uses the context from getBundleCtx; the archive array is stored as passed, not copied.
     */
    public UniversalZIPClassLoader(byte[] zipFile, ClassLoader parent) throws Exception {
        this(zipFile, getBundleCtx(), parent);
    }

    /**
     * Resolves every reflective handle first, then the manifest. All maps start empty, so an
     * archive without a manifest leaves findClass with only its archive, package admin and
     * all-bundle steps, because the required-bundle arrays are set to empty in that case.
     */
    public UniversalZIPClassLoader(byte[] zipFile, Object bundleCtx, ClassLoader parent) throws Exception {
        super(parent);
        this.zipFile = zipFile;
        this.ctx = bundleCtx;

        // OSGi interface classes are loaded from the context object's class loader and used only
        // through Method objects.
        Class bundleContextCl = this.ctx.getClass().getClassLoader().loadClass("org.osgi.framework.BundleContext");

        Method getBundles = bundleContextCl.getDeclaredMethod("getBundles", new Class[0]);
        bundles = (Object[])getBundles.invoke(this.ctx);

        Class bundleCl = this.ctx.getClass().getClassLoader().loadClass("org.osgi.framework.Bundle");
        loadClass = bundleCl.getDeclaredMethod("loadClass", String.class);

        Method getServiceReferenceMethod = bundleContextCl.getDeclaredMethod("getServiceReference", String.class);
        Class pkgAdminCls = this.ctx.getClass().getClassLoader().loadClass("org.osgi.service.packageadmin.PackageAdmin");
        getExportedPackages = pkgAdminCls.getDeclaredMethod("getExportedPackages", String.class);

        // The reference is kept for the loader's lifetime; getService and ungetService are looked
        // up with its runtime return type, so they match the ServiceReference class the framework
        // provides.
        pkgAdminRef = getServiceReferenceMethod.invoke(this.ctx, pkgAdminCls.getName());
        getServiceMethod = bundleContextCl.getDeclaredMethod("getService", getServiceReferenceMethod.getReturnType());
        ungetServiceMethod = bundleContextCl.getDeclaredMethod("ungetService", getServiceReferenceMethod.getReturnType());

        // ExportedPackage is loaded through PackageAdmin's class loader.
        Class exportedPackageCls = pkgAdminCls.getClassLoader().loadClass("org.osgi.service.packageadmin.ExportedPackage");
        getExportingBundle = exportedPackageCls.getDeclaredMethod("getExportingBundle");

        versionedImportedPackages = new HashMap<String, Object[]>();
        unversionedBundleImportedPackages = new HashMap<String, Object[]>();
        unversionedImportedPackages = new HashMap<String, Object[]>();
        versionedExportedPackages = new HashMap<String, Object[]>();
        unversionedExportedPackages = new HashMap<String, Object[]>();

        UnsynchronizedByteArrayInputStream bIn = new UnsynchronizedByteArrayInputStream(zipFile);
        ZipInputStream zIn = new ZipInputStream(bIn);
        ZipEntry entry;
        // Stops with zIn positioned at the manifest entry, so the parse below reads just that
        // entry's bytes. Names are upper-cased with Locale.ENGLISH so the match ignores case and
        // does not depend on the default locale.
        while ((entry = zIn.getNextEntry()) != null) {
            if (entry.getName().toUpperCase(Locale.ENGLISH).equals("META-INF/MANIFEST.MF")) {
                break;
            }
        }
        // entry is null only when the loop ran off the end of the archive without finding a
        // manifest.
        if (entry != null) {
            Object packageAdmin = getServiceMethod.invoke(this.ctx, pkgAdminRef);
            try {
                // Get stuff ready from the OSGI external classes
                Method getBundlesMethod = pkgAdminCls.getDeclaredMethod("getBundles", String.class, String.class);
                // The system bundle supplies the Eclipse manifest, header and version-range
                // classes, which are loaded through Bundle.loadClass and used reflectively.
                Object osgiBundle =  ((Object[])getBundlesMethod.invoke(packageAdmin, "org.eclipse.osgi", null))[0];
                
                Class headersCl = (Class)loadClass.invoke(osgiBundle, "org.eclipse.osgi.framework.util.Headers");
                Method parseManifestMethod = headersCl.getDeclaredMethod("parseManifest", InputStream.class);
                
                // Parses the manifest straight from the current ZIP entry into a header
                // dictionary.
                @SuppressWarnings("unchecked")
                Dictionary<String, String> headers = (Dictionary<String, String>)parseManifestMethod.invoke(null, zIn);
                
                Class manifestElementCl = (Class)loadClass.invoke(osgiBundle, "org.eclipse.osgi.util.ManifestElement");
                Method parseHeaderMethod = manifestElementCl.getDeclaredMethod("parseHeader", String.class, String.class);
                Method getValueMethod = manifestElementCl.getDeclaredMethod("getValue");
                Method getValueComponentsMethod = manifestElementCl.getDeclaredMethod("getValueComponents");
                Method getAttributeMethod = manifestElementCl.getDeclaredMethod("getAttribute", String.class);

                Class versionCl = (Class)loadClass.invoke(osgiBundle, "org.osgi.framework.Version");
                Class versionRangeCl = (Class)loadClass.invoke(osgiBundle, "org.eclipse.osgi.service.resolver.VersionRange");
                Constructor versionRangeCons = versionRangeCl.getConstructor(String.class);
                Method isIncludedMethod = versionRangeCl.getDeclaredMethod("isIncluded", versionCl);
                
                // Use Bundle.getVersion if available, otherwise read the version from the bundle headers.
                Method getVersionMethod =  null;
                Method getHeadersMethod =  null;
                Method parseVersionMethod =  null;
                // On frameworks whose Bundle lacks getVersion, this throws NoSuchMethodException,
                // which selects the header-based path in getVersion.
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
                Object[] header = (Object[])parseHeaderMethod.invoke(null, "Require-Bundle", requires);
                
                // A missing Require-Bundle header gives no elements, so this block is skipped and
                // both required-bundle arrays end up empty.
                if (header != null) {
                    HashMap<String, ArrayList<Object>> versionedMap = new HashMap<String, ArrayList<Object>>();
                    HashMap<String, ArrayList<Object>> unVersionedMap = new HashMap<String, ArrayList<Object>>();
                    for (Object requiredBundle : header) {
                        String bundleId = (String)getValueMethod.invoke(requiredBundle);
                        String versionRange = (String)getAttributeMethod.invoke(requiredBundle, "bundle-version");
                        // Every installed bundle with the given symbolic name is considered, not
                        // just one; a name with no installed bundle gives null and is skipped.
                        Object[] bundleObjects = (Object[])getBundlesMethod.invoke(packageAdmin, bundleId, null);
                        if (bundleObjects != null) {
                            // Without a bundle-version attribute any version is acceptable, so
                            // every matching bundle and its exported packages go on the versioned
                            // side.
                            if (versionRange == null) {
                                for (Object b : bundleObjects) {
                                    versionedList.add(b);
                                    
                                    Object[] packages = (Object[])getExportedPackagesForBundleMethod.invoke(packageAdmin, b);
                                    if ( packages != null ) {
                                        for (Object pkg : packages ) {
                                            String pkgName = (String)exportedPackaggetNameMethod.invoke(pkg);
                                            ArrayList<Object> existingExportingBundles = versionedMap.get(pkgName);
                                            if ( existingExportingBundles == null ) {
                                                existingExportingBundles = new ArrayList<Object>();
                                                versionedMap.put(pkgName, existingExportingBundles);
                                            }
                                            existingExportingBundles.add(b);
                                        }
                                    }
                                }
                            } else {
                                // For example, with range [1.0,2.0) a bundle at 1.5.0 goes to
                                // versionedList and its packages to versionedMap, while one at
                                // 2.1.0 goes to unversionedList and unVersionedMap.
                                Object vr = versionRangeCons.newInstance(versionRange);
                                for (Object b : bundleObjects) {
                                    boolean versionMatches = (Boolean)isIncludedMethod.invoke(vr, getVersion(b, getVersionMethod, getHeadersMethod, parseVersionMethod));
                                    if (versionMatches) {
                                        versionedList.add(b);
                                    } else {
                                        unversionedList.add(b);
                                    }
                                    
                                    Object[] packages = (Object[])getExportedPackagesForBundleMethod.invoke(packageAdmin, b);
                                    if ( packages != null ) {
                                        for (Object pkg : packages ) {
                                            String pkgName = (String)exportedPackaggetNameMethod.invoke(pkg);
                                            ArrayList<Object> existingExportingBundles;
                                            if ( versionMatches ) {
                                                existingExportingBundles = versionedMap.get(pkgName);
                                                if ( existingExportingBundles == null ) {
                                                    existingExportingBundles = new ArrayList<Object>();
                                                    versionedMap.put(pkgName, existingExportingBundles);
                                                }
                                            } else {
                                                existingExportingBundles = unVersionedMap.get(pkgName);
                                                if ( existingExportingBundles == null ) {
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
                    // Lists become arrays, keeping the order in which bundles were met in the
                    // header.
                    for ( Map.Entry<String, ArrayList<Object>> e : versionedMap.entrySet() ) {
                        versionedExportedPackages.put(e.getKey(), e.getValue().toArray());
                    }
                    for ( Map.Entry<String, ArrayList<Object>> e : unVersionedMap.entrySet() ) {
                        unversionedExportedPackages.put(e.getKey(), e.getValue().toArray());
                    }
                }
                
                // Both final fields must be assigned on this path too; with no Require-Bundle
                // header they become empty arrays.
                versionedRequiredBundles = versionedList.toArray();
                unversionedRequiredBundles = unversionedList.toArray();
                
                String imports = headers.get("Import-Package");
                header = (Object[])parseHeaderMethod.invoke(null, "Import-Package", imports);
                if ( header != null ) {
                    HashMap<String, ArrayList<Object>> vImportedPackages = new HashMap<String, ArrayList<Object>>();
                    HashMap<String, ArrayList<Object>> unVImportedPackages = new HashMap<String, ArrayList<Object>>();
                    HashMap<String, ArrayList<Object>> unVBundleImportedPackages = new HashMap<String, ArrayList<Object>>();
                    
                    for ( Object importedPackage : header ) {
                        String versionRange = (String)getAttributeMethod.invoke(importedPackage, "version");
                        // Each of the three constraints is optional; a null range or name leaves
                        // its match flag true below.
                        Object vr = versionRange == null ? null : versionRangeCons.newInstance(versionRange);
                        String bundleId = (String)getAttributeMethod.invoke(importedPackage, "bundle-symbolic-name");

                        String bundleVersionRange = (String)getAttributeMethod.invoke(importedPackage, "bundle-version");
                        Object bundleVR = bundleVersionRange == null ? null : versionRangeCons.newInstance(bundleVersionRange);
                        
                        // One Import-Package clause can list several packages that share the same
                        // attributes; each is resolved separately.
                        String[] packageNames = (String[])getValueComponentsMethod.invoke(importedPackage);
                        for (String packageName : packageNames) {
                            // All three lists are created for every imported package even if
                            // nothing fills them, so a map may hold an empty array, which
                            // findClassInBundles simply passes over.
                            ArrayList<Object> versionedImportedPackageList = vImportedPackages.get(packageName);
                            if ( versionedImportedPackageList == null ) {
                                versionedImportedPackageList = new ArrayList<Object>();
                                vImportedPackages.put(packageName, versionedImportedPackageList);
                            }
                            
                            ArrayList<Object> unversionedBundleImportedPackageList = unVBundleImportedPackages.get(packageName);
                            if ( unversionedBundleImportedPackageList == null ) {
                                unversionedBundleImportedPackageList = new ArrayList<Object>();
                                unVBundleImportedPackages.put(packageName, unversionedBundleImportedPackageList);                                
                            }
                            
                            ArrayList<Object> unversionedImportedPackageList = unVImportedPackages.get(packageName);
                            if ( unversionedImportedPackageList == null ) {
                                unversionedImportedPackageList = new ArrayList<Object>();
                                unVImportedPackages.put(packageName, unversionedImportedPackageList);
                            }
                            // Every exporter of the package is checked. For example, take an
                            // import with version [1.0,2.0) and bundle-symbolic-name x: an
                            // exporter from bundle x at package version 1.2 lands in the versioned
                            // list, the same at 3.0 in the unversioned list, and one from bundle y
                            // at 1.2 in the bundle-mismatch list.
                            Object[] exportedPackages = (Object[])getExportedPackages.invoke(packageAdmin, packageName);
                            if ( exportedPackages != null ) {
                                for ( Object exportedPackage : exportedPackages) {
                                    boolean versionMatches = true;
                                    boolean bundleMatches = true;
                                    boolean bundleVersionMatches = true;
                                    if ( vr != null ) {
                                        Object version = exportedPackagegetVersionMethod.invoke(exportedPackage);
                                        versionMatches = (Boolean)isIncludedMethod.invoke(vr, version);
                                    }
                                    if ( bundleId != null ) {
                                        Object exportingBundle = getExportingBundle.invoke(exportedPackage);
                                        bundleMatches = getSymbolicNameMethod.invoke(exportingBundle).equals(bundleId);
                                        if ( bundleMatches) {
                                            if ( bundleVR != null ) {
                                                Object ver = getVersion(exportingBundle, getVersionMethod, getHeadersMethod, parseVersionMethod);
                                                bundleVersionMatches = (Boolean)isIncludedMethod.invoke(bundleVR, ver);
                                            }
                                        } else {
                                            // A different exporting bundle counts as a
                                            // bundle-version mismatch, which routes it to the
                                            // bundle-mismatch list.
                                            bundleVersionMatches = false;
                                        }
                                    }
                                    // The fourth case, where both checks fail, adds the exporter
                                    // to no list.
                                    if ( versionMatches && bundleVersionMatches) {
                                        versionedImportedPackageList.add(exportedPackage);
                                    } else if ( !versionMatches && bundleVersionMatches) {
                                        unversionedImportedPackageList.add(exportedPackage);
                                    } else if ( versionMatches && !bundleVersionMatches) {
                                        unversionedBundleImportedPackageList.add(exportedPackage);
                                    }
                                }
                            }
                        }
                    }
                    // Sorting happens before exporters are replaced by their bundles, because the
                    // comparator works on ExportedPackage objects.
                    ExportedPackageComparator c = new ExportedPackageComparator(exportedPackageCls, exportedPackagegetVersionMethod, getExportingBundle, getVersionMethod, getHeadersMethod,
                            parseVersionMethod);
                    sortExportedPackagesAndAddToMap(vImportedPackages, versionedImportedPackages, getExportingBundle, c);
                    sortExportedPackagesAndAddToMap(unVImportedPackages, unversionedImportedPackages, getExportingBundle, c);
                    sortExportedPackagesAndAddToMap(unVBundleImportedPackages, unversionedBundleImportedPackages, getExportingBundle, c);
                }
            } finally {
                // Runs even when parsing throws, so the service obtained above is released before
                // the exception leaves the constructor.
                ungetServiceMethod.invoke(this.ctx, pkgAdminRef);
            }
        } else {
            // No manifest was found, but the final fields still need values.
            versionedRequiredBundles = new Object[0];
            unversionedRequiredBundles = new Object[0];
        }
    }

    /**
     * Sorts each package's exporter list with c, then replaces each ExportedPackage with its
     * exporting bundle in that order, and stores the result under the same package name in
     * bundleMap.
     */
    private static void sortExportedPackagesAndAddToMap(HashMap<String, ArrayList<Object>> importedPackages, HashMap<String, Object[]> bundleMap,
            Method getExportingBundleMethod, ExportedPackageComparator c) throws Exception {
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

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.ClassLoader#findResource(java.lang.String)
     */
    @Override
    protected URL findResource(String name) {
        try {
            // Returns the first URL from findResources, which holds at most one; an IOException
            // while scanning the archive is reported as a missing resource.
            Enumeration<URL> e = findResources(name);
            if (!e.hasMoreElements())
                return null;
            return e.nextElement();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected Enumeration<URL> findResources(String name) throws IOException {
        Vector<URL> result = new Vector<URL>();

        UnsynchronizedByteArrayInputStream bIn = new UnsynchronizedByteArrayInputStream(zipFile);
        ZipInputStream zIn = new ZipInputStream(bIn);
        ZipEntry entry;
        try {
            // Matches only the exact entry name, case included, and stops at the first hit, so the
            // enumeration has zero or one element.
            while ((entry = zIn.getNextEntry()) != null) {
                if (entry.getName().equals(name)) {
                    // The URL carries only the URL-encoded entry name under the myzipfile scheme,
                    // and the handler is given the whole byte array so a connection can read the
                    // entry later. Passing the handler directly means the scheme needs no global
                    // registration.
                    result.add(new URL(null, "myzipfile:" + URLEncoder.encode(name, "UTF-8"), new ZIPFileURLStreamHandler(zipFile)));
                    break;
                }
            }
        } finally {
            zIn.close();
        }
        return result.elements();
    }

    /**
     * Tries each bundle in array order and returns the first class loaded. A
     * ClassNotFoundException or IllegalStateException from Bundle.loadClass moves on to the next
     * bundle, any other failure aborts the whole lookup, and null means no bundle had the class.
     */
    private Class findClassInBundles(Object[] bundleObjects, String name) throws ClassNotFoundException {
        for (Object bundle : bundleObjects) {
            try {
                return (Class)loadClass.invoke(bundle, name);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof IllegalStateException || cause instanceof ClassNotFoundException) {
                    continue;
                } else {
                    throw new ClassNotFoundException(name, e);
                }
            } catch (IllegalAccessException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.ClassLoader#findClass(java.lang.String)
     */
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        String pkgName;
        Class result;
        Object[] imported;

        // Package key for the maps: for example com.a.B gives com.a, while a name with no dot, or
        // only a leading one, uses ".".
        int index = name.lastIndexOf('.');
        if (index > 0)
            pkgName = name.substring(0, index);
        else
            pkgName = ".";

        // Lookup order: matching imports, packages of matching required bundles, the archive
        // itself, the mismatched maps, any exporter known to the framework, and finally whole
        // bundles.
        imported = versionedImportedPackages.get(pkgName);
        if (imported != null) {
            result = findClassInBundles(imported, name);
            if (result != null)
                return result;
        }

        imported = versionedExportedPackages.get(pkgName);
        if (imported != null) {
            result = findClassInBundles(imported, name);
            if (result != null)
                return result;
        }

        // Defines the class from the archive when an entry exists at the class's path; for example
        // com.a.B is read from com/a/B.class.
        UnsynchronizedByteArrayInputStream bIn = new UnsynchronizedByteArrayInputStream(zipFile);
        ZipInputStream zIn = new ZipInputStream(bIn);
        ZipEntry entry;
        String fn = name.replace('.', '/') + ".class";
        UnsynchronizedByteArrayOutputStream bOut;
        try {
            while ((entry = zIn.getNextEntry()) != null) {
                if (entry.getName().equals(fn)) {
                    bOut = new UnsynchronizedByteArrayOutputStream(32768);
                    try {
                        bOut.readFrom(zIn);
                    } finally {
                        bOut.close();
                    }
                    // getBuffer can be larger than the data written, so only size() bytes are
                    // passed to defineClass.
                    return defineClass(name, bOut.getBuffer(), 0, bOut.size());
                }
            }
        } catch (IOException e) {
            // An unreadable archive stops the search instead of falling through to the later
            // steps.
            throw new ClassNotFoundException(name, e);
        }

        imported = unversionedBundleImportedPackages.get(pkgName);
        if (imported != null) {
            result = findClassInBundles(imported, name);
            if (result != null)
                return result;
        }

        imported = unversionedImportedPackages.get(pkgName);
        if (imported != null) {
            result = findClassInBundles(imported, name);
            if (result != null)
                return result;
        }

        imported = unversionedExportedPackages.get(pkgName);
        if (imported != null) {
            result = findClassInBundles(imported, name);
            if (result != null)
                return result;
        }
        try {
            // Last package-level step: asks the framework for any exporter of the package, matched
            // or not, holding the service only for this lookup.
            Object packageAdmin = getServiceMethod.invoke(ctx, pkgAdminRef);
            try {
                Object[] packages = (Object[])getExportedPackages.invoke(packageAdmin, pkgName);
                if ( packages!= null ) {
                    for ( Object pkg : packages ) {
                        Object bundle = getExportingBundle.invoke(pkg);
                        if (bundle != null) {
                            try {
                                return (Class)loadClass.invoke(bundle, name);
                            } catch (InvocationTargetException e) {
                                Throwable cause = e.getCause();
                                if (cause instanceof IllegalStateException || cause instanceof ClassNotFoundException) {
                                    continue;
                                } else {
                                    throw new ClassNotFoundException(name, e);
                                }
                            }
                        }
                    }
                }
            } finally {
                ungetServiceMethod.invoke(ctx, pkgAdminRef);
            }
        } catch (InvocationTargetException e) {
            // Failures when invoking the package admin itself abort the lookup.
            throw new ClassNotFoundException(name, e);
        } catch (IllegalAccessException e) {
            throw new ClassNotFoundException(name, e);
        }

        // Whole-bundle searches can find classes in packages that the bundles did not export or
        // that no map recorded.
        result = findClassInBundles(versionedRequiredBundles, name);
        if (result != null)
            return result;

        result = findClassInBundles(unversionedRequiredBundles, name);
        if (result != null)
            return result;

        result = findClassInBundles(bundles, name);
        if (result != null)
            return result;

        // The default ClassLoader.findClass throws ClassNotFoundException.
        return super.findClass(name);
    }
}
