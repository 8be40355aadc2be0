package com.netease.doctor.gen;

import tms.dataformat.Encoding;
import tms.dataformat.Octets;

/**
 * Client asks whether mail waits for a player: socialId, customerId.
 */
public class CCheckMailV1 {
	public static final int PROTOCOL_TYPE = 101;

	public String socialId = "";
	public String customerId = "";

	public Octets toOctets() {
		Octets body = new Octets();
		Encoding._packString(body, socialId);
		Encoding._packString(body, customerId);
		return Encoding.packProtocol(PROTOCOL_TYPE, body);
	}
}
