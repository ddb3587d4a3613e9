// Stand-in for the Facebook Android SDK's DialogError: the login screen itself failed.
package com.facebook.android;

/**
 * Unlike the SDK's DialogError, which also carries an error code and failing URL, this stub keeps
 * only the message.
 */
public class DialogError extends Throwable
{
	public DialogError(String message)
	{
		super(message);
	}
}
