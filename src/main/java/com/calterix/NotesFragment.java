/*
 * Supplies the notes-specific steps to ClassListActivity: the row adapter, pages of stored notes
 * (newest id first, under date headings), the server download for the student's class and
 * division, and the rebuild of the notes table from a reply. Tapping a note shows it and marks it
 * read.
 */
package com.calterix;

import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.view.View;

import com.calterix.adapters.NotesListViewAdapter;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.ServerAccess;
import com.calterix.dataobject.NotesDataobject;
import com.calterix.dataobject.NotesEntityDataobject;
import com.calterix.dataobject.ResponseDO;

import java.util.ArrayList;

/**
 * Activity listing the notes of the student's class from the per-student database, 30 at a time.
 * The server copy is fetched when nothing is stored yet and on refresh.
 */
public class NotesFragment extends ClassListActivity<NotesDataobject> {
    private static NotesFragment reference;

    public NotesFragment() {
        super(ConstantCodes.TBL_NOTES_DETAILS, "Notes", "notes");
        // getInstance returns whichever instance was constructed most recently.
        reference = this;
    }

    public static NotesFragment getInstance() {
        return reference;
    }

    @Override
    protected ArrayAdapter<NotesDataobject> newAdapter() {
        return new NotesListViewAdapter(this, R.layout.list_item_notes);
    }

    @Override
    protected ArrayList<NotesDataobject> getList(int start, int count) {
        // The same paging as the other lists: OFFSET start, LIMIT count, search off.
        return utilities.getNotesList(sqd, true, start, count, false, "");
    }

    @Override
    protected ResponseDO download(String course, String batch) {
        return new ServerAccess().getNotesDetails(course, batch);
    }

    @Override
    protected void store(ResponseDO response) {
        // Without a list in the reply, the table is kept rather than dropped.
        if (response.getLstNotes() != null) {
            recreate(ConstantCodes.TBL_NOTES_DETAILS_FIELDS, ConstantCodes.TBL_NOTES_DETAILS_DATATYPES);
            for (NotesEntityDataobject notes : response.getLstNotes()) {
                utilities.insertNotesDetails(sqd, notes);
            }
        }
    }

    /**
     * Shows the note and marks it read, in the database and in the list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NotesDataobject item = (NotesDataobject) parent.getAdapter().getItem(position);
        // Date headings are skipped and do not respond to taps.
        if (item == null || item.isSection()) {
            return;
        }
        NotesEntityDataobject notes = (NotesEntityDataobject) item;
        showRead(notes.getTitle(), "Subject: " + notes.getSubject() + "<br>Date: " + notes.getDate()
                + "<br><br>" + notes.getDescription(), notes.getId());
        // Brings the in-memory row in line with the database change that showRead made, then
        // redraws the list.
        notes.setIsread(1);
        mAdapter.notifyDataSetChanged();
    }
}
