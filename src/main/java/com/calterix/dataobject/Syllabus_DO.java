/*
 * Wraps a single SubjectDataobject in the field msg, which is null until setMsg is called.
 */
package com.calterix.dataobject;

public class Syllabus_DO {

    private SubjectDataobject msg;

    public SubjectDataobject getMsg() {
        return msg;
    }

    public void setMsg(SubjectDataobject msg) {
        this.msg = msg;
    }
}
