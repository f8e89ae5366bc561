/*
 * Carries one library book as the entry kind of a LibrarybookDataobject list, so isSection is
 * fixed at false and list code treats it as a row rather than a header. Getters and setters pass
 * values straight through with no checks, so a null handed to a setter comes back from the getter.
 */
package com.calterix.dataobject;

/** One library book (row of tbl_lib_books_details). String fields start as "". */
public class LibraryEntryDataobject implements LibrarybookDataobject {
	/**
	 * Numeric key of the book row; an int, so it reads 0 until setId is called or the JSON
	 * supplies it.
	 */
	private int id;
	/**
	 * When Gson builds this class through its default constructor, keys absent from the JSON keep
	 * these "" values; an explicit JSON null still replaces them with null.
	 */
	private String BookNo="";
	private String Title="";
	private String Category="";
	private String Author="";
	private String Edition="";
	private String Publisher="";
	private String BookPosition="";
	private String ShelfNo="";
	private String status="";

	/**
	 * Fixed false for every entry; the section classes answer true.
	 */
	@Override
	public boolean isSection() { return false; }
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getBookNo() { return BookNo; }
	public void setBookNo(String bookNo) { BookNo = bookNo; }
	public String getTitle() { return Title; }
	public void setTitle(String title) { Title = title; }
	public String getCategory() { return Category; }
	public void setCategory(String category) { Category = category; }
	public String getAuthor() { return Author; }
	public void setAuthor(String author) { Author = author; }
	public String getEdition() { return Edition; }
	public void setEdition(String edition) { Edition = edition; }
	public String getPublisher() { return Publisher; }
	public void setPublisher(String publisher) { Publisher = publisher; }
	public String getBookPosition() { return BookPosition; }
	public void setBookPosition(String bookPosition) { BookPosition = bookPosition; }
	public String getShelfNo() { return ShelfNo; }
	public void setShelfNo(String shelfNo) { ShelfNo = shelfNo; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
}
