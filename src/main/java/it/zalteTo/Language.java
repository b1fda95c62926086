package it.zalteTo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Language chosen by the user ("en" or "it"), kept in the "settings" preferences like CommonData
 * keeps its values; loadLanguage applies it to the resources every screen reads its texts from.
 */
public class Language {

	/**
	 * True until saveLanguage has stored a language: the first start asks for it.
	 */
	public static boolean initialLoad(Context cont){
		// Only the presence of the key matters here, not its value: any stored language, even one
		// no screen knows, ends the first start.
		SharedPreferences prefs = cont.getSharedPreferences ("settings", Context.MODE_PRIVATE);
		return !prefs.contains("language");
	}

	public static void saveLanguage(String lang, Context cont){
		SharedPreferences prefs = cont.getSharedPreferences ("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit ();
		editor.putString ("language", lang);
		// commit writes before returning, so initialLoad and getLang called right after already
		// see the new language.
		editor.commit();
	}

	/**
	 * English until a language is stored.
	 */
	public static String getLang(Context cont){
		SharedPreferences prefs = cont.getSharedPreferences ("settings", Context.MODE_PRIVATE);
		return prefs.getString ("language", "en");
	}

	public static void loadLanguage(Context cont){
		Locale locale = new Locale(getLang(cont));
		Locale.setDefault(locale);
		Resources res = cont.getResources();
		// Copies the current configuration so only the locale changes and every other setting is
		// kept.
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
