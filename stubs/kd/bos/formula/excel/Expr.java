/*
 * Stand-in of the platform's formula expression node. A plain Expr is a leaf (name, number,
 * quoted string, keyword, or a unary form such as "-x") and prints its text as written.
 */
package kd.bos.formula.excel;

public class Expr {

    private final String text;

    Expr(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
