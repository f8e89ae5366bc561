/*
 * Holds one timetable slot: day, subject, faculty, start and end time, and an extra field, all as
 * text, plus an int id. Only setVday changes its input; the other setters store it unchanged.
 */
package com.calterix.dataobject;

public class TimetableDataobject {

    private int itimetableid;
    private String vday = "";
    private String vsubject = "";
    private String vfaculty = "";
    /**
     * Times are text with no parsed value, so ordering slots by start time needs the caller to
     * parse them.
     */
    private String dstarttime ="";
    private String dendtime ="";
    private String eextra ="";

    public int getItimetableid() {
        return itimetableid;
    }

    public void setItimetableid(int itimetableid) {
        this.itimetableid = itimetableid;
    }

    public String getVday() {
        return vday;
    }

    public void setVday(String vday) {
        // Upper-cases with the default locale's rules, so "monday" becomes "MONDAY"; a null
        // argument throws NullPointerException here.
        this.vday = vday.toUpperCase();
    }

    public String getVsubject() {
        return vsubject;
    }

    public void setVsubject(String vsubject) {
        this.vsubject = vsubject;
    }

    public String getVfaculty() {
        return vfaculty;
    }

    public void setVfaculty(String vfaculty) {
        this.vfaculty = vfaculty;
    }

    public String getDstarttime() {
        return dstarttime;
    }

    public void setDstarttime(String dstarttime) {
        this.dstarttime = dstarttime;
    }

    public String getDendtime() {
        return dendtime;
    }

    public void setDendtime(String dendtime) {
        this.dendtime = dendtime;
    }

    public String getEextra() {
        return eextra;
    }

    public void setEextra(String eextra) {
        this.eextra = eextra;
    }
}
