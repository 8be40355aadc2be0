package com.netease.doctor.gen;

import tms.dataformat.Encoding;
import tms.dataformat.Octets;

/**
 * Client asks for the push messages newer than version.
 */
public class CGetPushMessage {
	public static final int PROTOCOL_TYPE = 103;

	public int version = 0;

	public Octets toOctets() {
		Octets body = new Octets();
		Encoding._packInt(body, version);
		return Encoding.packProtocol(PROTOCOL_TYPE, body);
	}
}
