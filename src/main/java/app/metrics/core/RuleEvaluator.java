/*
 * Holds two maps of rules sorted by integer key and runs them with applyAll. All primary rules run
 * first, in ascending key order, each getting a fresh copy of the bindings that it can be rolled
 * back to. All secondary rules then run in key order; their scores are ignored and their changes
 * are never rolled back. Every rule gets the same RuleScope, wrapped as its single argument.
 */
package app.metrics.core;

import androidx.preference.R$string;

import java.util.Collections;
import java.util.TreeMap;

/** Runs the primary and then the secondary rules in key order. */
public final class RuleEvaluator {

    public final TreeMap<Integer, Function> primaryRules = new TreeMap<>();

    public final TreeMap<Integer, Function> secondaryRules = new TreeMap<>();

    public static int evaluateRule(EvalContext context, Function rule, Value argumentCollection) {
        Value result = rule.apply(context, Collections.singletonList(argumentCollection));
        // A result that is not a NumberValue scores -1, so a primary rule that returns, for
        // example, a string has its binding changes undone.
        return result instanceof NumberValue ?
            R$string.O1(result.getDouble()) :
                -1;
    }

    public void applyAll(EvalContext context, RuleState state) {
        RuleScope scope = new RuleScope(state);
        for (Integer priority : primaryRules.keySet()) {

            // The snapshot is taken before each primary rule, so a rollback undoes only the
            // changes that rule made.
            Bindings bindingSnapshot = state.bindings.clone();
            Function rule = primaryRules.get(priority);
            int score = RuleEvaluator.evaluateRule(context, rule, scope);

            // A result of 2 or -1 restores the bindings from before the rule ran.
            if (score == 2 || score == -1) {
                state.bindings = bindingSnapshot;
            }
        }

        for (Integer priority : secondaryRules.keySet()) {
            Function rule = secondaryRules.get(priority);
            RuleEvaluator.evaluateRule(context, rule, scope);
        }
    }
}
