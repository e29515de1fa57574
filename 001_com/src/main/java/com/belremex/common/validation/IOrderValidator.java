/*
 * Contract for checking a ParentOrder against client-supplied parameters, with rejection signalled
 * by OrderValidationException.
 */
package com.belremex.common.validation;

import com.belremex.common.business.ParentOrder;

import java.util.Map;

public interface IOrderValidator
{
	public void validate(Map<String, Object> clientParams, ParentOrder order) throws OrderValidationException;
}
