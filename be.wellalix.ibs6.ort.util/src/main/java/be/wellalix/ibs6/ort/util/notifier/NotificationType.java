package be.wellalix.ibs6.ort.util.notifier;

/**
 * Kind of a notification shown by NotifierDialog.
 */
public enum NotificationType {
	/** Information for the user, such as an update that was installed or is available. */
	HINT
}
