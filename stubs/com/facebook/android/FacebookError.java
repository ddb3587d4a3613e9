// Stand-in for the Facebook Android SDK's FacebookError: a login the service refused.
package com.facebook.android;

public class FacebookError extends RuntimeException
{
	private final int errorCode;

	/**
	 * The SDK's FacebookError also keeps an error type; this stub has none.
	 */
	public FacebookError(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
