package com.calterix.dataobject;

/** Message list element. Entry classes answer false to isSection. */
public interface MessageDataobject {
	boolean isSection();
}
