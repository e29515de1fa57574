/*
 * Two-way conversion between text and typed values; either direction may throw
 * DataConvertException.
 */
package com.belremex.common.business.util;

public interface IDataConverter {

	Object fromString(String value) throws DataConvertException;

	String toString(Object object) throws DataConvertException;
}
