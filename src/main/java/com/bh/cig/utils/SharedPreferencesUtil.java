/*
 * Singleton wrapper over the private "userInfo" SharedPreferences, with the preferences and editor
 * held in static fields. getInstance with a non-null context must run before any accessor, because
 * every method dereferences saveInfo or saveEditor. Every write commits synchronously and returns
 * or drops the commit result. destroy nulls the shared state; the next getInstance call rebuilds
 * it.
 */
package com.bh.cig.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SharedPreferencesUtil
{

	private static final String SETTING_INFO = "userInfo";
	private static SharedPreferences saveInfo;
	private static SharedPreferences.Editor saveEditor;
	private static Context mContext;
	private static SharedPreferencesUtil spUtil = new SharedPreferencesUtil();
	/**
	 * The context is replaced on every call, but the preferences are loaded only while saveInfo is
	 * null, so later contexts are not used for loading.
	 */
	public static SharedPreferencesUtil getInstance(Context context)
	{
		mContext = context;
		if (spUtil == null)
		{
			spUtil = new SharedPreferencesUtil();
		}
		if ((saveInfo == null) && (mContext != null))
		{
			saveInfo = mContext.getSharedPreferences(SETTING_INFO, Context.MODE_PRIVATE);
			// 获取编辑器
			saveEditor = saveInfo.edit();
		}
		return spUtil;
	}

	private SharedPreferencesUtil()
	{

	}
	public boolean isContainKey(String key)
	{
		return saveInfo.contains(key);
	}
	public String getString(String item)
	{
		return saveInfo.getString(item, "");
	}
	public String getString(String item,String defaultvalue)
	{
		return saveInfo.getString(item, defaultvalue);
	}
	@SuppressWarnings("unchecked")
	public HashMap<String, String> getAll()
	{
		// The map can also hold Long and Boolean values written by setLong and setRemeberPsd,
		// despite the declared type.
		return (HashMap<String, String>) saveInfo.getAll();
	}
	public void setLong(String item, long value)
	{
		// The put below would replace the value anyway; the earlier remove has no separate effect
		// within the same editor.
		if (saveInfo.contains(item))
		{
			saveEditor.remove(item);
		}
		saveEditor.putLong(item, value);
		saveEditor.commit();
	}
	public long getLong(String item,long value)
	{
		return saveInfo.getLong(item, value);
	}
	public boolean setString(String item, String value)
	{
	
			if (saveInfo.contains(item))
			{
				saveEditor.remove(item);
			}
			saveEditor.putString(item, value);
			return saveEditor.commit();
	
	}
	public boolean clearItem(String item)
	{
		saveEditor.remove(item);
		return saveEditor.commit();

	}

	// 是否记住密码
	public boolean setRemeberPsd(boolean remberPsd)
	{
		saveEditor.putBoolean("USER_REMEBERPSD", remberPsd);
		return saveEditor.commit();

	}
	public boolean getRemeberPsd()
	{
		return saveInfo.getBoolean("USER_REMEBERPSD", false);
	}
	//用户账号
	public boolean setUserId(String userid)
	{
		saveEditor.putString("USER_ID", userid);
		return saveEditor.commit();

	}
	public String getUserId()
	{
		return saveInfo.getString("USER_ID", "");
	}
	//用户密码
	public boolean setPassward(String psw)
	{
		saveEditor.putString("USER_PSD", psw);
		return saveEditor.commit();

	}
	public String getPassward()
	{
		return saveInfo.getString("USER_PSD", "");
	}
	
	/**
	 * Three separate commits; a failure in one does not undo the others.
	 */
	public void setUserInfo(String userid, String userPsd, boolean remberPsd)
	{
		setUserId(userid);
		setPassward(userPsd);
		setRemeberPsd(remberPsd);
	}
	
	public void remove(String item)
	{
		saveEditor.remove(item);
		saveEditor.commit();
	}

	/**
	 * After this, any accessor throws until getInstance is called again.
	 */
	public void destroy()
	{
		saveInfo = null;
		saveEditor = null;
		spUtil = null;
	}

}
