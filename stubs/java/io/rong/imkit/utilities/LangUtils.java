/* Stand-in for the IM kit's language helper (io.rong.imkit.utilities.LangUtils): the app's language. */
package io.rong.imkit.utilities;

import android.content.Context;

public class LangUtils {
    public enum RCLocale {
        LOCALE_CHINA("zh"), LOCALE_US("en");

        private final String value;

        RCLocale(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    public static RCLocale getCurrentLanguage(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return RCLocale.LOCALE_CHINA.value().equals(language) ? RCLocale.LOCALE_CHINA : RCLocale.LOCALE_US;
    }
}
