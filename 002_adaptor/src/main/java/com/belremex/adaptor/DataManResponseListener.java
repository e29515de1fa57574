/*
 * Callback interface that receives typed responses and a signal once login succeeds.
 */
package com.belremex.adaptor;

public interface DataManResponseListener<T> {

	void processResponse(T response);

	void loginSuccessfull();

}
