package com.ibm.team.enterprise.metadata.client.scanner;

import com.ibm.team.enterprise.metadata.common.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.common.scanner.IFileMetadataScannerFilter;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Utilities used with Metadata Scanners.
 */
public class MetadataScannerUtil {

    /**
     * Gets the dependency types of the metadata scanners of a language definition
     * 
     * @param filter a filter used to select the scanners
     * @param excludeDuplicates Whether duplicates should be excluded
     * @return a list of dependency types
     */
    @SuppressWarnings("deprecation")
    public final static List<String> getDependencyTypes(
            final ITeamRepository repository,
            final ILanguageDefinition langdef,
            final IFileMetadataScannerFilter filter,
            final boolean excludeDuplicates) {
        
        final List<String> dtypes = new ArrayList<String>();

        // With a null repository the result is an empty list rather than an exception.
        if (repository != null) {
            IMetadataScannerClientLibrary lib = (IMetadataScannerClientLibrary)repository.getClientLibrary(IMetadataScannerClientLibrary.class);
            // The language definition is dereferenced only when a repository is given.
            List<IStringHelper> scannerIds = langdef.getSourceCodeDataScanners();
            List<String> scannerIdentifiers = new ArrayList<String>(scannerIds.size());
            for (IStringHelper identifier : scannerIds) {
                scannerIdentifiers.add(identifier.getValue());
            }
            // If scanner lookup throws, the exception is swallowed and the list comes back empty.
            try {
                IFileMetadataScanner[] scanners = lib
                        .getMetadataScanner(scannerIdentifiers.toArray(new String[scannerIdentifiers.size()]));

                for (IFileMetadataScanner scanner : scanners) {
                    // A null filter accepts every scanner.
                    if ((filter == null) || filter.accept(scanner)) {
                        // All scanners write into one shared list, so excluding duplicates applies
                        // across scanners, not just within one.
                        getDependencyTypes(scanner, dtypes, excludeDuplicates);
                    }
                }
            } catch (TeamRepositoryException e) {
                // failed to locate scanner
            }
        }

        return dtypes;
    }

    /**
     * Gets the dependency types of the metadata scanner without excluding duplicates.
     * 
     * @param scanner metadata scanner
     * @return a list of dependency types
     */
    public final static List<String> getDependencyTypes(IFileMetadataScanner scanner) {
        List<String> dtypes = new ArrayList<String>();
        // Duplicates are kept here, so the same type listed twice appears twice.
        getDependencyTypes(scanner, dtypes, false);
        return dtypes;
    }

    /**
     * Collect the dependency types of the scanner to the list.
     * 
     * @param scanner metadata scanner
     * @param dtypes list of dependency types
     * @param excludeDuplicates Whether duplicates should be excluded
     */
    public final static void getDependencyTypes(IFileMetadataScanner scanner,
            List<String> dtypes,
            boolean excludeDuplicates) {

        if (dtypes == null)
            dtypes = new ArrayList<String>();

        String typeStr = scanner.getDependencyTypes();
        if (typeStr != null) {
            // The string is comma-separated and each token is trimmed. For example, "A, B,,A"
            // gives [A, B, A], or [A, B] when duplicates are excluded. Empty runs between commas
            // are skipped by the tokenizer.
            StringTokenizer st = new StringTokenizer(typeStr, ",");
            while (st.hasMoreTokens()) {
                String t = st.nextToken().trim();
                if (excludeDuplicates) {
                    // The check also sees entries already in the caller's list before this call.
                    if (!dtypes.contains(t)) {
                        dtypes.add(t);
                    }
                } else {
                    dtypes.add(t);
                }
            }
        }
    }
}
