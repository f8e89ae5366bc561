/*
 * Declares isSection, which event list items implement to say whether they are section rows.
 */
package com.calterix.dataobject;

public interface EventDataobject {
	boolean isSection();
}
