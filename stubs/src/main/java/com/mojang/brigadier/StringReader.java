// Stand-in for Brigadier (Mojang's command library), written from this mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A cursor over a command line. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    /** The next word, up to a space or the end. */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String word = readUnquotedString();
        try {
            return Double.parseDouble(word);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid double '" + word + "'");
        }
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String word = readUnquotedString();
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid integer '" + word + "'");
        }
    }

    /** An error that points at the cursor, as the game prints it. */
    public CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + cursor + ": "
                + string.substring(Math.max(0, cursor - 10), cursor) + "<--[HERE]");
    }
}
