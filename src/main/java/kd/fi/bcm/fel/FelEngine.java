/*
 * Evaluates arithmetic text in two stages: parse splits it into tokens with one regular expression
 * and builds a FelNode tree by recursive descent, and eval walks that tree, asking a resolver for
 * each variable. The node's shape carries its meaning: a VarAstNode is a variable, a leaf is a
 * number literal, one child means negation and two children a binary operator. Syntax errors,
 * variables without a numeric value and division by zero all raise EvalException.
 */
package kd.fi.bcm.fel;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.bcm.fel.exception.EvalException;
import kd.fi.bcm.fel.parser.FelNode;
import kd.fi.bcm.fel.parser.VarAstNode;

/**
 * Parses + - * / and parentheses over numbers and variables, and evaluates the tree in BigDecimal.
 */
public class FelEngine {

    /**
     * A token is an unsigned number with an optional fraction, an identifier starting with a
     * letter or underscore, or one operator or parenthesis, with whitespace before it skipped; a
     * sign is never part of a number, so "-3" is two tokens.
     */
    private static final Pattern TOKEN = Pattern.compile("\\s*(\\d+(?:\\.\\d+)?|[\\p{L}_][\\p{L}\\p{N}_]*|[-+*/()])");

    public FelNode parse(String expression) {
        List<String> tokens = new ArrayList<>();
        String text = expression.trim();
        Matcher matcher = TOKEN.matcher(text);
        int at = 0;
        while (at < text.length()) {
            // lookingAt anchors at the region start, so a character that no token matches, such as
            // "%", stops parsing.
            if (!matcher.region(at, text.length()).lookingAt()) {
                throw syntaxError(text);
            }
            tokens.add(matcher.group(1));
            at = matcher.end();
        }
        // A one-element array lets the recursive helpers advance one shared position.
        int[] position = {0};
        FelNode node = binary(tokens, position, text, "+-");
        // Leftover tokens mean the expression ended early, e.g. "2 3", or "1e5", which tokenises
        // as number 1 and variable e5.
        if (position[0] != tokens.size()) {
            throw syntaxError(text);
        }
        return node;
    }

    // Left-associative levels: "+-" over products, products over unary terms.
    private FelNode binary(List<String> tokens, int[] position, String text, String operators) {
        FelNode node = "+-".equals(operators) ? binary(tokens, position, text, "*/") : unary(tokens, position, text);
        while (position[0] < tokens.size() && operators.contains(tokens.get(position[0]))) {
            String operator = tokens.get(position[0]++);
            FelNode right = "+-".equals(operators) ? binary(tokens, position, text, "*/") : unary(tokens, position, text);
            // Folding into node makes operators left-associative: "8-3-2" becomes (8-3)-2 = 3, not
            // 8-(3-2) = 7.
            node = new FelNode(operator, Arrays.asList(node, right));
        }
        return node;
    }

    private FelNode unary(List<String> tokens, int[] position, String text) {
        if (position[0] >= tokens.size()) {
            throw syntaxError(text);
        }
        String token = tokens.get(position[0]++);
        // Unary minus binds tighter than * and / and may repeat, so "--2" is 2; a leading plus is
        // rejected.
        if ("-".equals(token)) {
            return new FelNode(token, Collections.singletonList(unary(tokens, position, text)));
        }
        if ("(".equals(token)) {
            FelNode node = binary(tokens, position, text, "+-");
            // A missing ")", as in "(1+2", is a syntax error.
            if (position[0] >= tokens.size() || !")".equals(tokens.get(position[0]++))) {
                throw syntaxError(text);
            }
            return node;
        }
        // The token pattern makes any token that starts with a digit a number literal.
        if (Character.isDigit(token.charAt(0))) {
            return new FelNode(token, Collections.emptyList());
        }
        // Past the cases above, a token is an identifier or one of + * / ); the operators are
        // rejected so only identifiers become variables.
        if ("+*/)".contains(token)) {
            throw syntaxError(text);
        }
        return new VarAstNode(token);
    }

    public BigDecimal eval(FelNode node, Function<String, Object> resolver) {
        if (node instanceof VarAstNode) {
            // The resolver is called once for each occurrence of a variable, and its answer is
            // converted through its string form.
            return value(node.getText(), resolver.apply(node.getText()));
        }
        List<FelNode> children = node.getChildren();
        if (children.isEmpty()) {
            return new BigDecimal(node.getText());
        }
        BigDecimal left = eval(children.get(0), resolver);
        if (children.size() == 1) {
            // A single child only comes from unary minus.
            return left.negate();
        }
        BigDecimal right = eval(children.get(1), resolver);
        switch (node.getText()) {
            case "+":
                return left.add(right);
            case "-":
                return left.subtract(right);
            case "*":
                return left.multiply(right);
            // Only "/" reaches the default branch.
            default:
                if (right.signum() == 0) {
                    throw new EvalException(ResManager.loadKDString("除数不能为零。", "FelEngine_3", "fi-bcm-business"));
                }
                // DECIMAL128 rounds to 34 significant digits, so a non-terminating quotient like
                // 1/3 is rounded instead of throwing ArithmeticException.
                return left.divide(right, MathContext.DECIMAL128);
        }
    }

    private BigDecimal value(String name, Object value) {
        try {
            // Any type is accepted through its text: Integer 5 or "2.50" parse, while null becomes
            // "null" and fails, as does any non-numeric text.
            return new BigDecimal(String.valueOf(value));
        } catch (NumberFormatException e) {
            throw new EvalException(String.format(ResManager.loadKDString("变量%1$s没有数值：%2$s", "FelEngine_2", "fi-bcm-business"), name, value));
        }
    }

    private EvalException syntaxError(String text) {
        return new EvalException(String.format(ResManager.loadKDString("公式语法错误：%s", "FelEngine_1", "fi-bcm-business"), text));
    }
}
