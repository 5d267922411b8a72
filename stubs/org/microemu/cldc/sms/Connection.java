// Stand-in for the operator's SMS billing gateway, which is not rebuilt. MicroEmulator's
// Connector opens "sms://<number>" through this class. It refuses every SMS: the player
// has not paid. Only a test's own call to setAccepting(true) makes it accept.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
	private static boolean accepting = false;

	private String address;

	public static void setAccepting(boolean accept) {
		accepting = accept;
	}

	public javax.microedition.io.Connection open(String name) throws IOException {
		address = name;
		return this;
	}

	public Message newMessage(String type) {
		if (!"text".equals(type)) {
			throw new IllegalArgumentException("message type " + type);
		}
		return new TextMessage() {
			public void setPayloadText(String data) {
			}
		};
	}

	public void send(Message msg) throws IOException {
		if (address == null) {
			throw new IOException("connection closed");
		}
		if (!accepting) {
			throw new IOException("SMS to " + address + " refused: not paid");
		}
	}

	public void close() {
		address = null;
	}
}
