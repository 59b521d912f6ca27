/*
 * Stores a date as its millisecond time in a long literal; absent reads as null.
 */
package com.ibm.team.jis.lqe.config.entities.fields;

import com.hp.hpl.jena.rdf.model.Resource;

import java.util.Date;

public class DateField extends AbstractField<Date> {

	public DateField(final Resource entity, final Resource type, final String name) {
		super(entity, type, name);
	}

	@Override
	public Date get() {
		// Rebuilds the Date from the stored long, e.g. 0 gives the epoch start.
		return this.subject.hasProperty(this.predicate) ?
			new Date(this.subject.getProperty(this.predicate).getLong()) :
			null ;
	}

	@Override
	public void set(final Date value) {
		this.subject.removeAll(this.predicate);
		if (value != null) {
			// Only the millisecond value is written, so time zone information is not kept.
			this.subject.addLiteral(this.predicate, value.getTime());
		}
	}
}
