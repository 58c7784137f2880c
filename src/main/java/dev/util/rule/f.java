package dev.util.rule;

/**
 * A rule that answers whether its condition matches the context.
 */
public class f extends d {
	public static final long serialVersionUID = 1L;

	public j execute(Object aContext) {
		try {
			return new j(condition != null && condition.matches(aContext), false, null);
		} catch (RuntimeException aExcpt) {
			return new j(false, true, aExcpt.getMessage());
		}
	}
}
