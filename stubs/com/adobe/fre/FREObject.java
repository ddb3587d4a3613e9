// Stand-in for the Adobe AIR runtime's extension API (com.adobe.fre), which no registry serves.
// An ActionScript value, here a string or a boolean.
package com.adobe.fre;

public class FREObject
{
	private final Object value;

	private FREObject(Object value)
	{
		this.value = value;
	}

	/**
	 * Never checks the thread, unlike AIR, which throws FREWrongThreadException off the runtime's
	 * calling thread.
	 */
	public static FREObject newObject(String value) throws FREWrongThreadException
	{
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException
	{
		return new FREObject(value);
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
	{
		if (!(value instanceof String))
			throw new FRETypeMismatchException();
		return (String) value;
	}

	public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
	{
		if (!(value instanceof Boolean))
			throw new FRETypeMismatchException();
		return (Boolean) value;
	}
}
