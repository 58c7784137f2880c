package dev.util.rule;

import java.io.Serializable;

/**
 * A rule, executed on a context, with an optional condition.
 */
public abstract class d implements Serializable {
	public static final long serialVersionUID = 1L;

	protected ComplexCondition condition;

	public abstract j execute(Object aContext);

	public Object a() {
		return condition;
	}

	public void a(ComplexCondition aCondition) {
		condition = aCondition;
	}
}
