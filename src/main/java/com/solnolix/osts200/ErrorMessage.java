/*
 * Holds title, message and hint texts; view type defaults to OK.
 */
package com.solnolix.osts200;

class ErrorMessage
{
	String title;
	String message;
	String hint;
	ALERT_VIEW_TYPE alertViewType = ALERT_VIEW_TYPE.OK;
};
