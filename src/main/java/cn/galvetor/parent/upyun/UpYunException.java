/*
 * Checked error raised when the upload form's policy cannot be built.
 */
package cn.galvetor.parent.upyun;

/**
 * A policy for the upload service could not be made.
 */
public class UpYunException extends Exception {

	public UpYunException(String message) {
		super(message);
	}
}
