/*
 * Stand-in of the platform's parenthesised formula node; prints as "(expr)".
 */
package kd.bos.formula.excel;

public class Paren extends Expr {

    private final Expr expr;

    Paren(Expr expr) {
        super(null);
        this.expr = expr;
    }

    public Expr getExpr() {
        return expr;
    }

    @Override
    public String toString() {
        return "(" + expr + ")";
    }
}
