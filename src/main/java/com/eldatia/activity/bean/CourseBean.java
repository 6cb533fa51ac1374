/*
 * Mutable holder for one course row: each of the seven private fields has a getter and setter that
 * pass values through with no validation. createDate stays the raw string from the server and is
 * not parsed, and price is a double with no currency or rounding applied.
 */
package com.eldatia.activity.bean;

/** A course row of /appCost/purchaseCourse and /appCost/getCourseList. */
public class CourseBean {
    private String title;
    private String describe;
    private double price;
    private String type;
    private String createDate;
    private String detail;
    private int peopleCount;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescribe() { return describe; }
    public void setDescribe(String describe) { this.describe = describe; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getCreateDate() { return createDate; }
    public void setCreateDate(String createDate) { this.createDate = createDate; }
    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }
    public int getPeopleCount() { return peopleCount; }
    public void setPeopleCount(int peopleCount) { this.peopleCount = peopleCount; }
}
