/*
 * Holds one exam result for a student as a mutable bean: the exam's identity, the student's course
 * and batch, overall marks, grade and attendance figures, plus an array of ResultDetailDataobject
 * rows attached through setLstResultDetails. Nearly every value is a String that starts as "", so
 * a fresh object gives blanks rather than null, but the setters store whatever they receive,
 * including null. It implements ResultDataobject and always answers false from isSection.
 */
package com.calterix.dataobject;

public class ResultEntryDataobject implements ResultDataobject {

    private int id;
    private String ExamName = "";
    private String ExamCode = "";
    private String Year = "";
    private String ResultDate = "";
    private String Result1 = "";
    private String Course = "";
    private String Batch = "";
    private String Name = "";
    private String RegNo = "";
    /**
     * Marks, percentage and present days are text, not numbers, so a caller comparing or summing
     * them must parse them first; "" is what an unset field returns.
     */
    private String AllTotalmarks = "";
    private String AllObtainMarks = "";
    private String PassNo = "";
    private String Grade = "";
    private String Percentage = "";
    private String PresentDays = "";
    /**
     * A plain int with no range check; it starts at 0 and holds whatever setIsread is given.
     */
    private int isread;
    /**
     * The only object field with no initialiser, so getLstResultDetails returns null until the
     * setter is called.
     */
    private ResultDetailDataobject[] lstResultDetails;
    private String ExamDate = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getExamName() {
        return ExamName;
    }

    public void setExamName(String examName) {
        // Assigns without this. because the parameter examName differs from the field ExamName
        // only by case; the same holds in the other capitalised setters.
        ExamName = examName;
    }

    public String getExamCode() {
        return ExamCode;
    }

    public void setExamCode(String examCode) {
        ExamCode = examCode;
    }

    public String getYear() {
        return Year;
    }

    public void setYear(String year) {
        Year = year;
    }

    public String getResultDate() {
        return ResultDate;
    }

    public void setResultDate(String resultDate) {
        ResultDate = resultDate;
    }

    public String getResult1() {
        return Result1;
    }

    public void setResult1(String result1) {
        Result1 = result1;
    }

    public String getCourse() {
        return Course;
    }

    public void setCourse(String course) {
        Course = course;
    }

    public String getBatch() {
        return Batch;
    }

    public void setBatch(String batch) {
        Batch = batch;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getRegNo() {
        return RegNo;
    }

    public void setRegNo(String regNo) {
        RegNo = regNo;
    }

    public String getAllTotalmarks() {
        return AllTotalmarks;
    }

    public void setAllTotalmarks(String allTotalmarks) {
        AllTotalmarks = allTotalmarks;
    }

    public String getAllObtainMarks() {
        return AllObtainMarks;
    }

    public void setAllObtainMarks(String allObtainMarks) {
        AllObtainMarks = allObtainMarks;
    }

    public String getPassNo() {
        return PassNo;
    }

    public void setPassNo(String passNo) {
        PassNo = passNo;
    }

    public String getGrade() {
        return Grade;
    }

    public void setGrade(String grade) {
        Grade = grade;
    }

    public String getPercentage() {
        return Percentage;
    }

    public void setPercentage(String percentage) {
        Percentage = percentage;
    }

    public String getPresentDays() {
        return PresentDays;
    }

    public void setPresentDays(String presentDays) {
        PresentDays = presentDays;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    public ResultDetailDataobject[] getLstResultDetails() {
        return lstResultDetails;
    }

    /**
     * Stores the caller's array reference as it is, so later changes to its elements show up in
     * what getLstResultDetails returns.
     */
    public void setLstResultDetails(ResultDetailDataobject[] lstResultDetails) {
        this.lstResultDetails = lstResultDetails;
    }

    public String getExamDate() {
        return ExamDate;
    }

    public void setExamDate(String examDate) {
        ExamDate = examDate;
    }
}
