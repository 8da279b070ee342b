/*
 * Callback through which callers receive this package's ApiException.
 */
package com.dordavik.gynbus.api;

public interface OnApiExceptionListener
{
	public void onApiException(ApiException exception);
}
