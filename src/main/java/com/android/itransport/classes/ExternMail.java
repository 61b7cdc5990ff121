/*
 * A plain holder filled field by field through its setters. Only the log date, subject and
 * contents can be read back; ExternMailActivity shows the contents of the tapped mail.
 */
package com.android.itransport.classes;

import java.util.Date;

/**
 * One mail of the extern mail list, as ExternGetMailList reads it from the server.
 */
public class ExternMail {
	private int id;
	private Date logDate;
	private int taskId;
	private int porterId;
	private String recipients;
	private String subject;
	/**
	 * The mail's body, shown whole below the list when its row is tapped.
	 */
	private String contents;

	public void setId(int id) {
		this.id = id;
	}

	public Date getLogDate() {
		return logDate;
	}

	public void setLogDate(Date logDate) {
		this.logDate = logDate;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public void setPorterId(int porterId) {
		this.porterId = porterId;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}
}
