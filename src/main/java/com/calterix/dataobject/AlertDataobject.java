/*
 * Lets alert list items report through isSection whether they are section rows.
 */
package com.calterix.dataobject;

public interface AlertDataobject {
     boolean isSection();
}
