/*
 * Loads properties from a stream and closes it, returning an empty set for a null stream.
 */
package com.telrelix.wxsdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {
	
	public static Properties readProperties(InputStream is){
		Properties p=new Properties();
		if(is!=null){
			try {
				// A load error is only logged, so the caller gets whatever keys were read before
				// it.
				p.load(is);
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return p;
	}
}
