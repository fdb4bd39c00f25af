/*
 * Sends SMS text messages through Android's SmsManager. The connection URL is kept as the default
 * address for new messages, and send takes the phone number back out of the message's address.
 * Only text messages can be created or sent.
 */
package com.lannonia.droidbridge.wma;

import android.telephony.SmsManager;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends text messages through Android's SmsManager. The URL sms://number
 * (optionally sms://number:port) gives the address new messages get.
 */
@SuppressWarnings("deprecation")
public class AndroidSMSConnection implements MessageConnection {
	private static final String PREFIX = "sms://";
	private final String address;

	public AndroidSMSConnection(String name) {
		address = name;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address) {
		// Other message types, such as binary, are refused at creation.
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("only text messages are supported: " + type);
		}
		SMSTextMessage msg = new SMSTextMessage();
		msg.setAddress(address);
		return msg;
	}

	public void send(Message msg) throws IOException {
		if (!(msg instanceof TextMessage)) {
			throw new IllegalArgumentException("only text messages are supported");
		}
		String number = number(msg.getAddress());
		if (number.length() == 0) {
			throw new IllegalArgumentException("message has no number: " + msg.getAddress());
		}
		// No sent or delivery intents are passed, so the call returns without reporting whether
		// the message went out.
		SmsManager.getDefault().sendTextMessage(number, null, ((TextMessage) msg).getPayloadText(), null, null);
	}

	/**
	 * @return the number in sms://number[:port], or "" if there is none
	 */
	private static String number(String addr) {
		// A null address or any other scheme yields "", which send rejects.
		if (addr == null || !addr.startsWith(PREFIX)) {
			return "";
		}
		String number = addr.substring(PREFIX.length());
		int port = number.indexOf(':');
		return port >= 0 ? number.substring(0, port) : number;
	}

	/**
	 * Nothing is held open, so there is nothing to release.
	 */
	public void close() throws IOException {
	}

	/**
	 * A text message and its address.
	 */
	static class SMSTextMessage implements TextMessage {
		private String address;
		/**
		 * Stays null until setPayloadText is called.
		 */
		private String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String addr) {
			address = addr;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
