package com.netease.doctor.gen;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;

import tms.dataformat.Encoding;

/**
 * Server answers CCheckMailV1: hasMail.
 */
public class SCheckMail {
	public boolean hasMail = false;

	/** Reads the fields that follow the protocol type. */
	public void unmarshal(ByteBuffer bb, CharsetDecoder decoder) throws IOException {
		hasMail = Encoding._unpackBoolean(bb);
	}
}
