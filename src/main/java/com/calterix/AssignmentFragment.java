/*
 * Supplies the assignment-specific steps to ClassListActivity: the row adapter, pages of stored
 * assignments grouped under submit-date headings, the server download for the student's class and
 * division, and the rebuild of the table from a reply. Tapping an entry shows its details and
 * marks it read. Tapping a heading does nothing.
 */
package com.calterix;

import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.view.View;

import com.calterix.adapters.AssignmentLvAdapter;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.ServerAccess;
import com.calterix.dataobject.AssignmentDataobject;
import com.calterix.dataobject.AssignmentEntityDataobject;
import com.calterix.dataobject.ResponseDO;

import java.util.ArrayList;

/**
 * Activity listing the assignments of the student's class from the per-student database, 30 at
 * a time. The server copy is fetched when nothing is stored yet and on refresh.
 */
public class AssignmentFragment extends ClassListActivity<AssignmentDataobject> {
    private static AssignmentFragment reference;

    public AssignmentFragment() {
        super(ConstantCodes.TBL_ASSIGNMENT_DETAILS, "Assignments", "assignment");
        // Each new instance overwrites the static reference that getInstance returns.
        reference = this;
    }

    public static AssignmentFragment getInstance() {
        return reference;
    }

    @Override
    protected ArrayAdapter<AssignmentDataobject> newAdapter() {
        return new AssignmentLvAdapter(this, R.layout.list_item_assignment);
    }

    @Override
    protected ArrayList<AssignmentDataobject> getList(int start, int count) {
        // A paged read with search off: start and count become OFFSET and LIMIT, and section
        // headings are added on top of count.
        return utilities.getAssignmentList(sqd, true, start, count, false, "");
    }

    @Override
    protected ResponseDO download(String course, String batch) {
        return new ServerAccess().getAssignmentsDetails(course, batch);
    }

    @Override
    protected void store(ResponseDO response) {
        // A reply without a list leaves the stored assignments untouched.
        if (response.getLstAssignment() != null) {
            recreate(ConstantCodes.TBL_ASSIGNMENT_DETAILS_FIELDS, ConstantCodes.TBL_ASSIGNMENT_DETAILS_DATATYPS);
            for (AssignmentEntityDataobject assignment : response.getLstAssignment()) {
                utilities.insertAssignmentDetails(sqd, assignment);
            }
        }
    }

    /**
     * Shows the assignment and marks it read, in the database and in the list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AssignmentDataobject item = (AssignmentDataobject) parent.getAdapter().getItem(position);
        if (item == null || item.isSection()) {
            return;
        }
        AssignmentEntityDataobject assignment = (AssignmentEntityDataobject) item;
        // The fields are joined with HTML breaks because showRead runs the text through
        // Html.fromHtml.
        showRead(assignment.getTitle(), "Subject: " + assignment.getSubject() + "<br>Submit by: " + assignment.getSubmitDate()
                + "<br><br>" + assignment.getDescription(), assignment.getId());
        // Also marks the loaded object, so the row redraws as read without reloading the page.
        assignment.setIsread(1);
        mAdapter.notifyDataSetChanged();
    }
}
