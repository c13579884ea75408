/*
 * Evaluates arithmetic operators over values that it resolves through an EvalContext. The
 * constructor registers the ten operators it handles in the inherited operators collection.
 * evaluate picks a branch from the ordinal of what R$string.i2 returns for the operator string.
 * Each branch first passes an operator name, an expected argument count and the raw arguments to
 * R$string.p2. It then resolves the arguments through the context in list order and wraps the
 * outcome in a new value, mostly a NumberValue.
 */
package app.metrics.core;

import androidx.preference.R$string;

import java.util.List;

public final class ArithmeticOperators extends OperatorHandler {

    public ArithmeticOperators() {
        super();
        operators.add(Operator.ADD);
        operators.add(Operator.DIVIDE);
        operators.add(Operator.MODULUS);
        operators.add(Operator.MULTIPLY);
        operators.add(Operator.NEGATE);

        operators.add(Operator.POST_DECREMENT);
        operators.add(Operator.POST_INCREMENT);
        operators.add(Operator.PRE_DECREMENT);
        operators.add(Operator.PRE_INCREMENT);

        operators.add(Operator.SUBTRACT);
    }

    @Override
    public Value evaluate(
            String operator, EvalContext context, List<Value> args) {
        // Branches are chosen by enum ordinal, so reordering the constants of the enum that i2
        // returns would send operators to different branches.
        switch (R$string.i2(operator).ordinal()) {
            case 59:
                R$string.p2(
                        Operator.SUBTRACT.name(),
                        2,
                        args);

                Value first = context.resolve(args.get(0));
                // Subtraction is computed as the negated second operand plus the first. For 5 and
                // 3 this gives -3.0 + 5.0 = 2.0, and the first operand is resolved before the
                // second.
                NumberValue negatedSecond = new NumberValue(-context.resolve(args.get(1)).getDouble());
                double firstValue = first.getDouble();
                Double difference = negatedSecond.value + firstValue;
                return new NumberValue(difference);

            case 45:
                R$string.p2(
                        Operator.MULTIPLY.name(),
                        2,
                        args);
                Double result = context.resolve(args.get(0)).getDouble() * context.resolve(args.get(1)).getDouble();

                return new NumberValue(result);

            case 44:
                R$string.p2(
                        Operator.MODULUS.name(),
                        2,
                        args);
                // Java's % on doubles keeps the sign of the dividend, so -7 and 3 give -1.0. A
                // zero divisor yields NaN instead of throwing.
                Double modResult = context.resolve(args.get(0)).getDouble() % context.resolve(args.get(1)).getDouble();
                return new NumberValue(modResult);

            case 21:
                R$string.p2(
                        Operator.DIVIDE.name(),
                        2,
                        args);
                // Double division never throws: 1 by 0 gives Infinity and 0 by 0 gives NaN.
                Double divResult = context.resolve(args.get(0)).getDouble() / context.resolve(args.get(1)).getDouble();
                return new NumberValue(divResult);

            case 0:
                R$string.p2(
                        Operator.ADD.name(),
                        2,
                        args);
                Value addOperand1 = context.resolve(args.get(0));
                Value addOperand2 = context.resolve(args.get(1));
                // The result is a numeric sum only when neither operand is a StringLikeValue or a
                // StringValue, so 2 and 3 give 5.0.
                if (!(addOperand1 instanceof StringLikeValue) && !(addOperand1 instanceof StringValue)
                        && !(addOperand2 instanceof StringLikeValue) && !(addOperand2 instanceof StringValue)) {
                    double firstNumber = addOperand1.getDouble();
                    Double sum = addOperand2.getDouble() + firstNumber;
                    return new NumberValue(sum);
                }
                // Any string-like operand turns the addition into concatenation.
                return new StringValue(
                        String.valueOf(addOperand1.getString()).concat(String.valueOf(addOperand2.getString())));

            case 46:
                R$string.p2(
                        Operator.NEGATE.name(),
                        1,
                        args);
                Double negResult = -context.resolve(args.get(0)).getDouble();
                return new NumberValue(negResult);

            case 52:
            case 53:
                // Unlike the other branches, these two cases pass the raw operator string to p2
                // rather than an enum name.
                R$string.p2(operator, 2, args);
                // Both operands are evaluated; the first one is the result.
                Value firstResult = context.resolve(args.get(0));
                context.resolve(args.get(1));
                return firstResult;

            // These two cases resolve their single argument and return it unchanged, with no
            // arithmetic applied.
            case 55:
            case 56:
                R$string.p2(operator, 1, args);
                return context.resolve(args.get(0));

            default:
                // Any operator without a branch goes to unsupportedOperation. If that call
                // returns, the throw null after it ends the method with a NullPointerException.
                unsupportedOperation(operator);
                throw null;
        }
    }
}
