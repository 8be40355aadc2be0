package tms.dataformat;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;

import org.junit.Test;

public class EncodingTest {
	private static int size(int... b) {
		byte[] a = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			a[i] = (byte) b[i];
		}
		return Encoding.unpackProtocolSize(ByteBuffer.wrap(a));
	}

	// A header that is short, too small for the type, or over the limit is bad.
	@Test
	public void protocolSizeErrors() {
		assertEquals(4, size(0, 0, 4));
		assertEquals(0x80ff, size(0, 0x80, 0xff));
		assertTrue(size(0, 0) < 0);
		assertTrue(size(0, 0, 3) < 0);
		assertTrue(size(1, 0, 0) < 0);
	}
}
