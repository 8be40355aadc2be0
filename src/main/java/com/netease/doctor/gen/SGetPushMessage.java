package com.netease.doctor.gen;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.List;

import tms.dataformat.Encoding;

/**
 * Server answers CGetPushMessage: the newest version and the texts of the newer messages.
 */
public class SGetPushMessage {
	public int version = 0;
	public List<String> details = new ArrayList<String>();

	/** Reads the fields that follow the protocol type. */
	public void unmarshal(ByteBuffer bb, CharsetDecoder decoder) throws IOException {
		version = Encoding._unpackInt(bb);
		int count = Encoding._unpackInt(bb);
		details = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			details.add(Encoding._unpackString(bb, decoder));
		}
	}
}
