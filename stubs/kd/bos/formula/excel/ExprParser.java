/*
 * Stand-in of the platform's formula parser: parses the calculated-field expression syntax into
 * the Expr tree. Operands are names (letters, digits, '_', '.'), numbers, quoted strings,
 * function calls "f(a, b)", parentheses and lists "[a, b]"; operators from loosest to tightest:
 * or/||, and/&&, comparisons (= == != <> > < >= <=), + -, * / %, unary - + ! not.
 */
package kd.bos.formula.excel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExprParser {

    private static final Pattern TOKEN = Pattern.compile("\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^'\\\\]|\\\\.)*'|\\d+(?:\\.\\d+)?"
        + "|[\\p{L}_][\\p{L}\\p{N}_.]*|>=|<=|<>|!=|==|&&|\\|\\||[-+*/%=<>!(),\\[\\]])");
    private static final List<Set<String>> LEVELS = List.of(Set.of("or", "||"), Set.of("and", "&&"),
        Set.of("=", "==", "!=", "<>", ">", "<", ">=", "<="), Set.of("+", "-"), Set.of("*", "/", "%"));

    private final String text;
    private final List<String> tokens = new ArrayList<>();
    private int pos;

    private ExprParser(String text) {
        this.text = text;
        Matcher matcher = TOKEN.matcher(text);
        int end = 0;
        while (matcher.find(end) && matcher.start() == end) {
            tokens.add(matcher.group(1));
            end = matcher.end();
        }
        if (!text.substring(end).isBlank()) {
            throw error();
        }
    }

    public static Expr parse(String text) {
        ExprParser parser = new ExprParser(text);
        Expr expr = parser.binary(0);
        if (parser.pos < parser.tokens.size()) {
            throw parser.error();
        }
        return expr;
    }

    private Expr binary(int level) {
        if (level == LEVELS.size()) {
            return unary();
        }
        Expr expr = binary(level + 1);
        while (pos < tokens.size() && LEVELS.get(level).contains(tokens.get(pos).toLowerCase())) {
            Operator operator = new Operator(tokens.get(pos++));
            expr = new BinaryExpr(operator, expr, binary(level + 1));
        }
        return expr;
    }

    private Expr unary() {
        String token = next();
        if (Set.of("-", "+", "!").contains(token)) {
            return new Expr(token + unary());
        }
        if ("not".equalsIgnoreCase(token)) {
            return new Expr(token + " " + unary());
        }
        if ("(".equals(token)) {
            Expr expr = binary(0);
            expect(")");
            return new Paren(expr);
        }
        if ("[".equals(token)) {
            return new ExprList(list("]"));
        }
        if (Character.isLetter(token.charAt(0)) || token.charAt(0) == '_') {
            if (pos < tokens.size() && "(".equals(tokens.get(pos))) {
                pos++;
                return new FunCall(token, list(")"));
            }
        } else if (!Character.isDigit(token.charAt(0)) && token.charAt(0) != '"' && token.charAt(0) != '\'') {
            throw error();
        }
        return new Expr(token);
    }

    /** Comma-separated expressions up to the closing token, which is consumed. */
    private List<Expr> list(String close) {
        List<Expr> items = new ArrayList<>();
        if (pos < tokens.size() && close.equals(tokens.get(pos))) {
            pos++;
            return items;
        }
        do {
            items.add(binary(0));
        } while (",".equals(next()));
        pos--;
        expect(close);
        return items;
    }

    private String next() {
        if (pos >= tokens.size()) {
            throw error();
        }
        return tokens.get(pos++);
    }

    private void expect(String token) {
        if (!token.equals(next())) {
            pos--;
            throw error();
        }
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("Invalid expression near token " + pos + ": " + text);
    }
}
