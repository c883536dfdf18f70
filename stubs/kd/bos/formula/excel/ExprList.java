/*
 * Stand-in of the platform's formula list node, a bracketed list "[a, b]".
 */
package kd.bos.formula.excel;

import java.util.List;
import java.util.stream.Collectors;

public class ExprList extends Expr {

    public List<Expr> list;

    ExprList(List<Expr> list) {
        super(null);
        this.list = list;
    }

    @Override
    public String toString() {
        return list.stream().map(String::valueOf).collect(Collectors.joining(", ", "[", "]"));
    }
}
