/*
 * Per-account switches for voice announcement, push messages and vibration, kept in an xUtils
 * database named "config" and looked up by the current user's account. Every static getter and
 * setter goes through getConfig, which returns the stored row or an all-true default. The setters
 * then write back through save. inTime separately tests the clock against an "HH:mm-HH:mm" window.
 */
package com.syterio.cityexpress.bean;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.app.UserManager;

import java.util.Calendar;
import java.util.Date;

public class Config {

	@Id
	private int id;

	private String account;
	
	//语音播报
	private boolean voice;
	
	//推送接受消息
	private boolean push;
	
	//震动
	private boolean rock;
	
	@Override
	public String toString() {
		return "Config{voice=" + voice + ", push=" + push + ", rock=" + rock
				+ "}";
	}

	public static boolean getVoiceConfig(){
		Config config = getConfig(AppApplication.getInstance());
		boolean voice=config!=null?config.voice:true;
		return voice;
	}
	
	public boolean isPush() {
		return push;
	}

	public boolean isRock() {
		return rock;
	}

	public boolean isVoice() {
		return voice;
	}


	public void setPush(boolean push) {
		this.push = push;
	}

	public void setRock(boolean rock) {
		this.rock = rock;
	}

	public void setVoice(boolean voice) {
		this.voice = voice;
	}

	
	public static boolean getPushConfig(){
		Config config = getConfig(AppApplication.getInstance());
		boolean push=config!=null?config.push:true;
		return push;
	}
	public static boolean getRockConfig(){
		Config config = getConfig(AppApplication.getInstance());
		boolean rock=config!=null?config.rock:true;
		return rock;
	}
	/**
	 * getConfig never returns null, so when no row is stored the flag is set on the all-true
	 * default, and save then inserts that default.
	 */
	public static void setRockConfg(boolean isRock){
		Config config = getConfig(AppApplication.getInstance());
		config.rock=isRock;
		save(config);
	}
	public static void setPushConfg(boolean isPush){
		Config config = getConfig(AppApplication.getInstance());
		config.push=isPush;
		save(config);
	}
	public static void setVoiceConfg(boolean isVoice){
		Config config = getConfig(AppApplication.getInstance());
		config.voice=isVoice;
		save(config);
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount() {
		return account;
	}
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Looks up the account's row again rather than using the passed object's id. With no row it
	 * stamps the account and inserts the object; otherwise it copies the three flags onto the
	 * stored row and updates it. A DbException is printed and swallowed.
	 */
	private static void save(Config config) {
	    DbUtils dbUtils = DbUtils.create(AppApplication.getInstance(), "config");
		Selector selector = Selector.from(Config.class).where("account", "=", UserManager.getUserInfo().getAccount().getAccount());
		Config configDb = null;
		try {
			configDb = dbUtils.findFirst(selector);
			if(configDb==null){
				config.account=UserManager.getUserInfo().getAccount().getAccount();
				dbUtils.save(config);
			}else{
				configDb.setPush(config.push);
				configDb.setRock(config.rock);
				configDb.setVoice(config.voice);
				dbUtils.update(configDb);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Any exception is printed and handled like a missing row, and the all-true default built
	 * below is not written to the database.
	 */
	private static Config getConfig(Context context) {
		try {
			DbUtils dbUtils = DbUtils.create(context, "config");
			Selector selector = Selector.from(Config.class).where("account", "=", UserManager.getUserInfo().getAccount().getAccount());
			Config config = dbUtils.findFirst(selector);
			if(config!=null){
			return config;}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Config config = new Config();
		config.setPush(true);
		config.setVoice(true);
		config.setRock(true);
		return config;
	}
	
	/**
	 * 
	 * @param timeConfig
	 * @return 当前时间是否在timeConfig之内
	 */
	public static boolean inTime(String timeConfig){
		// Because the flag starts true, a malformed or unparsable window reports that now is
		// inside it.
		boolean flag = true;
		try {
			String[] times = timeConfig.split("-");
			Date startDate = getDateToday(times[0]);
			Date endDate = getDateToday(times[1]);
			Date nowDate = new Date();
			// When start is at or before end, the window falls within one day and both ends are
			// excluded: "09:00-18:00" is true only strictly between them. Otherwise the window
			// wraps past midnight: "22:00-06:00" is true after 22:00 or before 06:00.
			if(startDate.getTime()<=endDate.getTime()){
				flag = nowDate.getTime()>startDate.getTime()&&nowDate.getTime()<endDate.getTime();
			}else{
				flag = nowDate.getTime()>startDate.getTime()||nowDate.getTime()<endDate.getTime();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Keeps today's date and sets hour, minute and second from the "HH:mm" text, so both ends of a
	 * window fall on today.
	 */
	private static Date getDateToday(String hourMinuteStr){
		//xx:xx
		String[] hourMinute = hourMinuteStr.split(":");
		int hour  = Integer.parseInt(hourMinute[0]);
		int minute = Integer.parseInt(hourMinute[1]);
		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		return cal.getTime();
	}
	
	
}
