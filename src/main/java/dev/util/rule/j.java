package dev.util.rule;

/**
 * The result of a rule: yes, no, or failed, with an optional message.
 */
public class j {

	public static final j a = new j(true, false, null);

	protected boolean result;
	protected boolean failed;
	protected String message;

	public j(boolean aResult, boolean aFailed, String aMessage) {
		result = aResult;
		failed = aFailed;
		message = aMessage;
	}

	public boolean d() {
		return result;
	}

	public boolean f() {
		return failed;
	}

	public String a() {
		return message;
	}
}
