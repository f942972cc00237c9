package com.jallatix.android;

public class JallaTixEnviroment {

	/**
	 * A message of the ad engine to one slot: mAction "advEvent", "advContent" or "advBind".
	 */
	public static class AdvItem {
		public String mAction;
		public Object mData;
		public String mMessage;

		public AdvItem(String action, Object data, String message) {
			mAction = action;
			mData = data;
			mMessage = message;
		}
	}

	/**
	 * The refresh interval registered for a slot.
	 */
	public static int getAdRefreshTime(int intervalTime) {
		return intervalTime;
	}
}
