package tms.dataformat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;

import tms.net.CharsetUtil;

/**
 * Wire format of the game server's protocols, all big-endian: a 3-byte size of what follows, then
 * the protocol type (int), then the fields: int as 4 bytes, boolean as 1 byte (0 or 1), string as
 * an int byte count and the bytes in CharsetUtil's charset, list as an int count and its items.
 */
public class Encoding {
	public static final int HEADER_SIZE = 3;
	public static final int MAX_PROTOCOL_SIZE = 0xFFFF;

	/**
	 * The size of the body after the 3 header bytes, or -1 when the header is short or the size
	 * cannot hold the protocol type or is over MAX_PROTOCOL_SIZE.
	 */
	public static int unpackProtocolSize(ByteBuffer bb) {
		if (bb.remaining() < HEADER_SIZE) {
			return -1;
		}
		int size = (bb.get() & 0xff) << 16 | (bb.get() & 0xff) << 8 | (bb.get() & 0xff);
		if (size < 4 || size > MAX_PROTOCOL_SIZE) {
			return -1;
		}
		return size;
	}

	/** The whole protocol: header, type, then the fields already packed in body. */
	public static Octets packProtocol(int type, Octets body) {
		int size = 4 + body.size();
		Octets oct = new Octets();
		oct.append(new byte[] { (byte) (size >> 16), (byte) (size >> 8), (byte) size });
		return oct.append(ByteBuffer.allocate(4).putInt(type).array()).append(body.asByteBuffer().array());
	}

	public static void _packInt(Octets oct, int v) {
		oct.append(ByteBuffer.allocate(4).putInt(v).array());
	}

	public static void _packString(Octets oct, String s) {
		byte[] b = (s == null ? "" : s).getBytes(CharsetUtil.getCharset());
		_packInt(oct, b.length);
		oct.append(b);
	}

	public static int _unpackInt(ByteBuffer bb) throws IOException {
		need(bb, 4);
		return bb.getInt();
	}

	public static boolean _unpackBoolean(ByteBuffer bb) throws IOException {
		need(bb, 1);
		return bb.get() != 0;
	}

	public static String _unpackString(ByteBuffer bb, CharsetDecoder decoder) throws IOException {
		int len = _unpackInt(bb);
		need(bb, len);
		ByteBuffer str = bb.slice();
		str.limit(len);
		bb.position(bb.position() + len);
		CharBuffer cb = decoder.reset().decode(str);
		return cb.toString();
	}

	private static void need(ByteBuffer bb, int n) throws IOException {
		if (n < 0 || bb.remaining() < n) {
			throw new IOException("protocol too short");
		}
	}
}
