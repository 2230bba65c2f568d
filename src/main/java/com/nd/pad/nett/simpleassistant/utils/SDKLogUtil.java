/*
 * Static logging helper whose static initializer uses LogConfigurator to set up log4j once,
 * writing every level both to a log file on external storage and to logcat, and then caches a
 * logger named "DEFAULT". The one-argument methods log through that cached logger, while the
 * two-argument ones look up a logger by the given tag on each call. Every method catches
 * exceptions and prints the stack trace, so if configuration failed and the cached logger stayed
 * null, a one-argument call prints a NullPointerException instead of throwing.
 */
package com.nd.pad.nett.simpleassistant.utils;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SDKLogUtil{
	
	static Logger logger;
	
	static
	{		
		try {
			final LogConfigurator logConfigurator = new LogConfigurator();

			logConfigurator.setFileName( "/sdcard" + File.separator + "eci" 
					+ File.separator + "logs" + File.separator +"simple_assistant.log");
			logConfigurator.setRootLevel(Level.ALL);  
			logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
			// 1024*1024*50 = 52,428,800 bytes, so the limit is 50 MB per log file.
			logConfigurator.setMaxFileSize(1024*1024*50);
			// Flushing after each event puts entries on disk as they are logged, at the cost of
			// more file writes.
			logConfigurator.setImmediateFlush(true);
			logConfigurator.setUseFileAppender(true);
			logConfigurator.setUseLogCatAppender(true);
			logConfigurator.configure();

			logger = Logger.getLogger("DEFAULT");			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void i(String s){
		try{
			logger.info(s);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void w(String s){
		try{
			logger.warn(s);
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	public static void e(String s){
		try{
			logger.error(s);
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	public static void d(String s){
		try{
			logger.debug(s);
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	
	public static void i(String TAG,String s){
		try{
			Logger.getLogger(TAG).info(s);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void w(String TAG,String s){
		try{
			Logger.getLogger(TAG).warn(s);
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	public static void e(String TAG,String s){
		try{
			Logger.getLogger(TAG).error(s);
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	public static void d(String TAG,String s){
		try{
			Logger.getLogger(TAG).debug(s);
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
}
