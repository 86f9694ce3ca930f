/*
 * Reads and writes named settings in one private SharedPreferences file: server host, address and
 * ports, sound and vibration switches, several flags, and the user's id, account, contact details
 * and location. The constructor opens the file and keeps a single Editor. Each setter puts one
 * value and commits it at once. Each getter returns the stored value, or a fixed default when the
 * key was never written.
 */
package com.jh.dhb.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
	private SharedPreferences sp;
	/**
	 * Reused by every setter; because each put is committed at once, no change stays pending in
	 * it.
	 */
	private SharedPreferences.Editor editor;

	public SharePreferenceUtil(Context context, String file) {
		// Context returns the same preferences object for the same file name within a process, so
		// separate instances opened on one name see each other's writes.
		sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	public void setHost(String msg) {
		editor.putString("CIM_SERVER_HOST", msg);
		// commit writes synchronously on the calling thread, and its boolean result is ignored
		// here and in every other setter.
		editor.commit();
	}

	public String getHost() {
		return sp.getString("CIM_SERVER_HOST", "");
	}
	
	public void setIp(String msg) {
		editor.putString("ip", msg);
		editor.commit();
	}

	public String getIp() {
		// Falls back to a fixed address when no ip has been stored.
		return sp.getString("ip", "203.0.113.21");
	}
	

	public void setPort(int msg) {
		editor.putInt("port", msg);
		editor.commit();
	}

	public int getPort() {
		// Returns 0 until a port is stored; getWebPort behaves the same way.
		return sp.getInt("port", 0);
	}
	
	public void setWebPort(int msg) {
		editor.putInt("WEB_SERVER_PORT", msg);
		editor.commit();
	}

	public int getWebPort() {
		return sp.getInt("WEB_SERVER_PORT", 0);
	}
	
	public void setIsStart(boolean msg) {
		editor.putBoolean("isStart", msg);
		editor.commit();
	}

	public boolean getIsStart() {
		return sp.getBoolean("isStart", false);
	}
	
	public void setIsFirst(boolean msg) {
		editor.putBoolean("isFirst", msg);
		editor.commit();
	}

	public boolean getisFirst() {
		// Reads true until setIsFirst(false) has been stored.
		return sp.getBoolean("isFirst", true);
	}
	
	public void setIsVoiceOn(boolean msg) {
		editor.putBoolean("isVoiceOn", msg);
		editor.commit();
	}

	public boolean getIsVoiceOn() {
		// Defaults to true; MediaUtil plays its sound only while this reads true.
		return sp.getBoolean("isVoiceOn", true);
	}
	
	public void setIsVibratorOn(boolean msg) {
		editor.putBoolean("isVibratorOn", msg);
		editor.commit();
	}

	public boolean getIsVibratorOn() {
		// Defaults to true; both MediaUtil vibrate methods act only while this reads true.
		return sp.getBoolean("isVibratorOn", true);
	}


	public void setSyncData(boolean msg) {
		editor.putBoolean("syncData", msg);
		editor.commit();
	}

	public boolean getSyncData() {
		return sp.getBoolean("syncData", true);
	}
	
	public void setDropNewMsgTable(boolean msg) {
		editor.putBoolean("dropTable", msg);
		editor.commit();
	}

	public boolean getDropNewMsgTable() {
		return sp.getBoolean("dropTable", true);
	}

	
	public void setUserId(String msg) {
		editor.putString("userid", msg);
		editor.commit();
	}

	public String getUserId() {
		return sp.getString("userid", "");
	}
	public void setAccount(String msg) {
		editor.putString("account", msg);
		editor.commit();
	}
	public String getAccount() {
		return sp.getString("account", "");
	}
	
	public void setHasOffline(boolean msg) {
		editor.putBoolean("hasOffline", msg);
		editor.commit();
	}
	public boolean getHasOffline() {
		// Like isVoiceOn, syncData and dropTable, this defaults to true rather than false.
		return sp.getBoolean("hasOffline", true);
	}
	
	public void setHeadPhotoUrl(String msg) {
		editor.putString("headPhotoUrl", msg);
		editor.commit();
	}
	public String getHeadPhotoUrl() {
		return sp.getString("headPhotoUrl", "");
	}
	public void setPhoneNum(String msg) {
		editor.putString("phoneNum", msg);
		editor.commit();
	}
	public String getPhoneNum() {
		return sp.getString("phoneNum", "");
	}
	public void setHasChangeAccount(String msg) {
		editor.putString("hasChangeAccount", msg);
		editor.commit();
	}
	public String getHasChangeAccount() {
		return sp.getString("hasChangeAccount", "");
	}
	public void setIsAbpp(String msg) {
		editor.putString("isAbpp", msg);
		editor.commit();
	}
	public String getIsAbpp() {
		// Defaults to the text "0", while the other string getters default to empty.
		return sp.getString("isAbpp", "0");
	}
	public void setNickName(String msg) {
		editor.putString("nickName", msg);
		editor.commit();
	}
	public String getNickName() {
		return sp.getString("nickName", "");
	}
	public void setCounty(String msg) {
		editor.putString("county", msg);
		editor.commit();
	}
	public String getCounty() {
		return sp.getString("county", "");
	}
	public void setLatitude(String msg) {
		editor.putString("latitude", msg);
		editor.commit();
	}
	public String getLatitude() {
		// Coordinates are stored as text and read back empty until set.
		return sp.getString("latitude", "");
	}
	public void setLongitude(String msg) {
		editor.putString("longitude", msg);
		editor.commit();
	}
	public String getLongitude() {
		return sp.getString("longitude", "");
	}
}
