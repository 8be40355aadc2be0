package tms.dataformat;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A growable byte string: a protocol as it goes on the wire.
 */
public class Octets {
	private byte[] buf = new byte[32];
	private int size = 0;

	public Octets append(byte[] b) {
		if (size + b.length > buf.length) {
			buf = Arrays.copyOf(buf, Math.max(buf.length * 2, size + b.length));
		}
		System.arraycopy(b, 0, buf, size, b.length);
		size += b.length;
		return this;
	}

	public int size() {
		return size;
	}

	/** A buffer whose array holds exactly these bytes. */
	public ByteBuffer asByteBuffer() {
		return ByteBuffer.wrap(Arrays.copyOf(buf, size));
	}
}
