/*
 * Html.fromHtml calls handleTag for each opening and closing tag it does not handle itself,
 * passing the text built so far. The fields carry list and strike state between those calls and
 * are never reset, so list mode and numbering carry over if one instance is reused.
 */
package com.garrobex.mobile.engadget.utils;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * Article text tags that Html.fromHtml leaves out: list items start on a new line with a bullet
 * (or their number in an ordered list), and struck-through text keeps its line.
 */
public class EngadgetTagHandler implements Html.TagHandler {

    private boolean mOrdered;
    private int mItemNumber;
    private int mStrikeStart = -1;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if ("ul".equalsIgnoreCase(tag)) {
            mOrdered = false;
            endLine(output);
        } else if ("ol".equalsIgnoreCase(tag)) {
            mOrdered = true;
            // Numbering restarts at both the opening and the closing ol tag, so the first item of
            // each ordered list is 1.
            mItemNumber = 0;
            endLine(output);
        } else if ("li".equalsIgnoreCase(tag)) {
            if (opening) {
                endLine(output);
                output.append(mOrdered ? (++mItemNumber) + ". " : "\u2022 ");
            } else {
                endLine(output);
            }
        } else if ("strike".equalsIgnoreCase(tag) || "del".equalsIgnoreCase(tag) || "s".equalsIgnoreCase(tag)) {
            if (opening) {
                mStrikeStart = output.length();
            } else if (mStrikeStart >= 0) {
                output.setSpan(new StrikethroughSpan(), mStrikeStart, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mStrikeStart = -1;
            }
        }
    }

    private static void endLine(Editable output) {
        // A newline is added only when the text is non-empty and does not already end with one, so
        // a closing li followed by an opening li gives a single line break.
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
