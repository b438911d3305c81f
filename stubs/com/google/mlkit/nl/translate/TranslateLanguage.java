// Plain stand-in for ML Kit's TranslateLanguage (not served): the language codes ML Kit translates.
package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TranslateLanguage {
    private static final List<String> ALL = Arrays.asList(("af ar be bg bn ca cs cy da de el en eo es et fa fi"
            + " ga gl gu he hi hr ht hu id is it ja ka kn ko lt lv mk mr ms mt nl no pl pt ro ru sk sl sq"
            + " sv sw ta te th tl tr uk ur vi zh").split(" "));

    /** The code for a BCP-47 tag such as "es" or "zh-CN", or null when ML Kit has no such language. */
    public static String fromLanguageTag(String tag) {
        String code = tag.split("[-_]")[0].toLowerCase(Locale.ROOT);
        return ALL.contains(code) ? code : null;
    }
}
