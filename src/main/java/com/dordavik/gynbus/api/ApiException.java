/*
 * Checked exception for failed API calls whose user-facing Portuguese message is chosen once, at
 * construction, by setMessage from the cause or the attached server error; getMessage returns it,
 * while toString returns the plain Throwable detail message instead.
 */
package com.dordavik.gynbus.api;

import android.content.Context;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ApiException extends Exception
{
	private Context mContext;
	private String mMessage;
	private ApiResponseError mResponseError;

	public ApiException(Context context)
	{
		super();
		mContext = context;
		// No response error is attached, so the message falls back to the generic internal-error
		// text.
		setMessage(this);
	}

	public ApiException(Context context, ApiResponseError error)
	{
		super();
		mContext = context;
		mResponseError = error;
		setMessage(this);
	}

	public ApiException(Context context, Exception e)
	{
		super(e);
		mContext = context;
		setMessage(e);
	}

	public ApiException(String message)
	{
		super(message);
		setMessage(this);
	}

	/**
	 * Checks in order: network exceptions give the connection prompt, status 401 or 403 gives the
	 * login prompt, otherwise the server code and message as "42 - text"; whatever is left uses
	 * the exception's own message or the generic text.
	 */
	private void setMessage(Exception e)
	{
		if(e instanceof SocketTimeoutException || e instanceof ConnectException || e instanceof UnknownHostException)
		{
			mMessage = "Verifique sua conexão com a Internet e tente novamente";
		}
		else if(e instanceof ApiException)
		{
			ApiResponseError error = ((ApiException) e).getResponseError();

			if(error != null)
			{
				if(error.getStatusCode() == 401 || error.getStatusCode() == 403)
				{
					mMessage = "Você não está logado, efetue o login e tente novamente.";
				}
				else if(error.getError()!=null && error.getError().getMessage()!=null)
				{
					mMessage = error.getError().getCode() + " - " + error.getError().getMessage();
				}
			}
		}

		if(mMessage==null)
		{
			mMessage = e.getMessage()==null ? "Ocorreu um erro interno." : e.getMessage();
		}
	}

	@Override public String getMessage()
	{
		return mMessage!=null ? mMessage : "Ocorreu um erro interno.";
	}

	@Override public String toString()
	{
		return super.getMessage();
	}

	public ApiResponseError getResponseError()
	{
		return mResponseError;
	}
}
