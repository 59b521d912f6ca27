/*
 * Adapts an ICompact to the property-evaluator model of AbstractResource so it can be served as a
 * compact rendering at a given URI. Each property gets an anonymous evaluator that calls the
 * matching ICompact getter every time it is evaluated, so values are read lazily and reflect the
 * current state of the compact object rather than a snapshot taken at construction.
 */
package com.ibm.team.rtc.service.oslc.resources;

import com.ibm.team.rtc.service.oslc.EvaluatedProperty;
import com.ibm.team.rtc.service.oslc.IEvaluatedProperty;
import com.ibm.team.rtc.service.oslc.Properties;
import com.ibm.team.rtc.service.oslc.Representation;
import com.ibm.team.rtc.service.oslc.SimplePropertyEvaluator;
import com.ibm.team.rtc.service.oslc.ValueTypes;

import java.net.URI;

public final class JazzCompactRenderingResource extends AbstractResource {

	/**
	 * Read by every evaluator at evaluation time, not copied when the evaluators are registered.
	 */
	private final ICompact compact;

	public JazzCompactRenderingResource( URI resourceUri, ICompact compact ) {
		super( resourceUri, ResourceTypes.COMPACT_TYPE );
		this.compact = compact;
		// Runs inside the constructor so the property map is fully populated before any caller can
		// evaluate the resource.
		addEvaluators();
	}

	@Override
	protected String getETag() {
		return null;
	}

	/**
	 * Each put keys one evaluator by property; a second put for the same property would replace
	 * the earlier one.
	 */
	private void addEvaluators() {
		getPropertyEvaluators().put( Properties.TITLE, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create( ValueTypes.STRING, compact.getTitle() );
			}
		} );
		getPropertyEvaluators().put( Properties.SHORT_TITLE, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create( ValueTypes.STRING, compact.getShortTitle() );
			}
		} );
		getPropertyEvaluators().put( Properties.OSLC_ICON, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				// The icon is a URI, so it is emitted as a reference rather than inlined.
				return EvaluatedProperty.create( ValueTypes.RESOURCE, Representation.Reference, compact.getIcon() );
			}
		} );
		getPropertyEvaluators().put( Properties.ICON_ALT_LABEL, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create( ValueTypes.STRING, compact.getIconAltLabel() );
			}
		} );
		getPropertyEvaluators().put( Properties.ICON_TITLE, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create( ValueTypes.STRING, compact.getIconTitle() );
			}
		} );
		getPropertyEvaluators().put( Properties.OSLC_SMALL_PREVIEW, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				// Previews are nested resources, so they are marked as local and inlined into this
				// rendering; the large preview below is handled the same way.
				return EvaluatedProperty.create( ValueTypes.LOCAL_RESOURCE, Representation.Inline, compact.getSmallPreview() );
			}
		} );
		getPropertyEvaluators().put( Properties.OSLC_LARGE_PREVIEW, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create( ValueTypes.LOCAL_RESOURCE, Representation.Inline, compact.getLargePreview() );
			}
		} );
	}

}
