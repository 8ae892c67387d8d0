package com.dramero;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;

public class TextJustification {

    /**
     * Justifies the text of the given TextView and sets the result to the TextView.
     * @param textView TextView containing text to be justified.
     * @param maxWidth Maximum width of a line.
     * */
    static public void justify(TextView textView, float maxWidth) {
        // Paragraphs are justified separately, and every paragraph, the last included, ends with
        // "\n".
        String textViewText = textView.getText().toString();
        String justifiedText = "";
        // Append each justified line to justifiedText.
        TextPaint paint = textView.getPaint();
        // Split the String by paragraph.

        ArrayList<String> justifiedLines = new ArrayList<>();
        ArrayList<String> paragraphs = paraBreak(textViewText, textView);

        for (int i=0; i<paragraphs.size(); i++) {
            // Lines are joined with a single space, not a newline, so the TextView still does the
            // wrapping. The first line always starts with a space, and the replaceFirst strips
            // that leading whitespace.
            justifiedText += TextUtils.join(" ", lineBreak(paragraphs.get(i).trim(), paint, maxWidth)).replaceFirst("\\s*", "").replaceFirst("\\s*", "") + "\n";
        }
        // Set justifiedText to the TextView.
        textView.setText(justifiedText);
    }


    /**
     * Splits text into paragraphs.
     * @param text String to be split up into paragraphs.
     * @return ArrayList containing the paragraphs of the give String.
     * */
    static public ArrayList<String> paraBreak(String text, TextView textView) {
        // Runs of newlines collapse, so blank lines between paragraphs are lost. A leading newline
        // yields an empty first paragraph, and trailing newlines yield nothing.
        String[] strings = text.split("\\n+");
        ArrayList<String> paragraphs = new ArrayList<String>();
        for (String s : strings) {
            paragraphs.add(s);
        }
        return paragraphs;
    }

    /**
     * Splits text into lines that fit into the given width.
     * @param text Each paragraph of the String that will be inserted into the TextView.
     * @param paint The TextPaint associated with the TextView that will hold the lines.
     * @param maxWidth Maximum width of a line.
     * @return ArrayList of lines that will be inserted into final TextView.
     * */
    static private ArrayList<String> lineBreak(String text, Paint paint, float maxWidth) {
        String[] words = text.split("\\s");
        ArrayList<String> lines = new ArrayList<>();
        // currentLine is the line being built.
        String currentLine = "";
        for (String w : words) {
            // A word wider than maxWidth is never split. It ends up alone on an over-wide line.
            if (paint.measureText(currentLine + " " + w) <= maxWidth) {
                currentLine += " " + w;
            } else {
                // This is the leftover width counted in whole spaces and rounded down. For
                // example, with maxWidth 300, a line measuring 280 and a space measuring 6, 20 / 6
                // gives 3.
                int spacesNeeded = (int) ((maxWidth - paint.measureText(currentLine)) / paint.measureText(" "));
                lines.add(justifyLine(currentLine, spacesNeeded));
                currentLine = w;
            }
        }
        // The last line of a paragraph is added as is, without justification.
        lines.add(currentLine);
        return lines;
    }

    /**
     * Takes a string and number of spaces as input.
     * Spaces are inserted into the String.
     * Returns the justified String.
     * */
    static private String justifyLine(String text, int spacesNeeded) {
        String[] words = text.split("\\s");
        // For example, 3 words (2 gaps) with 5 spaces needed: two rounds widen every gap to 3
        // spaces and leave 1. The first word then gets 1 extra.
        String spaces = " ";
        // Spread whole rounds of spaces over every gap; the remainder goes to the first gaps.
        for (; words.length > 1 && spacesNeeded >= words.length - 1; spacesNeeded -= (words.length - 1)) {
            spaces += " ";
        }
        String justifiedLine = "";
        int i = 0;
        // Every word, the last included, gets spaces appended, so the line ends with trailing
        // spaces.
        for (String w : words) {
            if (i < spacesNeeded) {
                justifiedLine += w + " " + spaces;
            } else {
                justifiedLine += w + spaces;
            }
            i += 1;
        }
        return justifiedLine;
    }
}
