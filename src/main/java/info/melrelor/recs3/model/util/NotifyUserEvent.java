/*
 * Event asking listeners to show the user a message with a title, a description and a severity
 * type whose levels are named like the health statuses.
 */
package info.melrelor.recs3.model.util;

import java.util.EventObject;

public class NotifyUserEvent extends EventObject {
	
	private static final long serialVersionUID = -8312297450561538920L;
	
	public static enum NotifyUserType {
		NONE,
		OK,
		WARNING,
		CRITICAL,
	}
	
	private final String mTitle;
	private final String mDescription;
	private final NotifyUserType mType;

	public NotifyUserEvent(Object source, String title, String description, NotifyUserType type)
	{
		super(source);
		mTitle = title;
		mDescription = description;
		mType = type;
	}

	public final String getTitle() {
		return mTitle;
	}
	
	public final String getDescription() {
		return mDescription;
	}

	public final NotifyUserType getType() {
		return mType;
	}
}
