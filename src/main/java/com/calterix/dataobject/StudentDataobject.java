/*
 * Holds a student's profile as a mutable bean: identifiers, class, section and division codes with
 * their display names, personal and family details, addresses, login fields, a device id and
 * token, an exam category id, and a date split into day, month and year. Each getter returns
 * exactly what its setter last stored, and no setter validates, trims or converts. Defaults differ
 * by field: most strings start as "", deviceid as a single space, status, day, month and year as
 * "0", and iexamcategoryid as 0.
 */
package com.calterix.dataobject;

public class StudentDataobject {

    /**
     * id and istudentid are separate fields, and setting one leaves the other unchanged.
     */
    private String id = "";
    private String istudentid = "";
    /**
     * classs, section and vdivision are kept apart from class_name, section_name and
     * vdivision_name further down; no method keeps each pair in step, so callers set both sides
     * themselves.
     */
    private String classs = "";
    private String section = "";
    private String vdivision = "";
    private String vgrno = "";
    private String vformno = "";
    private String ifees = "";
    /**
     * Dates such as djoiningdate and ddob are free text with no format enforced, so parsing them
     * is up to the caller.
     */
    private String djoiningdate = "";
    private String vfirstname = "";
    private String vfathername = "";
    private String vsirname = "";
    /**
     * egender is free text, and no set of allowed values is checked here.
     */
    private String egender = "";
    private String ddob = "";
    /**
     * Defaults to one space, not "", so isEmpty() on a fresh object returns false while
     * trim().isEmpty() returns true.
     */
    private String deviceid = " ";
    private String vcontactnumber = "";
    private String vbloodgroup = "";
    private String vbirthplace = "";
    private String vnationality = "";
    private String vcategory = "";
    private String vreligion = "";
    private String vmothertongue = "";
    /**
     * vusername is independent of vemailaddress and vcontactnumber; nothing here derives one from
     * another.
     */
    private String vusername = "";
    private String vprofileimage = "";
    private String vpresentaddress = "";
    private String vpermanentaddress = "";
    private String vcountry = "";
    private String vstate = "";
    private String vcity = "";
    /**
     * Pincode and fees are stored as text like the other profile fields, so a pincode given as
     * "0401" keeps its leading zero.
     */
    private String ipincode = "";
    private String vemailaddress = "";
    private String education = "";
    private String occupation = "";
    /**
     * password and token are held as given, and their getters return the same string unchanged.
     */
    private String password = "";
    private String class_name = "";
    private String section_name = "";
    private String vdivision_name = "";
    private String token = "";
    /**
     * An int, unlike the string ids above, which stays 0 until setIexamcategoryid is called.
     */
    private int iexamcategoryid = 0;

    /**
     * Starts as the text "0", not "", so a fresh object reports a status of "0" rather than a
     * blank.
     */
    private String status = "0";

    /**
     * day, month and year are three separate strings, each "0" by default; setting one does not
     * touch the others, so a partly set date such as day "12", month "0", year "0" is possible.
     */
    private String day = "0";
    private String month = "0";
    private String year = "0";


    /**
     * Returns the single-space default until setDeviceid is called.
     */
    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIstudentid() {
        return istudentid;
    }

    public void setIstudentid(String istudentid) {
        // Stores the argument as it is, and a null replaces the "" default; the same holds for
        // every String setter in this class.
        this.istudentid = istudentid;
    }

    public String getClasss() {
        return classs;
    }

    public void setClasss(String classs) {
        this.classs = classs;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;

    }

    public String getVdivision() {
        return vdivision;
    }

    public void setVdivision(String vdivision) {
        this.vdivision = vdivision;
    }

    public String getVgrno() {
        return vgrno;
    }

    public void setVgrno(String vgrno) {
        this.vgrno = vgrno;
    }

    public String getVformno() {
        return vformno;
    }

    public void setVformno(String vformno) {
        this.vformno = vformno;
    }

    public String getIfees() {
        return ifees;
    }

    public void setIfees(String ifees) {
        this.ifees = ifees;
    }

    public String getDjoiningdate() {
        return djoiningdate;
    }

    public void setDjoiningdate(String djoiningdate) {
        this.djoiningdate = djoiningdate;
    }

    public String getVfirstname() {
        return vfirstname;
    }

    public void setVfirstname(String vfirstname) {
        this.vfirstname = vfirstname;
    }

    public String getVfathername() {
        return vfathername;
    }

    public void setVfathername(String vfathername) {
        this.vfathername = vfathername;
    }

    public String getVsirname() {
        return vsirname;
    }

    public void setVsirname(String vsirname) {
        this.vsirname = vsirname;
    }

    public String getEgender() {
        return egender;
    }

    public void setEgender(String egender) {
        this.egender = egender;
    }

    public String getDdob() {
        return ddob;
    }

    public void setDdob(String ddob) {
        this.ddob = ddob;
    }

    public String getVcontactnumber() {
        return vcontactnumber;
    }

    public void setVcontactnumber(String vcontactnumber) {
        this.vcontactnumber = vcontactnumber;
    }

    public String getVbloodgroup() {
        return vbloodgroup;
    }

    public void setVbloodgroup(String vbloodgroup) {
        this.vbloodgroup = vbloodgroup;
    }

    public String getVbirthplace() {
        return vbirthplace;
    }

    public void setVbirthplace(String vbirthplace) {
        this.vbirthplace = vbirthplace;
    }

    public String getVnationality() {
        return vnationality;
    }

    public void setVnationality(String vnationality) {
        this.vnationality = vnationality;
    }

    public String getVcategory() {
        return vcategory;
    }

    public void setVcategory(String vcategory) {
        this.vcategory = vcategory;
    }

    public String getVreligion() {
        return vreligion;
    }

    public void setVreligion(String vreligion) {
        this.vreligion = vreligion;
    }

    public String getVmothertongue() {
        return vmothertongue;
    }

    public void setVmothertongue(String vmothertongue) {
        this.vmothertongue = vmothertongue;
    }

    public String getVusername() {
        return vusername;
    }

    public void setVusername(String vusername) {
        this.vusername = vusername;
    }

    public String getVprofileimage() {
        return vprofileimage;
    }

    public void setVprofileimage(String vprofileimage) {
        this.vprofileimage = vprofileimage;
    }

    public String getVpresentaddress() {
        return vpresentaddress;
    }

    public void setVpresentaddress(String vpresentaddress) {
        this.vpresentaddress = vpresentaddress;
    }

    public String getVpermanentaddress() {
        return vpermanentaddress;
    }

    public void setVpermanentaddress(String vpermanentaddress) {
        this.vpermanentaddress = vpermanentaddress;
    }

    public String getVcountry() {
        return vcountry;
    }

    public void setVcountry(String vcountry) {
        this.vcountry = vcountry;
    }

    public String getVstate() {
        return vstate;
    }

    public void setVstate(String vstate) {
        this.vstate = vstate;
    }

    public String getVcity() {
        return vcity;
    }

    public void setVcity(String vcity) {
        this.vcity = vcity;
    }

    public String getIpincode() {
        return ipincode;
    }

    public void setIpincode(String ipincode) {
        this.ipincode = ipincode;
    }

    public String getVemailaddress() {
        return vemailaddress;
    }

    public void setVemailaddress(String vemailaddress) {
        this.vemailaddress = vemailaddress;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClass_name() {
        return class_name;
    }

    /**
     * Changing class_name does not update classs, and each getter returns only its own field.
     */
    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public String getVdivision_name() {
        return vdivision_name;
    }

    public void setVdivision_name(String vdivision_name) {
        this.vdivision_name = vdivision_name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getIexamcategoryid() {
        return iexamcategoryid;
    }

    /**
     * Accepts any int, including zero or negatives; since 0 is also the default, the value alone
     * cannot tell an unset field from an explicit 0.
     */
    public void setIexamcategoryid(int iexamcategoryid) {
        this.iexamcategoryid = iexamcategoryid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    /**
     * Returns the year string alone; it is not derived from ddob or djoiningdate.
     */
    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }



}
