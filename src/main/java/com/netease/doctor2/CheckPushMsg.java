/*
 * Timer task that fetches pending push messages and shows each one as a notification. It caches
 * the host and port from Social._getHostAndPort. Each run sends a CGetPushMessage carrying the
 * version stored by Social._setPushMsgVersion, reads a 3-byte length header and the body, and
 * decodes SGetPushMessage. When any messages come back, the reply's version is stored for the next
 * request.
 */
package com.netease.doctor2;

import com.netease.doctor.gen.CGetPushMessage;
import com.netease.doctor.gen.SGetPushMessage;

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

public class CheckPushMsg extends TimerTask {
	private static final int TIME_OUT = 10000;

	private String ip         = null;
	private int port          = -1;

	@Override
	public void run() {
		CharsetUtil.init("utf-8");
		if (ip == null || port == -1) {
			String[] info = Social._getHostAndPort();
			// Only host and port are needed here, so the run is skipped only when either is null
			// or empty.
			if (info[0] == null || info[1] == null || "".equals(info[0]) || "".equals(info[1])) {
				return;
			}
			ip = info[0];
			port = Integer.parseInt(info[1].trim());
		}

		Socket sock = null;
		try {
			CGetPushMessage ccm = new CGetPushMessage();
			ccm.version = Social._getPushMsgVersion();
			Octets oct = ccm.toOctets();

			sock = new Socket(ip, port);
			sock.setSoTimeout(TIME_OUT);
			sock.getOutputStream().write(oct.asByteBuffer().array());

			DataInputStream in = new DataInputStream(sock.getInputStream());
			byte[] header = new byte[3];
			in.readFully(header);
			// 解包
			int ptoLen = Encoding.unpackProtocolSize(ByteBuffer.wrap(header));
			if (ptoLen < 0) {
				sock.close();
				throw new IOException("invalid protocol size: " + ptoLen);
			}
			// The header gives the body length, and a negative size was already rejected above.
			byte[] body = new byte[ptoLen];
			in.readFully(body);
			sock.close();

			ByteBuffer bb = ByteBuffer.wrap(body);
			Encoding._unpackInt(bb);
			SGetPushMessage scm = new SGetPushMessage();
			scm.unmarshal(bb, CharsetUtil.getCharsetDecoder());

			// The version is stored only when at least one message arrived, so an empty reply
			// leaves it unchanged.
			if (scm.details.size() > 0) {
				Social._setPushMsgVersion(scm.version);
			}
			// The hour is checked per message, and the version is already advanced. A message
			// outside hours 8 through 22 is therefore dropped rather than shown later.
			for (String content : scm.details) {
				String nowTime = TimeUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
				int hour = Integer.parseInt(nowTime.substring(11, 13));
				if (hour >= 8 && hour <= 22) {
					DoctorTheGame.getApp().showNotification(Social._getText("notify.title"), content);
				}
			}

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (sock != null) {
				try {
					sock.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
