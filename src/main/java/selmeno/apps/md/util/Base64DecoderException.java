/*
 * Checked exception carrying the message of a failed Base64 decode.
 */
package selmeno.apps.md.util;

public class Base64DecoderException extends Exception {

	public Base64DecoderException(String message)
	{
		super(message);
	}
}
