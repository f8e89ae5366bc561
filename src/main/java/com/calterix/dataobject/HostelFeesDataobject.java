/*
 * Lets hostel fee list items report through isSection whether they are section rows.
 */
package com.calterix.dataobject;

public interface HostelFeesDataobject {
	boolean isSection();
}
