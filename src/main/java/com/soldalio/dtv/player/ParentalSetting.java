package com.soldalio.dtv.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soldalio.cipl.CiplSession;

/**
 * Process-wide singleton holding no state of its own; every value is read from or written to the
 * default SharedPreferences of the given context on each call.
 */
public class ParentalSetting {
	static final String mParentalCtrlKey_password = "parentalpassword";
	static final String mParentalCtrlKey_unblock = "parentalunblock";
	static final String mParentalCtrlKey_age = "parentalage";
	static final String mParentalCtrlKey_sex = "parentalsex";
	static final String mParentalCtrlKey_drugs = "parentaldrugs";
	static final String mParentalCtrlKey_violence = "parentalviolence";
	private static ParentalSetting instance = null;

	/**
	 * private constructor
	 */
	private ParentalSetting() {

	}

	/**
	 * Get a instance to ParentalSetting
	 * 
	 * @return a instance to ParentalSetting
	 */
	public static synchronized ParentalSetting getInstance() {
		if (instance == null) {
			instance = new ParentalSetting();
		}

		return instance;
	}

	/**
	 * Get parent control password
	 * 
	 * @param context
	 *            - Context
	 * @return parent control password as String
	 */
	public String getPassword(final Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns an empty string, not null, when no password has been stored.
		return preferences.getString(mParentalCtrlKey_password, "");
	}

	/**
	 * Set parent control password
	 * 
	 * @param context
	 *            - Context
	 * @param strPassword
	 *            - password
	 */
	public void setPassword(final Context context, final String strPassword) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(mParentalCtrlKey_password, strPassword);
		// commit() writes synchronously and blocks the calling thread until the value is on disk.
		editor.commit();
	}

	/**
	 * Get unlock status
	 * 
	 * @param context
	 *            - context
	 * @return unblock status
	 */
	public Boolean getUnblock(Context context) {
		return getBoolean(mParentalCtrlKey_unblock, context);
	}

	/**
	 * Set unlock status
	 * 
	 * @param context
	 *            - context
	 * @param unblock
	 *            - true to unblock, or false
	 */
	public void setUnblock(Context context, boolean unblock) {
		setBoolean(mParentalCtrlKey_unblock, unblock, context);
	}

	/**
	 * Get the age limited.
	 * 
	 * @param context
	 *            - context
	 * @return the age limited.
	 */
	public int getAge(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Stored with putLong in setAge, so it must be read with getLong; getInt on this key would
		// throw ClassCastException. Default 0 when never set.
		return (int) preferences.getLong(mParentalCtrlKey_age, 0);
	}

	/**
	 * Set the parental rating age limited.
	 * 
	 * @param context
	 *            - context
	 * @param nAge
	 *            - age value
	 */
	public void setAge(Context context, int nAge) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(mParentalCtrlKey_age, nAge);
		editor.commit();
	}

	/**
	 * Get if block sex content
	 * 
	 * @param context
	 *            - context
	 * @return flag to block sex or not
	 */
	public boolean getBlockSex(Context context) {
		return getBoolean(mParentalCtrlKey_sex, context);
	}

	/**
	 * Set to block sex content
	 * 
	 * @param context
	 *            - context
	 * @param block
	 *            - true to block or false
	 */
	public void setBlockSex(Context context, boolean block) {
		setBoolean(mParentalCtrlKey_sex, block, context);
	}

	/**
	 * Get if block drugs content
	 * 
	 * @param context
	 *            - context
	 * @return flag to block drugs or not
	 */
	public boolean getBlockDrugs(Context context) {
		return getBoolean(mParentalCtrlKey_drugs, context);
	}

	/**
	 * Set to block drugs content
	 * 
	 * @param context
	 *            - context
	 * @param block
	 *            - true to block or false
	 */
	public void setBlockDrugs(Context context, boolean block) {
		setBoolean(mParentalCtrlKey_drugs, block, context);
	}

	/**
	 * Get blocked violence or not.
	 * 
	 * @param context
	 *            - context
	 * @return flag to block violence or not
	 */
	public boolean getBlockViolence(Context context) {
		return getBoolean(mParentalCtrlKey_violence, context);
	}

	/**
	 * Set to block violence content
	 * 
	 * @param context
	 *            - context
	 * @param block
	 *            - true to block or false
	 */
	public void setBlockViolence(Context context, boolean block) {
		setBoolean(mParentalCtrlKey_violence, block, context);
	}

	/**
	 * get the parental control settings, then apply to the session
	 * 
	 * @param context
	 *            a instance of activity
	 * @param session
	 *            a instance of session.
	 */
	public void applySettings(Context context, CiplSession session) {
		// Null context or session leaves the session untouched.
		if (context == null || session == null)
			return;
		// get the parental settings.
		int nAge = getAge(context);
		boolean bIsDrugs = getBlockDrugs(context);
		boolean bIsViolence = getBlockViolence(context);
		boolean bIsSex = getBlockSex(context);
		boolean bAdd = false;
		// Builds a pipe-separated list in the fixed order drugs, violence, sex, e.g. drugs and sex
		// blocked gives "drugs|sex".
		String strContent = "";
		if (bIsDrugs) {
			strContent = "drugs";
			bAdd = true;
		}
		if (bIsViolence) {
			if (bAdd) {
				strContent += "|";
			}
			strContent += "violence";
			bAdd = true;
		}
		if (bIsSex) {
			if (bAdd) {
				strContent += "|";
			}
			strContent += "sex";
			bAdd = true;
		}

		// With no category blocked the session gets the literal "none" rather than an empty
		// string.
		if (bAdd)
			session.setString("parentalcontent", strContent);
		else
			session.setString("parentalcontent", "none");
		session.setValue("parentalage", nAge);

	}

	private void setBoolean(String key, boolean value, Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	private Boolean getBoolean(String key, Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Missing key reads as false, so unset categories are not blocked and unblock starts off.
		return preferences.getBoolean(key, false);
	}

}
