package org.ilandroid.sky.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dordeza.settings.Resource;

/**
 * Helpers shared by the screens: message dialogs, phone number checks and the server's
 * favourable and price texts kept in preferences.
 */
public class Util {

	/**
	 * A dialog with a title, a message and one button.
	 */
	public static void showMessageDialog(int title, String message, int icon,
			DialogInterface.OnClickListener listener, Context context, String button) {
		builder(title, message, icon, context).setPositiveButton(button, listener).show();
	}

	/**
	 * A dialog with a title, a message and two buttons.
	 */
	public static void showMessageDialog(int title, String message, int icon,
			DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2,
			Context context, String button1, String button2) {
		builder(title, message, icon, context).setPositiveButton(button1, listener1)
				.setNegativeButton(button2, listener2).show();
	}

	private static AlertDialog.Builder builder(int title, String message, int icon, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
		if (icon != 0) {
			builder.setIcon(icon);
		}
		return builder;
	}

	/**
	 * Whether the text is a mainland mobile number, with or without the 86 country code.
	 */
	public static boolean checkPhone(String phone) {
		return phone != null && phone.trim().matches("(\\+?86)?1[3-9]\\d{9}");
	}

	/**
	 * The number without spaces, dashes and brackets, or null when what is left is not a
	 * dialable number (an optional + and at least three digits).
	 */
	public static String getValidPhoneNumber(Context context, String number) {
		if (number == null) {
			return null;
		}
		String tel = number.replaceAll("[\\s\\-()]", "");
		return tel.matches("\\+?\\d{3,}") ? tel : null;
	}

	public static void saveFavourableInfo(Context context, String info) {
		save(context, Resource.PREFS_NAME_FAVOURABLE_INFO, info);
	}

	public static void removeFavourableInfo(Context context) {
		save(context, Resource.PREFS_NAME_FAVOURABLE_INFO, null);
	}

	public static String getFavourableInfo(Context context) {
		return prefs(context).getString(Resource.PREFS_NAME_FAVOURABLE_INFO, "");
	}

	public static void savePriceInfo(Context context, String info) {
		save(context, Resource.PREFS_NAME_PRICE_INFO, info);
	}

	public static void removePriceInfo(Context context) {
		save(context, Resource.PREFS_NAME_PRICE_INFO, null);
	}

	public static String getPriceInfo(Context context) {
		return prefs(context).getString(Resource.PREFS_NAME_PRICE_INFO, "");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(Resource.PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static void save(Context context, String key, String value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.commit();
	}
}
