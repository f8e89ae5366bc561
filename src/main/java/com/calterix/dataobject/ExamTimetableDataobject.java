/*
 * Lets exam timetable list items report through isSection whether they are section rows.
 */
package com.calterix.dataobject;

public interface ExamTimetableDataobject {
    boolean isSection();
}
