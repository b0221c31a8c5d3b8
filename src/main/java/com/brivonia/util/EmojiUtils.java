package com.brivonia.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtils {

    private static final Pattern ENTITY = Pattern.compile("&#(x[0-9a-fA-F]+|[0-9]+);");

    /**
     * Turns numeric character references such as "&#x1f604;" or "&#128516;", in which comment
     * text carries emoji, back into the characters. Null stays null.
     */
    public static String decodeEmoji(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = ENTITY.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String number = matcher.group(1);
            int codePoint = number.charAt(0) == 'x'
                    ? Integer.parseInt(number.substring(1), 16) : Integer.parseInt(number);
            matcher.appendReplacement(result, Matcher.quoteReplacement(new String(Character.toChars(codePoint))));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
