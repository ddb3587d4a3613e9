/*
 * Runs GetVersionCode.main with System.out sent to a buffer and expects exactly 1.2.1, once
 * surrounding whitespace is trimmed off.
 */
package air.com.ralsano.playboy.psrhd;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetVersionCodeTest
{
	@Test
	public void printsTheAppVersion()
	{
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			GetVersionCode.main(new String[0]);
		}
		finally
		{
			// Restored in finally, so a throwing main leaves stdout intact for later tests.
			System.setOut(stdout);
		}
		assertEquals("1.2.1", printed.toString().trim());
	}
}
