/*
 * Validates and stores points, then records each stored point's configuration space and time-order
 * value in two caches so that the two lookup methods at the end can answer from those caches.
 * Every point must name a configuration space and may use only dimensions that space declares. A
 * create call also requires all its points to share one space, and swaps a public security context
 * for the space's own. freezeTimeOrder stores a copy of a point whose time-order dimension is set
 * to the current time.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.AbstractModelCrudService;
import com.ibm.team.vvc.server.core.metadata.ConfSpace;
import com.ibm.team.vvc.server.core.metadata.Dim;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.util.PointToSpaceCache;
import com.ibm.team.vvc.server.core.util.PointToTimeOrderValueCache;
import com.ibm.team.vvc.server.core.util.Util;
import com.ibm.team.vvc.shared.core.models.Point;

import java.math.BigInteger;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PointService extends AbstractModelCrudService<Point> {
	@Override
	public void doCreate(String securityContext, Collection<Point> objects) {
		String space = null;
		for (Point p : objects) {
			String configurationSpaceUri = p.getConfigurationSpace();
			if (configurationSpaceUri == null) {
				throw new ServerRuntimeException(400, "Configuraion Space property is required. Point must be linked to a Configuration Space"); //$NON-NLS-1$
			}
			
			// For a public caller context, the security context of this point's configuration
			// space is used for the stored points instead.
			if (SecurityService.isPublicContext(securityContext)) {
				securityContext = ((ConfigurationSpaceService) this.context.getService(ConfigurationSpaceService.class)).get(configurationSpaceUri).get(0).getSecurityContext();
			}
			
			// The first point fixes the space; any later point in another space fails with 400
			// before anything is stored, since storing happens only after this loop.
			if (space == null) {
				space = configurationSpaceUri;
			} else if (!space.equals(configurationSpaceUri)) {
				throw new ServerRuntimeException(400, "All points must be created in the same Configuraion Space"); //$NON-NLS-1$
			}
			
			verifyDimensions(p);
		}
		super.doCreate(securityContext, objects);
		// Caching runs only after the base create returns, so a failed create leaves both caches
		// unchanged.
		for (Point p : objects) {
			PointToSpaceCache.cache(p.getUri(), p.getConfigurationSpace());
			// A point without a time-order dimension passes null through this cast.
			PointToTimeOrderValueCache.cache(p.getUri(), (BigInteger) p.getDimensionsAndValues().get("http://galbenia.net/ns/vvc#timeOrder"));
		}
	}
	
	@Override
	public void doUpdate(String securityContext, boolean notifyListeners, Collection<Point> objects) {
		for (Point p : objects) {
			if (p.getConfigurationSpace() == null) {
				throw new ServerRuntimeException(400, "Configuraion Space property is required. Point must be linked to a Configuration Space"); //$NON-NLS-1$
			}
			
			// Unlike create, update neither requires a single shared space nor replaces a public
			// security context.
			verifyDimensions(p);
		}
		
		super.doUpdate(securityContext, notifyListeners, objects);
		for (Point p : objects) {
			PointToSpaceCache.cache(p.getUri(), p.getConfigurationSpace());
			PointToTimeOrderValueCache.cache(p.getUri(), (BigInteger) p.getDimensionsAndValues().get("http://galbenia.net/ns/vvc#timeOrder"));
		}
	}
	
	private void verifyDimensions(Point p) {
		for (String dimension : p.getDimensionsAndValues().keySet()) {
			verifyDimensionInSpace(dimension, p.getConfigurationSpace());
		}
	}

	public void verifyDimensionInSpace(final String dimension, final String configurationSpace) {
		MetadataModelManager.readAccess(new MetadataModelManager.Accessor() {

			@Override
			public Object access(MetadataModel metadataModel) {
				ConfSpace space = metadataModel.getConfSpace(configurationSpace);
				if (space.dimensions.contains(Dim.create(dimension))) {
					return null;
				}
				// Throwing inside the accessor ends the read access and reaches the caller as a
				// 400 error.
				throw new ServerRuntimeException(400, String.format("Attempt to create a Point that uses Dimension %s which is not included in Space %s", dimension, configurationSpace)); //$NON-NLS-1$
			}

		});
	}
	
	public Point freezeTimeOrder(String sourceUri) {
		Point source = get(sourceUri).get(0);
		return freezeTimeOrder(source);
	}
	
	public Point freezeTimeOrder(Point source) {
		// The dimensions are copied so the source point is left unchanged; for example, {branch:
		// b, timeOrder: 5} yields a new point {branch: b, timeOrder: now} in the same space.
		Map<String, Object> properties = new HashMap<String, Object>(source.getDimensionsAndValues());
		properties.remove("http://galbenia.net/ns/vvc#timeOrder");
	
		Point res = new Point(source.getConfigurationSpace(), properties);
		res.addDimensionValue("http://galbenia.net/ns/vvc#timeOrder", Util.now());
		
		create(source.getSecurityContext(), res);
		return res;
	}

	/**
	 * Answered from the cache filled by doCreate and doUpdate, not from the stored point.
	 */
	public BigInteger getTimeOrderValue(String pointUri) {
		return PointToTimeOrderValueCache.getTimeOrderValue(pointUri);
	}

	public String getConfigurationSpaceUri(String pointUri) {
		return PointToSpaceCache.getSpace(pointUri);
	}
	
}
