/*
 * Declares isSection, the one method each transport fee object answers.
 */
package com.calterix.dataobject;

public interface TransportFeesDataobject {
    boolean isSection();
}
