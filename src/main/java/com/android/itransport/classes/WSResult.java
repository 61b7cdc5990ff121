/*
 * WSResult holds a web-service outcome as an integer status code from WSStatusConstants plus an
 * optional free-text detail. GetStatusFromString turns the status name the service sends back into
 * that code.
 */
package com.android.itransport.classes;

import com.android.itransport.constants.WSStatusConstants;

public class WSResult {

	private int status;
	private String additionalInformation;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getAdditionalInformation() {
		return additionalInformation;
	}
	public void setAdditionalInformation(String additionalInformation) {
		this.additionalInformation = additionalInformation;
	}
	
	/**
	 * The name is compared against each known status, and the matching constant is returned. For
	 * example, "NoRecordFound" gives 5. An unrecognised name gives Ok, as does one that differs
	 * only in case. A null name throws a NullPointerException at the first equals call.
	 */
	public static int GetStatusFromString(String status) {
		int result = WSStatusConstants.Ok;
		if (status.equals("Ok")) {
			result = WSStatusConstants.Ok;
		}
		if (status.equals("ErrorSaving")) {
			result = WSStatusConstants.ErrorSaving;
		}
		if (status.equals("InvalidDataSupplied")) {
			result = WSStatusConstants.InvalidDataSupplied;
		}
		if (status.equals("InvalidExternalID")) {
			result = WSStatusConstants.InvalidExternalID;
		}
		if (status.equals("InvalidHL7Type")) {
			result = WSStatusConstants.InvalidHL7Type;
		}
		if (status.equals("InvalidTaskStatus")) {
			result = WSStatusConstants.InvalidTaskStatus;
		}
		if (status.equals("InvalidUserPass")) {
			result = WSStatusConstants.InvalidUserPass;
		}
		if (status.equals("InvalidUserRights")) {
			result = WSStatusConstants.InvalidUserRights;
		}
		if (status.equals("NoRecordFound")) {
			result = WSStatusConstants.NoRecordFound;
		}
		if (status.equals("RecordRetrieved")) {
			result = WSStatusConstants.RecordRetrieved;
		}
		if (status.equals("ValueErrors")) {
			result = WSStatusConstants.ValueErrors;
		}
		return result;
	}
}
