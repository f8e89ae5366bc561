package com.calterix.dataobject;

/** Notes list element. Entry classes answer false to isSection. */
public interface NotesDataobject {
	boolean isSection();
}
