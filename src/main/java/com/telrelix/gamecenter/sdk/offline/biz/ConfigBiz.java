/*
 * Reads and writes a tree of Config objects stored as one JSON string in a res.cfg file,
 * converting recursively between Config and JSONObject. The file lives under PATH_CONFIG on
 * external storage when Tools.hasSdCard is true, otherwise in the app's data directory. Reads try
 * the external copy when a card is present, then the data-directory copy, then a res.cfg bundled
 * under /assets/configs. Failures are logged and become null or false rather than exceptions.
 */
package com.telrelix.gamecenter.sdk.offline.biz;

import android.content.Context;
import android.os.Environment;

import com.telrelix.gamecenter.sdk.offline.config.Constants;
import com.telrelix.gamecenter.sdk.offline.models.Config;
import com.telrelix.gamecenter.sdk.offline.net.ConfigNet;
import com.telrelix.gamecenter.sdk.offline.utils.FileUtil;
import com.telrelix.gamecenter.sdk.offline.utils.Log;
import com.telrelix.gamecenter.sdk.offline.utils.MD5Util;
import com.telrelix.gamecenter.sdk.offline.utils.Tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigBiz {
	private Context mContext;
	private ConfigNet mConfigNet;
	
	/**
	 * These are the JSON keys shared by both converters, so changing one changes the file format,
	 * and that field can no longer be read from existing res.cfg files.
	 */
	private final static String PARAM_VERSION = "version";
	private final static String PARAM_CONFIG = "config";
	private final static String PARAM_NAME = "name";
	private final static String PARAM_URL = "url";
	private final static String PARAM_MD5 = "md5";
	
	public ConfigBiz(Context context) {
		this.mContext = context;
		mConfigNet = new ConfigNet(mContext);
	}
	
	/**
	 * 校验bin文件的md5码
	 * @param binPath
	 * @return
	 */
	private boolean checkBinMD5(String binPath, String md5) {
		// True only when the file exists and its MD5 string equals md5 exactly. A missing file
		// gives false and is left alone. A mismatching file is deleted. A null md5 on an existing
		// file throws inside the try, which is logged and gives false.
		boolean flag = false;
		try {
			File f = new File(binPath);
			if (f.exists()) {
				String binMD5 = MD5Util.getFileMD5String(f);
				if (!md5.equals(binMD5)) {
					//md5不相等
					f.delete();
				} else {
					flag = true;
				}
			}
		} catch (Exception ex) {
			Log.printStackTrace(ex);
		}
		return flag;
	
	}
	
	/**
	 * 将配置对象转换为json
	 * @param config
	 * @return
	 */
	private JSONObject parseJsonFromConfig(Config config) {
		// Each child Config becomes its own object in the "config" array. Null string fields and a
		// null or empty child list are omitted, while version is always written. An exception at
		// this level discards the whole result, but a child that comes back null is just skipped.
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put(PARAM_VERSION, config.version);
			if (config.name != null) {
				json.put(PARAM_NAME, config.name);
			}
			if (config.url != null) {
				json.put(PARAM_URL, config.url);
			}
			if (config.md5 != null) {
				json.put(PARAM_MD5, config.md5);
			}
			if (config.configs != null) {
				ArrayList<Config> configArrayList = config.configs;
				if  (configArrayList.size() > 0) {
					JSONArray configJsonArray = new JSONArray();
					Iterator<Config> it = configArrayList.iterator();
					while (it.hasNext()) {
						Config cfg = it.next();
						JSONObject cfgJson = parseJsonFromConfig(cfg);
						if (cfgJson != null) {
							configJsonArray.put(cfgJson);
						}
					}
					json.put(PARAM_CONFIG, configJsonArray);
				}
			}
			
		} catch (Exception ex) {
			Log.printStackTrace(ex);
			json = null;
		}
		return json;
	}
	
	/**
	 * 将json转换为配置对象
	 * @param json
	 * @return
	 */
	private Config parseConfigFromJson(JSONObject json) {
		// Keys are read only when present, so missing ones keep the defaults of a new Config. An
		// empty "config" array leaves configs unset rather than empty. A child that fails is
		// dropped, but a failure at this level, such as a non-numeric version, returns null.
		try {
			Config cfg = new Config();
			//载入版本号
			if (json.has(PARAM_VERSION)) {
				cfg.version = json.getLong(PARAM_VERSION);
			}
			//载入子配置
			if (json.has(PARAM_CONFIG)) {
				JSONArray configJson = json.getJSONArray(PARAM_CONFIG);
				if (configJson != null) {
					int n = configJson.length();
					if (n > 0) {
						ArrayList<Config> configArrayList = new ArrayList<Config>();
						for(int i = 0; i < n; i++) {
							Config c = parseConfigFromJson(configJson.getJSONObject(i));
							if (c != null)
								configArrayList.add(c);
						}
						cfg.configs = configArrayList;
					}
				}
			}
			//载入名字
			if (json.has(PARAM_NAME)) {
				cfg.name = json.getString(PARAM_NAME);
			}
			//载入地址
			if (json.has(PARAM_URL)) {
				cfg.url = json.getString(PARAM_URL);
			}
			//载入md5
			if (json.has(PARAM_MD5)) {
				cfg.md5 = json.getString(PARAM_MD5);
			} 
			return cfg;
		} catch (Exception ex) {
			Log.printStackTrace(ex);
		}
		return null;
	}
	
	/**
	 * 读取配置对象（具体文件）
	 * @param cfgFilePath 
	 * @return
	 */
	private Config readConfig(String cfgFilePath) {
		try {
			File f = new File(cfgFilePath);
			if (f.exists()) {
				// The file holds one string written by writeUTF: a two-byte length followed by
				// modified UTF-8. A file in any other layout fails here and yields null.
				FileInputStream fis = new FileInputStream(f);
				try {
					DataInputStream dis = new DataInputStream(fis);
					String jsonStr = dis.readUTF();
					JSONObject json = new JSONObject(jsonStr);
					return parseConfigFromJson(json);
				} finally {
					fis.close();
				}
			}
		} catch (Exception ex) {
			Log.printStackTrace(ex);
		}
		return null;
	}
	
	/**
	 * 读取资源配置（SD卡路径，手机内部存储路径，assets的res文件）
	 * @return 还原出来的res配置对象
	 */
	private Config readResConfig() {
		try {
			//SD卡路径
			String sdCardConfigPath = null;
			//手机内部存储路径
			String inModuleConfigPath = null;
			//取得最终地址（res.cfg）
			String finalPath = null;
			
			if (Tools.hasSdCard(mContext)) {
				sdCardConfigPath = Environment.getExternalStorageDirectory().getPath() 
						+ "/" + Constants.PATH_CONFIG + "/";
			} else {
				inModuleConfigPath = "/data/data/" + mContext.getPackageName() 
						+ "/" + Constants.PATH_CONFIG + "/";
			}
			
			FileUtil.sureDirExists((sdCardConfigPath!=null) ? sdCardConfigPath : inModuleConfigPath);
			
			
			if (Tools.hasSdCard(mContext)) {
				//从SD卡读取res配置文件
				Config config = readConfig(sdCardConfigPath + "res.cfg");
				if (config != null) {
					return config;
				} else 	{
					//按手机内部存储路径去取res配置文件
					config = readConfig("/data/data/" + mContext.getPackageName() 
							+ "/" + Constants.PATH_CONFIG + "/res.cfg");
					//从assets读取res.cfg文件
					if (config == null) { 
						finalPath = mContext.getClass().getResource("/assets/configs/res.cfg").getFile();
						return readConfig(finalPath);
					}
					return config;
				}  
			} else {
				//从手机内部空间读取res配置文件
				Config config = readConfig(inModuleConfigPath + "res.cfg");
				if (config == null) { 
				//从assets读取res.cfg文件
					finalPath = mContext.getClass().getResource("/assets/configs/res.cfg").getFile();
					return readConfig(finalPath);
				}
				return config;
			}
		
			
			
			
		} catch (Exception ex) {
			Log.printStackTrace(ex);
		}
		return null;
	}
	
	/**
	 * 将配置对象写入文件
	 * @param config
	 */
	private void writeConfig(Config config) {
		try {
			//SD卡路径
			String sdCardConfigPath = null;
			//手机内部存储路径
			String inModuleConfigPath = null;
			//取得最终地址
			String finalPath = null;
			
			if (Tools.hasSdCard(mContext)) {
				sdCardConfigPath = Environment.getExternalStorageDirectory().getPath() 
						+ "/" + Constants.PATH_CONFIG + "/";
			} else {
				inModuleConfigPath = "/data/data/" + mContext.getPackageName() 
						+ "/" + Constants.PATH_CONFIG + "/";
			}
			FileUtil.sureDirExists((sdCardConfigPath!=null) ? sdCardConfigPath : inModuleConfigPath);
			// The file is written to the location readResConfig checks first, so the written
			// config wins on the next read.
			finalPath = ((sdCardConfigPath!=null) ? sdCardConfigPath : inModuleConfigPath) 
						+ "/" + "res.cfg";
			
			File f = new File(finalPath);
			if (f.exists()) {
				f.delete();
			} else {
				f.createNewFile();
			}
			JSONObject json = parseJsonFromConfig(config);
			FileOutputStream fos = new FileOutputStream(f);
			try {
				DataOutputStream dos = new DataOutputStream(fos);
				// Because writeUTF stores a two-byte length, JSON longer than 65535 encoded bytes
				// throws UTFDataFormatException. That exception is logged and leaves the freshly
				// opened file empty.
				dos.writeUTF(json.toString());
				dos.close();
			} finally {
				fos.close();
			}
		} catch (Exception ex) {
			Log.printStackTrace(ex);
		}
	}
	
	
}
