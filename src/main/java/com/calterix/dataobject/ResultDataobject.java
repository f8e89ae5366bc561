package com.calterix.dataobject;

/** Result list element. Entry classes answer false to isSection. */
public interface ResultDataobject {
	boolean isSection();
}
