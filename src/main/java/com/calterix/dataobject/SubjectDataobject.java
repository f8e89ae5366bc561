/*
 * Holds one subject as a mutable bean: an int id, a name, a code and an int status. The strings
 * start as "" and both ints as 0, and each getter returns what its setter last stored.
 */
package com.calterix.dataobject;

public class SubjectDataobject {

    private int isubjectid;
    private String vsubjectname = "";
    private String vsubjectcode = "";
    /**
     * Set to 0 explicitly, the same as the int default.
     */
    private int istatus = 0;

    public int getIsubjectid() {
        return isubjectid;
    }

    public void setIsubjectid(int isubjectid) {
        this.isubjectid = isubjectid;
    }

    public String getVsubjectname() {
        return vsubjectname;
    }

    public void setVsubjectname(String vsubjectname) {
        this.vsubjectname = vsubjectname;
    }

    public String getVsubjectcode() {
        return vsubjectcode;
    }

    public void setVsubjectcode(String vsubjectcode) {
        this.vsubjectcode = vsubjectcode;
    }

    public int getIstatus() {
        return istatus;
    }

    public void setIstatus(int istatus) {
        this.istatus = istatus;
    }
}
