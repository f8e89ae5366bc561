/*
 * Lets book-return list items report through isSection whether they are section rows.
 */
package com.calterix.dataobject;

public interface BookReturnDataobject {
	boolean isSection();
}
