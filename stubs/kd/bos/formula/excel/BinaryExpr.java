/*
 * Stand-in of the platform's binary formula node; prints as "left op right" with single spaces.
 */
package kd.bos.formula.excel;

public class BinaryExpr extends Expr {

    private final Operator operator;
    private final Expr left;
    private final Expr right;

    BinaryExpr(Operator operator, Expr left, Expr right) {
        super(null);
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public Operator getOperator() {
        return operator;
    }

    public Expr getLeft() {
        return left;
    }

    public Expr getRight() {
        return right;
    }

    @Override
    public String toString() {
        return left + " " + operator + " " + right;
    }
}
