package dev.util.rule;

import java.util.Iterator;

/**
 * An access list: refuses a context when primary rules with a condition exist and
 * none matches, or when a secondary rule with a condition matches.
 */
public class e extends d {
	public static final long serialVersionUID = 1L;

	protected RuleList primary = new RuleList();
	protected RuleList secondary = new RuleList();

	public RuleList f() {
		return primary;
	}

	public RuleList e() {
		return secondary;
	}

	public j execute(Object aContext) {
		boolean restricted = false;
		boolean granted = false;
		for (Iterator it = primary.f().iterator(); it.hasNext();) {
			d rule = (d) it.next();
			if (imposes(rule)) {
				restricted = true;
				j result = rule.execute(aContext);
				if (result.f())
					return result;
				granted |= result.d();
			}
		}
		if (restricted && !granted)
			return new j(false, false, null);
		for (Iterator it = secondary.f().iterator(); it.hasNext();) {
			d rule = (d) it.next();
			if (imposes(rule)) {
				j result = rule.execute(aContext);
				if (result.f() || result.d())
					return new j(false, result.f(), result.a());
			}
		}
		return j.a;
	}

	protected boolean imposes(d aRule) {
		return aRule.a() != null && !((ComplexCondition) aRule.a()).getItems().isEmpty();
	}
}
