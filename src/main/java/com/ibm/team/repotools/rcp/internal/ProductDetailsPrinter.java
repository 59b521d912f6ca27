/*
 * Builds a multi-line text report: first a line for each patch file in the server-wide patch
 * directory, then each patch in the application patch directory, then one line per product
 * registry descriptor giving name, version and build ID. Every line goes through printStringOn, so
 * it is indented by two spaces and ends with a newline. An IOException while reading patches ends
 * patch output early, but the registry entries are still listed.
 */
package com.ibm.team.repotools.rcp.internal;

import com.ibm.team.osgi.patch.PatchUtils;
import com.ibm.team.repository.service.productregistry.IProductElementDescriptor;
import com.ibm.team.repository.service.productregistry.ProductRegistry;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

/**
 * Prints details about the active patches and each server component currently
 * loaded.
 * 
 */
public class ProductDetailsPrinter {

    public ProductDetailsPrinter() {
	super();
    }

    public String print() {
	List<IProductElementDescriptor> descriptors = ProductRegistry.INSTANCE
		.getDescriptors();
	int size = descriptors.size();
	// Initial capacity guesses 75 characters per descriptor, e.g. 4 descriptors give 300; the
	// buffer grows past this if needed.
	int capacity = size * 75;
	StringBuffer buffer = new StringBuffer(capacity);

	// first print the patches
	try {
	    // An IOException at any patch step skips the remaining patch lines but keeps those already
	    // appended.
	    File globalPatchDir = PatchUtils.getServerPatchDir();
	    if (globalPatchDir != null) {
		for (File f : PatchUtils.getPatchFiles(globalPatchDir)) {
		    printPatchFileOn(buffer, f, true);
		}
	    }
	    File appPatchDir = PatchUtils.getAppPatchDir();
	    if (appPatchDir != null) {
		for (File f : PatchUtils.getPatchFiles(appPatchDir)) {
		    printPatchFileOn(buffer, f, false);
		}
	    }
	} catch (IOException e) {
	    // ignore it
	}
	// now list the entries from the product registry.
	for (IProductElementDescriptor descriptor : descriptors) {
	    printOn(buffer, descriptor);
	}
	String details = buffer.toString();
	return details;
    }

    private void printOn(StringBuffer buffer,
	    IProductElementDescriptor descriptor) {
	// E.g. name "Server", version "1.0" and build ID "B1" yield "Server, Version 1.0 (B1)".
	String pattern = "%s, Version %s (%s)"; //$NON-NLS-1$
	String name = descriptor.getNameAttribute();
	String version = descriptor.getVersionAttribute();
	String buildId = descriptor.getBuildId();
	String value = String.format(pattern, name, version, buildId);
	printStringOn(buffer, value);
    }

    private void printPatchFileOn(StringBuffer buffer, File patchFile,
	    boolean globalPatch) throws IOException {
	String patchScope;
	if (globalPatch) {
	    patchScope = "Global patch"; //$NON-NLS-1$
	} else {
	    // App patches are labelled with the application context path.
	    patchScope = String.format("App patch (%s)", PatchUtils.getAppContextPath()); //$NON-NLS-1$
	}
	Properties p = PatchUtils.getPatchMetaData(patchFile);
	// A missing patchName property yields null, which String.format prints as "null".
	String name = p.getProperty("patchName"); //$NON-NLS-1$
	String patchPath = patchFile.getPath();
	String value = String.format("%s active at %s: \"%s\"", patchScope, //$NON-NLS-1$
		patchPath, name);
	printStringOn(buffer, value);
    }

    /**
     * Two-space indent plus newline, shared by patch and descriptor lines.
     */
    private static void printStringOn(StringBuffer buffer, String value) {
	buffer.append("  ");  //$NON-NLS-1$
	buffer.append(value);
	buffer.append('\n');
    }
}
