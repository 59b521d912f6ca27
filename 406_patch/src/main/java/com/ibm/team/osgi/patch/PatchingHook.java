/*
 * Acts as an Equinox bundle-file wrapper hook that decides which bundles get patched. The
 * constructor opens each patch file as a zip, keeps it open, and records each top-level directory
 * name as a patched bundle name. wrapBundleFile derives a name from the bundle file or its
 * location. If that name was recorded, it returns a PatchedBundleFile over all the zips; otherwise
 * it returns null.
 */
package com.ibm.team.osgi.patch;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.osgi.baseadaptor.BaseData;
import org.eclipse.osgi.baseadaptor.bundlefile.BundleFile;
import org.eclipse.osgi.baseadaptor.hooks.BundleFileWrapperFactoryHook;

public class PatchingHook implements BundleFileWrapperFactoryHook {

  private Logger logger = PatchConfigurator.getLogger();

  private ZipFile[] zipFiles;

  private Set<String> patchedBundles = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

  public PatchingHook(File[] patchFiles) throws IOException {
    this.zipFiles = new ZipFile[patchFiles.length];
    for (int i = 0; i < patchFiles.length; i++) {
      ZipFile zf = new ZipFile(patchFiles[i]);
      zipFiles[i] = zf;
      for (ZipEntry ze : PatchUtils.getEntries(zf)) {
        String path = ze.getName();
        // Entries with no slash sit at the zip root and name no bundle.
        int x = path.indexOf('/');
        if (x != -1) {
          patchedBundles.add(path.substring(0, x));
        }
      }
    }

    if (logger.isLoggable(Level.FINE)) {
      logger.fine("Patched bundles found: " + patchedBundles);
    }
  }

  public BundleFile wrapBundleFile(BundleFile bundleFile, Object content, BaseData data, boolean base) throws IOException {
    String bundleName = getBundleName(bundleFile, data);

    if (bundleName != null && patchedBundles.contains(bundleName)) {
      return new PatchedBundleFile(bundleName, bundleFile, data, zipFiles);
    }

    return null;
  }

  private String getBundleName(BundleFile bundleFile, BaseData data) {
    String name = bundleFile.getBaseFile().getName();

    // For a base file named "bundlefile", the name comes from the last segment of the bundle
    // location instead, after one trailing separator is trimmed.
    if ("bundlefile".equals(name)) {
      name = data.getLocation();

      if (name == null) {
        return null;
      }

      if (name.endsWith("/") || name.endsWith(File.separator)) {
        name = name.substring(0, name.length() - 1);
      }
      // Get the 'filename', which should be the root directory of the bundle.
      name = name.substring(name.lastIndexOf('/') + 1);
    }

    if (name == null) {
      return null;
    }
    else if (name.contains("_")) {
      return name.substring(0, name.indexOf('_'));
    }
    else if (name.endsWith(".jar")) {
      return name.substring(0, name.indexOf(".jar"));
    }
    else {
      return name;
    }
  }

}
