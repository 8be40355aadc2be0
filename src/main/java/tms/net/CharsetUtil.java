package tms.net;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

/**
 * The charset of the strings sent to and read from the game server (UTF-8 until init says else).
 */
public class CharsetUtil {
	private static Charset charset = Charset.forName("utf-8");

	public static void init(String name) {
		charset = Charset.forName(name);
	}

	public static Charset getCharset() {
		return charset;
	}

	public static CharsetDecoder getCharsetDecoder() {
		return charset.newDecoder();
	}
}
