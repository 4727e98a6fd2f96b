/*
 * Keeps the player's chosen language in the default SharedPreferences under the key "language",
 * stored as the two-letter prefix of a Language constant. Loading falls back to a language derived
 * from the device locale, and any prefix that matches no constant resolves to EN.
 */
package com.fensalia.oneimageengine.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Contains information about current language setting.
 */
public class LanguageSettings {

    private final static String LANGUAGE = "language";

    public enum Language {
        RU("ru"),
        EN("en"),
        DE("de"),
        ES("es"),
        PT("pt"),
        IT("it"),
        FR("fr"),
        JP("jp");

        private String prefix;


        Language(String prefix) {
            this.prefix = prefix;
        }

        public String getPrefix() {
            return prefix;
        }

        /**
         * A linear, case-sensitive search over all constants; a null or unmatched prefix, such as
         * "xx" or "EN", returns EN.
         */
        public static Language getLanguageByPrefix(String prefix) {
            Language[] languages = Language.values();
            for (Language language : languages) {
                if (language.getPrefix().equals(prefix)) {
                    return language;
                }
            }
            return Language.EN;
        }
    }


    public static void saveLanguage(Context context, Language language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LANGUAGE, language.getPrefix());
        editor.commit();
    }

    public static Language loadSavedLanguageOrDefault(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Locale current = Locale.getDefault();
        // The locale code for Japanese is "ja", while the JP prefix is "jp".
        Language language = current.getLanguage().equals("ja") ? Language.JP : Language.getLanguageByPrefix(current.getLanguage());
        // The locale-derived value is only the default, so a saved prefix always wins; with
        // nothing saved, a "de" locale gives DE and a "ko" locale gives EN.
        String languagePrefix = preferences.getString(LANGUAGE, language.getPrefix());
        return Language.getLanguageByPrefix(languagePrefix);
    }
}
