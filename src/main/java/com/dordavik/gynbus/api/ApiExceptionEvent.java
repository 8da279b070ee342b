/*
 * Holds a Google Play services ApiException, a different type from this package's ApiException,
 * for passing as an event.
 */
package com.dordavik.gynbus.api;

public class ApiExceptionEvent
{
	private com.google.android.gms.common.api.ApiException mException;

	public ApiExceptionEvent(com.google.android.gms.common.api.ApiException exception)
	{
		mException = exception;
	}

	public com.google.android.gms.common.api.ApiException getException()
	{
		return mException;
	}
}
