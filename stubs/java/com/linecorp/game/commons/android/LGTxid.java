// Stand-in for the LINE game SDK's LGTxid (not available here): a new transaction id each call.
package com.linecorp.game.commons.android;

import java.util.UUID;

public class LGTxid {
	public static String get() {
		return UUID.randomUUID().toString();
	}
}
