/*
 * Exposes an ICompact as an OSLC Compact resource, adding seven evaluators to the inherited type
 * evaluator. Each evaluator calls the matching ICompact getter only when the resource is
 * evaluated, so values reflect the ICompact at that time. The icon is emitted as a reference, and
 * the small and large previews are emitted inline as local resources.
 */
package com.ibm.team.rtc.service.oslc.resources;

import com.ibm.team.rtc.service.oslc.EvaluatedProperty;
import com.ibm.team.rtc.service.oslc.IEvaluatedProperty;
import com.ibm.team.rtc.service.oslc.Properties;
import com.ibm.team.rtc.service.oslc.Representation;
import com.ibm.team.rtc.service.oslc.SimplePropertyEvaluator;
import com.ibm.team.rtc.service.oslc.ValueTypes;

import java.net.URI;

public final class CompactResource extends AbstractResource {
    
    private final ICompact compact;

    public CompactResource(URI uri, ICompact compact) {
        super(uri, ResourceTypes.COMPACT_TYPE);
        this.compact = compact;
        // Called after compact is assigned; the evaluators read it only later, when a
        // representation is built.
        addEvaluators();
    }

    @Override
    protected String getETag() {
        // No ETag is computed for compact resources.
        return null;
    }
    
    private void addEvaluators() {
        getPropertyEvaluators().put(Properties.TITLE, new SimplePropertyEvaluator() {
            @Override
            public IEvaluatedProperty getPropertyValue() {
                return EvaluatedProperty.create(ValueTypes.STRING, compact.getTitle());
            }
        });
        
        getPropertyEvaluators().put(Properties.SHORT_TITLE, new SimplePropertyEvaluator() {
            @Override
            public IEvaluatedProperty getPropertyValue() {
                return EvaluatedProperty.create(ValueTypes.STRING, compact.getShortTitle());
            }
        });
        
        getPropertyEvaluators().put(Properties.OSLC_ICON, new SimplePropertyEvaluator() {
            @Override
            public IEvaluatedProperty getPropertyValue() {
                // A reference, so only the icon's URI appears, not its properties.
                return EvaluatedProperty.create(ValueTypes.RESOURCE, Representation.Reference, compact.getIcon());
            }
        });
        
        getPropertyEvaluators().put(Properties.ICON_ALT_LABEL, new SimplePropertyEvaluator() {
            @Override
            public IEvaluatedProperty getPropertyValue() {
                return EvaluatedProperty.create(ValueTypes.STRING, compact.getIconAltLabel());
            }
        });
        
        getPropertyEvaluators().put(Properties.ICON_TITLE, new SimplePropertyEvaluator() {
            @Override
            public IEvaluatedProperty getPropertyValue() {
                return EvaluatedProperty.create(ValueTypes.STRING, compact.getIconTitle());
            }
        });
        
        getPropertyEvaluators().put(Properties.OSLC_SMALL_PREVIEW, new SimplePropertyEvaluator() {
            @Override
            public IEvaluatedProperty getPropertyValue() {
                // Inline, so the preview's own properties are written into this resource's model.
                return EvaluatedProperty.create(ValueTypes.LOCAL_RESOURCE, Representation.Inline, compact.getSmallPreview());
            }
        });
        
        getPropertyEvaluators().put(Properties.OSLC_LARGE_PREVIEW, new SimplePropertyEvaluator() {
            @Override
            public IEvaluatedProperty getPropertyValue() {
                return EvaluatedProperty.create(ValueTypes.LOCAL_RESOURCE, Representation.Inline, compact.getLargePreview());
            }
        });
        
    }

}
