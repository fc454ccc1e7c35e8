/*
 * Turns each {{n}} placeholder in question text into a fill-in-blank marker carrying id n, and
 * records the ids in blankIds in match order. One shared instance holds the list, and every call
 * clears it first, so callers read blankIds right after their own parseBlanks call.
 */
package com.cyvorio.teacher.modules.homework.exam;

import android.text.TextUtils;

import com.cyvorio.base.coretext.PlaceholderBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlankParser extends PlaceholderBlock{

    private static BlankParser instance;
    public List<Integer> blankIds = new ArrayList<>();

    private BlankParser() {
        blankIds.clear();
    }

    public static BlankParser getInstance() {
        if (instance == null) {
            instance = new BlankParser();
        }
        return instance;
    }

    public String parseBlanks(String text) {
        blankIds.clear();
        String regex = "\\{\\{.*?\\}\\}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String token = matcher.group();
            if (!TextUtils.isEmpty(token)) {
                // The text between the braces must be an integer, or Integer.valueOf throws
                // NumberFormatException; "{{3}}" gives id 3. Because replace swaps every copy of
                // the token while the matcher scans the original text, a repeated {{3}} is
                // replaced once but its id is added again.
                int blankId = Integer.valueOf(token.replaceAll("\\{\\{", "").replaceAll("\\}\\}", ""));
                blankIds.add(blankId);
                text = text.replace(token, "#{\"class\":\"fillin\", \"size\":\"express\", \"type\":\"blank\", \"id\":" + blankId + "}#");
            }
        }
        return text;
    }
}
