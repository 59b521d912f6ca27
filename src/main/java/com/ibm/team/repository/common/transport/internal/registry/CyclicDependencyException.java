package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A specialized exception thrown by the service registry to indicate that it has detected a cyclic service dependency condition which is preventing a service implementation from being activated.
 */
public class CyclicDependencyException extends TeamServiceRegistryException {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	
	LinkedList<String> serviceLoop = new LinkedList<String>();
	public boolean loopFound = false;

	/**
	 * @param serviceName the name of the service requiring activation
	 */
	public CyclicDependencyException(String serviceName) {
		// The message passed up is empty because getMessage is overridden to build the text from
		// serviceLoop.
		super("");
		serviceLoop.add(serviceName);
	}

	/*
	 * Add serviceName to the front of the service list unless a cycle
	 * has already been found or serviceName closes the cycle.
	 */
	public void addService(String serviceName) {
		// Once a name already in the list is added, loopFound stays true and every later call is
		// ignored. Example: created with "p.C", then adding "p.B", "p.A", "p.C" leaves [p.A, p.B,
		// p.C].
		if (!loopFound) {
			for (Iterator<String> iterator = serviceLoop.iterator(); iterator.hasNext();) {
				String nextService = (String) iterator.next();
				loopFound |= nextService.equals(serviceName);
			}
		}
		if (!loopFound)
			serviceLoop.addFirst(serviceName);
	}

	/**
	 * Describes the detected dependency cycle.
	 *
	 * @return the chain of unqualified service names, ending with the first one again
	 */
	public String getMessage() {
		StringBuilder sb = new StringBuilder("Cyclic service dependency detected:  "); //$NON-NLS-1$
		for (Iterator<String> iterator = serviceLoop.iterator(); iterator.hasNext();) {
			String className = (String) iterator.next();
			sb.append(unqualifiedServiceName(className));
			sb.append(" -> "); //$NON-NLS-1$
		}
		// The list is never empty, since the constructor adds one name; repeating its first entry
		// closes the loop, giving "A -> B -> C -> A" for the list above.
		sb.append(unqualifiedServiceName(serviceLoop.get(0)));
		return sb.toString();
	}

	/**
	 * This gets rid of the package parts for better readability
	 * @param serviceName
	 * @return the part of the name after the last '.'
	 */
	private String unqualifiedServiceName(String serviceName) {
		if (serviceName.indexOf('.') == -1)
			return serviceName;
		// "a.b.Svc" gives "Svc"; a name without a dot is returned unchanged.
		return serviceName.substring(serviceName.lastIndexOf('.') + 1);
	}
	
	/**
	 * Prints only the cycle description, without stack frames; the PrintWriter overload does the
	 * same.
	 */
	public void printStackTrace(PrintStream err) {
		err.println(getMessage());
	}

	public void printStackTrace(PrintWriter err) {
		err.println(getMessage());
	}
	
}
