/*
 * Lets fee collection list items report through isSection whether they are section rows.
 */
package com.calterix.dataobject;

public interface FeesCollectionDataobject {
     boolean isSection();
}
