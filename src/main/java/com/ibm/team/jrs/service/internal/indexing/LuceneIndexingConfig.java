/*
 * Answers the Lucene indexer's questions about how to index a resource by consulting XML text
 * schemas loaded once, in the constructor, through the query service. Each lookup walks the loaded
 * schemas in order and fetches the referenced description item through the repository item service
 * on every call. The default-text rule maps a content type to All, Elements or None. The field
 * lookup returns the field descriptions declared for a namespace and content type.
 */
package com.ibm.team.jrs.service.internal.indexing;

import com.ibm.team.jrs.internal.ContentType;
import com.ibm.team.jrs.internal.DefaultTextDescription;
import com.ibm.team.jrs.internal.DefaultTextIndexType;
import com.ibm.team.jrs.internal.FieldDescription;
import com.ibm.team.jrs.internal.FieldsTextDescription;
import com.ibm.team.jrs.internal.XMLTextSchema;
import com.ibm.team.jrs.service.internal.lucene.ILuceneIndexingConfig;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Provides configuration to lucene indexing
 * 
 * @see ILuceneIndexingConfig
 */
public class LuceneIndexingConfig implements ILuceneIndexingConfig {
    
    /**
     * Filled once in the constructor; stays null if that query throws.
     */
    private List<XMLTextSchema> schemas = null;
    private IRepositoryItemService itemService = null;
    private Log log = null;
    
    /**
     * Creates an instance of a LuceneIndexingConfig
     * 
     * @param log the log to use
     * @param qs query service to use for queries
     * @param rs repo item service to use for fetchs
     */
    public LuceneIndexingConfig(Log log, IQueryService qs, IRepositoryItemService rs) {
        this.log           = log;
        this.itemService   = rs;
        try {
            // Any exception while loading the schemas is only logged, and the instance is still
            // constructed.
            schemas = Queries.queryForAllTextSchema(qs,rs);
        } catch (Exception e) {
            log.error("Exception reading FT Index", e); //$NON-NLS-1$
        }
    }
    
    public DefaultTextIndexing getDefaultTextIndexingRuleForContentType(String contentType) {
        // The label lets a matched content type with an unrecognized index kind move on to the
        // next schema instead of scanning the rest of this schema's types.
        schemaLoop:
        for (XMLTextSchema schema : schemas) {
            // Schemas without a default-text description are not considered.
            if (!schema.isSetDefaultText() || schema.getDefaultText() == null) 
                continue;
            DefaultTextDescription defaults = null;
            try {
                defaults = (DefaultTextDescription) itemService.fetchItem(schema.getDefaultText(),IRepositoryItemService.COMPLETE);
            } catch (TeamRepositoryException e) {
                log.error("Error fetching index description",e); //$NON-NLS-1$
            }
            // Within one schema the first listed content type whose name equals the argument
            // decides; the comparison is exact and case-sensitive.
            List<ContentType> contentTypes = defaults.getForTypes();
            Iterator iterator = contentTypes.iterator();
            while(iterator.hasNext()) {
                ContentType idxContentType = (ContentType) iterator.next();
                if (idxContentType.getName().equals(contentType)) {
                    if (defaults.getIndex().equals(DefaultTextIndexType.ALL_LITERAL)) return DefaultTextIndexing.All;
                    if (defaults.getIndex().equals(DefaultTextIndexType.ELEMENTS_LITERAL)) return DefaultTextIndexing.Elements;
                    if (defaults.getIndex().equals(DefaultTextIndexType.NONE_LITERAL)) return DefaultTextIndexing.None;
                    continue schemaLoop;
                }           
            }
        }
        // Returned when no schema lists the content type or every match names an unrecognized
        // index kind; an empty schema list also yields Elements.
        return DefaultTextIndexing.Elements;
    }
    
    /**
     * Schemas are searched in order and the first field description that matches the namespace and
     * applies to the content type wins; a namespace match that lists other content types falls
     * through to later schemas.
     */
    public List<FieldDescription> getTextIndex(String namespace, String contentType) {
        List<FieldDescription> returnFields = new ArrayList<FieldDescription>();
        for (XMLTextSchema schema : schemas) {
            if (!schema.isSetFields() || schema.getFields() == null) 
                continue;
            FieldsTextDescription fields = null;
            try {
                fields = (FieldsTextDescription) itemService.fetchItem(schema.getFields(),IRepositoryItemService.COMPLETE);
            } catch (TeamRepositoryException e) {
                log.error("Error fetching index description",e); //$NON-NLS-1$
            }
            if (fields.getNamespace().equals(namespace)) {
                List<ContentType> contentTypes = fields.getForTypes();
                // A description listing no content types applies to every content type; its fields
                // are copied, and an empty copy is reported as null rather than an empty list.
                if (!fields.isSetForTypes() || fields.getForTypes().size() == 0) {
                    List<FieldDescription> fieldHandles = fields.getFields();
                    for (FieldDescription field : fieldHandles) {
                        returnFields.add(field);
                    }
                    return (returnFields.size()==0 ? null : returnFields);
                }
                else {
                    Iterator iterator = contentTypes.iterator();
                    while(iterator.hasNext()) {
                        ContentType idxContentType = (ContentType) iterator.next();
                        if (idxContentType.getName().equals(contentType)) {
                            // The list from getFields is handed back directly instead of being
                            // copied into returnFields as in the branch above.
                            List<FieldDescription> actualFields = fields.getFields();
                            return actualFields;
                        }
                    }
                }
            }
        }
        // An empty list when no schema matched.
        return returnFields;
    }
}
