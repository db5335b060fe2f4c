/*
 * Wraps a list of suggestion groups as a cursor so a CursorAdapter can page through them. The
 * adapter moves the position and reads the group there with getGroup, while every typed getter
 * answers the position itself.
 */
package startwidget.library.ui;

import android.database.AbstractCursor;

import java.util.List;

import startwidget.library.api.SuggestionGroup;

/**
 * Cursor with one row per suggestion group. Its only column is the "_id" that CursorAdapter needs,
 * holding the row's position; the row's content is read with getGroup.
 */
public class SuggestionCursor extends AbstractCursor {
    private final List<SuggestionGroup> groups;

    public SuggestionCursor(List<SuggestionGroup> groups) {
        this.groups = groups;
    }

    /**
     * Valid only while on a row: before the first move the position is -1, and the list lookup
     * throws.
     */
    public SuggestionGroup getGroup() {
        return groups.get(getPosition());
    }

    /**
     * A fresh cursor on the same groups, for an adapter whose old cursor it closes.
     */
    public SuggestionCursor reload() {
        // The new cursor reads the same list, so later changes to it show up, and it starts again
        // before the first row.
        return new SuggestionCursor(groups);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{"_id"};
    }

    @Override
    public String getString(int column) {
        // The column index is ignored: on the third row every getter answers 2, as the text "2"
        // here.
        return String.valueOf(getPosition());
    }

    @Override
    public short getShort(int column) {
        return (short) getPosition();
    }

    @Override
    public int getInt(int column) {
        return getPosition();
    }

    @Override
    public long getLong(int column) {
        return getPosition();
    }

    @Override
    public float getFloat(int column) {
        return getPosition();
    }

    @Override
    public double getDouble(int column) {
        return getPosition();
    }

    @Override
    public boolean isNull(int column) {
        return false;
    }
}
