/*
 * Applies the interface language from GlobalSettings to a Context. setLocale reads the setting and
 * setNewLocale forwards it to updateResources, which builds a Locale and makes it the process
 * default. It then returns a wrapper around a context that carries that locale, so resources
 * resolve in the chosen language.
 */
package com.torritra.util

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.LocaleList

import java.util.Locale

object LocaleManager {

    private val language: String? get() = GlobalSettings.getInterfaceLanguage()

    fun setLocale(c: Context): ContextWrapper {
        return setNewLocale(c, language)
    }

    fun setNewLocale(c: Context, language: String?): ContextWrapper {
        // The language must be non-null here. An empty value returns the incoming context
        // unchanged, only wrapped.
        return updateResources(c, language!!)
    }

    private fun updateResources(c: Context, language: String): ContextWrapper {
        var localeSet: Locale
        val context: Context

        if (language == "") {
            return ContextWrapper(c)
        }

        // A value such as "pt_BR" splits into language "pt" and country "BR", and any further
        // parts are ignored.
        if (language.contains("_")) {
            val languageSet: String = language.split("_").dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            val countrySet: String = language.split("_").dropLastWhile { it.isEmpty() }.toTypedArray()[1]
            localeSet = Locale(languageSet, countrySet)
        } else {
            localeSet = Locale(language)
        }

        Locale.setDefault(localeSet)
        val res = c.resources
        val configuration = Configuration(res.configuration)

        // From API 24 the default LocaleList is replaced too, and c's own resources are updated in
        // place as well as the new context.
        if (TorriTraUtils.isNougat()) {
            val localeList = LocaleList(localeSet)
            LocaleList.setDefault(localeList)
            configuration.setLocales(localeList)
            @Suppress("DEPRECATION")
            configuration.locale = localeSet
            res.updateConfiguration(configuration, res.displayMetrics)
            context = c.createConfigurationContext(configuration)
        } else {
            configuration.setLocale(localeSet)
            context = c.createConfigurationContext(configuration)

        }

        return ContextWrapper(context)
    }
}
