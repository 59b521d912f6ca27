package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;

import java.io.IOException;

/**
 * Consumes the stored bytes of a content as the content storage reads them: the storage hands
 * the extractor the content (with its open stream) and closes the stream once extract returns,
 * so the extractor reads all it needs within the call.
 */
public interface IStoredContentExtractor {

    /**
     * Reads the given stored content.
     *
     * @throws IOException if reading the content's stream fails
     */
    void extract(StoredContent content) throws IOException;
}
