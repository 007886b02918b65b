/*
 * Holds one notification's id, title, body and kind. It is Serializable so it can travel as an
 * Intent extra, and Gson also stores it as JSON.
 */
package com.rallania.stresslesscards.gcm;

import java.io.Serializable;

public class Message implements Serializable {

	public enum MessageType {
		AD(0),
		MESSAGE(1),
		RATE(2);

		private final int mId;

		/**
		 * Any id outside 0 to 2 falls back to MESSAGE, so an unknown push type still gives a
		 * usable value.
		 */
		public static MessageType fromInt(int id) {
			MessageType result = MESSAGE;
			switch (id) {
				case 0:
					result = AD;
					break;
				case 1:
					result = MESSAGE;
					break;
				case 2:
					result = RATE;
					break;
			}

			return result;
		}

		MessageType(int id) {
			mId = id;
		}

		public int getValue() { return mId; }
	}

	public int mId;
	public String mMessage, mTitle;
	public MessageType mMessageType = MessageType.MESSAGE;

	public String getFullMessage() {
		return mMessage;
	}
}
