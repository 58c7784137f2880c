/*
 * Serializable, ordered list of rules; f returns the live list for adding and reading.
 */
package dev.util.rule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RuleList implements Serializable {
	public static final long serialVersionUID = 1L;

	protected List<d> rules = new ArrayList<d>();

	public List<d> f() {
		return rules;
	}
}
