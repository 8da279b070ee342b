/*
 * ApiException whose getMessage returns the raw constructor string through toString, skipping the
 * user-facing mapping.
 */
package com.dordavik.gynbus.api;

public class ApiMessageException extends ApiException
{
    public ApiMessageException(String message)
    {
        super(message);
    }

    @Override
    public String getMessage()
    {
        return this.toString();
    }
}
