package com.hp.webapp.toolboxmanager;

import java.util.Locale;
import java.util.ResourceBundle;

/**
The texts of the pages, from the named resource bundle in a locale.
**/
public class StringFactory {

	private Locale m_locale;
	private ResourceBundle m_bundle;

	public StringFactory(String name, Locale locale) {
		m_locale = locale;
		// Throws MissingResourceException when no bundle for the name exists, after trying the
		// locale's parent bundles.
		m_bundle = ResourceBundle.getBundle(name, locale);
	}

	public String getCountry() {
		return m_locale.getCountry();
	}

	public String getLanguage() {
		return m_locale.getLanguage();
	}

	public String getString(String key) {
		return m_bundle.getString(key);
	}
}
