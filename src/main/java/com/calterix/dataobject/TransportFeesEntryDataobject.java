/*
 * Holds one transport fee record: route and destination, the payer's course, batch, department,
 * name and register or employee number, fee and received amounts, payment type, month and dates,
 * and the vehicle, driver, contact and timing. Every value is a String that is stored and returned
 * unchanged, and isSection is constant false.
 */
package com.calterix.dataobject;

/**
 * Transport fee record. No field has an initializer, so every
 * getter returns null until its setter is called. Check for null before calling methods on any
 * value.
 */
public class TransportFeesEntryDataobject implements TransportFeesDataobject {

    /**
     * id is a String here, unlike the int id in ResultEntryDataobject.
     */
    private String id;

    private String Route;
    private String Destination;
    private String Course;
    private String Batch;
    private String Department;
    private String Name;
    /**
     * RegisterNo and EmpNo are independent, and nothing here requires either one to be set.
     */
    private String RegisterNo;
    private String EmpNo;
    /**
     * Amounts are text, so working out a balance means parsing both, for example "1500" and "1000"
     * give a difference of 500; a null or non-numeric value fails that parse.
     */
    private String FeesAmt;
    private String ReceivedAmt;
    private String Type;
    /**
     * Month and the dates are text with no format imposed.
     */
    private String Month;
    private String ReceivedDate;
    private String StartDate;
    private String VehicleNo;
    private String Driver;
    private String ContactNo;
    /**
     * StartTime and EndTime are separate strings, and nothing checks that one comes before the
     * other.
     */
    private String StartTime;
    private String EndTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Unlike the capitalised fields, id has the same name as its parameter, so this. is
        // required here.
        this.id = id;
    }

    public String getRoute() {
        return Route;
    }

    public void setRoute(String route) {
        // Works without this. because the parameter route differs from the field Route only by
        // case; the same holds for each capitalised field below.
        Route = route;
    }

    public String getDestination() {
        return Destination;
    }

    public void setDestination(String destination) {
        Destination = destination;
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

    public String getDepartment() {
        return Department;
    }

    public void setDepartment(String department) {
        Department = department;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getRegisterNo() {
        return RegisterNo;
    }

    public void setRegisterNo(String registerNo) {
        RegisterNo = registerNo;
    }

    public String getEmpNo() {
        return EmpNo;
    }

    public void setEmpNo(String empNo) {
        EmpNo = empNo;
    }

    public String getFeesAmt() {
        return FeesAmt;
    }

    public void setFeesAmt(String feesAmt) {
        FeesAmt = feesAmt;
    }

    public String getReceivedAmt() {
        return ReceivedAmt;
    }

    public void setReceivedAmt(String receivedAmt) {
        ReceivedAmt = receivedAmt;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getMonth() {
        return Month;
    }

    public void setMonth(String month) {
        Month = month;
    }

    public String getReceivedDate() {
        return ReceivedDate;
    }

    public void setReceivedDate(String receivedDate) {
        ReceivedDate = receivedDate;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getVehicleNo() {
        return VehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        VehicleNo = vehicleNo;
    }

    public String getDriver() {
        return Driver;
    }

    public void setDriver(String driver) {
        Driver = driver;
    }

    public String getContactNo() {
        return ContactNo;
    }

    public void setContactNo(String contactNo) {
        ContactNo = contactNo;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
