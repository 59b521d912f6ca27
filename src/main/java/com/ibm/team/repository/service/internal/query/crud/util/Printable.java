package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Something that text can be printed on, such as an OutputDevice.
 */
public interface Printable {
}
