/*
 * Reuses the GET handling for named queries unchanged: the class only passes its constructor
 * arguments to GetRdqlQueryExecFunctor, so serve runs exactly as in that class.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.functors;

import com.ibm.team.repository.service.rdf.api.services.impl.InputExchangeProtocol;
import com.ibm.team.repository.service.rdf.api.services.impl.OutputExchangeProtocol;
import com.ibm.team.repository.service.rdf.internal.tyto.ITripleStoreProvider;

public class HeadRdqlQueryExecFunctor extends GetRdqlQueryExecFunctor{

	public HeadRdqlQueryExecFunctor() {
		super();
	}

	public HeadRdqlQueryExecFunctor(String URI,
			InputExchangeProtocol inputExchnageProcessor,
			OutputExchangeProtocol outputExchnageProcessor,
			ITripleStoreProvider storeProvider) {
		super(URI, inputExchnageProcessor, outputExchnageProcessor,
				storeProvider);
	}

	public HeadRdqlQueryExecFunctor(String URI) {
		super(URI);
	}
}
