/*
 * Reads and writes logging settings (level, post interval, queue capacity and send flag) from
 * Properties or JSON and back to JSON. Each method returns null on bad input instead of throwing.
 */
package com.telrelix.gamecenter.sdk.offline.models;

import com.telrelix.gamecenter.sdk.offline.utils.Log;

import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONObject;

public class Config {
	
	private static final String PARAM_LEVEL = "level";
	private static final String PARAM_IS_SEND_LOG = "log_flag";
	private static final String PARAM_POST_INTERVAL_TIME = "time";
	private static final String PARAM_QUEUE_CAPACITY = "maxcount";
	
	public int level;

	public long postIntervalTime;
	
	public int queueCapacity;
	
	public boolean isSendLog = true;
	
	public int id;
	public String name;
	public String md5;
	public long version;
	public String url;
	
	public ArrayList<Config> configs;
	
	
	/**
	 * All four keys are required and must be numeric. A missing key or a non-number throws, and
	 * the method then returns null. The send flag is true only for the value 1.
	 */
	public static Config parse(Properties pts) {
		Config config = null;
		try {
			config = new Config();
			config.postIntervalTime = Long.parseLong(pts.getProperty(PARAM_POST_INTERVAL_TIME));
			config.queueCapacity = Integer.parseInt(pts.getProperty(PARAM_QUEUE_CAPACITY));
			config.level = Integer.parseInt(pts.getProperty(PARAM_LEVEL));
			config.isSendLog = Integer.parseInt(pts.getProperty(PARAM_IS_SEND_LOG)) == 1;
		} catch (Exception e) {
			Log.printStackTrace(e);
			config = null;
		}		
		return config;
	}
	
	
	/**
	 * time, maxcount and level are required. log_flag is optional and defaults to true, and when
	 * present, only 1 means true.
	 */
	public static Config parse(JSONObject jsonPts) {
		Config config = null;
		try {
			config = new Config();
			config.postIntervalTime = jsonPts.getLong(PARAM_POST_INTERVAL_TIME);
			config.queueCapacity = jsonPts.getInt(PARAM_QUEUE_CAPACITY);
			config.level = jsonPts.getInt(PARAM_LEVEL);
			if (jsonPts.has(PARAM_IS_SEND_LOG)) {
				config.isSendLog = jsonPts.getInt(PARAM_IS_SEND_LOG) == 1;
			} else {
				config.isSendLog  = true;
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
			config = null;
		}		
		return config;
	}

	
	
	/**
	 * Inverse of the JSON parse: it writes the same four keys, with isSendLog stored as 1 or 0, so
	 * the result can be read back by parse(JSONObject).
	 */
	public static JSONObject parse(Config config) {
		JSONObject jsonPts = null;
		try {
			jsonPts = new JSONObject();
			jsonPts.put(PARAM_POST_INTERVAL_TIME, config.postIntervalTime);
			jsonPts.put(PARAM_QUEUE_CAPACITY, config.queueCapacity);
			jsonPts.put(PARAM_LEVEL, config.level);
			jsonPts.put(PARAM_IS_SEND_LOG, config.isSendLog ? 1 : 0);
		} catch (Exception e) {
			Log.printStackTrace(e);
			jsonPts = null;
		}
		return jsonPts;
	}
}
