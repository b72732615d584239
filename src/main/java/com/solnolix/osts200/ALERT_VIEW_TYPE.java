/*
 * Selects the alert layout: a single OK button, or dismiss plus read-more buttons.
 */
package com.solnolix.osts200;

enum ALERT_VIEW_TYPE {
    OK,
    READ_MORE
}
