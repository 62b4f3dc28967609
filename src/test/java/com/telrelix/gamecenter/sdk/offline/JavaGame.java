package com.telrelix.gamecenter.sdk.offline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Java game's class that src/test/resources/assets/usermsg.properties names: JavaInterface
 * calls its methods; each call is recorded as "method value".
 */
public class JavaGame {
	/**
	 * Static, so entries from earlier tests stay until cleared; iterating it needs synchronized
	 * (calls), as with any synchronizedList.
	 */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public void gameFight(String type) {
		calls.add("gameFight " + type);
	}

	public void discount(String goodsId) {
		calls.add("discount " + goodsId);
	}
}
