/*
 * Exposes an IDialog as a resource of the dialog type by registering one property evaluator for
 * each dialog attribute. Each evaluator calls the dialog when it is evaluated, not at
 * construction, so its value reflects the dialog's state at that time. The dialog URI is made
 * absolute by combining the repository URI with the dialog's relative URI.
 */
package com.ibm.team.rtc.service.internal.oslc.resources;

import com.ibm.team.rtc.service.oslc.EvaluatedProperty;
import com.ibm.team.rtc.service.oslc.IEvaluatedProperty;
import com.ibm.team.rtc.service.oslc.Properties;
import com.ibm.team.rtc.service.oslc.Representation;
import com.ibm.team.rtc.service.oslc.SimplePropertyEvaluator;
import com.ibm.team.rtc.service.oslc.ValueTypes;
import com.ibm.team.rtc.service.oslc.resources.AbstractResource;
import com.ibm.team.rtc.service.oslc.resources.ResourceTypes;
import com.ibm.team.rtc.service.oslc.util.ResourceUtils;

import java.net.URI;

public final class DialogResource extends AbstractResource {

	private final IDialog dialog;
	
	private final String repositoryUri;

	
	public DialogResource(final IDialog dialog, final String repositoryUri) {
		// The resource URI is passed as null; the only URI this class produces is the value of the
		// DIALOG property.
		super(null, ResourceTypes.DIALOG_TYPE);
		this.dialog = dialog;
		this.repositoryUri = repositoryUri;
		// Both arguments are required. A null argument throws here, before addEvaluators runs, so
		// no evaluator is ever registered for an incomplete resource.
		if (dialog == null) {
			throw new NullPointerException();
		}
		if (repositoryUri == null) {
			throw new NullPointerException();
		}
		addEvaluators();
	}

	/**
	 * No entity tag is offered for this resource.
	 */
	@Override
	protected String getETag() {
		return null;
	}

	private void addEvaluators() {
		getPropertyEvaluators().put(Properties.TITLE, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create(ValueTypes.XML_LITERAL, dialog.getTitle());
			}
		});
		getPropertyEvaluators().put(Properties.LABEL, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create(ValueTypes.STRING, dialog.getLabel());
			}
		});
		getPropertyEvaluators().put(Properties.DIALOG, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				// Recomputed on every evaluation from the repository URI and the dialog's current
				// relative URI.
				URI uri = ResourceUtils.createResourceUri(repositoryUri, dialog.getRelativeUri());
				return EvaluatedProperty.create(ValueTypes.RESOURCE, Representation.Reference, uri);
			}
		});
		getPropertyEvaluators().put(Properties.HINT_WIDTH, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create(ValueTypes.STRING, dialog.getHintWidth());
			}
		});
		getPropertyEvaluators().put(Properties.HINT_HEIGHT, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create(ValueTypes.STRING, dialog.getHintHeight());
			}
		});
		getPropertyEvaluators().put(Properties.RESOURCE_TYPE, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				// Passes the whole collection, which is null on a Dialog whose setResourceTypes
				// was never called; the same holds for usage below.
				return EvaluatedProperty.create(ValueTypes.RESOURCE, Representation.Reference, dialog.getResourceTypes());
			}
		});
		getPropertyEvaluators().put(Properties.USAGE, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create(ValueTypes.RESOURCE, Representation.Reference, dialog.getUsage());
			}
		});
	}

}
