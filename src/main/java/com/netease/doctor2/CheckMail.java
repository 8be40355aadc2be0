/*
 * Timer task that polls a server for mail and posts a system notification when some is waiting. On
 * its first successful run it caches the host, port, social id, notification text and customer id
 * taken from Social._getHostAndPort. Each run then opens a socket, sends a CCheckMailV1 request,
 * reads a 3-byte length header and the body, and decodes an SCheckMail reply. A notification is
 * shown only when the current hour is 8 through 22.
 */
package com.netease.doctor2;

import com.netease.doctor.gen.CCheckMailV1;
import com.netease.doctor.gen.SCheckMail;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.TimerTask;

import tms.dataformat.Encoding;
import tms.dataformat.Octets;
import tms.net.CharsetUtil;
import tms.social.Social;
import tms.util.TimeUtil;

public class CheckMail extends TimerTask {
	private static final int TIME_OUT = 10000;

	private String ip         = null;
	private int port          = -1;
	private String myid       = null;
	private String customerId = null;

	private String notifyTitle = null;
	private String notifyMsg = null;

	@Override
	public void run() {
		CharsetUtil.init("utf-8");
		// Details are fetched only until they are cached. If any of the six entries is null, or
		// the host, port, message or customer id is empty, the run returns early and the next run
		// tries again.
		if (ip == null || port == -1 || myid == null) {
			String[] info = Social._getHostAndPort();
			if (info[0] == null || info[1] == null || info[2] == null || info[3] == null || info[4] == null || info[5] == null
					|| "".equals(info[0]) || "".equals(info[1]) || "".equals(info[3]) || "".equals(info[5])) {
				return;
			}
			ip = info[0];
			// The port text is trimmed before parsing. A non-numeric value throws
			// NumberFormatException, which is outside the try and propagates out of run.
			port = Integer.parseInt(info[1].trim());
			myid = info[2];
			notifyMsg = info[3];
			notifyTitle = info[4];
			customerId = info[5];
		}

		Socket sock = null;
		try {
			CCheckMailV1 ccm = new CCheckMailV1();
			ccm.socialId = myid;
			ccm.customerId = customerId;
			Octets oct = ccm.toOctets();

			sock = new Socket(ip, port);
			sock.setSoTimeout(TIME_OUT);
			sock.getOutputStream().write(oct.asByteBuffer().array());

			DataInputStream in = new DataInputStream(sock.getInputStream());
			// Each reply starts with a 3-byte header giving the body length. readFully blocks
			// until every byte arrives or the 10-second read timeout throws.
			byte[] header = new byte[3];
			in.readFully(header);
			// 解包
			int ptoLen = Encoding.unpackProtocolSize(ByteBuffer.wrap(header));
			if (ptoLen < 0) {
				sock.close();
				throw new IOException("invalid protocol size: " + ptoLen);
			}
			byte[] body = new byte[ptoLen];
			in.readFully(body);
			sock.close();

			ByteBuffer bb = ByteBuffer.wrap(body);
			// Consumes a leading packed integer so the buffer is positioned at the SCheckMail
			// fields.
			Encoding._unpackInt(bb);
			SCheckMail scm = new SCheckMail();
			scm.unmarshal(bb, CharsetUtil.getCharsetDecoder());
			if (scm.hasMail) {
				String nowTime = TimeUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
				// In the yyyy-MM-dd HH:mm:ss form, characters 11 and 12 hold HH, so a time of
				// 14:05:00 gives 14.
				int hour = Integer.parseInt(nowTime.substring(11, 13));

				if (hour >= 8 && hour <= 22) {
					DoctorTheGame.getApp().showNotification(notifyTitle, notifyMsg);
				}
			}

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Covers the exception paths; on success the socket was already closed, and closing it
			// again has no effect.
			if (sock != null) {
				try {
					sock.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
