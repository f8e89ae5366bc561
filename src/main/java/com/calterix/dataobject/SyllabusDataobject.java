/*
 * Declares isSection, the one method every syllabus data object answers.
 */
package com.calterix.dataobject;

public interface SyllabusDataobject {
    boolean isSection();
}
