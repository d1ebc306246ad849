package selmeno.apps.md.util;

/**
 * Standard Base64 of the text's bytes, without line breaks. decode rejects text that is not Base64.
 */
public class Base64 {

	public static byte[] encode(String text)
	{
		return android.util.Base64.encode(text.getBytes(), android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String text) throws Base64DecoderException
	{
		try {
			return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
