/*
 * A query page whose results are iterated as strings.
 */
package com.ibm.team.jrs.service;

import java.util.Iterator;

public interface IRDFQueryPage extends IJRSQueryPage {
	public Iterator<String> iterator();
}
