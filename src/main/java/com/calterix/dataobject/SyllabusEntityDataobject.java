/*
 * Holds one chapter entry of a syllabus: an id, chapter name, status and the subject id it links
 * to, with the name "" and the numbers 0 by default.
 */
package com.calterix.dataobject;

public class SyllabusEntityDataobject implements SyllabusDataobject {

    private int isyllbusid;
    private String vchaptername = "";
    private int istatus = 0;
    /**
     * Links to a subject only by its int id; no SubjectDataobject reference is kept.
     */
    private int isubjectid;

    public int getIsyllbusid() {
        return isyllbusid;
    }

    public void setIsyllbusid(int isyllbusid) {
        this.isyllbusid = isyllbusid;
    }

    public String getVchaptername() {
        return vchaptername;
    }

    public void setVchaptername(String vchaptername) {
        this.vchaptername = vchaptername;
    }

    public int getIstatus() {
        return istatus;
    }

    public void setIstatus(int istatus) {
        this.istatus = istatus;
    }

    public int getIsubjectid() {
        return isubjectid;
    }

    public void setIsubjectid(int isubjectid) {
        this.isubjectid = isubjectid;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
