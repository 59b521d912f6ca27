/*
 * Exposes an IPreview as an OSLC preview resource with no URI, registering one evaluator per
 * preview field. Each evaluator calls the preview getter again whenever the property is evaluated,
 * so later changes to a mutable Preview show up in output.
 */
package com.ibm.team.rtc.service.oslc.resources;

import com.ibm.team.rtc.service.oslc.EvaluatedProperty;
import com.ibm.team.rtc.service.oslc.IEvaluatedProperty;
import com.ibm.team.rtc.service.oslc.Properties;
import com.ibm.team.rtc.service.oslc.Representation;
import com.ibm.team.rtc.service.oslc.SimplePropertyEvaluator;
import com.ibm.team.rtc.service.oslc.ValueTypes;

public final class PreviewResource extends AbstractResource {

	private final IPreview preview;

	public PreviewResource( IPreview preview ) {
		// Previews are inlined in their parent rendering, so no URI of their own is given.
		super( null, ResourceTypes.PREVIEW_TYPE );
		this.preview = preview;
		addEvaluators();
	}

	@Override
	protected String getETag() {
		return null;
	}

	private void addEvaluators() {
		getPropertyEvaluators().put( Properties.DOCUMENT, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				// The document is emitted as a URI reference; the three size hints below are plain
				// strings passed through unparsed.
				return EvaluatedProperty.create( ValueTypes.RESOURCE, Representation.Reference, preview.getDocument() );
			}
		} );
		getPropertyEvaluators().put( Properties.HINT_WIDTH, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create( ValueTypes.STRING, preview.getHintWidth() );
			}
		} );
		getPropertyEvaluators().put( Properties.HINT_HEIGHT, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create( ValueTypes.STRING, preview.getHintHeight() );
			}
		} );
		getPropertyEvaluators().put( Properties.INITIAL_HEIGHT, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create( ValueTypes.STRING, preview.getInitialHeight() );
			}
		} );
		
	}

}
