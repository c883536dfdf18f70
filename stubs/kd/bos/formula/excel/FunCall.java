/*
 * Stand-in of the platform's function-call formula node; prints as "name(a, b)".
 */
package kd.bos.formula.excel;

import java.util.List;
import java.util.stream.Collectors;

public class FunCall extends Expr {

    private final String name;
    private final List<Expr> params;

    FunCall(String name, List<Expr> params) {
        super(null);
        this.name = name;
        this.params = params;
    }

    public List<Expr> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return params.stream().map(String::valueOf).collect(Collectors.joining(", ", name + "(", ")"));
    }
}
