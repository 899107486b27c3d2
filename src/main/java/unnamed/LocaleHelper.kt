/*
 * A single shared instance maps a country code to a locale in the default language; for example, a
 * default of en_US with country "DE" gives en_DE.
 */
package unnamed

import java.util.Locale

class LocaleHelper private constructor() {

    // The default language's locale in country, or the default locale when there is no country.
    fun getLocale(country: String?): Locale {
        if (country.isNullOrEmpty()) {
            return Locale.getDefault()
        }
        return Locale(Locale.getDefault().language, country)
    }

    companion object {
        private val instance = LocaleHelper()

        fun getInstance() = instance
    }
}
