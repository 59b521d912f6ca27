/*
 * Parses patch content held in an IStorage with the Eclipse compare PatchParser and wraps each
 * parsed file patch as a DefaultFilePatch. The parser reads through a ReaderCreator built by
 * asReaderCreator. That reader decodes with the storage's own charset when the storage is an
 * IEncodedStorage that reports one, and otherwise with the platform default charset.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches.impl;

import com.ibm.team.filesystem.rcp.core.internal.patches.FilePatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.FilePatchFactory;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import org.eclipse.compare.patch.IFilePatch2;
import org.eclipse.compare.patch.PatchParser;
import org.eclipse.compare.patch.ReaderCreator;
import org.eclipse.core.resources.IEncodedStorage;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;

public class DefaultFilePatchFactory extends FilePatchFactory {

    /**
     * Parses an input file stream for patch hunks.
     * 
     * @param storage
     * @throws CoreException
     */
    @Override
    public FilePatch[] parsePatch(IStorage storage) throws CoreException {
        ReaderCreator creator = asReaderCreator(storage);
        IFilePatch2[] parsePatch = PatchParser.parsePatch(creator);
        // The result keeps the parser's length and order, with one wrapper for each parsed file
        // patch.
        FilePatch[] result = new FilePatch[parsePatch.length];
        for (int i = 0; i < parsePatch.length; i++) {
            IFilePatch2 filePatch = parsePatch[i];
            result[i] = new DefaultFilePatch(filePatch);
        }

        return result;
    }

    public static ReaderCreator asReaderCreator(final IStorage storage) {
        ReaderCreator creator = new ReaderCreator() {
            // Every call opens a fresh stream from storage.getContents, so the parser can create
            // more than one reader over the same storage.
            public Reader createReader() throws CoreException {
                if (storage instanceof IEncodedStorage) {
                    IEncodedStorage es = (IEncodedStorage) storage;
                    // A null charset falls through to the platform default decoding below.
                    if (es.getCharset() != null) {
                        try {
                            return new BufferedReader(new InputStreamReader(storage.getContents(), es.getCharset()));
                        } catch (UnsupportedEncodingException e) {
                            // An unsupported charset name is rethrown as a CoreException carrying
                            // a status that wraps the original exception.
                            throw new CoreException(StatusUtil.newStatus(this, e));
                        }
                    }
                }
                return new BufferedReader(new InputStreamReader(storage.getContents()));
            }
        };
        return creator;
    }

}
