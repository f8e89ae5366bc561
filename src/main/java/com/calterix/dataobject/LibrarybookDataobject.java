package com.calterix.dataobject;

/** Library book list element. Entry classes answer false to isSection. */
public interface LibrarybookDataobject {
	boolean isSection();
}
